/*
 * Shows a horizontal strip of products on the home page: a promotions search when the user is a
 * guest or has no orders, otherwise the items of their most recent order. onResume registers with
 * the Otto bus and starts loading, and the results come back as bus events. For promotions the
 * chain is product list complete, then cached list retrieved; for orders it is order sync, then
 * order details. Both paths drop products without a thumbnailGrid image, fill the shared adapter
 * and swap the spinner for the list. A tap goes through a price-button behaviour picked from the
 * store's delivery services, which calls back priceViewButtonClicked to raise the cart quantity; a
 * long press opens product detail.
 */
package com.jalvirix.delhaize.common.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.ProductDetailActivity;
import com.jalvirix.delhaize.common.activities.ProductListActivity;
import com.jalvirix.delhaize.common.adapters.ProductsHorizontalListAdapter;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.event.ExtraLinkOnHomePageClickEvent;
import com.jalvirix.delhaize.common.event.OpenReservationsEvent;
import com.jalvirix.delhaize.common.event.OrderSyncEvent;
import com.jalvirix.delhaize.common.event.ProductOnHomePageClickEvent;
import com.jalvirix.delhaize.common.event.ProductOnHomePageLongClickEvent;
import com.jalvirix.delhaize.common.fragments.dialogs.UnavailableArticleAvailableFromDialogFragment;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.models.OrderModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.ProductListRequestData;
import com.jalvirix.delhaize.common.network.api.model.ComparatorHelper;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.user.Order;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.GetCachedProductListRetrievedEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.GetProductListCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.orders.GetOrderDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.LoginCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.SupportServicesCompleteEvent;
import com.jalvirix.delhaize.common.tracking.QuickAddTrackingInfo;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.views.BasePriceViewButton;
import com.jalvirix.delhaize.common.views.HDPriceViewButton;
import com.jalvirix.delhaize.common.views.HDnPupPriceViewButton;
import com.jalvirix.delhaize.common.views.PupPriveViewButton;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductsHorizontalListFragment extends Fragment implements CommonNetworkErrorEventsListener,
        BasePriceViewButton.PriceButtonClickedListener {
    ProductsHorizontalListAdapter adapter;
    /**
     * The image-filtered list that the adapter is showing; click events carry positions into this
     * array, so it must always be replaced together with the adapter data. It is null until the
     * first load event arrives.
     */
    Product[] products;
    ProgressBar progressBar;
    RecyclerView listView;
    String orderNumber;
    float orderValue;
    View rootView;
    /**
     * True while promotions are listed (guest, or no orders), false while the last order is
     * listed; it is passed to the adapter and tracking, and it picks the extra link's destination.
     */
    boolean showPromo;
    /**
     * Handle returned by the promotions search and later handed to getCachedProductList; while it
     * is null, the cached fetch does nothing.
     */
    private ProductListRequestData productListRequestData;
    /**
     * Set by onProductPressed and read later when the price behaviour calls back
     * priceViewButtonClicked.
     */
    private Product clickedProduct;
    /**
     * Stays null when the store offers neither home delivery nor pick-up, and in that case taps on
     * products are ignored.
     */
    private BasePriceViewButton priceViewClickBehaviour;

    @Override
    public void onResume() {
        // Registering before retrieveProducts means the events posted in reply are received.
        // Events that arrive while paused are missed, and the next resume reloads everything.
        BusProvider.getInstance().register(this);
        retrieveProducts();
        super.onResume();
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The behaviour is only built here if the stored services already include HD or PUP;
        // otherwise getServicesComplete builds it once services arrive.
        if (DelhaizePreferences.isContainsServicesHD(getActivity()) || DelhaizePreferences.isContainsServicesPUP(getActivity())) {
            initialQuickAddPriceView();
        }
    }

    private void initialQuickAddPriceView() {
        // The combined case must be checked first: a store with both services gets HDnPup, one
        // with only home delivery gets HD, one with only pick-up gets Pup.
        if (DelhaizeModule.hasPickUpStore(getActivity()) && DelhaizeModule.hasHomeDelivery(getActivity())) {
            priceViewClickBehaviour = new HDnPupPriceViewButton(this);
        } else if (DelhaizeModule.hasHomeDelivery(getActivity())) {
            priceViewClickBehaviour = new HDPriceViewButton(this);
        } else if (DelhaizeModule.hasPickUpStore(getActivity())) {
            priceViewClickBehaviour = new PupPriveViewButton(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_products_horizontal_list, null);

        listView = (RecyclerView) rootView.findViewById(R.id.product_horizontal_list_view);
        // Horizontal, not reversed, so products run left to right in array order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);

        progressBar = (ProgressBar) rootView.findViewById(R.id.home_page_horizontal_list_loading);
        return rootView;
    }

    private String[] getNavigationProductCodes() {
        // Codes follow display order so product detail can step through the same sequence the
        // strip shows; this assumes products has already been loaded.
        int numProducts = products.length;
        String[] navigationProductCodes = new String[numProducts];
        for (int i = 0; i < numProducts; i++) {
            Product product = products[i];
            navigationProductCodes[i] = product.getCode();
        }
        return navigationProductCodes;
    }

    private void retrieveProducts() {

        // Resets to the loading state: the root is shown again in case an error hid it, and the
        // spinner replaces the list until a load event arrives.
        rootView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        // Guest path: start a promotions search. The list appears after
        // GetProductListCompleteEvent triggers the cached fetch, which answers with
        // GetCachedProductListRetrievedEvent.
        if (!userModel.isLoggedIn()) {
            showPromo = true;
            productListRequestData =
                    (((CatalogModel) BaseDelhaizeApplication
                            .getInstance().getModel(CatalogModel.class)).searchForProductViaName("promotions", null, null, null));
        } else {
            //get last order
            OrderModel orderModel = (OrderModel) BaseDelhaizeApplication.getInstance().getModel(OrderModel.class);
            // Logged-in path: the outcome arrives as an OrderSyncEvent, handled in syncOrderEvent.
            orderModel.syncNewOrders();
        }
    }

    /**
     * Asks the catalog model for the cached result of the last promotions search, which comes back
     * as GetCachedProductListRetrievedEvent; nothing happens if no search was started.
     */
    public void getCacheProductListData(boolean isSearchList) {
        if (productListRequestData != null) {
            CatalogModel catalogModel = (CatalogModel) BaseDelhaizeApplication.getInstance().getModel(CatalogModel.class);
            catalogModel.getCachedProductList(productListRequestData);
        }
    }

    @Subscribe
    public void onProductPressed(ProductOnHomePageClickEvent event) {
        if (event != null) {
            // The position indexes the filtered products array, the same one the adapter was
            // given.
            clickedProduct = products[event.getPos()];
            // Unavailable products are ignored on a short tap; the behaviour receives the quantity
            // already in the basket.
            if (clickedProduct.isAvailableProduct() && priceViewClickBehaviour != null) {
                priceViewClickBehaviour.priceViewButtonClicked(getActivity(),
                        clickedProduct, getTotalProductsFromBasket(clickedProduct),
                        new QuickAddTrackingInfo(showPromo));
            }
        }
    }

    @Subscribe
    public void onProductLongPressed(ProductOnHomePageLongClickEvent event) {
        if (event != null) {
            // A long press opens detail whether or not the product is available.
            Product product = products[event.getPos()];
            String categoryCode = product.getCategoryIDName();
            String productCode = product.getCode();
            String[] navigationProductCodes = getNavigationProductCodes();
            TrackingHelper.trackProductDetailOpenFromQuickAdd(getActivity().getApplicationContext(), product);
            ProductDetailActivity.startProductDetailActivity(getActivity(), categoryCode, productCode, navigationProductCodes);
        }
    }

    @Subscribe
    public void onExtraLinkClicked(ExtraLinkOnHomePageClickEvent event) {
        if (event != null) {
            // Promotions mode opens the full promotions search list; order mode posts an event to
            // open reservations instead.
            if (showPromo) {
                Intent intent = new Intent(getActivity(), ProductListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.jalvirix.delhaize.INTENT_SEARCHING", true);
                intent.putExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME", "promotions");
                intent.putExtra("com.jalvirix.delhaize.INTENT_LAUNCH_RESOURCE", true);
                startActivity(intent);
            } else {
                BusProvider.getInstance().post(new OpenReservationsEvent());
            }

            TrackingHelper.trackLinkedPageOpenFromQuickAdd(getActivity().getApplicationContext(), showPromo);
        }
    }

    /**
     * Reacts to any product-list completion on the bus and fetches the cache for this fragment's
     * own request data.
     */
    @Subscribe
    public void getProductListComplete(GetProductListCompleteEvent event) {
        //Get cached data
        getCacheProductListData(false);
    }

    @Subscribe
    public void getCachedProductListRetrieved(GetCachedProductListRetrievedEvent event) {
        if (event != null) {
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // The products are replaced first and then filtered, so positions in later click
            // events refer to the filtered array.
            products = event.getProductList().getProducts();
            products = removeProductsWithNoImage(products);

            // The adapter is created on the first load and then reused, with its data and mode
            // updated in place.
            if (adapter == null) {
                adapter = new ProductsHorizontalListAdapter(products, showPromo);
                listView.setAdapter(adapter);
            } else {
                adapter.setProducts(products);
                adapter.setShowPromo(showPromo);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void updateCartComplete(UpdateCartCompleteEvent completeEvent) {
        // getActivity is null when the fragment is not attached, so the refresh is skipped then.
        // Rows are redrawn without reloading the list.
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
    public void loginComplete(LoginCompleteEvent loginComplete) {
        // retrieveProducts changes views, so it is moved to the UI thread; each login restarts
        // loading with the new user state.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retrieveProducts();
            }
        });
    }

    @Subscribe
    public void syncOrderEvent(OrderSyncEvent event) {
        // SYNC_ORDER_SUCCESS with no orders falls back to the promotions search. The list then loads
        // once GetProductListCompleteEvent triggers the cached-list fetch. With orders, the details
        // of the order chosen by getLatestOrder are requested and shown in onOrderDetailsRetrieved.
        if (event != null && event.getSyncState() == OrderSyncEvent.SYNC_ORDER_SUCCESS) {
            if (event.getOrders() == null || event.getOrders().length == 0) {
                //show search for promos
                showPromo = true;
                productListRequestData =
                        (((CatalogModel) BaseDelhaizeApplication
                                .getInstance().getModel(CatalogModel.class)).searchForProductViaName("promotions", null, null, null));
            } else {
                showPromo = false;
                // Picks the most recent unique order, keeps its number and total, and requests its
                // details, which arrive in onOrderDetailsRetrieved.
                Order order = getLatestOrder(event.getOrders());
                OrderModel orderModel = (OrderModel) ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(OrderModel.class);
                orderNumber = order.getOrderNumber();
                orderValue = order.getOrderTotal().getValue();
                orderModel.getOrderDetails(order.getOrderNumber());
            }

        } else if (event != null && event.getSyncState() == OrderSyncEvent.SYNC_ORDER_ERROR) {
            // A failed order sync hides the whole strip; the next retrieveProducts makes it
            // visible again.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rootView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Subscribe
    public void onOrderDetailsRetrieved(final GetOrderDetailsCompleteEvent completeEvent) {
        if (completeEvent != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the detail has no entries, the spinner stays and the list stays hidden.
                    CartEntry[] entries = completeEvent.getOrderDetail().getEntries();
                    if (entries != null) {
                        listView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        // One product per order entry, in entry order; repeated products are not
                        // merged here.
                        Product[] products = new Product[entries.length];
                        for (int i = 0; i < entries.length; i++) {
                            products[i] = entries[i].getProduct();
                        }
                        products = removeProductsWithNoImage(products);
                        // The local array shadows the field, so this assignment is what makes the
                        // filtered list visible to the click handlers.
                        ProductsHorizontalListFragment.this.products = products;

                        if (ProductsHorizontalListFragment.this.adapter == null) {
                            ProductsHorizontalListFragment.this.adapter =
                                    new ProductsHorizontalListAdapter(products, showPromo);
                            listView.setAdapter(ProductsHorizontalListFragment.this.adapter);
                        } else {
                            ProductsHorizontalListFragment.this.adapter.setProducts(products);
                            ProductsHorizontalListFragment.this.adapter.setShowPromo(showPromo);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void updatePriceView() {

    }



    @Subscribe
    public void getServicesComplete(SupportServicesCompleteEvent servicesEvent) {
        // Services can arrive after onAttach found none; the behaviour is built only once, so a
        // later services event keeps the first choice.
        if (priceViewClickBehaviour == null) {
            //set new productDetailAddToCart behaviour!
            initialQuickAddPriceView();
        }
    }

    /**
     * Keeps only products with at least one image in thumbnailGrid format, preserving order. For
     * example, A with a thumbnailGrid image, B with no images and C with only another format gives
     * [A]. Empty input gives an empty array.
     */
    private Product[] removeProductsWithNoImage(Product[] entries) {
        List<Product> entriesWithImages = new ArrayList<Product>();
        for (Product product : entries) {
            // we only care for products that have thumbnailGrid images cause these are the ones that
            // the home page and product lists will display
            if (product.getImages() != null && product.getImages().length > 0) {
                Image[] images = product.getImages();
                boolean hasThumbnailGridImage = false;
                for (Image image : images) {
                    if ("thumbnailGrid".equals(image.getFormat())) {
                        hasThumbnailGridImage = true;
                        break;
                    }
                }
                if (hasThumbnailGridImage) {
                    entriesWithImages.add(product);
                }
            }
        }
        return entriesWithImages.toArray(new Product[entriesWithImages.size()]);
    }

    private Order getLatestOrder(Order[] orders) {
        // Duplicates are removed first; the comparator sorts most recent first, so index 0 is the
        // latest. It is only called with a non-empty orders array.
        Order[] tmpOrders = Utils.removeDuplicateEntries(orders);

        ComparatorHelper.OrderComparatorMostRecent orderComparator =
                new ComparatorHelper.OrderComparatorMostRecent(getActivity());
        Arrays.sort(tmpOrders, orderComparator);

        return tmpOrders[0];
    }

    private void refreshProductList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private int getTotalProductsFromBasket(Product product) {
        // Returns the quantity of the product already in the client cart, matched by code; with no
        // cart, no entries or no match it returns 0.
        CartModel cartModel = (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
        Cart cart = cartModel.getClientCart();
        if (cart != null && cart.getEntries() != null) {
            for (CartEntry entry : cart.getEntries()) {
                if (entry.getProduct().getCode().equals(product.getCode())) {
                    return entry.getQuantity();
                }
            }
        }
        return 0;
    }

    @Override
    public void priceViewButtonClicked() {
        // This callback relies on clickedProduct from the last tap. A product that is unavailable
        // but has an availability date shows a dialog; otherwise one unit is added, so 2 in the
        // basket becomes an update to 3.
        if (clickedProduct.isUnavailableAndAvailableFromDate()) {
            UnavailableArticleAvailableFromDialogFragment unavailableWithDateDialogFragment = UnavailableArticleAvailableFromDialogFragment.newInstance(clickedProduct);
            unavailableWithDateDialogFragment.show(getFragmentManager(), UnavailableArticleAvailableFromDialogFragment.class.getSimpleName());
        } else {
            updateCart(clickedProduct, getTotalProductsFromBasket(clickedProduct) + 1);
        }
    }

    private void updateCart(Product product, int totalProducts) {
        CartModel cartModel = (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
        // Passes an absolute quantity, not an increment, so callers compute the new total from the
        // basket first.
        cartModel.updateClientCartQuantities(product, totalProducts);
    }

    private void trackAddToBasket(Product product) {
        // Records an add of exactly one unit, tagged with the current promotions mode.
        TrackingHelper.trackAddingProductToBasketFromQuickAdd(getActivity().getApplicationContext(), 1, product, new QuickAddTrackingInfo(showPromo));
    }

    @Override
    @Subscribe
    public void noInternetError(NoInternetErrorEvent errorEvent) {
        // All three network error kinds go through the same filter below.
        handleCommentErrorEvent(errorEvent);
    }

    @Override
    @Subscribe
    public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent) {
        handleCommentErrorEvent(errorEvent);
    }

    @Override
    @Subscribe
    public void unknownError(UnknownErrorEvent errorEvent) {
        handleCommentErrorEvent(errorEvent);
    }

    private void handleCommentErrorEvent(NetworkErrorEvent errorEvent) {
        // Only errors from the product list, order sync or order detail requests hide the strip;
        // errors from other requests are left to other listeners.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetProductListCompleteEvent.class) ||
                Utils.checkErrorEventClassesMatch(errorEvent, OrderSyncEvent.class) ||
                Utils.checkErrorEventClassesMatch(errorEvent, GetOrderDetailsCompleteEvent.class)) {
            // hide if there is an error
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rootView.setVisibility(View.GONE);
                }
            });
        }
    }
}
