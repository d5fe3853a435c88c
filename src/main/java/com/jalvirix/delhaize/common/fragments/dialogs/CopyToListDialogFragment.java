/*
 * Shows a dialog that copies a fixed set of entries into one of the user's lists, or creates a new
 * list by name. newInstance puts the entries in the arguments. onCreateDialog reads them back,
 * builds the view and adapter, and restores which lists were already copied to. onStart shows a
 * loading view and asks the ListModel for the basic lists; they come back as a
 * GetAllListsCompleteEvent, and listReceived refills the adapter. A row's button records the list
 * name in the adapter and reaches copyItemsIntoList through CopyToListListener; an
 * UpdatedListEvent reloads the lists, and dismissing the dialog syncs them.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.lists.CopyToEntry;
import com.jalvirix.delhaize.common.models.ListModel;
import com.jalvirix.delhaize.common.network.api.model.user.SortByDateComparator;
import com.jalvirix.delhaize.common.network.api.model.user.UserList;
import com.jalvirix.delhaize.common.network.otto.lists.GetAllListsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.lists.UpdatedListEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CopyToListDialogFragment extends BaseDialogFragment implements View.OnClickListener {


    /**
     * Bundle key under which the names of lists already copied to are saved, so rows stay marked
     * as done after the fragment is recreated.
     */
    private static final String COPIED_LIST_OUT = "COPIED_LIST_OUT";

	/**
	 * Argument key for the Parcelable array of entries; it is package-private, so other classes in
	 * this package can use the same key.
	 */
	static final String ENTRIES_TO_COPY_EXTRA = "ENTRIES_TO_COPY_EXTRA";

    private View dialogContent;
    private Button addNewListBtn;
    private EditText addNewListEditText;
    private TextView addListEmptyView;
    private TextView addListErrorView;
    private CopyToMyListAdapter adapter;
    private ListView listView;
    private Button cancel;

    /**
     * Set in onCreateDialog from the application, so onStart, onDismiss and the event handlers
     * depend on onCreateDialog having run first.
     */
    private ListModel listModel;

    /**
     * Stays null when the arguments hold no array under ENTRIES_TO_COPY_EXTRA.
     */
    private CopyToEntry[] entriesToCopy;

    /**
     * entries is stored in the arguments, so it survives recreation. onCreateDialog copies it back
     * into a CopyToEntry[].
     */
    public static DialogFragment newInstance(CopyToEntry[] entries) {
        DialogFragment dialogFragment = new CopyToListDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArray(ENTRIES_TO_COPY_EXTRA, entries);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // initialize model:
        BaseDelhaizeApplication application = (BaseDelhaizeApplication) getActivity().getApplication();
        listModel = (ListModel)application.getModel(ListModel.class);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Parcelable[] parcelables = getArguments().getParcelableArray(ENTRIES_TO_COPY_EXTRA);
        // getParcelableArray returns a Parcelable[] at runtime, so a plain cast to CopyToEntry[]
        // would throw; Arrays.copyOf with the target class builds a real CopyToEntry[], and every
        // element must be a CopyToEntry.
        entriesToCopy = parcelables == null ? null
                : Arrays.copyOf(parcelables, parcelables.length, CopyToEntry[].class);

        // The view must be built before the restore below, because createDialogView is what
        // creates the adapter.
        builder.setView(createDialogView());


        if (savedInstanceState != null) {
            ArrayList<String> listsAdded = savedInstanceState.getStringArrayList(COPIED_LIST_OUT);
            if (listsAdded != null) {
                // Replaces the adapter's list of copied names, so rows bound later show those
                // lists as already done.
                adapter.setCopiedLists(listsAdded);
            }
        }
        Dialog dialog = builder.create();

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The loading view stays up until listReceived calls refreshList, which switches back to
        // the content view.
        displayLoadingView(dialogContent);
        listModel.requestBasicListsFromDatabase();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Saves the adapter's own list, which holds every list name clicked since the dialog was
        // created or restored.
        out.putStringArrayList(COPIED_LIST_OUT, adapter.getCopiedLists());
    }

    /**
     * Dynamically create the Dialog View when showing the Dialog.
     * This view has been created in order for supporting buttons for each list item.
     */
    private View createDialogView() {

        // Registers the view ids that the base class's loading, error and content display calls
        // switch between; every id in the content group belongs to the inflated dialog layout.
        setLoadingViewLayoutResource(R.id.loading_view);
        setErrorViewLayoutResource(R.id.error_view);
        setContentViewLayoutResource(R.id.header, R.id.add_to_list_separator_first,
                R.id.copy_to_list, R.id.add_to_list_empty_lists, R.id.add_to_list_separator_second,
                R.id.add_to_list_create_new_title, R.id.add_to_list_layout,
                R.id.add_to_list_separator_third, R.id.cancel);

        dialogContent = View.inflate(getActivity(), R.layout.dialog_copyto_mylist, null);
        addNewListBtn = (Button) dialogContent.findViewById(R.id.add_to_list_add_to_new_list_btn);
        addNewListBtn.setOnClickListener(this);

        addNewListEditText = (EditText)dialogContent.findViewById(R.id.add_to_list_edittext);
        // Focusing the field while a validation error is visible restores the normal background
        // and hides the error text.
        addNewListEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && addListErrorView.getVisibility() == View.VISIBLE) {
                    resetEditText();
                }
            }
        });

        addListEmptyView = (TextView) dialogContent.findViewById(R.id.add_to_list_empty_lists);
        addListErrorView = (TextView) dialogContent.findViewById(R.id.add_list_view_error);

        listView = (ListView)dialogContent.findViewById(R.id.copy_to_list);
        cancel = (Button) dialogContent.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        // The resource argument is ignored, because the adapter passes -1 to ArrayAdapter and
        // inflates its own row layout in getView.
        adapter = new CopyToMyListAdapter(getActivity(), 0, new ArrayList<UserList>());
        // The adapter hands over the list's name, and that name is used as the listId for the
        // copy.
        adapter.setCopyToListListener(new CopyToListListener() {

            @Override
            public void onCopyToButtonClicked(String listId) {
                copyItemsIntoList(listId);
            }
        });

        listView.setAdapter(adapter);
        BaseDelhaizeApplication.getInstance().getFontManager().setFont(dialogContent);
        return dialogContent;
    }

    private void resetEditText() {
        this.addNewListEditText.setBackgroundResource(R.drawable.promo_editext_bg);
        this.addListErrorView.setVisibility(View.GONE);
    }

    /**
     * Shows the content view, then replaces the adapter's lists with the given ones sorted by
     * SortByDateComparator. A null array still shows the content view, but it leaves the adapter
     * and the empty-message view unchanged.
     */
    private void refreshList(UserList[] userLists) {
        displayContentView(dialogContent);

        if (userLists != null) {
            List<UserList> myLists = new ArrayList<UserList>(Arrays.asList(userLists));
            Collections.sort(myLists, new SortByDateComparator(getActivity().getApplicationContext()));

            // Turning off notifications during clear avoids redrawing an empty list. Notification
            // is turned back on before addAll, so the new lists are drawn in a single change.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.setNotifyOnChange(true);
            adapter.addAll(myLists);

            // This runs only inside the non-null branch, so in practice only the length test
            // decides; a zero-length array shows the "no lists" text.
            if (userLists == null || userLists.length == 0) {
                addListEmptyView.setVisibility(View.VISIBLE);
            } else {
                addListEmptyView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Runs three checks in order and reports only the first failure: empty name, then
     * ListModel.isValidListName, then a duplicate name. For example, an input of "   " is trimmed
     * to "" in onClick and fails as empty. On failure the field gets the error background and the
     * message is shown; success leaves the error view as it was.
     */
    private boolean validateListName(final String listName) {
        boolean isValidName = true;
        String validationError = "";

        if (TextUtils.isEmpty(listName)) {
            isValidName =false;
            validationError = getString(R.string.mobile___form___validation___entervalue);
        }
        else if (!ListModel.isValidListName(listName)) {
            isValidName = false;
            validationError = getString(R.string.mobile___account___wishlist___inavalid_name);
        }
        else if(listModel.doesListNameExist(listName)){
            isValidName = false;
            validationError = getString(R.string.mobile___account___wishlist___name_already_exist);
        }

        if (! isValidName) {
            this.addNewListEditText.setBackgroundResource(R.drawable.edit_text_form_error_selector);
            this.addListErrorView.setText(validationError);
            this.addListErrorView.setVisibility(View.VISIBLE);
        }

        return isValidName;
    }

    /**
     * Copy all items shown in this fragment to the specified list.
     *
     * @param listId name of the target list
     * @return the number of entries copied
     */
    protected int copyItemsIntoList(String listId) {
        // Copies every entry from the arguments to the target list in one model call and returns
        // the array's length as the count.
        listModel.copyEntriesToList(listId, entriesToCopy);
        return entriesToCopy.length;
    }

    /**
     * @return the {@link com.jalvirix.delhaize.common.models.ListModel} to allow access to lists stored in
     *         the DB
     */
    public ListModel getListModel() {
        return this.listModel;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether it came from the cancel button or any other path that
        // dismisses the dialog.
        listModel.syncClientLists();
    }

    /**
     * Button's action handler: dismisses the dialog on cancel, or validates the
     * entered name and creates a new list.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.cancel) {
            dismiss();

        } else if (i == R.id.add_to_list_add_to_new_list_btn) {
            // Clearing focus means the next tap into the field fires onFocusChange, which hides
            // any error shown by this validation.
            this.addNewListEditText.clearFocus();
            final String listName = this.addNewListEditText.getText().toString().trim();
            // Creating the list does not update this dialog by itself. The field is cleared and
            // the lists are reloaded only when an UpdatedListEvent reaches updatedListEvent.
            if (validateListName(listName)) {
                // create the new list
                listModel.createNewList(listName, false);
            }

            // hide the soft keyboard
            InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden whether or not the name passed validation.
            inputManager.hideSoftInputFromWindow(this.addNewListEditText.getWindowToken(), 0);
        }
    }

    /**
     * Caches the two views of a row in the row's tag, so getView does not look them up again when
     * a row view is recycled.
     */
    static class ViewHolder {
        TextView listNameHolder;
        Button copyToListButtonHolder;
    }

    /**
     * List adapter to contain a list of {@link com.jalvirix.delhaize.common.network.api.model.user.UserList} and
     * display them in a custom <code>ListView</code> to contain buttons to
     * Copy-To.
     */
    private static class CopyToMyListAdapter extends ArrayAdapter<UserList> implements View.OnClickListener {

        private CopyToListListener copyToListListener;
        /**
         * Holds names of lists, not ids; isListCopied compares against this list, so two lists
         * with the same name would both show as copied.
         */
        private ArrayList<String> copiedLists = new ArrayList<String>();

        public CopyToMyListAdapter(Context context, int resource, List<UserList> objects) {
            super(context, -1, objects);
        }

        protected void setCopyToListListener(CopyToListListener copyToListListener) {
            this.copyToListListener = copyToListListener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                // A row view is inflated only when there is no view to recycle. Its button is
                // given this adapter as click listener once; the clicked row is found later
                // through the button's tag.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.copyto_list_item_dialog, parent, false);
                holder = new ViewHolder();
                holder.listNameHolder = (TextView) convertView.findViewById(R.id.list_name);
                holder.copyToListButtonHolder = (Button) convertView.findViewById(R.id.copy_to_list_Button);
                holder.copyToListButtonHolder.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UserList userList = getItem(position);

            holder.listNameHolder.setText(userList.getName());
            // The position tag is set on every bind, so a recycled button always points to the row
            // it currently shows.
            holder.copyToListButtonHolder.setTag(position);

            // A copied list's button is drawn selected, disabled and with the completed icon, so
            // the same list cannot be picked twice from the rows.
            if (isListCopied(userList.getName())) {
                holder.copyToListButtonHolder.setSelected(true);
                holder.copyToListButtonHolder.setEnabled(false);
                holder.copyToListButtonHolder.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_staus_completed, 0, 0, 0);
                holder.copyToListButtonHolder.setCompoundDrawablePadding((int) getContext().getResources()
                        .getDimension(R.dimen.add_to_list_dialog_margin));
            } else {
                holder.copyToListButtonHolder.setSelected(false);
                holder.copyToListButtonHolder.setEnabled(true);
                holder.copyToListButtonHolder.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.copyToListButtonHolder.setCompoundDrawablePadding(-1);
            }

            return convertView;
        }

        public ArrayList<String> getCopiedLists() {
            return copiedLists;
        }

        /**
         * Keeps the given list object itself rather than a copy, so later clicks add to the list
         * that was restored.
         */
        public void setCopiedLists(ArrayList<String> copiedLists) {
            this.copiedLists = copiedLists;
        }

        @Override
        public void onClick(View v) {
            // Reads the row position from the button's tag. The name is added before calling the
            // listener, and notifyDataSetChanged then redraws the row as copied.
            int position = (Integer)v.getTag();
            UserList userList = getItem(position);

            copiedLists.add(userList.getName());
            this.copyToListListener.onCopyToButtonClicked(userList.getName());
            notifyDataSetChanged();
        }

        /**
         * A linear scan using equals, which gives the same result as copiedLists.contains(listId).
         */
        private boolean isListCopied(String listId) {
            Iterator<String> iterator = copiedLists.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(listId)) {
                    return true;
                }
            }

            return false;
        }
    }

    public interface CopyToListListener {

        void onCopyToButtonClicked(String listId);
    }


    @Subscribe
    public void listReceived(final GetAllListsCompleteEvent event) {
        // Only the basic-lists form of the event refreshes this dialog; any other
        // GetAllListsCompleteEvent is ignored.
        if (event.isBasic()) {
            refreshList(event.getUserLists());
        }
    }

    /**
     * Called when {@link UpdatedListEvent} is caught.
     */
    @Subscribe
    public void updatedListEvent(final UpdatedListEvent event) {
        // Runs the reload and the clearing of the field on the UI thread, because this work
        // touches views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listModel.requestBasicListsFromDatabase();
                addNewListEditText.setText("");
            }
        });
    }

}
