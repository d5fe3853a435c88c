/*
 * Exercises the coupon list reached from the drawer in three ways. An anonymous activation detours
 * through login and then completes. The filter dialog narrows the list and clears it again. An
 * activation is refused while the backend reports the loyalty service down. Every test opens the
 * list through openCoupons and taps through activateFirst, and the outcome is checked on the
 * screen and against the backend's record of activated coupons.
 */
package com.jalvirix.delhaize.common.jobs.cards;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;
import com.jalvirix.delhaize.common.ltc.activities.LoadToCardActivity;
import com.jalvirix.delhaize.common.navtree.AppMenu;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The load-to-card coupons, browsed anonymously, filtered, and activated after logging in. */
public class LoadToCardTest extends CardsCase {

    private LoadToCardActivity openCoupons(HomeActivity home) {
        tapDrawer(home, AppMenu.MainMenu.LOADTOCARD);
        LoadToCardActivity coupons = follow(home, LoadToCardActivity.class);
        // Waiting for both the count text and one coupon title makes sure the list has finished
        // loading before any tap.
        waitUntil("the stand-in's three coupons", () -> texts(screen(coupons)).containsAll(List.of("3 coupons", "2 EUR off coffee")));
        return coupons;
    }

    private static void activateFirst(LoadToCardActivity coupons) {
        // Only shown buttons count, because the view tree can also hold hidden activate buttons.
        // get() fails the test if none is visible.
        views(screen(coupons), R.id.coupon_list_item_activatecoupon_button).stream().filter(View::isShown).findFirst().get().performClick();
        idle();
    }

    @Test
    public void anonymousUserLogsInAndTheCouponIsActivated() {
        LoadToCardActivity coupons = openCoupons(startAtHome());
        activateFirst(coupons);

        // The start is peeked rather than taken, which leaves it for follow below. The intent is
        // kept so the login result can be replayed against it.
        Intent toLogin = shadowOf(coupons).peekNextStartedActivityForResult().intent;
        assertTrue(toLogin.getBooleanExtra(LoginActivity.EXTRA_LAUNCHED_FROM_LOADTOCARD, false));
        LoginActivity login = follow(coupons, LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_login_email_edit_txt)).setText(ANNA);
        ((EditText) login.findViewById(R.id.user_login_password_edit_txt)).setText("Secret123");
        login.findViewById(R.id.user_login_btn).performClick();
        // The login message has to be acknowledged with its positive button before the result code
        // is checked.
        waitUntil("the login message", () -> dialog(login, "dialog_message_ok") != null);
        dialog(login, "dialog_message_ok").findViewById(R.id.dialog_button_positive).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The result is delivered while the coupon screen is paused and resumed, as on a real
        // return from login. The pending activation then runs for the signed-in user.
        leaveAndComeBack(coupons, () -> shadowOf(coupons).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent()));
        // C100 is the coffee coupon, which is the first visible one that activateFirst tapped.
        waitUntil("the coffee coupon to be activated", () -> backend.Main.activatedCoupons(ANNA).contains("C100"));
        // Two added-to-card buttons are expected: the one just activated plus C101, which the last
        // test shows was already active for this user.
        waitUntil("the list to show it", () -> views(screen(coupons), R.id.coupon_list_item_addedtocard_button).stream()
                .filter(View::isShown).count() == 2);
    }

    @Test
    public void filterNarrowsTheListToTheActivatedCoupon() {
        LoadToCardActivity coupons = openCoupons(signIn());
        coupons.findViewById(R.id.filter_button).performClick();
        idle();
        Dialog filter = dialog(coupons, "CouponFilterDialog");
        // The non-activated filter leaves one coupon, and the count text changes with it.
        filter.findViewById(R.id.coupon_filter_non_activated).performClick();
        idle();
        assertTrue(texts(screen(coupons)).containsAll(List.of("1 coupons", "50 points on fruit")));
        assertFalse(texts(screen(coupons)).contains("2 EUR off coffee"));

        filter.findViewById(R.id.coupon_filter_clear_all).performClick();
        idle();
        assertTrue(texts(screen(coupons)).containsAll(List.of("3 coupons", "2 EUR off coffee")));
    }

    @Test
    public void loyaltyServiceDownShowsTheActivationError() {
        LoadToCardActivity coupons = openCoupons(signIn());
        // The flag is set only after the list has loaded, so only the activation call meets the
        // outage.
        backend.Main.setStatus(Map.of("loyaltyDown", true));
        activateFirst(coupons);

        waitUntil("the activation error", () -> dialog(coupons, "ACTIVATE_COUPON_ERROR_DIALOG_FRAGMENT_TAG") != null);
        // Only the coupon that was active beforehand is recorded, so the failed activation added
        // nothing.
        assertEquals(List.of("C101"), backend.Main.activatedCoupons(ANNA));
    }
}
