/*
 * Performs the store web calls: store details, the store list, time slots, slot booking, and
 * adding or removing a favourite. Each method builds its URL from a string resource or a
 * StoreListRequestQuery and sends it through a StoresResponseFactory. It returns only after that
 * call completes, as an event with the parsed model on HTTP 200 or an error event otherwise.
 * Successful store-details and store-list responses also record cache metadata through the
 * inherited RequestGroup helpers, and a booked slot updates StoreModel and CatalogModel.
 */
package com.jalvirix.delhaize.common.network;

import android.content.Context;
import android.util.Log;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.StoreJsonObjectFactory;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.UpdateCart;
import com.jalvirix.delhaize.common.network.api.model.store.Slots;
import com.jalvirix.delhaize.common.network.api.model.store.StoreDetails;
import com.jalvirix.delhaize.common.network.api.model.store.StoreList;
import com.jalvirix.delhaize.common.network.factory.StoresResponseFactory;
import com.jalvirix.delhaize.common.network.otto.ErrorEventFactory;
import com.jalvirix.delhaize.common.network.otto.cart.BookSlotCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.stores.GetSlotsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.stores.GetStoreDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.stores.GetStoresCompleteEvent;
import com.jalvirix.delhaize.common.sharedprefs.StorePreferences;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.LogUtils;

import java.net.HttpURLConnection;

/**
 * This class groups all the methods that gets the stores
 */
public class StoreRequests extends RequestGroup {

    private static final String TAG = StoreRequests.class.getSimpleName();
    /**
     * Title stored with each cache row these methods write, for both store details and the store
     * list.
     */
    final String TYPE_GET_STORE = "get_store";

    private StoresResponseFactory factory;

    public StoreRequests(Context context) {
        initialiseFactory(context);
    }

    public void initialiseFactory(Context context) {
        // Replaces the factory that every request method uses.
        factory = new StoresResponseFactory();
    }


    public Object getStoreDetails(Context context, String storeName, String cacheKey, String eTag) {
        String endPoint = context.getString(R.string.end_point_get_store);
        // The endpoint resource is a format string whose placeholder takes the store name.
        String url = String.format(endPoint, storeName);
        Log.d(TAG, "url to get Store details: " + url);
        Log.d(TAG, "store cache key: " + cacheKey);
        NetworkRequest.Response response = factory.getStore(context, url, eTag);
        Class clazz = GetStoreDetailsCompleteEvent.class;
        Object event;
        // Only 200 counts as success. Any other code, including 304, returns an ErrorResponse
        // instead of an event from ErrorEventFactory as the other methods do.
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                Object obj = ModelFactory.getItem(new String(response.getData()), StoreDetails.class);
                if (obj != null && obj instanceof StoreDetails) {
                    StoreDetails details = (StoreDetails) obj;
                    // Metadata is cached and the details saved to the database only after the body
                    // parses as StoreDetails. A body that does not parse gives a common error
                    // event and writes nothing.
                    cacheSuccessfulRequestMeta(context, cacheKey, response, HttpURLConnection.HTTP_OK, TYPE_GET_STORE);
                    DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
                    databaseModel.addStoreDetails(details);
                    event = new GetStoreDetailsCompleteEvent(response, details);

                } else {
                    event = ErrorEventFactory.getCommonErrorEvent(response, clazz);

                }

                break;

            default:
                event = new ErrorResponse(response);
                break;

        }
        return event;
    }

    public Object getStores(Context context, String cacheKey, String eTag, StoreListRequestQuery req, boolean refreshDatabase) {
        // getUrl rebuilds the URL from the query's current search term, toggles and page.
        String url = req.getUrl();
        NetworkRequest.Response response = factory.getStores(context, url, eTag);
        Class<GetStoresCompleteEvent> clazz = GetStoresCompleteEvent.class;
        NetworkEvent event;
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                // refreshDatabase is passed through to the list parser.
                Object obj = StoreJsonObjectFactory.getStoreList(context, response.getData(), refreshDatabase);
                if (obj != null && obj instanceof StoreList) {

                    StoreList storeList = (StoreList) obj;
                    if (storeList != null) {
                        // The query's filters are applied to the parsed list before it is placed
                        // in the event.
                        storeList.filterStores(req);
                        // The cache key is always the endpoint plus "?pageNo=0&pageSize=10000",
                        // which is the URL buildUrl yields with no search, toggles or pagination;
                        // it is not the cacheKey argument. So every successful list call updates
                        // that one entry, whatever its search or page.
                        cacheSuccessfulRequestMeta(context, context.getString(R.string.end_point_get_stores) + "?pageNo=0&pageSize=10000",
                                response, HttpURLConnection.HTTP_OK, TYPE_GET_STORE);
                    }
                    event = new GetStoresCompleteEvent(response, storeList);
                } else {
                    // A 200 whose body does not parse as a StoreList gives an UnknownErrorEvent.
                    // Other codes go through ErrorEventFactory.
                    event = new UnknownErrorEvent(response, clazz);
                }
                break;
            default:
                event = ErrorEventFactory.getCommonErrorEvent(response, clazz);
                break;
        }

        return event;
    }

    public Object bookStoreSlot(Context context, String cacheKey, String storeId, String slot, Cart cart, long modifiedAfter, String eTag, String storeName) {
        UpdateCart cartModel = new UpdateCart(cart);

        LogUtils.logCart(CartRequests.class.getSimpleName(), "*********BOOK STORE SLOT Starting BOOK STORE SLOT request .....................BEFORE SERVER CALL", cart, context);

        String selectedStore = StorePreferences.getSelectedStoreId(context);
        // Computed before the request, comparing the stored selected store with the target store,
        // so the event reports whether the booking moves the user to a different store.
        boolean storeChanged = (selectedStore.compareTo(storeId) != 0);
        String cacheTimeStamp = DateUtils.toFormattedString(context, modifiedAfter);
        // modifiedAfter is formatted as a date string and URL-encoded before the factory uses it.
        cacheTimeStamp = NetworkRequest.urlEncode(cacheTimeStamp);
        NetworkRequest.Response response = factory.bookStoreSlot(context, storeId, slot, cartModel, cacheTimeStamp, eTag);
        Class clazz = BookSlotCompleteEvent.class;
        NetworkEvent evt;
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                Object obj = ModelFactory.getItem(new String(response.getData()), Cart.class);
                if (obj != null && obj instanceof Cart) {
                    Cart serverCart = (Cart) obj;
                    // The new pickup store id and name are saved, and catalog data tied to the old
                    // slot is cleared, only after the server returns a cart that parses.
                    StoreModel model = (StoreModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(StoreModel.class);
                    model.setSelectedPickUpStoreId(storeId);
                    model.setSelectedPickUpStoreName(storeName);
                    CatalogModel catalogModel = (CatalogModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(CatalogModel.class);
                    catalogModel.clearDataAfterSlotChange();
                    LogUtils.logCart(CartRequests.class.getSimpleName(), "*********BOOK STORE SLOT Right after BOOK STORE SLOT request ...................AFTER SERVER CALL", serverCart, context);
                    evt = new BookSlotCompleteEvent(response, serverCart, true, storeChanged);
                } else {
                    evt = new UnknownErrorEvent(response, clazz);
                }
                break;

            default:
                evt = ErrorEventFactory.getCommonErrorEvent(response, clazz);
                break;


        }
        return evt;
    }

    public Object getStoreSlots(Context context, String cacheKey, String eTag, String storeId) {
        String endPoint = context.getString(R.string.end_point_get_store_slot);
        // Same format-string pattern as store details, filled with the store id.
        String url = String.format(endPoint, storeId);
        NetworkRequest.Response response = factory.getStoreSlots(context, url, eTag);
        Class clazz = GetSlotsCompleteEvent.class;
        NetworkEvent evt;

        switch (response.getCode()) {

            case HttpURLConnection.HTTP_OK:
                Object obj = ModelFactory.getItem(new String(response.getData()), Slots.class);
                if (obj != null && obj instanceof Slots) {
                    Slots storeSlots = (Slots) obj;
                    // Slots are not cached here, unlike store details and the store list.
                    evt = new GetSlotsCompleteEvent(response, storeSlots);
                } else {
                    evt = new UnknownErrorEvent(response, clazz);
                }
                break;

            default:
                evt = ErrorEventFactory.getCommonErrorEvent(response, clazz);
                break;

        }
        return evt;
    }

    public Object removeFromFavourites(Context context, String storeId) {
        NetworkRequest.Response response = factory.removeFromFavourites(context, storeId);
        // On 200 the raw Response itself is returned instead of an event, so the return type
        // differs by outcome.
        Object evt = response;

        switch (response.getCode()) {

            case HttpURLConnection.HTTP_OK:
                break;

            default:
                evt = ErrorEventFactory.getCommonErrorEvent(response, null);
                break;

        }
        return evt;
    }

    public Object addToFavourites(Context context, String storeId) {
        NetworkRequest.Response response = factory.addToFavourites(context, storeId);
        // Mirrors removeFromFavourites: the raw Response on 200, otherwise a common error event
        // with no event class.
        Object evt = response;

        switch (response.getCode()) {

            case HttpURLConnection.HTTP_OK:
                break;

            default:
                evt = ErrorEventFactory.getCommonErrorEvent(response, null);
                break;

        }
        return evt;
    }


}
