/*
 * Takes the newly registered user's mobile number and country prefix and sends them as an update
 * of the user already held by UserModel. The prefix spinner is filled either from the stored
 * supported countries in onCreateView or later by the activity through initialiseCountrySpinners,
 * and whichever succeeds first sets mSupportCountries. Next validates the number against that
 * list, sends the update and closes the activity, while skip only closes it.
 */
package com.jalvirix.delhaize.common.fragments.registration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.fragments.BaseFragment;
import com.jalvirix.delhaize.common.fragments.EasyRegistrationFragment;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountry;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;
import com.jalvirix.delhaize.common.network.api.model.user.UpdateUserDetailsRequest;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.utils.AddressUtils;
import com.jalvirix.delhaize.common.utils.SpinnerUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;

/**
 * Phone page of the easy registration: the mobile number of the newly registered user, with its
 * prefix taken from the supported countries, is checked against that country's number structure
 * and saved on the user's details, the same way the address page saves the address.
 */
public class RegistrationPhoneFragment extends BaseFragment implements EasyRegistrationFragment {

    /**
     * These views exist only after onCreateView; initialiseCountrySpinners checks
     * phonePrefixSpinner so an early call from the activity is dropped instead of failing, and in
     * that case the countries are not kept.
     */
    private Spinner phonePrefixSpinner;
    private EditText phoneInput;
    private TextView phoneError;
    /**
     * Stays null until a non-null array arrives while the view exists; while it is null,
     * isPhoneValid cannot look up a country, so any non-empty number passes.
     */
    private SupportCountryArray mSupportCountries;

    public static RegistrationPhoneFragment getInstance() {
        return new RegistrationPhoneFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_registration_phone, container, false);
        rootView.setOnTouchListener(getHideKeyboardListener());

        phonePrefixSpinner = (Spinner) rootView.findViewById(R.id.section_phones_mobile_tel_prefix);
        phoneInput = (EditText) rootView.findViewById(R.id.section_phones_mobile_tel_edit_txt);
        phoneError = (TextView) rootView.findViewById(R.id.section_phones_mobile_tel_txt_error);
        ViewUtils.addErrorDismissTextWatcher(phoneInput);

        Button skipButton = (Button) rootView.findViewById(R.id.registration_phone_skip_button);
        Button nextButton = (Button) rootView.findViewById(R.id.registration_phone_next_button);
        // Skip closes the activity without validating or saving anything.
        skipButton.setOnClickListener(view -> getActivity().finish());
        nextButton.setOnClickListener(view -> updateUserDetails());

        // May be null when no supported countries are stored yet; the activity then hands them in
        // through initialiseCountrySpinners once they are loaded.
        initialiseCountrySpinners(ModelFactory.getItem(DelhaizePreferences.getSupportedCountries(getContext()),
                SupportCountryArray.class));

        ((BaseDelhaizeApplication) getActivity().getApplication()).getFontManager().setFont(rootView);
        return rootView;
    }

    @Override
    public void initialiseCountrySpinners(final SupportCountryArray supportedCountries) {
        if (supportedCountries == null || phonePrefixSpinner == null) {
            return;
        }
        mSupportCountries = supportedCountries;
        // Each call replaces the adapter, so a later call with fresh countries resets the
        // spinner's list.
        phonePrefixSpinner.setAdapter(SpinnerUtils.getSpinnerAdapter(getContext(),
                Utils.findPhoneCodesArray(mSupportCountries)));
        // Hiding the spinner does not clear its selection, so a hidden spinner still supplies the
        // prefix that is validated and sent.
        phonePrefixSpinner.setVisibility(DelhaizeModule.isUsePhonePrefix(getContext()) ? View.VISIBLE : View.GONE);
    }

    /**
     * The prefix is sent without the plus sign: "+32" becomes "32".
     */
    private String getMobileTelCodeFromSpinner() {
        return phonePrefixSpinner.getSelectedItem() == null
                ? ""
                : phonePrefixSpinner.getSelectedItem().toString().replace("+", "");
    }

    /**
     * An empty number is refused when the mobile phone is mandatory. A number is checked against
     * the structure of the country whose prefix is selected.
     */
    private boolean isPhoneValid(final String phone, final String phoneCode) {
        String errorMessage = null;
        // An empty number with the mobile phone optional yields no error and is accepted, so an
        // empty number is then sent on the update.
        if (phone.length() == 0) {
            if (DelhaizeModule.mobilePhoneMandatory(getContext())) {
                errorMessage = getString(R.string.mobile___form___validation___entervalue);
            }
        } else if (mSupportCountries != null) {
            SupportCountry supportCountry = AddressUtils.getCountryByPhoneCode(mSupportCountries, phoneCode);
            // String.matches needs the whole number to fit the structure, not just part of it;
            // when no country has the selected code, the number is accepted as typed.
            if (supportCountry != null && !phone.matches(supportCountry.getPhoneNumberStructure())) {
                errorMessage = getString(R.string.mobile___register___mobiletelephone___invalid);
            }
        }

        // On failure the input is marked and the message shown; the text watcher added in
        // onCreateView is what clears the error as the user edits.
        if (errorMessage != null) {
            ViewUtils.setErrorBackgroundOnEditText(phoneInput);
            phoneError.setText(errorMessage);
            phoneError.setVisibility(View.VISIBLE);
            return false;
        }
        // A successful check hides any message left from an earlier failed attempt.
        phoneError.setVisibility(View.GONE);
        return true;
    }

    private void updateUserDetails() {
        // Only outer spaces are trimmed: " 0470 12 34 56 " becomes "0470 12 34 56", and the inner
        // spaces still have to fit the structure.
        final String phone = phoneInput.getText().toString().trim();
        final String phoneCode = getMobileTelCodeFromSpinner();
        if (isPhoneValid(phone, phoneCode)) {
            final UserModel model = ((BaseDelhaizeApplication) getActivity()
                    .getApplication()).getModel(UserModel.class);
            User user = model.getRetrievedUser();
            // Without a retrieved user no request is built or sent, but the activity is still
            // finished below.
            if (user != null) {
                // The request starts from the user already retrieved by the model, and only its
                // mobile number is replaced.
                UpdateUserDetailsRequest updateUserDetailsRequestObject = new UpdateUserDetailsRequest(user, null);
                updateUserDetailsRequestObject.setMobileTel(phone);
                updateUserDetailsRequestObject.setMobileTelCode(phoneCode);

                // The loading dialog is shown before the update call starts.
                displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
                model.updateUserDetails(updateUserDetailsRequestObject, true);
            }
            // Reached only after validation passes, whether or not a user was found, and called
            // straight after updateUserDetails without checking anything it returns.
            getActivity().finish();
        }
    }
}
