/*
 * Shows the cart's entries in a ListView with a highlighted block for products that cannot be
 * fully delivered. The cart's normal entries and its list of unavailable or partially in-stock
 * entries are split into three lists. Fully unavailable entries come first, then partially
 * available ones, which also lead the available list, then the rest of the available entries.
 * These rows sit between a header row and a footer row. Row clicks open product details, and the
 * buttons change the temporary cart through CartModel, then edit the local lists and refresh so
 * the row layout follows the cart.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.ProductDetailActivity;
import com.jalvirix.delhaize.common.event.BookSlotEvent;
import com.jalvirix.delhaize.common.listeners.ChangeDateActionListener;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.jalvirix.delhaize.common.network.api.model.catalog.Price;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;
import com.jalvirix.delhaize.common.network.api.model.catalog.Promotion;
import com.jalvirix.delhaize.common.network.api.model.catalog.Stock;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.PriceUtils;
import com.jalvirix.delhaize.common.utils.ProductUtils;
import com.jalvirix.delhaize.common.utils.SpecificViewUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are indexed in two ways. ListView positions include the header and footer. Item indexes,
 * used by getItem and the button handlers, skip them. getView converts the first into the second.
 */
public class MiniBasketListAdapter extends BaseProductListAdapter<CartEntry> {

    /**
     * View type ids must stay in the range 0 to TOTAL_LIST_ITEM_TYPES minus one, because ListView
     * uses them to index its recycled views.
     */
    protected static final int LIST_TYPE_PRODUCT = 0;

    private static final int LIST_TYPE_UNAVAILABLE_HEADER = 1;

    private static final int List_TYPE_UNAVAILABLE_FOOTER = 2;

    /**
     * Returned by getViewTypeCount, so it must equal the number of distinct ids above.
     */
    private static final int TOTAL_LIST_ITEM_TYPES = 3;

    /**
     * Entries from the unavailable array whose available quantity is zero or less, shown first
     * after the header.
     */
    protected ArrayList<CartEntry> unavailableProducts;

    /**
     * Entries with some stock left. Each one is also the leading element of
     * filteredAvailableProducts at the same index, and the removal handlers rely on that.
     */
    protected ArrayList<CartEntry> partiallyUnavailableProducts;

    /**
     * Partially available entries first, then every cart entry whose product code is absent from
     * the unavailable array.
     */
    protected ArrayList<CartEntry> filteredAvailableProducts;

    /**
     * Set during sorting when any partially available entry has a future availability date. It
     * decides whether the footer's change button is shown.
     */
    boolean atLeastOnePartiallyUnavWithDate = false;

    private final int layoutResource;

    private final ChangeDateActionListener changeDateActionListener;

    /**
     * Built once in the constructor and shared by the footer and every row's change-date button.
     */
    private final View.OnClickListener changeDateClickListener;

    /**
     * The second array holds the unavailable and partially in-stock entries. Sorting runs here, so
     * the lists exist before ListView first calls getCount.
     */
    public MiniBasketListAdapter(Context context, CartEntry[] entries, CartEntry[] unavailableAndPartiallyInStockEntries, int layoutResResource, ChangeDateActionListener changeDateActionListener) {
        super(context, entries);
        this.layoutResource = layoutResResource;
        this.changeDateActionListener = changeDateActionListener;
        sortForUnavailableProducts(entries, unavailableAndPartiallyInStockEntries);
        changeDateClickListener = createClickListener();
    }


    /**
     * A null cart leaves the current lists untouched. Otherwise all three lists are rebuilt from
     * scratch and the view is refreshed.
     */
    public void setCart(Cart cart) {
        if (cart != null) {
            sortForUnavailableProducts(cart.getEntries(), cart.getUnavailableAndPartiallyInStockEntries());
        }
    }

    /**
     * The unavailable array is walked first so that partial entries occupy the front of
     * filteredAvailableProducts. This fixes the indexes that getItem, getItemViewType and the
     * remove handlers compute. The flag is reset so a stale date from an earlier cart cannot keep
     * the footer button visible.
     */
    protected void sortForUnavailableProducts(CartEntry[] products, CartEntry[] unavailableAndPartiallyInStockProducts) {
        unavailableProducts = new ArrayList<>();
        filteredAvailableProducts = new ArrayList<>();
        partiallyUnavailableProducts = new ArrayList<>();
        atLeastOnePartiallyUnavWithDate = false;

        if (unavailableAndPartiallyInStockProducts != null) {
            for (CartEntry unavailableAndPartiallyInStockEntry : unavailableAndPartiallyInStockProducts) {
                //checking quantity to determine if product is available => quantity>0 , means product is partialy unavailable
                if (unavailableAndPartiallyInStockEntry.getAvailableQuantity() > 0) {
                    // A positive available quantity puts the entry in both the partial list and
                    // the available list, so it shows among the product rows and counts toward the
                    // footer position.
                    partiallyUnavailableProducts.add(unavailableAndPartiallyInStockEntry);
                    checkIfPartiallyUnavHasDate(unavailableAndPartiallyInStockEntry);
                    filteredAvailableProducts.add(unavailableAndPartiallyInStockEntry);
                } else {
                    unavailableProducts.add(unavailableAndPartiallyInStockEntry);
                }
            }
        }
        // Each cart entry is matched by product code against the whole unavailable array. Any
        // match excludes it, since it was already placed above or is not deliverable. With 10
        // entries and 3 unavailable, this takes up to 30 code comparisons.
        if (products != null) {
            for (int index = 0; index < products.length; index++) {
                boolean isAvailable = true;
                if (unavailableAndPartiallyInStockProducts != null) {
                    for (int i = 0; i < unavailableAndPartiallyInStockProducts.length; i++) {
                        String unavailableCode = unavailableAndPartiallyInStockProducts[i].getProduct().getCode();
                        String availableCode = products[index].getProduct().getCode();
                        // Product codes from the unavailable array are compared with equals on
                        // that side, so those codes must be non-null.
                        if (unavailableCode.equals(availableCode)) {
                            isAvailable = false;
                            break;
                        }
                    }
                }
                if (isAvailable) {
                    filteredAvailableProducts.add(products[index]);
                }
            }
        }
        // Called at every rebuild, including from the constructor, so the list redraws whenever
        // the split changes.
        notifyDataSetChanged();
    }
    /**
     * Takes an item index, not a raw ListView position. Indexes below the unavailable count read
     * the unavailable list, and higher ones read filteredAvailableProducts after the offset.
     * Out-of-range values and -1 return null.
     */
    @Override
    public CartEntry getItem(int position) {
        // In adapter, the list it should display is [unavailableProducts--partiallyAvailableProducts--filteredAvailableProducts]
        CartEntry item = null;
        if (position != -1){
            if (position < unavailableProducts.size() && unavailableProducts.size() > 0) {
                item = unavailableProducts.get(position);
            } else {
                // With 2 unavailable entries, index 3 becomes 1 and reads the second entry of
                // filteredAvailableProducts.
                int partiallyAvailableProductsPosition = position - unavailableProducts.size();
                if (partiallyAvailableProductsPosition != -1 && partiallyAvailableProductsPosition < filteredAvailableProducts.size() && filteredAvailableProducts.size() > 0) {
                    item = filteredAvailableProducts.get(partiallyAvailableProductsPosition);
                    }
                }
        }
        return item;
}

    /**
     * Partial entries are already counted inside filteredAvailableProducts, so only unavailable
     * entries are added separately. Two extra rows cover the header and footer. For example, 1
     * unavailable, 2 partial and 3 other entries give 5 + 2 + 1 = 8 rows.
     */
    @Override
    public int getCount() {
        int count = 0;
        count += filteredAvailableProducts.size();

        // The header and footer appear only when at least one entry is unavailable or partially
        // available.
        if (partiallyUnavailableProducts.size() > 0 || unavailableProducts.size() > 0) {
            count += 2;
        }

        if (unavailableProducts.size() > 0) {
            count += unavailableProducts.size();
        }
        return count;
    }

    /**
     * Works on raw ListView positions. The header is row 0, and the footer follows the last
     * unavailable or partial row. With 1 unavailable and 2 partial entries, the footer is at
     * position 4.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && unavailableProducts.size() > 0 || position == 0 && partiallyUnavailableProducts.size() > 0) {
            return LIST_TYPE_UNAVAILABLE_HEADER;
        }
        // The footer check only applies when the header exists; otherwise every row is a product.
        if (unavailableProducts.size() > 0 || partiallyUnavailableProducts.size() > 0) {
            if (position == partiallyUnavailableProducts.size() + unavailableProducts.size() + 1) {
                return List_TYPE_UNAVAILABLE_FOOTER;
            }
        }
        return LIST_TYPE_PRODUCT;
    }

    @Override
    public int getViewTypeCount() {
        return TOTAL_LIST_ITEM_TYPES;
    }

    /**
     * The type is read from the raw position before it is shifted. Later steps and getItem work on
     * the item index.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // Removes the header's slot. With 1 unavailable and 2 partial entries, position 1 becomes
        // 0, the unavailable entry.
        if (unavailableProducts.size() > 0 || partiallyUnavailableProducts.size() > 0) {
            position -= 1;
        }
        // Rows after the footer lose one more slot. In that example, position 5 becomes 4, then 3,
        // which is the third entry of filteredAvailableProducts. The footer at 4 keeps 3, but
        // getFooter ignores the position.
        if (unavailableProducts.size() > 0 || partiallyUnavailableProducts.size() > 0) {
            if (position > partiallyUnavailableProducts.size() + unavailableProducts.size()) {
                position -= 1;
            }
        }

        View view;

        if (type == LIST_TYPE_PRODUCT) {
            view = getProductListItem(position, convertView, parent);
            int clickPosition = position;
            // The adjusted index is captured per row, so each click resolves the entry shown when
            // the row was bound.
            view.setOnClickListener(v -> {
                CartEntry mappedEntry = getItem(clickPosition);
                if (mappedEntry != null && mappedEntry.getProduct() != null) {

                    String productCode = mappedEntry.getProduct().getCode();
                    String categoryCode = mappedEntry.getProduct().getCategoryIDName();

                    // In adapter, the list it should display is [unavailableProducts--partiallyAvailableProducts--filteredAvailableProducts]
                    String[] productCodes = getNavigationProductCodes();
                    ProductDetailActivity.startProductDetailActivity(getContext(), categoryCode, productCode, productCodes);
                }
            });
        } else if (type == LIST_TYPE_UNAVAILABLE_HEADER) {
            view = getHeaderListItem(position, convertView);
        } else {
            view = getFooter(position, convertView);
        }
        return view;
    }

    /**
     * Lists codes in the same order as the product rows: unavailable entries first, then
     * filteredAvailableProducts. This lets the detail screen step through the basket in display
     * order.
     */
    private String[] getNavigationProductCodes() {
        List<CartEntry> productCartEntries = new ArrayList<>();
        productCartEntries.addAll(unavailableProducts);
        productCartEntries.addAll(filteredAvailableProducts);

        String[] productCodes = new String[productCartEntries.size()];
        for (int i = 0; i < productCartEntries.size(); i++) {
            CartEntry cartEntry = productCartEntries.get(i);
            productCodes[i] = cartEntry.getProduct().getCode();
        }
        return productCodes;
    }

    /**
     * A recycled view is reused only when ListView hands back one of the footer type, so its tag
     * is always a FooterViewHolder.
     */
    private View getFooter(int position, View convertView) {
        FooterViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_full_basket_partially_unavailable_with_date_footer, null);
            holder = new FooterViewHolder();
            holder.removeButton = (Button) convertView.findViewById(R.id.partially_unavailable_footer_remove_button);
            holder.changeButton = (Button) convertView.findViewById(R.id.partially_unavailable_footer_change_button);

            getFontManager().setFont(convertView);

            convertView.setTag(holder);
        } else {
            holder = (FooterViewHolder) convertView.getTag();
        }
        // Listeners are set on every bind, not only at inflation, because recycled views keep
        // whatever was set before.
        holder.removeButton.setOnClickListener(v -> removeAllUnavailableProducts());
        // The change button appears only when sorting found a partial entry with an availability
        // date.
        if (!atLeastOnePartiallyUnavWithDate) {
            holder.changeButton.setVisibility(View.GONE);
        } else {
            holder.changeButton.setVisibility(View.VISIBLE);
            holder.changeButton.setOnClickListener(changeDateClickListener);
        }
        return convertView;
    }

    /**
     * Once the flag is true, later entries are skipped. It needs stock info that is in stock
     * before the maximum advance ordering date and has a non-null available-from date.
     */
    private void checkIfPartiallyUnavHasDate(CartEntry unavailableAndPartiallyInStockEntry) {
        if (!atLeastOnePartiallyUnavWithDate && unavailableAndPartiallyInStockEntry.getProduct().getStock() != null && unavailableAndPartiallyInStockEntry.getProduct().getStock().isInStockBeforeMaxAdvanceOrderingDate() && unavailableAndPartiallyInStockEntry.getProduct().getStock().getAvailableFromDate() != null) {
            atLeastOnePartiallyUnavWithDate = true;
        }
    }

    /**
     * Each code is cleared twice, first from the temporary cart's unavailable set and then as a
     * cart item. One delayed sync follows the loops. The unavailable and partial lists are then
     * emptied, which drops the header and footer from getCount. filteredAvailableProducts is left
     * as it is.
     */
    private void removeAllUnavailableProducts() {
        CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(CartModel.class);

        int length = unavailableProducts.size();
        // The loops read from array copies, so the lists can be cleared afterward without
        // affecting iteration.
        CartEntry[] unavProducts = unavailableProducts.toArray(new CartEntry[unavailableProducts.size()]);
        for (int i = 0; i < length; i++) {
            cartModel.removeUnavailableItemFromTempCart(unavProducts[i].getProduct().getCode());
            cartModel.removeItemFromTempCart(unavProducts[i].getProduct().getCode());
        }
        length = partiallyUnavailableProducts.size();
        CartEntry[] partUnavProducts = partiallyUnavailableProducts.toArray(new CartEntry[partiallyUnavailableProducts.size()]);
        for (int i = 0; i < length; i++) {
            cartModel.removeUnavailableItemFromTempCart(partUnavProducts[i].getProduct().getCode());
            cartModel.removeItemFromTempCart(partUnavProducts[i].getProduct().getCode());
        }
        cartModel.launchDelayedSync();
        unavailableProducts.clear();
        partiallyUnavailableProducts.clear();
        notifyDataSetChanged();
    }

    /**
     * The header shows the same generic message every time, so only its text is rebound.
     */
    private View getHeaderListItem(int position, View convertView) {
        UnavailableViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_basket_unavailable_header, null);
            holder = new UnavailableViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.unavailable_header_title);

            getFontManager().setFont(convertView);

            convertView.setTag(holder);
        } else {
            holder = (UnavailableViewHolder) convertView.getTag();
        }
        String headerText = getContext().getString(R.string.mobile___basket___page___unavailable___items___genericmessage);
        holder.title.setText(headerText);

        return convertView;
    }

    /**
     * The row layout comes from the constructor's resource. initialiseViewHolder is expected to
     * find every view that setListItemData and the listeners use.
     */
    private View getProductListItem(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        CartEntry product = getItem(position);

        if (convertView == null) {
            convertView = View.inflate(getContext(), layoutResource, null);

            holder = initialiseViewHolder(convertView);

            getFontManager().setFont(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null item, from an index out of range, leaves the recycled row with its previous
        // content and listeners.
        if (product != null) {

            setRemoveButtonClickListeners(holder, product, position);

            setViewTags(holder, position);

            setListItemData(holder, product);
            initProductItemClicks(product, holder, position);
        }

        return convertView;
    }

    /**
     * Chooses which buttons get listeners from stock state. Entries not in the unavailable list,
     * or partially in stock without a date, take the first branch. Only those without a date get
     * the add-available-quantity action. Entries that are partially in stock with a date get the
     * change-date listener on either branch.
     */
    protected void initProductItemClicks(CartEntry cartEntry, ViewHolder holder, int position) {
        boolean productNotPartiallyOrAvailable = isProductAvailable(cartEntry) || ProductUtils.isProductPartiallyInStockWithoutDate(cartEntry.getProduct());

        if (productNotPartiallyOrAvailable) {
            if (ProductUtils.isProductPartiallyInStockWithoutDate(cartEntry.getProduct())) {
                setAddXToBasketButtonClickListener(holder, cartEntry, position);
                holder.changeDate.setOnClickListener(getChangeDateClickListener());
            } else if (ProductUtils.isProductPartiallyInStockWithDate(cartEntry.getProduct())) {
                holder.changeDate.setOnClickListener(getChangeDateClickListener());
            }
        } else {
            if (ProductUtils.isProductPartiallyInStockWithDate(cartEntry.getProduct())) {
                holder.changeDate.setOnClickListener(getChangeDateClickListener());
            }
        }
    }

    /**
     * Package-level accessor, so subclasses and code in this package share the listener built in
     * the constructor.
     */
    View.OnClickListener getChangeDateClickListener() {
        return changeDateClickListener;
    }

    /**
     * Only entries found in one of the two problem lists can take an unavailable or partial
     * layout. Any other entry shows the normal price row, even if its own stock fields say
     * otherwise.
     */
    protected void setListItemData(ViewHolder holder, CartEntry product) {
        setProductImage(holder, product);

        boolean unavailableList = ProductUtils.isContainsProduct(product, partiallyUnavailableProducts) || ProductUtils.isContainsProduct(product, unavailableProducts);

        //True if unavailable + available Stock=0 or just unavailable
        boolean isUnavailable = unavailableList && (!product.getProduct().isAvailable() || product.getAvailableQuantity() == 0);
        //True if partailly available with future Date
        boolean isPartiallyInStockWithDate = unavailableList && ProductUtils.isProductPartiallyInStockWithDate(product.getProduct());
        //True if partially unavailabe but no future date is set
        boolean isPartiallyInStockWithoutDate = unavailableList && ProductUtils.isProductPartiallyInStockWithoutDate(product.getProduct());

        // The three branches differ in which controls show. Unavailable rows get only the remove
        // button. Partial rows with a date add the change-date button. Partial rows without a date
        // swap the remove button for the partial remove and add-available buttons.
        if (isUnavailable) {
            holder.priceContainer.setVisibility(View.GONE);
            holder.unavailableButtonsContainer.setVisibility(View.VISIBLE);
            holder.removeUnavailableItemButton.setVisibility(View.VISIBLE);
            holder.tempUnavailableTitle.setVisibility(View.VISIBLE);
            holder.changeDate.setVisibility(View.INVISIBLE);
            holder.removePartiallyUnav.setVisibility(View.GONE);
            holder.addToBasketPartiallyUnav.setVisibility(View.INVISIBLE);
        } else if (isPartiallyInStockWithDate) {
            holder.priceContainer.setVisibility(View.GONE);
            holder.unavailableButtonsContainer.setVisibility(View.VISIBLE);
            holder.removeUnavailableItemButton.setVisibility(View.VISIBLE);
            holder.tempUnavailableTitle.setVisibility(View.VISIBLE);
            holder.changeDate.setVisibility(View.VISIBLE);
            holder.removePartiallyUnav.setVisibility(View.GONE);
            holder.addToBasketPartiallyUnav.setVisibility(View.INVISIBLE);
        } else if (isPartiallyInStockWithoutDate) {
            holder.priceContainer.setVisibility(View.GONE);
            holder.unavailableButtonsContainer.setVisibility(View.VISIBLE);
            holder.removeUnavailableItemButton.setVisibility(View.GONE);
            holder.tempUnavailableTitle.setVisibility(View.VISIBLE);
            holder.changeDate.setVisibility(View.VISIBLE);
            holder.removePartiallyUnav.setVisibility(View.VISIBLE);
            holder.addToBasketPartiallyUnav.setVisibility(View.VISIBLE);
        } else {
            holder.priceContainer.setVisibility(View.VISIBLE);
            holder.unavailableButtonsContainer.setVisibility(View.GONE);
            holder.tempUnavailableTitle.setVisibility(View.GONE);
        }

        // The ordered quantity is inserted into the message by String.format and then bolded where
        // it first appears in the result.
        String productQuantity = String.valueOf(product.getQuantity());

        if (isUnavailable) {
            String unavString = getContext().getString(R.string.mobile___basket___page___unavailable___items___outofassortmentmessage);
            String finalString = String.format(unavString, productQuantity);
            SpannableStringBuilder spanStr = new SpannableStringBuilder(finalString);
            StyleSpan bss = new StyleSpan(Typeface.BOLD);

            // With a quantity of 12, the first "12" in the formatted message gets a bold span two
            // characters long.
            int indexOf1 = finalString.indexOf(productQuantity);
            int lenghtQ1 = indexOf1 + productQuantity.length();
            spanStr.setSpan(bss, indexOf1, lenghtQ1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            holder.tempUnavailableTitle.setText(spanStr);
        } else if (isPartiallyInStockWithoutDate || isPartiallyInStockWithDate) {
            // The change-date button was made visible for both partial layouts above and is hidden
            // again here when the message has no date.
            boolean hasDate = false;
            String availableQuantity = String.valueOf(product.getAvailableQuantity());
            String partUnavString = "";
            if (isPartiallyInStockWithDate) {
                partUnavString = String.format(getContext().getString(R.string.mobile___basket___page___unavailable___items___partiallyunavailablewithdate), productQuantity, availableQuantity, product.getProduct().getStock().getAvailableFromDate());
                hasDate = true;
            } else {
                partUnavString = String.format(getContext().getString(R.string.mobile___basket___page___unavailable___items___partiallyunavailablenodate), productQuantity, availableQuantity);
            }
            if (!hasDate) {
                holder.changeDate.setVisibility(View.INVISIBLE);
            }
            SpannableStringBuilder spanStrPartUnav = new SpannableStringBuilder(partUnavString);
            int indexOf1 = partUnavString.indexOf(productQuantity);
            int lenghtQ1 = indexOf1 + productQuantity.length();
            spanStrPartUnav.setSpan(new StyleSpan(Typeface.BOLD), indexOf1, lenghtQ1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // The search for the available quantity starts after the bolded ordered quantity. When
            // both are 3, the second "3" is found instead of the first being bolded twice.
            indexOf1 = partUnavString.indexOf(availableQuantity, lenghtQ1);
            lenghtQ1 = indexOf1 + availableQuantity.length();
            spanStrPartUnav.setSpan(new StyleSpan(Typeface.BOLD), indexOf1, lenghtQ1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            if (hasDate) {
                // The date is bolded from its last occurrence to the end of the message.
                indexOf1 = partUnavString.lastIndexOf(product.getProduct().getStock().getAvailableFromDate());
                lenghtQ1 = partUnavString.length();
                spanStrPartUnav.setSpan(new StyleSpan(Typeface.BOLD), indexOf1, lenghtQ1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            holder.tempUnavailableTitle.setText(spanStrPartUnav);


            // The add-only-available button shows the quantity still in stock, for example 2 when
            // 5 were ordered.
            String addOnlyAvailable = String.format(getContext().getString(R.string.mobile___basket___page___unavailable___items___addonlyavailable), availableQuantity);
            holder.addToBasketPartiallyUnav.setText(addOnlyAvailable);
        }

        holder.brandName.setText(getManufacturerName(product));
        holder.productName.setText(getName(product));
        holder.productWeight.setText(getProductWeight(product));

        if (isUnavailable) {
            ViewUtils.setImageViewAlpha(holder.productImage, VIEW_ALPHA_TRANSPARENT); // apply 20% opacity
        } else {
            ViewUtils.setImageViewAlpha(holder.productImage, VIEW_ALPHA_NO_TRANSPARENCY);
        }

        Promotion[] promotions = getProductPromotions(product);
        boolean hasPromotions = promotions != null && promotions.length > 0;

        // Promotions stay hidden for unavailable rows and partial rows with a date.
        if (isUnavailable || isPartiallyInStockWithDate) {
            hasPromotions = false;
        }

        // Because of the short-circuit, shouldDisplayPromo only runs when the promotions array is
        // non-null and non-empty.
        if (hasPromotions && shouldDisplayPromo(product)) {
            holder.promoTitle.setVisibility(View.VISIBLE);
            holder.promoList.setVisibility(View.VISIBLE);

            CharSequence promoText = product.getProduct().formatPromotionsText(promotions);
            holder.promoList.setText(promoText);

            if (ProductUtils.isPromoForMembers(promotions)) {
                SpecificViewUtils.applyPromoForMembersStyle(holder.promoList);
            } else {
                SpecificViewUtils.applyPromoStyle(holder.promoList);
            }
        } else {
            holder.promoTitle.setVisibility(View.GONE);
            holder.promoList.setVisibility(View.INVISIBLE);
        }

        // The quantity and price control is hidden for all three problem states. It still gets the
        // quantity and product, so it is ready once the row returns to normal.
        int GoneOrVisibleBasket = isUnavailable || isPartiallyInStockWithDate || isPartiallyInStockWithoutDate ? View.GONE : View.VISIBLE;
        holder.productPriceView.setVisibility(GoneOrVisibleBasket);
        int totalProducts = getProductQuantity(product);
        holder.productPriceView.setTotalItemsInBasket(totalProducts);
        holder.productPriceView.setProduct(getProduct(product));
        holder.productPriceView.setTextSize(R.dimen.green_button_text_size_small);

        // The recycle icon uses INVISIBLE rather than GONE, so the row layout keeps the same
        // spacing either way.
        if (Utils.checkForEmptiesFee(product.getProduct().getMobileFees())) {
            holder.recycleImage.setVisibility(View.VISIBLE);
        } else {
            holder.recycleImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True when at least one promotion has its display flag set. The array must not be null, which
     * the caller ensures.
     */
    protected boolean shouldDisplayPromo(CartEntry product) {
        Promotion[] promotions = getProductPromotions(product);
        boolean isVisible = false;
        for (Promotion promotion : promotions) {
            if (promotion.getToDisplay()) {
                isVisible = true;
            }
        }
        return isVisible;
    }

    /**
     * True only when stock info exists and its available-from date has characters other than
     * whitespace.
     */
    private boolean isAvailableFromDatePresent(CartEntry product) {
        return product.getProduct().getStock() != null && product.getProduct().getStock().getAvailableFromDate() != null && product.getProduct().getStock().getAvailableFromDate().trim().length() > 0;
    }

    /**
     * The image URL is built as plain http from the host resource and the thumbnail path. Both
     * branches resize to the same pixel dimensions with centerInside, so rows keep a fixed image
     * size.
     */
    protected void setProductImage(ViewHolder holder, CartEntry product) {
        String productImagePath = getImageUrl(product);
        String hostName = getContext().getString(R.string.image_end_point_host);
        Resources resources = getContext().getResources();
        int width = resources.getDimensionPixelSize(R.dimen.slide_basket_image_width);
        int height = resources.getDimensionPixelSize(R.dimen.slide_basket_image_height);

        if (productImagePath != null) {
            String imageUrl = "http://" + hostName + productImagePath;

            Picasso.with(getContext())
                    .load(imageUrl)
                    .placeholder(R.drawable.placeholder_prd_list)
                    .resize(width, height)
                    .centerInside()
                    .into(holder.productImage);
        } else {
            // Without a thumbnail path, the placeholder drawable is loaded through Picasso with
            // the same sizing as a real image.
            Picasso.with(getContext())
                    .load(R.drawable.placeholder_prd_list)
                    .placeholder(R.drawable.placeholder_prd_list)
                    .resize(width, height)
                    .centerInside()
                    .into(holder.productImage);
        }
    }

    /**
     * Marks the entry in CartModel as accepted at its available quantity. It then drops the entry
     * from the partial list but keeps it in filteredAvailableProducts, so it stays listed as a
     * normal row.
     */
    protected void setAddXToBasketButtonClickListener(ViewHolder holder, CartEntry product, int position) {
        final CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(CartModel.class);
        holder.addToBasketPartiallyUnav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartModel.addPartiallyUnavailableItemInCart(product.getProduct().getCode());
                // Since partial entries lead filteredAvailableProducts, the item index minus the
                // unavailable count is also the index into the partial list. With 2 unavailable
                // entries, index 3 maps to partial entry 1.
                int positionForArray = position - unavailableProducts.size();
                if (positionForArray < partiallyUnavailableProducts.size()) {
                    partiallyUnavailableProducts.remove(positionForArray);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Clicks post a BookSlotEvent on the bus only when a ChangeDateActionListener was given. The
     * listener itself is not called here.
     */
    private View.OnClickListener createClickListener() {
        return v -> {
            if (changeDateActionListener != null) {
                BusProvider.getInstance().post(new BookSlotEvent());
            }
        };
    }

    /**
     * Handlers capture the item index from bind time. They edit the local lists directly instead
     * of re-sorting, so they depend on the list order set by sortForUnavailableProducts.
     */
    private void setRemoveButtonClickListeners(ViewHolder holder, CartEntry product, int position) {
        final CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(CartModel.class);

        // A normal remove changes only the temporary cart and schedules a sync. The rows update
        // when the cart is pushed back through setCart.
        holder.removeItemButton.setOnClickListener(v -> {
            cartModel.removeItemFromTempCart(product.getProduct().getCode());
            cartModel.launchDelayedSync();
            TrackingHelper.trackRemoveFromBasket(BaseDelhaizeApplication.getInstance(), product.getProduct(), "basket page");
        });
        holder.removeUnavailableItemButton.setOnClickListener(v -> {
            cartModel.removeUnavailableItemFromTempCart(product.getProduct().getCode());
            // Computed before the unavailable list shrinks, so it reflects the original layout.
            // With 2 unavailable entries, index 1 gives -1 and only the unavailable list changes.
            // Index 3 gives 1.
            int filteredPosition = position - unavailableProducts.size();
            if (position < unavailableProducts.size()) {
                unavailableProducts.remove(position);
            }
            cartModel.removeItemFromTempCart(product.getProduct().getCode());
            cartModel.launchDelayedSync();
            // Partial entries share their index with the front of filteredAvailableProducts, so
            // the partial list is trimmed at the same index when it is long enough.
            if (filteredPosition >= 0 && filteredPosition < filteredAvailableProducts.size()) {
                filteredAvailableProducts.remove(filteredPosition);
                if (filteredPosition < partiallyUnavailableProducts.size()) {
                    partiallyUnavailableProducts.remove(filteredPosition);
                }
            }
            notifyDataSetChanged();
        });
        // Removes a partial entry from both lists at the same index, then clears it from the
        // temporary cart and syncs.
        holder.removePartiallyUnav.setOnClickListener(v -> {
            cartModel.removeUnavailableItemFromTempCart(product.getProduct().getCode());
            int positionForArray = position - unavailableProducts.size();
            if (positionForArray < partiallyUnavailableProducts.size()) {
                partiallyUnavailableProducts.remove(positionForArray);
                filteredAvailableProducts.remove(positionForArray);
            }
            cartModel.removeItemFromTempCart(product.getProduct().getCode());
            cartModel.launchDelayedSync();
            notifyDataSetChanged();
        });
    }

    @Override
    protected int getProductQuantity(CartEntry item) {
        return item.getQuantity();
    }

    /**
     * Only a product code match against the unavailable list counts as unavailable. Partial
     * entries count as available, and so does everything when the list is empty.
     */
    @Override
    protected boolean isProductAvailable(CartEntry item) {
        if (unavailableProducts != null && unavailableProducts.size() > 0) {
            String current = item.getProduct().getCode();
            for (CartEntry product : unavailableProducts) {
                String currUnavailable = product.getProduct().getCode();
                if (current.equals(currUnavailable)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns an empty string when the product has no price, so the weight label is cleared
     * instead of keeping a recycled value.
     */
    @Override
    protected String getProductWeight(CartEntry item) {
        ProductDetails product = item.getProduct();
        Price productPrice = product.getPrice();
        String weight = "";

        if (productPrice != null) {
            weight = PriceUtils.getSupplementaryPriceLabel(productPrice);
        }

        return weight;
    }

    @Override
    protected Product getProduct(CartEntry item) {
        return item.getProduct();
    }

    @Override
    protected Promotion[] getProductPromotions(CartEntry item) {
        return item.getProduct().getPotentialPromotions();
    }

    /**
     * Looks up the entry by item index. Tracking records one added unit whatever the quantity,
     * then CartModel receives the new quantity with a flag set to true.
     */
    @Override
    protected void updateCart(int position, int quantity) {
        Product product = getItem(position).getProduct();
        CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(CartModel.class);

        trackAddToCart(product);

        cartModel.updateClientCartQuantities(getItem(position).getProduct(), quantity, true);
    }

    /**
     * Returns the URL of the first image with the thumbnailGrid format. It returns null when the
     * entry, product or image array is missing or no image matches.
     */
    @Override
    protected String getImageUrl(CartEntry item) {
        if (item == null) return null;

        Product product = item.getProduct();
        if (product == null || product.getImages() == null) return null;

        Image[] images = product.getImages();

        int size = images.length;
        for (int i = 0; i < size; ++i) {
            if (images[i].getFormat().equals("thumbnailGrid")) {
                return images[i].getUrl();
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
     * Tracks with a fixed count of 1.
     */
    private void trackAddToCart(Product product) {
        TrackingHelper.trackLinkAddToCartFromBasketPage(getContext().getApplicationContext(), product, 1);
    }

    /**
     * Cached in the header view's tag to avoid looking up the title view on every bind.
     */
    private static class UnavailableViewHolder {
        TextView title;
    }

    /**
     * Cached in the footer view's tag. Both buttons are rebound on every bind.
     */
    private static class FooterViewHolder {
        Button removeButton;
        Button changeButton;
    }
}
