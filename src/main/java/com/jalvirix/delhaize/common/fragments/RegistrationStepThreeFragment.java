/*
 * Runs the third step of a multi-step sign-up: it collects email, password, an optional card
 * number, home and mobile phone numbers with country prefixes, newsletter opt-ins and terms
 * acceptance, then checks them and copies them into a shared Registration. onCreateView reads the
 * Registration from the arguments, finds the views, fills them from it, sets the password filters
 * and builds the prefix spinners, in that order. onStart fetches the password policy in the
 * background, and both password checks fail until it arrives. canUpdateUser copies the widgets
 * into fields with setData, clears old errors and runs every validator; each failing validator
 * records its row, and the screen scrolls to the first one. updateRegistrationField writes those
 * fields back into the Registration before the user leaves for scanning or terms screens, and the
 * register button only posts a ReadyForRegistrationEvent on the bus.
 */
package com.jalvirix.delhaize.common.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.DisplayTermsActivity;
import com.jalvirix.delhaize.common.activities.MultiStepsRegistrationActivity;
import com.jalvirix.delhaize.common.activities.ScanditSDKBarcodeActivity;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.event.ReadyForRegistrationEvent;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.PrivacyPolicyDialog;
import com.jalvirix.delhaize.common.fragments.dialogs.TermsAndConditionsDialog;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.user.PasswordPolicy;
import com.jalvirix.delhaize.common.network.api.model.user.Registration;
import com.jalvirix.delhaize.common.network.api.model.user.ShortSubscription;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountry;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.utils.AccountValidationUtils;
import com.jalvirix.delhaize.common.utils.FieldValidation;
import com.jalvirix.delhaize.common.utils.FocusValidatorManager;
import com.jalvirix.delhaize.common.utils.LocaleUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.views.AccountSpinnerHelper;
import com.jalvirix.delhaize.common.views.InputFilterFactory;
import com.jalvirix.delhaize.common.views.PasswordStrengthIndicatorView;
import com.jalvirix.delhaize.common.web.WebRequestManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationStepThreeFragment extends BaseFragment implements MultiStepsRegistrationFragment, UserDetailsFragment.OnViewFocusChangedListener {

    /**
     * Fragment tag for the dialog that checkIfUserFilledMobileNumber shows when SMS alerts are
     * ticked with no mobile number.
     */
    public static final String DIALOG_TAG_SMS_NO_MOBILE = "DIALOG_TAG_SMS_NO_MOBILE";
    /**
     * Argument key under which getInstance stores the Registration and from which onCreateView
     * reads it back.
     */
    public static final String KEY_REGISTRATION = "key_registration";
    /**
     * Request code passed to startActivityForResult when onDisplayTermsOrPrivacy opens
     * DisplayTermsActivity.
     */
    public static final int INTENT_TERMS_CONDITIONS = 77;
    /**
     * Factory that puts the Registration into the argument Bundle as a Parcelable, so onCreateView
     * can read it back from getArguments and Android can restore it when it recreates the
     * fragment.
     */
    public static RegistrationStepThreeFragment getInstance(Registration registration) {
        RegistrationStepThreeFragment registrationStepThreeFragment = new RegistrationStepThreeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_REGISTRATION, registration);
        registrationStepThreeFragment.setArguments(bundle);
        return registrationStepThreeFragment;
    }

    /**
     * Inflated layout for this step; every findViewById lookup in the class goes through it, so it
     * must be set before initialise runs.
     */
    private View rootView;

    private EditText emailEditText;
    private EditText bonusCardNumberEditText;
    private EditText mHomePhoneNumberEditText;
    private EditText mMobilePhoneNumberEditText;

    private View mEmailRow;
    private View mCardRow;
    private View mHomeTelRow;
    private View mMobileTelRow;

    private EditText mConfirmPasswordEditText;
    private EditText mConfirmEmailEditText;
    private PasswordStrengthIndicatorView passwordStrengthIndicatorView;
    private EditText passwordEditText;
    private PasswordStrengthIndicatorView mConfirmPasswordIndicatorView;

    private View mTermsRow;

    private View mConfirmEmailRow;
    private TextView termsText;
    private View mPasswordRow;
    private View mConfirmPasswordRow;

    /**
     * Supplies both the prefix strings for the spinners and the per-country phone regex.
     * isValidPhoneNumber uses a spinner's selected position as an index into getCountries(), so
     * the spinner entries are expected in the same order as this array.
     */
    protected SupportCountryArray mSupportCountries;

    private CheckBox smsCheckBox, eShopCheckBox, myDelhaizeCheckBox, wineWorldCheckBox, greecePromotionsCheckbox;
    private CheckBox termsCheckBox;
    private CheckBox specialActionsCheckBox;

    private Spinner mHomePhoneNumberPrefixSpinner;
    private Spinner mMobileNumberPrefixSpinner;

    private TextView emailError, confirmEmailError, passwordError, confirmPasswordError, cardError, termsError;
    /**
     * Error text the layout first gives the confirm-email label. It is saved because the mismatch
     * branch overwrites that label, and the format-failure branch has to put the original text
     * back.
     */
    private CharSequence mConfirmEmailDefaultError;
    private TextView mHomePhoneNumberError, mMobileTelError;

    private ScrollView mScrollView;
    /**
     * Row of the first field that failed in the current validation pass. clearErrors resets it,
     * setFirstErrorView sets it only once per pass, and canUpdateUser scrolls to it.
     */
    protected View mFirstErrorView;
    public Registration registration;
    
    /**
     * Stays null until loadPasswordPolicy succeeds. While it is null, both password validators
     * return false without showing any error.
     */
    private PasswordPolicy passwordPolicy;
    
    /**
     * Handle for the password-policy request; onStop disposes it so the callbacks do not run once
     * the fragment has stopped.
     */
    private Disposable passwordPolicyDisposable;

    /**
     * Snapshot fields below are filled only by setData. updateRegistrationField and the terms
     * validator read these copies, not the live widgets.
     */
    protected String email;
    protected String confirmEmail;
    /**
     * Password values are kept as char arrays taken from the widgets by
     * ViewUtils.getContentsSecurely.
     */
    protected char[] password;
    protected char[] confirmPassword;
    protected boolean smsAlert;
    protected boolean newsLetterSignUpDelhaizeDirect;
    protected boolean newsLetterSignUpMyDelhaize;
    protected boolean newsLetterWineWorld;
    protected boolean specialActions;
    protected boolean newsGreecePromotions;

    /**
     * termsAndConditionsValidation reads this flag, not the checkbox, so a tick counts only after
     * setData has run.
     */
    protected boolean isTermsConditionsChecked;

    protected String homeTelephoneCode;
    protected String homeTelephone;
    protected String mobileTelCode;
    protected String mobileTel;

    /**
     * Focus-time check for the home number; it only delegates to isValidPhoneNumber, which also
     * updates the row's error display.
     */
    FieldValidation homePhoneNumberValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            return isValidPhoneNumber(false);
        }
    };

    FieldValidation mobilePhoneNumberValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            return isValidPhoneNumber(true);
        }
    };

    /**
     * Format check only: on failure it marks the field red, shows the fixed error label and
     * records the email row for scrolling; on success it clears both.
     */
    FieldValidation emailValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean validated = true;
            String email = emailEditText.getText().toString();
            if (!AccountValidationUtils.isEmailValidFormat(email)) {
                ViewUtils.setErrorBackgroundOnEditText(emailEditText);
                emailError.setVisibility(View.VISIBLE);
                setFirstErrorView(mEmailRow);
                validated = false;
            } else {
                ViewUtils.setSucessBackgroundOnEditText(emailEditText);
                emailError.setVisibility(View.GONE);
            }
            return validated;
        }
    };

    FieldValidation confirmEmailValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean validated = true;
            String confirmEmail = mConfirmEmailEditText.getText().toString();
            if (!AccountValidationUtils.isEmailValidFormat(confirmEmail)) {
                // Puts the saved default text back, because an earlier mismatch may have replaced
                // the label's text.
                confirmEmailError.setText(mConfirmEmailDefaultError);
                ViewUtils.setErrorBackgroundOnEditText(mConfirmEmailEditText);
                confirmEmailError.setVisibility(View.VISIBLE);
                setFirstErrorView(mConfirmEmailRow);
                validated = false;
            } else if (!confirmEmail.equals(emailEditText.getText().toString())) {
                ViewUtils.setErrorBackgroundOnEditText(mConfirmEmailEditText);
                confirmEmailError.setVisibility(View.VISIBLE);
                setFirstErrorView(mConfirmEmailRow);
                confirmEmailError.setText(getString(R.string.mobile___form___validation___emaildoesnotmatch));
                validated = false;
            } else {
                ViewUtils.setSucessBackgroundOnEditText(mConfirmEmailEditText);
                confirmEmailError.setVisibility(View.GONE);
            }
            return validated;
        }
    };

    /**
     * Checks the password against the server policy and shows the policy's reason text when it is
     * rejected.
     */
    FieldValidation passwordValidation = new FieldValidation() {

        @Override
        public boolean isInputValid() {
            boolean valid = true;
            // A missing policy fails the check silently: no error label and no first-error row, so
            // canUpdateUser returns false without scrolling.
            if (passwordPolicy == null){
                valid = false;
            } else {
                String password = passwordEditText.getText().toString();
                // An empty or null reason means the password passes; any other value is the
                // message shown to the user.
                String invalidReason = AccountValidationUtils.isPasswordInValidWithReason(password, passwordPolicy);
                if (TextUtils.isEmpty(invalidReason)) {
                    ViewUtils.setSucessBackgroundOnEditText(passwordEditText);
                    passwordError.setVisibility(View.GONE);
                } else {
                    ViewUtils.setErrorBackgroundOnEditText(passwordEditText);
                    passwordError.setText(invalidReason);
                    passwordError.setVisibility(View.VISIBLE);
                    setFirstErrorView(mPasswordRow);
                    valid = false;
                }
                // Whenever the policy is present, the strength meter is hidden after the check so
                // it does not sit next to the result.
                passwordStrengthIndicatorView.setVisibility(View.GONE);
            }
            return valid;
        }
    };

    /**
     * Checks the confirmation in two steps: equality with the password first, then the policy. A
     * mismatch message therefore wins over a policy message; "abc" against "abcd" shows the
     * mismatch text even if "abc" also breaks the policy.
     */
    FieldValidation confirmPasswordValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean valid = true;
            if (passwordPolicy == null) {
                valid = false;
            } else {
                // Both texts are turned into char arrays because doPasswordsMatch compares arrays.
                char[] password = passwordEditText.getText().toString().toCharArray();
                char[] confirmPassword = mConfirmPasswordEditText.getText().toString().toCharArray();
                String invalidReason = AccountValidationUtils.isPasswordInValidWithReason(mConfirmPasswordEditText.getText().toString(), passwordPolicy);
                if (!AccountValidationUtils.doPasswordsMatch(password, confirmPassword)) {
                    ViewUtils.setErrorBackgroundOnEditText(mConfirmPasswordEditText);
                    confirmPasswordError.setVisibility(View.VISIBLE);
                    setFirstErrorView(mConfirmPasswordRow);
                    confirmPasswordError.setText(getString(R.string.mobile___account___profile___updatepassword3));
                    valid = false;
                } else if (!TextUtils.isEmpty(invalidReason)) {
                        ViewUtils.setErrorBackgroundOnEditText(mConfirmPasswordEditText);
                        confirmPasswordError.setVisibility(View.VISIBLE);
                        confirmPasswordError.setText(invalidReason);
                        setFirstErrorView(mConfirmPasswordRow);
                        valid = false;
                } else {
                    ViewUtils.setSucessBackgroundOnEditText(mConfirmPasswordEditText);
                    confirmPasswordError.setVisibility(View.GONE);
                }
                mConfirmPasswordIndicatorView.setVisibility(View.GONE);
            }
            return valid;
        }
    };


    /**
     * Uses the flag that setData last copied, so canUpdateUser calls setData before running this.
     */
    FieldValidation termsAndConditionsValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean validated = true;
            if (!isTermsConditionsChecked) {
                termsError.setVisibility(View.VISIBLE);
                setFirstErrorView(mTermsRow);
                // The checkbox is made focusable in touch mode so requestFocus can move focus to
                // it. The checkbox's click listener and clearErrors switch this off again.
                termsCheckBox.setFocusableInTouchMode(true);
                termsCheckBox.requestFocus();
                validated = false;
            } else {
                termsError.setVisibility(View.GONE);
            }
            return validated;
        }
    };


    /**
     * The card number is optional: an empty field passes, and only a non-empty one is checked by
     * AccountValidationUtils.isBonusCardNumberValid.
     */
    UserDetailsFragment.FieldValidation bonusCardNumberValidation = new UserDetailsFragment.FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean validated = true;
            String cardNumber = bonusCardNumberEditText.getText().toString();

            if (!TextUtils.isEmpty(cardNumber)) {
                if (!AccountValidationUtils.isBonusCardNumberValid(cardNumber, getActivity())) {
                    ViewUtils.setErrorBackgroundOnEditText(bonusCardNumberEditText);
                    cardError.setVisibility(View.VISIBLE);
                    setFirstErrorView(mCardRow);
                    validated = false;

                } else {
                    ViewUtils.setSucessBackgroundOnEditText(bonusCardNumberEditText);
                    cardError.setVisibility(View.GONE);
                }
            }
            return validated;
        }
    };

    /**
     * Card number copied by setData and written into the Registration by updateRegistrationField.
     */
    protected String bonusCardNumber;

    /**
     * Builds the view tree. The Registration must be read from the arguments before initialise,
     * because populateViewWithData and initialiseSpinner read it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_registration_step_three, container, false);
        // Any touch on the background closes the soft keyboard. Returning false leaves the event
        // unconsumed, so child views still receive it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtils.closeKeyboard(getActivity());
                return false;
            }
        });

        // Countries come from the stored preference. initialiseSpinner builds prefix spinners only
        // when this is non-null, and initialiseCountrySpinners can replace it later.
        mSupportCountries = ModelFactory.getItem(DelhaizePreferences.getSupportedCountries(getActivity()), SupportCountryArray.class);

        if (getArguments() != null) {
            registration = getArguments().getParcelable(KEY_REGISTRATION);
        }

        initialise();

        return rootView;
    }

    /**
     * Order matters: views are looked up first, then filled from the Registration, then filtered.
     * initialiseSpinner runs last and applies the stored prefix codes again on the spinners that
     * AccountSpinnerHelper returns.
     */
    private void initialise() {
        initialiseViews();
        populateViewWithData();
        initialiseFilters();
        initialiseSpinner();
    }

    private void initialiseViews() {


        mScrollView = (ScrollView) rootView.findViewById(R.id.scroll);
        emailEditText = (EditText) rootView.findViewById(R.id.new_user_reg_email);
        mConfirmEmailEditText = (EditText) rootView.findViewById(R.id.new_user_reg_confirm_email);
        passwordEditText = (EditText) rootView.findViewById(R.id.new_user_reg_passw);

        // Shows the strength meter while the password field has focus and refreshes it on every
        // change. Text set from code while the field is unfocused hides the meter instead.
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (passwordEditText.isFocused()) {
                    if (passwordStrengthIndicatorView.getVisibility() != View.VISIBLE) {
                        passwordStrengthIndicatorView.setVisibility(View.VISIBLE);
                    }
                } else if (!passwordEditText.isFocused()) {
                    passwordStrengthIndicatorView.setVisibility(View.GONE);
                }
                passwordStrengthIndicatorView.refreshPasswordIndicatorView(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watchers above read these indicator fields only when the text changes; the first
        // change happens in populateViewWithData, after this lookup has already run.
        passwordStrengthIndicatorView = (PasswordStrengthIndicatorView) rootView.findViewById(R.id.new_ps_indicator_view);
        mConfirmPasswordIndicatorView = (PasswordStrengthIndicatorView) rootView.findViewById(R.id.confirm_ps_indicator_view);
        mConfirmPasswordEditText = (EditText) rootView.findViewById(R.id.new_user_reg_confirm_passw);
        // Same behaviour as the password watcher, applied to the confirmation field and its own
        // meter.
        mConfirmPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mConfirmPasswordEditText.isFocused()) {
                    if (mConfirmPasswordIndicatorView.getVisibility() != View.VISIBLE) {
                        mConfirmPasswordIndicatorView.setVisibility(View.VISIBLE);
                    }
                } else if (!mConfirmPasswordEditText.isFocused()) {
                    mConfirmPasswordIndicatorView.setVisibility(View.GONE);
                }
                mConfirmPasswordIndicatorView.refreshPasswordIndicatorView(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEmailRow = rootView.findViewById(R.id.new_user_reg_email_row);
        mConfirmEmailRow = rootView.findViewById(R.id.new_user_reg_confirm_email_row);
        mPasswordRow = rootView.findViewById(R.id.new_user_reg_passw_row);
        mConfirmPasswordRow = rootView.findViewById(R.id.new_user_reg_confirm_passw_row);


        // One show-password checkbox switches both password fields together, so they always
        // display the same way.
        CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.checkbox_show_password);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TransformationMethod transformation;
                if (isChecked) {
                    // HideReturnsTransformationMethod shows the characters as typed;
                    // PasswordTransformationMethod masks them.
                    transformation = HideReturnsTransformationMethod.getInstance();
                } else {
                    transformation = PasswordTransformationMethod.getInstance();
                }
                passwordEditText.setTransformationMethod(transformation);
                mConfirmPasswordEditText.setTransformationMethod(transformation);
            }
        });


        bonusCardNumberEditText = (EditText) rootView.findViewById(R.id.new_user_reg_card);

        ImageButton scanPlusCardButton = (ImageButton) rootView.findViewById(R.id.scan_pluscard_button);

        // The card row and scan button are shown only when the module flag allows them; otherwise
        // they keep their layout visibility.
        if (DelhaizeModule.hasMyPlusCard(getActivity())) {
            rootView.findViewById(R.id.new_user_reg_card_row).setVisibility(View.VISIBLE);
            scanPlusCardButton.setVisibility(View.VISIBLE);
            scanPlusCardButton.setOnClickListener(v -> {
                // The current entries are saved into the Registration first, so they travel with
                // it to the barcode scan screen.
                updateRegistrationField(registration);
                ScanditSDKBarcodeActivity.startScanPlusCardModeFromRegistration(getActivity(), registration);
            });
        }

        mHomePhoneNumberPrefixSpinner = (Spinner) rootView.findViewById(R.id.section_phones_home_tel_prefix);
        mHomePhoneNumberEditText = (EditText) rootView.findViewById(R.id.section_phones_home_tel_edit_txt);
        mMobileNumberPrefixSpinner = (Spinner) rootView.findViewById(R.id.section_phones_mobile_tel_prefix);
        mMobilePhoneNumberEditText = (EditText) rootView.findViewById(R.id.section_phones_mobile_tel_edit_txt);

        mHomeTelRow = rootView.findViewById(R.id.section_phones_home_tel_table_row);
        mMobileTelRow = rootView.findViewById(R.id.section_phones_mobile_tel_table_row);

        mHomePhoneNumberError = (TextView) rootView.findViewById(R.id.section_phones_home_tel_txt_error);
        mMobileTelError = (TextView) rootView.findViewById(R.id.section_phones_mobile_tel_txt_error);

        // The SMS opt-in is visible only when the module supports SMS alerts; setData still reads
        // its checked state either way.
        smsCheckBox = (CheckBox) rootView.findViewById(R.id.new_user_reg_sms_alert);
        if (DelhaizeModule.hasSMSAlert(getActivity())) {
            smsCheckBox.setVisibility(View.VISIBLE);
        } else {
            smsCheckBox.setVisibility(View.GONE);
        }
        eShopCheckBox = (CheckBox) rootView.findViewById(R.id.new_user_reg_newsletter_eshop);
        myDelhaizeCheckBox = (CheckBox) rootView.findViewById(R.id.new_user_reg_newsletter_my_delhaize);
        wineWorldCheckBox = (CheckBox) rootView.findViewById(R.id.new_user_reg_newsletter_wine_world);

        if (!DelhaizeModule.hasWineWorldNewsletter(getActivity())) {
            wineWorldCheckBox.setVisibility(View.GONE);
        }

        specialActionsCheckBox = (CheckBox) rootView.findViewById(R.id.new_user_reg_special_actions);
        // Special actions is always hidden, but setData still reads its state and
        // updateRegistrationField sends it.
        specialActionsCheckBox.setVisibility(View.GONE);

        greecePromotionsCheckbox = (CheckBox) rootView.findViewById(R.id.new_user_reg_newsletter_promotional_messages);
        // Each checkbox hidden by module settings is also unchecked, so setData reads false for
        // it.
        if (!DelhaizeModule.showMyDelhaizeCheckbox(getActivity())) {
            myDelhaizeCheckBox.setChecked(false);
            myDelhaizeCheckBox.setVisibility(View.GONE);
        }
        if (!DelhaizeModule.showEShopCheckbox(getActivity())) {
            eShopCheckBox.setChecked(false);
            eShopCheckBox.setVisibility(View.GONE);
        }
        if (!DelhaizeModule.showGreecePromotionsCheckbox(getActivity())) {
            greecePromotionsCheckbox.setChecked(false);
            greecePromotionsCheckbox.setVisibility(View.GONE);
        }

        termsCheckBox = (CheckBox) rootView.findViewById(R.id.new_user_reg_terms);
        termsText = (TextView) rootView.findViewById(R.id.new_user_reg_terms_textview);

        String termsConditionsText = getString(R.string.mobile___checkout___terms___termsconditions);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(termsText.getText());
        int startIndexTerms = termsText.getText().toString().toLowerCase().indexOf(termsConditionsText.toLowerCase());
        int endIndexTerms = startIndexTerms + termsConditionsText.length();
        // indexOf returns -1 when the phrase is not in the label; no link is added then.
        if (startIndexTerms >= 0) {
            stringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Saves the entries before opening terms, so they come back with the
                    // Registration that onDisplayTermsOrPrivacy passes on.
                    setData();
                    updateRegistrationField(registration);
                    onDisplayTermsOrPrivacy(false);
                }
            }, startIndexTerms, endIndexTerms, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // The same phrase-search and span approach as above, for the privacy-policy link; this
        // span calls onDisplayTermsOrPrivacy with true.
        String privacyPolicyText = getString(R.string.mobile___checkout___terms___privacy_policy_link);
        int startIndexPrivacy = termsText.getText().toString().toLowerCase().indexOf(privacyPolicyText.toLowerCase());
        int endIndexPrivacy = startIndexPrivacy + privacyPolicyText.length();
        if (startIndexPrivacy >= 0) {
            stringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    setData();
                    updateRegistrationField(registration);
                    onDisplayTermsOrPrivacy(true);
                }
            }, startIndexPrivacy, endIndexPrivacy, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // A spannable buffer plus LinkMovementMethod are needed for taps on the ClickableSpans to
        // reach their onClick.
        termsText.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());


        emailError = (TextView) rootView.findViewById(R.id.new_user_reg_email_error);
        confirmEmailError = (TextView) rootView.findViewById(R.id.new_user_reg_confirm_email_error);
        // Saves the layout's default text before any validator can replace it.
        mConfirmEmailDefaultError = confirmEmailError.getText();
        passwordError = (TextView) rootView.findViewById(R.id.new_user_reg_passw_error);
        confirmPasswordError = (TextView) rootView.findViewById(R.id.new_user_reg_confirm_passw_error);
        cardError = (TextView) rootView.findViewById(R.id.new_user_reg_card_error);
        termsError = (TextView) rootView.findViewById(R.id.new_user_reg_terms_error);

        // Initial opt-in defaults: eShop starts ticked only when it is shown and the Greece
        // promotions box is hidden. populateViewWithData has already run by now; initialise calls
        // initialiseViews before it.
        myDelhaizeCheckBox.setChecked(false);
        if (!DelhaizeModule.showGreecePromotionsCheckbox(BaseDelhaizeApplication.getInstance())) {
            if (DelhaizeModule.showEShopCheckbox(BaseDelhaizeApplication.getInstance())) {
                eShopCheckBox.setChecked(true);
            }
        }
        wineWorldCheckBox.setChecked(false);
        specialActionsCheckBox.setChecked(false);

        // Ticking the box clears the terms error at once and removes the touch focusability that
        // the validator added.
        termsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (termsCheckBox.isChecked()) {
                    termsError.setVisibility(View.GONE);
                    termsCheckBox.setFocusableInTouchMode(false);
                }
            }
        });

        // Registers each field with its error label and validator. The two password fields also
        // report focus changes to onViewRefocused through this fragment. The card number and terms
        // are not registered here, so they are checked only in allFieldsAreValid.
        FocusValidatorManager validatorManager = new FocusValidatorManager();

        validatorManager.addField(emailEditText, emailError, emailValidation);
        validatorManager.addField(mConfirmEmailEditText, confirmEmailError, confirmEmailValidation);
        validatorManager.addFieldWithListener(passwordEditText, passwordError, passwordValidation, this);
        validatorManager.addFieldWithListener(mConfirmPasswordEditText, confirmPasswordError, confirmPasswordValidation, this);

        validatorManager.addField(mHomePhoneNumberEditText, mHomePhoneNumberError, homePhoneNumberValidation);
        validatorManager.addField(mMobilePhoneNumberEditText, mMobileTelError, mobilePhoneNumberValidation);


        // Each tap on the SMS box checks that a mobile number exists and undoes the tick if there
        // is none.
        smsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIfUserFilledMobileNumber();
            }
        });

        // Does not validate here; it only posts ReadyForRegistrationEvent on the bus for a
        // subscriber to handle.
        rootView.findViewById(R.id.new_user_registration_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new ReadyForRegistrationEvent());
            }
        });
        // The cast requires the host activity to be MultiStepsRegistrationActivity; going back to
        // step 2 is left to that activity.
        rootView.findViewById(R.id.new_user_prev_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MultiStepsRegistrationActivity) getActivity())
                        .setRegistrationStep(MultiStepsRegistrationActivity.STEP_2);
            }
        });
    }

    /**
     * When terms or privacy content is dynamic, it opens DisplayTermsActivity and passes the
     * Registration plus a flag for which document to show. Otherwise it shows the matching local
     * dialog.
     */
    public void onDisplayTermsOrPrivacy(boolean displayPrivacyPolicy) {
        if (isDynamicTermsOrPrivacy(displayPrivacyPolicy)) {
            Intent intent = new Intent(getActivity(), DisplayTermsActivity.class);
            intent.putExtra(DisplayTermsActivity.LAUNCHED_FROM_REGISTRATION_KEY, true);
            intent.putExtra(MultiStepsRegistrationActivity.EXTRA_BUNDLE, registration);
            intent.putExtra(DisplayTermsActivity.PRIVACY_POLICY, displayPrivacyPolicy);
            startActivityForResult(intent, INTENT_TERMS_CONDITIONS);
        } else if (displayPrivacyPolicy) {
            PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            privacyPolicyDialog.show(transaction, PrivacyPolicyDialog.class.getSimpleName());
        } else {
            TermsAndConditionsDialog termsAndConditionsDialog = new TermsAndConditionsDialog();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            termsAndConditionsDialog.show(transaction, TermsAndConditionsDialog.class.getSimpleName());
        }
    }

    /**
     * Each document has its own module flag. For example, privacy requested with
     * hasDynamicPrivacyPolicy false returns false, and the local dialog is used.
     */
    private boolean isDynamicTermsOrPrivacy(boolean displayPrivacyPolicy) {
        return (!displayPrivacyPolicy && DelhaizeModule.hasDynamicTermsAndPreferences(getActivity()))
                || (displayPrivacyPolicy && DelhaizeModule.hasDynamicPrivacyPolicy(getActivity()));
    }

    /**
     * Acts only when the box is now ticked and the mobile field is empty. isValidPhoneNumber
     * returns false for empty text, so the inner test also holds and marks the mobile field in
     * error before the tick is removed and the dialog is shown.
     */
    private void checkIfUserFilledMobileNumber() {
        boolean smsAlertsChecked = smsCheckBox.isChecked();
        if (smsAlertsChecked) {
            if (mMobilePhoneNumberEditText.length() == 0) { // user cannot register SMS alerts without insert mobile telephone
                if (!mobilePhoneNumberValidation.isInputValid()) {

                    smsCheckBox.setChecked(false);

                    DelhaizeBasicDialogFragment dialog = DelhaizeBasicDialogFragment.getInstance(null, getString(R.string.mobile___checkout___sms___accountupdate));
                    dialog.show(getFragmentManager(), DIALOG_TAG_SMS_NO_MOBILE);
                }
            }
        }
    }

    /**
     * Copies each non-empty value from the Registration into its widget, so returning to this step
     * shows what was entered before. Nothing happens when no Registration was passed.
     */
    private void populateViewWithData() {
        if (registration != null) {
            if (!Utils.isEmpty(registration.getEmail())) {
                emailEditText.setText(registration.getEmail());
                mConfirmEmailEditText.setText(registration.getEmail());
            }
            // The stored char array is turned into a String so it can fill both password fields.
            if (registration.getPassword() != null) {
                passwordEditText.setText(new String(registration.getPassword()));
                mConfirmPasswordEditText.setText(new String(registration.getPassword()));
            }
            if (!Utils.isEmpty(registration.getBonusCardNumber())) {
                bonusCardNumberEditText.setText(registration.getBonusCardNumber());
            }

            if (!Utils.isEmpty(registration.getHomeTelephone())) {
                mHomePhoneNumberEditText.setText(registration.getHomeTelephone());
            }

            if (!Utils.isEmpty(registration.getMobileTel())) {
                mMobilePhoneNumberEditText.setText(registration.getMobileTel());
            }

            String homeTelephoneString = registration.getHomeTelephone();
            if (!Utils.isEmpty(homeTelephoneString) && !homeTelephoneString.equals(" ")) {
                mHomePhoneNumberEditText.setText(registration.getHomeTelephone());
            }

            if (!Utils.isEmpty(registration.getMobileTel())) {
                mMobilePhoneNumberEditText.setText(registration.getMobileTel());
            }
            // The SMS tick is set from the Registration whether or not the box is visible.
            boolean smsAlert = registration.isSmsAlert();
            smsCheckBox.setChecked(smsAlert);

            if (!Utils.isEmpty(registration.getHomeTelephoneCode())) {
                setHomePhoneNumberCode(registration.getHomeTelephoneCode());
            }
            if (!Utils.isEmpty(registration.getMobileTelCode())) {
                setMobilePhoneNumberCode(registration.getMobileTelCode());
            }

            boolean specialActions = registration.isSpecialActions();
            ((CheckBox) rootView.findViewById(R.id.new_user_reg_special_actions)).setChecked(specialActions);
            // Saved subscriptions override the opt-in defaults set earlier in initialiseViews.
            if (registration.getSubscriptions() != null) {
                setNewsletterCheckboxes(registration.getSubscriptions());
            }

        }
    }

    /**
     * Matches each subscription by its code string; codes not listed are ignored. Wine World and
     * marketing values are applied only when the module shows those boxes, so hidden boxes stay
     * unchecked.
     */
    private void setNewsletterCheckboxes(ShortSubscription[] subscriptions) {
        for (ShortSubscription item : subscriptions) {
            String code = item.getCode();

            switch (code) {
                case "DELHAIZE_DIRECT":
                    eShopCheckBox.setChecked(item.isSubscribed());
                    break;
                case "MY_DELHAIZE":
                    myDelhaizeCheckBox.setChecked(item.isSubscribed());
                    break;
                case "WINE_WORLD":
                    if (DelhaizeModule.hasWineWorldNewsletter(getActivity().getApplicationContext())) {
                        wineWorldCheckBox.setChecked(item.isSubscribed());
                    }
                    break;
                case "MARKETING_COMMUNICATIONS":
                    if (DelhaizeModule.showGreecePromotionsCheckbox(getActivity().getApplicationContext())) {
                        greecePromotionsCheckbox.setChecked(item.isSubscribed());
                    }
                    break;
            }
        }
    }

    /**
     * Looks the four text fields up again and applies the password input filter to both password
     * fields, so every entry and paste goes through it.
     */
    private void initialiseFilters() {
        InputFilterFactory filterHelper = new InputFilterFactory();

        emailEditText = (EditText) rootView.findViewById(R.id.new_user_reg_email);
        mConfirmEmailEditText = (EditText) rootView.findViewById(R.id.new_user_reg_confirm_email);

        passwordEditText = (EditText) rootView.findViewById(R.id.new_user_reg_passw);
        passwordEditText.setFilters(filterHelper.getPasswInputFilter());
        mConfirmPasswordEditText = (EditText) rootView.findViewById(R.id.new_user_reg_confirm_passw);
        mConfirmPasswordEditText.setFilters(filterHelper.getPasswInputFilter());
    }

    /**
     * Swaps in the spinners that AccountSpinnerHelper builds from the country list, then selects
     * the stored prefixes on these new instances.
     */
    private void initialiseSpinner() {
        if (mSupportCountries != null) {
            mHomePhoneNumberPrefixSpinner = AccountSpinnerHelper.getHomePhoneCodeSpinner(rootView, Utils.findPhoneCodesArray(mSupportCountries));
            mMobileNumberPrefixSpinner = AccountSpinnerHelper.getMobilePhoneCodeSpinner(rootView, Utils.findPhoneCodesArray(mSupportCountries));
        }

        if (!Utils.isEmpty(registration.getHomeTelephoneCode())) {
            setHomePhoneNumberCode(registration.getHomeTelephoneCode());
        }
        if (!Utils.isEmpty(registration.getMobileTelCode())) {
            setMobilePhoneNumberCode(registration.getMobileTelCode());
        }
    }

    /**
     * Uses a substring match and does not stop at the first hit, so the last entry containing the
     * code wins. For example, code "1" with entries "+1" and "+31" selects "+31".
     */
    private void setHomePhoneNumberCode(String homePhoneCode) {
        //Looping through the array drop down list Spinner for home phone prefix and set the selected value.
        String[] values = Utils.findPhoneCodesArray(mSupportCountries);
        for (int i = 0; i < values.length; i++) {
            if (values[i].contains(homePhoneCode)) {
                mHomePhoneNumberPrefixSpinner.setSelection(i);
            }
        }
    }

    /**
     * The same substring rule as the home prefix, with the last match winning, applied to the
     * mobile spinner.
     */
    private void setMobilePhoneNumberCode(String mobilePhoneCode) {
        //Looping through the array drop down list Spinner for mobile phone prefix and set the selected value.
        String[] values = Utils.findPhoneCodesArray(mSupportCountries);
        for (int i = 0; i < values.length; i++) {
            if (values[i].contains(mobilePhoneCode)) {
                mMobileNumberPrefixSpinner.setSelection(i);
            }
        }
    }

    /**
     * The order is required: setData refreshes the terms flag, clearErrors resets mFirstErrorView,
     * and then all validators run. On failure the scroll view moves to the top of the first
     * failing row.
     */
    @Override
    public boolean canUpdateUser() {
        boolean result = false;
        setData();
        clearErrors();
        result = allFieldsAreValid();
        if (result) {
            result = true;
        } else if (mFirstErrorView != null) {
            mScrollView.smoothScrollTo(0, mFirstErrorView.getTop());
        }
        return result;
    }

    /**
     * Replaces the country list and both spinners, then shows or hides both prefixes according to
     * the module's phone-prefix flag.
     */
    @Override
    public void initialiseCountrySpinners(SupportCountryArray supportCountries) {
        mSupportCountries = supportCountries;
        mHomePhoneNumberPrefixSpinner = AccountSpinnerHelper.getHomePhoneCodeSpinner(rootView, Utils.findPhoneCodesArray(mSupportCountries));
        mHomePhoneNumberPrefixSpinner.setVisibility(DelhaizeModule.isUsePhonePrefix(getContext()) ? View.VISIBLE : View.GONE);
        mMobileNumberPrefixSpinner = AccountSpinnerHelper.getMobilePhoneCodeSpinner(rootView, Utils.findPhoneCodesArray(mSupportCountries));
        mMobileNumberPrefixSpinner.setVisibility(!DelhaizeModule.isUsePhonePrefix(getContext()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Copies the widgets into the fields through setData, then into the given Registration. The
     * confirmation fields and the terms flag stay in this fragment.
     */
    @Override
    public void updateRegistrationField(Registration registration) {
        setData();
        registration.setEmail(email);
        registration.setPassword(password);
        registration.setBonusCardNumber(bonusCardNumber);
        registration.setHomeTelephoneCode(homeTelephoneCode);
        registration.setHomeTelephone(homeTelephone);
        registration.setMobileTelCode(mobileTelCode);
        registration.setMobileTel(mobileTel);
        registration.setSubscriptions(createSubscriptionArray());
        registration.setSpecialActions(specialActions);
    }

    /**
     * Fills the fields and ticks terms from a Registration. setChecked does not fire the
     * checkbox's click listener, and isTermsConditionsChecked changes only at the next setData.
     */
    @Override
    public void autoCompleteRegistration(Registration registration) {
        termsCheckBox.setChecked(true);
        mHomePhoneNumberEditText.setText(registration.getHomeTelephone());
        mMobilePhoneNumberEditText.setText(registration.getMobileTel());
        passwordEditText.setText(String.valueOf(registration.getPassword()));
        mConfirmPasswordEditText.setText(String.valueOf(registration.getPassword()));
        emailEditText.setText(registration.getEmail());
        mConfirmEmailEditText.setText(registration.getEmail());
    }

    /**
     * Always returns four entries in a fixed order. Wine World and marketing are forced to false
     * when their boxes are hidden; for example, hasWineWorldNewsletter false with a ticked box
     * still sends false.
     */
    public ShortSubscription[] createSubscriptionArray() {
        List<ShortSubscription> subscriptions = new ArrayList<>();
        subscriptions.add(new ShortSubscription(newsLetterSignUpDelhaizeDirect, "DELHAIZE_DIRECT"));
        subscriptions.add(new ShortSubscription(newsLetterSignUpMyDelhaize, "MY_DELHAIZE"));
        subscriptions.add(new ShortSubscription(DelhaizeModule.hasWineWorldNewsletter(getContext()) && newsLetterWineWorld, "WINE_WORLD"));
        subscriptions.add(new ShortSubscription(DelhaizeModule.showGreecePromotionsCheckbox(getContext()) && newsGreecePromotions, "MARKETING_COMMUNICATIONS"));
        return subscriptions.toArray(new ShortSubscription[subscriptions.size()]);
    }


    /**
     * Snapshot of every widget. Prefix codes lose their plus sign, so "+32" is stored as "32".
     * Both spinners must have a selected item when this runs.
     */
    private void setData() {
        email = emailEditText.getText().toString();
        confirmEmail = mConfirmEmailEditText.getText().toString();
        password = ViewUtils.getContentsSecurely(passwordEditText);
        confirmPassword = ViewUtils.getContentsSecurely(mConfirmPasswordEditText);
        bonusCardNumber = bonusCardNumberEditText.getText().toString();
        homeTelephoneCode = mHomePhoneNumberPrefixSpinner.getSelectedItem().toString().replace("+", "");
        mobileTelCode = mMobileNumberPrefixSpinner.getSelectedItem().toString().replace("+", "");
        homeTelephone = mHomePhoneNumberEditText.getText().toString();
        mobileTel = mMobilePhoneNumberEditText.getText().toString();
        smsAlert = smsCheckBox.isChecked();
        newsLetterSignUpMyDelhaize = myDelhaizeCheckBox.isChecked();
        newsLetterSignUpDelhaizeDirect = eShopCheckBox.isChecked();
        newsLetterWineWorld = wineWorldCheckBox.isChecked();
        specialActions = specialActionsCheckBox.isChecked();
        newsGreecePromotions = greecePromotionsCheckbox.isChecked();
        isTermsConditionsChecked = termsCheckBox.isChecked();
    }


    /**
     * Resets each field's error display and, most importantly, mFirstErrorView, so the next pass
     * records its own first error.
     */
    private void clearErrors() {
        ViewUtils.dismissErrorTextWatcher(emailEditText, emailError);
        ViewUtils.dismissErrorTextWatcher(mConfirmEmailEditText, confirmEmailError);
        ViewUtils.dismissErrorTextWatcher(passwordEditText, passwordError);
        ViewUtils.dismissErrorTextWatcher(mConfirmPasswordEditText, confirmPasswordError);
        ViewUtils.dismissErrorTextWatcher(mHomePhoneNumberEditText, mHomePhoneNumberError);
        ViewUtils.dismissErrorTextWatcher(mMobilePhoneNumberEditText, mMobileTelError);
        ViewUtils.dismissErrorTextWatcher(bonusCardNumberEditText, cardError);

        termsCheckBox.setError(null);
        termsCheckBox.setFocusableInTouchMode(false);

        mFirstErrorView = null;
    }


    /**
     * Uses &= instead of && so every validator runs and every failing field shows its error in one
     * pass.
     */
    public boolean allFieldsAreValid() {

        boolean validated = true;

        validated &= emailValidation.isInputValid();
        validated &= confirmEmailValidation.isInputValid();
        validated &= passwordValidation.isInputValid();
        validated &= confirmPasswordValidation.isInputValid();
        validated &= bonusCardNumberValidation.isInputValid();
        boolean phoneEmpty = Utils.isEmpty(mHomePhoneNumberEditText.getText().toString());
        boolean mobileEmpty = Utils.isEmpty(mMobilePhoneNumberEditText.getText().toString());
        // With a mandatory mobile, the mobile number is always checked and the home number only
        // when filled. Otherwise each is checked when filled, and both when both are empty, which
        // fails. At least one number is needed: home filled and mobile empty checks home only.
        if (DelhaizeModule.mobilePhoneMandatory(getContext())) {
            validated &= isValidPhoneNumber(true);
            if (!phoneEmpty) {
                validated &= isValidPhoneNumber(false);
            }
        } else {
            if (!phoneEmpty || mobileEmpty) {
                validated &= isValidPhoneNumber(false);
            }
            if (!mobileEmpty || phoneEmpty) {
                validated &= isValidPhoneNumber(true);
            }
        }
        validated &= termsAndConditionsValidation.isInputValid();
        return validated;
    }

    /**
     * Keeps only the first row reported after clearErrors. Validator order therefore decides the
     * scroll target: email, confirm email, passwords, card, phones, terms.
     */
    protected void setFirstErrorView(View view) {
        if (mFirstErrorView == null) {
            mFirstErrorView = view;
        }
    }


    /**
     * Empty text is invalid. Otherwise the number must fully match the selected country's regex,
     * and a null regex accepts any non-empty text. The matching row's error display is updated in
     * both outcomes.
     */
    protected boolean isValidPhoneNumber(boolean mobilePhone) {
        boolean validated = true;
        String phoneNumber;
        if (mobilePhone) {
            phoneNumber = mMobilePhoneNumberEditText.getText().toString();
        } else {
            phoneNumber = mHomePhoneNumberEditText.getText().toString();
        }
        if (Utils.isEmpty(phoneNumber)) {
            validated = false;
        } else {
            SupportCountry country;
            int i;
            if (mobilePhone) {
                i = mMobileNumberPrefixSpinner.getSelectedItemPosition();
            } else {
                i = mHomePhoneNumberPrefixSpinner.getSelectedItemPosition();
            }
            // The spinner position is used directly as an index into the country array, so the two
            // must line up.
            country = mSupportCountries.getCountries()[i];
            String phoneNumberRegex = Utils.findPhoneNumberRegex(country);
            if (phoneNumberRegex != null) {
                Pattern pattern = Pattern.compile(phoneNumberRegex);
                Matcher m = pattern.matcher(phoneNumber);
                // matches() needs the whole number to fit the pattern; a valid number with extra
                // characters after it fails.
                if (!m.matches()) {
                    validated = false;
                }

            }
        }

        if (validated) {
            if (mobilePhone) {
                ViewUtils.setSucessBackgroundOnEditText(mMobilePhoneNumberEditText);
                mMobileTelError.setVisibility(View.GONE);
            } else {
                ViewUtils.setSucessBackgroundOnEditText(mHomePhoneNumberEditText);
                mHomePhoneNumberError.setVisibility(View.GONE);
            }
        } else {
            if (mobilePhone) {
                ViewUtils.setErrorBackgroundOnEditText(mMobilePhoneNumberEditText);
                mMobileTelError.setVisibility(View.VISIBLE);
                setFirstErrorView(mMobileTelRow);
                mMobileTelError.setText(getString(R.string.mobile___register___mobiletelephone___invalid));
            } else {
                ViewUtils.setErrorBackgroundOnEditText(mHomePhoneNumberEditText);
                mHomePhoneNumberError.setVisibility(View.VISIBLE);
                setFirstErrorView(mHomeTelRow);
                mHomePhoneNumberError.setText(getString(R.string.mobile___register___hometelephone___invalid));
            }
        }
        return validated;
    }

    /**
     * Puts a card number into the field, for example one read by the scanner; it is checked only
     * at the next allFieldsAreValid.
     */
    public void setPlusCard(String pluscard) {
        bonusCardNumberEditText.setText(pluscard);
    }


    /**
     * Required by OnViewFocusChangedListener; this fragment takes no action on error visibility
     * changes.
     */
    @Override
    public void onErrorViewVisibilityChanged(int visibility) {
    }

    /**
     * When a password field gains focus, its strength meter is shown only if no error is visible
     * for that field; when it loses focus, the meter is hidden.
     */
    @Override
    public void onViewRefocused(View view, boolean isFocused) {
        if (isFocused) {
            if (view.getId() == mConfirmPasswordEditText.getId()) {
                if (confirmPasswordError.getVisibility() != View.VISIBLE) {
                    mConfirmPasswordIndicatorView.setVisibility(View.VISIBLE);
                }else{
                    mConfirmPasswordIndicatorView.setVisibility(View.GONE);
                }
            }
            if (view.getId() == passwordEditText.getId()) {
                if (passwordError.getVisibility() != View.VISIBLE) {
                    passwordStrengthIndicatorView.setVisibility(View.VISIBLE);
                }else{
                    passwordStrengthIndicatorView.setVisibility(View.GONE);
                }
            }
        } else {
            if (view.getId() == mConfirmPasswordEditText.getId()) {
                mConfirmPasswordIndicatorView.setVisibility(View.GONE);
            }
            if (view.getId() == passwordEditText.getId()) {
                passwordStrengthIndicatorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The policy is requested on every start. Because onStop disposes the request, returning from
     * another screen fetches it again.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadPasswordPolicy();
    }

    /**
     * Disposing here stops callbacks such as the loading dialog dismissal from running after the
     * fragment has stopped.
     */
    @Override
    public void onStop() {
        if(passwordPolicyDisposable != null && !passwordPolicyDisposable.isDisposed())
        {
            passwordPolicyDisposable.dispose();
        }
        super.onStop();
    }

    /**
     * Shows a loading dialog and requests the policy for the current language on the io scheduler,
     * with results delivered on the main thread. On success the policy is cached in preferences;
     * doOnEvent closes the dialog on both success and failure before subscribe hands off.
     */
    private void loadPasswordPolicy() {

        displayLoadingDialog(null);

        String language = LocaleUtils.getCurrentLanguage(getContext());
        passwordPolicyDisposable = WebRequestManager.getApi()
                .getPasswordPolicy(getString(R.string.end_point_password_policy, language))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(passwordPolicy -> {
                    DelhaizePreferences.setPasswordPolicy(getContext(), passwordPolicy);
                })
                .doOnEvent((passwordPolicy, throwable) -> {
                    dismissLoadingDialogFragment();
                })
                .subscribe(this::onPrivacyPolicyLoad, this::handlePasswordPolicyResponseException);
    }

    /**
     * Any failure to load the policy shows a connection error. Closing that dialog finishes the
     * host activity if the fragment is still attached.
     */
    final void handlePasswordPolicyResponseException(Throwable throwable) {
        throwable.printStackTrace();
        displayErrorDialogAndExit(null, getString(R.string.mobile___android___connection___error), () -> {
            Activity activity = getActivity();
            if(activity != null){
                activity.finish();
            }
        });
    }

    /**
     * Stores the policy so the password validators can run, then redraws both strength meters with
     * the current text.
     */
    final void onPrivacyPolicyLoad(PasswordPolicy passwordPolicy) {
        this.passwordPolicy = passwordPolicy;
        passwordStrengthIndicatorView.refreshPasswordIndicatorView(String.valueOf(passwordEditText.getText()));
        mConfirmPasswordIndicatorView.refreshPasswordIndicatorView(String.valueOf(mConfirmPasswordEditText.getText()));
    }
}
