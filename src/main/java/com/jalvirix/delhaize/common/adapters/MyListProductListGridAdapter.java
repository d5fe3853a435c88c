/*
 * Shows a user's saved product list as grid cells, each with image, names, basket price controls,
 * promotion text and, in edit mode, a quantity stepper and a selection checkbox. Server entries
 * come in through setListEntries, which wraps each in a ListEntryWrapper holding that row's
 * editable quantity and selection, matched by product code across refreshes and skipping codes
 * removed in the current edit. Editing runs startEditListEntries, then getSavedListEntries or
 * cancelEditListEntries; stepper clicks touch only wrappers until save copies them into the
 * entries. Price-view clicks change the shared CartModel directly, while a running selection count
 * drives the all/none checkbox callbacks.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.listeners.PriceClickUnavailableButAvailableFromDateListener;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.jalvirix.delhaize.common.network.api.model.catalog.MobileFees;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.Promotion;
import com.jalvirix.delhaize.common.network.api.model.catalog.Stock;
import com.jalvirix.delhaize.common.network.api.model.user.ListEntry;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.PriceUtils;
import com.jalvirix.delhaize.common.utils.ProductUtils;
import com.jalvirix.delhaize.common.utils.SpecificViewUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.views.MyListAndOrderProductPriceView;
import com.jalvirix.delhaize.common.views.ProductPriceView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List container in MyList that contains MyListProduct views
 *
 */
public class MyListProductListGridAdapter extends GridListAdapter<MyListProductListGridAdapter.ListEntryWrapper> implements ProductPriceView.OnButtonsClickListener {

    /**
     * Alpha values for ViewUtils.setImageViewAlpha: the lower one dims the image of an unavailable
     * product, the higher one restores it on recycled cells.
     */
    private static final int VIEW_ALPHA_TRANSPARENT = 50;
    private static final int VIEW_ALPHA_NO_TRANSPARENCY = 255;

    /**
     * Bundle keys shared by onSaveInstance and onRestoreInstance; both must use the same key for
     * each value.
     */
    private static final String EDIT_MODE_OUT = "EDIT_MODE_OUT";
    private static final String LIST_ENTRY_WRAPPER_OUT = "LIST_ENTRY_WRAPPER_OUT";
    private static final String REMOVED_ENTRIES_OUT = "REMOVED_ENTRIES_OUT";


    //Adapter's ViewTypes
    private static final int LIST_ITEM_TYPE_PRODUCT = 0;
    /**
     * Any position at or past the item count gets the footer type; the type count must equal the
     * number of values getItemViewType can return so recycled views only come back to cells of the
     * same type.
     */
    private static final int LIST_ITEM_TYPE_NEXT_SPINNER = 1;
    private static final int TOTAL_LIST_ITEM_TYPES = 2;
    /**
     * Last array passed to setListEntries, kept so cancelEditListEntries can rebuild the rows from
     * it.
     */
    private ListEntry[] mEntries;

    private boolean mEditMode = false;
    /**
     * Set when a save finds a changed quantity or when rows are removed; only startEditListEntries
     * resets it.
     */
    private boolean mHasChangedEntries = false;
    /**
     * Product codes removed during the current edit; setListEntries leaves them out so a refresh
     * does not bring them back. Cleared on start, save and cancel of editing.
     */
    private ArrayList<String> mDeletedEntries = new ArrayList<>();
    /**
     * Wrappers read back by onRestoreInstance, used only by the next setListEntries that finds the
     * adapter empty.
     */
    private ArrayList<ListEntryWrapper> mRestoredEntries = null;
    /**
     * Running selection count: stepped by the checkbox listener, recounted by
     * calculateDataSelectedEntries and set directly by the mark-all methods.
     */
    private int mNumSelectedEntries = 0;

    private final CartModel mCartModel;
    private final FontManager mFontManager;
    /**
     * Stays empty when the user model has no retrieved user.
     */
    private String mCustomerId = "";

    private final Context mContext;
    private final OnProductClickListener mProductClickListener;
    private final PriceClickUnavailableButAvailableFromDateListener mPriceClickListener;
    private final CheckboxItemClickedListener mCheckboxItemClickedListener;

    /**
     * Starts with an empty item list; rows appear only after setListEntries. The checkbox listener
     * must not be null, since selection changes call it directly.
     */
    public MyListProductListGridAdapter(final Context context, final int numberOfColumns, final OnProductClickListener listener, final PriceClickUnavailableButAvailableFromDateListener priceClickListener, final CheckboxItemClickedListener checkboxItemClickedL) {
        super(context, new ArrayList<MyListProductListGridAdapter.ListEntryWrapper>(), numberOfColumns);
        mContext = context;
        mProductClickListener = listener;
        mPriceClickListener = priceClickListener;
        mCheckboxItemClickedListener = checkboxItemClickedL;
        // The application context must be a BaseDelhaizeApplication or these casts throw
        // ClassCastException.
        mFontManager = ((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager();
        mCartModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(CartModel.class);

        UserModel userModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(UserModel.class);
        if (userModel.getRetrievedUser() != null) {
            mCustomerId = userModel.getRetrievedUser().getCustomerId();
        }

    }

    /**
     * With 5 items, positions 0 to 4 are products and position 5 is the footer type.
     */
    @Override
    public int getItemViewType(final int position) {
        if (position < getItems().size()) {
            return LIST_ITEM_TYPE_PRODUCT;
        } else {
            return LIST_ITEM_TYPE_NEXT_SPINNER;
        }
    }

    @Override
    public int getViewTypeCount() {
        return TOTAL_LIST_ITEM_TYPES;
    }

    /**
     * Only product rows react to clicks; the footer position is disabled.
     */
    @Override
    public boolean isEnabled(final int position) {

        if (position < getItems().size()) {
            return true;
        }

        return false;
    }

    /**
     * Passes a null convert view so setProductView or setLoadingView inflates a fresh view before
     * binding it.
     */
    @Override
    public View getChildView(final int position, final ListEntryWrapper item) {
        View view;

        int myListItemViewType = getItemViewType(position);

        if (myListItemViewType == LIST_ITEM_TYPE_PRODUCT) {
            view = setProductView(position, null, item);
        } else {
            view = setLoadingView(position, null);
        }

        return view;
    }

    /**
     * Rebinds a recycled view; it relies on convertView having been built for the same view type
     * as this position.
     */
    @Override
    protected void setChildData(final int position, final View convertView, final ListEntryWrapper item) {
        int myListItemViewType = getItemViewType(position);

        if (myListItemViewType == LIST_ITEM_TYPE_PRODUCT) {
            setProductView(position, convertView, item);
        } else {
            setLoadingView(position, convertView);
        }
    }

    /**
     * Hide the footer row
     *
     * @param position - unused
     * @param view     - footer view
     * @return - footer view
     */
    private View setLoadingView(final int position, final View view) {
        FrameLayout progressBar;
        if (view == null) {
            progressBar = (FrameLayout) View.inflate(mContext, R.layout.list_item_loading_footer, null);
        } else {
            progressBar = (FrameLayout) view;
        }

        // Applied on every bind, so a recycled footer stays hidden as well.
        progressBar.setVisibility(View.GONE);

        return progressBar;
    }

    /**
     * Inflation, holder setup and fonts happen once per new view; every bind then retags the price
     * view, stepper buttons and checkbox with the current wrapper, because the adapter-wide
     * listeners find their row only through those tags. A null wrapper returns the view unbound.
     */
    private View setProductView(final int position, final View convertView, final ListEntryWrapper entryWrapped) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.list_item_mylist_edit_product_list, null);
            viewHolder = initialiseViewHolder(view, position);
            mFontManager.setFont(view);
            viewHolder.productPriceView.setFromListPage(true);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        if (entryWrapped == null || viewHolder == null) {
            return view;
        }

        // Without retagging, a recycled cell would send clicks to the previous row's wrapper.
        viewHolder.listEntry = entryWrapped.listEntry;
        viewHolder.productPriceView.setTag(entryWrapped);
        viewHolder.increaseAmount.setTag(entryWrapped);
        viewHolder.decreaseAmount.setTag(entryWrapped);
        viewHolder.addToBasket.setTag(entryWrapped);

        setListItemData(viewHolder, position, entryWrapped);

        return view;
    }

    /**
     * Builds the holder and sets edit or normal visibility from mEditMode at creation;
     * setListItemData sets it again on each bind. The listeners attached are shared adapter
     * fields, so no listener is created per row.
     */
    private ViewHolder initialiseViewHolder(final View view, final int position) {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.productImage = ((ImageView) view.findViewById(R.id.product_list_item_img));
        viewHolder.recycleImage = ((ImageView) view.findViewById(R.id.product_list_item_recycle_img));
        viewHolder.lifeImage = (TextView) view.findViewById(R.id.product_list_item_life_img);
        viewHolder.productPriceView = (MyListAndOrderProductPriceView) view.findViewById(R.id.product_list_button_layout);

        //EditFirstLayout
        viewHolder.editModeView = view.findViewById(R.id.inc_dec_buttons_container);
        if(mEditMode){
            viewHolder.editModeView.setVisibility(View.VISIBLE);
            viewHolder.productPriceView.setVisibility(View.INVISIBLE);
        }
        else{
            viewHolder.editModeView.setVisibility(View.GONE);
            viewHolder.productPriceView.setVisibility(View.VISIBLE);
        }
        viewHolder.increaseAmount = ((ImageButton) view.findViewById(R.id.add_to_list_increment_amount));
        viewHolder.decreaseAmount = ((ImageButton) view.findViewById(R.id.add_to_list_decrement_amount));
        viewHolder.updatedAmount = (TextView) view.findViewById(R.id.add_to_list_total_items);


        viewHolder.brandName = (TextView) (view.findViewById(R.id.product_list_item_brand_name));
        viewHolder.productName = ((TextView) view.findViewById(R.id.product_list_item_product_name));
        viewHolder.productWeight = ((TextView) view.findViewById(R.id.product_list_item_avg_weight));
        viewHolder.promoTitle = ((TextView) view.findViewById(R.id.product_list_item_promotion_title));
        viewHolder.promoDescription = ((TextView) view.findViewById(R.id.product_list_item_promotion_details_container));
        viewHolder.tempUnavailableTitle = ((TextView) view.findViewById(R.id.product_list_item_temp_unavailable));
        viewHolder.tempUnavailableDate = ((TextView) view.findViewById(R.id.product_list_item_temp_unavailable_available_from));
        viewHolder.addToBasket = (CheckBox) view.findViewById(R.id.add_item_to_basket);
        // The adapter itself handles price, remove and add-to-list clicks from every price view.
        viewHolder.productPriceView.setOnButtonsClickListener(this);
        viewHolder.productPriceView.setAddToListButtonVisibility(View.GONE); // Make sure the "Add to my products" button is always hidden
        //Text size Edit
        viewHolder.productPriceView.setTextSize(R.dimen.green_button_text_size);

        // The cell listener reads the holder from the view tag that setProductView assigns right
        // after this method returns.
        view.setOnClickListener(mCellProductClickListener);

        viewHolder.increaseAmount.setOnClickListener(mIncrementAmountClickListener);
        viewHolder.decreaseAmount.setOnClickListener(mDecrementAmountClickListener);
        viewHolder.addToBasket.setOnCheckedChangeListener(mAddToBasketCheckedChangeListener);

        return viewHolder;
    }

    /**
     * Recounts selected wrappers: with 3 items, 3 selected calls onSelectedAll, 0 selected calls
     * onUnselectedAll, and 1 or 2 calls neither. An empty list counts 0 and so calls
     * onUnselectedAll, since that test comes first.
     */
    private void calculateDataSelectedEntries(){
        int selectedEntries = 0;
        // Count the selected entries and notify when none or all are selected
        for (ListEntryWrapper entryWrapped : getItems()) {
            if(entryWrapped.isSelected){
                selectedEntries++;
            }
        }
        mNumSelectedEntries = selectedEntries;
        if(mNumSelectedEntries == 0)
            mCheckboxItemClickedListener.onUnselectedAll();
         else if(mNumSelectedEntries >= getItems().size())
            mCheckboxItemClickedListener.onSelectedAll();

    }

    /**
     * Binds one row in order: image, availability alpha, names, checkbox, mode-specific price or
     * stepper visibility, promotion, quantities and the recycle icon.
     */
    private void setListItemData(final ViewHolder viewHolder, final int position, final ListEntryWrapper entryWrapped) {

        ListEntry currentEntry = entryWrapped.listEntry;

        Resources res = mContext.getResources();

        int imgWidth = res.getDimensionPixelSize(R.dimen.product_list_item_img_size);
        int imgHeight = res.getDimensionPixelSize(R.dimen.product_list_item_img_size);

        // The placeholder is shown when there is no product, no image array or no image whose
        // format is "thumbnailGrid". Otherwise the first such image is loaded.
        if (currentEntry.getProduct() == null || currentEntry.getProduct().getImages() == null) {
            Picasso.with(mContext).load(R.drawable.placeholder_prd_list)
                    .resize(imgWidth, imgHeight)
                    .centerInside()
                    .into(viewHolder.productImage);
        } else {
            // A recycled cell may still have a pending Picasso load for an earlier row; cancelling
            // it and showing the placeholder first keeps the old image from appearing in this row.
            Picasso.with(mContext).cancelRequest(viewHolder.productImage);
            viewHolder.productImage.setImageResource(R.drawable.placeholder_prd_list);
            Image[] img = currentEntry.getProduct().getImages();
            int length = img.length;
            for (int i = 0; i < length; i++) {
                if (img[i].getFormat().equals("thumbnailGrid")) {
                    String baseUrl = mContext.getString(R.string.image_end_point_host);
                    // The image url is appended straight after the host with no separator added,
                    // so any needed leading slash must come from the url value.
                    baseUrl = new StringBuilder().append("http://").append(baseUrl).append(img[i].getUrl()).toString();
                    Picasso.with(mContext).load(baseUrl)
                            .placeholder(R.drawable.placeholder_prd_list)
                            .resize(imgWidth, imgHeight)
                            .centerCrop()
                            .into(viewHolder.productImage);
                    // Stops at the first match; later thumbnailGrid images are ignored.
                    break;
                }
            }
        }

        Stock stock = currentEntry.getProduct().getStock();

        boolean isAvailableProduct = currentEntry.getProduct().isAvailableProduct();
        String availableFrom = stock.getAvailableFromDate();

        if (!isAvailableProduct) { // Article is currently unavailable
            ViewUtils.setImageViewAlpha(viewHolder.productImage, VIEW_ALPHA_TRANSPARENT);
        } else {
            ViewUtils.setImageViewAlpha(viewHolder.productImage, VIEW_ALPHA_NO_TRANSPARENCY);
        }


        Promotion[] promotions = currentEntry.getProduct().getPotentialPromotions();

        // In non-edit mode this is also cleared for products unavailable with a known date.
        boolean isPromotionsVisible = promotions != null && promotions.length > 0;

        if (!isAvailableProduct) { // Hide promotions for unavailable articles
            isPromotionsVisible = false;
        }

        viewHolder.brandName.setText(currentEntry.getProduct().getManufacturer());
        viewHolder.productName.setText(currentEntry.getProduct().getName());
        viewHolder.productWeight.setText(PriceUtils.getSupplementaryPriceLabel(currentEntry.getProduct().getPrice()));

        //Checkbox
        viewHolder.addToBasket.setOnCheckedChangeListener(null);
        // The listener is detached around setChecked so binding a recycled checkbox does not fire
        // onCheckedChanged, which would shift mNumSelectedEntries and call the selection
        // callbacks.
        viewHolder.addToBasket.setChecked(entryWrapped.isSelected);
        viewHolder.addToBasket.setOnCheckedChangeListener(mAddToBasketCheckedChangeListener);

        // Basket count for this product; below it chooses between the remove button and the
        // default-number button.
        int numProductsInCart = mCartModel.getTotalProductsFromBasket(currentEntry.getProduct());
        // Products unavailable with a known date keep a visible price view in a distinct colour,
        // so its click can reach mPriceClickListener; other unavailable products hide it with
        // INVISIBLE, which keeps its layout space.
        if (!mEditMode){

            // Hide/show prices depending on availability
            if (currentEntry.getProduct().isUnavailableAndAvailableFromDate()) {
                viewHolder.productPriceView.setColorButtonPriceViewForUnavAndDate();
                viewHolder.productPriceView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.productPriceView.setColorButtonPriceViewDefault();
                int priceVisibility = isAvailableProduct ? View.VISIBLE : View.INVISIBLE;
                viewHolder.productPriceView.setVisibility(priceVisibility);
            }
            viewHolder.editModeView.setVisibility(View.GONE);
            viewHolder.productPriceView.setTotalItemsInBasket(numProductsInCart);
            viewHolder.productPriceView.setProduct(currentEntry.getProduct());

            if (currentEntry.getProduct().isUnavailableAndAvailableFromDate()) {

                viewHolder.tempUnavailableDate.setVisibility(View.VISIBLE);
                // The availability date from the stock is placed into the format resource with
                // String.format.
                String availableFromText = String.format(mContext.getString(R.string.mobile___text___availablefrom), availableFrom);
                viewHolder.tempUnavailableDate.setText(availableFromText);

                viewHolder.tempUnavailableTitle.setVisibility(View.INVISIBLE);
                // Hide promotion info for temporarily unavailable products
                isPromotionsVisible = false;

            } else {
                viewHolder.tempUnavailableDate.setVisibility(View.INVISIBLE);
                viewHolder.tempUnavailableDate.setText(null);
                int tempUnavailableTitleVisibility = !isAvailableProduct ? View.VISIBLE : View.INVISIBLE;
                viewHolder.tempUnavailableTitle.setVisibility(tempUnavailableTitleVisibility);
            }

        }else if(mEditMode){
            // Edit mode shows the stepper and hides the price view and both availability labels.
            viewHolder.editModeView.setVisibility(View.VISIBLE);
            viewHolder.productPriceView.setVisibility(View.INVISIBLE);
            viewHolder.tempUnavailableTitle.setVisibility(View.INVISIBLE);
            viewHolder.tempUnavailableDate.setVisibility(View.INVISIBLE);

        }

        // Set promotion visibility
        setPromoVisibility(viewHolder, currentEntry, promotions, isPromotionsVisible);

        //Quantities in increment/decrement operations
        int desiredAmount = entryWrapped.quantity;
        // Both the stepper label and the price view's default count come from the wrapper
        // quantity, not the cart, so stepper edits show at the next rebind.
        viewHolder.updatedAmount.setText(Integer.toString(desiredAmount));
        viewHolder.updatedAmount.setTextColor(mContext.getResources().getColor(R.color.black_text));
        int quantityList = entryWrapped.quantity;
        viewHolder.productPriceView.setDefaultItemsNumber(quantityList);
        //Update quantities in product
        if(numProductsInCart > 0){
            viewHolder.productPriceView.showRemoveItemButton();
        }
        else{
            viewHolder.productPriceView.showDefaultNumberItemListButton();
        }
        //Bottle image
        MobileFees[] mobilesFees = currentEntry.getProduct().getMobileFees();
        // The recycle icon shows only when Utils.checkForEmptiesFee finds an empties fee among the
        // product's mobile fees.
        boolean displayEmpties = Utils.checkForEmptiesFee(mobilesFees);
        if (displayEmpties) {
            viewHolder.recycleImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.recycleImage.setVisibility(View.GONE);
        }

    }

    private void manageLifeView(final Product product, final ViewHolder viewHolder) {

        if (product.isFresh()) {
            String freshDuration = product.getFreshnessDurationText(getContext());
            viewHolder.lifeImage.setVisibility(View.VISIBLE);
            viewHolder.lifeImage.setText(freshDuration);
        } else {
            viewHolder.lifeImage.setVisibility(View.GONE);
        }
    }


    /**
     * For products unavailable with a known date both promotion views are hidden whatever
     * isPromotionsVisible says, and the text is not rewritten; otherwise text and style are set
     * and visibility follows the flag. INVISIBLE keeps the space in the cell.
     */
    public void setPromoVisibility(final ViewHolder holder, final ListEntry entryWrapped, final Promotion[] promotions, boolean isPromotionsVisible) {
        int promotionVisibility = View.INVISIBLE;
        Product product = entryWrapped.getProduct();

        // Don't display promotions for temporarily unavailable product
        if (product.isUnavailableAndAvailableFromDate()) {
            promotionVisibility = View.INVISIBLE;
        } else {
            holder.promoDescription.setText(product.formatPromotionsText(promotions));
            // Member-only promotions get their own text style.
            if (ProductUtils.isPromoForMembers(promotions)) {
                SpecificViewUtils.applyPromoForMembersStyle(holder.promoDescription);
            } else {
                SpecificViewUtils.applyPromoStyle(holder.promoDescription);
            }

            if (isPromotionsVisible) {
                promotionVisibility = View.VISIBLE;
            }
        }

        holder.promoTitle.setVisibility(promotionVisibility);
        holder.promoDescription.setVisibility(promotionVisibility);

    }

    /**
     * The cast requires getItems() to return an ArrayList. Wrappers carry only code, quantity and
     * selection into the parcel, not the ListEntry.
     */
    public void onSaveInstance(final Bundle outState) {
        outState.putBoolean(EDIT_MODE_OUT, mEditMode);
        outState.putParcelableArrayList(LIST_ENTRY_WRAPPER_OUT, (ArrayList<ListEntryWrapper>) getItems());
        outState.putStringArrayList(REMOVED_ENTRIES_OUT, mDeletedEntries);
    }

    /**
     * Does not touch the shown items: restored wrappers wait in mRestoredEntries until
     * setListEntries reattaches fresh ListEntry objects by product code, and restored codes
     * missing from those server entries are dropped.
     */
    public void onRestoreInstance(final Bundle savedInstanceState) {
        mEditMode = savedInstanceState.getBoolean(EDIT_MODE_OUT);
        mDeletedEntries = savedInstanceState.getStringArrayList(REMOVED_ENTRIES_OUT);
        mRestoredEntries = savedInstanceState.getParcelableArrayList(LIST_ENTRY_WRAPPER_OUT);
    }

    /**
     * A product unavailable with a known date is set to 0 in the cart; otherwise the cart count
     * drops by one, e.g. 3 becomes 2. A product not in the cart gives -1, so the cart is left
     * unchanged. Tracking runs in every case.
     */
    @Override
    public void onRemoveItemClicked(final ProductPriceView product, final Product productData) {

        ListEntryWrapper entryWrapped = (ListEntryWrapper) product.getTag();

        if (productData.isUnavailableAndAvailableFromDate()) {
            updateCart(entryWrapped.listEntry, 0);
        } else {

            int totalItems = getTotalProductsFromBasket(productData);
            totalItems--;

            if (totalItems >= 0) {
                product.setTotalItemsInBasket(totalItems);
                updateCart(entryWrapped.listEntry, totalItems);
            }

        }

        TrackingHelper.trackRemoveFromBasket(BaseDelhaizeApplication.getInstance(), productData, "MyList");
    }

    private void updateCart(final ListEntry listEntry, int quantity) {
        CartModel cartModel = ((BaseDelhaizeApplication) mContext.getApplicationContext()).getModel(CartModel.class);
        // The quantity is the product's new total in the cart, not a difference.
        cartModel.updateClientCartQuantities(listEntry.getProduct(), quantity, true);
    }

    @Override
    public void onAddToListClicked(final ProductPriceView view, final Product product) {
        // It's ignored
    }

    /**
     * Unavailable products with a date go to mPriceClickListener only. Otherwise a product not in
     * the cart gets the list quantity, e.g. 4; one already in the cart gains one, e.g. 4 to 5; a
     * count already at MAX_ITEMS_PRODUCT stays there.
     */
    @Override
    public void onPriceClicked(final ProductPriceView product, final Product productData) {

        ListEntryWrapper entryWrapped = (ListEntryWrapper) product.getTag();

        if (productData.isUnavailableAndAvailableFromDate()) {

            if (mPriceClickListener != null) {
                mPriceClickListener.onPriceClickedOfUnavailableArticle(productData);
            }

        } else { //available product

            int totalItems = getTotalProductsFromBasket(productData);
            if(totalItems == 0){
                totalItems = entryWrapped.quantity;
            }
            else if(totalItems + 1 <= BaseDelhaizeApplication.MAX_ITEMS_PRODUCT){
                totalItems = totalItems + 1;
            }
            else{
                totalItems = BaseDelhaizeApplication.MAX_ITEMS_PRODUCT;
            }

            product.setTotalItemsInBasket(totalItems);
            updateCart(entryWrapped.listEntry, totalItems);

        }
    }

    /**
     * Returns the quantity of the first client-cart entry whose product code matches, or 0 when
     * there is no cart or no match.
     */
    private int getTotalProductsFromBasket(final Product productData) {
        Cart clientCart = mCartModel.getClientCart();
        if (clientCart != null) {
            for (CartEntry cartEntry : clientCart.getEntries()) {
                if (cartEntry.getProduct().getCode().equals(productData.getCode())) {
                    return cartEntry.getQuantity();
                }
            }
        }

        return 0;
    }

    /**
     * Rebuilds rows in server order, reusing the wrapper with the same product code so selections
     * survive. Outside edit mode the server quantity replaces the wrapper's; in edit mode the
     * user's stepped quantity is kept. Ends with a recount that may fire the all or none callback.
     */
    public void setListEntries(final ListEntry[] serverEntries) {
        mEntries = serverEntries;
        List<ListEntryWrapper> oldEntriesWrapped = getItems();
        // Restored wrappers are used only while the adapter holds no rows, as after recreation.
        if(oldEntriesWrapped.size() == 0 && mRestoredEntries != null){
            oldEntriesWrapped = mRestoredEntries;
        }
        List<ListEntryWrapper> newEntriesWrapped = new ArrayList<>();

        for (ListEntry entry : serverEntries) {
            // Codes removed in this edit are skipped.
            if (!mDeletedEntries.contains(entry.getProduct().getCode())) {
                ListEntryWrapper entryWrapped = findEntryWrapperByCode(entry.getProduct().getCode(), oldEntriesWrapped);
                if (entryWrapped == null) {
                    entryWrapped = new ListEntryWrapper(entry.getProduct().getCode(), entry.getQuantity(), false, entry);
                } else{
                    entryWrapped.listEntry = entry;
                    if (!mEditMode)
                        entryWrapped.quantity = entry.getQuantity();
                }
                newEntriesWrapped.add(entryWrapped);
            }
        }

        setItems(newEntriesWrapped);
        calculateDataSelectedEntries();
    }

    /**
     * Returns entries of checked rows in display order.
     */
    public ArrayList<ListEntry> getSelectedListEntries() {
        ArrayList<ListEntry> selectedEntries = new ArrayList<>();
        for (ListEntryWrapper entryWrapper : getItems()) {
            if (entryWrapper.isSelected) {
                selectedEntries.add(entryWrapper.listEntry);
            }
        }
        return selectedEntries;
    }

    /**
     * Starts a fresh edit session; the rebind shows the steppers on every row.
     */
    public void startEditListEntries() {
        mEditMode = true;
        mHasChangedEntries = false;
        mDeletedEntries.clear();
        notifyDataSetChanged();
    }

    /**
     * Writes each wrapper quantity into its ListEntry, so the returned entries carry the edited
     * values, and flags a change when any quantity differs. Removed rows are already absent. The
     * flag may already be set by an earlier removal.
     */
    public ArrayList<ListEntry> getSavedListEntries() {
        ArrayList<ListEntry> savedEntries = new ArrayList<>();
        for (ListEntryWrapper entryWrapper : getItems()) {
            if (entryWrapper.quantity != entryWrapper.listEntry.getQuantity()) {
                mHasChangedEntries = true;
            }
            entryWrapper.listEntry.setQuantity(entryWrapper.quantity);
            savedEntries.add(entryWrapper.listEntry);
        }

        mEditMode = false;
        mDeletedEntries.clear();
        notifyDataSetChanged();
        return savedEntries;
    }

    /**
     * Restores server quantities and clears removed codes, then rebuilds from mEntries so removed
     * rows return; at least one setListEntries must have run before, since mEntries is iterated.
     */
    public void cancelEditListEntries() {
        for (ListEntryWrapper entryWrapper : getItems()) {
            entryWrapper.quantity = entryWrapper.listEntry.getQuantity();
        }

        mEditMode = false;
        mDeletedEntries.clear();
        setListEntries(mEntries);
    }

    public boolean hasChangedEntries() {
        return mHasChangedEntries;
    }

    /**
     * Removing through the iterator avoids the ConcurrentModificationException a for-each removal
     * would raise. Since every checked row is removed, the recount finds 0 and calls
     * onUnselectedAll.
     */
    public void removeSelectedListEntries() {
        Iterator<ListEntryWrapper> iterator = getItems().iterator();
        while (iterator.hasNext()) {
            ListEntryWrapper entryWrapper = iterator.next();
            if (entryWrapper.isSelected) {
                mDeletedEntries.add(entryWrapper.listEntry.getProduct().getCode());
                iterator.remove();
                mHasChangedEntries = true;
            }
        }

        calculateDataSelectedEntries();
        notifyDataSetChanged();
    }

    /**
     * Sets the count directly without any callback; the rebind checks boxes with their listener
     * detached, so no per-entry callbacks fire either.
     */
    public void markAllEntriesAsSelected() {
        Iterator<ListEntryWrapper> entryWrapperIterator = getItems().iterator();
        while (entryWrapperIterator.hasNext()) {
            ListEntryWrapper listEntryWrapper = entryWrapperIterator.next();
            listEntryWrapper.isSelected = true;
        }

        mNumSelectedEntries = getItems().size();

        notifyDataSetChanged();
    }

    public void markAllEntriesAsUnselected() {
        for (ListEntryWrapper entryWrapper : getItems()) {
            entryWrapper.isSelected = false;
        }

        mNumSelectedEntries = 0;

        notifyDataSetChanged();
    }

    /**
     * Linear search returning the first wrapper whose code matches, or null.
     */
    private ListEntryWrapper findEntryWrapperByCode(final String code, final List<ListEntryWrapper> list) {
        for (ListEntryWrapper entryWrapper : list) {
            if (entryWrapper.userListId.equals(code)) {
                return entryWrapper;
            }
        }

        return null;
    }

    public interface OnProductClickListener {
        void onProductClick(final ListEntry listEntry);
    }

    /**
     * Cell clicks open the product only outside edit mode.
     */
    private final View.OnClickListener mCellProductClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            final ListEntry entry = holder.listEntry;
            if (mProductClickListener != null) {
                if (!mEditMode)
                    mProductClickListener.onProductClick(entry);
            }
        }
    };
    /**
     * Changes only the wrapper; at MAX_ITEMS_PRODUCT the click does nothing. The rebind shows the
     * new number.
     */
    private final View.OnClickListener mIncrementAmountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            ListEntryWrapper entryWrapped = (ListEntryWrapper) v.getTag();
            int quantity = entryWrapped.quantity;
            quantity++;
            if(quantity <= BaseDelhaizeApplication.MAX_ITEMS_PRODUCT) {
                entryWrapped.quantity = quantity;
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Quantity cannot go below 1: at 1 the click is ignored.
     */
    private final View.OnClickListener mDecrementAmountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            ListEntryWrapper entryWrapped = (ListEntryWrapper) v.getTag();
            int quantity = entryWrapped.quantity;
            quantity--;
            if(quantity > 0){
                entryWrapped.quantity = quantity;
                notifyDataSetChanged();
            }
        }
    };

    /**
     * When a check completes the set, onSelectedAll fires before onSelectedEntry: with 3 rows and
     * 2 checked, checking the third makes the count 3. Unchecking the last one calls
     * onUnselectedAll before onUnselectedEntry.
     */
    private final CompoundButton.OnCheckedChangeListener mAddToBasketCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            ListEntryWrapper wrappedEntry = (ListEntryWrapper) buttonView.getTag();
            wrappedEntry.isSelected = isChecked;

            if(isChecked){
                mNumSelectedEntries++;
                if(mNumSelectedEntries >= getItems().size())
                    mCheckboxItemClickedListener.onSelectedAll();
                mCheckboxItemClickedListener.onSelectedEntry(wrappedEntry.listEntry);
            }
            else{
                mNumSelectedEntries--;
                if(mNumSelectedEntries == 0)
                    mCheckboxItemClickedListener.onUnselectedAll();
                mCheckboxItemClickedListener.onUnselectedEntry(wrappedEntry.listEntry);
            }
        }
    };

    /**
     * Receives per-entry selection changes plus notices when all or none are checked.
     */
    public interface CheckboxItemClickedListener {
        void onSelectedEntry(ListEntry entry);
        void onUnselectedEntry(ListEntry entry);
        void onSelectedAll();
        void onUnselectedAll();
    }

    /**
     * Per-row editable state kept apart from the ListEntry, so stepper changes reach the entry
     * only on save; userListId holds the product code used for matching.
     */
    static class ListEntryWrapper implements Parcelable {

        public static final Creator<ListEntryWrapper> CREATOR = new Creator<ListEntryWrapper>() {
            @Override
            public ListEntryWrapper createFromParcel(final Parcel source) {
                return new ListEntryWrapper(source);
            }

            @Override
            public ListEntryWrapper[] newArray(final int size) {
                return new ListEntryWrapper[size];
            }
        };

        String userListId;
        int quantity = 0;
        boolean isSelected = false;
        ListEntry listEntry;

        /**
         * Read order must match writeToParcel: string, int, then byte. listEntry stays null until
         * setListEntries assigns it.
         */
        private ListEntryWrapper(final Parcel parcel) {
            userListId = parcel.readString();
            quantity = parcel.readInt();
            isSelected = parcel.readByte() != 0;
        }

        public ListEntryWrapper(final String userListId, final int quantity, final boolean isSelected, final ListEntry listEntry) {
            this.userListId = userListId;
            this.quantity = quantity;
            this.isSelected = isSelected;
            this.listEntry = listEntry;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int flags) {
            parcel.writeString(userListId);
            parcel.writeInt(quantity);
            parcel.writeByte((byte) (isSelected ? 1 : 0));
        }

    }

    /**
     * Child views cached in the cell's tag; listEntry is the currently bound entry, read by the
     * cell click listener.
     */
    private static class ViewHolder {
        ListEntry listEntry;
        ImageView productImage;
        ImageView recycleImage;
        TextView brandName;
        TextView productName;
        TextView productWeight;
        TextView promoTitle;
        TextView promoDescription;
        TextView tempUnavailableTitle;
        TextView tempUnavailableDate;
        ImageButton increaseAmount;
        ImageButton decreaseAmount;
        TextView updatedAmount;
        CheckBox addToBasket;
        MyListAndOrderProductPriceView productPriceView;
        TextView lifeImage;

        //Edit first layout
        View editModeView;


}

}
