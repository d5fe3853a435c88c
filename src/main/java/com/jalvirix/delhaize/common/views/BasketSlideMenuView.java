/*
 * Builds the slide-out basket panel: a vertical layout that lists the client cart's entries and
 * shows the item count, total and savings prices, the chosen dispatch slot, an amend-order banner
 * and a checkout button. The constructor wires the views and click listeners, then calls
 * updateBasket, which reads the CartModel client cart and refreshes the slot summary, prices and
 * list adapter. Otto-subscribed handlers receive cart events and post updateBasket,
 * updateSyncState or updateAmendOrderState back onto the view. Sync state, login state and the
 * mIsCartDelaySyncStarted flag together decide whether checkout is enabled, while ProductPriceView
 * callbacks change a product's quantity by one through CartModel.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.MiniBasketListAdapter;
import com.jalvirix.delhaize.common.listeners.ChangeDateActionListener;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.cart.CartPrice;
import com.jalvirix.delhaize.common.network.api.model.cart.GrocerySlot;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.otto.cart.AmendOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.ApplyPromoCodeCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncStartingEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncStateChangedEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.otto.Subscribe;

/**
 * Acts as the list's item-click listener and as a ProductPriceView button listener; outside
 * callers react to its taps through OnBasketClickListener.
 */
public class BasketSlideMenuView extends LinearLayout implements AdapterView.OnItemClickListener, ProductPriceView.OnButtonsClickListener {

    /**
     * Passed only to the MiniBasketListAdapter when the list is built, so rows can report
     * date-change actions.
     */
    private final ChangeDateActionListener changeDateActionListener;
    private ListView basketList;
    private TextView emptyBasketText;
    private TextView basketSizeText;
    private PriceView priceView;
    private PriceView savingPrice;
    private Button proceedToCheckoutBtn;
    private Button changeSlotBtn;
    private OnBasketClickListener onBasketClickListener;
    private MiniBasketListAdapter adapter;
    private CartModel cartModel;
    private TextView deliveryDate;
    private TextView deliveryNameText;
    private TextView savingTitle;
    private TextView syncCurrencyText;
    /**
     * Loaded once and reused: it is reset before each in-progress spin and cancelled when syncing
     * waits or ends.
     */
    private Animation syncAnimation;
    private LinearLayout amendingOrderLayout;
    /**
     * Cached by updateBasket from the cart's total price and shown by updateSyncState beside the
     * sync icon; it stays null until a cart with a total price has been seen.
     */
    private String currencyChar;
    private ImageView basketImage;
    private TextView mWarningMsg;

    /**
     * Set by syncCartStart and cleared only when the sync state returns to idle; while it is set,
     * a MODIFIED_ON_CLIENT state leaves checkout disabled instead of re-checking it.
     */
    private boolean mIsCartDelaySyncStarted;
    private TextView slotTypeTitle;

    public BasketSlideMenuView(Context context, ChangeDateActionListener changeDateActionListener) {
        super(context);

        setBackgroundResource(R.color.background);
        this.changeDateActionListener = changeDateActionListener;
        setOrientation(VERTICAL);
        // Inflating with this view as the root attaches the layout's children here and returns
        // this view, so every findViewById in initialiseUi searches that inflated tree.
        View fragment = inflate(context, R.layout.view_basket_slide_menu, this);
        // initialiseUi must come before updateBasket, because updateBasket reads cartModel and
        // adapter, and both are assigned only in initialiseList.
        initialiseUi(fragment);
        updateBasket();
    }

    private void initialiseUi(View fragment) {
        slotTypeTitle = (TextView) fragment.findViewById(R.id.collection_details_title);
        emptyBasketText = (TextView) fragment.findViewById(R.id.basket_slide_menu_empty_msg);
        basketSizeText = (TextView) fragment.findViewById(R.id.basket_slide_menu_basket_size);
        basketSizeText.setTypeface(Typeface.DEFAULT_BOLD);
        priceView = (PriceView) fragment.findViewById(R.id.basket_total_price);
        priceView.setTextColor(getResources().getColor(R.color.black_text));
        // getDimensionPixelSize already returns pixels, so the size is applied with
        // COMPLEX_UNIT_PX to avoid a second density scaling; updateBasket later swaps this size
        // for a smaller one on large totals.
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.slide_basket_total_text_size));
        mWarningMsg = (TextView) fragment.findViewById(R.id.book_slot_msg_warning);
        // The cast expects the application context to be a BaseDelhaizeApplication; any other
        // Application type would throw ClassCastException here.
        Typeface font = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getFontManager()
                .getBoldFont();
        priceView.setTypeface(font);
        proceedToCheckoutBtn = (Button) fragment.findViewById(R.id.basket_slide_menu_checkout_button);
        savingTitle = (TextView) fragment.findViewById(R.id.saving);
        savingTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.slide_basket_saving_title_text_size));
        savingPrice = (PriceView) fragment.findViewById(R.id.basket_slide_menu_basket_saving);
        savingPrice.setTypeface(Typeface.DEFAULT_BOLD);
        savingPrice.setTextColor(getResources().getColor(R.color.promotion_red));
        savingPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.slide_basket_savings_text_size));
        deliveryDate = (TextView) fragment.findViewById(R.id.collection_details_date);
        deliveryNameText = (TextView) fragment.findViewById(R.id.collection_details_store_name);
        changeSlotBtn = (Button) fragment.findViewById(R.id.basket_slide_menu_change_slot_btn);
        syncCurrencyText = (TextView) fragment.findViewById(R.id.basket_sync_currency);
        amendingOrderLayout = (LinearLayout) fragment.findViewById(R.id.basket_slide_menu_amending_order);
        basketImage = (ImageView) fragment.findViewById(R.id.basket_img_basket);
        syncAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sync_rotate);

        // The isEnabled check keeps the callback from firing while the sync logic has disabled
        // checkout.
        proceedToCheckoutBtn.setOnClickListener(v -> {
            if (onBasketClickListener != null && proceedToCheckoutBtn.isEnabled()) {
                onBasketClickListener.onProceedToCheckoutClicked();
            }
        });
        changeSlotBtn.setOnClickListener(v -> {

            if (onBasketClickListener != null) {
                onBasketClickListener.onBookSlotClicked();
            }
        });
        // The list is set up last, because initialiseList assigns the cartModel and adapter fields
        // that later refreshes depend on.
        initialiseList(fragment);
        ((BaseDelhaizeApplication) getContext().getApplicationContext()).getFontManager().setFont(fragment);
    }

    private void initialiseList(View fragment) {
        // This is the only place the cartModel field is assigned; updateBasket,
        // setDeliverySlotState and the quantity handlers all read the cart through it.
        cartModel = (CartModel) ((BaseDelhaizeApplication) getContext().getApplicationContext())
                .getModel(CartModel.class);
        Cart cart = cartModel.getClientCart();
        // The adapter starts with the cart's entries and its unavailable or partly stocked
        // entries; later refreshes replace its data through setCart in updateBasket.
        adapter = new MiniBasketListAdapter(getContext(),
                cart.getEntries(), cart.getUnavailableAndPartiallyInStockEntries(),
                R.layout.list_item_basket_slide_menu, changeDateActionListener);
        basketList = (ListView) fragment.findViewById(R.id.basket_slide_menu_list);
        basketList.setAdapter(adapter);
        basketList.setOnItemClickListener(this);
    }


    @Subscribe
    public void cartSyncStateChanged(CartSyncStateChangedEvent changedEvent) {
        // post queues the update on this view's message queue, so the widgets change on the UI
        // thread whichever thread delivered the event.
        post(() -> updateSyncState(changedEvent.getSyncState()));
    }

    @Subscribe
    public void amendOrderComplete(AmendOrderCompleteEvent completeEvent) {
        // Events without a cart are ignored; the banner follows the amend flag of the event's
        // cart, not the stored client cart.
        if (completeEvent.getCart() != null) {
            post(() -> updateAmendOrderState(completeEvent.getCart().isAmendOrder()));
        }
    }

    @Subscribe
    public void promotionApplied(ApplyPromoCodeCompleteEvent promoCompleteEvent) {
        // A failed promo-code application leaves the basket display unchanged.
        if (promoCompleteEvent.isApplySuccess()) {
            post(() -> updateBasket());
        }
    }

    @Subscribe
    public void updateCartComplete(UpdateCartCompleteEvent completeEvent) {
        if (completeEvent.getCart() != null) {
            post(() -> updateBasket());
        }
    }

    /**
     * This overload is told apart by its parameter type, which Otto uses to route events, so
     * network-sourced cart updates refresh the basket the same way as local ones.
     */
    @Subscribe
    public void updateCartComplete(UpdateCartFromNetworkEvent completeEvent) {
        if (completeEvent.getCart() != null) {
            post(() -> updateBasket());
        }
    }

    @Subscribe
    public void syncCartStart(CartSyncStartingEvent event) {
        // Unlike the other handlers this one is not posted, so checkout is disabled as soon as the
        // event arrives, before any later sync-state update is handled.
        if (event != null) {
            mIsCartDelaySyncStarted = true;
            proceedToCheckoutBtn.setEnabled(false);
        }
    }

    /**
     * Sync states: MODIFIED_ON_CLIENT means requested, SYNC_IN_PROGRESS means running, and any
     * other value means idle. While requested or running, both prices are dimmed to alpha 100;
     * when idle they return to fully opaque 255.
     */
    public void updateSyncState(int syncState) {
        // Prices start fully opaque; only the two active sync states below lower the alpha.
        int alpha = ViewUtils.VIEW_ALPHA_NO_TRANSPARENCY;
        // The currency text is refreshed on every call, even when the idle branch then hides it.
        syncCurrencyText.setText(currencyChar);


        switch (syncState) {
            // Waiting for sync: the waiting icon is shown still, and checkout is re-evaluated only
            // if no delayed sync has begun; otherwise the button stays disabled from
            // syncCartStart.
            case CartModel.SyncState.MODIFIED_ON_CLIENT:
                alpha = ViewUtils.PRICE_VIEW_ALPHA_TRANSPARENT;
                syncAnimation.cancel();
                basketImage.clearAnimation();
                basketImage.setVisibility(VISIBLE);
                basketImage.setImageResource(R.drawable.pricesync_waiting_black_nocurrency);
                syncCurrencyText.setVisibility(VISIBLE);
                if (!mIsCartDelaySyncStarted) {
                    setProceedButtonState();
                }
                break;
            // Sync running: the updating icon spins and checkout is disabled whatever the cart
            // holds.
            case CartModel.SyncState.SYNC_IN_PROGRESS:
                alpha = ViewUtils.PRICE_VIEW_ALPHA_TRANSPARENT;
                syncCurrencyText.setVisibility(VISIBLE);
                syncAnimation.reset();
                basketImage.setVisibility(VISIBLE);
                basketImage.setImageResource(R.drawable.pricesync_updating_black_nocurrency);
                basketImage.startAnimation(syncAnimation);
                proceedToCheckoutBtn.setEnabled(false);
                break;
            // Idle, or any state not named above: icon and currency text are hidden, the
            // delayed-sync flag is cleared and checkout is re-evaluated from the cart.
            default:
                syncAnimation.cancel();
                syncCurrencyText.setVisibility(GONE);
                basketImage.clearAnimation();
                basketImage.setVisibility(GONE);
                mIsCartDelaySyncStarted = false;
                setProceedButtonState();
                break;
        }
        // Both price views receive the same alpha once the switch has chosen it, so total and
        // savings always dim together.
        ViewUtils.setTextViewAlpha(priceView, alpha);
        ViewUtils.setTextViewAlpha(savingPrice, alpha);
    }

    /**
     * Decides checkout from login and cart contents. For example, a logged-in user with two
     * entries and no grocery slot gets a disabled button, while a logged-out user always gets an
     * enabled one.
     */
    private void setProceedButtonState() {
        UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        CartModel cartModel = (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
        Cart cart = cartModel.getClientCart();
        // Logged-out users can always tap, because setLoginButton then labels the button as a
        // login action.
        if (!userModel.isLoggedIn()) {
            proceedToCheckoutBtn.setEnabled(true);
        } else if (cart.getEntries() == null || cart.getEntries().length <= 0) {
            proceedToCheckoutBtn.setEnabled(false);
        } else if (cart.getGrocerySlot() == null) {
            proceedToCheckoutBtn.setEnabled(false);
        } else {
            proceedToCheckoutBtn.setEnabled(true);
        }
    }

    /**
     * Reads the amend flag from the stored client cart instead of from an event.
     */
    public void updateAmendOrderState() {
        CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getContext().getApplicationContext())
                .getModel(CartModel.class);
        updateAmendOrderState(cartModel.getClientCart().isAmendOrder());
    }

    public void updateAmendOrderState(boolean amendingOrder) {
        if (amendingOrder) {
            amendingOrderLayout.setVisibility(VISIBLE);
        } else {
            amendingOrderLayout.setVisibility(GONE);
        }
    }

    /**
     * Fills the slot summary in three layouts chosen by DelhaizeModule: both services offered,
     * home delivery only, or pick-up only. Within each, the dispatch type, delivery address, store
     * name and slot decide the title, name line, date line and warning.
     */
    private void setDeliverySlotState() {
        Cart cart = cartModel.getClientCart();
        GrocerySlot slot = cart.getGrocerySlot();
        StoreModel storeModel = (StoreModel) ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(StoreModel.class);
        String storeName = storeModel.getSelectedPickUpStoreName();

        // both home delivery and pick-up store are available
        if (DelhaizeModule.hasHomeDelivery(getContext()) && DelhaizeModule.hasPickUpStore(getContext())) {
            //customer is not set dispatch type yet
            if (Utils.isEmpty(cart.getDispatchType())) {
                deliveryDate.setText("");
                deliveryDate.setVisibility(GONE);
                deliveryNameText.setVisibility(INVISIBLE);
                mWarningMsg.setVisibility(VISIBLE);
                changeSlotBtn.setText(R.string.mobile___serviceselection___choose___service);
            } else {
                changeSlotBtn.setText(R.string.mobile___bookslot___change_timeslot);

                // With a slot booked, the title and name depend on the dispatch type; a dispatch
                // type other than the two known strings leaves the title and name as they were but
                // still writes the date.
                if (slot != null) {
                    mWarningMsg.setVisibility(GONE);
                    deliveryNameText.setVisibility(VISIBLE);
                    deliveryDate.setVisibility(VISIBLE);

                    if ("HOME_DELIVERY".equals(cart.getDispatchType())) {
                        slotTypeTitle.setText(R.string.mobile___basket___delivery___slot___delivery_label);
                        if (cart.getDeliveryAddress() != null) {
                            // An empty nickname falls back to the formatted address, so the name
                            // line is never set blank while an address exists.
                            if (Utils.isEmpty(cart.getDeliveryAddress().getAddressNickName())) {
                                deliveryNameText.setText(cart.getDeliveryAddress().getFormattedAddress());
                            } else {
                                deliveryNameText.setText(cart.getDeliveryAddress().getAddressNickName());
                            }
                        }
                    } else if ("CLICK_AND_COLLECT".equals(cart.getDispatchType())) {
                        slotTypeTitle.setText(R.string.mobile___basket___delivery___slot___label);
                        deliveryNameText.setText(storeName);
                    }

                    String date = slot.getDateFmt();
                    String timeSlot = slot.getSlotTimeRangeFmt();
                    if (timeSlot != null) {
                        // Joins the three parts with spaces, giving "<date> <at-word> <time
                        // range>"; when the slot has no time range the date is shown alone.
                        date = String.format("%s %s %s", date, getContext().getString(R.string.mobile___timeslot___book___confirmation___at), timeSlot);
                    }
                    deliveryDate.setText(date);
                } else if ("CLICK_AND_COLLECT".equals(cart.getDispatchType())) {
                    mWarningMsg.setVisibility(GONE);
                    deliveryDate.setVisibility(VISIBLE);
                    deliveryNameText.setVisibility(VISIBLE);
                    deliveryNameText.setText(storeName);
                    //Set Time Slot Title
                    slotTypeTitle.setText(R.string.mobile___basket___delivery___slot___label);
                    deliveryDate.setText(R.string.mobile___basket___noslotselected);
                } else if ("HOME_DELIVERY".equals(cart.getDispatchType())) {
                    mWarningMsg.setVisibility(GONE);
                    deliveryDate.setVisibility(VISIBLE);
                    deliveryNameText.setVisibility(VISIBLE);
                    if (cart.getDeliveryAddress() != null) {
                        if (Utils.isEmpty(cart.getDeliveryAddress().getAddressNickName())) {
                            deliveryNameText.setText(cart.getDeliveryAddress().getFormattedAddress());
                        } else {
                            deliveryNameText.setText(cart.getDeliveryAddress().getAddressNickName());
                        }
                    }
                    //Set Time Slot Title
                    slotTypeTitle.setText(R.string.mobile___basket___delivery___slot___delivery_label);
                    deliveryDate.setText(R.string.mobile___basket___noslotselected);
                }
            }
        } else if (DelhaizeModule.hasHomeDelivery(getContext())) {
            changeSlotBtn.setText(R.string.mobile___bookslot___change_timeslot);
            if (cart.getDeliveryAddress() != null) {
                mWarningMsg.setVisibility(GONE);
                deliveryDate.setVisibility(VISIBLE);
                //Set Time Slot Title
                slotTypeTitle.setText(R.string.mobile___basket___delivery___slot___delivery_label);
                if (Utils.isEmpty(cart.getDeliveryAddress().getAddressNickName())) {
                    deliveryNameText.setText(cart.getDeliveryAddress().getFormattedAddress());
                } else {
                    deliveryNameText.setText(cart.getDeliveryAddress().getAddressNickName());
                }
                // With an address but no slot, the no-slot text stands in for the date.
                if (slot == null) {
                    deliveryDate.setText(R.string.mobile___basket___noslotselected);
                }
                else {
                    String date = slot.getDateFmt();
                    String timeSlot = slot.getSlotTimeRangeFmt();
                    if (timeSlot != null) {
                        date = String.format("%s %s %s", date, getContext().getString(R.string.mobile___timeslot___book___confirmation___at), timeSlot);
                    }
                    deliveryDate.setText(date);
                }
            } else {
                deliveryDate.setText("");
                deliveryDate.setVisibility(GONE);
                mWarningMsg.setVisibility(VISIBLE);
                // This branch leaves the name line as it was.
                slotTypeTitle.setText("");
            }
        } else if (DelhaizeModule.hasPickUpStore(getContext())) {
            changeSlotBtn.setText(R.string.mobile___bookslot___change_timeslot);
            if (!TextUtils.isEmpty(storeName)) {
                mWarningMsg.setVisibility(GONE);
                deliveryDate.setVisibility(VISIBLE);
                slotTypeTitle.setText(R.string.mobile___basket___delivery___slot___label);
                deliveryNameText.setText(storeName);
                if (slot == null) {
                    deliveryDate.setText(R.string.mobile___basket___noslotselected);
                } else {
                    String date = slot.getDateFmt();
                    String timeSlot = slot.getSlotTimeRangeFmt();
                    if (timeSlot != null) {
                        date = String.format("%s %s %s", date, getContext().getString(R.string.mobile___timeslot___book___confirmation___at), timeSlot);
                    }
                    deliveryDate.setText(date);
                }
            } else {
                deliveryDate.setText("");
                deliveryDate.setVisibility(GONE);
                mWarningMsg.setVisibility(VISIBLE);
                slotTypeTitle.setText("");
            }
        }


    }

    /**
     * Refreshes from the stored client cart, then also syncs the amend-order banner, which the
     * one-argument overload does not do.
     */
    public void updateBasket() {
        Cart cart = cartModel.getClientCart();
        updateBasket(cart);
        updateAmendOrderState();
    }

    /**
     * Refreshes the list, count, prices and adapter from the given cart, which may be null and
     * then shows the empty state.
     */
    public void updateBasket(Cart cart) {
        int totalUniqueProductsInCart = 0;
        // The slot summary always comes from cartModel's client cart, even when a different cart
        // is passed in.
        setDeliverySlotState();
        if (cart != null && cart.getEntries() != null) {
            // The count from getCartTotalUniqueItems decides between the list and the empty
            // message, so a cart whose entries count as zero shows the empty message.
            totalUniqueProductsInCart = cartModel.getCartTotalUniqueItems(cart);
            if (totalUniqueProductsInCart > 0) {
                emptyBasketText.setVisibility(View.GONE);
                basketList.setVisibility(VISIBLE);
            } else {
                emptyBasketText.setVisibility(View.VISIBLE);
                basketList.setVisibility(GONE);
            }
        } else {
            emptyBasketText.setVisibility(VISIBLE);
            basketList.setVisibility(GONE);
        }
        // A null cart or null entries leaves the count at zero, shown as " (0)".
        basketSizeText.setText(" (" + totalUniqueProductsInCart + ")");
        CartPrice totalDiscounts = null;
        if (cart != null) {
            totalDiscounts = cart.getTotalDiscounts();
            cart.getEntries();
            if (cart.getTotalPrice() != null) {
                // Only overwritten when a total exists, so the last known currency symbol survives
                // a cart without a total.
                currencyChar = cart.getTotalPrice().getCurrencySymbol();
            }
        }

        if (cart != null && cart.getTotalPrice() != null) {
            // Totals whose integer part exceeds 100 switch to the smaller text size so the amount
            // fits; when there is no total, the previous size is kept.
            if (isLargeAmount(cart.getTotalPrice())) {
                priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.slide_basket_total_text_size_small));
            } else {
                priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.slide_basket_total_text_size));
            }
        }
        // Called even with a null cart, so the price view decides what to show when there is no
        // cart.
        priceView.setPriceFromCart(cart);
        if (totalDiscounts != null) {
            savingPrice.setVisibility(VISIBLE);
            // Savings use their own amount and resize only when the cart has entries; a discount
            // object on an empty cart shows the cart's price instead.
            if (cart != null && cart.getEntries() != null && cart.getEntries().length > 0) {

                if (isLargeAmount(totalDiscounts)) {
                    savingTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.slide_basket_saving_title_text_size_small));
                    savingPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.slide_basket_savings_text_size_small));
                } else {
                    savingTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.slide_basket_saving_title_text_size));
                    savingPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.slide_basket_savings_text_size));
                }

                savingPrice.setPriceFromCart(totalDiscounts, 0);
            } else {
                savingPrice.setPriceFromCart(cart);
            }
        } else {
            savingPrice.setVisibility(GONE);
        }

        UserModel model = (UserModel) ((BaseDelhaizeApplication) getContext().getApplicationContext())
                .getModel(UserModel.class);
        // Passing the cart and then notifying makes the list redraw its rows from the latest
        // entries.
        adapter.setCart(cart);

        adapter.notifyDataSetChanged();
    }


    /**
     * Compares the integer part from getIntValue against 100: 100 keeps the normal size, 101
     * switches to the small one.
     */
    private boolean isLargeAmount(CartPrice price) {
        int intPrice = Integer.valueOf(price.getIntValue());
        return intPrice > 100;
    }

    public void setOnBasketClickListener(OnBasketClickListener listener) {
        this.onBasketClickListener = listener;
    }


    /**
     * Runs the tracking hook first, then hands CartModel the new absolute quantity for the
     * product, not a difference.
     */
    private void updateCart(Product product, int totalItemsInBasket) {
        trackUpdateCart(product);

        cartModel.updateClientCartQuantities(product, totalItemsInBasket);
    }

    /**
     * Returns the quantity of the first client-cart entry whose product code matches, or 0 when
     * none matches.
     */
    private int getTotalItemsInTempBasket(Product product) {
        int result = 0;
        CartEntry[] cartEntries = cartModel.getClientCart().getEntries();
        for (CartEntry cartEntry : cartEntries) {
            if (cartEntry.getProduct().getCode().equals(product.getCode())) {
                result = cartEntry.getQuantity();
                break;
            }
        }
        return result;
    }

    @Override
    public void onRemoveItemClicked(ProductPriceView view, Product product) {
        // Asks for one fewer than the current quantity, so 3 becomes 2.
        int totalItemsInBasket = getTotalItemsInTempBasket(product);
        totalItemsInBasket--;
        updateCart(product, totalItemsInBasket);
    }

    @Override
    public void onPriceClicked(ProductPriceView view, Product product) {
        // Asks for one more than the current quantity, so a product not yet in the cart goes from
        // 0 to 1.
        int totalItemsInBasket = getTotalItemsInTempBasket(product);
        totalItemsInBasket++;
        updateCart(product, totalItemsInBasket);
    }

    @Override
    public void onAddToListClicked(ProductPriceView view, Product product) {
        //nop
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Maps the tapped position to its cart entry and reports that entry's product to the
        // basket listener.
        CartEntry cart = adapter.getItem(pos);
        onBasketClickListener.onProductCartItemClicked(cart.getProduct());
    }

    /**
     * false means the user is logged out, so the checkout button shows the login label instead.
     */
    public void setLoginButton(boolean status) {
        if (!status) {
            proceedToCheckoutBtn.setText(R.string.mobile___login___login);
        } else {
            proceedToCheckoutBtn.setText(R.string.mobile___checkout___checkout);
        }
    }

    /**
     * Reads the current login state from UserModel and relabels the checkout button to match.
     */
    public void refreshLoginStatus() {
        UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getContext().getApplicationContext())
                .getModel(UserModel.class);
        setLoginButton(userModel.isLoggedIn());
    }

    private void trackUpdateCart(Product product) {
    }

    /**
     * Lets the host react to taps in the panel: checkout, a product row, and the book or change
     * slot button.
     */
    public interface OnBasketClickListener {
        void onProceedToCheckoutClicked();

        void onProductCartItemClicked(Product product);

        void onBookSlotClicked();
    }

}
