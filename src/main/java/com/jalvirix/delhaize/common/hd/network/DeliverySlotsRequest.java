/*
 * Sends home delivery slot requests through DeliverySlotsResponseFactory and converts each HTTP
 * response into a result object. Slot lookup returns parsed Slots or an ErrorResponse. Slot
 * booking returns event objects instead: a BookSlotCompleteEvent on success, otherwise an
 * UnknownErrorEvent or a common error event, both tied to the BookSlotCompleteEvent class. A
 * successful booking also calls CatalogModel.clearDataAfterSlotChange before returning.
 */
package com.jalvirix.delhaize.common.hd.network;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.hd.network.factory.DeliverySlotsResponseFactory;
import com.jalvirix.delhaize.common.hd.network.model.HDUpdateCart;
import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.network.CartRequests;
import com.jalvirix.delhaize.common.network.ErrorResponse;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.RequestGroup;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.store.Slots;
import com.jalvirix.delhaize.common.network.otto.ErrorEventFactory;
import com.jalvirix.delhaize.common.network.otto.cart.BookSlotCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.LogUtils;

import java.net.HttpURLConnection;

public class DeliverySlotsRequest extends RequestGroup {

    private DeliverySlotsResponseFactory mFactory;

    public DeliverySlotsRequest() {
        initialiseFactory();
    }

    private void initialiseFactory() {
        mFactory = new DeliverySlotsResponseFactory();

    }

    /**
     * A 200 whose body parses to Slots returns the Slots. A 200 with a null body falls through to
     * default, and any other status or a parse failure gives ErrorResponse.
     * AddressBookModel.getDeliverySlots turns every non-Slots result into null.
     */
    public Object getDeliverySlotsRequest(Context activity, String postcode) {

        NetworkRequest.Response response = mFactory.getSlots(activity, postcode);
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                if (response.getData() != null) {
                    Slots slots = ModelFactory.getItem((new String(response.getData())), Slots.class);
                    return slots != null ? slots : new ErrorResponse(response);
                }
            default:
                return new ErrorResponse(response);
        }
    }

    /**
     * Book a home delivery slot for an address.
     *
     * @param context          - context
     * @param cacheKey         - not used
     * @param postcode         - addressbookitem postcode
     * @param slotID           - slot to book
     * @param cart             - cart
     * @param addressUid       - addressbookitem uid
     * @param lastModifiedTime - last modification time of the cart
     * @param lastModifiedTag  - ETag of the cart
     * @return NetworkEvent
     */
    public Object bookAddressSlot(Context context, String cacheKey, String postcode, String slotID, Cart cart, String addressUid, long lastModifiedTime, String lastModifiedTag) {
        // The cart and the address uid are combined into one HDUpdateCart, and the factory
        // receives that object instead of the bare cart.
        HDUpdateCart updateCart = new HDUpdateCart(cart, addressUid);
        LogUtils.logCart(CartRequests.class.getSimpleName(),
                "*********BOOK ADDRESS SLOT" +
                        " Starting BOOK ADDRESS SLOT request .....................BEFORE SERVER CALL",
                cart, context);
        // lastModifiedTime is formatted to text by DateUtils and then URL-encoded before it goes
        // to the factory. The ETag is passed on unencoded.
        String lastModified = DateUtils.toFormattedString(context, lastModifiedTime);
        String lastModfiedTemp = NetworkRequest.urlEncode(lastModified);
        NetworkRequest.Response response = mFactory.bookAddressSlot(context, postcode, slotID, updateCart, lastModfiedTemp,
                lastModifiedTag);

        // Both error paths below are built with this class.
        Class<?> event = BookSlotCompleteEvent.class;

        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK: {
                // A null body yields null here and leads to the UnknownErrorEvent path, the same
                // path taken by a body that does not parse to a Cart.
                Object object = response.getData() != null
                        ? ModelFactory.getItem(new String(response.getData()), Cart.class) : null;
                if (object != null && object instanceof Cart) {
                    Cart retrievedCart = (Cart) object;
                    BaseDelhaizeApplication delhaizeApplication = (BaseDelhaizeApplication) context.getApplicationContext();
                    CatalogModel catalogModel = (CatalogModel) delhaizeApplication.getModel(CatalogModel.class);
                    // Catalog data is cleared only after a cart has come back, so a failed or
                    // unparseable booking leaves it untouched.
                    catalogModel.clearDataAfterSlotChange();

                    LogUtils.logCart(CartRequests.class.getSimpleName(),
                            "*********BOOK ADDRESS SLOT" +
                                    " Right after BOOK ADDRESS SLOT request ...................AFTER SERVER CALL",
                            retrievedCart, context);
                    // Success carries the cart parsed from the server reply, not the cart that was
                    // passed in.
                    return new BookSlotCompleteEvent(response, retrievedCart, true, true);
                }
                // A 200 without a usable cart is reported as an unknown error rather than through
                // the common error mapping.
                return new UnknownErrorEvent(response, event);
            }
            default:
                // Any status other than 200, such as 409 or 500, is mapped by
                // ErrorEventFactory.getCommonErrorEvent.
                return ErrorEventFactory.getCommonErrorEvent(response, event);
        }
    }


}
