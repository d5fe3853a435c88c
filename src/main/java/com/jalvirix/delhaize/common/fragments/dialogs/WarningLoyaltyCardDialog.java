/*
 * Shows a loyalty-card warning that the user can leave only through its two buttons, because the
 * back key is consumed and outside touches do not cancel it. A manage tap sets a flag and calls
 * onManageClick while leaving the dialog open. A close tap clears the flag and dismisses.
 * onDismiss reports onCloseClick unless the manage flag is set, so any dismissal that does not
 * follow a manage tap counts as a close.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

public class WarningLoyaltyCardDialog extends DialogFragment implements DialogInterface.OnDismissListener {
    public static final String DIALOG_TAG = "warning_loyalty_card_dialog_tag";

    /**
     * Set either by newInstance or by setOnButtonsClickListener. It is a plain field and is not
     * stored in the arguments.
     */
    private OnButtonsClickListener listener;
    /**
     * onDismiss reads this flag: once it is true after a manage tap, a later dismissal does not
     * report onCloseClick.
     */
    private boolean isManagedButtonClicked = false;

    public static DialogFragment newInstance(final OnButtonsClickListener listener) {
        WarningLoyaltyCardDialog dialogFragment = new WarningLoyaltyCardDialog();
        dialogFragment.listener = listener;
        return dialogFragment;
    }


    public void setOnButtonsClickListener(final OnButtonsClickListener listener) {
        this.listener = listener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(createDialogView());
        final AlertDialog dialog = builder.create();
        // Returning true for KEYCODE_BACK consumes the back key so it cannot cancel the dialog;
        // every other key returns false and gets default handling.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK);
        // Sends dismissal to this fragment's onDismiss, where it decides whether to report a
        // close.
        dialog.setOnDismissListener(this);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private View createDialogView() {
        final View view = View.inflate(getActivity(), R.layout.dialog_fragment_warning_loyalty_card, null);
        BaseDelhaizeApplication.getInstance().getFontManager().setFont(view);
        final View manageLoyaltyCardButton = view.findViewById(R.id.warning_loyalty_manage_button);
        final View closeButton = view.findViewById(R.id.warning_loyalty_close_button);
        // Manage does not dismiss. The flag is set before the callback, so a dismissal that
        // follows does not also report close.
        manageLoyaltyCardButton.setOnClickListener(manageButton -> {
            isManagedButtonClicked = true;
            listener.onManageClick();
        });
        closeButton.setOnClickListener(closeView -> {
            // Cleared before dismiss so that onDismiss reports onCloseClick even after an earlier
            // manage tap.
            isManagedButtonClicked = false;
            dismiss();
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The base dismissal handling runs first, and the close callback is skipped when no
        // listener has been set.
        if (!isManagedButtonClicked && listener != null) listener.onCloseClick();
    }

    public interface OnButtonsClickListener {
        void onManageClick();

        void onCloseClick();
    }
}
