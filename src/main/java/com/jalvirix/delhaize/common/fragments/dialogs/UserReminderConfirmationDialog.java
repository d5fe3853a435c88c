/*
 * Shows a confirmation dialog from a custom layout, with its title and message taken from the
 * fragment arguments stored under DIALOG_TITLE and DIALOG_MESSAGE. Both buttons are wired to this
 * fragment's onClick. That method tells the registered OnDialogClickListener true for ok or false
 * for cancel, then dismisses the dialog. The listener is supplied through
 * setOnDialogClickListener.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

public class UserReminderConfirmationDialog extends SherlockDialogFragment implements View.OnClickListener {

    /**
     * These are the argument keys that onCreateDialog reads. The caller puts the title and message
     * strings under them before the dialog is shown.
     */
    public static final String DIALOG_TITLE = "dialog_title";
    public static final String DIALOG_MESSAGE = "dialog_message";
    private OnDialogClickListener mListener;

    public interface OnDialogClickListener {
        void onClick(boolean confirmed);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        String title = args.getString(DIALOG_TITLE);
        String msg = args.getString(DIALOG_MESSAGE);
        // The custom view takes the place of the builder's own title, message and buttons, so taps
        // are handled in onClick rather than through builder button callbacks.
        builder.setView(createDialogView(title, msg));
        AlertDialog dialog = builder.create();
        return dialog;
    }

    private View createDialogView(String title, String message) {

        View view = View.inflate(getActivity(), R.layout.dialog_confirmation_user_reminder, null);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        mTitle.setText(title);
        TextView mMessage = (TextView) view.findViewById(R.id.message);
        mMessage.setText(message);
        Button ok = (Button) view.findViewById(R.id.ok);
        ok.setOnClickListener(this);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager().setFont(view);
        return view;
    }


    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Taps are told apart by view id. The listener is told the result before the dialog
        // closes, and any other id is ignored.
        if (id == R.id.ok) {
            mListener.onClick(true);
            getDialog().dismiss();
        } else if (id == R.id.cancel) {
            mListener.onClick(false);
            getDialog().dismiss();
        }
    }

    /**
     * The listener lives only in this field and is not put in the arguments bundle.
     */
    public void setOnDialogClickListener(OnDialogClickListener listener) {

        mListener = listener;
    }
}
