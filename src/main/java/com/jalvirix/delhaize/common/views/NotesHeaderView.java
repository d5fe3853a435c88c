/*
 * Header for a notes list with a select-all checkbox, a text field with an add button, and a
 * delete-selected button; fonts are applied when the layout is inflated. Button taps and checkbox
 * changes go to an optional OnNoteButtonsClickedListener. The owning screen can set the checkbox
 * and the delete button's enabled state back without the listener firing, so updates made from
 * code do not come back as fresh selection changes.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.utils.FontManager;

public class NotesHeaderView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private OnNoteButtonsClickedListener onNoteButtonsClickedListener;

    private CheckBox selectAllNotesCheckbox;
    private EditText addNoteEditText;
    private Button addNoteButton;
    private Button deleteSelectedButton;

    public NotesHeaderView(final Context context) {
        super(context);
        initialiseView();
    }

    private void initialiseView() {
        final View view = View.inflate(getContext(), R.layout.view_notes_header, this);

        selectAllNotesCheckbox = (CheckBox) view.findViewById(R.id.notes_select_all_checkbox);
        addNoteEditText = (EditText) view.findViewById(R.id.notes_edit_text);
        addNoteButton = (Button) view.findViewById(R.id.notes_add_button);
        deleteSelectedButton = (Button) view.findViewById(R.id.notes_delete_selected);

        selectAllNotesCheckbox.setOnCheckedChangeListener(this);
        // A click listener is attached as well, but onClick has no branch for the checkbox id, so
        // only onCheckedChanged acts on it.
        selectAllNotesCheckbox.setOnClickListener(this);
        addNoteButton.setOnClickListener(this);
        deleteSelectedButton.setOnClickListener(this);

        FontManager fontManager = ((BaseDelhaizeApplication) view.getContext().getApplicationContext()).getFontManager();
        fontManager.setFont(view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.notes_add_button) {
            // Text that is blank after trimming is ignored, while accepted text is passed on
            // untrimmed; the field is cleared and loses focus only after the listener has received
            // it.
            if((onNoteButtonsClickedListener != null) && (addNoteEditText.getText().toString().trim().length() > 0)) {
                onNoteButtonsClickedListener.onAddNoteButtonClicked(addNoteEditText.getText().toString());
                addNoteEditText.setText(null);
                addNoteEditText.clearFocus();
            }
        } else if (id == R.id.notes_delete_selected) {
            if (onNoteButtonsClickedListener != null) {
                onNoteButtonsClickedListener.onDeleteNoteButtonClicked();
            }
        }
    }

    public void setNoteButtonsClickedListener(OnNoteButtonsClickedListener aListener) {
        this.onNoteButtonsClickedListener = aListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Without a listener, the delete button's enabled state is also left unchanged when the
        // checkbox toggles.
        if (onNoteButtonsClickedListener != null) {
            deleteSelectedButton.setEnabled(isChecked);
            onNoteButtonsClickedListener.onSelectAllNotesCheckboxClicked(isChecked);
        }
    }

    public boolean isSelectAllCheckboxChecked() {
        return selectAllNotesCheckbox.isChecked();
    }

    public void setSelectAllNotesCheckboxStatus(boolean aStatus) {
        // The change listener is removed around setChecked so that setting the box from code
        // neither calls onSelectAllNotesCheckboxClicked nor changes the delete button.
        selectAllNotesCheckbox.setOnCheckedChangeListener(null);
        selectAllNotesCheckbox.setChecked(aStatus);
        selectAllNotesCheckbox.setOnCheckedChangeListener(this);
    }

    public void setSelectedButtonStatus(boolean aStatus) {
        if (deleteSelectedButton.isEnabled() != aStatus) {
            deleteSelectedButton.setEnabled(aStatus);
        }
    }

    public interface OnNoteButtonsClickedListener {
        public void onSelectAllNotesCheckboxClicked(boolean aSelectAll);
        public void onAddNoteButtonClicked(String aNoteToAdd);
        public void onDeleteNoteButtonClicked();
    }
}
