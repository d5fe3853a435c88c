/*
 * Picks Dutch on the language screen reached from the drawer and checks the switch end to end. It
 * checks the application's stored language, a restarted home whose tiles read in Dutch, and a
 * drawer category list in Dutch.
 */
package com.jalvirix.delhaize.common.jobs.account;

import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.LanguagePrefsActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Change the app's language from the drawer. */
public class LanguagePrefsTest extends AccountJobs {

    @Test
    public void dutchFromTheDrawerRestartsHomeInDutch() {
        HomeActivity home = startAtHome();
        openDrawer(home);
        clickMenu(home, "Change language");
        LanguagePrefsActivity prefs = follow(home, LanguagePrefsActivity.class);

        // The radio buttons are found by their tag, the language code, rather than by id.
        prefs.findViewById(R.id.language_radio_group).findViewWithTag("nl").performClick();
        click(prefs, R.id.language_apply_btn);

        assertEquals("nl", BaseDelhaizeApplication.getInstance().getLanguageUsed());
        assertTrue(prefs.isFinishing());
        // Applying finishes the language screen and starts a new home, so the texts are read from
        // that new activity, not the old one.
        HomeActivity restarted = follow(prefs, HomeActivity.class);
        // the app's own texts and the server's content both in Dutch
        assertEquals(Arrays.asList("Beginnen met winkelen", "Promoties", "Winkels", "Mijn lijsten", "Mijn account", "Help"),
                tiles(restarted));
        openDrawer(restarted);
        clickMenu(restarted, "Winkelen");
        // Each label carries its product count in parentheses.
        assertEquals(Arrays.asList("Groenten en fruit (4)", "Zuivel en eieren (2)", "Bakkerij (1)", "Dranken (2)"),
                menuTexts(restarted));
    }

    /**
     * Reads the six home tile labels in a fixed order, so the comparison above checks the order as
     * well as the wording.
     */
    private static List<String> tiles(HomeActivity home) {
        List<String> out = new ArrayList<>();
        for (int id : new int[] {R.id.btn_start_shopping, R.id.btn_promotions, R.id.btn_store_locator, R.id.btn_my_lists,
                R.id.btn_my_account, R.id.btn_help}) {
            out.add(((TextView) home.findViewById(id)).getText().toString());
        }
        return out;
    }
}
