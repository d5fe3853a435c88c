/*
 * Caches one shopping cart as a row in the local "cart" table and rebuilds it from that row.
 * updateCart clears the table, writes the scalar cart fields into columns and serializes each
 * price, address and slot object to JSON text, while handing the cart entries to the application's
 * DatabaseModel. getCart reads the first row back, parses the JSON columns, fetches the entries
 * from that same model, and wraps the rebuilt Cart in a GetCartCompleteEvent. CartColumns holds
 * the column names used by the CREATE TABLE statement and by both directions of the mapping, so a
 * new column has to be added in all three places.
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
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.cart.CartPrice;
import com.jalvirix.delhaize.common.network.api.model.cart.DeliveryAddress;
import com.jalvirix.delhaize.common.network.api.model.cart.DeliveryMode;
import com.jalvirix.delhaize.common.network.api.model.cart.GrocerySlot;
import com.jalvirix.delhaize.common.network.otto.cart.GetCartCompleteEvent;

public class CartHelper extends DatabaseHelper {

	/**
	 * Booleans are stored as INTEGER and read back as true only when the value is 1. Each
	 * CartPrice, the delivery address and the grocery slot are stored as JSON TEXT, and the
	 * minimum spent amount is stored as REAL. The _id column is filled by SQLite and is never read
	 * here.
	 */
	public static final String SQL_CREATE_TABLE = "CREATE TABLE " + CartHelper.TABLE_NAME
			+ " ("
			+ "_id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ CartColumns.COL_CODE
			+ " TEXT,"
			+ CartColumns.COL_NET
			+ " INTEGER,"
			+ CartColumns.COL_TOTAL_ITEMS
			+ " INTEGER,"
			+ CartColumns.COL_IS_AMEND_ORDER
			+ " INTEGER,"
			+ CartColumns.COL_TOTAL_POINTS
			+ " TEXT,"
			+ CartColumns.COL_SPECIAL_ACTIONS_QUANTITY
			+ " INTEGER,"
			+ CartColumns.COL_ANY_PRODUCT_OUT_OF_STOCK
			+ " INTEGER,"
			+ CartColumns.COL_MINIMUM_FEE_REACHED
			+ " INTEGER,"
			+ CartColumns.COL_ANY_PRODUCT_OUT_OF_ASSORTMENT
			+ " INTEGER,"
			+ CartColumns.COL_ANY_PRODUCT_PARTIALLY_OUT_OF_STOCK
			+ " INTEGER,"
			+ CartColumns.COL_TOTAL_UNIT_COUNT
			+ " INTEGER,"
			+ CartColumns.COL_TOTAL_PRICE
			+ " TEXT,"
			+ CartColumns.COL_TOTAL_TAX
			+ " TEXT,"
			+ CartColumns.COL_SUB_TOTAL
			+ " TEXT,"
			+ CartColumns.COL_DELIVERY_COST
			+ " TEXT,"
			+ CartColumns.COL_LIQUID_FEE
			+ " TEXT,"
			+ CartColumns.COL_CALLCENTER_FEE
			+ " TEXT,"
			+ CartColumns.COL_STAIR_FEE
			+ " TEXT,"
			+ CartColumns.COL_MINIMUM_SPEND
			+ " TEXT,"
			+ CartColumns.COL_PREPARATION_COST
			+ " TEXT,"
			+ CartColumns.COL_WINE_PROMOTION_DISCOUNT
			+ " TEXT,"
			+ CartColumns.COL_PRODUCT_DISCOUNTS
			+ " TEXT,"
			+ CartColumns.COL_ORDER_DISCOUNTS
			+ " TEXT,"
			+ CartColumns.COL_TOTAL_DISCOUNTS
			+ " TEXT,"
			+ CartColumns.COL_PROMO_FOR_MEMBERS_DISCOUNT
			+ " TEXT,"
			+ CartColumns.COL_TOTAL_WITHOUT_SPECIAL_PROMOTIONS_DISCOUNTS
			+ " TEXT,"
			+ CartColumns.COL_PERSONALIZED_OFFERS_DISCOUNTS
			+ " TEXT,"
			+ CartColumns.COL_PROMO_CODE_DISCOUNTS
			+ " TEXT,"
			+ CartColumns.COL_SUBTOT_INC_FEES
			+ " TEXT,"
			+ CartColumns.COL_TOTAL_FEES
			+ " TEXT,"
			+ CartColumns.COL_DELIVERY_MODE_NAME
			+ " TEXT,"
			+ CartColumns.COL_DELIVERY_MODE_CODE
			+ " TEXT,"
			+ CartColumns.COL_DELIVERY_MODE_PRICE
			+ " TEXT,"
			+ CartColumns.COL_DELIVERY_ADDRESS
			+ " TEXT,"
			+ CartColumns.COL_GROCERY_SLOT
			+ " TEXT,"
			+ CartColumns.COL_PAYMENT_TYPE
			+ " TEXT,"
			+ CartColumns.COL_PAYMENT_TYPE_NAME
			+ " TEXT,"
			+ CartColumns.COL_DISPATCH_TYPE
			+ " TEXT,"
			+ CartColumns.COL_MINIMUM_SPENT_AMOUNT
			+ " REAL"
			+ " )";

	/**
	 * This is a compile-time constant, so it is inlined into SQL_CREATE_TABLE above even though it
	 * is declared later in the class.
	 */
	private static final String TABLE_NAME = "cart";

	/**
	 * Hands the database to the base class; every query and insert in this helper goes through
	 * getDatabase().
	 */
	public CartHelper(DelhaizeDatabase database) {
		super(database);
	}

	/**
	 * Replaces the cached cart. The table is cleared first, so after this call it holds at most
	 * the one row written here. A null cart leaves the table empty, and getCart then returns null.
	 * The context is needed only to reach the DatabaseModel, which stores the entries outside this
	 * table.
	 */
	public void updateCart(Context context, Cart cart) {
		this.clearCart();
		ContentValues values;
		if (cart != null) {
			values = new ContentValues();
			values.put(CartColumns.COL_CODE, cart.getCode());
			// Boolean values go into INTEGER columns; getCart turns them back into booleans by
			// comparing with 1.
			values.put(CartColumns.COL_NET, cart.isNet());
			values.put(CartColumns.COL_TOTAL_ITEMS, cart.getTotalItems());
			values.put(CartColumns.COL_IS_AMEND_ORDER, cart.isAmendOrder());
			values.put(CartColumns.COL_TOTAL_POINTS, cart.getTotalPoints());
			values.put(CartColumns.COL_SPECIAL_ACTIONS_QUANTITY,
					cart.getSpecialActionsQuantity());
			values.put(CartColumns.COL_ANY_PRODUCT_OUT_OF_STOCK,
					cart.isAnyProductOutOfStock());
			values.put(CartColumns.COL_MINIMUM_FEE_REACHED,
					cart.isMinimumSpendReached());
			values.put(CartColumns.COL_ANY_PRODUCT_OUT_OF_ASSORTMENT,
					cart.isAnyProductOutOfAssortment());
			values.put(CartColumns.COL_ANY_PRODUCT_PARTIALLY_OUT_OF_STOCK,
					cart.isAnyProductPartiallyInStock());
			values.put(CartColumns.COL_TOTAL_UNIT_COUNT,
					cart.getTotalUnitCount());
			values.put(CartColumns.COL_DISPATCH_TYPE,
					cart.getDispatchType());
			values.put(CartColumns.COL_PAYMENT_TYPE, cart.getPaymentType());
			values.put(CartColumns.COL_PAYMENT_TYPE_NAME,
					cart.getPaymentTypeName());
			values.put(CartColumns.COL_MINIMUM_SPENT_AMOUNT, cart.getMinimumSpendAmount());
			// The same local variable is reused for every price. A null price puts nothing in its
			// column, so the column stays NULL and getCartPrice returns null for it on the way
			// back.
			CartPrice price = cart.getTotalPrice();
			if (price != null) {
				values.put(CartColumns.COL_TOTAL_PRICE,
						JsonFactory.toJson(price));
			}
			price = cart.getTotalTax();
			if (price != null) {
				values.put(CartColumns.COL_TOTAL_TAX,
						JsonFactory.toJson(price));
			}
			price = cart.getSubTotal();
			if (price != null) {
				values.put(CartColumns.COL_SUB_TOTAL,
						JsonFactory.toJson(price));
			}
			price = cart.getDeliveryCost();
			if (price != null) {
				values.put(CartColumns.COL_DELIVERY_COST,
						JsonFactory.toJson(price));
			}
			price = cart.getLiquidFees();
			if (price != null) {
				values.put(CartColumns.COL_LIQUID_FEE,
						JsonFactory.toJson(price));
			}
			// The administration cost is stored under the call-center fee column, and getCart
			// reads that same column into administrationCost, so the two sides must be changed
			// together.
			price = cart.getAdministrationCost();
			if (price != null) {
				values.put(CartColumns.COL_CALLCENTER_FEE,
						JsonFactory.toJson(price));
			}
			price = cart.getStairsFee();
			if (price != null) {
				values.put(CartColumns.COL_STAIR_FEE,
						JsonFactory.toJson(price));
			}
			price = cart.getPreparationCosts();
			if (price != null) {
				values.put(CartColumns.COL_PREPARATION_COST,
						JsonFactory.toJson(price));
			}
			price = cart.getWinePromotionDiscount();
			if (price != null) {
				values.put(CartColumns.COL_WINE_PROMOTION_DISCOUNT,
						JsonFactory.toJson(price));
			}
			price = cart.getProductDiscounts();
			if (price != null) {
				values.put(CartColumns.COL_PRODUCT_DISCOUNTS,
						JsonFactory.toJson(price));
			}

			price = cart.getOrderDiscounts();
			if (price != null) {
				values.put(CartColumns.COL_ORDER_DISCOUNTS,
						JsonFactory.toJson(price));
			}

			price = cart.getTotalDiscounts();
			if (price != null) {
				values.put(CartColumns.COL_TOTAL_DISCOUNTS,
						JsonFactory.toJson(price));
			}
			price = cart.getMemberPromotionDiscount();
			if (price != null) {
				values.put(
						CartColumns.COL_PROMO_FOR_MEMBERS_DISCOUNT,
						JsonFactory.toJson(price));
			}
			price = cart.getTotalDiscountWithoutSpecialPromotions();
			if (price != null) {
				values.put(
						CartColumns.COL_TOTAL_WITHOUT_SPECIAL_PROMOTIONS_DISCOUNTS,
						JsonFactory.toJson(price));
			}
			price = cart.getPersonalizedPromotionDiscount();
			if (price != null) {
				values.put(
						CartColumns.COL_PERSONALIZED_OFFERS_DISCOUNTS,
						JsonFactory.toJson(price));
			}
			price = cart.getPromotionCodeDiscount();
			if (price != null) {
				values.put(
						CartColumns.COL_PROMO_CODE_DISCOUNTS,
						JsonFactory.toJson(price));
			}
			price = cart.getSubTotalInclFees();
			if (price != null) {
				values.put(
						CartColumns.COL_SUBTOT_INC_FEES,
						JsonFactory.toJson(price));
			}
			price = cart.getTotalFees();
			if (price != null) {
				values.put(CartColumns.COL_TOTAL_FEES,
						JsonFactory.toJson(price));
			}
			// The delivery mode is split into name, code and price columns. When it is null, all
			// three stay NULL, but getDeliveryModeFromCursor still builds a DeliveryMode from
			// them, so a cart saved with no mode comes back with a mode whose fields are all null.
			DeliveryMode deliveryMode = cart.getDeliveryMode();
			if (deliveryMode != null) {
				values.put(CartColumns.COL_DELIVERY_MODE_NAME,
						deliveryMode.getName());
				values.put(CartColumns.COL_DELIVERY_MODE_CODE,
						deliveryMode.getCode());
				price = deliveryMode.getDeliveryCost();
				if (price != null) {
					values.put(
							CartColumns.COL_DELIVERY_MODE_PRICE,
							JsonFactory.toJson(price));
				}
			}
			DeliveryAddress deliveryAddress = cart.getDeliveryAddress();
			if (deliveryAddress != null) {
				values.put(CartColumns.COL_DELIVERY_ADDRESS,
						JsonFactory.toJson(deliveryAddress));
			}
			GrocerySlot grocerySlot = cart.getGrocerySlot();
			if (grocerySlot != null) {
				values.put(CartColumns.COL_GROCERY_SLOT,
						JsonFactory.toJson(grocerySlot));
			}

			// Cart entries are not kept in this table; they go through the DatabaseModel
			// registered on the application, and getCart later reads them back from there.
			BaseDelhaizeApplication baseApp = (BaseDelhaizeApplication) context
					.getApplicationContext();
			DatabaseModel model = (DatabaseModel) baseApp
					.getModel(DatabaseModel.class);
			model.updateCartEntries(cart.getEntries());
			// A missing list of unavailable or partially-in-stock entries becomes an empty array,
			// so the model always receives a non-null array from this method.
			CartEntry[] entries = cart
					.getUnavailableAndPartiallyInStockEntries();
			if (entries == null) {
				entries = new CartEntry[0];
			}
			model.updateUnavailableAndPartiallyInStockCartEntries(entries);

			// The row is inserted only after the entries have been handed to the model. If
			// anything above throws, the table stays cleared and getCart returns null.
			this.getDatabase().insert(TABLE_NAME, values);
		}
	}

	/**
	 * Empties the whole table. updateCart relies on this to keep the row count at one or zero.
	 */
	public void clearCart() {
		this.getDatabase().clearDataFromTable(TABLE_NAME);
	}

	/**
	 * Returns null when the table has no row; otherwise it returns an event carrying null as its
	 * first argument and the rebuilt cart. Only the first row is read, which matches the single
	 * row that updateCart writes.
	 */
	public GetCartCompleteEvent getCart(Context context) {
		Cursor cursor = null;
		try {
			cursor = getDatabase().query(TABLE_NAME, null, null, null, null,
					null, null);
			// On an empty table this returns early, but the finally block still closes the cursor.
			if (!cursor.moveToFirst()) {
				return null;
			}
			String code = cursor.getString(cursor
					.getColumnIndex(CartColumns.COL_CODE));
			// Any stored value other than 1 reads as false, so a column written as 0 gives false.
			boolean isNet = cursor.getInt(cursor
					.getColumnIndex(CartColumns.COL_NET)) == 1;
			boolean isAmendOrder = cursor.getInt(cursor
					.getColumnIndex(CartColumns.COL_IS_AMEND_ORDER)) == 1;
			boolean anyProductOutOfStock = cursor.getInt(cursor
					.getColumnIndex(CartColumns.COL_ANY_PRODUCT_OUT_OF_STOCK)) == 1;
			boolean isMinimumSpendReached = cursor.getInt(cursor
					.getColumnIndex(CartColumns.COL_MINIMUM_FEE_REACHED)) == 1;
			boolean isAnyProductPartiallyInStock = cursor
					.getInt(cursor
							.getColumnIndex(CartColumns.COL_ANY_PRODUCT_PARTIALLY_OUT_OF_STOCK)) == 1;
			boolean isAnyProductOutOfAssortment = cursor
					.getInt(cursor
							.getColumnIndex(CartColumns.COL_ANY_PRODUCT_OUT_OF_ASSORTMENT)) == 1;
			int totalItems = cursor.getInt(cursor
					.getColumnIndex(CartColumns.COL_TOTAL_ITEMS));
			String totalPoints = cursor.getString(cursor
					.getColumnIndex(CartColumns.COL_TOTAL_POINTS));
			int specialActionsQuantity = cursor.getInt(cursor
					.getColumnIndex(CartColumns.COL_SPECIAL_ACTIONS_QUANTITY));
			int totalUnitCount = cursor.getInt(cursor
					.getColumnIndex(CartColumns.COL_TOTAL_UNIT_COUNT));
			CartPrice totalPrice = getCartPrice(cursor,
					CartColumns.COL_TOTAL_PRICE);
			CartPrice totalTax = getCartPrice(cursor,
					CartColumns.COL_TOTAL_TAX);
			CartPrice subTotal = getCartPrice(cursor,
					CartColumns.COL_SUB_TOTAL);
			CartPrice deliveryCost = getCartPrice(cursor,
					CartColumns.COL_DELIVERY_COST);
			CartPrice liquidFees = getCartPrice(cursor,
					CartColumns.COL_LIQUID_FEE);
			// This mirrors updateCart: the call-center fee column holds the administration cost.
			CartPrice administrationCost = getCartPrice(cursor,
					CartColumns.COL_CALLCENTER_FEE);
			CartPrice stairFees = getCartPrice(cursor,
					CartColumns.COL_STAIR_FEE);
			CartPrice preparationCosts = getCartPrice(cursor,
					CartColumns.COL_PREPARATION_COST);
			CartPrice winePromotionDiscount = getCartPrice(cursor,
					CartColumns.COL_WINE_PROMOTION_DISCOUNT);
			CartPrice productDiscounts = getCartPrice(cursor,
					CartColumns.COL_PRODUCT_DISCOUNTS);
			CartPrice orderDiscounts = getCartPrice(cursor,
					CartColumns.COL_ORDER_DISCOUNTS);

			CartPrice totalDiscounts = getCartPrice(cursor,
					CartColumns.COL_TOTAL_DISCOUNTS);

			CartPrice memberPromotionDiscount = getCartPrice(cursor,
					CartColumns.COL_PROMO_FOR_MEMBERS_DISCOUNT);
			CartPrice totalDiscountWithoutSpecialPromotions = getCartPrice(
					cursor,
					CartColumns.COL_TOTAL_WITHOUT_SPECIAL_PROMOTIONS_DISCOUNTS);
			CartPrice personalizedPromotionDiscount = getCartPrice(cursor,
					CartColumns.COL_PERSONALIZED_OFFERS_DISCOUNTS);
			CartPrice promotionCodeDiscount = getCartPrice(cursor,
					CartColumns.COL_PROMO_CODE_DISCOUNTS);
			CartPrice subTotalInclFees = getCartPrice(cursor,
					CartColumns.COL_SUBTOT_INC_FEES);
			CartPrice totalFees = getCartPrice(cursor, CartColumns.COL_TOTAL_FEES);
			BaseDelhaizeApplication baseApp = (BaseDelhaizeApplication) context
					.getApplicationContext();
			DatabaseModel model = (DatabaseModel) baseApp
					.getModel(DatabaseModel.class);
			// Entries come from the model rather than from this row, so they reflect the model's
			// last updateCartEntries call, not necessarily the moment this row was written.
			CartEntry[] entries = model.getCartEntries();
			CartEntry[] entriesUnavailableAndPartiallyInStock = model
					.getCartUnavailableAndPartiallyInStockEntries();
			// Unlike the getters for address and slot, this always yields a DeliveryMode object,
			// even when its columns are NULL.
			DeliveryMode deliveryMode = getDeliveryModeFromCursor(cursor);
			DeliveryAddress deliveryAddress = getDeliveryAddressFromCursor(cursor);
			String dispatchType = cursor.getString(cursor
					.getColumnIndex(CartColumns.COL_DISPATCH_TYPE));
			String paymentType = cursor.getString(cursor
					.getColumnIndex(CartColumns.COL_PAYMENT_TYPE));
			String paymentTypeName = cursor.getString(cursor
					.getColumnIndex(CartColumns.COL_PAYMENT_TYPE_NAME));
			// Stored in a REAL column, so the value is read back as a double with no JSON step.
			double minimumSpentAmount = cursor.getDouble(cursor
					.getColumnIndex(CartColumns.COL_MINIMUM_SPENT_AMOUNT));
			GrocerySlot grocerySlot = getGrocerySlotFromCursor(cursor);
			// The arguments are positional, and many of them are CartPrice values, so swapping two
			// variables here would compile but put amounts into the wrong Cart fields. Note that
			// the order here (for example preparationCosts before stairFees and
			// administrationCost) differs from the order of the reads above.
			Cart cart = new Cart(code, isNet, totalPrice, totalTax, subTotal,
					deliveryCost, liquidFees, preparationCosts, stairFees,
					administrationCost, grocerySlot, entries,
					entriesUnavailableAndPartiallyInStock, totalItems,
					winePromotionDiscount, productDiscounts, orderDiscounts,
					totalDiscounts ,promotionCodeDiscount, memberPromotionDiscount,
					totalDiscountWithoutSpecialPromotions,
					personalizedPromotionDiscount, subTotalInclFees, totalFees,
					isAmendOrder, totalPoints,
					specialActionsQuantity, anyProductOutOfStock,
					isAnyProductPartiallyInStock, totalUnitCount,
					deliveryMode, deliveryAddress, isAnyProductOutOfAssortment,
					dispatchType, isMinimumSpendReached, paymentType,
					paymentTypeName, minimumSpentAmount);
			// The first constructor argument is null; the cart is the payload of the event.
			return new GetCartCompleteEvent(null, cart);
		} finally {
			// The cursor is null only if query threw, so this check avoids a second exception
			// inside finally.
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Parses one JSON price column back into a CartPrice. It returns null when the cursor has no
	 * rows, when the column is NULL, or when ModelFactory.getItem yields null. The getCount check
	 * is a guard; getCart has already ensured there is a row before calling this.
	 */
	private CartPrice getCartPrice(Cursor cursor, String columnName) {
		if (cursor != null && cursor.getCount() > 0) {
			String json = cursor.getString(cursor.getColumnIndex(columnName));
			if (json != null) {
				// ModelFactory returns an Object, so the cast below relies on it honouring the
				// requested class.
				Object obj = ModelFactory.getItem(json, CartPrice.class);
				if (obj != null) {
					return (CartPrice) obj;
				}
			}
		}
		return null;
	}

	/**
	 * Same pattern as getCartPrice, for the single JSON grocery slot column.
	 */
	private GrocerySlot getGrocerySlotFromCursor(Cursor cursor) {
		if (cursor != null && cursor.getCount() > 0) {
			String json = cursor.getString(cursor
					.getColumnIndex(CartColumns.COL_GROCERY_SLOT));
			if (json != null) {
				Object obj = ModelFactory.getItem(json, GrocerySlot.class);
				if (obj != null) {
					return (GrocerySlot) obj;
				}
			}
		}
		return null;

	}

	/**
	 * Same pattern as getCartPrice, for the JSON delivery address column.
	 */
	private DeliveryAddress getDeliveryAddressFromCursor(Cursor cursor) {
		if (cursor != null && cursor.getCount() > 0) {
			String json = cursor.getString(cursor
					.getColumnIndex(CartColumns.COL_DELIVERY_ADDRESS));
			if (json != null) {
				Object obj = ModelFactory.getItem(json, DeliveryAddress.class);
				if (obj != null) {
					return (DeliveryAddress) obj;
				}
			}
		}
		return null;

	}

	/**
	 * There is no null or row-count check here, so the caller must pass a cursor already moved to
	 * a row, as getCart does. The price part still goes through getCartPrice, which yields null
	 * for a NULL column.
	 */
	private DeliveryMode getDeliveryModeFromCursor(Cursor cursor) {
		String modeName = cursor.getString(cursor
				.getColumnIndex(CartColumns.COL_DELIVERY_MODE_NAME));
		String modeCode = cursor.getString(cursor
				.getColumnIndex(CartColumns.COL_DELIVERY_MODE_CODE));
		CartPrice price = this.getCartPrice(cursor,
				CartColumns.COL_DELIVERY_MODE_PRICE);
		// The code comes before the name here, while updateCart writes the name first; the order
		// has to follow the DeliveryMode constructor, not the column order.
		return new DeliveryMode(modeCode, modeName, price);
	}

	/**
	 * The fields are private but are still readable by CartHelper, because an outer class can
	 * access the private members of its nested class. Each string is the real column name in
	 * existing tables, so editing a value renames the column for new tables only.
	 */
	public static class CartColumns extends DatabaseHelper.DatabaseHelperColumns {

		// Cart model column names
		private static final String COL_CODE = "code";
		private static final String COL_NET = "net";
		private static final String COL_TOTAL_ITEMS = "total_items";
		private static final String COL_IS_AMEND_ORDER = "is_amend_order";
		private static final String COL_TOTAL_POINTS = "total_points";
		private static final String COL_SPECIAL_ACTIONS_QUANTITY = "special_actions";
		private static final String COL_ANY_PRODUCT_OUT_OF_STOCK = "any_product_out_of_stock";
		private static final String COL_MINIMUM_FEE_REACHED = "minimum_fee_reached";
		private static final String COL_ANY_PRODUCT_OUT_OF_ASSORTMENT = "any_product_out_of_assortment";
		/**
		 * The stored name is any_product_partially_in_stock, and it holds
		 * cart.isAnyProductPartiallyInStock(); only the constant's name says "out of stock".
		 */
		private static final String COL_ANY_PRODUCT_PARTIALLY_OUT_OF_STOCK = "any_product_partially_in_stock";
		private static final String COL_TOTAL_UNIT_COUNT = "total_unit_count";
		private static final String COL_DELIVERY_MODE_CODE = "delivery_mode_code";
		private static final String COL_DELIVERY_MODE_NAME = "delivery_mode_name";
		private static final String COL_DELIVERY_MODE_PRICE = "delivery_mode_price";
		private static final String COL_PAYMENT_TYPE = "payment_type";
		private static final String COL_PAYMENT_TYPE_NAME = "payment_type_name";
		private static final String COL_MINIMUM_SPENT_AMOUNT = "minimum_spent_amount";
		private static final String COL_DISPATCH_TYPE = "dispatch_type";

		// CartPrice model column names
		private static final String COL_TOTAL_PRICE = "total_price";
		private static final String COL_TOTAL_TAX = "total_tax";
		private static final String COL_SUB_TOTAL = "sub_total";
		private static final String COL_DELIVERY_COST = "delivery_cost";
		private static final String COL_LIQUID_FEE = "liquid_fee";
		/**
		 * This column carries the administration cost in both updateCart and getCart.
		 */
		private static final String COL_CALLCENTER_FEE = "callcenter_fee";
		private static final String COL_STAIR_FEE = "stair_fee";
		/**
		 * This column is created by SQL_CREATE_TABLE but is neither written nor read by the
		 * methods in this class.
		 */
		private static final String COL_MINIMUM_SPEND = "minimun_spend";
		private static final String COL_PREPARATION_COST = "preparation_cost";
		private static final String COL_WINE_PROMOTION_DISCOUNT = "wine_promotion_discount";
		private static final String COL_TOTAL_DISCOUNTS = "total_discounts";
		private static final String COL_PROMO_FOR_MEMBERS_DISCOUNT = "promo_for_members_discount";
		private static final String COL_TOTAL_WITHOUT_SPECIAL_PROMOTIONS_DISCOUNTS = "total_without_special_promotions_discounts";
		private static final String COL_PERSONALIZED_OFFERS_DISCOUNTS = "personalized_offers_discounts";
		private static final String COL_PROMO_CODE_DISCOUNTS = "promo_code_discounts";
		private static final String COL_SUBTOT_INC_FEES = "sub_total_inc_fees";
		private static final String COL_TOTAL_FEES = "total_fees";
		private static final String COL_PRODUCT_DISCOUNTS = "product_discounts";
		private static final String COL_ORDER_DISCOUNTS = "order_discounts";
		// DeliveryAddress column names
		private static final String COL_DELIVERY_ADDRESS = "delivery_address";

		// GrocerySlot column names
		private static final String COL_GROCERY_SLOT = "grocery_slot";

	}

	/**
	 * Returns the same name that updateCart, clearCart and getCart use.
	 */
	@Override
	public String getTableName() {
		return CartHelper.TABLE_NAME;
	}

	/**
	 * Returns the statement whose column list must stay in step with the CartColumns constants
	 * used above.
	 */
	@Override
	public String getCreateTableSql() {
		return SQL_CREATE_TABLE;
	}

}
