package com.jalvirix.delhaize.common.jobs.account;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.LanguagePrefsActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J42: change the app's language from the drawer. */
public class LanguagePrefsTest extends AccountJobs {

    @Test
    public void frenchFromTheDrawerRestartsHomeInFrench() {
        HomeActivity home = launch(HomeActivity.class);
        openDrawer(home);
        clickMenu(home, "Change language");
        LanguagePrefsActivity prefs = follow(home, LanguagePrefsActivity.class);

        prefs.findViewById(R.id.language_radio_group).findViewWithTag("fr").performClick();
        click(prefs, R.id.language_apply_btn);

        assertEquals("fr", BaseDelhaizeApplication.getInstance().getLanguageUsed());
        assertTrue(prefs.isFinishing());
        HomeActivity restarted = follow(prefs, HomeActivity.class);
        openDrawer(restarted);
        clickMenu(restarted, "Shop");
        assertEquals(Arrays.asList("Fruits et légumes (4)", "Produits laitiers et oeufs (2)", "Boulangerie (1)", "Boissons (2)"),
                menuTexts(restarted));
    }
}
