/*
 * Shows the products of one past order as a checkable grid under a header view, and lets the user
 * sort them, copy the checked ones to the cart or to a shopping list, and amend or cancel the
 * order. initialiseFragment takes the order detail from OrderModel's cache or asks the network for
 * it, and it also asks for the order summary from disk. The event-bus handlers below receive the
 * replies, move the work to the UI thread and pass the detail to initialiseListContent. That
 * method builds the adapter the first time and later only swaps in the new entries. The selection
 * lives in two places that must stay in step: the checked flag on each CartEntry and the
 * selectedItems list. setOrderNumber must be called before onStart, because every lookup is keyed
 * on orderNumber.
 */
package com.jalvirix.delhaize.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.OrderProductGridAdapter;
import com.jalvirix.delhaize.common.fragments.dialogs.AddToListDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.CopyToListDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.UnavailableArticleAvailableFromDialogFragment;
import com.jalvirix.delhaize.common.listeners.ChangeDateActionListener;
import com.jalvirix.delhaize.common.listeners.PriceClickUnavailableButAvailableFromDateListener;
import com.jalvirix.delhaize.common.lists.CopyToEntry;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.OrderModel;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.user.Order;
import com.jalvirix.delhaize.common.network.api.model.user.OrderDetail;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.orders.CancelOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.orders.GetOrderDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.orders.LookupOrderFromDbCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.orders.OrderFreezeTimeExpiredEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.OrderDetailsDialogHelper;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.views.ErrorView;
import com.jalvirix.delhaize.common.views.OrderDetailsHeaderView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class OrderDetailProductListFragment extends BaseListFragment {

    /**
     * Tag of the cancel confirmation. The freeze-time dialogs are shown under this same tag, and
     * onCreateView looks it up to reattach the click listeners.
     */
    private static final String DIALOG_TAG_CANCEL_ORDER = "cancel_order";
    private static final String DIALOG_TAG_EDIT_ORDER = "edit_order";
    /**
     * Argument keys. PARAM_PRODUCT_CODE carries the product code into the add-to-list dialog.
     */
    public static final String PARAM_CATEGORY = "category";
    public static final String PARAM_PRODUCT_CODE = "product_code";
    /**
     * Passed to the basic dialog factory for the cancel confirmation, which gets both a positive
     * and a negative listener.
     */
    private static final int NUMBER_OF_BUTTONS = 2;
    /**
     * Positions accepted by sortList. Position 5 and any position not listed here sort by
     * department.
     */
    private static final int SORT_PROMOTION = 0;
    private static final int SORT_PRICE_PIECE = 1;
    private static final int SORT_PRICE_UNIT = 2;
    private static final int SORT_BRAND_NAME = 3;
    private static final int SORT_PRODUCT_NAME = 4;
    private static final int SORT_DEPARTMENT = 5;

    /**
     * Key for every cache, network and disk lookup in this class. It is null until setOrderNumber
     * is called.
     */
    String orderNumber;
    /**
     * Order summary from the disk lookup. It supplies the grocery slot freeze time and the order
     * total, and stays null until onOrderLookupComplete runs.
     */
    private Order order;
    private OrderModel orderModel;
    private CartModel cartModel;
    private OrderDetailsHeaderView orderDetailsHeaderView;
    private OrderProductGridAdapter orderProductListAdapter;
    /**
     * Entries currently shown. They are the same objects as orderDetail's entries, so a checked
     * flag set on one is seen on the other.
     */
    private CartEntry[] products;
    /**
     * Entries the user has checked. A new empty list is made on each initialiseFragment, at the
     * same time as resetCheckedEntries clears the flags.
     */
    private ArrayList<CartEntry> selectedItems;
    private OrderDetail orderDetail;

    OnProductClickListener onProductClickListener;
    /**
     * State of the select-all toggle. selectAll flips it, and unchecking any single entry sets it
     * back to false.
     */
    private boolean isAllSelected = false;
    /**
     * Status code of the loaded detail. It is compared case-insensitively with "CANCELLED" to
     * decide whether the amend button is shown.
     */
    private String orderStatus;

    private ChangeDateActionListener changeDateActionListener;
    /**
     * Kept in a field so that a second price click does not try to add a dialog that is already
     * attached.
     */
    private UnavailableArticleAvailableFromDialogFragment unavailableWithDateDialogFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Both models come from the application object. cartModel tells whether the client cart is
        // already amending an order.
        cartModel = ((BaseDelhaizeApplication) inflater.getContext().getApplicationContext()).
                getModel(CartModel.class);
        orderModel = ((BaseDelhaizeApplication) inflater.getContext().getApplicationContext()).
                getModel(OrderModel.class);

        View parent = inflater.inflate(R.layout.fragment_edit_product_order_list, container, false);

        /*
         * Set up the ErrorView
         */
        ErrorView errorView = (ErrorView) parent.findViewById(R.id.empty_msg);
        // Retry shows the spinner and runs the same load path that onStart uses.
        errorView.setOnRetryClickListener(new ErrorView.OnRetryClickListener() {

            @Override
            public void onRetryClick() {
                displayLoadingView(getView());
                initialiseFragment();
            }

        });

        // Tells the base list fragment which views to switch between for the loading, content and
        // error states.
        setLoadingViewLayoutResource(R.id.listview_progress);
        setContentViewLayoutResource(android.R.id.list);
        setErrorView(errorView);

        // A dialog that the fragment manager restores after recreation comes back without its
        // click listeners. The listener fields of this instance are set on it again so that its
        // buttons keep working.
        DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(DIALOG_TAG_CANCEL_ORDER);
        if (dialogFragment != null) {
            ((DelhaizeBasicDialogFragment) dialogFragment).setPositiveButtonOnClickListener(cancelOrderPositiveListener);
            ((DelhaizeBasicDialogFragment) dialogFragment).setNegativeButtonOnClickListener(cancelOrderNegativeListener);
        }

        TrackingHelper.trackPreviousOrdersPage(getActivity().getApplicationContext());
        return parent;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The spinner stays visible until the order detail arrives and initialiseListContent
        // switches to content or error.
        displayLoadingView(getView());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The order is reloaded on every start, so coming back to this screen shows current data.
        // Edit actions in the header are reset afterwards.
        initialiseFragment();
        if (orderDetailsHeaderView != null)
            orderDetailsHeaderView.resetEditActions();
    }

    /**
     * Cart changes only redraw the rows so that their cart state is current. The adapter is
     * touched from the UI thread because that is where Android views must be changed.
     */
    @Subscribe
    public void cartUpdated(UpdateCartCompleteEvent completeEvent) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (orderProductListAdapter != null)
                    orderProductListAdapter.notifyDataSetChanged();
            }

        });
    }

    @Subscribe
    public void updateCartComplete(UpdateCartFromNetworkEvent completeEvent) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (orderProductListAdapter != null)
                    orderProductListAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Same reload as onStart. onFreezeTimeExpired posts it to the UI thread.
     */
    public void refreshInfo() {
        initialiseFragment();
        if (orderDetailsHeaderView != null) {
            orderDetailsHeaderView.resetEditActions();
        }
    }

    public CartEntry[] getCartEntries() {
        return products;
    }

    /**
     * The header must exist first because both branches below and initialiseListContent use it. On
     * a cache miss the network request is answered by onOrderDetailsRetrieved. On a hit the list
     * is filled right away.
     */
    private void initialiseFragment() {
        initialiseHeaderViewList();
        this.selectedItems = new ArrayList<CartEntry>();

        orderDetail = orderModel.getRetrievedOrderDetailsByCode(orderNumber);

        // If order detail is not found in the model retrieve it from the
        // network
        if (orderDetail == null) {
            orderModel.getOrderDetails(orderNumber);
        } else {
            // The amend button is hidden while the cart is already amending an order and for a
            // cancelled order. Otherwise it is shown.
            orderStatus = orderDetail.getStatus().getCode();
            resetCheckedEntries();
            initialiseListContent(orderDetail);
            if (isAmendOrder()) {
                orderDetailsHeaderView.setBtnAmendOrderVisibility(false);
            } else if (isCancelledOrder()) {
                orderDetailsHeaderView.setBtnAmendOrderVisibility(false);
            } else {
                orderDetailsHeaderView.setBtnAmendOrderVisibility(true);
            }
        }

        // Requested even when the detail was cached, because the freeze time and the total come
        // from the Order, which onOrderLookupComplete delivers.
        orderModel.getOrderFromDisk(orderNumber);
    }

    /**
     * True when the client cart is in amend mode.
     */
    private boolean isAmendOrder() {
        return cartModel.getClientCart().isAmendOrder();
    }

    private boolean isCancelledOrder() {
        return orderStatus.equalsIgnoreCase("CANCELLED");
    }

    /**
     * Cached entries keep their checked flags from an earlier visit. Clearing them keeps the flags
     * in step with the fresh, empty selectedItems.
     */
    private void resetCheckedEntries() {
        CartEntry[] entries = orderDetail.getEntries();
        for (CartEntry cartEntry : entries) {
            if (cartEntry.isChecked()) {
                cartEntry.setChecked(false);
            }
        }
    }

    /**
     * sortEntries is called on orderDetail itself, because sortedList refers to the same object,
     * and the list is then rebuilt from its entries. For example, position 2 uses
     * UNIT_PRICE_COMPARATOR and position 9 falls to DEPARTMENT_COMPARATOR. Nothing happens before
     * a detail is loaded.
     */
    public void sortList(int position) {
        OrderDetail sortedList = orderDetail;
        if (sortedList != null) {
            switch (position) {
                case SORT_PROMOTION:
                    sortedList.sortEntries(CartEntry.PROMOTION_COMPARATOR);
                    break;
                case SORT_PRICE_PIECE:
                    sortedList.sortEntries(CartEntry.PRICE_PIECE_COMPARATOR);
                    break;
                case SORT_PRICE_UNIT:
                    sortedList.sortEntries(CartEntry.UNIT_PRICE_COMPARATOR);
                    break;
                case SORT_BRAND_NAME:
                    sortedList.sortEntries(CartEntry.BRAND_NAME_COMPARATOR);
                    break;
                case SORT_PRODUCT_NAME:
                    sortedList.sortEntries(CartEntry.PRODUCT_NAME_COMPARATOR);
                    break;
                case SORT_DEPARTMENT:
                default:
                    sortedList.sortEntries(CartEntry.DEPARTMENT_COMPARATOR);
                    break;
            }
            orderDetail = sortedList;
            initialiseListContent(orderDetail);
        }
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * Hands the current selection to the detail. orderDetail must be loaded before this is called.
     */
    final void setCheckedItems() {
        orderDetail.setListEntriesChecked(selectedItems);
    }

    /**
     * products is replaced only when the detail has entries. A null detail keeps the previous
     * array, and the error view with "no results" appears only when there is still nothing to
     * show.
     */
    public void initialiseListContent(OrderDetail orderDetail) {
        if (orderDetail != null && orderDetail.getEntries() != null) {
            products = orderDetail.getEntries();
        }

        if (products != null && products.length > 0) {
            // The adapter and its callbacks are built only once. Later calls hand it the current
            // entries, refresh it and show the content view.
            if (orderProductListAdapter == null) {
                // The column count comes from resources, so it can differ with the device
                // configuration.
                int totalColumns = getResources().getInteger(R.integer.product_grid_columns);

                // onProductClickListener is read here, once. A listener set after the adapter
                // exists reaches the header's sort button but not the rows.
                this.orderProductListAdapter = new OrderProductGridAdapter(getActivity(),
                        products, onProductClickListener, orderStatus, totalColumns);
                orderProductListAdapter.setFromList(true);
                orderProductListAdapter.setDisplayDialog(new OrderProductGridAdapter.DisplayDialog() {
                    @Override
                    public void addToList(Product product) {
                        displayAddToListDialog(product);
                    }
                });
                
                orderProductListAdapter.setPriceUnavailableButAvailableFromDateClickListener(
                    new PriceClickUnavailableButAvailableFromDateListener() {
                        public void onPriceClickedOfUnavailableArticle(Product product) {
                            displayUnavailableArticleAvailableFromDateDialog(product);
                        }
                });
                
                orderProductListAdapter.setOrderProductListAdapterEvents(new OrderProductGridAdapter.OrderProductListAdapterEvents() {
                    @Override
                    public void onItemChecked(CartEntry cartEntry) {
                        // The adapter calls this after it toggles the entry's flag. Unchecking
                        // removes the entry, turns off add-to-basket when none are left, and
                        // clears the select-all state and tick. Checking adds the entry and
                        // enables add-to-basket. For example, with 3 products the third check
                        // makes size 3 equal to length 3, and the select-all tick is shown.
                        if (!cartEntry.isChecked()) {
                            selectedItems.remove(cartEntry);
                            if (selectedItems.isEmpty())
                                orderDetailsHeaderView.addSelectedToBasket(false);

                            if (isAllSelected)
                                isAllSelected = false;

                            orderDetailsHeaderView.removeSelectAllTick();
                        } else {
                            selectedItems.add(cartEntry);
                            orderDetailsHeaderView.addSelectedToBasket(true);

                            if (selectedItems.size() == products.length)
                                orderDetailsHeaderView.insertSelectAllTick();
                            else {
                                cartEntry.setChecked(true);
                            }
                        }
                    }
                });
                
                // Done only when the adapter is first built: attach it, then give the header the
                // detail and the order number.
                setListAdapter(this.orderProductListAdapter);
                orderDetailsHeaderView.setOrderDetail(orderDetail);
                orderDetailsHeaderView.setOrderNumberAndUpdateUI(orderNumber);
            } else {
                // Later loads and sorts reuse the adapter and give it the current array.
                orderProductListAdapter.setOrderEntries(products);
                orderProductListAdapter.notifyDataSetChanged();
            }
            displayContentView(getView());

        } else {
            displayErrorView(getString(R.string.mobile___search___mobile___no___results));
        }
    }

    public void initialiseHeaderViewList() {
        // Built only once. It is added before setListAdapter runs, because on older Android
        // versions ListView accepts header views only before an adapter is set.
        if (orderDetailsHeaderView == null) {
            ListView listView = getListView();
            orderDetailsHeaderView = new OrderDetailsHeaderView(getActivity());
            listView.addHeaderView(orderDetailsHeaderView);

            orderDetailsHeaderView.setOnOrderListEventsListener(new OrderDetailsHeaderView.OnOrderListEventsListener() {
                @Override
                public void onSortButtonClicked() {
                    if (onProductClickListener != null) {
                        onProductClickListener.onSortClicked();
                    }
                }

                @Override
                public void selectAllToggle() {
                    selectAll();
                }

                @Override
                public void addSelectedToBasket() {
                    addSelectedItemsToCart();
                }

                @Override
                public void onCancelOrder() {
                    // After the freeze time has passed, the cancel confirmation is replaced by the
                    // freeze-time dialog, whose positive button hides the amend and cancel
                    // buttons.
                    if (isOnFreezeTime()) {
                        View.OnClickListener positiveButtonOnClickListener =
                                view -> freezeTimePositiveClick();
                        OrderDetailsDialogHelper.showFreezeTimeDialog(getActivity(),
                                getFragmentManager(), positiveButtonOnClickListener, DIALOG_TAG_CANCEL_ORDER);
                    } else {
                        showCancelOrderDialog();
                    }
                }

                @Override
                public void onAmendOrder() {
                    // Same freeze-time check as cancel. Otherwise a confirmation dialog is shown,
                    // and its positive button calls amendOrder.
                    if (isOnFreezeTime()) {
                        View.OnClickListener positiveButtonOnClickListener =
                                view -> freezeTimePositiveClick();
                        OrderDetailsDialogHelper.showFreezeTimeDialog(getActivity().getApplication(),
                                getFragmentManager(), positiveButtonOnClickListener, DIALOG_TAG_CANCEL_ORDER);
                    } else {
                        View.OnClickListener positiveButtonOnClickListener =
                                view -> amendOrder();
                        OrderDetailsDialogHelper.showAmendOrderDialog(getActivity().getApplication(),
                                getFragmentManager(), DIALOG_TAG_EDIT_ORDER, orderNumber,
                                positiveButtonOnClickListener);
                    }
                }

                @Override
                public void onSaveToList() {
                    // The checked entries are pushed to the detail before the copy dialog is built
                    // from selectedItems.
                    setCheckedItems();
                    saveOrderItemsToList();
                }
            });
        }
    }

    /**
     * Once the freeze time has passed the order can no longer be changed from here, so both action
     * buttons are hidden.
     */
    final void freezeTimePositiveClick() {
        orderDetailsHeaderView.setBtnAmendOrderVisibility(false);
        orderDetailsHeaderView.setBtnCancelOrderVisibility(false);
    }

    /**
     * Builds one CopyToEntry with the product code and quantity for each selected entry, in
     * selection order. For example, two entries with quantities 1 and 3 give an array of two. With
     * an empty selection no dialog is shown.
     */
    final void saveOrderItemsToList() {
        if (selectedItems.size() > 0) {
            int numEntries = selectedItems.size();
            CopyToEntry[] entriesToCopy = new CopyToEntry[numEntries];
            for (int i=0 ; i<numEntries ; i++) {
                CopyToEntry copyToEntry = new CopyToEntry(selectedItems.get(i).getProduct().getCode(),
                        selectedItems.get(i).getQuantity());
                entriesToCopy[i] = copyToEntry;
            }
            DialogFragment dialogFragment = CopyToListDialogFragment.newInstance(entriesToCopy);
            dialogFragment.show(getFragmentManager(), CopyToListDialogFragment.class.getSimpleName());
        }
    }

    /**
     * DateUtils converts the slot's freeze time to milliseconds, and the result is true only when
     * the current time is later. A missing order, a missing slot or an empty freeze time gives
     * false.
     */
    final boolean isOnFreezeTime() {
        if (order != null && order.getGrocerySlot() != null && !Utils.isEmpty(order.getGrocerySlot().getFreezeTime())) {
            Long freeMills = DateUtils.toDateMillis(getActivity(),
                    order.getGrocerySlot().getFreezeTime());

            if (System.currentTimeMillis() > freeMills) {
                return true;
            }
        }
        return false;
    }

    /**
     * The select-all button switches between checking and unchecking every entry, and the flag
     * records which happens next.
     */
    final void selectAll() {
        if (isAllSelected) {
            uncheckAllListItems();
        } else {
            checkAllListItems();
        }
        isAllSelected = !isAllSelected;
    }

    private void checkAllListItems() {
        checkListItems(true);
        orderDetailsHeaderView.addSelectedToBasket(true);
    }

    private void uncheckAllListItems() {
        checkListItems(false);
        orderDetailsHeaderView.addSelectedToBasket(false);
    }

    /**
     * Puts each selected entry's quantity into the client cart and tracks each addition, in
     * selection order. Null entries are skipped, and an empty selection changes nothing.
     */
    public void addSelectedItemsToCart() {
        CartModel cartModel = ((CartModel) ((BaseDelhaizeApplication) this.getActivity()
                .getApplicationContext()).getModel(CartModel.class));

        if (selectedItems != null) {
            for (CartEntry entry : selectedItems) {
                if (entry != null) {
                    int cartQuantity = entry.getQuantity();
                    cartModel.updateClientCartQuantities(entry.getProduct(),
                            cartQuantity);

                    TrackingHelper.trackAddingPreviousOrderProductToBasket(
                            getActivity().getApplicationContext(),
                            cartQuantity,
                            entry.getProduct());
                }
            }
        }
    }

    /**
     * Sets every entry's flag. When checking, only entries not yet in selectedItems are added, so
     * there are no duplicates. When unchecking, they are removed. The grid is then redrawn.
     */
    private void checkListItems(boolean check) {
        if (products != null) {
            for (CartEntry entry : products) {
                if (entry != null) {
                    entry.setChecked(check);
                    if (check) {
                        if (!selectedItems.contains(entry)) {
                            selectedItems.add(entry);
                        }
                    } else {
                        selectedItems.remove(entry);
                    }
                }
            }
            orderProductListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Disk lookup result. The header is updated only when the order number matches this
     * fragment's, so a reply about another order does not replace its header.
     */
    @Subscribe
    public void onOrderLookupComplete(
            final LookupOrderFromDbCompleteEvent completeEvent) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                order = completeEvent.getOrder();

                if (order != null && order.getOrderNumber() != null && orderNumber != null) {
                    if (orderNumber.equals(order.getOrderNumber())) {
                        orderDetailsHeaderView.setOrder(order);
                        orderDetailsHeaderView.updateUi();
                    }
                }

            }

        });
    }

    /**
     * Errors are told apart by the event class that failed. A failed detail load shows the error
     * view with retry. A failed cancel closes the progress dialog and shows an error dialog.
     */
    @Subscribe
    public void handleNetworkError(NetworkErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetOrderDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    displayErrorView(getString(R.string.mobile___android___connection___error));
                }

            });
        }
        if (Utils.checkErrorEventClassesMatch(errorEvent, CancelOrderCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismissLoadingDialogFragment();
                    displayErrorDialog(getString(R.string.mobile___text___headertext___error),
                            getString(R.string.mobile___android___checkconnection));
                }

            });
        }
    }

    /**
     * Closes any progress dialog, shows the freeze-time dialog, then reloads so that the buttons
     * match the new state.
     */
    @Subscribe
    public void onFreezeTimeExpired(OrderFreezeTimeExpiredEvent event) {
        dismissLoadingDialogFragment();
        View.OnClickListener positiveButtonOnClickListener =
                view -> freezeTimePositiveClick();
        OrderDetailsDialogHelper.showFreezeTimeDialog(getActivity(),
                getFragmentManager(), positiveButtonOnClickListener, DIALOG_TAG_CANCEL_ORDER);
        getActivity().runOnUiThread(this::refreshInfo);
    }

    /**
     * Network reply to the request made in initialiseFragment. The status is read only from a
     * non-null detail, and the amend button follows the same rule as in initialiseFragment.
     */
    @Subscribe
    public void onOrderDetailsRetrieved(final GetOrderDetailsCompleteEvent completeEvent) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                orderDetail = completeEvent.getOrderDetail();

                if (orderDetail != null) {
                    orderStatus = orderDetail.getStatus().getCode();
                }

                initialiseListContent(orderDetail);

                orderDetailsHeaderView.setOrderDetail(orderDetail);
                orderDetailsHeaderView.updateUi();

                if (!isAmendOrder() && !isCancelledOrder()) {
                    orderDetailsHeaderView.setBtnAmendOrderVisibility(true);
                } else {
                    orderDetailsHeaderView.setBtnAmendOrderVisibility(false);
                }
            }
        });
    }

    /**
     * orderDetailsHeaderView is null until the first initialiseFragment, so this setter and
     * setSortButtonEnabled need the fragment to have started.
     */
    public void setAmendOrderBtnVisibility(boolean visible) {
        orderDetailsHeaderView.setBtnAmendOrderVisibility(visible);
    }

    /**
     * Must be called before the first list load, because the adapter keeps the listener it was
     * built with.
     */
    public void setProductClickListener(OnProductClickListener onProductClickListener) {
        this.onProductClickListener = onProductClickListener;
    }

    /**
     * Callbacks to the host for a row click and for the sort button.
     */
    public interface OnProductClickListener {
        void onProductClick(CartEntry cartEntry);

        void onSortClicked();
    }

    /**
     * Shown through the child fragment manager, with the product code under PARAM_PRODUCT_CODE.
     */
    private void displayAddToListDialog(Product product) {
        AddToListDialogFragment dialogFragment = new AddToListDialogFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_PRODUCT_CODE, product.getCode());
        dialogFragment.setArguments(args);
        dialogFragment.show(getChildFragmentManager(), AddToListDialogFragment.class.getSimpleName());
    }

    
    /**
     * A null product does nothing. Any loading dialog is closed first.
     */
    public void displayUnavailableArticleAvailableFromDateDialog(Product product) {
        if(product != null) {
            dismissLoadingDialogFragment();
            // The dialog is created for the clicked product whenever it is not attached. It is
            // shown only when it is not already attached, because adding an attached fragment
            // again throws.
            if (unavailableWithDateDialogFragment == null || !unavailableWithDateDialogFragment.isAdded()) {
                unavailableWithDateDialogFragment = UnavailableArticleAvailableFromDialogFragment.newInstance(product);
            }
            if (!unavailableWithDateDialogFragment.isAdded()) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                unavailableWithDateDialogFragment.show(ft, UnavailableArticleAvailableFromDialogFragment.class.getSimpleName());
            } else {
                // When the dialog is still attached, a loading dialog is shown in its place.
                displayLoadingDialog(null);
            }
        }
    }
    
    /**
     * Book a time slot. The collection point of the cart's grocery slot is
     * used if there is one, otherwise the pick-up store selected in the store
     * picker. If no store is known, the plain book slot action is triggered.
     *
     * @param context the application context
     */
    public void bookSlot(Context context) {
        // Without a listener there is nothing to notify. Both the code and the name are needed for
        // a time change. For example, a slot with a code but no name leads to onBookSlotClicked.
        if (changeDateActionListener != null) {
            Cart cart = cartModel.getClientCart();

            String storeCode;
            String storeName;
            if (cart.getGrocerySlot() != null) {
                storeCode = cart.getGrocerySlot().getCollectionPointCode();
                storeName = cart.getGrocerySlot().getCollectionPointName();

            } else {
                StoreModel storeModel = ((StoreModel) ((BaseDelhaizeApplication) context
                        .getApplicationContext())
                        .getModel(StoreModel.class));
                storeCode = storeModel.getSelectedPickUpStoreId();
                storeName = storeModel.getSelectedPickUpStoreName();
            }

            if ((storeCode != null) && (storeName != null)) {
                changeDateActionListener.onChangeTimeClicked(storeCode, storeName);

            } else {
                changeDateActionListener.onBookSlotClicked();
            }
        }
    }

    public void setChangeDateActionListener(
            ChangeDateActionListener changeDateActionListener) {
        this.changeDateActionListener = changeDateActionListener;
    }

    /**
     * The message depends on the payment type, with its own text for "ONLINE_PAYMENT". The dialog
     * opening is tracked as not confirmed, and the confirmed cancel is tracked in cancelOrder.
     */
    final void showCancelOrderDialog() {
        String title = getString(R.string.mobile___text___order___cancelordertext___title);
        String msg;

        if ("ONLINE_PAYMENT".equals(orderDetail.getPaymentType())) {
            msg = getString(R.string.mobile___text___order___cancel_online_order_text);
        } else {
            msg = getString(R.string.mobile___text___order___cancelordertext);
        }

        DelhaizeBasicDialogFragment cancelDialog = DelhaizeBasicDialogFragment.getInstance(title, msg, NUMBER_OF_BUTTONS);
        cancelDialog.setPositiveButtonOnClickListener(cancelOrderPositiveListener);
        cancelDialog.setNegativeButtonOnClickListener(cancelOrderNegativeListener);
        TrackingHelper.trackCancelOrder(getActivity().getApplicationContext(), false, orderNumber, null);
        cancelDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_CANCEL_ORDER);
    }

    /**
     * Only a confirmation sends the cancel request, and it is tracked before the request.
     */
    private void cancelOrder(boolean cancel) {
        if (cancel) {
            trackCancelOrder();
            orderModel.cancelOrder(getActivity().getApplicationContext(), orderNumber);
        }
    }

    /**
     * The order total is needed for tracking, so nothing is tracked until the disk lookup has
     * filled order.
     */
    private void trackCancelOrder() {
        if (order != null && order.getOrderTotal() != null) {
            TrackingHelper.trackCancelOrder(getActivity().getApplicationContext(),
                    true, orderNumber, String.valueOf(order.getOrderTotal().getValue()));
        }
    }

    /**
     * Kept as fields so that onCreateView can reattach them to a restored cancel dialog. Each
     * listener closes the dialog it finds under the cancel tag.
     */
    private final View.OnClickListener cancelOrderPositiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelOrder(true);
            DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(DIALOG_TAG_CANCEL_ORDER);
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }
    };

    private final View.OnClickListener cancelOrderNegativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelOrder(false);
            DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(DIALOG_TAG_CANCEL_ORDER);
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }
    };
    
    /**
     * Starts the amend through the cart model and tracks it as confirmed.
     */
    final void amendOrder() {
        cartModel.amendOrder(getActivity().getApplicationContext(), orderNumber);
        trackAmendOrder();
    }

    private void trackAmendOrder() {
        TrackingHelper.trackAmendOrderDialog(getActivity().getApplicationContext(),
                true, orderNumber);
    }

    public void setSortButtonEnabled() {
        orderDetailsHeaderView.setSortButtonEnabled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the host's listener so that it is no longer held once the fragment is destroyed.
        this.changeDateActionListener = null;
    }

    /**
     * Starts an amend directly, without the confirmation or the freeze-time check.
     */
    public void initialiseAmendOrder() {
        amendOrder();
    }

}
