/*
 * Groups cart entries into department sections for the checkout list on top of SectionAdapter,
 * which receives the entries and CategorySectionCriteria. getSectionHeaderView titles each section
 * from the department of that section's header entry. getRowView inflates and styles a product row
 * once, caches its views in a ViewHolder tag and runs the five set* helpers for the entry at the
 * given section and row. Every section gets a header, and displayPrices shows or hides prices for
 * the whole adapter.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.headerlistview.SectionAdapter;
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

import java.util.Comparator;
import java.util.List;

public class ConfirmOrderSectionAdapter extends SectionAdapter<CartEntry> {

	/**
	 * Caches the title view so recycled header views skip the lookup.
	 */
	protected static class SectionViewHolder {
		TextView sectionTitle;
	}

	/**
	 * Fixed at construction, so a price view hidden once stays correctly hidden on every recycled
	 * row.
	 */
	private final boolean displayPrices;

	public ConfirmOrderSectionAdapter(Context context, List<CartEntry> entries, boolean displayPrices) {
		// Every entry needs a non-null product, because the comparator and header binding read its
		// department without checking.
		super(context, entries, new CategorySectionCriteria());
		this.displayPrices = displayPrices;
	}


	@Override
	public boolean hasSectionHeaderView(int section) {
		// Every section is given a header view, whatever its content.
		return true;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		SectionViewHolder holder;

		// A new header is inflated and its holder stored as the tag only when no recycled view is
		// supplied.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null root ignores the layout's own root layout params.
			convertView = inflater.inflate(getContext().getResources().getLayout(R.layout.list_item_full_basket_section_header), null);

			holder = new SectionViewHolder();
			holder.sectionTitle = (TextView) convertView.findViewById(R.id.section_title);
			convertView.setTag(holder);
		} else {
			holder = (SectionViewHolder) convertView.getTag();
		}

		// The title comes from the section's header entry; unlike row binding, no null check
		// guards its product here.
		CartEntry cartEntry = getSectionHeaderItem(section);

		String sectionTitle = cartEntry.getProduct().getDepartment();
		// A product without a department gets a string resource as its title, so the header is
		// never left holding a null title.
		if (sectionTitle == null) {
			sectionTitle = getContext().getString(R.string.mobile___text___loadingmessage);
		}
		holder.sectionTitle.setText(sectionTitle);
		return convertView;
	}


	/**
	 * Orders entries by product department. Two null departments compare equal, a null department
	 * sorts before any named one, and named ones use case-sensitive String.compareTo. Departments
	 * Dairy, null, Bakery order as null, Bakery, Dairy.
	 */
	private static class CategorySectionCriteria implements Comparator<CartEntry> {

		@Override
		public int compare(CartEntry lhs, CartEntry rhs) {
			if (lhs.getProduct().getDepartment() == null && rhs.getProduct().getDepartment() == null) {
				return 0;
			} else if (lhs.getProduct().getDepartment() == null) {
				return -1;
			} else if (rhs.getProduct().getDepartment() == null) {
				return 1;
			} else {
				return lhs.getProduct().getDepartment().compareTo(rhs.getProduct().getDepartment());
			}
		}
	}

	@Override
	public View getRowView(int section, int row, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh row has its views looked up, price styled and fonts applied; recycled rows
		// reuse the holder in their tag.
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
			// Pixel units match getDimensionPixelSize, so the size is not scaled again.
			viewHolder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.checkout_price_text_size));

			((BaseDelhaizeApplication) getContext().getApplicationContext()).getFontManager().setFont(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// getRowItem maps the section and row pair to an entry; a null entry or product leaves all
		// helpers uncalled.
		CartEntry entry = getRowItem(section, row);
		if (entry != null) {
			Product product = entry.getProduct();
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
		// The icon is visible only when Utils.checkForEmptiesFee reports true; otherwise GONE
		// collapses it.
		boolean displayEmpties = Utils.checkForEmptiesFee(mobilesFees);

		if (displayEmpties) {
			viewHolder.recycleImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.recycleImage.setVisibility(View.GONE);
		}
	}

	private void setProductPrice(CartEntry entry, ViewHolder viewHolder) {
		// When prices are off, the view is hidden and the entry's price and quantity are never
		// read.
		if (!displayPrices) {
			viewHolder.priceView.setVisibility(View.GONE);
			return;
		}
		int totalItems = entry.getQuantity();
		viewHolder.priceView.setPriceFromCart(entry.getBasePrice(), totalItems);
	}

	private void setProductDetails(ViewHolder viewHolder, Product product) {
		viewHolder.brandName.setText(product.getManufacturerName());
		viewHolder.productName.setText(product.getName());
		viewHolder.productWeight1.setText(PriceUtils.getSupplementaryPriceLabel(product.getPrice()));
	}

	private void setProductPromotions(ViewHolder viewHolder, Product product) {
		Promotion[] promotions = product.getPotentialPromotions();
		// Null or empty promotions hide the label with INVISIBLE, which keeps its space, so rows
		// stay the same height whether or not a promotion shows. Member promotions get their own
		// style.
		if (promotions != null && promotions.length > 0) {
			viewHolder.promoTextView.setVisibility(View.VISIBLE);
			viewHolder.promoTextView.setText(product.formatPromotionsText(promotions));
			if (ProductUtils.isPromoForMembers(promotions)) {
				SpecificViewUtils.applyPromoForMembersStyle(viewHolder.promoTextView);
			} else {
				SpecificViewUtils.applyPromoStyle(viewHolder.promoTextView);
			}
		} else {
			viewHolder.promoTextView.setVisibility(View.INVISIBLE);
		}
	}

	private void setProductImage(ViewHolder viewHolder, Product product) {
		// Cancelling the pending load and restoring the placeholder keeps a reused row from
		// showing the previous product's image.
		Picasso.with(getContext()).cancelRequest(viewHolder.productImage);
		viewHolder.productImage.setImageResource(R.drawable.placeholder_prd_list);
		if (product.getImages() != null) {
			Image[] images = product.getImages();
			int totalImages = images.length;
			for(int i=0;i<totalImages;i++){
				// Each thumbnailGrid match starts another load into the same view with no break,
				// so the last match wins. Every format must be non-null.
				if (images[i].getFormat().equals("thumbnailGrid")) {

					String imgHost = getContext().getString(R.string.image_end_point_host);
					Resources res = getContext().getResources();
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
	 * Per-row cache of child views kept in the row's tag.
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
