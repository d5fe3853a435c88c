/*
 * Walks the app's screens under Robolectric. It first starts the splash, lets it hand over and
 * logs in through LoginActivity. Then it launches each app activity declared in the manifest,
 * skipping the splash and the mock service configurator. Each one is launched from the login
 * screen with an intent from intentFor, run for 2 s of looper time and then left, so only one
 * walked screen is active at a time. The walk ends by checking the number of screens reached,
 * splash included.
 */
package com.jalvirix.delhaize.common.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.ConfirmationActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;
import com.jalvirix.delhaize.common.activities.OrderDetailActivity;
import com.jalvirix.delhaize.common.activities.SplashActivity;
import com.jalvirix.delhaize.common.hd.activities.AddressEditActivity;
import com.jalvirix.delhaize.common.hd.fragments.AddressEditFragment;
import com.jalvirix.delhaize.common.mockservice.activities.MockServiceConfiguratorActivity;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.user.AgeConfirmationResponse;
import com.jalvirix.delhaize.common.network.api.model.user.ConfirmationRule;
import com.jalvirix.delhaize.common.network.api.model.user.LegalAgeRuleValue;
import com.jalvirix.delhaize.common.network.api.model.user.PhoneNotificationRuleValue;
import com.jalvirix.delhaize.common.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every activity of the manifest is created, started and resumed (logged in, after the app's start-up)
 * from the intent the app builds for it, with its layouts, views and resources.
 */
public class ActivityWalkTest extends AppTest {

    @Test
    public void everyActivityOfTheManifestComesUp() throws Exception {
        BaseDelhaizeApplication app = (BaseDelhaizeApplication) RuntimeEnvironment.getApplication();
        List<String> walked = new ArrayList<>();
        // the launcher first: its status check hands over to home and runs the app's start-up
        SplashActivity splash = launch(SplashActivity.class);
        // The splash finishes itself once it has handed over to home.
        waitUntil("the splash to hand over", splash::isFinishing);
        // The splash has finished, so leave also destroys it.
        leave(splash);
        // Counted here because the loop below skips the splash.
        walked.add(SplashActivity.class.getSimpleName());
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_login_email_edit_txt)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.user_login_password_edit_txt)).setText("Secret123");
        login.findViewById(R.id.user_login_btn).performClick();
        UserModel user = app.getModel(UserModel.class);
        // The login answer comes on another thread, so the retrieved user is polled for.
        waitUntil("the login", () -> user.getRetrievedUser() != null);
        // The login screen is stopped but not destroyed, so it can still serve as the context for
        // every intent in the loop.
        leave(login);

        // GET_ACTIVITIES fills the activities array of the package's PackageInfo with every
        // activity the manifest declares, library ones included.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // the configurator's model exists only with R.bool.mock_service_configurator_module, off in a release build
            if (!info.name.startsWith("com.jalvirix.") || info.name.equals(MockServiceConfiguratorActivity.class.getName())
                    || info.name.equals(SplashActivity.class.getName())) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            Activity activity = launch(type, intentFor(login, type));
            // Runs posts delayed by up to 2 s, so timers a screen starts in its first moments fire
            // before it is left.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Any failure to create, start or resume would already have thrown in launch. This
            // check also needs the window and its decor view to be reachable.
            assertTrue(info.name, activity.getWindow().getDecorView().getWidth() >= 0);
            // Stops the screen before the next one comes up, so it leaves the bus.
            leave(activity);
            walked.add(type.getSimpleName());
        }
        // 46 counts the splash plus every screen the loop launched; on a mismatch the message
        // lists their simple names.
        assertEquals(walked.toString(), 46, walked.size());
    }

    /** The intent the app builds for a screen that needs extras; a plain one for the others. */
    private static Intent intentFor(Activity from, Class<? extends Activity> type) {
        // Uses the screen's own intent factory, so the extras carry the names and types it reads
        // back.
        if (type == OrderDetailActivity.class) {
            return OrderDetailActivity.getIntent(from, "00001001", 7.93f);
        }
        if (type == AddressEditActivity.class) {
            // With a null first argument, this starts the screen from the login screen.
            // Robolectric only records the start, and the next line takes that intent back out of
            // the shadow's queue.
            AddressEditActivity.startActivity(from, null, "1000", "BE", false, AddressEditFragment.AddressEditState.NEW_ADDRESS);
            return shadowOf(from).getNextStartedActivity();
        }
        Intent intent = new Intent(from, type);
        // Matched by simple name, so any activity with that simple name gets the store code extra.
        if (type.getSimpleName().equals("StoreDetailActivity")) {
            intent.putExtra("com.jalvirix.delhaize.common.models.store.store_code", "S001");
        } else if (type == ConfirmationActivity.class) {
            // The confirmation screen reads its rules from BUNDLE_RULE: here a legal-age rule
            // marked to harvest and a mobile-notification rule, each with an empty value.
            ConfirmationRule<LegalAgeRuleValue> age = new ConfirmationRule<>();
            age.setRuleName("legalAge");
            age.setNeedToHarvest(true);
            age.setValue(new LegalAgeRuleValue());
            ConfirmationRule<PhoneNotificationRuleValue> mobile = new ConfirmationRule<>();
            mobile.setRuleName("mobileNotification");
            mobile.setValue(new PhoneNotificationRuleValue());
            // The cast picks the Parcelable overload of putExtra.
            intent.putExtra(ConfirmationActivity.BUNDLE_RULE, (Parcelable) new AgeConfirmationResponse(age, mobile));
        }
        // Every other screen gets a plain explicit intent with no extras.
        return intent;
    }
}
