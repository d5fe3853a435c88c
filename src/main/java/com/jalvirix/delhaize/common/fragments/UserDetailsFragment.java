/*
 * Abstract base fragment for user-detail forms. It finds the form views, builds the title, country
 * and phone-prefix spinners from the supported-country data, and validates the first name, title
 * and phone numbers. Each validation gives a field an error or success background and records the
 * first failing row in mFirstErrorView. FocusValidatorManager chains onto an EditText's existing
 * focus listener and validates a field when it loses focus with text in it. A "validated" flag
 * survives state saving so that subclasses can show their errors again through canUpdateUser, and
 * a birth date can be turned into day, month and year spinner positions.
 */
package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountry;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.validation.ValidationHelper;
import com.jalvirix.delhaize.common.views.AccountSpinnerHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.regex.Pattern;

abstract public class UserDetailsFragment extends BaseFragment {

    protected static final String DIALOG_TAG_SMS_NO_MOBILE = "DIALOG_TAG_SMS_NO_MOBILE";
    protected static final int ACCOUNT_TYPE_COMPANY = 1;
    protected static final int ACCOUNT_TYPE_INDIVIDUAL = 0;

    /**
     * Starts as ACCOUNT_TYPE_INDIVIDUAL (0); ACCOUNT_TYPE_COMPANY is 1.
     */
    protected int mCustomerAccountType = ACCOUNT_TYPE_INDIVIDUAL;

    protected EditText mFirstNameEditText;
    protected TextView mFirstNameErrorText;

    protected EditText mMobilePhoneNumberEditText;
    protected EditText mHomePhoneNumberEditText;
    protected Spinner mCountryNameSpinner;
    protected Spinner mMobileNumberPrefixSpinner;
    protected TextView mMobileTelError;
    protected Spinner mHomePhoneNumberPrefixSpinner;
    protected TextView mHomePhoneNumberError;

    protected Spinner mTitleSpinner;
    protected TextView mTitleErrorText;

    protected ScrollView mScrollView;
    /**
     * Holds only the first failing row of a validation pass, because setFirstErrorView ignores
     * later calls while it is non-null.
     */
    protected View mFirstErrorView;

    private View mFirstNameRow;
    private View mTitleRow;
    private View mMobileTelRow;
    private View mHomeTelRow;

    /**
     * Must be set before initialiseSpinners and before isValidPhoneNumber checks a non-empty
     * number, since both read from it.
     */
    protected SupportCountryArray mSupportCountries;
    protected String[] mCountriesIso;
    /**
     * Saved under KEY_VALIDATED; when it is true on restore, canUpdateUser runs again.
     */
    protected boolean mFieldsValidated = false;
    private static final String KEY_VALIDATED = "validated";

    /**
     * Only looks up views; it does not attach listeners. The two prefix spinners found here are
     * replaced in initialiseSpinners when supported countries are present.
     */
    protected void initialiseViews(View view) {
        mTitleRow = view.findViewById(R.id.spinner_title_row);
        mScrollView = (ScrollView) view.findViewById(R.id.scroll);
        mTitleErrorText = (TextView) view.findViewById(R.id.new_user_reg_title_edit_txt_error);

        mFirstNameRow = view.findViewById(R.id.new_user_reg_first_name_edit_txt_row);
        mFirstNameEditText = (EditText) view.findViewById(R.id.new_user_reg_first_name_edit_txt);
        mFirstNameErrorText = (TextView) view.findViewById(R.id.new_user_reg_first_name_edit_txt_error);

        mHomePhoneNumberPrefixSpinner = (Spinner) view.findViewById(R.id.section_phones_home_tel_prefix);
        mHomePhoneNumberEditText = (EditText) view.findViewById(R.id.section_phones_home_tel_edit_txt);

        mMobileNumberPrefixSpinner = (Spinner) view.findViewById(R.id.section_phones_mobile_tel_prefix);
        mMobilePhoneNumberEditText = (EditText) view.findViewById(R.id.section_phones_mobile_tel_edit_txt);
        mHomeTelRow = view.findViewById(R.id.section_phones_home_tel_table_row);
        mMobileTelRow = view.findViewById(R.id.section_phones_mobile_tel_table_row);

        mHomePhoneNumberError = (TextView) view.findViewById(R.id.section_phones_home_tel_txt_error);
        mMobileTelError = (TextView) view.findViewById(R.id.section_phones_mobile_tel_txt_error);

    }

    /**
     * The title spinner is always rebuilt here. The country and the two prefix spinners are built
     * only when mSupportCountries is non-null. Otherwise mCountryNameSpinner stays unset and the
     * prefix spinners keep the views found in initialiseViews.
     */
    protected void initialiseSpinners(View view) {
        mTitleSpinner = AccountSpinnerHelper.getTitleSpinner(view, R.id.spinner_title);
        mTitleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any new selection clears a previous title error straight away, without checking
                // whether the choice is valid.
                ViewUtils.setDefaultBackgroundOnSpinner(mTitleSpinner);
                mTitleErrorText.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        if (mSupportCountries != null) {
            mCountryNameSpinner = AccountSpinnerHelper.getCountrySpinnerWithPlaceholder(view,
                    Utils.findCountriesArray(mSupportCountries),R.string.mobile___empty___value);

            mHomePhoneNumberPrefixSpinner = AccountSpinnerHelper.getHomePhoneCodeSpinner(view,
                    Utils.findPhoneCodesArray(mSupportCountries));
            // Both prefix spinners stay in the layout but are hidden with GONE when the module
            // disables phone prefixes. isValidPhoneNumber still reads their selected position.
            mHomePhoneNumberPrefixSpinner.setVisibility(
                    DelhaizeModule.isUsePhonePrefix(getContext()) ? View.VISIBLE : View.GONE);

            mMobileNumberPrefixSpinner = AccountSpinnerHelper.getMobilePhoneCodeSpinner(view,
                    Utils.findPhoneCodesArray(mSupportCountries));
            mMobileNumberPrefixSpinner.setVisibility(
                    DelhaizeModule.isUsePhonePrefix(getContext()) ? View.VISIBLE : View.GONE);
        }

    }

    protected FieldValidation mFirstNameValidation = new FieldValidation() {

        @Override
        public boolean isInputValid() {
            boolean validated = true;

            // A failing name sets the error background, shows the error text and offers the row as
            // the first error. A passing name sets the success background, not the neutral one.
            if (ValidationHelper.isNameInvalid(getContext(), mFirstNameEditText.getText().toString())) {
                ViewUtils.setErrorBackgroundOnEditText(mFirstNameEditText);
                mFirstNameErrorText.setVisibility(View.VISIBLE);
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
            int position = mTitleSpinner.getSelectedItemPosition();

            // Positions below the configured first valid index count as no title chosen. For
            // example, with an index of 1, position 0 fails and position 1 passes.
            boolean validated = (position >= getResources().getInteger(R.integer.valid_title_first_index));

            updateTitleUi(validated);

            return validated;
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
     * First-come wins: once set, the view stays until other code resets mFirstErrorView to null.
     * The order in which validations run therefore decides which row is kept.
     */
    protected void setFirstErrorView(View view) {
        if (mFirstErrorView == null) {
            mFirstErrorView = view;
        }
    }

    /**
     * Does nothing unless the error text is showing. In that case it restores the plain form
     * background, removes every compound drawable and hides the error.
     */
    protected void setDefaultEditText(EditText editText, TextView errorView) {
        if (errorView.getVisibility() != View.GONE) {
            editText.setBackgroundResource(R.drawable.edit_text_form);
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            errorView.setVisibility(View.GONE);
        }
    }

    interface FieldValidation {
        boolean isInputValid();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_VALIDATED, mFieldsValidated);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Runs only when a saved state says the fields had been validated, so a form that was
        // never submitted is not shown with errors after recreation.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_VALIDATED)) {
            canUpdateUser();
        }
    }

    /**
     * Holds, for one EditText, its error view, its optional validation and the focus listener it
     * had before FocusValidatorManager replaced it.
     */
    class ValidatorWrapper {

        private final TextView errorView;

        private final FieldValidation fieldValidation;

        private final View.OnFocusChangeListener innerFocusChangeListener;

        public ValidatorWrapper(TextView errorView, FieldValidation fieldValidation, View.OnFocusChangeListener innerFocusChangeListener) {
            this.errorView = errorView;
            this.fieldValidation = fieldValidation;
            this.innerFocusChangeListener = innerFocusChangeListener;
        }

        public TextView getErrorView() {
            return errorView;
        }

        public FieldValidation getFieldValidation() {
            return fieldValidation;
        }

        public View.OnFocusChangeListener getInnerFocusChangeListener() {
            return innerFocusChangeListener;
        }

    }

    /**
     * One manager serves many fields. Each registered EditText gets this manager as its focus
     * listener, and the lookup in fieldsMap finds that field's wrapper.
     */
    class FocusValidatorManager implements View.OnFocusChangeListener {

        private final Hashtable<EditText, ValidatorWrapper> fieldsMap = new Hashtable<>();

        private OnViewFocusChangedListener listener;

        public void addField(EditText editText, TextView errorView, FieldValidation fieldValidation) {
            // The previous listener is kept so that it still receives every focus change after
            // this manager takes over.
            final View.OnFocusChangeListener innerFocusChangeListener = editText.getOnFocusChangeListener();
            editText.setOnFocusChangeListener(this);
            fieldsMap.put(editText, new ValidatorWrapper(errorView, fieldValidation, innerFocusChangeListener));
        }

        public void addFieldWithListener(EditText editText, TextView errorView, FieldValidation fieldValidation, OnViewFocusChangedListener listener) {

            final View.OnFocusChangeListener innerFocusChangeListener = editText.getOnFocusChangeListener();
            editText.setOnFocusChangeListener(this);
            fieldsMap.put(editText, new ValidatorWrapper(errorView, fieldValidation, innerFocusChangeListener));
            // A single listener is shared by all fields, and each call replaces the one set
            // before.
            this.listener = listener;

        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            final EditText editText = (EditText) view;
            if (fieldsMap.containsKey(editText)) {
                ValidatorWrapper validatorWrapper = fieldsMap.get(editText);

                View.OnFocusChangeListener innerFocusChangeListener = validatorWrapper.getInnerFocusChangeListener();
                if (innerFocusChangeListener != null) {
                    // The field's own listener runs first, before trimming and validation.
                    innerFocusChangeListener.onFocusChange(view, hasFocus);
                }

                FieldValidation fieldValidation = validatorWrapper.getFieldValidation();
                TextView errorView = validatorWrapper.getErrorView();
                String inputText = editText.getText().toString().trim();
                // Text made only of whitespace is cleared, so the field is truly empty.
                if (inputText.length() == 0) {
                    editText.setText("");
                }

                // On focus gain, or when the field is empty, any error is reset and no validation
                // runs. Only a non-empty field losing focus is validated, after its trimmed text
                // is written back. For example, "  Anne " becomes "Anne" before isInputValid.
                if (hasFocus || inputText.length() <= 0) {
                    setDefaultEditText(editText, errorView);
                } else {
                    editText.setText(inputText);
                    if (fieldValidation != null) {
                        fieldValidation.isInputValid();
                    }
                }
                // Notify the listener when an empty field loses focus
                if (!hasFocus && inputText.length() == 0 && listener != null) {
                    listener.onErrorViewVisibilityChanged(View.VISIBLE);
                }
            }
        }
    }

    public interface OnViewFocusChangedListener {
        void onViewRefocused(View view, boolean isFocus);

        void onErrorViewVisibilityChanged(int visibility);
    }

    /**
     * An empty number always fails. Otherwise the selected prefix position is used directly as an
     * index into mSupportCountries.getCountries(), so the prefix spinner's order must match that
     * array. When the chosen country has no regex, any non-empty number passes.
     */
    protected boolean isValidPhoneNumber(boolean forMobile) {
        boolean validated = true;

        String phoneNumber = forMobile ? mMobilePhoneNumberEditText.getText().toString() :
                mHomePhoneNumberEditText.getText().toString();
        if (Utils.isEmpty(phoneNumber)) {
            validated = false;
        } else {
            int prefixPosition = forMobile ? mMobileNumberPrefixSpinner.getSelectedItemPosition() :
                    mHomePhoneNumberPrefixSpinner.getSelectedItemPosition();
            SupportCountry mSupportedCountry = mSupportCountries.getCountries()[prefixPosition];
            String mobilePhoneRegEx = Utils.findPhoneNumberRegex(mSupportedCountry);
            if (mobilePhoneRegEx != null) {
                Pattern pattern = Pattern.compile(mobilePhoneRegEx);
                // matches() needs the whole number to fit the pattern, not just part of it.
                if (!pattern.matcher(phoneNumber).matches()) {
                    validated = false;
                }
            }
        }
        // The UI result is applied to only the field picked by forMobile. The other field's state
        // is left unchanged.
        if (validated) {
            if (forMobile) {
                ViewUtils.setSucessBackgroundOnEditText(mMobilePhoneNumberEditText);
                mMobileTelError.setVisibility(View.GONE);
            } else {
                ViewUtils.setSucessBackgroundOnEditText(mHomePhoneNumberEditText);
                mHomePhoneNumberError.setVisibility(View.GONE);
            }

        } else {
            if (forMobile) {
                ViewUtils.setErrorBackgroundOnEditText(mMobilePhoneNumberEditText);
                mMobileTelError.setVisibility(View.VISIBLE);
                setFirstErrorView(mMobileTelRow);
                mMobileTelError.setText(getString(R.string.mobile___register___hometelephone___invalid));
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
     * @param dob is the incoming date of birth
     * @return spinner indices representing the given date, zeros if the date is null
     */
    public int[] getDobSPinnerPositions(final Date dob) {
        // Offset for the leading dash entry of the spinners
        final int SPINNER_DASH_OFFSET = 1;
        int[] results = {0, 0, 0};

        if (dob != null) {
            // Create the first calendar using the server timezone
            Calendar dobCnldr = GregorianCalendar.getInstance();
            // Day and month are read in the server time zone from the resources, so a time near
            // midnight can fall on a different day than in the device's zone.
            dobCnldr.setTimeZone(TimeZone.getTimeZone(getString(R.string.client_display_server_time_zone)));
            dobCnldr.setTime(dob);

            // The year is reduced by one so that the final position, todaysYear minus this value,
            // adds the dash offset. For example, a birth year 30 years before the current year
            // gives position 31.
            final int dobCalendarY = dobCnldr.get(Calendar.YEAR) - SPINNER_DASH_OFFSET;
            // Calendar.MONTH is zero-based, so adding the dash offset maps January (0) to position
            // 1 and December (11) to 12.
            final int dobCalendarM = dobCnldr.get(Calendar.MONTH) + SPINNER_DASH_OFFSET;
            // The day needs no offset: day 1 already lands on position 1, just after the dash at
            // position 0.
            final int dobCalendarD = dobCnldr.get(Calendar.DAY_OF_MONTH);

            // Current year, used to turn the birth year into a position
            Calendar age = Calendar.getInstance();
            // The current year comes from the device's default time zone, unlike the birth date
            // above.
            int todaysYear = age.get(Calendar.YEAR);

            // Day, month and year positions
            results = new int[]{dobCalendarD, dobCalendarM, (todaysYear - dobCalendarY)};
        }

        return results;
    }

    /**
     * Each subclass decides here whether the user can be updated. It is also called after state
     * restore to show validation again.
     */
    abstract boolean canUpdateUser();
}
