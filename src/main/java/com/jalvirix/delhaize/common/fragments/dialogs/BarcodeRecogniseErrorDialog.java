/*
 * Builds a two-button alert from a shared layout and forwards the chosen button to the host
 * activity. The host becomes the listener in onAttach and is dropped in onDetach. One click
 * listener serves both buttons and tells them apart by view id. It dismisses the dialog after a
 * click whether or not a listener is attached.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

/**
 * Tells the user that no product was found for the scanned barcode and lets the host activity
 * scan again or close the scanner.
 */
public class BarcodeRecogniseErrorDialog extends DialogFragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is only non-null while attached.
     */
    private OnBarcodeRecogniseErrorListener mListener;

    private final View.OnClickListener actionsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                if (view.getId() == R.id.dialog_button_positive) {
                    mListener.onRetryBarcodeRecogniseClick();
                } else if (view.getId() == R.id.dialog_button_negative) {
                    mListener.onCloseBarcodeRecogniseErrorDialog();
                }
            }
            // Dismissed on every click, including when no callback ran.
            dismiss();
        }
    };

    public interface OnBarcodeRecogniseErrorListener {
        void onRetryBarcodeRecogniseClick();

        void onCloseBarcodeRecogniseErrorDialog();
    }

    public static DialogFragment newInstance() {
        BarcodeRecogniseErrorDialog dialog = new BarcodeRecogniseErrorDialog();
        // Only the two buttons close it, so the scanner is always either restarted or closed.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Title, message and buttons all live in the custom view rather than in the builder's own
        // fields.
        builder.setView(createDialogView());
        return builder.create();
    }

    private View createDialogView() {
        View view = View.inflate(getActivity(), R.layout.two_button_dialog, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.mobile___barcodescanner___error___title);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(R.string.mobile___barcodescanner___noproductmessage);

        TextView retryButton = (TextView) view.findViewById(R.id.dialog_button_positive);
        retryButton.setText(R.string.mobile___btn_retry);
        retryButton.setOnClickListener(actionsClickListener);

        TextView closeButton = (TextView) view.findViewById(R.id.dialog_button_negative);
        closeButton.setText(R.string.mobile___text___button___cancel);
        // Visibility is set here so this dialog shows both buttons.
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(actionsClickListener);

        BaseDelhaizeApplication.getInstance().getFontManager().setFont(view);
        return view;
    }

    /**
     * The host activity must implement OnBarcodeRecogniseErrorListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails right away with a message naming
            // its class, rather than at the first click.
            mListener = (OnBarcodeRecogniseErrorListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement OnBarcodeRecogniseErrorListener");
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }
}
