package com.jalvirix.delhaize.common.orders.processors;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.event.OrderSyncEvent;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.OrderModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.user.Order;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Syncs one page of orders, newer or older, from the server into the database. It then posts an
 * OrderSyncEvent carrying every stored order. It can run on its own thread or inline on the
 * caller's.
 */
public class OrdersSyncProcessor extends Thread {
    private static final String TAG = OrdersSyncProcessor.class.getSimpleName();

    private final Context mContext;
    private final boolean mNewOrders;

    public OrdersSyncProcessor(Context context, boolean newOrders) {
        mContext = context;
        mNewOrders = newOrders;
    }

    /**
     * Runs run() on a new thread; as a Thread, each instance can be started only once.
     */
    public void performAsyncronousProcess() {
        this.start();
    }

    /**
     * Runs on the calling thread, so the caller blocks until the network call and the database
     * writes finish.
     */
    public void performSynchronousProcess() {
        run();
    }

    @Override
    @Deprecated
    public void run() {
        Logger.LOGD(TAG, String.format("Start synchronising the orders. NewOrder param=%s...", mNewOrders));

        // Send the start event
        BusProvider.getInstance().post(new OrderSyncEvent(OrderSyncEvent.SYNC_ORDER_START, mNewOrders));

        // Without a connection or a logged-in user, nothing is read or fetched and only the
        // started and failed events are posted.
        if (NetworkRequest.hasNetworkConnection(mContext) && isLoggedIn()) {
            boolean errorRetrievingOrders = false;
            boolean hasMoreToRetrieve = false;

            DatabaseModel databaseModel =
                    (DatabaseModel) ((BaseDelhaizeApplication) mContext.getApplicationContext()).getModel(DatabaseModel.class);

            OrderModel orderModel =
                    (OrderModel) ((BaseDelhaizeApplication) mContext.getApplicationContext()).getModel(OrderModel.class);

            // Whether older orders are still pending to be retrieved from the server
            hasMoreToRetrieve = orderModel.getPendingOldOrdersSync();

            // Check the parameter modifyDate sent as query param to the server
            boolean firstSync = false;
            String modifyDate;
            if (mNewOrders) { // for new orders, we start from the latest order registered if exists
                modifyDate = orderModel.getNewerModifyAfterDate();
                if (modifyDate == null) {
                    // With no stored newer date the query starts from time 0, so it fetches from
                    // the beginning and counts as a first sync.
                    modifyDate = DateUtils.toFormattedStringDayMonthYear(mContext, 0L);
                    firstSync = true;
                }
            } else { // for old orders, we start from the earliest order registered if exists
                modifyDate = orderModel.getOlderModifyAfterDate();
                if (modifyDate == null) { // when not exists this preference, we do not need to get the old orders
                    Logger.LOGD(TAG, "The older modifyAfter date doesn't exist so we can not synchronise");
                    // Old orders need a previous sync to have stored the older date. Without it
                    // the fetch is skipped and the finish event reports failure (3), but stored
                    // orders are still read and posted.
                    errorRetrievingOrders = true;
                }
            }

            // Retrieve the orders (new or old)
            Order[] ordersFromServer = null;
            if (!errorRetrievingOrders) {
                // The page size resource must hold a plain integer, or parseInt throws on this
                // thread.
                int pageLimit = Integer.parseInt(mContext.getString(R.string.reservations_pagination_page_size));
                ordersFromServer = orderModel.getNewOrOldOrdersFromServer(modifyDate, mNewOrders, pageLimit);
                if (ordersFromServer != null) { // no null retrieved from the server
                    Logger.LOGD(TAG, String.format("Retrieved %d reservations from the server", ordersFromServer.length));
                    // when retrieving old orders or on the first synchronisation, fewer orders than the limit
                    // means there is nothing more to retrieve
                    if ((!mNewOrders || firstSync) && ordersFromServer.length < pageLimit) {
                        // For new orders after the first sync, a short page says nothing about
                        // older orders, so the stored flag is kept.
                        hasMoreToRetrieve = false;
                    }

                    // Save retrieved orders in the database
                    databaseModel.addOrders(ordersFromServer);
                } else { // some null retrieved from the server
                    Logger.LOGD(TAG, "Error retrieving the orders");
                    errorRetrievingOrders = true;
                }
            }

            // Retrieve all orders from the database
            Order[] orders = orderModel.getAllOrdersFromDatabase();
            // Sorting newest first puts the latest time at index 0 and the earliest at the end,
            // e.g. 300, 100, 200 becomes 300, 200, 100. With no stored orders the saved dates are
            // left untouched.
            if (orders != null && orders.length > 0) {
                // Order by lastModifiedTime, newest first
                Arrays.sort(orders, Collections.reverseOrder(new OrderModifyAfterComparator()));
                // Update latest modify date and earliest modify date
                String latestModifyTimeStr =
                        DateUtils.toFormattedStringDayMonthYear(mContext, orders[0].getLastModifiedTime());
                String earliestModifyTimeStr =
                        DateUtils.toFormattedStringDayMonthYear(mContext, orders[orders.length - 1].getLastModifiedTime());
                // These dates become the starting points of the next new and old syncs.
                orderModel.updateSyncOrderData(latestModifyTimeStr, earliestModifyTimeStr, hasMoreToRetrieve, false);
            }

            // Send the finish event
            int errorCode =
                    (errorRetrievingOrders ? OrderSyncEvent.SYNC_ORDER_ERROR : OrderSyncEvent.SYNC_ORDER_SUCCESS);
            // orders is null here when the database returns none.
            BusProvider.getInstance().post(new OrderSyncEvent(errorCode, mNewOrders, orders, hasMoreToRetrieve));

            Logger.LOGD(TAG, "Finished synchronisation of the orders");
        } else { // no internet connection or not logged in, send the failed event
            BusProvider.getInstance().post(new OrderSyncEvent(OrderSyncEvent.SYNC_ORDER_ERROR, mNewOrders));
        }
    }

    private boolean isLoggedIn() {
        UserModel userModel =
                (UserModel) ((BaseDelhaizeApplication) mContext.getApplicationContext()).getModel(UserModel.class);
        // A missing UserModel counts as logged out.
        return userModel == null ? false : userModel.isLoggedIn();
    }

    /**
     * Ascending by last-modified time; reversed above to get newest first.
     */
    private static class OrderModifyAfterComparator implements Comparator<Order> {
        @Override
        public int compare(Order order1, Order order2) {
            Long order1Date = order1.getLastModifiedTime();
            Long order2Date = order2.getLastModifiedTime();
            return order1Date.compareTo(order2Date);
        }
    }
}
