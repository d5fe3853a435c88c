package com.jalvirix.delhaize.common.activities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.view.MenuItem;
import com.facebook.FacebookSdk;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.StoreNavUtils;
import com.jalvirix.delhaize.common.fragments.ProductDetailsFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DialogFragmentFactory;
import com.jalvirix.delhaize.common.network.otto.lists.AddToListUnavailableEvent;
import com.squareup.otto.Subscribe;

/**
 * Specific UI for product detail.
 *
 * @see BaseDelhaizeActivity
 */
public class ProductDetailActivity extends NotificationBarActivity implements View.OnClickListener {

  private static final String TAG = ProductDetailActivity.class.getSimpleName();

  /**
   * Extra to indicate the {@link String} product category.
   */
  public static final String INTENT_PRODUCT_CATEGORY = "com.jalvirix.delhaize.INTENT_PRODUCT_CATEGORY";

  /**
   * Extra to indicate the {@link String} product code.
   */
  public static final String INTENT_PRODUCT_CODE = "com.jalvirix.delhaize.INTENT_PRODUCT_CODE";

  /**
   * Extra to indicate the {@link String} array of navigation product codes.
   */
  public static final String INTENT_PRODUCT_NAVIGATION_ITEMS = "com.jalvirix.delhaize.INTENT_PRODUCT_NAVIGATION_ITEMS";

  /**
   * The button navigate to previous product.
   */
  private Button previousProductButton;

  /**
   * The button navigate to next product.
   */
  private Button nextProductButton;

  /**
   * The current product category.
   */
  private String productCategory;

  /**
   * The current product code.
   */
  private String productCode;

  /**
   * List of product codes to navigate through.
   */
  private String[] navigationItems;

  public static void startProductDetailActivity(Context context,
                                                String productCategory,
                                                String productCode,
                                                String[] navigationProductCodes) {

    Intent intent = new Intent(context, ProductDetailActivity.class);
    intent.putExtra(INTENT_PRODUCT_CATEGORY, productCategory);
    intent.putExtra(INTENT_PRODUCT_CODE, productCode);
    intent.putExtra(INTENT_PRODUCT_NAVIGATION_ITEMS, navigationProductCodes);
    context.startActivity(intent);

  }

  @Override
  public void initialiseFacebook() {
    // The Facebook SDK is set up with the application context here.
    FacebookSdk.sdkInitialize(getApplicationContext());
  }

  /**
   * @see BaseDelhaizeActivity#initialiseUi()
   */
  @Override
  protected void initialiseUi() {
    super.initialiseUi();
    // setData must come before initialiseNavigationProduct and initialiseFragments, since both
    // read the fields it fills.
    disableDrawerIndicator();
    setData();

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    initialiseNavigationProduct();
    initialiseFragments();

    // Clears the action bar title.
    setTitle("");
  }

  /**
   * @see BaseDelhaizeActivity#getActivityLayoutResource()
   */
  @Override
  protected int getActivityLayoutResource() {
    return R.layout.activity_product_details;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only this specific result code triggers a reload of the product details; other results are
    // ignored.
    if (resultCode == StoreNavUtils.RESULT_CODE_USE_NAV_UTILS_END) {
      // reload the product details
      ProductDetailsFragment productDetailsFragment = findProductDetailsFragment();
      if (productDetailsFragment != null) {
        productDetailsFragment.getProductDetails();
      }
    }
  }

  /**
   * Hook when selecting an option on the action bar.
   *
   * @param item the selected option
   * @return true if the selection was handled
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    final int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      // Home finishes this screen with a custom transition instead of navigating up to a parent.
      finish();
      overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
      result = true;
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  /**
   * Set the action listener to the object of navigation product.
   */
  private void initialiseNavigationProduct() {
    previousProductButton = (Button) findViewById(R.id.previous_product_button);
    previousProductButton.setOnClickListener(this);

    nextProductButton = (Button) findViewById(R.id.next_product_button);
    nextProductButton.setOnClickListener(this);

    configureNavigationProduct();
  }

  /**
   * Set "previous" and "next" button enabled state.
   * Both buttons are disabled if the navigationItems is missing, empty or there is only one product.
   * "previous" button is enabled if the product is not the first one in the list.
   * "next" button is enabled if the product is not the last one in the list.
   */
  private void configureNavigationProduct() {
    // Example: list [A, B, C] with current B enables both buttons; with A only next is enabled. A
    // null list disables both.
    boolean enabledPreviousBtn = (navigationItems != null && !isFirstNavigationItem(productCode, navigationItems));
    previousProductButton.setEnabled(enabledPreviousBtn);

    boolean enabledNextBtn = (navigationItems != null && !isLastNavigationItem(productCode, navigationItems));
    nextProductButton.setEnabled(enabledNextBtn);
  }

  /**
   * Set data for the activity using intent extras.
   * These intent extras have been set {@link #startProductDetailActivity(Context, String, String, String[])}
   */
  private void setData() {
    Intent intent = getIntent();
    productCategory = intent.getStringExtra(INTENT_PRODUCT_CATEGORY);
    productCode = intent.getStringExtra(INTENT_PRODUCT_CODE);
    navigationItems = intent.getStringArrayExtra(INTENT_PRODUCT_NAVIGATION_ITEMS);

    Log.d(TAG, "*******************");
    Log.d(TAG, "productCategory = " + productCategory);
    Log.d(TAG, "productCode = " + productCode);
    Log.d(TAG, "*******************");
  }

  /**
   * Initialise the fragments for this view.
   */
  private void initialiseFragments() {
    ProductDetailsFragment existingFragment = findProductDetailsFragment();
    // After recreation the fragment manager restores the fragment, so one is added only when
    // absent to avoid duplicates.
    if (existingFragment == null) {
      showProductDetailsFragment();
    }
  }

  /**
   * Get ProductDetailsFragment if it exists, or null if not found.
   *
   * @return the ProductDetailsFragment, or null
   */
  private ProductDetailsFragment findProductDetailsFragment() {
    return (ProductDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.product_details_fragment_container);
  }

  private void showProductDetailsFragment() {
    ProductDetailsFragment productDetailsFragment = ProductDetailsFragment.newInstance(productCategory, productCode);
    addFragmentToContainer(R.id.product_details_fragment_container, productDetailsFragment);
    // Runs the add at once so findProductDetailsFragment returns the new fragment straight away.
    getSupportFragmentManager().executePendingTransactions();
  }

  /**
   * Check if the productCode is the first one from list.
   *
   * @param productCode    the product to be checked.
   * @param navigationItem List of products.
   * @return True if (navigationItem is empty) OR (navigationItem contains one product) OR (productCode is the first item in navigationItem)
   */
  private boolean isFirstNavigationItem(String productCode, String[] navigationItem) {
    int size = navigationItem.length;
    // Empty and one-item lists count as both first and last.
    return ((size == 0) || (size == 1) || navigationItem[0].equals(productCode));
  }

  /**
   * Check if the productCode is the last one from list.
   *
   * @param productCode    the product to be checked.
   * @param navigationItem List of products.
   * @return True if (navigationItem is empty) OR (navigationItem contains one product) OR (productCode is the last item in navigationItem).
   */
  private boolean isLastNavigationItem(String productCode, String[] navigationItem) {
    int size = navigationItem.length;
    return ((size == 0) || (size == 1) || navigationItem[size - 1].equals(productCode));
  }

  /**
   * Example: [A, B, C] with current B gives A. Returns null when the current code is first, the
   * only one, or absent.
   */
  private String getPreviousProductCode(String productCode, String[] navigationItems) {
    if (!isFirstNavigationItem(productCode, navigationItems)) {

      for (int i = 0; i < navigationItems.length; i++) {
        String productCodeTmp = navigationItems[i];
        if (productCodeTmp.equals(productCode)) {
          // i is at least 1 here, because the first item was ruled out above.
          return navigationItems[i - 1];
        }
      }
    }

    return null;
  }

  /**
   * Example: [A, B, C] with current B gives C. Returns null when the current code is last, the
   * only one, or absent.
   */
  private String getNextProductCode(String productCode, String[] navigationItems) {
    if (!isLastNavigationItem(productCode, navigationItems)) {

      for (int i = 0; i < navigationItems.length; i++) {
        String productCodeTmp = navigationItems[i];
        if (productCodeTmp.equals(productCode)) {
          // i is below the last index here, because the last item was ruled out above.
          return navigationItems[i + 1];
        }
      }
    }

    return null;
  }

  /**
   * Shows the previous product in the navigation list.
   */
  public void onPreviousProductClick() {
    String previousProductCode = getPreviousProductCode(productCode, navigationItems);
    // set new current product code
    updateProductCodeIntentExtra(previousProductCode);
    // Buttons are refreshed after the code changes, so they reflect the new position.
    configureNavigationProduct();
    // The new fragment replaces the shown details for the new product code.
    showProductDetailsFragment();
  }

  /**
   * Shows the next product in the navigation list.
   */
  public void onNextProductClick() {
    String nextProductCode = getNextProductCode(productCode, navigationItems);
    // set new current product code
    updateProductCodeIntentExtra(nextProductCode);
    configureNavigationProduct();
    showProductDetailsFragment();
  }

  private void updateProductCodeIntentExtra(String productCode) {
    this.productCode = productCode;
    Intent intent = getIntent();
    // Written back into the activity's intent so later reads of the extras, such as setData, see
    // the product now shown.
    intent.putExtra(INTENT_PRODUCT_CODE, productCode);
  }

  /**
   * Call the requested methods for the click action on the associated button.
   * {@link #onPreviousProductClick()} and {@link #onNextProductClick()}
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.previous_product_button) {
      onPreviousProductClick();
    } else if (v.getId() == R.id.next_product_button) {
      onNextProductClick();
    }
  }

  @Subscribe
  public void addToListUnavailable(AddToListUnavailableEvent event) {
    // Shown when adding to a list is not possible, using the dialog for users who are not logged
    // in.
    DelhaizeBasicDialogFragment dialog = DialogFragmentFactory.getErrorAddToListNotLoggedInDialog(this);
    dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
  }

}
