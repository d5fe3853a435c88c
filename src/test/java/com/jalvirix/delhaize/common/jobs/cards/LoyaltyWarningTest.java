package com.jalvirix.delhaize.common.jobs.cards;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Continuing anonymously after adding a members-only promotion warns the user to link a loyalty card, at most
 * once an hour.
 */
public class LoyaltyWarningTest extends CardsCase {

    private static final String TAG = "warning_loyalty_card_dialog_tag";

    /**
     * A tap on the gouda (members-only promotion) of the home screen's promotions strip, and "continue without
     * logging in" on the login prompt that follows.
     */
    private static void addGouda(HomeActivity home) {
        RecyclerView strip = home.findViewById(R.id.product_horizontal_list_view);
        waitUntil("the promotions strip", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() >= 3);
        views(strip, R.id.home_page_product_img).get(1).performClick();
        waitUntil("the login prompt", () -> dialog(home, "DelhaizeBasicDialogFragment") != null);
        dialog(home, "DelhaizeBasicDialogFragment").findViewById(R.id.dialog_button_positive).performClick();
        idle();
    }

    @Test
    public void anonymousAddOfAMembersPromotionWarnsOnceAnHour() {
        backend.Main.memberPromotion("P2002");
        HomeActivity home = startAtHome();
        addGouda(home);

        waitUntil("the loyalty warning", () -> dialog(home, TAG) != null);
        dialog(home, TAG).findViewById(R.id.warning_loyalty_manage_button).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://localhost/loyalty-card/manage", browser.getDataString());

        dialog(home, TAG).findViewById(R.id.warning_loyalty_close_button).performClick();
        idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag(TAG));

        // a second add within the hour: no warning
        addGouda(home);
        assertNull(home.getSupportFragmentManager().findFragmentByTag(TAG));
    }
}
