/*
 * Collects a postal address during registration and sends it as part of a user-details update.
 * onCreateView reads the supported countries from preferences and configures the views. When the
 * module enables region and city fields, it builds a region/city controller and loads regions into
 * spinners. Otherwise free-text zip code and city inputs are shown, and the selected country
 * decides which postcode validator applies. Every input is wrapped in a validation field
 * registered with one shared FieldListValidator, which the next button runs before building an
 * Address. Error-row visibilities and the country position go through the instance-state bundle,
 * and async subscriptions are disposed in onDestroyView.
 */
package com.jalvirix.delhaize.common.fragments.registration;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvirix.delhaize.common.AddressErrorShowState;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.CitiesAdapter;
import com.jalvirix.delhaize.common.adapters.RegionsAdapter;
import com.jalvirix.delhaize.common.adapters.SpinnerCustomizedFontAdapter;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.controllers.LoadingCallback;
import com.jalvirix.delhaize.common.controllers.region_city.RegionCityController;
import com.jalvirix.delhaize.common.controllers.region_city.RegionCityViews;
import com.jalvirix.delhaize.common.fragments.BaseFragment;
import com.jalvirix.delhaize.common.fragments.EasyRegistrationFragment;
import com.jalvirix.delhaize.common.listeners.SpinnerInteractionListener;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.user.Address;
import com.jalvirix.delhaize.common.network.api.model.user.City;
import com.jalvirix.delhaize.common.network.api.model.user.Region;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;
import com.jalvirix.delhaize.common.network.api.model.user.UpdateUserDetailsRequest;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.utils.ErrorViewApplier;
import com.jalvirix.delhaize.common.utils.SpinnerUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.validation.Validator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.FieldListValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.FieldsValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.OptionalValidationField;
import com.jalvirix.delhaize.common.validation.fast_and_easy.ValidationField;
import com.jalvirix.delhaize.common.validation.fast_and_easy.ValidationFieldFactory;
import com.jalvirix.delhaize.common.validation.fast_and_easy.base.NotEmptyValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.base.RegexValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.listener.DefaultOnFocusChangeValidationListener;
import com.jalvirix.delhaize.common.validation.fast_and_easy.validator.CityValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.validator.RegionValidator;
import com.jalvirix.delhaize.common.views.AccountSpinnerHelper;
import com.jalvirix.delhaize.common.views.SpinnerWithPlaceholder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * Touch listeners are set on the root view, the scroll view and the country spinner without
 * performClick handling, so the matching accessibility lint warning is suppressed for the class.
 */
@SuppressLint("ClickableViewAccessibility")
public class RegistrationAddressFragment extends BaseFragment implements EasyRegistrationFragment {

    /**
     * Bundle keys: the first holds the parcelable error-row visibilities written by
     * saveErrorState, and the second holds the country spinner position.
     */
    private static final String KEY_ERROR_STATE = "be.delhaizeregistrationAddressFragment.errorState";
    private static final String KEY_COUNTRY = "be.delhaizeregistrationAddressFragment.country";

    private NestedScrollView mainScroll;
    private EditText streetNameInput;
    private TableRow streetNameErrorRow;
    private EditText houseNumberInput;
    private TableRow houseNumberErrorRow;
    private TableRow boxRow;
    private EditText boxInput;
    private TextView boxLabel;
    private TableRow boxErrorRow;
    private EditText zipCodeInput;
    private TableRow zipCodeRow;
    private TableRow zipCodeErrorRow;
    private EditText cityInput;
    private TableRow cityRow;
    private TableRow cityErrorRow;

    /**
     * Spinner-based region and city inputs, made visible and given adapters only when region and
     * city fields are enabled; otherwise the zip code and city text rows are shown instead.
     */
    private SpinnerWithPlaceholder regionsSpinner;
    private TextView regionSpinnerErrorMessage;
    private TableRow regionSpinnerRow;
    private TableRow regionSpinnerErrorRow;
    private SpinnerWithPlaceholder citiesSpinner;
    private TextView citySpinnerErrorMessage;
    private TableRow citySpinnerRow;
    private TableRow citySpinnerErrorRow;
    private TableRow countryRow;
    private Spinner countrySpinner;
    private TableRow countryErrorRow;
    private Button skipButton;
    private Button nextButton;

    /**
     * Shared aggregate that every init helper adds its field to; the postcode field is removed and
     * re-added whenever the country changes.
     */
    private FieldListValidator fieldListValidator;
    private ValidationField<String> streetValidationField;
    private ValidationField<String> houseNumberValidationField;
    /**
     * Only one pair is created, depending on the region/city flag: town and zip code for free
     * text, or region and city for spinners. The other pair stays null, so code touching these
     * fields must check the same flag.
     */
    private ValidationField<String> townValidationField;
    private ValidationField<String> zipCodeValidationField;
    private ValidationField<String> boxValidationField;
    private ValidationField<Region> regionValidationField;
    private ValidationField<City> cityValidationField;

    /**
     * Spinner position applied in initialiseCountrySpinners; it is 0 (the first country) unless
     * restored from KEY_COUNTRY.
     */
    private int countryIndex;
    /**
     * ISO codes in the same order as the spinner's country names, so a spinner position indexes
     * both; stays null if no supported countries were stored.
     */
    private String[] countriesIso;
    private RegionCityController regionCityController;
    private RegionCityViews regionCityViews;
    /**
     * Created in onCreateView and disposed in onDestroyView, so region and city loads cannot
     * outlive the view.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Built only in region/city mode and handed to the controller's region listener to show or
     * hide the loading dialog around city loads.
     */
    private LoadingCallback loadingCallback;
    private SupportCountryArray mSupportCountries;

    /**
     * Replaced by whatever loadErrorState reads from the bundle, then refilled from the error rows
     * each time state is saved.
     */
    private AddressErrorShowState addressErrorShowState = new AddressErrorShowState();

    public static RegistrationAddressFragment getInstance() {
        return new RegistrationAddressFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_registration_address, null);
        // Touching empty space on the root view hides the soft keyboard.
        rootView.setOnTouchListener(getHideKeyboardListener());
        compositeDisposable = new CompositeDisposable();

        // Parsed from preferences; if nothing usable is stored this may be null, and
        // initialiseCountrySpinners then returns without setting any adapter.
        mSupportCountries =
                ModelFactory.getItem(DelhaizePreferences.getSupportedCountries(getContext()),
                        SupportCountryArray.class);

        // Views must be looked up first because the controller, listeners and validation fields
        // below all hold references to them.
        initializeViews(rootView);

        // The controller has to exist before initialiseCountrySpinners (loadRegions uses it) and
        // before initListeners (the city listener goes through regionCityViews).
        if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            initRegionCityController();
            initLoadingCallback();
            initRegionsListener();
        }

        // Read here so the restored position is already set when the spinner is filled on the next
        // line.
        if (savedInstanceState != null) {
            countryIndex = savedInstanceState.getInt(KEY_COUNTRY);
        }
        initialiseCountrySpinners(mSupportCountries);
        // The country listener is attached after the selection is set; its callbacks use
        // fieldListValidator and the zip field, which initValidationFields creates next.
        initListeners();
        initValidationFields();
        // Runs last so the controller and the error rows it restores are fully set up.
        reloadState(savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Disposing cancels pending region and city loads so their callbacks do not reach views
        // that are being destroyed.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void initialiseCountrySpinners(final SupportCountryArray supportedCountries) {
        if (supportedCountries == null) {
            return;
        }

        mSupportCountries = supportedCountries;

        countriesIso = Utils.findCountryIsoArray(mSupportCountries);
        final String[] countries = Utils.findCountriesArray(mSupportCountries);

        final SpinnerCustomizedFontAdapter adapter = SpinnerUtils.getSpinnerAdapter(getContext(), countries);
        countrySpinner.setAdapter(adapter);
        countrySpinner.setSelection(countryIndex);

        if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            loadRegions();
        }
    }

    /**
     * Saves the controller's state only when it exists, then the country position and the
     * error-row visibilities; reloadState reads these back in the same split.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            regionCityController.onSaveInstanceState(outState);
        }
        outState.putInt(KEY_COUNTRY, countrySpinner.getSelectedItemPosition());
        saveErrorState(outState);
    }

    private void reloadState(@Nullable final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            countryIndex = savedInstanceState.getInt(KEY_COUNTRY);
            if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
                regionCityController.onRestoreInstanceState(savedInstanceState);
            }
            loadErrorState(savedInstanceState);
        }
    }

    /**
     * Re-applies each saved visibility to its error row, and for spinners also to the error
     * message. It hands the same value to an ErrorViewApplier, which gathers the input and spinner
     * states and applies them together at the end.
     */
    private void loadErrorState(final Bundle bundle) {
        if (bundle != null) {
            // If the bundle has no entry under this key the result is null and no error view is
            // touched.
            addressErrorShowState = bundle.getParcelable(KEY_ERROR_STATE);
            if (addressErrorShowState != null) {
                final ErrorViewApplier errorViewApplier = new ErrorViewApplier();
                streetNameErrorRow.setVisibility(addressErrorShowState.getStreetNameError());
                errorViewApplier.filterEditTextErrorVisibility(
                        streetNameInput, addressErrorShowState.getStreetNameError());

                houseNumberErrorRow.setVisibility(addressErrorShowState.getHouseNumberError());
                errorViewApplier.filterEditTextErrorVisibility(
                        houseNumberInput, addressErrorShowState.getHouseNumberError());

                cityErrorRow.setVisibility(addressErrorShowState.getTownError());
                errorViewApplier.filterEditTextErrorVisibility(
                        cityInput, addressErrorShowState.getTownError());

                zipCodeErrorRow.setVisibility(addressErrorShowState.getPostCodeError());
                errorViewApplier.filterEditTextErrorVisibility(
                        zipCodeInput, addressErrorShowState.getPostCodeError());

                citySpinnerErrorRow.setVisibility(addressErrorShowState.getCityError());
                citySpinnerErrorMessage.setVisibility(addressErrorShowState.getCityError());
                errorViewApplier.filterSpinnerErrorVisibility(citiesSpinner, addressErrorShowState.getCityError());

                regionSpinnerErrorMessage.setVisibility(addressErrorShowState.getRegionError());
                regionSpinnerErrorRow.setVisibility(addressErrorShowState.getRegionError());
                errorViewApplier.filterSpinnerErrorVisibility(regionsSpinner, addressErrorShowState.getRegionError());

                errorViewApplier.applyErrorState();
            }
        }
    }

    /**
     * The visibility of each error row is treated as the source of truth for which errors are
     * showing; the box and country error rows are not recorded.
     */
    private void saveErrorState(final Bundle bundle) {
        addressErrorShowState.setStreetNameError(streetNameErrorRow.getVisibility());
        addressErrorShowState.setHouseNumberError(houseNumberErrorRow.getVisibility());
        addressErrorShowState.setTownError(cityErrorRow.getVisibility());
        addressErrorShowState.setPostCodeError(zipCodeErrorRow.getVisibility());
        addressErrorShowState.setCityError(citySpinnerErrorRow.getVisibility());
        addressErrorShowState.setRegionError(regionSpinnerErrorRow.getVisibility());

        bundle.putParcelable(KEY_ERROR_STATE, addressErrorShowState);
    }

    /**
     * Looks up every view, then picks input behaviour from module flags: country row, box or floor
     * mode, box row, and region/city spinners versus free-text zip and city rows.
     */
    private void initializeViews(final View view) {
        mainScroll = view.findViewById(R.id.registration_address_main_scroll);

        streetNameInput = view.findViewById(R.id.registration_address_street_name);
        streetNameErrorRow = view.findViewById(R.id.registration_address_street_name_error_row);

        houseNumberInput = view.findViewById(R.id.registration_address_house_number);
        houseNumberErrorRow = view.findViewById(R.id.registration_address_house_number_error_row);

        boxRow = view.findViewById(R.id.registration_address_box_row);
        boxLabel = view.findViewById(R.id.registration_address_box_label);
        boxInput = view.findViewById(R.id.registration_address_box);
        boxErrorRow = view.findViewById(R.id.registration_address_box_error_row);

        zipCodeInput = view.findViewById(R.id.registration_address_zip_code);
        zipCodeRow = view.findViewById(R.id.registration_address_zip_code_row);
        zipCodeErrorRow = view.findViewById(R.id.registration_address_zip_code_error_row);

        cityInput = view.findViewById(R.id.registration_address_city);
        cityRow = view.findViewById(R.id.registration_address_city_row);
        cityErrorRow = view.findViewById(R.id.registration_address_city_error_row);

        regionsSpinner = view.findViewById(R.id.registration_address_region_spinner);
        regionSpinnerErrorMessage =
                view.findViewById(R.id.registration_address_region_spinner_error_message);
        regionSpinnerRow = view.findViewById(R.id.registration_address_region_spinner_row);
        regionSpinnerErrorRow = view.findViewById(R.id.registration_address_region_spinner_error_row);

        citiesSpinner = view.findViewById(R.id.registration_address_city_spinner);
        citySpinnerErrorMessage =
                view.findViewById(R.id.registration_address_city_spinner_error_message);
        citySpinnerRow = view.findViewById(R.id.registration_address_city_spinner_row);
        citySpinnerErrorRow = view.findViewById(R.id.registration_address_city_spinner_error_row);

        countryRow = view.findViewById(R.id.registration_address_country_row);
        countrySpinner = view.findViewById(R.id.registration_address_country_spinner);
        countryErrorRow = view.findViewById(R.id.registration_address_country_error_row);
        // Only the row is hidden; the country spinner still receives its adapter and its position
        // is still used for postcode regex lookups.
        countryRow.setVisibility(DelhaizeModule.showCountryDropDown(BaseDelhaizeApplication.getInstance()) ?
                View.VISIBLE : View.GONE);

        skipButton = view.findViewById(R.id.registration_address_skip_button);
        nextButton = view.findViewById(R.id.registration_address_next_button);

        // In box mode the field accepts numbers limited to the characters in
        // input_characters_with_num. Otherwise it is labelled as a floor, takes capitalised text
        // and is limited to floor_input_characters.
        if (DelhaizeModule.isAddressFormBoxEnabled(getActivity())) {
            boxLabel.setText(R.string.mobile___register___address___box);
            boxInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            boxInput.setKeyListener(DigitsKeyListener
                    .getInstance(getString(R.string.input_characters_with_num)));
        } else {
            boxLabel.setText(R.string.mobile___hd___edit_address_floor);
            boxInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_FILTER
                    | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            boxInput.setKeyListener(DigitsKeyListener
                    .getInstance(getString(R.string.floor_input_characters)));
        }

        // Row visibility comes from a separate flag, so either box or floor mode may be hidden
        // entirely.
        boxRow.setVisibility(DelhaizeModule
                .showBoxField(BaseDelhaizeApplication.getInstance()) ? View.VISIBLE : View.GONE);

        if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            regionSpinnerRow.setVisibility(View.VISIBLE);
            // Spinners start with empty adapters so they have adapters before any regions or
            // cities are loaded.
            RegionsAdapter regionsAdapter = new RegionsAdapter(getContext(), new Region[]{});
            regionsSpinner.setAdapter(regionsAdapter);

            citySpinnerRow.setVisibility(View.VISIBLE);
            // The placeholder flag from the module is passed to the cities adapter.
            CitiesAdapter citiesAdapter = new CitiesAdapter(getContext(),
                    DelhaizeModule.isShowCityPlaceholder(getContext()), new City[]{});
            citiesSpinner.setAdapter(citiesAdapter);
        } else {
            zipCodeRow.setVisibility(View.VISIBLE);
            cityRow.setVisibility(View.VISIBLE);
        }
    }

    private void initListeners() {
        mainScroll.setOnTouchListener(getHideKeyboardListener());
        // Next validates and submits; skip closes the host activity without saving anything.
        nextButton.setOnClickListener(view -> updateUserDetails());
        skipButton.setOnClickListener(view -> getActivity().finish());

        // The country listener matters only in free-text mode, where the postcode regex depends on
        // the country. In region/city mode the city listener is set here, and the region listener
        // is set after regions load.
        if (!DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            initCountrySpinnerListener();
        } else {
            initCitySpinnerListener();
        }
    }

    private void initCitySpinnerListener() {
        regionCityViews.setOnCitySelectedListener(new SpinnerInteractionListener() {
            @Override
            public void onManuallyItemSelected(AdapterView<?> adapterView,
                                               View view,
                                               int position,
                                               long id) {
                // Only a user's choice validates and marks the city at once; programmatic
                // selections, such as those made while loading, leave the error state alone.
                cityValidationField.setValue(regionCityViews.getSelectedCity());
                cityValidationField.checkAndMarkField();
            }

            @Override
            public void onProgrammaticallyItemSelected(AdapterView<?> adapterView,
                                                       View view,
                                                       int position,
                                                       long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initCountrySpinnerListener() {
        // One listener object serves as both the spinner's touch listener and its selection
        // listener, which feeds its split between manual and programmatic selections.
        final SpinnerInteractionListener spinnerListener = new SpinnerInteractionListener() {
            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }

            @Override
            public void onManuallyItemSelected(final AdapterView<?> parent,
                                               final View view,
                                               final int position,
                                               final long id) {
                // Rebuilds the postcode validator for the newly chosen country, then validates the
                // current text at once so the error row reflects the new pattern.
                zipCodeValidationField = initPostCodeValidationField(zipCodeInput, zipCodeErrorRow);
                zipCodeValidationField.setValue(zipCodeInput.getText().toString());
                zipCodeValidationField.checkAndMarkField();
            }

            @Override
            public void onProgrammaticallyItemSelected(final AdapterView<?> parent,
                                                       final View view,
                                                       final int position,
                                                       final long id) {
                // Rebuilds the validator without marking, so a restored or initial selection gets
                // the right pattern without showing errors early.
                zipCodeValidationField = initPostCodeValidationField(zipCodeInput, zipCodeErrorRow);
            }
        };

        countrySpinner.setOnTouchListener(spinnerListener);
        countrySpinner.setOnItemSelectedListener(spinnerListener);
    }

    /**
     * Builds the Address and stops if any field is invalid, leaving the errors marked. Otherwise
     * it copies the retrieved user into a request, replaces the address, shows the loading dialog,
     * fires the update and finishes the activity without waiting for the result.
     */
    private void updateUserDetails() {
        Address address = createAddressFromFields();
        if (isAllFieldsValid(address)) {
            final UserModel model = ((BaseDelhaizeApplication) getActivity()
                    .getApplication()).getModel(UserModel.class);
            User user = model.getRetrievedUser();
            UpdateUserDetailsRequest updateUserDetailsRequestObject =
                    new UpdateUserDetailsRequest(user, null);
            updateUserDetailsRequestObject.setAddress(address);

            displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
            model.updateUserDetails(updateUserDetailsRequestObject, true);
            getActivity().finish();
        }
    }

    /**
     * Copies the current values into every validation field first, because fields the user never
     * focused hold no value yet. In region/city mode the values come from the spinners rather than
     * the Address.
     */
    private boolean isAllFieldsValid(final Address address) {
        streetValidationField.setValue(address.getStreetName());
        houseNumberValidationField.setValue(address.getHouseNumberName());

        if (!DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            zipCodeValidationField.setValue(address.getPostalCode());
            townValidationField.setValue(address.getTownCity());
        } else {
            regionValidationField.setValue(regionCityViews.getSelectedRegion());
            cityValidationField.setValue(regionCityViews.getSelectedCity());
        }
        boxValidationField.setValue(address.getBox());

        // Checks and marks every registered field, so all errors show at once and the result is
        // false if any one fails.
        return fieldListValidator.checkAndMarkAllFields();
    }

    /**
     * Country stays null unless the drop-down is shown. In region/city mode region is the selected
     * region's ISO code, town is the selected city's name and postal code is its first zip code.
     * For example, zip codes {"1000", "1020"} give "1000", while an empty array leaves it null.
     */
    private Address createAddressFromFields() {
        final String streetName = streetNameInput.getText().toString();
        final String houseNumberName = houseNumberInput.getText().toString();
        String country = null;

        if (DelhaizeModule.showCountryDropDown(BaseDelhaizeApplication.getInstance())) {
            country = AccountSpinnerHelper.getStringFromCountryName(getContext(),
                    countrySpinner.getSelectedItemPosition(), countriesIso);
        }

        String townCity = null;
        String postalCode = null;
        String box = boxInput.getText().toString();
        String region = null;

        if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            // The casts hold because initializeViews gives these spinners Region and City
            // adapters.
            Region selectedRegion = (Region) regionsSpinner.getSelectedItem();
            City selectedCity = (City) citiesSpinner.getSelectedItem();

            if (selectedRegion != null) {
                region = selectedRegion.getIsoCode();
            }
            if (selectedCity != null) {
                if (selectedCity.getZipCodes().length > 0) {
                    postalCode = selectedCity.getZipCodes()[0];
                }
                townCity = selectedCity.getName();
            }
        } else {
            postalCode = zipCodeInput.getText().toString();
            townCity = cityInput.getText().toString();
        }

        return new Address(houseNumberName, streetName, country, townCity,
                postalCode, box, region);
    }

    private void initRegionCityController() {
        regionCityViews = new RegionCityViews.Builder()
                .setRegionsSpinner(regionsSpinner)
                .setRegionErrorLayout(regionSpinnerErrorRow)
                .setRegionErrorTextView(regionSpinnerErrorMessage)
                .setCitiesSpinner(citiesSpinner)
                .setCityErrorLayout(citySpinnerErrorRow)
                .setCityErrorTextView(citySpinnerErrorMessage)
                .build();
        // The controller wraps the spinners and error views built just above and owns region
        // loading, city loading and state saving.
        regionCityController = new RegionCityController(regionCityViews);
    }

    private void initLoadingCallback() {
        // Shows and hides the shared loading dialog; it is used for the loads triggered through
        // initRegionsListener.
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
        // The message is resolved now rather than in the error lambda, which may run after the
        // fragment is detached.
        final String errorMessage = getString(R.string.mobile___address___area___serverError);
        final Disposable disposable = regionCityController.loadRegions(new LoadingCallback() {
            @Override
            public void showLoading() {
                displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
            }

            @Override
            public void hideLoading() {
                dismissLoadingDialogFragment();
                if (DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance())) {
                    // The region selection listener is attached each time a region load finishes,
                    // once the spinner has been filled.
                    initRegionSpinnerListener();
                }
            }
        }, throwable -> regionCityController.showRegionError(errorMessage));
        compositeDisposable.add(disposable);
    }

    protected void initRegionSpinnerListener() {
        // As with cities, only a manual region choice validates and marks the region field right
        // away.
        regionCityViews.setOnRegionSelectedListener(new SpinnerInteractionListener() {
            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {

            }

            @Override
            public void onManuallyItemSelected(final AdapterView<?> adapterView,
                                               final View view,
                                               final int itemIndex,
                                               final long rowItem) {
                regionValidationField.setValue(regionCityViews.getSelectedRegion());
                regionValidationField.checkAndMarkField();
            }

            @Override
            public void onProgrammaticallyItemSelected(final AdapterView<?> adapterView,
                                                       final View view,
                                                       final int itemIndex,
                                                       final long rowItem) {

            }
        });
    }

    private void initRegionsListener() {
        final String errorMessage = getString(R.string.mobile___address___city___serverError);
        // The controller's region-change subscription shows and hides the loading dialog, and any
        // failure is shown as a city error with the city server-error message.
        final Disposable disposable = regionCityController.initRegionsListener(loadingCallback,
                e -> regionCityController.showCityError(errorMessage));
        compositeDisposable.add(disposable);
    }

    private void initValidationFields() {
        // Starts with an empty list; each helper below adds its field. Street and house number
        // must not be empty, box is optional, and the last pair depends on the region/city flag.
        fieldListValidator = new FieldsValidator(new ArrayList<>(0));
        streetValidationField = initValidationField(streetNameInput, streetNameErrorRow);
        houseNumberValidationField = initValidationField(houseNumberInput, houseNumberErrorRow);
        boxValidationField = initOptionalValidationField(boxInput, boxErrorRow);
        if (!DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            townValidationField = initValidationField(cityInput, cityErrorRow);
            zipCodeValidationField = initPostCodeValidationField(zipCodeInput, zipCodeErrorRow);
        } else {
            regionValidationField = initAreaValidationField();
            cityValidationField = initCityValidationField();
        }
    }

    private ValidationField<String> initPostCodeValidationField(final EditText input,
                                                                final View error) {
        // Drops the previous postcode field so the list never holds two postcode checks after a
        // country change.
        if (zipCodeValidationField != null) {
            fieldListValidator.removeField(zipCodeValidationField);
        }

        // Countries are read from preferences again here, not from mSupportCountries.
        SupportCountryArray supportCountries = ModelFactory.getItem(DelhaizePreferences
                .getSupportedCountries(getActivity()), SupportCountryArray.class);
        // The regex array follows the same country order as the spinner, so the selected position
        // picks that country's pattern.
        String[] countryPostcodeRegex = Utils.findPostcodeRegexArray(supportCountries);
        String popcodeRegex = AccountSpinnerHelper.getStringFromCountryName(getActivity(),
                countrySpinner.getSelectedItemPosition(), countryPostcodeRegex);
        //If country is not set in the country spinner dropdown, only check if zip code is not empty.
        Validator<String> validator = popcodeRegex == null ? new NotEmptyValidator() : new RegexValidator(
                getString(R.string.mobile___register___postcode___invalid),
                popcodeRegex);
        // Registers the new field and replaces the input's focus listener, so blur validation uses
        // the new pattern.
        return initValidationField(input, error, validator);
    }

    private OptionalValidationField<String> initOptionalValidationField(final EditText input,
                                                                        final View error) {
        // Optional field with no validator, so an empty box passes the check.
        final OptionalValidationField<String> field =
                ValidationFieldFactory.createOptionalField(input, error, null);
        input.setOnFocusChangeListener(
                new DefaultOnFocusChangeValidationListener(field, input, error));
        fieldListValidator.addField(field);
        return field;
    }

    @NonNull
    private ValidationField<String> initValidationField(final EditText input,
                                                        final View error,
                                                        final Validator<String> validator) {
        // Creates the field, validates on focus change (replacing any earlier focus listener on
        // the input) and registers it for the submit-time check.
        final ValidationField<String> field =
                ValidationFieldFactory.createValidationField(input, error, validator);
        input.setOnFocusChangeListener(
                new DefaultOnFocusChangeValidationListener(field, input, error));
        fieldListValidator.addField(field);
        return field;
    }

    @NonNull
    private ValidationField<String> initValidationField(final EditText input,
                                                        final View error) {
        // Same wiring as the overload above, with a not-empty rule.
        final ValidationField<String> field =
                ValidationFieldFactory
                        .createValidationField(input, error, new NotEmptyValidator());
        input.setOnFocusChangeListener(
                new DefaultOnFocusChangeValidationListener(field, input, error));
        fieldListValidator.addField(field);
        return field;
    }

    @NonNull
    private ValidationField<City> initCityValidationField() {
        final ValidationField.Builder<City> validationFieldBuilder =
                new ValidationField.Builder<>();

        // Not bound to an input: its value is pushed in by the city listener or by
        // isAllFieldsValid, and its results show or clear errors through regionCityViews.
        final ValidationField<City> field =
                validationFieldBuilder
                        .setValidator(new CityValidator(getString(R.string.mobile___address___city___code___invalid)))
                        .setOnInvalidCallback(errorMessage -> {
                            regionCityViews.showCityError(errorMessage);
                        })
                        .setOnValidCallback(() -> {
                            regionCityViews.clearCityErrors();
                        })
                        .build();

        fieldListValidator.addField(field);
        return field;
    }

    @NonNull
    private ValidationField<Region> initAreaValidationField() {
        final ValidationField.Builder<Region> validationFieldBuilder =
                new ValidationField.Builder<>();

        // Region counterpart of the city field: its value is set by the region listener or by
        // isAllFieldsValid, and errors go through regionCityViews.
        final ValidationField<Region> field =
                validationFieldBuilder
                        .setValidator(new RegionValidator(getString(R.string.mobile___address___area___code___invalid)))
                        .setOnInvalidCallback(errorMessage -> {
                            regionCityViews.showRegionError(errorMessage);
                        })
                        .setOnValidCallback(() -> {
                            regionCityViews.clearRegionErrors();
                        })
                        .build();

        fieldListValidator.addField(field);
        return field;
    }
}
