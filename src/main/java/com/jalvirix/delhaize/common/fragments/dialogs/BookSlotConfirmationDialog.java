/*
 * Shows a dialog with no title bar that asks the user to confirm a pickup slot, showing the
 * customer name, three collection-point address lines, the date and the time range. The caller
 * fills the fields through setConfirmationData and sets the listener before the dialog is shown.
 * onSaveInstanceState stores the six strings and onCreateDialog reads them back when the dialog is
 * recreated. The listener is not saved, so after recreation it stays null until set again, and the
 * confirm button then only dismisses the dialog.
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

public class BookSlotConfirmationDialog extends SherlockDialogFragment {

    /**
     * Told when the user presses confirm; the dialog does not dismiss itself in that case, so the
     * listener must close it.
     */
    public interface SlotChosenDialogListener {
        void onSlotConfirmed();
    }

    private String date;
    private String time;
    private String name;
    private String address1;
    private String address2;
    private String address3;
    /**
     * Held only in memory, never in the saved state.
     */
    private SlotChosenDialogListener slotBookedDialogListener;

    /**
     * Bundle keys, one for each saved string field.
     */
    private static final String STATE_DATE = "state_date";
    private static final String STATE_TIME = "state_time";
    private static final String STATE_NAME = "state_name";
    private static final String STATE_ADDRESS1 = "state_address1";
    private static final String STATE_ADDRESS2 = "state_address2";
    private static final String STATE_ADDRESS3 = "state_address3";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null bundle means a first creation, so the fields already hold what
        // setConfirmationData stored.
        if (savedInstanceState != null) {
            date = savedInstanceState.getString(STATE_DATE);
            time = savedInstanceState.getString(STATE_TIME);
            name = savedInstanceState.getString(STATE_NAME);
            address1 = savedInstanceState.getString(STATE_ADDRESS1);
            address2 = savedInstanceState.getString(STATE_ADDRESS2);
            address3 = savedInstanceState.getString(STATE_ADDRESS3);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The view is built after the fields are restored, because createDialogView reads them.
        builder.setView(createDialogView());

        Dialog dialog = builder.create();
        // Removes the window title so only the inflated layout shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Calls the superclass first so its own state is saved, then adds the six fields.
        super.onSaveInstanceState(outState);
        outState.putString(STATE_DATE, date);
        outState.putString(STATE_TIME, time);
        outState.putString(STATE_NAME, name);
        outState.putString(STATE_ADDRESS1, address1);
        outState.putString(STATE_ADDRESS2, address2);
        outState.putString(STATE_ADDRESS3, address3);
    }

    public void setSlotBookedDialogListener(SlotChosenDialogListener slotBookedDialogListener) {
        this.slotBookedDialogListener = slotBookedDialogListener;
    }

    /**
     * Must be called before the dialog is shown. slot must be non-null here. These values are
     * kept in fields and saved with the instance state, not put in the arguments.
     */
    public void setConfirmationData(Context ctx, GrocerySlot slot, String name) {
        // The date and time are taken as already formatted strings from the slot; the three
        // address lines come from its collection point name, street and town.
        this.date = slot.getDateFmt();
        this.time = slot.getSlotTimeRangeFmt();
        this.name = name;
        this.address1 = slot.getCollectionPointName();
        this.address2 = slot.getCollectionPointStreet();
        this.address3 = slot.getCollectionPointTown();
    }

    /**
     * Create the dialog view.
     */
    private View createDialogView() {
        Context context = getActivity();
        View view = View.inflate(context, R.layout.dialog_fragment_book_slot_confirmation, null);

        TextView nameTw = (TextView) view.findViewById(R.id.cust_name);
        TextView nameTitleTw = (TextView) view.findViewById(R.id.cust_name_title);

        // A null or empty name hides both the label and the value, so no empty "name" row is
        // shown.
        if (TextUtils.isEmpty(name)) {
            nameTitleTw.setVisibility(View.GONE);
            nameTw.setVisibility(View.GONE);
        } else {
            nameTitleTw.setVisibility(View.VISIBLE);
            nameTw.setVisibility(View.VISIBLE);
            nameTw.setText(name);
        }

        TextView address1Tw = (TextView) view.findViewById(R.id.cust_address1);
        TextView address2Tw = (TextView) view.findViewById(R.id.cust_address2);
        TextView address3Tw = (TextView) view.findViewById(R.id.cust_address3);
        TextView dateTw = (TextView) view.findViewById(R.id.pickup_date);
        TextView timeTw = (TextView) view.findViewById(R.id.pickup_time);

        // Address, date and time are set with no empty check; a null value leaves that line blank.
        address1Tw.setText(address1);
        address2Tw.setText(address2);
        address3Tw.setText(address3);
        dateTw.setText(date);
        timeTw.setText(time);

        Button changeSlot = (Button) view.findViewById(R.id.changeslot_button);
        changeSlot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing returns the user to the slot list without calling the listener.
                BookSlotConfirmationDialog.this.dismiss();

            }
        });

        Button confirmBtn = (Button) view.findViewById(R.id.confirm_button);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a listener, the dialog stays open and closing it is up to the listener;
                // without one it only dismisses.
                if (slotBookedDialogListener != null) {
                    slotBookedDialogListener.onSlotConfirmed();
                } else {
                    BookSlotConfirmationDialog.this.dismiss();
                }
            }
        });

        // Requires the application object to be a BaseDelhaizeApplication, or the cast fails; the
        // font manager applies the app font to the inflated view tree.
        BaseDelhaizeApplication app = (BaseDelhaizeApplication) context.getApplicationContext();
        app.getFontManager().setFont(view);

        return view;
    }

}
