/*
 * Shows a screen that collects a legal-age confirmation and a mobile number for SMS alerts. Each
 * section is visible only when the AgeConfirmationResponse passed in the intent asks to harvest
 * it. onCreate reads the extra, binds the views, fills the phone-prefix spinner from the cached
 * supported countries and pre-fills the number, in that order, because each step uses what the one
 * before it set. Tapping confirm builds one rule per harvested section from the current widget
 * state and rebuilds the matching validation fields; when all of them pass, it submits the rules
 * through UserModel. Success returns RESULT_OK and closes the screen, a rule rejection marks the
 * matching field, and any other error shows a dialog.
 */
package com.jalvirix.delhaize.common.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.SpinnerCustomizedFontAdapter;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.user.AgeConfirmationResponse;
import com.jalvirix.delhaize.common.network.api.model.user.ConfirmationRule;
import com.jalvirix.delhaize.common.network.api.model.user.LegalAgeRuleValue;
import com.jalvirix.delhaize.common.network.api.model.user.PhoneNotificationRuleValue;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountry;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;
import com.jalvirix.delhaize.common.network.exception.RuleValidationException;
import com.jalvirix.delhaize.common.utils.AddressUtils;
import com.jalvirix.delhaize.common.utils.SpinnerUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.validation.Validator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.FieldListValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.FieldsValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.OptionalValidationField;
import com.jalvirix.delhaize.common.validation.fast_and_easy.ValidationField;
import com.jalvirix.delhaize.common.validation.fast_and_easy.base.EmptyValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.base.RegexValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.validator.BooleanValidator;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ConfirmationActivity extends BaseDelhaizeActivity {

    /**
     * Intent extra key for the Parcelable AgeConfirmationResponse read in obtainParams. Callers
     * must supply it, since initViews reads its flags right away.
     */
    public static final String BUNDLE_RULE = "confirmation_rule";

    private static final String TAG = ConfirmationActivity.class.getSimpleName();

    private ViewGroup ageLayout;
    private View ageSeparator;
    private CheckBox legalAgeCheckbox;
    private TextView legalAgeError;
    private CheckBox smsCheckbox;
    private ViewGroup phoneLayout;
    private View phoneSeparator;
    private Spinner phonePrefixSpinner;
    private EditText phoneInput;
    private TextView phoneError;
    private TextView phoneLabel;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * Both validation fields are rebuilt on every confirm tap. The references are kept so the
     * previous instance can be removed from fieldListValidator before the new one is added, which
     * stops repeated taps from stacking duplicate fields.
     */
    private ValidationField<Boolean> legalAgeValidation;
    private ValidationField<String> phoneNumberValidation;

    /**
     * Starts with no fields and only gains them inside confirmAge, so it checks just the sections
     * harvested on the latest tap.
     */
    private FieldListValidator fieldListValidator;

    /**
     * Set once from the intent. Its legalAge and mobileNotification flags decide which sections
     * are shown, which rules are sent and which fields are validated.
     */
    private AgeConfirmationResponse data;

    /**
     * Parsed from preferences and may be null. It feeds both the prefix spinner entries and the
     * per-country phone regex lookup.
     */
    private SupportCountryArray supportCountries;

    /**
     * Holds the running submission so that onStop can cancel it.
     */
    @SuppressWarnings("SubscriberImplementation")
    private Disposable disposable;

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_age_confirmation;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initViews needs data, and preFillPhoneNumber needs the spinner
        // adapter set by loadSupportedCountries to select the stored country code.
        obtainParams();
        initViews();
        initListeners();
        initValidationFields();
        loadSupportedCountries();
        preFillPhoneNumber();
    }

    private void obtainParams() {
        data = getIntent().getParcelableExtra(BUNDLE_RULE);
    }

    private void initViews() {
        ageLayout = findViewById(R.id.age_confirmation_age_layout);
        ageSeparator = findViewById(R.id.age_confirmation_age_separator);
        // GONE hides the layout and its separator together, so the hidden section leaves no gap.
        final int ageVisibility = data.getLegalAge().isNeedToHarvest() ? View.VISIBLE : View.GONE;
        ageLayout.setVisibility(ageVisibility);
        ageSeparator.setVisibility(ageVisibility);

        phoneLayout = findViewById(R.id.age_confirmation_phone_layout);
        phoneSeparator = findViewById(R.id.age_confirmation_phone_separator);

        smsCheckbox = findViewById(R.id.age_confirmation_sms_checkbox);
        // The SMS checkbox follows the mobile flag rather than the age flag, so it appears and
        // hides with the phone section.
        final int phoneVisibility = data.getMobileNotification().isNeedToHarvest() ? View.VISIBLE : View.GONE;
        smsCheckbox.setVisibility(phoneVisibility);
        phoneLayout.setVisibility(phoneVisibility);
        phoneSeparator.setVisibility(phoneVisibility);

        legalAgeCheckbox = findViewById(R.id.age_confirmation_legal_age_checkbox);

        phonePrefixSpinner = (Spinner) findViewById(R.id.age_confirmation_phone_prefix);
        phonePrefixSpinner = (Spinner) findViewById(R.id.age_confirmation_phone_prefix);
        phoneInput = (EditText) findViewById(R.id.age_confirmation_phone);

        cancelButton = findViewById(R.id.age_confirmation_cancel_button);
        confirmButton = findViewById(R.id.age_confirmation_confirm_button);

        legalAgeError = findViewById(R.id.age_confirmation_legal_age_error);
        phoneError = findViewById(R.id.age_confirmation_phone_error);
        phoneLabel = findViewById(R.id.age_confirmation_mobile_label);
        // When the number is harvested, the label variant with a star marks the field as required.
        phoneLabel.setText(data.getMobileNotification().isNeedToHarvest() ? R.string.mobile___register___mobiletel___star : R.string.mobile___register___mobiletel);
    }

    private void initListeners() {
        // Cancel goes through onBackPressed and never calls setResult, so the caller gets
        // Android's default canceled result.
        cancelButton.setOnClickListener(v -> onBackPressed());
        confirmButton.setOnClickListener(v -> confirmAge());
    }

    private void initValidationFields() {
        // Starts empty. Fields are added per tap in initLegalAgeCheckboxValidation and
        // initPhoneNumberValidation.
        fieldListValidator = new FieldsValidator(new ArrayList<>(0));
    }

    private void loadSupportedCountries() {
        // Reads the cached country list from preferences and converts it to a SupportCountryArray
        // through ModelFactory.
        supportCountries = ModelFactory.getItem(DelhaizePreferences.getSupportedCountries(this), SupportCountryArray.class);
        fillPhonePrefixView(supportCountries);
    }

    private void fillPhonePrefixView(final SupportCountryArray supportCountries) {
        if (supportCountries != null) {

            // The adapter lists the phone codes derived from the supported countries. The same
            // list is used again in preFillPhoneNumber to find the index to select.
            final SpinnerCustomizedFontAdapter adapter = SpinnerUtils.getSpinnerAdapter(this, Utils.findPhoneCodesArray(supportCountries));
            phonePrefixSpinner.setAdapter(adapter);

            // The spinner stays populated even when hidden, so getPhoneValidationRuleValue can
            // still read a selected code from it.
            phonePrefixSpinner.setVisibility(DelhaizeModule.isUsePhonePrefix(this) ? View.VISIBLE : View.GONE);
        }
    }

    private void preFillPhoneNumber() {
        // Pre-fills from the rule value in the response even when the phone section is hidden.
        // This assumes getValue holds a PhoneNotificationRuleValue.
        phoneInput.setText(((PhoneNotificationRuleValue) data.getMobileNotification().getValue()).getMobilePhoneNumber());
        // Selects the spinner entry matching the stored country code within the same phone-code
        // list that fed the adapter.
        SpinnerUtils.setSpinnerValue(((PhoneNotificationRuleValue) data.getMobileNotification().getValue()).getMobileCountryCode(), phonePrefixSpinner, Utils.findPhoneCodesArray(supportCountries));
    }


    private void confirmAge() {
        // Collects one submission per harvested rule so they can be merged into a single request
        // below.
        final List<Completable> rulesObservable = new ArrayList<>();
        final UserModel model = BaseDelhaizeApplication.getInstance().getModel(UserModel.class);

        if (data.getLegalAge().isNeedToHarvest()) {
            // The field is rebuilt before its value is set, so the validator always sees a fresh
            // field bound to the current error views.
            initLegalAgeCheckboxValidation();
            final ConfirmationRule<LegalAgeRuleValue> legalAgeRule = getLegalAgeRule();
            // The value checked comes from the same rule object that is submitted, so the local
            // check and the request agree.
            legalAgeValidation.setValue(legalAgeRule.getValue().isLegalAge());
            rulesObservable.add(model.submitLegalAgeRule(legalAgeRule));
        }
        if (data.getMobileNotification().isNeedToHarvest()) {
            final ConfirmationRule<PhoneNotificationRuleValue> phoneNotificationRule = getPhoneNotificationRule();
            // The selected country code picks the regex. The SMS flag feeds isPhoneMandatory,
            // which decides between a required and an optional field.
            initPhoneNumberValidation(phoneNotificationRule.getValue().getMobileCountryCode(), phoneNotificationRule.getValue().isSmsAlert());
            phoneNumberValidation.setValue(phoneNotificationRule.getValue().getMobilePhoneNumber());
            rulesObservable.add(model.submitPhoneNotificationRule(phoneNotificationRule));
        }
        // Nothing is submitted unless every registered field passes. Failing fields show their
        // errors through their invalid callbacks.
        if (fieldListValidator.checkAndMarkAllFields()) {
            // Merge runs the rule submissions together. It completes only when all of them
            // complete, and the first error ends the whole call and reaches onConfirmationFailed.
            // An empty list completes at once, so confirming with no rule to harvest returns
            // RESULT_OK without a request.
            // The loading dialog callbacks sit after the main-thread switch, so they run on it.
            disposable = Completable.merge(rulesObservable)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(ignore -> displayLoadingDialogFragment(getString(R.string.mobile___text___loadingmessage)))
                    .doFinally(this::dismissLoadingDialogFragment)
                    .subscribe(this::onConfirmationCompleted, this::onConfirmationFailed);
        }
    }

    private ConfirmationRule<LegalAgeRuleValue> getLegalAgeRule() {
        final ConfirmationRule<LegalAgeRuleValue> legalAgeRule = new ConfirmationRule<>();
        legalAgeRule.setValue(getLegalAgeRuleValue());
        // The rule name must match the "legalAge" case in onConfirmationFailed, which routes
        // server rejections back to this checkbox.
        legalAgeRule.setRuleName("legalAge");
        return legalAgeRule;
    }

    private ConfirmationRule<PhoneNotificationRuleValue> getPhoneNotificationRule() {
        final ConfirmationRule<PhoneNotificationRuleValue> phoneNotificationRule = new ConfirmationRule<>();
        phoneNotificationRule.setValue(getPhoneValidationRuleValue());
        // This name must likewise match the "mobileNotification" case in onConfirmationFailed.
        phoneNotificationRule.setRuleName("mobileNotification");
        return phoneNotificationRule;
    }

    private LegalAgeRuleValue getLegalAgeRuleValue() {
        final LegalAgeRuleValue legalAgeRuleValue = new LegalAgeRuleValue();
        legalAgeRuleValue.setLegalAge(legalAgeCheckbox.isChecked());
        return legalAgeRuleValue;
    }

    private PhoneNotificationRuleValue getPhoneValidationRuleValue() {
        final PhoneNotificationRuleValue phoneNotificationRuleValue = new PhoneNotificationRuleValue();
        phoneNotificationRuleValue.setMobilePhoneNumber(phoneInput.getText().toString());
        // Strips the plus sign from the spinner entry, so "+32" is stored as "32".
        phoneNotificationRuleValue.setMobileCountryCode(phonePrefixSpinner.getSelectedItem().toString().replace("+", ""));
        phoneNotificationRuleValue.setSmsAlert(smsCheckbox.isChecked());
        return phoneNotificationRuleValue;
    }

    @SuppressWarnings("WeakerAccess")
    final void onConfirmationCompleted() {
        // RESULT_OK tells the calling screen that every harvested rule was accepted.
        setResult(RESULT_OK);
        finish();
    }

    @SuppressWarnings("WeakerAccess")
    final void onConfirmationFailed(final Throwable throwable) {
        // A RuleValidationException carries the name of the rejected rule, which selects which
        // field shows the error.
        if (throwable instanceof RuleValidationException) {
            final String type = ((RuleValidationException) throwable).getRuleName();
            switch (type) {
                case "legalAge":
                    final String ageErrorMessage = getString(R.string.mobile___age___confirmation___age___tickbox___error);
                    showLegalAgeError(ageErrorMessage);
                    break;
                case "mobileNotification":
                    final String phoneErrorMessage = getString(R.string.mobile___mobiletelephone___already___exists);
                    showPhoneError(phoneErrorMessage);
                    break;
                default:
                    break;
            }
        } else {
            // Any other failure, such as a network error, gets a generic connection-error dialog
            // instead of a field error.
            displayErrorDialog(getString(R.string.mobile___text___headertext___error), getString(R.string.mobile___android___connection___error));
        }
    }

    private void initPhoneNumberValidation(final String phoneCode, final boolean isSmsTickboxChecked) {
        // Removes the field from the previous tap before building a new one. The country code or
        // SMS choice may have changed since then.
        if (phoneNumberValidation != null) {
            fieldListValidator.removeField(phoneNumberValidation);
        }
        // When no supported country matches the code, no phone field is added, so the number is
        // not checked locally on this tap.
        final SupportCountry country = AddressUtils.getCountryByPhoneCode(supportCountries, phoneCode);
        if (country != null) {
            final ValidationField.Builder<String> validationFieldBuilder;
            // A required field always runs the regex. The optional builder lets the EmptyValidator
            // precondition decide whether to skip it, and a skip clears the error background and
            // message.
            if (isPhoneMandatory(isSmsTickboxChecked)) {
                validationFieldBuilder = new ValidationField.Builder<>();
            } else {
                validationFieldBuilder = new OptionalValidationField
                        .Builder<String>()
                        .setPreconditionValidator(new EmptyValidator())
                        .setOnSkipCallback(() -> {
                            ViewUtils.dismissErrorBackgroundOnEditText(phoneInput);
                            phoneError.setVisibility(View.GONE);
                        });
            }
            // Each country supplies its own number pattern, so the same input can pass for one
            // prefix and fail for another.
            final String regex = country.getPhoneNumberStructure();
            final String message = getString(R.string.mobile___register___mobiletelephone___invalid);
            final Validator<String> validator = new RegexValidator(message, regex);
            phoneNumberValidation = validationFieldBuilder.setValidator(validator)
                    .setOnValidCallback(() -> {
                        ViewUtils.setSucessBackgroundOnEditText(phoneInput);
                        phoneError.setVisibility(View.GONE);
                        phoneError.setText(null);
                    })
                    .setOnInvalidCallback(this::showPhoneError).build();
            fieldListValidator.addField(phoneNumberValidation);
        }
    }

    private boolean isPhoneMandatory(final boolean isSmsTickboxChecked) {
        // Either flag makes the number required. confirmAge only reaches this path when harvesting
        // is on, so there the field is always built as mandatory.
        return data.getMobileNotification().isNeedToHarvest() || isSmsTickboxChecked;
    }

    private void initLegalAgeCheckboxValidation() {
        if (legalAgeValidation != null) {
            fieldListValidator.removeField(legalAgeValidation);
        }
        // The validator's message is the same tickbox error string used when the server rejects
        // the legalAge rule.
        final BooleanValidator booleanValidator = new BooleanValidator(getString(R.string.mobile___age___confirmation___age___tickbox___error));
        legalAgeValidation = new ValidationField.Builder<Boolean>()
                .setValidator(booleanValidator)
                .setOnValidCallback(() -> {
                    legalAgeError.setText(null);
                    legalAgeError.setVisibility(View.GONE);
                })
                .setOnInvalidCallback(this::showLegalAgeError).build();
        fieldListValidator.addField(legalAgeValidation);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposing stops the success or failure callbacks from running once the screen is no
        // longer visible. doFinally also runs on dispose, so the loading dialog is dismissed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @SuppressWarnings("WeakerAccess")
    final void showLegalAgeError(final String errorMessage) {
        // Shared by the local validator and the server-rejection path, so both show the same error
        // view.
        legalAgeError.setText(errorMessage);
        legalAgeError.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("WeakerAccess")
    final void showPhoneError(final String errorMessage) {
        // Shared by the regex validator and the server-rejection path, which shows the message for
        // a number that already exists.
        ViewUtils.setErrorBackgroundOnEditText(phoneInput);
        phoneError.setVisibility(View.VISIBLE);
        phoneError.setText(errorMessage);
    }

}
