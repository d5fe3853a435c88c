/*
 * Runs the first checkout screen. It shows the cart's slot, the store or delivery address, the
 * basket, the promo code entry and the payment and notification options. The cart comes from the
 * cart model, and the screen redraws whenever a cart update event arrives through the event bus.
 * Button presses are forwarded to the host activity through StepOneEvents. Submitting the order is
 * a two-step chain: reviewOrder validates the fields, forces a cart sync and sets
 * readyForNextStep. The next network cart update then turns into a checkoutOrder call, and its
 * completion event hands the order to the host. Invoice and minimum-spend checks run through two
 * ValidationField objects that are rebuilt whenever the user details change.
 */
package com.jalvirix.delhaize.common.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.CheckoutActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.UpdateDetailsActivity;
import com.jalvirix.delhaize.common.activities.navigation.PlusCardNavUtils;
import com.jalvirix.delhaize.common.adapters.ConfirmOrderRVAdapter;
import com.jalvirix.delhaize.common.event.EmptyBasketEvent;
import com.jalvirix.delhaize.common.event.SwitchServiceToBookSlotEvent;
import com.jalvirix.delhaize.common.fragments.dialogs.ConfirmationDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.CopyToListDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.lists.CopyToEntry;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.OrderModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.cart.DeliveryAddress;
import com.jalvirix.delhaize.common.network.api.model.cart.GrocerySlot;
import com.jalvirix.delhaize.common.network.api.model.user.OrderDetail;
import com.jalvirix.delhaize.common.network.api.model.user.Payment;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.cart.ApplyPromoCodeCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CheckoutOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.network.otto.cart.VatStatusErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.orders.GetOrderDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.olp.network.model.CheckoutOrder;
import com.jalvirix.delhaize.common.tracking.OrderTrackInfo;
import com.jalvirix.delhaize.common.utils.AddressUtils;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.validation.Validator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.ValidationField;
import com.jalvirix.delhaize.common.validation.fast_and_easy.validator.BaseInvoiceInfoValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.validator.CompanyInvoiceInfoValidator;
import com.jalvirix.delhaize.common.views.CollectionDetailsView;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CheckoutStepOneFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = CheckoutStepOneFragment.class.getSimpleName();
    private static final String SAVE_TO_LIST_TAG = "CopyToListDialogFragmentTag";
    private static final String EMPTY_BASKET_CONFIRMATION_TAG = "empty_basket_confirmation_tag";
    private static final String DIALOG_TAG_SMS_NO_MOBILE = "sms_no_mobile";

    /**
     * Host activity callbacks, set in onAttach only when the activity implements the interface.
     * Otherwise it stays null, and the slot and store buttons then do nothing.
     */
    private StepOneEvents stepOneEvents;
    private final boolean reviewClicked = false;
    /**
     * Links reviewOrder to updateCartFromNetworkComplete. While true, the next network cart update
     * starts the checkout instead of redrawing the screen. A VAT status error clears it.
     */
    private boolean readyForNextStep;

    private CheckBox smsAlertCheckbox;
    private CheckBox invoiceCheckbox;
    private EditText promoEditText;

    private EditText abPlusVouchers;
    private EditText otherVouchers;
    private EditText empties;
    /**
     * Cart shown on screen. loadData fills it from the cart model only when it is null; after
     * that, only setCart replaces it.
     */
    private Cart mCart;
    /**
     * Logged-in user, or null until the user details event arrives. The SMS checkbox state and the
     * choice of invoice validator both depend on it.
     */
    private User user;
    private CheckBox checkboxPaymentTypeCard;
    private CheckBox checkboxPaymentTypeCash;
    private CheckBox checkboxPaymentTypeCoupon;
    private TextView collectionTime;
    private TextView collectionDate;
    private Button saveToListButton;
    private NestedScrollView scrollview;
    private TextView paymentTypeError;
    private ViewGroup collectionInstructions;
    private Button emptyBasketButton;
    private ConfirmationDialogFragment emptyBasketConfirmationDialog;
    private RecyclerView basketList;
    private TextView collectionStoreName;
    private TextView collectionStoreAddress1;
    private TextView collectionStoreAddress2;
    private Button changeSlotButton;
    private Button changeStoreAddressButton;
    private Button changeDeliveryTypeButton;
    private Button applyPromoButton;
    private TextView promoTextViewError;
    Payment payment;
    private TextView serviceTitle;
    private ImageView imageOrderIcon;
    private LinearLayout extraPaymentField;
    private TextView deliveryInstructionDescription;
    private TextView instructionTitle;
    private TextView remainingTextInd;
    private LinearLayout mVariableWeightDisclaimer;
    private LinearLayout mSpecialActionDisclaimer;
    private LinearLayout deliveryInstructionsLayout;
    private CollectionDetailsView collectionDetailsView;

    /**
     * Checks the cart's minimum-spend flag. Its value is set just before each check in
     * allFieldsAreValid.
     */
    private ValidationField<Boolean> minimumSpentAmountValidator;
    /**
     * Checks the user's invoice address data. It is rebuilt by initInvoiceValidation, so it always
     * matches the current user type.
     */
    private ValidationField<User> invoiceInfoOnCheckedValidationField;

    public static CheckoutStepOneFragment getInstance() {
        CheckoutStepOneFragment checkoutStepOneFragment = new CheckoutStepOneFragment();

        return checkoutStepOneFragment;
    }

    /**
     * A host that does not implement StepOneEvents leaves stepOneEvents null, because the cast
     * exception is swallowed.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {

            stepOneEvents = (StepOneEvents) activity;
        } catch (ClassCastException e) {
        }
    }

    /**
     * Drops the host reference so the fragment keeps no link to a detached activity.
     */
    @Override
    public void onDetach() {
        stepOneEvents = null;
        super.onDetach();
    }

    /**
     * Inflates the layout, reads the cached user or requests it, wires the views and builds the
     * validators. initialiseViews runs before initInvoiceValidation. The invoice checkbox listener
     * reads the validation field only when it fires, so the field just has to exist before the
     * first tap.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout_step_1, container, false);
        // Any touch on the root view hides the soft keyboard.
        view.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtils.closeKeyboard(getActivity());
                // Returning false leaves the touch unconsumed, so normal touch handling continues
                // after the keyboard closes.
                return false;
            }
        });


        // Reads the user the model already holds. On a first visit this can be null.
        UserModel userModel = ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(UserModel.class);
        user = userModel.getRetrievedUser();
        // The user may not be loaded yet. userDetailsComplete stores the user and updates the SMS
        // checkbox and the invoice validation when the details arrive.
        if (user == null) {
            userModel.requestUserDetails();
        }


        initialiseViews(view);

        ((BaseDelhaizeApplication) getActivity().getApplication()).getFontManager().setFont(view);

        initInvoiceValidation();


        return view;
    }

    /**
     * Validates the invoice data the moment the box is ticked, so a user with incomplete details
     * is told at once rather than at review time. Unticking runs no check. No listener is set when
     * the invoice option is off.
     */
    private void initInvoiceOnCheckedListener() {
        if (DelhaizeModule.hasInvoiceField(BaseDelhaizeApplication.getInstance())) {
            invoiceCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    invoiceInfoOnCheckedValidationField.setValue(user);
                    invoiceInfoOnCheckedValidationField.checkAndMarkField();
                }
            });
        }
    }

    /**
     * Chooses the company validator for business users and the base validator otherwise.
     * Country-specific flags decide which extra fields the company check requires. A user not yet
     * loaded gets the base validator; userDetailsComplete runs this again once the user arrives.
     */
    protected void initInvoiceValidation() {
        Validator<User> invoiceInfoValidator;
        // A null user counts as a non-business user, so the address error text and the base
        // validator are chosen.
        final boolean isBusinessUser = user != null && user.isBusiness();
        final boolean hasRegionCityFields = DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance());
        String errorInvoiceInfo = getString(isBusinessUser ? R.string.please___fill___in___your___company___address : R.string.please___fill___in___your___address);

        if (isBusinessUser) {
            boolean hasCountrySpecificFields = DelhaizeModule.hasRomaniaBusinessFields(getContext()) || DelhaizeModule.hasSerbiaAdditionalRegistrationFields(getContext());
            boolean hasVatNumberValidation = DelhaizeModule.hasVATValidation(getContext());
            invoiceInfoValidator = new CompanyInvoiceInfoValidator(errorInvoiceInfo, hasRegionCityFields
                    , hasCountrySpecificFields, hasVatNumberValidation);
        } else {
            invoiceInfoValidator = new BaseInvoiceInfoValidator(errorInvoiceInfo, hasRegionCityFields);
        }

        // When the invoice data fails, an error dialog is shown whose action opens the
        // update-details screen for a result. onActivityResult then re-checks the refreshed user.
        invoiceInfoOnCheckedValidationField = new ValidationField.Builder<User>()
                .setValidator(invoiceInfoValidator)
                .setOnInvalidCallback(message -> {
                    displayErrorDialogAndExit(getString(R.string.mobile___text___headertext___error), message,
                            () -> startActivityForResult(UpdateDetailsActivity.getFromCheckoutIntent(getContext()),
                                    CheckoutActivity.REQUEST_CODE_UPDATE_DETAILS));
                    // Leaves the invoice box ticked after the failure message.
                    invoiceCheckbox.setChecked(true);
                })
                .setOnValidCallback(() -> {
                })
                .build();

        // The validator passes the boolean through unchanged. True, meaning the minimum was
        // reached, is valid.
        minimumSpentAmountValidator = new ValidationField.Builder<Boolean>()
                .setValidator(new Validator<Boolean>() {
                    @Override
                    public boolean isValid(Boolean value) {
                        return value;
                    }

                    @Nullable
                    @Override
                    public String getErrorMessage() {
                        // The minimum amount is cast to int for the message, which drops the
                        // decimals. For example, 49.99 is shown as 49.
                        return getString(R.string.mobile___checkout___minimum___spend___amount___is___not___reached___error, String.valueOf((int) mCart.getMinimumSpendAmount()));
                    }
                })
                .setOnValidCallback(() -> {
                })
                .setOnInvalidCallback(message -> {
                    // Closes any loading dialog left open by reviewOrder before the error is
                    // shown, so the two dialogs do not stack.
                    dismissLoadingDialogFragment();
                    displayErrorDialog(getString(R.string.mobile___text___headertext___error), message);
                })
                .build();
    }

    /**
     * Only the update-details request code is handled. The user is re-read from the model and the
     * invoice check runs again, whatever the result code, so cancelling the screen still
     * re-validates the old data.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CheckoutActivity.REQUEST_CODE_UPDATE_DETAILS) {
            UserModel userModel = ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(UserModel.class);
            user = userModel.getRetrievedUser();

            // Uses the validation field as it stands. It is not rebuilt here, so if the user
            // changed between business and private, the validator type stays as it was built.
            invoiceInfoOnCheckedValidationField.setValue(user);
            invoiceInfoOnCheckedValidationField.checkAndMarkField();
        }
    }

    /**
     * Looks up every view, sets visibility from boolean resources and feature flags, and attaches
     * click handlers. It ends by drawing the cart with loadData. The coupon checkbox gets no click
     * listener, so only order details can tick it.
     */
    private void initialiseViews(View view) {
        collectionInstructions = (ViewGroup) view.findViewById(R.id.checkout_step_1_collection_instructions_component);
        // A boolean resource decides whether the collection instructions block is shown.
        boolean isCollectionInstructionsVisible = getResources().getBoolean(R.bool.checkout_step_1_collection_instructions_component);
        if (isCollectionInstructionsVisible) {
            collectionInstructions.setVisibility(View.VISIBLE);
        } else {
            collectionInstructions.setVisibility(View.GONE);
        }

        smsAlertCheckbox = (CheckBox) view.findViewById(R.id.step_1_sms_alert_check_box);

        invoiceCheckbox = (CheckBox) view.findViewById(R.id.step_1_invoice_check_box);
        initInvoiceOnCheckedListener();
        invoiceCheckbox.setVisibility(DelhaizeModule.hasInvoiceField(BaseDelhaizeApplication.getInstance()) ? View.VISIBLE : View.GONE);

        if (DelhaizeModule.hasSMSAlert(getActivity())) {
            smsAlertCheckbox.setVisibility(View.VISIBLE);
        } else {
            smsAlertCheckbox.setVisibility(View.GONE);
        }

        // Runs after the SMS checkbox is found. user may still be null here, which leaves the box
        // unticked until userDetailsComplete updates it.
        setSmsAlertCheckboxStatus();

        changeSlotButton = (Button) view.findViewById(R.id.step_1_collection_change_slot_btn);

        changeStoreAddressButton = (Button) view.findViewById(R.id.step_1_collection_change_store_btn);

        changeDeliveryTypeButton = (Button) view.findViewById(R.id.button_change_delivery_type);
        applyPromoButton = (Button) view.findViewById(R.id.apply_promo_button);
        collectionTime = (TextView) view.findViewById(R.id.step_1_time_details);
        collectionDate = (TextView) view.findViewById(R.id.step_1_date_details);
        collectionStoreName = (TextView) view.findViewById(R.id.step_1_address_line1);
        collectionStoreAddress1 = (TextView) view.findViewById(R.id.step_1_address_line2);
        collectionStoreAddress2 = (TextView) view.findViewById(R.id.step_1_address_line3);
        promoEditText = (EditText) view.findViewById(R.id.promo_entry_edittext);
        promoTextViewError = (TextView) view.findViewById(R.id.apply_promo_error_textview);
        serviceTitle = (TextView) view.findViewById(R.id.collection_store_title);
        imageOrderIcon = view.findViewById(R.id.imageview_order_fulfilment_icon);

        extraPaymentField = (LinearLayout) view.findViewById(R.id.step_1_extra_payment_layout);
        extraPaymentField.setVisibility(View.GONE);
        deliveryInstructionDescription = view.findViewById(R.id.step_1_address_edit_instruction);
        instructionTitle = view.findViewById(R.id.step_1_instruction_title);
        remainingTextInd = view.findViewById(R.id.step_1_character_remaining_tv);

        paymentTypeError = (TextView) view.findViewById(R.id.step_1_payment_type_error);

        mVariableWeightDisclaimer = view.findViewById(R.id.variable_weight_disclaimer_layout);
        mSpecialActionDisclaimer = view.findViewById(R.id.special_action_disclaimer_layout);
        deliveryInstructionsLayout = view.findViewById(R.id.step_1_delivery_instruction_layout);

        checkboxPaymentTypeCard = (CheckBox) view.findViewById(R.id.step_1_payment_type_card);
        checkboxPaymentTypeCash = (CheckBox) view.findViewById(R.id.step_1_payment_type_cash);
        checkboxPaymentTypeCoupon = (CheckBox) view.findViewById(R.id.step_1_payment_type_coupons);
        abPlusVouchers = (EditText) view.findViewById(R.id.step_1_number_vouchers);
        otherVouchers = (EditText) view.findViewById(R.id.step_1_number_other_vouchers);
        empties = (EditText) view.findViewById(R.id.step_1_number_empties);
        scrollview = (NestedScrollView) view.findViewById(R.id.step_1_scrollview);
        collectionDetailsView = view.findViewById(R.id.collection_details_view);
        basketList = (RecyclerView) view.findViewById(R.id.basket_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // The basket list sits inside the NestedScrollView. Auto-measuring and turning off its own
        // nested scrolling let it grow to full height and scroll with the page.
        linearLayoutManager.setAutoMeasureEnabled(true);
        basketList.setLayoutManager(linearLayoutManager);
        basketList.setNestedScrollingEnabled(false);
        emptyBasketButton = (Button) view.findViewById(R.id.empty_basket_button);
        saveToListButton = (Button) view.findViewById(R.id.save_list_btn);

        smsAlertCheckbox.setOnClickListener(this);
        changeSlotButton.setOnClickListener(this);
        changeStoreAddressButton.setOnClickListener(this);
        applyPromoButton.setOnClickListener(this);
        checkboxPaymentTypeCard.setOnClickListener(this);
        checkboxPaymentTypeCash.setOnClickListener(this);
        changeDeliveryTypeButton.setOnClickListener(this);

        // These buttons use lambdas instead of the shared onClick, so their ids have no branch
        // there.
        emptyBasketButton.setOnClickListener(v -> emptyBasket());
        saveToListButton.setOnClickListener(v -> saveToList());


        loadData();
    }

    /**
     * Copies the cart to a saved list
     */
    private void saveToList() {
        // Copies from the model's client cart, not from mCart, so it uses the model's latest
        // entries. An empty cart opens no dialog.
        CartModel cartModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(CartModel.class);
        CartEntry[] cartEntries = cartModel.getClientCart().getEntries();
        int numCartEntries = cartEntries.length;

        if (numCartEntries > 0) {
            CopyToEntry[] entriesToCopy = new CopyToEntry[numCartEntries];

            CopyToEntry copyToEntry;
            for (int i = 0; i < numCartEntries; ++i) {
                // Only the product code and quantity of each entry go to the list dialog.
                copyToEntry = new CopyToEntry(cartEntries[i].getProduct().getCode(), cartEntries[i].getQuantity());
                entriesToCopy[i] = copyToEntry;
            }

            DialogFragment copyToListDialogFragment = CopyToListDialogFragment.newInstance(entriesToCopy);
            copyToListDialogFragment.show(getFragmentManager(), SAVE_TO_LIST_TAG);
        }
    }

    /**
     * Asks for confirmation before clearing the basket. On confirm, every entry is removed
     * locally, a delayed sync is started, EmptyBasketEvent is posted and the app returns to the
     * home screen.
     */
    private void emptyBasket() {
        emptyBasketConfirmationDialog = ConfirmationDialogFragment.newInstance(
                getActivity().getString(R.string.mobile___text___empty___confirmation___title),
                getActivity().getString(R.string.mobile___text___empty___confirmation___paragraph),
                getActivity().getString(R.string.mobile___proceed),
                getActivity().getString(R.string.mobile___text___button___cancel),
                EMPTY_BASKET_CONFIRMATION_TAG);

        // Not cancelable, so the dialog can only end through one of its two buttons.
        emptyBasketConfirmationDialog.setCancelable(false);
        emptyBasketConfirmationDialog.setConfirmationDialogListener(new ConfirmationDialogFragment.OnConfirmationDialogListener() {
            @Override
            public void onPositiveConfirmationSelected(String tag) {
                emptyBasketConfirmationDialog.dismiss();
                CartModel cartModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(CartModel.class);
                CartEntry[] entries = cartModel.getClientCart().getEntries();

                // Entries come from the model's client cart at the moment of confirmation, and
                // each one is removed from the temporary cart before the sync is launched.
                for (CartEntry entry : entries) {
                    cartModel.removeItemFromTempCart(entry);
                }

                cartModel.launchDelayedSync();
                BusProvider.getInstance().post(new EmptyBasketEvent());

                finishActivityAndGoHome();
            }

            @Override
            public void onCancelConfirmationSelected(String tag) {
                emptyBasketConfirmationDialog.dismiss();
            }
        });

        emptyBasketConfirmationDialog.show(getChildFragmentManager(), EMPTY_BASKET_CONFIRMATION_TAG);
    }

    /**
     * The NEW_TASK and CLEAR_TASK flags start the home screen as a new task on top of an emptied
     * one. Back cannot return to checkout.
     */
    private void finishActivityAndGoHome() {
        Intent intent = new Intent(getContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Draws the cart on screen. With a slot it fills the date, time and service details, and it
     * asks for order details when the checkout activity has an order number. Without a slot it
     * blanks the address and time fields. Both cases rebuild the basket list, the summary and the
     * disclaimers.
     */
    private void loadData() {
        // Only the first call reads the model. setCart sets mCart before calling here, so its cart
        // is kept.
        if (mCart == null) {
            CartModel cartModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(CartModel.class);
            mCart = cartModel.getClientCart();
        }

        GrocerySlot grocerySlot = mCart.getGrocerySlot();
        if (grocerySlot != null) {
            setSlotDate(grocerySlot);
            setSlotTime(grocerySlot);
            setServiceDetails();

            OrderModel orderModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(OrderModel.class);
            String orderNumber = ((CheckoutActivity) getActivity()).getOrderNumber();
            // An empty or null order number requests nothing. A non-empty one makes the result
            // arrive in onOrderDetailsRetrieved, which pre-fills the form.
            if (!TextUtils.isEmpty(orderNumber)) {
                orderModel.getOrderDetails(orderNumber);
            }
        } else {
            collectionStoreName.setText("");
            collectionStoreAddress1.setText("");
            collectionStoreAddress2.setText("");
            collectionDate.setText("");
            collectionTime.setText("");
        }

        boolean hasLinkedCard = PlusCardNavUtils.linkedLoyaltyCardExists();

        // A new adapter is built on each load, so every cart update redraws the whole basket. The
        // linked loyalty card flag changes how entries and the summary are shown.
        basketList.setAdapter(new ConfirmOrderRVAdapter(Arrays.asList(mCart.getEntries()), hasLinkedCard));
        collectionDetailsView.loadCart(mCart, hasLinkedCard);

        setVariableWeightDisclaimer();
        setSpecialActionDisclaimer();
    }

    /**
     * Fills the form from a fetched order, on the UI thread because it writes to views. A null
     * order detail changes nothing.
     */
    @Subscribe
    public void onOrderDetailsRetrieved(final GetOrderDetailsCompleteEvent completeEvent) {
        final OrderDetail orderDetail = completeEvent.getOrderDetail();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (orderDetail != null) {
                    if (!TextUtils.isEmpty(orderDetail.getComment())) {
                        deliveryInstructionDescription.setText(orderDetail.getComment());

                    }
                    // A zero or negative count leaves the field as it is. For example, 0 vouchers
                    // keeps whatever the user typed, while 3 writes "3".
                    if (orderDetail.getAbPlusVoucher() > 0) {
                        abPlusVouchers.setText(String.valueOf(orderDetail.getAbPlusVoucher()));
                    }
                    if (orderDetail.getCoupons() > 0) {
                        otherVouchers.setText(String.valueOf(orderDetail.getCoupons()));
                    }
                    if (orderDetail.getEmpties() > 0) {
                        empties.setText(String.valueOf(orderDetail.getEmpties()));
                    }

                    // Each checkbox mirrors whether its payment code is in the list. Cash and card
                    // are set separately here, so both can end up ticked, unlike a manual click.
                    if (orderDetail.getPaymentTypes() != null) {
                        List<String> paymentTypes = orderDetail.getPaymentTypes();

                        checkboxPaymentTypeCash.setChecked(paymentTypes.contains("CASH"));
                        checkboxPaymentTypeCard.setChecked(paymentTypes.contains("CARD"));
                        checkboxPaymentTypeCoupon.setChecked(paymentTypes.contains("COUPONS"));
                    }

                }
            }
        });

    }

    /**
     * Shows the variable-weight note when at least one entry has a product priced per "kilogram".
     * A null or empty entry array, or missing product or price data, counts as no match.
     */
    private void setVariableWeightDisclaimer() {
        boolean showDisclaimer = false;

        if (mCart.getEntries() != null && mCart.getEntries().length > 0) {
            for (CartEntry entry : mCart.getEntries()) {
                // Each null check guards the next call in the chain. The loop stops at the first
                // kilogram entry.
                if (entry.getProduct() != null
                        && entry.getProduct().getPrice() != null
                        && entry.getProduct().getPrice().getUnitCode() != null
                        && entry.getProduct().getPrice().getUnitCode().equals("kilogram")) {
                    showDisclaimer = true;
                    break;
                }
            }
        }

        if (showDisclaimer) {
            mVariableWeightDisclaimer.setVisibility(View.VISIBLE);
        } else {
            mVariableWeightDisclaimer.setVisibility(View.GONE);
        }
    }

    /**
     * The note appears only when the special-actions feature is on and the cart has more than zero
     * special-action items.
     */
    private void setSpecialActionDisclaimer() {
        if (DelhaizeModule.hasSpecialActions(getActivity())) {
            if (mCart.getSpecialActionsQuantity() > 0) {
                mSpecialActionDisclaimer.setVisibility(View.VISIBLE);
            } else {
                mSpecialActionDisclaimer.setVisibility(View.GONE);
            }
        } else {
            mSpecialActionDisclaimer.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the slot date into milliseconds and formats it with the weekday and no year, in the
     * time zone named by a string resource. The shown day is therefore the server's date, not the
     * device's.
     */
    private void setSlotDate(GrocerySlot grocerySlot) {

        Long milliseconds = DateUtils.toDateMillis(getActivity(), grocerySlot.getDate());

        Calendar slotDate = Calendar.getInstance();
        slotDate.setTimeInMillis(milliseconds);
        String date = DateUtils.toFormattedStringWithDayOfTheWeekWithoutYear(getActivity(), slotDate.getTimeInMillis(), getString(R.string.client_display_server_time_zone));

        this.collectionDate.setText(date);
    }

    /**
     * A null time range leaves the time text as it was, because there is no else branch.
     */
    private void setSlotTime(GrocerySlot grocerySlot) {
        String timeSlot = grocerySlot.getSlotTimeRangeFmt();

        if (timeSlot != null) {
            String formattedTime = String.format("%s %s", getString(R.string.mobile___timeslot___book___confirmation___between), timeSlot);
            collectionTime.setText(formattedTime);
        }
    }

    /**
     * With both services enabled, the dispatch type picks the layout. A type that is neither
     * CLICK_AND_COLLECT nor HOME_DELIVERY changes nothing. With only one service, the switch
     * button is hidden and that service's layout is shown. With none, nothing is drawn.
     */
    private void setServiceDetails() {

        if (DelhaizeModule.hasPickUpStore(getActivity()) && DelhaizeModule.hasHomeDelivery(getActivity())) {
            if ("CLICK_AND_COLLECT".equals(mCart.getDispatchType())) {
                displayUiWithCollection();
            }
            if ("HOME_DELIVERY".equals(mCart.getDispatchType())) {
                displayUiWithHD();
            }
        } else if (DelhaizeModule.hasPickUpStore(getActivity())) {
            changeDeliveryTypeButton.setVisibility(View.GONE);
            displayUiWithCollection();
        } else if (DelhaizeModule.hasHomeDelivery(getActivity())) {
            changeDeliveryTypeButton.setVisibility(View.GONE);
            displayUiWithHD();
        }
    }

    /**
     * Shows the collection point from the slot, sets the pick-up title, icon and button texts, and
     * hides the instruction title, field and counter.
     */
    private void displayUiWithCollection() {
        String storeName = mCart.getGrocerySlot().getCollectionPointName();
        String storeAddress1 = mCart.getGrocerySlot().getCollectionPointStreet();
        String storeAddress2 = mCart.getGrocerySlot().getCollectionPointTown();

        collectionStoreName.setVisibility(View.VISIBLE);
        collectionStoreName.setText(storeName);
        collectionStoreAddress1.setText(storeAddress1);
        collectionStoreAddress2.setText(storeAddress2);
        serviceTitle.setText(R.string.mobile___basket___delivery___slot___label);
        changeDeliveryTypeButton.setText(R.string.mobile___serviceselection___switch_to_delivery);
        imageOrderIcon.setImageResource(R.drawable.ic_order_pick_up);

        changeStoreAddressButton.setText(R.string.mobile___basket___page___dropdown___collectionpointstore);
        // The instruction views are hidden for collection, yet their title, empty text and watcher
        // are still set.
        instructionTitle.setVisibility(View.GONE);
        deliveryInstructionDescription.setVisibility(View.GONE);
        remainingTextInd.setVisibility(View.GONE);

        instructionTitle.setText(R.string.mobile___checkout___collection___instruction___title);
        deliveryInstructionDescription.setText("");

        // Keeps the remaining-character text up to date as the field changes. It adds a new
        // watcher on each call and does not replace the old ones.
        deliveryInstructionDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The isAdded check stops getString and getResources from running after the
                // fragment has left its activity.
                if (CheckoutStepOneFragment.this.isAdded()) {
                    remainingTextInd.setText(String.format(getString(R.string.mobile___hd___remaining_character_str),
                            String.valueOf(getResources().getInteger(R.integer.max_delivery_instruction_length) - s.toString().length())));
                }
            }
        });

    }

    /**
     * Shows the cart's delivery address. An empty nickname hides the name line, and the second
     * line uses town plus region or town plus postcode depending on the region and city feature
     * flag.
     */
    private void displayUiWithHD() {
        DeliveryAddress deliveryAddress = mCart.getDeliveryAddress();

        String name = deliveryAddress.getAddressNickName();
        String address1 = AddressUtils.getStreetAndNumber(deliveryAddress);
        String comment = deliveryAddress.getDeliveryInstructions();
        if (TextUtils.isEmpty(name)) {
            collectionStoreName.setVisibility(View.GONE);
        } else {
            collectionStoreName.setVisibility(View.VISIBLE);
            collectionStoreName.setText(name);
        }

        collectionStoreAddress1.setText(address1);
        // Markets with region and city fields show town and region. Others show town and postcode.
        if (DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance())) {
            collectionStoreAddress2.setText(AddressUtils.getTownAndRegion(deliveryAddress));
        } else
            collectionStoreAddress2.setText(AddressUtils.getTownAndPostCode(deliveryAddress));
        serviceTitle.setText(R.string.mobile___basket___delivery___slot___delivery_label);
        imageOrderIcon.setImageResource(R.drawable.ic_order_home_delivery);
        changeDeliveryTypeButton.setText(R.string.mobile___serviceselection___switch_to_collection);
        changeStoreAddressButton.setText(R.string.mobile___basket___page___dropdown___changeaddress);
        // A saved delivery instruction fills the field and shows the instruction block. An empty
        // one leaves the block as the layout set it.
        if (!TextUtils.isEmpty(comment)) {
            deliveryInstructionsLayout.setVisibility(View.VISIBLE);
            deliveryInstructionDescription.setText(comment);
        }
        remainingTextInd.setVisibility(View.VISIBLE);

        instructionTitle.setText(R.string.mobile___checkout___order_instruction_driver);
        deliveryInstructionDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                remainingTextInd.setText(String.format(getString(R.string.mobile___hd___remaining_character_str),
                        String.valueOf(getResources().getInteger(R.integer.max_delivery_instruction_length) - s.toString().length())));
            }
        });
        // Sets the counter once now, because the watcher fires only on later edits. Remaining
        // characters are the limit minus the current length: with a limit of 200 and a
        // 35-character comment, the counter shows 165.
        if (Utils.isEmpty(deliveryInstructionDescription.getText().toString())) {
            remainingTextInd.setText(String.format(getString(R.string.mobile___hd___remaining_character_str),
                    String.valueOf(getResources().getInteger(R.integer.max_delivery_instruction_length))));
        } else {
            remainingTextInd.setText(String.format(getString(R.string.mobile___hd___remaining_character_str),
                    String.valueOf(getResources().getInteger(R.integer.max_delivery_instruction_length) - deliveryInstructionDescription.getText().toString().length())));
        }

    }

    /**
     * Handles clicks for the views registered in initialiseViews. The id chooses the action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.step_1_sms_alert_check_box) {
            // Only when the user's saved setting has SMS alerts off does ticking the box need a
            // mobile number check.
            if (user != null && !user.isSmsAlert()) {
                checkIfUserHasMobileSaved();
            }
        } else if (id == R.id.step_1_collection_change_slot_btn) {
            if (stepOneEvents != null) {
                // The dispatch type chooses between the collection callback and the home-delivery
                // callback only when both services are enabled. Otherwise the single enabled
                // service decides.
                if (DelhaizeModule.hasHomeDelivery(getActivity()) && DelhaizeModule.hasPickUpStore(getActivity())) {
                    if ("CLICK_AND_COLLECT".equals(mCart.getDispatchType())) {
                        stepOneEvents.onChangeSlotClicked();
                    } else if ("HOME_DELIVERY".equals(mCart.getDispatchType())) {
                        stepOneEvents.onChangeAddressSlotClicked();
                    }
                } else if (DelhaizeModule.hasPickUpStore(getActivity())) {
                    stepOneEvents.onChangeSlotClicked();
                } else if (DelhaizeModule.hasHomeDelivery(getActivity())) {
                    stepOneEvents.onChangeAddressSlotClicked();
                }
            }
        } else if (id == R.id.step_1_collection_change_store_btn) {
            if (stepOneEvents != null) {
                // Same branching as the slot button, but it calls the store or address callbacks
                // instead of the slot ones.
                if (DelhaizeModule.hasHomeDelivery(getActivity()) && DelhaizeModule.hasPickUpStore(getActivity())) {
                    if ("CLICK_AND_COLLECT".equals(mCart.getDispatchType())) {
                        stepOneEvents.onChangeStoreClicked();
                    } else if ("HOME_DELIVERY".equals(mCart.getDispatchType())) {
                        stepOneEvents.onChangeAddressClicked();
                    }
                } else if (DelhaizeModule.hasPickUpStore(getActivity())) {
                    stepOneEvents.onChangeStoreClicked();
                } else if (DelhaizeModule.hasHomeDelivery(getActivity())) {
                    stepOneEvents.onChangeAddressClicked();
                }
            }
        } else if (id == R.id.apply_promo_button) {
            onApplyPromoCodeClick();
        } else if (id == R.id.step_1_payment_type_cash) {
            // Cash and card exclude each other. Clicking one unticks the other and hides the
            // payment error.
            paymentTypeError.setVisibility(View.INVISIBLE);
            checkboxPaymentTypeCard.setChecked(false);
        } else if (id == R.id.step_1_payment_type_card) {
            paymentTypeError.setVisibility(View.INVISIBLE);
            checkboxPaymentTypeCash.setChecked(false);
        } else if (id == R.id.button_change_delivery_type) {
            onChangeDeliveryTypeClick();
        }
    }

    private void onChangeDeliveryTypeClick() {
        // Asks the booking flow to switch to the other service. Any dispatch type other than
        // CLICK_AND_COLLECT, including null, switches to CLICK_AND_COLLECT.
        if ("CLICK_AND_COLLECT".equals(mCart.getDispatchType())) {
            BusProvider.getInstance().post(new SwitchServiceToBookSlotEvent("HOME_DELIVERY"));
        } else {
            BusProvider.getInstance().post(new SwitchServiceToBookSlotEvent("CLICK_AND_COLLECT"));
        }
    }

    /**
     * The code is trimmed, so input of only spaces applies nothing. Otherwise a loading dialog is
     * shown, and onPromotionAplied closes it when the result arrives.
     */
    private void onApplyPromoCodeClick() {
        String promotionCode = getPromoCode();
        if (promotionCode.length() > 0) {
            displayLoadingDialog(getString(R.string.mobile___applying_promo_code));
            CartModel cartModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(CartModel.class);
            cartModel.applyPromotion(promotionCode);
        }
    }

    private String getPromoCode() {
        return promoEditText.getText().toString().trim();
    }

    /**
     * Called by the host to submit step one. Invalid fields show the payment error and scroll to
     * it. Valid fields with a host attached show a loading dialog, force a cart sync and set
     * readyForNextStep, so the sync's result starts the checkout.
     */
    public void reviewOrder() {

        if (allFieldsAreValid()) {
            if (stepOneEvents != null) {
                displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
                // The sync reply arrives as UpdateCartFromNetworkEvent, which
                // updateCartFromNetworkComplete turns into the checkout request.
                CartModel cartModel = BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
                cartModel.forceClientCartSync();
                readyForNextStep = true;
            }
        } else {
            // Shown for any failed validation, not only for payment-type problems.
            paymentTypeError.setVisibility(View.VISIBLE);
            focusOnErrorView();
        }
    }

    /**
     * Cancels the pending checkout, so the next cart update only redraws the screen.
     */
    @Subscribe
    public void onVatStatusError(VatStatusErrorEvent errorEvent) {
        readyForNextStep = false;
    }

    /**
     * When the box has just been ticked and the user has no mobile number, whether null or empty,
     * the box is unticked again and a dialog explains the missing number.
     */
    private void checkIfUserHasMobileSaved() {
        boolean smsAlertsChecked = smsAlertCheckbox.isChecked();
        if (smsAlertsChecked && user != null) {
            if (user.getMobileNumber() == null || "".equals(user.getMobileNumber())) {
                smsAlertCheckbox.setChecked(false);
                DelhaizeBasicDialogFragment dialog
                        = DelhaizeBasicDialogFragment.getInstance(null, getString(R.string.mobile___checkout___sms___accountupdate));
                dialog.setPositiveButtonOnClickListener(v -> dialog.dismiss());

                dialog.show(getFragmentManager(), DIALOG_TAG_SMS_NO_MOBILE);
            }
        }
    }

    /**
     * A null user leaves the box unticked.
     */
    private void setSmsAlertCheckboxStatus() {
        if (user != null && user.isSmsAlert()) {
            smsAlertCheckbox.setChecked(true);
        } else {
            smsAlertCheckbox.setChecked(false);
        }
    }

    private void showAppliedPromocodeSuccess(String promoCode) {
        ViewUtils.setSucessBackgroundOnEditText(promoEditText);
        promoTextViewError.setVisibility(View.VISIBLE);
        promoTextViewError.setText(getString(R.string.mobile___order___pagepromotioncodesuccess, promoCode));
        promoTextViewError.setTextColor(getResources().getColor(R.color.green));
    }

    /**
     * The ALREADY_APPLIED status gets its own message. Any other status, including null, shows the
     * general failure text.
     */
    private void showAppliedPromocodeError(String promoCode, String status) {
        ViewUtils.setErrorBackgroundOnEditText(promoEditText);
        promoTextViewError.setVisibility(View.VISIBLE);
        if ("ALREADY_APPLIED".equals(status))
            promoTextViewError.setText(getString(R.string.mobile___order___pagepromotioncodeappliedfail, promoCode));
        else
            promoTextViewError.setText(getString(R.string.mobile___order___pagepromotioncodefail, promoCode));
        promoTextViewError.setTextColor(getResources().getColor(R.color.red));
    }

    /**
     * Stores the fetched user, then refreshes the SMS box and rebuilds both validators. This picks
     * the business or private invoice validator once the user is known.
     */
    @Subscribe
    public void userDetailsComplete(final GetUserDetailsCompleteEvent userDetailsComplete) {
        getActivity().runOnUiThread(() -> {
            user = userDetailsComplete.getUser();
            setSmsAlertCheckboxStatus();
            initInvoiceValidation();
        });
    }

    /**
     * Shows the promo result for the code currently typed. If the event is for that code it is
     * used directly. Otherwise the cart model's stored response for the typed code is used, which
     * covers a user who edited the field while the request ran.
     */
    @Subscribe
    public void onPromotionAplied(final ApplyPromoCodeCompleteEvent completeEvent) {
        getActivity().runOnUiThread(() -> {
            dismissLoadingDialogFragment();

            CartModel cartModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(CartModel.class);

            ApplyPromoCodeCompleteEvent response;
            String promoCode = getPromoCode();
            if (promoCode != null && promoCode.equals(completeEvent.getPromoCode())) {
                response = completeEvent;
            } else {
                response = cartModel.getApplyPromoCodeResponse(promoCode);
            }

            // On success the cart is re-synced so discounted prices show after the sync reply. On
            // failure the status comes from the received event, even when the response was looked
            // up for another code.
            if (response != null && response.isApplySuccess()) {
                cartModel.forceClientCartSync();
                showAppliedPromocodeSuccess(promoCode);
            } else if (completeEvent != null) {
                showAppliedPromocodeError(promoCode, completeEvent.getStatus());
            } else {
                showAppliedPromocodeError(promoCode, null);
            }
        });
    }

    /**
     * Runs on the UI thread because it reads and writes views. When a review is pending, this sync
     * reply starts the checkout with the current SMS and invoice choices, and the cart in the
     * event is not drawn. Otherwise the event's cart replaces the shown one.
     */
    @Subscribe
    public void updateCartFromNetworkComplete(final UpdateCartFromNetworkEvent completeEvent) {
        getActivity().runOnUiThread(() -> {
            if (readyForNextStep) {
                // The flag is cleared first, so a second cart update arriving later cannot start
                // another checkout.
                readyForNextStep = false;
                dismissLoadingDialogFragment();
                boolean smsAlertsChecked = smsAlertCheckbox.isChecked();
                boolean sendInvoice = invoiceCheckbox.isChecked();

                CartModel cartModel = BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
                cartModel.checkoutOrder(smsAlertsChecked, sendInvoice);
            } else {
                setCart(completeEvent.getCart());
            }
        });
    }

    /**
     * Any local cart update redraws the whole screen through setCart.
     */
    @Subscribe
    public void updateCartComplete(final UpdateCartCompleteEvent completeEvent) {
        getActivity().runOnUiThread(() -> {
            setCart(completeEvent.getCart());
        });
    }

    /**
     * The checkout request finished. The loading dialog closes, the SMS, invoice and instruction
     * text are packed into tracking info, and the host moves on with the returned order.
     */
    @Subscribe
    public void checkoutOrderComplete(final CheckoutOrderCompleteEvent event) {
        getActivity().runOnUiThread((() -> {
            dismissLoadingDialogFragment();
            boolean smsAlertsChecked = smsAlertCheckbox.isChecked();
            boolean invoiceChecked = invoiceCheckbox.isChecked();
            String comment = deliveryInstructionDescription.getText().toString();

            OrderTrackInfo trackInfo = new OrderTrackInfo.Builder().smsALert(smsAlertsChecked)
                    .invoice(invoiceChecked)
                    .comment(comment)
                    .build();
            stepOneEvents.proceedToNextStep(trackInfo, event.getCheckoutOrder());
        }));
    }

    /**
     * Only unknown errors tied to the checkout request are handled here. Errors from other
     * requests are left to other handlers.
     */
    @Subscribe
    public void unknownError(final UnknownErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, CheckoutOrderCompleteEvent.class)) {
            handleUnknownError(errorEvent);
        }
    }

    /**
     * Replaces the shown cart and redraws everything from it.
     */
    public void setCart(Cart cart) {
        mCart = cart;
        loadData();
    }

    private void focusOnErrorView() {
        // Posting defers the scroll until after the current message, so the error view just made
        // visible has been laid out before the scroll target is read.
        new Handler().post(() -> scrollview.smoothScrollTo(0, extraPaymentField.getBottom()));
    }

    /**
     * Runs the minimum-spend check when the feature is on, then the invoice check when the invoice
     * option is on and ticked. With neither active, the result is true.
     */
    public boolean allFieldsAreValid() {
        boolean isValid = true;

        // isValid is overwritten here rather than combined, which is fine because it is still the
        // initial true.
        if (DelhaizeModule.isMinimumSpendReachedCheckingEnabled(BaseDelhaizeApplication.getInstance())) {
            minimumSpentAmountValidator.setValue(mCart.isMinimumSpendReached());
            isValid = minimumSpentAmountValidator.checkAndMarkField();
        }

        if (DelhaizeModule.hasInvoiceField(BaseDelhaizeApplication.getInstance()) && invoiceCheckbox.isChecked()) {
            invoiceInfoOnCheckedValidationField.setValue(user);
            // The && short-circuits, so a failed minimum spend skips the invoice check and shows
            // only one error dialog.
            isValid = isValid && invoiceInfoOnCheckedValidationField.checkAndMarkField();
        }

        return isValid;
    }

    /**
     * Callbacks the host activity implements. The slot and store variants are used for collection
     * and the address variants for home delivery, and proceedToNextStep receives the finished
     * checkout order.
     */
    public interface StepOneEvents {

        void onChangeSlotClicked();

        void onChangeAddressClicked();

        void onChangeStoreClicked();

        void onChangeAddressSlotClicked();

        void proceedToNextStep(OrderTrackInfo orderTrackInfo, CheckoutOrder checkoutOrder);
    }
}
