package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

/**
 * Two-button dialog with a custom layout. The result is reported to a listener together with a tag
 * that identifies the dialog.
 */
public class ConfirmationDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface OnConfirmationDialogListener {

        /**
         * Notify the selection of the positive button.
         * @param confirmationDialogTag
         *            to identify the dialog
         */
        void onPositiveConfirmationSelected(final String confirmationDialogTag);

        /**
         * Notify the selection of the negative button.
         * @param confirmationDialogTag
         *            to identify the dialog
         */
        void onCancelConfirmationSelected(final String confirmationDialogTag);
    }

    private OnConfirmationDialogListener mConfirmationDialogListener;

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_POSITIVE_BUTTON_TEXT = "ARG_POSITIVE_BUTTON_TEXT";
    private static final String ARG_NEGATIVE_BUTTON_TEXT = "ARG_NEGATIVE_BUTTON_TEXT";
    private static final String ARG_CONFIRMATION_DIALOG_TAG = "ARG_CONFIRMATION_DIALOG_TAG";

    /**
     * Create a new instance of {@code ConfirmationDialogFragment} with title,
     * message, and buttons texts.
     * @param title
     *            title to display in the dialog header. Can be null to hide
     *            the header
     * @param message
     *            A sentence to be displayed in the body
     * @param positiveButtonText
     *            Text for the positive button
     * @param negativeButtonText
     *            Text for negative button
     * @param confirmationDialogTag
     *            to identify the dialog
     */
    public static ConfirmationDialogFragment newInstance(final String title,
            final String message, final String positiveButtonText,
            final String negativeButtonText, final String confirmationDialogTag) {
        final ConfirmationDialogFragment frag = new ConfirmationDialogFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE_BUTTON_TEXT, positiveButtonText);
        args.putString(ARG_NEGATIVE_BUTTON_TEXT, negativeButtonText);
        args.putString(ARG_CONFIRMATION_DIALOG_TAG, confirmationDialogTag);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Instantiate the arguments.
        final Bundle args = getArguments();
        // Arguments must be present; only newInstance sets them. Building the fragment any other
        // way makes this line throw NullPointerException.
        final String title = args.getString(ARG_TITLE);
        final String message = args.getString(ARG_MESSAGE);
        final String positiveButtonText = args
                .getString(ARG_POSITIVE_BUTTON_TEXT);
        final String negativeButtonText = args
                .getString(ARG_NEGATIVE_BUTTON_TEXT);

        // Use the Builder class for convenient dialog construction.
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());

        // Create the dialog view.
        final View view = View.inflate(getActivity(),
                R.layout.two_button_dialog, null);

        // Title.
        final TextView titleView = (TextView) view
                .findViewById(R.id.dialog_title);
        // Only null hides the header; an empty string leaves it visible and empty.
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        // Message.
        final TextView messageView = (TextView) view
                .findViewById(R.id.dialog_message);
        messageView.setText(message);

        // Button positive.
        final TextView positiveButton = (TextView) view
                .findViewById(R.id.dialog_button_positive);
        positiveButton.setText(positiveButtonText);
        positiveButton.setOnClickListener(this);

        // Button negative.
        final TextView cancelButton = (TextView) view
                .findViewById(R.id.dialog_button_negative);
        cancelButton.setText(negativeButtonText);
        cancelButton.setOnClickListener(this);

        // Set the dialog view.
        builder.setView(view);

        // Set the font.
        final BaseDelhaizeApplication app = (BaseDelhaizeApplication) getActivity()
                .getApplicationContext();
        app.getFontManager().setFont(view);

        final Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the dialog. The back key can still cancel it, and then
        // neither listener method is called.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // If the listener is not set, we try to set it with the activity.
        if (mConfirmationDialogListener == null) {
            // This makes sure that the host activity has implemented the
            // callback interface.
            try {
                mConfirmationDialogListener = (OnConfirmationDialogListener) activity;
            } catch (final ClassCastException e) {
                // Rethrown with a message naming the host activity, so the failure shows which
                // class is missing the interface.
                throw new ClassCastException(activity.getClass()
                        .getSimpleName()
                        + " must implement OnConfirmDialogFragment or you should set the listener");
            }
        }
    }

    /**
     * Set the confirmation dialog listener.
     * @param confirmDialogListener
     *            listener to set
     */
    public void setConfirmationDialogListener(
            @NonNull final OnConfirmationDialogListener confirmDialogListener) {
        mConfirmationDialogListener = confirmDialogListener;
    }

    @Override
    public void onDetach() {
        // Cleared so the dialog holds no reference to the host after detaching. A listener given
        // through the setter is lost too, and the next onAttach falls back to the activity.
        mConfirmationDialogListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(final View v) {
        // The dialog is dismissed before the listener is notified. The tag is still readable
        // afterwards because it comes from the arguments.
        dismiss();

        final String confirmationDialogTag = getConfirmationDialogTag();
        // A click on any other view only dismisses.
        if (v.getId() == R.id.dialog_button_positive) {

            if (mConfirmationDialogListener != null) {
                mConfirmationDialogListener
                        .onPositiveConfirmationSelected(confirmationDialogTag);
            }

        } else if (v.getId() == R.id.dialog_button_negative) {

            if (mConfirmationDialogListener != null) {
                mConfirmationDialogListener
                        .onCancelConfirmationSelected(confirmationDialogTag);
            }
        }
    }

    /**
     * Get the tag associated to the confirmation dialog. Can be used to
     * identify the confirmation dialog
     */
    public String getConfirmationDialogTag() {
        final Bundle args = getArguments();
        // Returns null when no tag was passed to newInstance.
        return args.getString(ARG_CONFIRMATION_DIALOG_TAG);
    }
}
