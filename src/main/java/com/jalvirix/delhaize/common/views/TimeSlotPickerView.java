/*
 * Builds one row for a DayTimeSlot by inflating the slot layout into itself and styling it by the
 * slot's available count. The slot is kept for getTimeSlot. The constructor does all the setup, so
 * a changed slot needs a new view.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.store.DayTimeSlot;

public class TimeSlotPickerView extends LinearLayout {
    private DayTimeSlot mSlot;
    private Context mContext;

    public TimeSlotPickerView(Context context, DayTimeSlot slot) {
        super(context);
        mContext = context;
        mSlot = slot;
        initialiseView(slot);
    }

    public DayTimeSlot getTimeSlot() {
        return mSlot;
    }

    /**
     * Checks the slot passed in, not the one this view holds; a slot counts as enabled when
     * available is 1 or more.
     */
    public boolean isEnabled(DayTimeSlot slot) {
        return slot.getAvailable() >= 1;
    }

    private void initialiseView(DayTimeSlot slot) {
        View contentView = View.inflate(getContext(), R.layout.list_item_store_time_slot, this);
        LinearLayout timeSlotCell = (LinearLayout) contentView.findViewById(R.id.time_slot_cell);
        TextView timeSlot = (TextView) contentView.findViewById(R.id.time_slot);
        TextView slotFullText = (TextView) contentView.findViewById(R.id.preparation_fee);
        BaseDelhaizeApplication application = (BaseDelhaizeApplication) getContext().getApplicationContext();
        application.getFontManager().setFont(contentView);
        timeSlot.setText(slot.getSlotTimeRangeFmt());
        // The localised message is set only when it is non-empty; otherwise the label keeps its
        // layout text.
        if (!TextUtils.isEmpty(slot.getLocalisedMessage())) {
            slotFullText.setText(slot.getLocalisedMessage());
        }
        // There are three bands by available count. Below 1, the row is greyed, its text is
        // replaced by the full string and disabled, and the message is hidden. From 1 to 4 the row
        // uses the limited selector, and at 5 or more the normal one; for example, available 3
        // takes the limited branch.
        if (slot.getAvailable() < 1) {
            timeSlotCell.setBackgroundColor(getContext().getResources().getColor(R.color.grey_lighter));
            timeSlot.setText(getContext().getString(R.string.mobile___timeslot___book___full));
            timeSlot.setEnabled(false);
            slotFullText.setVisibility(View.INVISIBLE);

        } else if (slot.getAvailable() >= 1 && slot.getAvailable() < 5) {
            timeSlotCell.setBackgroundResource(R.drawable.book_slot_time_limited_button_selector);
            timeSlot.setEnabled(true);
            slotFullText.setVisibility(View.VISIBLE);
        } else {
            timeSlotCell.setBackgroundResource(R.drawable.book_slot_time_button_selector);
            timeSlot.setEnabled(true);
            slotFullText.setVisibility(View.VISIBLE);
        }
    }
}
