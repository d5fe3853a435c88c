/*
 * A profile-editing screen for the signed-in user. It fills the form from the retrieved User,
 * checks it with validation fields, builds an UpdateUserDetailsRequest on top of that user and
 * hands it to UserModel. Outcomes come back as bus events, which are handled on the UI thread.
 * Module flags choose between free-text town and postcode fields and region and city spinners, and
 * decide whether the extra business fields are used. The shared flags needToValidateAddress and
 * companyVATValidated decide whether the address group and the VAT number are checked, and a
 * successful asynchronous VAT lookup can send the update itself once a submit has been attempted.
 */
package com.jalvirix.delhaize.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.PlusCardEditActivity;
import com.jalvirix.delhaize.common.activities.ScanditSDKBarcodeActivity;
import com.jalvirix.delhaize.common.adapters.CitiesAdapter;
import com.jalvirix.delhaize.common.adapters.RegionsAdapter;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.controllers.LoadingCallback;
import com.jalvirix.delhaize.common.controllers.region_city.RegionCityController;
import com.jalvirix.delhaize.common.controllers.region_city.RegionCityViews;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.UpdateErrorDialog;
import com.jalvirix.delhaize.common.listeners.SpinnerInteractionListener;
import com.jalvirix.delhaize.common.listeners.SpinnerManualInteractionListener;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.user.Address;
import com.jalvirix.delhaize.common.network.api.model.user.City;
import com.jalvirix.delhaize.common.network.api.model.user.CompanyVAT;
import com.jalvirix.delhaize.common.network.api.model.user.CustomerAddress;
import com.jalvirix.delhaize.common.network.api.model.user.Region;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountry;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;
import com.jalvirix.delhaize.common.network.api.model.user.UpdateUserDetailsRequest;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.DuplicateUserErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.IncorrectPasswordErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.PhoneNumberExistsErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.SupportCountriesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.UpdateUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.UserDoesNotExistErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.VIESExceptionEvent;
import com.jalvirix.delhaize.common.network.otto.user.ValidateCompanyVATCompleteEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.AccountValidationUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.validation.ValidationHelper;
import com.jalvirix.delhaize.common.validation.Validator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.FieldListValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.FieldsValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.OptionalValidationField;
import com.jalvirix.delhaize.common.validation.fast_and_easy.ValidationField;
import com.jalvirix.delhaize.common.validation.fast_and_easy.ValidationFieldFactory;
import com.jalvirix.delhaize.common.validation.fast_and_easy.base.EmptyValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.base.NotEmptyValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.base.RegexValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.base.DefaultOnInvalidCallback;
import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.base.DefaultOnSkipCallback;
import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.base.DefaultOnValidCallback;
import com.jalvirix.delhaize.common.validation.fast_and_easy.listener.MultipleOnFocusChangeValidationListener;
import com.jalvirix.delhaize.common.validation.fast_and_easy.validator.CityValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.validator.PredicatValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.validator.RegionValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.validator.VatNumberValidator;
import com.jalvirix.delhaize.common.views.AccountSpinnerHelper;
import com.jalvirix.delhaize.common.views.SpinnerWithPlaceholder;
import com.squareup.otto.Subscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class UpdateDetailsFragment extends UserDetailsFragment implements View.OnClickListener, CommonNetworkErrorEventsListener {

    public static final String TAG = UpdateDetailsFragment.class.getSimpleName();

    /**
     * Fetched from the application's model registry in onCreate. It supplies the retrieved user
     * and the supported-countries request.
     */
    private UserModel userModel;
    private TextView titleLabel;
    private EditText houseNumberEditText;
    private EditText streetNameEditText;
    private EditText boxEditText;
    private EditText townCityEditText;
    private EditText postCodeEditText;
    protected CitiesAdapter regionCitiesAdapter;
    protected RegionsAdapter regionsAdapter;
    private SpinnerWithPlaceholder regionCitiesSpinner;
    private RegionCityController regionCityController;
    private RegionCityViews regionCityViews;
    private SpinnerWithPlaceholder regionsSpinner;
    private EditText lastNameEditText;
    private EditText companyNameEditText;
    EditText vatNumberEditText;
    private EditText companyTradeCodeEditText;
    private EditText companyBankEditText;
    private EditText companyIBANEditText;
    private EditText bonusCardNumberEditText;

    private TableRow countryLayout;
    private TableRow cityLayout;
    private TableRow cityErrorLayout;
    private TableRow postcodeLayout;
    private TableRow postcodeErrorLayout;
    private TableRow regionLayout;
    private TableRow regionErrorLayout;
    private TextView regionErrorTextView;
    private TableRow regionCityLayout;
    private TableRow regionCityErrorLayout;
    private TextView regionCityErrorTextView;

    private TextView lastNameError;
    private TextView cardError;

    private TextView companyNameError;
    private TextView vatNumberError;
    private TextView companyTradeCodeError;
    private TextView companyIBANError;
    private TextView companyAddressDetails;
    private TextView individualAddressDetails;
    private TextView vatLabelText;
    private TextView generalAddressError;
    private TextView streetNameError;
    private TextView houseNumberError;
    private TextView townError;
    private TextView postcodeError;
    private TextView boxError;

    private CheckBox smsCheckBox;
    /**
     * Country names in the same order as mCountriesIso and the country spinner entries. A match at
     * index i is therefore used directly as the spinner position when prefilling.
     */
    private String[] countries;
    private VatNumberValidator vatNumberValidator;
    /**
     * Set to true by startUpdateDetailsRequest and not cleared anywhere in this class. After any
     * submit attempt, a later successful VAT lookup sends the update on its own.
     */
    private boolean updateDetailPressed;

    /*UpdateUserDetailsRequest parameters*/
    private String titleCode;
    /**
     * These request values are captured in one pass by initialiseInputStrings before validation.
     * prefillCompanyVATInformation later overwrites the company name and address values, so a send
     * triggered by a VAT lookup carries the looked-up data rather than what was typed.
     */
    private String firstName;
    private String lastName;
    private String homeTelephone;
    private String homeTelephoneCode;
    private String mobileTel;
    private String mobileTelCode;
    private String bonusCardNumber;
    private boolean smsAlert;
    private String houseNumberName;
    private String streetName;
    private String countryIso;
    private String townCity;
    private String postCode;
    private String box;
    /**
     * Assigned only in region/city mode. Otherwise it stays null and createAddress passes null for
     * the region.
     */
    private String regionIso;

    private String companyName;
    private String vatNumber;
    private String companyTradeCode;
    private String companyBank;
    private String companyIBAN;

    /**
     * The user that every update request starts from. When it is null, prefillUserData requests
     * the details, and userDetailsComplete replaces it with the fetched user.
     */
    private User user;

    /**
     * Bundle key that keeps mCustomerAccountType across recreation, so the business or individual
     * layout can be shown again.
     */
    private static final String ACCOUNT_TYPE_BUNDLE = "accountTypeBundle";

    /**
     * Becomes true when the VAT number passes local checks with server validation off, when the
     * field is disabled, after a successful lookup, or after a VIES exception. While it is true,
     * allFieldsAreValid skips the VAT check. Only isValidVatNumber sets it back to false.
     */
    private boolean companyVATValidated;
    private LoadingCallback loadingCallback;
    /**
     * Created in onCreate so it exists before onCreateView adds region and city subscriptions to
     * it. It is cleared in onDestroyView.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * The region and city fields are built only in region/city mode. postCodeValidationField is
     * built only in the other mode, so one of each pair stays null.
     */
    private ValidationField<Region> regionValidationField;
    private ValidationField<City> cityValidationField;
    private ValidationField<String> mobilePhoneNumberValidationField;
    private ValidationField<String> homePhoneNumberValidationField;
    private OptionalValidationField<String> companyNameValidationField;
    private OptionalValidationField<String> vatNumberValidationField;
    private OptionalValidationField<String> tradeCodeValidationField;
    private OptionalValidationField<String> ibanValidationField;
    private OptionalValidationField<String> streetNameValidationField;
    private OptionalValidationField<String> houseNumberValidationField;
    private OptionalValidationField<String> postCodeValidationField;
    private OptionalValidationField<String> townCityValidationField;
    private OptionalValidationField<String> boxValidationField;



    /**
     * fieldListValidator collects the optional and company fields: box, company name, trade code,
     * VAT and IBAN. addressValidator collects the address group, which allFieldsAreValid checks as
     * a whole. Both start empty and are filled by the init methods during initValidation.
     */
    private FieldListValidator fieldListValidator  = new FieldsValidator(new ArrayList<>());
    private FieldListValidator addressValidator  = new FieldsValidator(new ArrayList<>());
    /**
     * True once any address part holds a value. Every address field's precondition predicate reads
     * it, so an untouched address can pass as a group, while a partly filled one makes each
     * field's own validator apply.
     */
    private boolean needToValidateAddress;

    // Trims the input and validates it when the field loses focus; otherwise resets the field's error state
    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View field, boolean hasFocus) {
            final Context context = BaseDelhaizeApplication.getInstance();
            final boolean hasSerbianOrRomanianAdditionalFields = DelhaizeModule.hasSerbiaAdditionalRegistrationFields(context)
                    || DelhaizeModule.hasRomaniaBusinessFields(context);

            // The trimmed text drives both branches. A whitespace-only entry is emptied in the
            // view, and because its trimmed length is 0 it goes to the reset branch even when
            // focus is lost.
            String inputText = ((EditText) field).getText().toString().trim();
            if (inputText.length() == 0) {
                ((EditText) field).setText("");
            }

            // Only losing focus with real text validates. Gaining focus, or leaving a field empty,
            // restores the default look, so the user does not see an error while typing or on a
            // field left blank.
            if (!hasFocus && inputText.length() > 0) {
                int fieldId = field.getId();
                if (fieldId == R.id.new_user_reg_first_name_edit_txt) {
                    // The trimmed value is written back so the validators and the later request
                    // see it without surrounding spaces.
                    mFirstNameEditText.setText(inputText);
                    mFirstNameValidation.isInputValid();
                } else if (fieldId == R.id.new_user_reg_last_name_edit_txt) {
                    lastNameEditText.setText(inputText);
                    isValidLastName();
                } else if (fieldId == R.id.section_phones_home_tel_edit_txt) {
                    // Phone numbers are not replaced by their trimmed form. validateTextField
                    // reads the view's raw text.
                    validateTextField(mHomePhoneNumberEditText, homePhoneNumberValidationField);
                } else if (fieldId == R.id.section_phones_mobile_tel_edit_txt) {
                    validateTextField(mMobilePhoneNumberEditText, mobilePhoneNumberValidationField);
                } else if (fieldId == R.id.new_user_registration_company_name_panel) {
                    companyNameEditText.setText(inputText);
                    validateTextField(companyNameEditText, companyNameValidationField);
                } else if (fieldId == R.id.new_user_registration_vat_number_panel) {
                    vatNumberEditText.setText(inputText);
                    // The VAT number is checked only when it holds more than the prefix. Text
                    // equal to the prefix alone is written back but left unvalidated.
                    final String vatPrefix = getString(R.string.vat_number_prefix);
                    if (inputText.length() > vatPrefix.length()) {
                        isValidVatNumber();
                    }
                } else if (fieldId == R.id.new_user_registration_trade_code_panel) {
                    // The trade code and IBAN branches run only when one of the two additional
                    // business field flags is on. Without them, focus changes on those views do
                    // nothing here.
                    if (hasSerbianOrRomanianAdditionalFields) {
                        companyTradeCodeEditText.setText(inputText);
                        validateTextField(companyTradeCodeEditText, tradeCodeValidationField);
                    }
                } else if (fieldId == R.id.new_user_registration_romania_iban && hasSerbianOrRomanianAdditionalFields) {
                    companyIBANEditText.setText(inputText);
                    // validateIbanField returns true without checking anything unless the
                    // business-fields flag it tests is on.
                    validateIbanField(companyIBANEditText, ibanValidationField);
                }
            } else {
                int fieldId = field.getId();
                if (fieldId == R.id.new_user_reg_first_name_edit_txt) {
                    setDefaultEditText(mFirstNameEditText, mFirstNameErrorText);
                } else if (fieldId == R.id.new_user_reg_last_name_edit_txt) {
                    setDefaultEditText(lastNameEditText, lastNameError);
                } else if (fieldId == R.id.section_phones_home_tel_edit_txt) {
                    setDefaultEditText(mHomePhoneNumberEditText, mHomePhoneNumberError);
                } else if (fieldId == R.id.section_phones_mobile_tel_edit_txt) {
                    setDefaultEditText(mMobilePhoneNumberEditText, mMobileTelError);
                } else if (fieldId == R.id.new_user_registration_company_name_panel) {
                    setDefaultEditText(companyNameEditText, companyNameError);
                } else if (fieldId == R.id.new_user_registration_vat_number_panel) {
                    setDefaultEditText(vatNumberEditText, vatNumberError);
                } else if (fieldId == R.id.new_user_registration_trade_code_panel) {
                    if (hasSerbianOrRomanianAdditionalFields) {
                        setDefaultEditText(companyTradeCodeEditText, companyTradeCodeError);
                    }
                } else if (fieldId == R.id.new_user_registration_romania_iban && hasSerbianOrRomanianAdditionalFields) {
                    setDefaultEditText(companyIBANEditText, companyIBANError);
                }
            }
        }
    };

    public static UpdateDetailsFragment getInstance() {
        return new UpdateDetailsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userModel = (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        // The country list comes from the JSON stored in preferences. The names and ISO arrays
        // built from it must be ready before onCreateView, because initValidation indexes them
        // through the spinner positions.
        mSupportCountries = ModelFactory.getItem(DelhaizePreferences.getSupportedCountries(getActivity()), SupportCountryArray.class);
        countries = Utils.findCountriesArray(mSupportCountries);
        this.mCountriesIso = Utils.findCountryIsoArray(mSupportCountries);
        // May be null at this point. prefillUserData then shows a loading dialog and requests the
        // details instead of filling the form.
        this.user = userModel.getRetrievedUser();
        // Because this is only cleared, not disposed, in onDestroyView, the same container can
        // take new subscriptions when the view is created again.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View parent = inflater.inflate(R.layout.fragment_update_details, container, false);


        // Asks for a fresh country list when the service is enabled. The result reaches
        // onGetSupportedCountriesCompleteEvent, which rebuilds the country and phone-prefix
        // spinners and stores the list.
        if (DelhaizeModule.isGetCountriesServiceEnable(getActivity())) {
            userModel.getSupportedCountries();
        }
        ViewUtils.setKeyboardOverlayed(getActivity());

        initialise(parent);


        //allows the keyboard to be dismissed when user touches other parts of the view outside of the keyboard.
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the touched views still handle
                // it after the keyboard closes.
                ViewUtils.closeKeyboard(getActivity());
                return false;
            }
        });

        // Prefill runs only on a fresh creation. On recreation the views restore their own text,
        // and onViewStateRestored reapplies the account-type layout.
        if(savedInstanceState == null){
            prefillUserData();
        }

        // false with null users records opening the screen. userDetailsUpdated later reports true
        // with the users before and after the update.
        TrackingHelper.trackUpdateProfile(getActivity().getApplicationContext(), false, null, null);

        BaseDelhaizeApplication.getInstance().getFontManager().setFont(parent);
        return parent;
    }

    private void initialise(View parent) {
        // The order matters. Views are bound first, then spinners, because the validation setup
        // reads the country and phone-prefix selections. Listeners come last because they rebuild
        // the phone validation fields.
        initialiseViews(parent);
        initialiseFilters(parent);
        initialiseSpinners(parent);
        initValidation();
        initListeners();
    }

    private void initValidation() {
        // Company name and trade code use plain optional fields, while VAT and IBAN get their own
        // validators. The mobile number is mandatory only when its flag says so, and the home
        // number is always optional.
        companyNameValidationField = initOptionalValidationField(companyNameEditText, companyNameError);
        tradeCodeValidationField = initOptionalValidationField(companyTradeCodeEditText, companyTradeCodeError);

        vatNumberValidationField = initVatNumberValidationField(vatNumberEditText, vatNumberError);
        ibanValidationField = initIbanValidationField(companyIBANEditText, companyIBANError);
        mobilePhoneNumberValidationField = initPhoneValidationField(mMobilePhoneNumberEditText,
                mMobileTelError,
                mMobileNumberPrefixSpinner,
                DelhaizeModule.mobilePhoneMandatory(getContext()),
                R.string.mobile___register___mobiletelephone___invalid);

        homePhoneNumberValidationField = initPhoneValidationField(mHomePhoneNumberEditText,
                mHomePhoneNumberError,
                mHomePhoneNumberPrefixSpinner,
                false,
                R.string.mobile___register___hometelephone___invalid);
        // The address fields must exist before initAddressOnFocusListener wraps them in focus
        // listeners.
        initAddressValidation();
        initAddressOnFocusListener();
    }

    private void initAddressValidation() {
        // The street, house number and town fields share this "enter a value" message.
        String errorText = getString(R.string.mobile___form___validation___entervalue);

        streetNameValidationField = initAddressValidationField(streetNameEditText, streetNameError, errorText);
        houseNumberValidationField = initAddressValidationField(houseNumberEditText, houseNumberError, errorText);
        townCityValidationField = initAddressValidationField(townCityEditText,
                townError,
                errorText);
        // The mode flag decides between a postcode field and region/city spinner fields. It is the
        // same flag that initialiseViews uses to show the matching rows.
        if (!DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance())) {
            postCodeValidationField = initPostCodeValidationField(postCodeEditText, postcodeError);
        } else {
            regionValidationField = initAreaValidationField();
            cityValidationField = initCityValidationField();
        }
        // The box field joins fieldListValidator, not addressValidator, so it is never required.
        // Its text still sets needToValidateAddress.
        boxValidationField = initOptionalValidationField(boxEditText, boxError);
    }

    private void initAddressOnFocusListener() {
        // Each focus change on an address field recalculates needToValidateAddress, so the next
        // check of any address field sees the current state of the whole group.
        View.OnFocusChangeListener additionalListener = (v, hasFocus) -> updateAddressValidationStatus();

        streetNameEditText.setOnFocusChangeListener(new MultipleOnFocusChangeValidationListener(streetNameValidationField, streetNameEditText, streetNameError, additionalListener));
        houseNumberEditText.setOnFocusChangeListener(new MultipleOnFocusChangeValidationListener(houseNumberValidationField, houseNumberEditText, houseNumberError, additionalListener));
        townCityEditText.setOnFocusChangeListener(new MultipleOnFocusChangeValidationListener(townCityValidationField, townCityEditText, townError, additionalListener));
        // In region/city mode postCodeValidationField has not been built, so null is passed for it
        // here.
        postCodeEditText.setOnFocusChangeListener(new MultipleOnFocusChangeValidationListener(postCodeValidationField, postCodeEditText, postcodeError, additionalListener));
        // The box field gets only the recalculation of the address flag, with no validation when
        // its focus changes.
        boxEditText.setOnFocusChangeListener(additionalListener);
    }

    @Override
    protected void initialiseViews(View parent) {
        // The inherited views used below, such as mFirstNameEditText and the phone fields and
        // spinners, must be bound by the time this returns.
        super.initialiseViews(parent);

        generalAddressError = (TextView) parent.findViewById(R.id.general_address_error);
        titleLabel = (TextView) parent.findViewById(R.id.update_details_title_label);
        titleLabel.setText(DelhaizeModule.isTitleFieldMandatory(getContext()) ? R.string.mobile___register___title___star : R.string.mobile___register___title);

        lastNameEditText = (EditText) parent.findViewById(R.id.new_user_reg_last_name_edit_txt);


        ImageButton scanPlusCardButton = (ImageButton) parent.findViewById(R.id.scan_pluscard_button);

        // The scan button starts barcode scanning with the card request code. The scanned number
        // is expected to come back through setPlusCard.
        if (DelhaizeModule.hasMyPlusCard(getContext())) {
            scanPlusCardButton.setVisibility(View.VISIBLE);
            scanPlusCardButton.setOnClickListener(v -> ScanditSDKBarcodeActivity.startScanPlusCardMode(getActivity(),
                    PlusCardEditActivity.REQUEST_CODE_SCAN_PLUSCARD));
        } else {
            parent.findViewById(R.id.table_row_plus_card).setVisibility(View.GONE);
            parent.findViewById(R.id.error_view_plus_card).setVisibility(View.GONE);
            scanPlusCardButton.setVisibility(View.GONE);
        }

        bonusCardNumberEditText = (EditText) parent.findViewById(R.id.new_user_reg_card);
        smsCheckBox = (CheckBox) parent.findViewById(R.id.new_user_reg_sms_alert);
        if (DelhaizeModule.hasSMSAlert(getActivity())) {
            smsCheckBox.setVisibility(View.VISIBLE);
        } else {
            smsCheckBox.setVisibility(View.GONE);
        }
        houseNumberEditText = (EditText) parent.findViewById(R.id.new_user_reg_number_street);
        streetNameEditText = (EditText) parent.findViewById(R.id.new_user_reg_street);
        townCityEditText = (EditText) parent.findViewById(R.id.new_user_reg_town);
        postCodeEditText = (EditText) parent.findViewById(R.id.new_user_reg_postcode);

        // Unless the postcode rule comes from the server, the postcode field gets a numeric
        // keyboard. Otherwise the layout's input type is kept.
        if (!DelhaizeModule.isPostcodeRuleFromServer(getActivity())) {
            postCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        boxEditText = (EditText) parent.findViewById(R.id.new_user_reg_box);
        companyNameEditText = (EditText) parent.findViewById(R.id.new_user_registration_company_name_panel);
        companyTradeCodeEditText = (EditText) parent.findViewById(R.id.new_user_registration_trade_code_panel);
        companyBankEditText = (EditText) parent.findViewById(R.id.new_user_registration_romania_bank);
        companyIBANEditText = (EditText) parent.findViewById(R.id.new_user_registration_romania_iban);
        companyAddressDetails = (TextView) parent.findViewById(R.id.user_reg_company_address_details);
        individualAddressDetails = (TextView) parent.findViewById(R.id.user_reg_address_details);


        vatLabelText = (TextView) parent.findViewById(R.id.new_user_vat_registration_label);
        if (DelhaizeModule.isVATFieldMandatory(getActivity())) {
            vatLabelText.setText(getString(R.string.mobile___register___vatnumber));
        }

        vatNumberEditText = (EditText) parent.findViewById(R.id.new_user_registration_vat_number_panel);


        // With the digits-only flag, VAT entry uses a numeric keyboard. Otherwise it uses text
        // forced to capital letters.
        if (DelhaizeModule.isVATOnlySupportDigits(getActivity())) {
            vatNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            vatNumberEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }
        final String vatPrefix = getString(R.string.vat_number_prefix);

        if (DelhaizeModule.hasRomaniaBusinessFields(BaseDelhaizeApplication.getInstance())) {
            vatNumberEditText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Any edit that removes the prefix replaces the whole text with the prefix
                    // alone and moves the cursor to the end. Setting the text fires this watcher
                    // again, but the new text starts with the prefix, so it stops there. For
                    // example, deleting a prefix character erases any digits typed after it.
                    if (!s.toString().startsWith(vatPrefix)) {
                        vatNumberEditText.setText(vatPrefix);
                        Selection.setSelection(vatNumberEditText.getText(),
                                vatNumberEditText.getText().length());
                    }
                }
            });
        }

        // Personal and company fields share focusChangeListener. The address fields get their own
        // listeners in initAddressOnFocusListener.
        mFirstNameEditText.setOnFocusChangeListener(focusChangeListener);
        lastNameEditText.setOnFocusChangeListener(focusChangeListener);
        mHomePhoneNumberEditText.setOnFocusChangeListener(focusChangeListener);
        mMobilePhoneNumberEditText.setOnFocusChangeListener(focusChangeListener);
        companyNameEditText.setOnFocusChangeListener(focusChangeListener);
        vatNumberEditText.setOnFocusChangeListener(focusChangeListener);
        companyTradeCodeEditText.setOnFocusChangeListener(focusChangeListener);
        companyIBANEditText.setOnFocusChangeListener(focusChangeListener);
        smsCheckBox.setOnClickListener(this);

        lastNameError = (TextView) parent.findViewById(R.id.new_user_reg_last_name_edit_txt_error);
        cardError = (TextView) parent.findViewById(R.id.new_user_reg_card_error);

        streetNameError = (TextView) parent.findViewById(R.id.new_user_reg_street_error);
        houseNumberError = (TextView) parent.findViewById(R.id.new_user_reg_number_street_error);
        boxError = (TextView) parent.findViewById(R.id.new_user_reg_box_error);
        postcodeError = (TextView) parent.findViewById(R.id.new_user_reg_postcode_error);
        townError = (TextView) parent.findViewById(R.id.new_user_reg_town_error);

        companyNameError = (TextView) parent.findViewById(R.id.new_user_registration_company_name_panel_error);
        vatNumberError = (TextView) parent.findViewById(R.id.new_user_registration_vat_number_panel_error);
        companyTradeCodeError = (TextView) parent.findViewById(R.id.new_user_registration_company_trade_code_panel_error);
        companyIBANError = (TextView) parent.findViewById(R.id.new_user_registration_company_iban_panel_error);

        // Clearing the mobile number unchecks and disables the SMS box, so SMS alerts cannot stay
        // selected without a number. Typing a number enables it again.
        mMobilePhoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(mMobilePhoneNumberEditText.getText().toString())) {
                    smsCheckBox.setChecked(false);
                    smsCheckBox.setEnabled(false);
                } else {
                    smsCheckBox.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button btn = (Button) parent.findViewById(R.id.new_user_registration_btn);
        btn.setText(R.string.mobile___text___account___profile___updateprofile___mobile);

        // A submit captures the inputs, resets the error watchers, then validates and possibly
        // sends, all through initialiseUpdateDetailsCall.
        btn.setOnClickListener(v -> initialiseUpdateDetailsCall());


        if (DelhaizeModule.hasSerbiaAdditionalRegistrationFields(BaseDelhaizeApplication.getInstance()) || DelhaizeModule.hasRomaniaBusinessFields(BaseDelhaizeApplication.getInstance())) {
            // A view holds a single focus listener, so this replaces focusChangeListener for the
            // trade code field. Its trade-code validation branch is therefore not reached from
            // this field, and the hint is simply hidden while the field has focus.
            companyTradeCodeEditText.setOnFocusChangeListener((v, hasFocus) -> {
                        companyTradeCodeEditText.setHint(hasFocus ? null :
                                getString(R.string.mobile___trade_registration_hint));

                    }
            );
            if (DelhaizeModule.hasSerbiaAdditionalRegistrationFields(BaseDelhaizeApplication.getInstance())) {
                companyTradeCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }

        countryLayout = parent.findViewById(R.id.country_layout);
        // createAddress reads the same flag. When the row is shown, an address is sent only if a
        // country ISO was resolved.
        countryLayout.setVisibility(DelhaizeModule.showCountryDropDown(BaseDelhaizeApplication.getInstance()) ? View.VISIBLE : View.GONE);

        cityLayout = parent.findViewById(R.id.address_city_layout);
        cityErrorLayout = parent.findViewById(R.id.address_city_error_layout);
        postcodeLayout = parent.findViewById(R.id.address_postcode_layout);
        postcodeErrorLayout = parent.findViewById(R.id.address_postcode_error_layout);


        regionLayout = parent.findViewById(R.id.address_region_layout);
        regionErrorLayout = parent.findViewById(R.id.address_region_error_layout);
        regionsSpinner = (SpinnerWithPlaceholder) parent.findViewById(R.id.address_spinner_region);
        regionErrorTextView = parent.findViewById(R.id.region_spinner_extra_msg_textview);

        regionCityLayout = parent.findViewById(R.id.address_region_city_layout);
        regionCityErrorLayout = parent.findViewById(R.id.address_region_city_error_layout);
        regionCitiesSpinner = (SpinnerWithPlaceholder) parent.findViewById(R.id.address_spinner_region_city);
        regionCityErrorTextView = parent.findViewById(R.id.region_city_spinner_extra_msg_textview);
        regionCitiesSpinner.setEnabled(false);
        // Both spinners start with empty adapters and the city spinner starts disabled. The
        // region/city controller fills them after loading.
        regionCitiesAdapter = new CitiesAdapter(getContext(), DelhaizeModule.isShowCityPlaceholder(getContext()), new City[0]);

        regionCitiesSpinner.setAdapter(regionCitiesAdapter);

        regionsAdapter = new RegionsAdapter(getContext(), new Region[0]);
        regionsSpinner.setAdapter(regionsAdapter);

        // In region/city mode the free-text city and postcode rows are hidden and the spinner rows
        // are shown.
        if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            cityLayout.setVisibility(View.GONE);
            cityErrorLayout.setVisibility(View.GONE);
            postcodeLayout.setVisibility(View.GONE);
            postcodeErrorLayout.setVisibility(View.GONE);
            regionLayout.setVisibility(View.VISIBLE);
            regionErrorLayout.setVisibility(View.VISIBLE);
            regionCityLayout.setVisibility(View.VISIBLE);
            regionCityErrorLayout.setVisibility(View.VISIBLE);
            // The controller must exist before the region listener and region load are wired.
            // loadingCallback is created before them because both receive it.
            initRegionCityController();
            initLoadingCallback();
            initRegionsListener();
            loadRegions();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only in region/city mode, since the controller exists only then.
        if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            regionCityController.onSaveInstanceState(outState);
        }
        outState.putInt(ACCOUNT_TYPE_BUNDLE, mCustomerAccountType);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // If the key is missing, the current account type is kept as the default.
            this.mCustomerAccountType = savedInstanceState.getInt(ACCOUNT_TYPE_BUNDLE, this.mCustomerAccountType);
            if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
                regionCityController.onRestoreInstanceState(savedInstanceState);
            }
            // The layout is reapplied because prefillUserData, which normally calls
            // changeAccountType, is skipped on recreation.
            changeAccountType(getView());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_user_reg_sms_alert) {
            checkIfUserFilledMobileNumber();
        }
    }

    @Override
    boolean canUpdateUser() {
        return true;
    }

    private void checkIfUserFilledMobileNumber() {
        boolean smsAlertsChecked = smsCheckBox.isChecked();
        // The dialog appears only when the box is checked, the mobile field is empty, and
        // validateTextField still accepts that empty value. The box is then unchecked and the user
        // is told a mobile number is needed.
        if ((smsAlertsChecked && (mMobilePhoneNumberEditText.length() == 0)) && validateTextField(mMobilePhoneNumberEditText, mobilePhoneNumberValidationField)) {
            smsCheckBox.setChecked(false);
            DelhaizeBasicDialogFragment dialog = DelhaizeBasicDialogFragment.getInstance(null, getString(R.string.mobile___checkout___sms___accountupdate));
            dialog.show(getFragmentManager(), "DIALOG_TAG_SMS_NO_MOBILE");
        }
    }

    private void initialiseUpdateDetailsCall() {
        // The inputs are captured before validation, so the request strings reflect the form at
        // submit time, and the error watchers are reset before the checks mark fields again.
        initialiseInputStrings();
        clearErrors();
        startUpdateDetailsRequest();
    }

    public void startUpdateDetailsRequest() {
        updateDetailPressed = true;

        // A null user, or any failed check, means nothing is sent. The failed fields have already
        // been marked by the checks.
        if (user != null && allFieldsAreValid()) {
            displayLoadingDialog(getString(R.string.mobile___orderinprogress_header));
            updateUserDetails();
        }
    }

    public boolean allFieldsAreValid() {
        // Combining with &= instead of && runs every check, so every invalid field gets marked
        // even after an earlier one fails.
        boolean validated = true;

        validated &= mTitleValidation.isInputValid();
        validated &= mFirstNameValidation.isInputValid();
        validated &= isValidLastName();
        validated &= validateTextField(mHomePhoneNumberEditText, homePhoneNumberValidationField);
        validated &= validateTextField(mMobilePhoneNumberEditText, mobilePhoneNumberValidationField);
        validated &= isValidBonusCardNumber();

        // The values are pushed in here because the address fields otherwise receive values only
        // from their focus listeners.
        streetNameValidationField.setValue(streetNameEditText.getText().toString());
        houseNumberValidationField.setValue(houseNumberEditText.getText().toString());

        if (DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance())) {
            regionValidationField.setValue(regionCityController.getSelectedRegion());
            cityValidationField.setValue(regionCityController.getSelectedCity());
        } else {
            postCodeValidationField.setValue(postCodeEditText.getText().toString());
            townCityValidationField.setValue(townCityEditText.getText().toString());
        }

        // Must run before checkAndMarkAllFields, since every address field's precondition reads
        // needToValidateAddress.
        updateAddressValidationStatus();

        boolean isAddressValid = addressValidator.checkAndMarkAllFields();
        // One summary message is shown whenever any address field fails, alongside the per-field
        // errors.
        generalAddressError.setVisibility(isAddressValid ? View.GONE : View.VISIBLE);
        validated &= isAddressValid;

        if (mCustomerAccountType == ACCOUNT_TYPE_COMPANY) {
            final Context context = BaseDelhaizeApplication.getInstance();
            validated &= validateTextField(companyNameEditText, this.companyNameValidationField);
            if (DelhaizeModule.hasRomaniaBusinessFields(context) || DelhaizeModule.hasSerbiaAdditionalRegistrationFields(context)) {
                validated &= validateTextField(companyTradeCodeEditText, this.tradeCodeValidationField);
                validated &= validateIbanField(companyIBANEditText, this.ibanValidationField);
            }
            final String vatPrefix = getString(R.string.vat_number_prefix);

            // The VAT number is checked when it is mandatory and empty, or when it holds more than
            // the prefix. For example, with a two-character prefix, text of three or more
            // characters triggers the check, while the prefix alone skips it when VAT is optional.
            if (((DelhaizeModule.isVATFieldMandatory(getActivity())) && vatNumberEditText.getText().length() == 0)
                    || (vatNumberEditText.length() > vatPrefix.length())) {
                // A number already accepted, or one passed by a VIES exception, is not checked
                // again. This also avoids another asynchronous server lookup on every submit.
                if (!companyVATValidated) {
                    validated &= isValidVatNumber();
                }
            }
        }

        return validated;
    }

    /**
     * Starts from the retrieved user and sets the edited values on top. Company name and VAT are
     * set only for ACCOUNT_TYPE_COMPANY. Trade code, bank and IBAN are set only when the additional
     * business fields exist as well.
     */
    private void updateUserDetails() {
        UpdateUserDetailsRequest requestObject = new UpdateUserDetailsRequest(user, null);
        requestObject.setTitleCode(titleCode);
        requestObject.setFirstName(firstName);
        requestObject.setLastName(lastName);
        requestObject.setBonusCardNumber(bonusCardNumber);

        requestObject.setHomeTelephone(homeTelephone);
        requestObject.setHomeTelephoneCode(homeTelephoneCode);
        requestObject.setMobileTel(mobileTel);
        requestObject.setMobileTelCode(mobileTelCode);

        // createAddress can return null when the country row is shown and no ISO was resolved. In
        // that case the request carries a null address.
        Address address = createAddress();
        requestObject.setAddress(address);
        requestObject.setSmsAlert(smsAlert);

        final Context context = BaseDelhaizeApplication.getInstance();
        final boolean hasAdditionalFields = DelhaizeModule.hasRomaniaBusinessFields(context) || DelhaizeModule.hasSerbiaAdditionalRegistrationFields(context);

        if (mCustomerAccountType == ACCOUNT_TYPE_COMPANY) {
            requestObject.setCompanyName(companyName);
            // With the business-fields flag on, a VAT field holding only the forced prefix is sent
            // as null rather than as the prefix text.
            if (DelhaizeModule.hasRomaniaBusinessFields(BaseDelhaizeApplication.getInstance()) && !TextUtils.isEmpty(vatNumber) && vatNumber.equals(getString(R.string.vat_number_prefix))) {
                requestObject.setVatNumber(null);
            } else {
                requestObject.setVatNumber(vatNumber);
            }

            if (hasAdditionalFields) {
                requestObject.setCompanyTradeCode(companyTradeCode);
                requestObject.setInstitutionalBank(companyBank);
                requestObject.setIban(companyIBAN);
            }
        }

        UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        // The result arrives later as a completion event or as one of the error events handled
        // below.
        userModel.updateUserDetails(requestObject);
    }

    /**
     * ACCOUNT_TYPE_COMPANY uses the business layout; any other value uses the individual layout.
     */
    private void changeAccountType(View parent) {
        final Context context = BaseDelhaizeApplication.getInstance();
        switch (mCustomerAccountType) {
            case ACCOUNT_TYPE_COMPANY:
                final boolean shouldShowAdditionalBusinessFields = DelhaizeModule.hasRomaniaBusinessFields(context) || DelhaizeModule.hasSerbiaAdditionalRegistrationFields(context);
                launchBusinessUserFieldsVisibility(parent, shouldShowAdditionalBusinessFields);
                break;
            default:
                launchIndividualUserFieldsVisibility(parent);
        }
    }

    /**
     * When showAdditionlFields is false, only the three error rows are hidden. The trade code,
     * bank and IBAN inputs and their rows keep whatever visibility they already had.
     */
    private void launchBusinessUserFieldsVisibility(View parent, boolean showAdditionlFields) {

        individualAddressDetails.setVisibility(View.GONE);
        companyAddressDetails.setVisibility(View.VISIBLE);

        companyNameEditText.setVisibility(View.VISIBLE);
        vatNumberEditText.setVisibility(View.VISIBLE);
        parent.findViewById(R.id.new_user_registration_company_details).setVisibility(View.VISIBLE);
        parent.findViewById(R.id.new_user_registration_company_name).setVisibility(View.VISIBLE);
        parent.findViewById(R.id.new_user_registration_company_vat).setVisibility(View.VISIBLE);

        if (showAdditionlFields) {
            companyTradeCodeEditText.setVisibility(View.VISIBLE);
            companyBankEditText.setVisibility(View.VISIBLE);
            companyIBANEditText.setVisibility(View.VISIBLE);

            parent.findViewById(R.id.new_user_registration_trade_code).setVisibility(View.VISIBLE);
            parent.findViewById(R.id.new_user_registration_company_romania_bank).setVisibility(View.VISIBLE);
            parent.findViewById(R.id.new_user_registration_company_romania_iban).setVisibility(View.VISIBLE);
        } else {
            parent.findViewById(R.id.new_user_registration_company_bank_error_row).setVisibility(View.GONE);
            parent.findViewById(R.id.new_user_registration_company_trade_code_panel_error_row).setVisibility(View.GONE);
            parent.findViewById(R.id.reg_error_iban).setVisibility(View.GONE);
        }
    }

    /**
     * Hides every company input, its row and its error row, so no business data is visible for an
     * individual account.
     */
    private void launchIndividualUserFieldsVisibility(View parent) {

        individualAddressDetails.setVisibility(View.VISIBLE);
        companyAddressDetails.setVisibility(View.GONE);

        companyNameEditText.setVisibility(View.GONE);
        companyIBANEditText.setVisibility(View.GONE);
        vatNumberEditText.setVisibility(View.GONE);
        companyTradeCodeEditText.setVisibility(View.GONE);
        companyBankEditText.setVisibility(View.GONE);

        parent.findViewById(R.id.new_user_registration_company_details).setVisibility(View.GONE);
        parent.findViewById(R.id.new_user_registration_company_name).setVisibility(View.GONE);
        parent.findViewById(R.id.new_user_registration_trade_code).setVisibility(View.GONE);
        parent.findViewById(R.id.new_user_registration_company_romania_bank).setVisibility(View.GONE);
        parent.findViewById(R.id.new_user_registration_company_vat).setVisibility(View.GONE);
        parent.findViewById(R.id.new_user_registration_company_romania_iban).setVisibility(View.GONE);

        parent.findViewById(R.id.new_user_registration_company_name_panel_error_row).setVisibility(View.GONE);
        parent.findViewById(R.id.new_user_registration_company_bank_error_row).setVisibility(View.GONE);
        parent.findViewById(R.id.new_user_registration_company_trade_code_panel_error_row).setVisibility(View.GONE);
        parent.findViewById(R.id.new_user_registration_vat_number_panel_error_row).setVisibility(View.GONE);
        parent.findViewById(R.id.reg_error_iban).setVisibility(View.GONE);

    }

    private boolean isValidLastName() {
        boolean validated = true;
        // Marks the field with the error or success background and toggles the message, then
        // returns the result to allFieldsAreValid or the focus listener.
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

    /**
     * Builds the postcode validator for the currently selected country. When no regex is found for
     * that country, it falls back to a not-empty check.
     */
    private Validator<String> createRegexValidator() {
        String regionCode = AccountSpinnerHelper.getStringFromCountryName(getActivity(),
                mCountryNameSpinner.getSelectedItemPosition(),
                Utils.findPostcodeRegexArray(mSupportCountries));

        if (regionCode == null) {
            return new NotEmptyValidator();
        }

        String errorMessage = getString(R.string.mobile___register___postcode___invalid);
        return new RegexValidator(errorMessage, regionCode);
    }

    private boolean validateIbanField(EditText ibanInput, OptionalValidationField<String> ibanValidationField) {
        // The check is skipped, and true returned, unless the business-fields flag is on.
        return !DelhaizeModule.hasRomaniaBusinessFields(getContext()) || validateTextField(ibanInput, ibanValidationField);
    }

    private boolean validateTextField(EditText editText, ValidationField<String> field) {
        // Pushes the current text into the field before checking. checkAndMarkField then shows or
        // clears the error through the field's callbacks.
        field.setValue(editText.getText().toString());
        return field.checkAndMarkField();
    }

    private boolean isValidVatNumber() {
        boolean valid = true;
        // A disabled field counts as validated. prefillUserData disables it when the stored VAT
        // status is VALID or NOVAT and the field is not configured as always editable.
        if (vatNumberEditText.isEnabled()) {
            if (validateTextField(vatNumberEditText, vatNumberValidationField)) {
                if (!DelhaizeModule.hasVATValidation(getActivity().getApplicationContext())) {
                    companyVATValidated = true;
                } else if (isServerSideValidVATNumber()) {
                    companyVATValidated = true;
                } else {
                    companyVATValidated = false;
                    valid = false;
                }
            } else {
                companyVATValidated = false;
                valid = false;
            }
        } else {
            companyVATValidated = true;
        }
        return valid;
    }

    private boolean isServerSideValidVATNumber() {

        // The loading dialog is shown only while the fragment is visible. The event handlers
        // dismiss it.
        if (isVisible()) {
            displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
        }

        UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(UserModel.class);
        String vatNumber = vatNumberEditText.getText().toString();
        userModel.validateCompanyVATNumber(vatNumber);

        return false;
    }

    private boolean isValidBonusCardNumber() {
        boolean validated = true;
        String cardNumber = bonusCardNumberEditText.getText().toString();
        // An empty card number passes and leaves the field's look unchanged. Only a non-empty
        // value is checked and marked.
        if (!TextUtils.isEmpty(cardNumber)) {
            if (!AccountValidationUtils.isBonusCardNumberValid(cardNumber, getActivity())) {
                ViewUtils.setErrorBackgroundOnEditText(bonusCardNumberEditText);
                cardError.setVisibility(View.VISIBLE);
                validated = false;
            } else {
                ViewUtils.setSucessBackgroundOnEditText(bonusCardNumberEditText);
                cardError.setVisibility(View.GONE);
            }
        }
        return validated;
    }

    private void initialiseInputStrings() {
        //Pre-screen data before creating request class
        titleCode = AccountSpinnerHelper.getTitleCode(getActivity(), mTitleSpinner.getSelectedItem().toString());
        firstName = mFirstNameEditText.getText().toString();
        lastName = lastNameEditText.getText().toString();
        homeTelephoneCode = mHomePhoneNumberPrefixSpinner.getSelectedItem().toString();
        // The prefix spinner shows codes with a plus sign, which the request omits. For example,
        // "+12" becomes "12".
        homeTelephoneCode = homeTelephoneCode.replace("+", "");
        homeTelephone = mHomePhoneNumberEditText.getText().toString();
        mobileTelCode = mMobileNumberPrefixSpinner.getSelectedItem().toString();
        mobileTelCode = mobileTelCode.replace("+", "");
        mobileTel = mMobilePhoneNumberEditText.getText().toString();
        smsAlert = smsCheckBox.isChecked();
        bonusCardNumber = bonusCardNumberEditText.getText().toString();
        streetName = streetNameEditText.getText().toString();
        houseNumberName = houseNumberEditText.getText().toString();
        box = boxEditText.getText().toString();
        // Resolved from the country spinner position. It can be null, which createAddress then
        // handles.
        countryIso = AccountSpinnerHelper.getStringFromCountryName(getActivity(),
                mCountryNameSpinner.getSelectedItemPosition(), mCountriesIso);
        companyName = companyNameEditText.getText().toString();
        vatNumber = vatNumberEditText.getText().toString();
        companyTradeCode = companyTradeCodeEditText.getText().toString();
        companyBank = companyBankEditText.getText().toString();
        companyIBAN = companyIBANEditText.getText().toString();

        // In region/city mode the selected city supplies both values. The postcode is its first
        // zip code, or null if it has none, and the town is its name. With no city selected, both
        // are null.
        if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            Region region = (Region) regionsSpinner.getSelectedItem();
            City city = (City) regionCitiesSpinner.getSelectedItem();
            regionIso = region != null ? region.getIsoCode() : null;
            if (city == null) {
                postCode = null;
                townCity = null;
            } else {
                postCode = city.getZipCodes().length > 0 ? city.getZipCodes()[0] : null;
                townCity = city.getName();
            }
        } else {
            postCode = postCodeEditText.getText().toString();
            townCity = townCityEditText.getText().toString();
        }
    }

    private void clearErrors() {
        // Each text field with an error view is passed through here before the checks run.
        ViewUtils.dismissErrorTextWatcher(mFirstNameEditText, mFirstNameErrorText);
        ViewUtils.dismissErrorTextWatcher(lastNameEditText, lastNameError);
        ViewUtils.dismissErrorTextWatcher(mHomePhoneNumberEditText, mHomePhoneNumberError);
        ViewUtils.dismissErrorTextWatcher(mMobilePhoneNumberEditText, mMobileTelError);
        ViewUtils.dismissErrorTextWatcher(bonusCardNumberEditText, cardError);


        ViewUtils.dismissErrorTextWatcher(streetNameEditText, streetNameError);
        ViewUtils.dismissErrorTextWatcher(houseNumberEditText, houseNumberError);
        ViewUtils.dismissErrorTextWatcher(boxEditText, boxError);
        ViewUtils.dismissErrorTextWatcher(postCodeEditText, postcodeError);
        ViewUtils.dismissErrorTextWatcher(townCityEditText, townError);

        ViewUtils.dismissErrorTextWatcher(companyNameEditText, companyNameError);
        ViewUtils.dismissErrorTextWatcher(vatNumberEditText, vatNumberError);
        ViewUtils.dismissErrorTextWatcher(companyTradeCodeEditText, companyTradeCodeError);
        ViewUtils.dismissErrorTextWatcher(companyIBANEditText, companyIBANError);

    }

    private void initialiseFilters(View parent) {
        // These are the same ids that initialiseViews looks up, so the fields still refer to the
        // same views.
        mFirstNameEditText = (EditText) parent.findViewById(R.id.new_user_reg_first_name_edit_txt);
        lastNameEditText = (EditText) parent.findViewById(R.id.new_user_reg_last_name_edit_txt);
        streetNameEditText = (EditText) parent.findViewById(R.id.new_user_reg_street);
        houseNumberEditText = (EditText) parent.findViewById(R.id.new_user_reg_number_street);
        boxEditText = (EditText) parent.findViewById(R.id.new_user_reg_box);
        townCityEditText = (EditText) parent.findViewById(R.id.new_user_reg_town);
        postCodeEditText = (EditText) parent.findViewById(R.id.new_user_reg_postcode);
    }

    @Override
    protected void initialiseSpinners(View parent) {
        super.initialiseSpinners(parent);

        mCountryNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs only in postcode mode. A country change swaps in that country's postcode
                // regex and gives the VAT validator the new country name. In region/city mode the
                // VAT validator keeps the country it was built with.
                if (postCodeValidationField != null) {
                    postCodeValidationField.setValidator(createRegexValidator());
                    vatNumberValidator.setCountry((String) mCountryNameSpinner.getSelectedItem());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void prefillUserData() {
        // Filling needs the user, an attached fragment and a created view. Otherwise the details
        // are requested, and userDetailsComplete calls this method again once they arrive.
        if (user != null && getView() != null && isAdded()) {
            prefillUserNameAndTitle();
            prefillUserAddress();
            if (DelhaizeModule.hasSerbiaAdditionalRegistrationFields(BaseDelhaizeApplication.getInstance()) || DelhaizeModule.hasRomaniaBusinessFields(BaseDelhaizeApplication.getInstance())) {
                prefillAdditionalFields();
            }

            // The box number is filled here, apart from the other address parts filled in
            // prefillUserAddress.
            if (user.getCustomerAddress() != null) {
                this.boxEditText.setText(user.getCustomerAddress().getBox());
            }

            this.smsCheckBox.setChecked(user.isSmsAlert());
            this.bonusCardNumberEditText.setText(user.getBonusCard());

            // The phone code array is read at the phone spinner's positions, so the two are taken
            // to have matching order. Neither loop breaks, so if several codes match, the last one
            // is selected.
            String[] countryCodes = Utils.findPhoneCodesArray(mSupportCountries);

            //set home prefix number
            for (int i = 0; i < mHomePhoneNumberPrefixSpinner.getCount(); i++) {
                if (countryCodes[i].equalsIgnoreCase("+" + user.getHomeNumberCode())) {
                    mHomePhoneNumberPrefixSpinner.setSelection(i);
                }
            }

            this.mHomePhoneNumberEditText.setText(user.getHomeNumber());

            //set mobile prefix number
            for (int i = 0; i < mMobileNumberPrefixSpinner.getCount(); i++) {
                if (countryCodes[i].equalsIgnoreCase("+" + user.getMobileNumberCode())) {
                    mMobileNumberPrefixSpinner.setSelection(i);
                }
            }

            // The mobile field is filled only for a non-empty number.
            if (user.getMobileNumber() != null && !user.getMobileNumber().isEmpty()) {
                this.mMobilePhoneNumberEditText.setText(user.getMobileNumber());
            }

            // "Individual" maps to ACCOUNT_TYPE_INDIVIDUAL and "Company" maps to
            // ACCOUNT_TYPE_COMPANY. Any other type keeps the current mCustomerAccountType.
            String type = user.getCustomerType();
            switch (type) {
                case "Individual":
                    mCustomerAccountType = ACCOUNT_TYPE_INDIVIDUAL;
                    break;
                case "Company":
                    mCustomerAccountType = ACCOUNT_TYPE_COMPANY;
                    break;
                default:
                    break;
            }
            // The layout is switched first so the company fields are visible before they are
            // filled.
            changeAccountType(getView());


            if (mCustomerAccountType == ACCOUNT_TYPE_COMPANY) {
                this.companyNameEditText.setText(user.getCompanyName());
                this.vatNumberEditText.setText(user.getVatNumber());

                // A VALID or NOVAT status locks the VAT field unless it is configured as always
                // editable. A locked field is treated as validated by isValidVatNumber.
                String vatStatusCode = user.getVatStatus().getCode();
                boolean vatValid = "VALID".equals(vatStatusCode) ||
                        "NOVAT".equals(vatStatusCode);

                vatNumberEditText.setEnabled(DelhaizeModule.isVatNumberAlwaysEditable(getContext()) || !vatValid);
            }

        } else {
            // The dialog stays up until userDetailsComplete dismisses it.
            displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
            UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
            userModel.requestUserDetails();
        }
    }

    /**
     * Called only when one of the additional business field flags is on.
     */
    private void prefillAdditionalFields() {
        companyTradeCodeEditText.setText(user.getCompanyTradeCode());
        companyBankEditText.setText(user.getInstitutionalBank());
        companyIBANEditText.setText(user.getIban());
    }

    private void updateAddressValidationStatus() {
        needToValidateAddress = false;

        // True if any of house number, street or box is filled. For example, only a box value
        // still makes the whole address group required.
        needToValidateAddress = !TextUtils.isEmpty(houseNumberEditText.getText())
                || !TextUtils.isEmpty(streetNameEditText.getText())
                || !TextUtils.isEmpty(boxEditText.getText());


        if (DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance())) {
            Region region = regionCityController.getSelectedRegion();
            City city = regionCityController.getSelectedCity();

            // In region/city mode a selected region or city also counts. Otherwise non-empty town
            // or postcode text does.
            needToValidateAddress |= region != null;
            needToValidateAddress |= city != null;

        } else {
            needToValidateAddress |= !TextUtils.isEmpty(townCityEditText.getText());
            needToValidateAddress |= !TextUtils.isEmpty(postCodeEditText.getText());
        }
    }

    private void prefillUserAddress() {
        CustomerAddress address = user.getCustomerAddress();

        if (address != null) {
            houseNumberEditText.setText(address.getHouseNumberName());
            streetNameEditText.setText(address.getStreetName());
            // The postcode and town text are filled even in region/city mode, where their rows are
            // hidden.
            postCodeEditText.setText(address.getCode());
            townCityEditText.setText(address.getTown());
            Region region = address.getRegion();
            if (DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance()) && region != null) {
                // The controller receives the stored city name and region ISO, then is asked to
                // select that region if it is among the loaded ones.
                regionCityController.setCityName(address.getTown());
                regionCityController.setRegionIso(region.getIsoCode());
                regionCityController.selectRegionIfExist(region.getIsoCode());
            }
            // Recalculated after filling so the address validators match the prefilled data.
            updateAddressValidationStatus();
            String userCountry = address.getCountryName();
            if (userCountry != null) {
                // There is no break, so if several country names match, the last one is selected.
                for (int i = 0; i < this.countries.length; i++) {
                    if (userCountry.equalsIgnoreCase(countries[i])) {
                        this.mCountryNameSpinner.setSelection(i);
                    }
                }
            }
        }
    }

    private void prefillUserNameAndTitle() {
        String userTitle = user.getTitleCode();
        if (userTitle != null) {
            // The title values are taken to match the title spinner order, so a matching index is
            // used as the spinner position.
            String[] values = getResources().getStringArray(R.array.mobile___user_title_values);

            for (int i = 0; i < values.length; i++) {
                if (userTitle.equals(values[i])) {
                    mTitleSpinner.setSelection(i);
                }
            }

        }
        this.mFirstNameEditText.setText(user.getFirstName());
        this.lastNameEditText.setText(user.getLastName());
    }


    @Subscribe
    public void userDetailsComplete(GetUserDetailsCompleteEvent userDetailsComplete) {
        // Bus events are handled through runOnUiThread because the handlers touch views. The
        // fetched user replaces the current one, and the loading dialog started by prefillUserData
        // is then dismissed.
        getActivity().runOnUiThread(() -> {
            user = userDetailsComplete.getUser();
            prefillUserData();
            dismissLoadingDialogFragment();
        });
    }

    @Subscribe
    public void userDetailsUpdated(UpdateUserDetailsCompleteEvent completeEvent) {
        // Success only dismisses the dialog and records the change, passing the user before the
        // update and the user in the event.
        getActivity().runOnUiThread(() -> {
            dismissLoadingDialogFragment();
            TrackingHelper.trackUpdateProfile(BaseDelhaizeApplication.getInstance(), true, user, completeEvent.getUser());
        });
    }


    @Subscribe
    public void incorrectPasswordError(IncorrectPasswordErrorEvent errorEvent) {
        // Each error handler acts only when the event is tied to UpdateUserDetailsCompleteEvent,
        // so errors from other requests are ignored. It then dismisses the loading dialog and
        // shows a message.
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(() -> {
                dismissLoadingDialogFragment();
                displayErrorDialog(getString(R.string.mobile___text___headertext___error), getString(R.string.mobile___account___profile___updatepassword2));
            });
        }
    }


    @Subscribe
    public void duplicateUserError(DuplicateUserErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(() -> {
                dismissLoadingDialogFragment();
                displayErrorDialog(getString(R.string.mobile___account___profile___updatepersonaldetails), getString(R.string.mobile___profile___email___unique));
            });
        }

    }

    @Subscribe
    public void phoneNumberExistsError(PhoneNumberExistsErrorEvent error) {
        if (Utils.checkErrorEventClassesMatch(error, UpdateUserDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(() -> {
                dismissLoadingDialogFragment();
                displayErrorDialog(getString(R.string.mobile___account___profile___updatepersonaldetails), getString(R.string.mobile___mobiletelephone___already___exists));
            });
        }
    }

    @Subscribe
    public void userDoesNotExistError(UserDoesNotExistErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(() -> {
                dismissLoadingDialogFragment();
                displayErrorDialog(getString(R.string.mobile___account___profile___updatepersonaldetails), getString(R.string.mobile___account___error___account___not___found));
            });
        }
    }

    @Override
    @Subscribe
    public void noInternetError(NoInternetErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(() -> {
                if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
                    dismissLoadingDialogFragment();
                    // A lost connection shows UpdateErrorDialog instead of the plain error dialog
                    // used by the other handlers.
                    UpdateErrorDialog updateErrorDialog = new UpdateErrorDialog();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    updateErrorDialog.show(transaction, UpdateErrorDialog.class.getSimpleName());
                }
            });
        }
    }

    @Override
    @Subscribe
    public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(() -> {
                dismissLoadingDialogFragment();
                displayErrorDialog(getString(R.string.mobile___account___profile___updatepersonaldetails), getString(R.string.mobile___account___confirmation___profile___updatedunsuccessful1));
            });
        }
    }

    @Override
    @Subscribe
    public void unknownError(UnknownErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
            getActivity().runOnUiThread(() -> {
                dismissLoadingDialogFragment();
                displayErrorDialog(getString(R.string.mobile___account___profile___updatepersonaldetails), getString(R.string.mobile___account___confirmation___profile___updatedunsuccessful1));
            });
        }
    }

    @Subscribe
    public void unauthorizedError(UnauthorizedErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, UpdateUserDetailsCompleteEvent.class)) {
            // This one hands off to handleUnauthorizedError and does not dismiss the loading
            // dialog itself.
            handleUnauthorizedError(errorEvent);
        }
    }

    @Subscribe
    public void onValidateCompanyVATCompleteEvent(final ValidateCompanyVATCompleteEvent event) {
        getActivity().runOnUiThread(() -> {
            dismissLoadingDialogFragment();

            // An error result shows the generic VAT error. A null CompanyVAT does nothing beyond
            // dismissing the dialog.
            if (!event.isError()) {
                CompanyVAT companyVAT = event.getCompanyVAT();
                if (companyVAT != null) {
                    // A NOT_PROCESSED status shows the message from the only-belgian string
                    // resource, and nothing is prefilled or sent.
                    if ("NOT_PROCESSED".equals(companyVAT.getStatus())) {
                        showCompanyVATErrorBelgiumOnly();
                    } else {
                        prefillCompanyVATInformation(companyVAT);

                        // Once a submit has been attempted, the update is sent directly with the
                        // data just prefilled. allFieldsAreValid is not run again on this path.
                        if (updateDetailPressed) {
                            displayLoadingDialog(getString(R.string.mobile___orderinprogress_header));

                            updateUserDetails();
                        }
                    }
                }
            } else {
                showCompanyVATErrorGeneric();
            }
        });

    }

    @Subscribe
    public void onVIESExceptionEvent(final VIESExceptionEvent event) {
        getActivity().runOnUiThread(() -> {
            dismissLoadingDialogFragment();

            if (event != null) {
                // Marking the VAT as validated lets the resubmit skip the server lookup. The
                // dialog cannot be cancelled, so the user must press the button that resubmits the
                // form.
                companyVATValidated = true;
                DelhaizeBasicDialogFragment viesDialog = DelhaizeBasicDialogFragment.newInstance(
                        getString(R.string.mobile___text___headertext___error),
                        getString(R.string.register___vatnumber___vies___serviceerror),
                        1,
                        R.string.mobile___ok___text, 0);

                viesDialog.setPositiveButtonOnClickListener(v -> {
                    viesDialog.dismiss();
                    initialiseUpdateDetailsCall();
                });
                viesDialog.setCancelable(false);
                viesDialog.show(getFragmentManager(), viesDialog.getClass().getSimpleName());
            }
        });

    }

    @Subscribe
    public void onGetSupportedCountriesCompleteEvent(SupportCountriesCompleteEvent event) {
        getActivity().runOnUiThread(() -> {
            // An empty, failed or null result is ignored, and the list loaded from preferences in
            // onCreate stays in use.
            if (event.isSuccess() && event.getSupportCountries() != null
                    && event.getSupportCountries().getCountries() != null
                    && event.getSupportCountries().getCountries().length > 0) {
                mSupportCountries = event.getSupportCountries();
                countries = Utils.findCountriesArray(mSupportCountries);
                mCountriesIso = Utils.findCountryIsoArray(mSupportCountries);
                // The spinners are rebuilt from the new list, and the user's stored country is
                // selected again with the same last-match loop as prefillUserAddress.
                mCountryNameSpinner = AccountSpinnerHelper.getCountrySpinnerWithPlaceholder(mScrollView,
                        Utils.findCountriesArray(mSupportCountries), R.string.mobile___empty___value);

                mHomePhoneNumberPrefixSpinner = AccountSpinnerHelper.getHomePhoneCodeSpinner(getView(), Utils.findPhoneCodesArray(mSupportCountries));
                mMobileNumberPrefixSpinner = AccountSpinnerHelper.getMobilePhoneCodeSpinner(getView(), Utils.findPhoneCodesArray(mSupportCountries));

                if (user != null && user.getCustomerAddress() != null) {
                    String userCountry = user.getCustomerAddress().getCountryName();
                    if (userCountry != null) {
                        for (int i = 0; i < this.countries.length; i++) {
                            if (userCountry.equalsIgnoreCase(countries[i])) {
                                this.mCountryNameSpinner.setSelection(i);
                            }
                        }
                    }
                }
                // Stored as JSON so onCreate starts from this list next time.
                if (getActivity() != null)
                    DelhaizePreferences.setSupportedCountries(getActivity(), JsonFactory.toJson(mSupportCountries));
            }
        });
    }

    private void prefillCompanyVATInformation(CompanyVAT companyVAT) {
        // The form views and the captured request strings are both overwritten, so an update sent
        // from onValidateCompanyVATCompleteEvent uses the looked-up company data.
        companyVATValidated = true;
        companyNameEditText.setText(companyVAT.getCompanyName());

        streetNameEditText.setText(companyVAT.getStreet());
        houseNumberEditText.setText(companyVAT.getNumber());
        postCodeEditText.setText(companyVAT.getPostcode());
        townCityEditText.setText(companyVAT.getCity());

        this.companyName = companyVAT.getCompanyName();
        this.streetName = companyVAT.getStreet();
        this.houseNumberName = companyVAT.getNumber();
        this.postCode = companyVAT.getPostcode();
        this.townCity = companyVAT.getCity();

        // The box is replaced only when the lookup returns one.
        if (companyVAT.getBox() != null) {
            boxEditText.setText(companyVAT.getBox());
        }

        String companyCountryIso = companyVAT.getCountryCode();
        // Countries are matched on ISO code here, not on display name. As in the other loops, the
        // last match is selected.
        for (int i = 0; i < this.mCountriesIso.length; i++) {
            if (companyCountryIso.equalsIgnoreCase(mCountriesIso[i])) {
                this.mCountryNameSpinner.setSelection(i);
            }
        }
    }

    private void showCompanyVATErrorGeneric() {
        // The generic message and the only-belgian message share the same error display.
        vatNumberError.setText(R.string.mobile___register___vatnumber___invalid);
        showCompanyVATError();
    }

    private void showCompanyVATErrorBelgiumOnly() {
        vatNumberError.setText(R.string.mobile___vatnumber___only___belgian);
        showCompanyVATError();
    }

    private void showCompanyVATError() {
        ViewUtils.setErrorBackgroundOnEditText(vatNumberEditText);
        vatNumberError.setVisibility(View.VISIBLE);
    }

    public void setPlusCard(String normalisedPlusCardNumber) {
        bonusCardNumberEditText.setText(normalisedPlusCardNumber);
    }

    private void initRegionCityController() {
        // The region and city views are bundled for the controller. Their selection listeners are
        // attached to the views before the controller is built.
        regionCityViews = new RegionCityViews.Builder()
                .setRegionsSpinner(regionsSpinner)
                .setRegionErrorLayout(regionErrorLayout)
                .setRegionErrorTextView(regionErrorTextView)
                .setCitiesSpinner(regionCitiesSpinner)
                .setCityErrorLayout(cityErrorLayout)
                .setCityErrorTextView(regionCityErrorTextView)
                .build();
        regionCityViews.clearRegionErrors();

        initRegionSpinnerListener();
        initCitySpinnerListener();

        this.regionCityController = new RegionCityController(regionCityViews);
    }

    private void initRegionSpinnerListener() {
        regionCityViews.setOnRegionSelectedListener(new SpinnerManualInteractionListener() {
            @Override
            public void onManuallyItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A manual region change resets the city spinner to position 0, then recalculates
                // the address flag and marks the region field.
                regionCitiesSpinner.setSelection(0);
                updateAddressValidationStatus();

                regionValidationField.setValue(regionCityController.getSelectedRegion());
                regionValidationField.checkAndMarkField();
            }
        });
    }


    private void initCitySpinnerListener() {
        regionCityViews.setOnCitySelectedListener(new SpinnerManualInteractionListener() {
            @Override
            public void onManuallyItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A manual city choice recalculates the address flag, then checks and marks the
                // city field.
                updateAddressValidationStatus();

                cityValidationField.setValue(regionCityController.getSelectedCity());
                cityValidationField.checkAndMarkField();
            }
        });
    }


    private void initLoadingCallback() {
        // Passed to the controller so region and city loading use the fragment's own loading
        // dialog.
        loadingCallback = new LoadingCallback() {
            @Override
            public void showLoading() {
                displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
            }

            @Override
            public void hideLoading() {
                dismissLoadingDialogFragment();
            }
        };
    }

    private void loadRegions() {
        String errorMessage = getString(R.string.mobile___address___area___serverError);
        // A failed region load shows a region error. The subscription is kept so onDestroyView can
        // release it.
        Disposable disposable = regionCityController.loadRegions(loadingCallback, throwable -> regionCityController.showRegionError(errorMessage));
        compositeDisposable.add(disposable);
    }


    private void initRegionsListener() {
        String errorMessage = getString(R.string.mobile___address___city___serverError);
        // A failure in the controller's region listener, which passes loadingCallback, shows a
        // city error.
        Disposable disposable = regionCityController.initRegionsListener(loadingCallback, throwable -> regionCityController.showCityError(errorMessage));
        compositeDisposable.add(disposable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            // clear() disposes the region and city subscriptions but keeps the container usable
            // for a recreated view.
            compositeDisposable.clear();
        }
    }

    private void initListeners() {
        SpinnerInteractionListener homeInteractionListener = new SpinnerInteractionListener() {
            @Override
            public void onManuallyItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A manual prefix change rebuilds the validation field so the regex matches the
                // newly selected country, then checks the number again. Programmatic selections,
                // such as those made in prefillUserData, leave the field as it is.
                homePhoneNumberValidationField = initPhoneValidationField(mHomePhoneNumberEditText,
                        mHomePhoneNumberError,
                        mHomePhoneNumberPrefixSpinner,
                        false,
                        R.string.mobile___register___hometelephone___invalid);

                validateTextField(mHomePhoneNumberEditText, homePhoneNumberValidationField);
            }

            @Override
            public void onProgrammaticallyItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };

        // The same listener is attached for item selection and for touch.
        mHomePhoneNumberPrefixSpinner.setOnItemSelectedListener(homeInteractionListener);
        mHomePhoneNumberPrefixSpinner.setOnTouchListener(homeInteractionListener);

        SpinnerInteractionListener mobileInteractionListener = new SpinnerInteractionListener() {
            @Override
            public void onManuallyItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                mobilePhoneNumberValidationField = initPhoneValidationField(mMobilePhoneNumberEditText,
                        mMobileTelError,
                        mMobileNumberPrefixSpinner,
                        DelhaizeModule.mobilePhoneMandatory(getContext()),
                        R.string.mobile___register___mobiletelephone___invalid);

                validateTextField(mMobilePhoneNumberEditText, mobilePhoneNumberValidationField);
            }

            @Override
            public void onProgrammaticallyItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };

        mMobileNumberPrefixSpinner.setOnItemSelectedListener(mobileInteractionListener);
        mMobileNumberPrefixSpinner.setOnTouchListener(mobileInteractionListener);
    }

    private ValidationField<String> initPhoneValidationField(EditText input, TextView error, Spinner phoneCodesSpinner, boolean mandatory, int errorMessageId) {

        ValidationField.Builder<String> builder;
        // A mandatory number always goes through the regex. An optional one uses an empty-value
        // precondition whose skip callback hides the error and removes the error background.
        if (mandatory) {
            builder = new ValidationField.Builder<>();
        } else {
            builder = new OptionalValidationField
                    .Builder<String>()
                    .setPreconditionValidator(new EmptyValidator(null))
                    .setOnSkipCallback(() ->
                    {
                        error.setVisibility(View.GONE);
                        ViewUtils.dismissErrorBackgroundOnEditText(input);
                    });
        }
        int selectedItemPosition = phoneCodesSpinner.getSelectedItemPosition();
        // The phone spinner position indexes the supported countries directly, so the spinner
        // order must follow mSupportCountries.
        SupportCountry selectedCountry = mSupportCountries.getCountries()[selectedItemPosition];
        String regex = Utils.findPhoneNumberRegex(selectedCountry);
        String errorMessage = getString(errorMessageId);
        return builder
                .setValidator(new RegexValidator(errorMessage, regex))
                .setOnInvalidCallback(s -> {
                    error.setVisibility(View.VISIBLE);
                    error.setText(s);
                    ViewUtils.setErrorBackgroundOnEditText(input);
                })
                .setOnValidCallback(() -> {
                    error.setVisibility(View.GONE);
                    ViewUtils.setSucessBackgroundOnEditText(input);

                }).build();
    }

    private OptionalValidationField<String> initPostCodeValidationField(EditText input, TextView error) {
        // The postcode regex comes from the country selected when the field is built. With no
        // regex, a not-empty check is used instead, and the country spinner listener replaces the
        // validator later.
        String regionCode = AccountSpinnerHelper.getPostalCodeStringFormatFromCountryName(
                mCountryNameSpinner.getSelectedItemPosition(),
                Utils.findPostcodeRegexArray(mSupportCountries)
        );
        String errorText = getString(R.string.mobile___register___postcode___invalid);
        Validator validator = (regionCode == null) ? new NotEmptyValidator() : new RegexValidator(errorText, regionCode);


        // Its precondition reads needToValidateAddress, like the other address fields, so the
        // postcode is checked only with the rest of the address group.
        OptionalValidationField<String> field = new OptionalValidationField.Builder<String>()
                .setPreconditionValidator(new PredicatValidator<>(postcode -> !needToValidateAddress, errorText))
                .setValidator(validator)
                .setOnSkipCallback(new DefaultOnSkipCallback(input, error))
                .setOnInvalidCallback(new DefaultOnInvalidCallback(input, error))
                .setOnValidCallback(new DefaultOnValidCallback(input, error))
                .build();
        addressValidator.addField(field);

        return field;
    }

    private OptionalValidationField<String> initOptionalValidationField(EditText input, TextView error) {
        // Uses the factory's default optional field and registers it with fieldListValidator.
        OptionalValidationField<String> field = ValidationFieldFactory.createOptionalField(input, error);
        fieldListValidator.addField(field);
        return field;
    }

    private OptionalValidationField<String> initAddressValidationField(EditText input, TextView error, String errorText) {
        OptionalValidationField.Builder<String> builder = new OptionalValidationField.Builder<>();

        // A not-empty check gated by needToValidateAddress. Once any address part is filled, an
        // empty field in the group fails with the shared message.
        OptionalValidationField<String> field = builder.setPreconditionValidator(new PredicatValidator<>(value -> !needToValidateAddress, errorText))
                .setValidator(new NotEmptyValidator(errorText))
                .setOnSkipCallback(new DefaultOnSkipCallback(input, error))
                .setOnInvalidCallback(new DefaultOnInvalidCallback(input, error))
                .setOnValidCallback(new DefaultOnValidCallback(input, error))
                .build();

        addressValidator.addField(field);

        return field;
    }

    private OptionalValidationField<String> initVatNumberValidationField(EditText input, TextView error) {

        // The VAT validator is built with the selected country name, or with the default country
        // name when none is selected, plus the list of supported VAT countries.
        String country = mCountryNameSpinner.getSelectedItem().toString();
        String errorText = getString(R.string.mobile___register___vatnumber___invalid);
        if (TextUtils.isEmpty(country)) {
            country = getString(R.string.default_country_name);
        }

        vatNumberValidator = new VatNumberValidator(errorText, country, AccountValidationUtils.getVatNumberSupportedCountries(BaseDelhaizeApplication.getInstance()));

        // The precondition regex decides whether the input needs checking, and the kept
        // vatNumberValidator instance lets the country spinner listener change its country later.
        OptionalValidationField<String> field = new OptionalValidationField.Builder<String>()
                .setPreconditionValidator(new RegexValidator(null, getString(R.string.vat_precondition_regex)))
                .setValidator(vatNumberValidator)
                .setOnSkipCallback(new DefaultOnSkipCallback(input, error))
                .setOnInvalidCallback(new DefaultOnInvalidCallback(input, error))
                .setOnValidCallback(new DefaultOnValidCallback(input, error))
                .build();
        fieldListValidator.addField(field);
        return field;
    }

    private OptionalValidationField<String> initIbanValidationField(EditText input, TextView error) {
        // The IBAN is checked against the IBAN regex resource inside the factory's optional field.
        Validator<String> ibanValidator = new RegexValidator(
                getString(R.string.register___vatnumber___iban___invalid),
                getString(R.string.iban_regex));
        OptionalValidationField<String> field = ValidationFieldFactory.createOptionalField(input, error, ibanValidator);
        fieldListValidator.addField(field);
        return field;
    }

    private ValidationField<City> initCityValidationField() {
        OptionalValidationField.Builder<City> builder = new OptionalValidationField.Builder<>();
        String errorText = getString(R.string.mobile___address___city___code___invalid);

        // Region and city errors are shown and cleared through the controller rather than through
        // a text view.
        ValidationField<City> field = builder.setPreconditionValidator(new PredicatValidator<>(value -> !needToValidateAddress, errorText))
                .setValidator(new CityValidator(errorText))
                .setNullSafety(false)
                .setOnInvalidCallback(errorMessage -> regionCityController.showCityError(errorMessage))
                .setOnValidCallback(() -> regionCityController.clearCityError())
                .setOnSkipCallback(() -> regionCityController.clearCityError())
                .build();

        addressValidator.addField(field);
        return field;
    }

    private ValidationField<Region> initAreaValidationField() {
        OptionalValidationField.Builder<Region> builder = new OptionalValidationField.Builder<>();
        String errorText = getString(R.string.mobile___address___area___code___invalid);

        ValidationField<Region> field = builder.setPreconditionValidator(new PredicatValidator<>(value -> !needToValidateAddress, errorText))
                .setValidator(new RegionValidator(errorText))
                .setNullSafety(false)
                .setOnInvalidCallback(errorMessage -> regionCityController.showRegionError(errorMessage))
                .setOnValidCallback(() -> regionCityController.clearRegionErrors())
                .setOnSkipCallback(() -> regionCityController.clearRegionErrors())
                .build();

        addressValidator.addField(field);
        return field;
    }

    private Address createAddress() {

        Address address;

        if (!DelhaizeModule.showCountryDropDown(BaseDelhaizeApplication.getInstance())) {
            address = new Address(houseNumberName, streetName, null, townCity, postCode, box, regionIso);
        } else {
            address = null;
            if (countryIso != null) {
                address = new Address(houseNumberName, streetName, countryIso, townCity, postCode, box, regionIso);
            }
        }

        return address;
    }
}
