/*
 * Runs the cart, promo, checkout, order and 3-D Secure calls through a CartResponseFactory and
 * turns each HTTP response into an event object, which the caller gets as the return value. Most
 * methods follow one path: call the factory, hand the response to the inherited meta cache, then
 * switch on the status code. On 200 the body is parsed into a model and wrapped in a completion
 * event. On 400 or 303 the "reasonCode" of the JSON error body picks a specific error event, and
 * other codes mostly go to ErrorEventFactory. Carts returned by getCart and amendOrder are written
 * to the local database on a background task. updateCart instead patches mobile fees from the
 * local catalog.
 */
package com.jalvirix.delhaize.common.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.OrderModel;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.cart.PromoCodeResponse;
import com.jalvirix.delhaize.common.network.api.model.cart.PromoVoucherResponse;
import com.jalvirix.delhaize.common.network.api.model.cart.UpdateCart;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;
import com.jalvirix.delhaize.common.network.api.model.user.OrderDetail;
import com.jalvirix.delhaize.common.network.api.model.user.Payment;
import com.jalvirix.delhaize.common.network.factory.CartResponseFactory;
import com.jalvirix.delhaize.common.network.otto.ErrorEventFactory;
import com.jalvirix.delhaize.common.network.otto.cart.AmendOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.ApplyPromoCodeCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncRequestCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CheckoutOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CutOffTimeExpiredEvent;
import com.jalvirix.delhaize.common.network.otto.cart.GetCartCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.PaymentRefusedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.cart.PlaceOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.SlotTimedOutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.cart.VatStatusErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.olp.SecurePaymentRequired;
import com.jalvirix.delhaize.common.network.otto.orders.OrderFreezeTimeExpiredEvent;
import com.jalvirix.delhaize.common.network.otto.user.LoginCompleteEvent;
import com.jalvirix.delhaize.common.olp.network.model.CheckoutOrder;
import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.LogUtils;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Class intended to group all the requests for the "cart" section
 *
 */
public class CartRequests extends RequestGroup {

    private static final String TAG = CartRequests.class.getSimpleName();

    /**
     * Compared only in checkoutOrder, against the "reasonCode" field of a 400 error body.
     */
    private static final String REASON_CODE_CUT_OFF_TIME_EXPIRED = "0003";

    /**
     * The public codes are matched as strings: VAT in checkoutOrder on 400, 3DS in placeOrder on
     * 303, payment refused on 400 in authorize3DSPayment and placeOrder.
     */
    public static final String REASON_CODE_VAT_ERROR = "0009";
    public static final String REASON_CODE_3DS_REQUIRED = "0022";
    public static final String REASON_CODE_PAYMENT_REFUSED = "0023";

    /**
     * Set in the constructor, so every request method can use it right away; calling
     * initialiseFactory again swaps in a new instance for later requests.
     */
    private CartResponseFactory factory;

    /**
     * The TYPE_ strings are the last argument to cacheSuccessfulRequestMeta and tag which request
     * a cached meta entry belongs to.
     */
    public static final String TYPE_GET_CART = "get_cart";

    public static final String TYPE_PLACE_ORDER = "place_order";

    public static final String TYPE_UPDATE_CART = "update_cart";

    public static final String TYPE_AMEND_ORDER = "amend_order";

    public static final String TYPE_APPLY_PROMO_CODE = "apply_promo_code";

    public CartRequests(Context context) {
        initialiseFactory(context);
    }

    public void initialiseFactory(Context context) {
        factory = new CartResponseFactory();
    }

    /**
     * Returns an ApplyPromoCodeCompleteEvent for both 200 and 400, so a rejected code reaches the
     * caller as a normal completion marked invalid; only other statuses become error events.
     */
    public Object applyPromoCode(Context context, String type, String sessionId, String promoCode){
        NetworkRequest.Response response = factory.applyPromotionCode(context, promoCode);
        String filenameToUse;
        // The cache key is the endpoint resource string with the promo code appended. For code
        // "ABC", the flag-on branch gives the apply-promotion endpoint string followed by "ABC",
        // and the flag-off branch gives the voucher-promotion endpoint string followed by "ABC".
        if(DelhaizeModule.isVoucherAndPromoEnable(context)){
            filenameToUse = context.getString(R.string.end_point_apply_promotion)+promoCode;
        } else {
            filenameToUse = context.getString(R.string.end_point_apply_voucher_promotion)+promoCode;
        }

        cacheSuccessfulRequestMeta(context, filenameToUse, response, HttpURLConnection.HTTP_OK,
                TYPE_APPLY_PROMO_CODE);

        // Error events for this request are built with the same class that the success event uses.
        Class failedResponseClass = ApplyPromoCodeCompleteEvent.class;

        NetworkEvent event;
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                // These defaults survive a parsing exception, so a malformed 200 body still yields
                // a completion event with isPromoValid false and applyStatus null, not an error
                // event.
                boolean isPromoValid = false;
                String applyStatus = null;
                try {
                    Gson gson = new GsonBuilder()
                            .create();

                    // When the voucher-and-promo flag is on, the body carries a status string.
                    // With the already-applied message setting on, only "APPLIED" counts as valid:
                    // a status of "ALREADY_APPLIED" then gives valid=false, and the status still
                    // reaches the caller so it can be shown. With the setting off, both statuses
                    // give valid=true.
                    if(DelhaizeModule.isVoucherAndPromoEnable(context)){
                        PromoVoucherResponse promoResponse = gson.fromJson(new String(response.getData()),
                                PromoVoucherResponse.class);
                        applyStatus = promoResponse.getStatus();
                        // The setting is read from the application instance rather than from the
                        // passed context.
                        boolean showAlreadyAppliedMessage = DelhaizeModule.showPromotionAlreadyAppliedMessage(BaseDelhaizeApplication.getInstance());
                        if(showAlreadyAppliedMessage){
                            isPromoValid = "APPLIED".equals(applyStatus);
                        } else {
                            isPromoValid = "APPLIED".equals(applyStatus)
                                    || "ALREADY_APPLIED".equals(applyStatus);
                        }
                    } else {
                        // In this format the status is already a boolean, so applyStatus stays
                        // null.
                        PromoCodeResponse promoResponse = gson.fromJson(new String(response.getData()),
                                PromoCodeResponse.class);
                        isPromoValid = promoResponse.getStatus();
                    }

                } catch (Exception ex){
                    //there has been an error validating the promo code
                    Log.e(TAG, "There has been an error validating the promo code: " + ex.getMessage());
                }

                event = new ApplyPromoCodeCompleteEvent(response, promoCode, isPromoValid, applyStatus);
                break;
            // A 400 means the server refused the code; no body is read and the status is null.
            case HttpURLConnection.HTTP_BAD_REQUEST:
                isPromoValid = false;
                event = new ApplyPromoCodeCompleteEvent(response, promoCode, isPromoValid, null);
                break;
            default:
                event = ErrorEventFactory.getCommonErrorEvent(response, failedResponseClass);
                break;
        }

        return event;
    }

    /**
     * Requests the current cart and stores the received one locally.
     */
    public Object getCart(Context context, String type, String etag) {
        // The etag goes to the factory. Only 200 is handled here, so every other status goes
        // through the common error factory.
        NetworkRequest.Response response = factory.getCart(context, etag);
        String endpoint = context.getString(R.string.end_point_get_cart);

        cacheSuccessfulRequestMeta(context, endpoint, response, HttpURLConnection.HTTP_OK,
                TYPE_GET_CART);

        // Errors from this request are built against LoginCompleteEvent, not a cart event.
        Class failedResponseClass = LoginCompleteEvent.class;

        NetworkEvent event;
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                Object model = ModelFactory.getItem(new String(response.getData()), Cart.class);
                // ModelFactory's result is checked for null and type, so a body that does not
                // parse as a Cart becomes an UnknownErrorEvent.
                if (model != null && model instanceof Cart) {
                    Cart cart = (Cart) model;

                    //Save the received cart for cart abandonment prevention
                    UpdateCartTask task = new UpdateCartTask();
                    // The database write runs on a background task and is not awaited. The event
                    // is returned right away, possibly before the cart is stored.
                    task.execute(context, cart);

                    event = new GetCartCompleteEvent(response, cart);
                } else {
                    event = new UnknownErrorEvent(response, failedResponseClass);
                }
                break;
            default:
                event = ErrorEventFactory.getCommonErrorEvent(response, failedResponseClass);
                break;
        }

        return event;
    }

    /**
     * Sends the local cart along with a formatted timestamp. Unlike the other methods, any non-200
     * status and any unparsable body both become an UnknownErrorEvent, never a common error event.
     */
    public Object updateCart(Context context, String cacheFileName, String cacheKey, Cart cart,
            long timestamp, boolean shouldShowScreen) {

        UpdateCart updateCart = new UpdateCart(cart);

        LogUtils.logCart(TAG, "Starting cart sync request .....................BEFORE SERVER CALL", cart,
                context);

        long tstampFromLastUpdate = timestamp;

        // encode formatted date string
        String date = NetworkRequest.urlEncode(DateUtils.toFormattedString(context, tstampFromLastUpdate));

        NetworkRequest.Response response = factory.updateCart(context, updateCart, date);
        String endpoint = context.getString(R.string.end_point_update_cart);

        cacheSuccessfulRequestMeta(context, endpoint, response, HttpURLConnection.HTTP_OK,
                TYPE_UPDATE_CART);

        Class failedResponseClass = CartSyncRequestCompleteEvent.class;

        NetworkEvent event;
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                String data = new String(response.getData());
                Object item = ModelFactory.getItem(data, Cart.class);
                if (item != null && item instanceof Cart) {
                    Cart serverCart = (Cart) item;

                    // This cast requires the context's application object to be the base
                    // application class, otherwise a ClassCastException is thrown.
                    DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) context
                            .getApplicationContext()).getModel(DatabaseModel.class);

                    // Patch the received cart with the information about mobile fees received
                    // from the catalog
                    CartEntry[] entries = serverCart.getEntries();
                    // For each entry, the product code is looked up in the local catalog, and fees
                    // are copied only when the server sent none. Example: the server sends an
                    // entry with null fees and the catalog holds fees F for that code, so the
                    // entry gets F. If the server did send fees, or the code is not in the
                    // catalog, the entry is left as it is.
                    for (int i = 0; i < entries.length; i++) {
                        ProductDetails product = databaseModel.getProductDetails(entries[i]
                                .getProduct().getCode());
                        if (product != null && entries[i].getProduct().getMobileFees() == null) {
                            entries[i]
                                    .getProduct()
                                    .setMobileFees(product.getMobileFees());
                        }
                    }

                    LogUtils.logCart(TAG, "Right after cart sync request ...................AFTER SERVER CALL",
                            serverCart, context);
                    // shouldShowScreen is passed through unchanged so the receiver of the event
                    // can decide whether to show a screen.
                    event = new CartSyncRequestCompleteEvent(response, serverCart, shouldShowScreen);
                } else {
                    event = new UnknownErrorEvent(response, failedResponseClass);
                }
                break;
            default:
                event = new UnknownErrorEvent(response, failedResponseClass);
                break;
        }

        return event;
    }

    /**
     * Forwards the bank's PaRes, MD and TermUrl values and the savePayment flag to the factory. No
     * request meta is cached for this call.
     */
    public Object authorize3DSPayment(Context context, String PaRes, String MD, String TermUrl, boolean savePayment){
        NetworkRequest.Response response = factory.authorize3dsPayment(context, PaRes, MD, TermUrl, savePayment);

        Class failedResponseClass = PlaceOrderCompleteEvent.class;
        NetworkEvent event;
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                String data = new String(response.getData());
                // On 200 the body is parsed into an OrderDetail without the null or type check
                // used on the cart paths.
                OrderDetail orderDetail = ModelFactory.getItem(data, OrderDetail.class);

                event = new PlaceOrderCompleteEvent(response, orderDetail);
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                // Both the reason code and the message stay null when there is no error body. Any
                // reason other than payment refused, including a missing body, is reported as a
                // slot timeout.
                JSONObject errorBody = getErrorBody(response);
                String reasonCode = null;
                String message = null;
                if (errorBody != null) {
                    reasonCode = errorBody.optString("reasonCode");
                    message = errorBody.optString("message");
                }

                if (REASON_CODE_PAYMENT_REFUSED.equals(reasonCode)) {
                    event = new PaymentRefusedErrorEvent(response, failedResponseClass, message);
                } else {
                    // we assume it is slot expired
                    event = new SlotTimedOutErrorEvent(response, failedResponseClass);
                }

                break;
            default:
                event = ErrorEventFactory.getCommonErrorEvent(response, failedResponseClass);
                break;
        }

        return event;
    }

    /**
     * Unlike the other methods, meta is cached under the type argument rather than an endpoint
     * string.
     */
    public Object placeOrder(Context context, String type, String cacheFileName, String cacheKey,
                             Payment payment) {
        NetworkRequest.Response response = factory.placeOrder(context, cacheFileName, cacheKey, payment);

        cacheSuccessfulRequestMeta(context, type, response, HttpURLConnection.HTTP_OK,
                TYPE_PLACE_ORDER);

        Class failedResponseClass = PlaceOrderCompleteEvent.class;

        // The event is typed Object here, so the branches are not limited to NetworkEvent.
        Object event;
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                String data = new String(response.getData());
                OrderDetail order = ModelFactory.getItem(data, OrderDetail.class);

                event = new PlaceOrderCompleteEvent(response, order);
                break;
            // A 303 whose reason is 3DS_REQUIRED carries the bank request data, issuer URL,
            // payment session id and term URL, which are packed into SecurePaymentRequired. Any
            // other 303 becomes a common error.
            case HttpURLConnection.HTTP_SEE_OTHER:
                JSONObject errorBody = getErrorBody(response);
                String reasonCode = errorBody != null ? errorBody.optString("reasonCode") : null;

                // If the reason code matches, the error body must be non-null, because a null body
                // leaves reasonCode null; so the optString calls below cannot hit a null body.
                if (REASON_CODE_3DS_REQUIRED.equals(reasonCode)) {
                    String bankRequestData = errorBody.optString("bankRequestData");
                    String issuerUrl = errorBody.optString("issuerUrl");
                    String paymentSessionId = errorBody.optString("paymentSessionId");
                    String termUrl = errorBody.optString("termUrl");
                    event = new SecurePaymentRequired(bankRequestData, paymentSessionId, issuerUrl, termUrl);
                } else {
                    event = ErrorEventFactory.getCommonErrorEvent(response, failedResponseClass);
                }
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                // errorBody and reasonCode are the variables declared in the 303 case. Switch
                // cases share one scope, so they are assigned afresh here before they are read.
                errorBody = getErrorBody(response);
                reasonCode = null;
                String message = null;
                if (errorBody != null) {
                    reasonCode = errorBody.optString("reasonCode");
                    message = errorBody.optString("message");
                }

                if (REASON_CODE_PAYMENT_REFUSED.equals(reasonCode)) {
                    event = new PaymentRefusedErrorEvent(response, failedResponseClass, message);
                } else {
                    // we assume it is slot expired
                    event = new SlotTimedOutErrorEvent(response, failedResponseClass);
                }

                break;
            default:
                event = ErrorEventFactory.getCommonErrorEvent(response, failedResponseClass);
                break;
        }

        return event;
    }

    /**
     * Sends the SMS-alert and commercial-conditions flags. No request meta is cached for this
     * call.
     */
    public Object checkoutOrder(Context context, boolean alertSmsRequired, boolean commercialConditionsAccepted) {
        NetworkRequest.Response response = factory.checkoutOrder(context, alertSmsRequired, commercialConditionsAccepted);
        Class failedResponseClass = CheckoutOrderCompleteEvent.class;

        Object event;
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                String data = new String(response.getData());
                Object model = ModelFactory.getItem(data, CheckoutOrder.class);
                if (model != null && model instanceof CheckoutOrder) {
                    CheckoutOrder checkoutOrder = (CheckoutOrder) model;
                    event = new CheckoutOrderCompleteEvent(response, checkoutOrder);
                } else {
                    event = new UnknownErrorEvent(response, failedResponseClass);
                }
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                JSONObject errorBody = getErrorBody(response);
                String reasonCode = null;
                if(errorBody != null) {
                    // optString returns an empty string for a missing key, so a body without
                    // "reasonCode" falls through to the common error event.
                    reasonCode = errorBody.optString("reasonCode");
                }
                if (REASON_CODE_VAT_ERROR.equals(reasonCode)) {
                    event = new VatStatusErrorEvent(response, failedResponseClass);
                } else if (REASON_CODE_CUT_OFF_TIME_EXPIRED.equals(reasonCode)) {
                    event = new CutOffTimeExpiredEvent(response, failedResponseClass);
                } else if ("0010".equals(reasonCode)) {
                    // Reason code "0010" maps to this event, which is built without the response.
                    event = new OrderFreezeTimeExpiredEvent();
                } else {
                    event = ErrorEventFactory.getCommonErrorEvent(response, failedResponseClass);
                }
                break;
            default:
                event = ErrorEventFactory.getCommonErrorEvent(response, failedResponseClass);
                break;
        }

        return event;
    }

    public Object amendOrder(Context context, String orderId, String cacheFileName, String cacheKey) {
        // Only orderId and cacheKey go to the factory; meta is cached under the get-cart endpoint
        // with the amend tag.
        NetworkRequest.Response response = factory.amendOrder(context, orderId, cacheKey);
        String endpoint = context.getString(R.string.end_point_get_cart);

        cacheSuccessfulRequestMeta(context, endpoint, response, HttpURLConnection.HTTP_OK,
                TYPE_AMEND_ORDER);

        Class failedResponseClass = AmendOrderCompleteEvent.class;

        Object event;
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                String data = new String(response.getData());
                Object item = ModelFactory.getItem(data, Cart.class);
                if (item != null && item instanceof Cart) {
                    Cart cart = (Cart) item;

                    DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) context
                            .getApplicationContext()).getModel(DatabaseModel.class);
                    // Clears the stored unavailable entries, using an empty array, before the
                    // amended cart is saved.
                    databaseModel.updateCartUnavailableEntries(new CartEntry[] {});

                    // Save the received cart for cart abandonment prevention
                    UpdateCartTask task = new UpdateCartTask();
                    task.execute(context, cart);

                    // remove order from order model cache
                    OrderModel orderModel = (OrderModel) ((BaseDelhaizeApplication) context
                            .getApplicationContext()).getModel(OrderModel.class);
                    // Drops the temporarily cached detail of the amended order, keyed by orderId.
                    orderModel.cancelTempCachedOrderDetail(orderId);

                    event = new AmendOrderCompleteEvent(response, cart);
                } else {
                    event = new UnknownErrorEvent(response, failedResponseClass);
                }
                break;

            case HttpURLConnection.HTTP_BAD_REQUEST:
                // Every 400 is treated as the freeze-time event, whatever the body says.
                event = new OrderFreezeTimeExpiredEvent();
                break;
            default:
                event = ErrorEventFactory.getCommonErrorEvent(response, failedResponseClass);
                break;
        }
        return event;
    }

    /**
     * A static nested class, so it holds no reference to a CartRequests instance. Callers must
     * pass the Context first and the Cart second; swapped or missing arguments fail on the casts.
     */
    private static class UpdateCartTask extends MultiThreadAsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            Context context = (Context) params[0];
            Cart cart = (Cart) params[1];

            DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) context
                    .getApplicationContext()).getModel(DatabaseModel.class);
            databaseModel.updateCart(cart);

            return null;
        }

    }
}
