/*
 * Runs a three-step checkout: step one reviews the order after any pre-checkout confirmation rule,
 * step two takes terms acceptance and payment and places the order, and step three shows the
 * confirmation. The checkoutStep index picks the breadcrumb state, the fragment shown in the
 * container and the check the single action button runs. Requests go to application models, and
 * most answers come back as Otto @Subscribe events that switch to the UI thread before touching
 * views. Placing an order goes from validateCheckoutStepTwo through CloudLogicInvokeTask and
 * showUpdateDialog to placeOrder. PlaceOrderCompleteEvent then records tracking, may update the
 * user's approved terms version, and moves to step three, with an optional 3-D Secure detour
 * through the cart model.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.StoreNavUtils;
import com.jalvirix.delhaize.common.amazonaws.mobile.task.CloudLogicInvokeTask;
import com.jalvirix.delhaize.common.amazonaws.mobile.util.AWSHelper;
import com.jalvirix.delhaize.common.amazonaws.mobile.util.AWSStatus;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.event.OrderSyncEvent;
import com.jalvirix.delhaize.common.fragments.CheckoutStepOneFragment;
import com.jalvirix.delhaize.common.fragments.CheckoutStepThreeFragment;
import com.jalvirix.delhaize.common.fragments.CheckoutStepTwoFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DialogFragmentFactory;
import com.jalvirix.delhaize.common.fragments.dialogs.TermsAndConditionsDialog;
import com.jalvirix.delhaize.common.hd.activities.AddressBookActivity;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.HelpModel;
import com.jalvirix.delhaize.common.models.OrderModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.help.TermsAndConditionsData;
import com.jalvirix.delhaize.common.network.api.model.user.AgeConfirmationResponse;
import com.jalvirix.delhaize.common.network.api.model.user.Order;
import com.jalvirix.delhaize.common.network.api.model.user.OrderDetail;
import com.jalvirix.delhaize.common.network.api.model.user.Payment;
import com.jalvirix.delhaize.common.network.api.model.user.UpdateUserTermCondRequest;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.network.otto.cart.CutOffTimeExpiredEvent;
import com.jalvirix.delhaize.common.network.otto.cart.PaymentRefusedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.cart.PlaceOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.network.otto.cart.VatStatusErrorEvent;
import com.jalvirix.delhaize.common.network.otto.help.GetTermsAndConditionsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.olp.SecurePaymentRequired;
import com.jalvirix.delhaize.common.network.otto.orders.OrderFreezeTimeExpiredEvent;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.UpdateUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.olp.network.model.CheckoutOrder;
import com.jalvirix.delhaize.common.tracking.OrderTrackInfo;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.OrderDetailsDialogHelper;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.views.CheckoutBreadcrumbsView;
import com.squareup.otto.Subscribe;

import eu.branebex.labs.android.d3s.D3SDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CheckoutActivity extends BaseDelhaizeActivity
        implements CheckoutStepOneFragment.StepOneEvents,
        CheckoutStepThreeFragment.ICheckoutConfirmation, CheckoutStepTwoFragment.StepTwoCallback,
        ViewUtils.OnLinkClickedListener {

    private static final String TAG = CheckoutActivity.class.getSimpleName();
    /**
     * Step indexes start at zero and are passed as they are to breadcrumbsView.setStep, so STEP_1
     * shows the first breadcrumb.
     */
    private static final int STEP_1 = 0;
    private static final int STEP_2 = 1;
    private static final int STEP_3 = 2;
    /**
     * Bundle key under which onSaveInstanceState stores checkoutStep and onCreate reads it back.
     */
    private static final String CHECKOUT_STEP_PARAM = "checkout_step_param";
    public static final String AMEND_ORDER_DIALOG = "AMEND_ORDER_DIALOG";
    public static final String FREEZE_TIME_DIALOG = "FREEZE_TIME_DIALOG";
    private boolean smsAlertsChecked;
    /**
     * Copied from step one's OrderTrackInfo in setOrderDetails; orderComment is sent by placeOrder
     * and paperInvoice feeds the order tracking in onOrderPlaced.
     */
    private boolean paperInvoice;
    private String orderComment;
    /**
     * Set by onNewPaymentDetails; placeOrder passes it to the cart model, and when it is non-null
     * its payment details are added to tracking.
     */
    private Payment paymentTypeJson;
    private ViewGroup termsLayout;
    private CheckBox termsCheckbox;
    private TextView termsText;
    /**
     * Order number from the launching intent, or null when the extra is absent; it is passed to
     * the amend-order dialog.
     */
    private String mOrderNumber;
    /**
     * Read from the client cart at the moment placeOrder runs, so tracking in onOrderPlaced uses
     * the cart state at placement time, not at answer time.
     */
    private boolean isAmendedOrder;
    public static final int INTENT_EMAIL_SHARE = 88;
    public static final int INTENT_TERMS_CONDITIONS = 77;
    public static final int INTENT_CHANGE_SLOT = 98;
    public static final int INTENT_CHANGE_STORE = 99;
    public static final int REQUEST_CODE_UPDATE_DETAILS = 87;

    private static final String DIALOG_TAG_TERMS_NOT_CHECKED = "terms_not_checked";
    private static final String DIALOG_TAG_VAT_NOT_VALIDATED = "vat_not_validated";

    /**
     * Changed only by nextStep and previousStep, restored in onCreate and saved in
     * onSaveInstanceState.
     */
    private int checkoutStep = STEP_1;

    /**
     * True when the user's approved terms version is below the fetched version; onOrderPlaced then
     * updates the user before moving to step three.
     */
    private boolean mTermsUpdated;
    private CheckoutOrder checkoutOrder;
    private CheckoutBreadcrumbsView breadcrumbsView;
    /**
     * Fragment for the current step; the setCheckoutStep methods build a new one only when this is
     * not already of the right type.
     */
    private Fragment checkoutStepFragment;
    private Button cancelButton;
    private Button checkoutActionButton;
    private OrderDetail orderDetail;
    /**
     * Order number that onOrdersSynchronised opens; viewReservation sets it to the cart code, and
     * selectLastAmendedOrder may replace it.
     */
    private String currentOrderNumberSelected;
    /**
     * Set by viewReservation; onOrdersSynchronised ignores sync events while this is false.
     */
    private boolean requestingOrderDetail = false;
    /**
     * Set when the terms page returns, so that setCheckoutStepTwo does not disable the checkbox
     * and fetch the terms version again.
     */
    private boolean returnedFromTerms;

    /**
     * Version from the last terms response, or the cached preference when the response had no
     * data; updateUser sends it as the approved version.
     */
    private int mTermsVersion;
    private Cart mCart;
    private User mUser;

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_checkout;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The step is restored before the slot check below, because the check runs only in steps
        // one and two.
        if (savedInstanceState != null) {
            checkoutStep = savedInstanceState.getInt(CHECKOUT_STEP_PARAM);
        }

        // With no grocery slot on the client cart, the slot booking flow starts at once; step
        // three is skipped because its order has already been placed.
        if (checkoutStep == STEP_1 || checkoutStep == STEP_2) {
            CartModel cartModel = ((CartModel) BaseDelhaizeApplication.getInstance()
                    .getModel(CartModel.class));
            Cart cart = cartModel.getClientCart();
            if (cart.getGrocerySlot() == null) {
                handleBookSlotClick();
            }
        }

        mOrderNumber = getIntent().getStringExtra(OrderDetailActivity.INTENT_ORDER_NUMBER);

        super.onCreate(savedInstanceState);

        // After recreation the fragment manager has already put the old fragment back in the
        // container; keeping it here makes the instanceof checks in the setCheckoutStep methods
        // reuse it.
        if (savedInstanceState != null) {
            checkoutStepFragment = getSupportFragmentManager()
                    .findFragmentById(R.id.checkout_fragment_container);
        }

        // Sends the client cart's entries to tracking once per creation, including recreation.
        trackCheckoutPageBasket();
    }

    @Override
    protected void initialiseUi() {
        setDisplayWarningSign(false);
        setDisplayBasket(false);

        super.initialiseUi();
        initialiseActionBar();

        // Must run before setActivityStep at the end of this method, because later step handling
        // reads mCart and mUser.
        initialiseModels();

        breadcrumbsView = (CheckoutBreadcrumbsView) findViewById(R.id.checkout_breadcrumbs);
        termsLayout = (ViewGroup) findViewById(R.id.accept_terms_and_conditions_layout);
        termsCheckbox = (CheckBox) findViewById(R.id.step_1_terms_check_box);
        // Each change of the checkbox re-applies the step-two rule that gates the action button.
        termsCheckbox.setOnCheckedChangeListener((buttonView, isChecked) ->
                termsCheckboxChanged(isChecked)
        );

        termsText = (TextView) findViewById(R.id.step_1_accept_terms_and_conds);

        String allText = getString(R.string.mobile___checkout___terms___message);
        String linkText = getString(R.string.mobile___checkout___terms___termsconditions);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
                allText);
        // This span only clears the tag of the view it is on; the real link action comes from the
        // TextView click listener below, which calls onLinkClicked.
        ClickableSpan customSpannable = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // clear the view tag
                widget.setTag("");

            }
        };

        termsText.setClickable(true);
        termsText.setOnClickListener(view -> {
            onLinkClicked();
        });

        int startIndex = allText.toLowerCase().indexOf(linkText.toLowerCase());
        int endIndex = startIndex + linkText.length();
        if (startIndex == -1) {
            startIndex = 0;
            endIndex = allText.length();
        }

        stringBuilder.setSpan(customSpannable, startIndex, endIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        termsText.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what passes touches on the text to its ClickableSpan.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(view -> finishAndGoHome());


        checkoutActionButton = (Button) findViewById(R.id.checkout_action_button);
        checkoutActionButton.setOnClickListener(view ->
                validateStep()
        );


        // Builds the fragment and controls for the current step, which may be the restored one.
        setActivityStep();
    }

    /**
     * The checkbox gates the action button only in step two and only when the module flag is on;
     * otherwise the button's enabled state is left alone.
     */
    private void termsCheckboxChanged(boolean isChecked) {
        if (DelhaizeModule.hasCheckoutDisabledIfTCNotAccepted(getApplicationContext())
                && checkoutStep == STEP_2) {
            checkoutActionButton.setEnabled(isChecked);
        }
    }

    /**
     * The usual resume sync is skipped; onPostResume forces a client cart sync, but only in steps
     * one and two.
     */
    @Override
    protected void syncOnResume() {
        //do nothing
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The loading dialog shown here is dismissed by onCartUpdatedFromNetwork, which also
        // checks stock and the slot again on the fresh cart.
        if (checkoutStep == STEP_2 || checkoutStep == STEP_1) {
            displayLoadingDialogFragment(getString(R.string
                    .mobile___orderinprogress_header));
            CartModel cartModel = ((CartModel) BaseDelhaizeApplication.getInstance()
                    .getModel(CartModel.class));
            cartModel.forceClientCartSync();
        }

        View amendHeaderView = getAmendHeaderView();
        if (amendHeaderView != null) {
            amendHeaderView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(CHECKOUT_STEP_PARAM, checkoutStep);

        super.onSaveInstanceState(outState);
    }

    /**
     * Loads the client cart and the cached user; when no user is cached it requests one, and mUser
     * stays null until onUserDetailsRetrieved stores the answer.
     */
    private void initialiseModels() {
        CartModel cartModel = (CartModel) BaseDelhaizeApplication.getInstance()
                .getModel(CartModel.class);
        mCart = cartModel.getClientCart();

        UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance()
                .getModel(UserModel.class);
        mUser = userModel.getRetrievedUser();

        if (mUser == null) {
            userModel.requestUserDetails();
        }
    }

    @Override
    protected void initialiseRightMenuView() {
        // Do nothing
    }


    @Override
    protected void initialiseBottomMenuView() {
        // Do nothing
    }

    /**
     * Only stores the user and touches no views, so it does not switch to the UI thread.
     */
    @Subscribe
    public void onUserDetailsRetrieved(final GetUserDetailsCompleteEvent completeEvent) {
        mUser = completeEvent.getUser();
    }

    @Subscribe
    public void onCartUpdatedFromNetwork(final UpdateCartFromNetworkEvent completeEvent) {

        // In steps one and two, any unavailable or partly stocked entry sends the user back to the
        // basket; failing that, a missing slot starts slot booking. In step two the step is then
        // rebuilt with the new cart.
        runOnUiThread(() -> {
            dismissLoadingDialogFragment();

            mCart = completeEvent.getCart();
            if (checkoutStep == STEP_1 || checkoutStep == STEP_2) {
                CartEntry[] unavailableAndPartiallyInStockEntries = mCart.
                        getUnavailableAndPartiallyInStockEntries();
                if (unavailableAndPartiallyInStockEntries != null
                        && unavailableAndPartiallyInStockEntries.length > 0) {
                    goToBasket();
                } else if (mCart.getGrocerySlot() == null) {
                    handleBookSlotClick();
                }
            }

            if (checkoutStep == STEP_2) {
                setCheckoutStepTwo();
                setFragmentContents();
            }
        });
    }

    /**
     * Shows a VAT-not-validated dialog that lets the user fix the VAT details before trying again.
     */
    @Subscribe
    public void onVatStatusError(final VatStatusErrorEvent errorEvent) {
        Log.d(TAG, "onVatStatusError");
        runOnUiThread(() -> {
            dismissLoadingDialogFragment();
            showVatDialog();

        });

    }

    @Subscribe
    public void slotCutOffTimeExpired(final CutOffTimeExpiredEvent errorEvent) {

        runOnUiThread(() -> {
            dismissLoadingDialogFragment();
            displayErrorDialog(getString(
                    R.string.mobile___checkout___checkout),
                    getString(R.string.mobile___checkout___palceorder___error___slotdisabled));

        });
    }

    /**
     * Runs on the thread that posted the event, unlike the other handlers here. An amended order
     * gets a freeze-time warning; any other order restarts the slot booking journey.
     */
    @Subscribe
    public void orderFreezeTimeExpired(final OrderFreezeTimeExpiredEvent event) {
        dismissLoadingDialogFragment();
        if (isAmendedMode()) {
            displayErrorDialog(getString(
                    R.string.mobile___checkout___checkout),
                    getString(R.string.mobile___text___order___freeze___time___warning));
        } else {
            handleBookSlotJourney(false, null);
        }
    }

    /**
     * Reads the cart model's client cart on each call instead of mCart, so it reflects the latest
     * sync.
     */
    private boolean isAmendedMode() {
        CartModel cartModel = (CartModel) BaseDelhaizeApplication.getInstance()
                .getModel(CartModel.class);
        return cartModel.getClientCart().isAmendOrder();
    }

    /**
     * Picks one of two dialogs by module flag. The website variant opens the VAT validation page
     * in a browser. The other variant opens UpdateDetailsActivity, and a result under
     * REQUEST_CODE_UPDATE_DETAILS rebuilds the current step in onActivityResult.
     */
    private void showVatDialog() {
        final DelhaizeBasicDialogFragment dialog;

        if (DelhaizeModule.isVatValidatesOnWebsite(getApplicationContext())) {
            dialog = DialogFragmentFactory.getErrorVATNotProcessedDialogWeb
                    (this);
            dialog.setPositiveButtonOnClickListener(view -> {
                dialog.dismiss();
                // The page URL comes from a format resource filled with the configured end-point
                // host.
                String baseUrl = getString(R.string.end_point_host);
                String url = getString(R.string.validate_vat_page_url,
                        baseUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(String.format(url,
                        baseUrl)));
                startActivity(intent);
            });
        } else {
            dialog = DialogFragmentFactory.getErrorVATNotProcessedDialog
                    (this);
            dialog.setPositiveButtonOnClickListener(view -> {
                dialog.dismiss();
                UpdateDetailsActivity.startActivityForResult(this);
            });
        }
        dialog.setNegativeButtonOnClickListener(view ->
                dialog.dismiss());
        dialog.show(getSupportFragmentManager(), DIALOG_TAG_VAT_NOT_VALIDATED);
    }

    public String getOrderNumber() {
        return mOrderNumber;
    }

    /**
     * Finishes checkout after starting the basket, so going back does not return to checkout.
     */
    private void goToBasket() {
        Intent basketIntent = new Intent(this, BasketActivity.class);
        startActivity(basketIntent);
        finish();
    }

    /**
     * Called when step one proceeds through proceedToNextStep and after an order is placed,
     * through dismissLoadingDialogAndGoToNextStep.
     */
    private void nextStep() {
        ++checkoutStep;
        setActivityStep();
    }

    /**
     * Checks the current step of the Activity and applies the
     * corresponding UI to the page.
     */
    private void setActivityStep() {
        breadcrumbsView.setStep(checkoutStep);

        // Each case sets checkoutStepFragment for its step and then swaps that fragment into the
        // container.
        switch (checkoutStep) {
            case STEP_1:
                setCheckoutStepOne();
                setFragmentContents();
                break;
            case STEP_2:
                setCheckoutStepTwo();
                setFragmentContents();
                break;
            case STEP_3:
                setCheckoutStepThree();
                setFragmentContents();
                break;
            default:
                break;
        }
    }

    /**
     * Fires when the primary button is clicked, checks which
     * checkout step is active and validates that step in the
     * checkout process.
     */
    private void validateStep() {
        switch (checkoutStep) {
            // Step one is not reviewed here directly: startConfirmationFlow first checks the
            // pre-checkout confirmation rules and reaches onLegalAgeConfirmed when there are none.
            case STEP_1:

                startConfirmationFlow();

                break;
            case STEP_2:
                validateCheckoutStepTwo();
                break;
            case STEP_3:
                validateCheckoutStepThree();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onLegalAgeConfirmed() {
        // Base-class hook; in checkout, confirming legal age means reviewing step one.
        validateCheckoutStepOne();
    }

    private void setCheckoutStepOne() {
        if (!(checkoutStepFragment instanceof CheckoutStepOneFragment)) {
            checkoutStepFragment = CheckoutStepOneFragment.getInstance();
        }

        // Step one has no terms checkbox, so the whole terms block is hidden.
        termsLayout.setVisibility(View.GONE);
    }

    private void validateCheckoutStepOne() {
        // Reads the fragment in the container rather than checkoutStepFragment and casts it, so it
        // needs the step-one fragment to be in the container.
        CheckoutStepOneFragment fragment = (CheckoutStepOneFragment) getSupportFragmentManager()
                .findFragmentById(R.id.checkout_fragment_container);
        fragment.reviewOrder();
    }

    private void setCheckoutStepTwo() {
        // Step two makes the action button clickable again; the button is made unclickable while
        // startConfirmationFlow loads its rules.
        checkoutActionButton.setClickable(true);
        if (!(checkoutStepFragment instanceof CheckoutStepTwoFragment)) {
            checkoutStepFragment = CheckoutStepTwoFragment.newInstance();
        }

        // Order data kept from step one by setOrderDetails is passed to the step-two fragment when
        // it exists.
        if (checkoutOrder != null) {
            ((CheckoutStepTwoFragment) checkoutStepFragment).setCheckoutOrder(checkoutOrder);
        }

        ((CheckoutStepTwoFragment) checkoutStepFragment).setExitFromCheckoutListener(() -> {

            // Requests a basket refresh before leaving checkout
            CartModel cartModel = (CartModel) BaseDelhaizeApplication.getInstance()
                    .getModel(CartModel.class);
            cartModel.forceClientCartSync();
            finishAndGoHome();
        });


        // With dynamic terms, the checkbox stays disabled until termsAndConditionsRetrieved has
        // the current version. That fetch is skipped after returning from the terms page. Without
        // mandatory terms, the checkbox takes the stored static acceptance.
        if (DelhaizeModule.hasDynamicTermsAndPreferences(this) && !returnedFromTerms) {
            termsCheckbox.setEnabled(false);
            getTermsVersion();
        } else {
            if (!DelhaizeModule.hasMandatoryTermsAndPreferences(this)) {
                termsCheckbox.setChecked(DelhaizePreferences.getStaticPreferencesAccepted(this));
            }
        }
        termsLayout.setVisibility(View.VISIBLE);

        // Applies the button gate to the checkbox state just set.
        termsCheckboxChanged(termsCheckbox.isChecked());
    }

    /**
     * There are three outcomes. Unchecked terms show a dialog. An invalid form does nothing here.
     * A valid form starts the app-info check, whose status reaches showUpdateDialog, and shows the
     * loading dialog until an order event answers.
     */
    private void validateCheckoutStepTwo() {

        // Check terms and conditions
        if (!isTermsAccepted()) {
            DelhaizeBasicDialogFragment dialog = DelhaizeBasicDialogFragment.getInstance(
                    null, getString(R.string.mobile___checkout___error___terms___not___accepted));
            dialog.show(getSupportFragmentManager(), DIALOG_TAG_TERMS_NOT_CHECKED);
        } else if (((CheckoutStepTwoFragment) checkoutStepFragment).isFormValid()) {

            CloudLogicInvokeTask task = new CloudLogicInvokeTask();
            task.execute(CheckoutActivity.this, AWSHelper.getAppInfoByJson(CheckoutActivity.this),
                    false);
            displayLoadingDialogFragment(getString(R.string
                    .mobile___orderinprogress_header));

            // With neither mandatory nor dynamic terms, acceptance is saved as a static preference
            // as soon as placement starts, before the order succeeds.
            if (!DelhaizeModule.hasMandatoryTermsAndPreferences(this)
                    && !DelhaizeModule.hasDynamicTermsAndPreferences(this)) {
                DelhaizePreferences.setStaticPreferencesAccepted(this);
            }
        }
    }

    /**
     * Also run again from onActivityResult after an email share. It shows the placed order and
     * turns the action button into "return home" with no cancel button.
     */
    private void setCheckoutStepThree() {
        if (!(checkoutStepFragment instanceof CheckoutStepThreeFragment)) {
            checkoutStepFragment = CheckoutStepThreeFragment.getInstance();
        }

        ((CheckoutStepThreeFragment) checkoutStepFragment).setCart(orderDetail);

        termsCheckbox.setVisibility(View.GONE);
        termsText.setVisibility(View.GONE);

        checkoutActionButton.setText(getString(R.string
                .mobile___checkout___orderconfirmation___returnhome));
        cancelButton.setVisibility(View.GONE);
    }

    private void validateCheckoutStepThree() {
        finishAndGoHome();
    }

    private void getTermsVersion() {
        HelpModel model = (HelpModel) BaseDelhaizeApplication.getInstance()
                .getModel(HelpModel.class);
        // The answer arrives as GetTermsAndConditionsCompleteEvent in termsAndConditionsRetrieved.
        model.getTermsAndConditions();
    }

    @Subscribe
    public void termsAndConditionsRetrieved(final GetTermsAndConditionsCompleteEvent completeEvent) {

        runOnUiThread(() -> {
            TermsAndConditionsData data = completeEvent.getData();
            // Re-enables the checkbox that setCheckoutStepTwo disabled while the version was
            // loading.
            termsCheckbox.setEnabled(true);

            if (data != null) {
                // Get terms version
                mTermsVersion = data.getVersion();
            } else {
                mTermsVersion = DelhaizePreferences.getKeyTermConditionVersion(this);
            }

            if (mUser != null) {
                // For example, approved version 3 with fetched version 4 sets mTermsUpdated to
                // true. With no user loaded yet, the previous value is kept.
                mTermsUpdated = mUser.getApprovedTermsAndConditionVersion() < mTermsVersion;
            }

            // The checkbox is ticked automatically only when the user is up to date and the terms
            // are not mandatory; otherwise the user must tick it.
            if (!mTermsUpdated && !DelhaizeModule.hasMandatoryTermsAndPreferences(this)) {
                termsCheckbox.setChecked(true);
            }
        });
    }

    @Subscribe
    public void onOrdersSynchronised(OrderSyncEvent event) {
        runOnUiThread(() -> {

            // Acts only after viewReservation, and only on a successful sync that reports new
            // orders; otherwise the loading dialog stays up and the handler waits for the next
            // event.
            if (requestingOrderDetail) {
                if (event.getSyncState() == OrderSyncEvent.SYNC_ORDER_SUCCESS &&
                        event.isNewOrders()) {
                    // For an amended cart, the order to open is the last AMENDED order rather than
                    // the cart code.
                    if (mCart.isAmendOrder()) {
                        selectLastAmendedOrder(event);
                    }
                    dismissLoadingDialogFragment();
                    startActivity(OrderDetailActivity.getIntent(this, currentOrderNumberSelected,
                            mCart.getTotalPrice().getValue()));
                    finish();
                }
            }

        });
    }

    private void selectLastAmendedOrder(OrderSyncEvent event) {
        // Uses only the first group returned by OrderModel.sortOrders and scans it from the end,
        // so the AMENDED entry with the highest index wins. For example, statuses PLACED, AMENDED,
        // AMENDED pick index 2. With no match, currentOrderNumberSelected keeps the cart code.
        Order[][] orders = OrderModel.sortOrders(event.getOrders(), getApplicationContext());
        if (orders != null && orders.length > 0) {
            Order[] placedAndAmended = orders[0];
            Order lastAmended = null;
            if (placedAndAmended != null) {
                for (int i = placedAndAmended.length - 1; i >= 0; i--) {
                    if (placedAndAmended[i] != null
                            && placedAndAmended[i].getOrderStatus()
                            .equalsIgnoreCase("AMENDED")) {
                        lastAmended = placedAndAmended[i];
                        break;
                    }
                }
            } else {
                return;
            }

            if (lastAmended != null) {
                currentOrderNumberSelected = lastAmended.getOrderNumber();
            }
        }
    }


    @Subscribe
    public void onOrderPlaced(final PlaceOrderCompleteEvent completeEvent) {
        runOnUiThread(() -> {

            orderDetail = completeEvent.getOrderDetail();
            // The price-increase flag set here is overwritten in the amended branches below; for
            // new orders it is left as it is.
            OrderTrackInfo.Builder trackInfoBuilder = new OrderTrackInfo.Builder()
                    .priceIsIncreased(true).cart(orderDetail).invoice(paperInvoice);
            if (paymentTypeJson != null) {
                trackInfoBuilder.paymentDetails(paymentTypeJson.getPaymentDetails());
            }
            if (isAmendedOrder) {
                // The new total is compared with the stored original order value. For example, an
                // original of 50.0 with a new total of 62.5 gives amendRevenue 12.5 and tracks an
                // increase. A new total of 45.0 gives -5.0 and tracks a decrease. An equal total
                // is tracked as a confirmed "Modified order".
                float amendOrderOriginPrice =
                        DelhaizePreferences.getKeyOrderValue(getApplicationContext());
                float amendRevenue = orderDetail.getTotalPrice().getValue() - amendOrderOriginPrice;

                trackInfoBuilder
                        .orderId(DelhaizePreferences.getKeyOrderNumber(getApplication()))
                        .amendRevenue(amendRevenue);
                if (amendRevenue > 0.f) {
                    TrackingHelper.trackOrderAmended(getApplicationContext(),
                            trackInfoBuilder.priceIsIncreased(true).build());
                } else {
                    if (orderDetail.getTotalPrice().getValue() - amendOrderOriginPrice < 0.f) {
                        TrackingHelper.trackOrderAmended(getApplicationContext(),
                                trackInfoBuilder.priceIsIncreased(false).build());
                    } else {
                        TrackingHelper.trackOrderConfirmation(getApplicationContext(),
                                trackInfoBuilder.orderType("Modified order").build());
                    }
                }
            } else {
                TrackingHelper.trackOrderConfirmation(getApplicationContext(),
                        trackInfoBuilder.orderType("New order").build());
            }

            // When the terms version changed, the step advance waits for
            // UpdateUserDetailsCompleteEvent with the loader still showing. Otherwise the
            // service-selection dismissal flag is reset and the step advances at once.
            if (mTermsUpdated) {
                updateUser();
            } else {
                DelhaizePreferences.setServiceSelectionPageDismissedByUser(this, false);
                dismissLoadingDialogAndGoToNextStep();
            }
        });

    }

    @Subscribe
    public void paymentRefused(final PaymentRefusedErrorEvent errorEvent) {

        // Ends the loading state and shows the refusal message from the event.
        runOnUiThread(() -> {
            dismissLoadingDialogFragment();
            displayErrorDialog(getString(
                    R.string.mobile___checkout___checkout), errorEvent.getMessage());

        });

    }

    @Subscribe
    public void on3DSRequired(SecurePaymentRequired securePaymentRequired) {
        // The dialog receives the issuer URL, session id and bank request data. On success, md and
        // paRes go to on3DSComplete together with the event's term URL; on failure, an error
        // dialog is shown.
        runOnUiThread(() -> {
            D3SDialog d3SDialog = D3SDialog.newInstance(securePaymentRequired.getIssuerUrl(),
                    securePaymentRequired.getPaymentSessionId(),
                    securePaymentRequired.getBankRequestData(),
                    new D3SDialog.D3SDialogListener() {
                        @Override
                        public void onAuthorizationCompleted(String md, String paRes) {
                            on3DSComplete(securePaymentRequired.getTermUrl(), md, paRes);
                        }

                        @Override
                        public void onAuthorizationFailed(int code, String message, String url) {
                            on3DSFail(code, message, url);
                        }

                        @Override
                        public void onAuthorizationCompletedInStackedMode(String finalizationUrl) {
                            //Not to be implemented
                        }
                    });
            d3SDialog.showDialogAndAuthenticate(this);

        });
    }

    final void on3DSFail(int failCode, String errorDescription, String errorUrl) {
        dismissLoadingDialogFragment();
        // Only the error description reaches the user.
        displayErrorDialog(getString(R.string.mobile___text___headertext___error), errorDescription);
    }

    final void on3DSComplete(String termUrl, String md, String paRes) {
        // The loader is shown again while the cart model authorises the 3-D Secure result
        // asynchronously.
        displayLoadingDialogFragment(getString(R.string
                .mobile___orderinprogress_header));
        CartModel cartModel = ((CartModel)
                ((BaseDelhaizeApplication) getApplication()).getModel(CartModel.class));
        cartModel.authorize3DSPayment(termUrl, md, paRes, true);
    }

    @Override
    public void showUpdateDialog(AWSStatus status, String message, String title) {
        // Only FORCE_UPDATE stops placement: the loader is dismissed and a force-update dialog is
        // shown. Any other status, FAILED included, places the order and leaves the loader
        // showing.
        if (status == AWSStatus.FORCE_UPDATE) {
            dismissLoadingDialogFragment();
            showForceUpdateDialog(message, title);
        } else if (status == AWSStatus.FAILED) {
            placeOrder();
        } else {
            placeOrder();
        }

    }

    private void placeOrder() {
        CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getApplication())
                .getModel(CartModel.class);
        // The amend state is recorded before placing, for the tracking done in onOrderPlaced.
        isAmendedOrder = cartModel.getClientCart().isAmendOrder();
        cartModel.placeOrder(orderComment, paymentTypeJson);
    }

    @Override
    protected void showMaintenanceDialog(Context context, String message, String title) {
        // Dismisses the loader once the maintenance dialog is shown
        super.showMaintenanceDialog(context, message, title);
        // The loader is dismissed after the maintenance dialog is shown, so the maintenance dialog
        // is not left under the loading dialog.
        dismissLoadingDialogFragment();
    }

    private void updateUser() {
        // Update user
        UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance()
                .getModel(UserModel.class);

        // The cached user is read again here; the request carries mTermsVersion as the approved
        // version, and its completion reaches userDetailsUpdated, which moves to step three.
        mUser = userModel.getRetrievedUser();

        UpdateUserTermCondRequest request =
                new UpdateUserTermCondRequest(mUser, null);
        request.setApprovedTermsAndConditionVersion(mTermsVersion);
        userModel.updateUserDetails(request);
    }

    @Subscribe
    public void userDetailsUpdated(final UpdateUserDetailsCompleteEvent completeEvent) {
        runOnUiThread(this::dismissLoadingDialogAndGoToNextStep);
    }

    /**
     * Shared end of the order flow, used directly by onOrderPlaced and through userDetailsUpdated
     * after a terms update.
     */
    final void dismissLoadingDialogAndGoToNextStep() {
        dismissLoadingDialogFragment();
        nextStep();
    }

    private void setFragmentContents() {
        Fragment previousFragment = getSupportFragmentManager()
                .findFragmentById(R.id.checkout_fragment_container);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The container is replaced only when the class changes, so a fragment of the same type
        // already shown, for example after recreation, is kept. An empty container gets the
        // fragment added.
        if (previousFragment != null) {
            if (!previousFragment.getClass().equals(checkoutStepFragment.getClass())) {
                transaction.replace(R.id.checkout_fragment_container, checkoutStepFragment);
            }
        } else {
            transaction.add(R.id.checkout_fragment_container, checkoutStepFragment);
        }

        transaction.commit();

        // Runs the transaction at once, so later findFragmentById calls in
        // validateCheckoutStepOne, updateFragments and startConfirmationFlow see the new fragment.
        getSupportFragmentManager().executePendingTransactions();
    }

    private void setOrderDetails(OrderTrackInfo trackingInfo, CheckoutOrder checkoutOrder) {
        // Keeps step one's choices for placeOrder, tracking and the step-two fragment.
        smsAlertsChecked = trackingInfo.isSmsAlert();
        paperInvoice = trackingInfo.isInvoice();
        orderComment = trackingInfo.getComment();
        this.checkoutOrder = checkoutOrder;
    }

    /**
     * Store and slot pickers both use request code StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS, which
     * onActivityResult answers by refreshing the fragment.
     */
    @Override
    public void changeStore() {
        Intent i = StoreNavUtils.pickStoreAndSlotFromCheckout(this);
        i.putExtra("check_store_selected", false);
        startActivityForResult(i, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
    }

    /**
     * Opens the slot detail page to change slot
     */
    public void changeSlot() {
        // Needs a grocery slot on mCart; its collection point code and name open slot booking for
        // that store.
        String storeCode = mCart.getGrocerySlot().getCollectionPointCode();
        String storeName = mCart.getGrocerySlot().getCollectionPointName();
        Intent i = StoreNavUtils.bookSlotFromCheckout(this, storeCode, storeName);
        startActivityForResult(i, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
    }

    public void viewReservation() {
        // The cart code is the default order to open; onOrdersSynchronised opens it once the order
        // sync reports new orders.
        currentOrderNumberSelected = mCart.getCode();
        displayLoadingDialogFragment(getString(R.string
                .mobile___orderinprogress_header));
        OrderModel orderModel = (OrderModel) ((BaseDelhaizeApplication) getApplicationContext())
                .getModel(OrderModel.class);
        orderModel.syncNewOrders();
        requestingOrderDetail = true;
    }

    /**
     * Store and slot pickers return under REQUEST_CODE_USE_NAV_UTILS and the INTENT_CHANGE codes,
     * and each refreshes the step fragment with the client cart. A result code of
     * RESULT_CODE_DESTROY_ACTIVITY from the store picker closes checkout. Returning from the terms
     * page only records that fact, so step two does not fetch the version again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_CHANGE_SLOT) {
            updateFragments();
        } else if (requestCode == INTENT_CHANGE_STORE) {
            if (resultCode == RESULT_CODE_DESTROY_ACTIVITY) {
                finish();
            } else {
                updateFragments();
            }
        } else if (requestCode == INTENT_TERMS_CONDITIONS) {
            returnedFromTerms = true;
        } else if (requestCode == INTENT_EMAIL_SHARE) {
            // After an email share, the step-three UI is applied again.
            setCheckoutStepThree();
        } else if (requestCode == StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS) {
            updateFragments();
        } else if (requestCode == REQUEST_CODE_LAUNCH_FROM_CHECKOUT) {
            // Returning from a launch made by checkout reviews step one again.
            validateCheckoutStepOne();
        } else if (requestCode == REQUEST_CODE_UPDATE_DETAILS) {
            // After the details update started from the VAT dialog, the current step is rebuilt.
            setActivityStep();
        }
    }

    private void updateFragments() {
        // Casts the fragment in the container according to the current step, so that fragment must
        // match the step. Step three gets the placed order rather than the cart.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id
                .checkout_fragment_container);
        if (fragment != null) {
            CartModel cartModel = ((CartModel) BaseDelhaizeApplication.getInstance()
                    .getModel(CartModel.class));
            mCart = cartModel.getClientCart();

            switch (checkoutStep) {
                case STEP_1:
                    ((CheckoutStepOneFragment) fragment).setCart(mCart);
                    break;
                case STEP_2:
                    ((CheckoutStepTwoFragment) fragment).setCart(mCart);
                    break;
                case STEP_3:
                    ((CheckoutStepThreeFragment) fragment).setCart(orderDetail);
                    break;
                default:
                    Log.d(TAG, "Unhandled checkout step " + checkoutStep);
            }

        }
    }

    private boolean isOnFreezeTime() {
        boolean freezeTime = false;
        // False when there is no cart, no slot or an empty freeze time. For example, a freeze time
        // of 1000 ms with the clock at 1500 ms returns true.
        if (mCart != null && mCart.getGrocerySlot() != null
                && !TextUtils.isEmpty(mCart.getGrocerySlot().getFreezeTime())) {
            Long freeMills = DateUtils.toDateMillis(this, mCart.getGrocerySlot().getFreezeTime());
            if (System.currentTimeMillis() > freeMills) {
                freezeTime = true;
            }
        }

        return freezeTime;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home arrow leaves checkout just like the cancel button.
        if (item.getItemId() == android.R.id.home) {
            finishAndGoHome();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {

        switch (checkoutStep) {
            case STEP_2:
                // Step two may have disabled the button through the terms gate; it is re-enabled
                // before going back. An open tooltip is closed first, and only a back press with
                // no tooltip returns to step one.
                checkoutActionButton.setEnabled(true); // re-enable next step button
                if (showingTooltip()) {
                    dismissTooltip();
                } else {
                    previousStep();
                }
                break;
            case STEP_3:
                // At step three the order is already placed, so back goes home instead of back to
                // step two.
                finishAndGoHome();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    private void dismissTooltip() {
        if (checkoutStepFragment instanceof CheckoutStepTwoFragment) {
            ((CheckoutStepTwoFragment) checkoutStepFragment).dismissTooltip();
        }
    }

    private boolean showingTooltip() {
        return checkoutStepFragment instanceof CheckoutStepTwoFragment && ((CheckoutStepTwoFragment) checkoutStepFragment).isShowingTooltip();
    }


    /**
     * Called from onBackPressed only in step two; it goes back one step and rebuilds the UI.
     */
    private void previousStep() {
        if (checkoutStep == STEP_1) {
            finish();
        }

        --checkoutStep;
        setActivityStep();
    }

    private void trackCheckoutPageBasket() {
        CartModel cartModel = ((CartModel) BaseDelhaizeApplication.getInstance()
                .getModel(CartModel.class));
        CartEntry[] cartEntries = cartModel.getClientCart().getEntries();
        TrackingHelper.trackCheckoutBasket(getApplicationContext(), cartEntries);
    }

    @Override
    public void onLinkClicked() {
        // Dynamic terms open DisplayTermsActivity for a result, and its return sets
        // returnedFromTerms in onActivityResult. Static terms are shown in a dialog instead.
        if (DelhaizeModule.hasDynamicTermsAndPreferences(this)) {
            Intent intent = new Intent(this, DisplayTermsActivity.class);
            intent.putExtra(DisplayTermsActivity.LAUNCHED_FROM_CHECKOUT_KEY, true);
            startActivityForResult(intent, INTENT_TERMS_CONDITIONS);
        } else {
            TermsAndConditionsDialog termsAndConditionsDialog = new TermsAndConditionsDialog();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            termsAndConditionsDialog.show(transaction, TermsAndConditionsDialog.class
                    .getSimpleName());
        }
    }

    @Override
    public void onChangeStoreClicked() {
        changeStore();
    }

    @Override
    public void onChangeSlotClicked() {
        changeSlot();
    }

    @Override
    public void proceedToNextStep(OrderTrackInfo trackingInfo, CheckoutOrder checkoutOrder) {
        // Order data must be stored before nextStep, because setCheckoutStepTwo passes
        // checkoutOrder to the new fragment.
        setOrderDetails(trackingInfo, checkoutOrder);
        nextStep();
    }

    @Override
    public void onChangeAddressClicked() {
        AddressBookActivity.startActivity(this, true);
    }

    @Override
    public void onChangeAddressSlotClicked() {
        // The cart's delivery address wins over the user's default address; when neither gives a
        // uid, nothing opens.
        String addressUid = null;
        if (mCart.getDeliveryAddress() != null) {
            addressUid = String.valueOf(mCart.getDeliveryAddress().getAddressUid());
        } else if (mUser.getDefaultAddress() != null){
            addressUid = mUser.getDefaultAddress().getAddressUid();
        }

        if (!TextUtils.isEmpty(addressUid)) {
            BookSlotActivity.startActivity(this, addressUid, null, null, null);
        }
    }

    private boolean isTermsAccepted() {
        return termsCheckbox.isChecked();
    }

    @Override
    public void amendOrder() {
        // Past the slot's freeze time, a dialog is shown whose positive action hides the amend
        // button in step three. Otherwise the amend dialog leads to redirectToAmendOrder.
        if (isOnFreezeTime()) {
            OrderDetailsDialogHelper.showFreezeTimeDialog(getApplication(), getSupportFragmentManager(),
                    (view1) -> freezeTimePositiveClick(), FREEZE_TIME_DIALOG);
        } else {
            OrderDetailsDialogHelper.showAmendOrderDialog(getApplication(), getSupportFragmentManager(),
                    AMEND_ORDER_DIALOG, mOrderNumber, (view1) -> redirectToAmendOrder());
        }
    }

    private void freezeTimePositiveClick() {
        if (checkoutStepFragment instanceof CheckoutStepThreeFragment) {
            ((CheckoutStepThreeFragment) checkoutStepFragment).hideAmendButton();
        }
    }

    private void redirectToAmendOrder() {
        // Opens the placed order's detail with the extra boolean argument set, then finishes
        // checkout.
        startActivity(OrderDetailActivity.getIntent(this,
                orderDetail.getCode(), orderDetail.getTotalPrice().getValue(), true));
        finish();
    }

    @Override
    public void returnHome() {
        finishAndGoHome();
    }

    @Override
    public void viewOrder() {
        // Opens the placed order's detail with its total and finishes checkout.
        startActivity(OrderDetailActivity.getIntent(this, orderDetail.getCode(),
                orderDetail.getTotalPrice().getValue()));
        finish();
    }

    @Override
    public void onNewPaymentDetails(Payment payment) {
        paymentTypeJson = payment;
    }

    private void startConfirmationFlow() {
        CheckoutStepOneFragment fragment = (CheckoutStepOneFragment) getSupportFragmentManager()
                .findFragmentById(R.id.checkout_fragment_container);

        // When a step-one field is invalid, nothing is requested and the button stays clickable.
        boolean isValidFirstStep = fragment.allFieldsAreValid();

        if (isValidFirstStep) {
            // Blocks repeated taps while the confirmation rules are loading. Only the doOnEvent in
            // the chain below makes the button clickable again.
            checkoutActionButton.setClickable(false);

            UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getApplicationContext())
                    .getModel(UserModel.class);

            // Each pre-checkout confirmation request shows the loading dialog on subscribe and
            // hides it in doFinally, whatever the outcome. doOnEvent runs after a rule arrives,
            // after an error, and after an empty completion, so the action button becomes
            // clickable again in all three cases. A returned rule opens ConfirmationActivity with
            // REQUEST_CODE_AGE_CONFIRMATION. An empty completion means there is no rule to confirm,
            // so step one is reviewed at once through onLegalAgeConfirmed.
            userModel.getPreCheckoutConfirmationRules()
                    .doOnSubscribe(disposable ->
                            displayLoadingDialogFragment(getString(R.string.mobile___text___loadingmessage)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> dismissLoadingDialogFragment())
                    .map((AgeConfirmationResponse response) -> {
                        // The rule is packed as a parcelable under "confirmation_rule", and the
                        // next map turns the bundle into the ConfirmationActivity intent.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("confirmation_rule", response);
                        return bundle;
                    }).map((Bundle bundle) -> {
                Intent intent = new Intent(CheckoutActivity.this, ConfirmationActivity.class);
                intent.putExtras(bundle);
                return intent;
            }).doOnError((Throwable error) -> Log.e(TAG, "Error: ", error))
                    .doOnSubscribe((d) -> addDisposable(d))
                    .doOnEvent((intent, throwable) ->
                            checkoutActionButton.setClickable(true))
                    .subscribe((Intent t) ->
                                    startActivityForResult(t, StoreNavUtils.REQUEST_CODE_AGE_CONFIRMATION),
                            (Throwable error) -> {
                                // Any failure while getting the rules shows a connection error;
                                // doFinally has already removed the loader.
                                displayErrorDialog(getString(R.string.mobile___text___headertext___error),
                                        getString(R.string.mobile___android___connection___error));
                            },
                            () -> onLegalAgeConfirmed());

        }
    }

}
