/*
 * Shows reminders as rows with a checkbox, showing the name and selection state, and a search
 * button. Checkbox toggles and button presses are passed to an optional listener together with
 * that row's Reminder. Each bind stores the row position in the tags of both widgets, and the
 * shared click handler and onCheckedChanged read it back to fetch the item. The checked state
 * shown comes from isSelected, and nothing here updates it on toggle.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.user.Reminder;

import java.util.List;

public class NotesReminderAdapter extends ArrayAdapter<Reminder> implements CompoundButton.OnCheckedChangeListener {

    private static class ViewHolder {
        CheckBox remindersCheckbox;
        Button remindersSearchButton;
    }

    private final OnUserListReminderClickListener onUserListRemindersClick;

    /**
     * One handler serves every button; it finds its row from the tag that getView sets on each
     * bind, so it follows recycling.
     */
    private final View.OnClickListener reminderSearchButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (onUserListRemindersClick != null) {
                // The tag holds a boxed Integer position; String.valueOf followed by parseInt
                // turns it back into an int.
                int posElement = Integer.parseInt(String.valueOf(view.getTag()));
                onUserListRemindersClick.onSearchButtonClick((getItem(posElement)));
            }
        }
    };

    public NotesReminderAdapter(Context context, List<Reminder> entries, OnUserListReminderClickListener onUserListRemindersClick) {
        super(context, R.layout.list_item_user_view_reminders, entries);
        this.onUserListRemindersClick = onUserListRemindersClick;
    }

    /**
     * Stops per-item notification so n reminders cause one refresh instead of n. Notification is
     * switched back on before the final call, so later single changes still refresh. An empty list
     * still triggers one refresh.
     */
    public void addAll(List<Reminder> reminderList) {
        setNotifyOnChange(false);
        for (Reminder item : reminderList) {
            add(item);
        }
        setNotifyOnChange(true);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_user_view_reminders, null);
            viewHolder = new ViewHolder();

            viewHolder.remindersCheckbox = (CheckBox) convertView.findViewById(R.id.notes_checkbox_item);

            viewHolder.remindersSearchButton = (Button) convertView.findViewById(R.id.notes_search_button_item);
            // Set only at inflation because the handler does not depend on position.
            viewHolder.remindersSearchButton.setOnClickListener(reminderSearchButtonClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.remindersCheckbox.setTag(position);
        // Detached before setChecked so that restoring a recycled row's state does not call
        // onCheckedChanged with a change the user never made.
        viewHolder.remindersCheckbox.setOnCheckedChangeListener(null);
        viewHolder.remindersCheckbox.setText(getItem(position).getName());
        viewHolder.remindersCheckbox.setChecked(getItem(position).isSelected());
        viewHolder.remindersCheckbox.setOnCheckedChangeListener(this);

        viewHolder.remindersSearchButton.setTag(position); // save position inside view

        final BaseDelhaizeApplication app = (BaseDelhaizeApplication) getContext().getApplicationContext();
        // The font is set on every bind, recycled rows included.
        app.getFontManager().setFont(convertView);

        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (onUserListRemindersClick != null) {
            // This cast relies on the Integer position that getView stores in the checkbox tag.
            int posElement = (Integer) compoundButton.getTag();
            onUserListRemindersClick.onCheckboxToggle(getItem(posElement), isChecked);
        }
    }

    /**
     * Both callbacks receive the Reminder itself, looked up from the row position, rather than the
     * index.
     */
    public interface OnUserListReminderClickListener {

        void onCheckboxToggle(Reminder item, boolean isChecked);

        void onSearchButtonClick(Reminder item);
    }
}
