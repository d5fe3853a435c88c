package com.jalvirix.delhaize.common.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.PlusCardNavUtils;
import com.jalvirix.delhaize.common.fragments.dialogs.WarningLoyaltyCardDialog;
import com.jalvirix.delhaize.common.listeners.Callback;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.utils.ProductUtils;

/**
 * Shows the loyalty card warning dialog only while the should-show flag is set, and at most once
 * an hour. onAttach must run before showPopupIfNeeded, which uses the attached activity.
 */
public class ManageLoyaltyCardController {

    public static final String PREFERENCES_NAME = "be.delhaizeloyalty_dialog_timeout";
    public static final String SHOULD_SHOW_POPUP_KEY = "be.delhaizeshould_show_popup_key";
    private static final String PREVIOUS_OPENING_TIME_KEY = "be.delhaizetimeout_key";
    /**
     * 1000 * 60 * 60 = 3,600,000 ms. This fits in int arithmetic and is the minimum gap between
     * showings.
     */
    private static final long MILLS_IN_HOUR = 1000 * 60 * 60;
    private FragmentActivity activity;
    private WarningLoyaltyCardDialog.OnButtonsClickListener dialogListener;
    private Callback onManagedCallback;


    /**
     * Attach activity
     *
     * @param activity the activity used to show the dialog
     */
    public void onAttach(FragmentActivity activity) {
        this.activity = activity;
        // Reattaches the listener to a dialog already held by the fragment manager, for example
        // after a configuration change, so its buttons reach this instance.
        init(activity);
    }

    /**
     * Check if Dialog was displayed less than an hour ago. If it was not displayed or was displayed more than an hour ago, then show Dialog.
     *
     * @param onActionCompleted {@link Callback} constant called when the user performs an action.
     */
    public void showPopupIfNeeded(Callback onActionCompleted) {

        this.onManagedCallback = onActionCompleted;

        SharedPreferences prefs = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        boolean shouldShowPopup = prefs.getBoolean(SHOULD_SHOW_POPUP_KEY, false);
        // The flag defaults to false, so with no stored flag the callback runs at once.
        if (!shouldShowPopup) {
            if (onActionCompleted != null) {
                onActionCompleted.call();
            }
        } else {
            // The time defaults to 0, so a dialog never shown before always passes the hour check.
            long previousTime = prefs.getLong(PREVIOUS_OPENING_TIME_KEY, 0);
            boolean shouldShowDialog = (System.currentTimeMillis() - previousTime) >= MILLS_IN_HOUR;

            // Inside the hour, neither the dialog nor the callback runs.
            if (shouldShowDialog) {
                DialogFragment dialogFragment = WarningLoyaltyCardDialog.newInstance(dialogListener);
                dialogFragment.show(activity.getSupportFragmentManager(), "warning_loyalty_card_dialog_tag");
            }
        }
    }

    /**
     * Update flag if Promotion dialog should be shown and save change to preferences (Store, Promotion Dialog SharedPreferences)
     *
     * @param product  {@link Product}
     * @param context  Context
     */
    public void updateShouldShowPopupFlag(Product product, Context context) {
        SharedPreferences promotionPreferences = context.getSharedPreferences(ManageLoyaltyCardController.PREFERENCES_NAME, Context.MODE_PRIVATE);

        boolean shouldShowPopup = ProductUtils.isPromoForMembers(product.getPotentialPromotions());

        UserModel userModel = BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        boolean isUserLoggedIn = userModel.isLoggedIn();
        if (isUserLoggedIn) {
            // For a logged-in user with a linked card the flag is always false. Otherwise it
            // follows the members-only promotion check alone.
            shouldShowPopup &= !PlusCardNavUtils.linkedLoyaltyCardExists();
        }
        // apply writes in the background, so the stored value may lag briefly.
        promotionPreferences.edit().putBoolean(SHOULD_SHOW_POPUP_KEY, shouldShowPopup).apply();
    }

    /**
     * Detach activity.
     */
    public void onDetach() {
        activity = null;
    }

    /**
     * Initialize listener.
     *
     * @param activity the activity whose fragment manager holds the dialog
     */
    private void init(FragmentActivity activity) {

        // User action onManageClick event listener
        dialogListener = new WarningLoyaltyCardDialog.OnButtonsClickListener() {
            @Override
            public void onManageClick() {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.manage_loyalty_card_url)));
                activity.startActivity(browserIntent);
            }

            @Override
            public void onCloseClick() {
                // Closing records the time and clears the flag, so the dialog stays hidden until
                // the flag is set again and an hour has passed.
                updateTimeout();

                if (onManagedCallback != null) {
                    onManagedCallback.call();
                }

            }
        };

        // Get a handle to the fragment and update the listener
        WarningLoyaltyCardDialog dialogFragment = (WarningLoyaltyCardDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("warning_loyalty_card_dialog_tag");
        if (dialogFragment != null) {
            dialogFragment.setOnButtonsClickListener(dialogListener);
        }
    }

    /**
     * Save current time as the current popup's launch time for one hour timeout check
     */
    private void updateTimeout() {
        // With no activity attached nothing is saved, so the flag and the old time stay as they
        // were.
        if (activity != null) {
            Log.d(ManageLoyaltyCardController.class.getSimpleName(), "timeout updated");
            SharedPreferences prefs = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            prefs.edit()
                    .putLong(PREVIOUS_OPENING_TIME_KEY, System.currentTimeMillis())
                    .putBoolean(SHOULD_SHOW_POPUP_KEY, false)
                    .apply();
        }
    }
}
