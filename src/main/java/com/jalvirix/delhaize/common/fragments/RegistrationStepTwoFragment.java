/*
 * Runs the address step of the multi-step registration on top of the inherited address edit form.
 * It sets the form to the registration state, hides the parts of the form that are not needed here
 * and fills the inputs from the Registration passed in the fragment arguments. setData copies the
 * current inputs into private fields. canUpdateUser, updateRegistrationField and the skip path of
 * the location dialog call it first, so those fields match the screen when they are read.
 * updateRegistrationField then writes the fields into a Registration, and an Otto event refills
 * the inputs from the held registration.
 */
package com.jalvirix.delhaize.common.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.LaunchNotificationsSettingsActivity;
import com.jalvirix.delhaize.common.activities.MultiStepsRegistrationActivity;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.hd.fragments.AddressEditFragment;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.user.City;
import com.jalvirix.delhaize.common.network.api.model.user.Region;
import com.jalvirix.delhaize.common.network.api.model.user.Registration;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;
import com.jalvirix.delhaize.common.network.otto.user.ValidateCompanyVATCompleteEvent;
import com.jalvirix.delhaize.common.utils.DeviceUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.views.AccountSpinnerHelper;
import com.squareup.otto.Subscribe;

/**
 * Address fragment. For registration component. It has special behaviour
 * for multi-steps registration.
 *
 */
public class RegistrationStepTwoFragment extends AddressEditFragment
        implements MultiStepsRegistrationFragment {

    /**
     * Bundle keys under which onSaveInstanceState stores the regions and cities arrays alongside
     * the registration.
     */
    private static final String KEY_CITIES = "be.delhaizeregistrationStepTwoFragment.cities";
    private static final String KEY_REGIONS = "be.delhaizeregistrationStepTwoFragment.regions";
    private static final String TAG = "RegistrationStepTwoFrag";
    /**
     * The same key is used for the fragment arguments in getInstance and for the saved instance
     * state, so both carry the registration under one name.
     */
    public static final String KEY_REGISTRATION = "key_registration";


    /* Register */
    private Button buttonPreviousStep;
    private Button buttonNextStep;
    /**
     * Read from the arguments in onCreateView. It stays null when no arguments were set, and
     * populateViewWithData checks for that.
     */
    public Registration registration;
    private Region[] regions;
    private City[] cities;

    private Region region;
    private City city;

    /**
     * Copies of the inputs taken by setData and read by updateRegistrationField. They are only as
     * current as the last setData call.
     */
    private String streetName;
    private String houseNumberName;
    private String postCode;
    private String extraStr;
    private String countryName;
    private String countryIso;
    private String townCity;

    /**
     * Country ISO codes taken from the same SupportCountryArray as the spinner names and looked up
     * by spinner position. While this is null, setData leaves countryIso unchanged.
     */
    protected String[] mCountriesIso;
    protected SupportCountryArray mSupportCountries;



    /**
     * Puts the registration into the arguments bundle rather than a field, so the framework
     * restores it when it recreates the fragment.
     */
    public static RegistrationStepTwoFragment getInstance(Registration registration) {
        RegistrationStepTwoFragment fragment = new RegistrationStepTwoFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_REGISTRATION, registration);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Set before the inherited onCreateView runs so the state is already in place during that
        // setup. showMap checks it later.
        mAddressState = AddressEditState.REGISTRATION;

        // The inherited call's return value is not used. The inherited rootView field is returned
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);

        if (getArguments() != null) {
            registration = getArguments().getParcelable(KEY_REGISTRATION);
        }



        // Starts with the map off. showMap turns it on.
        displayMap = false;

        /* Get views */
        initialise(rootView);

        return rootView;
    }



    /**
     * The order matters: the country spinner is created in initialiseSpinners before
     * populateViewWithData selects a country in it.
     */
    private void initialise(View parent) {
        initialiseViews(parent);
        initialiseSpinners(parent);
        populateViewWithData();
    }

    private void initialiseViews(View parentView) {
        // Each tap first resets the scroll view's position, then shows the map if GPS is on, or
        // otherwise asks whether to go on without it.
        buttonMapLocation.setOnClickListener(v -> {
            parallaxScrollView.initialiseViewPosition();
            // show map only if gps enabled, ask for location settings otherwise
            if (DeviceUtils.isGpsEnabled(getActivity())) {
                showMap();
            } else {
                showLocationSettingsDialog();
            }
        });

        buttonPreviousStep = parentView.findViewById(R.id.reg_step2_prev_step_button);
        // These casts assume the host is a MultiStepsRegistrationActivity. This screen is STEP_2,
        // so it goes back to STEP_1 or forward to STEP_3.
        buttonPreviousStep.setOnClickListener(v -> ((MultiStepsRegistrationActivity)
                getActivity()).setRegistrationStep(MultiStepsRegistrationActivity.STEP_1));

        buttonNextStep = parentView.findViewById(R.id.reg_step2_next_step_button);
        buttonNextStep.setOnClickListener(v -> ((MultiStepsRegistrationActivity)
                getActivity()).setRegistrationStep(MultiStepsRegistrationActivity.STEP_3));

        // Hides the inherited parts that registration does not use: the button bar, nickname,
        // account type, names, lift and floor spinners, extra instructions and country field. It
        // shows the map button and the registration button row in their place.
        parentView.findViewById(R.id.layout_button_layout).setVisibility(View.GONE);
        parentView.findViewById(R.id.address_edit_nick_name_top_position_layout)
                .setVisibility(View.GONE);
        parentView.findViewById(R.id.address_account_type_layout).setVisibility(View.GONE);


        parentView.findViewById(R.id.address_edit_title).setVisibility(View.GONE);
        parentView.findViewById(R.id.address_edit_first_name_layout).setVisibility(View.GONE);
        parentView.findViewById(R.id.address_edit_last_name_layout).setVisibility(View.GONE);

        parentView.findViewById(R.id.address_edit_nick_name_normal_position_layout)
                .setVisibility(View.GONE);

        parentView.findViewById(R.id.address_edit_lift_spinner_layout).setVisibility(View.GONE);
        parentView.findViewById(R.id.address_edit_floor_spinner_layout).setVisibility(View.GONE);

        parentView.findViewById(R.id.layout_characters_remaining).setVisibility(View.GONE);
        parentView.findViewById(R.id.layout_extra_instructions).setVisibility(View.GONE);
        parentView.findViewById(R.id.text_mandatory).setVisibility(View.GONE);
        parentView.findViewById(R.id.button_map_location).setVisibility(View.VISIBLE);
        parentView.findViewById(R.id.textview_title_address).setVisibility(View.GONE);
        parentView.findViewById(R.id.map_address_entry_layout).setVisibility(View.GONE);
        parentView.findViewById(R.id.address_edit_country).setVisibility(View.GONE);
        parentView.findViewById(R.id.view_empty_footer).setVisibility(View.VISIBLE);
        parentView.findViewById(R.id.layout_registration_button_layout).setVisibility(View.VISIBLE);

        // Region and city choices stay editable during registration.
        regionCityController.setReadOnlyMode(false);

        // use a special hint for registration
        mStreet.setHint(getString(R.string.mobile___address___streetname___placeholder));
    }

    /**
     * Builds a two-button dialog with "no" passed before "yes". The positive button opens the map
     * anyway. The negative button saves the typed address into the registration and jumps to
     * LaunchNotificationsSettingsActivity, skipping the rest of this step.
     */
    private void showLocationSettingsDialog() {
        final DelhaizeBasicDialogFragment updateDlg = DelhaizeBasicDialogFragment
                .newInstance(getString(R.string.address___map___location___dialog_title),
                        getString(R.string.address___map___location___dialog_message),
                        2, android.R.string.no,
                        android.R.string.yes);

        updateDlg.setCancelable(true);
        updateDlg.setPositiveButtonOnClickListener(v -> {
            updateDlg.dismiss();
            showMap();
        });

        updateDlg.setNegativeButtonOnClickListener(v -> {
            updateDlg.dismiss();
            // save the entered data and continue with it
            setData();
            // Writes the typed address into the held registration before it is put into the
            // intent, so the next screen receives the current inputs.
            updateRegistrationField(registration);
            // skip this step
            final Intent intent = new Intent(getActivity(), LaunchNotificationsSettingsActivity.class);
            intent.putExtra(MultiStepsRegistrationActivity.EXTRA_BUNDLE, registration);
            startActivity(intent);
        });

        updateDlg.show(getActivity().getSupportFragmentManager(),
                updateDlg.getClass().getSimpleName());
    }

    /**
     * Swaps the map button for the map frame and marks the map as displayed. The camera moves only
     * when GPS is on and a location is known.
     */
    public void showMap() {
        // toggle button
        buttonMapLocation.setVisibility(View.GONE);
        frameMapLayout.setVisibility(View.VISIBLE);

        displayMap = true;

        // Zoom to user location
        Location userLocation = mGoogleMap.getMyLocation();
        if (DeviceUtils.isGpsEnabled(getActivity()) && userLocation != null) {
            // In the registration and floor-setting states, firstCameraUpdate is cleared before
            // the camera is moved to the user.
            if (mAddressState == AddressEditState.REGISTRATION
                    || mAddressState == AddressEditState.SET_FLOOR) {
                firstCameraUpdate = false;
            }

            LatLng userLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude()
            );
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatLng,
                    LOCATION_ZOOM_LEVEL));
        }
    }

    /**
     * Parses the supported countries stored in preferences. If that yields null, no spinner is
     * built here and mCountriesIso stays null.
     */
    private void initialiseSpinners(View parent) {
        mSupportCountries = ModelFactory.getItem(DelhaizePreferences
                .getSupportedCountries(getActivity()), SupportCountryArray.class);

        if (mSupportCountries != null) {

            mCountriesIso = Utils.findCountryIsoArray(mSupportCountries);
            mCountryNameSpinner = AccountSpinnerHelper.getCountrySpinner(parent,
                    Utils.findCountriesArray(mSupportCountries));
            mCountryNameSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Populate view with data from registration
     */
    /* package */ final void populateViewWithData() {
        // A value is copied only when it is not empty, so this never clears an input. The VAT
        // event runs it again after the registration may have changed.
        if (registration != null) {
            if (!Utils.isEmpty(registration.getCountryName())) {
                setCountryNameSpinner(registration.getCountryName());
            }

            if (!Utils.isEmpty(registration.getStreetName())) {
                mStreet.setText(registration.getStreetName());
            }

            if (!Utils.isEmpty(registration.getHouseNumberName())) {
                mNumber.setText(registration.getHouseNumberName());
            }

            // The registration's box value goes into the floor input, the same pairing that
            // updateRegistrationField uses in reverse.
            if (!Utils.isEmpty(registration.getBox())) {
                mFloor.setText(registration.getBox());
            }

            if (!Utils.isEmpty(registration.getPostCode())) {
                mEditPostcode.setText(registration.getPostCode());
            }

            if (!Utils.isEmpty(registration.getTownCity())) {
                mCity.setText(registration.getTownCity());
            }
        }
    }



    /**
     * Set country spinner with country number code
     *
     * @param numberCode - String - Country number code
     */
    private void setCountryNameSpinner(String numberCode) {
        // Matches by substring and does not stop at the first hit, so the last matching entry
        // wins. If the entries at positions 0 and 2 both contain the value, position 2 is
        // selected.
        final String[] values = Utils.findCountriesArray(mSupportCountries);
        for (int i = 0; i < values.length; i++) {
            if (values[i].contains(numberCode)) {
                mCountryNameSpinner.setSelection(i);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Refreshes the registration from the inputs first, so the parcel saved below holds the
        // latest edits.
        updateRegistrationField(registration);
        outState.putParcelableArray(KEY_REGIONS, regions);
        outState.putParcelableArray(KEY_CITIES, cities);
        outState.putParcelable(KEY_REGISTRATION, registration);
    }

    /**
     * Takes a fresh copy of the inputs and validates it. When validation fails and an error view
     * is known, the scroll view moves down to that view's bottom edge.
     */
    @Override
    public boolean canUpdateUser() {
        boolean retVal = false;
        setData();
        if (allFieldsAreValid()) {
            retVal = true;
        } else {
            if (mFirstErrorView != null) {
                parallaxScrollView.smoothScrollTo(0, mFirstErrorView.getBottom());
            }
        }
        return retVal;
    }



    /**
     * Replaces the country data with the one supplied, recomputes the ISO codes from it and
     * rebuilds the spinner through the inherited setUpCountrySpinner.
     */
    @Override
    public void initialiseCountrySpinners(SupportCountryArray supportCountryArray) {
        mSupportCountries = supportCountryArray;
        mCountriesIso = Utils.findCountryIsoArray(mSupportCountries);
        setUpCountrySpinner();
    }

    /**
     * Reads every input at once. countryIso is looked up by the selected spinner position against
     * mCountriesIso, so both lists must share one order.
     */
    private void setData() {
        streetName = mStreet.getText().toString();
        houseNumberName = mNumber.getText().toString();
        extraStr = mFloor.getText().toString();
        postCode = mEditPostcode.getText().toString();
        townCity = mCity.getText().toString();
        countryName = mCountryNameSpinner.getSelectedItem().toString();
        region = regionCityController.getSelectedRegion();
        city = regionCityController.getSelectedCity();

        if (mCountriesIso != null) {
            countryIso = AccountSpinnerHelper
                    .getStringFromCountryName(getActivity(), mCountryNameSpinner
                            .getSelectedItemPosition(), mCountriesIso);
        }

    }

    /**
     * &= is used instead of && so every check still runs after an earlier one fails.
     */
    @Override
    public boolean allFieldsAreValid() {
        boolean validated = isValidStreetName();
        validated &= isValidNumber();
        // Depending on configuration, the address is checked either as a region plus city, or as a
        // free-text city plus postcode.
        if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            validated &= isValidRegion();
            validated &= isValidRegionCity();
        } else {
            validated &= isValidCity();
            validated &= isValidPostcode();
        }
        // The free-input floor check runs only when the floor is optional and free-input
        // validation is turned on.
        if (!DelhaizeModule.isAddressFormFloorMandatory(getContext()) &&
                DelhaizeModule.enableFloorFreeInputValidation(getContext())) {
            validated &= isValidFloorFreeInput();
        }
        return validated;
    }



    @Override
    public void updateRegistrationField(Registration registration) {
        setData();
        registration.setStreetName(streetName);
        registration.setHouseNumberName(houseNumberName);
        registration.setBox(extraStr);
        registration.setCountryName(countryName);
        registration.setCountryIso(countryIso);

        // In region and city mode, the town and postcode come from the selected City, using its
        // first zip code. Zip codes {"1000","1020"} give "1000". No city, or no zip codes, gives
        // null. Otherwise the typed values are used.
        if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            registration.setRegionIso(region != null ? region.getIsoCode() : null);
            if (city != null) {
                registration.setTownCity(city.getName());
                registration.setPostCode(
                        city.getZipCodes().length > 0 ? city.getZipCodes()[0] : null);
            } else {
                registration.setTownCity(null);
                registration.setPostCode(null);
            }
        } else {
            registration.setTownCity(townCity);
            registration.setPostCode(postCode);
        }
    }

    /**
     * Unlike populateViewWithData, this overwrites the four inputs even with empty values.
     */
    @Override
    public void autoCompleteRegistration(Registration registration) {
        mStreet.setText(registration.getStreetName());
        mNumber.setText(registration.getHouseNumberName());
        mEditPostcode.setText(registration.getPostCode());
        mCity.setText(registration.getTownCity());
    }

    /**
     * Refills the inputs from the held registration, not from the event. runOnUiThread keeps those
     * view updates on the main thread whatever thread posted the event.
     */
    @Subscribe
    public void onValidateCompanyVATCompleteEvent(ValidateCompanyVATCompleteEvent event) {
        getActivity().runOnUiThread(this::populateViewWithData);
    }
}
