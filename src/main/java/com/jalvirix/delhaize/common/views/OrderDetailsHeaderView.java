/*
 * Shows the header of one order (dispatch type, address or collection point, slot date, freeze
 * time, total, status and payment type), together with the order's action buttons and a select-all
 * checkbox for the product list below it. The caller sets an Order and/or an OrderDetail, then
 * calls setOrderNumberAndUpdateUI, which rebuilds every label from that stored state in updateUi.
 * Button taps and select-all changes are forwarded to a single OnOrderListEventsListener. The list
 * calls back into removeSelectAllTick, insertSelectAllTick and addSelectedToBasket to keep the
 * header in step with its rows. The isItemFromProdListUnticked flag lets the list untick
 * select-all without that change coming back to it as a toggle.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.user.Order;
import com.jalvirix.delhaize.common.network.api.model.user.OrderDetail;
import com.jalvirix.delhaize.common.network.api.model.user.OrderStatus;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.PaymentCardUtils;
import com.jalvirix.delhaize.common.utils.Utils;

/**
 * Order Details Header View class
 */
public class OrderDetailsHeaderView extends FrameLayout implements View.OnClickListener {

    private TextView txtViewOrderTitle;
    private TextView txtViewFreezeTime;
    private TextView txtViewOrderNumber;
    private TextView txtViewOrderDetailTitle;
    private TextView txtViewDeliveryDetail;
    private TextView txtViewOrderDetail;
    private TextView txtViewTotal;
    private TextView txtViewOrderStatus;
    private TextView txtViewPaymentType;

    private CheckBox selectAllCheckbox;

    private ImageView imgViewOrderIcon;
    /**
     * Only written to txtViewOrderNumber inside updateUi, and only when a non-empty status code
     * was found.
     */
    private String orderNumber;

    /**
     * The on toogle listener handle when the select all
     * checkbox is called
     */
    private OnOrderListEventsListener onOrderListEventListener;
    /**
     * This reference is to remember if the checkbox of the select all
     * was called by a child of the recycler view
     */
    private boolean isItemFromProdListUnticked = false;

    /**
     * Both sources are read by updateUi; where both are set, orderDetail supplies the status code,
     * and its grocery slot values replace the order's date, freeze time and total.
     */
    private OrderDetail orderDetail;
    private Order order;


    private ViewGroup orderActionContainer;
    private Button addSelectedToBasket;
    private Button btnCancelOrder;
    private Button btnAmendOrder;
    private Button btnSort;
    private Button btnSaveToList;

    public OrderDetailsHeaderView(Context context) {
        super(context);
        initialiseView();
    }


    /**
     * Method for initialising UI objects and their listeners
     */
    public void initialiseView() {

        // Inflates into this FrameLayout itself, so every findViewById below searches the freshly
        // attached header layout.
        View rootView = inflate(getContext(), R.layout.view_order_detail_header, this);

        this.imgViewOrderIcon = (ImageView) rootView.findViewById(R.id.order_detail_icon);
        this.txtViewOrderTitle = (TextView) rootView.findViewById(R.id.order_title);
        this.txtViewFreezeTime = (TextView) rootView.findViewById(R.id.freeze_time);
        this.txtViewOrderNumber = (TextView) rootView.findViewById(R.id.your_orderno_title);

        this.txtViewOrderDetailTitle = (TextView) rootView.findViewById(R.id.order_detail_title);
        this.txtViewDeliveryDetail = (TextView) rootView.findViewById(R.id.delivery_details);
        this.txtViewOrderDetail = (TextView) rootView.findViewById(R.id.order_detail);

        this.txtViewTotal = (TextView) rootView.findViewById(R.id.total_title);
        this.txtViewOrderStatus = (TextView) rootView.findViewById(R.id.status);
        this.txtViewPaymentType = (TextView) rootView.findViewById(R.id.payment_type);


        this.selectAllCheckbox = (CheckBox) rootView.findViewById(R.id.select_all_checkbox_order);
        this.addSelectedToBasket = (Button) rootView.findViewById(R.id.add_everything_btn_order);
        this.btnCancelOrder = (Button) rootView.findViewById(R.id.cancel_order_btn);
        this.btnAmendOrder = (Button) rootView.findViewById(R.id.amend_order_detail_btn);
        this.btnSaveToList = (Button) rootView.findViewById(R.id.save_to_list_btn_order);
        this.btnSort = (Button) rootView.findViewById(R.id.sort_button);

        orderActionContainer = (ViewGroup) rootView.findViewById(R.id.order_action_container);

        // Both buttons start disabled and only become usable through addSelectedToBasket(true),
        // once the list reports a selection.
        addSelectedToBasket.setEnabled(false);
        btnSaveToList.setEnabled(false);

        addSelectedToBasket.setOnClickListener(this);
        btnCancelOrder.setOnClickListener(this);
        btnAmendOrder.setOnClickListener(this);
        btnSaveToList.setOnClickListener(this);
        btnSort.setOnClickListener(this);

        // Fires for user taps and for every programmatic setChecked that changes the state,
        // including those in resetEditActions, removeSelectAllTick and insertSelectAllTick.
        selectAllCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkIfSelect();
            }
        });

        ((BaseDelhaizeApplication) getContext().getApplicationContext()).getFontManager().setFont(rootView);
    }

    /**
     * Consumes the suppression flag. If removeSelectAllTick raised it, this one change is
     * swallowed and the flag is cleared; otherwise the listener, when set, is told to toggle all
     * rows.
     */
    private void checkIfSelect() {
        if (!isItemFromProdListUnticked) {
            if(onOrderListEventListener != null) {
                onOrderListEventListener.selectAllToggle();
            }
        } else {
            isItemFromProdListUnticked = false;
        }
    }

    /**
     * Unticking here goes through the checkbox listener, so if the box was ticked, selectAllToggle
     * is still sent to the listener. This also re-enables sorting after onSortButtonClicked
     * disabled it.
     */
    public void resetEditActions() {
        addSelectedToBasket.setEnabled(false);
        selectAllCheckbox.setChecked(false);
        btnSort.setEnabled(true);
        btnSaveToList.setEnabled(false);
    }

    public void updateUi() {

        String orderDate = "";
        String paymentType = "";
        String orderTotal = "";
        String orderStatusString = null;
        String orderStatus = "";

        String freezeTime = "";
        String displyString = ""; /* text that displayed on clcik and collect and home delivery screen */
        boolean freezeTimeAmend = false; /* true if freezeTime had passed at time of amend */

        // The module flags choose which labels apply: with both services, the order's dispatch
        // type decides; with a single service, that service's labels are used whatever the order
        // says.
        if (DelhaizeModule.hasHomeDelivery(getContext())
                && DelhaizeModule.hasPickUpStore(getContext())) {
            //Both
            if (order != null) {
                if ("HOME_DELIVERY".equals(order.getDispatchType())) {

                    imgViewOrderIcon.setVisibility(View.VISIBLE);

                    imgViewOrderIcon.setImageResource(R.drawable.ic_order_home_delivery);
                    txtViewOrderTitle.setText(getContext().getString(R.string.mobile___orders___delivery));
                    txtViewOrderDetailTitle.setText(getContext().getString(R.string.mobile___orders___deliveryaddress));

                    //If delivery address possible name is not set, we show formatedAddress/location
                    if (order != null && order.getDeliveryAddress() != null) {
                        // A non-empty address nickname wins; otherwise the formatted address is
                        // shown.
                        if (!Utils.isEmpty(order.getDeliveryAddress().getAddressNickName())) {
                            displyString = order.getDeliveryAddress().getAddressNickName();
                        } else {
                            displyString = order.getDeliveryAddress().getFormattedAddress();
                        }
                    }


                } else if ("CLICK_AND_COLLECT".equals(order.getDispatchType())) {

                    imgViewOrderIcon.setVisibility(View.VISIBLE);

                    imgViewOrderIcon.setImageResource(R.drawable.ic_order_pick_up);
                    txtViewOrderTitle.setText(getContext().getString(R.string.mobile___orders___collection));
                    txtViewOrderDetailTitle.setText(getContext().getString(R.string.mobile___orders___collectionstore));

                    // For collection orders the detail line holds the collection point name
                    // instead of an address.
                    displyString = order.getGrocerySlot().getCollectionPointName();

                }
            }
        } else if (DelhaizeModule.hasPickUpStore(getContext())) {
            //just Click & Collect
            txtViewOrderTitle.setText(getContext().getString(R.string.mobile___orders___collection));
            txtViewOrderDetailTitle.setText(getContext().getString(R.string.mobile___orders___collectionstore));

            // Unlike the combined branch, this reads the order's grocery slot directly, with no
            // check on order or slot.
            displyString = order.getGrocerySlot().getCollectionPointName();


        } else if (DelhaizeModule.hasHomeDelivery(getContext())) {
            //just Home Delivery
            txtViewOrderTitle.setText(getContext().getString(R.string.mobile___orders___delivery));
            txtViewOrderDetailTitle.setText(getContext().getString(R.string.mobile___orders___deliveryaddress));

            //If delivery address possible name is not set, we show formatedAddress/location
            if (order != null && order.getDeliveryAddress() != null) {
                if (!Utils.isEmpty(order.getDeliveryAddress().getAddressNickName())) {
                    displyString = order.getDeliveryAddress().getAddressNickName();
                } else {
                    displyString = order.getDeliveryAddress().getFormattedAddress();
                }
            }

        }

        // freezeTimeAmend is derived only from the order's slot. Example: a freeze time one hour
        // before now gives true, and the cancel and amend actions are hidden further down; with
        // only an orderDetail it stays false.
        if (order != null && order.getGrocerySlot() != null) {
            freezeTimeAmend = System.currentTimeMillis() > DateUtils.toDateMillis(getContext(),
                    order.getGrocerySlot().getFreezeTime());

            // The same freeze time string is parsed again and reformatted with day and time in the
            // server display time zone for the freeze time label.
            freezeTime = DateUtils.toFormattedStringWithDayAndTime
                    (getContext(), DateUtils.toDateMillis(getContext(), order.getGrocerySlot().getFreezeTime()),
                            getResources().getString(R.string.client_display_server_time_zone));


            // Builds "<date> : <time range>" from the slot's two preformatted strings.
            orderDate = order.getGrocerySlot().getDateFmt() + " : " + order.getGrocerySlot().getSlotTimeRangeFmt();
            orderTotal = order.getOrderTotal().getFormattedValue();


            if (TextUtils.isEmpty(orderStatus)) {
                orderStatusString = getOrderStatusString(order);
                orderStatus = order.getOrderStatus();
            }
        }

        if (orderDetail != null) {

            // A localized status string already taken from the order is kept; the detail's own
            // display text is only a fallback.
            if (orderStatusString == null) {
                orderStatusString = orderDetail.getStatusDisplay();
            }
            OrderStatus orderStatusObj = orderDetail.getStatus();
            // The status code is always replaced from orderDetail, so it controls which actions
            // are shown whenever an orderDetail is present.
            orderStatus = orderStatusObj.getCode();


            if (orderDetail.getGrocerySlot() != null) {
                // Here the freeze time is taken as the raw slot string, unformatted, and the date
                // carries no time range.
                freezeTime = orderDetail.getGrocerySlot().getFreezeTime();
                orderDate = orderDetail.getGrocerySlot().getDateFmt();
                orderTotal = orderDetail.getTotalPrice().getFormattedValue();
            }
            paymentType = PaymentCardUtils.getPaymentTypeLabel(getContext(), orderDetail.getPaymentType());
        }

        // With an empty status code, neither the action visibility nor the order number label is
        // touched, so they keep whatever state they had before.
        if (!TextUtils.isEmpty(orderStatus)) {
            // Only orders still at these three stages may be cancelled or amended, and only while
            // the freeze time has not passed.
            if (orderStatus.equalsIgnoreCase("PLACED") || orderStatus.equalsIgnoreCase("ORDERED")
                    || orderStatus.equalsIgnoreCase("AMENDED")) {

                if (!freezeTimeAmend) { // allow actions on the order
                    orderActionContainer.setVisibility(View.VISIBLE);
                    btnCancelOrder.setVisibility(VISIBLE);
                    btnAmendOrder.setVisibility(VISIBLE);
                } else {
                    orderActionContainer.setVisibility(View.GONE);
                    btnCancelOrder.setVisibility(GONE);
                    btnAmendOrder.setVisibility(GONE);

                }
                // The freeze time string is substituted into the localized cancel notice.
                txtViewFreezeTime.setText(String.format(
                        getContext().getString(R.string.mobile___orders___collection___cancelorder2), freezeTime));
                txtViewFreezeTime.setVisibility(View.VISIBLE);
                txtViewOrderNumber.setText(orderNumber);
            } else {
                orderActionContainer.setVisibility(View.GONE);
                btnCancelOrder.setVisibility(GONE);
                btnAmendOrder.setVisibility(GONE);

                txtViewOrderNumber.setText(orderNumber);
                txtViewFreezeTime.setVisibility(View.GONE);
            }
        }

        txtViewDeliveryDetail.setText(orderDate);
        txtViewOrderDetail.setText(displyString);
        txtViewTotal.setText(formatPrice(orderTotal));
        txtViewOrderStatus.setText(orderStatusString);
        txtViewPaymentType.setText(paymentType);
    }

    /**
     * @param price order total price
     * @return the total label followed by the price in bold
     */
    private Spanned formatPrice(String price) {
        // Example: a price of "12,50" becomes the total label, a space, then 12,50 in bold.
        return Html.fromHtml(getContext().getString(R.string.mobile___order___totals___total) + " <b>" + price + "</b>");
    }

    public void setOnOrderListEventsListener(OnOrderListEventsListener onSortSelectedListener) {
        this.onOrderListEventListener = onSortSelectedListener;
    }


    public void setOrderDetail(OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * setOrder and setOrderDetail do not refresh the view, so they must be called before this
     * method for their data to show.
     */
    public void setOrderNumberAndUpdateUI(String orderNumber) {
        this.orderNumber = orderNumber;
        updateUi();
    }

    private String getOrderStatusString(Order order) {
        String orderStatus = order.getOrderStatus();

        // Codes with no mapping fall back to the lowercased code, e.g. "ON_HOLD" is shown as
        // "on_hold".
        String localString = orderStatus.toLowerCase();
        if (orderStatus.equalsIgnoreCase("AMENDED")) {
            localString = getContext().getString(R.string.mobile___orders___collectionstatus___amending);
        } else if (orderStatus.equalsIgnoreCase("COMPLETED")) {
            localString = getContext().getString(R.string.mobile___orders___collectionstatus___completed);
        } else if (orderStatus.equalsIgnoreCase("IN_PREPARATION")) {
            localString = getContext().getString(R.string.mobile___orders___collectionstatus___inprogress);
        } else if (orderStatus.equalsIgnoreCase("ORDERED")) {
            localString = getContext().getString(R.string.mobile___orders___collectionstatus___ordered);
        } else if (orderStatus.equalsIgnoreCase("PLACED")) {
            localString = getContext().getString(R.string.mobile___orders___collectionstatus___ordered);
        } else if (orderStatus.equalsIgnoreCase("CANCELLED")) {
            localString = getContext().getString(R.string.mobile___orders___collectionstatus___cancelled);
        } else if (orderStatus.equalsIgnoreCase("PREPARED")) { //click & collect ready to be collected
            localString = getContext().getString(R.string.mobile___orders___collectionstatus___readytocollect);
        } else if (orderStatus.equalsIgnoreCase("READY_FOR_COLLECTION")) { //click & collect ready to be collected
            localString = getContext().getString(R.string.mobile___orders___collectionstatus___readytocollect);
        } else if (orderStatus.equalsIgnoreCase("READY_FOR_DELIVERY")) {
            localString = getContext().getString(R.string.mobile___orders___collectionstatus___readyfordelivery);
        } else if (orderStatus.equalsIgnoreCase("AUTO_CLOSED")) {
            localString = getContext().getString(R.string.mobile___orders___collectionstatus___autoclosed);
        }

        return localString;
    }

    //------ SELECTIONS-----//

    /**
     * Called when a prod list child is unticked; unticks the select all
     * checkbox without notifying the listener
     */
    public void removeSelectAllTick() {
        // The flag is raised only when unticking will really change the state. A call on an
        // already unticked box fires no change event, and a raised flag would otherwise swallow
        // the next genuine toggle.
        if (selectAllCheckbox.isChecked()) {
            isItemFromProdListUnticked = true;
            selectAllCheckbox.setChecked(false);
        }
    }

    /**
     * Ticks the select all checkbox if it is not ticked yet
     */
    public void insertSelectAllTick() {
        // No suppression flag is raised here, so ticking does reach the listener through
        // selectAllToggle.
        if (!selectAllCheckbox.isChecked()) {
            selectAllCheckbox.setChecked(true);
        }
    }

    /**
     * Called to make add to basket btn available to user
     * or not. Also does the same for the save to list
     * button
     */
    public void addSelectedToBasket(boolean isAdd) {
        // Save-to-list always follows the add-to-basket state; only addSelectedToBasket's current
        // state is checked, so repeated calls with the same value change nothing.
        if (isAdd) {
            if (!addSelectedToBasket.isEnabled()) {
                addSelectedToBasket.setEnabled(true);
                btnSaveToList.setEnabled(true);
            }
        } else {
            if (addSelectedToBasket.isEnabled()) {
                addSelectedToBasket.setEnabled(false);
                btnSaveToList.setEnabled(false);
            }
        }
    }

    // ------ ACTION BUTTONS-----//

    @Override
    public void onClick(View view) {
        // Each branch calls the listener directly, so setOnOrderListEventsListener must have been
        // called before any button can be tapped.
        int id = view.getId();
        if (id == R.id.cancel_order_btn) {
            onOrderListEventListener.onCancelOrder();
        } else if (id == R.id.amend_order_detail_btn) {
            onOrderListEventListener.onAmendOrder();
        } else if (id == R.id.add_everything_btn_order) {
            onOrderListEventListener.addSelectedToBasket();
        } else if (id == R.id.save_to_list_btn_order) {
            onOrderListEventListener.onSaveToList();
        } else if (id == R.id.sort_button) {
            onSortButtonClicked();
        }
    }

    private void onSortButtonClicked() {
        // Disabling before notifying makes repeated taps ignored until setSortButtonEnabled or
        // resetEditActions turns sorting back on.
        if (btnSort.isEnabled()) {
            btnSort.setEnabled(false);
            onOrderListEventListener.onSortButtonClicked();
        }
    }

    public void setSortButtonEnabled() {
        btnSort.setEnabled(true);
    }

    public void setBtnAmendOrderVisibility(boolean visibility) {
        // When the freeze time has already passed, a request to show amend leaves every button as
        // it is.
        if (visibility) {
            // check for freeze time only for amend order
            boolean hasFreezeTimePast = (order != null && order.getGrocerySlot() != null &&
                    System.currentTimeMillis() > DateUtils.toDateMillis(getContext(),
                    order.getGrocerySlot().getFreezeTime())) ? true : false;
            if(!hasFreezeTimePast) {
                btnAmendOrder.setVisibility(VISIBLE);
                orderActionContainer.setVisibility(View.VISIBLE);

                // Cancel goes from GONE to INVISIBLE so that it keeps its place beside the amend
                // button inside the now visible container.
                if (btnCancelOrder.getVisibility() == GONE) {
                    btnCancelOrder.setVisibility(INVISIBLE);
                }
            }

        } else {

            // If cancel is still shown, amend only turns INVISIBLE so the layout does not shift;
            // if neither is shown, the whole action area collapses.
            if (btnCancelOrder.getVisibility() == VISIBLE) {
                btnAmendOrder.setVisibility(INVISIBLE);
            } else {
                orderActionContainer.setVisibility(View.GONE);
                btnAmendOrder.setVisibility(GONE);
                btnCancelOrder.setVisibility(GONE);
            }
        }
    }

    public void setBtnCancelOrderVisibility(boolean visibility) {
        if (visibility) {
            btnCancelOrder.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the cancel button's space, which
            // setBtnAmendOrderVisibility relies on when it checks for GONE.
            btnCancelOrder.setVisibility(INVISIBLE);
        }
    }

    /**
     * The interface handle the calling activity callback
     */
    public interface OnOrderListEventsListener {

        /**
         * Called when amend order is clicked to initiate the amend mode
         * to product list
         */
        void onAmendOrder();

        /**
         * Called when cancel order is clicked to initiate the cancel
         * process in the corresponding activities
         */
        void onCancelOrder();

        /**
         * Called when the select all checkbox has changed its state
         * to select or deselect all rows in a corresponding productlist
         */
        void selectAllToggle();

        /**
         * Add the selected products to basket
         */
        void addSelectedToBasket();

        /**
         * Sort button was pressed
         */
        void onSortButtonClicked();

        /**
         * Save order products as a list
         */
        void onSaveToList();
    }

}
