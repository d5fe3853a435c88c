/*
 * Drives the bottom basket drawer: a sliding panel whose handle shows the item count, the booked
 * delivery slot, a checkout button and a scrollable mini-basket gallery. onFinishInflate finds the
 * handle and calls initialiseUi, which caches child views, builds the gallery adapter from the
 * client cart held by CartModel and wires the click listeners. Later the drawer reacts to Otto bus
 * events about cart updates, sync state, warning-sign visibility and an emptied basket, refreshing
 * the handle through updateHandle and updateSyncState. Tapping a gallery item opens a popup over a
 * dimming overlay where the quantity can be stepped or the item removed.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.MiniBasketAdapter;
import com.jalvirix.delhaize.common.controllers.ManageLoyaltyCardController;
import com.jalvirix.delhaize.common.event.EmptyBasketEvent;
import com.jalvirix.delhaize.common.event.ReachMaxOrderQuantityEvent;
import com.jalvirix.delhaize.common.event.ShowLoyaltyWarningDialogEvent;
import com.jalvirix.delhaize.common.hd.model.AddressBookModel;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.listeners.BasketActionListener;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.cart.DeliveryAddress;
import com.jalvirix.delhaize.common.network.api.model.cart.GrocerySlot;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.jalvirix.delhaize.common.network.api.model.catalog.Price;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;
import com.jalvirix.delhaize.common.network.api.model.user.Country;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncStartingEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncStateChangedEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.network.otto.warningsign.SetWarningSignInvisibleEvent;
import com.jalvirix.delhaize.common.network.otto.warningsign.SetWarningSignVisibleEvent;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.DeviceUtils;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.PriceUtils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import eu.jalvirix.androidlab.ui.expandibleslidingpanel.ExpandibleSlidingPanel;

import java.util.Calendar;

/**
 * Expandable panel that also listens for warning-sign clicks from the basket view, expanding the
 * pane when one arrives while collapsed.
 */
public class BottomSlidingDrawer extends ExpandibleSlidingPanel implements
        WarningSignActionBarButton.OnWarningSignButtonClickedListener {

    private static final String TAG = BottomSlidingDrawer.class.getSimpleName();
    /**
     * Index of the child view that receives the dimming overlay while a product popup is open.
     */
    private static final int SLIDING_LAYOUT_TOP_CHILD = 0;
    /**
     * Kept from the constructor and used later for strings, the application object and animations.
     */
    private final Context context;

    /**
     * Receives checkout and change-slot clicks; while it is null those clicks do nothing.
     */
    private BottomSlidingDrawerListener mBottomSlidingDrawerListener;
    /**
     * Told the new basket quantity after each popup increment, decrement or removal; null is
     * allowed.
     */
    private BasketActionListener mBasketActionListener;

    // Sliding menu
    private ViewGroup handleLayout;
    private ViewGroup checkoutButton;
    private ImageView basketImage;
    private ViewGroup basketButton;
    private ViewGroup changeSlotButton;
    private LinearLayout checkoutButtonsContainer;
    private BasketView basketView;
    private TextView numElemText;
    private TextView checkoutText;
    private TextView bookslotTitle;
    private TextView bookslotDate;
    private TextView bookslotTime;
    private ImageView iconCheckout;
    /**
     * Rotation played on the basket icon while a sync is in progress, and cancelled in every other
     * sync state.
     */
    private Animation syncAnimation;
    /**
     * The product popup currently or last shown; it is replaced each time showProductPopup runs.
     */
    private PopupWindow popupWindow;
    /**
     * Read from a boolean resource in onFinishInflate; when false, the basket view's warning sign
     * is never set up.
     */
    private boolean showWarningSignOnTablet;
    private Animation fadeOutMiniBasketAnimation;
    private Animation fadeInMiniBasketAnimation;
    /**
     * The overlay view most recently added by showOverlay; hideOverlay removes this one.
     */
    private View mOverlayView;
    /**
     * Built once in initialiseUi and fed a new cart on every updateHandle, so gallery taps map to
     * positions in the current client cart.
     */
    private MiniBasketAdapter galleryAdapter;
    /**
     * Set when a delayed cart sync starts; while set, the MODIFIED_ON_CLIENT state leaves checkout
     * disabled instead of re-deriving it from the cart.
     */
    private boolean mIsCartDelaySyncStarted;

    /**
     * Switches the handle to the light background as the gallery starts fading in, and to the dark
     * background only once it has fully faded out, so the handle never turns dark while the
     * gallery is still visible.
     */
    private final Animation.AnimationListener fadeAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (animation == fadeInMiniBasketAnimation) {
                showHandleBackgroundLight();
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == fadeOutMiniBasketAnimation) {
                showHandleBackgroundDark();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Every constructor stores the context, because initialiseUi and the popup code read strings
     * and the application object through this field.
     */
    public BottomSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public BottomSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BottomSlidingDrawer(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only hooks this drawer to the basket view's warning sign when the display_bottom_drawer
     * resource is true; basketView must already be found.
     */
    private void initialiseWarningSignView() {
        if (showWarningSignOnTablet) {
            basketView.setupWarningSign(this);
        }
    }

    public void setBottomSlidingDrawerListener(BottomSlidingDrawerListener bottomSlidingDrawerListener){
        mBottomSlidingDrawerListener = bottomSlidingDrawerListener;
    }

    public void setBasketActionListener(BasketActionListener listener) {
        this.mBasketActionListener = listener;
    }

    /**
     * Both fade methods need initialiseUi to have run, since it loads the animations and attaches
     * fadeAnimationListener to them.
     */
    public void startAnimationFadeInMiniBasket(){
        basketView.startGalleryAnimation(fadeInMiniBasketAnimation);
    }

    public void startAnimationFadeOutMiniBasket(){
        basketView.startGalleryAnimation(fadeOutMiniBasketAnimation);
    }

    /**
     * Show the light handle background.
     */
    public void showHandleBackgroundLight() {
        handleLayout.setBackgroundResource(R.drawable.view_bottom_drawer_handle_light_bg);
    }

    /**
     * Show the dark handle background.
     */
    public void showHandleBackgroundDark() {
        handleLayout.setBackgroundResource(R.drawable.view_bottom_drawer_handle_bg);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The resource flag must be read before initialiseUi, which calls
        // initialiseWarningSignView.
        showWarningSignOnTablet = getResources().getBoolean(R.bool.display_bottom_drawer);
        View handle = findViewById(R.id.handle);
        // All UI wiring happens only when the handle is a ViewGroup; otherwise the cached child
        // views stay null.
        if (handle instanceof ViewGroup) {
            handleLayout = (ViewGroup) handle;
            initialiseUi(getContext());
        }
        // Registered with the bus here as well as in onAttachedToWindow, so events can reach the
        // drawer from inflation onwards.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            BusProvider.getInstance().unregister(this);
        } catch (IllegalArgumentException e) {
            // The activity's onStop has already unregistered this drawer.
        }
        super.onDetachedFromWindow();
    }

    /**
     * Order matters here: updateSlotView assigns changeSlotButton and the slot text views, so it
     * runs before the change-slot listener is set; basketView is found before the max width,
     * warning sign and gallery adapter are applied to it.
     */
    private void initialiseUi(Context context) {
        CartModel cartModel = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(CartModel.class);
        final Cart cart = cartModel.getClientCart();
        basketImage = (ImageView) handleLayout.findViewById(R.id.thumb_button);
        basketButton = (ViewGroup) handleLayout.findViewById(R.id.basket_handle_button);
        checkoutButtonsContainer = (LinearLayout) handleLayout.findViewById(R.id.mini_basket_checkout_buttons);
        updateSlotView();
        checkoutButton = (ViewGroup) handleLayout.findViewById(R.id.basket_bottom_slide_menu_checkout_btn);
        iconCheckout = (ImageView) handleLayout.findViewById(R.id.basket_slide_menu_checkout_icon);
        checkoutText = (TextView) handleLayout.findViewById(R.id.basket_slide_menu_checkout_title);
        numElemText = (TextView) handleLayout.findViewById(R.id.basket_slide_menu_basket_num_items);
        syncAnimation = AnimationUtils.loadAnimation(context, R.anim.sync_rotate);
        fadeOutMiniBasketAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        fadeInMiniBasketAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeInMiniBasketAnimation.setAnimationListener(fadeAnimationListener);
        fadeOutMiniBasketAnimation.setAnimationListener(fadeAnimationListener);
        // Starts the count at zero items; updateHandle later rewrites it from the cart's entry
        // count.
        this.numElemText.setText(0 + " " + context.getString(R.string.mobile___minicartcomponent___items));

        basketView = (BasketView) handleLayout.findViewById(R.id.mini_basket_view);

        Point point = new Point();
        DeviceUtils.getDeviceSize(getContext(), point);
        // Leaves the gallery whatever screen width the checkout buttons and basket button do not
        // take, for example 1080 px screen minus 300 px container minus 200 px button gives 580
        // px.
        float maxWidth = point.x - checkoutButtonsContainer.getLayoutParams().width - basketButton.getLayoutParams().width;
        basketView.setMaxWidth(maxWidth);
        initialiseWarningSignView();
        // Gallery arrows show only when the client cart has available entries.
        basketView.showArrows(cart.getEntries().length != 0);
        // The adapter receives both the regular entries and the unavailable or partially in-stock
        // ones.
        galleryAdapter = new MiniBasketAdapter(cart.getEntries(), cart.getUnavailableAndPartiallyInStockEntries());
        basketView.setGalleryAdapter(galleryAdapter);
        // A gallery tap opens the popup for the tapped position, checked against the client cart
        // in manageProductOptionsPopup.
        basketView.setOnGalleryItemClickListener((view, item, position) -> {
            manageProductOptionsPopup(position, view);
        });

        // Applies the application font to the whole handle subtree once the child views exist.
        FontManager fontManager = ((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager();
        fontManager.setFont(handleLayout);

        basketButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBasketClick();
            }
        });
        changeSlotButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mBottomSlidingDrawerListener != null){
                    mBottomSlidingDrawerListener.onChangeSlotClick();
                }
            }
        });
        checkoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomSlidingDrawerListener != null) {
                    mBottomSlidingDrawerListener.onCheckoutClick();
                }
            }
        });

        setContinousAnchored(true, 0.5f);
        // A colour int of 0 is fully transparent.
        setCoveredFadeColor(0);

        // Chooses between the empty view and the gallery from the cart as it stands at inflation
        // time.
        initBasketView(cart);
    }


    /**
     * DateUtils turns the slot's date into milliseconds, and the value is formatted without the
     * weekday in the time zone named by a string resource.
     */
    private void setSlotDate(GrocerySlot grocerySlot) {
        Long milliseconds = DateUtils.toDateMillis(getContext(),grocerySlot.getDate());
        Calendar slotDate = Calendar.getInstance();
        slotDate.setTimeInMillis(milliseconds);
        String date = DateUtils.toFormattedStringWithNoWeekDay(getContext(), slotDate.getTimeInMillis(),
                getContext().getString(R.string.client_display_server_time_zone));
        bookslotDate.setText(date);
    }

    private void setSlotTime(GrocerySlot grocerySlot) {
        // A null time range leaves the time view holding its earlier text.
        String timeSlot = grocerySlot.getSlotTimeRangeFmt();
        if (timeSlot != null) {
            String formattedTime = String.format("%s %s", "", timeSlot);
            // Formatting with an empty first argument and then stripping every whitespace
            // character yields the range with no spaces at all, for example "10:00 - 12:00"
            // becomes "10:00-12:00".
            bookslotTime.setText(formattedTime.replaceAll("\\s", ""));
        }
    }

    /**
     * Leaves the view untouched when the cart or either entry array is null; otherwise shows the
     * empty view only when both arrays are empty, so a cart holding only unavailable items still
     * shows the gallery.
     */
    private void initBasketView(Cart cart) {
        if (cart != null && cart.getEntries() != null && cart.getUnavailableAndPartiallyInStockEntries() != null) {
            if (cart.getEntries().length > 0 || cart.getUnavailableAndPartiallyInStockEntries().length > 0) {
                basketView.showEmptyView(false);
            } else {
                basketView.showEmptyView(true);
            }
        }
    }

    /**
     * Finds the slot views fresh on every call and shows either the "book a slot" title or the
     * formatted date and time, depending on whether the client cart has a grocery slot.
     */
    public void updateSlotView() {
        CartModel cartModel = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(CartModel.class);
        Cart cart = cartModel.getClientCart();

        changeSlotButton = (ViewGroup) handleLayout.findViewById(R.id.basket_bottom_slide_menu_change_slot_btn);
        bookslotTitle = (TextView) handleLayout.findViewById(R.id.basket_slide_menu_bookslot_title);
        bookslotDate = (TextView) handleLayout.findViewById(R.id.basket_slide_menu_bookslot_date);
        bookslotTime = (TextView) handleLayout.findViewById(R.id.basket_slide_menu_bookslot_time);

        if (cart.getGrocerySlot() == null) {
            bookslotTitle.setVisibility(View.VISIBLE);
            bookslotDate.setVisibility(View.GONE);
            bookslotTime.setVisibility(View.GONE);
            bookslotTitle.setText(getContext().getString(R.string.mobile___minibasket___bookslot));
        } else {
            bookslotTitle.setVisibility(View.GONE);
            bookslotDate.setVisibility(View.VISIBLE);
            bookslotTime.setVisibility(View.VISIBLE);
            setSlotDate(cart.getGrocerySlot());
            setSlotTime(cart.getGrocerySlot());
        }
    }

    /**
     * Refreshes the handle from CartModel's client cart rather than from an event payload.
     */
    public void updatePriceView() {
        CartModel cartModel = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(CartModel.class);
        Cart cart = cartModel.getClientCart();
        updateHandle(cart);
    }

    /**
     * Central refresh used by both cart update events: basket view, item count, gallery data, slot
     * display, basket enablement and, for home-delivery builds, a stored copy of the delivery
     * address.
     */
    private void updateHandle(Cart cart) {
        // The basket view gets the expanded state too, so it can render for the current pane
        // position.
        basketView.update(cart, isExpanded());

        // Counts entries, not units: two entries with quantities 3 and 5 read as "2" items.
        numElemText.setText(cart.getEntries().length + " " + context.getString(R.string.mobile___minicartcomponent___items));
        galleryAdapter.setCart(cart);

        if (cart.getGrocerySlot() == null) {
            bookslotTitle.setVisibility(View.VISIBLE);
            bookslotDate.setVisibility(View.GONE);
            bookslotTime.setVisibility(View.GONE);
            bookslotTitle.setText(getContext().getString(R.string.mobile___minibasket___bookslot));
        } else {
            bookslotTitle.setVisibility(View.GONE);
            bookslotDate.setVisibility(View.VISIBLE);
            bookslotTime.setVisibility(View.VISIBLE);

            setSlotDate(cart.getGrocerySlot());
            setSlotTime(cart.getGrocerySlot());
        }

        // An empty or null entry array disables the basket, which also collapses an open pane.
        CartEntry[] entries = cart.getEntries();
        if (entries != null && entries.length > 0) {
            enableBasket();
        } else {
            disableBasket();
        }

        // The delivery address is saved only for home-delivery builds and logged-in users whose
        // cart carries an address.
        if(DelhaizeModule.hasHomeDelivery(getContext())) {
            UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
            if (userModel.isLoggedIn() && cart.getDeliveryAddress() != null ) {
                DeliveryAddress deliveryAddress=cart.getDeliveryAddress();
                if(deliveryAddress!=null) {
                    Country country;
                    // A missing country falls back to a Country built with the no-argument
                    // constructor.
                    if (deliveryAddress.getCountry() != null) {
                        country = new Country(deliveryAddress.getCountry().getIsoCode(),
                                deliveryAddress.getCountry().getName());
                    } else {
                        country = new Country();
                    }
                    AddressBookModel addressBookModel = (AddressBookModel) BaseDelhaizeApplication.getInstance().getModel(AddressBookModel.class);
                    // Copies each DeliveryAddress field into an AddressBookItem in constructor
                    // order, so that the address book model can store it in its database.
                    AddressBookItem address = new AddressBookItem(deliveryAddress.getAddressUid(), deliveryAddress.getUserID(),
                            deliveryAddress.getTitle(), deliveryAddress.getTitleCode(),
                            deliveryAddress.getFirstName(), deliveryAddress.getLastName(),
                            deliveryAddress.getLine1(), deliveryAddress.getLine2(),
                            deliveryAddress.getTown(), deliveryAddress.getPostalCode(),
                            country, deliveryAddress.getAddressNickName(),
                            deliveryAddress.getFormattedAddress(), deliveryAddress.getHouseNumberName(),
                            deliveryAddress.getCountryName(),
                            deliveryAddress.isDefaultBilling(),
                            deliveryAddress.isDefaultShipping(), deliveryAddress.getBox(),
                            deliveryAddress.isApplicableForHomeDelivery(), true,
                            deliveryAddress.getCode(), deliveryAddress.getStreetName(),
                            deliveryAddress.isLift(), deliveryAddress.getFloor(),
                            deliveryAddress.isSpecialAction(), deliveryAddress.getDeliveryInstructions(),
                            deliveryAddress.getMinimumOrderAmount(), deliveryAddress.getCompanyName(),
                            deliveryAddress.getAddressType(), deliveryAddress.getRegion());
                    addressBookModel.saveAddressBookItemDB(address);
                }
            }
        }
    }

    /**
     * Collapses an open pane; expands a closed one only when the client cart has at least one
     * entry, so an empty basket never opens by tapping.
     */
    private void onBasketClick() {
        if (isExpanded()) {
            collapsePane();
        } else {
            CartModel model = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(CartModel.class);
            CartEntry[] cartEntry = model.getClientCart().getEntries();
            boolean empty = cartEntry.length <= 0;
            if (empty) {
                return;
            }
            expandPane();
        }
    }

    /**
     * Re-enables dragging and restores the normal button background.
     */
    public void enableBasket() {
        setSlidingEnabled(true);
        basketButton.setBackgroundResource(R.drawable.bottom_slide_bg_selector);
    }

    /**
     * Collapses first so the pane is not left open with dragging turned off.
     */
    public void disableBasket() {
        if (isExpanded()) {
            collapsePane();
        }
        setSlidingEnabled(false);
        basketButton.setBackgroundResource(R.drawable.grey_bottom_slide_bg_default);
    }

    public void closeBasket() {
        if (isExpanded()) {
            collapsePane();
        }
    }

    /**
     * MODIFIED_ON_CLIENT stops the rotation and keeps the checkout button disabled while a delayed
     * sync is pending. SYNC_IN_PROGRESS restarts the rotation and always disables checkout. Any other value
     * restores the basket icon at full opacity, clears the delayed-sync flag and re-derives the
     * checkout state. Alpha runs from 0 to 255, so 100 is roughly 39% opacity.
     */
    public void updateSyncState(int state) {
        // Each branch sets alpha; basketView receives it once after the switch.
        int alpha;
        switch (state) {
            case CartModel.SyncState.MODIFIED_ON_CLIENT:
                alpha = ViewUtils.PRICE_VIEW_ALPHA_TRANSPARENT;
                syncAnimation.cancel();
                basketImage.clearAnimation();
                basketImage.setImageResource(R.drawable.pricesync_waiting_white_nocurrency);
                // A delayed sync already under way keeps checkout disabled until a later state
                // clears the flag.
                if (!mIsCartDelaySyncStarted) {
                    setProceedButtonState();
                }
                break;
            case CartModel.SyncState.SYNC_IN_PROGRESS:
                alpha = ViewUtils.PRICE_VIEW_ALPHA_TRANSPARENT;
                // Reset before starting so the rotation begins from its first frame on every sync.
                syncAnimation.reset();
                basketImage.setImageResource(R.drawable.pricesync_updating_white_nocurrency);
                basketImage.startAnimation(syncAnimation);
                enableCheckoutButton(false);
                break;
            default:
                syncAnimation.cancel();
                basketImage.clearAnimation();
                basketImage.setImageResource(R.drawable.icn_basket_hamburger);
                alpha = ViewUtils.VIEW_ALPHA_NO_TRANSPARENCY;
                mIsCartDelaySyncStarted = false;
                setProceedButtonState();
                break;
        }

        basketView.setPriceAlpha(alpha);
    }

    /**
     * Checkout is enabled exactly when the client cart has at least one entry; a null entry array
     * counts as empty.
     */
    private void setProceedButtonState() {
        CartModel cartModel = BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
        Cart cart = cartModel.getClientCart();
        if (cart.getEntries() != null && cart.getEntries().length > 0) {
            enableCheckoutButton(true);
        } else {
            enableCheckoutButton(false);
        }
    }


    /**
     * Gallery and arrows are shown or hidden together.
     */
    public void showMiniBasketGallery(boolean show) {
        basketView.showGallery(show);
        basketView.showArrows(show);
    }

    /**
     * The displayed quantity wins over the model when they differ, e.g. model 2 and text 3 give a
     * base of 3, unless the text shows the 99 cap while the model holds more. With a proposed
     * packaging above 1 the step is the packaging size, e.g. packaging
     * 6 and base 6 give 12; otherwise the step is 1.
     */
    private void incrementProductQuantity(final ProductDetails product, TextView quantityTxt, final CartModel cartModel) {
        // Integer.parseInt on the quantity text relies on it holding a plain number, which this
        // class sets with String.valueOf.
        int cartModelQuantity = cartModel.getTotalProductsFromBasket(product);
        int displayingQuantity = Integer.parseInt(quantityTxt.getText().toString());
        if (displayingQuantity != cartModelQuantity && (displayingQuantity < BaseDelhaizeApplication.MAX_ITEMS_PRODUCT || cartModelQuantity < BaseDelhaizeApplication.MAX_ITEMS_PRODUCT)) {
            cartModelQuantity = displayingQuantity;
        }
        final int newQuantity;
        // A proposed packaging of null, 0 or 1 falls back to a step of 1.
        if (product.getProductProposedPackaging() != null && product.getProductProposedPackaging() > 1) {
            newQuantity = cartModelQuantity + product.getProductProposedPackaging();
        } else {
            newQuantity = cartModelQuantity + 1;
        }

        // The model receives the uncapped quantity, while the text view shows at most
        // MAX_ITEMS_PRODUCT.
        cartModel.updateClientCartQuantities(product, newQuantity);
        int quantityToShow = (newQuantity > BaseDelhaizeApplication.MAX_ITEMS_PRODUCT) ? BaseDelhaizeApplication.MAX_ITEMS_PRODUCT : newQuantity;
        quantityTxt.setText(String.valueOf(quantityToShow));
        // Replacing the dismiss listener drops any pending zero-quantity update left by
        // decrementProductQuantity, so stepping back up from 0 keeps the item.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideOverlay();
            }
        });

        trackAddToCart(cartModel, product);

    }

    private void trackAddToCart(CartModel cartModel, Product product) {
    }

    /**
     * Unlike increment, the displayed value always wins over the model.
     */
    private void decrementProductQuantity(final ProductDetails product, TextView quantityTxt, final CartModel cartModel) {
        int cartModelQuantity = cartModel.getTotalProductsFromBasket(product);
        int displayingQuantity = Integer.parseInt(quantityTxt.getText().toString());
        if (displayingQuantity != cartModelQuantity) {
            cartModelQuantity = displayingQuantity;
        }
        final int newQuantity;
        if (product.getProductProposedPackaging() != null && product.getProductProposedPackaging() > 1) {
            newQuantity = cartModelQuantity - product.getProductProposedPackaging();
        } else {
            newQuantity = cartModelQuantity - 1;
        }
        // A positive result updates model and text at once; for example, packaging 6 and a
        // displayed 12 give 6.
        if (newQuantity > 0) {
            quantityTxt.setText(String.valueOf(newQuantity));
            cartModel.updateClientCartQuantities(product, newQuantity);
        } else if (newQuantity == 0) {
            quantityTxt.setText(String.valueOf(newQuantity));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cartModel.updateClientCartQuantities(product, newQuantity);
                    hideOverlay();
                }
            });
        }
    }

    /**
     * Looks up the product by gallery position in the client cart's entries and ignores positions
     * past the end or null entries.
     */
    private void manageProductOptionsPopup(int position, View view) {
        CartModel cartModel = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(CartModel.class);
        CartEntry[] entries = cartModel.getClientCart().getEntries();
        //sanity check
        if (position < entries.length) {
            if (entries[position] != null) {
                ProductDetails product = entries[position].getProduct();
                showProductPopup(view, cartModel, product);
            }
        }
    }

    /**
     * Inflates a fresh popup for each tap; the final true makes it focusable, and the dismiss
     * listener, position and overlay are set only after all button handlers are wired.
     */
    private void showProductPopup(View view, CartModel cartModel, ProductDetails product) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutPopup = layoutInflater.inflate(R.layout.mini_basket_popup_view, null, false);
        popupWindow = new PopupWindow(layoutPopup,
                context.getResources().getDimensionPixelSize(R.dimen.mini_basket_bottom_popup_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ViewHolderPopup holder = initialiseViewHolder(layoutPopup);
        // The quantity text starts from the model's total for this product.
        holder.quantity.setText(String.valueOf(cartModel.getTotalProductsFromBasket(product)));
        setImage(product, holder.popup_img);
        setProductInfo(product, holder);
        // Out-of-stock or unavailable products get a popup without quantity controls; removal is
        // still offered.
        boolean available = product.isProductInStock() && product.isAvailable();
        if (!available) {
            hideQuantityModule(holder);
        }
        holder.incrementBtn.setOnClickListener((View v) -> {
            Integer maxOrderQuantityFromAvailability = product.getMaxOrderQuantity();
            // A positive maximum order quantity that the displayed value already meets blocks the
            // increment and posts a ReachMaxOrderQuantityEvent flagged true instead.
            if (maxOrderQuantityFromAvailability != null && maxOrderQuantityFromAvailability > 0 && Integer.parseInt(holder.quantity.getText().toString()) >= maxOrderQuantityFromAvailability) {
                BusProvider.getInstance().post(new ReachMaxOrderQuantityEvent(product.getCode(), product.getMaxOrderQuantity(), true));
            } else {
                updateSharedPreferences(getContext(), product);
                incrementProductQuantity(product, holder.quantity, cartModel);
                if (mBasketActionListener != null) {
                    mBasketActionListener.onUpdateBasket(product, cartModel.getTotalProductsFromBasket(product));
                }
            }

            showLoyaltyWarningDialogIfNeed(getContext());
        });
        // Decrements are never blocked; when a maximum exists an event flagged false is posted
        // first.
        holder.decrementBtn.setOnClickListener((View v) -> {

            Integer maxOrderQuantityFromAvailability = product.getMaxOrderQuantity();
            if (maxOrderQuantityFromAvailability != null) {
                BusProvider.getInstance().post(new ReachMaxOrderQuantityEvent(product.getCode(), product.getMaxOrderQuantity(), false));
            }

            updateSharedPreferences(getContext(), product);
            decrementProductQuantity(product, holder.quantity, cartModel);
            if (mBasketActionListener != null) {
                mBasketActionListener.onUpdateBasket(product, cartModel.getTotalProductsFromBasket(product));
            }

            showLoyaltyWarningDialogIfNeed(getContext());
        });
        // Removal goes through the temporary cart plus a delayed sync, and dismissing the popup
        // runs its dismiss listener, which removes the overlay.
        holder.removeItemButton.setOnClickListener((View v) -> {
            String popupProductCode = product.getCode();
            cartModel.removeItemFromTempCart(popupProductCode);
            cartModel.launchDelayedSync();
            popupWindow.dismiss();
            if (mBasketActionListener != null) {
                mBasketActionListener.onUpdateBasket(product, cartModel.getTotalProductsFromBasket(product));
            }
        });

        popupWindow.setOnDismissListener(() -> {
            hideOverlay();
        });

        // Offsets centre the popup horizontally on the tapped item and lift it above the basket
        // view.
        int popupHeight = (int) getContext().getResources().getDimension(R.dimen.mini_basket_bottom_popup_height);
        int popupWidth = (int) getContext().getResources().getDimension(R.dimen.mini_basket_bottom_popup_width);
        // Example: a 300 px popup over a 100 px item gives -150 + 50 = -100.
        int widthOffset = -(popupWidth / 2) + view.getMeasuredWidth() / 2;
        // Example: basket view 80, popup 200 and item 60 give -(80 + 200 + 30) = -310, added to
        // the item's bottom edge in showPopupAsDropDown.
        int heightOffset = -(basketView.getMeasuredHeight() + popupHeight + view.getMeasuredHeight() / 2);
        // A background drawable is set on the popup window before it is shown.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);

        showPopupAsDropDown(view, widthOffset, heightOffset);
        // The overlay goes in after the popup is shown and is removed by whichever dismiss
        // listener is current.
        showOverlay();
    }

    /**
     * Lets the loyalty card controller update its show-popup flag for this product before the
     * quantity changes.
     */
    private void updateSharedPreferences(Context context, Product product) {
        ManageLoyaltyCardController controller = new ManageLoyaltyCardController();
        controller.updateShouldShowPopupFlag(product, context);
    }

    /**
     * Posts ShowLoyaltyWarningDialogEvent only when DelhaizeModule reports the dialog should show;
     * the bus subscriber presents it.
     */
    private void showLoyaltyWarningDialogIfNeed(final Context context) {
        boolean shouldShow = DelhaizeModule.showLoyaltyWarningDialog(context);
        if (shouldShow) {
            BusProvider.getInstance().post(new ShowLoyaltyWarningDialogEvent());
        }
    }

    /**
     * Positions the popup in window coordinates: the item's left edge plus widthOffset, and its
     * bottom edge (top plus height) plus heightOffset.
     */
    private void showPopupAsDropDown(View view, int widthOffset, int heightOffset) {
        int[] pointCoord = new int[2];
        view.getLocationInWindow(pointCoord);
        popupWindow.showAtLocation(view,
                Gravity.NO_GRAVITY, pointCoord[0] + widthOffset
                , view.getHeight() + pointCoord[1] + heightOffset);
    }

    private void hideQuantityModule(ViewHolderPopup holder) {
        holder.incrementBtn.setVisibility(View.GONE);
        holder.decrementBtn.setVisibility(View.GONE);
        holder.quantity.setVisibility(View.GONE);
    }

    /**
     * Adds a full-size view tinted with the overlay colour on top of the panel's first child,
     * dimming it while the popup is open.
     */
    private void showOverlay() {
        ViewGroup viewGroup = (ViewGroup) getChildAt(SLIDING_LAYOUT_TOP_CHILD);
        mOverlayView = new View(getContext());
        mOverlayView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        mOverlayView.setBackgroundColor(getResources().getColor(R.color.bg_overlay));
        viewGroup.addView(mOverlayView);
    }

    /**
     * Removes only the overlay stored in mOverlayView.
     */
    final void hideOverlay() {
        ViewGroup viewGroup = (ViewGroup) getChildAt(SLIDING_LAYOUT_TOP_CHILD);
        viewGroup.removeView(mOverlayView);
    }

    /**
     * The brand line is the manufacturer, with "/" and the sub-brand appended when a non-empty
     * sub-brand exists, for example "Acme/Kids".
     */
    public void setProductInfo(ProductDetails product, ViewHolderPopup holder) {
        String brandNameString = product.getManufacturer();
        if (product.getManufacturerSubBrandName() != null && !product.getManufacturerSubBrandName().isEmpty()) {
            brandNameString = brandNameString + "/" + product.getManufacturerSubBrandName();
        }
        holder.brandName.setText(brandNameString);
        holder.productName.setText(product.getName());
        // Cleared first so a product without a price shows no stale weight label.
        holder.productWeight.setText("");

        Price price = product.getPrice();
        if (price != null) {
            holder.productWeight.setText(PriceUtils.getSupplementaryPriceLabel(price));
        }
    }

    /**
     * Resolves every popup child view once so the button handlers can share them.
     */
    private ViewHolderPopup initialiseViewHolder(View layout) {
        ViewHolderPopup holderPopup = new ViewHolderPopup();

        holderPopup.incrementBtn = (ImageButton) layout.findViewById(R.id.minibasket_increment_amount);
        holderPopup.decrementBtn = (ImageButton) layout.findViewById(R.id.minibasket_decrement_amount);
        holderPopup.popup_img = (ImageView) layout.findViewById(R.id.minibasket_popup_item_img);
        holderPopup.brandName = (TextView) layout.findViewById(R.id.minibasket_popup_item_brand_name);
        holderPopup.productName = (TextView) layout.findViewById(R.id.minibasket_popup_item_product_name);
        holderPopup.productWeight = (TextView) layout.findViewById(R.id.minibasket_popup_item_avg_weight);
        holderPopup.removeItemButton = (ImageButton) layout.findViewById(R.id.minibasket_trash_can);
        holderPopup.quantity = (TextView) layout.findViewById(R.id.minibasket_total_items);

        return holderPopup;
    }

    /**
     * Shows the placeholder at once, then loads only the first image whose format is
     * "thumbnailGrid", sized 10 px smaller than the list item dimensions in each direction; with
     * no match the placeholder stays, and a null image array leaves the view untouched.
     */
    private void setImage(ProductDetails product, ImageView popup_img) {
        if (product.getImages() != null) {
            Resources res = getContext().getResources();
            int imgWidth = 0;
            int imgHeight = 0;
            popup_img.setImageResource(R.drawable.placeholder_prd_list);
            popup_img.setBackgroundResource(R.drawable.view_product_list_border);
            Image[] images = product.getImages();
            int totalImages = images.length;
            String imgHost = getContext().getString(R.string.image_end_point_host);
            for (int i = 0; i < totalImages; i++) {
                if (images[i].getFormat().equals("thumbnailGrid")) {
                    imgWidth = res.getDimensionPixelSize(R.dimen.product_list_item_img_width) - 10;
                    imgHeight = res.getDimensionPixelSize(R.dimen.product_list_item_img_height) - 10;
                    // The URL is built as plain http from the host resource and the image's
                    // relative path.
                    String url = "http://" + imgHost + images[i].getUrl();
                    Picasso.with(getContext()).load(url).placeholder(R.drawable.placeholder_prd_list).resize(imgWidth, imgHeight).centerInside().into(popup_img);
                    break;
                }
            }
        }
    }

    /**
     * Safe to call before any popup exists, since it checks for null and for a showing window.
     */
    public void dismissPopups() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Re-syncs the drawer with the client cart after a pause: basket enabled only with entries,
     * and the gallery with a light handle shown only while the pane is collapsed.
     */
    public void resumed() {
        CartModel cartModel = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(CartModel.class);
        boolean isEmpty = cartModel.getClientCart().getEntries().length > 0 ? false : true;
        if (isEmpty) {
            disableBasket();
        } else {
            enableBasket();
        }

        if (isExpanded()) {
            showMiniBasketGallery(false);
            showHandleBackgroundDark();
        } else {
            showMiniBasketGallery(true);
            showHandleBackgroundLight();
        }
    }

    /**
     * Warning-sign registration on the basket view is paired with onPause.
     */
    public void onResume() {
        basketView.registerWarningSign();
    }

    public void onPause() {
        basketView.unregisterWarningSign();
    }

    @Override
    public void onWarningSignButtonClicked() {
        if (!isExpanded()) {
            expandPane();
        }
    }

    /**
     * View.post queues the refresh on the UI thread message queue, so view changes happen there
     * whichever thread delivered the bus event; the same applies to the other posting subscribers
     * below.
     */
    @Subscribe
    public void cartUpdated(final UpdateCartCompleteEvent completeEvent) {
        post(new Runnable() {
            @Override
            public void run() {
                updateHandle(completeEvent.getCart());
            }
        });
    }

    @Subscribe
    public void cartUpdatedFromNetwork(final UpdateCartFromNetworkEvent completeEvent) {
        post(new Runnable() {
            @Override
            public void run() {
                updateHandle(completeEvent.getCart());
            }
        });
    }

    @Subscribe
    public void cartSyncStateChanged(final CartSyncStateChangedEvent changedEvent) {
        post(new Runnable() {
            @Override
            public void run() {
                updateSyncState(changedEvent.getSyncState());
            }
        });
    }

    /**
     * Unlike the cart subscribers, the warning-sign subscribers touch the basket view directly,
     * without posting.
     */
    @Subscribe
    public void setWarningSignVisible(SetWarningSignVisibleEvent event) {
        basketView.showWarningSign(true);
    }
    @Subscribe
    public void setWarningSignInvisible(SetWarningSignInvisibleEvent event) {
        basketView.showWarningSign(false);
    }

    @Subscribe
    public void onEmptyBasket(final EmptyBasketEvent event){
            post(new Runnable() {
            @Override
            public void run() {
                disableBasket();
            }
        });
    }

    /**
     * Marks a delayed sync as started so MODIFIED_ON_CLIENT keeps checkout disabled until the
     * default sync state clears the flag.
     */
    @Subscribe
    public void cartSyncStart(CartSyncStartingEvent event) {
        if (event != null) {
            mIsCartDelaySyncStarted = true;
            enableCheckoutButton(false);
        }
    }

    /**
     * Enables or disables the checkout container together with its icon and title.
     */
    private void enableCheckoutButton(boolean mode) {
        checkoutButton.setEnabled(mode);
        iconCheckout.setEnabled(mode);
        checkoutText.setEnabled(mode);
    }

    /**
     * Holds the views of one product popup, filled by initialiseViewHolder and captured by the
     * popup's click handlers.
     */
    static class ViewHolderPopup {
        ImageButton removeItemButton;
        TextView quantity;
        ImageButton incrementBtn;
        ImageButton decrementBtn;
        ImageView popup_img;
        TextView brandName;
        TextView productWeight;
        TextView productName;

        private ViewHolderPopup() {
        }
    }

    /**
     * Callbacks for the two handle buttons; the drawer calls them only while a listener is set.
     */
    public interface BottomSlidingDrawerListener{
        void onCheckoutClick();

        void onChangeSlotClick();
    }
}
