/*
 * Shows a booking confirmation for a grocery slot: the customer name, collection point address,
 * pickup date and pickup time. setConfirmationData stores the slot and its formatted date and time
 * in fields. createDialogView reads those fields when onCreateDialog builds the dialog, so the
 * data must be set before the dialog is shown. The confirm button hands control to
 * SlotChosenDialogListener, and the change-slot button only dismisses.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.cart.GrocerySlot;

public class NewBookSlotConfirmationDialog extends SherlockDialogFragment {

    /**
     * Null until setConfirmationData runs. While it is null, the address, date and time views keep
     * their layout defaults.
     */
    private GrocerySlot slot;
    private String time;
    private String name;
    private String date;

    public interface SlotChosenDialogListener {
        void onSlotConfirmed();
    }

    private SlotChosenDialogListener slotBookedDialogListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(createDialogView());
        Dialog dialog = alertDialogBuilder.create();
        // Removes the window title so only the inflated layout shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void setSlotBookedDialogListener(SlotChosenDialogListener slotBookedDialogListener) {
        this.slotBookedDialogListener = slotBookedDialogListener;
    }

    /**
     * slot is dereferenced at once, so a null slot throws NullPointerException. Date and time are
     * formatted here rather than at display time, so they reflect the slot as it was when passed.
     */
    public void setConfirmationData(Context context, GrocerySlot slot, final String custName) {
        this.slot = slot;
        this.date = slot.getDateFmt();
        this.time = slot.getSlotTimeRangeFmt();
        this.name = custName;
    }

    private View createDialogView() {
        final Context context = getActivity();
        final View inflate = View.inflate(context, R.layout.dialog_fragment_book_slot_confirmation, null);
        final TextView name = (TextView) inflate.findViewById(R.id.cust_name);
        final TextView nameTitle = (TextView) inflate.findViewById(R.id.cust_name_title);
        // A null or empty name hides both the label and the value instead of leaving a blank row.
        if (TextUtils.isEmpty(this.name)) {
            nameTitle.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
        } else {
            nameTitle.setVisibility(View.VISIBLE);
            name.setVisibility(View.VISIBLE);
            name.setText(this.name);
        }
        if (slot != null) {
            final TextView address1 = (TextView) inflate.findViewById(R.id.cust_address1);
            final TextView address2 = (TextView) inflate.findViewById(R.id.cust_address2);
            final TextView address3 = (TextView) inflate.findViewById(R.id.cust_address3);
            final TextView date = (TextView) inflate.findViewById(R.id.pickup_date);
            final TextView time = (TextView) inflate.findViewById(R.id.pickup_time);
            address1.setText(slot.getCollectionPointName());
            address2.setText(slot.getCollectionPointStreet());
            address3.setText(slot.getCollectionPointTown());
            date.setText(this.date);
            time.setText(this.time);
        }
        final Button changeSlotBtn = (Button) inflate.findViewById(R.id.changeslot_button);
        changeSlotBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Changing the slot just closes the dialog and sends no callback.
                dismiss();
            }
        });

        final Button confirmtBtn = (Button) inflate.findViewById(R.id.confirm_button);
        confirmtBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a listener set, confirming does not dismiss, so closing the dialog is left
                // to the listener. Without one, the button only dismisses.
                if (slotBookedDialogListener != null) {
                    slotBookedDialogListener.onSlotConfirmed();
                } else {
                    dismiss();
                }

            }
        });
        ((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager().setFont(inflate);
        return inflate;
    }
}
