/*
 * Builds and shows two DelhaizeBasicDialogFragment dialogs: a confirmation before amending an
 * order, and a warning about the order freeze time. Each method creates the dialog and wires the
 * caller's listener so that it runs before the dialog dismisses itself. It then shows the dialog
 * through the given FragmentManager under the given tag and returns it, so the caller can keep a
 * handle on it.
 */
package com.jalvirix.delhaize.common.utils;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;

public class OrderDetailsDialogHelper {

    public static DialogFragment showAmendOrderDialog(final Context context,
                                                      FragmentManager fragmentManager,
                                                      String tag,
                                                      String orderNumber,
                                                      final View.OnClickListener proceedAmendClick) {
        // add all possible messages
        StringBuilder sb = new StringBuilder();
        // Texts 1 and 2 are always added; texts 3 to 5 are appended only when their resource is
        // non-empty, so optional paragraphs can be left blank per build.
        sb.append(context.getString(R.string.mobile___text___order___amendordertext1));
        sb.append(context.getString(R.string.mobile___text___order___amendordertext2));
        if (!TextUtils.isEmpty(context.getString(R.string.mobile___text___order___amendordertext3))) {
            sb.append(context.getString(R.string.mobile___text___order___amendordertext3));
        }
        if (!TextUtils.isEmpty(context.getString(R.string.mobile___text___order___amendordertext4))) {
            sb.append(context.getString(R.string.mobile___text___order___amendordertext4));
        }
        String amendOrderText5 = context.getString(R.string.mobile___text___order___amendordertext5);
        if (!TextUtils.isEmpty(amendOrderText5)) {
            sb.append(amendOrderText5);
        }

        // prepare amend dialog here
        final DelhaizeBasicDialogFragment dialog = DelhaizeBasicDialogFragment.newInstance(
                context.getString(R.string.mobile___text___order___amendordertext___title),
                Html.fromHtml(sb.toString()).toString(),
                2,
                android.R.string.cancel,
                R.string.mobile___text___order___amendordertext___proceed);
        // The proceed callback is attached through the negative-button setter and runs before
        // dismiss, so the caller's handler is invoked while the dialog is still attached.
        dialog.setNegativeButtonOnClickListener(v -> {
            proceedAmendClick.onClick(v);
            dialog.dismiss();
        });
        // show dialog
        dialog.show(fragmentManager, tag);

        // track dialog appeared here
        TrackingHelper.trackAmendOrderDialog(context, false, orderNumber);

        return dialog;
    }

    public static DialogFragment showFreezeTimeDialog(final Context context,
                                                      final FragmentManager fragmentManager,
                                                      final View.OnClickListener positiveClick,
                                                      final String tag) {
        String msg = context.getString(R.string.mobile___text___order___freeze___time___warning);
        // The dialog has no title, one button labelled with the platform OK string, and 0 for the
        // second label.
        final DelhaizeBasicDialogFragment freezeDialog = DelhaizeBasicDialogFragment.newInstance(
                null,
                msg,
                1,
                android.R.string.ok, 0);
        // The caller's callback runs first, then the dialog dismisses itself.
        freezeDialog.setPositiveButtonOnClickListener(v -> {
            positiveClick.onClick(v);
            freezeDialog.dismiss();
        });
        freezeDialog.show(fragmentManager, tag);
        return freezeDialog;
    }
}
