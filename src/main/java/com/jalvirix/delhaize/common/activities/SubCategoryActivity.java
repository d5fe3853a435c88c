/*
 * Hosts a category gallery and a subcategory list and opens the product list for a tapped
 * subcategory. Picking a gallery item records its localised name in category and refills the list
 * fragment with that item; tapping a list entry then launches ProductListActivity with the
 * recorded name alongside the entry's own names and code. Both fragments come from the layout and
 * are wired in initialiseUi.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Intent;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.SubCategoryGalleryFragment;
import com.jalvirix.delhaize.common.fragments.SubCategoryListFragment;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;

public class SubCategoryActivity extends NotificationBarActivity{

    public static final String INTENT_SUB_CATEGORY = "com.jalvirix.delhaize.INTENT_SUB_CATEGORY";
    public static final String INTENT_ACTIVITY_TITLE_NON_LOCALIZED = "com.jalvirix.delhaize.INTENT_ACTIVITY_TITLE_NON_LOCALIZED";

    /**
     * Kept as a field because the gallery callback refills it with a newly selected category.
     */
    private SubCategoryListFragment subCategoryListFragment;
    private SubCategoryGalleryFragment subCategoryGalleryFragment;
    /**
     * Localised name of the last gallery selection; stays null until categorySelected runs, and is
     * sent as the category name extra.
     */
    private String category;

    @Override
    protected void initialiseUi() {
        super.initialiseUi();
        initialiseListFragment();
        // Must run after initialiseListFragment, since the gallery callback dereferences
        // subCategoryListFragment.
        initialiseGalleryFragment();
    }

    private void initialiseListFragment() {

        subCategoryListFragment = (SubCategoryListFragment) getSupportFragmentManager().findFragmentById(R.id.sub_category_list);

        subCategoryListFragment.setSubCategoryListEvents(new SubCategoryListFragment.SubCategoryListEvents() {
            @Override
            public void displayProductList(final ProductGroupCategory productGroupCategory) {
                showProductList(productGroupCategory);
            }
        });

        addFragmentToContainer(R.id.sub_category_list, subCategoryListFragment);
    }

    private void initialiseGalleryFragment() {
        subCategoryGalleryFragment =
                (SubCategoryGalleryFragment)
                        getSupportFragmentManager()
                                .findFragmentById(R.id.sub_category_gallery);

        subCategoryGalleryFragment.setSubCategoryEvents(new SubCategoryGalleryFragment.SubCategoryEvents() {
            @Override
            public void categorySelected(final ProductGroupCategory module) {
                category = module.getCategoryLocalizedName(SubCategoryActivity.this);
                subCategoryListFragment.initialiseListContents(module);
            }

            @Override
            public void categoryGalleryItemChanged(final ProductGroupCategory[] newCategories) {
                //Do nothing.
            }
        });

        addFragmentToContainer(R.id.sub_category_gallery, subCategoryGalleryFragment);
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_sub_category;
    }

    private void showProductList(final ProductGroupCategory module) {
        final String moduleTitle = module.getCategoryLocalizedName(this);
        // The category code is what the product list receives as its link extra.
        final String url = module.getCategoryCode();
        final String topCatName = module.getName();
        final Intent intent = new Intent(this, ProductListActivity.class);
        // With CLEAR_TOP an existing product list in the task is reused with the screens above it
        // closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("com.jalvirix.delhaize.INTENT_TOP_CATEGORY_NAME", topCatName);
        intent.putExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME", category);
        intent.putExtra("com.jalvirix.delhaize.INTENT_SUB_CATEGORY_NAME", moduleTitle);
        intent.putExtra("com.jalvirix.delhaize.INTENT_PRODUCT_LIST_LINK", url);
        startActivity(intent);
    }
}
