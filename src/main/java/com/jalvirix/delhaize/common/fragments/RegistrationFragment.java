/*
 * Runs the sign-up form for an individual or a company account, building on UserDetailsFragment,
 * which supplies the title, first-name, phone and country widgets. onCreateView inflates the
 * layout and wires views, input filters and spinners. It then restores any form that was saved
 * before the terms screen opened. Each field has a FieldValidation that styles its input and error
 * label. The register button copies the widgets into the protected fields with setData, reruns
 * every validator, and only then sends a Registration through UserModel. Replies come back as Otto
 * bus events and are moved onto the UI thread; a completed registration triggers a login, and the
 * company VAT check can end in an asynchronous server lookup whose outcome is kept in
 * companyVATValidated.
 */
package com.jalvirix.delhaize.common.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.DisplayTermsActivity;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.TermsAndConditionsDialog;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.user.CompanyVAT;
import com.jalvirix.delhaize.common.network.api.model.user.PasswordPolicy;
import com.jalvirix.delhaize.common.network.api.model.user.Registration;
import com.jalvirix.delhaize.common.network.api.model.user.ShortSubscription;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.DuplicateUserErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.InvalidPostcodeErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.MandatoryFieldsEmptyErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.RegistrationCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.SupportCountriesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.VIESExceptionEvent;
import com.jalvirix.delhaize.common.network.otto.user.ValidateCompanyVATCompleteEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.AccountValidationUtils;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.UserUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.validation.ValidationHelper;
import com.jalvirix.delhaize.common.views.AccountSpinnerHelper;
import com.jalvirix.delhaize.common.views.InputFilterFactory;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Registration form. mCustomerAccountType is ACCOUNT_TYPE_INDIVIDUAL or ACCOUNT_TYPE_COMPANY. The
 * register button runs every field validator, then sends the form through UserModel. Results come
 * back as bus events, and a successful registration is followed by a login.
 */
public class RegistrationFragment extends UserDetailsFragment implements View.OnClickListener, CommonNetworkErrorEventsListener {

    /**
     * Form inputs looked up in initialiseViews. initialiseFilters finds several of them again in
     * the same inflated layout, so both lookups resolve to the same widgets.
     */
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText confirmEmailEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private EditText bonusCardNumberEditText;
    private EditText streetNameEditText;
    private EditText houseNumberEditText;
    private EditText postCodeEditText;
    private EditText townCityEditText;
    private EditText extraEditText;

    /**
     * setData copies its checked state into isTermsConditionsChecked, and
     * termsAndConditionsValidation reads that copy rather than the box itself.
     */
    private CheckBox termsCheckBox;

    /**
     * Two alternative address headings; changeAccountType always makes one visible and the other
     * gone.
     */
    private TextView companyAddressDetails;
    private TextView individualAddressDetails;

    /**
     * The date-of-birth spinners are built by AccountSpinnerHelper in initialiseSpinners. setData
     * and dobValidation read the text of their selected items.
     */
    private Spinner languageIsoSpinner;
    private Spinner dobDaySpinner;
    private Spinner dobMonthSpinner;
    private Spinner dobYearSpinner;

    private EditText companyNameEditText;
    private EditText vatNumberEditText;
    private CheckBox smsCheckBox;
    private CheckBox delhaizeDirectCheckBox;
    private CheckBox myDelhaizeCheckBox;
    private CheckBox wineWorldCheckBox;
    private CheckBox greecePromotionsCheckbox;
    private CheckBox specialActionsCheckBox;

    private TableRow newUserCompanyDetails;
    /**
     * isRegisteringAsCompany reads this radio button directly instead of mCustomerAccountType.
     */
    private RadioButton companyBtn;

    /**
     * Error labels paired one to one with the inputs above. Validators toggle their visibility,
     * and clearErrors passes each one with its input to ViewUtils.dismissErrorTextWatcher.
     */
    private TextView lastNameError;
    private TextView emailError;
    private TextView confirmEmailError;
    private TextView passwordError;
    private TextView confirmPasswordError;
    private TextView cardError;
    private TextView streetNameError;
    private TextView houseNumberError;
    private TextView boxError;
    private TextView postCodeError;
    private TextView townCityError;
    private TextView companyNameError;
    private TextView vatNumberError;
    private TextView termsError;
    private TextView dobError;

    private static final int SPINNER_DASH_OFFSET = 1;

    /**
     * Key of the Bundle extra that carries the saved form to the terms activity.
     * isReturningFromTerms looks for the same key in the host activity's intent.
     */
    private static String BUNDLE_KEY = "bundle";
    /**
     * The VAT watcher keeps this two-letter prefix at the start of the field. getVatNumber treats
     * a field holding only the prefix as having no VAT number.
     */
    private static String VAT_NUMBER_PREFIX = "BE";
    /**
     * Key of the Parcelable Registration stored inside the BUNDLE_KEY bundle.
     */
    private static String REGISTRATION_KEY = "registration";


    /**
     * Row containers that the validators pass to setFirstErrorView. canUpdateUser scrolls to the
     * bottom of the row recorded during the current pass.
     */
    private View mLastNameRow;
    private View mDobRow;
    private View mEmailRow;
    private View mConfirmEmailRow;
    private View mPasswordRow;
    private View mConfirmPasswordRow;
    private View mCardRow;
    /**
     * Shown only for company registrations with the VAT warning flag on, and hidden whenever the
     * VAT field is in error.
     */
    private View mVatWarningMessage;
    private View mCompanyNameRow;
    private View mCompanyVatRow;
    private View mStreetRow;
    private View mStreetNumberRow;
    private View mPostCodeRow;
    private View mTownCityRow;
    private View mTermsRow;

    // data
    protected String customerType;
    /**
     * Snapshot of the form written by setData before each validation pass and each bundle.
     * doRegistration and createFormBundle build the Registration from these fields, not from the
     * views.
     */
    protected String titleCode;
    protected String firstName;
    protected String lastName;
    protected String dateOfBirth;
    protected String homeTelephoneCode;
    protected String homeTelephone;
    protected String mobileTelCode;
    protected String mobileTel;

    protected boolean smsAlert;
    protected String email;
    protected String confirmEmail;
    /**
     * Copied out of the password EditTexts as char arrays through ViewUtils.getContentsSecurely,
     * not as Strings.
     */
    protected char[] password;
    protected char[] confirmPassword;
    protected String bonusCardNumber;
    /**
     * countryName is the spinner text. countryIso is looked up by spinner position and is
     * refreshed only while mCountriesIso is known.
     */
    protected String countryName;
    protected String countryIso;
    protected String languageISO;
    protected String streetName;
    protected String houseNumberName;
    protected String extraStr;
    protected String townCity;
    protected String postCode;
    protected String companyName;
    /**
     * Null when the VAT field holds nothing but the prefix; see getVatNumber.
     */
    protected String vatNumber;

    /**
     * Newsletter choices copied from the checkboxes. createSubscriptionArray turns them into the
     * subscription list that is sent with the registration.
     */
    protected boolean newsLetterSignUpMyDelhaize;
    protected boolean newsLetterSignUpDelhaizeDirect;
    protected boolean newsLetterWineWorld;
    protected boolean newsGreecePromotions;
    protected boolean isTermsConditionsChecked;
    protected boolean specialActions;


    /**
     * Reads the supported countries cached in preferences, so the spinners and postcode rules can
     * be built before any network reply. When the countries service flag is on, it also requests a
     * fresh list, except when the fragment is rebuilt on return from the terms screen. The reply
     * is handled in onGetSupportedCountriesCompleteEvent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);

        mSupportCountries = ModelFactory.getItem(DelhaizePreferences.getSupportedCountries(getActivity()), SupportCountryArray.class);
        if (mSupportCountries != null) {
            mCountriesIso = Utils.findCountryIsoArray(mSupportCountries);
        }
        if (DelhaizeModule.isGetCountriesServiceEnable(getActivity())) {
            if (!isReturningFromTerms()) {
                userModel.getSupportedCountries();
            }
        }
        // Records a page view. The false flag and the null arguments contrast with the call in
        // doRegistration, which passes the submitted subscriptions and the customer type.
        TrackingHelper.trackRegistrationPage(getActivity().getApplicationContext(), false, null, null);
    }

    /**
     * Inflates the form and wires it through initialise. Touches that reach the root view close
     * the soft keyboard; returning false leaves the touch unconsumed, so normal handling
     * continues.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_registration, container, false);
        initialise(v);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ViewUtils.closeKeyboard(getActivity());
                return false;
            }
        });

        return v;
    }

    /**
     * Order matters. Views and listeners come first, then the password filters, then the spinners,
     * and only then the refill from a saved form. refillForms sets spinner positions and calls
     * changeAccountType on views found in the earlier steps.
     */
    private void initialise(View view) {
        initialiseViews(view);
        initialiseFilters(view);
        initialiseSpinners(view);
        prefillRegistrationData();
        refillFormInfo(view);
    }


    /**
     * Finds every widget, applies the module flags to visibility and input types, installs the VAT
     * prefix handling, and registers the focus validators and button listeners. A loading dialog
     * is raised when no countries are cached; only a successful country reply dismisses it.
     */
    @Override
    protected void initialiseViews(final View v) {
        if (mSupportCountries == null) {
            displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
        }
        super.initialiseViews(v);

        lastNameEditText = (EditText) v.findViewById(R.id.new_user_reg_last_name_edit_txt);
        emailEditText = (EditText) v.findViewById(R.id.new_user_reg_email);
        confirmEmailEditText = (EditText) v.findViewById(R.id.new_user_reg_confirm_email);
        passwordEditText = (EditText) v.findViewById(R.id.new_user_reg_passw);
        confirmPasswordEditText = (EditText) v.findViewById(R.id.new_user_reg_confirm_passw);
        CheckBox showpassword = (CheckBox) v.findViewById(R.id.checkbox_show_password);
        // Switches both password fields together. HideReturnsTransformationMethod shows the text
        // in plain form, while PasswordTransformationMethod masks it.
        showpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                TransformationMethod method;
                if (isChecked) {

                    method = HideReturnsTransformationMethod.getInstance();
                } else {
                    method = PasswordTransformationMethod.getInstance();
                }

                passwordEditText.setTransformationMethod(method);
                confirmPasswordEditText.setTransformationMethod(method);

            }
        });
        bonusCardNumberEditText = (EditText) v.findViewById(R.id.new_user_reg_card);
        houseNumberEditText = (EditText) v.findViewById(R.id.new_user_reg_number_street);
        streetNameEditText = (EditText) v.findViewById(R.id.new_user_reg_street);
        townCityEditText = (EditText) v.findViewById(R.id.new_user_reg_town);
        postCodeEditText = (EditText) v.findViewById(R.id.new_user_reg_postcode);
        // Postcodes are limited to digit input unless the module takes the postcode rule from the
        // server.
        if (!DelhaizeModule.isPostcodeRuleFromServer(getActivity()))
            postCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        extraEditText = (EditText) v.findViewById(R.id.new_user_reg_box);
        vatNumberEditText = (EditText) v.findViewById(R.id.new_user_registration_vat_number_panel);
        mVatWarningMessage = v.findViewById(R.id.new_user_registration_vat_warning);
        // With VAT prefixing on, focusing an empty VAT field inserts the first two characters of
        // its hint. Leaving the field while it holds only those two characters, compared without
        // case, clears it again.
        if (DelhaizeModule.shouldPrefixVAT(getActivity().getApplicationContext())) {
            vatNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    EditText field = (EditText) v;
                    if (hasFocus) {
                        if (field.getText().toString().isEmpty()) {
                            field.append(field.getHint().toString().substring(0, 2));
                        }
                    } else {
                        if (field.getText().toString().equalsIgnoreCase(field.getHint().toString().substring(0, 2))) {
                            field.getText().clear();
                        }
                    }
                }
            });
            // Keeps the VAT prefix at the start of the field and the cursor at its end
            vatNumberEditText.addTextChangedListener(new TextWatcher() {
                // Holds the field content from just before each edit, so onTextChanged can roll
                // back an edit that removed the prefix.
                String previousText;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    previousText = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Example: previousText is 'BE12' and the user deletes the B, so s is 'E12'.
                    // That fails the prefix test, and since previousText starts with BE the field
                    // is reset to 'BE12'. If previousText was exactly 'BE', the field becomes
                    // 'BE'; if the text had no prefix before the edit, the prefix is put in front
                    // of it. Each setText here re-enters this watcher with a prefixed value, which
                    // then passes the test.
                    String sourceString = s.toString();
                    if (sourceString.length() < 2 || !sourceString.startsWith(VAT_NUMBER_PREFIX)) {
                        if (VAT_NUMBER_PREFIX.equals(previousText)) {
                            vatNumberEditText.setText(VAT_NUMBER_PREFIX);
                        } else if (previousText != null && previousText.startsWith(VAT_NUMBER_PREFIX)) {
                            vatNumberEditText.setText(previousText);
                        } else {
                            vatNumberEditText.setText(VAT_NUMBER_PREFIX + previousText);
                        }
                    }
                    // The cursor move is posted so that it runs after the current edit has
                    // finished. This leaves the caret after the last character, even after a
                    // rollback.
                    vatNumberEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            vatNumberEditText.setSelection(vatNumberEditText.getText().length());
                        }
                    });
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        newUserCompanyDetails = (TableRow) v.findViewById(R.id.new_user_registration_company_details);
        // VAT input is digits only when the module says so; otherwise it is free text forced to
        // capitals.
        if (DelhaizeModule.isVATOnlySupportDigits(getActivity())) {
            vatNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            vatNumberEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }
        companyNameEditText = (EditText) v.findViewById(R.id.new_user_registration_company_name_panel);
        companyAddressDetails = (TextView) v.findViewById(R.id.user_reg_company_address_details);
        individualAddressDetails = (TextView) v.findViewById(R.id.user_reg_address_details);
        smsCheckBox = (CheckBox) v.findViewById(R.id.new_user_reg_sms_alert);
        if (DelhaizeModule.hasSMSAlert(getActivity())) {
            smsCheckBox.setVisibility(View.VISIBLE);
        } else {
            smsCheckBox.setVisibility(View.GONE);
        }
        delhaizeDirectCheckBox = (CheckBox) v.findViewById(R.id.new_user_reg_newsletter_dh_direct);
        myDelhaizeCheckBox = (CheckBox) v.findViewById(R.id.new_user_reg_newsletter_my_dh);
        wineWorldCheckBox = (CheckBox) v.findViewById(R.id.new_user_reg_newsletter_wine_world);
        if (!DelhaizeModule.hasWineWorldNewsletter(getActivity()))
            wineWorldCheckBox.setVisibility(View.GONE);
        specialActionsCheckBox = (CheckBox) v.findViewById(R.id.new_user_reg_special_actions);
        // Special actions is always hidden here, yet setData still reads its checked state. That
        // state is set to false below, and only refillForms changes it.
        specialActionsCheckBox.setVisibility(View.GONE);
        companyBtn = (RadioButton) v.findViewById(R.id.company);

        greecePromotionsCheckbox = (CheckBox) v.findViewById(R.id.new_user_reg_newsletter_promotional_messages);

        // The promotions box replaces the two newsletter boxes. Those two are unchecked as well as
        // hidden, so they contribute false to the subscription list. Without the promotions
        // feature, the promotions box is unchecked and hidden instead.
        if (DelhaizeModule.showGreecePromotionsCheckbox(getActivity())) {
            greecePromotionsCheckbox.setVisibility(View.VISIBLE);
            delhaizeDirectCheckBox.setChecked(false);
            myDelhaizeCheckBox.setChecked(false);
            delhaizeDirectCheckBox.setVisibility(View.GONE);
            myDelhaizeCheckBox.setVisibility(View.GONE);
        } else {
            greecePromotionsCheckbox.setChecked(false);
            greecePromotionsCheckbox.setVisibility(View.GONE);
        }

        termsCheckBox = (CheckBox) v.findViewById(R.id.new_user_reg_terms);
        lastNameError = (TextView) v.findViewById(R.id.new_user_reg_last_name_edit_txt_error);
        emailError = (TextView) v.findViewById(R.id.new_user_reg_email_error);
        confirmEmailError = (TextView) v.findViewById(R.id.new_user_reg_confirm_email_error);
        passwordError = (TextView) v.findViewById(R.id.new_user_reg_passw_error);
        confirmPasswordError = (TextView) v.findViewById(R.id.new_user_reg_confirm_passw_error);
        cardError = (TextView) v.findViewById(R.id.new_user_reg_card_error);
        streetNameError = (TextView) v.findViewById(R.id.new_user_reg_street_error);
        houseNumberError = (TextView) v.findViewById(R.id.new_user_reg_number_street_error);
        boxError = (TextView) v.findViewById(R.id.new_user_reg_box_error);
        postCodeError = (TextView) v.findViewById(R.id.new_user_reg_postcode_error);
        townCityError = (TextView) v.findViewById(R.id.new_user_reg_town_error);
        companyNameError = (TextView) v.findViewById(R.id.new_user_registration_company_name_panel_error);
        vatNumberError = (TextView) v.findViewById(R.id.new_user_registration_vat_number_panel_error);
        termsError = (TextView) v.findViewById(R.id.new_user_reg_terms_error);
        dobError = (TextView) v.findViewById(R.id.spinner_dob_error);

        // Registers each input with its error label and validator. The same FieldValidation
        // objects are run again by allFieldsAreValid when the register button is pressed.
        FocusValidatorManager validation = new FocusValidatorManager();
        validation.addField(mFirstNameEditText, mFirstNameErrorText, mFirstNameValidation);
        validation.addField(lastNameEditText, lastNameError, lastNameValidation);
        validation.addField(emailEditText, emailError, emailValidation);
        validation.addField(confirmEmailEditText, confirmEmailError, confirmEmailValidation);
        validation.addField(passwordEditText, passwordError, passwordValidation);
        validation.addField(confirmPasswordEditText, confirmPasswordError, confirmPasswordValidation);
        validation.addField(houseNumberEditText, houseNumberError, houseNumberValidation);
        validation.addField(streetNameEditText, streetNameError, streetNameValidation);
        validation.addField(townCityEditText, townCityError, townCityValidation);
        validation.addField(postCodeEditText, postCodeError, postCodeValidation);
        validation.addField(companyNameEditText, companyNameError, companyNameValidation);
        validation.addField(mHomePhoneNumberEditText, mHomePhoneNumberError, homePhoneNumberValidation);
        validation.addField(mMobilePhoneNumberEditText, mMobileTelError, mobilePhoneNumberValidation);
        // The VAT entry copies its error label's visibility onto the warning message, but only for
        // a company registration with the VAT warning flag on.
        validation.addFieldWithListener(vatNumberEditText, vatNumberError, vatNumberValidation, new OnViewFocusChangedListener() {
            @Override
            public void onErrorViewVisibilityChanged(int visibility) {
                if (isRegisteringAsCompany() && DelhaizeModule.shouldShowVATWarning(getActivity())) {
                    mVatWarningMessage.setVisibility(visibility);

                }
            }

            @Override
            public void onViewRefocused(View v, boolean hasFocus) {

            }
        });

        // Default consent state: every box is off except delhaizeDirectCheckBox, which starts
        // checked unless the promotions box is in use.
        smsCheckBox.setChecked(false);
        myDelhaizeCheckBox.setChecked(false);

        if (!DelhaizeModule.showGreecePromotionsCheckbox(getActivity()))
            delhaizeDirectCheckBox.setChecked(true);

        wineWorldCheckBox.setChecked(false);
        specialActionsCheckBox.setChecked(false);
        // SMS clicks go to this fragment's onClick, which can undo the tick when no usable mobile
        // number is present.
        smsCheckBox.setOnClickListener(this);

        // Ticking the terms box hides the terms error and undoes the touch focusability that a
        // failed termsAndConditionsValidation switched on.
        termsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (termsCheckBox.isChecked()) {
                    termsError.setVisibility(View.GONE);
                    termsCheckBox.setFocusableInTouchMode(false);
                }
            }
        });

        // On the keyboard's done action in the town field, the form scrolls to its bottom after
        // 100 ms. Returning false leaves the default handling of the action in place.
        townCityEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (mScrollView != null)
                                mScrollView.scrollTo(0, mScrollView.getChildAt(0).getHeight());
                        }
                    }, 100);
                }
                return false;
            }
        });

        // The register button runs full validation first. doRegistration is reached only when
        // every check passes, including a VAT number that is already confirmed.
        v.findViewById(R.id.new_user_registration_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canUpdateUser()) {
                    doRegistration();
                }
            }
        });

        // The radio listeners act only on an actual change of type, so repeated taps do not
        // rebuild the company rows or clear their errors.
        v.findViewById(R.id.company).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ACCOUNT_TYPE_COMPANY != mCustomerAccountType) {
                    mCustomerAccountType = ACCOUNT_TYPE_COMPANY;
                    changeAccountType(ACCOUNT_TYPE_COMPANY);
                }
            }
        });

        v.findViewById(R.id.individual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ACCOUNT_TYPE_INDIVIDUAL != mCustomerAccountType) {
                    mCustomerAccountType = ACCOUNT_TYPE_INDIVIDUAL;
                    changeAccountType(ACCOUNT_TYPE_INDIVIDUAL);
                }
            }
        });

        // Builds the terms sentence with a clickable span over the link words. The link string is
        // lowercased with the default locale and must occur inside the full sentence, because its
        // index sets the span. For example, a link starting at index 20 with 21 characters spans
        // 20 to 41, with the end excluded.
        final String allText = getString(R.string.mobile___register___tsandcs);
        final String linkText = getString(R.string.mobile___checkout___terms___termsconditions).toLowerCase(Locale.getDefault());
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(allText);
        ClickableSpan customSpannable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                onLinkClicked();
            }
        };
        int startIndex = allText.indexOf(linkText);
        int endIndex = startIndex + linkText.length();
        stringBuilder.setSpan(customSpannable, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView termsText = (TextView) v.findViewById(R.id.new_user_reg_terms_textview);
        termsText.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod lets the TextView pass taps on to the ClickableSpan.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        TextView autoCompleteBtn = (TextView) v.findViewById(R.id.reg_mandatory_fields_tv);
        // The mandatory-fields label fills in the form on tap only when auto registration is
        // enabled.
        if (DelhaizeModule.isAutoRegistrationEnable(getActivity())) {
            autoCompleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoCompleteRegistration();
                }
            });
        }

        mLastNameRow = v.findViewById(R.id.new_user_reg_last_name_edit_txt_row);
        mDobRow = v.findViewById(R.id.spinner_dob_row);
        mEmailRow = v.findViewById(R.id.new_user_reg_email_row);
        mConfirmEmailRow = v.findViewById(R.id.new_user_reg_confirm_email_row);
        mPasswordRow = v.findViewById(R.id.new_user_reg_passw_row);
        mConfirmPasswordRow = v.findViewById(R.id.new_user_reg_confirm_passw_row);
        mCardRow = v.findViewById(R.id.new_user_reg_card_row);
        // The card row is only ever made visible here; when the flag is off, it keeps the
        // visibility set in the layout.
        if (DelhaizeModule.hasMyPlusCard(getActivity())) {
            mCardRow.setVisibility(View.VISIBLE);
        }
        mCompanyNameRow = v.findViewById(R.id.new_user_registration_company_name);
        mCompanyVatRow = v.findViewById(R.id.new_user_registration_company_vat);
        mStreetRow = v.findViewById(R.id.new_user_reg_street_row);
        mStreetNumberRow = v.findViewById(R.id.new_user_reg_number_street_row);
        mPostCodeRow = v.findViewById(R.id.new_user_reg_postcode_row);
        mTownCityRow = v.findViewById(R.id.new_user_reg_town_row);
        mTermsRow = v.findViewById(R.id.new_user_reg_terms_row);
    }

    /**
     * The SMS checkbox is the only view registered with this listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_user_reg_sms_alert) {
            checkIfUserFilledMobileNumber();
        }

    }

    /**
     * Runs after the click has already toggled the box. When SMS alerts are now ticked, the mobile
     * field is empty and the mobile validator fails, the tick is undone and a dialog asks for a
     * mobile number.
     */
    private void checkIfUserFilledMobileNumber() {
        boolean smsAlertsChecked = smsCheckBox.isChecked();
        if (smsAlertsChecked && mMobilePhoneNumberEditText.length() == 0) {
            if (!mobilePhoneNumberValidation.isInputValid()) {
                smsCheckBox.setChecked(false);
                DelhaizeBasicDialogFragment basicDialogFragment = DelhaizeBasicDialogFragment.getInstance(null, getString(R.string.mobile___checkout___sms___accountupdate));
                basicDialogFragment.show(getFragmentManager(), "DIALOG_TAG_SMS_NO_MOBILE");
            }
        }
    }

    /**
     * With dynamic terms, opens DisplayTermsActivity with a snapshot of the form under BUNDLE_KEY,
     * so that refillFormInfo can restore the entries when the form is rebuilt from an intent
     * carrying that bundle. Otherwise a TermsAndConditionsDialog opens on top of the form, leaving
     * its widgets as they are.
     */
    private void onLinkClicked() {
        if (DelhaizeModule.hasDynamicTermsAndPreferences(getActivity())) {
            Intent intent = new Intent(getActivity(), DisplayTermsActivity.class);
            intent.putExtra(DisplayTermsActivity.LAUNCHED_FROM_REGISTRATION_KEY, true);
            Bundle b = createFormBundle();
            intent.putExtra(BUNDLE_KEY, b);
            getActivity().startActivity(intent);
        } else {
            TermsAndConditionsDialog termsAndConditionDialog = new TermsAndConditionsDialog();
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            termsAndConditionDialog.show(transaction, TermsAndConditionsDialog.class.getSimpleName());
        }
    }

    /**
     * Packs the form into a Registration used for restoring, not for sending. setData runs first
     * so the text fields are current. The spinner-backed slots hold the selected positions as
     * decimal strings; for example, a title at position 2 is stored as '2', and refillForms parses
     * it back with Integer.valueOf.
     */
    private Bundle createFormBundle() {

        Bundle bundle = new Bundle();
        setData();

        String homePhoneSpinnerCode = String.valueOf(mHomePhoneNumberPrefixSpinner.getSelectedItemPosition());
        String mobileSpinnerCode = String.valueOf(mMobileNumberPrefixSpinner.getSelectedItemPosition());
        String countrySpinnerCode = String.valueOf(mCountryNameSpinner.getSelectedItemPosition());
        String languageIsoSpinnerCode = String.valueOf(languageIsoSpinner.getSelectedItemPosition());
        // This local shadows the titleCode field, so the code that setData stored in the field
        // stays as it is.
        String titleCode = String.valueOf(mTitleSpinner.getSelectedItemPosition());

        Registration registration = new Registration(customerType, titleCode, firstName, lastName, dateOfBirth,
                homePhoneSpinnerCode, homeTelephone, mobileSpinnerCode, mobileTel, smsAlert, confirmEmail,
                confirmPassword, bonusCardNumber, streetName, houseNumberName, extraStr, extraStr, postCode, townCity,
                countrySpinnerCode, countryIso, languageIsoSpinnerCode, companyName, vatNumber,
                createSubscriptionArray(), specialActions);
        bundle.putParcelable(REGISTRATION_KEY, registration);
        return bundle;
    }

    /**
     * Always returns four entries in a fixed order, each a code with a subscribed flag. The
     * WINE_WORLD and MARKETING_COMMUNICATIONS flags are false whenever their module feature is
     * off, whatever the box holds.
     */
    public ShortSubscription[] createSubscriptionArray() {
        List<ShortSubscription> shortSubscriptions = new ArrayList<>();
        shortSubscriptions.add(new ShortSubscription(newsLetterSignUpDelhaizeDirect, "DELHAIZE_DIRECT"));
        shortSubscriptions.add(new ShortSubscription(newsLetterSignUpMyDelhaize, "MY_DELHAIZE"));
        shortSubscriptions.add(new ShortSubscription(DelhaizeModule.hasWineWorldNewsletter(getContext()) && newsLetterWineWorld, "WINE_WORLD"));
        shortSubscriptions.add(new ShortSubscription(DelhaizeModule.showGreecePromotionsCheckbox(getContext()) && newsGreecePromotions, "MARKETING_COMMUNICATIONS"));
        return shortSubscriptions.toArray(new ShortSubscription[shortSubscriptions.size()]);
    }

    /**
     * Snapshots the form, clears the old error state, then runs every validator. On failure it
     * smooth-scrolls to the bottom edge of the recorded error row; clearErrors resets that record
     * first, so the target comes from this pass.
     */
    @Override
    protected boolean canUpdateUser() {
        setData();
        clearErrors();
        boolean isPayloadValid = allFieldsAreValid();
        if (!isPayloadValid) {
            if (mFirstErrorView != null) {
                mScrollView.smoothScrollTo(0, mFirstErrorView.getBottom());
            }
        }
        return isPayloadValid;
    }

    /**
     * Uses &= rather than && so that every validator runs, and every failing field shows its error
     * at once instead of stopping at the first failure.
     */
    public boolean allFieldsAreValid() {
        mFieldsValidated = true;
        boolean success = true;
        success &= mTitleValidation.isInputValid();
        success &= mFirstNameValidation.isInputValid();
        success &= lastNameValidation.isInputValid();
        success &= dobValidation.isInputValid();

        // If mobile is mandatory, the mobile number is always checked and the home number only
        // when filled. Otherwise each number is checked when it is filled or when the other one is
        // empty. Example: home '0123' with an empty mobile checks home and skips mobile; with both
        // empty, both are checked.
        boolean homePhoneNumberEmpty = Utils.isEmpty(mHomePhoneNumberEditText.getText().toString());
        boolean mobilePhoneNumberEmpty = Utils.isEmpty(mMobilePhoneNumberEditText.getText().toString());
        if (DelhaizeModule.mobilePhoneMandatory(getContext())) {
            success &= isValidPhoneNumber(true);
            if (!homePhoneNumberEmpty) {
                success &= isValidPhoneNumber(false);
            }
        } else {
            if (!homePhoneNumberEmpty || mobilePhoneNumberEmpty) {
                success &= isValidPhoneNumber(false);
            }
            if (!mobilePhoneNumberEmpty || homePhoneNumberEmpty) {
                success &= isValidPhoneNumber(true);
            }
        }

        success &= emailValidation.isInputValid();
        success &= confirmEmailValidation.isInputValid();
        success &= passwordValidation.isInputValid();
        success &= confirmPasswordValidation.isInputValid();

        success &= bonusCardNumberValidation.isInputValid();
        success &= streetNameValidation.isInputValid();
        success &= houseNumberValidation.isInputValid();
        success &= postCodeValidation.isInputValid();
        success &= townCityValidation.isInputValid();
        success &= termsAndConditionsValidation.isInputValid();
        // For a company, the name is always required. A typed VAT number that is not yet confirmed
        // makes the result false and runs vatNumberValidation, which may start the server lookup.
        // Once onValidateCompanyVATCompleteEvent confirms the number, a later press of the button
        // passes this check.
        if (mCustomerAccountType == ACCOUNT_TYPE_COMPANY) {
            success &= companyNameValidation.isInputValid();
            if (vatNumberEditText.length() > 0) {
                if (!companyVATValidated) {
                    success = companyVATValidated;
                    vatNumberValidation.isInputValid();
                }
            }
        }

        return success;
    }

    /**
     * Shows a progress dialog and sends the snapshot that canUpdateUser has just taken, so it must
     * follow a successful canUpdateUser. Unlike createFormBundle, it passes the phone codes,
     * country and language as values rather than spinner positions. The outcome arrives as the bus
     * events handled below.
     */
    private void doRegistration() {
        displayLoadingDialog(getString(R.string.mobile___orderinprogress_header));

        trackNewsletters();
        ShortSubscription[] subscriptions = createSubscriptionArray();
        Registration registration;
        // With isExtraStrNeedFloor on, extraStr fills both of its constructor slots; otherwise the
        // second slot is null.
        if (DelhaizeModule.isExtraStrNeedFloor(getActivity())) {
            registration = new Registration(customerType, titleCode, firstName, lastName, dateOfBirth,
                    homeTelephoneCode, homeTelephone, mobileTelCode, mobileTel, smsAlert, confirmEmail,
                    confirmPassword, bonusCardNumber, streetName, houseNumberName, extraStr, extraStr, postCode,
                    townCity, countryName, countryIso, languageISO, companyName,
                    vatNumber, subscriptions, specialActions);
        } else {
            registration = new Registration(customerType, titleCode, firstName, lastName, dateOfBirth,
                    homeTelephoneCode, homeTelephone, mobileTelCode, mobileTel, smsAlert, confirmEmail,
                    confirmPassword, bonusCardNumber, streetName, houseNumberName, extraStr, null, postCode,
                    townCity, countryName, countryIso, languageISO, companyName,
                    vatNumber, subscriptions, specialActions);
        }

        // Hands the Registration to UserModel. The tracking call that follows records the
        // subscriptions sent and the customer type.
        final UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(UserModel.class);
        userModel.registerUser(registration);
        TrackingHelper.trackRegistrationPage(getActivity().getApplicationContext(), true, subscriptions, customerType);
    }

    /**
     * ACCOUNT_TYPE_COMPANY shows the company rows. Any other value shows the individual layout and
     * clears the company field errors.
     */
    private void changeAccountType(int customerAccountType) {

        // The company branch leaves the warning's visibility alone when the warning flag is off.
        // The individual branch always hides the warning and clears the VAT and company-name
        // errors, so hidden fields keep no error state.
        switch (customerAccountType) {
            case ACCOUNT_TYPE_COMPANY:
                individualAddressDetails.setVisibility(View.GONE);
                companyAddressDetails.setVisibility(View.VISIBLE);
                companyNameEditText.setVisibility(View.VISIBLE);
                vatNumberEditText.setVisibility(View.VISIBLE);
                newUserCompanyDetails.setVisibility(View.VISIBLE);
                mCompanyNameRow.setVisibility(View.VISIBLE);
                mCompanyVatRow.setVisibility(View.VISIBLE);
                if (DelhaizeModule.shouldShowVATWarning(getActivity().getApplicationContext())) {
                    mVatWarningMessage.setVisibility(View.VISIBLE);
                }
                break;
            case ACCOUNT_TYPE_INDIVIDUAL:
            default:
                individualAddressDetails.setVisibility(View.VISIBLE);
                companyAddressDetails.setVisibility(View.GONE);
                companyNameEditText.setVisibility(View.GONE);
                vatNumberEditText.setVisibility(View.GONE);
                ViewUtils.dismissErrorTextWatcher(vatNumberEditText, vatNumberError);
                ViewUtils.dismissErrorTextWatcher(companyNameEditText, companyNameError);
                newUserCompanyDetails.setVisibility(View.GONE);
                mCompanyNameRow.setVisibility(View.GONE);
                mCompanyVatRow.setVisibility(View.GONE);
                mVatWarningMessage.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * customerType is set only for ACCOUNT_TYPE_INDIVIDUAL and ACCOUNT_TYPE_COMPANY. Any other
     * account type keeps the previous value.
     */
    private void setData() {
        // Reads each widget once into its field. Spinner values are stored as item text, except
        // countryIso and languageISO, which AccountSpinnerHelper derives from positions.
        switch (mCustomerAccountType) {
            case ACCOUNT_TYPE_INDIVIDUAL:
                customerType = "Individual";
                break;
            case ACCOUNT_TYPE_COMPANY:
                customerType = "Company";
                break;
        }
        titleCode = AccountSpinnerHelper.getTitleCode(getActivity(), mTitleSpinner.getSelectedItem().toString());
        firstName = mFirstNameEditText.getText().toString();
        lastName = lastNameEditText.getText().toString();
        dateOfBirth = AccountSpinnerHelper.getDateOfBirthDay(dobDaySpinner.getSelectedItem().toString(),
                dobMonthSpinner.getSelectedItem().toString(), dobYearSpinner.getSelectedItem().toString());
        // Removing the plus sign means an item such as '+32' is stored as '32'.
        homeTelephoneCode = mHomePhoneNumberPrefixSpinner.getSelectedItem().toString().replace("+", "");
        homeTelephone = mHomePhoneNumberEditText.getText().toString();
        mobileTelCode = mMobileNumberPrefixSpinner.getSelectedItem().toString().replace("+", "");
        mobileTel = mMobilePhoneNumberEditText.getText().toString();
        smsAlert = smsCheckBox.isChecked();
        email = emailEditText.getText().toString();
        confirmEmail = confirmEmailEditText.getText().toString();
        password = ViewUtils.getContentsSecurely(passwordEditText);
        confirmPassword = ViewUtils.getContentsSecurely(confirmPasswordEditText);
        bonusCardNumber = bonusCardNumberEditText.getText().toString();
        streetName = streetNameEditText.getText().toString();
        houseNumberName = houseNumberEditText.getText().toString();
        extraStr = extraEditText.getText().toString();
        postCode = postCodeEditText.getText().toString();
        townCity = townCityEditText.getText().toString();
        countryName = mCountryNameSpinner.getSelectedItem().toString();
        // Without the ISO array, countryIso keeps whatever value it held before.
        if (mCountriesIso != null) {
            countryIso = AccountSpinnerHelper.getStringFromCountryName(getActivity(), mCountryNameSpinner.getSelectedItemPosition(), mCountriesIso);
        }

        languageISO = AccountSpinnerHelper.getLanguageIso(getActivity(), languageIsoSpinner.getSelectedItemPosition());

        newsLetterSignUpMyDelhaize = myDelhaizeCheckBox.isChecked();
        newsLetterSignUpDelhaizeDirect = delhaizeDirectCheckBox.isChecked();
        newsLetterWineWorld = wineWorldCheckBox.isChecked();
        specialActions = specialActionsCheckBox.isChecked();
        newsGreecePromotions = greecePromotionsCheckbox.isChecked();
        isTermsConditionsChecked = termsCheckBox.isChecked();
        companyName = companyNameEditText.getText().toString();
        vatNumber = getVatNumber(vatNumberEditText.getText().toString());
    }

    /**
     * Maps the bare prefix to null, so an untouched field counts as empty. 'BE' gives null, while
     * 'BE0123' and '' are returned unchanged.
     */
    private String getVatNumber(String text) {
        if (VAT_NUMBER_PREFIX.equals(text)) {
            return null;
        } else {
            return text;
        }
    }

    /**
     * Resets the error state of every input before a validation pass, including the company inputs
     * even for an individual account. mFirstErrorView goes back to null so the scroll target comes
     * from the new pass.
     */
    private void clearErrors() {
        ViewUtils.dismissErrorTextWatcher(mFirstNameEditText, mFirstNameErrorText);
        ViewUtils.dismissErrorTextWatcher(lastNameEditText, lastNameError);
        ViewUtils.dismissErrorTextWatcher(mHomePhoneNumberEditText, mHomePhoneNumberError);
        ViewUtils.dismissErrorTextWatcher(mMobilePhoneNumberEditText, mMobileTelError);
        ViewUtils.dismissErrorTextWatcher(emailEditText, emailError);
        ViewUtils.dismissErrorTextWatcher(confirmEmailEditText, confirmEmailError);
        ViewUtils.dismissErrorTextWatcher(passwordEditText, passwordError);
        ViewUtils.dismissErrorTextWatcher(confirmPasswordEditText, confirmPasswordError);
        ViewUtils.dismissErrorTextWatcher(bonusCardNumberEditText, cardError);
        ViewUtils.dismissErrorTextWatcher(streetNameEditText, streetNameError);
        ViewUtils.dismissErrorTextWatcher(houseNumberEditText, houseNumberError);
        ViewUtils.dismissErrorTextWatcher(extraEditText, boxError);
        ViewUtils.dismissErrorTextWatcher(postCodeEditText, postCodeError);
        ViewUtils.dismissErrorTextWatcher(townCityEditText, townCityError);
        ViewUtils.dismissErrorTextWatcher(companyNameEditText, companyNameError);
        ViewUtils.dismissErrorTextWatcher(vatNumberEditText, vatNumberError);
        // The terms box has no paired input to reset; its touch focusability, which a failed terms
        // check switches on, is cleared here instead.
        termsCheckBox.setError(null);
        termsCheckBox.setFocusableInTouchMode(false);
        mFirstErrorView = null;
    }

    /**
     * Also called from onGetSupportedCountriesCompleteEvent with mScrollView as the root, so a
     * fresh country list rebuilds the spinners and reapplies the default language.
     */
    @Override
    protected void initialiseSpinners(View view) {
        super.initialiseSpinners(view);
        languageIsoSpinner = AccountSpinnerHelper.getLanguageSpinner(view);

        // The default language depends only on languageIsoSpinner, so it can be set before the
        // date spinners are fetched.
        setDefaultSpinnerSelection();

        dobDaySpinner = AccountSpinnerHelper.getDaySpinner(view);
        dobMonthSpinner = AccountSpinnerHelper.getMonthSpinner(view);
        dobYearSpinner = AccountSpinnerHelper.getYearSpinner(view);
    }

    /**
     * Selects the language whose code equals the device language. Position i in the string array
     * must match position i in the spinner. When nothing matches, the spinner keeps its current
     * selection.
     */
    private void setDefaultSpinnerSelection() {
        String deviceLanguageISO = Utils.getLanguageUsed(getActivity());
        String isoCodes[] = getResources().getStringArray(R.array.mobile___default_supported_languages_isocode);

        for (int i = 0; i < isoCodes.length; i++) {
            if (deviceLanguageISO.equals(isoCodes[i])) {
                languageIsoSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Looks the inputs up again and gives both password fields the password InputFilters. The
     * other lookups resolve to the same views as in initialiseViews.
     */
    private void initialiseFilters(View fragment) {
        InputFilterFactory filterHelper = new InputFilterFactory();
        mFirstNameEditText = (EditText) fragment.findViewById(R.id.new_user_reg_first_name_edit_txt);
        lastNameEditText = (EditText) fragment.findViewById(R.id.new_user_reg_last_name_edit_txt);

        streetNameEditText = (EditText) fragment.findViewById(R.id.new_user_reg_street);
        houseNumberEditText = (EditText) fragment.findViewById(R.id.new_user_reg_number_street);
        extraEditText = (EditText) fragment.findViewById(R.id.new_user_reg_box);
        townCityEditText = (EditText) fragment.findViewById(R.id.new_user_reg_town);
        postCodeEditText = (EditText) fragment.findViewById(R.id.new_user_reg_postcode);
        emailEditText = (EditText) fragment.findViewById(R.id.new_user_reg_email);
        confirmEmailEditText = (EditText) fragment.findViewById(R.id.new_user_reg_confirm_email);
        passwordEditText = (EditText) fragment.findViewById(R.id.new_user_reg_passw);
        passwordEditText.setFilters(filterHelper.getPasswInputFilter());
        confirmPasswordEditText = (EditText) fragment.findViewById(R.id.new_user_reg_confirm_passw);
        confirmPasswordEditText.setFilters(filterHelper.getPasswInputFilter());
        vatNumberEditText = (EditText) fragment.findViewById(R.id.new_user_registration_vat_number_panel);
    }

    private void prefillRegistrationData() {

    }

    /**
     * Restores the form only when the host activity's intent carries the saved bundle. On a fresh
     * launch, the defaults set in initialiseViews stay in place.
     */
    public void refillFormInfo(View view) {
        if (isReturningFromTerms()) {
            Bundle b = getActivity().getIntent().getBundleExtra(BUNDLE_KEY);
            refillForms(b, view);
        }
    }

    /**
     * Writes a saved Registration back into the widgets. Spinner positions are read back from
     * decimal strings; for example, a mobile code of '3' selects position 3, and an empty code
     * leaves that spinner alone. The locals shadow the fields of the same names, so the snapshot
     * fields stay unchanged until the next setData.
     */
    private void refillForms(Bundle formInfoBundle, View view) {
        boolean smsAlert;
        String email;
        String password;
        String bonusCardNumber;
        String streetName;
        String houseNumberName;
        String extraStr;
        String postCode;
        String townCity;
        boolean specialActions;
        String companyName;
        String vatNumber;
        int country;
        int language;

        Registration registration = formInfoBundle.getParcelable(REGISTRATION_KEY);
        if (registration != null) {

            // The saved type sets both mCustomerAccountType and the radio button, so the visible
            // rows match the checked choice. Any other text changes neither.
            String customerType = registration.getCustomerType();
            if (customerType != null && !customerType.equals("")) {
                switch (customerType) {
                    case "Individual":
                        mCustomerAccountType = ACCOUNT_TYPE_INDIVIDUAL;
                        changeAccountType(ACCOUNT_TYPE_INDIVIDUAL);
                        ((RadioButton) view.findViewById(R.id.individual)).setChecked(true);
                        break;
                    case "Company":
                        mCustomerAccountType = ACCOUNT_TYPE_COMPANY;
                        changeAccountType(ACCOUNT_TYPE_COMPANY);
                        ((RadioButton) view.findViewById(R.id.company)).setChecked(true);
                        break;
                }
            }

            mFirstNameEditText.setText(registration.getFirstName());
            lastNameEditText.setText(registration.getLastName());

            if (!Utils.isEmpty(registration.getHomeTelephoneCode())) {
                int homePhonePrefixPos = Integer.valueOf(registration.getHomeTelephoneCode());
                mHomePhoneNumberPrefixSpinner.setSelection(homePhonePrefixPos);
            }
            String homePhoneNumber = registration.getHomeTelephone();
            // A home number made of a single space is treated as empty and is not written back.
            if (!Utils.isEmpty(homePhoneNumber) && !homePhoneNumber.equals(" ")) {
                mHomePhoneNumberEditText.setText(homePhoneNumber);
            }

            if (!Utils.isEmpty(registration.getMobileTelCode())) {
                int mobileNumber = Integer.valueOf(registration.getMobileTelCode());
                mMobileNumberPrefixSpinner.setSelection(mobileNumber);
            }

            if (!Utils.isEmpty(registration.getMobileTel())) {
                mMobilePhoneNumberEditText.setText(registration.getMobileTel());
            }

            smsAlert = registration.isSmsAlert();
            smsCheckBox.setChecked(smsAlert);

            email = registration.getEmail();
            emailEditText.setText(email);

            // The value from getPassword goes through String.valueOf before setText. Only the main
            // password field is refilled.
            password = String.valueOf(registration.getPassword());
            passwordEditText.setText(password);

            bonusCardNumber = registration.getBonusCardNumber();
            bonusCardNumberEditText.setText(bonusCardNumber);

            if (!Utils.isEmpty(registration.getCountryName())) {
                country = Integer.valueOf(registration.getCountryName());
                mCountryNameSpinner.setSelection(country);
            }

            if (!Utils.isEmpty(registration.getLanguageISO())) {
                language = Integer.valueOf(registration.getLanguageISO());
                languageIsoSpinner.setSelection(language);
            }

            streetName = registration.getStreetName();
            streetNameEditText.setText(streetName);

            houseNumberName = registration.getHouseNumberName();
            houseNumberEditText.setText(houseNumberName);

            extraStr = registration.getBox();
            extraEditText.setText(extraStr);

            postCode = registration.getPostCode();
            postCodeEditText.setText(postCode);

            townCity = registration.getTownCity();
            townCityEditText.setText(townCity);

            specialActions = registration.isSpecialActions();
            ((CheckBox) view.findViewById(R.id.new_user_reg_special_actions)).setChecked(specialActions);

            companyName = registration.getCompanyName();
            ((EditText) view.findViewById(R.id.new_user_registration_company_name_panel)).setText(companyName);

            vatNumber = registration.getVatNumber();
            ((EditText) view.findViewById(R.id.new_user_registration_vat_number_panel)).setText(vatNumber);

            if (!Utils.isEmpty(registration.getTitleCode())) {
                int titlePosition = Integer.valueOf(registration.getTitleCode());
                mTitleSpinner.setSelection(titlePosition);
            }

            // Subscriptions and birth date are restored last, after the account type and the
            // spinners have been set.
            setSubscriptionCheckboxes(registration.getSubscriptions());
            setDateOfBirthSpinners(registration.getDateOfBirth());
        }
    }

    /**
     * Skips null, empty and '//' values. A date parsed as dd/MM/yyyy, for example '05/06/1990', is
     * turned into three spinner positions by getDobSPinnerPositions. A string that does not parse
     * leaves the spinners unchanged.
     */
    private void setDateOfBirthSpinners(String dateOfBirth) {
        if (dateOfBirth != null && !Utils.isEmpty(dateOfBirth) && !dateOfBirth.equals("//")) {
            Date userDob = DateUtils.fromFormattedString(dateOfBirth, "dd/MM/yyyy");
            if (userDob != null) {
                int[] pos = getDobSPinnerPositions(userDob);
                dobDaySpinner.setSelection(pos[0]);
                dobMonthSpinner.setSelection(pos[1]);
                dobYearSpinner.setSelection(pos[2]);
            }
        }
    }

    /**
     * Sets each box from its saved flag, matched by code. Codes other than the four listed are
     * ignored, and wine world and marketing are applied only when their feature is on, matching
     * createSubscriptionArray.
     */
    private void setSubscriptionCheckboxes(ShortSubscription[] subscriptions) {
        for (ShortSubscription item : subscriptions) {
            String code = item.getCode();
            switch (code) {
                case "DELHAIZE_DIRECT":
                    delhaizeDirectCheckBox.setChecked(item.isSubscribed());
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
     * True only when the host intent has a BUNDLE_KEY bundle that contains REGISTRATION_KEY.
     * onCreate uses it to skip the country request, and refillFormInfo uses it to decide whether
     * to restore.
     */
    private boolean isReturningFromTerms() {
        Intent i = getActivity().getIntent();
        if (i != null && i.getBundleExtra(BUNDLE_KEY) != null) {
            Bundle b = i.getBundleExtra(BUNDLE_KEY);
            return b.containsKey(REGISTRATION_KEY);
        }
        return false;
    }

    /**
     * A completed registration logs in straight away with the email and password carried by the
     * event's Registration.
     */
    @Subscribe
    public void registrationComplete(RegistrationCompleteEvent event) {
        UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(UserModel.class);
        userModel.login(event.getRegistration().getEmail(), event.getRegistration().getPassword(), false);
    }

    /**
     * The error handlers act only on events that Utils.checkErrorEventClassesMatch pairs with
     * RegistrationCompleteEvent. Dialog work is posted with runOnUiThread so it runs on the UI
     * thread whichever thread posted the event.
     */
    @Subscribe
    public void duplicateUserError(DuplicateUserErrorEvent response) {
        if (Utils.checkErrorEventClassesMatch(response, RegistrationCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialogFragment();
                    displayErrorDialog(getString(R.string.mobile___registration___error___account___exists___title), getString(R.string.mobile___login___error___account___not___found___subtitle));
                }
            });
        }
    }

    /**
     * Uses the same filter and UI-thread handoff: it ends the progress dialog and shows an error
     * dialog under the registration heading.
     */
    @Subscribe
    public void mandatoryFieldsEmptyError(MandatoryFieldsEmptyErrorEvent response) {
        if (Utils.checkErrorEventClassesMatch(response, RegistrationCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialogFragment();
                    displayErrorDialog(getString(R.string.mobile___register___heading), getString(R.string.mobile___android___connection___error));
                }
            });
        }
    }

    /**
     * The network error handlers follow one pattern: they filter by the registration event class,
     * then delegate to the inherited handler of the same kind.
     */
    @Override
    @Subscribe
    public void noInternetError(NoInternetErrorEvent event) {
        if (Utils.checkErrorEventClassesMatch(event, RegistrationCompleteEvent.class)) {
            handleNoInternetError(event);
        }
    }

    @Override
    @Subscribe
    public void requestTimeoutError(RequestTimeoutErrorEvent event) {
        if (Utils.checkErrorEventClassesMatch(event, RegistrationCompleteEvent.class)) {
            handleTimeoutError(event);
        }
    }

    @Override
    @Subscribe
    public void unknownError(UnknownErrorEvent event) {
        if (Utils.checkErrorEventClassesMatch(event, RegistrationCompleteEvent.class)) {
            handleUnknownError(event);
        }
    }

    @Subscribe
    public void unauthorizedError(UnauthorizedErrorEvent event) {
        if (Utils.checkErrorEventClassesMatch(event, RegistrationCompleteEvent.class)) {
            handleUnauthorizedError(event);
        }
    }

    /**
     * Reply to the VAT lookup. Success sets companyVATValidated, so the next register press passes
     * the VAT check, and copies any returned company details into the form. Failure marks the VAT
     * field in error. Either way, the loading dialog raised by vatNumberServerValidation is
     * dismissed.
     */
    @Subscribe
    public void onValidateCompanyVATCompleteEvent(final ValidateCompanyVATCompleteEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialogFragment();
                if (!event.isError()) {
                    companyVATValidated = true;
                    CompanyVAT companyVAT = event.getCompanyVAT();
                    if (companyVAT != null) {
                        prefillCompanyVATInformation(companyVAT);
                    }
                } else {
                    showCompanyVATError();
                }
            }
        });
    }

    /**
     * When the VIES lookup fails on the service side, the VAT number is accepted as validated and
     * an error dialog is shown. A dialog already present under the same tag prevents a second one.
     * The OK button reruns validation and, if it passes, registers at once.
     */
    @Subscribe
    public void onVIESExceptionEvent(final VIESExceptionEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialogFragment();
                ViewUtils.closeKeyboard(getActivity());
                if (event != null) {
                    companyVATValidated = true;
                    final DelhaizeBasicDialogFragment delhaizeBasicDialogFragment = (DelhaizeBasicDialogFragment) getFragmentManager().findFragmentByTag(DelhaizeBasicDialogFragment.class.getSimpleName());
                    if (delhaizeBasicDialogFragment == null) {
                        final DelhaizeBasicDialogFragment dialogFragment = DelhaizeBasicDialogFragment.newInstance(getString(R.string.mobile___text___headertext___error), getString(R.string.register___vatnumber___vies___serviceerror),
                                1, R.string.mobile___ok___text, 0);
                        dialogFragment.setPositiveButtonOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogFragment.dismiss();
                                if (canUpdateUser()) {
                                    doRegistration();
                                }
                            }
                        });
                        dialogFragment.show(getFragmentManager(), dialogFragment.getClass().getSimpleName());
                    }
                }
            }
        });
    }

    /**
     * The server rejected the postcode, so the form scrolls to its bottom once the scroll view
     * runs the posted task, and the postcode field is marked in error.
     */
    @Subscribe
    public void onInvalidPostcodeErrorEvent(InvalidPostcodeErrorEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialogFragment();
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
                ViewUtils.setErrorBackgroundOnEditText(postCodeEditText);
                postCodeError.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Handles the country list reply; the loading dialog is dismissed only on success. Only a
     * non-empty list replaces the in-memory data, rebuilds the spinners and is cached as JSON in
     * preferences for the next onCreate.
     */
    @Subscribe
    public void onGetSupportedCountriesCompleteEvent(final SupportCountriesCompleteEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.isSuccess()) {
                    dismissLoadingDialogFragment();
                    mSupportCountries = event.getSupportCountries();
                    if (mSupportCountries != null && mSupportCountries.getCountries() != null && mSupportCountries.getCountries().length > 0) {
                        mCountriesIso = Utils.findCountryIsoArray(mSupportCountries);
                        // Passing mScrollView as the root lets the spinner helpers find the
                        // spinners inside the scrolling form.
                        initialiseSpinners(mScrollView);
                        DelhaizePreferences.setSupportedCountries(getActivity(), JsonFactory.toJson(mSupportCountries));
                    }
                }
            }
        });
    }

    /**
     * Copies the looked-up company details into the name and address fields; the box field is
     * overwritten only when a box is present. The country spinner is set by comparing ISO codes
     * without case. The loop does not stop at a match, so the last matching index wins.
     */
    private void prefillCompanyVATInformation(CompanyVAT companyVAT) {
        companyNameEditText.setText(companyVAT.getCompanyName());
        streetNameEditText.setText(companyVAT.getStreet());
        houseNumberEditText.setText(companyVAT.getNumber());
        postCodeEditText.setText(companyVAT.getPostcode());
        townCityEditText.setText(companyVAT.getCity());
        if (companyVAT.getBox() != null) {
            extraEditText.setText(companyVAT.getBox());
        }
        String companyCountryIso = companyVAT.getCountryCode();
        if (mCountriesIso != null) {
            for (int i = 0; i < mCountriesIso.length; i++) {
                if (companyCountryIso.equalsIgnoreCase(mCountriesIso[i])) {
                    mCountryNameSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Server-side VAT failure: turns the error background and label on and the warning off.
     */
    private void showCompanyVATError() {
        ViewUtils.setErrorBackgroundOnEditText(vatNumberEditText);
        mVatWarningMessage.setVisibility(View.GONE);
        vatNumberError.setVisibility(View.VISIBLE);
    }

    private void trackNewsletters() {
        if (newsLetterSignUpMyDelhaize && newsLetterSignUpDelhaizeDirect) {

        } else if (newsLetterSignUpMyDelhaize) {

        } else if (newsLetterSignUpDelhaizeDirect) {

        } else if (newsGreecePromotions) {

        } else {

        }
    }

    /**
     * Reads the radio button. The radio listeners and refillForms keep it in step with
     * mCustomerAccountType.
     */
    private boolean isRegisteringAsCompany() {
        return companyBtn.isChecked();
    }

    private void autoCompleteRegistration() {
        mFirstNameEditText.setText("Test");
        lastNameEditText.setText("User");
        dobDaySpinner.setSelection(5);
        dobMonthSpinner.setSelection(5);
        dobYearSpinner.setSelection(20);
        mHomePhoneNumberEditText.setText("1234567890");
        passwordEditText.setText("P12345678!");
        confirmPasswordEditText.setText("P12345678!");
        streetNameEditText.setText("Street");
        houseNumberEditText.setText("10");
        postCodeEditText.setText("1210");
        townCityEditText.setText("London");
        termsCheckBox.setChecked(true);

        StringBuilder nameBuilder = new StringBuilder();
        Random rand = new Random();
        nameBuilder.append(rand.nextInt(100000));
        nameBuilder.append("@");
        nameBuilder.append(rand.nextInt(500000));
        nameBuilder.append(".com");
        emailEditText.setText(nameBuilder.toString());
        confirmEmailEditText.setText(nameBuilder.toString());
    }

    /**
     * The phone validators delegate to isValidPhoneNumber, passing true for the mobile field and
     * false for the home field.
     */
    FieldValidation mobilePhoneNumberValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            return isValidPhoneNumber(true);
        }
    };

    FieldValidation homePhoneNumberValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            return isValidPhoneNumber(false);
        }
    };

    /**
     * The field validators share one shape. On failure they set an error background, show the
     * label and pass their row to setFirstErrorView. On success they set a success background and
     * hide the label. The boolean result feeds allFieldsAreValid.
     */
    FieldValidation lastNameValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean success = true;
            if (ValidationHelper.isNameInvalid(getContext(), lastNameEditText.getText().toString())) {
                ViewUtils.setErrorBackgroundOnEditText(lastNameEditText);
                lastNameError.setVisibility(View.VISIBLE);
                setFirstErrorView(mLastNameRow);
                success = false;
            } else {
                ViewUtils.setSucessBackgroundOnEditText(lastNameEditText);
                lastNameError.setVisibility(View.GONE);
            }
            return success;
        }
    };

    /**
     * UserUtils returns an error message or null. A message turns all three spinners to the error
     * background and becomes the label text, so different date problems show different messages.
     */
    FieldValidation dobValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            String selectedDay = dobDaySpinner.getSelectedItem().toString();
            String selectedMonth = dobMonthSpinner.getSelectedItem().toString();
            String selectedYear = dobYearSpinner.getSelectedItem().toString();
            String mDOBValidationError = UserUtils.getDateOfBirthErrorMessage(getActivity(), selectedDay, selectedMonth, selectedYear);
            boolean dobValidationError = mDOBValidationError != null;
            if (dobValidationError) {
                dobDaySpinner.setBackgroundResource(R.drawable.spinner_background_error_selector);
                dobMonthSpinner.setBackgroundResource(R.drawable.spinner_background_error_selector);
                dobYearSpinner.setBackgroundResource(R.drawable.spinner_background_error_selector);
                dobError.setVisibility(View.VISIBLE);
                setFirstErrorView(mDobRow);
                dobError.setText(mDOBValidationError);
            } else {
                dobDaySpinner.setBackgroundResource(R.drawable.spinner_background_default);
                dobMonthSpinner.setBackgroundResource(R.drawable.spinner_background_default);
                dobYearSpinner.setBackgroundResource(R.drawable.spinner_background_default);
                dobError.setVisibility(View.GONE);
            }
            return !dobValidationError;
        }
    };
    /**
     * Checks the format only; whether it matches the confirmation is left to
     * confirmEmailValidation.
     */
    FieldValidation emailValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean success = true;
            String emailAddress = emailEditText.getText().toString();
            if (!AccountValidationUtils.isEmailValidFormat(emailAddress)) {
                ViewUtils.setErrorBackgroundOnEditText(emailEditText);
                emailError.setVisibility(View.VISIBLE);
                setFirstErrorView(mEmailRow);
                success = false;
            } else {
                ViewUtils.setSucessBackgroundOnEditText(emailEditText);
                emailError.setVisibility(View.GONE);
            }
            return success;
        }
    };
    /**
     * Checks the format first and then equality with the email field, so only a well-formed
     * confirmation can show the mismatch text. Both error branches share one label, which is why
     * each branch sets its own text.
     */
    FieldValidation confirmEmailValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean success = true;
            String confirmEmailAddress = confirmEmailEditText.getText().toString();
            if (!AccountValidationUtils.isEmailValidFormat(confirmEmailAddress)) {
                confirmEmailError.setText(R.string.mobile___register___email___invalid);
                ViewUtils.setErrorBackgroundOnEditText(confirmEmailEditText);
                confirmEmailError.setVisibility(View.VISIBLE);
                success = false;
            } else if (!confirmEmailAddress.equals(emailEditText.getText().toString())) {
                ViewUtils.setErrorBackgroundOnEditText(confirmEmailEditText);
                confirmEmailError.setVisibility(View.VISIBLE);
                setFirstErrorView(mConfirmEmailRow);
                confirmEmailError.setText(getString(R.string.mobile___form___validation___emaildoesnotmatch));
                success = false;
            } else {
                ViewUtils.setSucessBackgroundOnEditText(confirmEmailEditText);
                confirmEmailError.setVisibility(View.GONE);
            }
            return success;
        }
    };

    /**
     * The password policy comes from preferences. isPasswordInValidWithReason returns a reason
     * text, and an empty or null reason means the password is valid. Any reason is shown as the
     * label text.
     */
    FieldValidation passwordValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean success = true;
            PasswordPolicy passwordPolicy = DelhaizePreferences.getPasswordPolicy(getContext());
            String failMessage = AccountValidationUtils.isPasswordInValidWithReason(passwordEditText.getText().toString(), passwordPolicy);
            if (TextUtils.isEmpty(failMessage)) {
                ViewUtils.setSucessBackgroundOnEditText(passwordEditText);
                passwordError.setVisibility(View.GONE);
            } else {
                ViewUtils.setErrorBackgroundOnEditText(passwordEditText);
                passwordError.setText(failMessage);
                passwordError.setVisibility(View.VISIBLE);
                setFirstErrorView(mPasswordRow);
                success = false;
            }
            return success;
        }
    };

    /**
     * The mismatch is checked before the policy, so two different passwords show the mismatch
     * message even when the confirmation also breaks the policy.
     */
    FieldValidation confirmPasswordValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean success = true;
            char[] password = passwordEditText.getText().toString().toCharArray();
            char[] confirmPassword = confirmPasswordEditText.getText().toString().toCharArray();
            PasswordPolicy passwordPolicy = DelhaizePreferences.getPasswordPolicy(getContext());
            String failMessage = AccountValidationUtils.isPasswordInValidWithReason(confirmPasswordEditText.getText().toString(), passwordPolicy);
            if (!AccountValidationUtils.doPasswordsMatch(password, confirmPassword)) {
                ViewUtils.setErrorBackgroundOnEditText(confirmPasswordEditText);
                confirmPasswordError.setVisibility(View.VISIBLE);
                confirmPasswordError.setText(getString(R.string.mobile___account___profile___updatepassword3));
                success = false;
            } else if (!TextUtils.isEmpty(failMessage)) {
                ViewUtils.setErrorBackgroundOnEditText(confirmPasswordEditText);
                confirmPasswordError.setVisibility(View.VISIBLE);
                confirmPasswordError.setText(failMessage);
                setFirstErrorView(mConfirmPasswordRow);
                success = false;
            } else {
                ViewUtils.setSucessBackgroundOnEditText(confirmPasswordEditText);
                confirmPasswordError.setVisibility(View.GONE);
            }
            return success;
        }
    };

    /**
     * The card number is optional. An empty field passes and keeps its current styling; only a
     * non-empty number is checked with isBonusCardNumberValid.
     */
    FieldValidation bonusCardNumberValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean success = true;
            String cardNumber = bonusCardNumberEditText.getText().toString();
            if (!TextUtils.isEmpty(cardNumber)) {
                if (!AccountValidationUtils.isBonusCardNumberValid(cardNumber, getActivity())) {
                    ViewUtils.setErrorBackgroundOnEditText(bonusCardNumberEditText);
                    cardError.setVisibility(View.VISIBLE);
                    setFirstErrorView(mCardRow);
                    success = false;
                } else {
                    ViewUtils.setSucessBackgroundOnEditText(bonusCardNumberEditText);
                    cardError.setVisibility(View.GONE);
                }
            }
            return success;
        }
    };

    /**
     * Run by allFieldsAreValid only for company accounts, while the focus validator runs it
     * whenever the field loses focus.
     */
    FieldValidation companyNameValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean success = true;
            if (Utils.isEmpty(companyNameEditText.getText().toString())) {
                ViewUtils.setErrorBackgroundOnEditText(companyNameEditText);
                companyNameError.setVisibility(View.VISIBLE);
                setFirstErrorView(mCompanyNameRow);
                success = false;
            } else {
                ViewUtils.setSucessBackgroundOnEditText(companyNameEditText);
                companyNameError.setVisibility(View.GONE);
            }
            return success;
        }
    };
    /**
     * Local VAT check. Empty input or the bare prefix passes. Otherwise isVatNumberValid checks
     * the number against the selected country name and the list of countries supported for VAT. A
     * pass also shows the warning again when that flag is on.
     */
    FieldValidation vatNumberClientValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean success = true;
            String vatNumber = getVatNumber(vatNumberEditText.getText().toString());
            String countryName = mCountryNameSpinner.getSelectedItem().toString();
            if (Utils.isEmpty(vatNumber) || AccountValidationUtils.isVatNumberValid(vatNumber, countryName, AccountValidationUtils.getVatNumberSupportedCountries(BaseDelhaizeApplication.getInstance()))) {
                ViewUtils.setSucessBackgroundOnEditText(vatNumberEditText);
                vatNumberError.setVisibility(View.GONE);
                if (DelhaizeModule.shouldShowVATWarning(getActivity().getApplicationContext()))
                    mVatWarningMessage.setVisibility(View.VISIBLE);
            } else {
                ViewUtils.setErrorBackgroundOnEditText(vatNumberEditText);
                vatNumberError.setVisibility(View.VISIBLE);
                setFirstErrorView(mCompanyVatRow);
                mVatWarningMessage.setVisibility(View.GONE);
                success = false;
            }
            return success;
        }
    };

    /**
     * Both conditions must hold for a failure: the text is empty and it does not match name_regex.
     */
    FieldValidation streetNameValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean success = true;
            if (Utils.isEmpty(streetNameEditText.getText().toString()) && !streetNameEditText.getText().toString()
                    .matches(getString(R.string.name_regex))) {
                ViewUtils.setErrorBackgroundOnEditText(streetNameEditText);
                streetNameError.setVisibility(View.VISIBLE);
                setFirstErrorView(mStreetRow);
                success = false;
            } else {
                ViewUtils.setSucessBackgroundOnEditText(streetNameEditText);
                streetNameError.setVisibility(View.GONE);
            }
            return success;
        }
    };

    FieldValidation houseNumberValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean success = true;
            if (Utils.isEmpty(houseNumberEditText.getText().toString())) {
                ViewUtils.setErrorBackgroundOnEditText(houseNumberEditText);
                houseNumberError.setVisibility(View.VISIBLE);
                setFirstErrorView(mStreetNumberRow);
                success = false;
            } else {
                ViewUtils.setSucessBackgroundOnEditText(houseNumberEditText);
                houseNumberError.setVisibility(View.GONE);
            }
            return success;
        }
    };

    /**
     * The postcode pattern comes from the supported countries at the selected country position,
     * and matches() requires the whole input to fit it. When that position has no pattern, the
     * field passes and keeps its styling.
     */
    FieldValidation postCodeValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean success = true;
            String postcodeRegex = AccountSpinnerHelper.getStringFromCountryName(getActivity(), mCountryNameSpinner.getSelectedItemPosition(), Utils.findPostcodeRegexArray(mSupportCountries));
            if (postcodeRegex != null) {
                Pattern pattern = Pattern.compile(postcodeRegex);
                CharSequence inputStr = postCodeEditText.getText().toString();
                if (!pattern.matcher(inputStr).matches()) {
                    ViewUtils.setErrorBackgroundOnEditText(postCodeEditText);
                    postCodeError.setVisibility(View.VISIBLE);
                    setFirstErrorView(mPostCodeRow);
                    success = false;
                } else {
                    ViewUtils.setSucessBackgroundOnEditText(postCodeEditText);
                    postCodeError.setVisibility(View.GONE);
                }
            }
            return success;
        }
    };

    FieldValidation townCityValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean success = true;
            if (Utils.isEmpty(townCityEditText.getText().toString())) {
                ViewUtils.setErrorBackgroundOnEditText(townCityEditText);
                townCityError.setVisibility(View.VISIBLE);
                setFirstErrorView(mTownCityRow);
                success = false;
            } else {
                ViewUtils.setSucessBackgroundOnEditText(townCityEditText);
                townCityError.setVisibility(View.GONE);
            }
            return success;
        }
    };

    /**
     * Reads isTermsConditionsChecked, so setData must run first, as it does in canUpdateUser. On
     * failure the box becomes focusable in touch mode; the terms click listener turns that off
     * again once the box is ticked.
     */
    FieldValidation termsAndConditionsValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean success = true;
            if (!isTermsConditionsChecked) {
                termsError.setVisibility(View.VISIBLE);
                setFirstErrorView(mTermsRow);
                termsCheckBox.setFocusableInTouchMode(true);
                success = false;
            } else {
                termsError.setVisibility(View.GONE);
            }
            return success;
        }
    };

    /**
     * Set true when the VAT number is accepted: by the server reply, by a VIES service failure, or
     * by vatNumberValidation when no server check is configured or the server check passes at
     * once. vatNumberValidation resets it to false whenever its checks fail.
     */
    private boolean companyVATValidated = false;

    /**
     * Returns true at once when the VAT number is already confirmed or empty. Otherwise it raises
     * a loading dialog, starts the asynchronous server lookup with the raw field text including
     * the prefix, and returns false. The answer arrives in onValidateCompanyVATCompleteEvent.
     */
    FieldValidation vatNumberServerValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean success = true;
            if (!companyVATValidated) {
                String vatNumber = getVatNumber(vatNumberEditText.getText().toString());
                if (!Utils.isEmpty(vatNumber)) {
                    success = false;
                    displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
                    final UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(UserModel.class);
                    String vat = vatNumberEditText.getText().toString();
                    userModel.validateCompanyVATNumber(vat);
                }

            }
            return success;
        }
    };
    /**
     * Combines the checks in order: the client test first, then either a direct pass when the
     * module has no VAT validation or the server check. Any failure clears companyVATValidated, so
     * a number edited after confirmation must be confirmed again the next time this runs.
     */
    FieldValidation vatNumberValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean success = true;
            if (vatNumberClientValidation.isInputValid()) {
                if (!DelhaizeModule.hasVATValidation(getActivity().getApplicationContext())) {
                    companyVATValidated = true;
                    return success;
                } else if (vatNumberServerValidation.isInputValid()) {
                    companyVATValidated = true;
                    return success;
                }
            }
            companyVATValidated = false;
            success = false;
            return success;
        }
    };
}
