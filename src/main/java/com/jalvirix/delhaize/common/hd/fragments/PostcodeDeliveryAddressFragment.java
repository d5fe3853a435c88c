/*
 * Lets the user check whether home delivery reaches them, either by typing a postcode or, when the
 * module enables region and city fields, by picking a region and then one of its cities, whose
 * first zip code is then used as the postcode. A tap on the check button or the keyboard's done
 * action validates the input locally, then asks AddressBookModel for a server check whose outcome
 * comes back as an Otto bus event: either a CheckPostcodeValidationCompleteEvent or one of the
 * network error events. Region and city lists are loaded with RxJava on the io scheduler and
 * applied on the main thread. Both subscriptions live in one CompositeDisposable that onStop
 * clears and onStart rebuilds. The picked region and city are kept in fields that survive
 * recreation through the saved-instance bundle, and are used to reselect the pickers when their
 * lists arrive.
 */
package com.jalvirix.delhaize.common.hd.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.activities.BookSlotActivity;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.event.SwitchServiceToBookSlotEvent;
import com.jalvirix.delhaize.common.fragments.BaseFragment;
import com.jalvirix.delhaize.common.fragments.CommonNetworkErrorEventsListener;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.hd.activities.AddressEditActivity;
import com.jalvirix.delhaize.common.hd.model.AddressBookModel;
import com.jalvirix.delhaize.common.hd.network.otto.CheckPostcodeValidationCompleteEvent;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.user.Cities;
import com.jalvirix.delhaize.common.network.api.model.user.City;
import com.jalvirix.delhaize.common.network.api.model.user.Region;
import com.jalvirix.delhaize.common.network.api.model.user.Regions;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.views.RegionAddressView;
import com.squareup.otto.Subscribe;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Notification;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

/**
 * This Fragment is used for checking by the postcode if the user have access to home delivery feature.
 */

public class PostcodeDeliveryAddressFragment extends BaseFragment implements View.OnClickListener, CommonNetworkErrorEventsListener {

    /**
     * Log tag for the region and city progress and failure messages.
     */
    private static final String TAG = PostcodeDeliveryAddressFragment.class.getSimpleName();
    /**
     * Fragment manager tag shared by the retry dialog and the invalid-postcode dialog, so both are
     * shown under the same name.
     */
    private static final String POSTCODE_VALIDATION_ERROR_DIALOG_FRAGMENT_TAG = "POSTCODE_VALIDATION_ERROR_DIALOG_FRAGMENT_TAG";

    private TextView mSupportedCountriesText;
    private TextView mPostCodeTextView;
    private EditText mPostCodeEditText;
    private Button mCheckPostcodeButton;
    private ProgressBar mProgressBar;
    private LinearLayout mPostcodeError;
    /**
     * Read from the launching intent's "anonymous_journey" extra; when true, a passed check stores
     * the postcode and opens slot booking instead of the address editor.
     */
    private boolean mIsLaunchFromAnonymousJourney;
    private LinearLayout postCodeLayout;
    private RegionAddressView regionAddressView;

    /**
     * Holds the region list request and the region-to-cities chain. onStop clears it, which
     * disposes both but leaves the container usable, and onStart relies on its size dropping to
     * zero to subscribe again.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Bundle keys for the picked region and city, written in onSaveInstanceState and read back in
     * onViewStateRestored.
     */
    private static final String KEY_REGION = "be.delhaizefragments.postcodedeliveryaddressfragment.region";
    private static final String KEY_CITY = "be.delhaizefragments.postcodedeliveryaddressfragment.city";

    /**
     * Last picked region and city. They are set by the click handler, by the region stream and by
     * city reselection. They are read to prefill the pickers, to drop stale city results and to
     * build the postcode or address after a passed check.
     */
    private Region region;
    private City city;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        // The anonymous journey flag stays false when the extra is absent.
        if (getActivity().getIntent() != null) {
            mIsLaunchFromAnonymousJourney = getActivity().getIntent().getBooleanExtra("anonymous_journey", false);
        }

        // Inflated without a parent view, so the root is not attached here; the returned view is
        // added by the fragment machinery.
        View viewRoot = layoutInflater.inflate(R.layout.fragment_postcode_delivery_address, null);
        ViewUtils.setKeyboardOverlayed(getActivity());

        // Touching the background hides the keyboard; returning false leaves the event unconsumed,
        // so child views still receive it.
        viewRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtils.closeKeyboard(getActivity());
                return false;
            }
        });

        mSupportedCountriesText = (TextView) viewRoot.findViewById(R.id.country_available_status_textview);
        mPostCodeTextView = (TextView) viewRoot.findViewById(R.id.postcode_textview);
        mPostCodeEditText = (EditText) viewRoot.findViewById(R.id.postcode_edittext);
        mPostCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's done action runs the same check as the button; returning false
                // lets the default done handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onCheckPostcodeClick();
                }

                return false;
            }
        });

        mCheckPostcodeButton = (Button) viewRoot.findViewById(R.id.check_postcode_button);
        mCheckPostcodeButton.setOnClickListener(this);
        mProgressBar = (ProgressBar) viewRoot.findViewById(R.id.check_postcode_progressbar);
        mPostcodeError = (LinearLayout) viewRoot.findViewById(R.id.address_edit_postcode_error_view);

        // Needs mSupportedCountriesText, so it runs after that view is found; it throws if the
        // supported-country list is empty.
        initialiseSupportedCountries();

        BaseDelhaizeApplication baseApplication = (BaseDelhaizeApplication) getActivity().getApplication();
        FontManager fontManager = baseApplication.getFontManager();
        fontManager.setFont(viewRoot);

        regionAddressView = (RegionAddressView) viewRoot.findViewById(R.id.address_edit_region_layout);
        postCodeLayout = (LinearLayout)viewRoot.findViewById(R.id.layout_post_code);

        // In region mode the postcode entry is hidden and the region picker is wired and filled at
        // once. On the first onStart the composite already holds these two subscriptions, so
        // onStart does not add them a second time.
        if (DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance())) {
            postCodeLayout.setVisibility(View.GONE);
            regionAddressView.setVisibility(View.VISIBLE);
            viewRoot.findViewById(R.id.region_city_layout).setVisibility(View.VISIBLE);
            initRegionsListener();
            loadRegions();
        }

        return viewRoot;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Region and city are saved so the pickers can be reselected when their lists load after
        // recreation.
        outState.putParcelable(KEY_REGION, region);
        outState.putParcelable(KEY_CITY, city);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the last picks; initRegionsSpinner and initRegionCitiesSpinner use them to
            // reselect items by ISO code once the lists arrive.
            region = savedInstanceState.getParcelable(KEY_REGION);
            city = savedInstanceState.getParcelable(KEY_CITY);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes the region listener and region request again after onStop cleared them.
        if (compositeDisposable.size() == 0
                && DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance())) {
            initRegionsListener();
            loadRegions();
        }
    }

    @Override
    public void onStop() {
        // clear rather than dispose keeps the composite reusable; afterwards its size is zero,
        // which is the signal onStart uses to resubscribe.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.clear();
        }
        super.onStop();
    }

    private void initialiseSupportedCountries() {
        StringBuilder supportedCountries = new StringBuilder();
        String[] supportedCountriesForLabel = getResources().getStringArray(R.array.mobile___homedelivery_supported_countries_for_label);
        if (supportedCountriesForLabel.length == 0) {
            throw new IllegalStateException("The app should have at least one supported country for home delivery!!");
        }
        // Joins the labels with a comma and a space: three entries A, B, C give "A, B, C", and a
        // single entry gives just that entry. The joined text fills the formatted availability
        // string.
        supportedCountries.append(supportedCountriesForLabel[0]);
        for (int index = 1; index < supportedCountriesForLabel.length; index++) {
            supportedCountries.append(", ").append(supportedCountriesForLabel[index]);
        }
        mSupportedCountriesText.setText(getString(R.string.mobile___hd___postcode___country___available___delivery, supportedCountries.toString()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.check_postcode_button) {
            onCheckPostcodeClick();
        }
    }

    private void onCheckPostcodeClick() {

        ViewUtils.closeKeyboard(getActivity());

        // The selection is read from the picker in both modes. In postcode-only mode null picks do
        // not block the check, because the requirement below applies only with region and city
        // fields.
        region = regionAddressView.getSelectedRegion();
        city = regionAddressView.getSelectedCity();

        boolean isCityValid = (city != null);
        boolean isRegionValid = (region != null);

        // In region mode both picks are required. Each missing one is flagged separately, with
        // text only when the module asks for messages, and no request is sent.
        if (DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance())
                && (!isCityValid || !isRegionValid)) {
            boolean showErrorMessage = DelhaizeModule.showCityAndAreaErrorMessagesOnAddingNewDeliveryAddress(BaseDelhaizeApplication.getInstance());

            if (!isRegionValid) {
                setErrorStyleToRegionField(showErrorMessage);
            }

            if (!isCityValid) {
                setErrorStyleToCityField(showErrorMessage);
            }

            return;
        }

        // Tracking runs before format validation, so invalid input is tracked too. In region mode
        // getPostcode reads the picked city's zip codes, which is why the city check above must
        // pass first.
        trackCheckPostcode();
        final AddressBookModel addressBookModel = (AddressBookModel) BaseDelhaizeApplication.getInstance().getModel(AddressBookModel.class);
        // A missing AddressBookModel is handled like a bad format. With a valid format the server
        // check starts, and its outcome arrives later as a CheckPostcodeValidationCompleteEvent or
        // a network error event.
        if (addressBookModel != null && addressBookModel.validatePostcodeFormat(getPostcode())) {
            showProgressInline();
            ViewUtils.setSucessBackgroundOnEditText(mPostCodeEditText);
            mPostcodeError.setVisibility(View.GONE);
            addressBookModel.performPostcodeValidationCheck(getPostcode());
        } else {
            showPostcodeInvalidError();
        }
    }

    private void setErrorStyleToRegionField(boolean showErrorMessage) {
        if (showErrorMessage) {
            regionAddressView.showRegionError(getResources().getString(R.string.mobile___address___area___code___invalid));
        } else {
            regionAddressView.showRegionError();
        }
    }

    private void setErrorStyleToCityField(boolean showErrorMessage) {
        if (showErrorMessage) {
            regionAddressView.showCityError(getResources().getString(R.string.mobile___address___city___code___invalid));
        } else {
            regionAddressView.showCityError();
        }
    }

    private void showPostcodeInvalidError() {
        ViewUtils.setErrorBackgroundOnEditText(mPostCodeEditText);
        mPostcodeError.setVisibility(View.VISIBLE);
    }

    private void showProgressInline() {
        // The button text is blanked so the progress bar shows in its place; dismissProgressInline
        // puts back the label that matches the mode.
        mCheckPostcodeButton.setText("");
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void dismissProgressInline() {
        String buttonText;
        if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            buttonText = getString(R.string.mobile___hd___address___validation___check___address);
        } else {
            buttonText = getString(R.string.mobile___hd___postcode___checkpostcode___button);
        }
        mCheckPostcodeButton.setText(buttonText);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Progress is stopped first for both outcomes. On success an anonymous journey stores the
     * postcode, and the region and city only when both are set, then opens slot booking with
     * request code REQUEST_CODE_LAUNCH_FROM_ANONYMOUS_JOURNEY. Otherwise any stored region and city are cleared, the address editor opens
     * for a new address and this activity finishes.
     */
    @Subscribe
    public void onCheckPostcodeValidationCompleteEvent(CheckPostcodeValidationCompleteEvent event) {
        // On error, showPostcodeInvalidErrorDialog sets the red background and error row, then the
        // background is removed again, so only the error row stays visible.
        dismissProgressInline();
        if (event.isError()) {
            showPostcodeInvalidErrorDialog();
            ViewUtils.dismissErrorBackgroundOnEditText(mPostCodeEditText);
        } else {
            // cityName is computed once for both branches; the editor receives the Region object
            // but only the city's name.
            String cityName = (city != null) ? city.getName() : null;
            if (mIsLaunchFromAnonymousJourney) {
                DelhaizePreferences.setKeyAnonymousPostcode(getActivity(), getPostcode());

                String regionName = (region != null) ? region.getName() : null;
                if (regionName != null && cityName != null) {
                    DelhaizePreferences.setRegionAndCity(getActivity(), regionName, cityName);
                }
                BookSlotActivity.startActivityForResult(getActivity(), null, getPostcode(), null, null, BaseDelhaizeActivity.REQUEST_CODE_LAUNCH_FROM_ANONYMOUS_JOURNEY);
            } else {
                DelhaizePreferences.clearRegionAndCity(getActivity());

                AddressEditActivity.startActivity(getActivity(), null, region, cityName, getPostcode(), getCountryFromPostcode(), false, AddressEditFragment.AddressEditState.NEW_ADDRESS);
                getActivity().finish();
            }
        }
    }

    /**
     * In region mode the first zip code of the picked city is the postcode: zip codes {X, Y} give
     * X. A null or empty array falls back to the edit text. The city must be non-null in region
     * mode, which onCheckPostcodeClick ensures before its first call here.
     */
    private String getPostcode() {
        if (DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance())) {
            final String[] zipCodes = city.getZipCodes();
            if (zipCodes != null && zipCodes.length > 0) {
                return zipCodes[0];
            }

        }

        return mPostCodeEditText.getText().toString();
    }

    private String getCountryFromPostcode() {
        // Does not read the postcode; it returns the first configured supported country and throws
        // when none is configured.
        String[] supportedCountries = getResources().getStringArray(R.array.mobile___homedelivery_supported_countries);
        if (supportedCountries.length == 0) {
            throw new IllegalStateException("The app should have at least one supported country for home delivery!!");
        }
        return supportedCountries[0];
    }

    @Subscribe
    @Override
    public void noInternetError(NoInternetErrorEvent noInternetErrorEvent) {
        // Only failures whose event class matches the postcode check open the retry dialog;
        // failures of other requests are ignored here.
        if (Utils.checkErrorEventClassesMatch(noInternetErrorEvent, CheckPostcodeValidationCompleteEvent.class)) {
            showUnexpectedErrorDialog();
        }
    }

    @Subscribe
    @Override
    public void requestTimeoutError(RequestTimeoutErrorEvent requestTimeoutErrorEvent) {
        if (Utils.checkErrorEventClassesMatch(requestTimeoutErrorEvent, CheckPostcodeValidationCompleteEvent.class)) {
            showUnexpectedErrorDialog();
        }
    }

    @Subscribe
    @Override
    public void unknownError(UnknownErrorEvent unknownErrorEvent) {
        if (Utils.checkErrorEventClassesMatch(unknownErrorEvent, CheckPostcodeValidationCompleteEvent.class)) {
            showUnexpectedErrorDialog();
        }
    }

    private void showUnexpectedErrorDialog() {
        // Progress is hidden first, so the button shows its label again behind the dialog.
        dismissProgressInline();

        DelhaizeBasicDialogFragment errorDialog = DelhaizeBasicDialogFragment.newInstance(getString(R.string.mobile___hd___postcode___validation___error___title),
                getString(R.string.mobile___android___connection___error),
                1,
                R.string.mobile___btn_retry, android.R.string.cancel);

        errorDialog.show(getFragmentManager(), POSTCODE_VALIDATION_ERROR_DIALOG_FRAGMENT_TAG);
    }

    private void showPostcodeInvalidErrorDialog() {
        // Tracking reads getPostcode, so it logs the same value that was checked. The inline error
        // row and red background are set before the dialog opens.
        trackInvalidPostcode();
        showPostcodeInvalidError();

        // The cart model is taken as present here, while the cart itself is only queried in the
        // condition below.
        CartModel delhaizeCartModel = (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
        Cart clientCart = delhaizeCartModel.getClientCart();



        String message;
        if (DelhaizeModule.hasAddressRegionAndCityFields(getContext())) {
            message = getString(R.string.mobile___hd___address___validation___error___dialog___message);
        } else {
            message = getString(R.string.mobile___hd___postcode___validation___error___description);
        }

        DelhaizeBasicDialogFragment errorDialog;

        // The switch-to-collection offer appears only when the module has pick-up stores and the
        // cart is set for home delivery. Because of the && short-circuit, getDispatchType is
        // called only when pick-up stores are enabled.
        if (DelhaizeModule.hasPickUpStore(getActivity()) && "HOME_DELIVERY".equals(clientCart.getDispatchType())) {

            //todo: change to enum
            errorDialog = DelhaizeBasicDialogFragment.newInstance(getString(R.string.mobile___hd___postcode___validation___error___title),
                    message,
                    2,
                    R.string.mobile___serviceselection___switch_to_collection,
                    R.string.mobile___hd___postcode___validation___error___closebutton);

            // A final copy, so the click listener can dismiss the dialog it belongs to.
            final DelhaizeBasicDialogFragment fragment = errorDialog;

            errorDialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first. Then the bus is asked to switch the service
                    // to click and collect, the change is tracked, and this activity closes.
                    fragment.dismiss();
                    BusProvider.getInstance().post(new SwitchServiceToBookSlotEvent("CLICK_AND_COLLECT"));

                    TrackingHelper.trackChangeDeliveryOption(
                            getActivity(),
                            "address book",
                            "my account",
                            "book slot"
                    );

                    getActivity().finish();
                }
            });
        } else {

            // Without the collection offer, the positive label depends on the mode: edit address
            // with region and city fields, the close label otherwise.
            errorDialog = DelhaizeBasicDialogFragment.newInstance(getString(R.string.mobile___hd___postcode___validation___error___title),
                    message,
                    1,
                    DelhaizeModule.hasAddressRegionAndCityFields(getContext()) ? R.string.mobile___hd___address___validation___edit___address : R.string.mobile___hd___postcode___validation___error___closebutton,
                    android.R.string.cancel);
        }

        errorDialog.show(getFragmentManager(), POSTCODE_VALIDATION_ERROR_DIALOG_FRAGMENT_TAG);
    }

    private void trackCheckPostcode() {
        TrackingHelper.trackDeliverySuperHelper(getActivity(), "home delivery check eligibility", getPostcode());
    }

    private void trackInvalidPostcode() {
        TrackingHelper.trackDeliverySuperHelper(getActivity(), "check eligibility:not eligible", getPostcode());
    }

    private void loadRegions() {
        final UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(UserModel.class);
        // Regions load on the io scheduler and are applied on the main thread. Progress shows on
        // subscribe, and doFinally hides it on success, error or disposal, so a clear in onStop
        // does not leave the loading dialog open.
        Disposable disposable = userModel.getRegions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showAreaProgress(true);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        showAreaProgress(false);
                    }
                })
                .map(new Function<Object, Object>() {
                    @Override
                    public Object apply(Object o) {
                        // Unwraps the Regions response to its Region array for initRegionsSpinner.
                        Regions regions = (Regions) o;
                        return regions.getRegions();

                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        initRegionsSpinner((Region[]) o);
                    }
                }, new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onRegionLoadFailed((Throwable) o);
                    }
                });
        // Added to the composite so onStop cancels a pending load.
        compositeDisposable.add(disposable);

    }

    /**
     * Fills the region picker, then reselects the remembered region by ISO code, for example after
     * recreation.
     */
    @VisibleForTesting
    void initRegionsSpinner(Region[] regions) {
        regionAddressView.setRegions(regions);
        if (region != null) {
            setRegionSpinner(regions, region.getIsoCode());
        }
    }

    /**
     * A failed load only marks the region field with a server error; nothing here retries the
     * request.
     */
    @VisibleForTesting
    void onRegionLoadFailed(Throwable throwable) {
        regionAddressView.showRegionError(getString(R.string.mobile___address___area___serverError));
    }

    private void showAreaProgress(boolean show) {
        Log.d(TAG, "showAreaProgress: " + show);
        if (show) {
            // Region and city progress share the same loading dialog, shown and dismissed through
            // BaseFragment.
            displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
        } else {
            dismissLoadingDialogFragment();
        }
    }

    /**
     * Linear scan that selects the first region whose ISO code equals regionIso. No match, or a
     * null regionIso, leaves the selection unchanged.
     */
    private void setRegionSpinner(Region[] regions, String regionIso) {
        if (regionIso != null) {
            for (int i = 0; i < regions.length; i++) {
                if (regions[i].getIsoCode().equals(regionIso)) {
                    regionAddressView.setSelectedRegion(i);
                    break;
                }
            }
        }
    }

    /**
     * Same scan for cities. A match also refreshes the city field from the picker, so city then
     * holds the object from the new list. cityIso is the receiver of equals, so entries with a
     * null code simply do not match.
     */
    private void setRegionCitiesSpinner(City[] regionCities, String cityIso) {
        if (cityIso != null) {
            for (int i = 0; i < regionCities.length; i++) {
                if (cityIso.equals(regionCities[i].getIsoCode())) {
                    regionAddressView.setSelectedCity(i);
                    city = regionAddressView.getSelectedCity();
                    Log.d(TAG, "setRegionCitiesSpinner: " + city);
                    break;
                }
            }
        }
    }


    /**
     * A null array resets the city picker, which the region stream does on every pick before
     * fetching. A real array replaces the list, removes any city error and reselects the
     * remembered city by ISO code.
     */
    @VisibleForTesting
    void initRegionCitiesSpinner(City[] city) {
        if (city == null) {
            regionAddressView.resetCities();
        } else {
            regionAddressView.setCities(city);
            regionAddressView.clearCityError();
            if (this.city != null) {
                setRegionCitiesSpinner(city, this.city.getIsoCode());
            }
        }
    }

    @VisibleForTesting
    void onRegionCitiesLoadFailed(Throwable throwable) {
        Log.e(TAG, "onRegionCitiesLoadFailed: ", throwable);
        regionAddressView.showCityError(getString(R.string.mobile___address___city___serverError));
        initRegionsListener();
    }

    private void showRegionCitiesProgress(boolean show) {
        Log.d(TAG, "showCityProgress: " + show);
        if (show) {
            displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
        } else {
            dismissLoadingDialogFragment();
        }
    }

    private void initRegionsListener() {
        final UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(UserModel.class);

        // Each region pick stores the region, clears the city list, fetches that region's cities
        // on the io scheduler and fills the city list on the main thread. flatMapMaybe keeps
        // earlier fetches running, but a finished fetch fills the list only while its region is
        // still the selected one.
        Disposable disposable = regionAddressView.getRegionObservable()
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Storing the pick first lets the filter below compare each finished fetch
                        // with the latest selection.
                        region = (Region) o;
                    }
                })
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The previous region's cities are cleared right away, so none of them
                        // stays selectable during the fetch.
                        initRegionCitiesSpinner(null);
                    }
                })
                .map(new Function<Object, String>() {
                    @Override
                    public String apply(Object o) {
                        return ((Region) o).getIsoCode();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnEach(new Consumer<Notification<String>>() {
                    @Override
                    public void accept(Notification<String> objectNotification) throws Exception {
                        // doOnEach fires for every notification of the ISO stream, including an
                        // error or completion. The loading dialog therefore opens on the main
                        // thread once per pick.
                        showRegionCitiesProgress(true);
                    }
                })
                .flatMapMaybe(new Function<Object, MaybeSource<Cities>>() {
                    @Override
                    public MaybeSource<Cities> apply(Object region) {
                        final String iso = (String) region;
                        return Maybe.wrap(userModel.getRegionCities(iso))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .filter(new Predicate<Cities>() {
                                    @Override
                                    public boolean test(Cities cities) {
                                        // A result for a region that is no longer selected is
                                        // dropped. Pick region A, then B before A's cities arrive:
                                        // A's result fails this test and B's passes.
                                        Region selected = PostcodeDeliveryAddressFragment.this.region;
                                        return selected != null && iso.equals(selected.getIsoCode());
                                    }
                                });
                    }
                })
                .doOnEach(new Consumer<Notification<Cities>>() {
                    @Override
                    public void accept(Notification<Cities> objectNotification) throws Exception {
                        // Runs for each result kept by the filter and for an error, so the dialog
                        // is hidden before onRegionCitiesLoadFailed runs. A dropped stale result
                        // does not hide it; the current fetch's result does.
                        showRegionCitiesProgress(false);
                    }
                })
                .map(new Function<Cities, Object>() {
                    @Override
                    public Object apply(Cities cities) {
                        // Unwraps the Cities response to its City array for
                        // initRegionCitiesSpinner.
                        return cities.getCities();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        initRegionCitiesSpinner((City[]) o);
                    }
                }, new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onRegionCitiesLoadFailed((Throwable) o);
                    }
                });
        // Added to the composite so onStop ends the chain, and onStart or onRegionCitiesLoadFailed
        // builds it anew.
        compositeDisposable.add(disposable);
    }
}
