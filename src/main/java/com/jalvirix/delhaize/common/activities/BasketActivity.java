/*
 * Basket screen that hosts BasketFragment and routes its callbacks to checkout, login, store
 * change or slot change. Whether checkout can start depends on login state, on which delivery
 * modes DelhaizeModule enables, on the cart's dispatch type, and on the store and slot held in
 * StoreModel. A missing prerequisite launches a store, slot or login screen with
 * REQUEST_CODE_USE_NAV_UTILS. Any result refreshes the fragment's cart before the base class
 * handles it. On phones a one-time login prompt can appear during creation, and reaching checkout
 * starts CheckoutActivity with this activity's intent extras and finishes the basket.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.StoreNavUtils;
import com.jalvirix.delhaize.common.fragments.BasketFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DialogFragmentFactory;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.ProductListRequestData;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Sort;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.event.SlotPromptEvent;
import com.jalvirix.delhaize.common.network.otto.event.StorePromptEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.ViewUtils;

public class BasketActivity extends BaseDelhaizeActivity {

    /**
     * Assigned in initialiseUi from the layout. It stays null until then, which updateCartView
     * checks before using it.
     */
    private BasketFragment mBasketFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both settings are made before super.onCreate, so they are already in effect while the
        // base class creates the activity.
        setDisplayWarningSign(false);
        setDisplayBasket(false);

        super.onCreate(savedInstanceState);

        // The login prompt is only considered on non-tablet devices.
        if (!isTablet) {
            handlePromptDialogs();
        }
        // Routes the launch intent through the same path as later intents: it is stored with
        // setIntent and the drawer indicator is disabled.
        onNewIntent(getIntent());

        ViewUtils.setKeyboardOverlayed(this);

        setTitle("");
    }

    /**
     * Display the login prompt dialog if needed
     */
    private void handlePromptDialogs() {
        BaseDelhaizeApplication app = (BaseDelhaizeApplication) getApplication();
        UserModel userModel = (UserModel) app.getModel(UserModel.class);

        // The prompt needs three things at once: a network connection, the application still
        // allowing the prompt, and a logged-out user.
        if (NetworkRequest.hasNetworkConnection(this)) {
            if (app.canShowLoginPromptDialog() && !userModel.isLoggedIn()) {
                showLoginPromptDialog();
            }
        }
    }

    /**
     * The application flag is cleared before the dialog is shown, so handlePromptDialogs will not
     * show the prompt again unless the flag is set elsewhere.
     */
    @Override
    protected void showLoginPromptDialog() {
        ((BaseDelhaizeApplication) getApplication()).setCanShowLoginPrompt(false);

        final DelhaizeBasicDialogFragment loginPromptDialog = DialogFragmentFactory.getLoginPromptDialog(this);
        View.OnClickListener negativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPromptDialog.dismiss();
                Intent intent = new Intent(BasketActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        };

        // The positive button posts a StorePromptEvent when no store is chosen. If a store is
        // chosen but no slot is booked, it posts a SlotPromptEvent with that pick-up store's id
        // and name. With both set, it only dismisses the dialog.
        View.OnClickListener positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPromptDialog.dismiss();
                StoreModel storeModel = (StoreModel) ((BaseDelhaizeApplication) getApplication()).getModel(StoreModel.class);

                if (!storeModel.isStoreChosen()) {
                    BusProvider.getInstance().post(new StorePromptEvent());
                } else {
                    if (!storeModel.isSlotBooked()) {
                        BusProvider.getInstance().post(new SlotPromptEvent(storeModel.getSelectedPickUpStoreId(), storeModel.getSelectedPickUpStoreName()));
                    }
                }
            }
        };

        loginPromptDialog.setNegativeButtonOnClickListener(negativeClickListener);
        loginPromptDialog.setPositiveButtonOnClickListener(positiveClickListener);

        loginPromptDialog.show(getSupportFragmentManager(), loginPromptDialog.getClass().getSimpleName());
    }

    /**
     * Display the slot booking prompt dialog
     */
    @Override
    protected void showStorePromptDialog() {
        // Shows the slot prompt. Its negative button opens the store-and-slot picker in book-slot
        // mode.
        final DelhaizeBasicDialogFragment slotPromptDialog = DialogFragmentFactory.getSlotPromptDialog(this);
        slotPromptDialog.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slotPromptDialog.dismiss();
                // Every store, slot and login launch here shares request code
                // REQUEST_CODE_USE_NAV_UTILS. onActivityResult does not tell them apart.
                Intent intentBookSlot = StoreNavUtils.pickStoreAndSlot(BasketActivity.this,
                        StoreListActivity.LIST_TYPE_BOOK_SLOT);
                startActivityForResult(intentBookSlot, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
            }
        });

        slotPromptDialog.show(getSupportFragmentManager(), slotPromptDialog.getClass().getSimpleName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After setIntent, getIntent returns the newest intent, and proceedToCheckout copies its
        // extras into the checkout intent.
        setIntent(intent);
        disableDrawerIndicator();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cart is refreshed before the base class handles the result, whatever the request or
        // result code, including a cancelled store or slot screen.
        updateCartView();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initialiseUi() {
        super.initialiseUi();

        // The fragment comes from R.layout.activity_basket. The listener turns its button
        // callbacks into this activity's navigation methods.
        mBasketFragment = (BasketFragment) getSupportFragmentManager().findFragmentById(R.id.basket_fragment);
        mBasketFragment.setBasketEventsListener(new BasketFragment.BasketEventsListener() {
            @Override
            public void proceedToCheckout() {
                UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getApplication()).getModel(UserModel.class);
                boolean isLoggedIn = userModel.isLoggedIn();
                // Logged-in users go on to the delivery-mode checks. Other users get the login
                // screen, marked as launched from the checkout button.
                if (isLoggedIn) {
                    moveToCheckout();
                } else {
                    startLogin();
                }
            }

            @Override
            public void listUpdated() { }

            @Override
            public void continueShopping() {
                backToShopping();
            }

            @Override
            public void changeStoreClicked() {
                changeStore();
            }

            @Override
            public void changeSlotClicked(String storeCode, String storeName) {
                changeSlot(storeCode, storeName);
            }
        });
    }

    @Override
    protected void initialiseRightMenuView() {
        // The right menu is not needed in this activity
    }

    @Override
    protected void initialiseBottomMenuView() {
        // The bottom menu is not needed in this activity
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_basket;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Tracking runs on every resume, including the return from store, slot and login screens.
        trackBasketView();
    }

    @Override
    protected void syncOnResume() {
        // Do not send the sync request when the activity is returned to the foreground.
    }

    @Override
    public void changeStore() {
        // The picker intent is built for the basket and carries a check_store_selected extra set
        // to false.
        Intent intent = StoreNavUtils.pickStoreAndSlotFromBasket(this);
        intent.putExtra("check_store_selected", false);
        startActivityForResult(intent, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
    }

    @Override
    public void changeSlot(String storeCode, String storeName) {
        Intent intent = StoreNavUtils.bookSlotFromBasket(this, storeCode, storeName);
        startActivityForResult(intent, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
    }

    /**
     * Called when the user selects the button to return to shopping
     */
    public void backToShopping(){
        finish();
    }

    /**
     * Move to the next step for the checkout
     */
    public void moveToCheckout(){
        CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getApplication()).getModel(CartModel.class);
        Cart cart = cartModel.getClientCart();
        StoreModel storeModel = (StoreModel) ((BaseDelhaizeApplication) getApplication()).getModel(StoreModel.class);

        // When both modes are enabled, the cart's dispatch type decides. Any other value,
        // including null, does nothing. When only one mode is enabled, that mode is used whatever
        // the dispatch type. For example, a pick-up-only module with a "HOME_DELIVERY" cart still
        // goes to checkoutPickup. With neither mode enabled, nothing happens.
        if (DelhaizeModule.hasHomeDelivery(this) && DelhaizeModule.hasPickUpStore(this)) {
            if("HOME_DELIVERY".equals(cart.getDispatchType())){
                checkoutHomeDelivery(storeModel);
            }else if("CLICK_AND_COLLECT".equals(cart.getDispatchType())){
                checkoutPickup(storeModel);
            }
        } else if (DelhaizeModule.hasPickUpStore(this)) {
            checkoutPickup(storeModel);
        } else if (DelhaizeModule.hasHomeDelivery(this)) {
            checkoutHomeDelivery(storeModel);
        }

    }

    private void checkoutPickup(StoreModel storeModel){
        // With a booked slot, checkout opens directly. With no store name, the user picks a store
        // and slot. With a name and a chosen store, the user books a slot for that store. A name
        // without a chosen store does nothing.
        if (storeModel.isSlotBooked()) {
            proceedToCheckout();
        } else {
            if (TextUtils.isEmpty(storeModel.getSelectedPickUpStoreName())) {
                Intent intentBookSlot = StoreNavUtils.checkoutWithNoStoreSelected(this);
                startActivityForResult(intentBookSlot, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
            } else if (storeModel.isStoreChosen()) {
                Intent intentBookSlot = StoreNavUtils.checkoutWithNoSlotBooked(this, storeModel.getSelectedPickUpStoreId(), storeModel.getSelectedPickUpStoreName());
                startActivityForResult(intentBookSlot, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
            }
        }
    }

    private void checkoutHomeDelivery(StoreModel storeModel){
        CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getApplication()).getModel(CartModel.class);
        Cart cart = cartModel.getClientCart();
        // Checks run only when the cart, its delivery address and that address's minimum amount
        // are all present; otherwise nothing happens. A cart below the minimum gets the warning
        // dialog. A cart that reaches it goes to checkout only if a slot is booked, and does
        // nothing otherwise.
        if(cart != null && cart.getDeliveryAddress() != null && cart.getDeliveryAddress().getMinimumOrderAmount() != null){
            if (!cart.isMinimumSpendReached()) {
                displayMinWarningDialog(cart);
            } else {
                if (storeModel.isSlotBooked()) {
                    proceedToCheckout();
                }
            }
        }
    }

    /**
     * Open the login activity
     */
    private void startLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The extra's value is the simple class name "BasketActivity". The result comes back
        // through onActivityResult, which refreshes the cart.
        intent.putExtra("launched_from_proceed_to_checkout_click", BasketActivity.class.getSimpleName());
        startActivityForResult(intent, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean handled;
        // The action-bar home item closes the basket. Every other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onSortSelected(Sort sort, int position, int requestCode) {
        // The fragment is looked up again here rather than through mBasketFragment. The null check
        // skips the sort when it is absent.
        BasketFragment basketFragment = (BasketFragment) getSupportFragmentManager()
                .findFragmentById(R.id.basket_fragment);

        if (basketFragment != null) {
            basketFragment.setSelectedSort(sort, position);
        }
    }

    @Override
    public void onFilterSet(Context context, String filter, String filterQuery, int requestCode) {
        // No implementation needed here
    }

    @Override
    public void clearFilters(Context context, ProductListRequestData requestData, int requestCode) {
        // No implementation needed here
    }

    /**
     * Performs all the operation necessary for the proceed to checkout.
     */
    private void proceedToCheckout() {
        Intent intent = new Intent(this, CheckoutActivity.class);
        // All extras of the current intent, the newest one stored by onNewIntent, are passed on to
        // checkout. The basket then finishes, so it is no longer on the back stack.
        if(getIntent().getExtras() != null){
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    private void trackBasketView(){
        CartModel cartModel = ((BaseDelhaizeApplication) getApplicationContext()).getModel(CartModel.class);
        CartEntry[] cartEntries = cartModel.getClientCart().getEntries();

        // Only a non-empty cart is tracked. With zero entries, no basket-view event is sent.
        boolean isCartEmpty = cartEntries.length <= 0;
        if(!isCartEmpty) {
            TrackingHelper.trackBasketView(getApplicationContext(), cartEntries);
        }
    }

    private void updateCartView(){
        CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getApplication()).getModel(CartModel.class);
        Cart cart = cartModel.getClientCart();
        if(mBasketFragment != null){
            mBasketFragment.setCart(cart);
        }
    }

    @Override
    protected void onLegalAgeConfirmed() {
        // Runs the whole moveToCheckout path again, so the delivery-mode, store, slot and
        // minimum-spend checks are all repeated.
        moveToCheckout();
    }
}
