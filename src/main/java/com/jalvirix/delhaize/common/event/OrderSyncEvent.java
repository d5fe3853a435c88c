/*
 * Bundles an order-sync state code with an optional Order array and two flags, new orders and
 * pending orders. The two shorter constructors both chain to the four-argument one, which does all
 * field assignment. Every field also has a setter, so a receiver can change the values after
 * construction.
 */
package com.jalvirix.delhaize.common.event;

import com.jalvirix.delhaize.common.network.api.model.user.Order;

public class OrderSyncEvent {
    /**
     * The codes start at 1, so a state of 0 matches none of them.
     */
    public static final int SYNC_ORDER_START = 1;
    public static final int SYNC_ORDER_SUCCESS = 2;
    public static final int SYNC_ORDER_ERROR = 3;

    private int mSyncState;
    private Order[] mOrders;
    private boolean mNewOrders;
    private boolean mPendingOrders;

    /**
     * Orders stay null and pendingOrders false, so getOrders can return null.
     */
    public OrderSyncEvent(int syncState, boolean newOrders) {
        this(syncState, newOrders, null, false);
    }

    public OrderSyncEvent(int syncState, boolean newOrders, Order[] orders) {
        this(syncState, newOrders, orders, false);
    }

    /**
     * syncState is stored as given and never checked against the three constants.
     */
    public OrderSyncEvent(int syncState, boolean newOrders, Order[] orders, boolean pendingOrders) {
        mSyncState = syncState;
        mNewOrders = newOrders;
        mOrders = orders;
        mPendingOrders = pendingOrders;
    }

    public int getSyncState() {
        return mSyncState;
    }

    public void setSyncState(int mSyncState) {
        this.mSyncState = mSyncState;
    }

    public boolean isPendingOrders() {
        return mPendingOrders;
    }

    public void setPendingOrders(boolean mPendingOrders) {
        this.mPendingOrders = mPendingOrders;
    }

    public Order[] getOrders() {
        return mOrders;
    }

    public void setOrders(Order[] mOrders) {
        this.mOrders = mOrders;
    }

    public boolean isNewOrders() {
        return mNewOrders;
    }

    public void setNewOrders(boolean mNewOrders) {
        this.mNewOrders = mNewOrders;
    }

}
