/*
 * Binds a paged product list to grid cells, each showing a product's image, brand, name, price
 * controls, availability and promotions, plus one trailing loading-footer slot. The base grid
 * adapter calls getChildView to inflate a cell and setChildData to fill it, and setChildData
 * chooses product or footer binding from getItemViewType. Binding the footer asks the catalog
 * model for more results at most once per current page and posts the new request data on the event
 * bus; updateProducts installs a replacement list. Price-view buttons call back into this adapter,
 * which finds the item from the position stored as the price view's tag and updates the shared
 * cart model and tracking.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.ProductListFragment;
import com.jalvirix.delhaize.common.listeners.PriceClickUnavailableButAvailableFromDateListener;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.ProductListRequestData;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.jalvirix.delhaize.common.network.api.model.catalog.MobileFees;
import com.jalvirix.delhaize.common.network.api.model.catalog.Pagination;
import com.jalvirix.delhaize.common.network.api.model.catalog.Price;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductList;
import com.jalvirix.delhaize.common.network.api.model.catalog.Promotion;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.catalog.ProductListRequestDataChangedEvent;
import com.jalvirix.delhaize.common.network.otto.lists.AddToListUnavailableEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.PriceUtils;
import com.jalvirix.delhaize.common.utils.ProductUtils;
import com.jalvirix.delhaize.common.utils.SpecificViewUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.views.ProductPriceView;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ProductListGridAdapter
        extends GridListAdapter<Product>
        implements ProductPriceView.OnButtonsClickListener {

    /**
     * View type ids returned by getItemViewType; TOTAL_LIST_ITEM_TYPES must stay equal to the
     * number of distinct ids, since getViewTypeCount reports it.
     */
    private static final int LIST_ITEM_TYPE_PRODUCT = 0;
    private static final int LIST_ITEM_TYPE_NEXT_SPINNER = 1;
    private static final int TOTAL_LIST_ITEM_TYPES = 2;

    /**
     * Pages that have already been requested
     */
    private final Set<Integer> mRequestedPages = new HashSet<>();

    /**
     * Source of the pagination and category code used when the footer requests more results;
     * replaced by updateProducts.
     */
    private ProductList productList;
    private LayoutInflater inflator;

    /**
     * Same array as productList.getProducts(), kept in step by updateProducts; its length bounds
     * which positions isEnabled accepts.
     */
    private Product[] products;

    private ProductListFragment.OnListItemClickListener onListItemClickListener;

    /**
     * Read once at construction, so a login or logout afterwards does not change how the grid
     * add-to-list button behaves for this adapter.
     */
    private final boolean isLoggedInUser;
    private final boolean isSearchList;
    private final boolean isTablet;
    /**
     * Replaced by the catalog model's return value each time the footer requests another page, so
     * later requests and isSearching use the latest sort, filter and search term.
     */
    private ProductListRequestData productListRequestData;

    private PriceClickUnavailableButAvailableFromDateListener priceClickListener;

    private FontManager fontManager;

    public ProductListGridAdapter(final Context context, final ProductList productList,
            ProductListRequestData productListRequestData, int numberOfColumns,
            final boolean isSearchList) {
        // The base adapter receives a list view of the products array, while productList and
        // products keep the full response for pagination.
        super(context, Arrays.asList(productList.getProducts()), numberOfColumns);
        this.productList = productList;
        products = productList.getProducts();

        this.productListRequestData = productListRequestData;
        this.isSearchList = isSearchList;

        UserModel userModel = ((BaseDelhaizeApplication) context.getApplicationContext())
                .getModel(UserModel.class);
        this.isLoggedInUser = userModel.isLoggedIn();

        this.isTablet = context.getResources().getBoolean(R.bool.is_tablet);

        initialise(context);

        // List-page tracking fires only for unfiltered, non-empty results: a category list tracks
        // its first product, a search whose term is exactly "promotions" tracks it with the extra
        // flag, and every other search is not tracked.
        if (!productListRequestData.isFilter()) {
            if (productList.getProducts().length > 0) {
                boolean isPromotionsPage = false;
                if (!TextUtils.isEmpty(productListRequestData.getSearchTerm())) {
                    isPromotionsPage = productListRequestData.getSearchTerm().equals("promotions");
                }
                if (!isSearchList) {
                    TrackingHelper
                            .trackListPage(getContext().getApplicationContext(),
                                    productList.getProducts()[0]);
                } else if (isPromotionsPage) {
                    TrackingHelper
                            .trackListPage(getContext().getApplicationContext(),
                                    productList.getProducts()[0], true);
                }
            }
        }
    }

    private void initialise(final Context context) {
        inflator = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fontManager = ((BaseDelhaizeApplication) context.getApplicationContext())
                .getFontManager();
    }

    public Product[] getProducts() {
        return products;
    }

    /**
     * A null list is ignored, leaving the current products in place; otherwise the array,
     * pagination source and base adapter items are replaced together.
     */
    public void updateProducts(ProductList productList) {
        if (productList != null) {
            this.productList = productList;
            this.products = this.productList.getProducts();
            setItems(Arrays.asList(productList.getProducts()));
        }
    }

    public void setOnListItemClickListener(
            final ProductListFragment.OnListItemClickListener onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
    }

    /**
     * Adds one unit to the base count when the product cells exactly fill baseCount times the
     * column count, leaving room for the footer slot. For example, with 3 columns and a base count
     * of 2, 6 products fill all 6 cells and the count becomes 3; 5 products leave a free cell and
     * it stays 2. The base getTotalChildViews is called so the footer slot added by the override
     * is not counted here.
     */
    @Override
    public int getCount() {
        int baseCount = super.getCount();
        int cellsAvailable = baseCount * getNumerOfColumns();
        if (super.getTotalChildViews() == cellsAvailable) { // otherwise footer missing
            ++baseCount;
        }
        return baseCount;
    }

    /**
     * Reserves one extra child slot for the loading footer, but only when there is at least one
     * product, so an empty list has no slots at all.
     */
    @Override
    public int getTotalChildViews() {
        int count = super.getTotalChildViews();
        return count == 0 ? 0 : count + 1;
    }

    /**
     * With 6 products getTotalChildViews is 7, so positions 0 to 5 are products and position 6 is
     * the footer.
     */
    @Override
    public int getItemViewType(int position) {
        // the last child slot is the loading footer
        return position < getTotalChildViews() - 1 ?
                LIST_ITEM_TYPE_PRODUCT :
                LIST_ITEM_TYPE_NEXT_SPINNER;
    }

    @Override
    public int getViewTypeCount() {
        return TOTAL_LIST_ITEM_TYPES;
    }

    /**
     * Only real product positions can be selected; the footer slot at index products.length is
     * disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return position < products.length;
    }

    @Override
    protected void setChildData(int pos, View view, Product t) {
        int itemType = getItemViewType(pos);
        if (itemType == LIST_ITEM_TYPE_PRODUCT) {
            setProductView(pos, view);
        } else {
            setLoadingView(pos, view);
        }
    }

    /**
     * Every slot, footer included, is inflated from the product item layout; the footer reuses it
     * by hiding its content through the ViewHolder.
     */
    @Override
    protected View getChildView(int pos, Product t) {
        return getProductView(pos);
    }

    public void setPriceClickListener(
            PriceClickUnavailableButAvailableFromDateListener priceClickListener) {
        this.priceClickListener = priceClickListener;
    }

    /**
     * The ViewHolder is stored as the view's tag so both setProductView and setLoadingView can
     * reach its child views without looking them up again.
     */
    private View getProductView(int position) {
        final View view = inflator.inflate(R.layout.list_item_product_list, null, false);

        final ViewHolder holder = initialiseViewHolder(view);

        fontManager.setFont(view);

        view.setTag(holder);

        return view;
    }

    /**
     * Shows the footer's progress state and triggers loading of further results. A request is made
     * only when the current page is below the last one (current page 0 of 3 pages requests, page 2
     * of 3 does not) and the current page number has not been recorded in mRequestedPages, so
     * rebinding the footer while scrolling does not repeat a request. Without more pages the
     * footer is made invisible.
     */
    private void setLoadingView(int position, View view) {
        if (view == null) {
            view = View.inflate(getContext(), R.layout.list_item_loading_footer, null);
        }
        if (view.getTag() != null) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            holder.showProgress();
        }
        Pagination pagination = productList.getPagination();
        // Missing pagination gives 0 here, but the condition below also requires pagination to be
        // non-null, so no request is made in that case.
        int currentPage = pagination != null ? pagination.getCurrentPage() : 0;
        if (pagination != null && pagination.getCurrentPage() < pagination.getTotalPages() - 1
                && !mRequestedPages.contains(currentPage)) {

            CatalogModel catalogModel = ((BaseDelhaizeApplication) getContext()
                    .getApplicationContext())
                    .getModel(CatalogModel.class);

            // The page is recorded before the request, so a failing request is not retried by
            // rebinding this footer.
            mRequestedPages.add(currentPage);
            // A non-null search term routes through the name search with the current pagination;
            // otherwise the category list is requested with the list's category code. Both keep
            // the existing sort and filters.
            if (productListRequestData.getSearchTerm() != null) {
                productListRequestData = catalogModel
                        .searchForProductViaName(productListRequestData.getSearchTerm(),
                                pagination,
                                productListRequestData.getSort(),
                                productListRequestData.getFilter(),
                                productListRequestData.getFilterQuery());
            } else {
                productListRequestData = catalogModel
                        .getProductList(productList.getCategoryCode(),
                                productListRequestData.getSort(),
                                productListRequestData.getFilter(),
                                productListRequestData.getFilterQuery(),
                                productList.getPagination());
            }

            // Listeners receive the new request data so they can follow the pending page load.
            BusProvider.getInstance()
                    .post(new ProductListRequestDataChangedEvent(productListRequestData));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills a product cell and makes a click on it report its position to the item click listener;
     * a null item leaves the view as it was.
     */
    private View setProductView(final int position, View view) {

        final ViewHolder holder = (ViewHolder) view.getTag();

        if (position <= getTotalChildViews()) {
            final Product product = getItem(position);
            if (product != null) {
                holder.showContent();
                // The price view's tag carries the item position, which the price-button callbacks
                // read back to find the product.
                setViewTags(holder, position);
                setListItemData(holder, product, position);
                view.setOnClickListener((v) -> {
                    if (onListItemClickListener != null) {
                        onListItemClickListener.onListItemClick(position);
                    }
                });
            }
        } else {
            holder.showProgress();
        }
        return view;
    }

    private ViewHolder initialiseViewHolder(View view) {
        final ViewHolder holder = new ViewHolder();
        holder.progressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
        holder.productImage = (ImageView) view.findViewById(R.id.product_list_item_img);
        holder.recycleImage = (ImageView) view.findViewById(R.id.product_list_item_recycle_img);
        holder.lifeImage = (TextView) view.findViewById(R.id.product_list_item_life_img);
        holder.frozenImage = (ImageView) view.findViewById(R.id.product_list_item_frozen_icon);
        holder.productPriceView = (ProductPriceView) view
                .findViewById(R.id.product_list_button_layout);
        holder.brandName = (TextView) view.findViewById(R.id.product_list_item_brand_name);
        holder.productName = (TextView) view.findViewById(R.id.product_list_item_product_name);
        holder.productWeight = (TextView) view.findViewById(R.id.product_list_item_avg_weight);
        holder.promoTitle = (TextView) view.findViewById(R.id.product_list_item_promotion_title);
        holder.promoDescription = (TextView) view
                .findViewById(R.id.product_list_item_promotion_details_container);
        holder.tempUnavailableTitle = (TextView) view
                .findViewById(R.id.product_list_item_temp_unavailable);
        holder.tempUnavailableFrom = (TextView) view
                .findViewById(R.id.product_list_item_temp_unavailable_available_from);
        holder.productPriceView.setOnButtonsClickListener(this);
        holder.productPriceView.setTextSize(R.dimen.green_button_text_size);
        holder.addToListButtonInGrid = (ImageButton) view.findViewById(R.id.add_to_list_button_grid);
        return holder;
    }

    private void setViewTags(ViewHolder holder, int itemPosition) {
        holder.productPriceView.setTag(itemPosition);
    }

    /**
     * Binds one product into a possibly recycled cell. Every visible field is set on each call so
     * nothing from the previous product remains. The product's stock is read without a null check,
     * so every product must carry stock data.
     */
    private void setListItemData(ViewHolder holder, final Product product, final int position) {
        // Cancels any image load still pending for this recycled ImageView so an earlier product's
        // image cannot land on it after the new one is bound.
        Picasso.with(getContext()).cancelRequest(holder.productImage);
        if (product.getImages() != null) {
            holder.productImage.setImageResource(R.drawable.placeholder_prd_list);
            final Image[] images = product.getImages();
            final int totalImages = images.length;
            final String imgHost = getContext().getString(R.string.image_end_point_host);
            for (int i = 0; i < totalImages; i++) {
                if (images[i].getFormat().equals("thumbnailGrid")) {
                    final String url = new StringBuilder().append("http://").append(imgHost)
                            .append(images[i].getUrl()).toString();
                    Picasso.with(getContext()).load(url).fit().centerInside()
                            .into(holder.productImage);
                    break;
                }
            }
        } else {
            holder.productImage.setImageResource(R.drawable.placeholder_prd_list);
        }
        holder.productPriceView.setAddToListButtonVisibility(View.GONE);
        holder.productPriceView.setFromListPage(true);
        setAddToListListenerForGrid(holder.addToListButtonInGrid, position, product);

        boolean itemAvailable = product.isAvailableProduct();
        String availableFrom = product.getStock().getAvailableFromDate();
        // Three display states: unavailable with an availability date shows the date label and a
        // specially coloured price view; otherwise the default colour is used and the price view
        // is shown when available, or replaced by the temporarily-unavailable title.
        if (product.isUnavailableAndAvailableFromDate()) {
            holder.tempUnavailableFrom.setVisibility(View.VISIBLE);
            holder.tempUnavailableTitle.setVisibility(View.INVISIBLE);
            holder.productPriceView.setVisibility(View.VISIBLE);
            holder.productPriceView.setColorButtonPriceViewForUnavAndDate();
            String from = String
                    .format(getContext().getString(R.string.mobile___text___availablefrom)
                                    .toUpperCase(),
                            availableFrom);
            holder.tempUnavailableFrom.setText(from);
        } else {

            holder.tempUnavailableFrom.setVisibility(View.INVISIBLE);
            holder.productPriceView.setColorButtonPriceViewDefault();

            if (itemAvailable) {
                holder.tempUnavailableTitle.setVisibility(View.INVISIBLE);
                holder.productPriceView.setVisibility(View.VISIBLE);
            } else {
                holder.tempUnavailableTitle.setVisibility(View.VISIBLE);
                holder.tempUnavailableTitle.setText(
                        getContext().getString(R.string.mobile___text___tempunavailableproduct)
                                .toUpperCase());
                holder.productPriceView.setVisibility(View.INVISIBLE);
            }
        }

        // The brand reads "manufacturer/sub-brand" when a non-empty sub-brand exists, otherwise
        // the manufacturer alone.
        String brandName = product.getManufacturer();
        if (product.getManufacturerSubBrandName() != null
                && !product.getManufacturerSubBrandName().isEmpty()) {
            brandName = brandName + '/' + product.getManufacturerSubBrandName();
        }
        holder.brandName.setText(brandName);

        holder.productName.setText(product.getName());

        Price price = product.getPrice();
        if (price != null) {
            holder.productWeight.setText(PriceUtils.getSupplementaryPriceLabel(price));
        } else {
            holder.productWeight.setText("");
        }
        // Unavailable products get a transparent image, and their promotions are suppressed below
        // even when present.
        if (!itemAvailable) {
            ViewUtils.setImageViewAlpha(holder.productImage, ViewUtils.VIEW_ALPHA_TRANSPARENT);
        } else {
            ViewUtils.setImageViewAlpha(holder.productImage, ViewUtils.VIEW_ALPHA_NO_TRANSPARENCY);
        }
        final Promotion[] promotions = product.getPotentialPromotions();
        boolean promoPresent = promotions != null && promotions.length > 0;
        if (!itemAvailable) {
            promoPresent = false;
        }
        setPromoVisibility(holder, promotions, promoPresent, product);

        // The price view shows how many of this product are already in the cart, or 0 if it is not
        // there.
        int totalProductsInBasket = getTotalProductsFromBasket(product);
        holder.productPriceView.setTotalItemsInBasket(totalProductsInBasket);

        holder.productPriceView.setProduct(product);

        final MobileFees[] mobilesFees = product.getMobileFees();
        boolean displayEmpties = Utils.checkForEmptiesFee(mobilesFees);
        // The recycle icon appears only when the product's mobile fees include an empties fee.
        if (displayEmpties) {
            holder.recycleImage.setVisibility(View.VISIBLE);
        } else {
            holder.recycleImage.setVisibility(View.GONE);
        }

    }

    /**
     * Fresh products show their freshness duration text; other products hide the field entirely.
     */
    private void manageLifeView(Product product, ViewHolder holder) {
        if (product.isFresh()) {
            String freshnessDurationText = product.getFreshnessDurationText(getContext());
            holder.lifeImage.setVisibility(View.VISIBLE);
            holder.lifeImage.setText(freshnessDurationText);
        } else {
            holder.lifeImage.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the promotion text when promoPresent is set, then shows the promo title and
     * description only if there is a promotion and the product allows it to be displayed. The
     * always-show resource flag forces the description visible, but when the layout has a promo
     * title both views are set from the computed visibility afterwards, so the flag only takes
     * effect in layouts without that title.
     */
    public void setPromoVisibility(final ViewHolder holder, final Promotion[] promotions,
            boolean promoPresent,
            Product product) {
        int visibility = View.INVISIBLE;
        if (promoPresent) {
            addPromotions(holder, promotions, ProductUtils.isPromoForMembers(promotions));
        }
        boolean alwaysShowPromo = getContext().getResources()
                .getBoolean(R.bool.product_list_always_show_promo_view);
        if (alwaysShowPromo) {
            holder.promoDescription.setVisibility(View.VISIBLE);
        }
        if (promoPresent && product.shouldDisplayPromo()) {
            visibility = View.VISIBLE;
        }

        if (holder.promoTitle != null) {
            holder.promoTitle.setVisibility(visibility);
            holder.promoDescription.setVisibility(visibility);
        }
    }

    /**
     * Logged-in users get the add-to-list callback with this position; others trigger an
     * AddToListUnavailableEvent on the bus instead.
     */
    private void setAddToListListenerForGrid(ImageButton addToListButton, int position,
            Product product) {
        addToListButton.setOnClickListener((view) -> {
            if (isLoggedInUser) {
                launchListenerOnAddToListClick(position, product);
            } else {
                BusProvider.getInstance().post(new AddToListUnavailableEvent());
            }
        });

    }

    /**
     * Scans the client cart entries for the first one whose product code equals this product's
     * code and returns its quantity; with no cart, no entries or no match it returns 0.
     */
    private int getTotalProductsFromBasket(Product product) {
        CartModel cartModel = ((BaseDelhaizeApplication) getContext().getApplicationContext())
                .getModel(CartModel.class);
        final Cart cart = cartModel.getClientCart();
        if (cart != null && cart.getEntries() != null) {
            for (CartEntry entry : cart.getEntries()) {
                if (entry.getProduct().getCode().equals(product.getCode())) {
                    return entry.getQuantity();
                }
            }
        }
        return 0;
    }

    private void removeItem(int position) {
    }

    /**
     * Child views of one grid cell. Views that a layout may lack (progress bar, promo title,
     * recycle, frozen and life icons) are null-checked; the others must exist in the layout.
     */
    private static class ViewHolder {

        ProgressBar progressBar;

        TextView brandName;
        TextView productName;
        TextView productWeight;
        ProductPriceView productPriceView;
        ImageView productImage;
        ImageView recycleImage;
        ImageButton addToListButtonInGrid;
        TextView lifeImage;
        ImageView frozenImage;

        TextView promoTitle;
        TextView promoDescription;

        TextView tempUnavailableTitle;
        TextView tempUnavailableFrom;

        /**
         * Switches the cell from loading state to product state; the frozen and life icons stay
         * hidden in both states.
         */
        public void showContent() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (promoTitle != null) {
                promoTitle.setVisibility(View.VISIBLE);
            }
            productImage.setVisibility(View.VISIBLE);
            if (recycleImage != null) {
                recycleImage.setVisibility(View.VISIBLE);
            }
            if (frozenImage != null) {
                frozenImage.setVisibility(View.INVISIBLE);
            }
            if (lifeImage != null) {
                lifeImage.setVisibility(View.INVISIBLE);
            }
            brandName.setVisibility(View.VISIBLE);
            productName.setVisibility(View.VISIBLE);
            productWeight.setVisibility(View.VISIBLE);
            promoDescription.setVisibility(View.VISIBLE);
            tempUnavailableTitle.setVisibility(View.VISIBLE);
            tempUnavailableFrom.setVisibility(View.VISIBLE);
            productPriceView.setVisibility(View.VISIBLE);
            addToListButtonInGrid.setVisibility(View.VISIBLE);
        }

        /**
         * Hides every product field and shows only the progress bar; setLoadingView uses this to
         * turn a product cell into the footer.
         */
        public void showProgress() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (promoTitle != null) {
                promoTitle.setVisibility(View.INVISIBLE);
            }
            productImage.setVisibility(View.INVISIBLE);
            if (recycleImage != null) {
                recycleImage.setVisibility(View.INVISIBLE);
            }
            if (frozenImage != null) {
                frozenImage.setVisibility(View.INVISIBLE);
            }
            if (lifeImage != null) {
                lifeImage.setVisibility(View.INVISIBLE);
            }
            brandName.setVisibility(View.INVISIBLE);
            productName.setVisibility(View.INVISIBLE);
            productWeight.setVisibility(View.INVISIBLE);
            promoDescription.setVisibility(View.INVISIBLE);
            tempUnavailableTitle.setVisibility(View.INVISIBLE);
            tempUnavailableFrom.setVisibility(View.INVISIBLE);
            productPriceView.setVisibility(View.INVISIBLE);
            addToListButtonInGrid.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * For a product that is unavailable but has an availability date the cart quantity is set to
     * 0; otherwise the cart takes the quantity the price view now reports. The removal is tracked
     * as coming from list pages either way.
     */
    @Override
    public void onRemoveItemClicked(ProductPriceView view, Product product) {
        int position = (Integer) view.getTag();

        if (product.isUnavailableAndAvailableFromDate()) {
            updateCart(position, 0);
        } else {
            removeItem(position);
            updateCart(position, view.getTotalProducts());
        }

        TrackingHelper.trackRemoveFromBasket(BaseDelhaizeApplication.getInstance(), product,
                "list pages");

    }

    /**
     * A price click on a product that is unavailable but has an availability date goes to the
     * price click listener, and is ignored if none is set; any other product is tracked as an add
     * to basket and the cart takes the price view's quantity.
     */
    @Override
    public void onPriceClicked(ProductPriceView view, Product product) {
        int position = (Integer) view.getTag();

        if (product.isUnavailableAndAvailableFromDate()) {
            if (priceClickListener != null) {
                priceClickListener.onPriceClickedOfUnavailableArticle(product);
            }
        } else {
            trackAddToBasket(product);
            updateCart(position, view.getTotalProducts());
        }
    }

    /**
     * The product is looked up again from the adapter by position, so the position must still
     * match the item when the callback runs.
     */
    private void updateCart(int position, int totalProducts) {
        Product product = getItem(position);
        CartModel cartModel = ((BaseDelhaizeApplication) getContext().getApplicationContext())
                .getModel(CartModel.class);
        cartModel.updateClientCartQuantities(product, totalProducts, true);
    }

    private boolean isSearching() {
        return productListRequestData.getSearchTerm() != null;
    }

    /**
     * Forwards the price view's add-to-list button to the item click listener with the position
     * from the view's tag, without the login check used by the grid button.
     */
    @Override
    public void onAddToListClicked(ProductPriceView view, Product product) {
        int position = (Integer) view.getTag();
        launchListenerOnAddToListClick(position, product);
    }

    private void launchListenerOnAddToListClick(int position, Product product) {
        if (onListItemClickListener != null) {
            onListItemClickListener.onAddToListButtonClick(position);
        }
    }

    /**
     * Joins the descriptions of promotions flagged for display into HTML, so two such promotions
     * "A" and "B" become "A<br>B". Superscripts are wrapped in two small tags to shrink them
     * before the HTML is converted to styled text. Members-only promotions get their own style.
     */
    private void addPromotions(final ViewHolder holder, Promotion[] promotions,
            boolean isPromoForMembers) {
        final StringBuilder sb = new StringBuilder();

        // Only promotions flagged for display are joined, one per line. The trailing line break is
        // removed below.
        for (final Promotion promotion : promotions) {
            if (promotion.getToDisplay()) {
                sb.append(promotion.getDescription()).append("<br>");
            }
        }
        //deleting extra line break
        if (sb.length() > 0) {
            sb.delete(sb.length() - "<br>".length(), sb.length());
        }

        final String html = sb.toString().replace("<sup>", "<small><small><sup>")
                .replace("</sup>", "</sup></small></small>");
        holder.promoDescription.setText(Html.fromHtml(html));

        if (isPromoForMembers) {
            SpecificViewUtils.applyPromoForMembersStyle(holder.promoDescription);
        } else {
            SpecificViewUtils.applyPromoStyle(holder.promoDescription);
        }
    }

    /**
     * Every add from the price button is tracked as a quantity of 1, whatever total the price view
     * holds.
     */
    private void trackAddToBasket(Product product) {
        TrackingHelper
                .trackLinkAddToCart(getContext().getApplicationContext(), true, product, 1);
    }
}
