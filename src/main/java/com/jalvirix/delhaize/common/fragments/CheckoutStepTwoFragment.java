/*
 * Runs the payment step of checkout. It shows the cart total and lets the user pay either online
 * by card, using a saved card from a spinner or a newly typed card, or offline with one of the
 * non-online payment methods in the checkout order. The checkout order has to be supplied through
 * setCheckoutOrder, or restored from saved state, before onCreateView runs, because the spinner
 * adapter and loadData read its payment methods and saved cards. The fields
 * isOnlinePaymentSelected and userSelectedNewCard are the shared state that
 * loadPaymentTypeBySelection reads to decide what is visible, and the click handlers flip them and
 * then redraw. When the host calls isFormValid and the input passes, setPayment builds a Payment
 * with encrypted card data and hands it to the activity through StepTwoCallback, while Otto
 * subscriptions turn place-order failures into error dialogs.
 */
package com.jalvirix.delhaize.common.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.adobe.mobile.Visitor;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.listeners.ExitFromCheckoutListener;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.user.Payment;
import com.jalvirix.delhaize.common.network.api.model.user.PaymentDetails;
import com.jalvirix.delhaize.common.network.otto.cart.NoSlotErrorEvent;
import com.jalvirix.delhaize.common.network.otto.cart.OrderEmptyCartErrorEvent;
import com.jalvirix.delhaize.common.network.otto.cart.OrderNotPassedThresholdErrorEvent;
import com.jalvirix.delhaize.common.network.otto.cart.PlaceOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.SlotTimedOutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.cart.StockIssueErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.olp.adapters.CardListSpinnerAdapter;
import com.jalvirix.delhaize.common.olp.adapters.OfflineModeAdapter;
import com.jalvirix.delhaize.common.olp.model.CardModel;
import com.jalvirix.delhaize.common.olp.network.model.Card;
import com.jalvirix.delhaize.common.olp.network.model.CheckoutOrder;
import com.jalvirix.delhaize.common.olp.network.model.PaymentMethod;
import com.jalvirix.delhaize.common.olp.views.CardPaymentView;
import com.jalvirix.delhaize.common.olp.views.CardTypesView;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.CardEncryptionUtils;
import com.jalvirix.delhaize.common.utils.CardTypeEnum;
import com.jalvirix.delhaize.common.utils.FieldValidation;
import com.jalvirix.delhaize.common.utils.PaymentCardUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.views.ReviewReservationHeader;
import com.jalvirix.delhaize.common.views.SecurityCodeView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Fragment for the second checkout step; it implements the common network error listener so
 * place-order failures can be routed to the shared error handlers.
 */
public class CheckoutStepTwoFragment extends BaseFragment implements CommonNetworkErrorEventsListener {
    /**
     * Bundle keys under which onSaveInstanceState stores the checkout order and cart, and
     * onCreateView reads them back.
     */
    private static final String KEY_CHECKOUT_ORDER = "com.jalvirix.delhaize_KEY_CHECKOUT_ORDER";
    private static final String KEY_CART = "com.jalvirix.delhaize_KEY_CART";
    private static final String TAG = CheckoutStepTwoFragment.class.getSimpleName();
    /**
     * The host activity, captured in onAttach; it receives every Payment built by setPayment.
     */
    private StepTwoCallback stepTwoCallback;

    private TextView mOfflinePaymentTypeError;
    /**
     * Starts on the online tab. The two tab click handlers set it, and loadData and
     * loadOfflinePaymentIndicator override it when only one kind of payment exists.
     */
    private boolean isOnlinePaymentSelected = true;
    private TextView mTotalPrice;
    private TextView mOnlinePaymentSelection;
    private TextView mOfflinePaymentSelection;

    private TextView olpInformation;
    private Cart mCart;

    private View vouchersLayout;
    private View mOfflinePaymentDetailLayout;
    private View mOnlinePaymentDetailLayout;
    private View mPaymentSelectionLayout;

    private ReviewReservationHeader mReviewReservationView;

    private CheckoutOrder checkoutOrder;
    private PaymentMethod currentPaymentMethodDetected;
    private Payment payment;

    private CardModel cardModel;
    /**
     * Flipped by the add-card / use-existing button; it only changes the UI when savedCardList is
     * non-empty, because otherwise the new-card form is shown anyway.
     */
    private boolean userSelectedNewCard = false;
    /**
     * Starts as an empty mutable list so the spinner adapter can be built in onCreateView;
     * loadData replaces it with a fixed-size list wrapping the order's saved cards.
     */
    private List<Card> savedCardList = new ArrayList<>();
    /**
     * Set only by loadOfflinePaymentIndicator when the order offers neither offline nor online
     * methods; while true, isFormValid always returns false.
     */
    private boolean noPaymentAvailable = false;
    /**
     * Grid position of the chosen offline mode, with -1 meaning none. It is kept outside the
     * adapter so a rebuilt adapter can restore the selection.
     */
    private int offlineModeSelectedPos = -1;
    private TextView offlinePaymentIndictor;
    private ExitFromCheckoutListener exitCheckoutListener;
    private SecurityCodeView securityCodeView;
    private CardPaymentView cardPaymentView;
    private CardTypesView cardTypesView;
    private ViewGroup paymentCardSpinnerLayout;
    private Spinner cardPaymentListSpinner;
    private CardListSpinnerAdapter cardListSpinnerAdapter;
    private ViewGroup addNewCardButtonLayout;
    private Button newCardOrListSwitch;
    private ViewGroup rememberCardLayout;
    private CheckBox saveCardOnAccount;
    private CheckBox checkoutAbPlusVouchers;
    private CheckBox checkoutOtherCoupons;
    private CheckBox checkoutEmpties;
    private RecyclerView offlineModeList;
    private OfflineModeAdapter adapter;
    /**
     * Offline-mode check used by isFormValid. When DelhaizeModule.needPaymentFieldCheck is false
     * it always passes; otherwise it fails while the adapter has no selected mode, and it toggles
     * the error label to match.
     */
    private FieldValidation offlineModeValidation = () -> {
        boolean valid = true;
        if (DelhaizeModule.needPaymentFieldCheck(getActivity())) {
            if (TextUtils.isEmpty(adapter.getSelectedOfflineMode())) {
                mOfflinePaymentTypeError.setVisibility(View.VISIBLE);
                valid = false;
            } else {
                mOfflinePaymentTypeError.setVisibility(View.GONE);
            }
        }
        return valid;
    };

    public static CheckoutStepTwoFragment newInstance() {
        CheckoutStepTwoFragment fragment = new CheckoutStepTwoFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps fields such as checkoutOrder, the card and tab choices and
        // offlineModeSelectedPos across configuration changes, while onCreateView still rebuilds
        // every view.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with IllegalStateException if the host cannot receive payment details.
        if (activity instanceof StepTwoCallback) {
            stepTwoCallback = (StepTwoCallback) activity;
        } else {
            throw new IllegalStateException(Activity.class.getSimpleName() + " must implement: " + StepTwoCallback.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_checkout_step_2, container, false);
        // Restores the order and cart written by onSaveInstanceState so loadData can redraw them.
        if (savedInstanceState != null) {
            checkoutOrder = savedInstanceState.getParcelable(KEY_CHECKOUT_ORDER);
            mCart = savedInstanceState.getParcelable(KEY_CART);
        }

        // Touching the background closes the soft keyboard. Returning false leaves the touch
        // unconsumed, so child views still get it.
        view.setOnTouchListener((v, event) -> {
            ViewUtils.closeKeyboard(getActivity());
            return false;
        });

        mTotalPrice = (TextView) view.findViewById(R.id.payment_page_total_price);
        mPaymentSelectionLayout = view.findViewById(R.id.payment_method_selection_layout);
        mOfflinePaymentDetailLayout = view.findViewById(R.id.offline_payment_details_layout);
        mOnlinePaymentDetailLayout = view.findViewById(R.id.online_payment_details_layout);

        securityCodeView = (SecurityCodeView) view.findViewById(R.id.security_code_view);
        cardPaymentView = (CardPaymentView) view.findViewById(R.id.card_payment_view);

        mOfflinePaymentTypeError = (TextView) view.findViewById(R.id.offline_payment_type_selection_error);
        offlinePaymentIndictor = (TextView) view.findViewById(R.id.offline_payment_indicator);


        cardTypesView = (CardTypesView) view.findViewById(R.id.card_type_view);
        paymentCardSpinnerLayout = (ViewGroup) view.findViewById(R.id.card_list_payment_layout);
        cardPaymentListSpinner = (Spinner) view.findViewById(R.id.payment_card_list_spinner);
        addNewCardButtonLayout = (ViewGroup) view.findViewById(R.id.new_card_switch_layout);
        newCardOrListSwitch = (Button) view.findViewById(R.id.add_new_card_button);
        rememberCardLayout = (ViewGroup) view.findViewById(R.id.remember_card_layout);
        saveCardOnAccount = (CheckBox) view.findViewById(R.id.save_card_checkbox);


        vouchersLayout = view.findViewById(R.id.checkout_vouchers_ab);
        checkoutAbPlusVouchers = (CheckBox) view.findViewById(R.id.checkout_ab_plus_vouchers);
        checkoutOtherCoupons = (CheckBox) view.findViewById(R.id.checkout_other_coupons);
        checkoutEmpties = (CheckBox) view.findViewById(R.id.checkout_empties);
        // The voucher and empties checkboxes appear only when showExtraPaymentField is true;
        // setPayment checks the same flag before reading them.
        vouchersLayout.setVisibility(DelhaizeModule.showExtraPaymentField(getContext()) ? View.VISIBLE : View.GONE);

        olpInformation = (TextView) view.findViewById(R.id.tv_olp_information);

        mOnlinePaymentSelection = (TextView) view.findViewById(R.id.online_payment_selection);

        mOnlinePaymentSelection.setOnClickListener((v) -> {
            // Clicks on the tab that is already selected are ignored, so the current layout is not
            // redrawn needlessly.
            if (!v.isSelected()) {
                isOnlinePaymentSelected = true;
                loadPaymentTypeBySelection();
            }
        });

        mOfflinePaymentSelection = (TextView) view.findViewById(R.id.offline_payment_selection);

        mOfflinePaymentSelection.setOnClickListener((v) -> {
            if (!v.isSelected()) {
                isOnlinePaymentSelected = false;
                loadPaymentTypeBySelection();
            }
        });

        // Toggles between the saved-card spinner and the new-card form, then redraws through
        // configueUiForOnlinePayment, which also relabels this button.
        newCardOrListSwitch.setOnClickListener((v) -> {
            userSelectedNewCard = !userSelectedNewCard;
            loadPaymentTypeBySelection();
        });


        // Built with the current saved-card list, which is empty on a first creation; loadData
        // pushes the order's saved cards into the adapter right after.
        cardListSpinnerAdapter = new CardListSpinnerAdapter(savedCardList, Arrays.asList(checkoutOrder.getPaymentMethods()));
        cardPaymentListSpinner.setAdapter(cardListSpinnerAdapter);
        cardPaymentListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onCardSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cardPaymentView.setTitleLabel(getString(R.string.mobile___payment___cards_details));

        // Called by the card number input whenever the detected card type changes; the detected
        // method is kept for setPayment and for the CVC visibility rule.
        cardPaymentView.setCardTypeDetectorListener(new CardPaymentView.CardTypeDetectionCallback() {
            @Override
            public void newCardTypeDetected(PaymentMethod paymentMethod) {
                currentPaymentMethodDetected = paymentMethod;
                // A null method means the typed number matches no accepted method, so the CVC
                // field is shown and treated as required with an unknown card type.
                if (paymentMethod == null) {
                    securityCodeView.setCurrentCardType(CardTypeEnum.UNKNOWN, true);
                    securityCodeView.setVisibility(View.VISIBLE);
                } else {
                    // CardTypeEnum.valueOf throws IllegalArgumentException unless the method code
                    // equals an enum constant name exactly.
                    securityCodeView.setCurrentCardType(CardTypeEnum.valueOf(paymentMethod.getAdyenPaymentMethodCode()), paymentMethod.isCvcRequired());
                    securityCodeView.setVisibility(paymentMethod.isCvcRequired() ? View.VISIBLE : View.GONE);
                }
            }
        });


        offlineModeList = (RecyclerView) view.findViewById(R.id.offline_payment_list);
        // The column count of the offline-mode grid comes from an integer resource, so it can
        // differ by screen configuration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.columns_offline_mode));
        offlineModeList.setLayoutManager(gridLayoutManager);

        // Order matters here. loadData may force the offline tab, the next call draws that choice,
        // and loadOfflinePaymentIndicator may then force online or hide everything when no method
        // of one or both kinds exists.
        loadData();
        loadPaymentTypeBySelection();
        loadOfflinePaymentIndicator();
        BaseDelhaizeApplication application = (BaseDelhaizeApplication) getActivity().getApplicationContext();
        application.getFontManager().setFont(view);

        // Reports the basket contents for tracking each time the view is built.
        trackBasket();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_CHECKOUT_ORDER, checkoutOrder);
        outState.putParcelable(KEY_CART, mCart);
        super.onSaveInstanceState(outState);
    }

    /**
     * Matches the chosen saved card's payment type against the order's accepted methods to set the
     * CVC card type. If no match is found, the card type is left unchanged, but CVC visibility
     * still follows the card's own cvcRequired flag.
     */
    private void onCardSelected(int position) {
        Card card = (Card) cardListSpinnerAdapter.getItem(position);
        PaymentMethod paymentMethod = PaymentCardUtils.findPaymentMethodFromDelhaizePaymentType(card.getPaymentMethod(), Arrays.asList(checkoutOrder.getPaymentMethods()));
        if (paymentMethod != null) {
            securityCodeView.setCurrentCardType(CardTypeEnum.valueOf(paymentMethod.getAdyenPaymentMethodCode()), card.getCvcRequired());
            securityCodeView.clearError();
        }
        securityCodeView.setVisibility(card.getCvcRequired() ? View.VISIBLE : View.GONE);
    }

    /**
     * Must be called before the view is created. It only stores the order and does not redraw an
     * existing view.
     */
    public void setCheckoutOrder(CheckoutOrder checkoutOrder) {
        this.checkoutOrder = checkoutOrder;
    }


    /**
     * Maps the tab choice to visibility. The online branch hands the details to
     * configueUiForOnlinePayment; the offline branch hides the online-only controls itself.
     */
    private void loadPaymentTypeBySelection() {
        if (isOnlinePaymentSelected) {
            mOnlinePaymentSelection.setSelected(true);
            mOfflinePaymentSelection.setSelected(false);
            mOfflinePaymentDetailLayout.setVisibility(View.GONE);
            mOnlinePaymentDetailLayout.setVisibility(View.VISIBLE);
            configueUiForOnlinePayment();
        } else {
            mOfflinePaymentSelection.setSelected(true);
            mOnlinePaymentSelection.setSelected(false);
            mOfflinePaymentDetailLayout.setVisibility(View.VISIBLE);
            mOnlinePaymentDetailLayout.setVisibility(View.GONE);
            addNewCardButtonLayout.setVisibility(View.GONE);
            rememberCardLayout.setVisibility(View.GONE);
            olpInformation.setVisibility(View.GONE);
        }
    }

    /**
     * Two layouts. With saved cards and no request for a new card, the spinner is shown; otherwise
     * the card entry form and the remember-card option are shown.
     */
    private void configueUiForOnlinePayment() {
        if (!savedCardList.isEmpty() && !userSelectedNewCard) {
            cardPaymentView.setVisibility(View.GONE);
            paymentCardSpinnerLayout.setVisibility(View.VISIBLE);
            addNewCardButtonLayout.setVisibility(View.VISIBLE);
            rememberCardLayout.setVisibility(View.GONE);
            newCardOrListSwitch.setText(R.string.add___card___button);
            // Nothing selected yet gives null, and in that case the CVC field is shown.
            Card card = (Card) cardPaymentListSpinner.getSelectedItem();
            securityCodeView.setVisibility(card == null || card.getCvcRequired() ? View.VISIBLE : View.GONE);
        } else {
            cardPaymentView.setVisibility(View.VISIBLE);
            paymentCardSpinnerLayout.setVisibility(View.GONE);
            rememberCardLayout.setVisibility(View.VISIBLE);
            String finalPrice = getString(R.string.mobile___checkout___olp_information);
            // The information text is shown only when its string resource is non-empty for the
            // current locale.
            olpInformation.setVisibility(TextUtils.isEmpty(finalPrice) ? View.GONE : View.VISIBLE);
            // CVC is hidden only when a detected method says it is not required; with no detection
            // yet it stays visible.
            securityCodeView.setVisibility(currentPaymentMethodDetected != null && !currentPaymentMethodDetected.isCvcRequired() ? View.GONE : View.VISIBLE);
            // The switch button appears on the form only after the user asked for a new card, so
            // they can return to the list. With no saved cards it stays hidden.
            if (userSelectedNewCard) {
                addNewCardButtonLayout.setVisibility(View.VISIBLE);
                newCardOrListSwitch.setText(R.string.mobile___payment___use_existing_card);
            } else {
                addNewCardButtonLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same condition as the spinner layout in configueUiForOnlinePayment, so validation and
     * payment building follow whatever the user currently sees.
     */
    private boolean isUserSelectingAlredyExistingCard() {
        return !savedCardList.isEmpty() && !userSelectedNewCard;
    }

    /**
     * Track the user basket
     */
    private void trackBasket() {

        // Tracks the entries of the application's client cart from CartModel, not the cart passed
        // through setCart.
        CartModel cartModel = BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
        CartEntry[] cartEntries = cartModel.getClientCart().getEntries();
        TrackingHelper.trackCheckoutReviewBasket(getActivity().getApplicationContext(), cartEntries);
    }

    /*****************************
     * START OTTO SUBSCRIPTIONS  *
     *****************************/

    @Subscribe
    public void slotTimedOutOrProductOutOfStockError(SlotTimedOutErrorEvent errorEvent) {
        // Otto may deliver on a background thread, so dialog work is posted to the UI thread. The
        // dialog exits checkout through the listener set by setExitFromCheckoutListener.
        getActivity().runOnUiThread(() -> {
            dismissLoadingDialogFragment();
            displayErrorDialogAndExit(getString(R.string.mobile___checkout___checkout), getString(R.string.mobile___placeorder___error), exitCheckoutListener);
        });
    }

    /**
     * OrderNotPassedThresholdErrorEvent otto subscription method
     *
     * @param errorEvent error response event
     */

    @Subscribe
    public void orderNotPassedThresholdError(OrderNotPassedThresholdErrorEvent errorEvent) {
        // Handled by the shared generic error path rather than a checkout-exit dialog.
        handleGenericUnknownError(errorEvent);
    }

    /**
     * StockIssueErrorEvent otto subscription method
     *
     * @param errorEvent error response event
     */

    @Subscribe
    public void stockIssueError(StockIssueErrorEvent errorEvent) {

        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialogFragment();
                displayErrorDialogAndExit(getString(R.string.mobile___checkout___checkout), getString(R.string.mobile___placeorder___error), exitCheckoutListener);
            }
        });
    }

    /**
     * OrderEmptyCartErrorEvent otto subscription method
     *
     * @param errorEvent error response event
     */
    @Subscribe
    public void orderEmptyCartError(OrderEmptyCartErrorEvent errorEvent) {
        handleGenericUnknownError(errorEvent);
    }

    /**
     * NoSlotErrorEvent otto subscription method
     *
     * @param errorEvent error response event
     */

    @Subscribe
    public void noSlotSelectedError(NoSlotErrorEvent errorEvent) {
        handleGenericUnknownError(errorEvent);
    }

    /******************************
     * END OTTO SUBSCRIPTIONS     *
     ******************************/

    public void setExitFromCheckoutListener(ExitFromCheckoutListener listener) {
        exitCheckoutListener = listener;
    }

    /**
     * Replaces the cart and redraws the total and payment data. It touches views, so it needs
     * onCreateView to have run.
     */
    public void setCart(Cart cart) {
        mCart = cart;
        loadData();
    }

    private void loadData() {
        // Without a passed-in or restored cart, the client cart held by the application's
        // CartModel is used.
        if (mCart == null) {
            CartModel cartModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(CartModel.class);
            mCart = cartModel.getClientCart();
        }

        mTotalPrice.setText(mCart.getTotalPrice().getFormattedValue());

        if (cardModel == null) {
            cardModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(CardModel.class);
        }
        // Saved cards always come from the checkout order and are pushed to the spinner adapter.
        savedCardList = Arrays.asList(checkoutOrder.getSavedCards());
        cardListSpinnerAdapter.updateCardList(savedCardList);

        loadPaymentTypeBySelection();


        // The card form uses the accepted online methods to detect the card type while the number
        // is typed.
        cardPaymentView.setAcceptedPaymentMethods(Arrays.asList(checkoutOrder.getPaymentMethods()));

        // With no payment methods the row of accepted card type icons is hidden.
        if (checkoutOrder.getPaymentMethods() == null || checkoutOrder.getPaymentMethods().length == 0) {
            cardTypesView.setVisibility(View.GONE);
        } else {
            cardTypesView.setVisibility(View.VISIBLE);
            cardTypesView.setPaymentMethods(Arrays.asList(checkoutOrder.getPaymentMethods()));
        }
        // The online/offline tabs are offered only when at least one online method exists;
        // otherwise offline is forced. Because this comes after the redraw above, onCreateView
        // redraws again after loadData.
        if (hasOnlinePaymentSupported()) {
            mPaymentSelectionLayout.setVisibility(View.VISIBLE);
        } else {
            mPaymentSelectionLayout.setVisibility(View.GONE);
            isOnlinePaymentSelected = false;
        }
    }


    /**
     * Returns true at the first method marked online. An empty method array gives false.
     */
    private boolean hasOnlinePaymentSupported() {
        boolean supported = false;
        for (PaymentMethod paymentMethod : checkoutOrder.getPaymentMethods()) {
            if (paymentMethod.isOnlinePayment()) {
                supported = true;
                break;
            }
        }

        return supported;
    }

    @SuppressLint("StringFormatInvalid")
    private void loadOfflinePaymentIndicator() {
        // For example, methods [online card, cash, cheque] give [cash, cheque], in the same order.
        List<PaymentMethod> offlinePayments = getOfflinePaymentMethods();

        // With no offline method the tabs are hidden. If online methods exist, online is forced;
        // otherwise noPaymentAvailable is set and both detail layouts are hidden, so isFormValid
        // fails.
        if (offlinePayments.isEmpty()) {
            mPaymentSelectionLayout.setVisibility(View.GONE);
            if (hasOnlinePaymentSupported()) {
                isOnlinePaymentSelected = true;
                loadPaymentTypeBySelection();
            } else {
                noPaymentAvailable = true;
                mPaymentSelectionLayout.setVisibility(View.GONE);
                mOfflinePaymentDetailLayout.setVisibility(View.GONE);
                mOnlinePaymentDetailLayout.setVisibility(View.GONE);
            }
        } else {

            // With a single offline mode the grid is hidden and the indicator names that mode.
            // With several, the indicator lists them and the grid lets the user choose.
            if (offlinePayments.size() == 1) {
                offlineModeList.setVisibility(View.GONE);
                String paymentIndicator = getString(R.string.mobile___checkout___payment___offline___suggestion___by___mode,
                        offlinePayments.get(0).getDelhaizePaymentTypeName());
                offlinePaymentIndictor.setText(paymentIndicator);
            } else {
                offlinePaymentIndictor.setText(createOfflineModeStrings(offlinePayments));
                offlineModeList.setVisibility(View.VISIBLE);
            }

            // A new adapter is built on every call. The listener copies each selection into
            // offlineModeSelectedPos, and setSelectedPosition restores the last one, or -1 for
            // none.
            adapter = new OfflineModeAdapter(new OfflineModeAdapter.SelectedPositionListener() {
                @Override
                public void onSelectedPositionChanged(int pos) {
                    offlineModeSelectedPos = pos;
                }
            });
            adapter.setPaymentMethods(offlinePayments);
            adapter.setSelectedPosition(offlineModeSelectedPos);
            offlineModeList.setAdapter(adapter);
        }
    }

    @SuppressLint("StringFormatInvalid")
    private String createOfflineModeStrings(List<PaymentMethod> offlinePayments) {
        String offlinePaymentIndictorString;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < offlinePayments.size(); i++) {
            if (i < offlinePayments.size() - 1) {
                builder.append(offlinePayments.get(i).getDelhaizePaymentTypeName()).append(", ");
            } else {
                builder.append(getString(R.string.mobile___login___or)).append(" ").append(offlinePayments.get(i).getDelhaizePaymentTypeName()).append(".");
            }
        }
        offlinePaymentIndictorString = getString(R.string.mobile___checkout___payment___offline___suggestion, builder);
        return offlinePaymentIndictorString;
    }

    /*****************************
     * START OTTO SUBSCRIPTIONS  *
     *****************************/
    @Override
    @Subscribe
    public void noInternetError(NoInternetErrorEvent errorEvent) {
        // Only errors from the place-order request are handled here; errors from other requests
        // are left to whichever screen sent them.
        if (Utils.checkErrorEventClassesMatch(errorEvent, PlaceOrderCompleteEvent.class)) {
            handleNoInternetError(errorEvent);
        }
    }

    /**
     * RequestTimeoutError otto subscription method
     *
     * @param errorEvent error response event
     */

    @Override
    @Subscribe
    public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, PlaceOrderCompleteEvent.class)) {
            handleTimeoutError(errorEvent);
        }
    }

    /**
     * UnknownError otto subscription method
     *
     * @param errorEvent error response event
     */

    @Override
    @Subscribe
    public void unknownError(UnknownErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, PlaceOrderCompleteEvent.class)) {
            handleUnknownError(errorEvent);
        }
    }

    @Subscribe
    public void unauthorizedError(UnauthorizedErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, PlaceOrderCompleteEvent.class)) {
            handleUnauthorizedError(errorEvent);
        }
    }
    /**
     * END OTTO SUBSCRPTIONS
     */

    public boolean isFormValid() {
        boolean valid = false;

        if (!noPaymentAvailable) {
            if (isOnlinePaymentSelected) {
                // For a saved card only the CVC field is checked. For a new card, both the card
                // form and the CVC field must pass.
                if (isUserSelectingAlredyExistingCard() && securityCodeView.isFormValid()) {
                    valid = true;
                    setPayment();
                } else if (cardPaymentView.isFormValid() && securityCodeView.isFormValid()) {
                    valid = true;
                    setPayment();
                }
            } else {
                List<PaymentMethod> methods = getOfflinePaymentMethods();
                // With one offline mode the grid is hidden, so that mode is selected automatically
                // before validation runs.
                if (methods.size() == 1) {
                    adapter.setSelectedPosition(0);
                }
                if (offlineModeValidation.isInputValid()) {
                    valid = true;
                    setPayment();
                }
            }
        }
        return valid;
    }

    /**
     * Builds the payment details for the current tab and sends them to the activity. Card data is
     * encrypted with the order's public key and generation time.
     */
    private void setPayment() {
        PaymentDetails.Builder builder;

        if (isOnlinePaymentSelected) {
            String publicKey = checkoutOrder.getPublicKey();
            Date generationTime = checkoutOrder.getGenerationTime();

            if (isUserSelectingAlredyExistingCard()) {
                Card card = (Card) cardPaymentListSpinner.getSelectedItem();

                // A saved card sends only its security code, or an empty string when the card
                // needs none, together with its stored payment code.
                String secCode = card.getCvcRequired() ? securityCodeView.getSecurityCode() : "";
                String encryptedAdyenData = CardEncryptionUtils.encryptCard(secCode, generationTime, publicKey);

                builder = PaymentDetails.newBuilder(card.getPaymentMethod())
                        .savedPaymentCode(card.getPaymentCode())
                        .useSavedPayment(true)
                        .adyenEncryptedData(encryptedAdyenData);
            } else {
                // Relies on card detection having set currentPaymentMethodDetected. A null
                // security code is passed when the detected method needs no CVC.
                String securityCode = currentPaymentMethodDetected.isCvcRequired() ? securityCodeView.getSecurityCode() : null;
                String paymentType = currentPaymentMethodDetected.getDelhaizePaymentTypeCode();

                String encryptedAdyenData = CardEncryptionUtils.encryptCard(securityCode,
                        cardPaymentView.getCardNumber(),
                        cardPaymentView.getNameOnCard(),
                        cardPaymentView.getExpiryMonth(),
                        cardPaymentView.getExpiryYear(),
                        generationTime,
                        publicKey);

                // A new card can be stored on the account when the remember-card box is ticked.
                builder = PaymentDetails.newBuilder(paymentType)
                        .useSavedPayment(false)
                        .saveInAccount(saveCardOnAccount.isChecked())
                        .adyenEncryptedData(encryptedAdyenData);
            }

        } else {
            // Offline payment carries only the selected offline mode, with no card data.
            builder = PaymentDetails.newBuilder(adapter.getSelectedOfflineMode());
        }


        // The voucher and empties flags are added only when the same flag that showed their
        // checkboxes is on.
        if (DelhaizeModule.showExtraPaymentField(getActivity())) {
            builder.coupons(getOtherVoucherCount())
                    .abPlusVoucher(getAbVoucherCount())
                    .empties(getEmpties());
        }


        // Wraps the built details together with the visitor marketing cloud id, then hands the
        // result to the host.
        payment = new Payment(builder.build(), Visitor.getMarketingCloudId(), true);
        stepTwoCallback.onNewPaymentDetails(payment);
    }

    /**
     * Returns whether the checkbox is ticked, a boolean that feeds abPlusVoucher, not a number.
     */
    private boolean getAbVoucherCount() {
        return checkoutAbPlusVouchers.isChecked();
    }

    private boolean getOtherVoucherCount() {
        return checkoutOtherCoupons.isChecked();
    }


    private boolean getEmpties() {
        return checkoutEmpties.isChecked();
    }

    /**
     * Let the host query and close the CVC help tooltip shown by the security code view.
     */
    public boolean isShowingTooltip() {
        return securityCodeView.isShowingTooltip();
    }

    public void dismissTooltip() {
        securityCodeView.dismissTooltip();
    }

    /**
     * Returns a new list on every call, keeping the order's method order and dropping methods
     * marked online.
     */
    private List<PaymentMethod> getOfflinePaymentMethods() {
        List<PaymentMethod> offlinePayments = new ArrayList<>();
        for (PaymentMethod paymentMethod : checkoutOrder.getPaymentMethods()) {
            if (!paymentMethod.isOnlinePayment()) {
                offlinePayments.add(paymentMethod);
            }
        }
        return offlinePayments;
    }

    /**
     * Implemented by the host activity, as enforced in onAttach; it is called once for each
     * successful isFormValid.
     */
    public interface StepTwoCallback {
        void onNewPaymentDetails(Payment payment);
    }
}
