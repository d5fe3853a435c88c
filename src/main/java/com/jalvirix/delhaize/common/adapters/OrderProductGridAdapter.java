/*
 * Binds previous-order cart entries into a paged grid of product cells, each showing image, brand,
 * name, supplementary price label, promotion text, availability notices, a checkbox and a
 * price/quantity control. The base adapter calls getChildView to inflate a cell and build its
 * ViewHolder, then setChildData to fill it for a position. The position is stored as the price
 * view's tag so the button callbacks can find the entry again. Basket quantities are read from the
 * shared client cart in CartModel by product code, and button presses write new quantities back
 * through updateCart. Checkbox taps flip the entry's checked flag and report it to the registered
 * events listener.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.OrderDetailProductListFragment;
import com.jalvirix.delhaize.common.listeners.PriceClickUnavailableButAvailableFromDateListener;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.jalvirix.delhaize.common.network.api.model.catalog.MobileFees;
import com.jalvirix.delhaize.common.network.api.model.catalog.Price;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;
import com.jalvirix.delhaize.common.network.api.model.catalog.Promotion;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.PriceUtils;
import com.jalvirix.delhaize.common.utils.ProductUtils;
import com.jalvirix.delhaize.common.utils.SpecificViewUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.views.MyListAndOrderProductPriceView;
import com.jalvirix.delhaize.common.views.ProductPriceView;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

public class OrderProductGridAdapter extends GridListAdapter<CartEntry> {
	private final FontManager fontManager;
	private DisplayDialog displayDialog;
	private PriceClickUnavailableButAvailableFromDateListener priceUnavailableButAvailableFromDateClickListener;
	private final OrderDetailProductListFragment.OnProductClickListener onProductClickListener;
	private OrderProductListAdapterEvents orderProductListAdapterEvents ;
	private boolean isTablet;
	/**
	 * Passed to CartModel on every quantity update made from this grid.
	 */
	private boolean isFromList;
	private final String orderStatus;
	private final Context context;

	public interface DisplayDialog {
		void addToList(Product product);
	}

	public interface OrderProductListAdapterEvents {
		void onItemChecked(CartEntry checkedCartEntry) ;
	}

	public OrderProductGridAdapter(Context context, CartEntry[] orderEntries,
			OrderDetailProductListFragment.OnProductClickListener onProductClickListener, String orderStatus,
			int itemsPerPageVertical) {
		// Arrays.asList wraps the array without copying its elements.
		super(context, Arrays.asList(orderEntries),
				itemsPerPageVertical);
		// The application context must be a BaseDelhaizeApplication, or this cast throws.
		fontManager = ((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager();
		this.onProductClickListener = onProductClickListener;
		this.context = context;
		this.orderStatus = orderStatus;
		// Runs last, after the fields above are set.
		initialise(context);
	}

	public void initialise(Context context) {
		isTablet = getContext().getResources().getBoolean(R.bool.add_to_list_button_in_grid);
	}

	public void setOrderEntries(CartEntry[] orderEntries) {
		setItems(Arrays.asList(orderEntries));
	}

	public void setDisplayDialog(DisplayDialog displayDialog) {
		this.displayDialog = displayDialog;
	}

	public void setFromList(boolean fromList) {
		isFromList = fromList;
	}

	private View setProductView(final int position, View outputView) {
		ViewHolder holder = (ViewHolder) outputView.getTag();
		// Tagging and the click listener are refreshed only when position does not exceed
		// getTotalChildViews(); the row data below is set in every case.
		if (position <= getTotalChildViews()) {
			setViewTags(holder, position);
			// A new listener is attached on each bind so that it captures the position now shown
			// in this cell.
			outputView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onProductClickListener != null) {
						onProductClickListener.onProductClick(getItem(position));
					}
				}
			});
		}
		setDataForRowViews(holder, position);
		return outputView;
	}

	public void setPriceUnavailableButAvailableFromDateClickListener(PriceClickUnavailableButAvailableFromDateListener
																			 priceUnavailableButAvailableFromDateClickListener) {
		this.priceUnavailableButAvailableFromDateClickListener = priceUnavailableButAvailableFromDateClickListener;
	}

	private void setViewTags(ViewHolder holder, int itemPosition) {
		// The button callbacks read this back with an (Integer) cast, so it must be set before any
		// button in the cell is pressed.
		holder.productPriceView.setTag(Integer.valueOf(itemPosition));
	}

	/**
	 * Runs once per inflated cell: it caches the child views, puts the price view into
	 * previous-order mode with its add-to-list button hidden, and wires callbacks that find their
	 * item through the price view's tag.
	 */
	private void initRowViews(ViewHolder viewHolder, View outputView) {
		viewHolder.productImageView = (ImageView) outputView.findViewById(R.id.product_list_item_img);
		viewHolder.recycleImage = (ImageView) outputView.findViewById(R.id.product_list_item_recycle_img);
		viewHolder.lifeImage = (TextView) outputView.findViewById(R.id.product_list_item_life_img);
		viewHolder.brandNameTextView = (TextView) outputView.findViewById(R.id.product_list_item_brand_name);
		viewHolder.productNameTextView = (TextView) outputView.findViewById(R.id.product_list_item_product_name);
		viewHolder.productAvgWeightTextView = (TextView) outputView
				.findViewById(R.id.product_list_item_avg_weight);
		viewHolder.tempUnavailableDate = (TextView) outputView
				.findViewById(R.id.product_list_item_temp_unavailable_available_from);
		viewHolder.promoTitle = (TextView) outputView.findViewById(R.id.product_list_item_promotion_title);
		viewHolder.tempUnavailableTitle = (TextView) outputView.findViewById(R.id.product_list_item_temp_unavailable);
		viewHolder.productPriceView = (MyListAndOrderProductPriceView) outputView.findViewById(R.id.product_list_button_layout);
		viewHolder.productPriceView.setTextSize(R.dimen.green_button_text_size);
		viewHolder.addToBasket = (CheckBox)outputView.findViewById(R.id.add_item_to_basket);
		viewHolder.productPriceView.setAddToListButtonVisibility(View.GONE);
		viewHolder.productPriceView.setIsFromPreviousOrder(true);
		viewHolder.productPriceView.setContext((BaseDelhaizeApplication) context.getApplicationContext());
		viewHolder.productPriceView.setOnButtonsClickListener(new ProductPriceView.OnButtonsClickListener() {

			@Override
			public void onRemoveItemClicked(ProductPriceView view, Product product) {
				int position = (Integer) view.getTag();
				// Products that are unavailable until a date are taken out of the basket at once;
				// otherwise the count drops by one, e.g. 3 in the basket becomes 2, while a count
				// of 0 would become -1 and is left unchanged.
				if (product != null && product.isUnavailableAndAvailableFromDate()) {
					updateCart(position, 0);
				} else {
					int totalItems = getTotalProductsFromBasket(product);
					totalItems = totalItems - 1;
					if (totalItems >= 0) {
						view.setTotalItemsInBasket(totalItems);
						updateCart(position, totalItems);
					}
				}
				// Tracked on every remove click, including when the count was already zero.
				TrackingHelper.trackRemoveFromBasket(BaseDelhaizeApplication.getInstance(), product, "PreviousOrder");
			}

			@Override
			public void onPriceClicked(ProductPriceView view, Product product) {
				int position = (Integer) view.getTag();
				// Unavailable-until-date products hand the click to the listener instead of
				// changing the basket.
				if (product != null && product.isUnavailableAndAvailableFromDate()) {
					if (priceUnavailableButAvailableFromDateClickListener != null) {
						priceUnavailableButAvailableFromDateClickListener.onPriceClickedOfUnavailableArticle(product);
					}
				} else {
					CartModel cartModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(CartModel.class);
					Cart clientCart = cartModel.getClientCart();
					if (clientCart != null && clientCart.getEntries().length > 0) {
					}
					int totalItems = getTotalProductsFromBasket(product);
					// A product not yet in the basket is added with the quantity from this order
					// entry, e.g. 4 if 4 were ordered; otherwise one is added, and a count already
					// at MAX_ITEMS_PRODUCT goes one over and is clamped back to the cap.
					if (totalItems == 0) {
						totalItems = getItem(position).getQuantity();
					} else if (++ totalItems > BaseDelhaizeApplication.MAX_ITEMS_PRODUCT) {
						totalItems = BaseDelhaizeApplication.MAX_ITEMS_PRODUCT;
					}

					view.setTotalItemsInBasket(totalItems);
					updateCart(position, totalItems);
				}
			}

			@Override
			public void onAddToListClicked(ProductPriceView view, Product product) {

				// Needs setDisplayDialog to have been called before this button can be clicked.
				displayDialog.addToList(product);
			}

		});
		viewHolder.promoTextView = (TextView) outputView.findViewById(R.id.product_list_item_promotion_details_container);
	}

	/**
	 * Scans the client cart entries in order and returns the quantity of the first entry whose
	 * product code matches, or 0 when there is no cart or no match. The product and every entry's
	 * product must be non-null.
	 */
	protected int getTotalProductsFromBasket(Product product) {
		CartModel cartModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(CartModel.class);
		Cart clientCart = cartModel.getClientCart();
		if (clientCart != null) {
			for (CartEntry cartEntry : clientCart.getEntries()) {
				if (cartEntry.getProduct().getCode().equals(product.getCode())) {
					return cartEntry.getQuantity();
				}
			}
		}
		return 0;
	}
	/**
	 * Fills a cell for the given position, reading the basket once per count it needs.
	 */
	private void setDataForRowViews(ViewHolder viewHolder, int position) {
		CartEntry cartEntry = getItem(position);
		Resources res = getContext().getResources();
		int imgWidth = res.getDimensionPixelSize(R.dimen.product_list_item_img_width);
		int imgHeight = res.getDimensionPixelSize(R.dimen.product_list_item_img_height);

		// Cancels any pending load first, so a recycled cell is not filled with the image of the
		// item it showed before.
		Picasso.with(getContext()).cancelRequest(viewHolder.productImageView);
		if (cartEntry.getProduct().getImages() != null) {
			Image images[] = cartEntry.getProduct().getImages();

			for (int i = 0, len = images.length; i < len; i++) {
				// Only images in the "thumbnailGrid" format are loaded; if none match, nothing is
				// loaded here.
				if (images[i].getFormat().equals("thumbnailGrid")) {
					String imgHost = getContext().getString(R.string.image_end_point_host);
					String url = "http://" + imgHost + images[i].getUrl();
					Picasso.with(getContext()).load(url).placeholder(R.drawable.placeholder_prd_list)
							.resize(imgWidth, imgHeight).centerInside().into(viewHolder.productImageView);
				}
			}
		} else {
			Picasso.with(getContext()).load(R.drawable.placeholder_prd_list).resize(imgWidth, imgHeight)
					.centerInside().into(viewHolder.productImageView);
		}

		// Empty when the product has no stock information.
		String availableFrom = initAvailableFrom(cartEntry);

		viewHolder.brandNameTextView.setText(cartEntry.getProduct().getManufacturer());
		viewHolder.productNameTextView.setText(cartEntry.getProduct().getName());
		viewHolder.productAvgWeightTextView.setText(getProductWeight(cartEntry));
		viewHolder.addToBasket.setChecked(cartEntry.isChecked());
		// The entry is kept as the tag so the click listener updates whichever entry the cell
		// currently shows.
		viewHolder.addToBasket.setTag(cartEntry);
		if(viewHolder.addToBasket!=null) {
			viewHolder.addToBasket.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb =(CheckBox) v;
					CartEntry cartEntry = (CartEntry)cb.getTag();
					cartEntry.setChecked(cb.isChecked());
					// Needs setOrderProductListAdapterEvents to have been called before the user
					// can tap a checkbox.
					orderProductListAdapterEvents.onItemChecked(cartEntry);
				}
			});
		}
		// The basket count, not the ordered quantity, decides which button the price view shows
		// below.
		int entryQuantity = getTotalProductsFromBasket(cartEntry.getProduct());

		viewHolder.productPriceView.setTotalItemsInBasket(getTotalProductsFromBasket(cartEntry.getProduct()));
		viewHolder.productPriceView.setProduct(cartEntry.getProduct());
		if (cartEntry.getProduct() != null && cartEntry.getProduct().isUnavailableAndAvailableFromDate()) {
			viewHolder.tempUnavailableDate.setVisibility(View.VISIBLE);
			String from = String.format(getContext().getString(R.string.mobile___text___availablefrom), availableFrom);
			viewHolder.tempUnavailableDate.setText(from);
		} else {
			viewHolder.tempUnavailableDate.setVisibility(View.INVISIBLE);
			viewHolder.tempUnavailableDate.setText(null);
		}
		int quantityList = getItem(position).getQuantity();
		// The ordered quantity is the default the price view offers for products not yet in the
		// basket.
		viewHolder.productPriceView.setDefaultItemsNumber(quantityList);

		// E.g. 2 in the basket shows the remove button; 0 shows the default item-count button.
		if(entryQuantity>0){
			viewHolder.productPriceView.showRemoveItemButton();
		}else {
			viewHolder.productPriceView.showDefaultNumberItemListButton();
		}

		MobileFees[] mobilesFees = cartEntry.getProduct().getMobileFees();
		// The recycle icon is shown only when the fees include an empties fee, as judged by
		// Utils.checkForEmptiesFee.
		boolean displayEmpties = Utils.checkForEmptiesFee(mobilesFees);
		if (displayEmpties) {
			viewHolder.recycleImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.recycleImage.setVisibility(View.GONE);
		}

		// Promotion visibility is settled first because its result is passed on to the price view
		// step.
		boolean promoPresent = setPromoVisibility(viewHolder, cartEntry);
		managePaddingAndColorProductPriceView(viewHolder, cartEntry.getProduct(), availableFrom,
				cartEntry.getProduct().isUnavailableAndAvailableFromDate(), promoPresent);
		manageUnavailableMessageVisibility(viewHolder, cartEntry.getProduct());

	}

	/**
	 * Shows the freshness text for fresh products and hides the label otherwise.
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
	 * Returns the stock's available-from date, or an empty string when there is no stock
	 * information.
	 */
	private String initAvailableFrom(CartEntry cartEntry) {
		String availableFrom = "";
		if (cartEntry.getProduct().getStock() != null) {
			availableFrom = cartEntry.getProduct().getStock().getAvailableFromDate();
		}
		return availableFrom;
	}

	/**
	 * Shows promotion text only when there is at least one potential promotion and the product is
	 * not unavailable-until-date. INVISIBLE keeps the cell layout steady. Members-only promotions
	 * get their own style, and the result tells the caller whether the text is shown.
	 */
	private boolean setPromoVisibility(ViewHolder viewHolder, CartEntry cartEntry) {
		boolean promoPresent;
		Promotion[] promotions = cartEntry.getProduct().getPotentialPromotions();
		if (promotions != null && promotions.length > 0) {
			promoPresent = true;
		} else {
			promoPresent = false;
		}

		if (cartEntry.getProduct().isUnavailableAndAvailableFromDate()) {
			promoPresent = false;
		}

		int visibility = promoPresent ? View.VISIBLE : View.INVISIBLE;
		viewHolder.promoTextView.setVisibility(visibility);
		viewHolder.promoTitle.setVisibility(visibility);

		if (promoPresent) {
			viewHolder.promoTextView.setText(cartEntry.getProduct().formatPromotionsText(promotions));
			if (ProductUtils.isPromoForMembers(promotions)) {
				SpecificViewUtils.applyPromoForMembersStyle(viewHolder.promoTextView);
			} else {
				SpecificViewUtils.applyPromoStyle(viewHolder.promoTextView);
			}
		}
		return promoPresent;
	}

	/**
	 * The unavailable title shows unless the product is in stock and available, or is
	 * unavailable-until-date. A product with no stock information and no date counts as
	 * unavailable.
	 */
	private void manageUnavailableMessageVisibility(ViewHolder holder, ProductDetails product) {
		boolean itemAvailable = false;
		if (product.getStock() != null) {
			if (product.getStock().isInStock() && product.isAvailable()) {
				itemAvailable = true;
			} else {
				itemAvailable = false;
			}
		}
		if (product.isUnavailableAndAvailableFromDate()) {
			itemAvailable = true;
		}
		int visibility = itemAvailable ? View.INVISIBLE : View.VISIBLE;
		holder.tempUnavailableTitle.setVisibility(visibility);
	}

	/**
	 * Unavailable-until-date products get their own button colour and a visible price view, since
	 * clicking it opens the date listener. Other products get the default colour, and the view
	 * becomes INVISIBLE when the product is not available.
	 */
	private void managePaddingAndColorProductPriceView(ViewHolder holder, ProductDetails product,
													   String availableFrom, boolean isUnavailableAndAvailableFromDate, boolean promoPresent) {
		if (isUnavailableAndAvailableFromDate) {
			holder.productPriceView.setColorButtonPriceViewForUnavAndDate();
			holder.productPriceView.setVisibility(View.VISIBLE);
		} else {
			holder.productPriceView.setColorButtonPriceViewDefault();
			boolean itemAvailable = product.isAvailableProduct();
			int visibility = itemAvailable ? View.VISIBLE : View.INVISIBLE;
			holder.productPriceView.setVisibility(visibility);
		}

	}


	/**
	 * Returns the supplementary price label, or an empty string when the product has no price.
	 */
	protected String getProductWeight(CartEntry cartEntry) {
		ProductDetails product = cartEntry.getProduct();
		Price price = product.getPrice();
		String priceText = "";
		if (price != null) {
			priceText = PriceUtils.getSupplementaryPriceLabel(price);
		}
		return priceText;
	}

	/**
	 * Sends the new quantity for the product at this position to CartModel, along with whether the
	 * grid was opened from a list.
	 */
	protected void updateCart(final int position, final int totalProducts) {
		Product product = getItem(position).getProduct();
		CartModel cartModel = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(CartModel.class);
		cartModel.updateClientCartQuantities(product,totalProducts,isFromList);
	}

	@Override
	protected void setChildData(int pos, View outputView,CartEntry item) {
		setProductView(pos, outputView);
	}

	@Override
	protected View getChildView(int pos, CartEntry item) {
		return getProductView(pos);
	}

	private View getProductView(int position) {
		ViewHolder viewHolder = new ViewHolder();
		// Inflated without a parent view.
		View outputView = View.inflate(getContext(), R.layout.list_item_edit_product_order_list, null);
		initRowViews(viewHolder, outputView);
		// Fonts are applied after the views are looked up and before the holder is attached as the
		// tag.
		fontManager.setFont(outputView);
		outputView.setTag(viewHolder);
		return outputView;
	}

	public void setOrderProductListAdapterEvents(OrderProductListAdapterEvents myProductListAdapterEvents) {
		this.orderProductListAdapterEvents = myProductListAdapterEvents ;
	}

	/**
	 * Holds the looked-up views of one cell and is kept as that cell's tag.
	 */
	private static class ViewHolder {
		ImageView productImageView;
		ImageView recycleImage;
		TextView lifeImage;
		TextView brandNameTextView;
		TextView productNameTextView;
		TextView productAvgWeightTextView;
		TextView tempUnavailableDate;
		TextView promoTitle;
		TextView tempUnavailableTitle;
		TextView promoTextView;
		MyListAndOrderProductPriceView productPriceView;
		CheckBox addToBasket;
	}
}
