/*
 * Shows a product grid for a category or a search and keeps it in step with events on the Otto
 * bus. Each load, sort, filter or retry call gets a new ProductListRequestData from CatalogModel.
 * reportDoingRequest then posts that request and shows the loader. A GetProductListCompleteEvent
 * makes the fragment ask CatalogModel for the cached list. That list comes back as
 * GetCachedProductListRetrievedEvent and passes through setProductListData, which builds the
 * adapter once per request, and through productListRetrieved, which fills the search header. Cart
 * events copy stock flags onto the shown products and redraw the rows. The views and models are
 * set in onCreateView, so most public methods work only after it has run.
 */
package com.jalvirix.delhaize.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.activities.ProductListActivity;
import com.jalvirix.delhaize.common.adapters.ProductListGridAdapter;
import com.jalvirix.delhaize.common.fragments.dialogs.AddToListDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.ProductFilterSortDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.UnavailableArticleAvailableFromDialogFragment;
import com.jalvirix.delhaize.common.listeners.ChangeDateActionListener;
import com.jalvirix.delhaize.common.listeners.PriceClickUnavailableButAvailableFromDateListener;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.ProductListRequestData;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductList;
import com.jalvirix.delhaize.common.network.api.model.catalog.Sort;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.GetCachedProductListRetrievedEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.GetProductListCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.ProductListRequestDataChangedEvent;
import com.jalvirix.delhaize.common.sharedprefs.PrevViewedProductsPreferences;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.views.ErrorView;
import com.jalvirix.delhaize.common.views.LoadingView;
import com.squareup.otto.Subscribe;

/**
 * Implements View.OnClickListener for the header's sort and filter buttons, which onCreateView
 * wires to this fragment.
 */
public class ProductListFragment extends BaseListFragment implements View.OnClickListener {

    /**
     * Request kinds kept in lastNetworkAction, so that retryLastRequest can repeat the same kind
     * of request after an error.
     */
    public static final int REQUEST_GET_PRODUCT_LIST = 0;
    public static final int REQUEST_PRODUCT_SEARCH_VIA_NAME = 1;
    public static final int REQUEST_PRODUCT_SEARCH_VIA_EAN = 2;

    /**
     * View states used by setState; the same values are also passed to the filter/sort dialog's
     * setState.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_SHOW_CONTENT = 1;
    public static final int STATE_DISPLAY_ERROR = 2;

    private static final String TAG = ProductListFragment.class.getSimpleName();

    private ProductListFragmentListener productListFragmentListener;
    /**
     * Starts at 0, which is REQUEST_GET_PRODUCT_LIST. loadProductListData sets it back to that
     * value, and setRequestType switches it to one of the two search kinds.
     */
    protected int lastNetworkAction;
    private ChangeDateActionListener changeDateActionListener;
    /**
     * Holds the title passed to setProductListData. For the two search retries it is also used as
     * the search text and shown in the loading message.
     */
    private String categoryName;
    /**
     * Compared with "promotions" through equals in the click and page tracking, so it must be
     * non-null before a search result is clicked or tracked.
     */
    private String productCategory;
    /**
     * Holds -1 until an add-to-list button is clicked; displayAddToListFragment uses it directly
     * as an index into the product array.
     */
    private int positionSelected = -1;
    private TextView mCategoryTitle;
    private TextView mSearchResultTitle;
    private TextView searchMesageThree;
    private View separatorViewedProducts;
    private TextView searchPrevViewedProducts;
    private ListView mListView;
    private ViewGroup mHeaderContainer;

    @SuppressWarnings("FieldCanBeLocal")
    private RelativeLayout parent;
    private LoadingView loadingView;
    @SuppressWarnings("FieldCanBeLocal")
    private ErrorView errorView;
    private boolean isSearchList;
    /**
     * Set to true once the adapter has been built for the current request, and cleared by
     * reportDoingRequest. A repeated cached-list event for the same request therefore does not
     * rebuild the grid.
     */
    private boolean productsAdded;

    ImageView sortButton;
    ImageView filterButton;

    /**
     * Static, so every instance of this fragment shares it and it outlives any one fragment.
     * productListRetrieved fills the search header only while it is non-null.
     */
    private static String lastSearchTerm = null;
    private ProductListRequestData lastSearchRequestData;

    private CatalogModel catalogModel;
    private DatabaseModel dbModel;
    /**
     * The last non-null list received. The filter/sort dialog, the add-to-list dialog and the
     * tracking read their data from it.
     */
    private ProductList workingProductList;
    private ProductListRequestData originalListRequestData;
    /**
     * Kept between clicks so that a dialog that is still added is reused rather than shown a
     * second time.
     */
    private UnavailableArticleAvailableFromDialogFragment unavailableWithDateDialogFragment = null;
    /**
     * The request in force. Each CatalogModel call and each ProductListRequestDataChangedEvent
     * replaces it, and incoming lists are matched against it.
     */
    private ProductListRequestData productListRequestData;
    private boolean hideSearchTitle;
    private Product product;
    private ProductListGridAdapter listAdapter;
    /**
     * Set by onPriceClickedInAnonymousUser to one more than the count the adapter reports.
     */
    private int productNum;
    private boolean fromQuickAdd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * parent exists only after onCreateView, so this must not be called earlier.
     */
    public void setVisibility(int visibility) {
        parent.setVisibility(visibility);
    }

    public interface ProductListFragmentListener {
        void onProductSelected(int position);
    }

    public void setProductListFragmentListener(ProductListFragmentListener listener) {
        productListFragmentListener = listener;
    }

    public void setChangeDateActionListener(ChangeDateActionListener changeDateActionListener) {
        this.changeDateActionListener = changeDateActionListener;
    }

    /**
     * Touches header views, so it must run after onCreateView. A category list shows the header
     * with the category title and hides the search texts. A search list only shows or hides the
     * search title, following hideSearchTitle.
     */
    public void setProductListData(boolean isSearchList, String activityTitle, String productCategory, boolean hideSearchTitle, boolean fromQuickAdd) {
        this.isSearchList = isSearchList;
        this.categoryName = activityTitle;
        this.productCategory = productCategory;
        this.hideSearchTitle = hideSearchTitle;
        this.fromQuickAdd = fromQuickAdd;
        if (isSearchList) {
            productCategory = activityTitle;
            if (hideSearchTitle) {
                mSearchResultTitle.setVisibility(View.GONE);
            } else {
                mSearchResultTitle.setVisibility(View.VISIBLE);
            }
        } else {
            mHeaderContainer.setVisibility(View.VISIBLE);
            mSearchResultTitle.setVisibility(View.GONE);
            searchMesageThree.setVisibility(View.GONE);
            mCategoryTitle.setText(categoryName);
        }
        Log.d(TAG, "activityTitle:" + activityTitle);
        Log.d(TAG, "isSearchList:" + isSearchList);
        Log.d(TAG, "productCategory:" + productCategory);
        Log.d(TAG, "activityTitle:" + activityTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without being attached to container; the fragment manager attaches
        // the returned view itself.
        parent = (RelativeLayout) inflater.inflate(R.layout.fragment_product_list_grid, container, false);
        loadingView = (LoadingView) parent.findViewById(R.id.loading_view);

        mListView = (ListView) parent.findViewById(android.R.id.list);
        // The header is inflated without a parent and added as a non-selectable header, so clicks
        // on it are not reported as item clicks. It is added here, before setProducts installs an
        // adapter.
        mHeaderContainer = (ViewGroup) inflater.inflate(R.layout.product_list_header_layout, null);
        mCategoryTitle = (TextView) mHeaderContainer.findViewById(R.id.title_category);
        mSearchResultTitle = (TextView) mHeaderContainer.findViewById(R.id.search_result_title);
        searchMesageThree = (TextView) mHeaderContainer.findViewById(R.id.search_message_3);
        separatorViewedProducts = mHeaderContainer.findViewById(R.id.products_viewed_separator);
        searchPrevViewedProducts = (TextView) mHeaderContainer.findViewById(R.id.search_message_prev_viewed_products);
        mListView.addHeaderView(mHeaderContainer, null, false);

        sortButton = (ImageView) mHeaderContainer.findViewById(R.id.sort_button);
        filterButton = (ImageView) mHeaderContainer.findViewById(R.id.filter_button);

        // Both models come from the application object. The request methods and
        // setHistoryIfSearchNoResults use them, so those methods also depend on onCreateView
        // having run.
        catalogModel = (CatalogModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(CatalogModel.class);
        dbModel = (DatabaseModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(DatabaseModel.class);
        sortButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        // Registers the ids of the loading, error and list views with BaseListFragment.
        setLoadingViewLayoutResource(R.id.loading_view);
        setErrorViewLayoutResource(R.id.error_view);
        setContentViewLayoutResource(android.R.id.list);

        // The fragment opens in the loading state, which lasts until a matching list builds the
        // adapter.
        setState(STATE_LOADING);
        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // listAdapter stays null until the first list is shown; notifying it re-binds the visible
        // rows from the adapter's current data.
        if(null != listAdapter) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing until a list has arrived. filtersVisible is true from the filter button and
     * false from the sort button. The tag lets getProductFilterSortDialogFragment find the dialog
     * later. The category code is set only when the list holds at least one product, taken from
     * the first product.
     */
    private void showProductFilterDialogFragment(boolean filtersVisible) {
        if (workingProductList != null) {
            ProductFilterSortDialogFragment productFilterSortDialogFragment = ProductFilterSortDialogFragment
                    .newInstance(filtersVisible, false, workingProductList.getSelectedSortCode(),
                            BaseDelhaizeActivity.REQUEST_CODE_PRODUCT_LIST_SORT);
            productFilterSortDialogFragment.setFacets(workingProductList.getFacets());
            productFilterSortDialogFragment.setSorts(workingProductList.getSorts(), workingProductList.getSelectedSortCode());
            productFilterSortDialogFragment.show(getFragmentManager(),
                    ProductFilterSortDialogFragment.class.getSimpleName());
            if (workingProductList.getProducts().length > 0) {
                productFilterSortDialogFragment.setCategoryCode(workingProductList.getProducts()[0].getCategories());
            }
        }
    }

    /**
     * Returns null when no dialog with this tag is currently held by the fragment manager.
     */
    private ProductFilterSortDialogFragment getProductFilterSortDialogFragment() {
        return (ProductFilterSortDialogFragment) getFragmentManager().findFragmentByTag(
                ProductFilterSortDialogFragment.class.getSimpleName());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.filter_button) {
        	onFilterClicked();
        } else if (view.getId() == R.id.sort_button) {
        	onSortClicked();
        }
    }

    public void onFilterClicked(){
    	showProductFilterDialogFragment(true);
    }
    
    public void onSortClicked(){
    	showProductFilterDialogFragment(false);
    }

    /**
     * Search lists get a search-specific no-internet text. Any open filter/sort dialog is also put
     * into its error state, so it does not stay stuck on loading.
     */
    public void handleNoInternetError() {
        if(isSearchList){
            displayErrorFragment(R.string.mobile___search___nointernet___message);
        } else {
            displayErrorFragment(R.string.mobile___no_connection);
        }
        ProductFilterSortDialogFragment productFilterSortDialogFragment = getProductFilterSortDialogFragment();
        if (productFilterSortDialogFragment != null) {
            productFilterSortDialogFragment.setState(STATE_DISPLAY_ERROR);
        }
    }

    /**
     * Shows the same no-connection text as a category list without internet, and puts any open
     * filter/sort dialog into its error state.
     */
    public void handleRequestTimeoutError() {
        displayErrorFragment(R.string.mobile___no_connection);
        ProductFilterSortDialogFragment productFilterSortDialogFragment = getProductFilterSortDialogFragment();
        if (productFilterSortDialogFragment != null) {
            productFilterSortDialogFragment.setState(STATE_DISPLAY_ERROR);
        }
    }

    public void handleUnknownError() {
        // For searches, connectivity is checked again, so that an unknown error caused by a lost
        // connection shows the search no-internet text instead of the general error.
        if (isSearchList && !NetworkRequest.hasNetworkConnection(getActivity().getApplicationContext())) {
            displayErrorFragment(R.string.mobile___search___nointernet___message);
        } else {
            displayErrorFragment(R.string.mobile___general_connection_error);
        }
        ProductFilterSortDialogFragment productFilterSortDialogFragment = getProductFilterSortDialogFragment();
        if (productFilterSortDialogFragment != null) {
            productFilterSortDialogFragment.setState(STATE_DISPLAY_ERROR);
        }
    }

    /**
     * Receives a product list request and sets productListRequestData to the value received
     *
     * @param event
     */
    @Subscribe
    public void productListRequestDataChanged(ProductListRequestDataChangedEvent event) {
        // reportDoingRequest posts this event too, so a request made here also arrives back
        // through this handler.
        productListRequestData = event.getProductListRequestData();
    }

    @Subscribe
    public void getCachedProductListRetreived(GetCachedProductListRetrievedEvent event) {
        setProductListData(getActivity(), event.getProductList());
        if (listAdapter != null) {
            listAdapter.updateProducts(workingProductList);
        }
    }

    @Subscribe
    public void getProductListComplete(GetProductListCompleteEvent event) {
        if (event.isSearch()) {
            if (event.isUpdating()) {
                updateSearchProductList(getActivity(), productListRequestData);
            } else {
                getCacheProductListData(true);
            }

        } else if (event.filtersApplied()) {
            // The filtered flag is written onto the shared request object before the cached list
            // is requested.
            productListRequestData.setFilter(true);
            if (event.isUpdating()) {
                updateProductList(getActivity(), productListRequestData);
            } else {
                getCacheProductListData(false);
            }
        } else {
            if (event.isUpdating()) {
                updateProductList(getActivity(), productListRequestData);
            } else {
                getCacheProductListData(false);
            }
        }
    }

    @Subscribe
    public void updateCartComplete(UpdateCartCompleteEvent completeEvent) {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshProductList();
                }
            });
        }
    }

    @Subscribe
    public void updateCartComplete(UpdateCartFromNetworkEvent completeEvent) {
        // dbModel is null before onCreateView, so the model is then fetched straight from the
        // application.
        DatabaseModel model = dbModel != null ? dbModel : (DatabaseModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext())
                .getModel(DatabaseModel.class);
        CartEntry[] cartEntries = completeEvent.getCart().getEntries();
        model.updateCartEntries(completeEvent.getCart().getEntries());
        // Holds the product of each cart entry at the same index. It is final so the Runnable can
        // read it after this method returns.
        final Product products[] = new Product[cartEntries.length];
        // Example: for cart entries for products A and B, products becomes [A, B]. These products
        // are stored in the database as well as the cart entries.
        for (int i = 0; i < cartEntries.length; i++) {
            products[i] = cartEntries[i].getProduct();
        }
        model.addProducts(products);
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Products are matched by code. Example: the cart holds A and B, and the
                        // grid shows A and C. Only A's in-stock flag is overwritten with the flag
                        // from the cart.
                        for (Product prodServer : products) {
                            if (listAdapter != null) {
                                for (Product productAdapter : listAdapter.getProducts()) {
                                    if (productAdapter.getCode().equals(prodServer.getCode())) {
                                        productAdapter.getStock().setInStock(prodServer.getStock().isInStock());
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                    refreshProductList();
                }
            });
        }
    }

    /**
     * Turns the string resource id into text and hands it to displayErrorMessage.
     */
    private void displayErrorFragment(int message) {
        displayErrorMessage(getString(message));
    }

    protected void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * loadingView is used without a null check, while the list and error views are checked because
     * errorView is only created in displayErrorMessage. A state outside the three constants
     * changes nothing.
     */
    protected void setState(int state) {
        switch (state) {
            case STATE_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                if (mListView != null) {
                    mListView.setVisibility(View.GONE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                break;

            case STATE_SHOW_CONTENT:
                loadingView.setVisibility(View.GONE);
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (mListView != null) {
                    mListView.setVisibility(View.VISIBLE);
                }
                break;

            case STATE_DISPLAY_ERROR:
                loadingView.setVisibility(View.GONE);
                if (mListView != null) {
                    mListView.setVisibility(View.GONE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * Records the request kind for retry, then posts the category request. The loading text is
     * cleared so that no earlier search text remains.
     */
    public void loadProductListData(String categoryCode) {
        lastNetworkAction = REQUEST_GET_PRODUCT_LIST;
        productListRequestData = catalogModel.getProductList(categoryCode);
        reportDoingRequest();
        setLoadingMessage(null);
        setState(STATE_LOADING);
    }

    /**
     * Passing null clears the text, which both loadProductListData and retryLastRequest rely on.
     */
    public void setLoadingMessage(String loadingText) {
        loadingView.setLoadingText(loadingText);
    }

    /**
     * Creates an adapter for the products and shows it in the list.
     *
     * @param context
     * @param productList
     */

    public void setProducts(Context context, final ProductList productList, final ProductListRequestData productListRequestData) {
        setProductList(productList);
        if (productList != null) {
            int totalColumns = getResources().getInteger(R.integer.product_grid_columns);
            listAdapter = new ProductListGridAdapter(context, productList, productListRequestData, totalColumns, isSearchList);
            listAdapter.setOnListItemClickListener(new OnListItemClickListener() {

                @Override
                public void onListItemClick(int position) {
                    if (productListFragmentListener != null) {
                        productListFragmentListener.onProductSelected(position);
                    }
                    // Tracks the click only for requests with a search term outside the promotions
                    // category. It reports the total from the current list's pagination.
                    if (!Utils.isEmpty(productListRequestData.getSearchTerm()) && !productCategory.equals("promotions")) {
                        TrackingHelper.trackSearchResultClicked(getActivity().getApplicationContext(),
                                productListRequestData.getSearchTerm(), getProductList().getPagination().getTotalResults());
                    }
                }

                @Override
                public void onAddToListButtonClick(int position) {
                    // Stored before the dialog is built, because displayAddToListFragment reads
                    // the index from this field.
                    positionSelected = position;
                    displayAddToListFragment(workingProductList);
                }

                @Override
                public void onPriceClickedOfUnavailableArticle(Product product) {
                    displayUnavailableArticleAvailableFromDateDialog(product);
                }

                @Override
                public void onPriceClickedInAnonymousUser(Product product, int productsNum) {
                    ProductListFragment.this.product = product;
                    // Example: an adapter count of 2 stores 3.
                    productNum = productsNum + 1;
                }
            });

            // A second route to the same dialog: the adapter's price listener also opens the
            // availability dialog for an unavailable article.
            listAdapter.setPriceClickListener(new PriceClickUnavailableButAvailableFromDateListener() {
                @Override
                public void onPriceClickedOfUnavailableArticle(Product product) {
                    displayUnavailableArticleAvailableFromDateDialog(product);
                }
            });
            mListView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
            setState(STATE_SHOW_CONTENT);
        }
    }

    /**
     * Repeats the current request with the same category, term, type, sort and filters and a null
     * final argument. The loader comes from reportDoingRequest.
     */
    public void refreshListContent() {
        productListRequestData = catalogModel.getProductList(
                productListRequestData.getCategoryCode(),
                productListRequestData.getSearchTerm(),
                productListRequestData.getSearchType(),
                productListRequestData.getSort(),
                productListRequestData.getFilter(),
                productListRequestData.getFilterQuery(),
                null);
        reportDoingRequest();
    }

    public void changeSort(Sort newSort) {
        // A request with a search term goes through the longer overload, which carries the term
        // and search type. A category request goes through the short overload. Both keep the
        // current filters and swap only the sort code.
        if (productListRequestData.getSearchTerm() != null) {
            productListRequestData = catalogModel.getProductList(
                    productListRequestData.getCategoryCode(),
                    productListRequestData.getSearchTerm(),
                    productListRequestData.getSearchType(),
                    newSort.getCode(), productListRequestData.getFilter(),
                    productListRequestData.getFilterQuery(), null);
        } else {
            productListRequestData = catalogModel.getProductList(productListRequestData.getCategoryCode(),
                    newSort.getCode(), productListRequestData.getFilter(), productListRequestData.getFilterQuery(), null);
        }
        ProductFilterSortDialogFragment productFilterSortDialogFragment = getProductFilterSortDialogFragment();

        if (productFilterSortDialogFragment != null) {
            productFilterSortDialogFragment.setState(STATE_LOADING);
        }
        setState(STATE_LOADING);
        reportDoingRequest();
    }

    /**
     * Clearing productsAdded lets the next list that matches the new request build the grid. The
     * request is posted on the bus, and the base class loading view is shown over the fragment's
     * root view.
     */
    private void reportDoingRequest() {
        productsAdded = false;
        BusProvider.getInstance().post(new ProductListRequestDataChangedEvent(productListRequestData));
        displayLoadingView(getView());
    }

    /**
     * Builds the request through the category overload from the current category code and sort,
     * with the new filter code and query.
     */
    public void setFilter(Context context, final String filterCode, final String filterQuery) {
        productListRequestData = catalogModel.getProductList(productListRequestData.getCategoryCode(),
                productListRequestData.getSort(), filterCode, filterQuery, null);
        ProductFilterSortDialogFragment productFilterSortDialogFragment = getProductFilterSortDialogFragment();
        if (productFilterSortDialogFragment != null) {
            productFilterSortDialogFragment.setState(STATE_LOADING);
        }
        reportDoingRequest();
    }

    public void clearFilters(Context context, final ProductListRequestData originalProductListRequestData) {
        // The request is rebuilt from the given original data, so the filters added since then are
        // dropped.
        productListRequestData = catalogModel.getProductList(originalProductListRequestData);
        ProductFilterSortDialogFragment productFilterSortDialogFragment = getProductFilterSortDialogFragment();
        if (productFilterSortDialogFragment != null) {
            productFilterSortDialogFragment.setState(STATE_LOADING);
        }
        reportDoingRequest();
    }

    /**
     * On the first call the error layout is inflated into parent and its retry button is wired.
     * Later calls reuse that view and only change the message.
     */
    public void displayErrorMessage(final String message) {
        if (errorView == null) {
            View.inflate(getActivity(), R.layout.view_error, parent);
            errorView = (ErrorView) parent.findViewById(R.id.error_view);

            errorView.setOnRetryClickListener(new ErrorView.OnRetryClickListener() {

                @Override
                public void onRetryClick() {
                    retryLastRequest();
                }
            });

            setErrorView(errorView);
        }
        errorView.setMessage(message);
        setState(STATE_DISPLAY_ERROR);
    }

    /**
     * Only decides which search a retry repeats: by name when true, by EAN number when false.
     */
    public void setRequestType(boolean searchByName) {
        if (searchByName) {
            lastNetworkAction = REQUEST_PRODUCT_SEARCH_VIA_NAME;
        } else {
            lastNetworkAction = REQUEST_PRODUCT_SEARCH_VIA_EAN;
        }
    }

    /**
     * Rebuilds the request that matches lastNetworkAction and then reposts it. Both searches use
     * categoryName as the search text and show it in the loading text. The name search keeps the
     * current sort and passes null for the last two arguments.
     */
    private void retryLastRequest() {
        switch (lastNetworkAction) {
            case REQUEST_GET_PRODUCT_LIST:
                loadingView.setLoadingText(null);
                setState(STATE_LOADING);
                productListRequestData = catalogModel.getProductList(productCategory);
                break;
            case REQUEST_PRODUCT_SEARCH_VIA_NAME:
                String loadingTwo = String.format(getString(R.string.mobile___search___page___searchtext), categoryName);
                loadingView.setLoadingText(loadingTwo);
                setState(STATE_LOADING);
                productListRequestData = catalogModel.searchForProductViaName(categoryName, productListRequestData.getSort(), null, null);
                break;
            case REQUEST_PRODUCT_SEARCH_VIA_EAN:
                String loadingThree = String.format(getString(R.string.mobile___search___page___searchtext), categoryName);
                loadingView.setLoadingText(loadingThree);
                setState(STATE_LOADING);
                productListRequestData = catalogModel.searchForProductViaEanNumber(categoryName);
                break;
        }
        reportDoingRequest();
    }

    /**
     * Also stores isSearchList, which decides whether onCachedProductsReceived fills the search
     * header. With no request yet, nothing is fetched.
     */
    public void getCacheProductListData(boolean isSearchList) {
        this.isSearchList = isSearchList;
        if (productListRequestData != null) {
            catalogModel.getCachedProductList(productListRequestData);
        }
    }

    /**
     * A null list is ignored. Otherwise it becomes the working list and any open dialog is
     * refreshed with it. A free-text search with no results has its products replaced by
     * previously viewed ones. The grid is built only for a list matching the current request, and
     * only once.
     */
    private void setProductListData(final Context context, ProductList productList) {
        if (productList != null) {
            workingProductList = productList;
            ProductFilterSortDialogFragment productFilterSortDialogFragment = getProductFilterSortDialogFragment();
            if (productFilterSortDialogFragment != null) {
                productFilterSortDialogFragment.setState(STATE_SHOW_CONTENT);
                productFilterSortDialogFragment.updateData(productList);
            }
            if (mustShowHistoryProducts(productList)){
                setHistoryIfSearchNoResults(context, productList);
            }
            if (isProductListFromRequest(productList)) {
                if (!productsAdded) {
                    setProductListReceivedTracking();
                    setProducts(context, productList, productListRequestData);
                }
                // Set once the list matches the request, which blocks any further build until
                // reportDoingRequest clears it.
                productsAdded = true;
            }
        }
    }

	/**
	 * Example: a search with zero products gives true. An empty category list gives false, because
	 * its free-text search is null.
	 */
	private boolean mustShowHistoryProducts(ProductList productList) {
		return productList.getFreeTextSearch() != null && productList.getProducts().length <= 0;
	}

    /**
     * Loads the stored product codes from the database; "input_array_sort" is passed along as the
     * sort argument. A null result becomes an empty array so the list never holds null products.
     * With no stored codes the list is left unchanged.
     */
    private void setHistoryIfSearchNoResults(Context context, ProductList productList) {
        String[] prevViewedProductCodes = PrevViewedProductsPreferences.getViewedProducts(context);
        if (prevViewedProductCodes != null) {
            Product[] prevViewedProductList = dbModel.getProducts(prevViewedProductCodes, "input_array_sort");
			if (prevViewedProductList == null) {
				prevViewedProductList = new Product[0];
			}
			productList.setProductList(prevViewedProductList);
		}
	}

    /**
     * Combines the request's own check of search term, category code and pagination with
     * !productsAdded. It needs productListRequestData to be non-null.
     */
    public boolean isProductListFromRequest(ProductList productList) {
        boolean isCorrect = productListRequestData.isProductListFromRequest(productList.getFreeTextSearch(),
                productList.getCategoryCode(), productList.getPagination());
        return isCorrect && !productsAdded;
    }

    public ProductList getProductList() {
        return workingProductList;
    }

    public void setProductList(ProductList productList) {
        workingProductList = productList;
    }

    /**
     * Only asks for the cached list; the result arrives later as a bus event, not as a return
     * value.
     */
    protected void updateProductList(Context context, ProductListRequestData productListRequestData) {
        catalogModel.getCachedProductList(productListRequestData);
    }

    /**
     * Does the same as updateProductList for searches: the cached list comes back through the bus.
     */
    private void updateSearchProductList(Context context, ProductListRequestData productListRequestData) {
        catalogModel.getCachedProductList(productListRequestData);
    }

    /**
     * Re-binds the rows from the adapter's current products; does nothing before the first list is
     * shown.
     */
    private void refreshProductList() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A new dialog instance is created whenever the previous one is not added. While one is added,
     * it is kept and not shown again.
     */
    public void displayUnavailableArticleAvailableFromDateDialog(Product product) {
        if (product != null) {
            dismissLoadingDialogFragment();
            if (null == unavailableWithDateDialogFragment || !unavailableWithDateDialogFragment.isAdded()) {
                unavailableWithDateDialogFragment = UnavailableArticleAvailableFromDialogFragment.newInstance(product);
            }
            // When an earlier dialog is still added, the loading dialog is shown instead of a
            // second copy.
            if (!unavailableWithDateDialogFragment.isAdded()) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                unavailableWithDateDialogFragment.show(ft, UnavailableArticleAvailableFromDialogFragment.class.getSimpleName());
            } else {
                displayLoadingDialog(null);
            }
        }
    }

    /**
     * Does nothing without a listener. The collection point comes from the cart's grocery slot
     * when there is one, otherwise from the selected pick-up store. If either the code or the name
     * is null, the booking flow starts; otherwise the time-change flow opens for that point.
     */
    public void bookSlot(Context context) {
        if (changeDateActionListener != null) {
            CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) context.getApplicationContext())
                    .getModel(CartModel.class);
            Cart cart = cartModel.getClientCart();
            String code, name;
            if (cart.getGrocerySlot() != null) {
                code = cart.getGrocerySlot().getCollectionPointCode();
                name = cart.getGrocerySlot().getCollectionPointName();
            } else {
                StoreModel storeModel = (StoreModel) ((BaseDelhaizeApplication) context.getApplicationContext())
                        .getModel(StoreModel.class);
                code = storeModel.getSelectedPickUpStoreId();
                name = storeModel.getSelectedPickUpStoreName();
            }
            if (code == null || name == null) {
                changeDateActionListener.onBookSlotClicked();
            } else {
                changeDateActionListener.onChangeTimeClicked(code, name);
            }
        }
    }

    /**
     * Reads the product at positionSelected, so that index must be valid for the current array.
     * The dialog gets the list's category code, the product code and isFromList=true. A null list
     * shows the loading dialog instead.
     */
    private void displayAddToListFragment(ProductList productList) {
        if (productList != null) {
            dismissLoadingDialogFragment();
            Product selectedProduct = productList.getProducts()[positionSelected];
            String productId = selectedProduct.getCode();
            String category = productList.getCategoryCode();
            AddToListDialogFragment addToListDialog = new AddToListDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putString("category", category);
            arguments.putString("product_code", productId);
            arguments.putBoolean("isFromList", true);
            addToListDialog.setArguments(arguments);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            addToListDialog.show(ft, AddToListDialogFragment.class.getSimpleName());
        } else {
            displayLoadingDialog(null);
        }
    }

    /**
     * Reports the results page only for requests with a search term, outside promotions, whose
     * list has pagination.
     */
    private void setProductListReceivedTracking() {
        String searchTerm = null;
        if (null != productListRequestData && productListRequestData.getSearchTerm() != null) {
            searchTerm = productListRequestData.getSearchTerm();
        }
        if (searchTerm != null && !productCategory.equals("promotions")
                && getProductList().getPagination() != null) {
            TrackingHelper.trackSearchResultsPageShown(getActivity().getApplicationContext(), searchTerm,
                    getProductList().getPagination().getTotalResults());
        }
    }

    public void setProductListRequestData(ProductListRequestData productListRequestData) {
        this.productListRequestData = productListRequestData;
    }

    public void setOriginalListRequestData(ProductListRequestData mainProductListRequestData) {
        originalListRequestData = mainProductListRequestData;
    }

    /**
     * A null request hides every header text and clears the shared lastSearchTerm. A non-empty
     * term replaces it. A null or empty term leaves the previous term in place.
     */
    public void setSearchResultsMessage(ProductListRequestData productListRequestData) {
        lastSearchRequestData = productListRequestData;
        if (productListRequestData == null) {
            mCategoryTitle.setVisibility(View.GONE);
            mSearchResultTitle.setVisibility(View.GONE);
            searchMesageThree.setVisibility(View.GONE);
            separatorViewedProducts.setVisibility(View.GONE);
            searchPrevViewedProducts.setVisibility(View.GONE);
            lastSearchTerm = null;
        } else {
            String searchTerm = lastSearchRequestData.getSearchTerm();
            if (searchTerm != null && !TextUtils.isEmpty(searchTerm)) {
                setLastSearchTerm(searchTerm);
            }
        }
    }

    /**
     * Static because lastSearchTerm is static: the value written here is seen by every instance.
     */
    private static void setLastSearchTerm(String searchTerm) {
        lastSearchTerm = searchTerm;
    }

    @Subscribe
    public void onCachedProductsReceived(final GetCachedProductListRetrievedEvent event) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isSearchList) {
                    productListRetrieved(getActivity(), event.getProductList());
                }
            }
        });
    }

    /**
     * Runs only with a list and a stored term, inside ProductListActivity. A term equal to the
     * promotions label, ignoring case, shows that label as the title and hides the count line.
     * Example: 12 results turn "xx" in the count text into "12". Zero results show the no-results
     * text and the previously viewed section; otherwise filter and sort become visible.
     */
    private void productListRetrieved(Context context, ProductList searchProductList) {
        String promotionsString = context.getString(R.string.mobile___iphoneandroid___swipemenu___promotions);
        if (searchProductList != null && lastSearchTerm != null
                && getActivity() instanceof ProductListActivity) {

            String searchTitle = null;
            mCategoryTitle.setVisibility(View.GONE);
            if (!hideSearchTitle) {
                mSearchResultTitle.setVisibility(View.VISIBLE);
            }
            searchMesageThree.setVisibility(View.VISIBLE);
            int productsFound = searchProductList.getPagination().getTotalResults();
            if (lastSearchTerm != null) {
                if (lastSearchTerm.equalsIgnoreCase(promotionsString)) {
                    searchTitle = promotionsString;
                } else {
                    searchTitle = String.format(context.getString(R.string.mobile___search___page___searchtext),
                            lastSearchTerm);
                }
                mSearchResultTitle.setText(searchTitle);
            }
            String message3 = context.getString(R.string.mobile___search___mobile___page___searchtext3).replace("xx",
                    "" + productsFound);

            if (lastSearchTerm.equalsIgnoreCase(promotionsString)) {
                searchMesageThree.setVisibility(View.GONE);
            } else {
                searchMesageThree.setVisibility(View.VISIBLE);
            }

            if (productsFound == 0) {
                String message = String.format(context.getString(R.string.mobile___search___mobile___no___results));
                searchMesageThree.setText(message);
                setPrevViewedProductsScenario(context);
            } else {
                searchMesageThree.setText(message3);
                filterButton.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides filter and sort because there are no results to refine. The previously viewed heading
     * and separator appear only when at least one code is stored.
     */
    private void setPrevViewedProductsScenario(Context context) {
        String[] prevViewedProductCodes = PrevViewedProductsPreferences.getViewedProducts(context);
        filterButton.setVisibility(View.GONE);
        sortButton.setVisibility(View.GONE);

        if (prevViewedProductCodes != null && prevViewedProductCodes.length > 0) {
            separatorViewedProducts.setVisibility(View.VISIBLE);
            searchPrevViewedProducts.setVisibility(View.VISIBLE);
            searchPrevViewedProducts.setText(context.getString(R.string.mobile___product___previously___viewed___products));
        }
    }

    /**
     * Callbacks the grid adapter invokes for row, add-to-list and price clicks; setProducts
     * supplies the implementation.
     */
    public interface OnListItemClickListener {

        void onListItemClick(int position);

        void onAddToListButtonClick(int position);

        void onPriceClickedOfUnavailableArticle(Product product);

        void onPriceClickedInAnonymousUser(Product product, int productsNum);
    }
}
