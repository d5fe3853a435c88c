/*
 * Checks the Help entries for conditions of sale and privacy. pdfShownFor registers a PDF viewer,
 * opens the entry, waits for the view intent the terms screen starts, and reads the PDF back
 * through the content URI it carries. The tests then search the raw PDF text for title and version
 * strings. Without a registered viewer, the terms screen shows a dialog whose positive button
 * opens the store URL. The last test launches the static terms and privacy screens and the privacy
 * dialog directly.
 */
package com.jalvirix.delhaize.common.jobs.support;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.DisplayTermsActivity;
import com.jalvirix.delhaize.common.activities.HelpPrivacyActivity;
import com.jalvirix.delhaize.common.activities.HelpTermsAndConditionsActivity;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.fragments.dialogs.PrivacyPolicyDialog;
import com.jalvirix.delhaize.common.models.HelpModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Help, Conditions of sale and Privacy: the stand-in's current PDF handed to a PDF viewer through the
 * FileProvider; without a viewer the store is offered. The static pages and the privacy dialog shown when the dynamic modules are off.
 */
public class HelpTermsTest extends SupportTest {

    /**
     * Runs before each test, so the terms screen finds WRITE_EXTERNAL_STORAGE already granted when
     * it starts.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Registers an activity that resolves ACTION_VIEW for application/pdf, so PDF intents find a
     * handler; a test that skips this call takes the no-viewer path.
     */
    private void installPdfViewer() {
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.pdfviewer";
        viewer.activityInfo.name = "org.example.pdfviewer.ViewerActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
    }

    /** Opens the Help entry and returns the text of the PDF handed to the viewer, read as the viewer reads it. */
    private String pdfShownFor(String helpEntry) throws Exception {
        installPdfViewer();
        DisplayTermsActivity terms = openHelpEntry(startAtHome(), helpEntry, DisplayTermsActivity.class);
        ShadowActivity shadow = shadowOf(terms);
        // peekNextStartedActivity leaves the intent queued, and getNextStartedActivity below then
        // takes it.
        waitUntil("the PDF viewer", () -> shadow.peekNextStartedActivity() != null);
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The URI names a content provider authority rather than a file path, so the bytes below
        // are read through the resolver, as a viewer would read them.
        assertEquals("be.delhaize.provider", view.getData().getAuthority());
        // left open: closing the provider's descriptor needs reflection the JDK refuses
        InputStream in = terms.getContentResolver().openInputStream(view.getData());
        // ISO-8859-1 maps each byte to one char, so the binary PDF becomes a string without
        // decoding errors and its literal text can be searched.
        return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void conditionsOfSaleOpenInThePdfViewer() throws Exception {
        String pdf = pdfShownFor("Conditions of sale");
        // PDF text strings sit in parentheses, and inner parentheses are escaped by a backslash,
        // hence the doubled backslashes in the Java literals.
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("(Terms and conditions)") && pdf.contains("(Version 3 \\(en\\))"));
    }

    @Test
    public void privacyPolicyOpensInThePdfViewer() throws Exception {
        String pdf = pdfShownFor("Privacy");
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("(Privacy policy)") && pdf.contains("(Version 2 \\(en\\))"));
    }

    @Test
    public void thePrivacyPolicyKeepsTheTermsVersionAndAddressApart() throws Exception {
        // Running the terms flow first stores the terms version and PDF URL, which are captured
        // before the privacy policy is fetched.
        pdfShownFor("Conditions of sale");
        int termsVersion = DelhaizePreferences.getKeyTermConditionVersion(RuntimeEnvironment.getApplication());
        String termsPdf = DelhaizePreferences.getKeyTermConditionPdfUrl(RuntimeEnvironment.getApplication());
        ((HelpModel) ((BaseDelhaizeApplication) RuntimeEnvironment.getApplication()).getModel(HelpModel.class)).getPrivacyPolicy();
        waitUntil("the privacy policy's version", () -> DelhaizePreferences.getKeyPrivacyPolicyVersion(RuntimeEnvironment.getApplication()) == 2);
        // Fetching the privacy policy, which reaches version 2, must leave both stored terms
        // values unchanged.
        assertEquals(termsVersion, DelhaizePreferences.getKeyTermConditionVersion(RuntimeEnvironment.getApplication()));
        assertEquals(termsPdf, DelhaizePreferences.getKeyTermConditionPdfUrl(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void withoutPdfViewerTheStoreIsOffered() {
        DisplayTermsActivity terms = openHelpEntry(startAtHome(), "Conditions of sale", DisplayTermsActivity.class);
        // No viewer was installed in this test, so the screen shows a dialog instead of starting a
        // view intent.
        DialogFragment dialog = dialog(terms);
        assertTrue(dialogTexts(dialog).contains("No PDF viewer is installed. Do you want to install one?"));

        tap(dialog, R.id.dialog_button_positive);
        Intent store = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(terms.getString(R.string.play_store_url), store.getDataString());
        // After starting the store intent, the terms screen finishes itself.
        assertTrue(terms.isFinishing());
    }

    @Test
    public void staticPagesShowTheStandInsTermsAndTheBundledPrivacyText() {
        // the intents the Help menu builds when dynamic_terms_and_preferences_module / dynamic_privacy_policy_module are off
        HelpTermsAndConditionsActivity terms = launch(HelpTermsAndConditionsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpTermsAndConditionsActivity.class));
        // texts returns a list, and its toString joins the items, so contains can match part of
        // one item; the terms page is waited for, not read at once.
        waitUntil("the stand-in's terms page", () -> texts(terms.findViewById(R.id.help_text)).toString().contains("Version 3."));

        HelpPrivacyActivity privacy = launch(HelpPrivacyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpPrivacyActivity.class));
        // The privacy screen's text is read straight after launch, with no wait.
        assertTrue(texts(privacy.findViewById(R.id.help_text)).toString().contains("Your data is used only to handle your orders."));

        // the dialog the registration forms show when dynamic_privacy_policy_module is off
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
        dialog.show(privacy.getSupportFragmentManager(), PrivacyPolicyDialog.class.getSimpleName());
        // The dialog's wording differs from the privacy screen's, so each assertion checks the
        // text of its own source.
        waitUntil("the stand-in's privacy page", () -> texts(dialog.getDialog().findViewById(R.id.terms_text)).toString().contains("Your data are used to handle your orders only."));
    }
}
