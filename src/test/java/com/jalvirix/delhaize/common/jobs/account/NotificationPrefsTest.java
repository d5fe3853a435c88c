/*
 * Toggles the promotions checkbox on two separate launches of NotificationPrefsActivity, without
 * logging in. After each tap it reads the stored choice through DelhaizePreferences.
 */
package com.jalvirix.delhaize.common.jobs.account;

import android.widget.CheckBox;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.NotificationPrefsActivity;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Opt into and back out of promotional push from the drawer. */
public class NotificationPrefsTest extends AccountJobs {

    @Test
    public void promotionPushIsSwitchedOnAndOffAgain() {
        HomeActivity home = launch(HomeActivity.class);
        openDrawer(home);
        clickMenu(home, "Notification preferences");
        NotificationPrefsActivity prefs = follow(home, NotificationPrefsActivity.class);

        CheckBox promotions = prefs.findViewById(R.id.notification_prefs_promotions_checkbox);
        // no push-token refresh has run here, so no choice is stored yet
        assertFalse(promotions.isChecked());
        // The tap is stored at once; there is no save button to press.
        promotions.performClick();
        assertTrue(DelhaizePreferences.isPromotionChannelSubscribed(prefs));

        // A fresh launch shows the checkbox from the stored value, so a ticked box here proves the
        // choice persisted.
        NotificationPrefsActivity again = launch(NotificationPrefsActivity.class);
        CheckBox shown = again.findViewById(R.id.notification_prefs_promotions_checkbox);
        assertTrue(shown.isChecked());
        shown.performClick();
        assertFalse(DelhaizePreferences.isPromotionChannelSubscribed(again));
        // Opting out keeps a channel entry stored: isContainsChannel stays true while the
        // subscription reads false.
        assertTrue(DelhaizePreferences.isContainsChannel(again));
    }
}
