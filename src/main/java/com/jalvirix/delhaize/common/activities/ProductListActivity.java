/*
 * Shows catalog products either for a category or for a search by name or barcode, and switches to
 * a single-product detail view when a search returns exactly one product with no filter applied.
 * onCreate registers on the event bus, restores retained fields, then initialiseContents takes
 * either the search path (loadSearch, result handled later in searchComplete) or the category path
 * (bind the list fragment, load products, reapply sort and filter). The current request lives in
 * productListRequestData: loadSearch builds it through CatalogModel and posts it on the bus, and
 * productListRequestDataChanged stores whatever request is posted. Sort and filter callbacks from
 * the filter dialog carry REQUEST_CODE_PRODUCT_LIST_SORT when meant for this list; any other code
 * goes to the superclass.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.facebook.FacebookSdk;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.StoreNavUtils;
import com.jalvirix.delhaize.common.fragments.ProductDetailsFragment;
import com.jalvirix.delhaize.common.fragments.ProductListFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DialogFragmentFactory;
import com.jalvirix.delhaize.common.fragments.dialogs.ProductFilterSortDialogFragment;
import com.jalvirix.delhaize.common.listeners.ChangeDateActionListener;
import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.ProductListRequestData;
import com.jalvirix.delhaize.common.network.api.model.catalog.FacetValue;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductList;
import com.jalvirix.delhaize.common.network.api.model.catalog.Sort;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.catalog.GetCachedProductListRetrievedEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.GetProductListCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.ProductListRequestDataChangedEvent;
import com.jalvirix.delhaize.common.network.otto.lists.AddToListUnavailableEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;

public class ProductListActivity extends NotificationBarActivity implements AdapterView.OnItemSelectedListener, ProductFilterSortDialogFragment.OnFilterSortActionsListener, ProductFilterSortDialogFragment.ProductFilterDialogListener {
    private static final String TAG = ProductListActivity.class.getSimpleName();

    public static final String INTENT_CATEGORY_NAME = "com.jalvirix.delhaize.INTENT_CATEGORY_NAME";
    public static final String INTENT_SUB_CATEGORY_NAME = "com.jalvirix.delhaize.INTENT_SUB_CATEGORY_NAME";
    public static final String INTENT_TOP_CATEGORY_NAME = "com.jalvirix.delhaize.INTENT_TOP_CATEGORY_NAME";
    public static final String INTENT_IS_SEARCH_ACTIVITY = "com.jalvirix.delhaize.INTENT_SEARCHING";
    public static final String INTENT_PRODUCT_CATEGORY = "com.jalvirix.delhaize.INTENT_PRODUCT_LIST_LINK";
    public static final String INTENT_FROM_BARCODE = "com.jalvirix.delhaize.INTENT_FROM_BARCODE";
    public static final String INTENT_HIDE_SEARCH_TITLE = "com.jalvirix.delhaize.INTENT_HIDE_SEARCH_TITLE";
    public static final String INTENT_LAUNCH_FROM_QUICK_ADD = "com.jalvirix.delhaize.INTENT_LAUNCH_RESOURCE";

    /**
     * Size of the retained-state array; indices 0 to 12 below are each used once, so this must
     * stay one more than the highest index.
     */
    private static final int DIMEN_ARRAY_DATA_TO_STORE = 13;
    private static final int OLD_DATA_PRODUCT_LIST_REQUEST_DATA = 0;
    private static final int OLD_DATA_ORIGINAL_LIST_REQUEST_DATA = 1;
    private static final int OLD_DATA_SUB_CATEGORY = 3;
    private static final int OLD_DATA_TOP_CATEGORY = 4;
    private static final int OLD_DATA_IS_SEARCH_ACTIVITY = 5;
    private static final int OLD_DATA_PRODUCT_CATEGORY = 6;
    private static final int OLD_DATA_CATEGORY_NAME = 2;
    private static final int OLD_DATA_FROM_BAR_CODE_SCANNER = 7;
    private static final int OLD_DATA_HIDE_SEARCH_TITLE = 8;
    private static final int OLD_DATA_FILTER_QUERY = 9;
    private static final int OLD_DATA_FILTER = 10;
    private static final int OLD_DATA_SORT = 11;
    private static final int OLD_DATA_FROM_QUICK_ADD = 12;

    private String subCategory;
    private String topCategory;
    private String categoryName;
    private boolean isSearchActivity;
    private String productCategory;
    private boolean fromBarCodeScanner;
    private boolean hideSearchTitle;
    private boolean fromQuickAdd;
    /**
     * Recorded by loadSearch (true for a name search, false for a barcode search) and handed to
     * the fragment in searchComplete.
     */
    private boolean searchByName;

    /**
     * The request currently shown; replaced by loadSearch and by every
     * ProductListRequestDataChangedEvent this activity receives.
     */
    private ProductListRequestData productListRequestData;
    /**
     * The unfiltered request, captured in onProductListRetrieved; clearAllFilters hands it to the
     * fragment to undo filters.
     */
    private ProductListRequestData originalListRequestData;

    private ProductListFragment productListFragment;
    private ProductDetailsFragment productDetailsFragment;

    /**
     * Sort and filter chosen by the user, kept so they survive recreation and are reapplied in
     * initialiseSortAndFilter.
     */
    private Sort sort;
    private String filter;
    private String filterQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration precedes initialiseContents, so the ProductListRequestDataChangedEvent
        // posted by loadSearch also reaches this activity's own subscriber.
        BusProvider.getInstance().register(this);

        // Holds the array built by onRetainCustomNonConfigurationInstance on the previous
        // instance; null on a fresh launch.
        Object[] oldData = (Object[]) getLastCustomNonConfigurationInstance();

        // Restored values win over intent extras because initialiseUi only reads extras while
        // productListRequestData is null.
        if(oldData != null) {
            productListRequestData = (ProductListRequestData) oldData[OLD_DATA_PRODUCT_LIST_REQUEST_DATA];
            originalListRequestData = (ProductListRequestData) oldData[OLD_DATA_ORIGINAL_LIST_REQUEST_DATA];
            categoryName = (String) oldData[OLD_DATA_CATEGORY_NAME];
            subCategory = (String)oldData[OLD_DATA_SUB_CATEGORY];
            topCategory = (String)oldData[OLD_DATA_TOP_CATEGORY];
            // The array holds autoboxed Booleans at these indices, so the unboxing casts succeed.
            isSearchActivity = (boolean)oldData[OLD_DATA_IS_SEARCH_ACTIVITY];
            productCategory = (String)oldData[OLD_DATA_PRODUCT_CATEGORY];
            fromBarCodeScanner = (boolean)oldData[OLD_DATA_FROM_BAR_CODE_SCANNER];
            hideSearchTitle = (boolean)oldData[OLD_DATA_HIDE_SEARCH_TITLE];
            sort = (Sort)oldData[OLD_DATA_SORT];
            filter = (String)oldData[OLD_DATA_FILTER];
            filterQuery = (String)oldData[OLD_DATA_FILTER_QUERY];
            fromQuickAdd = (boolean)oldData[OLD_DATA_FROM_QUICK_ADD];
        }

        super.onCreate(savedInstanceState);
        initialiseContents();
    }

    @Override
    public void runSearch(String query) {
        // A new query always switches to name search: the barcode flag is reset so loadSearch
        // takes the name branch, with categoryName as the search term.
        isSearchActivity = true;
        categoryName = query;
        subCategory = null;
        fromBarCodeScanner = false;
        updateSearchResultDetails(null);
        dismissKeyboardFromSearch();

        // clearFilters with request code REQUEST_CODE_PRODUCT_LIST_SORT dereferences
        // productListFragment, so filters are only cleared once the fragment has been bound.
        if (productListFragment != null) {
            // REQUEST_CODE_PRODUCT_LIST_SORT is the request code that onSortSelected, onFilterSet
            // and clearFilters handle on this screen; any other code is passed to super.
            clearAllFilters(REQUEST_CODE_PRODUCT_LIST_SORT);
        }

        // When a previous request exists, loadSearch carries its sort, filter and filter query
        // into the new name search.
        initialiseSearch();
    }

    @Override
    protected void initialiseUi() {
        super.initialiseUi();

        Intent intent = getIntent();

        // Restore the data ONLY if it wasn't retrieved from the app saved state
        // (to avoid overwriting existing more up-to-date model data with data from old intents)
        if (productListRequestData == null) {
            categoryName = intent.getStringExtra(INTENT_CATEGORY_NAME);
            subCategory = intent.getStringExtra(INTENT_SUB_CATEGORY_NAME);
            topCategory = intent.getStringExtra(INTENT_TOP_CATEGORY_NAME);
            isSearchActivity = intent.getBooleanExtra(INTENT_IS_SEARCH_ACTIVITY, false);
            productCategory = intent.getStringExtra(INTENT_PRODUCT_CATEGORY);
            fromBarCodeScanner = intent.getBooleanExtra(INTENT_FROM_BARCODE, false);
            hideSearchTitle = intent.getBooleanExtra(INTENT_HIDE_SEARCH_TITLE, false);
            fromQuickAdd = intent.getBooleanExtra(INTENT_LAUNCH_FROM_QUICK_ADD, false);
        }
    }

    @Override
    public Object[] onRetainCustomNonConfigurationInstance() {
        Object data[] = new Object[DIMEN_ARRAY_DATA_TO_STORE];
        data[OLD_DATA_PRODUCT_LIST_REQUEST_DATA] = productListRequestData;
        data[OLD_DATA_ORIGINAL_LIST_REQUEST_DATA] = originalListRequestData;
        data[OLD_DATA_CATEGORY_NAME] = categoryName;
        data[OLD_DATA_SUB_CATEGORY] = subCategory;
        data[OLD_DATA_TOP_CATEGORY] = topCategory;
        data[OLD_DATA_IS_SEARCH_ACTIVITY] = isSearchActivity;
        data[OLD_DATA_PRODUCT_CATEGORY] = productCategory;
        data[OLD_DATA_FROM_BAR_CODE_SCANNER] = fromBarCodeScanner;
        data[OLD_DATA_HIDE_SEARCH_TITLE] = hideSearchTitle;
        data[OLD_DATA_SORT] = sort;
        data[OLD_DATA_FILTER] = filter;
        data[OLD_DATA_FILTER_QUERY] = filterQuery;
        data[OLD_DATA_FROM_QUICK_ADD] = fromQuickAdd;

        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this result code reloads the category products; other results are left to the
        // superclass.
        if (resultCode == StoreNavUtils.RESULT_CODE_USE_NAV_UTILS_END) {
            initialiseCatalogProducts();
        }
    }

    private void initialiseContents() {
        // In search mode the search term doubles as productCategory, which setupFragmentData
        // passes to the fragment.
        if (isSearchActivity) {
            productCategory = categoryName;
        }

        // The search path binds no fragment here; searchComplete binds it when the first result
        // arrives. The category path binds it first because the next two calls use
        // productListFragment.
        if (isSearchActivity) {
            initialiseSearch();
        } else {
            initialiseListFragments();
            initialiseCatalogProducts();
            initialiseSortAndFilter();
        }
    }

    /**
     * Binds the fragment placed in the layout under product_list_fragment; if it is absent,
     * productListFragment stays null and no listeners are set.
     */
    private void initialiseListFragments() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.product_list_fragment);

        if (frag != null) {
            productListFragment = (ProductListFragment) frag;
            // A tapped row opens the product detail screen through displayProductDetails.
            productListFragment.setProductListFragmentListener(
                    new ProductListFragment.ProductListFragmentListener() {
                        @Override
                        public void onProductSelected(int productPosition) {
                            displayProductDetails(productPosition);
                        }
                    }
            );
            // Slot buttons in the list are routed to the inherited handlers for changing or
            // booking a delivery slot.
            productListFragment.setChangeDateActionListener(new ChangeDateActionListener() {
                @Override
                public void onChangeTimeClicked(String storeCode, String storeName) {
                    handleChangeSlotClicked(storeCode, storeName);
                }

                @Override
                public void onBookSlotClicked() {
                    handleBookSlotClick();
                }
            });
            setupFragmentData();
        }
    }

    /**
     * Requires productListFragment to be bound. When a request already exists, the fragment gets
     * the original request before the current one and then refreshes with them.
     */
    private void setupFragmentData() {
        productListFragment.setProductListData(isSearchActivity, categoryName, productCategory, hideSearchTitle, fromQuickAdd);

        if (productListRequestData != null) {
            productListFragment.setOriginalListRequestData(originalListRequestData);
            productListFragment.setProductListRequestData(productListRequestData);
            productListFragment.refreshListContent();
        }
    }

    private void initialiseSortAndFilter() {
        // The sort is reapplied only when its string form is non-empty and the fragment is bound.
        if (sort != null) {
            if (!Utils.isEmpty(sort.toString()) && productListFragment != null) {
                productListFragment.changeSort(sort);
            }
        }

        // A stored filter is reapplied together with its query, as onFilterSet would.
        if (!Utils.isEmpty(filter)) {
            productListFragment.setFilter(this, filter, filterQuery);
        }
    }

    @Override
    public void initialiseFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    @Subscribe
    public void productListRequestDataChanged(ProductListRequestDataChangedEvent event) {
        this.productListRequestData = event.getProductListRequestData();
    }

    @Subscribe
    public void onProductListRetrieved(GetCachedProductListRetrievedEvent event) {
        // Cached product list is a not-filtered one.
        if (productListRequestData.getFilter() == null) {
            if (productListFragment != null) {
                productListFragment.setOriginalListRequestData(productListRequestData);
            }

            this.originalListRequestData = productListRequestData;
        }
    }

    @Subscribe
    public void searchComplete(GetProductListCompleteEvent event) {
        // Bus events may be delivered off the main thread, so all view changes are posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ignores completions while not in search mode and results that are not searches.
                if (isSearchActivity && event.isSearch()) {
                    if (productListFragment == null) {
                        initialiseListFragments();
                    }

                    // A single hit without a filter shows the detail view instead of the list. For
                    // example, a search returning 1 product opens its details, one returning 3
                    // shows the list, and a filtered search with 1 hit still shows the list.
                    if (event.getProductList().getProducts().length == 1 && Utils.isEmpty(filter)) {
                        // Reuses a detail fragment added by an earlier search instead of adding
                        // another to the container.
                        productDetailsFragment = findProductDetailsFragment();

                        if (productDetailsFragment == null) {
                            showProductDetailsFragment(event.getProductList().getProducts()[0]);
                        } else {
                            productDetailsFragment.updateProductDetail(event.getProductList().getProducts()[0]);
                        }
                        findViewById(R.id.product_detail_nav_button).setVisibility(View.VISIBLE);

                        if (productListFragment != null) {
                            productListFragment.setVisibility(View.GONE);
                        }
                    } else {
                        findViewById(R.id.product_detail_nav_button).setVisibility(View.GONE);
                        productListFragment.setVisibility(View.VISIBLE);
                        // Passes the current request so the search result details match what is
                        // listed.
                        updateSearchResultDetails(productListRequestData);
                    }

                    productListFragment.setRequestType(searchByName);
                }
            }
        });
    }

    private void getCacheSearchProductListData() {
        CatalogModel catalogModel = (CatalogModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(CatalogModel.class);

        if (productListRequestData != null) {
            catalogModel.getCachedProductList(productListRequestData);
        }
    }

    private ProductDetailsFragment findProductDetailsFragment() {
        return (ProductDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.product_details_fragment_container);
    }

    private void showProductDetailsFragment(Product product) {
        // Builds the detail fragment from the product's category id name and code.
        ProductDetailsFragment productDetailFragment = ProductDetailsFragment.newInstance(
                product.getCategoryIDName(),
                product.getCode()
        );
        addFragmentToContainer(R.id.product_details_fragment_container, productDetailFragment);
        // Runs the add at once, so findProductDetailsFragment on the next completed search finds
        // this fragment and updates it.
        getSupportFragmentManager().executePendingTransactions();
    }

    private void updateDetailFragmentBySearchResult(Product product) {
        productDetailsFragment.updateProductDetail(product);
    }

    /**
     * Asks the list fragment to load products for productCategory; also used by onActivityResult
     * to reload. Requires productListFragment to be bound.
     */
    public void initialiseCatalogProducts() {
        productListFragment.loadProductListData(productCategory);
    }

    private void initialiseSearch() {
        loadSearch(fromBarCodeScanner, categoryName);
    }

    public void loadSearch(boolean fromBarcodeScanner, String searchTerm) {
        // CatalogModel is fetched from the application's model registry.
        CatalogModel catalogModel = (CatalogModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(CatalogModel.class);

        // A barcode search looks the term up as an EAN number; a name search keeps the previous
        // request's sort, filter and filter query, so a sort chosen for one search also applies to
        // the next.
        if (fromBarcodeScanner) {
            searchByName = false;
            productListRequestData = catalogModel.searchForProductViaEanNumber(searchTerm);
        } else {
            searchByName = true;

            if (productListRequestData != null) {
                productListRequestData = catalogModel.searchForProductViaName(searchTerm,
                        productListRequestData.getSort(),
                        productListRequestData.getFilter(),
                        productListRequestData.getFilterQuery());
            } else {
                productListRequestData = catalogModel.searchForProductViaName(searchTerm, null, null, null);
            }
        }

        // The new request is announced even before any results arrive.
        reportDoingRequest();
    }

    private void reportDoingRequest() {
        // Posts synchronously to registered subscribers, this activity included, which stores the
        // request via productListRequestDataChanged.
        BusProvider.getInstance().post(new ProductListRequestDataChangedEvent(productListRequestData));
    }

    private void displayProductDetails(int productPosition) {
        ProductList productList = productListFragment.getProductList();

        if (productList != null) {
            Product[] products = productList.getProducts();
            // Positions past the end are ignored; for example, position 5 in a 3-product list
            // opens nothing.
            if (productPosition < products.length) {
                Product product = products[productPosition];

                String productCode = product.getCode();
                String categoryCode = productList.getCategoryCode();
                // The detail screen receives every code in the list so it can move between
                // products.
                String[] navigationProductCodes = getNavigationProductCodes();
                ProductDetailActivity.startProductDetailActivity(this, categoryCode, productCode, navigationProductCodes);
            }
        }
    }

    /**
     * Returns product codes in list order, an empty array for an empty list, or null when no
     * fragment or list is available.
     */
    private String[] getNavigationProductCodes() {
        String[] navigationProductCodes = null;
        if (productListFragment != null && (productListFragment.getProductList() != null)) {
            Product[] products = productListFragment.getProductList().getProducts();

            int numProducts = products.length;
            navigationProductCodes = new String[numProducts];
            for (int i = 0; i < numProducts; i++) {
                Product product = products[i];
                navigationProductCodes[i] = product.getCode();
            }
        }
        return navigationProductCodes;
    }

    @Override
    protected void onSessionChanged(SessionState prevSessionState) {
        super.onSessionChanged(prevSessionState);

        // After a session change, the display flags and current request are handed to the fragment
        // again.
        setupFragmentData();
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_products_list;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void handlePromptDialogs() {
        BaseDelhaizeApplication app = (BaseDelhaizeApplication) getApplication();
        UserModel userModel = ((UserModel) app.getModel(UserModel.class));
        if (NetworkRequest.hasNetworkConnection(this)) {
            if (app.canShowLoginPromptDialog() && !userModel.isLoggedIn()) {
                showLoginPromptDialog();
            }
        }
    }

    @Override
    public void onSortSelected(Sort sort, int pos, int requestCode) {
        // Only the product-list request code is handled here. Choosing the sort the current
        // request already uses does nothing, and nothing is stored while no request exists.
        if (requestCode == REQUEST_CODE_PRODUCT_LIST_SORT) {
            if (productListRequestData != null && !sort.getCode().equals(productListRequestData.getSort())) {
                this.sort = sort;
                productListFragment.changeSort(sort);
            }
        } else {
            super.onSortSelected(sort, pos, requestCode);
        }
    }

    @Override
    public void onFilterSet(Context context, String filter, String filterQuery, int requestCode) {
        if (requestCode == REQUEST_CODE_PRODUCT_LIST_SORT) {
            // Stored so the filter survives recreation before it is applied by the fragment.
            this.filter = filter;
            this.filterQuery = filterQuery;
            productListFragment.setFilter(context, filter, filterQuery);
        } else {
            super.onFilterSet(context, filter, filterQuery, requestCode);
        }
    }

    @Override
    public void clearFilters(Context context, ProductListRequestData originalRequestData, int requestCode) {
        // Filter fields are cleared for every request code, before the code decides who resets the
        // view.
        this.filter = null;
        this.filterQuery = null;

        if (requestCode == REQUEST_CODE_PRODUCT_LIST_SORT) {
            // Restores the unfiltered request captured in onProductListRetrieved; it stays null
            // until an unfiltered list has been reported.
            productListFragment.clearFilters(context, originalRequestData);
        } else {
            super.clearFilters(context, originalRequestData, requestCode);
        }
    }

    @Override
    public void onFilterClick(FacetValue facetValue, String facetGroupName, boolean checked, int requestCode) {
        // The facet's name becomes the filter label and its query string the filter query; both go
        // through onFilterSet, the same path as the dialog.
        String filter = facetValue.getName();
        String filterQuery = facetValue.getQuery().getQuery();

        onFilterSet(this, filter, filterQuery, requestCode);
    }

    @Override
    public void clearAllFilters(int requestCode) {
        clearFilters(this, originalListRequestData, requestCode);
    }

    @Override
    public void enableSortButton(int requestCode) {
        // Do nothing here.
    }

    @Subscribe
    public void addToListUnavailable(AddToListUnavailableEvent event) {
        // Shows the error dialog about adding to a list while not logged in, tagged with the
        // dialog's class name.
        DelhaizeBasicDialogFragment dialog = DialogFragmentFactory.getErrorAddToListNotLoggedInDialog(this);
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    @Subscribe
    public void noInternetError(NoInternetErrorEvent errorEvent) {
        // Only errors raised for a product-list request are handled. The list is made visible
        // again because a single-result search may have hidden it, and then the fragment shows its
        // error state.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetProductListCompleteEvent.class)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (productListFragment != null) {
                        productListFragment.setVisibility(View.VISIBLE);
                        productListFragment.handleNoInternetError();
                    }
                }
            });
        }
    }

    @Subscribe
    public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent) {
        // Same handling as noInternetError, for a timed-out product-list request.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetProductListCompleteEvent.class)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (productListFragment != null) {
                        productListFragment.setVisibility(View.VISIBLE);
                        productListFragment.handleRequestTimeoutError();
                    }
                }
            });
        }
    }

    @Subscribe
    public void unknownError(UnknownErrorEvent errorEvent) {
        // Same handling as noInternetError, for an unknown failure of a product-list request.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetProductListCompleteEvent.class)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (productListFragment != null) {
                        productListFragment.setVisibility(View.VISIBLE);
                        productListFragment.handleUnknownError();
                    }
                }
            });
        }
    }
}
