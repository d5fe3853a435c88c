/*
 * Shows the products of one user list through the ListProductListFragment held in the layout's
 * product list container, and forwards product clicks, sort dialog callbacks and price clicks to
 * that fragment or to other screens. Each handler looks the fragment up again and skips its work
 * when none is attached. The last chosen sort code is kept in selectedSortCode and passed into
 * every new sort dialog. Any ListRemovedEvent posted on the Otto bus closes the screen.
 */
package com.jalvirix.delhaize.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.StoreNavUtils;
import com.jalvirix.delhaize.common.adapters.MyListProductListGridAdapter;
import com.jalvirix.delhaize.common.fragments.ListProductListFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.ProductFilterSortDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.UnavailableArticleAvailableFromDialogFragment;
import com.jalvirix.delhaize.common.listeners.PriceClickUnavailableButAvailableFromDateListener;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.Sort;
import com.jalvirix.delhaize.common.network.api.model.user.ListEntry;
import com.jalvirix.delhaize.common.network.otto.lists.ListRemovedEvent;
import com.squareup.otto.Subscribe;

/**
 * An Activity that shows the products of one user list.
 *
 */
public class ListDetailActivity extends BaseDelhaizeActivity implements MyListProductListGridAdapter.OnProductClickListener,
        ProductFilterSortDialogFragment.OnFilterSortActionsListener, ProductFilterSortDialogFragment.ProductFilterDialogListener, PriceClickUnavailableButAvailableFromDateListener {

    /**
     * Intent extra used to send a List ID to this Activity.
     */
    public static final String USER_LIST_ID_EXTRA = "USER_LIST_ID_EXTRA";

    /**
     * Empty until a sort arrives with REQUEST_CODE_MY_LIST_SORT, then holds that Sort's code so
     * the next dialog opens on it.
     */
    private String selectedSortCode = "";

    /**
     * Returns null when no fragment sits in the container, so every caller checks for null before
     * use.
     */
    private ListProductListFragment findListProductListFragment() {
        return (ListProductListFragment) getSupportFragmentManager().findFragmentById(R.id.product_list_fragment_container);
    }

    /**
     * Reloads the list's products when a started activity returns the result code
     * StoreNavUtils.RESULT_CODE_USE_NAV_UTILS_END.
     *
     * @param requestCode The request code the activity was started with.
     * @param resultCode The result code returned by the activity.
     * @param data The data returned by the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this result code reloads the list; any other result leaves the shown products as
        // they are.
        if (resultCode == StoreNavUtils.RESULT_CODE_USE_NAV_UTILS_END) {
            ListProductListFragment listProductListFragment = findListProductListFragment();
            if (listProductListFragment != null) {
                listProductListFragment.requestData();
            }
        }
    }

    public void showProductSortDialogFragment(boolean isFilterClicked, boolean showOnlySortFunctionality) {

        // The request code makes the dialog's choice come back to onSortSelected here instead of
        // to the base class.
        DialogFragment dialogFragment = ProductFilterSortDialogFragment.newInstance(isFilterClicked, showOnlySortFunctionality, selectedSortCode, REQUEST_CODE_MY_LIST_SORT);
        dialogFragment.show(getSupportFragmentManager(), ProductFilterSortDialogFragment.class.getSimpleName());
    }

    @Override
    protected void initialiseUi() {
        super.initialiseUi();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_list_detail;
    }

    /**
     * Resets the activity result to cancelled whenever the activity pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so any result set before the last pause is replaced by cancelled.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onSortSelected(Sort sort, int position, int requestCode) {
        // Sorts requested with any other code belong to the base class and are passed on
        // unchanged.
        if (requestCode==REQUEST_CODE_MY_LIST_SORT) {
            selectedSortCode = sort.getCode();
            ListProductListFragment listProductListFragment = findListProductListFragment();

            if (listProductListFragment != null) {
                // The fragment sorts by the chosen position in the sort options, while the code
                // stored above is only used to preselect the dialog.
                listProductListFragment.sortList(position);
            }
        } else
            super.onSortSelected(sort, position, requestCode);
    }


    @Override
    public void enableSortButton(int requestCode) {
        // The requestCode argument is not used, so the sort button is enabled for any request.
        ListProductListFragment listProductListFragment = findListProductListFragment();
        if (findListProductListFragment() != null) {
            listProductListFragment.setSortButtonEnabled();
        }
    }

    @Override
    public void onPriceClickedOfUnavailableArticle(Product product) {
        UnavailableArticleAvailableFromDialogFragment unavailableWithDateDialogFragment = UnavailableArticleAvailableFromDialogFragment.newInstance(product);
        unavailableWithDateDialogFragment.show(getSupportFragmentManager(), UnavailableArticleAvailableFromDialogFragment.class.getSimpleName());
    }

    @Override
    public void onProductClick(ListEntry entryClicked) {
        if (entryClicked != null) {
            Product product = entryClicked.getProduct();

            String categoryCode = product.getCategoryIDName();
            String productCode = product.getCode();

            // May be null when the fragment or its user list is missing, and is passed on as it
            // is.
            String[] navigationProductCodes = getNavigationProductCodes();

            ProductDetailActivity.startProductDetailActivity(this, categoryCode, productCode, navigationProductCodes);
        }
    }

    /**
     * Builds one product code per list entry in list order, so entries for products A, B and C
     * give {A, B, C}; returns null when the fragment or its user list is absent.
     */
    private String[] getNavigationProductCodes() {

        String[] navigationProductCodes = null;
        ListProductListFragment fragment = findListProductListFragment();
        if (fragment != null && fragment.getUserList() != null) {
            ListEntry[] listEntries = findListProductListFragment().getUserList().getEntries();
            final int numListEntries = listEntries.length;
            navigationProductCodes = new String[numListEntries];
            for (int i = 0; i < numListEntries; i++) {
                ListEntry listEntry = listEntries[i];
                navigationProductCodes[i] = listEntry.getProduct().getCode();
            }
        }
        return navigationProductCodes;
    }

    @Subscribe
    public void listRemoved(ListRemovedEvent event) {
        // The event is not compared with the list shown here, so removing any list closes this
        // screen.
        finish();
    }

}
