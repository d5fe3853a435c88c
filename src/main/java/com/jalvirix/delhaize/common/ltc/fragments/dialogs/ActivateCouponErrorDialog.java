/*
 * Shows a one-button error dialog built from a shared two-button layout. newInstance stores the
 * optional message in the fragment arguments, and onCreateDialog wraps the view from
 * createDialogView in an AlertDialog. The OK button dismisses the dialog. Because the message
 * lives in the arguments, it survives the framework recreating the fragment.
 */
package com.jalvirix.delhaize.common.ltc.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

/**
 * Tells the user that a coupon could not be activated. Without a message of its own it shows the
 * general connection error text.
 */
public class ActivateCouponErrorDialog extends DialogFragment implements View.OnClickListener {

    private static final String ARG_MESSAGE = "message";

    public static DialogFragment newInstance() {
        return newInstance(null);
    }

    public static DialogFragment newInstance(String message) {
        DialogFragment newDialog = new ActivateCouponErrorDialog();
        Bundle args = new Bundle();
        // A null message is stored as well, so getString later returns null and the connection
        // error text is shown.
        args.putString(ARG_MESSAGE, message);
        newDialog.setArguments(args);
        return newDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(createDialogView());
        return builder.create();
    }

    private View createDialogView() {
        View view = View.inflate(getActivity(), R.layout.two_button_dialog, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.mobile___ltc___activate);

        // Both factory methods set arguments. The null check covers an instance created through
        // the implicit no-argument constructor.
        String message = getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null;
        TextView messageView = (TextView) view.findViewById(R.id.dialog_message);
        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setText(R.string.mobile___android___connection___error);
        }

        TextView okButton = (TextView) view.findViewById(R.id.dialog_button_positive);
        okButton.setText(R.string.mobile___ok___text);
        // The fragment itself is the click listener, and onClick dismisses without checking which
        // view was clicked.
        okButton.setOnClickListener(this);

        // One button only.
        view.findViewById(R.id.dialog_button_negative).setVisibility(View.GONE);
        // The separator is hidden along with the negative button so only the positive button is
        // left. Fonts are applied afterwards to the whole inflated tree, and the cast requires the
        // application object to be a BaseDelhaizeApplication.
        view.findViewById(R.id.buttons_line_separator).setVisibility(View.GONE);

        ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager().setFont(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
