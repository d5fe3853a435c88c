/*
 * Shows an alert dialog built from a custom layout, with an optional title, a scrollable message,
 * a positive button and an optional negative button. The factory methods put all text and the
 * button count into the arguments, and onCreateDialog reads them back. The click and dismiss
 * listeners are kept only in fields set through the setters; setRetainInstance keeps those fields
 * across configuration changes. A button with no custom listener dismisses the dialog and calls
 * the exit-checkout listener, if one is set.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.listeners.ExitFromCheckoutListener;

/**
 * Basic dialog fragment showing an optional title, a message and one or two buttons.
 */
public class DelhaizeBasicDialogFragment extends DialogFragment implements OnClickListener {

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_MESSAGE = "arg_message";
    private static final String ARG_NUMBER_OF_BUTTONS = "num_of_buttons";
    private static final String ARG_POSITIVE_BUTTON_TEXT = "positive_button_text";
    private static final String ARG_NEGATIVE_BUTTON_TEXT = "negative_button_text";
    /**
     * These listeners are not part of the arguments. They survive rotation only because the
     * instance is retained, and they must be set before onCreateDialog runs to affect the buttons.
     */
    private OnDismissListener onDismissListener;
    private View.OnClickListener positiveOnClickListener;
    private View.OnClickListener negativeOnClickListener;
    private ExitFromCheckoutListener exitCheckoutListener;

    /**
     * To use default positive button string ("OK") use this factory. This will set number of buttons to 1.
     *
     * @deprecated use {@link #newInstance(java.lang.String, java.lang.String, int, int, int)} to explicitly define
     * number of buttons
     */
    @Deprecated
    public static DelhaizeBasicDialogFragment getInstance(String title, String message) {
        // Fixes the count at one button, so the cancel text passed here is never shown.
        return newInstance(title, message, 1, android.R.string.ok, android.R.string.cancel);
    }

    /**
     * Use this factory if you need to create a dialog with the default "OK" and "Cancel" strings.
     *
     * @deprecated use {@link #newInstance(java.lang.String, java.lang.String, int, int, int)} to explicitly define
     * number of buttons
     */
    @Deprecated
    public static DelhaizeBasicDialogFragment getInstance(String title, String message, int numberOfButtons) {
        return newInstance(title, message, numberOfButtons, android.R.string.ok, android.R.string.cancel);
    }

    /**
     * Use this factory if you need to create a two button dialog with non default positive and negative strings.
     */
    @Deprecated
    public static DelhaizeBasicDialogFragment newInstance(String title, String message, int numberOfButtons, int positiveButtonText, int negativeButtonText) {
        // Both button texts must be string resource ids. The negative text is resolved only when
        // numberOfButtons is greater than 1, so 0 is acceptable for a one-button dialog.
        DelhaizeBasicDialogFragment frag = new DelhaizeBasicDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_NUMBER_OF_BUTTONS, numberOfButtons);
        args.putInt(ARG_POSITIVE_BUTTON_TEXT, positiveButtonText);
        args.putInt(ARG_NEGATIVE_BUTTON_TEXT, negativeButtonText);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and the listener fields with it, when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Bundle args = getArguments();
        String title = args.getString(ARG_TITLE);
        String message = args.getString(ARG_MESSAGE);
        int numberOfButtons = args.getInt(ARG_NUMBER_OF_BUTTONS);
        int positiveButtonText = args.getInt(ARG_POSITIVE_BUTTON_TEXT);
        int negativeButtonText = args.getInt(ARG_NEGATIVE_BUTTON_TEXT);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = View.inflate(getActivity(), R.layout.two_button_dialog, null);
        TextView titleTv = (TextView) view.findViewById(R.id.dialog_title);
        // A null title hides the title view, which gives a message-only dialog.
        if (title == null) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }

        TextView messageText = (TextView) view.findViewById(R.id.dialog_message);
        // Scrolling movement lets a long message scroll inside its TextView.
        messageText.setMovementMethod(new ScrollingMovementMethod());
        messageText.setText(message);

        TextView mPosBtn = (TextView) view.findViewById(R.id.dialog_button_positive);
        mPosBtn.setText(getString(positiveButtonText));
        // A custom listener replaces this fragment as the handler. That button then does not
        // dismiss the dialog or call the exit-checkout listener unless the custom listener does
        // so.
        if (positiveOnClickListener != null) {
            mPosBtn.setOnClickListener(positiveOnClickListener); // setting a listener by another instance
        } else {
            mPosBtn.setOnClickListener(this);
        }

        TextView cancelButton = (TextView) view.findViewById(R.id.dialog_button_negative);
        // For example, 2 shows the negative button with its text, while 1 or 0 hides both the
        // button and the separator line.
        if (numberOfButtons > 1) {
            cancelButton.setText(getString(negativeButtonText));
            cancelButton.setVisibility(View.VISIBLE);
            if (negativeOnClickListener != null) {
                cancelButton.setOnClickListener(negativeOnClickListener); // setting a listener by another instance
            } else {
                cancelButton.setOnClickListener(this);
            }
        } else {
            view.findViewById(R.id.buttons_line_separator).setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }

        builder.setView(view);
        BaseDelhaizeApplication mba = (BaseDelhaizeApplication) getActivity().getApplicationContext();
        mba.getFontManager().setFont(view);
        Dialog dialog = builder.create();
        // Removes the platform title area, because the title is drawn by the custom layout.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the dialog does not cancel it; only setCancelable(false) stops
        // cancellation by the back button.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setPositiveButtonOnClickListener(OnClickListener onClickListener) {
        positiveOnClickListener = onClickListener;
    }

    public void setOnDismissClickListener(DialogInterface.OnDismissListener onDismissClickListener) {
        onDismissListener = onDismissClickListener;
    }

    public void setNegativeButtonOnClickListener(OnClickListener onClickListener) {
        negativeOnClickListener = onClickListener;
    }

    public void setExitFromCheckoutListener(ExitFromCheckoutListener exitFromCheckoutListener) {
        exitCheckoutListener = exitFromCheckoutListener;
    }

    /**
     * Handles both buttons when they have no custom listener, so the negative button also triggers
     * the exit-checkout callback.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        if (exitCheckoutListener != null) {
            exitCheckoutListener.exitFromCheckoutListener();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The caller's callback runs before the superclass handles the dismissal.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
