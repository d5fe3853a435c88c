/*
 * Header for a shopping-list detail screen. It switches between a read mode and an edit mode,
 * shows the list name and last-update time, and holds the bulk actions for selected items. init
 * inflates the layout into this FrameLayout and wires every button and the select-all checkbox to
 * this view. Clicks go to private handlers that pass them on to the ListDetailHeadersEvents
 * listener set by the owner. updateViews redraws visibility from isEditMode, the stored name and
 * the first working list in ListModel, and runs whenever the mode changes; the owner keeps the
 * selection controls in step through the public tick and enable methods.
 */
package com.jalvirix.delhaize.common.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DialogFragmentFactory;
import com.jalvirix.delhaize.common.models.ListModel;
import com.jalvirix.delhaize.common.network.api.model.user.UserList;

import java.util.Locale;

public class ListDetailHeaderView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ViewGroup normalModeContainer;
    private ViewGroup editModeContainer;
    private ViewGroup normalModeListActionContainer;
    private ViewGroup editModeListActionContainer;
    private ViewGroup emptyListContainer;
    private EditText editListEditText;
    private Button editListButton;
    private Button deleteListEditModeButtont;
    private Button deleteListNormalModeButton;
    private Button deleteSelectedButton;
    private Button saveButton;
    private Button cancelButton;
    private Button sortButton;

    private CheckBox selectAllCheckbox;
    private Button addSelectedToBasketButton;
    private Button copyToEditModeButton;
    private TextView listNameText;

    private TextView lastUpdateView;
    private ListDetailHeadersEvents listDetailHeaderEvents;
    private ListModel listModel;

    /**
     * Decides which containers updateViews shows; it changes only through enableEditMode.
     */
    private boolean isEditMode = false;

    /**
     * Last non-null name given to updateViews or saved by onSaveList. It is used both to redraw
     * the header and to tell whether a rename changes anything.
     */
    private String listName;

    private static final String SUPER_STATE_OUT = "SUPER_STATE_OUT";
    private static final String HEADER_EDIT_MODE_OUT = "HEADER_EDIT_MODE_OUT";
    private static final String SORT_BUTTON_STATE = "SORT_BUTTON_STATE";

    public ListDetailHeaderView(final Context context) {
        super(context);

        init(context);

    }

    public ListDetailHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    @SuppressLint("NewApi")
    public ListDetailHeaderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors. The three buttons that act on a selection start disabled
     * because nothing is selected yet; the owner enables them through addSelectedToBasket.
     * ListModel is fetched once here for the duplicate-name check in onSaveList.
     */
    public void init(final Context context) {
        View fragment = View.inflate(context, R.layout.fragment_user_list_header, this);

        normalModeContainer = (ViewGroup) fragment.findViewById(R.id.normal_mode_container);
        editModeContainer = (ViewGroup) fragment.findViewById(R.id.edit_mode_container);

        normalModeListActionContainer = (ViewGroup) fragment.findViewById(R.id.normal_mode_list_action_container);
        editModeListActionContainer = (ViewGroup) fragment.findViewById(R.id.edit_mode_list_action_container);

        emptyListContainer = (ViewGroup) fragment.findViewById(R.id.empty_list_container);

        listNameText = (TextView) fragment.findViewById(R.id.list_name_title);

        lastUpdateView = (TextView) fragment.findViewById(R.id.last_update_date);
        selectAllCheckbox = (CheckBox) fragment.findViewById(R.id.select_all_checkbox);

        addSelectedToBasketButton = (Button) fragment.findViewById(R.id.add_everything_btn);
        sortButton = (Button) fragment.findViewById(R.id.sort_btn);

        editListButton = (Button) fragment.findViewById(R.id.edit_list_btn);
        editListEditText = (EditText) fragment.findViewById(R.id.edit_list);
        deleteListEditModeButtont = (Button) fragment.findViewById(R.id.delete_list_edit_mode_btn);
        deleteListNormalModeButton = (Button) fragment.findViewById(R.id.delete_list_normal_mode_btn);
        deleteSelectedButton = (Button) fragment.findViewById(R.id.delete_selected_btn);
        copyToEditModeButton = (Button) fragment.findViewById(R.id.copy_to_edit_mode_btn);
        saveButton = (Button) fragment.findViewById(R.id.save_btn);
        cancelButton = (Button) fragment.findViewById(R.id.cancel_btn);

        deleteListNormalModeButton.setOnClickListener(this);
        deleteListEditModeButtont.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        selectAllCheckbox.setOnCheckedChangeListener(this);

        addSelectedToBasketButton.setOnClickListener(this);
        copyToEditModeButton.setOnClickListener(this);
        deleteSelectedButton.setOnClickListener(this);

        editListButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);

        addSelectedToBasketButton.setEnabled(false);
        deleteSelectedButton.setEnabled(false);
        copyToEditModeButton.setEnabled(false);

        listModel = (ListModel) ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(ListModel.class);
    }

    /**
     * Implemented by the screen that owns the header; each method is the outcome of one control
     * here.
     */
    public interface ListDetailHeadersEvents {

        public void selectAllToggle(boolean select);

        public void addSelectedItemsToBasket();

        public void startEditMode();

        public void cancelEditMode();

        public void saveList(String newListName);

        public void onSort();

        public void continueShopping();

        public void onCopyTo();

        public void removeList();

        public void removeListItems();
    }

    /**
     * Stores the superclass state, whether sort is enabled (it stays disabled while a sort is
     * pending) and the edit-mode flag, under the keys defined above.
     */
    public void onSaveInstance(final Bundle out) {
        out.putParcelable(SUPER_STATE_OUT, super.onSaveInstanceState());

        out.putBoolean(SORT_BUTTON_STATE, sortButton.isEnabled());
        out.putBoolean(HEADER_EDIT_MODE_OUT, isEditMode);

    }

    /**
     * Edit mode is restored through enableEditMode, so the containers are redrawn for the saved
     * mode; that redraw does nothing while no list name has been set. A missing key gives read
     * mode and an enabled sort button.
     */
    public void onRestoreInstance(final Bundle in) {
        if (in != null) {
            final boolean editModeState = in.getBoolean(HEADER_EDIT_MODE_OUT, false);
            enableEditMode(editModeState);

            final boolean sortButtonState = in.getBoolean(SORT_BUTTON_STATE, true);
            sortButton.setEnabled(sortButtonState);
        }

    }

    /**
     * Puts the header back to its no-selection state. The checked-change listener is removed
     * around setChecked so that unticking does not send selectAllToggle(false) back to the owner.
     */
    public void resetEditActions() {

        selectAllCheckbox.setOnCheckedChangeListener(null);
        selectAllCheckbox.setChecked(false);
        selectAllCheckbox.setOnCheckedChangeListener(this);
        addSelectedToBasketButton.setEnabled(false);
        copyToEditModeButton.setEnabled(false);
        deleteSelectedButton.setEnabled(false);
        sortButton.setEnabled(true);

    }

    private void enableEditMode(final boolean enable) {

        isEditMode = enable;
        updateViews(listName);

    }

    /**
     * The listener is told first and the containers switch afterwards; cancel below follows the
     * same order, and its redraw resets the edit field to listName when a working list exists.
     */
    private void onStartEditMode() {
        if (listDetailHeaderEvents != null) {
            listDetailHeaderEvents.startEditMode();
        }

        enableEditMode(true);

    }

    private void onCancelEditMode() {
        if (listDetailHeaderEvents != null) {
            listDetailHeaderEvents.cancelEditMode();
        }

        enableEditMode(false);

    }

    /**
     * Hides the keyboard, then checks the trimmed text. An unchanged name is always accepted; a
     * changed one must pass ListModel.isValidListName and must not be the name of another list.
     * For example, with listName "Weekly", entering " Weekly " trims to the same name and is saved
     * with no further checks, while entering "Party" when a list called Party exists opens the
     * duplicate-name dialog. On success the title, the stored name and the listener are updated
     * and edit mode ends; on failure edit mode stays on.
     */
    private void onSaveList() {

        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editListEditText.getWindowToken(), 0);

        final String newListTitle = editListEditText.getText().toString().trim();
        final boolean sameListName = newListTitle.equals(listName);
        // The model is consulted only when the name changed, so keeping the current name never
        // counts as a duplicate of itself.
        final boolean isDuplicated = !sameListName && listModel.doesListNameExist(newListTitle) ? true : false;

        // check valid rename scenario
        if (sameListName || (ListModel.isValidListName(newListTitle) && isDuplicated == false)) {
            listNameText.setText(newListTitle);

            listName = newListTitle;
            if (listDetailHeaderEvents != null) {
                listDetailHeaderEvents.saveList(newListTitle);
            }

            enableEditMode(false);
        } else {
            // show error dialog

            if (newListTitle.isEmpty()) {

                // Empty text is tested first, so an empty name gets the empty-name dialog even
                // when other checks would also fail.
                final DelhaizeBasicDialogFragment dialogFragment = DialogFragmentFactory.getErrorRenameEmptyListNameDialog(getContext()
                        .getApplicationContext());

                // The context must be a BaseDelhaizeActivity so the dialog can use its support
                // fragment manager; with any other context this cast fails.
                dialogFragment.show(((BaseDelhaizeActivity) getContext()).getSupportFragmentManager(), DelhaizeBasicDialogFragment.class.getSimpleName());

            } else if (isDuplicated) {

                final DelhaizeBasicDialogFragment dialogFragment = DialogFragmentFactory.getErrorRenameDuplicatedListDialog(getContext().getApplicationContext());

                dialogFragment.show(((BaseDelhaizeActivity) getContext()).getSupportFragmentManager(), DelhaizeBasicDialogFragment.class.getSimpleName());

            } else if (!newListTitle.matches("[^\\\\<>&\"]+")) {

                // The pattern accepts one or more characters, none of which is a backslash, <, >,
                // & or a double quote; a name that contains any of them gets the
                // special-characters dialog.
                final DelhaizeBasicDialogFragment dialogFragment = DialogFragmentFactory.getErrorRenameListWithSpecialCharsDialog(getContext()
                        .getApplicationContext());

                dialogFragment.show(((BaseDelhaizeActivity) getContext()).getSupportFragmentManager(), DelhaizeBasicDialogFragment.class.getSimpleName());

            }
        }
    }

    private void onDeleteList() {
        if (listDetailHeaderEvents != null) {
            listDetailHeaderEvents.removeList();
        }
    }

    public void onAddSelectedToBasket() {
        if (listDetailHeaderEvents != null) {
            listDetailHeaderEvents.addSelectedItemsToBasket();
        }
    }

    /**
     * This method and insertSelectAllTick change only the checkbox. They mute the listener so the
     * owner is not asked to select or deselect every item.
     */
    public void removeSelectAllTick() {

        if (selectAllCheckbox.isChecked()) {
            selectAllCheckbox.setOnCheckedChangeListener(null);
            selectAllCheckbox.setChecked(false);
            selectAllCheckbox.setOnCheckedChangeListener(this);
        }

    }

    public void insertSelectAllTick() {

        if (selectAllCheckbox.isChecked() == false) {
            selectAllCheckbox.setOnCheckedChangeListener(null);
            selectAllCheckbox.setChecked(true);
            selectAllCheckbox.setOnCheckedChangeListener(this);
        }

    }

    /**
     * Enables or disables the add-to-basket, copy and delete-selected buttons as a group. The
     * add-to-basket button's state stands for all three, so a call that would not change it is
     * skipped.
     */
    public void addSelectedToBasket(final boolean enable) {
        if (enable) {
            if (!addSelectedToBasketButton.isEnabled()) {
                addSelectedToBasketButton.setEnabled(true);
                copyToEditModeButton.setEnabled(true);
                deleteSelectedButton.setEnabled(true);
            }
        } else {
            if (addSelectedToBasketButton.isEnabled()) {
                addSelectedToBasketButton.setEnabled(false);
                deleteSelectedButton.setEnabled(false);
                copyToEditModeButton.setEnabled(false);
            }
        }
    }

    /**
     * The button is disabled before the listener is told, so repeated taps cannot start another
     * sort. setSortButtonEnabled, resetEditActions or a restored state enables it again.
     */
    private void onSort() {
        if (sortButton.isEnabled()) {
            sortButton.setEnabled(false);
            listDetailHeaderEvents.onSort();
        }
    }

    private void onCopyTo() {

        if (listDetailHeaderEvents != null) {
            listDetailHeaderEvents.onCopyTo();
        }

    }

    private void onDeleteSelected() {

        if (listDetailHeaderEvents != null) {
            listDetailHeaderEvents.removeListItems();
        }

    }

    /**
     * Returns early and leaves the views unchanged when the name is null, when ListModel has no
     * working lists, or when the first list is null; only the first working list is read. The name
     * is stored before these checks, so a later mode change redraws with it.
     */
    public void updateViews(final String listName) {

        if (listName == null) {
            return;
        }

        this.listName = listName;

        ListModel listModel = (ListModel) ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(ListModel.class);
        UserList lists[] = listModel.getCurrentWorkingLists();

        if (lists == null || lists.length <= 0) {
            return;
        }

        UserList list = lists[0];

        if (list == null) {
            return;
        }

        listNameText.setText(listName);

        editListEditText.setText(listName);

        // The last-updated string resource is a format pattern that takes the list's formatted
        // modification time and is formatted with the default locale.
        String lastUpdateDate = String.format(Locale.getDefault(), getContext().getString(R.string.mobile___ptr_last_updated), list.getFormattedModifiedTime());

        lastUpdateView.setText(lastUpdateDate);

        // No entries - show void list
        if (list.getEntries() == null || list.getEntries().length <= 0) {
            // With no entries, the empty-list panel replaces the checkbox and both action rows in
            // either mode, and only the top container still follows isEditMode. An empty list in
            // edit mode, for example, shows the empty panel and the edit container and none of the
            // selection controls.
            emptyListContainer.setVisibility(View.VISIBLE);

            selectAllCheckbox.setVisibility(View.GONE);
            editModeListActionContainer.setVisibility(View.GONE);
            normalModeListActionContainer.setVisibility(View.GONE);

            if (isEditMode) {
                editModeContainer.setVisibility(View.VISIBLE);
                normalModeContainer.setVisibility(View.GONE);
            } else {
                normalModeContainer.setVisibility(View.VISIBLE);
                editModeContainer.setVisibility(View.GONE);
            }
            return;

        }

        emptyListContainer.setVisibility(View.GONE);

        // List is not empty
        selectAllCheckbox.setVisibility(View.VISIBLE);

        // For a list with entries, each mode shows its own container and action row and hides the
        // other mode's pair; the checkbox is visible in both modes.
        if (isEditMode) {
            // In edit mode
            editModeContainer.setVisibility(View.VISIBLE);
            editModeListActionContainer.setVisibility(View.VISIBLE);

            normalModeContainer.setVisibility(View.GONE);
            normalModeListActionContainer.setVisibility(View.GONE);

        } else {
            // In read mode
            normalModeContainer.setVisibility(View.VISIBLE);
            normalModeListActionContainer.setVisibility(View.VISIBLE);

            editModeContainer.setVisibility(View.GONE);
            editModeListActionContainer.setVisibility(View.GONE);

        }
    }

    public void setListDetailEvents(final ListDetailHeadersEvents listDetailHeaderEvents) {
        this.listDetailHeaderEvents = listDetailHeaderEvents;
    }

    /**
     * The two delete-list buttons, one for each mode, lead to the same removeList callback. Ids
     * not listed here are ignored.
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.delete_list_normal_mode_btn) {

            onDeleteList();

        } else if (v.getId() == R.id.delete_list_edit_mode_btn) {
            onDeleteList();
        } else if (v.getId() == R.id.save_btn) {
            onSaveList();
        } else if (v.getId() == R.id.add_everything_btn) {

            onAddSelectedToBasket();

        } else if (v.getId() == R.id.copy_to_edit_mode_btn) {

            onCopyTo();

        } else if (v.getId() == R.id.delete_selected_btn) {

            onDeleteSelected();

        } else if (v.getId() == R.id.edit_list_btn) {

            onStartEditMode();

        } else if (v.getId() == R.id.cancel_btn) {

            onCancelEditMode();

        } else if (v.getId() == R.id.sort_btn) {

            onSort();

        }

    }

    /**
     * Only a change the user makes reaches the owner, because the tick methods mute this listener.
     * Ticking select-all enables the selection buttons and unticking disables them; with no
     * listener set, nothing happens, not even the button update.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (buttonView.getId() == R.id.select_all_checkbox && listDetailHeaderEvents != null) {

            listDetailHeaderEvents.selectAllToggle(isChecked);

            if (isChecked) {
                addSelectedToBasket(true);
            } else {
                addSelectedToBasket(false);
            }
        }

    }

    /**
     * Enables sort again after onSort disabled it.
     */
    public void setSortButtonEnabled() {
        sortButton.setEnabled(true);

    }

}
