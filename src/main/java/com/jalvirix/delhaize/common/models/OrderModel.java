/*
 * Holds order state for the app by fronting three stores: the server through OrderRequests, the
 * database through DatabaseModel, and one private SharedPreferences file that holds the sync
 * window dates and a pending flag. Sync calls hand their work to OrdersSyncProcessor. The
 * synchronous server and database fetches check for a worker thread before they run. Detail and
 * cancel requests run as background tasks keyed by CacheKey, so a second call made while one is
 * active is dropped. Their results travel on the Otto bus, and the last detail event received is
 * cached in memory for lookup by order code. sortOrders splits a fetched order list into active
 * orders and all other orders.
 */
package com.jalvirix.delhaize.common.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.OrderRequests;
import com.jalvirix.delhaize.common.network.api.model.ComparatorHelper;
import com.jalvirix.delhaize.common.network.api.model.user.Order;
import com.jalvirix.delhaize.common.network.api.model.user.OrderDetail;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.orders.CancelOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.orders.GetOrderDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.orders.LookupOrderFromDbCompleteEvent;
import com.jalvirix.delhaize.common.orders.processors.OrdersSyncProcessor;
import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Model responsible for order data
 */
public class OrderModel extends Model {

    private static final String TAG = OrderModel.class.getSimpleName();
    /**
     * All sync state lives in this one private preferences file. The three keys below are written
     * together by updateSyncOrderData and removed together by clearModifyAfterDates.
     */
    private static final String PREFERENCES_NAME = "order_prefs";
    private static final String PREFERENCE_NEWER_MODIFYAFTER_DATE_KEY = "PREFERENCE_NEWER_MODIFYAFTER_DATE_KEY";
    private static final String PREFERENCE_OLDER_MODIFYAFTER_DATE_KEY = "PREFERENCE_OLDER_MODIFYAFTER_DATE_KEY";
    private static final String PREFERENCE_PENDING_ORDERS_KEY = "PREFERENCE_PENDING_ORDERS_KEY";

    /**
     * Last order detail delivered by a GetOrderDetailsCompleteEvent. Cleared when its code is
     * cancelled here, or by ClearAllOrderDataTask on the main thread once its database clear is done.
     */
    private OrderDetail tempCachedOrderDetail;

    public OrderModel(Context context) {
        super(context);
    }

    public void initialise() {

    }

    @Override
    public void setApiModelData(String cacheKey, Object apiModel) {

    }

    //-------------------------------------------------------------------------
    // Clear functions
    //-------------------------------------------------------------------------

    /**
     * Clears all order data
     */
    public void clearAllOrderData() {
        // Clear modifyAfter date first
        clearModifyAfterDates(true);

        // Delete from db in background
        new ClearAllOrderDataTask().execute(getContext(), this);
    }

    //-------------------------------------------------------------------------
    // Sync functions
    //-------------------------------------------------------------------------

    /**
     * Sync new orders
     */
    public void syncNewOrders() {
        // true selects the sync of newer orders and syncLastOrders passes false for older ones.
        // Each call builds a fresh processor.
        OrdersSyncProcessor ordersSyncProcessor = new OrdersSyncProcessor(getContext(), true);
        ordersSyncProcessor.performAsyncronousProcess();
    }

    /**
     * Sync last orders
     */
    public void syncLastOrders() {
        OrdersSyncProcessor ordersSyncProcessor = new OrdersSyncProcessor(getContext(), false);
        ordersSyncProcessor.performAsyncronousProcess();
    }

    /**
     * Retrieve new or older orders from server based on the date sent, newOrders indicates which is the case
     * Synchronous
     *
     * @param date
     * @param newOrders
     * @param maxOrders
     * @return
     */
    public Order[] getNewOrOldOrdersFromServer(String date, boolean newOrders, int maxOrders) {
        // Checked first because the request below runs synchronously on the calling thread;
        // getAllOrdersFromDatabase does the same before its database read.
        Utils.checkWorkerThread();
        OrderRequests request = new OrderRequests(getContext());
        // newOrders picks which side of the date to fetch and maxOrders caps the count; both are
        // passed through unchanged.
        Object object = request.getNewOrOldOrders(getContext(), date, newOrders, maxOrders);
        // Any result that is not an Order array comes back as null, so callers only need a null
        // check.
        return (object != null && object instanceof Order[]) ? (Order[]) object : null;
    }

    /**
     * Retrieve all of the orders from the database (unordered)
     * Synchronous
     *
     * @return
     */
    public Order[] getAllOrdersFromDatabase() {
        Utils.checkWorkerThread();
        // DatabaseModel is looked up from the application's model registry on each call, so the
        // application context must be a BaseDelhaizeApplication or the cast fails.
        DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(DatabaseModel.class);
        return databaseModel.getOrders();
    }

    //-------------------------------------------------------------------------
    // Preference functions
    //-------------------------------------------------------------------------

    /**
     * Returns newer modifyAfter date
     *
     * @return
     */
    public String getNewerModifyAfterDate() {
        // Null until a sync stores a date, and null again after clearModifyAfterDates removes it.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String date = sharedPreferences.getString(PREFERENCE_NEWER_MODIFYAFTER_DATE_KEY, null);
        return date;
    }

    /**
     * Returns older modifyAfter date
     *
     * @return
     */
    public String getOlderModifyAfterDate() {
        // Null until a sync stores a date, and null again after clearModifyAfterDates removes it.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String date = sharedPreferences.getString(PREFERENCE_OLDER_MODIFYAFTER_DATE_KEY, null);
        return date;
    }

    /**
     * Returns whether a sync of old orders is still pending
     *
     * @return
     */
    public boolean getPendingOldOrdersSync() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Defaults to true when the key is absent, so a fresh install or a cleared state reports
        // that older orders still need syncing.
        boolean pendingSync = sharedPreferences.getBoolean(PREFERENCE_PENDING_ORDERS_KEY, true);
        return pendingSync;
    }

    /**
     * Updates the order sync preference data
     *
     * @param newerModifyDate
     * @param olderModifyDate
     * @param pendingOrders
     */
    public void updateSyncOrderData(String newerModifyDate, String olderModifyDate, boolean pendingOrders, boolean async) {
        // All three values go into one editor, so they are saved together rather than one by one.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(PREFERENCE_NEWER_MODIFYAFTER_DATE_KEY, newerModifyDate);
        edit.putString(PREFERENCE_OLDER_MODIFYAFTER_DATE_KEY, olderModifyDate);
        edit.putBoolean(PREFERENCE_PENDING_ORDERS_KEY, pendingOrders);
        // apply updates the in-memory preferences at once and saves to disk in the background
        // without reporting failure. commit writes synchronously and returns only when the save is
        // done.
        if (async) {
            edit.apply();
        } else {
            edit.commit();
        }
    }

    /**
     * Clear the preference sync dates
     */
    public void clearModifyAfterDates(boolean async) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(PREFERENCE_NEWER_MODIFYAFTER_DATE_KEY);
        edit.remove(PREFERENCE_OLDER_MODIFYAFTER_DATE_KEY);
        // The pending flag is removed too, so afterwards the getters give null, null and true, and
        // the next sync starts with no window.
        edit.remove(PREFERENCE_PENDING_ORDERS_KEY);
        if (async) {
            edit.apply();
        } else {
            edit.commit();
        }
    }

    //-------------------------------------------------------------------------
    // Order specific functions
    //-------------------------------------------------------------------------

    /**
     * Retrieves the details of a specific order.
     *
     * @param orderNumber
     */
    public void getOrderDetails(String orderNumber) {
        // Only one detail request runs at a time. A call made while GET_ORDER_DETAILS is active is
        // ignored along with its order number, so asking for order B while A loads starts nothing
        // for B.
        if (!isRequestActive(CacheKey.GET_ORDER_DETAILS)) {
            addActiveRequest(CacheKey.GET_ORDER_DETAILS);
            GetOrderDetailsTask getOrderDetailsTask = new GetOrderDetailsTask(getContext().getApplicationContext(),
                    this, CacheKey.GET_ORDER_DETAILS, orderNumber);
            getOrderDetailsTask.executeTask();
        }
    }

    /**
     * Retrieves an order from the disk based on the order number
     *
     * @param orderNumber
     */
    public void getOrderFromDisk(String orderNumber) {
        // This path has no active-request guard. Each call starts its own database read and ends
        // by posting a LookupOrderFromDbCompleteEvent.
        GetOrderFromDiskTask getOrderDetailsTask = new GetOrderFromDiskTask(getContext().getApplicationContext(), orderNumber);
        getOrderDetailsTask.executeTask();
    }

    /**
     * Cancels a specific order.
     *
     * @param orderNumber
     */
    public void cancelOrder(Context context, String orderNumber) {
        Log.d(TAG, "Starting cancel order");
        // This uses the same single-request guard as getOrderDetails, keyed on CANCEL_ORDER, so
        // repeated taps while a cancel is in flight start no extra requests.
        if (!isRequestActive(CacheKey.CANCEL_ORDER)) {
            addActiveRequest(CacheKey.CANCEL_ORDER);
            CancelOrderTask cancelOrderTask = new CancelOrderTask(getContext().getApplicationContext(),
                    this, CacheKey.CANCEL_ORDER, orderNumber);
            cancelOrderTask.executeTask(null, null);
        }
    }

    /**
     * Get specified order details from model
     *
     * @param orderCode
     */
    public OrderDetail getRetrievedOrderDetailsByCode(String orderCode) {
        // Check correct order code
        if (tempCachedOrderDetail != null && !TextUtils.isEmpty(orderCode) &&
                orderCode.equals(tempCachedOrderDetail.getCode())) {
            // Returned only when the cached detail's code equals orderCode exactly. A null or
            // empty code, or a cached detail for another order, yields null.
            return tempCachedOrderDetail;
        }

        return null;
    }

    /**
     * Updates order status
     *
     * @param orderCode
     */
    public void updateStatusTempCachedOrderDetail(String orderCode, String status) {
        // Check correct order code
        if (tempCachedOrderDetail != null && orderCode.equals(tempCachedOrderDetail.getCode())) {
            // orderCode must be non-null whenever a detail is cached, because equals is called on
            // it. status must always be non-null, since it is lowercased and mapped.
            tempCachedOrderDetail.getStatus().setCode(status);
            // The lowercase copy uses the app's chosen language as its locale, not the device
            // default.
            tempCachedOrderDetail.getStatus().setCodeLowerCase(status.toLowerCase(new Locale(((BaseDelhaizeApplication) getContext().getApplicationContext()).getLanguageUsed())));
            // The display text comes from getOrderStatusString. For example,
            // "READY_FOR_COLLECTION" stores the ready-to-collect string.
            tempCachedOrderDetail.setStatusDisplay(getOrderStatusString(status));
        }
    }

    /**
     * Removes a cached temporary order details
     *
     * @param orderCode
     */
    public void cancelTempCachedOrderDetail(String orderCode) {
        // Check correct order code
        if (tempCachedOrderDetail != null && orderCode.equals(tempCachedOrderDetail.getCode())) {
            // Only the matching order's detail is dropped; a cancel for another order leaves the
            // cache intact.
            tempCachedOrderDetail = null;
        }
    }

    /**
     * Retrieves the correct display order status
     *
     * @param status
     * @return
     */
    private String getOrderStatusString(String status) {
        // Default value
        String returnString = status.toLowerCase();

        // Matching ignores case, and several server codes share a string: PLACED and ORDERED both
        // show as ordered, and PREPARED and READY_FOR_COLLECTION both show as ready to collect. An
        // unlisted code such as "ON_HOLD" keeps the default and shows as "on_hold".
        if (status.equalsIgnoreCase("AMENDED")) {
            returnString = getContext().getString(R.string.mobile___orders___collectionstatus___amending);
        } else if (status.equalsIgnoreCase("COMPLETED")) {
            returnString = getContext().getString(R.string.mobile___orders___collectionstatus___completed);
        } else if (status.equalsIgnoreCase("IN_PREPARATION")) {
            returnString = getContext().getString(R.string.mobile___orders___collectionstatus___inprogress);
        } else if (status.equalsIgnoreCase("ORDERED")) {
            returnString = getContext().getString(R.string.mobile___orders___collectionstatus___ordered);
        } else if (status.equalsIgnoreCase("PLACED")) {
            returnString = getContext().getString(R.string.mobile___orders___collectionstatus___ordered);
        } else if (status.equalsIgnoreCase("CANCELLED")) {
            returnString = getContext().getString(R.string.mobile___orders___collectionstatus___cancelled);
        } else if (status.equalsIgnoreCase("PREPARED")) {
            returnString = getContext().getString(R.string.mobile___orders___collectionstatus___readytocollect);
        } else if (status.equalsIgnoreCase("READY_FOR_COLLECTION")) {
            returnString = getContext().getString(R.string.mobile___orders___collectionstatus___readytocollect);
        } else if (status.equalsIgnoreCase("READY_FOR_DELIVERY")) {
            returnString = getContext().getString(R.string.mobile___orders___collectionstatus___readyfordelivery);
        } else if (status.equalsIgnoreCase("AUTO_CLOSED")) {
            returnString = getContext().getString(R.string.mobile___orders___collectionstatus___autoclosed);
        }

        return returnString;
    }
    //-------------------------------------------------------------------------
    // Events
    //-------------------------------------------------------------------------

    @Subscribe
    public void onOrderDetailsRetrieved(GetOrderDetailsCompleteEvent getOrderDetailsCompleteEvent) {
        // Runs only while this model is registered with the Otto bus. Each event replaces the
        // cached detail whichever order it belongs to, and an event carrying a null detail empties
        // the cache.
        tempCachedOrderDetail = getOrderDetailsCompleteEvent.getOrderDetail();
    }

    //-------------------------------------------------------------------------
    // Async tasks
    //-------------------------------------------------------------------------

    private static class ClearAllOrderDataTask extends MultiThreadAsyncTask<Object, Void, Void> {

        /**
         * Filled in doInBackground from the execute arguments, which must be a Context and then
         * this OrderModel, in that order; onPostExecute relies on model being set there.
         */
        Context context;
        OrderModel model;

        @Override
        protected Void doInBackground(Object... params) {
            context = (Context) params[0];
            model = (OrderModel) params[1];

            DatabaseModel dbModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
            dbModel.clearAllOrderData();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The cache is cleared after the database clear finishes, so a detail event that
            // arrives while the clear runs is discarded as well.
            super.onPostExecute(result);
            // Clear temp cache
            model.tempCachedOrderDetail = null;
        }
    }

    private static class GetOrderFromDiskTask extends MultiThreadAsyncTask<Void, Void, Order> {

        String orderNumber;
        Context context;

        public GetOrderFromDiskTask(Context context, String orderNumber) {
            this.orderNumber = orderNumber;
            this.context = context;
        }

        @Override
        protected Order doInBackground(Void... params) {
            DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
            Order order = databaseModel.getOrderByNumber(orderNumber);
            return order;
        }

        @Override
        protected void onPostExecute(Order order) {
            super.onPostExecute(order);
            // The event is posted even when no stored order has that number, and then it carries
            // null.
            BusProvider.getInstance().post(new LookupOrderFromDbCompleteEvent(order));
        }

    }

    /**
     * Supplies the server and database paths to GetApiModelTaskOtto, with
     * GetOrderDetailsCompleteEvent as the event type. orderNumber is kept here because the base
     * class is given only the cache key.
     */
    private static class GetOrderDetailsTask extends GetApiModelTaskOtto {

        private final String orderNumber;

        public GetOrderDetailsTask(Context context, Model model, String cacheKey, String orderNumber) {
            super(context, model, GetOrderDetailsCompleteEvent.class, cacheKey);
            this.orderNumber = orderNumber;

        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            // url and eTag are not used. The order number alone selects the detail, and cacheKey
            // is passed through to the request.
            OrderRequests request = new OrderRequests(context);
            Object object = request.getOrderDetails(context, cacheKey, orderNumber);
            return object;
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            // Obtain OrderDetail from database
            DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
            OrderDetail orderDetail = databaseModel.getOrderDetails(orderNumber);
            // A database hit is wrapped in the same event type the server path uses, with null as
            // its first argument. A miss returns null, not an empty event.
            return orderDetail != null ? new GetOrderDetailsCompleteEvent(null, orderDetail) : null;
        }

    }

    /**
     * Cancellation task whose result type is CancelOrderCompleteEvent. orderCode holds the order
     * number given to cancelOrder.
     */
    private static class CancelOrderTask extends GetApiModelTaskOtto {

        private final String orderCode;

        public CancelOrderTask(Context context, Model model, String cacheKey, String orderCode) {
            super(context, model, CancelOrderCompleteEvent.class, cacheKey);
            this.orderCode = orderCode;
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            OrderRequests request = new OrderRequests(context);
            Object object = request.cancelOrder(context, cacheKey, orderCode);
            return object;
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            // Returns null because no stored cancellation result exists to read back.
            return null;
        }

    }

    /**
     * Each key is both the active-request name that blocks duplicate calls and the cacheKey passed
     * to the task and its request.
     */
    public static class CacheKey {
        public static final String GET_ORDER_DETAILS = "get_order";
        public static final String CANCEL_ORDER = "cancel_order";
    }

    /**
     * Returns two arrays. Index 0 holds orders whose status is PLACED, AMENDED, IN_PREPARATION,
     * ORDERED or PREPARED, and index 1 holds every other order; each array is sorted with
     * OrderComparator. Every order must have a non-null status.
     */
    public static Order[][] sortOrders(Order[] ordersReturned, Context context) {

        ArrayList<Order> newOrders = new ArrayList<Order>();
        ArrayList<Order> otherOrders = new ArrayList<Order>();
        ArrayList<Order> sortedOrdersArray = new ArrayList<Order>();

        // Duplicates are removed before splitting, so a repeated order lands in one group only
        // once.
        Order[] tmpOrder = Utils.removeDuplicateEntries(ordersReturned);

        for (int k = 0; k < tmpOrder.length; k++) {
            // For example, statuses PLACED, COMPLETED, READY_FOR_COLLECTION and AMENDED split into
            // [PLACED, AMENDED] and [COMPLETED, READY_FOR_COLLECTION] before sorting.
            // READY_FOR_COLLECTION counts as other here.
            if (tmpOrder[k].getOrderStatus().equalsIgnoreCase("PLACED")
                    || tmpOrder[k].getOrderStatus().equalsIgnoreCase("AMENDED")
                    || tmpOrder[k].getOrderStatus().equalsIgnoreCase("IN_PREPARATION")
                    || tmpOrder[k].getOrderStatus().equalsIgnoreCase("ORDERED")
                    || tmpOrder[k].getOrderStatus().equalsIgnoreCase("PREPARED")) {
                newOrders.add(tmpOrder[k]);
            } else {
                otherOrders.add(tmpOrder[k]);
            }
        }


        sortedOrdersArray.addAll(newOrders);
        sortedOrdersArray.addAll(otherOrders);

        ComparatorHelper.OrderComparator orderComparator = new ComparatorHelper.OrderComparator(context);

        // toArray fills the presized array. Each group is then sorted by itself, so the
        // active/other split holds whatever order the comparator produces.
        Order[] arrayNewOrders = new Order[newOrders.size()];
        arrayNewOrders = newOrders.toArray(arrayNewOrders);
        Arrays.sort(arrayNewOrders, orderComparator);

        Order[] arrayOtherOrders = new Order[otherOrders.size()];
        arrayOtherOrders = otherOrders.toArray(arrayOtherOrders);
        Arrays.sort(arrayOtherOrders, orderComparator);

        Order[][] sortedOrders = {
                arrayNewOrders,
                arrayOtherOrders
        };

        return sortedOrders;
    }

}
