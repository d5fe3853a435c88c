/*
 * Builds the basket summary panel from a Cart and passes the user's basket actions to a
 * BasketOrderActionsListener. The constructor inflates the layout and caches the child views, then
 * fills them from the cart; setCart later refills them from a newer cart. Filling the panel sets
 * the slot or store details, the variable-weight and special-action disclaimers, and whether the
 * save-to-list action is enabled. All button taps go through one onClick and become listener
 * calls. When registered on an Otto bus, the two @Subscribe methods react to promo-code results
 * and to the start of a cart sync, and mHandler posts their UI changes.
 */
package com.jalvirix.delhaize.common.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.cart.GrocerySlot;
import com.jalvirix.delhaize.common.network.otto.cart.ApplyPromoCodeCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncStartingEvent;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.otto.Subscribe;

/**
 * Basket order details widget displays the order summary and featured order actions
 */
@SuppressLint("ViewConstructor")
public class BasketOrderDetailsView extends FrameLayout implements View.OnClickListener {

    /**
     * Basket order interaction listener
     */
    private BasketOrderActionsListener basketOrderActionsListener;
    /**
     * User action to continue shopping
     */
    private Button continueShoppingButton;
    /**
     * User action to checkout
     */
    private Button checkoutButton;
    /**
     * User action to apply a promotion to the order
     */
    private Button applyPromoButton;
    /**
     * User action to save the current order to the list
     */
    private Button saveBasketToListButton;
    /**
     * User action to empty the current basket
     */
    private Button emptyBasketButton;
    /**
     * User action to sort the product in the current basket
     */
    private Button sortButton;
    /**
     * Promo code entry
     */
    private EditText promoEditText;

    /**
     * Promo code error message
     */
    private TextView promoTextViewError;

    /**
     * collection details info widget
     */
    private CollectionDetailsView collectionDetailsView;

    /**
     * expand collapse details button
     */
    private ImageButton collapseExpandButton;

    /**
     * Shows the delivery address (its nickname if it has one, otherwise the formatted address) or
     * the selected pick-up store name, depending on the cart's dispatch type.
     */
    private TextView storeNameText;
    /**
     * Title above the store or address line; its text also tells the user when no delivery slot is
     * booked.
     */
    private TextView deliveryModeTitle;
    /**
     * Booked slot text: the slot date, plus the localized "at" word and the time range when a time
     * range exists.
     */
    private TextView deliveryDate;
    /**
     * Its click listener is swapped as carts load: it starts by calling onBookSlotClicked, and
     * slot-bearing or delivery carts change it to a switch-service callback.
     */
    private Button switchServiceBtn;

    /**
     * Shown only when at least one cart product is priced per kilogram.
     */
    private LinearLayout mVariableWeightDisclaimer;
    /**
     * Shown only when the module supports special actions and the cart holds at least one.
     */
    private LinearLayout mSpecialActionDisclaimer;

    /**
     * Bound to the Looper of the thread that builds this view, so posted runnables run there and
     * not on the thread that calls back.
     */
    Handler mHandler = new Handler();

    /**
     * initialiseViews must run first because loadDetails uses the view fields it assigns; a null
     * cart leaves the inflated layout unfilled.
     */
    public BasketOrderDetailsView(Activity activity, Cart cart) {
        super(activity);

        // Initialize views
        initialiseViews();
        // Populate cart details
        loadDetails(cart);
    }

    /**
     * Set the listener to receive callbacks when user interacts with basket actions
     *
     * @param basketOrderActionsListener
     */
    public void setBasketOrderActionsListener(final BasketOrderActionsListener basketOrderActionsListener) {
        // Set this before the user can tap the switch-service, save, empty or sort actions,
        // because their handlers call the listener directly.
        this.basketOrderActionsListener = basketOrderActionsListener;
    }

    /**
     * Set the cart metadata to be displayed
     *
     * @param cart
     */
    public void setCart(final Cart cart) {
        // Runs the same full refill as the constructor; a null cart is ignored, so the previous
        // contents stay on screen.
        loadDetails(cart);
    }

    /**
     * Enable or disable checkout button
     *
     * @param isEnable
     */
    public void enableCheckoutButton(boolean isEnable) {
        if (checkoutButton != null) {
            checkoutButton.setEnabled(isEnable);
        }
    }

    /**
     * Initialise views
     */
    private void initialiseViews() {
        // Passing this as the root attaches the inflated layout to this frame, so the returned
        // view is this frame and every lookup below searches its tree.
        final View view = View.inflate(getContext(), R.layout.fragment_basket_order_details, this);
        // Collection details
        collectionDetailsView = (CollectionDetailsView) view.findViewById(R.id.basket_order_collection_details_view);

        continueShoppingButton = (Button) view.findViewById(R.id.basket_order_continue);
        checkoutButton = (Button) view.findViewById(R.id.basket_order_checkout);
        applyPromoButton = (Button) view.findViewById(R.id.basket_order_apply_promo);
        saveBasketToListButton = (Button) view.findViewById(R.id.basket_order_save_list_to_basket);
        emptyBasketButton = (Button) view.findViewById(R.id.basket_order_empty_basket);
        sortButton = (Button) view.findViewById(R.id.basket_sort_basket);
        promoEditText = (EditText) view.findViewById(R.id.basket_order_promo_entry);

        storeNameText = (TextView) view.findViewById(R.id.collection_details_store_name);
        deliveryModeTitle = (TextView) view.findViewById(R.id.collection_details_title);
        deliveryDate = (TextView) view.findViewById(R.id.collection_details_date);

        switchServiceBtn = (Button) view.findViewById(R.id.basket_order_switch_service_btn);
        // Default action until setSlotDetails or showDeliveryUi sets a listener for the current
        // dispatch type.
        switchServiceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                basketOrderActionsListener.onBookSlotClicked();
            }
        });

        // The switch is offered only when the module has both home delivery and store pick-up;
        // INVISIBLE rather than GONE keeps its layout space.
        if (DelhaizeModule.hasHomeDelivery(getContext()) && DelhaizeModule.hasPickUpStore(getContext()))
            switchServiceBtn.setVisibility(VISIBLE);
        else
            switchServiceBtn.setVisibility(INVISIBLE);

        mVariableWeightDisclaimer = (LinearLayout) view.findViewById(R.id.variable_weight_disclaimer_layout);
        mSpecialActionDisclaimer = (LinearLayout) view.findViewById(R.id.special_action_disclaimer_layout);

        promoTextViewError = (TextView) view.findViewById(R.id.basket_order_apply_promo_error);

        // When the field gains focus, its background returns to the normal form drawable, clearing
        // the green or red look left by the last promo result.
        promoEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Posted through the handler, so the background change runs after the current
                    // focus dispatch ends.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            promoEditText.setBackgroundResource(R.drawable.edit_text_form);
                        }
                    });
                }
            }
        });

        collapseExpandButton = (ImageButton) view.findViewById(R.id.collapse_expand_detail_button);
        //Register on click actions
        continueShoppingButton.setOnClickListener(this);
        checkoutButton.setOnClickListener(this);
        applyPromoButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        // The empty-basket and collapse buttons are null-checked because findViewById returns null
        // when the layout has no view with that id.
        if (emptyBasketButton != null) {
            emptyBasketButton.setOnClickListener(this);
        }
        saveBasketToListButton.setOnClickListener(this);
        if (collapseExpandButton != null) {
            collapseExpandButton.setOnClickListener(this);
        }

        //Apply the fonts
        final FontManager fontManager = ((BaseDelhaizeApplication) view.getContext().getApplicationContext())
                .getFontManager();
        // Fonts are applied once, to the whole inflated tree, after every child view exists.
        fontManager.setFont(view);
    }

    private void loadDetails(final Cart cart) {
        if (cart != null) {
            //Retrieve the user
            final UserModel userModel = ((BaseDelhaizeApplication) getContext().getApplicationContext())
                    .getModel(UserModel.class);
            // True only when a retrieved user exists and has a loyalty account linked; the
            // collection details view uses it to render the cart.
            boolean isAlco = false;
            if (userModel.getRetrievedUser() != null && userModel.getRetrievedUser().isLoyaltyAccountLinked()) {
                isAlco = true;
            }
            collectionDetailsView.loadCart(cart, isAlco);

            setSlotDetails(cart);

            setVariableWeightDisclaimer(cart);

            setSpecialActionDisclaimer(cart);

            // Checked again on every load, so logging in or out takes effect at the next setCart.
            saveBasketToListButton.setEnabled(userModel.isLoggedIn());
        }
    }

    private void setSlotDetails(Cart cart) {

        final GrocerySlot slot = cart.getGrocerySlot();

        // With no slot, only the dispatch type picks the layout; any dispatch type other than the
        // two known ones leaves the views and the switch listener as they were.
        if (slot == null) {

            if ("HOME_DELIVERY".equals(cart.getDispatchType())) {
                showDeliveryUi(cart);
            } else if ("CLICK_AND_COLLECT".equals(cart.getDispatchType())) {
                showPickUpUi();
            }
        } else {
            String dateFmt = slot.getDateFmt();
            String timeRangeFmt = slot.getSlotTimeRangeFmt();
            if (timeRangeFmt != null) {
                // Example: a date text D and a range T become "D <at> T", with <at> being the
                // localized string; with no range, D is shown alone.
                dateFmt = String.format("%s %s %s", dateFmt, getContext().getString(R.string.mobile___timeslot___book___confirmation___at), timeRangeFmt);
            }
            deliveryDate.setText(dateFmt);

            // With both services available, the switch offers the other service than the cart's
            // current one; single-service modules just show their own details.
            if (DelhaizeModule.hasHomeDelivery(getContext()) && DelhaizeModule.hasPickUpStore(getContext())) { // HD + CC

                if ("HOME_DELIVERY".equals(cart.getDispatchType())) {
                    switchServiceBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            basketOrderActionsListener.onSwitchToCollectionClicked();
                        }
                    });
                    showDeliveryUi(cart);
                } else if ("CLICK_AND_COLLECT".equals(cart.getDispatchType())) {

                    switchServiceBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            basketOrderActionsListener.onSwitchToDeliveryClicked();
                        }
                    });

                    showPickUpUi();
                }
            } else if (DelhaizeModule.hasHomeDelivery(getContext())) { // HD
                showDeliveryUi(cart);
            } else if (DelhaizeModule.hasPickUpStore(getContext())) { // CC
                showPickUpUi();
            }
        }
    }

    /**
     * Fills the delivery layout: the switch is labelled for collection, and a switch callback is
     * attached only when pick-up stores exist.
     */
    private void showDeliveryUi(Cart cart) {

        final GrocerySlot slot = cart.getGrocerySlot();

        switchServiceBtn.setText(R.string.mobile___serviceselection___switch_to_collection);

        if (DelhaizeModule.hasPickUpStore(getContext())) {
            switchServiceBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    basketOrderActionsListener.onSwitchToCollectionClicked();
                }
            });
        }
        // Address, title and slot text are shown only when the cart has a delivery address;
        // otherwise the date line is hidden and the title says no slot is booked.
        if (cart.getDeliveryAddress() != null) {
            deliveryDate.setVisibility(View.VISIBLE);
            deliveryModeTitle.setText(R.string.mobile___basket___delivery___slot___delivery_label);
            if (Utils.isEmpty(cart.getDeliveryAddress().getAddressNickName()))
                storeNameText.setText(cart.getDeliveryAddress().getFormattedAddress());
            else
                storeNameText.setText(cart.getDeliveryAddress().getAddressNickName());

            // With an address but no slot, the date line shows the "no slot selected" text instead
            // of a date.
            if (slot == null) {
                deliveryDate.setText(R.string.mobile___basket___noslotselected);

            } else {
                String dateFmt = slot.getDateFmt();
                String timeRangeFmt = slot.getSlotTimeRangeFmt();
                if (timeRangeFmt != null) {
                    dateFmt = String.format("%s %s %s", dateFmt, getContext().getString(R.string.mobile___timeslot___book___confirmation___at), timeRangeFmt);
                }
                deliveryDate.setText(dateFmt);
            }
        } else {
            // The text is cleared as well as hidden, so a date from an earlier cart cannot show if
            // the line is made visible again.
            deliveryDate.setText("");
            deliveryDate.setVisibility(View.GONE);
            deliveryModeTitle.setText(R.string.mobile___iphoneandroid___minibasketcheckout___noslotbooked);
        }
    }

    /**
     * The store name comes from the app-wide StoreModel, not from the cart, so it follows
     * whichever pick-up store is currently selected.
     */
    private void showPickUpUi() {
        switchServiceBtn.setText(R.string.mobile___serviceselection___switch_to_delivery);
        deliveryModeTitle.setText(R.string.mobile___basket___delivery___slot___label);
        StoreModel storeModel = ((BaseDelhaizeApplication) getContext().getApplicationContext())
                .getModel(StoreModel.class);
        String selectedPickUpStoreName = storeModel.getSelectedPickUpStoreName();
        storeNameText.setText(selectedPickUpStoreName);
    }

    /**
     * A null or empty entry array hides the disclaimer. Otherwise the scan stops at the first
     * entry whose product price unit code is exactly "kilogram".
     */
    private void setVariableWeightDisclaimer(Cart cart) {
        boolean isVariableWeightProductsExists = false;

        if (cart.getEntries() != null && cart.getEntries().length > 0) {

            CartEntry[] cartEntries = cart.getEntries();

            for (CartEntry cartEntry : cartEntries) {
                if (cartEntry.getProduct() != null && cartEntry.getProduct().getPrice() != null
                        && cartEntry.getProduct().getPrice().getUnitCode() != null
                        && cartEntry.getProduct().getPrice().getUnitCode().equals("kilogram")) {

                    isVariableWeightProductsExists = true;
                    break;
                }
            }
        }

        if (isVariableWeightProductsExists) {
            mVariableWeightDisclaimer.setVisibility(View.VISIBLE);
        } else {
            mVariableWeightDisclaimer.setVisibility(View.GONE);
        }
    }

    private void setSpecialActionDisclaimer(Cart cart) {
        // Hidden whenever the module lacks special actions, whatever quantity the cart reports.
        if (DelhaizeModule.hasSpecialActions(getContext())) {

            if (cart.getSpecialActionsQuantity() > 0) {
                mSpecialActionDisclaimer.setVisibility(View.VISIBLE);
            } else {
                mSpecialActionDisclaimer.setVisibility(View.GONE);
            }

        } else {
            mSpecialActionDisclaimer.setVisibility(View.GONE);
        }

    }

    /**
     * Continue order action
     */
    private void continueOrder() {
        if (basketOrderActionsListener != null) {
            basketOrderActionsListener.onContinueShoppingPressed();
        }
    }

    /**
     * Checkout action
     */
    private void checkout() {
        if (basketOrderActionsListener != null) {
            basketOrderActionsListener.onCheckoutPressed();
        }
    }

    /**
     * Apply the promotion code to the current basket
     */
    private void applyPromoCode() {
        // Trimmed, so a blank or whitespace-only entry makes no listener call.
        final String promoCode = promoEditText.getText().toString().trim();
        if (promoCode.length() > 0 && basketOrderActionsListener != null) {
            basketOrderActionsListener.applyPromotion(promoCode);
        }
    }

    /**
     * Save the basket to a shopping list
     */
    private void saveOrderToList() {
        basketOrderActionsListener.onAddOrderToListClicked();
    }

    /**
     * Retrieve the promo code to be applied to the order
     *
     * @return return the current promo code
     */
    public String getPromoCode() {
        // Trimmed the same way as in applyPromoCode, so callers see the value that would be sent.
        return promoEditText.getText().toString().trim();
    }

    /**
     * Clear promo code input text view
     */
    public void clearPromoCode() {
        promoEditText.setText("");
    }

    @Override
    public void onClick(View view) {
        // This one listener serves every button, so the view id picks the action; ids not matched
        // here are ignored.
        final int viewId = view.getId();
        if (viewId == R.id.basket_order_continue) {
            this.continueOrder();
        } else if (viewId == R.id.basket_order_checkout) {
            this.checkout();
        } else if (viewId == R.id.basket_order_apply_promo) {
            this.applyPromoCode();
        } else if (viewId == R.id.basket_order_save_list_to_basket) {
            this.saveOrderToList();
        } else if (viewId == R.id.basket_order_empty_basket) {
            emptyBasket();
        } else if (viewId == R.id.basket_sort_basket) {
            sortBasket();
        } else if (viewId == R.id.collapse_expand_detail_button) {
            toggleExpansionDetails();
        }
    }

    /**
     * Toggling before reading the state makes the arrow match the new state: an up arrow when
     * expanded, a down arrow when collapsed.
     */
    private void toggleExpansionDetails() {
        collectionDetailsView.toggleExpansion();

        if (collectionDetailsView.isExpanded()) {
            collapseExpandButton.setImageResource(R.drawable.arrowhead_top);
        } else {
            collapseExpandButton.setImageResource(R.drawable.arrowhead_down);
        }

    }

    private void emptyBasket() {
        basketOrderActionsListener.onEmptyBasket();
    }

    private void sortBasket() {
        basketOrderActionsListener.onSortClicked();
    }

    /**
     * Bus callback: the message is built on the calling thread and the view changes are posted to
     * mHandler's thread.
     */
    @Subscribe
    public void promotionApplied(ApplyPromoCodeCompleteEvent promoCompleteEvent) {
        if (promoCompleteEvent.isApplySuccess()) {
            final String message = getContext().getString(R.string.mobile___order___pagepromotioncodesuccess,
                    promoCompleteEvent.getPromoCode());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setPromoCodeSuccess(message);
                }
            });
        } else {
            String message;
            // A code already applied gets its own message; every other failure status gets the
            // generic failure text. Both include the code.
            if ("ALREADY_APPLIED".equals(promoCompleteEvent.getStatus())) {
                message = String.format(getContext().getString(R.string.mobile___order___pagepromotioncodeappliedfail),
                        promoCompleteEvent.getPromoCode());
            } else {
                message = getContext().getString(R.string.mobile___order___pagepromotioncodefail,
                        promoCompleteEvent.getPromoCode());
            }
            final String finalMessage = message;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setPromoCodeError(finalMessage);
                }
            });
        }
    }

    /**
     * Success and error share the one message TextView and differ only in the field background and
     * the text color.
     */
    private void setPromoCodeSuccess(String message) {
        ViewUtils.setSucessBackgroundOnEditText(promoEditText);
        promoTextViewError.setVisibility(View.VISIBLE);
        promoTextViewError.setText(message);
        promoTextViewError.setTextColor(getResources().getColor(R.color.green));
    }

    private void setPromoCodeError(String message) {
        ViewUtils.setErrorBackgroundOnEditText(promoEditText);
        promoTextViewError.setVisibility(View.VISIBLE);
        promoTextViewError.setText(message);
        promoTextViewError.setTextColor(getResources().getColor(R.color.red));
    }

    /**
     * Checkout is disabled as soon as a sync starts; only enableCheckoutButton turns it back on.
     */
    @Subscribe
    public void syncCartStart(CartSyncStartingEvent event) {
        if (event != null) {
            checkoutButton.setEnabled(false);
        }
    }

    /**
     * Basket order actions interaction listener
     */
    public interface BasketOrderActionsListener {

        /**
         * Continue shopping action
         */
        void onContinueShoppingPressed();

        /**
         * Checkout action
         */
        void onCheckoutPressed();

        /**
         * Apply the promotion to the current order
         *
         * @param promotionCode
         */
        void applyPromotion(String promotionCode);

        /**
         * Save or add the order to a list in the user account
         */
        void onAddOrderToListClicked();

        /**
         * Empty Basket
         */
        void onEmptyBasket();

        /**
         * Sort basket
         */
        void onSortClicked();


        void onChangeStoreClicked();

        void onChangeSlotClicked(String type, String dispatchType);

        /**
         * Called by the switch button's first listener, which stays in place until a cart sets a
         * switch-service listener.
         */
        void onBookSlotClicked();

        /**
         * Called from the switch button while the cart is set for home delivery and pick-up stores
         * exist.
         */
        void onSwitchToCollectionClicked();

        /**
         * Called from the switch button when a click-and-collect cart with a booked slot loads in
         * a module offering both services.
         */
        void onSwitchToDeliveryClicked();
    }
}
