/*
 * Binds a horizontal RecyclerView of product cards followed by one extra link cell. getItemCount
 * reports one more slot than there are products, and getItem returns null for that last slot,
 * which onBindViewHolder takes as the link cell. Taps and long taps on a card are posted on the
 * Otto bus with only the adapter position, so listeners must resolve the product themselves. Each
 * bind loads the "thumbnailGrid" image with Picasso and sets availability fading and the promotion
 * badge. It also shows price and the quantity already in the client cart, which it reads from
 * CartModel.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.event.ExtraLinkOnHomePageClickEvent;
import com.jalvirix.delhaize.common.event.ProductOnHomePageClickEvent;
import com.jalvirix.delhaize.common.event.ProductOnHomePageLongClickEvent;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.Promotion;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProductsHorizontalListAdapter extends RecyclerView.Adapter<ProductsHorizontalListAdapter.MyViewHolder> {

    /**
     * A null array gives an empty list, including no link cell.
     */
    Product[] products;
    boolean showPromo;
    /**
     * Captured in onCreateViewHolder and used by onBindViewHolder, which RecyclerView only calls
     * for holders it has created.
     */
    Context context;

    public ProductsHorizontalListAdapter(Product[] products, boolean showPromo) {
        this.products = products;
        this.showPromo = showPromo;
    }

    /**
     * Replaces the array only; the list redraws once the adapter is notified of the change.
     */
    public void setProducts(Product[] products) { this.products = products;}

    public void setShowPromo(boolean showPromo) { this.showPromo = showPromo; }

    /**
     * Looks up all card and link views once per holder, since one holder may later be bound as
     * either a product card or the link cell.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View extraLinkLayout;
        ImageView productImage;
        TextView productNumber;
        TextView promoTitle;
        TextView productPrice;
        TextView productUnitPrice;
        TextView extraLink;

        public MyViewHolder(View itemView) {
            super(itemView);
            extraLinkLayout = itemView.findViewById(R.id.home_page_extra_link_layout);

            productImage = (ImageView) itemView.findViewById(R.id.home_page_product_img);
            productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder's
                    // data is being updated.
                    BusProvider.getInstance().post(new ProductOnHomePageClickEvent(getAdapterPosition()));
                }
            });
            productImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    BusProvider.getInstance().post(new ProductOnHomePageLongClickEvent(getAdapterPosition()));
                    // Returning false leaves the long press unconsumed, so releasing the finger
                    // also runs the click listener and posts a click event.
                    return false;
                }
            });
            promoTitle = (TextView) itemView.findViewById(R.id.home_page_product_promotion_title);
            productNumber = (TextView) itemView.findViewById(R.id.home_page_product_amount);
            productUnitPrice = (TextView) itemView.findViewById(R.id.home_page_price_unit);
            extraLink = (TextView) itemView.findViewById(R.id.home_page_link_button);
            extraLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Carries no position because there is at most one link cell, the last one.
                    BusProvider.getInstance().post(new ExtraLinkOnHomePageClickEvent());
                }
            });
            productPrice = (TextView) itemView.findViewById(R.id.home_page_price);
            BaseDelhaizeApplication application = BaseDelhaizeApplication.getInstance();
            FontManager fontManager = application.getFontManager();
            // Fonts are applied once per holder, not on every bind.
            fontManager.setFont(itemView);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Inflating with no parent drops the layout params set on the item layout's root.
        View view = View.inflate(parent.getContext(), R.layout.list_item_horizontal_product, null);
        MyViewHolder vh = new MyViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Product product = (Product) getItem(position);
        if (product != null) {
            // Holders are recycled between the link cell and product cards, so the link views must
            // be hidden again here.
            holder.extraLinkLayout.setVisibility(View.GONE);
            holder.extraLink.setVisibility(View.GONE);
            // Cancels any load still pending for a previous product, so its image cannot land in
            // this reused card.
            Picasso.with(context).cancelRequest(holder.productImage);
            if (product.getImages() != null) {
                // The placeholder stays if no image has the "thumbnailGrid" format; otherwise the
                // first such image is loaded and the loop stops.
                holder.productImage.setImageResource(R.drawable.placeholder_prd_list);
                Image[] images = product.getImages();
                int totalImages = images.length;
                String imgHost = context.getString(R.string.image_end_point_host);
                for (int i = 0; i < totalImages; i++) {
                    if (images[i].getFormat().equals("thumbnailGrid")) {
                        //Always build the image URL with "http:"
                        String url = "http://" + imgHost + images[i].getUrl();
                        Picasso.with(context).load(url).placeholder(R.drawable.placeholder_prd_list).into(holder.productImage);
                        break;
                    }
                }
            }
            else {
                holder.productImage.setImageResource(R.drawable.placeholder_prd_list);
            }
            boolean itemAvailable = product.isAvailableProduct();
            if (!itemAvailable) {
                ViewUtils.setImageViewAlpha(holder.productImage, ViewUtils.VIEW_ALPHA_TRANSPARENT);// 50/255 = 19.5%
            } else {
                ViewUtils.setImageViewAlpha(holder.productImage, ViewUtils.VIEW_ALPHA_NO_TRANSPARENCY);
            }
            Promotion[] promotions = product.getPotentialPromotions();
            // An unavailable product never shows the badge, even with an active promotion, because
            // of the override just below.
            boolean promoPresent = isPromoPresent(promotions);

            //if the product is not available, no promo has to appear
            promoPresent = itemAvailable ? promoPresent : false;

            if (promoPresent) {
                holder.promoTitle.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE, keeps the badge's space in the layout.
                holder.promoTitle.setVisibility(View.INVISIBLE);
            }

            //Update Price
            holder.productPrice.setText("");
            // Both prices are cleared first so a recycled card never shows the previous product's
            // price when this one has none.
            holder.productUnitPrice.setText("");
            if (product.getPrice() != null) {
                holder.productPrice.setText(product.getPrice().getFormattedValue());
                if (!Utils.isEmpty(product.getPrice().getSupplementaryPriceLabel1())) {
                    holder.productUnitPrice.setText(product.getPrice().getSupplementaryPriceLabel1());
                }
            }

            //update buy x
            int totalProductsInBasket = getTotalProductsFromBasket(product);
            // A quantity in the cart turns the price into white text on a green background. The
            // else branch undoes this for recycled cards.
            if (totalProductsInBasket > 0) {
                holder.productNumber.setVisibility(View.VISIBLE);
                holder.productNumber.setText(String.valueOf(totalProductsInBasket));
                holder.productPrice.setBackgroundResource(R.drawable.green_amount_bg);
                holder.productPrice.setTextColor(Color.WHITE);
            } else {
                holder.productNumber.setVisibility(View.INVISIBLE);
                // Clears the green background that a recycled card may still carry.
                holder.productPrice.setBackgroundDrawable(null);
                holder.productPrice.setTextColor(Color.BLACK);
            }
        } else {
            // Only reached for the trailing slot, whose getItem value is null.
            holder.extraLinkLayout.setVisibility(View.VISIBLE);
            holder.extraLink.setVisibility(View.VISIBLE);
            // showPromo picks the link text: the promotions label when true, the order label when
            // false.
            if(showPromo) {
                holder.extraLink.setText(R.string.mobile___iphoneandroid___swipemenu___promotions);
            }
            else {
                holder.extraLink.setText(R.string.mobile___orders___order);
            }

        }
    }

    @Override
    public int getItemCount() {
        // For example 5 products give 6 slots, positions 0 to 4 for products and 5 for the link
        // cell.
        return (products == null) ? 0 : products.length + 1;
    }

    public Object getItem(int position) {
        // The position equal to the array length is the link slot and yields null.
        return position < products.length ? products[position] : null;
    }

    /**
     * Returns the quantity of the first cart entry whose product code equals this product's code,
     * or 0 when there is no cart, no entries or no match.
     */
    private int getTotalProductsFromBasket(Product product) {
        CartModel cartModel = BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
        Cart clientCart = cartModel.getClientCart();
        if (clientCart != null && clientCart.getEntries() != null) {
            for (CartEntry entry : clientCart.getEntries()) {
                if (entry.getProduct().getCode().equals(product.getCode())) {
                    return entry.getQuantity();
                }
            }
        }
        return 0;
    }



    /**
     * True as soon as any active promotion has its display flag set; false for no promotions.
     */
    private boolean isPromoPresent(Promotion[] potentialPromotions) {
        boolean promoPresent;
        List<Promotion> promotions = getActivePromotions(potentialPromotions);
        promoPresent = false;
        for (Promotion promo : promotions) {
            if (promo.getToDisplay()) {
                promoPresent = true;
                break;
            }
        }
        return promoPresent;
    }


    /**
     * Keeps promotions with no end date, plus those whose end date is still ahead of the current
     * time. A date that fails to parse drops that promotion after printing the stack trace.
     */
    private List<Promotion> getActivePromotions(Promotion[] potentialPromotions) {
        List<Promotion> promotions = new ArrayList<>();
        if (potentialPromotions != null && potentialPromotions.length > 0) {
            Date toDay = new Date();
            for (int i = 0; i < potentialPromotions.length; i++) {
                String dateStr = potentialPromotions[i].getEndDate();
                if (TextUtils.isEmpty(dateStr)) {
                    promotions.add(potentialPromotions[i]);
                } else {
                    try {
                        Date promoDate = DateUtils.parsePromotionDate(dateStr);
                        // compareTo is negative only when now is before the end date, so a
                        // promotion that ended yesterday, or ends at this exact instant, is left
                        // out.
                        if (toDay.compareTo(promoDate) < 0) {
                            promotions.add(potentialPromotions[i]);
                        }
                    } catch (ParseException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
        return promotions;
    }
}
