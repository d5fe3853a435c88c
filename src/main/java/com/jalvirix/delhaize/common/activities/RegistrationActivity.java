/*
 * Hosts the new-user registration screen and reacts to login and cart-sync events posted on the
 * bus. When the EXTRA_LAUNCHED_FROM_LOADTOCARD extra is set, a completed login returns RESULT_OK
 * with a login-complete message to the caller and finishes. Without that extra, a completed cart
 * sync starts the slot-booking journey from the beginning. Network errors raised for the login
 * request send the user back to LoginActivity.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Intent;

import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.Navigator;
import com.jalvirix.delhaize.common.fragments.CommonNetworkErrorEventsListener;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.LoginCompleteEvent;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.otto.Subscribe;

public class RegistrationActivity extends BaseDelhaizeActivity implements CommonNetworkErrorEventsListener {
    public static final String EXTRA_LAUNCHED_FROM_LOADTOCARD = "EXTRA_LAUNCHED_FROM_LOADTOCARD";

    @Override
    protected void initialiseUi() {
        super.initialiseUi();

        // Shows the up arrow in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewUtils.setKeyboardOverlayed(this);
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_new_user_registration;
    }

    @Subscribe
    public void loginComplete(LoginCompleteEvent loginComplete) {
        // Bus events may arrive off the main thread, so the loading dialog is dismissed on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialogFragment();
            }
        });

        boolean launchedFromLoadToCard = false;

        // Without extras the flag stays false, which is the same as the extra being absent.
        if (getIntent().getExtras() != null) {
            launchedFromLoadToCard = getIntent().getExtras().getBoolean(EXTRA_LAUNCHED_FROM_LOADTOCARD, false);
        }

        if (launchedFromLoadToCard){
            //user has been redirected from Load to Card activity
            Intent returnIntent = new Intent();
            // The caller reads this message key and value from the result intent.
            returnIntent.putExtra("com.jalvirix.delhaize.common.models.user.MESSAGE_LOGIN",
                    "com.jalvirix.delhaize.common.models.user.MESSAGE_LOGIN_COMPLETE");
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Subscribe
    public void cartSyncComplete(UpdateCartFromNetworkEvent completeEvent) {
        boolean launchedFromLoadToCard = false;

        if (getIntent().getExtras() != null) {
            launchedFromLoadToCard = getIntent().getExtras().getBoolean(EXTRA_LAUNCHED_FROM_LOADTOCARD, false);
        }

        // Slot booking only starts when the screen was not opened from the load-to-card flow.
        if (!launchedFromLoadToCard){
            DelhaizeModule.getNavigator(getApplicationContext()).bookSlotJourney(this, Navigator.FROM_BEGINNING);
        }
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

    private void handleCommonLoginErrors(NetworkErrorEvent errorEvent) {
        // Only errors raised for the login request are handled; errors from other requests are
        // ignored.
        if (Utils.checkErrorEventClassesMatch(errorEvent, LoginCompleteEvent.class)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
                    // Brings an existing LoginActivity in the task to the front instead of
                    // starting a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }
}
