/*
 * Base for sectioned product lists whose rows are either orderable products or unavailable ones.
 * It passes items and the comparator to SectionAdapter, builds the two kinds of row holders from
 * fixed layout ids, and receives the price view's button callbacks itself. Each callback reads the
 * row position from the price view's tag, which the subclass must set as an Integer, then asks the
 * subclass to update the cart and, when a basket action listener is set, reports the new quantity
 * to it. Item data reaches the shared code only through the abstract accessors that subclasses
 * implement for T.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.ProductListFragment;
import com.jalvirix.delhaize.common.headerlistview.SectionAdapter;
import com.jalvirix.delhaize.common.listeners.BasketActionListener;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.Promotion;
import com.jalvirix.delhaize.common.network.api.model.catalog.Stock;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.views.PriceView;
import com.jalvirix.delhaize.common.views.ProductPriceView;

import java.util.Comparator;
import java.util.List;

public abstract class BaseProductHeaderListAdapter<T> extends SectionAdapter<T> implements ProductPriceView.OnButtonsClickListener {

    /**
     * Alpha values on the 0–255 scale, fully opaque and strongly faded, for subclasses to dim or
     * restore rows.
     */
    protected static final int VIEW_ALPHA_NO_TRANSPARENCY = 255;
    protected static final int VIEW_ALPHA_TRANSPARENT = 50;

    private FontManager fontManager;
    private ProductListFragment.OnListItemClickListener onListItemClickListener;

    public BaseProductHeaderListAdapter(Context context, List<T> objects, Comparator<T> comparator) {
        super(context, objects, comparator);
        initialise(context);
    }

    /**
     * Runs from the constructor before subclass field initializers, so an override must not rely
     * on subclass fields; the application context must be a BaseDelhaizeApplication or the cast
     * fails.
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
     * Makes this adapter the price view's button listener, so every available row routes its
     * clicks to the callbacks below; the price view id must exist in the layout since it is
     * dereferenced here.
     */
    protected AvailableProductViewHolder initialiseAvailableProductViewHolder(View convertView) {
        AvailableProductViewHolder container = new AvailableProductViewHolder();

        initialiseProductViewHolder(container, convertView);

        container.removeItemButton = (ImageView) convertView.findViewById(R.id.product_list_item_remove_item);
        container.productPriceView = (ProductPriceView) convertView.findViewById(R.id.product_list_button_layout);
        container.totalItem = (PriceView) convertView.findViewById(R.id.product_list_item_total_item_value);

        container.productPriceView.setOnButtonsClickListener(this);
        container.productPriceView.setTextSize(R.dimen.green_button_text_size);

        return container;
    }

    /**
     * Only looks up the unavailable-row controls and attaches no listeners, leaving the wiring of
     * these buttons to subclasses; views missing from the layout stay null.
     */
    protected UnavailableProductViewHolder initialiseUnavailableProductViewHolder(View convertView) {
        UnavailableProductViewHolder container = new UnavailableProductViewHolder();

        initialiseProductViewHolder(container, convertView);

        container.unavailableActionContainer = convertView.findViewById(R.id.unavailable_products_footer);
        container.tempUnavailableTitle = (TextView) convertView.findViewById(R.id.product_list_item_temp_unavailable);
        container.removeUnavailableItemButton = convertView.findViewById(R.id.product_list_item_remove_item_unavailable);
        container.addToBasketPartiallyUnav = (Button) convertView.findViewById(R.id.product_list_item_add_partially_to_basket);
        container.changeDate = (Button) convertView.findViewById(R.id.product_list_item_change_date);
        container.removePartiallyUnav = convertView.findViewById(R.id.product_list_item_remove_partially_product);
        container.removeAllButton = (Button) convertView.findViewById(R.id.partially_unavailable_footer_remove_button);
        container.changeAllButton = (Button) convertView.findViewById(R.id.partially_unavailable_footer_change_button);

        return container;
    }

    /**
     * Fills the fields common to both row kinds; the two promotion views must exist because they
     * are dereferenced to set bold type.
     */
    protected void initialiseProductViewHolder(ProductViewHolder container, View convertView) {
        container.mainContainer = convertView.findViewById(R.id.main_container);
        container.productImage = (ImageView) convertView.findViewById(R.id.product_list_item_img);
        container.recycleImage = (ImageView) convertView.findViewById(R.id.product_list_item_recycle_img);
        container.brandName = (TextView) convertView.findViewById(R.id.product_list_item_brand_name);
        container.productName = (TextView) convertView.findViewById(R.id.product_list_item_product_name);
        container.productWeight = (TextView) convertView.findViewById(R.id.product_list_item_avg_weight);
        container.promoTitle = (TextView) convertView.findViewById(R.id.product_list_item_promotion_title);
        container.promoList = (TextView) convertView.findViewById(R.id.product_list_item_promotion_details_container);

        container.promoTitle.setTypeface(Typeface.DEFAULT_BOLD);
        container.promoList.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Receives the row position and the price view's current total after a remove or price click.
     */
    protected abstract void updateCart(int position, int quantity);

    private void removeItem(int position) {
    }


    private BasketActionListener mBasketActionListener;

    public void setBasketActionListener(BasketActionListener basketActionListener) {
        this.mBasketActionListener = basketActionListener;
    }

    public BasketActionListener getBasketActionListener() {
        return mBasketActionListener;
    }

    /**
     * A missing tag makes the Integer unboxing throw. The cart is updated first, then the listener
     * gets the total read again from the view.
     */
    @Override
    public void onRemoveItemClicked(ProductPriceView productPriceView, Product product) {
        int position = (Integer) productPriceView.getTag();
        removeItem(position);
        updateCart(position, productPriceView.getTotalProducts());

        if (mBasketActionListener != null)
            mBasketActionListener.onUpdateBasket(product, productPriceView.getTotalProducts());
    }

    /**
     * The quantity is read once for the cart update, and the listener call reads the total from
     * the view again.
     */
    @Override
    public void onPriceClicked(ProductPriceView productPriceView, Product product) {
        int position = (Integer) productPriceView.getTag();
        int quantity = productPriceView.getTotalProducts();
        trackAddToCart(product);
        updateCart(position, quantity);

        if (mBasketActionListener != null)
            mBasketActionListener.onUpdateBasket(product, productPriceView.getTotalProducts());
    }

    private void trackAddToCart(Product product) {
        CartModel cartModel = (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);

    }

    /**
     * Only the position is forwarded and the product argument is not used; without a list item
     * click listener the click does nothing.
     */
    @Override
    public void onAddToListClicked(ProductPriceView productPriceView, Product product) {
        int position = (Integer) productPriceView.getTag();
        if (onListItemClickListener != null) {
            onListItemClickListener.onAddToListButtonClick(position);
        }
    }

    /**
     * Accessors through which subclasses expose an item's fields to the row-binding code.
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
     * Fields shared by both row kinds; partiallyUnavailable is not set by this class, so
     * subclasses own its value per bound row.
     */
    protected static class ProductViewHolder {
        View mainContainer;
        ImageView productImage;
        ImageView recycleImage;
        ImageView removeItemButton;
        TextView promoTitle;
        TextView promoList;
        TextView brandName;
        TextView productName;
        TextView productWeight;
        boolean partiallyUnavailable;
    }

    protected static class AvailableProductViewHolder extends ProductViewHolder {
        ProductPriceView productPriceView;
        ImageView removeItemButton;
        PriceView totalItem;
    }

    protected static class UnavailableProductViewHolder extends ProductViewHolder {
        TextView tempUnavailableTitle;
        // unavailable buttons
        Button changeDate;
        Button addToBasketPartiallyUnav;
        View unavailableActionContainer;
        View removeUnavailableItemButton;
        View removePartiallyUnav;
        Button removeAllButton;
        Button changeAllButton;
    }

    /**
     * Holders for section header rows, each holding only the title view.
     */
    protected static class CategorySectionViewHolder {
        TextView sectionTitle;
    }

    protected static class UnavailableProductSectionViewHolder {
        TextView sectionTitle;
    }
}
