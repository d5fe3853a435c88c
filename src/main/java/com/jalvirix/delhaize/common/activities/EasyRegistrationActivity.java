/*
 * Runs a two-page registration flow in a pager. The pager keeps a breadcrumb view, the tracked
 * step name and registrationStep in line with the page that is shown. Pages call doRegistration
 * and loadSupportedCountries, which show a loading dialog and start requests on the shared user
 * model. Results come back as Otto bus events, handled here and moved onto the UI thread. A
 * registration result triggers a login with the same credentials, and the login result moves the
 * pager to the second step. Error events are first matched to the request they belong to, then
 * either shown as a dialog or used to send the user to the login screen.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.EasyRegistrationAdapter;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.fragments.CommonNetworkErrorEventsListener;
import com.jalvirix.delhaize.common.fragments.EasyRegistrationFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.fragments.registration.RegistrationMainInfoFragment;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.user.Registration;
import com.jalvirix.delhaize.common.network.api.model.user.ShortSubscription;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;
import com.jalvirix.delhaize.common.network.otto.catalog.GetCategoriesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.DuplicateUserErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.LoginCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.MandatoryFieldsEmptyErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.PhoneNumberExistsErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.RegistrationCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.SupportCountriesCompleteEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.views.EasyRegistrationBreadcrumbsView;
import com.jalvirix.delhaize.common.views.NonSwipeableViewPager;
import com.squareup.otto.Subscribe;

public class EasyRegistrationActivity extends BaseDelhaizeActivity implements CommonNetworkErrorEventsListener {

    /**
     * Pager positions of the two pages. trackStep maps them to the names step1 and step2, and maps
     * any other value to an empty name.
     */
    public static final int STEP_1 = 0;
    public static final int STEP_2 = 1;
    /**
     * Intent extra keys. This class reads only EXTRA_STEP, which gives the starting page.
     */
    public static String EXTRA_BUNDLE = "bundle";
    public static String EXTRA_STEP = "EXTRA_STEP";
    private NonSwipeableViewPager mPager;
    private EasyRegistrationAdapter mPagerAdapter;
    private EasyRegistrationBreadcrumbsView breadcrumbsView;
    /**
     * Index of the page now shown. It is read from the intent before the views are built and
     * updated on every page change.
     */
    private int registrationStep;

    public EasyRegistrationActivity() {
        registrationStep = STEP_1;
    }

    /**
     * The order matters: obtainArguments must set registrationStep before the breadcrumbs and the
     * pager read it. The first step is tracked directly here because the pager's initial page is
     * not reported through the page-change listener.
     */
    @Override
    protected void initialiseUi() {
        super.initialiseUi();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewUtils.setKeyboardOverlayed(this);
        obtainArguments();
        initBreadcrumbs();
        initViewPager();
        trackStep(registrationStep);
    }

    /**
     * Reads the starting page from EXTRA_STEP and falls back to STEP_1 when there is no intent, no
     * extras or no such key. The value is not checked against the two valid positions.
     */
    private void obtainArguments() {
        if ((getIntent()==null)||(getIntent().getExtras()==null)){
            registrationStep=STEP_1;
        }else{
            Bundle data = getIntent().getExtras();
            registrationStep = data.getInt(EXTRA_STEP, STEP_1);
        }
    }

    private void initBreadcrumbs() {
        breadcrumbsView = (EasyRegistrationBreadcrumbsView) findViewById(R.id.registration_breadcrumbs);
        breadcrumbsView.setStep(registrationStep);
    }

    private void initViewPager() {
        mPager = (NonSwipeableViewPager) findViewById(R.id.registration_fragment_container);
        mPagerAdapter = new EasyRegistrationAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(registrationStep);
        // The listener is added after setCurrentItem, so selecting the initial page does not reach
        // onPageSelected.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                breadcrumbsView.setStep(position);
                registrationStep = position;
                trackStep(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Sends one registration-step tracking event. Any position other than STEP_1 or STEP_2 is sent
     * with an empty step name.
     */
    private void trackStep(int position) {
        String stepName;

        switch (position) {
            case (STEP_1):
                stepName = "step1";
                break;
            case (STEP_2):
                stepName = "step2";
                break;
            default:
                stepName = "";
        }


        TrackingHelper.trackRegistrationStep(BaseDelhaizeApplication.getInstance(), stepName);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code REQUEST_CODE_SCAN_PLUSCARD are handled; they carry the
        // scanned barcode.
        if (requestCode == PlusCardEditActivity.REQUEST_CODE_SCAN_PLUSCARD) {
            // Cancelling the scan shows nothing. An OK result without extras, or any result other
            // than OK or cancelled, shows the scan error dialog.
            if (resultCode == RESULT_OK && data.getExtras() != null) {
                String barcode = data.getExtras().getString("INTENT_DATA_BARCODE");
                // The barcode is ignored when it is empty or when no fragment exists at the
                // current step. Otherwise the user model normalises it and the number is written
                // into the STEP_1 page, which is cast to RegistrationMainInfoFragment.
                if ((mPagerAdapter.getFragment(registrationStep) != null) && !(Utils.isEmpty(barcode))) {
                    UserModel userModel = ((BaseDelhaizeApplication) getApplication()).getModel(UserModel.class);
                    String normalisedPlusCardNumber = userModel.normalisedPlusCardNumber(barcode);
                    ((RegistrationMainInfoFragment) mPagerAdapter.getFragment(STEP_1)).setLoyaltyCardNo(normalisedPlusCardNumber);
                }
            } else if (resultCode != RESULT_CANCELED) {
                onPlusCardScanBarcodeError();
            }
        }
    }

    private void onPlusCardScanBarcodeError() {
        displayErrorDialog(getString(R.string.mobile___text___headertext___error), getString(R.string.mobile___barcodescanner___noproductmessage));
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_easy_registration;
    }

    @Subscribe
    public void onGetSupportedCountriesCompleteEvent(SupportCountriesCompleteEvent event) {
        // Otto calls subscribers on the thread that posted the event, so the spinner updates and
        // dialog handling are moved onto the UI thread.
        runOnUiThread(() -> {
            if (event.isSuccess()) {
                SupportCountryArray supportCountries = event.getSupportCountries();
                // Only a non-empty country list is handed to the pages and saved to preferences as
                // JSON. The loading dialog is dismissed in every case, including a failed event.
                if ((supportCountries != null) && (supportCountries.getCountries() != null) && (supportCountries.getCountries().length > 0)) {
                    // Indices run up to the pager's child count. Each non-null fragment from the
                    // adapter must be an EasyRegistrationFragment, or the cast throws.
                    for (int i = 0; i < mPager.getChildCount(); i++) {
                        if (mPagerAdapter.getFragment(i) != null) {
                            ((EasyRegistrationFragment) mPagerAdapter.getFragment(i)).initialiseCountrySpinners(supportCountries);
                        }
                    }
                    DelhaizePreferences.setSupportedCountries(this, JsonFactory.toJson(supportCountries));
                }
            }
            dismissLoadingDialogFragment();
        });
    }

    
    @Subscribe
    public void duplicateUserError(DuplicateUserErrorEvent error) {
        // Acts only when the error belongs to a registration request. The same event type raised
        // by other requests is ignored here.
        if (Utils.checkErrorEventClassesMatch(error, RegistrationCompleteEvent.class)) {
            runOnUiThread(() -> {
                dismissLoadingDialogFragment();

                displayErrorDialog(getString(R.string.mobile___registration___error___account___exists___title),
                        getString(R.string.mobile___login___error___account___not___found___subtitle));
            });
        }
    }

    
    @Subscribe
    public void phoneNumberExistsError(PhoneNumberExistsErrorEvent error) {
        // Like the duplicate-user case, this applies only to errors from the registration request.
        // It dismisses the loading dialog before showing its message.
        if (Utils.checkErrorEventClassesMatch(error, RegistrationCompleteEvent.class)) {
            runOnUiThread(() -> {
                dismissLoadingDialogFragment();
                displayErrorDialog(getString(R.string.mobile___register___heading),
                        getString(R.string.mobile___mobiletelephone___already___exists));
            });
        }
    }

    
    @Subscribe
    public void mandatoryFieldsEmptyError(MandatoryFieldsEmptyErrorEvent errorEvent) {
        // Matched to the registration request. It closes the loading dialog and shows the register
        // heading with a connection-error message.
        if (Utils.checkErrorEventClassesMatch(errorEvent, RegistrationCompleteEvent.class)) {
            runOnUiThread(() -> {
                dismissLoadingDialogFragment();
                displayErrorDialog(getString(R.string.mobile___register___heading), getString(R.string.mobile___android___connection___error));
            });
        }
    }

    /**
     * Handles every LoginCompleteEvent without checking its source. It closes the loading dialog
     * left open since doRegistration and moves to STEP_2, which the page-change listener then
     * tracks.
     */
    @Subscribe
    public void loginComplete(LoginCompleteEvent loginComplete) {
        runOnUiThread(() -> {
            dismissLoadingDialogFragment();
            setRegistrationStep(STEP_2);
        });
    }

    
    @Override
    @Subscribe
    public void noInternetError(NoInternetErrorEvent errorEvent) {
        handleCommonLoginErrors(errorEvent);
    }

    
    @Override
    @Subscribe
    public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent) {
        handleCommonLoginErrors(errorEvent);
    }

    
    @Override
    @Subscribe
    public void unknownError(UnknownErrorEvent errorEvent) {
        handleCommonLoginErrors(errorEvent);
    }

    
    @Subscribe
    public void unauthorizedError(UnauthorizedErrorEvent errorEvent) {
        handleCommonLoginErrors(errorEvent);
    }

    /**
     * An error from the login request that follows registration finishes every activity in this
     * task with the same affinity and opens LoginActivity, bringing it to the front if it is
     * already running. Errors from a categories request are ignored. Any other error closes the
     * loading dialog and shows the generic connection error.
     */
    private void handleCommonLoginErrors(NetworkErrorEvent errorEvent) {

        if (Utils.checkErrorEventClassesMatch(errorEvent, LoginCompleteEvent.class)) {
            runOnUiThread(() -> {
                Intent intent = new Intent(EasyRegistrationActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finishAffinity();
            });
        } else if (!Utils.checkErrorEventClassesMatch(errorEvent, GetCategoriesCompleteEvent.class)) {
            runOnUiThread(() -> {
                dismissLoadingDialogFragment();
                displayErrorDialog();
            });
        }
    }

    /**
     * Shows the fixed error title and connection message, tagged dialog_request_timeout, for every
     * unmatched network error.
     */
    private void displayErrorDialog() {
        DelhaizeBasicDialogFragment frag = DelhaizeBasicDialogFragment.getInstance(getString(R.string.mobile___text___headertext___error),
                getString(R.string.mobile___android___connection___error));
        frag.show(getSupportFragmentManager(), "dialog_request_timeout");
    }

    /**
     * Only moves the pager. The page-change listener then updates the breadcrumbs,
     * registrationStep and tracking.
     */
    public void setRegistrationStep(int step) {
        mPager.setCurrentItem(step);
    }

    
    /**
     * Logs the new account in with the email and password it was registered with, passing false as
     * the third argument. The result comes back either as LoginCompleteEvent or as a network error
     * that handleCommonLoginErrors matches to LoginCompleteEvent.
     */
    @Subscribe
    public void registrationComplete(RegistrationCompleteEvent registrationComplete) {

        UserModel userModel = BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        userModel.login(registrationComplete.getRegistration().getEmail(), registrationComplete.getRegistration().getPassword(), false);
    }

    /**
     * The loading dialog stays up until a completion handler or a matched error handler closes it.
     * Tracking is recorded as soon as the request starts, before any response arrives.
     */
    public void doRegistration(Registration registration) {
        displayLoadingDialogFragment(getString(R.string.mobile___text___loadingmessage));

        UserModel userModel = BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        userModel.registerUser(registration);
        trackRegistration(registration);
    }

    /**
     * Does nothing when the countries service is disabled for this context. Otherwise the loading
     * dialog is closed by onGetSupportedCountriesCompleteEvent when that event arrives, whether or
     * not the call succeeded.
     */
    public void loadSupportedCountries() {
        if (DelhaizeModule.isGetCountriesServiceEnable(this)) {
            UserModel userModel = BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
            displayLoadingDialogFragment(getString(R.string.mobile___text___loadingmessage));
            userModel.getSupportedCountries();
        }
    }

    /**
     * Sends one registration-page tracking event for each subscription with code OPT_OUT_GENERAL
     * that is not subscribed, passing the whole subscription list and the customer type. For
     * example, [OPT_OUT_GENERAL unsubscribed, another code subscribed] sends exactly one event,
     * and a list with no such entry sends none.
     */
    private void trackRegistration(Registration registration) {
        ShortSubscription[] subscriptions = registration.getSubscriptions();
        for (int i = 0; i < subscriptions.length; i++) {
            if ("OPT_OUT_GENERAL".equals(subscriptions[i].getCode()) && !subscriptions[i].isSubscribed()) {
                TrackingHelper.trackRegistrationPage(BaseDelhaizeApplication.getInstance(), true, registration.getSubscriptions(), registration.getCustomerType());
            }
        }
    }
}
