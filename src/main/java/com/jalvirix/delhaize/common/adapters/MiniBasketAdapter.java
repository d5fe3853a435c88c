/*
 * Shows cart entries in a RecyclerView, each as a product thumbnail. A thumbnail is dimmed and
 * marked with a temporarily-unavailable label when its product code matches one of the unavailable
 * entries. The constructor and setCart copy both entry arrays into two lists and refresh the view,
 * and binding compares each shown entry against the unavailable list. Item clicks pass the entry
 * and its position to an optional listener.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.listeners.OnItemClickListener;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Arrays;

public class MiniBasketAdapter extends RecyclerView.Adapter<MiniBasketAdapter.ProductHolder> {

    /**
     * Finds its image and label views once, at creation.
     */
    static class ProductHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView tempUnavailableTitle;

        public ProductHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.list_item_mini_basket_image);
            tempUnavailableTitle = (TextView) itemView.findViewById(R.id.list_item_mini_basket_text);
        }

        /**
         * Loads the image first, then sets its alpha and the label's visibility.
         */
        public void bind(CartEntry product, boolean isProductAvailable) {
            setProductImage(this.productImage, product);
            setVisibilityView(product, isProductAvailable);
        }

        /**
         * When a thumbnail path exists, it is prefixed with the host string resource. Otherwise
         * the placeholder drawable itself is loaded. Either image is resized to the slide-basket
         * dimensions.
         */
        private void setProductImage(ImageView target, CartEntry product) {
            String productImage = getImageUrl(product);
            Context context = target.getContext();
            String imageHostEndPoint = context.getString(R.string.image_end_point_host);
            Resources resources = context.getResources();
            RequestCreator requestCreator;
            int width = resources.getDimensionPixelSize(R.dimen.slide_basket_image_width);
            int height = resources.getDimensionPixelSize(R.dimen.slide_basket_image_height);

            if (productImage != null) {
                // The host and path are joined as they are, with no separator inserted between
                // them.
                final String url = "http://" + imageHostEndPoint + productImage;
                requestCreator = Picasso.with(context)
                        .load(url);
            } else {
                requestCreator = Picasso.with(context)
                        .load(R.drawable.placeholder_prd_list);
            }
            // The placeholder shows while the URL loads. centerInside scales the image to fit
            // inside the width and height box while keeping its aspect ratio.
            requestCreator.placeholder(R.drawable.placeholder_prd_list)
                    .resize(width, height)
                    .centerInside()
                    .into(target);
        }

        /**
         * Returns the URL of the first image whose format is "thumbnailGrid". It returns null when
         * the entry, its product or the image array is null, or when no image matches.
         */
        private String getImageUrl(CartEntry cartEntry) {
            String imgUrl = null;

            if (cartEntry != null) {
                Product product = cartEntry.getProduct();
                if (product != null && product.getImages() != null) {
                    Image[] images = product.getImages();
                    int imagesLength = images.length;
                    for (int i = 0; i < imagesLength; i++) {
                        if (images[i].getFormat().equals("thumbnailGrid")) {
                            imgUrl = images[i].getUrl();
                            break;
                        }
                    }
                }
            }
            return imgUrl;
        }

        /**
         * Both branches set the alpha and the label, because a recycled holder keeps the state
         * left by its previous entry.
         */
        private void setVisibilityView(CartEntry product, boolean isProductAvailable) {
            if (!isProductAvailable) {
                ViewUtils.setImageViewAlpha(productImage, ViewUtils.VIEW_ALPHA_TRANSPARENT);
                tempUnavailableTitle.setVisibility(View.VISIBLE);
            } else {
                ViewUtils.setImageViewAlpha(productImage, ViewUtils.VIEW_ALPHA_NO_TRANSPARENCY);
                tempUnavailableTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used only to compare product codes when binding.
     */
    private final ArrayList<CartEntry> unavailableProducts;
    /**
     * Holds every cart entry in the order given, unavailable ones included; this list is what gets
     * displayed.
     */
    private final ArrayList<CartEntry> filteredAvailableProducts;
    private OnItemClickListener<CartEntry> onItemClickListener;

    public MiniBasketAdapter(CartEntry[] cartEntries, CartEntry[] unavailableEntries) {
        unavailableProducts = new ArrayList<>();
        filteredAvailableProducts = new ArrayList<>();
        sortForUnavailableProducts(cartEntries, unavailableEntries);
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_mini_basket_gallery, parent, false);
        FontManager fontManager = ((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager();
        fontManager.setFont(itemView);
        return new ProductHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ProductHolder holder, final int position) {
        final CartEntry product = filteredAvailableProducts.get(position);
        // A linear scan over the unavailable entries on each bind.
        final boolean isProductAvailable = isProductAvailable(product);
        holder.bind(product, isProductAvailable);
        // The position is captured at bind time. The listener field is read at click time, so a
        // listener set later still takes effect.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, product, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredAvailableProducts.size();
    }

    public void setCart(Cart cart) {
        if (cart != null) {
            // A null cart is ignored and the current entries stay.
            sortForUnavailableProducts(cart.getEntries(), cart.getUnavailableAndPartiallyInStockEntries());
        }
    }

    public OnItemClickListener<CartEntry> getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener<CartEntry> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Clears and refills both lists, so a null array leaves its list empty. One
     * notifyDataSetChanged then redraws everything.
     */
    private void sortForUnavailableProducts(CartEntry[] cartEntries, CartEntry[] unavailableEntries) {
        filteredAvailableProducts.clear();
        if (cartEntries != null) {
            filteredAvailableProducts.addAll(Arrays.asList(cartEntries));
        }
        unavailableProducts.clear();
        if (unavailableEntries != null) {
            unavailableProducts.addAll(Arrays.asList(unavailableEntries));
        }
        notifyDataSetChanged();
    }

    /**
     * Matches on product code rather than entry identity. For example, an entry whose product code
     * is X counts as unavailable when any unavailable entry has code X. Both entries need a
     * non-null product and code.
     */
    private boolean isProductAvailable(CartEntry product) {
        boolean isProductAvailable = true;
        for (CartEntry unavailableProduct : unavailableProducts) {
            if (unavailableProduct.getProduct().getCode().equals(product.getProduct().getCode())) {
                isProductAvailable = false;
                break;
            }
        }
        return isProductAvailable;
    }

}
