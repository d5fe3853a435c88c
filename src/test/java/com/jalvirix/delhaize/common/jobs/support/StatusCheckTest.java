/*
 * Checks how the start reacts to the backend's status answer. startWith sets one status field on
 * the backend, launches the splash, and waits until the splash either finishes or shows a message
 * dialog. Each scenario test then follows to home or works with the dialog on the splash. The
 * first test checks status parsing and the one-day recheck rule without any screen.
 */
package com.jalvirix.delhaize.common.jobs.support;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.jalvirix.delhaize.common.BuildConfig;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.SplashActivity;
import com.jalvirix.delhaize.common.amazonaws.mobile.model.AWSStatusResponse;
import com.jalvirix.delhaize.common.amazonaws.mobile.util.AWSStatus;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start's status check answered by the stand-in with an optional update, a forced update or maintenance. */
public class StatusCheckTest extends SupportTest {

    /** Starts the launcher and waits for the splash to hand over or to show a dialog. */
    private SplashActivity startWith(String field, Object value) {
        // singletonMap sets exactly one field, so each test exercises one case: a higher latest
        // version, a higher minimum version, or maintenance.
        backend.Main.setStatus(Collections.singletonMap(field, value));
        SplashActivity splash = launch(SplashActivity.class);
        // Either outcome ends the wait: a forced update or maintenance keeps the splash open with
        // a dialog, while an optional update lets it finish and hand over to home.
        waitUntil("the status answer", () -> splash.isFinishing() || dialog(splash) != null);
        return splash;
    }

    @Test
    public void statusCodesAndTheRecheckRule() {
        // the answer's code picks the dialog; an unknown or unreadable code lets the start go on
        String[][] answers = {{"\"-1\"", "MAINTENANCE"}, {"\"1\"", "OPTIONAL_UPDATE"}, {"\"2\"", "FORCE_UPDATE"},
                {"\"0\"", "DEFAULT"}, {"\"7\"", "DEFAULT"}, {"\"two\"", "DEFAULT"}, {"null", "DEFAULT"}};
        for (String[] answer : answers) {
            // Each status value is spliced raw into the JSON, so quoted numbers, a quoted word and
            // a bare null are all tried; answer[0] doubles as the assertion message.
            AWSStatusResponse read = ModelFactory.getItem("{\"status\":" + answer[0] + ",\"Title\":\"T\"}", AWSStatusResponse.class);
            // "7" is an unknown code and "two" an unreadable one; both give DEFAULT, as does null.
            assertEquals(answer[0], AWSStatus.valueOf(answer[1]), read.getStatus());
        }

        // a reconnect asks again only when the last answer is more than a day old
        Context app = RuntimeEnvironment.getApplication();
        // An answer one hour old is within a day, so there is no recheck; at 25 hours old it is
        // past a day, so the app asks again.
        DelhaizePreferences.setLastServerCheckTimestamp(app, System.currentTimeMillis() - 3600_000L);
        assertFalse(DelhaizePreferences.shouldRecheckServerTimestamp(app));
        DelhaizePreferences.setLastServerCheckTimestamp(app, System.currentTimeMillis() - 25 * 3600_000L);
        assertTrue(DelhaizePreferences.shouldRecheckServerTimestamp(app));
    }

    @Test
    public void optionalUpdateIsOfferedOnHome() {
        // A latest version of VERSION_CODE + 1 leaves the running build one behind, which is an
        // optional update; the splash hands over, and the dialog appears on home.
        SplashActivity splash = startWith("latestVersionCode", BuildConfig.VERSION_CODE + 1L);
        HomeActivity home = follow(splash, HomeActivity.class);
        DialogFragment dialog = dialog(home);
        assertTrue(dialogTexts(dialog).containsAll(java.util.Arrays.asList("Service notice", "A new version of the app is available.", "Update")));

        tap(dialog, R.id.dialog_button_positive);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(home.getString(R.string.play_store_url), store.getDataString());
    }

    @Test
    public void forcedUpdateKeepsTheAppAtTheSplash() {
        // A minimum version above the build forces the update: the dialog stays on the splash,
        // cannot be cancelled, and the mandatory flag is stored.
        SplashActivity splash = startWith("minVersionCode", BuildConfig.VERSION_CODE + 1L);
        DialogFragment dialog = dialog(splash);
        assertTrue(dialogTexts(dialog).containsAll(java.util.Arrays.asList("Service notice", "A new version of the app is available.")));
        assertFalse(dialog.isCancelable());
        assertTrue(DelhaizePreferences.isMandatoryUpdate(splash));

        tap(dialog, R.id.dialog_button_positive);
        assertEquals(splash.getString(R.string.play_store_url), shadowOf(splash).getNextStartedActivity().getDataString());
        // Eleven seconds on the main looper's clock run past the splash's timeout; with a forced
        // update, the splash must neither finish nor start home.
        pass(java.time.Duration.ofSeconds(11));
        assertFalse("the splash's timeout must not go home", splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void maintenanceClosesTheApp() {
        SplashActivity splash = startWith("maintenance", true);
        DialogFragment dialog = dialog(splash);
        assertTrue(dialogTexts(dialog).contains("The shop is under maintenance. Please come back later."));

        tap(dialog, R.id.dialog_button_positive);
        // The maintenance button closes the splash without starting any other screen.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
