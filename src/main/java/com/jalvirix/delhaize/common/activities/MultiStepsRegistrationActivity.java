/*
 * Hosts a three-page registration flow in a ViewPager and keeps one shared Registration object
 * that each step fragment writes its fields into when the user leaves its page or submits. A
 * submit arrives as a ReadyForRegistrationEvent on the Otto bus: every step is validated in order,
 * the first failing page is shown, and only a full pass sends the registration through UserModel.
 * Results come back as bus events: a completed registration starts a login, and the login and
 * cart-sync events either return a result to the caller or open the home screen. Network and
 * validation errors close the loading dialog and either show an error dialog or send the user to
 * login.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.Navigator;
import com.jalvirix.delhaize.common.adapters.RegistrationPagerAdapter;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.event.ReadyForRegistrationEvent;
import com.jalvirix.delhaize.common.event.RegistrationStepChangeEvent;
import com.jalvirix.delhaize.common.fragments.BaseFragment;
import com.jalvirix.delhaize.common.fragments.CommonNetworkErrorEventsListener;
import com.jalvirix.delhaize.common.fragments.MultiStepsRegistrationFragment;
import com.jalvirix.delhaize.common.fragments.RegistrationStepOneFragment;
import com.jalvirix.delhaize.common.fragments.RegistrationStepThreeFragment;
import com.jalvirix.delhaize.common.fragments.RegistrationStepTwoFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.user.Registration;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.DuplicateUserErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.LoginCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.MandatoryFieldsEmptyErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.RegistrationCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.SupportCountriesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.VIESExceptionEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.views.RegistrationBreadcrumbsView;
import com.squareup.otto.Subscribe;

import java.util.Random;

/**
 * A class to host the multi steps registration in three pages, one for entering
 * the basic login info, customer info and billing address and plus card details
 */
public class MultiStepsRegistrationActivity extends BaseDelhaizeActivity implements CommonNetworkErrorEventsListener {

    /**
     * Step constants are also the ViewPager positions and breadcrumb indexes, so they must stay 0,
     * 1 and 2 in page order.
     */
    public static final int STEP_1 = 0;
    public static final int STEP_2 = 1;
    public static final int STEP_3 = 2;

    /**
     * Intent extra keys: EXTRA_BUNDLE carries a Registration parcel and EXTRA_STEP the page to
     * open. Both are read in initialiseUi, and EXTRA_BUNDLE is also read from the scan result.
     */
    public static String EXTRA_BUNDLE = "bundle";
    public static String EXTRA_STEP = "EXTRA_STEP";

    // Information passed to child class for the registration fields
    protected String customerType = "Individual";
    public static final int ACCOUNT_TYPE_INDIVIDUAL = 0;
    public static final int ACCOUNT_TYPE_COMPANY = 1;

    /**
     * Form values that seed the Registration built in initialiseUi when the intent carries none;
     * after that the fragments work on the registration object.
     */
    protected String titleCode;
    protected String firstName;
    protected String lastName;
    protected String dateOfBirth;
    protected String countryIso;
    protected String countryName;

    protected String companyName;

    protected String streetName;
    protected String postCode;
    protected String townCity;
    protected String houseNumberName;

    protected String homeTelephoneCode;
    protected String homeTelephone;

    protected String mobileTelCode;
    protected String mobileTel;

    protected boolean newsLetterSignUpDelhaizeDirect;
    protected boolean newsLetterSignUpMyDelhaize;
    protected boolean newsGreecePromotions;
    protected boolean newsLetterWineWorld;
    protected boolean isTermsConditionsChecked;

    protected String email;
    protected String confirmEmail;
    protected char[] password;
    protected char[] confirmPassword;

    protected String languageISO;

    protected String bonusCardNumber;
    protected boolean smsAlert;

    protected String vatNumber;

    protected String extraStr;

    protected boolean specialActions;

    private RegistrationBreadcrumbsView breadcrumbsView;

    private ViewPager mPager;

    private RegistrationPagerAdapter mPagerAdapter;

    /**
     * Pager position of the last selected step. onPageSelected reads the old value before
     * overwriting it, so the page being left can save its fields.
     */
    private int registrationStep = STEP_1;

    private Fragment registrationStepFragment;

    /**
     * A single Registration shared with the pager adapter; the fragments update it in place and
     * doRegistration sends it.
     */
    private Registration registration;

    /**
     * When this is true in the launching intent, a successful login returns RESULT_OK to the
     * caller instead of going on to the home screen after cart sync.
     */
    public static final String EXTRA_LAUNCHED_FROM_LOADTOCARD = "EXTRA_LAUNCHED_FROM_LOADTOCARD";

    /**
     * Set when the intent opens the flow on step two; onResume then shows that step's map once and
     * clears the flag.
     */
    private boolean returningFromLocationSettings;

    /**
     * This is where any initial setup to the views are carried out. The registration object is
     * taken from the launching intent if present, otherwise a new one is created and the first
     * step is shown.
     */
    @Override
    protected void initialiseUi() {
        super.initialiseUi();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ViewUtils.setKeyboardOverlayed(this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle data = getIntent().getExtras();
            registration = data.getParcelable(EXTRA_BUNDLE);
            // A missing step extra falls back to the first page.
            registrationStep = data.getInt(EXTRA_STEP, STEP_1);
            if (registrationStep == STEP_2) {
                returningFromLocationSettings = true;
            }
        }

        // initialise registration with current page variables
        if (registration == null) {
            // Without a parcelled registration, a new one is built from the field values, and the
            // flow starts at step one even if EXTRA_STEP was given.
            registration = new Registration(customerType, null, firstName, lastName, dateOfBirth, null, homeTelephone, null,
                    mobileTel, smsAlert, confirmEmail, confirmPassword, bonusCardNumber,
                    streetName, houseNumberName, extraStr, extraStr, postCode, townCity, null, countryIso, null, companyName, vatNumber, null, specialActions);
            registrationStep = STEP_1;
        }

        breadcrumbsView = (RegistrationBreadcrumbsView) findViewById(R.id.registration_breadcrumbs);
        mPager = (ViewPager) findViewById(R.id.registration_fragment_container);

        // Instantiate a ViewPager and a PagerAdapter.
        mPagerAdapter = new RegistrationPagerAdapter(getSupportFragmentManager(), registration);
        mPager.setAdapter(mPagerAdapter);

        // The first page is set before the change listener is attached, so onPageSelected does not
        // run for it; tracking and breadcrumbs are updated by hand here instead.
        mPager.setCurrentItem(registrationStep);
        trackStep(registrationStep);
        breadcrumbsView.setStep(registrationStep);

        // Now page change listener and buttons
        mPager.setOffscreenPageLimit(2);
        // With an offscreen limit of two, pages up to two positions from the current one stay
        // created, so fragments of steps not on screen remain for the adapter lookups below.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // registrationStep still holds the page being left, so that fragment copies its
                // inputs into the shared registration before the new position is stored. Reversing
                // the order would save the newly shown page instead. Example: swiping from 0 to 1
                // saves step one's fields, then sets breadcrumbs and tracking to position 1.
                if (mPagerAdapter.getFragment(registrationStep) != null) {
                    ((MultiStepsRegistrationFragment) mPagerAdapter.getFragment(registrationStep))
                            .updateRegistrationField(registration);
                }

                breadcrumbsView.setStep(position);
                registrationStep = position;
                trackStep(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void trackStep(int position) {
        // Maps pager positions to tracking labels; any position outside 0 to 2 is tracked with an
        // empty label.
        String step = "";
        switch (position) {
            case STEP_1:
                step = "step1";
                break;
            case STEP_2:
                step = "step2";
                break;
            case STEP_3:
                step = "step3";
                break;

            default:
                break;
        }

        TrackingHelper.trackRegistrationStep(BaseDelhaizeApplication.getInstance(), step);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only once after the flow was opened on step two. The map is shown one second later,
        // and only if the step-two fragment exists and that step is still current.
        if (returningFromLocationSettings) {
            returningFromLocationSettings = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPagerAdapter.getFragment(registrationStep) != null && registrationStep == STEP_2) {
                        ((RegistrationStepTwoFragment) mPagerAdapter.getFragment(registrationStep)).showMap();
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the plus card scan request code is handled here; other request codes pass through
        // without action.
        switch (requestCode) {
            // barcode scan result
            case PlusCardEditActivity.REQUEST_CODE_SCAN_PLUSCARD:
                switch (resultCode) {
                    case RESULT_OK:
                        Bundle results = data.getExtras();
                        String barcode = results.getString("INTENT_DATA_BARCODE");
                        Registration registration = (Registration) results.getParcelable(EXTRA_BUNDLE);

                        // An empty barcode with a Registration parcel fills the card field from
                        // the parcel's bonus card number. A non-empty barcode is first normalised
                        // through UserModel and then set on step three.
                        if (TextUtils.isEmpty(barcode) && registration != null) {
                                ((RegistrationStepThreeFragment) mPagerAdapter.getFragment(STEP_3)).setPlusCard(registration.getBonusCardNumber());
                        } else if (mPagerAdapter.getFragment(registrationStep) != null && !Utils.isEmpty(barcode)) {
                            UserModel userModel = (UserModel) ((BaseDelhaizeApplication) this.getApplication())
                                    .getModel(UserModel.class);

                            barcode = userModel.normalisedPlusCardNumber(barcode);
                            ((RegistrationStepThreeFragment) mPagerAdapter.getFragment(STEP_3)).setPlusCard(barcode);
                        }
                        break;
                    case RESULT_CANCELED:
                        break;
                    // Any result other than OK or cancelled shows the scan error dialog.
                    default:
                        onPlusCardScanBarcodeError();
                        break;
                }
                break;
        }
    }

    /**
     * Handles the flows of back navigation to previous registration steps upon Back pressed.
     */
    @Override
    public void onBackPressed() {
        // Later steps move back one page, and the page listener then saves the fields and updates
        // the breadcrumbs.
        switch (registrationStep) {
            case STEP_1:
                super.onBackPressed();
                break;
            case STEP_2:
                setRegistrationStep(STEP_1);
                break;
            case STEP_3:
                setRegistrationStep(STEP_2);
                break;
        }
    }

    private void onPlusCardScanBarcodeError() {
        String title = getString(R.string.mobile___text___headertext___error);
        String message = getString(R.string.mobile___barcodescanner___noproductmessage);
        displayErrorDialog(title, message);
    }



    /* Auto complete and submit button code */
    public void autoCompleteRegistration() {
        StringBuilder emailString = new StringBuilder();
        Random rand = new Random();
        emailString.append(rand.nextInt(100000)).append("@").append(rand.nextInt(500000)).append(".com");
        Registration reg = new Registration(null, null, "Test", "User", null, null, "1234567890", null, null, false,
                emailString.toString(), "P12345678!".toCharArray(), null, "Sample Avenue", "10", null, null,
                "1040", "Brussles", null, null, null, null, null, null, false);
        if (mPagerAdapter.getFragment(STEP_1) != null) {
            ((MultiStepsRegistrationFragment) mPagerAdapter.getFragment(STEP_1)).autoCompleteRegistration(reg);
        }
        if (mPagerAdapter.getFragment(STEP_2) != null) {
            ((MultiStepsRegistrationFragment) mPagerAdapter.getFragment(STEP_2)).autoCompleteRegistration(reg);
        }
        if (mPagerAdapter.getFragment(STEP_3) != null) {
            ((MultiStepsRegistrationFragment) mPagerAdapter.getFragment(STEP_3)).autoCompleteRegistration(reg);
        }
    }

    /**
     * Register
     */
    private void doRegistration() {

        // This dialog is dismissed later by the login and error handlers.
        displayLoadingDialogFragment(getString(R.string.mobile___text___loadingmessage));

        // The box value is copied into floor only when the module says extraStr needs a floor;
        // otherwise floor is sent as null.
        if (DelhaizeModule.isExtraStrNeedFloor(this)) {
            registration.setFloor(registration.getBox());
        } else {
            registration.setFloor(null);
        }
        UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance()
                .getModel(UserModel.class);
        // The outcome is handled by the bus subscribers below, such as registrationComplete,
        // duplicateUserError and mandatoryFieldsEmptyError.
        userModel.registerUser(registration);
        TrackingHelper.trackRegistrationPage(getApplicationContext(), true,
                registration.getSubscriptions(), customerType);
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_registration;
    }

    /**
     * Handler for when the user asks to submit the registration. Every step is validated; the
     * first invalid step is shown, otherwise the registration object is filled in and sent.
     *
     * @param event completed complete event.
     */
    @Subscribe
    public void onReadyForRegistrationEventComplete(ReadyForRegistrationEvent event) {
        if (event != null) {
            // user hit "next or submit"
            boolean isUpdated = true;
            // Pages are checked in position order, and the loop stops at the first invalid one, so
            // only the steps before it have copied their fields into registration. Example: if
            // step one is valid and step two is not, step one's fields are copied, page 1 is shown
            // without animation, the breadcrumb is set to 1, and submission is skipped.
            for (int i = 0; i < mPager.getChildCount(); i++) {
                if (mPagerAdapter.getFragment(i) != null) {
                    final int mStep = i;
                    if (!((MultiStepsRegistrationFragment) mPagerAdapter.getFragment(i)).canUpdateUser()) {
                        mPager.setCurrentItem(mStep, false);

                        // For step one, after the page jump, focus is cleared and canUpdateUser
                        // runs again 100 ms later.
                        if (mStep == STEP_1) {
                            mPager.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((RegistrationStepOneFragment) mPagerAdapter.getFragment(mStep)).cleanFocus(false);
                                    ((MultiStepsRegistrationFragment) mPagerAdapter.getFragment(mStep)).canUpdateUser();
                                }
                            }, 100L);
                        }
                        breadcrumbsView.setStep(i);
                        isUpdated = false;
                        break;
                    } else {
                        // update the registration object
                        ((MultiStepsRegistrationFragment) mPagerAdapter.getFragment(i)).updateRegistrationField(registration);
                    }
                }
            }
            // isUpdated stays true only when no existing fragment failed validation.
            if (isUpdated) {
                doRegistration();
            }
        }
    }

    /**
     * Vies exception event listener.
     */
    @Subscribe
    public void onVIESExceptionEvent(final VIESExceptionEvent event) {
        // Otto delivers events on the posting thread, so all view work here is wrapped in
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewUtils.closeKeyboard(MultiStepsRegistrationActivity.this);

                // Away from the first page, the VIES failure does not stop the flow and the submit
                // is posted again; on the first page the user must confirm a dialog first.
                if (mPager.getCurrentItem() != 0) {
                    BusProvider.getInstance().post(new ReadyForRegistrationEvent());
                } else {
                    if (event != null) {
                        final DelhaizeBasicDialogFragment viesDialog = DelhaizeBasicDialogFragment
                                .newInstance(
                                        getString(R.string.mobile___text___headertext___error),
                                        getString(R.string.register___vatnumber___vies___serviceerror),
                                        1, R.string.mobile___ok___text,
                                        0);
                        viesDialog.setPositiveButtonOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Confirming closes the step fragment's own loading dialog, marks
                                // the company VAT as validated when on step one, and resubmits by
                                // posting a new ReadyForRegistrationEvent.
                                viesDialog.dismiss();
                                ((BaseFragment) mPagerAdapter.getFragment(registrationStep)).dismissLoadingDialogFragment();
                                if (registrationStep == STEP_1) {
                                    ((RegistrationStepOneFragment) mPagerAdapter.getFragment(registrationStep)).setCompanyVATValidated(true);
                                }
                                BusProvider.getInstance().post(new ReadyForRegistrationEvent());
                            }
                        });

                        viesDialog.show(MultiStepsRegistrationActivity.this.getSupportFragmentManager(),
                                viesDialog.getClass().getSimpleName());
                    }
                }
            }
        });
    }

    /**
     * Supported countries event listener.
     */
    @Subscribe
    public void onGetSupportedCountriesCompleteEvent(final SupportCountriesCompleteEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Countries are applied only on success with a non-empty array: each existing step
                // fragment fills its country spinners, and the JSON form is cached in
                // DelhaizePreferences.
                if (event.isSuccess()) {
                    SupportCountryArray supportCountries = event.getSupportCountries();
                    if (supportCountries != null && supportCountries.getCountries() != null && supportCountries.getCountries().length > 0) {
                        for (int i = 0; i < mPager.getChildCount(); i++) {
                            if (mPagerAdapter.getFragment(i) != null) {
                                ((MultiStepsRegistrationFragment) mPagerAdapter.getFragment(i)).initialiseCountrySpinners(supportCountries);
                            }
                        }
                        DelhaizePreferences.setSupportedCountries(MultiStepsRegistrationActivity.this, JsonFactory.toJson(supportCountries));
                    }
                }
            }

        });
    }

    @Subscribe
    public void registrationComplete(RegistrationCompleteEvent registrationComplete) {
        UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance()
                .getModel(UserModel.class);
        // A successful registration is followed straight away by a login with the email and
        // password held in the returned registration; loginComplete or handleCommonLoginErrors
        // handles the result.
        userModel.login(registrationComplete.getRegistration().getEmail(), registrationComplete.getRegistration().getPassword(), false);
    }

    @Subscribe
    public void duplicateUserError(DuplicateUserErrorEvent error) {
        // Reacts only when the error belongs to the registration request, as checked against
        // RegistrationCompleteEvent; other duplicate-user errors are ignored here.
        if (Utils.checkErrorEventClassesMatch(error, RegistrationCompleteEvent.class)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialogFragment();
                    String title = getString(R.string.mobile___registration___error___account___exists___title);
                    String message = getString(R.string.mobile___login___error___account___not___found___subtitle);
                    displayErrorDialog(title, message);
                }
            });
        }
    }

    @Subscribe
    public void mandatoryFieldsEmptyError(MandatoryFieldsEmptyErrorEvent errorEvent) {
        // Uses the same registration-request filter as duplicateUserError; the dialog shows the
        // register heading with the connection error text.
        if (Utils.checkErrorEventClassesMatch(errorEvent, RegistrationCompleteEvent.class)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialogFragment();
                    String heading = getString(R.string.mobile___register___heading);
                    String message = getString(R.string.mobile___android___connection___error);
                    displayErrorDialog(heading, message);
                }
            });
        }
    }

    @Subscribe
    public void loginComplete(final LoginCompleteEvent loginComplete) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loading dialog opened by doRegistration is closed first, on the main thread.
                dismissLoadingDialogFragment();
            }
        });
        boolean launchedFromLoadToCard = false;
        if (getIntent().getExtras() != null) {
            launchedFromLoadToCard = getIntent().getExtras().getBoolean(EXTRA_LAUNCHED_FROM_LOADTOCARD, false);
        }

        // When launched from load-to-card, the caller gets RESULT_OK with the login message extra
        // and this screen closes; otherwise navigation waits for cartSyncComplete.
        if (launchedFromLoadToCard) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("com.jalvirix.delhaize.common.models.user.MESSAGE_LOGIN",
                    "com.jalvirix.delhaize.common.models.user.MESSAGE_LOGIN_COMPLETE");
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Subscribe
    public void cartSyncComplete(final UpdateCartFromNetworkEvent completeEvent) {
        boolean launchedFromLoadToCard = false;
        if (getIntent().getExtras() != null) {
            launchedFromLoadToCard = getIntent().getExtras().getBoolean(EXTRA_LAUNCHED_FROM_LOADTOCARD, false);
        }
        // The normal flow ends here: the home screen opens, the slot booking journey starts from
        // the beginning, and finishAffinity closes this activity and those below it in the task.
        if (!launchedFromLoadToCard) {
            startHomeActivity();
            DelhaizeModule.getNavigator(getApplicationContext()).bookSlotJourney(this, Navigator.FROM_BEGINNING);
            finishAffinity();
        }
    }

    @Override
    @Subscribe
    public void noInternetError(NoInternetErrorEvent errorEvent) {
        // The common network errors all go through handleCommonLoginErrors.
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

    @Subscribe
    public void registrationChangedEventCompleted(final RegistrationStepChangeEvent event) {
        if (event != null) {
            // Jumps only to steps whose fragment exists, with animation; the page listener then
            // saves the page being left, and the breadcrumb is set here as well.
            if (mPagerAdapter.getFragment(event.getSteps()) != null) {
                mPager.setCurrentItem(event.getSteps(), true);
                breadcrumbsView.setStep(event.getSteps());
            }
        }
    }

    private void handleCommonLoginErrors(NetworkErrorEvent errorEvent) {
        // Errors tied to the login started after registration open LoginActivity, bringing a
        // running instance to the front, and close this task's activities. Any other error closes
        // the loading dialog and shows a generic connection error.
        if (Utils.checkErrorEventClassesMatch(errorEvent, LoginCompleteEvent.class)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MultiStepsRegistrationActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finishAffinity();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialogFragment();
                    displayErrorDialog();
                }
            });
        }
    }

    private void displayErrorDialog() {
        DelhaizeBasicDialogFragment frag = DelhaizeBasicDialogFragment.getInstance(getString(R.string.mobile___text___headertext___error),
                getString(R.string.mobile___android___connection___error));
        frag.show(getSupportFragmentManager(), "dialog_loading");
    }

    public void setRegistrationStep(int step) {
        // Uses the default smooth scroll; onPageSelected then saves the old page, updates the
        // breadcrumbs and tracks the step.
        mPager.setCurrentItem(step);
    }
}
