/*
 * Opens communication preferences from the drawer after logging in, ticks personalised offers and
 * saves. It then checks that the backend's subscriptions are unchanged and that the e-mail label's
 * link opens a view intent on the app's link string.
 */
package com.jalvirix.delhaize.common.jobs.account;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.CommunicationPrefsActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Communication preferences from My account. Saving goes through Retrofit, whose blank API-key
 * header OkHttp refuses: the screen takes its error path and the stand-in keeps the old choices.
 */
public class CommunicationPrefsTest extends AccountJobs {

    @Test
    public void choicesShowTheAccountAndSavingEndsInTheConnectionError() {
        logIn(ANNA, PASSWORD);
        HomeActivity home = launch(HomeActivity.class);
        openDrawer(home);
        clickMenu(home, "My account");
        clickMenu(home, "Communication preferences");
        CommunicationPrefsActivity prefs = follow(home, CommunicationPrefsActivity.class);
        // An empty list from dialogTexts means no dialog is showing, which is taken as the point
        // where the account's choices have loaded.
        waitUntil("the account's choices", () -> dialogTexts(prefs).isEmpty());

        CheckBox offers = prefs.findViewById(R.id.comm_prefs_personalized_offers);
        // Starts unticked, matching PERSONALIZED_OFFERS being off in the backend record checked
        // below.
        assertFalse(offers.isChecked());
        offers.performClick();
        click(prefs, R.id.comm_prefs_btn);
        waitForDialog(prefs, "Connection error");
        assertFalse(subscribed("PERSONALIZED_OFFERS"));
        assertTrue(subscribed("MARKETING_COMMUNICATIONS"));

        // the e-mail choices are made on the website
        TextView link = prefs.findViewById(R.id.comm_prefs_email_label);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        // The span's click starts an activity; getNextStartedActivity takes that intent off
        // Robolectric's queue.
        Intent browser = shadowOf(prefs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(prefs.getString(R.string.email_comm_pref_link), browser.getDataString());
    }

    /**
     * Looks up a subscription by code in ANNA's backend record, which holds a list of maps. A
     * missing or non-Boolean flag counts as false, and an unknown code fails the test.
     */
    private static boolean subscribed(String code) {
        for (Object s : (List<?>) backend.Main.user(ANNA).get("subscriptions")) {
            if (code.equals(((Map<?, ?>) s).get("code"))) {
                return Boolean.TRUE.equals(((Map<?, ?>) s).get("subscribed"));
            }
        }
        throw new AssertionError("no subscription " + code);
    }
}
