/*
 * Displays the cart's entries in a sectioned list and wires each row to cart actions. setCart
 * passes the cart's full entries and its unavailable-or-partially-in-stock entries to
 * sortForUnavailableProducts. That method splits them into three shared lists (fully unavailable,
 * partially unavailable, orderable) and hands the combined elements to the base adapter, whose
 * ordering comes from a BasketUnavailableComparator set through setCriteria. The row-type,
 * header-type and header-presence methods read those same lists on every call to decide whether
 * section 0 is the unavailable section. Click handlers change the temporary cart in CartModel,
 * then call launchDelayedSync; some also edit the lists and call notifyDataSetChanged.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.ProductDetailActivity;
import com.jalvirix.delhaize.common.listeners.ChangeDateActionListener;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.jalvirix.delhaize.common.network.api.model.catalog.MobileFees;
import com.jalvirix.delhaize.common.network.api.model.catalog.Price;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;
import com.jalvirix.delhaize.common.network.api.model.catalog.Promotion;
import com.jalvirix.delhaize.common.network.api.model.catalog.Stock;
import com.jalvirix.delhaize.common.sort.BasketBrandNameComparator;
import com.jalvirix.delhaize.common.sort.BasketComparator;
import com.jalvirix.delhaize.common.sort.BasketDepartmentComparator;
import com.jalvirix.delhaize.common.sort.BasketPricePieceComparator;
import com.jalvirix.delhaize.common.sort.BasketProductNameComparator;
import com.jalvirix.delhaize.common.sort.BasketPromotionComparator;
import com.jalvirix.delhaize.common.sort.BasketUnitPriceComparator;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.PriceUtils;
import com.jalvirix.delhaize.common.utils.ProductUtils;
import com.jalvirix.delhaize.common.utils.SpecificViewUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FullBasketListAdapter extends BaseProductHeaderListAdapter<CartEntry> {
    private static final String TAG = FullBasketListAdapter.class.getSimpleName();

    // Adapter view types
    private static final int ROW_TYPE_PRODUCT = 0;
    /**
     * Row type values must stay in the range 0 to ROW_TYPES - 1, because getRowViewTypeCount
     * reports ROW_TYPES; a new row layout needs a new value and a larger count.
     */
    private static final int ROW_TYPE_UNAVAILABLE_PRODUCT = 1;
    private static final int ROW_TYPES = 2;
    /**
     * Section header types are a separate range from row types, reported through
     * getSectionHeaderViewTypeCount, so reusing the numbers 0 and 1 here does not clash with the
     * row types.
     */
    private static final int SECTION_TYPE_CATEGORY = 0;
    private static final int SECTION_TYPE_UNAVAILABLE_PRODUCT = 1;
    private static final int SECTION_TYPES = 2;

    //To store unavailable list from cart
    private final ArrayList<CartEntry> unavailableProducts = new ArrayList<>();
    /**
     * Cart entries that can be ordered, including the partially unavailable ones.
     *
     * @see #sortForUnavailableProducts(CartEntry[], CartEntry[])
     */
    private final ArrayList<CartEntry> filteredAvailableProducts = new ArrayList<>();
    //To store partially unavailable list from cart
    private final ArrayList<CartEntry> partiallyUnavailableProducts = new ArrayList<>();

    /**
     * May be null; the shared change-date click listener checks it at click time and then does
     * nothing.
     */
    private final ChangeDateActionListener changeDateActionListener;
    /**
     * Built once in the constructor and reused for every row's change-date button and for the
     * footer's change-all button.
     */
    private final View.OnClickListener changeDateClickListener;

    /**
     * Reset at the start of every split and turned on by checkIfPartiallyUnavHasDate;
     * setUnavailableActionFooter reads it to show or hide the change-all button.
     */
    private boolean atLeastOnePartiallyUnavWithDate;

    /**
     * The default ordering is by department with sections on. sortList replaces it, and
     * hasSectionHeaderView reads it to decide whether category headers appear.
     */
    private BasketComparator basketComparator = new BasketUnavailableComparator(new BasketDepartmentComparator(true));

    /**
     * The adapter starts with an empty element list and the default comparator, so rows appear
     * only after setCart supplies a cart.
     */
    public FullBasketListAdapter(final Context context, final ChangeDateActionListener changeDateActionListener) {
        super(context, new ArrayList<>(), null);
        setCriteria(basketComparator);
        this.changeDateActionListener = changeDateActionListener;
        this.changeDateClickListener = createClickListener();

    }

    /**
     * Sets the cart to be displayed, splitting its entries by availability.
     * A null cart is ignored.
     *
     * @param cart the cart to display
     */
    public void setCart(final Cart cart) {
        // A null cart leaves the current lists, flag and rows exactly as they were.
        if (cart != null) {
            sortForUnavailableProducts(cart.getEntries(), cart.getUnavailableAndPartiallyInStockEntries());
        }
    }

    /**
     * Removes every fully and partially unavailable product code from both the unavailable
     * tracking and the temporary cart in CartModel, then requests one sync for the whole batch.
     * Only the two local lists are cleared. The adapter's rows and filteredAvailableProducts are
     * not changed here, so partially unavailable entries stay in the orderable list.
     */
    private void removeAllUnavailableProducts() {
        CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getContext().getApplicationContext())
                .getModel(CartModel.class);

        int unavLength = unavailableProducts.size();
        // The loop runs over an array snapshot sized from the list, so any change the CartModel
        // calls make to the list cannot shift the iteration.
        CartEntry[] unav = unavailableProducts.toArray(new CartEntry[unavailableProducts.size()]);
        for (int i = 0; i < unavLength; i++) {
            cartModel.removeUnavailableItemFromTempCart(unav[i].getProduct().getCode());
            cartModel.removeItemFromTempCart(unav[i].getProduct().getCode());
        }

        int partUnavLength = partiallyUnavailableProducts.size();
        CartEntry[] partUnav = partiallyUnavailableProducts.toArray(
                new CartEntry[partiallyUnavailableProducts.size()]);
        for (int i = 0; i < partUnavLength; i++) {
            cartModel.removeUnavailableItemFromTempCart(partUnav[i].getProduct().getCode());
            cartModel.removeItemFromTempCart(partUnav[i].getProduct().getCode());
        }

        // One delayed sync after all removals, rather than one per product.
        cartModel.launchDelayedSync();

        unavailableProducts.clear();
        partiallyUnavailableProducts.clear();
    }

    /**
     * Removes everything from the cart. And also removes all unavailable products such as
     * out of assortment products.
     */
    public void emptyBasket() {
        // Clears unavailable products first, which syncs once. It then removes each orderable code
        // and syncs again. Partially unavailable entries also sit in filteredAvailableProducts, so
        // their codes go through removeItemFromTempCart in both passes.
        removeAllUnavailableProducts();

        CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getContext().getApplicationContext())
                .getModel(CartModel.class);

        int filteredLength = filteredAvailableProducts.size();
        CartEntry[] fav = filteredAvailableProducts.toArray(new CartEntry[filteredAvailableProducts.size()]);
        for (int i = 0; i < filteredLength; i++) {
            cartModel.removeItemFromTempCart(fav[i].getProduct().getCode());
        }

        cartModel.launchDelayedSync();

        filteredAvailableProducts.clear();
    }

    /**
     * Example: the cart holds A, B and C. The unavailable array holds B with available quantity 2
     * and C with 0. The first pass puts B into the partial and orderable lists and C into the
     * unavailable list. The second pass keeps A, and drops B and C by code. The result is filtered
     * = [B, A] and elements = [C, B, A]. Any entry in the unavailable array therefore appears only
     * once, through the first pass, even when the full array has a different object with the same
     * code.
     */
    private void sortForUnavailableProducts(CartEntry[] products, CartEntry[] unavailableAndPartiallyInStockProducts) {
        unavailableProducts.clear();
        filteredAvailableProducts.clear();
        partiallyUnavailableProducts.clear();

        atLeastOnePartiallyUnavWithDate = false;

        // First, build the list of unavailable products:
        if (unavailableAndPartiallyInStockProducts != null) {
            for (CartEntry entry : unavailableAndPartiallyInStockProducts) {
                // A positive available quantity makes the entry partially unavailable; zero or a
                // negative value makes it fully unavailable.
                if (entry.getAvailableQuantity() > 0) {
                    partiallyUnavailableProducts.add(entry);
                    checkIfPartiallyUnavHasDate(entry);

                    //All partially unavailable must be present in the available list.
                    filteredAvailableProducts.add(entry);
                } else {
                    unavailableProducts.add(entry);
                }
            }
        }

        // Second check the list of unavailable products and compare with full basket:
        if (products != null) {
            // Matching is by product code with a nested scan, so the cost grows with the product
            // of the two array lengths.
            for (int i = 0; i < products.length; i++) {
                boolean keepEntry = true;
                if (unavailableAndPartiallyInStockProducts != null) {
                    for (int j = 0; j < unavailableAndPartiallyInStockProducts.length; j++) {
                        final String unavailableProductCode = unavailableAndPartiallyInStockProducts[j].getProduct()
                                .getCode();
                        final String productCode = products[i].getProduct().getCode();
                        if (unavailableProductCode.equals(productCode)) {
                            // Second list of unavailable products contain current product from full list
                            keepEntry = false;
                            break;
                        }
                    }
                }
                if (keepEntry) {
                    filteredAvailableProducts.add(products[i]);
                }
            }
        }

        // Add unavailable products first to the list, if exists
        List<CartEntry> elements = new ArrayList<>();
        if (unavailableProducts.size() > 0) {
            elements.addAll(unavailableProducts);
        }
        // Add other available products
        elements.addAll(filteredAvailableProducts);

        // Notification is off while clearing and back on before addSet, so the visible change is
        // the one that carries the new elements rather than an empty list on its own.
        setNotifyOnChange(false);
        clear();
        setNotifyOnChange(true);
        addSet(elements);
    }

    /**
     * The flag stays on once set, so later entries skip the check. An entry qualifies only when
     * its stock exists, reports in-stock before the maximum advance ordering date, and has a
     * non-null available-from date.
     */
    private void checkIfPartiallyUnavHasDate(CartEntry entry) {
        if (atLeastOnePartiallyUnavWithDate) {
            return;
        }

        if (entry.getProduct().getStock() != null
                && entry.getProduct().getStock().isInStockBeforeMaxAdvanceOrderingDate()
                && entry.getProduct().getStock().getAvailableFromDate() != null) {
            atLeastOnePartiallyUnavWithDate = true;
        }
    }

    /**
     * Scans the whole partial list on each call. It runs every time a row type, header type or
     * header presence is asked for, so removing entries from the list changes the section layout
     * on the next redraw.
     */
    private boolean hasUndatedPartiallyUnavailable() {
        for (CartEntry entry : partiallyUnavailableProducts) {
            if (ProductUtils.isProductPartiallyInStockWithoutDate(entry.getProduct())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The condition is recomputed on each call, so the notifyDataSetChanged calls in the click
     * handlers see lists that have already been edited.
     */
    @Override
    public int getRowItemViewType(int section, int position) {
        // The first section is the unavailable section whenever a fully unavailable or an undated
        // partially unavailable entry exists. This relies on the comparator placing those entries first.
        boolean unavailableSectionExists = unavailableProducts.size() > 0
                || hasUndatedPartiallyUnavailable();
        // Unavailable entries are sorted into the first section
        if (unavailableSectionExists && section == 0) {
            return ROW_TYPE_UNAVAILABLE_PRODUCT;
        } else {
            return ROW_TYPE_PRODUCT;
        }
    }

    /**
     * Uses the same condition as getRowItemViewType and hasSectionHeaderView; all three must
     * change together, or section 0's header and rows will disagree.
     */
    @Override
    public int getSectionHeaderItemViewType(int section) {
        boolean unavailableSectionExists = unavailableProducts.size() > 0
                || hasUndatedPartiallyUnavailable();
        if (unavailableSectionExists && section == 0) {
            return SECTION_TYPE_UNAVAILABLE_PRODUCT;
        } else {
            return SECTION_TYPE_CATEGORY;
        }
    }

    @Override
    public int getRowViewTypeCount() {
        return ROW_TYPES;
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        return SECTION_TYPES;
    }

    /**
     * Dispatches on the row type, so the recycled convertView passed in matches the layout for
     * that type.
     */
    @Override
    public View getRowView(int section, int position, View convertView, ViewGroup parent) {
        View rowView;
        int viewType = getRowItemViewType(section, position);

        if (viewType == ROW_TYPE_PRODUCT) {
            rowView = getProductView(section, position, convertView, parent);
        } else {
            rowView = getUnavailableProductView(section, position, convertView, parent);
        }

        return rowView;
    }

    /**
     * Uses the view-holder pattern. A new row is inflated and given fonts once, and a recycled row
     * brings its holder in its tag. The flat list position is stored in the price view and remove
     * button tags, and the row click handler reads it back from there.
     */
    private View getProductView(int section, int position, View convertView, ViewGroup parent) {
        AvailableProductViewHolder productViewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_basket_product_list, null);
            productViewHolder = initialiseAvailableProductViewHolder(convertView);
            getFontManager().setFont(convertView);

            convertView.setTag(productViewHolder);
        } else {
            productViewHolder = (AvailableProductViewHolder) convertView.getTag();
        }

        CartEntry rowItem = getRowItem(section, position);
        if (rowItem != null) {
            final int listPosition = getPosition(section, position);

            setRemoveButtonClickListeners(productViewHolder, rowItem, listPosition);

            setAvailableProductData(productViewHolder, rowItem);
            productViewHolder.productPriceView.setTextSize(
                    R.dimen.green_button_text_size_basket);
            productViewHolder.productPriceView.setTag(listPosition);
            productViewHolder.removeItemButton.setTag(listPosition);

            // The listener is set on each bind, but it reads the position from the holder's tag,
            // so it follows whatever item the recycled row now shows.
            convertView.setOnClickListener(this::onClickedAvailableProductItem);
        }

        return convertView;
    }

    /**
     * The position in the tag comes from getPosition(section, position), so getItem receives the
     * flat element index and not the position within the section.
     */
    final void onClickedAvailableProductItem(View view) {
        AvailableProductViewHolder holder = (AvailableProductViewHolder) view.getTag();
        if (holder.productPriceView.getTag() != null) {
            int position = (Integer) holder.productPriceView.getTag();
            CartEntry product = getItem(position);
            launchDetailActivity(product);
        }
    }

    /**
     * The position is read from the remove button's tag, so a layout without that button gives no
     * detail navigation on tap.
     */
    final void onClickedUnavailableProductItem(View view) {
        UnavailableProductViewHolder holder = (UnavailableProductViewHolder) view.getTag();
        if (holder.removeUnavailableItemButton != null && holder.removeUnavailableItemButton.getTag() != null) {
            final int position = (Integer) holder.removeUnavailableItemButton.getTag();
            CartEntry product = getItem(position);
            launchDetailActivity(product);
        }
    }

    /**
     * Entries without a product are ignored. Otherwise the tapped product's code and category are
     * sent with the codes of every element in the adapter.
     */
    private void launchDetailActivity(CartEntry product) {
        if (product != null && product.getProduct() != null) {
            final String productCode = product.getProduct().getCode();
            final String categoryCode = product.getProduct().getCategoryIDName();
            final String[] navigationProductCodes = getNavigationProductCodes();
            ProductDetailActivity.startProductDetailActivity(
                    getContext(), categoryCode, productCode, navigationProductCodes);
        }
    }

    /**
     * Codes follow the current adapter order, so the array reflects the active sort.
     */
    private String[] getNavigationProductCodes() {
        final List<CartEntry> cartEntries = getElements();
        final int numCartEntries = cartEntries.size();

        final String[] navigationProductCodes = new String[numCartEntries];
        for (int i = 0; i < numCartEntries; i++) {
            final CartEntry cartEntry = cartEntries.get(i);
            navigationProductCodes[i] = cartEntry.getProduct().getCode();
        }
        return navigationProductCodes;
    }

    /**
     * Binds an unavailable row the same way as an orderable one. The footer with remove-all and
     * change-all appears only on the last row of section 0: when numberOfRows(0) is 3, only
     * position 2 shows it. The else branch hides the footer again on recycled rows.
     */
    private View getUnavailableProductView(int section, int position, View convertView, ViewGroup parent) {
        UnavailableProductViewHolder unavailableProductViewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_basket_unavailable_product_list, null);
            unavailableProductViewHolder = initialiseUnavailableProductViewHolder(convertView);
            getFontManager().setFont(convertView);

            convertView.setTag(unavailableProductViewHolder);
        } else {
            unavailableProductViewHolder = (UnavailableProductViewHolder) convertView.getTag();
        }

        CartEntry rowItem = getRowItem(section, position);
        if (rowItem != null) {
            final int listPosition = getPosition(section, position);

            setRemoveUnavailableButtonClickListeners(unavailableProductViewHolder, rowItem, listPosition);

            setUnavailableProductData(unavailableProductViewHolder, rowItem);

            if (unavailableProductViewHolder.removeUnavailableItemButton != null) {
                unavailableProductViewHolder.removeUnavailableItemButton.setTag(listPosition);
            }
            initProductItemClicks(rowItem, unavailableProductViewHolder, listPosition);

            // For the last unavailable item show footer actions
            boolean lastUnavailableItem = position >= numberOfRows(0) - 1;
            if (lastUnavailableItem) {
                unavailableProductViewHolder.unavailableActionContainer.setVisibility(View.VISIBLE);
                setUnavailableActionFooter(unavailableProductViewHolder);
            } else {
                unavailableProductViewHolder.unavailableActionContainer.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(this::onClickedUnavailableProductItem);
        }

        return convertView;
    }

    public View.OnClickListener getChangeDateClickListener() {
        return changeDateClickListener;
    }

    /**
     * inStock means the code is not in unavailableProducts, which includes partially unavailable
     * entries. An undated partial entry gets both the add-to-basket and change-date listeners. A
     * product that is not in stock but is partially in stock with a date gets only change-date.
     * Other cases set no listener here.
     */
    protected void initProductItemClicks(final CartEntry rowItem, final UnavailableProductViewHolder
            unavailableProductViewHolder, final int listPosition) {
        boolean inStock = isProductAvailable(rowItem);

        if (unavailableProductViewHolder.changeDate != null) {
            if (inStock || ProductUtils.isProductPartiallyInStockWithoutDate(rowItem.getProduct())) {
                if (ProductUtils.isProductPartiallyInStockWithoutDate(rowItem.getProduct())) {
                    setAddToBasketButtonClickListener(unavailableProductViewHolder, rowItem, listPosition);

                    if (unavailableProductViewHolder.changeDate != null) {
                        unavailableProductViewHolder.changeDate.setOnClickListener(getChangeDateClickListener());
                    }
                }
            } else if (ProductUtils.isProductPartiallyInStockWithDate(rowItem.getProduct())) {
                unavailableProductViewHolder.changeDate.setOnClickListener(getChangeDateClickListener());
            }
        }
    }

    /**
     * Section 0 always has a header when the unavailable section exists. Every other section has
     * one only if the active comparator reports hasSection, so the chosen sort decides whether
     * category headers show.
     */
    @Override
    public boolean hasSectionHeaderView(int section) {
        boolean unavailableSectionExists = unavailableProducts.size() > 0
                || hasUndatedPartiallyUnavailable();
        if (unavailableSectionExists && section == 0) {
            return true;
        } else {
            return basketComparator.hasSection();
        }
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        View sectionHeaderView;
        int viewType = getSectionHeaderItemViewType(section);

        if (viewType == SECTION_TYPE_CATEGORY) {
            sectionHeaderView = getCategorySectionHeaderView(section, convertView, parent);
        } else {
            sectionHeaderView = getUnavailableProductSectionHeaderView(section, convertView, parent);
        }

        return sectionHeaderView;
    }

    /**
     * The title is the department of the section's header item, whichever comparator is active.
     */
    private View getCategorySectionHeaderView(int section, View convertView, ViewGroup parent) {
        CategorySectionViewHolder categorySectionViewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_full_basket_section_header, null);
            categorySectionViewHolder = new CategorySectionViewHolder();

            categorySectionViewHolder.sectionTitle = (TextView) convertView.findViewById(R.id.section_title);

            convertView.setTag(categorySectionViewHolder);
        } else {
            categorySectionViewHolder = (CategorySectionViewHolder) convertView.getTag();
        }

        CartEntry item = getSectionHeaderItem(section);
        String title = item.getProduct().getDepartment();
        categorySectionViewHolder.sectionTitle.setText(title);
        return convertView;
    }

    /**
     * The unavailable header always shows the same generic message, whatever the section contains.
     */
    private View getUnavailableProductSectionHeaderView(int section, View convertView, ViewGroup parent) {
        UnavailableProductSectionViewHolder unavailableProductSectionViewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_basket_unavailable_header, null);

            unavailableProductSectionViewHolder = new UnavailableProductSectionViewHolder();
            unavailableProductSectionViewHolder.sectionTitle = (TextView) convertView.findViewById(R.id
                    .unavailable_header_title);
            getFontManager().setFont(convertView);
            convertView.setTag(unavailableProductSectionViewHolder);
        } else {
            unavailableProductSectionViewHolder = (UnavailableProductSectionViewHolder) convertView.getTag();
        }

        String unavailableItemsText = getContext().getString(R.string
                .mobile___basket___page___unavailable___items___genericmessage);

        unavailableProductSectionViewHolder.sectionTitle.setText(unavailableItemsText);
        return convertView;
    }

    /**
     * An empty protected hook that subclasses may override.
     */
    protected void bookSlot() {
    }

    /**
     * At click time the listener picks the store. It uses the client cart's grocery slot
     * collection point when a slot exists, and otherwise the selected pickup store from
     * StoreModel. If either the id or the name is null it asks to book a slot; otherwise it asks
     * to change the time for that store.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeDateActionListener != null) {
                    CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getContext().getApplicationContext())
                            .getModel(CartModel.class);
                    Cart client = cartModel.getClientCart();

                    String storeId;
                    String storeName;
                    if (client.getGrocerySlot() != null) {
                        storeId = client.getGrocerySlot().getCollectionPointCode();
                        storeName = client.getGrocerySlot().getCollectionPointName();
                    } else {
                        StoreModel storeModel = (StoreModel) ((BaseDelhaizeApplication) getContext()
                                .getApplicationContext()).getModel(StoreModel.class);
                        storeId = storeModel.getSelectedPickUpStoreId();
                        storeName = storeModel.getSelectedPickUpStoreName();
                    }

                    if (storeId == null || storeName == null) {
                        changeDateActionListener.onBookSlotClicked();
                    } else {
                        changeDateActionListener.onChangeTimeClicked(storeId, storeName);
                    }
                }

            }
        };
    }

    private boolean isAvailableFromDatePresent(CartEntry item) {
        return (item.getProduct().getStock() != null && item.getProduct().getStock().getAvailableFromDate() != null
                && item.getProduct().getStock().getAvailableFromDate().trim().length() > 0);
    }

    /**
     * Promotions appear only when the array is non-empty and at least one promotion is flagged for
     * display. Otherwise the promotion views become INVISIBLE, which keeps their layout space so
     * row height does not change.
     */
    protected void setAvailableProductData(AvailableProductViewHolder productViewHolder, CartEntry cartEntry) {
        setProductData(productViewHolder, cartEntry);

        if (productViewHolder.totalItem != null && cartEntry.getTotalPrice() != null) {
            productViewHolder.totalItem.setPriceFromCart(cartEntry.getTotalPrice(), 0);
        }

        productViewHolder.productPriceView.setVisibility(View.VISIBLE);
        productViewHolder.productPriceView.setAddToListButtonVisibility(View.GONE);

        int totalProductsInBasket = getProductQuantity(cartEntry);
        productViewHolder.productPriceView.setTotalItemsInBasket(totalProductsInBasket);
        productViewHolder.productPriceView.setProduct(getProduct(cartEntry));

        ViewUtils.setImageViewAlpha(productViewHolder.productImage, VIEW_ALPHA_NO_TRANSPARENCY);

        Promotion[] list = getProductPromotions(cartEntry);
        boolean shouldShowPromotions = list != null && list.length > 0;

        if (shouldShowPromotions && shouldDisplayPromo(cartEntry)) {
            productViewHolder.promoTitle.setVisibility(View.VISIBLE);
            productViewHolder.promoList.setVisibility(View.VISIBLE);
            productViewHolder.promoList.setText(cartEntry.getProduct().formatPromotionsText(list));
            if (ProductUtils.isPromoForMembers(list)) {
                SpecificViewUtils.applyPromoForMembersStyle(productViewHolder.promoList);
            } else {
                SpecificViewUtils.applyPromoStyle(productViewHolder.promoList);
            }
        } else {
            productViewHolder.promoTitle.setVisibility(View.INVISIBLE);
            productViewHolder.promoList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true if any promotion is flagged. The caller checks for a null or empty array first,
     * because this loop assumes an array.
     */
    private boolean shouldDisplayPromo(CartEntry cartEntry) {
        Promotion[] promotions = getProductPromotions(cartEntry);
        boolean shouldDisplay = false;

        for (Promotion promotion : promotions) {
            if (promotion.getToDisplay()) {
                shouldDisplay = true;
            }
        }

        return shouldDisplay;
    }

    /**
     * Classifies the row, then shows controls and text to match. unavailableItem means the entry
     * is found in either local list. Precedence runs: fully unavailable (product not available or
     * zero available quantity), then partially in stock with a date, then partially in stock
     * without one. A fully unavailable row keeps only remove and the title. A dated row adds
     * change-date. An undated row swaps remove for the partial remove and add-available buttons.
     */
    protected void setUnavailableProductData(UnavailableProductViewHolder productViewHolder,
                                             CartEntry cartEntry) {
        setProductData(productViewHolder, cartEntry);

        boolean unavailableItem = ProductUtils.isContainsProduct(cartEntry, unavailableProducts)
                || ProductUtils.isContainsProduct(cartEntry, partiallyUnavailableProducts);
        boolean onlyUnavailable = unavailableItem && (!cartEntry.getProduct().isAvailable()
                || cartEntry.getAvailableQuantity() == 0);
        boolean dmpPartiallyUnavailable = unavailableItem && ProductUtils.isProductPartiallyInStockWithDate(
                cartEntry.getProduct());
        boolean partiallyUnavailable = unavailableItem && ProductUtils.isProductPartiallyInStockWithoutDate(
                cartEntry.getProduct());

        if (onlyUnavailable) {
            productViewHolder.removeUnavailableItemButton.setVisibility(View.VISIBLE);
            productViewHolder.tempUnavailableTitle.setVisibility(View.VISIBLE);
            productViewHolder.changeDate.setVisibility(View.INVISIBLE);
            productViewHolder.removePartiallyUnav.setVisibility(View.GONE);
            productViewHolder.addToBasketPartiallyUnav.setVisibility(View.INVISIBLE);
        } else if (dmpPartiallyUnavailable) {
            productViewHolder.removeUnavailableItemButton.setVisibility(View.VISIBLE);
            productViewHolder.tempUnavailableTitle.setVisibility(View.VISIBLE);
            productViewHolder.changeDate.setVisibility(View.VISIBLE);
            productViewHolder.removePartiallyUnav.setVisibility(View.GONE);
            productViewHolder.addToBasketPartiallyUnav.setVisibility(View.INVISIBLE);
        } else if (partiallyUnavailable) {
            productViewHolder.removeUnavailableItemButton.setVisibility(View.GONE);
            productViewHolder.tempUnavailableTitle.setVisibility(View.VISIBLE);
            productViewHolder.changeDate.setVisibility(View.VISIBLE);
            productViewHolder.removePartiallyUnav.setVisibility(View.VISIBLE);
            productViewHolder.addToBasketPartiallyUnav.setVisibility(View.VISIBLE);
        } else {
            productViewHolder.tempUnavailableTitle.setVisibility(View.GONE);
        }

        // For a fully unavailable row, the first occurrence of the requested quantity in the
        // formatted message is bolded. With quantity 12, the span covers the two characters
        // starting at the index where "12" first appears.
        String requestQtyText = String.valueOf(cartEntry.getQuantity());
        if (onlyUnavailable) {
            String unavailableText = String.format(getContext().getString(R.string
                    .mobile___basket___page___unavailable___items___outofassortmentmessage), requestQtyText);
            SpannableStringBuilder unavailableSpan = new SpannableStringBuilder(unavailableText);
            StyleSpan bss = new StyleSpan(Typeface.BOLD);

            int quantityIndex = unavailableText.indexOf(requestQtyText);
            quantityIndex = quantityIndex + requestQtyText.length();

            unavailableSpan.setSpan(bss, unavailableText.indexOf(requestQtyText), quantityIndex,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            productViewHolder.tempUnavailableTitle.setText(unavailableSpan);
        } else if (partiallyUnavailable || dmpPartiallyUnavailable) {
            // The dated message is used when the stock reports a date before the maximum advance
            // ordering date, or when the row was classed as partially in stock with a date. It
            // formats the requested quantity, the available quantity and the available-from date;
            // the undated message omits the date.
            boolean hasDate = false;
            String finalString;
            String availableQuantity = String.valueOf(cartEntry.getAvailableQuantity());

            if ((cartEntry.getProduct().getStock() != null) && cartEntry.getProduct().getStock()
                    .isInStockBeforeMaxAdvanceOrderingDate() && cartEntry.getProduct().getStock()
                    .getAvailableFromDate() != null || dmpPartiallyUnavailable) {
                String messageWithDate = getContext().getString(
                        R.string.mobile___basket___page___unavailable___items___partiallyunavailablewithdate);
                finalString = String.format(messageWithDate, requestQtyText, availableQuantity, cartEntry.getProduct()
                        .getStock().getAvailableFromDate());
                hasDate = true;
            } else {
                String messageNoDate = getContext().getString(
                        R.string.mobile___basket___page___unavailable___items___partiallyunavailablenodate);
                finalString = String.format(messageNoDate, requestQtyText, availableQuantity);
            }
            // This overrides any VISIBLE set above when the undated message was chosen, so
            // change-date shows only alongside a date.
            if (!hasDate) {
                productViewHolder.changeDate.setVisibility(View.INVISIBLE);
            }

            SpannableStringBuilder unavailableSpan = new SpannableStringBuilder(finalString);
            int start = finalString.indexOf(requestQtyText);
            int end = start + requestQtyText.length();
            unavailableSpan.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The search for the available quantity starts after the bolded requested quantity.
            // With requested 2 and available 2, the second span then lands on the second "2", not
            // on the first one again.
            start = finalString.indexOf(availableQuantity, end);
            end = start + availableQuantity.length();
            unavailableSpan.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            if (hasDate) {
                // The date span runs from the date's last occurrence to the end of the message, so
                // any text after the date is bolded too.
                start = finalString.lastIndexOf(cartEntry.getProduct().getStock().getAvailableFromDate());
                end = finalString.length();
                unavailableSpan.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            productViewHolder.tempUnavailableTitle.setText(unavailableSpan);


            //Set text in addtobasket
            if (productViewHolder.addToBasketPartiallyUnav != null) {
                String addToBasketText = String.format(getContext().getString(R.string
                        .mobile___basket___page___unavailable___items___addonlyavailable), availableQuantity);
                productViewHolder.addToBasketPartiallyUnav.setText(addToBasketText);
            }
        }

        // Only fully unavailable rows get the faded product image; partial rows keep full opacity.
        if (onlyUnavailable) {
            ViewUtils.setImageViewAlpha(productViewHolder.productImage, VIEW_ALPHA_TRANSPARENT);
        } else {
            ViewUtils.setImageViewAlpha(productViewHolder.productImage, VIEW_ALPHA_NO_TRANSPARENCY);
        }

        Promotion[] list = getProductPromotions(cartEntry);
        boolean shouldShowPromotion = list != null && list.length > 0;
        // Promotions are hidden for fully unavailable rows and dated partial rows; undated partial
        // rows still show them when any exist.
        if (onlyUnavailable || dmpPartiallyUnavailable) {
            shouldShowPromotion = false;
        }

        if (shouldShowPromotion) {
            ProductDetails product = cartEntry.getProduct();
            productViewHolder.promoTitle.setVisibility(View.VISIBLE);
            productViewHolder.promoList.setVisibility(View.VISIBLE);
            productViewHolder.promoList.setText(product.formatPromotionsText(list));
            if (ProductUtils.isPromoForMembers(list)) {
                SpecificViewUtils.applyPromoForMembersStyle(productViewHolder.promoList);
            } else {
                SpecificViewUtils.applyPromoStyle(productViewHolder.promoList);
            }
        } else {
            productViewHolder.promoTitle.setVisibility(View.INVISIBLE);
            productViewHolder.promoList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shared by both row kinds. The recycle icon uses INVISIBLE rather than GONE, so the layout
     * stays the same with or without an empties fee.
     */
    protected void setProductData(ProductViewHolder productViewHolder, CartEntry cartEntry) {
        setProductImage(productViewHolder, cartEntry);
        productViewHolder.brandName.setText(getManufacturerName(cartEntry));
        productViewHolder.productName.setText(getName(cartEntry));
        productViewHolder.productWeight.setText(getProductWeight(cartEntry));

        MobileFees[] mobilesFees = cartEntry.getProduct().getMobileFees();
        boolean displayEmpties = Utils.checkForEmptiesFee(mobilesFees);

        if (displayEmpties) {
            productViewHolder.recycleImage.setVisibility(View.VISIBLE);
        } else {
            productViewHolder.recycleImage.setVisibility(View.INVISIBLE);
        }
    }

    protected void setProductImage(ProductViewHolder productViewHolder, CartEntry cartEntry) {
        String imageUrl = getImageUrl(cartEntry);
        String host = getContext().getString(R.string.image_end_point_host);

        Resources resources = getContext().getResources();
        int imgWidth = resources.getDimensionPixelSize(R.dimen.product_list_item_img_width);
        int imgHeight = resources.getDimensionPixelSize(R.dimen.product_list_item_img_height);

        if (imageUrl != null) {
            String finalURL = "http://" + host + imageUrl;
            Picasso.with(getContext())
                    .load(finalURL)
                    .placeholder(R.drawable.placeholder_prd_list)
                    .resize(imgWidth, imgHeight)
                    .centerInside()
                    .into(productViewHolder.productImage);
        } else {
            Picasso.with(getContext())
                    .load(R.drawable.placeholder_prd_list)
                    .placeholder(R.drawable.placeholder_prd_list)
                    .resize(imgWidth, imgHeight)
                    .centerInside()
                    .into(productViewHolder.productImage);
        }
    }

    /**
     * After the cart model adds the partially unavailable item, the entry is removed from the
     * partial list by equality and the list is refreshed. That can end the unavailable section if
     * it was the last undated partial entry. The entry stays in filteredAvailableProducts and in
     * the elements.
     */
    protected void setAddToBasketButtonClickListener(final UnavailableProductViewHolder holder,
                                                     final CartEntry entry, final int position) {
        if (holder.addToBasketPartiallyUnav != null) {
            final CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getContext()
                    .getApplicationContext()).getModel(CartModel.class);
            holder.addToBasketPartiallyUnav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cartModel.addPartiallyUnavailableItemInCart(entry.getProduct().getCode());
                    // Looks up the entry's index in partiallyUnavailableProducts and removes it
                    // when present.
                    int positionForArray = partiallyUnavailableProducts.indexOf(entry);
                    if (positionForArray >= 0) {
                        partiallyUnavailableProducts.remove(positionForArray);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Removes the product from the temporary cart, syncs and records the removal. The local lists
     * and rows are not touched here.
     */
    private void setRemoveButtonClickListeners(AvailableProductViewHolder holder,
                                               final CartEntry cartEntry, final int position) {
        final CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getContext().getApplicationContext())
                .getModel(CartModel.class);

        holder.removeItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartModel.removeItemFromTempCart(cartEntry.getProduct().getCode());
                cartModel.launchDelayedSync();
                TrackingHelper.trackRemoveFromBasket(getContext().getApplicationContext(),
                        cartEntry.getProduct(), null);
            }
        });
    }

    /**
     * The remove button clears the product from both CartModel sets and from the unavailable and
     * orderable lists, then refreshes. The row-type checks then see the shorter lists on redraw.
     */
    private void setRemoveUnavailableButtonClickListeners(UnavailableProductViewHolder holder,
                                                          final CartEntry cartEntry, final int position) {
        final CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getContext().getApplicationContext())
                .getModel(CartModel.class);


        if (holder.removeUnavailableItemButton != null) {
            holder.removeUnavailableItemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cartModel.removeUnavailableItemFromTempCart(cartEntry.getProduct().getCode());
                    if (unavailableProducts.contains(cartEntry)) {
                        unavailableProducts.remove(cartEntry);
                    }
                    cartModel.removeItemFromTempCart(cartEntry.getProduct().getCode());
                    if (filteredAvailableProducts.contains(cartEntry)) {
                        filteredAvailableProducts.remove(cartEntry);
                    }
                    cartModel.launchDelayedSync();
                    notifyDataSetChanged();
                }
            });
        }


        // The partial remove drops the entry only from the partial list, not from
        // filteredAvailableProducts, and it does not call notifyDataSetChanged.
        if (holder.removePartiallyUnav != null) {
            holder.removePartiallyUnav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cartModel.removeUnavailableItemFromTempCart(cartEntry.getProduct().getCode());
                    // Same partial-list index lookup as in the add-to-basket
                    // handler.
                    int positionForArray = partiallyUnavailableProducts.indexOf(cartEntry);
                    if (positionForArray >= 0) {
                        partiallyUnavailableProducts.remove(positionForArray);
                    }
                    cartModel.removeItemFromTempCart(cartEntry.getProduct().getCode());
                    cartModel.launchDelayedSync();
                }
            });
        }
    }

    /**
     * The change-all button shows only when at least one partially unavailable entry had a date
     * during the last split.
     */
    private void setUnavailableActionFooter(UnavailableProductViewHolder productViewHolder) {
        productViewHolder.removeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAllUnavailableProducts();
            }
        });

        if (!atLeastOnePartiallyUnavWithDate) {
            productViewHolder.changeAllButton.setVisibility(View.GONE);
        } else {
            productViewHolder.changeAllButton.setVisibility(View.VISIBLE);
            productViewHolder.changeAllButton.setOnClickListener(changeDateClickListener);
        }
    }

    @Override
    protected int getProductQuantity(CartEntry product) {
        return product.getQuantity();
    }

    @Override
    protected boolean isProductAvailable(CartEntry cartEntry) {
        // Matches by product code against fully unavailable entries only, so partially unavailable
        // entries count as available here.
        if (unavailableProducts != null && unavailableProducts.size() > 0) {
            String product = cartEntry.getProduct().getCode();
            for (CartEntry entry : unavailableProducts) {
                String unavailableProduct = entry.getProduct().getCode();
                if (product.equals(unavailableProduct)) {
                    // Match found! Product is unavailable.
                    return false;
                }
            }
        }

        // No matches found with unavailable products. Product must be available.
        return true;
    }

    @Override
    protected String getProductWeight(CartEntry product) {
        // Returns an empty string when the product has no price; otherwise it returns the
        // supplementary price label.
        ProductDetails productDetails = product.getProduct();
        Price price = productDetails.getPrice();
        String priceLabel = "";

        if (price != null) {
            priceLabel = PriceUtils.getSupplementaryPriceLabel(price);
        }

        return priceLabel;
    }

    @Override
    protected Product getProduct(CartEntry product) {
        return product.getProduct();
    }

    @Override
    protected Promotion[] getProductPromotions(CartEntry product) {
        return product.getProduct().getPotentialPromotions();
    }

    @Override
    protected void updateCart(int itemPosition, int newQuantity) {
        // itemPosition is a flat index into the elements, the same kind that getPosition produces
        // for the row tags.
        Product product = getItem(itemPosition).getProduct();
        CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getContext().getApplicationContext())
                .getModel(CartModel.class);
        cartModel.updateClientCartQuantities(product, newQuantity, true);

        TrackingHelper.trackLinkAddToCartFromBasketPage(getContext().getApplicationContext(), product, 1);
    }

    @Override
    protected String getImageUrl(CartEntry item) {
        // Returns the URL of the first image whose format is "thumbnailGrid". It returns null when
        // there are no images or no image has that format, and setProductImage then loads the
        // placeholder.
        if (item.getProduct().getImages() != null) {
            Image[] images = item.getProduct().getImages();
            int totalImages = images.length;

            for (int i = 0; i < totalImages; ++i) {
                if (images[i].getFormat().equals("thumbnailGrid")) {
                    return images[i].getUrl();
                }
            }
        }

        return null;
    }

    @Override
    protected String getName(CartEntry item) {
        return item.getProduct().getName();
    }

    @Override
    protected String getManufacturerName(CartEntry item) {
        return item.getProduct().getManufacturerName();
    }

    @Override
    protected Stock getStock(CartEntry item) {
        return item.getProduct().getStock();
    }

    /**
     * Positions "0" to "4" select promotion, price per piece, unit price, brand name and product
     * name orderings. Any other string falls back to the sectioned department default, and a null
     * position throws. Each choice is wrapped, so unavailable entries still lead.
     */
    public void sortList(String position) {
        if (position.equals("0")) {
            basketComparator = new BasketUnavailableComparator(new BasketPromotionComparator(false));
        } else if (position.equals("1")) {
            basketComparator = new BasketUnavailableComparator(new BasketPricePieceComparator(false));
        } else if (position.equals("2")) {
            basketComparator = new BasketUnavailableComparator(new BasketUnitPriceComparator(false));
        } else if (position.equals("3")) {
            basketComparator = new BasketUnavailableComparator(new BasketBrandNameComparator(false));
        } else if (position.equals("4")) {
            basketComparator = new BasketUnavailableComparator(new BasketProductNameComparator(false));
        } else {
            basketComparator = new BasketUnavailableComparator(new BasketDepartmentComparator(true));
        }

        // The field is updated before setCriteria, so hasSectionHeaderView follows the new choice.
        setCriteria(basketComparator);
    }

    /**
     * Not static, because it reads the adapter's unavailableProducts list through
     * isProductAvailable.
     */
    public class BasketUnavailableComparator extends BasketComparator {
        private final BasketComparator basketComparator;

        public BasketUnavailableComparator(BasketComparator comparator) {
            super(true);
            basketComparator = comparator;
        }

        @Override
        public int compare(CartEntry cartEntry, CartEntry cartEntry2) {
            // An entry counts as unavailable when its code is in the fully unavailable list or it
            // is partially in stock without a date.
            boolean isUnavailable = !isProductAvailable(cartEntry) || ProductUtils.isProductPartiallyInStockWithoutDate
                    (cartEntry.getProduct());
            boolean isUnavailable2 = !isProductAvailable(cartEntry2) || ProductUtils
                    .isProductPartiallyInStockWithoutDate(cartEntry2.getProduct());

            // Two unavailable entries compare equal, so no further order is set between them. An
            // unavailable entry sorts before an available one. Two available entries fall through
            // to the wrapped comparator; for example, department order applies only below the
            // unavailable block.
            if (isUnavailable && isUnavailable2) {
                return 0;
            } else if (isUnavailable && !isUnavailable2) {
                return -1;
            } else if (!isUnavailable && isUnavailable2) {
                return 1;
            } else {
                return basketComparator.compare(cartEntry, cartEntry2);
            }
        }

        /**
         * The section flag is delegated to the wrapped comparator, so the true passed to super in
         * the constructor does not decide it.
         */
        @Override
        public boolean hasSection() {
            return basketComparator.hasSection();
        }

        @Override
        public void setHasSection(boolean hasSection) {
            basketComparator.setHasSection(hasSection);
        }
    }
}
