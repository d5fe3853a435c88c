/*
 * Validates a typed list name and asks ListModel to create it, then waits on the event bus for the
 * save of that same list. createList trims the input and runs validateListName. On success it
 * records the name in pendingListName before calling createNewList. updatedListEvent compares each
 * UpdatedListEvent's id with that field, so updates of other lists are ignored. The field is
 * cleared before the callback, so a second event for the same name notifies nobody. Emptying the
 * text field and calling the listener are done on the UI thread.
 */
package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.ListModel;
import com.jalvirix.delhaize.common.network.otto.lists.UpdatedListEvent;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.otto.Subscribe;

/**
 * Form that creates a new shopping list through ListModel. Once the list is saved, the listener
 * receives its id (the list name).
 */
public class CreateListFragment extends BaseFragment {

    private EditText listNameEditText;
    private TextView listNameErrorView;
    private ListModel listModel;
    /**
     * Name of the list being created, until its UpdatedListEvent arrives.
     */
    private String pendingListName;
    /**
     * Optional; when it is null the list is still created, but no one is told.
     */
    private CreateListListener createListListener;

    public interface CreateListListener {
        void onListCreated(String userListID);
    }

    public void setCreateListListener(CreateListListener createListListener) {
        this.createListListener = createListListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_list, container, false);
        view.setOnTouchListener(getHideKeyboardListener());

        // Fetched from the application's model registry; both createList and validateListName
        // depend on it, and they can only run once this view exists.
        listModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(ListModel.class);

        listNameEditText = (EditText) view.findViewById(R.id.create_list_name_edittext);
        listNameErrorView = (TextView) view.findViewById(R.id.create_list_name_error);
        ViewUtils.addErrorDismissTextWatcher(listNameEditText);

        Button createButton = (Button) view.findViewById(R.id.create_list_btn);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createList();
            }
        });

        ((BaseDelhaizeApplication) getActivity().getApplication()).getFontManager().setFont(view);
        return view;
    }

    private void createList() {
        // Trimmed, so a name of only spaces becomes empty and fails the first check; the trimmed
        // text is also what gets stored and later compared with the event id.
        final String listName = listNameEditText.getText().toString().trim();
        if (validateListName(listName)) {
            // Set before the request, so that an UpdatedListEvent produced by createNewList
            // already finds the name to match.
            pendingListName = listName;
            listModel.createNewList(listName);
        }
        // The keyboard is closed whether validation passed or failed.
        ViewUtils.closeKeyboard(getActivity());
    }

    /**
     * Checks run in order and only the first failure is shown: empty, invalid characters, then a
     * name that already exists.
     */
    private boolean validateListName(final String listName) {
        String validationError = null;
        if (TextUtils.isEmpty(listName)) {
            validationError = getString(R.string.mobile___form___validation___entervalue);
        } else if (!ListModel.isValidListName(listName)) {
            validationError = getString(R.string.mobile___account___wishlist___inavalid_name);
        } else if (listModel.doesListNameExist(listName)) {
            validationError = getString(R.string.mobile___account___wishlist___name_already_exist);
        }

        // Example: a name such as "Weekly" that is non-empty and well formed but already exists
        // passes the first two checks and fails the third, so the duplicate message is shown and
        // false is returned.
        if (validationError != null) {
            ViewUtils.setErrorBackgroundOnEditText(listNameEditText);
            listNameErrorView.setText(validationError);
            listNameErrorView.setVisibility(View.VISIBLE);
            return false;
        }
        listNameErrorView.setVisibility(View.GONE);
        return true;
    }

    @Subscribe
    public void updatedListEvent(final UpdatedListEvent event) {
        // Only the save of the list created here opens it.
        if (pendingListName != null && pendingListName.equals(event.getUpdatedListId())) {
            // Copied into a local because the field is reset before the Runnable runs, and the
            // Runnable still needs the id.
            final String userListID = pendingListName;
            pendingListName = null;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is emptied so the form is ready for another list.
                    listNameEditText.setText("");
                    if (createListListener != null) {
                        createListListener.onListCreated(userListID);
                    }
                }
            });
        }
    }
}
