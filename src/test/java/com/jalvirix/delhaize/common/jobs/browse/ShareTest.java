/*
 * Tests the share dialog of a product's details through its three channels. The e-mail channel
 * must start a chooser around a message whose text links to the product. The Facebook channel must
 * start the SDK's activity with a feed request for the same link, which then shows its web dialog.
 * The Twitter channel must end on a lone connection-error dialog with its own dialog dismissed.
 * Each channel is reached through the share helper, and the result is read from started intents,
 * from the fragment manager or from Robolectric's list of shown dialogs.
 */
package com.jalvirix.delhaize.common.jobs.browse;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.FacebookActivity;
import com.facebook.internal.WebDialog;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.ProductDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a product by e-mail, on Facebook and on Twitter (whose keys are left empty). */
public class ShareTest extends BrowseTest {

    @Test
    public void eachChannelGetsTheProductLink() {
        // granted at install on a device; the Facebook SDK checks it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ProductDetailActivity details = detailsOf("Apples 1kg");
        waitUntil("the apples", () -> shown(details).contains("ID: P1001"));

        share(details, R.id.social_email);
        Intent chooser = started(details);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real mail intent sits inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("My order", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is a Spanned. Its plain text is just the product name, and the link is carried
        // only by a URLSpan over it.
        Spanned text = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertEquals("Have a look at this product:\nApples 1kg", text.toString());
        assertEquals("https://localhost/p/P1001", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());

        share(details, R.id.social_fb);
        Intent facebook = started(details);
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // The Facebook SDK passes its request in a method-arguments bundle. The link is found
        // under the nested "params" bundle.
        Bundle feed = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("feed", feed.getString("action"));
        assertEquals("https://localhost/p/P1001", feed.getBundle("params").getString("link"));
        // its activity comes up with Facebook's web dialog, whose page the placeholder app id cannot open
        FacebookActivity facebookActivity = launch(FacebookActivity.class, facebook);
        Dialog web = ((DialogFragment) facebookActivity.getSupportFragmentManager().findFragmentByTag("SingleFragment")).getDialog();
        assertTrue(web instanceof WebDialog && web.isShowing());

        // without keys the sign-in request fails: the loading and the Twitter dialog give way to the connection error
        share(details, R.id.social_twitter);
        // The texts of every dialog fragment's window are gathered, and they must equal only the
        // error's three texts. So any loading or sign-in dialog still open keeps the condition
        // false.
        waitUntil("the connection error alone", () -> {
            List<String> dialogs = new ArrayList<>();
            for (Fragment f : details.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment) {
                    dialogs.addAll(texts(((DialogFragment) f).getDialog().getWindow().getDecorView()));
                }
            }
            return dialogs.equals(List.of("Error", "Connection error", "OK"));
        });
        // The Twitter dialog is the shown dialog whose content view begins with a WebView. If
        // several match, the last one wins.
        Dialog twitter = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.getWindow().getDecorView().findViewById(android.R.id.content) != null
                    && ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0) instanceof WebView) {
                twitter = shown;
            }
        }
        assertFalse(twitter.isShowing());
        // After the error the product's details, with their share action, remain on screen.
        assertTrue(shown(details).contains("Share"));
    }

    private static void share(ProductDetailActivity details, int channel) {
        // The share dialog is a child of the details fragment, so it is looked up through that
        // fragment's child fragment manager and not the activity's.
        details.findViewById(R.id.product_detail_share_btn).performClick();
        idle();
        Fragment fragment = details.getSupportFragmentManager().findFragmentById(R.id.product_details_fragment_container);
        DialogFragment choice = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("SocialMediaDialogFragment");
        choice.getDialog().findViewById(channel).performClick();
        idle();
    }
}
