/*
 * Stores and restores order details in the order_details table, one row per order code.
 * addOrderDetail flattens an OrderDetail into ContentValues: scalars and flags go in directly,
 * nested prices, status, customer, grocery slot and payment types go in as JSON text, and delivery
 * mode and address go into separate columns. It then updates the row, or inserts one when none
 * matched, and saves the order's cart entries through DatabaseModel under the same code.
 * getOrderDetails queries by code and hands the cursor to getOrderDetailsFromCursor, whose private
 * readers parse those columns back and fetch the entries again from DatabaseModel. Both directions
 * need the application context to be a BaseDelhaizeApplication.
 */
package com.jalvirix.delhaize.common.cache.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.cart.CartPrice;
import com.jalvirix.delhaize.common.network.api.model.cart.Country;
import com.jalvirix.delhaize.common.network.api.model.cart.DeliveryAddress;
import com.jalvirix.delhaize.common.network.api.model.cart.DeliveryMode;
import com.jalvirix.delhaize.common.network.api.model.cart.GrocerySlot;
import com.jalvirix.delhaize.common.network.api.model.user.OrderDetail;
import com.jalvirix.delhaize.common.network.api.model.user.OrderStatus;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps no state of its own: every read and write goes through getDatabase() from the base class,
 * so an instance carries nothing beyond the database handed to its constructor.
 */
public class OrderDetailsHelper extends DatabaseHelper {

  /**
   * The same name is used by the create statement, the update and insert in addOrderDetail, the
   * query in getOrderDetails, clearOrderDetails and getTableName, so changing it here changes the
   * table for every method of this class.
   */
  private static final String TABLE_NAME = "order_details";

  /**
   * The constants are private, so only OrderDetailsHelper itself can use them. The string values,
   * not the constant names, are what the schema, the writes and the reads must agree on.
   */
  public static class CartColumns extends DatabaseHelperColumns {

    private static final String COL_AB_PLUS_VOUCHER = "ab_plus_voucher";
    private static final String COL_ANY_PRODUCT_OUT_OF_ASSORTMENT = "any_product_out_of_assortment";
    private static final String COL_ANY_PRODUCT_OUT_OF_STOCK = "any_product_out_of_stock";
    /**
     * This column holds the flag written from isAnyProductPartiallyInStock and read into
     * anyProductPartiallyInStock. The stored string below is the name that rows already on disk
     * are keyed by.
     */
    private static final String COL_ANY_PRODUCT_PARTIALLY_OUT_OF_STOCK =
        "any_product_partially_in_stock";
    private static final String COL_CALLCENTER_FEE = "callcenter_fee";
    private static final String COL_COUPONS = "coupons";
    private static final String COL_CREATED = "created";
    private static final String COL_ORDER_STATUS = "order_status";
    private static final String COL_CUSTOMER_DATA = "customer_data";
    private static final String COL_DELIVERED_PRODUCTS = "delivered_products";
    private static final String COL_DELIVERY_ADDRESS_COUNTRY_ISO_CODE =
        "delivery_address_country_iso_code";
    private static final String COL_DELIVERY_ADDRESS_COUNTRY_NAME =
        "delivery_address_country_name";
    private static final String COL_DELIVERY_ADDRESS_UID = "delivery_address_uid";
    private static final String COL_DELIVERY_COST = "delivery_cost";
    private static final String COL_DELIVERY_END = "delivery_end";
    private static final String COL_DELIVERY_MODE_CODE = "delivery_mode_code";
    private static final String COL_DELIVERY_MODE_NAME = "delivery_mode_name";
    private static final String COL_DELIVERY_MODE_PRICE = "delivery_mode_price";
    private static final String COL_DELIVERY_START = "delivery_start";
    private static final String COL_DISPATCH_TYPE = "dispatch_type";
    private static final String COL_DO_ALL_CRATES_HAVE_LOCATIONS = "do_all_crates_have_locations";
    private static final String COL_FORMATTED_DATE = "formatted_date";
    private static final String COL_FORMATTED_DELIVERY_END_TIME = "formatted_delivery_end_time";
    private static final String COL_GROCERY_SLOT = "grocery_slot";
    private static final String COL_IS_AMEND_ORDER = "is_amend_order";
    private static final String COL_LIQUID_FEE = "liquid_fee";
    private static final String COL_COMMENT = "comment";
    private static final String COL_MINIMUM_FEE_REACHED = "minimum_fee_reached";
    private static final String COL_NUM_OF_LINE_ITEMS = "num_of_line_items";
    private static final String COL_PARTIALLY_UNAVAILABLE_PRODUCTS =
        "partially_unavailable_products";
    private static final String COL_PREPARATION_COST = "preparation_cost";
    private static final String COL_PRODUCT_DISCOUNTS = "product_discounts";
    private static final String COL_PROMO_FOR_MEMBERS_DISCOUNT = "promo_for_members_discount";
    private static final String COL_TOTAL_WITHOUT_SPECIAL_PROMOTIONS_DISCOUNTS =
        "total_without_special_promotions_discounts";
    private static final String COL_PERSONALIZED_OFFERS_DISCOUNTS = "personalized_offers_discounts";
    private static final String COL_PROMO_CODE_DISCOUNTS = "promo_code_discounts";
    private static final String COL_SENT_TO_POS = "sent_to_pos";
    private static final String COL_WINE_PROMOTION_DISCOUNT = "wine_promotion_discount";
    private static final String COL_ORDER_DISCOUNTS = "order_discounts";
    private static final String COL_TOTAL_DISCOUNTS = "total_discounts";
    private static final String COL_SPECIAL_ACTIONS_QUANTITY = "special_actions";
    private static final String COL_STAIR_FEE = "stair_fee";
    private static final String COL_SUB_TOTAL = "sub_total";
    private static final String COL_TOTAL_PRICE = "total_price";
    private static final String COL_TOTAL_TAX = "total_tax";
    private static final String COL_TOTAL_FEES = "total_fees";
    private static final String COL_SUBTOT_INC_FEES = "sub_total_inc_fees";
    private static final String COL_TOTAL_POINTS = "total_points";
    private static final String COL_EMPTIES = "empties";
    private static final String COL_TOTAL_ITEMS = "total_items";
    private static final String COL_PAYMENT_TYPES = "payment_types";
    private static final String COL_TOTAL_UNIT_COUNT = "total_unit_count";
    private static final String COL_NET = "net";
    private static final String COL_FORMATTED_DELIVERY_START_TIME =
        "formatted_delivery_start_time";
    private static final String COL_PAYMENT_TYPE = "payment_type";
    private static final String COL_PAYMENT_TYPE_NAME = "payment_type_name";
    private static final String COL_STATUS_DISPLAY = "order_status_display";
    private static final String COL_MINIMUM_SPENT_AMOUNT = "minimum_spent_amount";
  }

  /**
   * Types follow the encoding used by addOrderDetail: INTEGER columns hold counts or boolean
   * flags, and TEXT columns hold plain strings or the JSON produced by JsonFactory for prices,
   * status, customer data, grocery slot and payment types. The minimum spend is REAL. Because
   * writes and reads address columns by name, a column added here also needs a matching put in
   * addOrderDetail and a read in getOrderDetailsFromCursor.
   */
  public static final String SQL_CREATE_TABLE =
      "CREATE TABLE " + TABLE_NAME + " ("

          // Order code
          + "_id" + " TEXT PRIMARY KEY,"

          + CartColumns.COL_NET + " INTEGER," // Is net price
          + CartColumns.COL_TOTAL_ITEMS + " INTEGER,"
          + CartColumns.COL_IS_AMEND_ORDER + " INTEGER,"
          + CartColumns.COL_TOTAL_POINTS + " TEXT," // 'Total points': A.B Points
          + CartColumns.COL_SPECIAL_ACTIONS_QUANTITY
          + " INTEGER," // Special actions quantity
          + CartColumns.COL_ANY_PRODUCT_OUT_OF_STOCK + " INTEGER," // Is any product out of stock
          + CartColumns.COL_ANY_PRODUCT_OUT_OF_ASSORTMENT + " INTEGER,"
          + // Does the cart contain any product that is out of assortment
          CartColumns.COL_ANY_PRODUCT_PARTIALLY_OUT_OF_STOCK + " INTEGER,"
          + // Does the cart contain any product partially in stock
          CartColumns.COL_MINIMUM_FEE_REACHED + " INTEGER," // Has this cart reached minimum fee
          + CartColumns.COL_TOTAL_UNIT_COUNT + " INTEGER," // Total unit count

          + CartColumns.COL_TOTAL_PRICE + " TEXT,"
          + CartColumns.COL_TOTAL_TAX + " TEXT,"
          + CartColumns.COL_SUB_TOTAL + " TEXT,"
          + CartColumns.COL_DELIVERY_COST + " TEXT,"
          + CartColumns.COL_LIQUID_FEE + " TEXT,"
          + CartColumns.COL_STAIR_FEE + " TEXT,"
          + CartColumns.COL_CALLCENTER_FEE + " TEXT,"
          + CartColumns.COL_PREPARATION_COST + " TEXT,"
          + CartColumns.COL_WINE_PROMOTION_DISCOUNT + " TEXT,"
          + CartColumns.COL_PRODUCT_DISCOUNTS + " TEXT,"
          + CartColumns.COL_ORDER_DISCOUNTS + " TEXT,"
          + CartColumns.COL_TOTAL_DISCOUNTS + " TEXT,"
          + CartColumns.COL_PROMO_FOR_MEMBERS_DISCOUNT + " TEXT,"
          + CartColumns.COL_TOTAL_WITHOUT_SPECIAL_PROMOTIONS_DISCOUNTS + " TEXT,"
          + CartColumns.COL_PERSONALIZED_OFFERS_DISCOUNTS + " TEXT,"
          + CartColumns.COL_PROMO_CODE_DISCOUNTS + " TEXT,"
          + CartColumns.COL_SUBTOT_INC_FEES + " TEXT,"
          + CartColumns.COL_TOTAL_FEES + " TEXT,"

          + CartColumns.COL_DELIVERY_MODE_NAME + " TEXT," // Delivery mode
          + CartColumns.COL_DELIVERY_MODE_CODE + " TEXT," // Delivery mode
          + CartColumns.COL_DELIVERY_MODE_PRICE + " TEXT," // Delivery mode
          + CartColumns.COL_DELIVERY_ADDRESS_UID + " TEXT," // Delivery address
          + CartColumns.COL_DELIVERY_ADDRESS_COUNTRY_NAME + " TEXT," // Delivery address
          + CartColumns.COL_DELIVERY_ADDRESS_COUNTRY_ISO_CODE + " TEXT," // Delivery address
          + CartColumns.COL_PARTIALLY_UNAVAILABLE_PRODUCTS + " TEXT," // Partially out of stock products

          + CartColumns.COL_CREATED + " TEXT," // Creation date
          + CartColumns.COL_CUSTOMER_DATA + " TEXT," // Customer data
          + CartColumns.COL_DELIVERED_PRODUCTS + " TEXT," // Delivered products information
          + CartColumns.COL_DELIVERY_END
          + " TEXT," // Delivery end
          + CartColumns.COL_DELIVERY_START
          + " TEXT," // Delivery start
          + CartColumns.COL_DO_ALL_CRATES_HAVE_LOCATIONS + " INTEGER,"
          + CartColumns.COL_FORMATTED_DATE + " TEXT,"
          + CartColumns.COL_FORMATTED_DELIVERY_END_TIME + " TEXT,"
          + CartColumns.COL_NUM_OF_LINE_ITEMS
          + " INTEGER,"
          + CartColumns.COL_COMMENT + " TEXT,"
          + CartColumns.COL_SENT_TO_POS + " INTEGER,"
          + CartColumns.COL_ORDER_STATUS + " TEXT,"
          + CartColumns.COL_STATUS_DISPLAY + " TEXT,"
          + CartColumns.COL_FORMATTED_DELIVERY_START_TIME + " TEXT,"
          + CartColumns.COL_DISPATCH_TYPE + " TEXT," // Dispatch type
          +

          // Grocery slot
          CartColumns.COL_GROCERY_SLOT + " TEXT,"

          // Coupons
          + CartColumns.COL_AB_PLUS_VOUCHER + " INTEGER,"
          + CartColumns.COL_COUPONS + " INTEGER,"

          // Empties
          + CartColumns.COL_EMPTIES + " INTEGER,"

          + CartColumns.COL_PAYMENT_TYPES + " TEXT," // Available payments
          + CartColumns.COL_PAYMENT_TYPE + " TEXT," // Payment type
          + CartColumns.COL_PAYMENT_TYPE_NAME + " TEXT," // Payment type name
          + CartColumns.COL_MINIMUM_SPENT_AMOUNT + " REAL" // Minimum spend amount

          + " )";

  /**
   * The database is kept by DatabaseHelper and reached through getDatabase() in every method here.
   */
  public OrderDetailsHelper(DelhaizeDatabase delhaizeDatabase) {
    super(delhaizeDatabase);
  }

  /**
   * Reads only the cursor's first row, because moveToFirst repositions it wherever the caller left
   * it. Closes the cursor on every path, so the caller must not use it afterwards. Returns null
   * when the cursor has no rows. The context is needed only to reach DatabaseModel for the order's
   * cart entries.
   */
  public OrderDetail getOrderDetailsFromCursor(Context context, Cursor cursor) {

    try {

      if (cursor.moveToFirst()) {

        String code = cursor.getString(cursor.getColumnIndex("_id"));
        // A boolean column is true only when it holds exactly 1. getInt reads a NULL column as 0,
        // so a flag that was never written comes back false.
        boolean net = cursor.getInt(cursor.getColumnIndex(CartColumns.COL_NET)) == 1;
        boolean isAmendOrder =
            cursor.getInt(cursor.getColumnIndex(CartColumns.COL_IS_AMEND_ORDER)) == 1;
        boolean anyProductOutOfStock =
            cursor.getInt(cursor.getColumnIndex(CartColumns.COL_ANY_PRODUCT_OUT_OF_STOCK)) == 1;
        boolean anyProductPartiallyInStock =
            cursor.getInt(cursor.getColumnIndex(CartColumns.COL_ANY_PRODUCT_PARTIALLY_OUT_OF_STOCK))
                == 1;
        boolean minimumFeeReached =
            cursor.getInt(cursor.getColumnIndex(CartColumns.COL_MINIMUM_FEE_REACHED)) == 1;
        boolean anyProductOutOfAssortment =
            cursor.getInt(cursor.getColumnIndex(CartColumns.COL_ANY_PRODUCT_OUT_OF_ASSORTMENT)) == 1;
        // Counts read the same way, so a NULL stored count becomes 0 rather than an absent value.
        int totalItems = cursor.getInt(cursor.getColumnIndex(CartColumns.COL_TOTAL_ITEMS));
        String totalPoints = cursor.getString(cursor.getColumnIndex(CartColumns.COL_TOTAL_POINTS));
        int specialActionsQuantity =
            cursor.getInt(cursor.getColumnIndex(CartColumns.COL_SPECIAL_ACTIONS_QUANTITY));
        int totalUnitCount = cursor.getInt(cursor.getColumnIndex(CartColumns.COL_TOTAL_UNIT_COUNT));

        // Each price column holds a JSON-encoded CartPrice. getCartPrice returns null for a NULL
        // column or when ModelFactory.getItem yields null, so any of these prices may be null in
        // the result.
        CartPrice totalPrice = getCartPrice(cursor, CartColumns.COL_TOTAL_PRICE);
        CartPrice totalTax = getCartPrice(cursor, CartColumns.COL_TOTAL_TAX);
        CartPrice subTotal = getCartPrice(cursor, CartColumns.COL_SUB_TOTAL);
        CartPrice deliveryCost = getCartPrice(cursor, CartColumns.COL_DELIVERY_COST);
        CartPrice liquidFee = getCartPrice(cursor, CartColumns.COL_LIQUID_FEE);
        CartPrice stairFee = getCartPrice(cursor, CartColumns.COL_STAIR_FEE);
        CartPrice callCenterFee = getCartPrice(cursor, CartColumns.COL_CALLCENTER_FEE);
        CartPrice preparationCosts = getCartPrice(cursor, CartColumns.COL_PREPARATION_COST);

        // Discount columns are independent JSON values; nothing here checks that the total
        // discounts equal the sum of the parts.
        CartPrice winePromotionDiscount =
            getCartPrice(cursor, CartColumns.COL_WINE_PROMOTION_DISCOUNT);
        CartPrice productDiscount = getCartPrice(cursor, CartColumns.COL_PRODUCT_DISCOUNTS);
        CartPrice orderDiscount = getCartPrice(cursor, CartColumns.COL_ORDER_DISCOUNTS);
        CartPrice totalDiscount = getCartPrice(cursor, CartColumns.COL_TOTAL_DISCOUNTS);
        CartPrice promotionMember =
            getCartPrice(cursor, CartColumns.COL_PROMO_FOR_MEMBERS_DISCOUNT);
        CartPrice totalDiscountWithoutSpecialPromotion =
            getCartPrice(cursor, CartColumns.COL_TOTAL_WITHOUT_SPECIAL_PROMOTIONS_DISCOUNTS);
        CartPrice personalizedPromotion =
            getCartPrice(cursor, CartColumns.COL_PERSONALIZED_OFFERS_DISCOUNTS);
        CartPrice promoCodeDiscount = getCartPrice(cursor, CartColumns.COL_PROMO_CODE_DISCOUNTS);

        CartPrice subTotalInclFees = getCartPrice(cursor, CartColumns.COL_SUBTOT_INC_FEES);
        CartPrice totalFees = getCartPrice(cursor, CartColumns.COL_TOTAL_FEES);

        // Entries
        DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(
            DatabaseModel.class);
        // Entries do not live in this table. They are fetched from DatabaseModel by order code,
        // the same key addOrderDetail passes to updateOrderEntries. The cast requires the
        // application object to be a BaseDelhaizeApplication.
        CartEntry[] entries = databaseModel.getOrderEntries(code);

        // DeliveryMode
        DeliveryMode deliveryMode = getDeliveryModeFromCursor(cursor);
        // The delivery mode above is always built, even from NULL columns. The address, by
        // contrast, stays null unless a non-empty uid was stored.
        DeliveryAddress deliveryAddress = getDeliveryAddressFromCursor(cursor);

        // GrocerySlot
        GrocerySlot grocerySlot = getGrocerySlotFromCursor(cursor);

        // Get extra data
        String created = cursor.getString(cursor.getColumnIndex(CartColumns.COL_CREATED));
        // Customer data, and the order status read below, come back from JSON columns the same way
        // prices do, and are null when the column is NULL.
        User customerData = getCustomerDataFromCursor(cursor);
        String deliveredProductsInformation =
            cursor.getString(cursor.getColumnIndex(CartColumns.COL_DELIVERED_PRODUCTS));
        String deliveryEndTime =
            cursor.getString(cursor.getColumnIndex(CartColumns.COL_DELIVERY_END));
        String deliveryStartTime =
            cursor.getString(cursor.getColumnIndex(CartColumns.COL_DELIVERY_START));
        boolean doAllCratesHaveLocations =
            cursor.getInt(cursor.getColumnIndex(CartColumns.COL_DO_ALL_CRATES_HAVE_LOCATIONS)) == 1;
        String formattedDate =
            cursor.getString(cursor.getColumnIndex(CartColumns.COL_FORMATTED_DATE));
        String formattedDeliveryEndTime =
            cursor.getString(cursor.getColumnIndex(CartColumns.COL_FORMATTED_DELIVERY_END_TIME));
        int numOfLineItems =
            cursor.getInt(cursor.getColumnIndex(CartColumns.COL_NUM_OF_LINE_ITEMS));
        String comment = cursor.getString(cursor.getColumnIndex(CartColumns.COL_COMMENT));
        boolean sentToPos = cursor.getInt(cursor.getColumnIndex(CartColumns.COL_SENT_TO_POS)) == 1;
        OrderStatus orderStatus = getOrderStatusFromCursor(cursor);
        String statusDisplay = cursor.getString(cursor.getColumnIndex(CartColumns.COL_STATUS_DISPLAY));
        String formattedDeliveryStartTime =
            cursor.getString(cursor.getColumnIndex(CartColumns.COL_FORMATTED_DELIVERY_START_TIME));
        String dispatchType = cursor.getString(cursor.getColumnIndex(CartColumns.COL_DISPATCH_TYPE));

        // Voucher, coupon and empties counts are stored as integers and read as they are; NULL
        // gives 0.
        int abPlusVoucher = cursor.getInt(cursor.getColumnIndex(CartColumns.COL_AB_PLUS_VOUCHER));
        int coupons = cursor.getInt(cursor.getColumnIndex(CartColumns.COL_COUPONS));
        int empties = cursor.getInt(cursor.getColumnIndex(CartColumns.COL_EMPTIES));

        String[] types = getPaymentTypesFromCursor(cursor);
        // Arrays.asList wraps the parsed array in a fixed-size list backed by it. A NULL column
        // gives a null list rather than an empty one.
        List<String> paymentMethods = types != null ? Arrays.asList(types) : null;
        String paymentType = cursor.getString(cursor.getColumnIndex(CartColumns.COL_PAYMENT_TYPE));
        String paymentTypeName =
            cursor.getString(cursor.getColumnIndex(CartColumns.COL_PAYMENT_TYPE_NAME));
        // A NULL minimum spend reads as 0.0.
        double minimumSpendAmount =
            cursor.getDouble(cursor.getColumnIndex(CartColumns.COL_MINIMUM_SPENT_AMOUNT));

        // Arguments are positional, so their order must follow the OrderDetail constructor
        // exactly. Many neighbouring arguments share a type (CartPrice, String, boolean, int), so
        // a swap would still compile but mix up values.
        OrderDetail orderDetail =
            new OrderDetail(code, net, totalPrice, totalTax, subTotal, deliveryCost, liquidFee,
                preparationCosts, stairFee, callCenterFee, grocerySlot, entries,
                null, totalItems, winePromotionDiscount, productDiscount,
                orderDiscount, totalDiscount, promoCodeDiscount, promotionMember,
                totalDiscountWithoutSpecialPromotion, personalizedPromotion, subTotalInclFees,
                totalFees, isAmendOrder,
                totalPoints, specialActionsQuantity, anyProductOutOfStock,
                anyProductPartiallyInStock, totalUnitCount, deliveryMode, deliveryAddress,
                anyProductOutOfAssortment, created, customerData, deliveredProductsInformation,
                deliveryEndTime, deliveryStartTime, doAllCratesHaveLocations, formattedDate,
                formattedDeliveryEndTime, numOfLineItems, comment, sentToPos, orderStatus,
                statusDisplay, formattedDeliveryStartTime, dispatchType, abPlusVoucher, coupons,
                empties, paymentMethods, minimumFeeReached, paymentType, paymentTypeName,
                minimumSpendAmount);
        return orderDetail;
      }
    } finally {
      // This runs on success, on the empty case and when a read throws, so the cursor is released
      // whichever way the method exits.
      if (cursor != null) {
        cursor.close();
      }
    }

    // Reached only when moveToFirst found no row.
    return null;
  }

  /**
   * Writes nothing when orderDetail is null. Nested objects that are null are left out of the
   * ContentValues: on insert their columns become NULL, but on the update path they keep whatever
   * the existing row held. Cart entries are stored through DatabaseModel before the row itself is
   * written.
   */
  public void addOrderDetail(Context context, OrderDetail orderDetail) {

    if (orderDetail != null) {
      ContentValues values = new ContentValues();
      // The order code is the primary key and the update below matches on it. Saving the same code
      // twice therefore replaces the first row's values instead of adding a second row.
      values.put("_id", orderDetail.getCode());
      // Boolean values put into ContentValues are stored as 1 or 0, which is what the == 1 checks
      // on the read side expect.
      values.put(CartColumns.COL_NET, orderDetail.isNet());

      values.put(CartColumns.COL_TOTAL_ITEMS, orderDetail.getTotalItems());
      values.put(CartColumns.COL_IS_AMEND_ORDER, orderDetail.isAmendOrder());
      values.put(CartColumns.COL_TOTAL_POINTS, orderDetail.getTotalPoints());
      values.put(CartColumns.COL_SPECIAL_ACTIONS_QUANTITY, orderDetail.getSpecialActionsQuantity());
      values.put(CartColumns.COL_ANY_PRODUCT_OUT_OF_STOCK, orderDetail.isAnyProductOutOfStock());
      // isMinimumSpendReached is stored in minimum_fee_reached and read back as minimumFeeReached.
      // Getter names and column names differ in several places, such as getLiquidFees,
      // getAdministrationCost and getMemberPromotionDiscount below, so both sides must be renamed
      // together.
      values.put(CartColumns.COL_MINIMUM_FEE_REACHED, orderDetail.isMinimumSpendReached());
      values.put(CartColumns.COL_ANY_PRODUCT_OUT_OF_ASSORTMENT,
          orderDetail.isAnyProductOutOfAssortment());
      values.put(CartColumns.COL_ANY_PRODUCT_PARTIALLY_OUT_OF_STOCK,
          orderDetail.isAnyProductPartiallyInStock());
      values.put(CartColumns.COL_TOTAL_UNIT_COUNT, orderDetail.getTotalUnitCount());

      values.put(CartColumns.COL_CREATED, orderDetail.getCreated());
      values.put(CartColumns.COL_DELIVERED_PRODUCTS,
          orderDetail.getDeliveredProductsInformation());
      values.put(CartColumns.COL_DO_ALL_CRATES_HAVE_LOCATIONS,
          orderDetail.isDoAllCratesHaveLocations());
      values.put(CartColumns.COL_DELIVERY_END, orderDetail.getDeliveryEndTime());
      values.put(CartColumns.COL_DELIVERY_START, orderDetail.getDeliveryStartTime());
      values.put(CartColumns.COL_FORMATTED_DATE, orderDetail.getFormattedDate());
      values.put(CartColumns.COL_FORMATTED_DELIVERY_END_TIME,
          orderDetail.getFormattedDeliveryEndTime());
      values.put(CartColumns.COL_NUM_OF_LINE_ITEMS, orderDetail.getNumOfLineItems());
      values.put(CartColumns.COL_COMMENT, orderDetail.getComment());
      values.put(CartColumns.COL_SENT_TO_POS, orderDetail.isSentToPOS());
      values.put(CartColumns.COL_STATUS_DISPLAY, orderDetail.getStatusDisplay());
      values.put(CartColumns.COL_FORMATTED_DELIVERY_START_TIME,
          orderDetail.getFormattedDeliveryStartTime());
      values.put(CartColumns.COL_DISPATCH_TYPE, orderDetail.getDispatchType());

      values.put(CartColumns.COL_AB_PLUS_VOUCHER, orderDetail.getAbPlusVoucher());
      values.put(CartColumns.COL_COUPONS, orderDetail.getCoupons());
      values.put(CartColumns.COL_EMPTIES, orderDetail.getEmpties());
      values.put(CartColumns.COL_PAYMENT_TYPE, orderDetail.getPaymentType());
      values.put(CartColumns.COL_PAYMENT_TYPE_NAME, orderDetail.getPaymentTypeName());
      values.put(CartColumns.COL_MINIMUM_SPENT_AMOUNT, orderDetail.getMinimumSpendAmount());

      // The list is turned into a String[] before encoding because the read side parses this
      // column as String[].class.
      List<String> paymentTypes = orderDetail.getPaymentTypes();
      if (paymentTypes != null) {
        values.put(CartColumns.COL_PAYMENT_TYPES,
            JsonFactory.toJson(paymentTypes.toArray(new String[paymentTypes.size()])));
      }

      User customerData = orderDetail.getCustomerData();
      if (customerData != null) {
        values.put(CartColumns.COL_CUSTOMER_DATA, JsonFactory.toJson(customerData));
      }

      OrderStatus orderStatus = orderDetail.getStatus();
      if (orderStatus != null) {
        values.put(CartColumns.COL_ORDER_STATUS, JsonFactory.toJson(orderStatus));
      }

      // Each non-null price is stored as its JSON form so getCartPrice can parse it back into a
      // CartPrice.
      CartPrice totalPrice = orderDetail.getTotalPrice();
      if (totalPrice != null) {
        values.put(CartColumns.COL_TOTAL_PRICE, JsonFactory.toJson(totalPrice));
      }

      CartPrice totalTax = orderDetail.getTotalTax();
      if (totalTax != null) {
        values.put(CartColumns.COL_TOTAL_TAX, JsonFactory.toJson(totalTax));
      }

      CartPrice subTotal = orderDetail.getSubTotal();
      if (subTotal != null) {
        values.put(CartColumns.COL_SUB_TOTAL, JsonFactory.toJson(subTotal));
      }

      CartPrice deliveryCost = orderDetail.getDeliveryCost();
      if (deliveryCost != null) {
        values.put(CartColumns.COL_DELIVERY_COST, JsonFactory.toJson(deliveryCost));
      }

      CartPrice liquidFee = orderDetail.getLiquidFees();
      if (liquidFee != null) {
        values.put(CartColumns.COL_LIQUID_FEE, JsonFactory.toJson(liquidFee));
      }

      // The administration cost is kept in the call center fee column and is read back as
      // callCenterFee.
      CartPrice callCenterFee = orderDetail.getAdministrationCost();
      if (callCenterFee != null) {
        values.put(CartColumns.COL_CALLCENTER_FEE, JsonFactory.toJson(callCenterFee));
      }

      CartPrice preparationCosts = orderDetail.getPreparationCosts();
      if (preparationCosts != null) {
        values.put(CartColumns.COL_PREPARATION_COST, JsonFactory.toJson(preparationCosts));
      }

      CartPrice winePromotionDiscount = orderDetail.getWinePromotionDiscount();
      if (winePromotionDiscount != null) {
        values.put(CartColumns.COL_WINE_PROMOTION_DISCOUNT,
            JsonFactory.toJson(winePromotionDiscount));
      }

      CartPrice productDiscount = orderDetail.getProductDiscounts();
      if (productDiscount != null) {
        values.put(CartColumns.COL_PRODUCT_DISCOUNTS, JsonFactory.toJson(productDiscount));
      }

      CartPrice orderDiscount = orderDetail.getOrderDiscounts();
      if (orderDiscount != null) {
        values.put(CartColumns.COL_ORDER_DISCOUNTS, JsonFactory.toJson(orderDiscount));
      }

      CartPrice totalDiscount = orderDetail.getTotalDiscounts();
      if (totalDiscount != null) {
        values.put(CartColumns.COL_TOTAL_DISCOUNTS, JsonFactory.toJson(totalDiscount));
      }

      CartPrice promoMember = orderDetail.getMemberPromotionDiscount();
      if (promoMember != null) {
        values.put(CartColumns.COL_PROMO_FOR_MEMBERS_DISCOUNT, JsonFactory.toJson(promoMember));
      }

      CartPrice totalDiscountWithoutSpecialPromotion =
          orderDetail.getTotalDiscountWithoutSpecialPromotions();
      if (totalDiscountWithoutSpecialPromotion != null) {
        values.put(CartColumns.COL_TOTAL_WITHOUT_SPECIAL_PROMOTIONS_DISCOUNTS,
            JsonFactory.toJson(totalDiscountWithoutSpecialPromotion));
      }

      CartPrice personalizedPromotionDiscount = orderDetail.getPersonalizedPromotionDiscount();
      if (personalizedPromotionDiscount != null) {
        values.put(CartColumns.COL_PERSONALIZED_OFFERS_DISCOUNTS,
            JsonFactory.toJson(personalizedPromotionDiscount));
      }

      CartPrice promoCodeDiscount = orderDetail.getPromotionCodeDiscount();
      if (promoCodeDiscount != null) {
        values.put(CartColumns.COL_PROMO_CODE_DISCOUNTS, JsonFactory.toJson(promoCodeDiscount));
      }

      CartPrice subTotalInclFees = orderDetail.getSubTotalInclFees();
      if (subTotalInclFees != null) {
        values.put(CartColumns.COL_SUBTOT_INC_FEES, JsonFactory.toJson(subTotalInclFees));
      }

      CartPrice totalFees = orderDetail.getTotalFees();
      if (totalFees != null) {
        values.put(CartColumns.COL_TOTAL_FEES, JsonFactory.toJson(totalFees));
      }

      // Name and code are written only when a mode exists, and the mode's own price is stored as
      // JSON in a third column. getDeliveryModeFromCursor rebuilds the mode from exactly these
      // three columns.
      DeliveryMode deliveryMode = orderDetail.getDeliveryMode();
      if (deliveryMode != null) {
        values.put(CartColumns.COL_DELIVERY_MODE_NAME, deliveryMode.getName());
        values.put(CartColumns.COL_DELIVERY_MODE_CODE, deliveryMode.getCode());
        CartPrice deliveryModeCost = deliveryMode.getDeliveryCost();
        if (deliveryModeCost != null) {
          values.put(CartColumns.COL_DELIVERY_MODE_PRICE, JsonFactory.toJson(deliveryModeCost));
        }
      }

      // Only the uid and the country's name and ISO code are kept, matching the two-argument
      // DeliveryAddress built on read. getCountry() is dereferenced directly, so an address passed
      // here needs a country.
      DeliveryAddress deliveryAddress = orderDetail.getDeliveryAddress();
      if (deliveryAddress != null) {
        values.put(CartColumns.COL_DELIVERY_ADDRESS_UID, deliveryAddress.getAddressUid());
        values.put(CartColumns.COL_DELIVERY_ADDRESS_COUNTRY_NAME,
            deliveryAddress.getCountry().getName());
        values.put(CartColumns.COL_DELIVERY_ADDRESS_COUNTRY_ISO_CODE,
            deliveryAddress.getCountry().getIsoCode());
      }

      // GrocerySlot
      GrocerySlot grocerySlot = orderDetail.getGrocerySlot();
      if (grocerySlot != null) {
        values.put(CartColumns.COL_GROCERY_SLOT, JsonFactory.toJson(grocerySlot));
      }

      // Entries
      DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(
          DatabaseModel.class);
      // Entries go to DatabaseModel under the order code, not into a column of this table. The
      // array is passed on as returned, including when it is null.
      CartEntry[] entries = orderDetail.getEntries();

      databaseModel.updateOrderEntries(entries, orderDetail.getCode());

      // Update the stored order details, inserting them when no row exists yet.
      int rows = getDatabase().update(TABLE_NAME, values, "_id = ?",
          new String[] { orderDetail.getCode() });
      // A count below 1 means no row had this code, so the same values are inserted as a new row.
      if (rows < 1) {
        getDatabase().insert(TABLE_NAME, values);
      }
    }
  }

  /**
   * Returns null when nothing matches. The cursor is handed once to getOrderDetailsFromCursor,
   * which reads its first row and closes it.
   */
  public OrderDetail getOrderDetails(Context context, String orderNumber) {

    OrderDetail ordersDetails = null;
    Cursor cursor = null;

    String selection = null;
    String[] selectionArgs = null;

    // With a null orderNumber there is no filter: every row is selected in _id order and only the
    // first becomes an OrderDetail. Since _id is TEXT, ordering is by string, so codes "100" and
    // "20" return "100" first.
    if (orderNumber != null) {
      selection = "_id = ?";
      selectionArgs = new String[] { orderNumber };
    }

    try {
      // A null column list selects every column, which the reader needs because it looks each one
      // up by name.
      cursor = getDatabase().query(TABLE_NAME, null,
          selection, selectionArgs, null, null, "_id");

      // Because of the count and moveToFirst checks, getOrderDetailsFromCursor is called only when
      // at least one row exists, so a missing order leaves ordersDetails null here.
      if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
        ordersDetails = getOrderDetailsFromCursor(context, cursor);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return ordersDetails;
  }

  /**
   * Empties this table only. The cart entries that addOrderDetail hands to DatabaseModel are not
   * touched by this call.
   */
  public void clearOrderDetails() {
    getDatabase().clearDataFromTable(TABLE_NAME);
  }

  /**
   * Reads the JSON in columnName from the cursor's current row, so the caller must already have
   * positioned it. Returns null when the cursor is null or empty, when the column is NULL, or when
   * ModelFactory.getItem gives null. The grocery slot, customer, payment type and status readers
   * below repeat this pattern with their own target class.
   */
  private CartPrice getCartPrice(Cursor cursor, String columnName) {
    CartPrice cartPrice = null;

    if (cursor != null && cursor.getCount() > 0) {

      String cartPriceStringJson = cursor.getString(cursor.getColumnIndex(columnName));

      if (cartPriceStringJson != null) {

        // The class passed here must match what JsonFactory.toJson wrote for this column in
        // addOrderDetail.
        Object cartPriceObject = ModelFactory.getItem(cartPriceStringJson, CartPrice.class);

        if (cartPriceObject != null) {
          cartPrice = (CartPrice) cartPriceObject;
        }
      }
    }

    return cartPrice;
  }

  /**
   * Reads the grocery slot column the same way getCartPrice reads a price, returning null when it
   * is absent.
   */
  private GrocerySlot getGrocerySlotFromCursor(Cursor cursor) {

    GrocerySlot groceryStore = null;

    if (cursor != null && cursor.getCount() > 0) {

      String groceryStoreStringJson = cursor.getString(cursor.getColumnIndex(
          CartColumns.COL_GROCERY_SLOT));
      if (groceryStoreStringJson != null) {

        Object groceryStoreObject =
            ModelFactory.getItem(groceryStoreStringJson, GrocerySlot.class);

        if (groceryStoreObject != null) {
          groceryStore = (GrocerySlot) groceryStoreObject;
        }
      }
    }

    return groceryStore;
  }

  /**
   * The column holds the JSON of the whole User written by addOrderDetail.
   */
  private User getCustomerDataFromCursor(Cursor cursor) {

    User customerData = null;

    if (cursor != null && cursor.getCount() > 0) {

      String customerDataStringJson = cursor.getString(cursor.getColumnIndex(
          CartColumns.COL_CUSTOMER_DATA));
      if (customerDataStringJson != null) {

        Object customerDataObject = ModelFactory.getItem(customerDataStringJson, User.class);

        if (customerDataObject != null) {
          customerData = (User) customerDataObject;
        }
      }
    }

    return customerData;
  }

  /**
   * Parses the JSON array of strings written from getPaymentTypes; the caller wraps the result as
   * a list.
   */
  private String[] getPaymentTypesFromCursor(Cursor cursor) {

    String[] paymentTypes = null;

    if (cursor != null && cursor.getCount() > 0) {

      String paymentTypesStringJson = cursor.getString(cursor.getColumnIndex(
          CartColumns.COL_PAYMENT_TYPES));
      if (paymentTypesStringJson != null) {

        // Requesting String[].class matches the array form that addOrderDetail encodes.
        Object paymentTypesObject =
            ModelFactory.getItem(paymentTypesStringJson, String[].class);

        if (paymentTypesObject != null) {
          paymentTypes = (String[]) paymentTypesObject;
        }
      }
    }

    return paymentTypes;
  }

  /**
   * The status is kept as OrderStatus JSON in order_status, separate from the display text in
   * order_status_display, which is read as a plain string.
   */
  private OrderStatus getOrderStatusFromCursor(Cursor cursor) {

    OrderStatus orderStatus = null;

    if (cursor != null && cursor.getCount() > 0) {

      String orderStutusStringJson = cursor.getString(cursor.getColumnIndex(
          CartColumns.COL_ORDER_STATUS));
      if (orderStutusStringJson != null) {

        Object orderStatusObject = ModelFactory.getItem(orderStutusStringJson, OrderStatus.class);

        if (orderStatusObject != null) {
          orderStatus = (OrderStatus) orderStatusObject;
        }
      }
    }

    return orderStatus;
  }

  /**
   * Always returns a DeliveryMode, even when all three columns are NULL. An order saved without a
   * mode therefore comes back with a mode whose code, name and price are null.
   */
  private DeliveryMode getDeliveryModeFromCursor(Cursor cursor) {
    DeliveryMode deliveryMode;
    String name = cursor.getString(cursor.getColumnIndex(CartColumns.COL_DELIVERY_MODE_NAME));
    String code = cursor.getString(cursor.getColumnIndex(CartColumns.COL_DELIVERY_MODE_CODE));
    CartPrice price = getCartPrice(cursor, CartColumns.COL_DELIVERY_MODE_PRICE);
    // The constructor takes code before name, the reverse of the order the columns are read in
    // above.
    deliveryMode = new DeliveryMode(code, name, price);
    return deliveryMode;
  }

  private DeliveryAddress getDeliveryAddressFromCursor(Cursor cursor) {
    DeliveryAddress deliveryAddress = null;

    String uid = cursor.getString(cursor.getColumnIndex(CartColumns.COL_DELIVERY_ADDRESS_UID));

    // Utils.isEmpty on the uid decides whether an address exists. The country columns are read
    // only in that case, and a Country is built even when both of them are NULL.
    if (!Utils.isEmpty(uid)) {
      String countryName =
          cursor.getString(cursor.getColumnIndex(CartColumns.COL_DELIVERY_ADDRESS_COUNTRY_NAME));
      String countryIsoCode = cursor.getString(
          cursor.getColumnIndex(CartColumns.COL_DELIVERY_ADDRESS_COUNTRY_ISO_CODE));
      Country country = new Country(countryIsoCode, countryName);

      deliveryAddress = new DeliveryAddress(uid, country);
    }

    return deliveryAddress;
  }

  /**
   * Reports the same table name that every query in this class uses.
   */
  @Override public String getTableName() {
    return TABLE_NAME;
  }

  /**
   * Returns the CREATE TABLE statement above, whose column names must match those written and read
   * here.
   */
  @Override public String getCreateTableSql() {
    return SQL_CREATE_TABLE;
  }
}
