/*
 * Holds a cart read from the network API's JSON: its entries, a set of CartPrice amounts for
 * totals, fees and discounts, delivery and payment details, and several stock flags. Jackson
 * creates an instance through the no-argument constructor and fills each field from the key named
 * in its @JsonProperty annotation. The Context constructor instead builds an empty, zero-priced
 * cart from app resources. Instances move between Android components as Parcelables, so
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order.
 * After creation, a cart changes only through sortEntries, addCartEntry and the setters, while
 * equals and hashCode compare every field, including array contents element by element.
 */
package com.jalvirix.delhaize.common.network.api.model.cart;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalvirix.delhaize.common.R;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Any new field has to be handled in several places to stay consistent: the copy constructor, the
 * Parcel constructor and writeToParcel (at the same position in both), hashCode, equals, and
 * usually initialiseWithDefaults. If one of them is skipped, copies, parcelled carts or equality
 * checks quietly lose that value.
 */
public class Cart implements Parcelable {

    /**
     * Only the two static getters below read these fee names. getMobileFee takes any name as its
     * argument and does not use them itself.
     */
    private static final String PRODUCT_FEE_EMPTY = "EMPTY";
    private static final String PRODUCT_FEE_OTHER = "OTHER";

    /**
     * Factory the Android framework uses to rebuild carts from a Parcel. createFromParcel
     * delegates to the protected Parcel constructor, and newArray only allocates an array of nulls
     * of the requested size.
     */
    public static final Creator<Cart> CREATOR = new Creator<Cart>() {
        @Override
        public Cart createFromParcel(final Parcel in) {
            return new Cart(in);
        }

        @Override
        public Cart[] newArray(final int size) {
            return new Cart[size];
        }
    };

    @JsonProperty("code")
    private String code;

    @JsonProperty("net")
    private boolean net;

    /**
     * totalPrice is the only price that the copy constructor passes through CartPrice's own
     * constructor, which gives the copy a separate CartPrice object. Every other CartPrice field
     * is shared by reference with the source cart.
     */
    @JsonProperty("totalPrice")
    private CartPrice totalPrice;

    @JsonProperty("totalTax")
    private CartPrice totalTax;

    @JsonProperty("subTotal")
    private CartPrice subTotal;

    @JsonProperty("deliveryCost")
    private CartPrice deliveryCost;

    @JsonProperty("liquidFees")
    private CartPrice liquidFees;

    @JsonProperty("preparationCosts")
    private CartPrice preparationCosts;

    @JsonProperty("stairsFee")
    private CartPrice stairsFee;

    @JsonProperty("administrationCost")
    private CartPrice administrationCost;

    /**
     * Protected rather than private, so subclasses can reach it directly. isEmpty, addCartEntry
     * and sortEntries all work on this array. addCartEntry needs it to be non-null. The Context
     * constructor guarantees that with an empty array, but JSON without this key, a parcelled
     * null, or setEntries(null) leave it null.
     */
    @JsonProperty("entries")
    protected CartEntry[] entries;

    /**
     * The JSON key is spelled differently from the field name and must stay as written to bind.
     * These entries are kept apart from the main entries: isEmpty ignores them, and only
     * sortEntries touches both arrays.
     */
    @JsonProperty("unavailableAndPartialyInStockEntries")
    private CartEntry[] unavailableAndPartiallyInStockEntries;

    @JsonProperty("totalItems")
    private int totalItems;

    @JsonProperty("winePromotionDiscount")
    private CartPrice winePromotionDiscount;

    @JsonProperty("productDiscounts")
    private CartPrice productDiscounts;

    @JsonProperty("orderDiscounts")
    private CartPrice orderDiscounts;

    @JsonProperty("totalDiscounts")
    private CartPrice totalDiscounts;

    @JsonProperty("promotionCodeDiscount")
    private CartPrice promotionCodeDiscount;

    @JsonProperty("memberPromotionDiscount")
    private CartPrice memberPromotionDiscount;

    @JsonProperty("totalDiscountWithoutSpecialPromotions")
    private CartPrice totalDiscountWithoutSpecialPromotions;

    @JsonProperty("personalizedPromotionDiscount")
    private CartPrice personalizedPromotionDiscount;

    @JsonProperty("subTotalInclFees")
    private CartPrice subTotalInclFees;

    @JsonProperty("totalFees")
    private CartPrice totalFees;

    @JsonProperty("isAmendOrder")
    private boolean isAmendOrder;

    /**
     * Kept as text rather than a number. A default cart leaves it null, and equals and hashCode
     * allow for that.
     */
    @JsonProperty("totalPoints")
    private String totalPoints;

    @JsonProperty("specialActionsQuantity")
    private int specialActionsQuantity;

    @JsonProperty("anyProductOutOfStock")
    private boolean anyProductOutOfStock;

    @JsonProperty("anyProductPartiallyInStock")
    private boolean anyProductPartiallyInStock;

    @JsonProperty("anyProductOutOfAssortment")
    private boolean anyProductOutOfAssortment;

    @JsonProperty("totalUnitCount")
    private int totalUnitCount;

    @JsonProperty("deliveryMode")
    private DeliveryMode deliveryMode;

    @JsonProperty("deliveryAddress")
    private DeliveryAddress deliveryAddress;

    /**
     * Stored as text. The Context constructor sets it to "0", while the long constructor passes
     * null, so readers of this value must allow for both.
     */
    @JsonProperty("lastModifiedTimestamp")
    private String lastModifiedTimestamp;

    @JsonProperty("grocerySlot")
    private GrocerySlot grocerySlot;

    /**
     * Searched by name in getMobileFee and returned whole by getProductFees. The long constructor
     * has no parameter for it, so it stays null there, and initialiseWithDefaults sets it to null
     * explicitly.
     */
    @JsonProperty("mobileFees")
    private MobileFee[] mobileFees;

    /**
     * The key is singular while the field is plural. The key must match the JSON, so the two
     * cannot simply be aligned.
     */
    @JsonProperty("appliedPromotionSummary")
    private AppliedPromotionSummary[] appliedPromotionSummaries;

    /**
     * Neither this array nor appliedOrderPromotions below is a parameter of the long constructor.
     * Both are filled only from JSON, the Parcel or the copy constructor, and are null otherwise.
     */
    @JsonProperty("appliedProductPromotions")
    private PromotionEntry[] appliedProductPromotions;

    @JsonProperty("appliedOrderPromotions")
    private PromotionEntry[] appliedOrderPromotions;

    /**
     * The default cart uses empty strings for dispatchType, paymentType and paymentTypeName. JSON
     * or Parcel data may leave them null, and equals and hashCode handle both cases.
     */
    @JsonProperty("dispatchType")
    private String dispatchType;

    @JsonProperty("minimumSpendReached")
    private boolean minimumSpendReached;

    @JsonProperty("paymentType")
    private String paymentType;
    
    @JsonProperty("paymentTypeName")
    private String paymentTypeName;

    /**
     * Zero in a default cart. setMinimumSpendAmount can replace it after creation, independently
     * of minimumSpendReached, which has its own setter.
     */
    @JsonProperty("minimumSpendAmount")
    private double minimumSpendAmount;

    @JsonIgnore
    public Cart(final Context context) {
        initialiseWithDefaults(context);
    }

    /**
     * No-argument constructor for Jackson, which then sets the annotated fields from JSON. Every
     * field starts at its Java default (null, false or 0), so a cart built from sparse JSON can
     * have null arrays and null prices, unlike a Context-built cart.
     */
    public Cart() {
    }

    /**
     * Makes a mostly shallow copy. Only totalPrice gets a new CartPrice object, and every other
     * reference, including both entry arrays, is shared with the source. As a result, sortEntries
     * on either cart reorders the other's entries too. addCartEntry, however, swaps in a new array
     * on its own cart only.
     */
    public Cart(final Cart cart) {
        code = cart.code;
        net = cart.net;
        totalPrice = new CartPrice(cart.totalPrice);
        totalTax = cart.totalTax;
        subTotal = cart.subTotal;
        deliveryCost = cart.deliveryCost;
        liquidFees = cart.liquidFees;
        preparationCosts = cart.preparationCosts;
        stairsFee = cart.stairsFee;
        administrationCost = cart.administrationCost;
        entries = cart.entries;
        // Read through the getter rather than the field. The getter returns the same array
        // reference, so the result is the same either way.
        unavailableAndPartiallyInStockEntries = cart.getUnavailableAndPartiallyInStockEntries();
        totalItems = cart.totalItems;
        winePromotionDiscount = cart.winePromotionDiscount;
        productDiscounts = cart.productDiscounts;
        orderDiscounts = cart.orderDiscounts;
        totalDiscounts = cart.totalDiscounts;
        promotionCodeDiscount = cart.promotionCodeDiscount;
        memberPromotionDiscount = cart.memberPromotionDiscount;
        totalDiscountWithoutSpecialPromotions = cart.totalDiscountWithoutSpecialPromotions;
        personalizedPromotionDiscount = cart.personalizedPromotionDiscount;
        subTotalInclFees = cart.subTotalInclFees;
        totalFees = cart.totalFees;
        isAmendOrder = cart.isAmendOrder;
        totalPoints = cart.totalPoints;
        specialActionsQuantity = cart.specialActionsQuantity;
        anyProductOutOfStock = cart.anyProductOutOfStock;
        anyProductPartiallyInStock = cart.anyProductPartiallyInStock;
        totalUnitCount = cart.totalUnitCount;
        deliveryMode = cart.deliveryMode;
        deliveryAddress = cart.deliveryAddress;
        lastModifiedTimestamp = cart.lastModifiedTimestamp;
        grocerySlot = cart.grocerySlot;
        mobileFees = cart.mobileFees;
        appliedPromotionSummaries = cart.appliedPromotionSummaries;
        appliedProductPromotions = cart.appliedProductPromotions;
        appliedOrderPromotions = cart.appliedOrderPromotions;
        anyProductOutOfAssortment = cart.anyProductOutOfAssortment;
        dispatchType = cart.dispatchType;
        minimumSpendReached = cart.minimumSpendReached;
        paymentType = cart.paymentType;
        paymentTypeName = cart.paymentTypeName;
        minimumSpendAmount = cart.minimumSpendAmount;
    }

    /**
     * Sets every field through initialise except four. lastModifiedTimestamp is passed as null.
     * mobileFees and the three applied-promotion arrays are not parameters, so they keep their
     * null default. grocerySlot comes right after administrationCost in the argument list, which
     * differs from the field order, so positional arguments must follow this list.
     */
    public Cart(final String code,
                final boolean net,
                final CartPrice totalPrice,
                final CartPrice totalTax,
                final CartPrice subTotal,
                final CartPrice deliveryCost,
                final CartPrice liquidFees,
                final CartPrice preparationCosts,
                final CartPrice stairsFee,
                final CartPrice administrationCost,
                final GrocerySlot grocerySlot,
                final CartEntry[] entries,
                final CartEntry[] unavailableAndPartiallyInStockEntries,
                final int totalItems,
                final CartPrice winePromotionDiscount,
                final CartPrice productDiscounts,
                final CartPrice orderDiscounts,
                final CartPrice totalDiscounts,
                final CartPrice promotionCodeDiscount,
                final CartPrice memberPromotionDiscount,
                final CartPrice totalDiscountWithoutSpecialPromotions,
                final CartPrice personalizedPromotionDiscount,
                final CartPrice subTotalInclFees,
                final CartPrice totalFees,
                final boolean isAmendOrder,
                final String totalPoints,
                final int specialActionsQuantity,
                final boolean anyProductOutOfStock,
                final boolean anyProductPartiallyInStock,
                final int totalUnitCount,
                final DeliveryMode deliveryMode,
                final DeliveryAddress deliveryAddress,
                final boolean anyProductOutOfAssortment,
                final String dispatchType,
                final boolean minimumSpendReached,
                final String paymentType,
                final String paymentTypeName,
                final double minimumSpendAmount) {

        // The null argument fills the lastModifiedTimestamp slot of initialise, between
        // deliveryAddress and anyProductOutOfAssortment. Moving it would shift every later
        // argument of matching type.
        initialise(code, net, totalPrice, totalTax, subTotal, deliveryCost, liquidFees, preparationCosts, stairsFee,
                administrationCost, grocerySlot, entries, unavailableAndPartiallyInStockEntries, totalItems,
                winePromotionDiscount, productDiscounts, orderDiscounts, totalDiscounts, promotionCodeDiscount,
                memberPromotionDiscount, totalDiscountWithoutSpecialPromotions, personalizedPromotionDiscount,
                subTotalInclFees, totalFees, isAmendOrder, totalPoints, specialActionsQuantity, anyProductOutOfStock,
                anyProductPartiallyInStock, totalUnitCount, deliveryMode, deliveryAddress, null,
                anyProductOutOfAssortment, dispatchType, minimumSpendReached, paymentType, paymentTypeName,
                minimumSpendAmount);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so any difference in order or type makes this and every later read pick up the wrong
     * bytes. Booleans travel as one byte each, and any non-zero byte means true.
     */
    protected Cart(final Parcel in) {
        code = in.readString();
        net = in.readByte() != 0;
        // Each nested Parcelable is read with its own class's loader, so the framework can locate
        // that class and its CREATOR when unparcelling.
        totalPrice = in.readParcelable(CartPrice.class.getClassLoader());
        totalTax = in.readParcelable(CartPrice.class.getClassLoader());
        subTotal = in.readParcelable(CartPrice.class.getClassLoader());
        deliveryCost = in.readParcelable(CartPrice.class.getClassLoader());
        liquidFees = in.readParcelable(CartPrice.class.getClassLoader());
        preparationCosts = in.readParcelable(CartPrice.class.getClassLoader());
        stairsFee = in.readParcelable(CartPrice.class.getClassLoader());
        administrationCost = in.readParcelable(CartPrice.class.getClassLoader());
        // createTypedArray pairs with writeTypedArray and returns null when a null array was
        // written. A null entries array therefore comes back null, and an empty one comes back
        // empty.
        entries = in.createTypedArray(CartEntry.CREATOR);
        unavailableAndPartiallyInStockEntries = in.createTypedArray(CartEntry.CREATOR);
        totalItems = in.readInt();
        winePromotionDiscount = in.readParcelable(CartPrice.class.getClassLoader());
        productDiscounts = in.readParcelable(CartPrice.class.getClassLoader());
        orderDiscounts = in.readParcelable(CartPrice.class.getClassLoader());
        totalDiscounts = in.readParcelable(CartPrice.class.getClassLoader());
        promotionCodeDiscount = in.readParcelable(CartPrice.class.getClassLoader());
        memberPromotionDiscount = in.readParcelable(CartPrice.class.getClassLoader());
        totalDiscountWithoutSpecialPromotions = in.readParcelable(CartPrice.class.getClassLoader());
        personalizedPromotionDiscount = in.readParcelable(CartPrice.class.getClassLoader());
        subTotalInclFees = in.readParcelable(CartPrice.class.getClassLoader());
        totalFees = in.readParcelable(CartPrice.class.getClassLoader());
        isAmendOrder = in.readByte() != 0;
        totalPoints = in.readString();
        specialActionsQuantity = in.readInt();
        anyProductOutOfStock = in.readByte() != 0;
        anyProductPartiallyInStock = in.readByte() != 0;
        // anyProductOutOfAssortment is read here, after anyProductPartiallyInStock and before
        // totalUnitCount. This matches writeToParcel, not the order in which the fields are
        // declared.
        anyProductOutOfAssortment = in.readByte() != 0;
        totalUnitCount = in.readInt();
        deliveryMode = in.readParcelable(DeliveryMode.class.getClassLoader());
        deliveryAddress = in.readParcelable(DeliveryAddress.class.getClassLoader());
        lastModifiedTimestamp = in.readString();
        grocerySlot = in.readParcelable(GrocerySlot.class.getClassLoader());
        mobileFees = in.createTypedArray(MobileFee.CREATOR);
        appliedPromotionSummaries = in.createTypedArray(AppliedPromotionSummary.CREATOR);
        appliedProductPromotions = in.createTypedArray(PromotionEntry.CREATOR);
        appliedOrderPromotions = in.createTypedArray(PromotionEntry.CREATOR);
        dispatchType = in.readString();
        minimumSpendReached = in.readByte() != 0;
        paymentType = in.readString();
        paymentTypeName = in.readString();
        // The last value in the stream. A new field must be appended at the same place here and in
        // writeToParcel.
        minimumSpendAmount = in.readDouble();
    }

    /**
     * Writes every field. The order here is the format the Parcel constructor reads back, so the
     * two methods must change together. Booleans are written as byte 1 or 0 because they are read
     * back with readByte.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(code);
        dest.writeByte((byte)(net ? 1 : 0));
        dest.writeParcelable(totalPrice, flags);
        dest.writeParcelable(totalTax, flags);
        dest.writeParcelable(subTotal, flags);
        dest.writeParcelable(deliveryCost, flags);
        dest.writeParcelable(liquidFees, flags);
        dest.writeParcelable(preparationCosts, flags);
        dest.writeParcelable(stairsFee, flags);
        dest.writeParcelable(administrationCost, flags);
        // writeTypedArray writes a length marker for a null array, so null and empty arrays both
        // survive the round trip unchanged.
        dest.writeTypedArray(entries, flags);
        dest.writeTypedArray(unavailableAndPartiallyInStockEntries, flags);
        dest.writeInt(totalItems);
        dest.writeParcelable(winePromotionDiscount, flags);
        dest.writeParcelable(productDiscounts, flags);
        dest.writeParcelable(orderDiscounts, flags);
        dest.writeParcelable(totalDiscounts, flags);
        dest.writeParcelable(promotionCodeDiscount, flags);
        dest.writeParcelable(memberPromotionDiscount, flags);
        dest.writeParcelable(totalDiscountWithoutSpecialPromotions, flags);
        dest.writeParcelable(personalizedPromotionDiscount, flags);
        dest.writeParcelable(subTotalInclFees, flags);
        dest.writeParcelable(totalFees, flags);
        dest.writeByte((byte)(isAmendOrder ? 1 : 0));
        dest.writeString(totalPoints);
        dest.writeInt(specialActionsQuantity);
        dest.writeByte((byte)(anyProductOutOfStock ? 1 : 0));
        dest.writeByte((byte)(anyProductPartiallyInStock ? 1 : 0));
        dest.writeByte((byte)(anyProductOutOfAssortment ? 1 : 0));
        dest.writeInt(totalUnitCount);
        dest.writeParcelable(deliveryMode, flags);
        dest.writeParcelable(deliveryAddress, flags);
        dest.writeString(lastModifiedTimestamp);
        dest.writeParcelable(grocerySlot, flags);
        dest.writeTypedArray(mobileFees, flags);
        dest.writeTypedArray(appliedPromotionSummaries, flags);
        dest.writeTypedArray(appliedProductPromotions, flags);
        dest.writeTypedArray(appliedOrderPromotions, flags);
        dest.writeString(dispatchType);
        dest.writeByte((byte)(minimumSpendReached ? 1 : 0));
        dest.writeString(paymentType);
        dest.writeString(paymentTypeName);
        dest.writeDouble(minimumSpendAmount);
    }

    /**
     * No file descriptors are written into the Parcel, so the content flags are zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Plain assignment with no checks or copies. Arrays and prices passed in are kept by
     * reference, so later changes to them by the caller show through this cart.
     */
    private void initialise(final String code,
                            final boolean net,
                            final CartPrice totalPrice,
                            final CartPrice totalTax,
                            final CartPrice subTotal,
                            final CartPrice deliveryCost,
                            final CartPrice liquidFees,
                            final CartPrice preparationCosts,
                            final CartPrice stairsFee,
                            final CartPrice administrationCost,
                            final GrocerySlot grocerySlot,
                            final CartEntry[] entries,
                            final CartEntry[] unavailableAndPartiallyInStockEntries,
                            final int totalItems,
                            final CartPrice winePromotionDiscount,
                            final CartPrice productDiscounts,
                            final CartPrice orderDiscounts,
                            final CartPrice totalDiscounts,
                            final CartPrice promotionCodeDiscount,
                            final CartPrice memberPromotionDiscount,
                            final CartPrice totalDiscountWithoutSpecialPromotions,
                            final CartPrice personalizedPromotionDiscount,
                            final CartPrice subTotalInclFees,
                            final CartPrice totalFees,
                            final boolean isAmendOrder,
                            final String totalPoints,
                            final int specialActionsQuantity,
                            final boolean anyProductOutOfStock,
                            final boolean anyProductPartiallyInStock,
                            final int totalUnitCount,
                            final DeliveryMode deliveryMode,
                            final DeliveryAddress deliveryAddress,
                            final String lastModifiedTimestamp,
                            final boolean anyProductOutOfAssortment,
                            final String dispatchType,
                            final boolean minimumSpendReached,
                            final String paymentType,
                            final String paymentTypeName,
                            final double minimumSpendAmount) {
        this.code = code;
        this.net = net;
        this.totalPrice = totalPrice;
        this.totalTax = totalTax;
        this.subTotal = subTotal;
        this.deliveryCost = deliveryCost;
        this.liquidFees = liquidFees;
        this.administrationCost = administrationCost;
        this.preparationCosts = preparationCosts;
        this.stairsFee = stairsFee;
        this.grocerySlot = grocerySlot;
        this.entries = entries;
        this.unavailableAndPartiallyInStockEntries = unavailableAndPartiallyInStockEntries;
        this.totalItems = totalItems;
        this.winePromotionDiscount = winePromotionDiscount;
        this.productDiscounts = productDiscounts;
        this.orderDiscounts = orderDiscounts;
        this.totalDiscounts = totalDiscounts;
        this.promotionCodeDiscount = promotionCodeDiscount;
        this.memberPromotionDiscount = memberPromotionDiscount;
        this.totalDiscountWithoutSpecialPromotions = totalDiscountWithoutSpecialPromotions;
        this.personalizedPromotionDiscount = personalizedPromotionDiscount;
        this.subTotalInclFees = subTotalInclFees;
        this.totalFees = totalFees;
        this.isAmendOrder = isAmendOrder;
        this.totalPoints = totalPoints;
        this.specialActionsQuantity = specialActionsQuantity;
        this.anyProductOutOfStock = anyProductOutOfStock;
        this.anyProductPartiallyInStock = anyProductPartiallyInStock;
        this.totalUnitCount = totalUnitCount;
        this.deliveryMode = deliveryMode;
        this.deliveryAddress = deliveryAddress;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
        this.anyProductOutOfAssortment = anyProductOutOfAssortment;
        this.dispatchType = dispatchType;
        this.minimumSpendReached = minimumSpendReached;
        this.paymentType = paymentType;
        this.paymentTypeName = paymentTypeName;
        this.minimumSpendAmount = minimumSpendAmount;
    }

    /**
     * Builds a zero cart. Each price field gets its own CartPrice from getDefaultPrice. Both entry
     * arrays are empty rather than null, so isEmpty returns true and addCartEntry can extend them.
     * The fee and promotion arrays are left null.
     */
    private void initialiseWithDefaults(final Context context) {
        code = null;
        net = false;
        // getDefaultPrice runs once per price field, so the sixteen prices are separate CartPrice
        // objects rather than one shared instance.
        totalPrice = getDefaultPrice(context);
        totalTax = getDefaultPrice(context);
        subTotal = getDefaultPrice(context);
        deliveryCost = getDefaultPrice(context);
        liquidFees = getDefaultPrice(context);
        administrationCost = getDefaultPrice(context);
        preparationCosts = getDefaultPrice(context);
        stairsFee = getDefaultPrice(context);
        winePromotionDiscount = getDefaultPrice(context);
        productDiscounts = getDefaultPrice(context);
        orderDiscounts = getDefaultPrice(context);
        totalDiscounts = getDefaultPrice(context);
        promotionCodeDiscount = getDefaultPrice(context);
        memberPromotionDiscount = getDefaultPrice(context);
        totalDiscountWithoutSpecialPromotions = getDefaultPrice(context);
        personalizedPromotionDiscount = getDefaultPrice(context);
        subTotalInclFees = getDefaultPrice(context);
        totalFees = getDefaultPrice(context);
        // Empty arrays, not null, for both entry lists. addCartEntry reads entries.length, and
        // sortEntries then has something to sort.
        entries = new CartEntry[0];
        unavailableAndPartiallyInStockEntries = new CartEntry[0];
        totalItems = 0;
        isAmendOrder = false;
        totalPoints = null;
        specialActionsQuantity = 0;
        anyProductOutOfStock = false;
        anyProductPartiallyInStock = false;
        totalUnitCount = 0;
        deliveryMode = null;
        deliveryAddress = null;
        // Timestamp text "0" rather than null in the default cart.
        lastModifiedTimestamp = "0";
        grocerySlot = null;
        // These four arrays stay null even in a default cart, so any reader must allow for null.
        // getMobileFee and sortEntries already check for it.
        mobileFees = null;
        appliedPromotionSummaries = null;
        appliedOrderPromotions = null;
        appliedProductPromotions = null;
        anyProductOutOfAssortment = false;
        // Empty strings rather than null for dispatchType, paymentType and paymentTypeName.
        dispatchType = "";
        minimumSpendReached = false;
        paymentType = "";
        paymentTypeName = "";
        minimumSpendAmount = 0d;
    }

    /**
     * Sorts both entry arrays in place with the same comparator, skipping any array that is null.
     * Object sorting in java.util.Arrays is stable, so entries the comparator ranks as equal keep
     * their current relative order. Any cart made with the copy constructor shares these arrays
     * and sees the new order too. Because equals compares arrays in order, sorting can change the
     * result of equals against another cart.
     */
    public void sortEntries(Comparator<CartEntry> cartEntryComparator) {
        if (entries != null) {
            Arrays.sort(entries, cartEntryComparator);
        }
        if (unavailableAndPartiallyInStockEntries != null) {
            Arrays.sort(unavailableAndPartiallyInStockEntries, cartEntryComparator);
        }
    }

    /**
     * Looks only at entries. A cart whose products are all in
     * unavailableAndPartiallyInStockEntries still counts as empty. A null entries array is treated
     * the same as a zero-length one.
     */
    public boolean isEmpty() {
        return getEntries() == null || getEntries().length == 0;
    }

    /**
     * Builds a zero price in the default currency from resources. The formatted text is the symbol
     * followed directly by "0.00", so a symbol S gives "S0.00" with no space.
     * Float.parseFloat("0.00") gives the numeric value 0.0. Both the symbol and the ISO code come
     * from the Context's resources.
     */
    private CartPrice getDefaultPrice(final Context context) {
        final String defaultSymbol = context.getString(R.string.default_currency_symbol);
        final String defaultValue = "0.00";
        final String formattedValue = defaultSymbol + defaultValue;

        return new CartPrice(context.getString(R.string.default_iso_code), Float.parseFloat(defaultValue),
                "BUY", formattedValue, defaultSymbol, "0", "00", "");
    }

    /**
     * The setters only replace a reference. They do not recompute totals, counts or flags, so
     * values that depend on each other are not kept in step here.
     */
    public void setTotalPrice(CartPrice totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setSubTotalPrice(CartPrice subTotal) {
        this.subTotal = subTotal;
    }

    /**
     * Despite its parameter name, this sets subTotalInclFees. It does not touch totalPrice.
     */
    public void setSubTotalPriceInclFees(CartPrice totalPrice) {
        this.subTotalInclFees = totalPrice;
    }

    /**
     * Stores the given array as is, without copying it. Passing null makes isEmpty return true,
     * and addCartEntry then needs a non-null array set first.
     */
    public void setEntries(CartEntry[] entries) {
        this.entries = entries;
    }

    public void setUnavailableAndPartiallyInStockEntries(CartEntry[] unavailableAndPartiallyInStockEntries) {
        this.unavailableAndPartiallyInStockEntries = unavailableAndPartiallyInStockEntries;
    }


    /**
     * Linear search that returns the first fee whose name equals feeName. If several fees share a
     * name, the later ones are never returned. Returns null when mobileFees is null or nothing
     * matches.
     */
    public MobileFee getMobileFee(String feeName) {
        if (mobileFees != null) {
            for (MobileFee fee : mobileFees) {
                if (fee.getFeeName().equals(feeName)) {
                    return fee;
                }
            }
        }

        return null;
    }

    /**
     * Prepends the entry: it goes to index 0 and existing entries shift up by one, so [A, B] plus
     * C gives [C, A, B]. A new array replaces the field, so anyone holding the old array, such as
     * a copy made with the copy constructor, keeps the old contents. entries must be non-null.
     * totalItems, totalUnitCount and the prices stay as they were.
     */
    public void addCartEntry(CartEntry entry) {

        // The new entry is placed first, followed by the existing ones
        CartEntry [] tempEntries = new CartEntry[entries.length + 1];
        tempEntries[0] = entry;
        for(int i = 0; i < entries.length; i++) {
            tempEntries[i + 1] = entries[i];
        }

        entries = tempEntries;

    }

    public static String getProductFeeOther() {
        return PRODUCT_FEE_OTHER;
    }

    public static String getProductFeeEmpty() {
        return PRODUCT_FEE_EMPTY;
    }

    public String getCode() {
        return code;
    }

    public boolean isNet() {
        return net;
    }

    public CartPrice getTotalPrice() {
        return totalPrice;
    }

    public CartPrice getTotalTax() {
        return totalTax;
    }

    public CartPrice getSubTotal() {
        return subTotal;
    }

    public CartPrice getDeliveryCost() {
        return deliveryCost;
    }

    public CartPrice getLiquidFees() {
        return liquidFees;
    }

    public CartPrice getAdministrationCost() {
        return administrationCost;
    }

    public CartPrice getPreparationCosts() {
        return preparationCosts;
    }

    public CartPrice getStairsFee() {
        return stairsFee;
    }

    /**
     * Returns the live array, not a copy, so changes the caller makes to its elements or order
     * alter this cart.
     */
    public CartEntry[] getEntries() {
        return entries;
    }

    public CartEntry[] getUnavailableAndPartiallyInStockEntries() {
        return unavailableAndPartiallyInStockEntries;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public CartPrice getWinePromotionDiscount() {
        return winePromotionDiscount;
    }

    public CartPrice getProductDiscounts() {
        return productDiscounts;
    }

    public CartPrice getOrderDiscounts() {
        return orderDiscounts;
    }

    public CartPrice getTotalDiscounts() {
        return totalDiscounts;
    }

    public CartPrice getPromotionCodeDiscount() {
        return promotionCodeDiscount;
    }

    public CartPrice getSubTotalInclFees() {
        return subTotalInclFees;
    }

    public CartPrice getTotalFees() {
        return totalFees;
    }

    public boolean isAmendOrder() {
        return isAmendOrder;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    public int getSpecialActionsQuantity() {
        return specialActionsQuantity;
    }

    public boolean isAnyProductOutOfStock() {
        return anyProductOutOfStock;
    }

    public boolean isAnyProductPartiallyInStock() {
        return anyProductPartiallyInStock;
    }

    public int getTotalUnitCount() {
        return totalUnitCount;
    }

    public DeliveryMode getDeliveryMode() {
        return deliveryMode;
    }

    public DeliveryAddress getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public String getDispatchType() {
        return dispatchType;
    }

    public GrocerySlot getGrocerySlot() {
        return grocerySlot;
    }

    public AppliedPromotionSummary[] getAppliedPromotionSummaries() {
        return appliedPromotionSummaries;
    }

    public PromotionEntry[] getAppliedProductPromotions() {
        return appliedProductPromotions;
    }

    public PromotionEntry[] getAppliedOrderPromotions() {
        return appliedOrderPromotions;
    }

    public boolean isAnyProductOutOfAssortment() {
        return anyProductOutOfAssortment;
    }

    /**
     * Returns the mobileFees array under a different name. It is the same array that getMobileFee
     * searches.
     */
    public MobileFee[] getProductFees() {
        return mobileFees;
    }

    public boolean isMinimumSpendReached() {
        return minimumSpendReached;
    }

    /**
     * The only flag with a setter. Otherwise the flag comes from JSON, the Parcel or a
     * constructor.
     */
    public void setMinimumSpendReached(boolean minimumSpendReached) {
        this.minimumSpendReached = minimumSpendReached;
    }
    
    public String getPaymentType() {
        return paymentType;
    }

    public String getPaymentTypeName() {
        return paymentTypeName;
    }

    public CartPrice getMemberPromotionDiscount() {
        return memberPromotionDiscount;
    }

    public void setMemberPromotionDiscount(CartPrice memberPromotionDiscount) {
        this.memberPromotionDiscount = memberPromotionDiscount;
    }

    public CartPrice getTotalDiscountWithoutSpecialPromotions() {
        return totalDiscountWithoutSpecialPromotions;
    }

    public void setTotalDiscountWithoutSpecialPromotions(CartPrice totalDiscountWithoutSpecialPromotions) {
        this.totalDiscountWithoutSpecialPromotions = totalDiscountWithoutSpecialPromotions;
    }

    public CartPrice getPersonalizedPromotionDiscount() {
        return personalizedPromotionDiscount;
    }

    public void setPersonalizedPromotionDiscount(CartPrice personalizedPromotionDiscount) {
        this.personalizedPromotionDiscount = personalizedPromotionDiscount;
    }

    public double getMinimumSpendAmount() {
        return minimumSpendAmount;
    }

    public void setMinimumSpendAmount(double minimumSpendAmount) {
        this.minimumSpendAmount = minimumSpendAmount;
    }

    /**
     * Combines all fields that equals compares, using the usual scheme that starts at 1 and
     * multiplies by 31 before adding each term, with int overflow simply wrapping. Booleans add
     * 1231 for true and 1237 for false, the same values Boolean.hashCode uses. Null references add
     * 0. Arrays go through Arrays.hashCode, which hashes element contents, so equal arrays held in
     * different objects hash alike. For example, if anyProductOutOfAssortment is false, result
     * becomes 31 * 1 + 1237 = 1268 before the next field is mixed in.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (anyProductOutOfAssortment ? 1231 : 1237);
        result = prime * result + (minimumSpendReached ? 1231 : 1237);
        result = prime * result + (anyProductOutOfStock ? 1231 : 1237);
        result = prime * result + (anyProductPartiallyInStock ? 1231 : 1237);
        result = prime * result + Arrays.hashCode(appliedOrderPromotions);
        result = prime * result + Arrays.hashCode(appliedProductPromotions);
        result = prime * result + Arrays.hashCode(appliedPromotionSummaries);
        result = prime * result + ((code == null) ? 0 : code.hashCode());
        result = prime * result + ((deliveryAddress == null) ? 0 : deliveryAddress.hashCode());
        result = prime * result + ((deliveryCost == null) ? 0 : deliveryCost.hashCode());
        result = prime * result + ((liquidFees == null) ? 0 : liquidFees.hashCode());
        result = prime * result + ((administrationCost == null) ? 0 : administrationCost.hashCode());
        result = prime * result + ((preparationCosts == null) ? 0 : preparationCosts.hashCode());
        result = prime * result + ((stairsFee == null) ? 0 : stairsFee.hashCode());
        result = prime * result + ((deliveryMode == null) ? 0 : deliveryMode.hashCode());
        result = prime * result + Arrays.hashCode(entries);
        result = prime * result + ((grocerySlot == null) ? 0 : grocerySlot.hashCode());
        result = prime * result + (isAmendOrder ? 1231 : 1237);
        result = prime * result + ((lastModifiedTimestamp == null) ? 0 : lastModifiedTimestamp.hashCode());
        result = prime * result + Arrays.hashCode(mobileFees);
        // Written with the condition negated, but it yields the same 1231 or 1237 as the other
        // booleans.
        result = prime * result + (!net ? 1237 : 1231);
        result = prime * result + ((orderDiscounts == null) ? 0 : orderDiscounts.hashCode());
        result = prime * result + ((winePromotionDiscount == null) ? 0 : winePromotionDiscount.hashCode());
        result = prime * result + ((productDiscounts == null) ? 0 : productDiscounts.hashCode());
        result = prime * result + ((subTotal == null) ? 0 :subTotal.hashCode());
        result = prime * result + ((subTotalInclFees == null) ? 0 :subTotalInclFees.hashCode());
        result = prime * result + ((totalDiscounts == null) ? 0 : totalDiscounts.hashCode());
        result = prime * result + ((promotionCodeDiscount == null) ? 0 : promotionCodeDiscount.hashCode());
        result = prime * result + ((memberPromotionDiscount == null) ? 0 : memberPromotionDiscount.hashCode());
        result = prime * result + ((totalDiscountWithoutSpecialPromotions == null) ? 0 : totalDiscountWithoutSpecialPromotions.hashCode());
        result = prime * result + ((personalizedPromotionDiscount == null) ? 0 : personalizedPromotionDiscount.hashCode());
        result = prime * result + ((totalFees == null) ? 0 : totalFees.hashCode());
        // Integer fields are added as they are. A totalItems of 3 adds 3 after the multiply by 31.
        result = prime * result + totalItems;
        result = prime * result + ((totalPoints == null) ? 0 : totalPoints.hashCode());
        result = prime * result + specialActionsQuantity;
        result = prime * result + ((totalPrice == null) ? 0 : totalPrice.hashCode());
        result = prime * result + ((totalTax == null) ? 0 : totalTax.hashCode());
        result = prime * result + totalUnitCount;
        result = prime * result + Arrays.hashCode(unavailableAndPartiallyInStockEntries);
        result = prime * result + ((dispatchType == null) ? 0 : dispatchType.hashCode());
        result = prime * result + ((paymentType == null) ? 0 : paymentType.hashCode());
        result = prime * result + ((paymentTypeName == null) ? 0 : paymentTypeName.hashCode());
        // Double.hashCode folds the 64-bit pattern of the amount into an int.
        result = prime * result + Double.hashCode(minimumSpendAmount);
        return result;
    }

    /**
     * Two carts are equal only when they have exactly the same runtime class and every field
     * matches. The getClass check means an instance of a subclass never equals a plain Cart.
     * Nullable references match when both are null or when equals holds. Arrays are compared
     * element by element in order, so the same entries in a different order make two carts
     * unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Cart other = (Cart) obj;
        if (anyProductOutOfAssortment != other.anyProductOutOfAssortment)
            return false;
        if (anyProductOutOfStock != other.anyProductOutOfStock)
            return false;
        if (minimumSpendReached != other.minimumSpendReached)
            return false;
        if (anyProductPartiallyInStock != other.anyProductPartiallyInStock)
            return false;
        // Arrays.equals treats two null arrays as equal, but a null array and an empty one as
        // different.
        if (!Arrays.equals(appliedOrderPromotions, other.appliedOrderPromotions))
            return false;
        if (!Arrays.equals(appliedProductPromotions, other.appliedProductPromotions))
            return false;
        if (!Arrays.equals(appliedPromotionSummaries, other.appliedPromotionSummaries))
            return false;
        if (code == null) {
            if (other.code != null)
                return false;
        } else if (!code.equals(other.code))
            return false;
        if (deliveryAddress == null) {
            if (other.deliveryAddress != null)
                return false;
        } else if (!deliveryAddress.equals(other.deliveryAddress))
            return false;
        if (deliveryCost == null) {
            if (other.deliveryCost != null)
                return false;
        } else if (!deliveryCost.equals(other.deliveryCost))
            return false;
        if (liquidFees == null) {
            if (other.liquidFees != null)
                return false;
        } else if (!liquidFees.equals(other.liquidFees))
            return false;
        if (administrationCost == null) {
            if (other.administrationCost != null)
                return false;
        } else if (!administrationCost.equals(other.administrationCost))
            return false;
        if (preparationCosts == null) {
            if (other.preparationCosts != null)
                return false;
        } else if (!preparationCosts.equals(other.preparationCosts))
            return false;
        if (stairsFee == null) {
            if (other.stairsFee != null)
                return false;
        } else if (!stairsFee.equals(other.stairsFee))
            return false;
        if (deliveryMode == null) {
            if (other.deliveryMode != null)
                return false;
        } else if (!deliveryMode.equals(other.deliveryMode))
            return false;
        // A default cart's empty entries array does not equal a null one. A Context-built cart and
        // a cart from JSON without entries therefore differ here even though both report isEmpty.
        if (!Arrays.equals(entries, other.entries))
            return false;
        if (grocerySlot == null) {
            if (other.grocerySlot != null)
                return false;
        } else if (!grocerySlot.equals(other.grocerySlot))
            return false;
        if (isAmendOrder != other.isAmendOrder)
            return false;
        if (lastModifiedTimestamp == null) {
            if (other.lastModifiedTimestamp != null)
                return false;
        } else if (!lastModifiedTimestamp.equals(other.lastModifiedTimestamp))
            return false;
        if (!Arrays.equals(mobileFees, other.mobileFees))
            return false;
        if (net != other.net)
            return false;
        if (orderDiscounts == null) {
            if (other.orderDiscounts != null)
                return false;
        } else if (!orderDiscounts.equals(other.orderDiscounts))
            return false;
        if (winePromotionDiscount == null) {
            if (other.winePromotionDiscount != null)
                return false;
        } else if (!winePromotionDiscount.equals(other.winePromotionDiscount))
            return false;
        if (productDiscounts == null) {
            if (other.productDiscounts != null)
                return false;
        } else if (!productDiscounts.equals(other.productDiscounts))
            return false;
        if (subTotal == null) {
            if (other.subTotal != null)
                return false;
        } else if (!subTotal.equals(other.subTotal))
            return false;
        if (subTotalInclFees == null) {
            if (other.subTotalInclFees != null)
                return false;
        } else if (!subTotalInclFees.equals(other.subTotalInclFees))
            return false;
        if (totalDiscounts == null) {
            if (other.totalDiscounts != null)
                return false;
        } else if (!totalDiscounts.equals(other.totalDiscounts))
            return false;
        if (promotionCodeDiscount == null) {
            if (other.promotionCodeDiscount != null)
                return false;
        } else if (!promotionCodeDiscount.equals(other.promotionCodeDiscount))
            return false;
        if (memberPromotionDiscount == null) {
            if (other.memberPromotionDiscount != null)
                return false;
        } else if (!memberPromotionDiscount.equals(other.memberPromotionDiscount))
            return false;
        if (totalDiscountWithoutSpecialPromotions == null) {
            if (other.totalDiscountWithoutSpecialPromotions != null)
                return false;
        } else if (!totalDiscountWithoutSpecialPromotions.equals(other.totalDiscountWithoutSpecialPromotions))
            return false;
        if (personalizedPromotionDiscount == null) {
            if (other.personalizedPromotionDiscount != null)
                return false;
        } else if (!personalizedPromotionDiscount.equals(other.personalizedPromotionDiscount))
            return false;
        if (totalFees == null) {
            if (other.totalFees != null)
                return false;
        } else if (!totalFees.equals(other.totalFees))
            return false;
        if (totalItems != other.totalItems)
            return false;
        if (totalPoints == null) {
            if (other.totalPoints != null)
                return false;
        } else if (!totalPoints.equals(other.totalPoints))
            return false;
        if (specialActionsQuantity != other.specialActionsQuantity)
            return false;
        if (totalPrice == null) {
            if (other.totalPrice != null)
                return false;
        } else if (!totalPrice.equals(other.totalPrice))
            return false;
        if (totalTax == null) {
            if (other.totalTax != null)
                return false;
        } else if (!totalTax.equals(other.totalTax))
            return false;
        if (totalUnitCount != other.totalUnitCount)
            return false;
        if (!Arrays.equals(unavailableAndPartiallyInStockEntries, other.unavailableAndPartiallyInStockEntries))
            return false;
        if (dispatchType == null) {
            if (other.dispatchType != null)
                return false;
        } else if (!dispatchType.equals(other.dispatchType))
            return false;
        if (paymentType == null) {
            if (other.paymentType != null)
                return false;
        } else if (!paymentType.equals(other.paymentType))
            return false;
        if (paymentTypeName == null) {
            if (other.paymentTypeName != null)
                return false;
        } else if (!paymentTypeName.equals(other.paymentTypeName))
            return false;
        if (minimumSpendAmount != other.minimumSpendAmount)
            return false;
        // Reached only after every field check above has passed.
        return true;
    }
}
