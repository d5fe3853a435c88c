/*
 * Binds an array of cart entries to checkout rows in a plain list. Each row shows the product
 * thumbnail, brand, name, supplementary price label, an optional cart price, a
 * returnable-container icon and promotion text. getView inflates and styles a row once and caches
 * its child views in a ViewHolder stored as the view tag. On every call it then runs the five set*
 * helpers for the entry at that position. Because rows are recycled, the helpers rewrite or hide
 * their views on each bind. The price view's hidden state is fixed for the whole adapter by
 * displayPrices.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

public class ConfirmOrderAdapter extends ArrayAdapter<CartEntry> {

	/**
	 * Fixed for the adapter's lifetime, so a price view hidden once never has to be shown again on
	 * a recycled row.
	 */
	private final boolean displayPrices;

	public ConfirmOrderAdapter(Context context, CartEntry[] entries, boolean displayPrices) {
		// The -1 layout id goes unused because getView inflates its own layout instead of relying
		// on the superclass.
		super(context, -1, entries);
		this.displayPrices = displayPrices;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a freshly inflated row has its views looked up, styled and given fonts; a recycled
		// row reuses the holder stored in its tag, so this work runs once per row view.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.list_item_step_2_order_list, null);
			viewHolder = new ViewHolder();
			viewHolder.productImage = (ImageView) convertView.findViewById(R.id.product_list_item_img);
			viewHolder.recycleImage = (ImageView) convertView.findViewById(R.id.product_list_item_recycle_img);
			viewHolder.brandName = (TextView) convertView.findViewById(R.id.product_list_item_brand_name);
			viewHolder.productName = (TextView) convertView.findViewById(R.id.product_list_item_product_name);
			viewHolder.productWeight1 = (TextView) convertView.findViewById(R.id.product_list_item_avg_weight);
			viewHolder.priceView = (PriceView) convertView.findViewById(R.id.product_list_item_price);
			viewHolder.promoTextView = (TextView) convertView.findViewById(R.id.product_list_item_promotion);

			viewHolder.priceView.setTextColorResource(R.color.black_text);
			// The dimension is read in raw pixels, so COMPLEX_UNIT_PX stops it from being scaled a
			// second time.
			viewHolder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.checkout_price_text_size));

			((BaseDelhaizeApplication) getContext().getApplicationContext()).getFontManager().setFont(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Nothing is bound when the entry or its product is null; none of the helpers run for such
		// a row.
		CartEntry entry = getItem(position);
		if (entry != null) {
			Product product = getItem(position).getProduct();
			if (product != null) {
				setProductImage(viewHolder, product);
				setProductDetails(viewHolder, product);
				setProductPrice(entry, viewHolder);
				setRecyclableImage(viewHolder, product);
				setProductPromotions(viewHolder, product);
			}
		}

		return convertView;
	}


	private void setRecyclableImage(ViewHolder viewHolder, Product product) {
		MobileFees[] mobilesFees = product.getMobileFees();
		// The icon shows only when Utils.checkForEmptiesFee reports true for the product's mobile
		// fees; otherwise GONE removes it and the space it takes.
		boolean displayEmpties = Utils.checkForEmptiesFee(mobilesFees);

		if (displayEmpties) {
			viewHolder.recycleImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.recycleImage.setVisibility(View.GONE);
		}
	}

	private void setProductPrice(CartEntry entry, ViewHolder viewHolder) {
		if (!displayPrices) {
			viewHolder.priceView.setVisibility(View.GONE);
			return;
		}
		// Passes the entry's base price together with its quantity; how the two combine into the
		// shown amount is up to PriceView.setPriceFromCart.
		int totalItems = entry.getQuantity();
		viewHolder.priceView.setPriceFromCart(entry.getBasePrice(), totalItems);
	}

	private void setProductDetails(ViewHolder viewHolder, Product product) {
		viewHolder.brandName.setText(product.getManufacturerName());
		viewHolder.productName.setText(product.getName());
		// The weight line shows PriceUtils' supplementary label built from the product price, not
		// a separate weight field.
		viewHolder.productWeight1.setText(PriceUtils.getSupplementaryPriceLabel(product.getPrice()));
	}

	private void setProductPromotions(ViewHolder viewHolder, Product product) {
		Promotion[] promotions = product.getPotentialPromotions();
		// Null and empty arrays both hide the label with GONE, collapsing its space. Any non-empty
		// array is shown as one formatted text, styled for members when ProductUtils flags member
		// promotions.
		if (promotions != null && promotions.length > 0) {
			viewHolder.promoTextView.setVisibility(View.VISIBLE);
			viewHolder.promoTextView.setText(product.formatPromotionsText(promotions));
			if (ProductUtils.isPromoForMembers(promotions)) {
				SpecificViewUtils.applyPromoForMembersStyle(viewHolder.promoTextView);
			} else {
				SpecificViewUtils.applyPromoStyle(viewHolder.promoTextView);
			}
		} else {
			viewHolder.promoTextView.setVisibility(View.GONE);
		}
	}

	private void setProductImage(ViewHolder viewHolder, Product product) {
		// Cancelling the pending load and resetting the placeholder first stops an image requested
		// for this row's previous product from landing in the reused view.
		Picasso.with(getContext()).cancelRequest(viewHolder.productImage);
		viewHolder.productImage.setImageResource(R.drawable.placeholder_prd_list);
		if (product.getImages() != null) {
			Image[] images = product.getImages();
			int totalImages = images.length;
			// Each image whose format equals thumbnailGrid starts a load into the same view, and
			// the loop never breaks, so with several matches the last one requested is the one
			// left running. Every format must be non-null, or equals throws.
			for(int i=0;i<totalImages;i++){
				if (images[i].getFormat().equals("thumbnailGrid")) {

					String imgHost = getContext().getString(R.string.image_end_point_host);
					Resources res = getContext().getResources();
					// Width and height come from the same dimension, giving a square target that
					// centerInside fills without cropping the picture.
					int imgWidth = res.getDimensionPixelSize(R.dimen.product_list_item_img_size);
					int imgHeight = res.getDimensionPixelSize(R.dimen.product_list_item_img_size);
					String url = "http://" + imgHost + images[i].getUrl();

					Picasso.with(getContext()).load(url).placeholder(R.drawable.placeholder_prd_list).resize(imgWidth, imgHeight)
							.centerInside().into(viewHolder.productImage);
				}
			}

		}
	}

	/**
	 * Holds a row's child views so recycled rows skip repeated findViewById calls.
	 */
	private static class ViewHolder {
		ImageView productImage;
		ImageView recycleImage;
		TextView brandName;
		TextView productName;
		TextView productWeight1;
		PriceView priceView;
		TextView promoTextView;
	}
}
