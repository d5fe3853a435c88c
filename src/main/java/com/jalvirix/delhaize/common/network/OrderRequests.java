/*
 * Wraps the order endpoints of OrderResponseFactory, with each call blocking on one request. Order
 * paging returns the parsed orders or an ErrorResponse. Order details and cancellation return
 * NetworkEvent objects instead, and on failure these are built through ErrorEventFactory. A
 * successful detail fetch fills in missing mobile fees from locally stored product details and
 * saves the order in DatabaseModel. A successful cancel marks the order as cancelled both in the
 * database and in OrderModel's temporarily cached detail.
 */
package com.jalvirix.delhaize.common.network;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.OrderModel;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.OrderJsonObjectFactory;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;
import com.jalvirix.delhaize.common.network.api.model.user.OrderDetail;
import com.jalvirix.delhaize.common.network.factory.OrderResponseFactory;
import com.jalvirix.delhaize.common.network.otto.ErrorEventFactory;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.orders.CancelOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.orders.GetOrderDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.orders.OrderFreezeTimeExpiredEvent;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class OrderRequests extends RequestGroup {

    private static final String TAG = OrderRequests.class.getSimpleName();
    /**
     * Type label passed with the cached request meta for order-detail requests.
     */
    private static final String TYPE_GET_ORDER_DETAILS = "get_order_details";
    private OrderResponseFactory factory;

    public OrderRequests(final Context appContext) {

        initialiseFactory(appContext);

    }

    public void initialiseFactory(final Context appContext) {
        factory = new OrderResponseFactory();
    }

    /*************************** Retrieve new or old orders ************************************/

    public Object getNewOrOldOrders(final Context appContext, final String modifyDate,
                                    final boolean getNewOrders, final int pageSize) {
        // getNewOrders picks between the new-orders and old-orders endpoints; both receive the
        // same modifyDate and pageSize.
        NetworkRequest.Response response;
        if (getNewOrders) {
            response = factory.getNewOrders(appContext, modifyDate, pageSize);
        } else {
            response = factory.getOldOrders(appContext, modifyDate, pageSize);
        }

        final int statusCode = response.getCode();

        Object object;

        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                object = OrderJsonObjectFactory.getOrders(response.getData());

                // A 200 whose body cannot be parsed into orders is reported as an ErrorResponse.
                if (object == null) {
                    object = new ErrorResponse(response);
                }

                break;

            default:
                object = new ErrorResponse(response);
                break;
        }

        return object;
    }

    public Object getOrderDetails(final Context appContext, final String requestCacheKey, final String orderCode) {
        final NetworkRequest.Response response = factory.getOrder(appContext, orderCode);
        final int expectedCode = HttpURLConnection.HTTP_OK;
        // Cache the request meta when the expected code was returned
        cacheSuccessfulRequestMeta(appContext, requestCacheKey, response, expectedCode,
                TYPE_GET_ORDER_DETAILS);

        // Error events built below are tagged with this class as their originating request type.
        Class<?> requestClass = GetOrderDetailsCompleteEvent.class;
        NetworkEvent event;
        if (response.getCode() == expectedCode) {
            final Object object = ModelFactory.getItem(new String(response.getData()), OrderDetail.class);
            if (object != null && object instanceof OrderDetail) {
                final OrderDetail orderDetail = (OrderDetail) object;

                // Retrieve mobile fees and set them in case they are missing
                final DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) appContext.getApplicationContext()).getModel(DatabaseModel.class);
                final CartEntry[] entries = orderDetail.getEntries();
                // For each entry, the local product details are looked up by product code. Stored
                // mobile fees are copied only when the entry has none, so fees sent by the server
                // are kept.
                for (int i = 0; i < entries.length; i++) {
                    final ProductDetails productDetails = databaseModel.getProductDetails(entries[i].getProduct()
                            .getCode());
                    if (productDetails != null
                            && entries[i].getProduct().getMobileFees() == null) {
                        entries[i].getProduct().setMobileFees(productDetails.getMobileFees());
                    }
                }

                // Save the order detail in the database
                DatabaseModel dbModel = (DatabaseModel) ((BaseDelhaizeApplication) appContext.getApplicationContext()).getModel(
                        DatabaseModel.class);
                // The detail is saved after the fee fill-in, so the stored copy includes any
                // copied fees.
                dbModel.addOrderDetail(orderDetail);
                event = new GetOrderDetailsCompleteEvent(response, orderDetail);


            } else {
                // A 200 whose body does not parse into an OrderDetail becomes an
                // UnknownErrorEvent.
                event = new UnknownErrorEvent(response, requestClass);
            }

        } else {
            event = ErrorEventFactory.getCommonErrorEvent(response, requestClass);
        }
        return event;
    }

    public Object cancelOrder(final Context appContext, final String requestCacheKey, final String orderId) {
        // requestCacheKey is not used here, and no request meta is cached for cancellations.
        final NetworkRequest.Response response = factory.cancelOrder(appContext, orderId);

        Class<?> requestClass = CancelOrderCompleteEvent.class;
        Object result;
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                // Flag the order as cancelled locally and in memory
                ((DatabaseModel) ((BaseDelhaizeApplication) appContext.getApplicationContext()).getModel(
                        DatabaseModel.class)).cancelOrder(orderId);
                ((OrderModel) ((BaseDelhaizeApplication) appContext.getApplicationContext()).getModel(
                        OrderModel.class)).updateStatusTempCachedOrderDetail(orderId, "CANCELLED");
                result = new CancelOrderCompleteEvent(response, orderId);
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                String reasonCode = null;
                // On a 400 the error body is read as JSON. optString returns an empty string when
                // reasonCode is absent, so only that exact code yields
                // OrderFreezeTimeExpiredEvent.
                JSONObject jsonObject = getErrorBody(response);
                if (jsonObject != null) {
                    reasonCode = jsonObject.optString("reasonCode");
                }

                if ("0010".equals(reasonCode)) {
                    result = new OrderFreezeTimeExpiredEvent();
                } else {
                    result = ErrorEventFactory.getCommonErrorEvent(response, requestClass);
                }
                break;

            default:
                // Any other code falls back to the common error event mapping, as does a 400 with
                // a different reason code.
                result = ErrorEventFactory.getCommonErrorEvent(response, requestClass);
        }

        return result;
    }

}
