/*
 * Static factories that return preconfigured dialogs, filling the title, message and button texts
 * from string resources. The prompt factories build two-button dialogs, and three of them turn off
 * cancelling. The error factories that use getInstance produce a single OK button and stay
 * cancelable. Callers attach listeners to the returned fragment and show it themselves.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.content.Context;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.ltc.fragments.CouponDetailDialog;

public class DialogFragmentFactory {

    /**
     * Login prompt dialog with "later" and "proceed" buttons; not cancelable.
     */
    public static DelhaizeBasicDialogFragment getLoginPromptDialog(final Context context) {

        // The "later" text goes into the positive slot and "proceed" into the negative slot. A
        // listener set with setPositiveButtonOnClickListener therefore handles "later".
        final DelhaizeBasicDialogFragment dialogFragment = DelhaizeBasicDialogFragment.newInstance(context.getString(R.string.mobile___login___login), context
                .getString(R.string.mobile___login___reservation), 2, R.string.mobile___later, R.string.mobile___proceed);

        // Turns off cancelling by the back button, so the user must pick one of the two buttons.
        dialogFragment.setCancelable(false);
        return dialogFragment;
    }

    /**
     * Prompt dialog for adding a new address with "no" and "yes" buttons; not cancelable.
     */
    public static DelhaizeBasicDialogFragment getAddNewAddressPromptDialog(final Context context) {

        // The positive slot shows "no" and the negative slot shows "yes", so the positive listener
        // handles the refusal.
        final DelhaizeBasicDialogFragment dialogFragment = DelhaizeBasicDialogFragment.newInstance(context.getString(R.string.mobile___add___new___address___title), context
                .getString(R.string.mobile___add___new___address___message), 2, R.string.mobile___text___order___cancelordertext___no, R.string.mobile___text___order___cancelordertext___yes);

        dialogFragment.setCancelable(false);
        return dialogFragment;
    }

    /**
     * Prompts the user to select a timeslot, with "later" and "proceed" buttons.
     */
    public static DelhaizeBasicDialogFragment getSlotPromptDialog(final Context context) {

        // Uses the same slot order as the login prompt: positive is "later" and negative is
        // "proceed".
        final DelhaizeBasicDialogFragment dialogFragment = DelhaizeBasicDialogFragment.newInstance(context.getString(R.string.mobile___select___your___timeslot), context
                .getString(R.string.mobile___slot___advice), 2, R.string.mobile___later, R.string.mobile___proceed);

        dialogFragment.setCancelable(false);
        return dialogFragment;
    }

    /**
     * Show max dialog for one product
     */
    public static DelhaizeBasicDialogFragment getReachMaxDialog(final Context context) {

        // A null title hides the title view. With one button, the negative text id 0 is never
        // resolved.
        final DelhaizeBasicDialogFragment dialogFragment = DelhaizeBasicDialogFragment.newInstance(null, context
                .getString(R.string.mobile___product___max_order_quantity_reached), 1, R.string.mobile___ok___text, 0);

        dialogFragment.setCancelable(false);
        return dialogFragment;
    }

    /**
     * Zoom dialog for a product image
     */
    public static ZoomImageDialog getZoomImageDialog(final Context context, final String imageUrl) {

        final ZoomImageDialog dialogFragment = ZoomImageDialog.newInstance(imageUrl);

        // Unlike the prompt dialogs, this zoom dialog can be cancelled with the back button.
        dialogFragment.setCancelable(true);
        return dialogFragment;
    }

    public static DelhaizeBasicDialogFragment getErrorCreateListDuplicateName(final Context context) {
        // getInstance gives one OK button and a generic error title; cancelling stays at the
        // DialogFragment default, which is enabled.
        final DelhaizeBasicDialogFragment dialogFragment
                = DelhaizeBasicDialogFragment.getInstance(context.getString(R.string.mobile___checkout___multi___hostedorderpageerror___breadcrumb),
                context.getString(R.string.mobile___account___wishlist___wishlistalreadyexists));
        return dialogFragment;
    }

    public static DelhaizeBasicDialogFragment getErrorCreateListEmptyName(final Context context) {
        final DelhaizeBasicDialogFragment dialogFragment
                = DelhaizeBasicDialogFragment.getInstance(context.getString(R.string.mobile___checkout___multi___hostedorderpageerror___breadcrumb),
                context.getString(R.string.mobile___form___validation___entervalue));
        return dialogFragment;
    }

    public static DelhaizeBasicDialogFragment getErrorCreateListWithSpecialCharsDialog(final Context context) {
        final DelhaizeBasicDialogFragment dialogFragment
                = DelhaizeBasicDialogFragment.getInstance(context.getString(R.string.mobile___checkout___multi___hostedorderpageerror___breadcrumb),
                context.getString(R.string.mobile___account___wishlist___listillegalcaracters));
        return dialogFragment;
    }

    /**
     * Shows the same title and message as the create-list special-characters error, but through a
     * separate factory.
     */
    public static DelhaizeBasicDialogFragment getErrorRenameListWithSpecialCharsDialog(final Context context) {
        final DelhaizeBasicDialogFragment dialogFragment
                = DelhaizeBasicDialogFragment.getInstance(context.getString(R.string.mobile___checkout___multi___hostedorderpageerror___breadcrumb),
                context.getString(R.string.mobile___account___wishlist___listillegalcaracters));
        return dialogFragment;
    }

    /**
     * Uses the rename-list title instead of the generic error title used by the create-list
     * errors.
     */
    public static DelhaizeBasicDialogFragment getErrorRenameDuplicatedListDialog(final Context context) {
        final DelhaizeBasicDialogFragment dialogFragment
                = DelhaizeBasicDialogFragment.getInstance(context.getString(R.string.mobile___text___account___managelists___renamelist),
                context.getString(R.string.mobile___account___wishlist___listexistswithname));
        return dialogFragment;
    }

    public static DelhaizeBasicDialogFragment getErrorRenameEmptyListNameDialog(final Context context) {
        final DelhaizeBasicDialogFragment dialogFragment
                = DelhaizeBasicDialogFragment.getInstance(context.getString(R.string.mobile___text___account___managelists___renamelist),
                context.getString(R.string.mobile___user_list_empty_list));
        return dialogFragment;
    }

    /**
     * Positive is "proceed" and negative is the platform cancel text; unlike the prompt dialogs,
     * cancelling is left enabled.
     */
    public static DelhaizeBasicDialogFragment getErrorVATNotProcessedDialog(final Context context) {
        final DelhaizeBasicDialogFragment dialogFragment
                = DelhaizeBasicDialogFragment.newInstance(context.getString(R.string.mobile___checkout___vat_not_processed___title),
                context.getString(R.string.mobile___checkout___vat_not_processed___message), 2, R.string.mobile___proceed, android.R.string.cancel);
        return dialogFragment;
    }

    public static DelhaizeBasicDialogFragment getErrorVATNotProcessedDialogWeb(final Context context) {
        // Has no title, so only the message and the two custom button texts are shown.
        final DelhaizeBasicDialogFragment dialogFragment = DelhaizeBasicDialogFragment
                .newInstance(null,
                        context.getString(R.string.mobile___checkout___vat___validation___error___open___web___dialog___message),
                        2,
                        R.string.mobile___checkout___vat___validation___error___open___web___dialog___ok,
                        R.string.mobile___checkout___vat___validation___error___open___web___dialog___cancel);
        return dialogFragment;
    }

    public static DelhaizeBasicDialogFragment getErrorAddToListNotLoggedInDialog(final Context context) {
        // Has no title and a single OK button.
        final DelhaizeBasicDialogFragment dialog = DelhaizeBasicDialogFragment.getInstance(null, context
                .getString(R.string.mobile___text___account___managelists___notloggedin));
        return dialog;
    }

    public static CouponDetailDialog getCouponDetailDialog(final String coupon) {
        // Passes the coupon to CouponDetailDialog.newInstance and changes nothing else on the
        // dialog.
        CouponDetailDialog dialog = CouponDetailDialog.newInstance(coupon);
        return dialog;
    }

    public static DelhaizeBasicDialogFragment getErrorPDFDownloadError(final Context context) {
        // Shows the general connection-error message, with no title and one OK button.
        final DelhaizeBasicDialogFragment dialog = DelhaizeBasicDialogFragment.getInstance(null, context.getString(R.string.mobile___general_connection_error));
        return dialog;
    }

    public static DelhaizeBasicDialogFragment getErrorNoPdfViewerAvailable(final Context context) {

        // Shows two buttons, OK as positive and cancel as negative; cancelling stays enabled.
        final DelhaizeBasicDialogFragment dialogFragment = DelhaizeBasicDialogFragment.newInstance(context.getString(R.string.mobile___register___pdf___viewer___unavailable___title), context
                .getString(R.string.mobile___register___pdf___viewer___unavailable___message), 2, R.string.mobile___ok___text, R.string.mobile___text___button___cancel);
        return dialogFragment;

    }
}
