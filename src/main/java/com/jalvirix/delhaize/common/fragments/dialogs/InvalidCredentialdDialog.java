/*
 * Shows a dialog for rejected credentials with three buttons: retry, retrieve password and close.
 * onCreateDialog wraps the view from createDialogView in an AlertDialog, and createDialogView
 * binds one shared click listener to the three buttons and applies the application's fonts to the
 * layout. The click listener picks a callback by view id, calls it on the listener registered
 * through setOnInvalidDialogListener, and then dismisses. Register the listener before the user
 * can tap, because a tap with no listener does nothing.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

public class InvalidCredentialdDialog extends SherlockDialogFragment {

    private View mRetryButton, mRetrievePwdButton, mCloseButton;

    private OnIvalidCredentialDialogListener mListener;

    public interface OnIvalidCredentialDialogListener {

        void onCloseInvalidCredentialDialog();

        void onRetryClick();

        void onRetrievePasswordClick();
    }

    /**
     * All three buttons share this listener, and the clicked view's id chooses the callback.
     * dismiss() sits inside the null check, so with no listener registered a tap leaves the dialog
     * open.
     */
    private final View.OnClickListener actionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                if (v.getId() == R.id.dialog_button_retry) {
                    mListener.onRetryClick();
                } else if (v.getId() == R.id.dialog_button_retrieve) {
                    mListener.onRetrievePasswordClick();
                } else if (v.getId() == R.id.dialog_button_negative) {
                    mListener.onCloseInvalidCredentialDialog();
                }
                dismiss();
            }
        }
    };

    /**
     * The framework needs this public no-argument constructor to recreate the fragment after a
     * configuration change.
     */
    public InvalidCredentialdDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(createDialogView());
        return alertDialogBuilder.create();
    }

    private View createDialogView() {
        final View inflate = View.inflate(getActivity(), R.layout.dialog_fragment_invalid_credentials, null);

        mRetryButton = inflate.findViewById(R.id.dialog_button_retry);
        mRetrievePwdButton = inflate.findViewById(R.id.dialog_button_retrieve);
        mCloseButton = inflate.findViewById(R.id.dialog_button_negative);

        mRetryButton.setOnClickListener(actionsClickListener);
        mRetrievePwdButton.setOnClickListener(actionsClickListener);
        mCloseButton.setOnClickListener(actionsClickListener);

        ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager().setFont(inflate);

        return inflate;
    }

    // ****************************************************************************************************
    // LISTENERS
    // ****************************************************************************************************

    public void setOnInvalidDialogListener(OnIvalidCredentialDialogListener listener) {
        // Replaces any earlier listener. Passing null makes all three buttons inert.
        mListener = listener;
    }

}
