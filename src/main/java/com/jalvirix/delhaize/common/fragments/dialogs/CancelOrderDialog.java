/*
 * Shows a yes/no alert that asks whether to cancel an order, with the title and message read from
 * the fragment arguments under DIALOG_TITLE and DIALOG_MESSAGE. Yes calls the listener with true
 * and No with false. The alert buttons dismiss the dialog either way. The listener is held only in
 * a field, so a recreated dialog reports nothing until it is set again.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.jalvirix.delhaize.common.R;

public class CancelOrderDialog extends SherlockDialogFragment {

    public interface OnConfirmationClickListener {
        void onConfirmationClick(boolean isConfirmed);
    }

    public static final String DIALOG_TITLE = "dialog_title";
    public static final String DIALOG_MESSAGE = "dialog_message";

    /**
     * The empty defaults apply only when there are no arguments; a bundle without a key gives
     * null, which replaces the default.
     */
    private OnConfirmationClickListener mListener = null;
    private String mTitle = "";
    private String mMessage = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final Bundle args = getArguments();
        if (args != null) {
            mTitle = args.getString(DIALOG_TITLE);
            mMessage = args.getString(DIALOG_MESSAGE);
        }

        builder.setTitle(mTitle);
        builder.setMessage(mMessage);

        builder.setPositiveButton(R.string.mobile___text___order___cancelordertext___yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A null listener makes both buttons only close the dialog.
                        if (mListener != null)
                            mListener.onConfirmationClick(true);
                    }
                });
        builder.setNegativeButton(R.string.mobile___text___order___cancelordertext___no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mListener != null)
                            mListener.onConfirmationClick(false);
                    }
                });

        return builder.create();
    }

    /**
     * Set after creation and not saved, so it has to be set again whenever the fragment is
     * recreated.
     */
    public void setConfirmationListener(OnConfirmationClickListener l) {
        mListener = l;
    }

}
