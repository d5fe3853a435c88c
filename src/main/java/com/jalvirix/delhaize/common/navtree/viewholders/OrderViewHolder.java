/*
 * Binds order rows in the navigation tree from an Order carried as the node's custom data.
 * displayNodeData picks a title and a prefix for the time line according to the dispatch modes
 * DelhaizeModule reports as enabled. showHDOrder and showPupOrder both append that prefix to a
 * StringBuilder passed in by displayNodeData and return the title. The method then builds the
 * time, status and order-number lines, picks a status icon from the order status code, and shows a
 * dispatch-type icon.
 */
package com.jalvirix.delhaize.common.navtree.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.navtree.CellType;
import com.jalvirix.delhaize.common.navtree.NData;
import com.jalvirix.delhaize.common.network.api.model.cart.GrocerySlot;
import com.jalvirix.delhaize.common.network.api.model.user.Order;
import com.jalvirix.delhaize.common.utils.Logger;
import com.jalvirix.delhaize.common.utils.Utils;

import eu.jalvirix.androidlab.ui.treenav.adapter.BaseViewHolder;
import eu.jalvirix.androidlab.ui.treenav.adapter.CommandTreeNode;

public class OrderViewHolder extends BaseViewHolder<NData> {

    private final TextView orderTitleView;

    private final TextView orderTimeView;

    private final TextView statusView;

    private final TextView orderNumberView;

    private final View markerSelectedView;

    /**
     * Application context, used for strings, module checks and the font manager cast.
     */
    private final Context mContext;

    private final ImageView orderIcon;

    /**
     * Log tag used when the custom data is not an Order.
     */
    private static final String TAG = OrderViewHolder.class.getSimpleName();

    public OrderViewHolder(View convertView) {
        super(convertView);
        setType(CellType.ORDER_VIEW.getValue());
        mContext = convertView.getContext().getApplicationContext();
        View viewsContainer = convertView.findViewById(R.id.views_container);

        orderIcon = (ImageView) convertView.findViewById(R.id.order_icon);

        orderTitleView = (TextView) convertView.findViewById(R.id.order_name_title_view);
        orderTimeView = (TextView) convertView.findViewById(R.id.order_time_view);
        statusView = (TextView) convertView.findViewById(R.id.status_view);
        orderNumberView = (TextView) convertView.findViewById(R.id.order_number_view);
        markerSelectedView = convertView.findViewById(R.id.marker_selected_view);
        ((BaseDelhaizeApplication) mContext).getFontManager().setFont(viewsContainer);
    }

    @Override
    public void displayNodeData(CommandTreeNode<NData> node, int treeMaxDepth) {

        NData nodeData = node.getData();

        Order order;

        // If the custom data is null or not an Order, the method returns before any view is
        // updated.
        try {
            order = (Order) nodeData.getCustomData();
            if (order == null) {
                return;
            }

        } catch (ClassCastException e) {
            Logger.LOGE(TAG, "Order class casting has failed.");
            return;
        }

        // The StringBuilder is shared with the helper methods. They must append their label before
        // the date and time are added below.
        String orderName = null;
        StringBuilder sb = new StringBuilder();
        GrocerySlot grocerySlot = order.getGrocerySlot();

        // With both pickup and home delivery enabled, the order's dispatch type decides which
        // helper runs. With only one mode enabled, that helper runs whatever the dispatch type is.
        // If neither helper runs, orderName stays null and the builder stays empty.
        if (DelhaizeModule.hasPickUpStore(mContext) && DelhaizeModule.hasHomeDelivery(mContext)) {
            if ("HOME_DELIVERY".equals(order.getDispatchType())) {
                orderName = showHDOrder(sb, order);

            } else if ("CLICK_AND_COLLECT".equals(order.getDispatchType())) {
                orderName = showPupOrder(sb, order);
            }

        } else if (DelhaizeModule.hasPickUpStore(mContext)) {
            orderName = showPupOrder(sb, order);

        } else if (DelhaizeModule.hasHomeDelivery(mContext)) {
            orderName = showHDOrder(sb, order);
        }

        // Produces "<label> <date> <at-word> <time range>". Without a slot, "N/A" fills both the
        // date and the range. When no helper ran, the text starts with a space.
        String orderTime = sb
            .append(" ")
            .append(grocerySlot != null ? grocerySlot.getDateFmt() : "N/A")
            .append(" ")
            .append(mContext.getString(R.string.mobile___at___preposition))
            .append(" ")
            .append(grocerySlot != null ? grocerySlot.getSlotTimeRangeFmt() : "N/A")
            .toString();
        // Joins a localized label with the status description from Utils.
        String orderStatus = mContext.getString(R.string.mobile___orders___collectionstatus) + " "
            + Utils.getOrderStatusDescription(mContext, order);
        String orderNumber = mContext.getString(R.string.mobile___orders___collectionorderno) + " "
            + order.getOrderNumber();

        orderTitleView.setText(orderName);
        orderTimeView.setText(orderTime);
        statusView.setText(orderStatus);
        orderNumberView.setText(orderNumber);

        // The status code is matched case-insensitively. COMPLETED maps to ic_status_completed2,
        // CANCELLED or AUTO_CLOSED to cancelled, READY_FOR_COLLECTION to completed, and any other
        // code to progress.
        int stateIconResId;
        String orderStatusCode = order.getOrderStatus();
        if (orderStatusCode.equalsIgnoreCase("COMPLETED")) {
            stateIconResId = R.drawable.ic_status_completed2;
        } else {
            if (orderStatusCode.equalsIgnoreCase("CANCELLED")
                || orderStatusCode.equalsIgnoreCase("AUTO_CLOSED")) {
                stateIconResId = R.drawable.ic_status_cancelled;
            } else if (orderStatusCode.equalsIgnoreCase("READY_FOR_COLLECTION")) {
                stateIconResId = R.drawable.ic_status_completed;
            } else {
                stateIconResId = R.drawable.ic_status_progress;
            }
        }
        // The status icon goes on the right side of the status text.
        statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, stateIconResId, 0);

        if (nodeData.isSelected()) {
            markerSelectedView.setVisibility(View.VISIBLE);
        } else {
            markerSelectedView.setVisibility(View.INVISIBLE);
        }

        // This icon follows the dispatch type alone, not the enabled modes. Unknown types use
        // GONE, so the icon takes no space.
        if ("HOME_DELIVERY".equals(order.getDispatchType())) {
            orderIcon.setVisibility(View.VISIBLE);
            orderIcon.setImageResource(R.drawable.ic_order_home_delivery);
        } else if ("CLICK_AND_COLLECT".equals(order.getDispatchType())) {
            orderIcon.setVisibility(View.VISIBLE);
            orderIcon.setImageResource(R.drawable.ic_order_pick_up);
        } else {
            orderIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the delivery label to the shared builder. Returns the address nickname when it is
     * non-empty, otherwise the formatted address, or null when the order has no delivery address.
     */
    private String showHDOrder(final StringBuilder sb, final Order order) {
        String orderName = null;
        sb.append(mContext.getString(R.string.mobile___orders___delivery));
        if (order.getDeliveryAddress() != null) {
            if (!Utils.isEmpty(order.getDeliveryAddress().getAddressNickName())) {
                orderName = order.getDeliveryAddress().getAddressNickName();
            } else {
                orderName = order.getDeliveryAddress().getFormattedAddress();
            }
        }

        return orderName;
    }

    /**
     * Appends the collection label to the shared builder. Returns the slot's collection point
     * name, or "N/A" when the order has no grocery slot.
     */
    private String showPupOrder(final StringBuilder sb, final Order order) {
        String pointName =
            order.getGrocerySlot() != null ? order.getGrocerySlot().getCollectionPointName() : "N/A";
        sb.append(mContext.getString(R.string.mobile___orders___collection));

        return pointName;
    }
}
