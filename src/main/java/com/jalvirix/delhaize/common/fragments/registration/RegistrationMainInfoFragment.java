/*
 * Drives the first step of an easy-registration flow: it builds the main user form, checks it, and
 * passes a filled Registration to the host EasyRegistrationActivity when Next is pressed.
 * onCreateView wires views, the phone prefix spinner from the cached supported countries, and
 * validation fields registered in one FieldListValidator. Each onStart fetches the password policy
 * and, on success, adds a policy-based password validator. register copies the widgets into the
 * shared Registration, runs every validator, and only hands over on success. The visibility of
 * each error view is saved to the instance state and put back in onViewCreated.
 */
package com.jalvirix.delhaize.common.fragments.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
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

import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.MainUserInfoShowState;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.DisplayTermsActivity;
import com.jalvirix.delhaize.common.activities.EasyRegistrationActivity;
import com.jalvirix.delhaize.common.activities.PlusCardEditActivity;
import com.jalvirix.delhaize.common.activities.ScanditSDKBarcodeActivity;
import com.jalvirix.delhaize.common.adapters.SpinnerCustomizedFontAdapter;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.fragments.BaseFragment;
import com.jalvirix.delhaize.common.fragments.EasyRegistrationFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.PrivacyPolicyDialog;
import com.jalvirix.delhaize.common.fragments.dialogs.TermsAndConditionsDialog;
import com.jalvirix.delhaize.common.listeners.SimpleFieldValidationCallback;
import com.jalvirix.delhaize.common.listeners.SpinnerInteractionListener;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.user.PasswordPolicy;
import com.jalvirix.delhaize.common.network.api.model.user.PasswordRule;
import com.jalvirix.delhaize.common.network.api.model.user.Registration;
import com.jalvirix.delhaize.common.network.api.model.user.ShortSubscription;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountry;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;
import com.jalvirix.delhaize.common.utils.AddressUtils;
import com.jalvirix.delhaize.common.utils.ErrorViewApplier;
import com.jalvirix.delhaize.common.utils.LocaleUtils;
import com.jalvirix.delhaize.common.utils.SimpleTextWatcher;
import com.jalvirix.delhaize.common.utils.SpinnerUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.validation.Validator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.FieldListValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.FieldsValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.OptionalValidationField;
import com.jalvirix.delhaize.common.validation.fast_and_easy.RegexValidationInfo;
import com.jalvirix.delhaize.common.validation.fast_and_easy.ValidationField;
import com.jalvirix.delhaize.common.validation.fast_and_easy.base.EmptyValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.base.MultipleValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.base.NotEmptyValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.base.RegexPasswordValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.base.RegexValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.listener.DefaultOnFocusChangeValidationListener;
import com.jalvirix.delhaize.common.validation.fast_and_easy.validator.BooleanValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.validator.UnavailableStringValidator;
import com.jalvirix.delhaize.common.views.AccountSpinnerHelper;
import com.jalvirix.delhaize.common.views.PasswordStrengthIndicatorView;
import com.jalvirix.delhaize.common.web.WebRequestManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the main registration form; it must be hosted by EasyRegistrationActivity, because
 * onViewCreated and register cast getActivity() to that type.
 */
@SuppressLint("ClickableViewAccessibility")
public class RegistrationMainInfoFragment extends BaseFragment implements EasyRegistrationFragment {

    /**
     * Bundle key under which saveErrorState stores and loadErrorState reads the error visibility
     * snapshot.
     */
    private final static String KEY_ERROR_STATE = "be.delhaizeregistrationMainInfoFragment.errorState";
    /**
     * Index of the account type entry that counts as business; isCompanyFieldVisible and the
     * account type listener compare the selected position with it, so position 1 is the second
     * entry.
     */
    private final static int BUSINESS_ITEM_SPINNER_POSITION = 1;

    /**
     * Request code used when the terms or privacy policy are opened in DisplayTermsActivity
     * through startActivityForResult.
     */
    public static final int INTENT_TERMS_CONDITIONS = 77;

    /**
     * Snapshot of which error views are showing; saveErrorState replaces it on save, and
     * loadErrorState replaces it with the restored copy, which may be null.
     */
    private MainUserInfoShowState mainUserInfoShowState = new MainUserInfoShowState();

    private TextView titleLabel;
    private Spinner titleSpinner;
    private TableRow titleErrorRow;
    private EditText firstNameInput;
    private TextView firstNameError;
    private EditText lastNameInput;
    private TextView lastNameError;
    private EditText emailInput;
    private TextView emailError;
    private EditText passwordInput;
    private TextView passwordError;

    private PasswordStrengthIndicatorView passwordIndicator;
    private CheckBox showPasswordCheckBox;
    private Spinner accountTypeSpinner;
    private Spinner phonePrefixSpinner;
    private TextView phoneLabel;
    private EditText phoneInput;
    private TableRow phoneRow;
    private TextView phoneError;
    private EditText loyaltyCardInput;
    private TableRow loyaltyCardErrorRow;
    private TableRow loyaltyCardRow;
    private CheckBox communicationCheckbox;
    private ImageButton scanLoyaltyButton;
    private CheckBox termsAndPrivacyCheckbox;
    private TextView termsAndPrivacyCheckboxText;
    private TextView termsAndPrivacyErrorText;
    private Button cancelButton;
    private Button nextButton;
    private NestedScrollView mainScroll;
    private TableRow companyNameRow;
    private TableRow companyNameErrorRow;
    private EditText companyNameInput;
    private TextView companyNameError;


    /**
     * Read once in onCreateView; when false the account type listener is never set, the company
     * rows stay hidden and companyNameValidation stays null.
     */
    private boolean hasCompanyNameField;

    /**
     * Phone prefix data, first read from preferences and later replaced by
     * initialiseCountrySpinners; initPhoneNumberValidation looks up the country regex in it.
     */
    private SupportCountryArray supportCountries;

    /**
     * Single instance created in onCreateView; register fills it and sends it on, and
     * onDisplayTermsOrPrivacy passes it to DisplayTermsActivity with whatever it holds at that
     * moment.
     */
    private Registration registration;

    private ValidationField<String> titleValidationField;
    private ValidationField<String> firstNameValidation;
    private ValidationField<String> lastNameValidation;
    private ValidationField<String> emailValidation;
    private ValidationField<String> passwordValidation;
    private ValidationField<String> phoneNumberValidation;
    private ValidationField<String> loyaltyCardValidationField;
    /**
     * Built only when hasCompanyNameField is true and never added to fieldListValidator;
     * isAllFieldsValid checks it on its own, and only when the business account type is selected.
     */
    private ValidationField<String> companyNameValidation;
    private ValidationField<Boolean> termsAndPrivacyValidation;
    /**
     * Collects the title, terms, name, email, loyalty card and, once built, phone and password
     * fields; checkAndMarkAllFields on it decides most of the form's validity.
     */
    private FieldListValidator fieldListValidator;

    /**
     * Handle to the password policy request; onStop disposes it so that no result arrives after
     * the fragment has stopped.
     */
    private Disposable passwordPolicyDisposable;

    /**
     * Factory returning a fresh fragment with no arguments.
     */
    public static RegistrationMainInfoFragment getInstance() {
        return new RegistrationMainInfoFragment();
    }

    /**
     * Builds the form in a fixed order: views must be found before anything touches them, and the
     * prefix spinner gets its adapter before initValidationFields, so that
     * initPhoneNumberValidation can read a selected code when no prefix is used.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_main_info, null);
        view.setOnTouchListener(getHideKeyboardListener());
        registration = new Registration();
        // Parses the cached supported countries JSON; the result may later be replaced when the
        // activity delivers fresh data through initialiseCountrySpinners.
        supportCountries = ModelFactory.getItem(DelhaizePreferences.getSupportedCountries(getContext()), SupportCountryArray.class);
        hasCompanyNameField = DelhaizeModule.isCompanyNameFieldDisplayed(getContext());
        initializeViews(view);
        // Also calls dismissLoadingDialogFragment, although no loading dialog is shown yet at this
        // point.
        initialiseCountrySpinners(supportCountries);
        handleFieldsVisibility();
        // Runs after initListeners? No, before it; validation focus listeners set here are on the
        // same views whose other listeners initListeners adds next.
        initValidationFields();
        initListeners();
        return view;
    }

    /**
     * Starts the activity's country load and then restores error visibility; the restore can run
     * here because onCreateView has already found every view it touches.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((EasyRegistrationActivity) getActivity()).loadSupportedCountries();
        loadErrorState(savedInstanceState);
    }

    /**
     * Loads the password policy on every start, so a return from another screen fetches it again
     * and rebuilds the password validator.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadPasswordPolicy();
    }

    /**
     * Disposes only a request that is still live, so a second stop or an already finished request
     * is a no-op.
     */
    @Override
    public void onStop() {
        if (passwordPolicyDisposable != null && !passwordPolicyDisposable.isDisposed()) {
            passwordPolicyDisposable.dispose();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveErrorState(outState);
    }

    /**
     * On a null bundle or missing snapshot nothing changes, so first creation shows no errors.
     */
    private void loadErrorState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mainUserInfoShowState = savedInstanceState.getParcelable(KEY_ERROR_STATE);

            if (mainUserInfoShowState != null) {

                // Each error view's visibility is set directly, and the matching input or spinner
                // is passed to the applier with the same visibility; applyErrorState then applies
                // the collected input states in one step.
                ErrorViewApplier errorViewApplier = new ErrorViewApplier();

                titleErrorRow.setVisibility(mainUserInfoShowState.getTitleError());
                errorViewApplier.filterSpinnerErrorVisibility(titleSpinner, mainUserInfoShowState.getTitleError());
                firstNameError.setVisibility(mainUserInfoShowState.getFirstNameError());
                errorViewApplier.filterEditTextErrorVisibility(firstNameInput, mainUserInfoShowState.getFirstNameError());
                lastNameError.setVisibility(mainUserInfoShowState.getLastNameError());
                errorViewApplier.filterEditTextErrorVisibility(lastNameInput, mainUserInfoShowState.getLastNameError());
                emailError.setVisibility(mainUserInfoShowState.getEmailError());
                errorViewApplier.filterEditTextErrorVisibility(emailInput, mainUserInfoShowState.getEmailError());
                passwordError.setVisibility(mainUserInfoShowState.getPasswordError());
                // The password message is restored as well as its visibility, because its text
                // comes from the policy rules and cannot be rebuilt from a resource.
                passwordError.setText(mainUserInfoShowState.getPasswordErrorMessage());
                errorViewApplier.filterEditTextErrorVisibility(passwordInput, mainUserInfoShowState.getPasswordError());
                phoneError.setVisibility(mainUserInfoShowState.getPhoneError());
                errorViewApplier.filterEditTextErrorVisibility(phoneInput, mainUserInfoShowState.getPhoneError());
                loyaltyCardErrorRow.setVisibility(mainUserInfoShowState.getDiscountCardError());
                errorViewApplier.filterEditTextErrorVisibility(loyaltyCardInput, mainUserInfoShowState.getDiscountCardError());
                termsAndPrivacyErrorText.setVisibility(mainUserInfoShowState.getTermsError());

                errorViewApplier.applyErrorState();
            }
        }
    }

    /**
     * Reads the live visibility of every error view, not any validator result, so the snapshot
     * matches exactly what the user sees.
     */
    private void saveErrorState(Bundle outState) {
        mainUserInfoShowState = new MainUserInfoShowState();

        mainUserInfoShowState.setTitleError(titleErrorRow.getVisibility());
        mainUserInfoShowState.setFirstNameError(firstNameError.getVisibility());
        mainUserInfoShowState.setLastNameError(lastNameError.getVisibility());
        mainUserInfoShowState.setEmailError(emailError.getVisibility());
        mainUserInfoShowState.setPasswordError(passwordError.getVisibility());
        mainUserInfoShowState.setPasswordErrorMessage(passwordError.getText().toString());
        mainUserInfoShowState.setPhoneError(phoneError.getVisibility());
        mainUserInfoShowState.setDiscountCardError(loyaltyCardErrorRow.getVisibility());
        mainUserInfoShowState.setTermsError(termsAndPrivacyErrorText.getVisibility());

        // The company name error row is not part of the snapshot; its visibility follows the
        // account type spinner instead.
        outState.putParcelable(KEY_ERROR_STATE, mainUserInfoShowState);
    }

    /**
     * Looks up every widget and sets the labels whose star marks a required field, depending on
     * the module settings for title and mobile phone.
     */
    private void initializeViews(View view) {

        titleLabel = view.findViewById(R.id.registration_main_info_title_label);
        titleLabel.setText(DelhaizeModule.isTitleFieldMandatory(getContext())
                ? R.string.mobile___register___title___star : R.string.mobile___register___title);
        // The title spinner is set up by AccountSpinnerHelper with the empty-value string; that
        // same string is later treated by UnavailableStringValidator as "nothing chosen".
        titleSpinner = AccountSpinnerHelper.getTitleSpinner(view,
                R.id.registration_main_info_title, R.string.mobile___empty___value);
        titleErrorRow = view.findViewById(R.id.registration_main_info_title_error_row);
        firstNameInput = view.findViewById(R.id.registration_main_info_first_name);
        firstNameError = view.findViewById(R.id.registration_main_info_first_name_error);
        lastNameInput = view.findViewById(R.id.registration_main_info_last_name);
        lastNameError = view.findViewById(R.id.registration_main_info_last_name_error);
        emailInput = view.findViewById(R.id.registration_main_info_email);
        emailError = view.findViewById(R.id.registration_main_info_email_error);
        passwordInput = view.findViewById(R.id.registration_main_info_password);
        passwordError = view.findViewById(R.id.registration_main_info_password_error);
        passwordIndicator = view.findViewById(R.id.registration_main_info_password_indicator);
        showPasswordCheckBox = view.findViewById(R.id.registration_main_info_show_password);
        accountTypeSpinner = view.findViewById(R.id.registration_main_info_account_type);
        phonePrefixSpinner = view.findViewById(R.id.registration_main_info_phone_prefix);
        phoneLabel = view.findViewById(R.id.section_phones_mobile_tel_label);
        phoneInput = view.findViewById(R.id.registration_main_info_phone);
        phoneRow = view.findViewById(R.id.registration_main_info_phone_row);
        phoneError = view.findViewById(R.id.registration_main_info_phone_error);
        loyaltyCardInput = view.findViewById(R.id.registration_main_info_loyalty_card);
        scanLoyaltyButton = view.findViewById(R.id.registration_main_info_scan_loyalty);
        loyaltyCardRow = view.findViewById(R.id.registration_main_info_loyalty_row);
        loyaltyCardErrorRow = view.findViewById(R.id.registration_main_info_loyalty_card_error_row);
        communicationCheckbox = view.findViewById(R.id.registration_main_info_communication_checkbox);
        // The communication opt-in box starts with the module's configured default rather than
        // unchecked.
        communicationCheckbox.setChecked(DelhaizeModule.getGeneralOptOutCheckboxValue(getContext()));
        termsAndPrivacyCheckbox = view.findViewById(R.id.registration_main_info_terms_and_privacy_checkbox);
        termsAndPrivacyCheckboxText = view.findViewById(R.id.registration_main_info_terms_and_privacy_checkbox_text);
        termsAndPrivacyErrorText = view.findViewById(R.id.registration_main_info_terms_and_privacy_error);
        cancelButton = view.findViewById(R.id.registration_main_info_cancel_button);
        nextButton = view.findViewById(R.id.registration_main_info_next_button);
        mainScroll = view.findViewById(R.id.registration_main_info_scroll);
        companyNameRow = view.findViewById(R.id.registration_company_name_row);
        companyNameErrorRow = view.findViewById(R.id.registration_company_name_error_row);
        companyNameInput = view.findViewById(R.id.registration_company_name);
        companyNameError = view.findViewById(R.id.registration_company_name_error);
        phoneLabel.setText(DelhaizeModule.mobilePhoneMandatory(getContext())
                ? R.string.mobile___register___mobiletel___star : R.string.mobile___register___mobiletel);
    }

    /**
     * Reverse of updateRegistrationField: it pushes a Registration's values into the widgets,
     * mapping the codes back to spinner positions through the matching value arrays.
     */
    private void populateViewsWithData(@NonNull Registration registration) {
        Resources resources = getResources();
        SpinnerUtils.setSpinnerValue(registration.getTitleCode(),
                titleSpinner, resources.getStringArray(R.array.mobile___user_title_values));

        firstNameInput.setText(registration.getFirstName());
        lastNameInput.setText(registration.getLastName());
        emailInput.setText(registration.getEmail());
        // The password is held as a char array, so it is set with offset 0 and its full length
        // rather than as a String.
        passwordInput.setText(registration.getPassword(), 0, registration.getPassword().length);
        SpinnerUtils.setSpinnerValue(registration.getCustomerType(),
                accountTypeSpinner, resources.getStringArray(R.array.mobile___user_account_type_values));

        phoneInput.setText(registration.getMobileTel());

        // The prefix spinner is matched against the phone code list built from supportCountries,
        // so it must be the same list that fillPhonePrefixView gave to the adapter.
        SpinnerUtils.setSpinnerValue(
                registration.getMobileTelCode(),
                phonePrefixSpinner,
                Utils.findPhoneCodesArray(supportCountries));
        loyaltyCardInput.setText(registration.getBonusCardNumber());
    }

    /**
     * Shows the loyalty card row only when the module has the plus card feature; its validator is
     * still built and checked when the row is hidden.
     */
    private void handleFieldsVisibility() {
        if (DelhaizeModule.hasMyPlusCard(getContext())) {
            loyaltyCardRow.setVisibility(View.VISIBLE);
        } else {
            loyaltyCardRow.setVisibility(View.GONE);
        }
    }

    /**
     * Installs every interactive listener; runs after initValidationFields, so the focus listeners
     * set there are not touched here, except for the password one handled in
     * initPasswordIndicatorListener.
     */
    private void initListeners() {
        // Checked shows the password as plain text; unchecked masks it again.
        showPasswordCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            TransformationMethod transformationMethod = isChecked ?
                    HideReturnsTransformationMethod.getInstance() :
                    PasswordTransformationMethod.getInstance();
            passwordInput.setTransformationMethod(transformationMethod);
        });
        // Starts barcode scanning with the plus card request code; the scanned value comes back
        // through the activity, not to this fragment.
        scanLoyaltyButton.setOnClickListener(v ->
                ScanditSDKBarcodeActivity.startScanPlusCardMode(getActivity(),
                        PlusCardEditActivity.REQUEST_CODE_SCAN_PLUSCARD));
        initTermsAndPrivacyView();
        initTitleSpinnerListener();
        initPasswordIndicatorListener();
        // The prefix listener is only needed when the prefix is used; otherwise phone validation
        // is built once in initValidationFields.
        if (DelhaizeModule.isUsePhonePrefix(getContext())) {
            initPhonePrefixSpinnerListener();
        }
        mainScroll.setOnTouchListener(getHideKeyboardListener());
        cancelButton.setOnClickListener(v -> getActivity().finish());
        // Always passes the shared Registration field, so each press overwrites that same object.
        nextButton.setOnClickListener(v -> register(registration));
        // Text changes can come while the field is not focused, for example from state restore, so
        // the indicator is shown only when focused and hidden otherwise, and is refreshed in both
        // cases.
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void textChanged(CharSequence charSequence) {
                if (passwordInput.isFocused() && passwordIndicator.getVisibility() != View.VISIBLE) {
                    passwordIndicator.setVisibility(View.VISIBLE);
                } else if (!passwordInput.isFocused()) {
                            passwordIndicator.setVisibility(View.GONE);
                }
                passwordIndicator.refreshPasswordIndicatorView(charSequence.toString());
            }
        });

        // Company fields follow the account type choice only when the module shows them; otherwise
        // they are hidden once and stay hidden.
        if (hasCompanyNameField) {
            accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Selecting the second entry shows the company name rows; any other entry
                    // hides them.
                    setCompanyNameVisibility(position == BUSINESS_ITEM_SPINNER_POSITION);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // not used
                }
            });
        } else {
            setCompanyNameVisibility(false);
        }
    }

    /**
     * The input row and its error row are shown or hidden together, so a hidden company field
     * never leaves an error line behind.
     */
    private void setCompanyNameVisibility(boolean visible) {
        companyNameRow.setVisibility(visible ? View.VISIBLE : View.GONE);
        companyNameErrorRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds phone validation whenever the prefix changes, because the phone regex depends on
     * the selected country; the shared listener tells user touches from programmatic selections.
     */
    private void initPhonePrefixSpinnerListener() {
        SpinnerInteractionListener spinnerInteractionListener = new SpinnerInteractionListener() {
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // not used
            }

            @Override
            public void onManuallyItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A user choice rebuilds the validator for the new country and checks the current
                // number right away, so a number that no longer fits is marked at once.
                initPhoneNumberValidation();
                phoneNumberValidation.setValue(phoneInput.getText().toString());
                phoneNumberValidation.checkAndMarkField();
            }

            @Override
            public void onProgrammaticallyItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A programmatic selection, such as the adapter's first item, only rebuilds the
                // validator without marking the field, so no error shows before the user acts.
                initPhoneNumberValidation();
            }
        };
        phonePrefixSpinner.setOnTouchListener(spinnerInteractionListener);
        phonePrefixSpinner.setOnItemSelectedListener(spinnerInteractionListener);
    }

    /**
     * A null country list leaves the spinner and its visibility as they were.
     */
    private void fillPhonePrefixView(SupportCountryArray supportCountries) {
        if (supportCountries != null) {
            SpinnerCustomizedFontAdapter spinnerAdapter =
                    SpinnerUtils.getSpinnerAdapter(getContext(), Utils.findPhoneCodesArray(supportCountries));
            phonePrefixSpinner.setAdapter(spinnerAdapter);
            // The spinner still gets its adapter when prefixes are not used; it is hidden, but its
            // selected code still drives initPhoneNumberValidation.
            phonePrefixSpinner.setVisibility(DelhaizeModule.isUsePhonePrefix(getContext()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Turns the two phrases inside the terms sentence into tappable links: the terms phrase opens
     * the terms, and the privacy phrase opens the privacy policy.
     */
    private void initTermsAndPrivacyView() {
        String message = getString(R.string.mobile___register___tsandcs);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(message);
        String termsAndCondition = getString(R.string.mobile___checkout___terms___termsconditions);
        int indexStart = message.toLowerCase().indexOf(termsAndCondition.toLowerCase());
        int indexEnd = indexStart + termsAndCondition.length();
        if (indexStart >= 0) {
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    onDisplayTermsOrPrivacy(false);
                }
            }, indexStart, indexEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // Same search for the privacy phrase; both spans can share the one builder because they
        // cover different ranges.
        String privacyText = getString(R.string.mobile___checkout___terms___privacy_policy_link);
        indexStart = message.toLowerCase().indexOf(privacyText.toLowerCase());
        indexEnd = indexStart + privacyText.length();
        if (indexStart >= 0) {
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    onDisplayTermsOrPrivacy(true);
                }
            }, indexStart, indexEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        termsAndPrivacyCheckboxText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what makes the ClickableSpans react to taps; without it the text
        // would look the same but do nothing.
        termsAndPrivacyCheckboxText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only sets the text; no validation runs until the field loses focus or the form is submitted.
     */
    public void setLoyaltyCardNo(String barcode) {
        loyaltyCardInput.setText(barcode);
    }

    /**
     * EasyRegistrationFragment callback: keeps the new country list for later phone lookups,
     * refills the prefix spinner and closes any loading dialog.
     */
    @Override
    public void initialiseCountrySpinners(SupportCountryArray supportedCountries) {
        supportCountries = supportedCountries;
        fillPhonePrefixView(supportedCountries);
        dismissLoadingDialogFragment();
    }

    /**
     * Copies the current widget values into the given Registration; spinners are turned into
     * stored codes through AccountSpinnerHelper and the resource value arrays.
     */
    public void updateRegistrationField(Registration registration) {
        registration.setTitleCode(AccountSpinnerHelper.getTitleCode(getActivity(),
                titleSpinner.getSelectedItem().toString()));
        registration.setFirstName(String.valueOf(firstNameInput.getText()));
        registration.setLastName(String.valueOf(lastNameInput.getText()));
        registration.setEmail(String.valueOf(emailInput.getText()));
        // The password is read through ViewUtils.getContentsSecurely rather than getText, matching
        // the char array it is stored as.
        registration.setPassword(ViewUtils.getContentsSecurely(passwordInput));
        registration.setCustomerType(AccountSpinnerHelper.getValueFromEntry(getContext(),
                accountTypeSpinner.getSelectedItem().toString(),
                R.array.mobile___user_account_type_entries,
                R.array.mobile___user_account_type_values));

        // The company name is written only when the business entry is selected and the field
        // exists; otherwise the Registration keeps its earlier value.
        if(isCompanyFieldVisible()) {
            registration.setCompanyName(String.valueOf(companyNameInput.getText()));
        }

        registration.setMobileTelCode(getMobileTelCodeFromSpinner());
        registration.setMobileTel(phoneInput.getText().toString());
        registration.setBonusCardNumber(String.valueOf(loyaltyCardInput.getText()));

        // The language from Utils is mapped to an ISO code before it is stored.
        String language = Utils.getLanguageUsed(getContext());
        language = AccountSpinnerHelper.getLanguageIso(getContext(), language);
        registration.setLanguageISO(language);

        // Always exactly one subscription: the opt-in flag name with the state of the
        // communication checkbox.
        ShortSubscription[] subscriptions = new ShortSubscription[1];
        subscriptions[0] = new ShortSubscription(
                communicationCheckbox.isChecked(),
                getString(R.string.subscription_opt_in_flag_name)
        );
        registration.setSubscriptions(subscriptions);
    }

    /**
     * Returns "" when nothing is selected; otherwise it removes every "+", so "+32" becomes "32".
     */
    private String getMobileTelCodeFromSpinner() {
        return phonePrefixSpinner.getSelectedItem() == null
                ? ""
                : phonePrefixSpinner.getSelectedItem()
                .toString()
                .replace("+", "");
    }

    /**
     * Launches DisplayTermsActivity when the terms or privacy policy are dynamic, otherwise shows the matching dialog.
     */
    public void onDisplayTermsOrPrivacy(boolean showPrivacyPolicy) {
        if (isDynamicTermsOrPrivacy(showPrivacyPolicy)) {
            Intent intent = new Intent(getActivity(), DisplayTermsActivity.class);
            intent.putExtra(DisplayTermsActivity.LAUNCHED_FROM_REGISTRATION_KEY, true);
            // The shared Registration is added so that the terms screen receives the form data as
            // last written by register.
            intent.putExtra(EasyRegistrationActivity.EXTRA_BUNDLE, registration);
            intent.putExtra(DisplayTermsActivity.PRIVACY_POLICY, showPrivacyPolicy);
            startActivityForResult(intent, INTENT_TERMS_CONDITIONS);
        } else if (showPrivacyPolicy) {
            PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            dialog.show(fragmentTransaction, PrivacyPolicyDialog.class.getSimpleName());
        } else {
            TermsAndConditionsDialog dialog = new TermsAndConditionsDialog();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            dialog.show(fragmentTransaction, TermsAndConditionsDialog.class.getSimpleName());
        }
    }

    /**
     * True for terms only when dynamic terms are on, and for privacy only when a dynamic privacy
     * policy is on; in every other case a local dialog is shown.
     */
    private boolean isDynamicTermsOrPrivacy(boolean showPrivacyPolicy) {
        return (!showPrivacyPolicy && DelhaizeModule.hasDynamicTermsAndPreferences(getActivity())
                || (showPrivacyPolicy && DelhaizeModule.hasDynamicPrivacyPolicy(getActivity())));
    }

    /**
     * Reads the form first so that validation and hand-off both see the same values; nothing
     * reaches the activity unless every check passes.
     */
    private void register(Registration registration) {
        updateRegistrationField(registration);
        if (isAllFieldsValid(registration)) {
            ((EasyRegistrationActivity) getActivity()).doRegistration(registration);
        }
    }

    /**
     * Loads each validator with its current value, then runs the list check and the separate
     * company check; all list fields are marked even when the company name fails.
     */
    private boolean isAllFieldsValid(Registration registration) {
        boolean masterValidity = true;
        // The title is checked as the displayed spinner text, not the mapped code, so the
        // empty-value entry can be recognised.
        titleValidationField.setValue((String) titleSpinner.getSelectedItem());
        firstNameValidation.setValue(registration.getFirstName());
        lastNameValidation.setValue(registration.getLastName());
        emailValidation.setValue(registration.getEmail());
        // Password and phone fields can still be null here: before the policy arrives, or when no
        // phone field has been built yet.
        if (passwordValidation != null) {
            passwordValidation.setValue(new String(registration.getPassword()));
        }
        loyaltyCardValidationField.setValue(registration.getBonusCardNumber());
        termsAndPrivacyValidation.setValue(termsAndPrivacyCheckbox.isChecked());
        if (phoneNumberValidation != null) {
            phoneNumberValidation.setValue(registration.getMobileTel());
        }

        if(isCompanyFieldVisible()) {
            companyNameValidation.setValue(registration.getCompanyName());
        }

        boolean companyNameOk = true;
        // The company validator is marked only when the business entry is selected, so hidden
        // company fields never show an error.
        if(isCompanyFieldVisible() && !companyNameValidation.checkAndMarkField()) {
            companyNameOk = false;
        }

        // Both checks have already run before this line, so every field's error state is up to
        // date whatever the result.
        if (!fieldListValidator.checkAndMarkAllFields() || ! companyNameOk) {
            masterValidity = false;
        }
        return masterValidity;
    }

    /**
     * A View keeps only one focus listener, so once initPasswordValidation sets its own one, this
     * show/hide behaviour on focus is replaced and the text watcher alone shows or hides the
     * indicator.
     */
    private void initPasswordIndicatorListener() {
        passwordInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                passwordIndicator.setVisibility(View.VISIBLE);
            } else {
                passwordIndicator.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Any title selection clears the title error at once, even before the next validation.
     */
    private void initTitleSpinnerListener() {
        titleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ViewUtils.setDefaultBackgroundOnSpinner(titleSpinner);
                titleErrorRow.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // we do nothing here
            }
        });
    }

    /**
     * Shows a loading dialog and requests the policy for the current language on an IO thread,
     * with results delivered on the main thread.
     */
    private void loadPasswordPolicy() {
        displayLoadingDialog(null);
        final String language = LocaleUtils.getCurrentLanguage(getContext());

        // doOnSuccess writes the policy to preferences before onPasswordPolicyLoaded runs, and
        // doOnEvent closes the dialog on both success and error, before the subscriber is called.
        passwordPolicyDisposable = WebRequestManager.getApi()
                .getPasswordPolicy(getString(R.string.end_point_password_policy, language))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(passwordPolicy -> DelhaizePreferences.setPasswordPolicy(getContext(), passwordPolicy))
                .doOnEvent((passwordPolicy, throwable) -> dismissLoadingDialogFragment())
                .subscribe(this::onPasswordPolicyLoaded, this::handlePasswordPolicyResponseException);
    }

    /**
     * Any load failure is fatal for this screen: an error dialog is shown and the activity closes
     * when it is dismissed.
     */
    final void handlePasswordPolicyResponseException(Throwable throwable) {
        throwable.printStackTrace();
        displayErrorDialogAndExit(null, getString(R.string.mobile___android___connection___error), () -> {
            // The activity can be gone by the time the dialog callback fires, so it is
            // null-checked before finish.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        });
    }

    /**
     * Builds the password validator and redraws the indicator for any text already typed, now that
     * the policy has been saved.
     */
    final void onPasswordPolicyLoaded(PasswordPolicy passwordPolicy) {
        initPasswordValidation(passwordPolicy);
        passwordIndicator.refreshPasswordIndicatorView(String.valueOf(passwordInput.getText()));
    }

    /**
     * Starts with an empty list and adds title, terms, first name, last name, email, loyalty card
     * and, without prefixes, phone; company is kept apart, and password is added later when the
     * policy arrives.
     */
    private void initValidationFields() {
        fieldListValidator = new FieldsValidator(new ArrayList<>(0));
        initTitleValidationField();
        initTermsAndPrivacyValidation();
        // First and last name share one name regex resource and differ only in their error
        // message.
        RegexValidationInfo firstNameRegexValidationInfo = new RegexValidationInfo(
                getString(R.string.mobile___register___firstname___invalid),
                getString(R.string.name_regex)
        );
        RegexValidationInfo lastNameRegexValidationInfo = new RegexValidationInfo(
                getString(R.string.mobile___register___lastname___invalid),
                getString(R.string.name_regex)
        );
        RegexValidationInfo emailRegexValidationInfo = new RegexValidationInfo(
                getString(R.string.mobile___register___email___invalid),
                "[A-Za-z\u0391-\u03a9\u03b1-\u03c9\u03af\u03ca\u0390\u03cc\u03ac\u03ad\u03cd\u03cb\u03b0\u03ae\u03ce0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[A-Za-z\u0391-\u03a9\u03b1-\u03c9\u03af\u03ca\u0390\u03cc\u03ac\u03ad\u03cd\u03cb\u03b0\u03ae\u03ce0-9][A-Za-z\u0391-\u03a9\u03b1-\u03c9\u03af\u03ca\u0390\u03cc\u03ac\u03ad\u03cd\u03cb\u03b0\u03ae\u03ce0-9\\-]{0,64}(\\.[A-Za-z\u0391-\u03a9\u03b1-\u03c9\u03af\u03ca\u0390\u03cc\u03ac\u03ad\u03cd\u03cb\u03b0\u03ae\u03ce0-9][A-Za-z\u0391-\u03a9\u03b1-\u03c9\u03af\u03ca\u0390\u03cc\u03ac\u03ad\u03cd\u03cb\u03b0\u03ae\u03ce0-9\\-]{0,25})+"
        );
        // Each text field gets its validator and a focus listener, so leaving the field checks it
        // and shows or clears its error.
        firstNameValidation = initSimpleTextValidation(firstNameInput, firstNameError, firstNameRegexValidationInfo);
        firstNameInput.setOnFocusChangeListener(new DefaultOnFocusChangeValidationListener(
                firstNameValidation, firstNameInput, firstNameError));
        lastNameValidation = initSimpleTextValidation(lastNameInput, lastNameError, lastNameRegexValidationInfo);
        lastNameInput.setOnFocusChangeListener(new DefaultOnFocusChangeValidationListener(
                lastNameValidation, lastNameInput, lastNameError));
        emailValidation = initSimpleTextValidation(emailInput, emailError, emailRegexValidationInfo);
        emailInput.setOnFocusChangeListener(new DefaultOnFocusChangeValidationListener(
                emailValidation, emailInput, emailError));
        // The loyalty card field is built even when its row is hidden, and an empty value goes
        // through the EmptyValidator precondition.
        initPlusCardValidationField();

        // With prefixes on, the phone field is built later by the prefix spinner listener once a
        // country is selected.
        if (!DelhaizeModule.isUsePhonePrefix(getContext())) {
            initPhoneNumberValidation();
        }

        if (hasCompanyNameField) {
            initCompanyValidationField();
        }
    }

    /**
     * Company name only needs to be non-empty; the same callback object styles both the valid and
     * invalid case.
     */
    private void initCompanyValidationField() {
        Validator<String> companyNameValidationValidator =
                new NotEmptyValidator(getString(R.string.mobile___register___companyname___invalid));
        SimpleFieldValidationCallback simpleFieldValidationCallback = new SimpleFieldValidationCallback(companyNameInput, companyNameError);
        ValidationField.Builder<String> builder = new ValidationField.Builder<>();
        companyNameValidation = builder
                .setValidator(companyNameValidationValidator)
                .setOnValidCallback(simpleFieldValidationCallback)
                .setOnInvalidCallback(simpleFieldValidationCallback)
                .build();
        companyNameInput.setOnFocusChangeListener(new DefaultOnFocusChangeValidationListener(
                companyNameValidation, companyNameInput, companyNameError));
    }

    /**
     * A mandatory title uses a plain field; an optional one uses an OptionalValidationField with
     * an EmptyValidator precondition, whose skip callback clears the error just as the valid
     * callback does.
     */
    private void initTitleValidationField() {
        ValidationField.Builder<String> builder;
        String titleErrorMessage = getString(R.string.mobile___register___title___invalid);
        String emptyValue = getString(R.string.mobile___empty___value);
        if (DelhaizeModule.isTitleFieldMandatory(getContext())) {
            builder = new ValidationField.Builder<>();
        } else {
            builder = new OptionalValidationField.Builder<String>()
                    .setPreconditionValidator(new EmptyValidator())
                    .setOnSkipCallback(() -> {
                        ViewUtils.setDefaultBackgroundOnSpinner(titleSpinner);
                        titleErrorRow.setVisibility(View.GONE);
                    });
        }

        // The validator is given the empty-value string so that the spinner's placeholder entry
        // counts as not chosen.
        Validator<String> titleValidator = new UnavailableStringValidator(titleErrorMessage, emptyValue);
        titleValidationField = builder.setValidator(titleValidator)
                .setOnValidCallback(() -> {
                    ViewUtils.setDefaultBackgroundOnSpinner(titleSpinner);
                    titleErrorRow.setVisibility(View.GONE);
                })
                .setOnInvalidCallback(errorMessage -> {
                    ViewUtils.setErrorBackgroundOnSpinner(titleSpinner);
                    titleErrorRow.setVisibility(View.VISIBLE);
                })
                .build();
        fieldListValidator.addField(titleValidationField);
    }

    /**
     * A null policy or an empty rule list leaves any earlier password validator in place;
     * otherwise the old one is removed from the list before the new one is added, so reloading on
     * each start never doubles it.
     */
    private void initPasswordValidation(PasswordPolicy passwordPolicy) {
        if (passwordPolicy != null &&
                passwordPolicy.getPasswordRules() != null &&
                !passwordPolicy.getPasswordRules().isEmpty()) {
            SimpleFieldValidationCallback simpleFieldValidationCallback = new SimpleFieldValidationCallback(passwordInput, passwordError);
            if (passwordValidation != null) {
                fieldListValidator.removeField(passwordValidation);
            }
            passwordValidation = new ValidationField.Builder<String>()
                    .setValidator(getPasswordValidator(passwordPolicy))
                    .setOnValidCallback(simpleFieldValidationCallback)
                    .setOnInvalidCallback(simpleFieldValidationCallback)
                    .build();
            passwordInput.setOnFocusChangeListener(new DefaultOnFocusChangeValidationListener(
                    passwordValidation, passwordInput, passwordError));
            fieldListValidator.addField(passwordValidation);
        }
    }

    /**
     * The first rule's message is reused for the empty check, so the list must have at least one
     * rule, which initPasswordValidation ensures; a policy with 3 rules gives 4 validators:
     * not-empty plus one regex per rule.
     */
    private Validator<String> getPasswordValidator(PasswordPolicy passwordPolicy) {
        List<Validator<String>> validatorList;
        final String notEmptyValidationError = passwordPolicy.getPasswordRules().get(0).getRule();
        Validator<String> notEmptyValidator = new NotEmptyValidator(notEmptyValidationError);
        validatorList = new ArrayList<>();
        validatorList.add(notEmptyValidator);
        for (PasswordRule passwordRule : passwordPolicy.getPasswordRules()) {
            validatorList.add(new RegexPasswordValidator(passwordRule.getRule(), passwordRule.getRegex()));
        }
        return new MultipleValidator<>(validatorList);
    }

    /**
     * Validation requires the box to be checked; the change listener below only clears the error
     * on checking and never shows it.
     */
    private void initTermsAndPrivacyValidation() {
        Validator<Boolean> termsAndPrivacyValidator = new BooleanValidator(
                getString(R.string.mobile___register___tsandcs___invalid));
        ValidationField.Builder<Boolean> builder = new ValidationField.Builder<>();
        termsAndPrivacyValidation = builder
                .setValidator(termsAndPrivacyValidator)
                .setOnValidCallback(() -> {
                    termsAndPrivacyErrorText.setText(null);
                    termsAndPrivacyErrorText.setVisibility(View.GONE);
                })
                .setOnInvalidCallback(errorMessage -> {
                    termsAndPrivacyErrorText.setText(errorMessage);
                    termsAndPrivacyErrorText.setVisibility(View.VISIBLE);
                })
                .build();
        termsAndPrivacyCheckbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                termsAndPrivacyErrorText.setText(null);
                termsAndPrivacyErrorText.setVisibility(View.GONE);
            }
        });
        fieldListValidator.addField(termsAndPrivacyValidation);
    }

    /**
     * Regex and not-empty checks share one error message, so an empty or malformed value shows the
     * same text.
     */
    private ValidationField<String> initSimpleTextValidation(EditText editText, TextView textView,
                                                             RegexValidationInfo regexValidationInfo) {
        Validator<String> regexValidator = new RegexValidator(regexValidationInfo.error, regexValidationInfo.regEx);
        Validator<String> nonEmptyValidator = new NotEmptyValidator(regexValidationInfo.error);
        List<Validator<String>> validatorList = new ArrayList<>();
        validatorList.add(regexValidator);
        validatorList.add(nonEmptyValidator);
        SimpleFieldValidationCallback callback = new SimpleFieldValidationCallback(editText, textView);
        MultipleValidator<String> validator = new MultipleValidator<>(validatorList);
        return initTextFieldValidation(callback, validator);
    }

    /**
     * Builds a field whose valid and invalid states both go to one callback and registers it in
     * fieldListValidator before returning it.
     */
    private ValidationField<String> initTextFieldValidation(SimpleFieldValidationCallback callback,
                                                            Validator<String> validator) {
        ValidationField.Builder<String> builder = new ValidationField.Builder<>();
        ValidationField<String> validationField = builder
                .setValidator(validator)
                .setOnValidCallback(callback)
                .setOnInvalidCallback(callback)
                .build();
        fieldListValidator.addField(validationField);
        return validationField;
    }

    /**
     * Empty input triggers the EmptyValidator precondition, whose skip callback removes the error
     * styling; any other input must match the plus card regex resource.
     */
    private void initPlusCardValidationField() {
        Validator<String> preconditionValidator = new EmptyValidator();
        String errorMessage = getString(R.string.mobile___register___pluscardnumber___invalid);
        String regex = getResources().getString(R.string.plus_card_validation_regex);
        Validator<String> validator = new RegexValidator(errorMessage, regex);
        OptionalValidationField.Builder<String> builder = new OptionalValidationField.Builder<>();
        loyaltyCardValidationField = builder
                .setPreconditionValidator(preconditionValidator)
                .setValidator(validator)
                .setOnValidCallback(() -> {
                    ViewUtils.setSucessBackgroundOnEditText(loyaltyCardInput);
                    loyaltyCardErrorRow.setVisibility(View.GONE);
                })
                .setOnInvalidCallback(errorMessageFound -> {
                    ViewUtils.setErrorBackgroundOnEditText(loyaltyCardInput);
                    loyaltyCardErrorRow.setVisibility(View.VISIBLE);
                })
                .setOnSkipCallback(() -> {
                    ViewUtils.dismissErrorBackgroundOnEditText(loyaltyCardInput);
                    loyaltyCardErrorRow.setVisibility(View.GONE);
                })
                .build();
        // The focus listener gets the error row rather than a TextView, because this field's error
        // is shown as a whole row.
        loyaltyCardInput.setOnFocusChangeListener(new DefaultOnFocusChangeValidationListener(
                loyaltyCardValidationField, loyaltyCardInput, loyaltyCardErrorRow));
        fieldListValidator.addField(loyaltyCardValidationField);
    }

    /**
     * Removes any earlier phone field from the list first, so each prefix change leaves at most
     * one phone validator registered.
     */
    private void initPhoneNumberValidation() {
        if (phoneNumberValidation != null) {
            fieldListValidator.removeField(phoneNumberValidation);
        }
        String phoneCode = getMobileTelCodeFromSpinner();
        // The selected code picks the country whose number structure is used as the regex; if no
        // country matches, no new field is added, so the phone is not checked by the list
        // validator.
        SupportCountry supportCountry = AddressUtils.getCountryByPhoneCode(supportCountries, phoneCode);
        if (supportCountry != null) {
            ValidationField.Builder<String> validationFieldBuilder;
            // Mandatory phone uses a plain field; optional phone skips empty input through the
            // EmptyValidator precondition and then clears the error.
            if (DelhaizeModule.mobilePhoneMandatory(getContext())) {
                validationFieldBuilder = new ValidationField.Builder<>();
            } else {
                validationFieldBuilder = new OptionalValidationField.Builder<String>()
                        .setPreconditionValidator(new EmptyValidator())
                        .setOnSkipCallback(() -> {
                            ViewUtils.dismissErrorBackgroundOnEditText(phoneInput);
                            phoneError.setVisibility(View.GONE);
                        });
            }

            // The regex comes from the country data, so it changes with each prefix change.
            String phoneCountryRegEx = supportCountry.getPhoneNumberStructure();
            String errorMessage = getString(R.string.mobile___register___mobiletelephone___invalid);
            Validator<String> validator = new RegexValidator(errorMessage, phoneCountryRegEx);
            phoneNumberValidation = validationFieldBuilder
                    .setValidator(validator)
                    .setOnValidCallback(() -> {
                        ViewUtils.setSucessBackgroundOnEditText(phoneInput);
                        phoneError.setVisibility(View.GONE);
                        phoneError.setText(null);
                    })
                    .setOnInvalidCallback(newErrorMessage -> {
                        ViewUtils.setErrorBackgroundOnEditText(phoneInput);
                        phoneError.setVisibility(View.VISIBLE);
                        phoneError.setText(newErrorMessage);
                    })
                    .build();
            // Replaces the phone focus listener so that leaving the field uses the newly built
            // validator.
            phoneInput.setOnFocusChangeListener(new DefaultOnFocusChangeValidationListener(
                    phoneNumberValidation, phoneInput, phoneError));
            fieldListValidator.addField(phoneNumberValidation);
        }
    }

    /**
     * Based on the spinner position, not on the rows' real visibility; with hasCompanyNameField
     * false it is always false.
     */
    private boolean isCompanyFieldVisible() {
        return hasCompanyNameField && accountTypeSpinner.getSelectedItemPosition() == BUSINESS_ITEM_SPINNER_POSITION;
    }
}
