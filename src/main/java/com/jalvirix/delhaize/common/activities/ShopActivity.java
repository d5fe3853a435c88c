/*
 * Hosts the catalog grid fragment and turns its selections into navigation to the sub-category,
 * promotions and product-list screens. initialiseUi wires up the fragment listener. The login
 * prompt check runs both there and on every resume, on phones only.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Intent;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.ProductGridFragment;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;

/**
 * Shop screen showing the catalog in a {@link ProductGridFragment}.
 */
public class ShopActivity extends NotificationBarActivity {
	private ProductGridFragment productGridFragment;

	@Override
	protected void initialiseUi() {
		super.initialiseUi();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Tablets skip the login prompt, both here and in onResume.
		if(!isTablet) {
			handlePromptDialogs();
		}
		initialiseCatalogFragment();
	}

    @Override
    protected void onResume() {
    	if(!isTablet) {
    		handlePromptDialogs();
    	}
        super.onResume();
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_shop;
    }
    
    private void handlePromptDialogs() {
    	BaseDelhaizeApplication app = (BaseDelhaizeApplication) getApplication();
        UserModel userModel = app.getModel(UserModel.class);
        // The prompt needs a network connection, the application's permission to show it and a
        // logged-out user. If any of these is missing, nothing is shown.
        if ( NetworkRequest.hasNetworkConnection(this)) {
        	if (app.canShowLoginPromptDialog() && !userModel.isLoggedIn()) {
				showLoginPromptDialog();
			}
        }
    }
    
    
	void initialiseCatalogFragment() {
		// The fragment is looked up by id in the activity layout, so the layout returned by
		// getActivityLayoutResource must contain product_grid_fragment.
		productGridFragment = (ProductGridFragment) getSupportFragmentManager().findFragmentById(R.id.product_grid_fragment);
		productGridFragment.setProductGridFragmentListener(new ProductGridFragment.ProductGridFragmentListener() {

			@Override
			public void subCategorySelected(String subCategoryName, String nonLocalisedSubCategoryName, int subCategoryPosition) {
				// Start subcategory activity
				Intent intent = new Intent(ShopActivity.this, SubCategoryActivity.class);
				// The sub-category screen receives the non-localised name and the sub-category's
				// position.
				intent.putExtra("com.jalvirix.delhaize.INTENT_ACTIVITY_TITLE_NON_LOCALIZED", nonLocalisedSubCategoryName);
				intent.putExtra("com.jalvirix.delhaize.INTENT_SUB_CATEGORY", subCategoryPosition);
				startActivity(intent);
			}

			@Override
			public void promotionsSelected() {
				// Promotions reuse the product list in search mode, with this fixed keyword passed
				// as the category name.
				String quickSearchKeyword = "promotions";

				Intent intent = new Intent(ShopActivity.this, ProductListActivity.class);
				// CLEAR_TOP closes any activities above an existing ProductListActivity in the
				// task instead of stacking another one over them.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("com.jalvirix.delhaize.INTENT_SEARCHING", true);
				intent.putExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME", quickSearchKeyword);
				startActivity(intent);
				
			}

			@Override
			public void goToProductList(String categoryName, ProductGroupCategory subCategory) {
				// The intent carries the sub-category's raw name as the top category, its
				// localised name for display, its category code as the list link, and the parent
				// categoryName.
				String localisedSubCategory = subCategory.getCategoryLocalizedName(ShopActivity.this);
				String productListLink = subCategory.getCategoryCode();
				String topCategory=subCategory.getName();

				Intent intent = new Intent(ShopActivity.this, ProductListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("com.jalvirix.delhaize.INTENT_TOP_CATEGORY_NAME",topCategory );
				intent.putExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME", categoryName);
				intent.putExtra("com.jalvirix.delhaize.INTENT_SUB_CATEGORY_NAME", localisedSubCategory);
				intent.putExtra("com.jalvirix.delhaize.INTENT_PRODUCT_LIST_LINK", productListLink);
				startActivity(intent);
			}

		});
	}
}
