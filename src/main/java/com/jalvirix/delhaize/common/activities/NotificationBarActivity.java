/*
 * Base for activities shown inside the search bar wrapper layout, turning search text into a
 * product list launch. runSearch hides the keyboard and then starts the product list screen in
 * search mode. updateSearchResultDetails passes request data to the product list fragment, doing
 * nothing when the current layout has none. Subclasses supply their own content layout.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Intent;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.ProductListFragment;
import com.jalvirix.delhaize.common.network.ProductListRequestData;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.utils.ViewUtils;

/**
 * Base activity wrapped in the search bar layout, handling the search requests made from it.
 */
public abstract class NotificationBarActivity extends BaseDelhaizeActivity {

  /**
   * Get the product list fragment if it exists, or null if not found.
   *
   * @return the product list fragment, or null
   */
  protected ProductListFragment getSearchScanFragment() {
    return (ProductListFragment) getSupportFragmentManager().findFragmentById(R.id.product_list_fragment);
  }

  /**
   * The lookup is repeated on each call, so a screen without the product list fragment just skips
   * the message.
   */
  protected void updateSearchResultDetails(ProductListRequestData requestData) {
    ProductListFragment fragment = getSearchScanFragment();
    if (fragment != null) {
      fragment.setSearchResultsMessage(requestData);
    }
  }

  @Override
  protected int getWrapperId() {
    // Every subclass is wrapped in the search bar layout.
    return R.layout.searchbar_wrapper;
  }

  @Override
  protected int getActivityLayoutResource() {
    return 0;
  }

  private void showProductDetails(Product product) {
    String productCode = product.getCode();
    String categoryCode = product.getCategoryIDName();
    // With a single code, ProductDetailActivity sees a one-item list and disables both its
    // previous and next buttons.
    String[] navigationProductCodes = new String[] { productCode };
    ProductDetailActivity.startProductDetailActivity(this, categoryCode, productCode, navigationProductCodes);
  }

  protected void dismissKeyboardFromSearch() {
    ViewUtils.closeKeyboard(this);
  }

  @Override
  public void runSearch(String name) {
    dismissKeyboardFromSearch();

    Intent intent = new Intent(this, ProductListActivity.class);
    // CLEAR_TOP drops any activities above an existing product list in the task, so repeated
    // searches do not stack list screens.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // The searching flag makes the query go to the list screen as a search term rather than as a
    // category.
    intent.putExtra("com.jalvirix.delhaize.INTENT_SEARCHING", true);
    intent.putExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME", name);
    startActivity(intent);
  }
}
