/*
 * Builds and runs a contact form screen: onCreateView inflates the layout, hides optional card,
 * reservation and shop rows according to DelhaizeModule flags, and wires a shared focus listener
 * that trims and validates each text field as it loses focus. onStart loads the sorted store list
 * and the current user from app-wide models, prefilling the form at once or after a
 * GetUserDetailsCompleteEvent. Submitting runs every validator so each field shows its own error,
 * then builds a ContactUsForm for UserModel and shows a loading dialog. Otto bus handlers switch
 * to the UI thread to prefill, rebuild the store spinner or close the dialog.
 */
package com.jalvirix.delhaize.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.StoreListRequestQuery;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.network.api.model.user.ContactUsForm;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountry;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.stores.GetStoresCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.ContactUsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.AccountValidationUtils;
import com.jalvirix.delhaize.common.utils.AddressUtils;
import com.jalvirix.delhaize.common.utils.StringProvider;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.validation.PhoneNumberValidator;
import com.jalvirix.delhaize.common.validation.ValidationHelper;
import com.jalvirix.delhaize.common.validation.Validator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.base.RegexValidator;
import com.jalvirix.delhaize.common.views.AccountSpinnerHelper;
import com.jalvirix.delhaize.common.views.InputFilterFactory;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * <h1>ContactUsFragment</h1> This class represents the Contact us screen and extends from BaseFragment.
 */
public class ContactUsFragment extends BaseFragment implements View.OnClickListener, StringProvider {
    /**
     * Bundle key under which onSaveInstanceState stores the store spinner's position, read back in
     * onViewStateRestored.
     */
    public static final String KEY_SELECTED_STORE_DROP_DOWN_POSITION =
            "be.delhaizeContactUsFragment.selected_store_drop_down_position";

    /**
     * Base context of the host activity, set in onCreateView and passed to the loyalty card check
     * in isValidCardNumber.
     */
    private Context context;
    private Spinner titleSpinner;
    private TextView titleLabel;

    private Spinner telephoneCodeSpinner;
    private Spinner subjectSpinner;
    private Spinner storeSpinner;

    /**
     * Error labels, each shown or hidden by the validator for the field it sits under.
     */
    private TextView titleError;
    private TextView firstNameError;
    private TextView lastNameError;
    private TextView emailError;
    private TextView telephoneError;
    private TextView plusCardError;
    private TextView reservationError;
    private TextView messageError;

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText messageEditText;
    private EditText telephoneEditText;
    private EditText plusCardEditText;
    private EditText reservationEditText;

    /**
     * App-wide model that supplies stores from disk and sorts them by name; also reused to sort
     * stores that arrive in GetStoresCompleteEvent.
     */
    private StoreModel storeModel;

    /**
     * Stores sorted by name, or null until loaded; index i maps to store spinner position i + 1
     * because position 0 is the "select" prompt.
     */
    private List<Store> stores;

    private UserModel userModel;
    /**
     * Logged-in user used for prefill; null until UserModel has one or GetUserDetailsCompleteEvent
     * delivers it.
     */
    private User user;

    /**
     * Store spinner position to reselect when the spinner is rebuilt; 0 (the prompt) unless
     * restored from saved state.
     */
    private int selectedStore;

    /**
     * Creates an object of the class ContactUsFragment.
     *
     * @return An instance of ContactUsFragment.
     */
    public static ContactUsFragment newInstance() {
        // Takes no arguments, so no Bundle is attached to the fragment.
        ContactUsFragment fragment = new ContactUsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before any validator, so context is ready when isValidCardNumber needs it.
        context = getActivity().getBaseContext();
        View parent = inflater.inflate(R.layout.fragment_help_contact_us, null);

        parent.findViewById(R.id.contact_us_submit_button).setOnClickListener(this);
        ViewUtils.setKeyboardOverlayed(getActivity());
        // Any touch on the form background hides the soft keyboard; returning false lets the touch
        // reach the views as usual.
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtils.closeKeyboard(getActivity());
                return false;
            }
        });
        InputFilterFactory filterHelper = new InputFilterFactory();

        firstNameEditText = (EditText) parent.findViewById(R.id.contact_us_firstname);
        // Every text field shares one focus listener, which tells them apart by view id.
        firstNameEditText.setOnFocusChangeListener(focusChangeListener);
        lastNameEditText = (EditText) parent.findViewById(R.id.contact_us_lastname);
        lastNameEditText.setOnFocusChangeListener(focusChangeListener);
        emailEditText = (EditText) parent.findViewById(R.id.contact_us_email);
        emailEditText.setOnFocusChangeListener(focusChangeListener);
        messageEditText = (EditText) parent.findViewById(R.id.contact_us_message);
        messageEditText.setOnFocusChangeListener(focusChangeListener);

        TextView contactPhoneView = (TextView) parent.findViewById(R.id.contact_telephone_view);
        // The label gets a trailing asterisk because isValidPhoneNumber treats an empty number as
        // an error.
        contactPhoneView.setText(getString(R.string.mobile___contactus___telephone) + " *");

        telephoneEditText = (EditText) parent.findViewById(R.id.contact_us_telephone);
        telephoneEditText.setFilters(filterHelper.getNumberInputFilter());
        telephoneEditText.setOnFocusChangeListener(focusChangeListener);

        plusCardEditText = (EditText) parent.findViewById(R.id.contact_us_plus_card);
        plusCardEditText.setOnFocusChangeListener(focusChangeListener);

        // Only the views are hidden; validateFields still checks the card field, and a blank card
        // passes.
        if (!DelhaizeModule.hasMyPlusCard(getActivity())) {
            parent.findViewById(R.id.error_view_plus_card).setVisibility(View.GONE);
            parent.findViewById(R.id.table_row_plus_card).setVisibility(View.GONE);
        }

        // Reservation views are hidden here, and validateFields checks the reservation number only
        // under this same flag.
        if (!DelhaizeModule.showReservationOnContactUs(getActivity())) {
            parent.findViewById(R.id.contact_us_reservation_layout).setVisibility(View.GONE);
            parent.findViewById(R.id.contact_us_reservation_error_layout).setVisibility(View.GONE);
        }

        if (!DelhaizeModule.showShopsOnContactUs(getActivity())) {
            parent.findViewById(R.id.contact_us_shop_layout).setVisibility(View.GONE);
            parent.findViewById(R.id.contact_us_shop_error_layout).setVisibility(View.GONE);
        }

        reservationEditText = (EditText) parent.findViewById(R.id.contact_us_reservation);
        reservationEditText.setOnFocusChangeListener(focusChangeListener);

        titleError = (TextView) parent.findViewById(R.id.contact_us_spinner_title_error);
        firstNameError = (TextView) parent.findViewById(R.id.contact_us_firstname_error);
        lastNameError = (TextView) parent.findViewById(R.id.contact_us_lastname_error);
        emailError = (TextView) parent.findViewById(R.id.contact_us_email_error);
        telephoneError = (TextView) parent.findViewById(R.id.contact_us_telephone_error);
        plusCardError = (TextView) parent.findViewById(R.id.contact_us_plus_card_error);
        reservationError = (TextView) parent.findViewById(R.id.contact_us_reservation_error);
        messageError = (TextView) parent.findViewById(R.id.contact_us_message_error);

        titleSpinner = (Spinner) parent.findViewById(R.id.contact_us_spinner_title);

        titleLabel = (TextView) parent.findViewById(R.id.contact_us_title_label);
        // The label text only marks the title as required; isValidTitle checks the spinner
        // position whatever this flag says.
        if (DelhaizeModule.isTitleFieldMandatory(getContext())) {
            titleLabel.setText(R.string.mobile___register___title___star);
        } else {
            titleLabel.setText(R.string.mobile___profile___title);
        }

        // Builds all spinners, including the store spinner, which is empty at this point on first
        // creation because stores is loaded only in onStart.
        initialiseSpinners(parent);

        ((BaseDelhaizeApplication) getActivity().getApplication()).getFontManager().setFont(parent);
        TrackingHelper.trackContactUsPageOpened(getActivity().getApplicationContext());
        return parent;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the store position separately because the store spinner is rebuilt with new
        // entries, and the stored position must be reapplied by initialiseStoreSpinner.
        outState.putInt(KEY_SELECTED_STORE_DROP_DOWN_POSITION, storeSpinner.getSelectedItemPosition());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Only records the position; it takes effect the next time initialiseStoreSpinner
            // runs, such as when onStoresRetrieved rebuilds the spinner.
            selectedStore = savedInstanceState.getInt(KEY_SELECTED_STORE_DROP_DOWN_POSITION);
        }
    }

    /**
     * Returns a field to its neutral look: plain form background, no side icon and no error label.
     */
    private void setDefaultEditText(EditText editText, TextView errorTextView) {
        editText.setBackgroundResource(R.drawable.edit_text_form);
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        errorTextView.setVisibility(View.GONE);
    }

    private void initialiseSpinners(View parent) {
        // Reassigns titleSpinner from the helper, replacing the plain lookup done in onCreateView.
        titleSpinner = AccountSpinnerHelper.getTitleSpinner(parent, R.id.contact_us_spinner_title);
        telephoneCodeSpinner = AccountSpinnerHelper.getHomeTelSpinner(parent, R.id.contact_us_spinner_telephone);
        // Hiding the prefix spinner does not clear it; sendForm and isValidPhoneNumber still read
        // its selected item.
        telephoneCodeSpinner.setVisibility(DelhaizeModule.isUsePhonePrefix(getContext()) ? View.VISIBLE : View.GONE);
        subjectSpinner = AccountSpinnerHelper.getContactUsSubjectSpinner(parent, R.id.contact_us_spinner_subject);

        initialiseStoreSpinner(parent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading here on each start means stores and the user are fetched again whenever the
        // screen comes back to the front.
        initialiseModels();
    }

    private void initialiseModels() {
        storeModel = (StoreModel) ((BaseDelhaizeApplication) getActivity()
                .getApplicationContext()).getModel(StoreModel.class);
        StoreListRequestQuery storeListRequestQuery = new StoreListRequestQuery(storeModel);
        // Loads stores from disk into the model before getAllRetrievedStores reads them.
        storeModel.getAllStoresFromDisk(storeListRequestQuery);
        stores = storeModel.getAllRetrievedStores();
        stores = storeModel.sortStoresByName(stores);

        userModel = (UserModel) ((BaseDelhaizeApplication) getActivity()
                .getApplicationContext()).getModel(UserModel.class);
        user = userModel.getRetrievedUser();
        // With no cached user, details are requested and prefill waits for userDetailsComplete;
        // with a cached user the form is filled at once.
        if (user == null) {
            userModel.requestUserDetails();
        } else {
            prefillUserData();
        }
    }

    /**
     * Builds the spinner entries: the prompt first, then one store description per store. With
     * stores null the array stays empty and the spinner has no items.
     */
    private void initialiseStoreSpinner(View parent) {
        String[] storeNames = new String[0];
        if (stores != null) {
            String name = "";
            storeNames = new String[stores.size() + 1];
            storeNames[0] = getString(R.string.mobile___contactus___form___title___select);
            for (int i = 0; i < stores.size(); i++) {
                // A null store entry reuses the previous entry's name (or "" if it is the first),
                // so the array keeps the same length and positions stay aligned with stores.
                if (stores.get(i) != null) {
                    name = stores.get(i).getDescription();
                }
                storeNames[i + 1] = name;
            }
        }

        storeSpinner = AccountSpinnerHelper.getStoreSpinner(parent, R.id.contact_us_spinner_shop, storeNames);
        // Reapplies the remembered position, 0 (the prompt) unless a saved state set it.
        storeSpinner.setSelection(selectedStore);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.contact_us_submit_button) {
            // The form is sent only when every check in validateFields passes.
            if (validateFields()) {
                sendForm();
            }
        }
    }

    private void sendForm() {
        String storeName = null;
        // Spinner position p maps to stores.get(p - 1); for example position 3 gives the third
        // store, index 2. Position 0 sends a default "no store" name, a null store sends null, and
        // with no store list the name stays null.
        if (stores != null) {
            int selectedStore = storeSpinner.getSelectedItemPosition();
            if (selectedStore != 0) {
                if (stores.get(selectedStore - 1) != null) {
                    storeName = stores.get(selectedStore - 1).getDescription();
                }
            } else {
                storeName = getString(R.string.no_store_name_default);
            }
        }

        // Spinners show display text; the helper converts the shown title and subject into the
        // codes the form carries.
        String titleCode = AccountSpinnerHelper.getTitleCode(getActivity(), (String) titleSpinner.getSelectedItem());
        String subject = AccountSpinnerHelper.getValueFromEntry(getActivity(),
                (String) subjectSpinner.getSelectedItem(),
                R.array.mobile___contact_us_subject_entries,
                R.array.mobile___contact_us_subject_values);
        String plusCardNumber = plusCardEditText.getText().toString();
        String message = messageEditText.getText().toString();
        // Strips the plus sign from the prefix, so "+44" is sent as "44".
        String telephoneCode = ((String) telephoneCodeSpinner.getSelectedItem()).replace("+", "");
        String orderCode = ((EditText) getView().findViewById(R.id.contact_us_reservation))
                .getText().toString();

        // The loading dialog stays up until contactUsComplete dismisses it.
        displayLoadingDialog(getString(R.string.mobile___orderinprogress_header));
        ContactUsForm contactUs = new ContactUsForm(
                titleCode,
                firstNameEditText.getText().toString(),
                lastNameEditText.getText().toString(),
                emailEditText.getText().toString(),
                telephoneEditText.getText().toString(),
                subject,
                plusCardNumber,
                message,
                telephoneCode,
                storeName,
                orderCode);
        userModel.sendContactUsForm(contactUs);

        // The tracking call gets the subject code, not the shown subject text.
        TrackingHelper.trackContactUsFormSubmitted(getActivity().getApplicationContext(), subject);
    }

    private boolean isValidTitle() {
        boolean validated = true;

        int position = titleSpinner.getSelectedItemPosition();
        // Positions below the valid_title_first_index resource are treated as placeholder choices;
        // for example, if that value is 1, position 0 fails.
        if (position >= getResources().getInteger(R.integer.valid_title_first_index)) {
            ViewUtils.setDefaultBackgroundOnSpinner(titleSpinner);
            titleError.setVisibility(View.GONE);
        } else {
            validated = false;
            ViewUtils.setErrorBackgroundOnSpinner(titleSpinner);
            titleError.setVisibility(View.VISIBLE);
        }

        return validated;
    }

    private boolean isValidFirstName() {
        boolean validated = true;

        // First and last name use the same name rule from ValidationHelper, which takes the
        // context as well.
        if (ValidationHelper.isNameInvalid(getContext(), firstNameEditText.getText().toString())) {
            ViewUtils.setErrorBackgroundOnEditText(firstNameEditText);
            firstNameError.setVisibility(View.VISIBLE);
            validated = false;
        } else {
            ViewUtils.setSucessBackgroundOnEditText(firstNameEditText);
            firstNameError.setVisibility(View.GONE);
        }


        return validated;
    }

    private boolean isValidLastName() {
        boolean validated = true;

        if (ValidationHelper.isNameInvalid(getContext(), lastNameEditText.getText().toString())) {
            ViewUtils.setErrorBackgroundOnEditText(lastNameEditText);
            lastNameError.setVisibility(View.VISIBLE);
            validated = false;
        } else {
            ViewUtils.setSucessBackgroundOnEditText(lastNameEditText);
            lastNameError.setVisibility(View.GONE);
        }

        return validated;
    }

    private boolean isValidEmail() {
        boolean validated = true;
        String email = emailEditText.getText().toString();
        // Any text that fails the format check shows the email error, empty text included.
        if (!AccountValidationUtils.isEmailValidFormat(email)) {
            ViewUtils.setErrorBackgroundOnEditText(emailEditText);
            emailError.setVisibility(View.VISIBLE);
            validated = false;
        } else {
            ViewUtils.setSucessBackgroundOnEditText(emailEditText);
            emailError.setVisibility(View.GONE);
        }

        return validated;
    }

    /**
     * An empty number fails with a fixed message; otherwise the number is matched against the
     * phone structure regex of the country whose phone code matches the prefix spinner. The
     * returned result also sets the field's look and error text.
     */
    private boolean isValidPhoneNumber() {
        String phoneNumber = telephoneEditText.getText().toString();

        boolean validated;
        String errorMessage;

        if (Utils.isEmpty(phoneNumber)) {
            validated = false;
            errorMessage = getString(R.string.mobile___contact___telephone___errors);
        } else {
            String mobileTelCodeFromSpinner = getMobileTelCodeFromSpinner();

            PhoneNumberValidator phoneNumberValidator = new PhoneNumberValidator(this, mobileTelCodeFromSpinner);
            // The result of this check is ignored; the validator is run only so that
            // getErrorMessage supplies the text for the regex check below.
            phoneNumberValidator.isValid(phoneNumber);
            String message = phoneNumberValidator.getErrorMessage();

            // Supported countries are stored in preferences as serialized text and parsed into a
            // SupportCountryArray on each call.
            String supportedCountries = DelhaizePreferences.getSupportedCountries(getContext());
            SupportCountryArray supportCountryArray = ModelFactory.getItem(supportedCountries, SupportCountryArray.class);
            SupportCountry supportCountry =
                    AddressUtils.getCountryByPhoneCode(supportCountryArray, mobileTelCodeFromSpinner);
            String regex = supportCountry.getPhoneNumberStructure();
            Validator<String> validator = new RegexValidator(message, regex);
            // Only this regex match decides validity; its error message is the one shown under the
            // field.
            validated = validator.isValid(phoneNumber);
            errorMessage = validator.getErrorMessage();
        }
        if (!validated) {
            ViewUtils.setErrorBackgroundOnEditText(telephoneEditText);
            telephoneError.setVisibility(View.VISIBLE);
            telephoneError.setText(errorMessage);
        } else {
            ViewUtils.setSucessBackgroundOnEditText(telephoneEditText);
            telephoneError.setVisibility(View.GONE);
        }

        return validated;
    }

    private boolean isValidCardNumber() {
        boolean validated = true;

        // An empty card number is valid and leaves the field's look and error label untouched.
        if (!Utils.isEmpty(plusCardEditText.getText().toString())) {
            if (!AccountValidationUtils.isBonusCardNumberValid(plusCardEditText.getText().toString(), context)) {
                ViewUtils.setErrorBackgroundOnEditText(plusCardEditText);
                plusCardError.setVisibility(View.VISIBLE);
                validated = false;
            } else {
                ViewUtils.setSucessBackgroundOnEditText(plusCardEditText);
                plusCardError.setVisibility(View.GONE);
            }
        }

        return validated;
    }

    private boolean isValidReservationNumber() {
        boolean validated = true;

        int reservationNumberLength = reservationEditText.getText().toString().length();
        if (!Utils.isEmpty(reservationEditText.getText().toString())) {
            // A non-empty reservation number passes with 1 to 30 characters; for example 31
            // characters shows the error.
            if (reservationNumberLength < 1 || reservationNumberLength > 30) {
                ViewUtils.setErrorBackgroundOnEditText(reservationEditText);
                reservationError.setVisibility(View.VISIBLE);
                validated = false;
            } else {
                ViewUtils.setSucessBackgroundOnEditText(reservationEditText);
                reservationError.setVisibility(View.GONE);
            }
        }

        return validated;
    }

    private boolean isValidMessage() {
        boolean validated = true;

        if (Utils.isEmpty(messageEditText.getText().toString())) {
            ViewUtils.setErrorBackgroundOnEditText(messageEditText);
            messageError.setVisibility(View.VISIBLE);
            validated = false;
        } else {
            ViewUtils.setSucessBackgroundOnEditText(messageEditText);
            messageError.setVisibility(View.GONE);
        }

        return validated;
    }

    private boolean validateFields() {
        // Clears earlier error state through ViewUtils before re-checking; the title spinner has
        // no entry here because isValidTitle sets its own state.
        clearErrors();
        boolean validated = true;

        // Uses &= rather than && so every validator runs and each field shows its own error, even
        // after an earlier one has failed.
        validated &= isValidTitle();
        validated &= isValidFirstName();
        validated &= isValidLastName();
        validated &= isValidCardNumber();
        validated &= isValidEmail();
        validated &= isValidMessage();
        validated &= isValidPhoneNumber();

        // The reservation check runs only when the reservation row is shown, so a hidden field
        // cannot block sending.
        if (DelhaizeModule.showReservationOnContactUs(getActivity())) {
            validated &= isValidReservationNumber();
        }

        return validated;
    }

    private void clearErrors() {
        ViewUtils.dismissErrorTextWatcher(firstNameEditText, firstNameError);
        ViewUtils.dismissErrorTextWatcher(lastNameEditText, lastNameError);
        ViewUtils.dismissErrorTextWatcher(emailEditText, emailError);
        ViewUtils.dismissErrorTextWatcher(telephoneEditText, telephoneError);
        ViewUtils.dismissErrorTextWatcher(plusCardEditText, plusCardError);
        ViewUtils.dismissErrorTextWatcher(reservationEditText, reservationError);
        ViewUtils.dismissErrorTextWatcher(messageEditText, messageError);
    }

    /**
     * Returns the live list field, null before stores are loaded.
     */
    public List<Store> getStores() {
        return stores;
    }

    /**
     * Fills fields from the user; callers make sure user is not null first.
     */
    private void prefillUserData() {
        prefillName();
        prefillEmail();
        prefillPlusCard();
        prefillTelephone();
        prefillTitle();
    }

    private void prefillEmail() {
        // The user's uid is put in the email field.
        emailEditText.setText(user.getUid());
    }

    private void prefillName() {
        firstNameEditText.setText(user.getFirstName());
        lastNameEditText.setText(user.getLastName());
    }

    private void prefillPlusCard() {
        plusCardEditText.setText(user.getBonusCard());
    }

    private void prefillTelephone() {
        String telephone = user.getHomeNumber();
        String telephoneCodeValue = user.getHomeNumberCode();

        // Falls back to the mobile number and code when the home number is empty.
        if (TextUtils.isEmpty(telephone)) {
            telephone = user.getMobileNumber();
            telephoneCodeValue = user.getMobileNumberCode();
        }

        telephoneEditText.setText(telephone);
        String[] telCodes = getActivity().getResources().getStringArray(R.array.mobile___user_reg_telephone_prefix);
        // The match index in the prefix resource array is used as the spinner position, so the
        // spinner must list its entries in the same order; with no match the selection is left as
        // it is.
        for (int i = 0; i < telCodes.length; i++) {
            if (telCodes[i].equalsIgnoreCase(telephoneCodeValue)) {
                telephoneCodeSpinner.setSelection(i);
                break;
            }
        }
    }

    private void prefillTitle() {
        String title = user.getTitleCode();

        String[] titleEntries = getActivity().getResources().getStringArray(R.array.mobile___user_title_values);
        // Picks the spinner position of the first title value equal to the user's code, ignoring
        // case; with no match, the spinner keeps its current selection.
        for (int i = 0; i < titleEntries.length; i++) {
            if (titleEntries[i].equalsIgnoreCase(title)) {
                titleSpinner.setSelection(i);
                break;
            }
        }
    }

    @Subscribe
    public void userDetailsComplete(final GetUserDetailsCompleteEvent userDetailsComplete) {
        // Bus events may arrive off the main thread, so view updates are posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                user = userDetailsComplete.getUser();
                // A null user in the event leaves the form as it is.
                if (user != null) {
                    prefillUserData();
                }
            }
        });
    }

    @Subscribe
    public void contactUsComplete(ContactUsCompleteEvent completeEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the loading dialog opened in sendForm once the send finishes.
                dismissLoadingDialogFragment();
            }
        });
    }

    @Subscribe
    public void onStoresRetrieved(final GetStoresCompleteEvent completeEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the update if the fragment was detached before the posted work ran, since
                // getView and resources would not be available.
                if (isAdded()) {
                    dismissLoadingDialogFragment();

                    stores = completeEvent.getStoreList().getStoreList();
                    // Sorting again keeps spinner positions aligned with stores, which sendForm
                    // depends on.
                    stores = storeModel.sortStoresByName(stores);
                    initialiseStoreSpinner(getView());
                }
            }
        });
    }

    @Subscribe
    public void handleGenericErrorEvent(NetworkErrorEvent errorEvent) {
        // Otto also delivers events to handlers for their supertypes, so unauthorized errors reach
        // this method too; they are skipped here and handled by unauthorizedError.
        if (!(errorEvent instanceof UnauthorizedErrorEvent)) {
            // Only errors tied to the contact form request are handled; errors for other requests
            // on the bus are ignored.
            if (Utils.checkErrorEventClassesMatch(errorEvent, ContactUsCompleteEvent.class)) {
                handleGenericUnknownError(errorEvent);
            }
        }
    }

    @Subscribe
    public void unauthorizedError(UnauthorizedErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, ContactUsCompleteEvent.class)) {
            handleUnauthorizedError(errorEvent);
        }
    }

    /**
     * Returns the selected prefix without the plus sign, or "" when nothing is selected.
     */
    private String getMobileTelCodeFromSpinner() {
        return telephoneCodeSpinner.getSelectedItem() == null ?
                "" : telephoneCodeSpinner.getSelectedItem().toString().replace("+", "");
    }

    /**
     * On focus loss with text, the field is checked; name, email and message fields also get their
     * trimmed text written back. On gaining focus, or when the field is blank, the field goes back
     * to its neutral look.
     */
    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View fieldView, boolean hasFocus) {
            EditText editText = (EditText) fieldView;
            String inputText = editText.getText().toString().trim();

            // Text made only of whitespace is cleared, so blank input is stored as "".
            if (inputText.length() == 0) {
                editText.setText("");
            }

            // Telephone, card and reservation fields are validated without writing back the
            // trimmed text.
            if (!hasFocus && inputText.length() > 0) {
                int fieldID = ((EditText) fieldView).getId();

                if (fieldID == R.id.contact_us_firstname) {
                    firstNameEditText.setText(inputText);
                    isValidFirstName();
                } else if (fieldID ==  R.id.contact_us_lastname) {
                    lastNameEditText.setText(inputText);
                    isValidLastName();
                } else if (fieldID == R.id.contact_us_email) {
                    emailEditText.setText(inputText);
                    isValidEmail();
                } else if (fieldID == R.id.contact_us_telephone) {
                    isValidPhoneNumber();
                } else if (fieldID == R.id.contact_us_message) {
                    messageEditText.setText(inputText);
                    isValidMessage();
                } else if (fieldID == R.id.contact_us_plus_card) {
                    isValidCardNumber();
                } else if (fieldID == R.id.contact_us_reservation) {
                    isValidReservationNumber();
                }
            } else {
                // Reached on gaining focus, or on losing it with a blank field; in both cases any
                // error shown for that field is cleared.
                int fieldID = ((EditText) fieldView).getId();

                if (fieldID == R.id.contact_us_firstname) {
                    setDefaultEditText(firstNameEditText, firstNameError);
                } else if (fieldID ==  R.id.contact_us_lastname) {
                    setDefaultEditText(lastNameEditText, lastNameError);
                } else if (fieldID == R.id.contact_us_email) {
                    setDefaultEditText(emailEditText, emailError);
                } else if (fieldID == R.id.contact_us_telephone) {
                    setDefaultEditText(telephoneEditText, telephoneError);
                } else if (fieldID == R.id.contact_us_message) {
                    setDefaultEditText(messageEditText, messageError);
                } else if (fieldID == R.id.contact_us_plus_card) {
                    setDefaultEditText(plusCardEditText, plusCardError);
                } else if (fieldID == R.id.contact_us_reservation) {
                    setDefaultEditText(reservationEditText, reservationError);
                }
            }
        }
    };
}
