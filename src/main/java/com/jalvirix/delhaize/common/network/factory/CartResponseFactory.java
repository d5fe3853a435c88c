package com.jalvirix.delhaize.common.network.factory;

import android.content.Context;
import android.util.Log;

import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.mockservice.model.MockServiceModel;
import com.jalvirix.delhaize.common.mockservice.network.model.MockServiceConfiguration;
import com.jalvirix.delhaize.common.network.LoginManager;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.cart.UpdateCart;
import com.jalvirix.delhaize.common.network.api.model.user.OrderRequestWithoutPaymentObject;
import com.jalvirix.delhaize.common.network.api.model.user.Payment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * This factory is used to create all the requests that involving cart or orders.
 */
public class CartResponseFactory {

    /**
     * Log tag for the errors logged by this factory.
     */
    private static final String TAG = "CartResponseFactory";
    /**
     * Request parameter names sent by checkoutOrder. They must match the names the checkout
     * endpoint reads.
     */
    private static final String FIELD_NAME_SMS_ALERT = "smsAlert";
    private static final String FIELD_NAME_PAPER_INVOICE = "paperInvoice";

    /**
     * Will get the current cart, from the mock service when it is enabled.
     *
     * @param context the current application context
     * @param modifiedAfterDate the etag passed with the request
     * @return the webservice response.
     */
    public NetworkRequest.Response getCart(Context context, String modifiedAfterDate) {

        NetworkRequest networkRequest;
        String httpsHost;
        String path;

        // Only getCart consults the mock service configuration. When it is enabled, both the host
        // and the path come from the "get-user-cart" mock entry. Every other method here always
        // uses end_point_host.
        if (DelhaizeModule.hasMockServiceConfiguratorEnabled(context)) {
            MockServiceConfiguration configuration = MockServiceModel.getMockServiceConfiguration(context, "get-user-cart");
            httpsHost = configuration.getEndPointHost();
            path = configuration.getPath();
        } else {
            httpsHost = context.getResources().getString(R.string.end_point_host);
            path = context.getResources().getString(R.string.end_point_get_cart);

        }

        //Set the https host address.
        networkRequest = new NetworkRequest("https", httpsHost);
        // modifiedAfterDate goes in the third argument of setGet, the same slot the other
        // factories use for an eTag.
        networkRequest.setGet(context, path, modifiedAfterDate);

        // Each call builds its own LoginManager, so settings made on one request never carry over
        // to another.
        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Attempt to apply the given string as a promotion code.
     *
     * @param context   the current application context
     * @param promoCode the string to attempt to find a promotion for.
     * @return the webservice response.
     */
    public NetworkRequest.Response applyPromotionCode(Context context, String promoCode) {

        String httpsHost = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", httpsHost);

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("promo", promoCode);
        // The voucher-and-promo flag only picks the endpoint. The parameters are identical either
        // way: just "promo", with no body.
        if (DelhaizeModule.isVoucherAndPromoEnable(context)) {
            networkRequest.setPost(context, context.getString(R.string.end_point_apply_voucher_promotion), parameters, null);
        } else {
            networkRequest.setPost(context, context.getString(R.string.end_point_apply_promotion), parameters, null);
        }

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Attempt to update the fields on the cart.
     *
     * @param context          the current application context
     * @param cartUpdates      the cart updates to attempt to perform
     * @param modifiedAfterEtag sent as the modifiedAfter request parameter.
     * @return the webservice response.
     */
    public NetworkRequest.Response updateCart(Context context, UpdateCart cartUpdates, String modifiedAfterEtag) {

        String hostAddress;
        String path;

        hostAddress = context.getResources().getString(R.string.end_point_host);
        path = context.getResources().getString(R.string.end_point_update_cart);

        NetworkRequest networkRequest = new NetworkRequest("https", hostAddress);

        HashMap<String, String> requestParameters = new HashMap<>();
        requestParameters.put("modifiedAfter", modifiedAfterEtag);

        // The updates travel as the JSON body, and modifiedAfter travels as a request parameter.
        // OrderResponseFactory.updateCart builds the same request, so keep the two in step.
        String jsonBody = JsonFactory.toJson(cartUpdates);

        networkRequest.setPost(context, path, requestParameters, jsonBody);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Attempt to place an order.
     *
     * @param context               the current application context
     * @param orderComment          comment allocated for the order. May be null.
     * @param expectedVersion       not used.
     * @param omniturePaymentDetail the payment details
     * @return the webservice response.
     */
    public NetworkRequest.Response placeOrder(Context context, String orderComment, String expectedVersion, Payment omniturePaymentDetail) {

        String hostAddress = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", hostAddress);
        String path = context.getString(R.string.end_point_place_order);

        //Build up URL parameters.
        HashMap<String, String> parameters = new HashMap<>();
        // A null, empty or whitespace-only comment, such as "  ", is left out rather than sent
        // empty. A comment that is kept is url-encoded before it is stored.
        if (orderComment != null && orderComment.trim().length() > 0) {
            parameters.put("comment", NetworkRequest.urlEncode(orderComment));
        }

        String jsonBody;
        // omniturePaymentDetail must not be null, because it is dereferenced here. Without payment
        // details, only the omniture details are wrapped and sent, so the body carries no payment
        // object. Otherwise the whole Payment is serialised.
        if (omniturePaymentDetail.getPaymentDetails() == null) {
            OrderRequestWithoutPaymentObject orderRequestWithoutPaymentObject = new OrderRequestWithoutPaymentObject(omniturePaymentDetail.getOmnitureDetails());
            jsonBody = JsonFactory.toJson(orderRequestWithoutPaymentObject);
        } else {
            jsonBody = JsonFactory.toJson(omniturePaymentDetail);
        }
        networkRequest.setPost(context, path, parameters, jsonBody);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Checks out the current order.
     *
     * @param context               the current application context
     * @param sendSmsAlert          flag indicating that an SMS alert is requested.
     * @param sendPaperInvoice      Flag indicating that a paper invoice is requested.
     * @return the webservice response.
     */
    public NetworkRequest.Response checkoutOrder(Context context, boolean sendSmsAlert, boolean sendPaperInvoice) {

        String hostAddress = context.getString(R.string.end_point_host);
        String path = context.getString(R.string.end_point_checkout_order);
        NetworkRequest networkRequest = new NetworkRequest("https", hostAddress);

        //Build up the request parameters.
        HashMap<String, String> parameters = new HashMap<>();
        // Both flags are always sent, as the strings "true" or "false".
        parameters.put(FIELD_NAME_SMS_ALERT, Boolean.toString(sendSmsAlert));
        parameters.put(FIELD_NAME_PAPER_INVOICE, Boolean.toString(sendPaperInvoice));

        networkRequest.setPost(context, path, parameters, null);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * @param context               the current application context
     * @param orderCode             The order code to amend.
     * @param amendStatusModifiedDate not used.
     * @return the webservice response object
     */
    public NetworkRequest.Response amendOrder(Context context, String orderCode, String amendStatusModifiedDate) {
        String hostAddress = context.getString(R.string.end_point_host);
        String path = context.getString(R.string.end_point_amend_order);
        NetworkRequest networkRequest = new NetworkRequest("https", hostAddress);

        // end_point_amend_order must be a format pattern whose first argument takes the order
        // code. The code is inserted exactly as given.
        path = String.format(path, orderCode);

        // The request has no parameters and no body, so the order code in the path is all the
        // server receives.
        networkRequest.setPost(context, path, null, null);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * After a user has authorised a 3DS payment, then we need to re-validate the payment.
     *
     * @param context     the current application context
     * @param termUrl     the bank provided URL to validate the payment.
     * @param md          the MD value of the 3DS authentication
     * @param paRsponse   the bank authentication response.
     * @param placeOrder The parameter that indicates that the app wants the order to place automatically after successfully authenticating the 3D Secure payment.
     * @return the webservice response, or a response with code -1 when termUrl is not a valid URL
     */
    public NetworkRequest.Response authorize3dsPayment(Context context, String termUrl, String md, String paRsponse, boolean placeOrder) {

        // Only the protocol, host and path of termUrl are used below. Any port or query string on
        // termUrl is not passed on.
        URL serviceURL = null;
        try {
            serviceURL = new URL(termUrl);
        } catch (MalformedURLException mue) {
            // A malformed URL is logged and not rethrown. It leaves serviceURL null, and the
            // branch below handles that.
            Log.e(TAG, "termURL not a valid URL", mue);
        }

        NetworkRequest.Response networkResponse;
        // -1 is not an HTTP status, so callers can tell this locally built failure apart from any
        // server reply.
        if (serviceURL == null) {
            //Construct a generic server error.
            networkResponse = new NetworkRequest.Response(-1);
        } else {

            // Unlike every other request in these factories, the scheme and host come from the
            // bank-provided termUrl, not from end_point_host. The scheme is therefore not forced
            // to https.
            NetworkRequest networkRequest = new NetworkRequest(serviceURL.getProtocol(), serviceURL.getHost());

            HashMap<String, String> parameters = new HashMap<>();
            // "PaRes" and "MD" are the 3-D Secure field names the term URL expects. placeOrder is
            // sent as "true" or "false".
            parameters.put("PaRes", paRsponse);
            parameters.put("MD", md);
            parameters.put("placeOrder", Boolean.toString(placeOrder));
            //The full path has already been constructed. Just need parameters.
            networkRequest.setPost(context, serviceURL.getPath(), parameters, null);

            LoginManager loginManager = new LoginManager();
            networkResponse = loginManager.executeRequest(context, networkRequest);
        }

        return networkResponse;
    }
}
