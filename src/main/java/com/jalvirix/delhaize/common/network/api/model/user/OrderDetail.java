/*
 * Extends the cart model with the details of a placed order, each bound to a JSON key. These cover
 * creation and delivery times as raw and formatted text, customer data, a status object and its
 * display text, line and substitute counts, voucher, coupon and empties counts, payment types and
 * a comment. sortCode and selectedItems are marked @JsonIgnore, so they are never read from or
 * written to JSON and must be set in code after parsing. The long constructor hands the cart-level
 * values to Cart and stores the order-level ones here. The empty constructor leaves this class's
 * fields at Java defaults.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.cart.CartPrice;
import com.jalvirix.delhaize.common.network.api.model.cart.DeliveryAddress;
import com.jalvirix.delhaize.common.network.api.model.cart.DeliveryMode;
import com.jalvirix.delhaize.common.network.api.model.cart.GrocerySlot;

import java.util.ArrayList;
import java.util.List;

public class OrderDetail extends Cart {

    @JsonProperty("created")
    private String created;

    /**
     * The customer is held as a full User object, so its JSON must match whatever shape User maps.
     */
    @JsonProperty("customerData")
    private User customerData;

    /**
     * The delivery times are kept as raw strings and are not parsed here. The formatted variants
     * below are separate fields that are filled independently, so nothing keeps the two forms
     * consistent.
     */
    @JsonProperty("deliveryEndTime")
    private String deliveryEndTime;

    @JsonProperty("deliveryStartTime")
    private String deliveryStartTime;

    @JsonProperty("doAllCratesHaveLocations")
    private boolean doAllCratesHaveLocations;

    @JsonProperty("deliveredProductsInformation")
    private String deliveredProductsInformation;

    @JsonProperty("formattedDate")
    private String formattedDate;

    @JsonProperty("formattedDeliveryEndTime")
    private String formattedDeliveryEndTime;

    @JsonProperty("formattedDeliveryStartTime")
    private String formattedDeliveryStartTime;

    @JsonProperty("numOfLineItems")
    private int numOfLineItems;

    @JsonProperty("comment")
    private String comment;

    @JsonProperty("sentToPOS")
    private boolean sentToPOS;

    /**
     * The status is an OrderStatus object holding a code and a lower-case code. This differs from
     * Order, which keeps its status as a plain string.
     */
    @JsonProperty("status")
    private OrderStatus status;

    /**
     * statusDisplay is separate text from the server and is not derived from status.
     */
    @JsonProperty("statusDisplay")
    private String statusDisplay;

    @JsonProperty("substitutesCount")
    private int substitutesCount;

    /**
     * These counts are ints, so they read as 0 when the JSON omits them.
     */
    @JsonProperty("abPlusVoucher")
    private int abPlusVoucher;

    @JsonProperty("coupons")
    private int coupons;

    @JsonProperty("empties")
    private int empties;

    /**
     * Stays null when the JSON has no "paymentTypes" key. Callers must handle null as well as an
     * empty list.
     */
    @JsonProperty("paymentTypes")
    private List<String> paymentTypes;

    /**
     * sortCode is never filled from JSON and is only set through setSortCode.
     */
    @JsonIgnore
    private String sortCode;

    /**
     * Declared as ArrayList rather than List, so the accessors below require that exact type.
     */
    @JsonIgnore
    private ArrayList<CartEntry> selectedItems;

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public User getCustomerData() {
        return customerData;
    }

    public void setCustomerData(User customerData) {
        this.customerData = customerData;
    }

    public String getDeliveryEndTime() {
        return deliveryEndTime;
    }

    public void setDeliveryEndTime(String deliveryEndTime) {
        this.deliveryEndTime = deliveryEndTime;
    }

    public String getDeliveryStartTime() {
        return deliveryStartTime;
    }

    public void setDeliveryStartTime(String deliveryStartTime) {
        this.deliveryStartTime = deliveryStartTime;
    }

    public boolean isDoAllCratesHaveLocations() {
        return doAllCratesHaveLocations;
    }

    public void setDoAllCratesHaveLocations(boolean doAllCratesHaveLocations) {
        this.doAllCratesHaveLocations = doAllCratesHaveLocations;
    }

    public String getDeliveredProductsInformation() {
        return deliveredProductsInformation;
    }

    public void setDeliveredProductsInformation(String deliveredProductsInformation) {
        this.deliveredProductsInformation = deliveredProductsInformation;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public String getFormattedDeliveryEndTime() {
        return formattedDeliveryEndTime;
    }

    public void setFormattedDeliveryEndTime(String formattedDeliveryEndTime) {
        this.formattedDeliveryEndTime = formattedDeliveryEndTime;
    }

    public String getFormattedDeliveryStartTime() {
        return formattedDeliveryStartTime;
    }

    public void setFormattedDeliveryStartTime(String formattedDeliveryStartTime) {
        this.formattedDeliveryStartTime = formattedDeliveryStartTime;
    }

    public int getNumOfLineItems() {
        return numOfLineItems;
    }

    public void setNumOfLineItems(int numOfLineItems) {
        this.numOfLineItems = numOfLineItems;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public boolean isSentToPOS() {
        return sentToPOS;
    }

    public void setSentToPOS(boolean sentToPOS) {
        this.sentToPOS = sentToPOS;
    }

    public String getStatusDisplay() {
        return statusDisplay;
    }

    public void setStatusDisplay(String statusDisplay) {
        this.statusDisplay = statusDisplay;
    }

    public int getSubstitutesCount() {
        return substitutesCount;
    }

    public void setSubstitutesCount(int substitutesCount) {
        this.substitutesCount = substitutesCount;
    }

    public String getSortCode() {
        return sortCode;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    /**
     * coupons, empties, abPlusVoucher and paymentTypes have getters only. They can be set only
     * from JSON or through the long constructor.
     */
    public int getCoupons() {
        return coupons;
    }

    public int getEmpties() {
        return empties;
    }

    public int getAbPlusVoucher() {
        return abPlusVoucher;
    }

    public List<String> getPaymentTypes() {
        return paymentTypes;
    }

    /**
     * Despite the accessor names, these read and write selectedItems. The list is stored by
     * reference, so later changes to the caller's list show up here.
     */
    @JsonIgnore
    public void setListEntriesChecked(ArrayList<CartEntry> selectedItems){
        this.selectedItems = selectedItems;
    }

    @JsonIgnore
    public ArrayList<CartEntry> getListEntriesChecked(){
        return this.selectedItems;
    }

    /**
     * Lists only this class's fields and leaves out everything inherited from Cart. customerData,
     * status and the lists print through their own toString.
     */
    @Override
    public String toString() {
        return "OrderDetail{" +
                "created='" + created + '\'' +
                ", customerData=" + customerData +
                ", deliveryEndTime='" + deliveryEndTime + '\'' +
                ", deliveryStartTime='" + deliveryStartTime + '\'' +
                ", doAllCratesHaveLocations=" + doAllCratesHaveLocations +
                ", deliveredProductsInformation='" + deliveredProductsInformation + '\'' +
                ", formattedDate='" + formattedDate + '\'' +
                ", formattedDeliveryEndTime='" + formattedDeliveryEndTime + '\'' +
                ", formattedDeliveryStartTime='" + formattedDeliveryStartTime + '\'' +
                ", numOfLineItems=" + numOfLineItems +
                ", comment='" + comment + '\'' +
                ", status=" + status +
                ", sentToPOS=" + sentToPOS +
                ", statusDisplay='" + statusDisplay + '\'' +
                ", substitutesCount=" + substitutesCount +
                ", abPlusVoucher=" + abPlusVoucher +
                ", coupons=" + coupons +
                ", empties=" + empties +
                ", paymentTypes=" + paymentTypes +
                ", sortCode='" + sortCode + '\'' +
                ", selectedItems=" + selectedItems +
                '}';
    }

    public OrderDetail(String code, boolean net, CartPrice totalPrice, CartPrice totalTax,
                       CartPrice subTotal, CartPrice deliveryCost, CartPrice liquidFee, CartPrice
                               preparationCost, CartPrice stairFee, CartPrice callCenterFee,
                       GrocerySlot grocerySlot, CartEntry[] entries,
                       CartEntry[] unavailableAndPartiallyInStockEntries, int totalItems,
                       CartPrice winePromotionDiscount, CartPrice productDiscounts,
                       CartPrice orderDiscounts, CartPrice totalDiscounts, CartPrice
                               promoCodeDiscounts, CartPrice memberPromotionDiscount,
                       CartPrice totalDiscountWithoutSpecialPromotions,
                       CartPrice personalizedPromotionDiscount, CartPrice subTotalInclFees,
                       CartPrice totalFees, boolean isAmendOrder, String totalPoints,
                       int specialActionsQuantity, boolean anyProductOutOfStock, boolean
                               anyProductPartiallyInStock, int totalUnitCount, DeliveryMode
                               deliveryMode, DeliveryAddress deliveryAddress, boolean
                               anyProductOutOfAssortment, String created, User customerData,
                       String deliveredProductsInformation, String deliveryEndTime, String
                               deliveryStartTime, boolean doAllCratesHaveLocations, String
                               formattedDate, String formattedDeliveryEndTime,
                       int numOfLineItems, String comment, boolean sentToPOS,
                       OrderStatus status, String statusDisplay, String
                               formattedDeliveryStartTime, String dispatchType, int abPlusVoucher,
                       int coupons, int empties, List<String> paymentTypes, boolean
                               minimumFeeReached, String paymentType, String paymentTypeName, double
                               minimumSpentAmount) {
        // The arguments must follow the order of Cart's constructor exactly. dispatchType,
        // minimumFeeReached, paymentType, paymentTypeName and minimumSpentAmount go only to Cart
        // and are not stored here.
        super(code, net, totalPrice, totalTax, subTotal, deliveryCost, liquidFee, preparationCost,
                stairFee, callCenterFee, grocerySlot, entries, unavailableAndPartiallyInStockEntries
                , totalItems, winePromotionDiscount, productDiscounts, orderDiscounts,
                totalDiscounts, promoCodeDiscounts, memberPromotionDiscount,
                totalDiscountWithoutSpecialPromotions, personalizedPromotionDiscount, subTotalInclFees
                , totalFees, isAmendOrder, totalPoints, specialActionsQuantity, anyProductOutOfStock,
                anyProductPartiallyInStock, totalUnitCount, deliveryMode, deliveryAddress,
                anyProductOutOfAssortment, dispatchType, minimumFeeReached, paymentType,
                paymentTypeName, minimumSpentAmount);

        // substitutesCount is not a parameter, so it stays 0 for objects built this way, and
        // sortCode and selectedItems stay null. Because many parameters share the String type,
        // swapped arguments at a call site still compile.
        this.created = created;
        this.customerData = customerData;
        this.deliveredProductsInformation = deliveredProductsInformation;
        this.deliveryEndTime = deliveryEndTime;
        this.deliveryStartTime = deliveryStartTime;
        this.doAllCratesHaveLocations = doAllCratesHaveLocations;
        this.formattedDate = formattedDate;
        this.formattedDeliveryEndTime = formattedDeliveryEndTime;
        this.formattedDeliveryStartTime = formattedDeliveryStartTime;
        this.numOfLineItems = numOfLineItems;
        this.comment = comment;
        this.sentToPOS = sentToPOS;
        this.status = status;
        this.statusDisplay = statusDisplay;
        this.abPlusVoucher = abPlusVoucher;
        this.coupons = coupons;
        this.empties = empties;
        this.paymentTypes = paymentTypes;
    }

    /**
     * Cart's no-arg constructor runs implicitly. This class's fields stay null, false or 0 until
     * they are set.
     */
    public OrderDetail() {
    }
}
