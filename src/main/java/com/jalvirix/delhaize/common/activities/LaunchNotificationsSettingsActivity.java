/*
 * Acts as a pass-through screen. It keeps the registration form it was given and opens the device
 * location settings. When the user returns from settings, it reopens easy registration at step 2
 * with that form, then closes itself.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.user.Registration;

public class LaunchNotificationsSettingsActivity extends SherlockFragmentActivity {

    /**
     * Request code that identifies the settings launch when onActivityResult is called.
     */
    private static int NOTIFICATION_SETTINGS_REQUEST = 80;
    private Registration bundleFormInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A layout is set so the screen has content while the settings activity opens on top.
        setContentView(R.layout.activity_display_terms);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle data = intent.getExtras();

            // Stays null when the intent carries no extras, and that null is then passed on to the
            // registration screen.
            bundleFormInfo = (Registration)data.getParcelable(EasyRegistrationActivity.EXTRA_BUNDLE);
        }

        // Open the device location settings
        Intent intentGPSSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intentGPSSettings, NOTIFICATION_SETTINGS_REQUEST);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Registration reopens only for the settings request, but this activity finishes on any
        // result.
        if (requestCode == NOTIFICATION_SETTINGS_REQUEST) {
            launchRegistrationActivity();
        }

        // Close this activity
        finish();
    }


    /* Helper */


    private void launchRegistrationActivity() {
        // Navigate to registration activity
        Intent intent = new Intent(LaunchNotificationsSettingsActivity.this, EasyRegistrationActivity.class);
        // REORDER_TO_FRONT brings an existing EasyRegistrationActivity in the task forward instead
        // of starting a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Hands back the form data received at launch, so the registration screen gets the same
        // Registration it sent.
        intent.putExtra(EasyRegistrationActivity.EXTRA_BUNDLE, bundleFormInfo);
        // Reopens registration at STEP_2 instead of at the beginning.
        intent.putExtra(EasyRegistrationActivity.EXTRA_STEP, EasyRegistrationActivity.STEP_2);
        startActivity(intent);
    }
}
