/*
 * Base for flat, array-backed product lists that bind available and unavailable products into one
 * row layout. initialiseViewHolder looks up every row view once and makes this adapter the price
 * view's button listener; setViewTags stores the row position on the clickable views; the click
 * callbacks read that position back to call the subclass's updateCart or the list item click
 * listener. Row contents come from the abstract accessors implemented for T.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.ProductListFragment;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.Promotion;
import com.jalvirix.delhaize.common.network.api.model.catalog.Stock;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.views.ProductPriceView;

/**
 * Base class including the code shared by product adapters.
 */

public abstract class BaseProductListAdapter<T> extends ArrayAdapter<T> implements ProductPriceView
        .OnButtonsClickListener {

    protected static final int VIEW_ALPHA_NO_TRANSPARENCY = 255;
    protected static final int VIEW_ALPHA_TRANSPARENT = 50;

    private FontManager fontManager;
    private ProductListFragment.OnListItemClickListener onListItemClickListener;

    public BaseProductListAdapter(Context context, T[] objects) {
        // A layout id of -1 leaves ArrayAdapter's default getView unable to inflate rows, so
        // subclasses build their own views. ArrayAdapter wraps the array in a fixed-size list, so
        // add, remove and clear throw UnsupportedOperationException.
        super(context, -1, objects);
        initialise(context);
    }

    /**
     * Called from the constructor before subclass field initializers run; the application context
     * must be a BaseDelhaizeApplication.
     */
    protected void initialise(Context context) {
        BaseDelhaizeApplication application = (BaseDelhaizeApplication) context.getApplicationContext();
        fontManager = application.getFontManager();
    }

    protected FontManager getFontManager() {
        return fontManager;
    }

    public void setOnListItemClickListener(ProductListFragment.OnListItemClickListener onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
    }

    /**
     * Every row is built with the add-to-list button hidden, so onAddToListClicked fires only if a
     * subclass makes it visible again.
     */
    protected ViewHolder initialiseViewHolder(View convertView) {
        ViewHolder container = new ViewHolder();

        container.priceContainer = convertView.findViewById(R.id.product_list_price_container);
        container.unavailableButtonsContainer = convertView.findViewById(R.id.product_list_unavailable_buttons_container);
        container.productImage = (ImageView) convertView.findViewById(R.id.product_list_item_img);
        container.recycleImage = (ImageView) convertView.findViewById(R.id.product_list_item_recycle_img);
        container.removeItemButton = (ImageView) convertView.findViewById(R.id.product_list_item_remove_item);
        container.removeUnavailableItemButton = convertView.findViewById(R.id.product_list_item_remove_item_unavailable);
        container.productPriceView = (ProductPriceView) convertView.findViewById(R.id.product_list_button_layout);
        container.brandName = (TextView) convertView.findViewById(R.id.product_list_item_brand_name);
        container.productName = (TextView) convertView.findViewById(R.id.product_list_item_product_name);
        container.productWeight = (TextView) convertView.findViewById(R.id.product_list_item_avg_weight);
        container.promoTitle = (TextView) convertView.findViewById(R.id.product_list_item_promotion_title);
        container.promoList = (TextView) convertView.findViewById(R.id.product_list_item_promotion_details_container);
        container.totalItem = (TextView) convertView.findViewById(R.id.product_list_item_total_item_value);

        // Both promotion views must exist in the row layout, since bold type is applied without a
        // null check.
        container.promoTitle.setTypeface(Typeface.DEFAULT_BOLD);
        container.promoList.setTypeface(Typeface.DEFAULT_BOLD);
        container.tempUnavailableTitle = (TextView) convertView.findViewById(R.id.product_list_item_temp_unavailable);
        container.tempUnavailableFrom = (TextView) convertView.findViewById(R.id.product_list_item_temp_unavailable_available_from);

        container.productPriceView.setOnButtonsClickListener(this);
        container.productPriceView.setTextSize(R.dimen.green_button_text_size);
        container.productPriceView.setAddToListButtonVisibility(View.GONE);

        // unavailable buttons
        container.addToBasketPartiallyUnav = (Button) convertView.findViewById(R.id.product_list_item_add_partially_to_basket);
        container.changeDate = (Button) convertView.findViewById(R.id.product_list_item_change_date);
        container.removePartiallyUnav = convertView.findViewById(R.id.product_list_item_remove_partially_product);

        return container;
    }

    /**
     * Must run on every bind because recycled rows keep the tag of their previous position, and
     * the click callbacks fail on unboxing if the price view tag was never set. Only the
     * unavailable remove button may be absent from the layout; the other two views are required.
     */
    protected void setViewTags(ViewHolder container, int position) {
        container.productPriceView.setTag(position);
        container.removeItemButton.setTag(position);
        if (container.removeUnavailableItemButton != null)
            container.removeUnavailableItemButton.setTag(position);
    }

    protected abstract void updateCart(int position, int quantity);

    private void removeItem(int position) {
    }

    /**
     * Unlike the sectioned adapter, these callbacks only update the cart and notify no basket
     * listener.
     */
    @Override
    public void onRemoveItemClicked(ProductPriceView productPriceView, Product product) {
        int position = (Integer) productPriceView.getTag();
        removeItem(position);
        updateCart(position, productPriceView.getTotalProducts());
    }

    @Override
    public void onPriceClicked(ProductPriceView productPriceView, Product product) {
        int position = (Integer) productPriceView.getTag();
        int quantity = productPriceView.getTotalProducts();
        updateCart(position, quantity);
    }

    /**
     * Forwards only the position; nothing happens when no list item click listener is set.
     */
    @Override
    public void onAddToListClicked(ProductPriceView productPriceView, Product product) {
        int position = (Integer) productPriceView.getTag();
        if (onListItemClickListener != null) {
            onListItemClickListener.onAddToListButtonClick(position);
        }
    }

    /**
     * Accessors through which subclasses expose an item's fields to the shared row code.
     */
    protected abstract String getName(T item);

    protected abstract String getManufacturerName(T item);

    protected abstract String getProductWeight(T item);

    protected abstract int getProductQuantity(T item);

    protected abstract String getImageUrl(T item);

    protected abstract Promotion[] getProductPromotions(T item);

    protected abstract Stock getStock(T item);

    protected abstract Product getProduct(T item);

    protected abstract boolean isProductAvailable(T item);

    /**
     * One holder covers both states, so a subclass must set visibility on both the price and the
     * unavailable views each time a recycled row is bound.
     */
    protected static class ViewHolder {
        View priceContainer;
        View unavailableButtonsContainer;
        ImageView productImage;
        ImageView recycleImage;
        ImageView removeItemButton;
        View removeUnavailableItemButton;
        ProductPriceView productPriceView;
        TextView tempUnavailableTitle;
        TextView tempUnavailableFrom;
        TextView promoTitle;
        TextView promoList;
        TextView brandName;
        TextView productName;
        TextView productWeight;
        TextView totalItem;

        // unavailable buttons
        Button addToBasketPartiallyUnav;
        Button changeDate;
        View removePartiallyUnav;
        boolean partiallyUnavailable;
    }
}
