package com.jalvirix.delhaize.common.activities.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.PlusCardDetailActivity;
import com.jalvirix.delhaize.common.activities.PlusCardEditActivity;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.sharedprefs.PlusCardSharedPrefs;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.Utils;

public class PlusCardNavUtils {
    /**
     * Both browser launches share this request code, so a result handler cannot tell the add link
     * from the edit link.
     */
    public static final int RETURN_FROM_BROWSER_REQUEST_CODE = 1001;

    /**
     * Handle the user journey when My plus Card is selected:
     * <ul>
     * <li>if the user has a plus card number navigate to the my Plus Card screen (display card) </li>
     * <li>if the user has a (retrieved) loyalty card try to link it to the user </li>
     * <li>otherwise navigate to the my Plus Card edit screen </li>
     * </ul>
     *
     * @param contextActivity activity handling
     * @param deepLink        if the entry is launched from a deep link and therefore the deep link should be used for entering the next page
     */
    public static void plusCardMenuEntryJourney(Activity contextActivity, @Nullable String deepLink) {
        UserModel userModel = ((BaseDelhaizeApplication) contextActivity.getApplicationContext()).getModel(UserModel.class);
        // Order matters: a card number already on the user wins over a retrieved loyalty card, and
        // the edit screen is only the fallback.
        if (userModel.hasPlusCardNumber()) {
            if (Utils.isEmpty(deepLink)) {
                PlusCardDetailActivity.startActivityClearTop(contextActivity);
            } else {
                PlusCardDetailActivity.startActivityFromDeepLink(contextActivity, deepLink);

            }
            // Tracked as true when the card screen opens and false when the edit screen opens.
            TrackingHelper.trackMyPlusCard(contextActivity.getApplicationContext(), true);
        } else if (loyaltyCardExists(contextActivity)) {
            // This branch ignores deepLink; its tracking happens only in the fallback inside
            // saveLinkedCard.
            saveLinkedCard(contextActivity, userModel);
        } else {
            if (Utils.isEmpty(deepLink)) {
                PlusCardEditActivity.startActivityClearTop(contextActivity);
            } else {
                PlusCardEditActivity.startActivityFromDeepLink(contextActivity, deepLink);

            }
            TrackingHelper.trackMyPlusCard(contextActivity.getApplicationContext(), false);
        }
    }


    /**
     * Opens the my Plus Card screen and finishes the current activity.
     *
     * @param contextActivity the activity from which the flow is starting
     */
    public static void plusCardDetailJourney(Activity contextActivity) {
        PlusCardDetailActivity.startActivityClearTop(contextActivity);
        contextActivity.finish();
    }

    /**
     * Opens the my Plus Card edit screen and finishes the current activity.
     *
     * @param contextActivity the activity from which the flow is starting
     */
    public static void plusCardEditJourney(Activity contextActivity) {
        PlusCardEditActivity.startActivityClearTop(contextActivity);
        contextActivity.finish();
    }

    // registers the retrieved loyalty card once if it is valid, otherwise opens the edit screen
    private static void saveLinkedCard(Activity contextActivity, UserModel userModel) {
        // Only called after loyaltyCardExists returned true, so the retrieved user and bonus card
        // are non-null here.
        User user = userModel.getRetrievedUser();
        String retrievedPlusCard = user.getBonusCard();

        String normalizedPlusCard = userModel.normalisedPlusCardNumber(retrievedPlusCard);
        // The card is linked at most once: the conflict flag is set right after registering, so
        // later calls skip linking and open the edit screen. The linking path records no tracking
        // event.
        if (Utils.isPlusCardNumberValid(normalizedPlusCard)) {
            if (!PlusCardSharedPrefs.isPlusCardConflictResolved(contextActivity)) {
                PlusCardNavUtils.addPlusCardToUser(contextActivity, normalizedPlusCard);
                PlusCardSharedPrefs.setPlusCardConflictResolved(contextActivity, true);
                PlusCardDetailActivity.startActivityClearTop(contextActivity);
                return;
            }
        }
        // Reached for an invalid normalised number or once the conflict flag is already set.
        PlusCardEditActivity.startActivityClearTop(contextActivity);
        TrackingHelper.trackMyPlusCard(contextActivity.getApplicationContext(), false);
    }


    /**
     * @return true if the user has loyalty card which has been retrieved from the server, false otherwise
     */
    public static boolean loyaltyCardExists(Activity activityContext) {
        UserModel userModel = ((BaseDelhaizeApplication) activityContext.getApplication()).getModel(UserModel.class);
        // An empty bonus card string counts as no card, the same as a missing retrieved user.
        return userModel.getRetrievedUser() != null && !Utils.isEmpty(userModel.getRetrievedUser().getBonusCard());
    }

    /**
     * @return true if the user has a retrieved loyalty card whose loyalty account is linked, false otherwise
     */
    public static boolean linkedLoyaltyCardExists() {
        UserModel userModel = BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        User user = userModel.getRetrievedUser();
        // Same test as loyaltyCardExists plus the linked-account flag; uses the application
        // singleton, so no activity is needed.
        return user != null && !Utils.isEmpty(user.getBonusCard()) && user.isLoyaltyAccountLinked();
    }


    // registers loyalty card to the user
    public static void addPlusCardToUser(Activity contextActivity, String plusCardNumber) {
        UserModel userModel = ((BaseDelhaizeApplication) contextActivity.getApplication()).getModel(UserModel.class);
        // No validation or normalisation here; the only shown caller passes an already normalised,
        // validated number.
        userModel.registerPlusCardNumber(plusCardNumber);
    }

    /**
     * Opens the add loyalty card link in an external internet browser.
     *
     * @param fragment the fragment receiving the result
     */
    public static void openAddLoyaltyCardInBrowser(Fragment fragment) {
        // The URL comes from a string resource, so it follows resource configuration; the fragment
        // must be attached for getString to work.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.loyalty_card_link)));
        fragment.startActivityForResult(browser, RETURN_FROM_BROWSER_REQUEST_CODE);
    }

    /**
     * Opens the edit loyalty card link in an external internet browser.
     *
     * @param fragment the fragment receiving the result
     */
    public static void openEditLoyaltyCardInBrowser(Fragment fragment){
        // Same request code as the add link; see RETURN_FROM_BROWSER_REQUEST_CODE.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.loyalty_card_edit_link)));
        fragment.startActivityForResult(browser, RETURN_FROM_BROWSER_REQUEST_CODE);
    }

}
