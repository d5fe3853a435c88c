/*
 * Shows one order's entries through a product list fragment declared in the layout, and wires that
 * fragment's callbacks to product detail, sorting and delivery slot handling. The order number and
 * amend flag come from extras set by the static getIntent factories, and onNewIntent replaces the
 * order number. Otto events for cancelled or amended orders are handled on the UI thread. Sort
 * results come back through onSortSelected, matched by the request code the dialog was opened
 * with.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.fragments.OrderDetailProductListFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.ProductFilterSortDialogFragment;
import com.jalvirix.delhaize.common.listeners.ChangeDateActionListener;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;
import com.jalvirix.delhaize.common.network.api.model.catalog.Sort;
import com.jalvirix.delhaize.common.network.otto.cart.AmendOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.orders.CancelOrderCompleteEvent;
import com.squareup.otto.Subscribe;

public class OrderDetailActivity extends BaseDelhaizeActivity implements ProductFilterSortDialogFragment.OnFilterSortActionsListener,
                                                                         ProductFilterSortDialogFragment.ProductFilterDialogListener {

  /**
   * Keys are prefixed with the canonical class name, so they cannot clash with another screen's
   * extras.
   */
  public static final String INTENT_ORDER_NUMBER = OrderDetailActivity.class.getCanonicalName() + ".intent_order_number";
  public static final String INTENT_AMEND_ORDER_ORIGIN_PRICE = OrderDetailActivity.class.getCanonicalName() + ".intent_amend_order_origin_price";
  /**
   * Written only by the four-argument getIntent and read once in initialiseFragments.
   */
  private static final String INTENT_AMEND_ORDER = OrderDetailActivity.class.getCanonicalName() + ".intent_amend_order";
  /**
   * Taken from the layout rather than created here, so the layout must declare
   * R.id.edit_orders_product_list_fragment.
   */
  private OrderDetailProductListFragment orderDetailProductListFragment;
  private String orderNumber;
  /**
   * Starts empty and is passed to the sort dialog as the current choice; it is updated only for
   * reservation-sort results.
   */
  private String selectedSortCode = "";

  @Override
  protected void initialiseUi() {
    super.initialiseUi();
    initialiseFragments();
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  private void initialiseFragments() {
    // The no-argument getIntent() is Activity's own, not the static factories below. The amend
    // flag reads as false when the extra is absent.
    Bundle args = getIntent().getExtras();
    orderNumber = args.getString(INTENT_ORDER_NUMBER);
    boolean shouldAmendOrder = args.getBoolean(INTENT_AMEND_ORDER);

    orderDetailProductListFragment = (OrderDetailProductListFragment) getSupportFragmentManager().findFragmentById(R.id.edit_orders_product_list_fragment);
    orderDetailProductListFragment.setOrderNumber(orderNumber);
    orderDetailProductListFragment.setProductClickListener(new OrderDetailProductListFragment.OnProductClickListener() {
      @Override
      public void onProductClick(CartEntry productClicked) {
        if (productClicked != null) {
          ProductDetails product = productClicked.getProduct();
          String productCode = product.getCode();
          String categoryCode = product.getCategoryIDName();
          // Passing every entry's code lets the detail screen step through the order, e.g. entries
          // A, B, C with B clicked enable both previous and next.
          String[] navigationProductCodes = getNavigationProductCodes();
          ProductDetailActivity.startProductDetailActivity(OrderDetailActivity.this, categoryCode, productCode, navigationProductCodes);
        }
      }

      @Override
      public void onSortClicked() {
        // Opens the dialog with filtering off and only sorting shown.
        showProductSortDialogFragment(false, true);
      }
    });

    orderDetailProductListFragment.setChangeDateActionListener(new ChangeDateActionListener() {
      @Override
      public void onChangeTimeClicked(String storeCode, String storeName) {
        OrderDetailActivity.this.handleChangeSlotClicked(storeCode, storeName);
      }

      @Override
      public void onBookSlotClicked() {
        OrderDetailActivity.this.handleBookSlotClick();
      }
    });
    // Amend mode starts only when the launching intent asked for it; onNewIntent does not re-read
    // this flag.
    if (shouldAmendOrder) {
      orderDetailProductListFragment.initialiseAmendOrder();
    }
  }

  /**
   * @return list of the product codes in the list
   */
  private String[] getNavigationProductCodes() {
    // Stays null when the fragment or its entries are missing; ProductDetailActivity then disables
    // both navigation buttons.
    String[] navigationProductCodes = null;
    if (orderDetailProductListFragment != null && orderDetailProductListFragment.getCartEntries() != null) {
      CartEntry[] cartEntries = orderDetailProductListFragment.getCartEntries();
      final int numCartEntries = cartEntries.length;
      navigationProductCodes = new String[numCartEntries];
      // The result is index-aligned with the fragment's entries, so navigation order matches list
      // order.
      for (int i = 0; i < numCartEntries; i++) {
        CartEntry cartEntry = cartEntries[i];
        navigationProductCodes[i] = cartEntry.getProduct().getCode();
      }
    }
    return navigationProductCodes;
  }

  private void showProductSortDialogFragment(boolean isFilterClicked, boolean showOnlySortFunctionality) {
    // The id REQUEST_CODE_RESERVATION_SORT must match the check in onSortSelected, otherwise the
    // sort goes to the base class.
    DialogFragment dialogFragment =
        ProductFilterSortDialogFragment.newInstance(isFilterClicked, showOnlySortFunctionality, selectedSortCode, REQUEST_CODE_RESERVATION_SORT);
    // The tag is the dialog's simple class name.
    dialogFragment.show(getSupportFragmentManager(), ProductFilterSortDialogFragment.class.getSimpleName());
  }

  @Subscribe
  public void onOrderCancelled(final CancelOrderCompleteEvent completeEvent) {
    // The Toast and finish run on the UI thread, whatever thread the event is posted on.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Cancellations of other orders are ignored, so only the screen showing the cancelled
        // order closes.
        if (orderNumber.equals(completeEvent.getOrderNumber())) {
          Toast.makeText(OrderDetailActivity.this, getString(R.string.mobile___account___orderhistory___order___ordercanceled), Toast.LENGTH_SHORT).show();
          finish();
        }
      }
    });
  }

  @Subscribe
  public void amendOrderComplete(final AmendOrderCompleteEvent completeEvent) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // After an amend, the basket and amend header are refreshed and the amend button is
        // hidden, so the order cannot be amended twice from this screen.
        updateBasket();
        refreshAmendHeaderVisibility();
        orderDetailProductListFragment.setAmendOrderBtnVisibility(false);
      }
    });
  }


  @Override
  protected int getActivityLayoutResource() {
    return R.layout.activity_edit_orders;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Reached when an intent is delivered to the existing instance; the fragment gets the new
    // number and reloads.
    super.onNewIntent(intent);
    Bundle args = intent.getExtras();
    orderNumber = args.getString(INTENT_ORDER_NUMBER);
    orderDetailProductListFragment.setOrderNumber(orderNumber);
    orderDetailProductListFragment.refreshInfo();
  }

  /**
   * Besides building the intent, this stores the order number and value in DelhaizePreferences as
   * soon as it is called.
   */
  public static Intent getIntent(Context context, String orderNumber, float orderValue, boolean amendOrder) {
    Intent intent = new Intent(context, OrderDetailActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra(INTENT_ORDER_NUMBER, orderNumber);
    intent.putExtra(INTENT_AMEND_ORDER_ORIGIN_PRICE, orderValue);
    intent.putExtra(INTENT_AMEND_ORDER, amendOrder);
    DelhaizePreferences.setKeyOrderNumber(context, orderNumber);
    DelhaizePreferences.setKeyOrderValue(context, orderValue);
    return intent;
  }

  public static Intent getIntent(Context context, String orderNumber, float orderValue) {
    // Opens the order without starting amend mode.
    return getIntent(context, orderNumber, orderValue, false);
  }

  @Override
  public void onSortSelected(Sort sort, int position, int id) {
    // Only results tagged with the code used in showProductSortDialogFragment sort this list; any
    // other id goes to the base class.
    if (id == REQUEST_CODE_RESERVATION_SORT) {
      selectedSortCode = sort.getCode();
      orderDetailProductListFragment.sortList(position);
    } else {
      super.onSortSelected(sort, position, id);
    }
  }

  @Override
  public void enableSortButton(int id) {
    // The id is ignored, so any dialog's request re-enables this fragment's sort button.
    orderDetailProductListFragment.setSortButtonEnabled();
  }
}
