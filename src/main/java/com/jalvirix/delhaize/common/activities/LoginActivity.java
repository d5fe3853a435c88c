package com.jalvirix.delhaize.common.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.Navigator;
import com.jalvirix.delhaize.common.activities.navigation.StoreNavUtils;
import com.jalvirix.delhaize.common.fragments.NewUserFragment;
import com.jalvirix.delhaize.common.ltc.activities.LoadToCardActivity;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.LoginCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.SupportServicesCompleteEvent;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;

/**
 * Activity that asks for the user's credentials and logs them into the application.
 */
public class LoginActivity extends BaseDelhaizeActivity {
    public static final String REQUEST_CODE_LAUNCHED_FROM_PROCEED_TO_CHECKOUT_CLICK =
            "launched_from_proceed_to_checkout_click";
    public static final String EXTRA_LAUNCHED_FROM_LOADTOCARD = "EXTRA_LAUNCHED_FROM_LOADTOCARD";

    private boolean launchedFromProceedToCheckoutButton;
    private boolean launchedFromLoadToCard;
    private NewUserFragment newUserFragment;
    private boolean loginRequestComplete;

    /**
     * Start this activity to login via the load to card flow.
     * <p>
     * The flag set here makes the login page return a result to the calling activity
     * instead of continuing to the slot booking journey.
     * </p>
     *
     * @param activity The activity starting the login
     */
    public static void startLoginFromLoadToCard(final FragmentActivity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(EXTRA_LAUNCHED_FROM_LOADTOCARD, true);
        activity.startActivityForResult(intent, LoadToCardActivity.REQUEST_CODE_LOGGING);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialiseFragments();
    }

    @Override
    protected void onStart() {
        super.onStart();
        final CartModel cartModel = ((BaseDelhaizeApplication) getApplication()).getModel(CartModel.class);
        cartModel.syncCart();
    }

    @Override
    public void onBackPressed() {
        if (DelhaizeModule.showLoyaltyWarningDialog(this)) {
            manageLoyaltyCardController.showPopupIfNeeded(() -> LoginActivity.super.onBackPressed());
        } else {
            LoginActivity.super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the user is already logged in then close this screen.
        final UserModel userModel = ((BaseDelhaizeApplication) getApplicationContext()).getModel(UserModel.class);
        if (userModel.isLoggedIn()) {
            finish();
        }
    }

    /**
     * Completes the login: opens the home screen and then either returns a result to the
     * load to card flow or continues with the slot booking journey.
     */
    public void loggedInSuccessfully() {
        if (getIntent().getExtras() != null) {
            //check if we landed on this screen upon clicking
            // on proceed to checkout in basket fragment
            launchedFromProceedToCheckoutButton =
                    getIntent().getExtras()
                            .containsKey(REQUEST_CODE_LAUNCHED_FROM_PROCEED_TO_CHECKOUT_CLICK);
            launchedFromLoadToCard = getIntent().getBooleanExtra(EXTRA_LAUNCHED_FROM_LOADTOCARD, false);
        }

        startHomeActivity();

        if (launchedFromLoadToCard) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("com.jalvirix.delhaize.common.models.user.MESSAGE_LOGIN",
                    "com.jalvirix.delhaize.common.models.user.MESSAGE_LOGIN_COMPLETE");
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            final Navigator navigator = DelhaizeModule.getNavigator(getApplicationContext());
            navigator.bookSlotJourney(this,
                    launchedFromProceedToCheckoutButton ? Navigator.FROM_CHECKOUT : Navigator.FROM_DEFAULT_FLOW);
            finishAffinity();
        }
    }

    /**
     * To be called when the context is switched back to the current activity.
     *
     * @param requestCode The request code the activity was started with.
     * @param resultCode The result code returned by the activity.
     * @param data The data returned by the activity.
     */
    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS
                && resultCode == StoreNavUtils.RESULT_CODE_USE_NAV_UTILS_END) {
            finish();
        }
    }

    @Subscribe
    public void loginComplete(final LoginCompleteEvent loginComplete) {
        runOnUiThread(() -> loginRequestComplete = true);
    }

    @Subscribe
    public void cartSyncComplete(final UpdateCartFromNetworkEvent completeEvent) {
        runOnUiThread(() -> finishLoginProcedure());
    }

    @Subscribe
    public void noInternetError(final NoInternetErrorEvent event) {
        if (Utils.checkErrorEventClassesMatch(event, SupportServicesCompleteEvent.class)) {
            runOnUiThread(() -> finishLoginProcedure());
        }
    }

    @Subscribe
    public void unknownErrorComplete(final UnknownErrorEvent event) {
        if (Utils.checkErrorEventClassesMatch(event, SupportServicesCompleteEvent.class)) {
            runOnUiThread(() -> finishLoginProcedure());
        }
    }

    final void finishLoginProcedure() {
        if (loginRequestComplete) {
            loginRequestComplete = false;

            final DialogInterface.OnDismissListener onDismissListener =
                    dialog -> {
                        if (DelhaizeModule.showLoyaltyWarningDialog(this)) {
                            manageLoyaltyCardController.showPopupIfNeeded(() -> loggedInSuccessfully());
                        } else {
                            loggedInSuccessfully();
                        }
                    };

            displayMessageDialog(
                    getString(R.string.mobile___login___login),
                    getString(R.string.mobile___login___successful),
                    null,
                    onDismissListener
            );
        }
    }

    private void initialiseFragments() {
        newUserFragment = (NewUserFragment) getSupportFragmentManager().findFragmentById(R.id.new_user_fragment);
        newUserFragment.setOnRegisterClicked(() -> {
            final Intent intent = new Intent(LoginActivity.this, EasyRegistrationActivity.class);
            final boolean startFromLoadToCard = getIntent().getBooleanExtra(EXTRA_LAUNCHED_FROM_LOADTOCARD, false);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(EXTRA_LAUNCHED_FROM_LOADTOCARD, startFromLoadToCard);
            LoginActivity.this.startActivityForResult(intent, 2);
        });
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_user_login;
    }

    @Override
    protected void initialiseUi() {
        super.initialiseUi();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
