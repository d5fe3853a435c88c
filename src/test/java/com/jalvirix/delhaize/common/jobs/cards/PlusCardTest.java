/*
 * Covers the loyalty card screens. The detail screen is reached from the drawer, and the edit
 * screen by confirming Edit. A number can be typed, scanned, or taken from the account after the
 * web page returns. Every test but the pure validation one signs in first, and the number the app
 * keeps is read back through PlusCardSharedPrefs. waitForCard needs both the number text and a
 * rendered barcode bitmap, so the card only counts as shown once both exist. The last two tests
 * check the number rules directly and on the edit screen.
 */
package com.jalvirix.delhaize.common.jobs.cards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.PlusCardDetailActivity;
import com.jalvirix.delhaize.common.activities.PlusCardEditActivity;
import com.jalvirix.delhaize.common.activities.ScanditSDKBarcodeActivity;
import com.jalvirix.delhaize.common.navtree.AppMenu;
import com.jalvirix.delhaize.common.sharedprefs.PlusCardSharedPrefs;
import com.jalvirix.delhaize.common.utils.Utils;
import com.scandit.barcodepicker.ScanSession;
import com.scandit.recognition.Barcode;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Show the loyalty card with its barcode; add or replace it (typed, scanned, web). */
public class PlusCardTest extends CardsCase {

    /** The card linked to the test user's account in the stand-in. */
    private static final String ACCOUNT_CARD = "0470123456785";

    /**
     * Signing in comes first because the detail screen shows the card linked to the account.
     */
    private PlusCardDetailActivity openCardFromDrawer() {
        HomeActivity home = signIn();
        tapDrawer(home, AppMenu.MainMenu.PLUSCARD);
        return follow(home, PlusCardDetailActivity.class);
    }

    /**
     * The drawable has to be a BitmapDrawable, so a visible but empty barcode view does not pass.
     */
    private static void waitForCard(PlusCardDetailActivity detail, String number) {
        ImageView barcode = detail.findViewById(R.id.pluscard_barcode_imageview);
        waitUntil("the card " + number + " with its barcode", () -> texts(screen(detail)).contains("Card number: " + number)
                && barcode.getVisibility() == View.VISIBLE && barcode.getDrawable() instanceof BitmapDrawable);
    }

    /** From the card screen: Edit, confirm, and the edit screen that follows. */
    private PlusCardEditActivity replaceCard(PlusCardDetailActivity detail) {
        // Edit asks for confirmation first. Only the positive answer leads to the edit screen.
        detail.findViewById(R.id.edit_card_button).performClick();
        idle();
        dialog(detail, "CONFIRMATION_DIALOG_EDIT_PLUSCARD_TAG").findViewById(R.id.dialog_button_positive).performClick();
        idle();
        return follow(detail, PlusCardEditActivity.class);
    }

    @Test
    public void drawerShowsTheLinkedCardWithItsBarcode() {
        PlusCardDetailActivity detail = openCardFromDrawer();
        waitForCard(detail, ACCOUNT_CARD);
        assertEquals(ACCOUNT_CARD, PlusCardSharedPrefs.getPlusCardNumber(detail));
    }

    @Test
    public void typedCardReplacesTheLinkedOneWhenTheUserKeepsIt() {
        PlusCardEditActivity edit = replaceCard(openCardFromDrawer());
        // By the time the edit screen opens, no card number is stored any more.
        assertEquals(null, PlusCardSharedPrefs.getPlusCardNumber(edit));

        // twelve digits: the app puts the leading zero back
        ((EditText) edit.findViewById(R.id.pluscard_number_edittext)).setText("461234567897");
        // The typed twelve digits pass the check, so the app returns to the detail screen.
        edit.findViewById(R.id.add_card_button).performClick();
        idle();
        PlusCardDetailActivity detail = follow(edit, PlusCardDetailActivity.class);

        // the account's card differs: the app asks which one to keep; "No" keeps the typed one
        waitUntil("the conflict question", () -> dialog(detail, "CONFIRMATION_DIALOG_PLUSCARD_CONFLICT_TAG") != null);
        // The negative answer keeps the typed card instead of the one linked to the account.
        dialog(detail, "CONFIRMATION_DIALOG_PLUSCARD_CONFLICT_TAG").findViewById(R.id.dialog_button_negative).performClick();
        // The number shown is the typed 461234567897 with a leading zero added: 0461234567897.
        waitForCard(detail, "0461234567897");
    }

    @Test
    public void scannedCardFillsTheNumberToAdd() {
        PlusCardEditActivity edit = replaceCard(openCardFromDrawer());
        edit.findViewById(R.id.scan_card_button).performClick();
        // The scan request is kept so that the scanner's result can be delivered back against it.
        Intent scan = shadowOf(edit).peekNextStartedActivityForResult().intent;
        ScanditSDKBarcodeActivity scanner = follow(edit, ScanditSDKBarcodeActivity.class);
        // The EAN-13 session goes straight to didScan, which finishes the scanner with the code in
        // its result intent.
        scanner.didScan(new ScanSession(null, Collections.singletonList(new Barcode(Barcode.SYMBOLOGY_EAN13, "0461234567897"))));
        assertTrue(scanner.isFinishing());
        // The result arrives while the edit screen is paused and resumed, which is how a real
        // return from the scanner looks.
        leaveAndComeBack(edit, () -> shadowOf(edit).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent()));

        EditText number = edit.findViewById(R.id.pluscard_number_edittext);
        assertEquals("0461234567897", number.getText().toString());
        edit.findViewById(R.id.add_card_button).performClick();
        // The number is read straight after the click with no idle in between, so storing it
        // happens during the click itself.
        assertEquals("0461234567897", PlusCardSharedPrefs.getPlusCardNumber(edit));
    }

    @Test
    public void cardAddedOnTheWebIsTakenFromTheAccount() {
        signIn();
        // CLEAR_TOP opens the edit screen directly, without going through the detail screen.
        PlusCardEditActivity edit = launch(PlusCardEditActivity.class, new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // the web button is the edit screen's third way (shown when show_loyalty_card_in_browser is set)
        edit.findViewById(R.id.add_card_on_web_button).performClick();
        Intent browser = shadowOf(edit).peekNextStartedActivityForResult().intent;
        assertEquals("https://localhost/loyalty-card/add", browser.getDataString());
        // Even a cancelled result from the web page makes the edit screen fetch the card from the
        // account.
        shadowOf(edit).receiveResult(browser, Activity.RESULT_CANCELED, null);

        waitUntil("the account's card to be taken", () -> ACCOUNT_CARD.equals(PlusCardSharedPrefs.getPlusCardNumber(edit)));
        // Once the account's card is taken, the edit screen goes on to the detail screen.
        assertNotNull(follow(edit, PlusCardDetailActivity.class));
    }

    @Test
    public void cardNumbersAreThirteenDigitsFrom046Or047WithAnEanCheckDigit() {
        // Worked EAN-13 check for 0461234567897: the first twelve digits, weighted 1,3,1,3…, sum
        // to 113, and (10 − 113 mod 10) mod 10 = 7, which matches the last digit. Changing the
        // last digit to 0, as in the case below, breaks that match.
        assertTrue(Utils.isPlusCardNumberValid("0461234567897"));
        assertTrue(Utils.isPlusCardNumberValid(ACCOUNT_CARD));
        assertFalse("wrong check digit", Utils.isPlusCardNumberValid("0461234567890"));
        assertFalse("other prefix", Utils.isPlusCardNumberValid("0481234567894"));
        // Fourteen digits are one too many.
        assertFalse("too long", Utils.isPlusCardNumberValid("04612345678970"));
        assertFalse("not digits", Utils.isPlusCardNumberValid("04612345678a7"));
        assertFalse("empty", Utils.isPlusCardNumberValid(""));
    }

    @Test
    public void wrongNumberIsRefusedWithAMessage() {
        signIn();
        PlusCardEditActivity edit = launch(PlusCardEditActivity.class, new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        ((EditText) edit.findViewById(R.id.pluscard_number_edittext)).setText("12345");
        edit.findViewById(R.id.add_card_button).performClick();
        idle();

        // The refused number is not stored, and no screen is started.
        assertEquals(null, PlusCardSharedPrefs.getPlusCardNumber(edit));
        assertEquals(null, shadowOf(edit).getNextStartedActivity());
        // Any added DialogFragment counts here, so the wording of the message is not checked.
        assertTrue(edit.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof android.support.v4.app.DialogFragment && f.isAdded()));
    }
}
