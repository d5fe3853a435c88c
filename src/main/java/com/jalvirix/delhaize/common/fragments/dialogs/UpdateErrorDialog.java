/*
 * Shows an update error dialog with retry and close buttons and forwards the choice to the host
 * activity. onAttach requires the activity to implement OnUpdateErrorDialogListener, and onDetach
 * clears the reference. Both buttons share one click listener that calls the matching callback and
 * then dismisses the dialog.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

public class UpdateErrorDialog extends SherlockDialogFragment {

    private OnUpdateErrorDialogListener mListener;

    /**
     * Callbacks and dismissal happen only while a listener is attached; with mListener null a
     * click does nothing.
     */
    private final View.OnClickListener actionsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                if (view.getId() == R.id.dialog_button_retry) {
                    mListener.onRetryClick();
                } else if (view.getId() == R.id.dialog_button_negative) {
                    mListener.onCloseUpdateErrorDialog();
                }
                dismiss();
            }
        }
    };

    public interface OnUpdateErrorDialogListener {
        public void onRetryClick();

        public void onCloseUpdateErrorDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(createDialogView());
        return builder.create();
    }

    private View createDialogView() {
        View view = View.inflate(getActivity(), R.layout.dialog_fragment_update_error, null);
        View retryButton = view.findViewById(R.id.dialog_button_retry);
        View closeButton = view.findViewById(R.id.dialog_button_negative);
        retryButton.setOnClickListener(actionsClickListener);
        closeButton.setOnClickListener(actionsClickListener);
        BaseDelhaizeApplication.getInstance().getFontManager().setFont(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails at attach time with a message naming
        // the activity class.
        try {
            mListener = (OnUpdateErrorDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement OnUpdateErrorDialogListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared before detaching so the dialog keeps no reference to the detached activity and
        // later clicks call nothing.
        mListener = null;
        super.onDetach();
    }
}
