/*
 * RecyclerView form of the checkout product list, binding a list of cart entries to rows built
 * from the same item layout. Each row shows the thumbnail, brand, name, supplementary price label,
 * cart price, returnable-container icon and promotions. onCreateViewHolder inflates a row, and
 * ProductRVViewHolder looks up and styles its views once. onBindViewHolder then runs the five set*
 * helpers for the entry at that position. Prices always show here, while member promotions stay
 * hidden unless hasLinkedCard was true at construction.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.jalvirix.delhaize.common.network.api.model.catalog.MobileFees;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.Promotion;
import com.jalvirix.delhaize.common.utils.PriceUtils;
import com.jalvirix.delhaize.common.utils.ProductUtils;
import com.jalvirix.delhaize.common.utils.SpecificViewUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.views.PriceView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for recycler view used on confirmation screen
 */
public class ConfirmOrderRVAdapter extends RecyclerView.Adapter<ConfirmOrderRVAdapter.ProductRVViewHolder> {

    /**
     * Held by reference and read on every bind and count, with positions indexing straight into
     * it, so it must not be null.
     */
    private List<CartEntry> entries;
    /**
     * Decides whether member promotions may appear; it is set once, in the constructor.
     */
    private boolean hasLinkedCard;

    public ConfirmOrderRVAdapter(List<CartEntry> entries, boolean hasLinkedCard) {
        this.entries = entries;
        this.hasLinkedCard = hasLinkedCard;


    }

    @Override
    public ProductRVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params without
        // adding the view, since RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_step_2_order_list, parent, false);
        return new ProductRVViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductRVViewHolder holder, int position) {

        // A null entry or a product-less entry is skipped, so none of the helpers run for that
        // position.
        CartEntry entry = entries.get(position);
        if (entry != null) {
            Product product = entry.getProduct();
            if (product != null) {
                setProductImage(holder, product);
                setProductDetails(holder, product);
                setProductPrice(entry, holder);
                setRecyclableImage(holder, product);
                setProductPromotions(holder, product);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size, so any change to the shared list is reflected
        // the next time RecyclerView asks.
        return entries.size();
    }

    private void setRecyclableImage(ProductRVViewHolder viewHolder, Product product) {
        MobileFees[] mobilesFees = product.getMobileFees();
        // The icon shows only when Utils.checkForEmptiesFee reports true; otherwise GONE collapses
        // it.
        boolean displayEmpties = Utils.checkForEmptiesFee(mobilesFees);

        if (displayEmpties) {
            viewHolder.recycleImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.recycleImage.setVisibility(View.GONE);
        }
    }

    /**
     * No flag can hide the price in this adapter, so every bound row gets one, built from base
     * price and quantity by PriceView.
     */
    private void setProductPrice(CartEntry entry, ProductRVViewHolder viewHolder) {
        int totalItems = entry.getQuantity();
        viewHolder.priceView.setPriceFromCart(entry.getBasePrice(), totalItems);
    }

    private void setProductDetails(ProductRVViewHolder viewHolder, Product product) {
        viewHolder.brandName.setText(product.getManufacturerName());
        viewHolder.productName.setText(product.getName());
        viewHolder.productWeight1.setText(PriceUtils.getSupplementaryPriceLabel(product.getPrice()));
    }

    private void setProductPromotions(ProductRVViewHolder viewHolder, Product product) {
        Promotion[] promotions = product.getPotentialPromotions();

        // Computed before the null and length checks, so ProductUtils.isPromoForMembers receives
        // the raw array, which may be null or empty.
        boolean isPromoForMembers = ProductUtils.isPromoForMembers(promotions);
        // A non-empty member promotion with hasLinkedCard false takes this branch and is hidden.
        // With a linked card, the same promotion is shown in member style. INVISIBLE keeps the
        // label's space, so row height does not change with the promotion.
        if (promotions == null || promotions.length == 0 ||
                (isPromoForMembers && !hasLinkedCard)) {
            viewHolder.promoTextView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.promoTextView.setVisibility(View.VISIBLE);
            viewHolder.promoTextView.setText(product.formatPromotionsText(promotions));
            if (isPromoForMembers) {
                SpecificViewUtils.applyPromoForMembersStyle(viewHolder.promoTextView);
            } else {
                SpecificViewUtils.applyPromoStyle(viewHolder.promoTextView);
            }
        }
    }

    private void setProductImage(ProductRVViewHolder viewHolder, Product product) {
        // Cancelling the earlier load and resetting the placeholder stops a recycled holder from
        // showing the previous product's image.
        Picasso.with(viewHolder.itemView.getContext()).cancelRequest(viewHolder.productImage);
        viewHolder.productImage.setImageResource(R.drawable.placeholder_prd_list);
        if (product.getImages() != null) {
            Image[] images = product.getImages();
            int totalImages = images.length;
            // Each thumbnailGrid match starts a new load into the same view with no break, so the
            // last match is the one left running. Every format must be non-null.
            for (int i = 0; i < totalImages; i++) {
                if (images[i].getFormat().equals("thumbnailGrid")) {

                    String imgHost = viewHolder.itemView.getContext().getString(R.string.image_end_point_host);
                    // Context and resources come from the item view, because this adapter keeps no
                    // Context of its own.
                    Resources res = viewHolder.itemView.getResources();
                    int imgWidth = res.getDimensionPixelSize(R.dimen.product_list_item_img_size);
                    int imgHeight = res.getDimensionPixelSize(R.dimen.product_list_item_img_size);
                    String url = "http://" + imgHost + images[i].getUrl();

                    Picasso.with(viewHolder.itemView.getContext()).load(url).placeholder(R.drawable.placeholder_prd_list).resize(imgWidth, imgHeight)
                            .centerInside().into(viewHolder.productImage);
                }
            }

        }
    }

    /**
     * Built once per inflated row, so the view lookups, price colour and size, and font setup are
     * not repeated when the holder is rebound.
     */
    class ProductRVViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        ImageView recycleImage;
        TextView brandName;
        TextView productName;
        TextView productWeight1;
        PriceView priceView;
        TextView promoTextView;

        ProductRVViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.product_list_item_img);
            recycleImage = (ImageView) itemView.findViewById(R.id.product_list_item_recycle_img);
            brandName = (TextView) itemView.findViewById(R.id.product_list_item_brand_name);
            productName = (TextView) itemView.findViewById(R.id.product_list_item_product_name);
            productWeight1 = (TextView) itemView.findViewById(R.id.product_list_item_avg_weight);
            priceView = (PriceView) itemView.findViewById(R.id.product_list_item_price);
            promoTextView = (TextView) itemView.findViewById(R.id.product_list_item_promotion);

            priceView.setTextColorResource(R.color.black_text);
            // The size is read in raw pixels, hence COMPLEX_UNIT_PX to avoid scaling it twice.
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimensionPixelSize(R.dimen.checkout_price_text_size));

            ((BaseDelhaizeApplication) itemView.getContext().getApplicationContext()).getFontManager().setFont(itemView);
        }
    }

}
