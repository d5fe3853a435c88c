/*
 * Runs the first step of a multi-step registration. It collects title, first and last name, date
 * of birth and language, and for company accounts the company name and VAT number, plus trade
 * code, bank and IBAN when the Romania or Serbia module flags allow them. onCreate loads the
 * supported countries. onCreateView reads the Registration argument and then runs initialise,
 * which finds views, sets up spinners and fills them from that Registration. canUpdateUser
 * snapshots the input with setData, clears old errors and runs every validator, which records the
 * first failing row for scrolling; updateRegistrationField copies the same snapshot back into a
 * Registration. A VAT number can be checked by a server request whose answer arrives through the
 * Otto subscriber, which sets the shared companyVATValidated flag and copies the company address
 * into registration.
 */
package com.jalvirix.delhaize.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.MultiStepsRegistrationActivity;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.user.CompanyVAT;
import com.jalvirix.delhaize.common.network.api.model.user.Registration;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;
import com.jalvirix.delhaize.common.network.otto.user.ValidateCompanyVATCompleteEvent;
import com.jalvirix.delhaize.common.utils.AccountValidationUtils;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.FieldValidation;
import com.jalvirix.delhaize.common.utils.FocusValidatorManager;
import com.jalvirix.delhaize.common.utils.UserUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.views.AccountSpinnerHelper;
import com.squareup.otto.Subscribe;

import java.util.Date;

public class RegistrationStepOneFragment extends BaseFragment implements MultiStepsRegistrationFragment {

    /**
     * Bundle key under which getInstance stores the Registration and onCreateView reads it back.
     */
    public static final String KEY_REGISTRATION = "key_registration";

    private ScrollView mScrollView;

    private TextView mFirstNameErrorText,mTitleErrorText;
    private EditText mFirstNameEditText;
    private Spinner mTitleSpinner;
    private View mTitleRow;
    private View mFirstNameRow ;
    private View mLastNameRow ;
    private View mDobRow ;
    private View mCompanyNameRow;
    private View mCompanyVatRow;
    private View mCompanyTradeCodeRow;
    private View mVatWarningMessage;
    private View mCompanyIBANRow;
    private View mCompanyBankRow;
    private Button mNextStepButton;

    /**
     * Account type chosen by the radio buttons, starting as individual; setData turns it into the
     * customerType string that validation and updateRegistrationField use.
     */
    protected int mCustomerAccountType = MultiStepsRegistrationActivity.ACCOUNT_TYPE_INDIVIDUAL;

    /**
     * Stays null until the cached list parses or initialiseCountrySpinners supplies one; while it
     * is null, initialiseViews shows a loading dialog that initialiseCountrySpinners later
     * dismisses.
     */
    protected SupportCountryArray mSupportCountries;
    private View rootView;
    private TextView vatLabelText;
    /**
     * The registration carried between steps; filled from the arguments, read to populate the
     * views, and given address data by prefillCompanyVATInformation.
     */
    public Registration registration;
    private EditText vatNumberEditText;
    private EditText lastNameEditText;
    private TextView companyNameError;
    private TextView vatNumberError;
    private TextView companyIBANError;
    private TextView companyTradeCodeError;
    private TextView lastNameError;
    private EditText companyNameEditText;
    private EditText companyTradeCodeEditText;
    private EditText mCompanyBankEditText;
    private EditText mCompanyIBANEditText;
    private Spinner languageIsoSpinner;
    private Spinner dobDaySpinner;
    private Spinner dobMonthSpinner;
    private Spinner dobYearSpinner;
    private TableRow newUserCompanyDetails;
    private TableRow regErrorIban;
    private TextView dobError;

    /**
     * Builds the fragment with the registration placed in its arguments under KEY_REGISTRATION, so
     * onCreateView can read it back.
     */
    public static RegistrationStepOneFragment getInstance(Registration registration) {
        RegistrationStepOneFragment fragment = new RegistrationStepOneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_REGISTRATION, registration);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user model is used here only to trigger a fresh supported-countries request.
        UserModel userModel = (UserModel) ((BaseDelhaizeApplication) BaseDelhaizeApplication
                .getInstance()).getModel(UserModel.class);

        // Starts from the countries cached in preferences, so the form can work before any network
        // answer arrives.
        mSupportCountries = ModelFactory.getItem(DelhaizePreferences.getSupportedCountries(this.getActivity()), SupportCountryArray.class);
        // A fresh list is requested only when the countries service is enabled for this module.
        if (DelhaizeModule.isGetCountriesServiceEnable(getActivity())) {
            userModel.getSupportedCountries();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment framework adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_registration_step_one, container, false);
        // close keyboard
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtils.closeKeyboard(getActivity());
                // Returning false leaves the touch unconsumed, so closing the keyboard does not
                // block the normal handling of the touch.
                return false;
            }
        });
        // Must be read before initialise, because initialiseSpinners and populateViewWithData fill
        // the views from registration.
        if (getArguments() != null) {
            registration = getArguments().getParcelable(KEY_REGISTRATION);
        }
        // Views must be looked up first: the spinner setup and populateViewWithData both use
        // fields that initialiseViews assigns.
        initialise();
        return rootView;
    }

    private void initialise() {
        initialiseViews(rootView);
        initialiseSpinners(rootView);
        populateViewWithData();
    }

    /**
     * Lets the host mark the VAT number as already confirmed; with the flag true and text present,
     * allFieldsAreValid skips the VAT re-check.
     */
    public void setCompanyVATValidated(boolean companyVATValidated) {
        this.companyVATValidated = companyVATValidated;
    }

    /**
     * Looks up every view, wires the account-type radios, the next button, VAT prefix handling,
     * input types and the focus validators, and stores the row views that setFirstErrorView later
     * uses as scroll targets.
     */
    private void initialiseViews(View parent) {
        if (mSupportCountries == null) {
            displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
        }
        mTitleRow = parent.findViewById(R.id.spinner_title_row);
        mScrollView = (ScrollView) parent.findViewById(R.id.scroll);
        mTitleErrorText = (TextView) parent.findViewById(R.id.new_user_reg_title_edit_txt_error);
        mFirstNameRow = parent.findViewById(R.id.new_user_reg_first_name_edit_txt_row);
        mFirstNameEditText = (EditText) parent.findViewById(R.id.new_user_reg_first_name_edit_txt);
        mFirstNameErrorText = (TextView) parent.findViewById(R.id.new_user_reg_first_name_edit_txt_error);
        lastNameEditText = (EditText) parent.findViewById(R.id.new_user_reg_last_name_edit_txt);
        rootView.findViewById(R.id.company).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UI is rebuilt only when the type actually changes, so tapping the selected
                // radio again does nothing.
                if (MultiStepsRegistrationActivity.ACCOUNT_TYPE_COMPANY !=  mCustomerAccountType) {
                    mCustomerAccountType = MultiStepsRegistrationActivity.ACCOUNT_TYPE_COMPANY;
                    updateUiByCustomerType("Company");
                }
            }
        });
        rootView.findViewById(R.id.individual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MultiStepsRegistrationActivity.ACCOUNT_TYPE_INDIVIDUAL !=  mCustomerAccountType) {
                    mCustomerAccountType = MultiStepsRegistrationActivity.ACCOUNT_TYPE_INDIVIDUAL;
                    updateUiByCustomerType("Individual");
                }
            }
        });

        Button nextButton = (Button) rootView.findViewById(R.id.reg_step1_next_step_button);
        nextButton.setVisibility(View.VISIBLE);
        // This handler does no validation itself; it only asks the activity to move to STEP_2.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MultiStepsRegistrationActivity) getActivity())
                        .setRegistrationStep(MultiStepsRegistrationActivity.STEP_2);
            }
        });

        vatLabelText = (TextView) parent.findViewById(R.id.new_user_vat_registration_label);
        // A mandatory VAT field gets the plain vatnumber label; otherwise the layout's own label
        // is kept.
        if (DelhaizeModule.isVATFieldMandatory(getActivity())) {
            vatLabelText.setText(getString(R.string.mobile___register___vatnumber));
        }
        vatNumberEditText = (EditText) parent.findViewById(R.id.new_user_registration_vat_number_panel);
        mVatWarningMessage = parent.findViewById(R.id.new_user_registration_vat_warning);

        // When prefixing is on, focusing an empty field inserts the first two characters of its
        // hint as a country code. Leaving a field that holds only those two characters clears it,
        // so a bare code is not taken as input.
        if (DelhaizeModule.shouldPrefixVAT(getActivity().getApplicationContext())) {
            vatNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    final EditText editText = (EditText) v;
                    if (hasFocus) {
                        // put vat country code
                        if (editText.getText().toString().isEmpty()) {
                            editText.append(editText.getHint().toString().substring(0, 2));
                        }
                    } else if (editText.getText().toString().equalsIgnoreCase(editText.getHint().toString().substring(0, 2))) {
                        // clear if only vat country code
                        editText.getText().clear();
                    }
                }
            });
            // Keeps vat_number_prefix at the start of the text, restoring it whenever an edit
            // removes it.
            vatNumberEditText.addTextChangedListener(new TextWatcher() {
                // text before the current edit, used to restore the prefix
                private String previousText;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Captured before every edit so that onTextChanged can put back the last text
                    // that still had the prefix.
                    previousText = s.toString();
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // revert to previous input if prefix is removed somehow
                    String vatPrefix = getString(R.string.vat_number_prefix);
                    String sourceString = s.toString();
                    // Text shorter than two characters or without the prefix is replaced. Example:
                    // if the prefix is two characters and the field holds the prefix plus 123,
                    // deleting the prefix restores that previous text. If the previous text also
                    // lacked the prefix, the prefix is put in front of it. setText re-enters this
                    // watcher, but the restored text starts with the prefix, so for a prefix of at
                    // least two characters it is not replaced again.
                    if (sourceString.length() < 2 || !sourceString.startsWith(vatPrefix)) {
                        if (previousText.startsWith(vatPrefix)) {
                            vatNumberEditText.setText(previousText);
                        } else {
                            vatNumberEditText.setText(vatPrefix + previousText);
                        }
                    }

                    // keep the cursor at the end of the text
                    vatNumberEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            vatNumberEditText.setSelection(vatNumberEditText.getText().length());
                        }
                    });
                }

                @Override
                public void afterTextChanged(final Editable editable) {
                }
            });
        }

        //auto register button
        TextView autoCompleteBtn = (TextView) parent.findViewById(R.id.reg_mandatory_fields_tv);
        // The auto-complete label gets a click handler only when the module enables auto
        // registration; otherwise tapping it does nothing.
        if (DelhaizeModule.isAutoRegistrationEnable(getActivity())) {
            autoCompleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MultiStepsRegistrationActivity) getActivity()).autoCompleteRegistration();
                }
            });
        }

        newUserCompanyDetails = (TableRow) parent.findViewById(R.id.new_user_registration_company_details);
        // The module decides whether the VAT keyboard is numeric or upper-case text.
        if (DelhaizeModule.isVATOnlySupportDigits(getActivity())) {
            vatNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            vatNumberEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }
        companyNameEditText = (EditText) parent.findViewById(R.id.new_user_registration_company_name_panel);
        companyTradeCodeEditText = (EditText) parent.findViewById(R.id.new_user_registration_trade_code_panel);
        mCompanyBankEditText = (EditText) parent.findViewById(R.id.new_user_registration_romania_bank);
        mCompanyIBANEditText = (EditText) parent.findViewById(R.id.new_user_registration_romania_iban);

        lastNameError = (TextView) parent.findViewById(R.id.new_user_reg_last_name_edit_txt_error);
        companyNameError = (TextView) parent.findViewById(R.id.new_user_registration_company_name_panel_error);
        vatNumberError = (TextView) parent.findViewById(R.id.new_user_registration_vat_number_panel_error);
        companyTradeCodeError = (TextView) parent.findViewById(R.id.new_user_registration_company_trade_code_panel_error);
        companyIBANError = (TextView) parent.findViewById(R.id.new_user_registration_company_iban_panel_error);

        dobError = (TextView) parent.findViewById(R.id.spinner_dob_error);
        regErrorIban = (TableRow) parent.findViewById(R.id.reg_error_iban);
        // With either country's extra fields, the trade code hint is hidden while the field has
        // focus and restored on blur. Only Serbia also limits the field to digits.
        if (DelhaizeModule.hasSerbiaAdditionalRegistrationFields(BaseDelhaizeApplication.getInstance()) || DelhaizeModule.hasRomaniaBusinessFields(BaseDelhaizeApplication.getInstance())) {
            companyTradeCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    companyTradeCodeEditText.setHint(hasFocus ? null : RegistrationStepOneFragment.this.getString(R.string.mobile___trade_registration_hint));
                }
            });

            if (DelhaizeModule.hasSerbiaAdditionalRegistrationFields(BaseDelhaizeApplication.getInstance())) {
                companyTradeCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }

        // Each EditText is registered with its error view and validator. For the VAT field, a
        // listener also gives the VAT warning the same visibility as the error view, but only for
        // company registrations with warnings enabled.
        FocusValidatorManager validatorManager = new FocusValidatorManager();
        validatorManager.addField(mFirstNameEditText, mFirstNameErrorText, mFirstNameValidation);
        validatorManager.addField(lastNameEditText, lastNameError, lastNameValidation);
        validatorManager.addField(companyNameEditText, companyNameError, companyNameValidation);
        validatorManager.addField(companyTradeCodeEditText, companyTradeCodeError, companyTradeCodeValidation);
        validatorManager.addField(mCompanyIBANEditText, companyIBANError, companyIBANValidation);
        validatorManager.addFieldWithListener(vatNumberEditText, vatNumberError, vatNumberValidation,
                new UserDetailsFragment.OnViewFocusChangedListener() {
                    @Override
                    public void onErrorViewVisibilityChanged(int visibility) {
                        // Reads the customer type stored in registration, not
                        // mCustomerAccountType, so a radio change not yet saved to registration
                        // does not affect this check.
                        if (isRegisteringAsCompany() && DelhaizeModule.shouldShowVATWarning(getActivity())) {
                            mVatWarningMessage.setVisibility(visibility);
                        }
                    }

                    @Override
                    public void onViewRefocused(View view, boolean isFocused) {
                    }
                });

        mLastNameRow = parent.findViewById(R.id.new_user_reg_last_name_edit_txt_row);
        mDobRow = parent.findViewById(R.id.spinner_dob_row);
        mCompanyNameRow = parent.findViewById(R.id.new_user_registration_company_name);
        mCompanyVatRow = parent.findViewById(R.id.new_user_registration_company_vat);
        mCompanyTradeCodeRow = parent.findViewById(R.id.new_user_registration_trade_code);
        mCompanyBankRow = parent.findViewById(R.id.new_user_registration_company_romania_bank);
        mCompanyIBANRow = parent.findViewById(R.id.new_user_registration_company_romania_iban);
    }

    /**
     * True for any non-null customer type other than "Individual", including types this fragment
     * does not know.
     */
    private boolean isRegisteringAsCompany() {
        return registration != null
                && registration.getCustomerType() != null
                && !registration.getCustomerType().equals("Individual");
    }

    /**
     * Creates the language, title and date-of-birth spinners, clears the title error as soon as a
     * title is picked, and restores a saved title and date of birth.
     */
    private void initialiseSpinners(View parent) {
        languageIsoSpinner = AccountSpinnerHelper.getLanguageSpinner(parent);
        mTitleSpinner = AccountSpinnerHelper.getTitleSpinner(parent, R.id.spinner_title);
        mTitleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any selection clears the error look at once, even one below the valid index;
                // mTitleValidation checks the position again on the next full validation.
                ViewUtils.setDefaultBackgroundOnSpinner(mTitleSpinner);
                mTitleErrorText.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dobDaySpinner = AccountSpinnerHelper.getDaySpinner(parent);
        dobMonthSpinner = AccountSpinnerHelper.getMonthSpinner(parent);
        dobYearSpinner = AccountSpinnerHelper.getYearSpinner(parent);

        dobDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Re-checks only when an error is already on screen, so the message clears as the
                // user corrects it, and untouched spinners are not flagged early.
                if (dobError.isShown()) {
                    dobValidation.isInputValid();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dobMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (dobError.isShown()) {
                    dobValidation.isInputValid();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dobYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (dobError.isShown()) {
                    dobValidation.isInputValid();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Reads registration without a null check, so onCreateView must have set it from the
        // arguments.
        if (!Utils.isEmpty(registration.getTitleCode())) {
            setTitleSpinners(registration.getTitleCode());
        }

        if (!Utils.isEmpty(registration.getDateOfBirth())) {
            setDateOfBirthSpinners(registration.getDateOfBirth());
        }
    }


    /**
     * Copies the stored registration into the views. A customer type of "Individual" or "Company"
     * selects the matching radio and account type. A null or empty type sets customerType to
     * "Individual". Any other string matches neither case, leaves both fields unchanged, and
     * updateUiByCustomerType then hides the company fields because the string is not "Company".
     */
    private void populateViewWithData() {
        if (registration != null) {
            String customerType = registration.getCustomerType();
            if(customerType != null && !customerType.equals("")) {
                switch (customerType) {
                    case "Individual":
                        mCustomerAccountType = MultiStepsRegistrationActivity.ACCOUNT_TYPE_INDIVIDUAL;
                        ((RadioButton)  rootView.findViewById(R.id.individual)).setChecked(true);
                        this.customerType = "Individual";
                        break;
                    case "Company":
                        mCustomerAccountType = MultiStepsRegistrationActivity.ACCOUNT_TYPE_COMPANY;
                        ((RadioButton)  rootView.findViewById(R.id.company)).setChecked(true);
                        this.customerType = "Company";
                        break;
                }
                updateUiByCustomerType(customerType);
            } else {
                this.customerType = "Individual";
            }

            if (!Utils.isEmpty(registration.getLanguageISO())) {
                setLanguageSpinner(registration.getLanguageISO());
            }

            if (!Utils.isEmpty(registration.getFirstName())) {
                mFirstNameEditText.setText(registration.getFirstName());
            }

            if (!Utils.isEmpty(registration.getLastName())) {
                lastNameEditText.setText(new String(registration.getLastName()));
            }

            if (!Utils.isEmpty(registration.getTitleCode())) {
                setTitleSpinners(registration.getTitleCode());
            }

            String companyName = registration.getCompanyName();
            // Company name and VAT number are set without an empty check, unlike the fields above.
            EditText companyNamePanel = (EditText) rootView.findViewById(R.id.new_user_registration_company_name_panel);
            companyNamePanel.setText(companyName);
            String vatNumber = registration.getVatNumber();
            EditText vatNumberPanel = (EditText) rootView.findViewById(R.id.new_user_registration_vat_number_panel);
            vatNumberPanel.setText(vatNumber);

            if (!Utils.isEmpty(registration.getDateOfBirth())) {
                setDateOfBirthSpinners(registration.getDateOfBirth());
            }
        }
    }

    /**
     * Selects the language whose display title contains the ISO code. The loop does not stop at a
     * match, so when several titles contain the code the last one wins; with no match the
     * selection is unchanged.
     */
    private void setLanguageSpinner(String languageISO) {
        String[] values = getResources().getStringArray(R.array.mobile___default_supported_languages_title);

        for (int i = 0; i < values.length; i++) {
            if (values[i].contains(languageISO)) {
                languageIsoSpinner.setSelection(i);
            }
        }
    }

    /**
     * Shows or hides the company section. "Company" shows the name and VAT rows, the VAT warning
     * when enabled, and the trade code, bank and IBAN rows only when the Romania or Serbia flag is
     * set. Any other value hides the company rows and dismisses their error states, so errors from
     * a company attempt do not linger on the individual form.
     */
    private void updateUiByCustomerType(String customerType) {
        Context context = BaseDelhaizeApplication.getInstance();
        if (customerType.equals("Company")) {
            companyNameEditText.setVisibility(View.VISIBLE);
            vatNumberEditText.setVisibility(View.VISIBLE);
            newUserCompanyDetails.setVisibility(View.VISIBLE);
            mCompanyNameRow.setVisibility(View.VISIBLE);
            mCompanyVatRow.setVisibility(View.VISIBLE);

            if (DelhaizeModule.shouldShowVATWarning(getActivity().getApplicationContext())) {
                mVatWarningMessage.setVisibility(View.VISIBLE);
            }

            if (DelhaizeModule.hasRomaniaBusinessFields(context) || DelhaizeModule.hasSerbiaAdditionalRegistrationFields(context)) {
                mCompanyTradeCodeRow.setVisibility(View.VISIBLE);
                companyTradeCodeEditText.setVisibility(View.VISIBLE);
                mCompanyBankRow.setVisibility(View.VISIBLE);
                mCompanyBankEditText.setVisibility(View.VISIBLE);
                mCompanyIBANRow.setVisibility(View.VISIBLE);
                mCompanyIBANEditText.setVisibility(View.VISIBLE);
                regErrorIban.setVisibility(View.VISIBLE);
            }
        }else {
            if (DelhaizeModule.hasSerbiaAdditionalRegistrationFields(context)) {

            }
            companyNameEditText.setVisibility(View.GONE);
            vatNumberEditText.setVisibility(View.GONE);
            ViewUtils.dismissErrorTextWatcher(vatNumberEditText,vatNumberError);
            ViewUtils.dismissErrorTextWatcher(companyNameEditText,companyNameError);
            ViewUtils.dismissErrorTextWatcher(companyTradeCodeEditText,companyTradeCodeError);
            ViewUtils.dismissErrorTextWatcher(mCompanyIBANEditText,companyIBANError);
            newUserCompanyDetails.setVisibility(View.GONE);
            mCompanyNameRow.setVisibility(View.GONE);
            mCompanyVatRow.setVisibility(View.GONE);
            mVatWarningMessage.setVisibility(View.GONE);
            mCompanyTradeCodeRow.setVisibility(View.GONE);
            companyTradeCodeEditText.setVisibility(View.GONE);
            mCompanyIBANRow.setVisibility(View.GONE);
            mCompanyBankRow.setVisibility(View.GONE);
            regErrorIban.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the title whose stored value equals the code exactly; the last match wins, and with
     * no match the selection is unchanged.
     */
    private void setTitleSpinners(String title) {
        String[] values = getResources().getStringArray(R.array.mobile___user_title_values);

        for (int i = 0; i < values.length; i++) {
            if (title.equals(values[i])) {
                mTitleSpinner.setSelection(i);
            }
        }
    }

    /**
     * Only the two name fields lose focus here.
     */
    public void cleanFocus(boolean flag) {
        Log.i("focus", "clean focus");
        mFirstNameEditText.clearFocus();
        lastNameEditText.clearFocus();
    }

    /**
     * Skips null, empty and the bare "//" value. The rest is parsed as dd/MM/yyyy, for example
     * 05/03/1990, and ViewUtils returns the day, month and year spinner positions in that order. A
     * string that does not parse, leaving userDob null, changes no spinner.
     */
    private void setDateOfBirthSpinners(String dateOfBirth) {
        if (dateOfBirth != null && !Utils.isEmpty(dateOfBirth) && !dateOfBirth.equals("//")) {

            Date userDob = DateUtils.fromFormattedString(dateOfBirth, "dd/MM/yyyy");
            if (userDob != null) {
                int[] spinnerPositions = ViewUtils.getDobSPinnerPositions(this.getActivity(), userDob);

                dobDaySpinner.setSelection(spinnerPositions[0]);
                dobMonthSpinner.setSelection(spinnerPositions[1]);
                dobYearSpinner.setSelection(spinnerPositions[2]);
            }
        }
    }

    /**
     * First row that failed in the current validation pass; clearErrors resets it and
     * canUpdateUser scrolls to it.
     */
    protected View mFirstErrorView;

    /**
     * Snapshot of the form taken by setData, read by allFieldsAreValid and
     * updateRegistrationField.
     */
    protected String firstName;
    protected String lastName;
    protected String titleCode;
    protected String dateOfBirth;
    protected String companyName;
    protected String companyTradeCode;
    protected String companyIBAN;
    protected String companyBank;
    protected String vatNumber;
    protected String customerType;
    protected String languageISO;
    /**
     * True once the VAT number is accepted: after client checks when server validation is off, or
     * when a server validation success event arrives.
     */
    protected boolean companyVATValidated;

    /**
     * Reads every view into the snapshot fields. The title and date of birth are rebuilt from the
     * spinners' display text through AccountSpinnerHelper, and the language comes from the spinner
     * position.
     */
    private void setData() {
        firstName = mFirstNameEditText.getText().toString();
        lastName = lastNameEditText.getText().toString();

        titleCode = AccountSpinnerHelper.getTitleCode(getActivity(),mTitleSpinner.getSelectedItem().toString());
        dateOfBirth = AccountSpinnerHelper.getDateOfBirthDay(dobDaySpinner.getSelectedItem().toString(), dobMonthSpinner.getSelectedItem().toString(), dobYearSpinner.getSelectedItem().toString());

        companyName = companyNameEditText.getText().toString();
        companyTradeCode = companyTradeCodeEditText.getText().toString();
        companyBank = mCompanyBankEditText.getText().toString();
        companyIBAN = mCompanyIBANEditText.getText().toString();

        // A field holding only the prefix is stored as null, so it counts as no VAT number.
        vatNumber = getVatNumber(vatNumberEditText.getText().toString());

        // Any account type other than the two known constants leaves customerType as it was.
        switch (mCustomerAccountType) {
            case MultiStepsRegistrationActivity.ACCOUNT_TYPE_INDIVIDUAL:
                customerType = "Individual";
                break;
            case MultiStepsRegistrationActivity.ACCOUNT_TYPE_COMPANY:
                customerType = "Company";
                break;
        }

        languageISO = AccountSpinnerHelper.getLanguageIso(getActivity(), languageIsoSpinner.getSelectedItemPosition());
    }

    /**
     * Resets every text field's error state and forgets the previous first error, so the next
     * validation pass can record a new one.
     */
    private void clearErrors() {
        ViewUtils.dismissErrorTextWatcher(mFirstNameEditText, mFirstNameErrorText);
        ViewUtils.dismissErrorTextWatcher(lastNameEditText, lastNameError);
        ViewUtils.dismissErrorTextWatcher(companyNameEditText, companyNameError);
        ViewUtils.dismissErrorTextWatcher(companyTradeCodeEditText, companyTradeCodeError);
        ViewUtils.dismissErrorTextWatcher(mCompanyIBANEditText, companyIBANError);
        ViewUtils.dismissErrorTextWatcher(vatNumberEditText,vatNumberError);
        mFirstErrorView = null;
    }

    /**
     * Uses &= rather than && so every validator runs and shows its own error. The order decides
     * mFirstErrorView: title first, then names, date of birth and company fields. Example: if only
     * the first name and the date of birth fail, both errors show and the first-name row becomes
     * the scroll target. customerType must already be set by setData or populateViewWithData.
     */
    public boolean allFieldsAreValid() {
        boolean validated = true;

        validated &= mTitleValidation.isInputValid();
        validated &= mFirstNameValidation.isInputValid();
        validated &= lastNameValidation.isInputValid();
        validated &= dobValidation.isInputValid();

        if (customerType.equals("Company")) {
            validated &= companyNameValidation.isInputValid();
            // Trade code and IBAN are required only when one of the two country feature flags is
            // on.
            if(DelhaizeModule.hasRomaniaBusinessFields(getActivity().getApplicationContext()) || DelhaizeModule.hasSerbiaAdditionalRegistrationFields(getActivity().getApplicationContext())){
                validated &= companyTradeCodeValidation.isInputValid();
                validated &= companyIBANValidation.isInputValid();
            }

            // && binds tighter than ||, so this runs when the field is mandatory and empty, or
            // when text is present but not yet confirmed. vatNumberValidation runs before
            // companyVATValidated is read, so a server request started by that call counts as a
            // failure in this pass. A later call, after the completion event has set the flag, can
            // pass.
            if (DelhaizeModule.isVATFieldMandatory(getActivity()) && vatNumberEditText.length() == 0 || (vatNumberEditText.length() > 0 && !companyVATValidated)) {
                vatNumberValidation.isInputValid();
                validated &= companyVATValidated;
            }
        }
        return validated;
    }

    /**
     * Order matters: setData takes a fresh snapshot, clearErrors resets mFirstErrorView, and only
     * then do the validators run. On failure the scroll view moves so the bottom edge of the first
     * failing row is in view.
     */
    @Override
    public boolean canUpdateUser() {
        boolean valid = false;
        setData();
        clearErrors();
        if (allFieldsAreValid()) {
            valid = true;
        } else if (mFirstErrorView != null) {
            mScrollView.smoothScrollTo(0, mFirstErrorView.getBottom());
        }

        return valid;
    }


    /**
     * Receives the supported countries and closes the loading dialog that initialiseViews opened
     * while they were missing.
     */
    @Override
    public void initialiseCountrySpinners(SupportCountryArray supportCountries) {
        mSupportCountries = supportCountries;
        dismissLoadingDialogFragment();
    }

    /**
     * Takes a fresh snapshot and writes it into the given registration. Trade code, IBAN and bank
     * are written only when a country flag enables them, so otherwise the registration keeps
     * whatever values those fields held before.
     */
    @Override
    public void updateRegistrationField(Registration registration) {
        setData();
        registration.setFirstName(firstName);
        registration.setLastName(lastName);
        registration.setCompanyName(companyName);
        registration.setVatNumber(vatNumber);
        registration.setDateOfBirth(dateOfBirth);
        registration.setLanguageISO(languageISO);
        registration.setTitleCode(titleCode);
        registration.setCustomerType(customerType);
        Context context = BaseDelhaizeApplication.getInstance();
        if(DelhaizeModule.hasRomaniaBusinessFields(context) || DelhaizeModule.hasSerbiaAdditionalRegistrationFields(context)){
            registration.setCompanyTradeCode(companyTradeCode);
            registration.setIban(companyIBAN);
            registration.setInstitutionalBank(companyBank);
        }

    }

    /**
     * Fills the names from the given registration and selects fixed spinner positions for the date
     * of birth, not parsed values.
     */
    @Override
    public void autoCompleteRegistration(Registration registration) {
        mFirstNameEditText.setText(registration.getFirstName());
        lastNameEditText.setText(registration.getLastName());
        dobDaySpinner.setSelection(5);
        dobMonthSpinner.setSelection(5);
        dobYearSpinner.setSelection(20);
    }

    /**
     * Fails when the first name is empty or does not fully match name_regex, because
     * String.matches needs the whole text to match. A failure marks the field, shows and focuses
     * the error text, and offers the row as the first error.
     */
    protected FieldValidation mFirstNameValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean validated = true;
            if (Utils.isEmpty(mFirstNameEditText.getText().toString())
                    || !mFirstNameEditText.getText().toString().matches(getString(R.string.name_regex))) {
                ViewUtils.setErrorBackgroundOnEditText(mFirstNameEditText);
                mFirstNameErrorText.setVisibility(View.VISIBLE);
                mFirstNameErrorText.setFocusable(true);
                setFirstErrorView(mFirstNameRow);
                validated = false;
            } else {
                ViewUtils.setSucessBackgroundOnEditText(mFirstNameEditText);
                mFirstNameErrorText.setVisibility(View.GONE);
            }
            return validated;
        }
    };

    protected FieldValidation mTitleValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            // Positions below valid_title_first_index count as no title. Example: with the integer
            // set to 1, position 0 fails and position 1 passes.
            int firstValidTitleIndex = getResources().getInteger(R.integer.valid_title_first_index);
            boolean mIsTitleSelected = mTitleSpinner.getSelectedItemPosition() >= firstValidTitleIndex;
            updateTitleUi(mIsTitleSelected);
            return mIsTitleSelected;
        }

        private void updateTitleUi(boolean isValid) {
            if (isValid) {
                ViewUtils.setDefaultBackgroundOnSpinner(mTitleSpinner);
                mTitleErrorText.setVisibility(View.GONE);
            } else {
                ViewUtils.setErrorBackgroundOnSpinner(mTitleSpinner);
                mTitleErrorText.setVisibility(View.VISIBLE);
                setFirstErrorView(mTitleRow);
            }
        }
    };

    /**
     * Same rule as the first name: non-empty and a full match of name_regex.
     */
    FieldValidation lastNameValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean validated = true;
            if (Utils.isEmpty(lastNameEditText.getText().toString())
                    || !lastNameEditText.getText().toString().matches(getString(R.string.name_regex))) {
                ViewUtils.setErrorBackgroundOnEditText(lastNameEditText);
                lastNameError.setVisibility(View.VISIBLE);
                Log.i("focus", "show error view");
                Log.i("focus", "edit focus = " + lastNameEditText.isFocused());

                setFirstErrorView(mLastNameRow);
                validated = false;

            } else {
                ViewUtils.setSucessBackgroundOnEditText(lastNameEditText);
                lastNameError.setVisibility(View.GONE);
            }
            return validated;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.i("focus", "onResume edit focus = " + lastNameEditText.isFocused());
    }

    /**
     * Hands the three spinner texts to UserUtils. Any non-null message is an error: all three
     * spinners get the error background and the message is shown in dobError. A null message
     * restores the default backgrounds.
     */
    FieldValidation dobValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean validated = true;
            String day = dobDaySpinner.getSelectedItem().toString();
            String month = dobMonthSpinner.getSelectedItem().toString();
            String year = dobYearSpinner.getSelectedItem().toString();

            String errorMessage = UserUtils.getDateOfBirthErrorMessage(getActivity(), day, month, year);

            boolean errorFound = errorMessage != null;

            if (errorFound) {

                dobDaySpinner.setBackgroundResource(R.drawable.spinner_background_error_selector);
                dobMonthSpinner.setBackgroundResource(R.drawable.spinner_background_error_selector);
                dobYearSpinner.setBackgroundResource(R.drawable.spinner_background_error_selector);
                dobError.setVisibility(View.VISIBLE);
                setFirstErrorView(mDobRow);

                dobError.setText(errorMessage);
            } else {
                dobDaySpinner.setBackgroundResource(R.drawable.spinner_background_default);
                dobMonthSpinner.setBackgroundResource(R.drawable.spinner_background_default);
                dobYearSpinner.setBackgroundResource(R.drawable.spinner_background_default);
                dobError.setVisibility(View.GONE);
            }
            // Always false when an error was found; otherwise validated, which stays true.
            return !errorFound ? validated : false;
        }
    };

    /**
     * Company name only has to be non-empty.
     */
    FieldValidation companyNameValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean validated = true;
            if (Utils.isEmpty(companyNameEditText.getText().toString())) {
                ViewUtils.setErrorBackgroundOnEditText(companyNameEditText);
                companyNameError.setVisibility(View.VISIBLE);

                setFirstErrorView(mCompanyNameRow);
                validated = false;
            } else {
                ViewUtils.setSucessBackgroundOnEditText(companyNameEditText);
                companyNameError.setVisibility(View.GONE);
            }
            return validated;
        }
    };

    /**
     * Trade code only has to be non-empty; format is not checked.
     */
    FieldValidation companyTradeCodeValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean validated = true;
            if(Utils.isEmpty(companyTradeCodeEditText.getText().toString())){
                ViewUtils.setErrorBackgroundOnEditText(companyTradeCodeEditText);
                companyTradeCodeError.setVisibility(View.VISIBLE);

                setFirstErrorView(mCompanyTradeCodeRow);

                validated = false;
            }else{
                ViewUtils.setSucessBackgroundOnEditText(companyTradeCodeEditText);
                companyTradeCodeError.setVisibility(View.GONE);
            }
            return validated;
        }
    };

    /**
     * Checked only under the Romania flag. Empty is allowed with a neutral background; any other
     * length must be exactly 24 characters. Example: 23 characters fail and 24 pass. With only the
     * Serbia flag set, this always returns true.
     */
    FieldValidation companyIBANValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean validated = true;
            if (DelhaizeModule.hasRomaniaBusinessFields(BaseDelhaizeApplication.getInstance())) {
                int textLenght = mCompanyIBANEditText.getText().length();
                if((textLenght != 24) && (textLenght != 0)){
                    ViewUtils.setErrorBackgroundOnEditText(mCompanyIBANEditText);
                    companyIBANError.setVisibility(View.VISIBLE);

                    setFirstErrorView(mCompanyIBANRow);
                    validated = false;
                } else {
                    if (textLenght == 0) {
                        ViewUtils.dismissErrorBackgroundOnEditText(mCompanyIBANEditText);
                    } else {
                        ViewUtils.setSucessBackgroundOnEditText(mCompanyIBANEditText);
                    }
                    companyIBANError.setVisibility(View.GONE);
                }
            }

            return validated;
        }
    };

    /**
     * Fails when the VAT number is mandatory but empty, or present but rejected by
     * AccountValidationUtils for the configured country. On failure the VAT warning is hidden and
     * the error shown; on success the warning is shown again if enabled.
     */
    FieldValidation vatNumberClientValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean validated = true;

            String vatNumber = getVatNumber(vatNumberEditText.getText().toString());

            String countryName = getString(R.string.vat_supported_country);

            boolean isEmpty = Utils.isEmpty(vatNumber);
            boolean isNotEmptyVAT = !Utils.isEmpty(vatNumber);

            if ((isEmpty && DelhaizeModule.isVATFieldMandatory(getActivity()))
                    || (isNotEmptyVAT && !AccountValidationUtils.isVatNumberValid(vatNumber,
                    countryName,
                    AccountValidationUtils.getVatNumberSupportedCountries(BaseDelhaizeApplication.getInstance())))) {
                ViewUtils.setErrorBackgroundOnEditText(vatNumberEditText);
                vatNumberError.setVisibility(View.VISIBLE);
                mVatWarningMessage.setVisibility(View.GONE);

                setFirstErrorView(mCompanyVatRow);
                validated = false;
            } else {
                ViewUtils.setSucessBackgroundOnEditText(vatNumberEditText);
                vatNumberError.setVisibility(View.GONE);

                if (DelhaizeModule.shouldShowVATWarning(getActivity())) {
                    mVatWarningMessage.setVisibility(View.VISIBLE);
                }
            }

            return validated;
        }
    };

    /**
     * Returns null only when the text is exactly the prefix; every other text, including an empty
     * string, is returned unchanged.
     */
    private String getVatNumber(String vatNumber) {
        return !getString(R.string.vat_number_prefix).equals(vatNumber) ? vatNumber : null;
    }

    /**
     * Returns true without a request when the number is already validated or empty. Otherwise it
     * shows the loading dialog, starts validateCompanyVATNumber and returns false right away; the
     * answer arrives later in onValidateCompanyVATCompleteEvent. Each call made while the number
     * is unvalidated starts another request.
     */
    FieldValidation vatNumberServerValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean validated = true;

            String vatNumber = getVatNumber(vatNumberEditText.getText().toString());

            if (companyVATValidated || Utils.isEmpty(vatNumber)) {
                return true;
            }

            displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
            UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getActivity().getApplication())
                    .getModel(UserModel.class);

            // The raw text equals the checked value here: a field holding only the prefix was
            // already treated as empty above.
            String companyVatNumber = vatNumberEditText.getText().toString();

            userModel.validateCompanyVATNumber(companyVatNumber);

            validated = false;
            return validated;
        }
    };


    /**
     * Runs the client check, then the server check if the module has one. companyVATValidated
     * becomes true only when both pass at once; a server request still in flight counts as a
     * failure until its event arrives.
     */
    FieldValidation vatNumberValidation = new FieldValidation() {
        @Override
        public boolean isInputValid() {
            boolean validated = true;

            if (vatNumberClientValidation.isInputValid()) {
                if (!DelhaizeModule.hasVATValidation(getActivity().getApplicationContext())) {
                    companyVATValidated = true;
                    return validated;
                }

                if (vatNumberServerValidation.isInputValid()) {
                    companyVATValidated = true;
                    return validated;
                }
            }

            // Cleared on every failure, including a pending request, so a stale success cannot be
            // reused after the text changes.
            companyVATValidated = false;

            return false;
        }
    };

    /**
     * Otto delivers the server VAT result here; runOnUiThread keeps the dialog, keyboard and field
     * updates on the main thread, whichever thread posts the event.
     */
    @Subscribe
    public void onValidateCompanyVATCompleteEvent(final ValidateCompanyVATCompleteEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialogFragment();
                ViewUtils.closeKeyboard(getActivity());
                // Success sets the flag so the next allFieldsAreValid pass accepts the number. An
                // error shows the VAT error and leaves the flag false, as vatNumberValidation set
                // it before the request.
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
     * Puts the company name into its field and the address into registration for later steps. Box
     * is copied only when present, so an existing box value is not overwritten with null.
     */
    private void prefillCompanyVATInformation(CompanyVAT companyVAT) {
        companyNameEditText.setText(companyVAT.getCompanyName());
        registration.setStreetName(companyVAT.getStreet());
        registration.setHouseNumberName(companyVAT.getNumber());
        registration.setPostCode(companyVAT.getPostcode());
        registration.setTownCity(companyVAT.getCity());
        if (companyVAT.getBox() != null) {
            registration.setBox(companyVAT.getBox());
        }
        registration.setCountryIso(companyVAT.getCountryCode());
    }

    /**
     * Shows the server rejection on the VAT field without recording a first error view, so it
     * causes no scroll.
     */
    private void showCompanyVATError() {
        ViewUtils.setErrorBackgroundOnEditText(vatNumberEditText);
        mVatWarningMessage.setVisibility(View.GONE);
        vatNumberError.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps only the first view offered in a pass, so the validators' call order decides where
     * canUpdateUser scrolls.
     */
    protected void setFirstErrorView(View view) {
        if (mFirstErrorView == null) {
            mFirstErrorView = view;
        }
    }
}
