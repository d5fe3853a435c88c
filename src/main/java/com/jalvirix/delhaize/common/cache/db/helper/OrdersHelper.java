/*
 * Caches orders in a local SQLite table keyed by order number, which is stored as the TEXT primary
 * key _id. Orders go in through toContentValues, which copies scalar fields, serializes the
 * grocery slot and delivery address to JSON, and tags each row with a one-letter category derived
 * from its status. cursorToOrder reverses this, parsing the JSON back through ModelFactory.
 * addOrders updates or inserts by order number, getOrders and getOrderByNumber read by number, and
 * getCategorisedOrders splits rows into placed and completed groups by category. All reads share
 * one column projection.
 */
package com.jalvirix.delhaize.common.cache.db.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.models.OrderModel;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.cart.CartPrice;
import com.jalvirix.delhaize.common.network.api.model.cart.GrocerySlot;
import com.jalvirix.delhaize.common.network.api.model.user.Order;

import java.util.ArrayList;
import java.util.List;

public class OrdersHelper extends DatabaseHelper {

    public static final String TABLE_NAME = "orders";
    /**
     * This projection is used by every query here. cursorToOrder reads exactly these columns, so a
     * column added to the table must also be added here before it can be read.
     */
    private final String[] columns = new String[]{"_id",
            OrderColumns.COLUMN_ORDER_STATUS,
            OrderColumns.COLUMN_ORDER_FORMATTED_TOTAL_VALUE,
            OrderColumns.COLUMN_ORDER_TOTAL_VALUE,
            OrderColumns.COLUMN_GROCERY_SLOT,
            OrderColumns.COLUMN_DELIVERY_ADDRESS,
            OrderColumns.COLUMN_ORDER_DISPATCH_TYPE,
            OrderColumns.COLUMN_ORDER_LASTMODIFIEDDATE,
            OrderColumns.COLUMN_ORDER_CATEGORY_CODE
    };

    /**
     * These category codes are written by toContentValues and matched by getCategorisedOrders, so
     * both sides must use the same values.
     */
    private static final String COMPLETED_ORDER = "C";
    private static final String PLACED_ORDER = "P";

    /**
     * _id holds the order number as TEXT rather than an autoincrement integer, so it sorts as
     * text: "10" comes before "9" in the _id ASC order used by getOrders. Only the last modified
     * time is an INTEGER column.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
                      " (_id TEXT PRIMARY KEY," +
                      OrderColumns.COLUMN_ORDER_STATUS + " TEXT," +
                      OrderColumns.COLUMN_ORDER_FORMATTED_TOTAL_VALUE + " TEXT," +
                      OrderColumns.COLUMN_ORDER_TOTAL_VALUE + " TEXT," +
                      OrderColumns.COLUMN_GROCERY_SLOT + " TEXT," +
                      OrderColumns.COLUMN_DELIVERY_ADDRESS + " TEXT," +
                      OrderColumns.COLUMN_ORDER_DISPATCH_TYPE + " TEXT," +
                      OrderColumns.COLUMN_ORDER_LASTMODIFIEDDATE + " INTEGER," +
                      OrderColumns.COLUMN_ORDER_CATEGORY_CODE + " TEXT)";

    public static class OrderColumns extends DatabaseHelperColumns {
        private static final String COLUMN_ORDER_STATUS = "order_status";

        private static final String COLUMN_ORDER_FORMATTED_TOTAL_VALUE = "formatted_value";
        private static final String COLUMN_ORDER_TOTAL_VALUE = "value";

        private static final String COLUMN_GROCERY_SLOT = "grocery_slot";
        private static final String COLUMN_DELIVERY_ADDRESS = "delivery_address";
        private static final String COLUMN_ORDER_DISPATCH_TYPE = "dispatch_type";
        private static final String COLUMN_ORDER_LASTMODIFIEDDATE = "last_modified_date";
        private static final String COLUMN_ORDER_CATEGORY_CODE = "category_code";
    }

    public OrdersHelper(DelhaizeDatabase database) {
        super(database);
    }

    /**
     * Inserts each order without first checking for an existing row with the same number;
     * addOrders is the variant that tries an update first. The list must be non-null and must not
     * contain null orders, because each one is converted directly.
     */
    public void cacheOrder(List<Order> order) {
        for (Order ord : order) {
            ContentValues values = toContentValues(ord);
            getDatabase().insert(TABLE_NAME, values);
        }
    }

    /**
     * Upserts each non-null order. An UPDATE by order number runs first, and when it changes no
     * row, the same values are inserted. For example, an already stored order 123 is overwritten
     * in place, while a new order 456 is added. A null or empty array does nothing.
     */
    public void addOrders(final Order[] orders) {
        if (orders != null && orders.length > 0) {
            for (Order order : orders) {
                if (order != null) {
                    ContentValues values = toContentValues(order);
                    int count = getDatabase().update(TABLE_NAME, values, "_id = ?", new String[]{order.getOrderNumber()});
                    if (count < 1) {
                        getDatabase().insert(TABLE_NAME, values);
                    }
                }
            }
        }
    }

    /**
     * Returns the first order with that number, or null when none is stored. Passing null reads
     * all orders and returns the one with the lowest _id in text order.
     */
    public Order getOrderByNumber(String number) {
        List<Order> order = getOrders(number);
        return order != null && !order.isEmpty() ? order.get(0) : null;
    }

    /**
     * Reads the orders matching one number, or every order when number is null. The returned list
     * is never null; it is empty when nothing matches.
     */
    public List<Order> getOrders(String number) {
        String selection = null;
        String[] selectionArgs = null;
        if (number != null) {
            selection = "_id = ?";
            selectionArgs = new String[]{number};
        }
        Cursor cursor = null;

        List<Order> orderList = new ArrayList<Order>();
        try {
            cursor = getDatabase().query(TABLE_NAME, columns, selection, selectionArgs, null, null, "_id ASC");
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Order order = cursorToOrder(cursor);
                    orderList.add(order);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return orderList;
    }

    /**
     * Returns a two-element array. Index 0 holds orders with category P (placed or amended), and
     * index 1 holds those with category C. LIKE is used without wildcards, so it matches the code
     * itself, ignoring ASCII case as SQLite's LIKE does. Both cursors are closed in finally, and
     * each inner array is empty rather than null when no rows match.
     */
    public Order[][] getCategorisedOrders() {
        Cursor placedCursor = null;
        Cursor completedCursor = null;

        ArrayList<Order> placedList = new ArrayList<Order>();
        ArrayList<Order> completedList = new ArrayList<Order>();
        try {
            placedCursor = getDatabase().query(TABLE_NAME, columns, OrderColumns.COLUMN_ORDER_CATEGORY_CODE + " LIKE ?", new String[]{PLACED_ORDER}, null, null, null);
            if (placedCursor != null && placedCursor.getCount() > 0 && placedCursor.moveToFirst()) {
                do {
                    Order order = cursorToOrder(placedCursor);
                    placedList.add(order);
                } while (placedCursor.moveToNext());
            }

            completedCursor = getDatabase().query(TABLE_NAME, columns, OrderColumns.COLUMN_ORDER_CATEGORY_CODE + " LIKE ?", new String[]{COMPLETED_ORDER}, null, null, null);
            if (completedCursor != null && completedCursor.getCount() > 0 && completedCursor.moveToFirst()) {
                do {
                    Order order = cursorToOrder(completedCursor);
                    completedList.add(order);
                } while (completedCursor.moveToNext());
            }
        } finally {
            if (placedCursor != null)
                placedCursor.close();
            if (completedCursor != null)
                completedCursor.close();
        }


        Order[] placed = new Order[placedList.size()];
        Order[] completed = new Order[completedList.size()];

        Order[][] sortedArray = new Order[][]{placedList.toArray(placed), completedList.toArray(completed)};
        return sortedArray;
    }


    /**
     * Deletes every order row; the order entries kept by OrderEntriesHelper are not touched.
     */
    public void clearOrders() {
        getDatabase().delete(TABLE_NAME, null, null);


    }

    /**
     * Rebuilds an Order from the current row, so the caller must have positioned the cursor. The
     * total goes into a new CartPrice that receives only the formatted value and the value,
     * leaving its other fields as the no-argument constructor sets them. The value is stored as
     * TEXT and parsed with Float.valueOf.
     */
    private Order cursorToOrder(Cursor cur) {

        Order order = new Order();
        CartPrice orderTotal = new CartPrice();

        GrocerySlot grocerySlot = getGrocerySlotFromCursor(cur);
        order.setGrocerySlot(grocerySlot);

        AddressBookItem deliveryAddress = getDeliveryAddressFromCursor(cur);
        order.setDeliveryAddress(deliveryAddress);

        order.setOrderNumber(cur.getString(cur.getColumnIndex("_id")));
        order.setOrderStatus(cur.getString(cur.getColumnIndex(OrderColumns.COLUMN_ORDER_STATUS)));
        order.setDispatchType(cur.getString(cur.getColumnIndex(OrderColumns.COLUMN_ORDER_DISPATCH_TYPE)));

        order.setLastModifiedTime(cur.getLong(cur.getColumnIndex(OrderColumns.COLUMN_ORDER_LASTMODIFIEDDATE)));

        orderTotal.setFormattedValue(cur.getString(cur.getColumnIndex(OrderColumns.COLUMN_ORDER_FORMATTED_TOTAL_VALUE)));
        orderTotal.setValue(Float.valueOf(cur.getString(cur.getColumnIndex(OrderColumns.COLUMN_ORDER_TOTAL_VALUE))));
        order.setOrderTotal(orderTotal);

        return order;
    }


    /**
     * Parses the stored JSON back into a GrocerySlot. It returns null when the column is NULL,
     * which is the case when no slot was saved, or when ModelFactory yields nothing.
     */
    private GrocerySlot getGrocerySlotFromCursor(Cursor cur) {
        if (cur != null && cur.getCount() > 0) {
            String json = cur.getString(cur.getColumnIndex(OrderColumns.COLUMN_GROCERY_SLOT));
            if (json != null) {
                Object item = ModelFactory.getItem(json, GrocerySlot.class);
                if (item != null) {
                    return (GrocerySlot) item;
                }
            }
        }
        return null;
    }

    /**
     * Works the same way as the slot reader, but for the delivery address JSON.
     */
    private AddressBookItem getDeliveryAddressFromCursor(Cursor cur) {
        if (cur != null && cur.getCount() > 0) {
            String json = cur.getString(cur.getColumnIndex(OrderColumns.COLUMN_DELIVERY_ADDRESS));
            if (json != null) {
                Object item = ModelFactory.getItem(json, AddressBookItem.class);
                if (item != null) {
                    return (AddressBookItem) item;
                }
            }
        }
        return null;
    }


    /**
     * Marks the order with that number as CANCELLED by overwriting only its status. The category
     * code stays as it was, so a cancelled order that was placed still appears in the placed group
     * of getCategorisedOrders. The query checks that the row exists, and the update runs once for
     * each row found.
     */
    public void updateOrder(String number) {
        String selection = null;
        String[] selectionArgs = null;
        if (number != null) {
            selection = "_id = ?";
            selectionArgs = new String[]{number};
        }
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(TABLE_NAME, columns, selection, selectionArgs, null, null, "_id ASC");
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    values.put(OrderColumns.COLUMN_ORDER_STATUS, "CANCELLED");
                    getDatabase().update(TABLE_NAME, values, "_id = ?", new String[]{number});

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();

        }
    }

    /**
     * Flattens an order into a row; the order total and the status must be non-null, because both
     * are dereferenced. The slot and the address are written as JSON only when present. Otherwise
     * their columns are left out, so they stay NULL on insert and keep their old values when
     * addOrders updates a row.
     */
    private ContentValues toContentValues(Order order) {
        ContentValues values = new ContentValues();
        values.put("_id", order.getOrderNumber());
        values.put(OrderColumns.COLUMN_ORDER_STATUS, order.getOrderStatus());
        values.put(OrderColumns.COLUMN_ORDER_DISPATCH_TYPE, order.getDispatchType());
        values.put(OrderColumns.COLUMN_ORDER_FORMATTED_TOTAL_VALUE, order.getOrderTotal().getFormattedValue());
        values.put(OrderColumns.COLUMN_ORDER_TOTAL_VALUE, order.getOrderTotal().getValue());
        GrocerySlot slot = order.getGrocerySlot();
        if (slot != null) {
            String jsonSlot = JsonFactory.toJson(slot);
            values.put(OrderColumns.COLUMN_GROCERY_SLOT, jsonSlot);
        }
        AddressBookItem addressBookItem = order.getDeliveryAddress();
        if (addressBookItem != null) {
            String jsonAddress = JsonFactory.toJson(addressBookItem);
            values.put(OrderColumns.COLUMN_DELIVERY_ADDRESS, jsonAddress);
        }

        // A status of PLACED or AMENDED gives category P. Any other status, including CANCELLED,
        // gives C; for example, "DELIVERED" yields C. The comparison is case-sensitive, so
        // "placed" also gives C.
        if (order.getOrderStatus().equals("PLACED") || order.getOrderStatus().equals("AMENDED")) {
            values.put(OrderColumns.COLUMN_ORDER_CATEGORY_CODE, PLACED_ORDER);
        } else {
            values.put(OrderColumns.COLUMN_ORDER_CATEGORY_CODE, COMPLETED_ORDER);
        }
        values.put(OrderColumns.COLUMN_ORDER_LASTMODIFIEDDATE, order.getLastModifiedTime());
        return values;
    }

    /**
     * Asks OrderModel to clear all order data before the base class upgrades the tables.
     */
    @Override
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        OrderModel orderModel = BaseDelhaizeApplication.getInstance().getModel(OrderModel.class);
        orderModel.clearAllOrderData();
        super.upgradeTables(db, oldVersion, newVersion);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateTableSql() {
        return SQL_CREATE_TABLE;
    }
}
