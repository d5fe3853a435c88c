/*
 * Shows the user's notes as a multi-select list with a header for adding notes, selecting all and
 * deleting, and keeps the reminders list, the adapter and the header's button states in step.
 * Reminders are restored from saved state when there is one. The ReminderModel is then asked to
 * load reminders, and the loaded list replaces the shown entries while keeping earlier selections
 * by name. Additions and deletions are applied both to the adapter and to the ReminderModel.
 * Deleting every entry first asks for confirmation, and that dialog is found again by tag after
 * recreation.
 */
package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.NotesReminderAdapter;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.models.ReminderModel;
import com.jalvirix.delhaize.common.network.api.model.user.Reminder;
import com.jalvirix.delhaize.common.network.otto.reminders.GetRemindersFromDiskCompleteEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.views.NotesHeaderView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class NotesListFragment extends BaseListFragment {

	/**
	 * Bundle key under which the reminders are written in onSaveInstanceState and read back in
	 * onCreateView.
	 */
	private final static String REMINDERS_OUT = "REMINDERS_OUT";

	/**
	 * Implemented by the host to receive searches; the only call comes from the adapter's search
	 * button and passes the reminder's name.
	 */
	public interface OnReminderEvents {

		void reminderSearch(String reminderName);
	}

	/**
	 * Backing list for the adapter once initialiseList runs. refreshList may set it before the
	 * view exists, and onCreateView keeps that value unless saved state replaces it.
	 */
	private List<Reminder> 					reminders;
	/**
	 * Read from the start intent only; stays null when the intent has no extras.
	 */
	private String 							title;
	private NotesReminderAdapter 			adapter;
	private OnReminderEvents 				onUserListReminderEvents;
	private NotesHeaderView 				notesHeaderView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the list name from the host activity's intent, so the fragment must already be
		// attached to an activity here.
		handleStartIntent();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.fragment_user_view_reminders_list, container, false);
		final ListView listView = (ListView) view.findViewById(android.R.id.list);

		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// A saved list takes precedence over one loaded earlier; a missing key yields null, which
		// the next check catches.
		if (savedInstanceState != null) {
			reminders = savedInstanceState.getParcelableArrayList(REMINDERS_OUT);
		} 
		
		// Guarantees a non-null list for the adapter, isAtLeastOneChecked and the loops, even on a
		// first start before anything has loaded.
		if(reminders == null) {
			reminders = new ArrayList<Reminder>();
		}
		
		notesHeaderView = new NotesHeaderView(getActivity());
		// The header is added before initialiseList calls setAdapter, which older ListView
		// versions require.
		listView.addHeaderView(notesHeaderView);
		initialiseList(listView);
		// After a restore some reminders may already be selected, so the header's
		// selection-dependent button starts in the matching state.
		notesHeaderView.setSelectedButtonStatus(isAtLeastOneChecked());
		notesHeaderView.setNoteButtonsClickedListener(new NotesHeaderView.OnNoteButtonsClickedListener() {
			
			@Override
			public void onSelectAllNotesCheckboxClicked(boolean isSelected) {
				
				actionModeSelectAll(isSelected);
				
			}
			
			@Override
			public void onDeleteNoteButtonClicked() {
				
				actionModeRemove();
				
			}
			
			@Override
			public void onAddNoteButtonClicked(String noteName) {
				
				addNewReminder(noteName);
				// The keyboard closes whether the note was added or skipped as a duplicate.
				ViewUtils.closeKeyboard(getActivity());
			}
		});
		
		((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager().setFont(view);

		setLoadingViewLayoutResource(R.id.loading_view);
		setContentViewLayoutResource(android.R.id.list);

		// On tablets the window pans instead of resizing when the keyboard opens.
		if (isTablet) {
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		
		// A confirmation dialog still showing from before recreation, such as after rotation, is
		// found by the tag showRemoveAllConfirmationDialog uses and wired to this instance, so Yes
		// removes from the current list.
		DelhaizeBasicDialogFragment confirmationDialog = findConfirmationDialog();
		
		if (confirmationDialog != null) {
			setConfirmationDialogListener(confirmationDialog);
		}

		TrackingHelper.trackMyListPage(BaseDelhaizeApplication.getInstance(), "Notes");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ReminderModel reminderModel = (ReminderModel) ((BaseDelhaizeApplication)
				getActivity().getApplicationContext()).getModel(ReminderModel.class);
		// Starts loading the stored reminders; onRemindersUpdated handles the
		// GetRemindersFromDiskCompleteEvent that carries them.
		reminderModel.getAllUserReminders();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putParcelableArrayList needs an ArrayList, so the list is copied into one whatever its
		// runtime type.
		outState.putParcelableArrayList(REMINDERS_OUT, new ArrayList<Reminder>(reminders));
	}

	/**
	 * Names are compared exactly with equals, so "Milk" is skipped when "Milk" exists, but "milk"
	 * is added as a new unselected note. A new reminder is passed to the ReminderModel and added
	 * to the adapter.
	 */
	private void addNewReminder(String reminderName) {
		boolean reminderAlreadyAdded = false;

		for (Reminder reminder : reminders) {
			if (reminder.getName().equals(reminderName)) {
				reminderAlreadyAdded = true;
				break;
			}
		}

		if (!reminderAlreadyAdded) {
			Reminder newReminder = new Reminder(reminderName, false);
			ReminderModel reminderModel =(ReminderModel) ((BaseDelhaizeApplication)
					getActivity().getApplicationContext()).getModel(ReminderModel.class);
			reminderModel.addUserReminder(newReminder);
			adapter.add(newReminder);
		}
	}

	@Subscribe
	public void onRemindersUpdated(final GetRemindersFromDiskCompleteEvent completeEvent) {
        // The Otto event may be posted from a background thread, so the list is changed only on
        // the UI thread.
        getActivity().runOnUiThread(new Runnable() {
        	
            @Override
            public void run() {
            	// A null list in the event is ignored and the current entries stay.
            	if (completeEvent.getReminders() != null) {
	            	for (Reminder reminder : completeEvent.getReminders()) {
						// Each loaded reminder takes the selected state of the current entry with
						// the same name, so checks made before the load survive it; names not
						// shown yet start unselected.
						reminder.setSelected(findStateReminder(reminder.getName()));
					}
	            	refreshList(completeEvent.getReminders());
            	}
            }
        });
	}
	
	/**
	 * Returns the flag of the first entry whose name matches, or false when none does.
	 */
	private boolean findStateReminder(String reminderName) {
		boolean state = false;
		for (Reminder reminder : reminders) {
			if(reminderName.equals(reminder.getName())) {
				state = reminder.isSelected();
				 break;
			}
		}
		return state;
	}

	private void handleStartIntent() {
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("com.jalvirix.delhaize.INTENT_USER_LIST_NAME");
		}
	}

	// *** ACTION MODE *** //

	private void showRemoveAllConfirmationDialog() {
		// The dialog is shown under the class's simple name as its tag, the same tag
		// findConfirmationDialog searches for.
		final DelhaizeBasicDialogFragment confirmationDialog = DelhaizeBasicDialogFragment.newInstance(
				getString(R.string.mobile___account___wishlist___reminders),
				getString(R.string.mobile___removal_confirmation),
				2,
				android.R.string.yes,
				android.R.string.no);
		setConfirmationDialogListener(confirmationDialog);
		confirmationDialog.show(getFragmentManager(), DelhaizeBasicDialogFragment.class.getSimpleName());
	}
	
	/**
	 * Yes removes the selected reminders and then closes the dialog; No only closes it.
	 */
	private void setConfirmationDialogListener(final DelhaizeBasicDialogFragment confirmationDialog) {
		confirmationDialog.setNegativeButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
			}
		});
		confirmationDialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeSelectedItems();
				confirmationDialog.dismiss();
			}
		});
	}

	private DelhaizeBasicDialogFragment findConfirmationDialog() {
		return (DelhaizeBasicDialogFragment) getFragmentManager().findFragmentByTag(DelhaizeBasicDialogFragment.class.getSimpleName());
	}

	private void actionModeSelectAll(boolean isSelected) {		
		if (isSelected) {
			for (Reminder item : reminders) {
				item.setSelected(true);
			}
		} else {
			for (Reminder item : reminders) {
				item.setSelected(false);
			}
		}
		// Only the flags changed, so the adapter is told to redraw the checkboxes.
		adapter.notifyDataSetChanged();
	}

	private void actionModeRemove() {
		// An empty list does nothing. With 3 of 3 selected, deletion waits for confirmation; with
		// 2 of 3, or none, removeSelectedItems runs at once, and with none it only refreshes the
		// header button.
		if (reminders.size() > 0) {
			boolean allSelected = true;

			for (Reminder item : reminders) {
				if (!item.isSelected()) {
					allSelected = false;
					break;
				}
			}
		
			if (allSelected) {
					showRemoveAllConfirmationDialog();
				} else {
				removeSelectedItems();
			}
		}
	}

	private void removeSelectedItems() {
		List<Reminder> remindersToRemove = new ArrayList<Reminder>();
		boolean toRemoveFromDisk = false;

		// Change notifications are held off during the removals so the list redraws once at the
		// end instead of once per item.
		adapter.setNotifyOnChange(false);
		// Selected items are gathered first because, with the adapter sharing reminders,
		// adapter.remove changes the list being iterated and would throw
		// ConcurrentModificationException inside this loop.
		for (Reminder item : reminders) {
			if (item.isSelected()) {
				toRemoveFromDisk = true;
				remindersToRemove.add(item);
			}
		}
		for (Reminder item : remindersToRemove) {
			adapter.remove(item);
		}
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();

		// The model is asked to remove only when something was selected, and the select-all box is
		// cleared because the checked entries are gone.
		if (toRemoveFromDisk) {
			ReminderModel reminderModel = (ReminderModel) ((BaseDelhaizeApplication)
					getActivity().getApplicationContext()).getModel(ReminderModel.class);
			reminderModel.removeReminder(remindersToRemove);
			
			if(notesHeaderView.isSelectAllCheckboxChecked() ) {
				notesHeaderView.setSelectAllNotesCheckboxStatus(false);
			}
		}
		notesHeaderView.setSelectedButtonStatus(isAtLeastOneChecked());
	}

	// *** INTERFACE HANDLERS *** //

	public void setOnUserListReminderEvents(OnReminderEvents onUserListReminderEvents) {
		// May stay null; search clicks from the adapter are then ignored.
		this.onUserListReminderEvents = onUserListReminderEvents;
	}

	// *** LIST MANIPULATION *** //

	private void refreshList(List<Reminder> loaded) {
		// The adapter is null until onCreateView has run; the list is then only kept. Otherwise the
		// adapter shares reminders, so it is refilled in place and stays in step with later
		// additions and removals. clear() is silent so only addAll triggers a redraw.
		if (adapter != null) {
			adapter.setNotifyOnChange(false);
			adapter.clear();
			adapter.setNotifyOnChange(true);
			adapter.addAll(loaded);
		} else {
			reminders = loaded;
		}
	}

	/**
	 * False for a null or empty list; otherwise true when any reminder is selected.
	 */
	private boolean isAtLeastOneChecked() {
		boolean result = false;

		if(reminders != null && !reminders.isEmpty()) {
			for(Reminder currentReminder: reminders) {
				if(currentReminder.isSelected()) {
					result = true;
				}
			}
		}
		
		return result;
	}

	private void initialiseList(ListView listView) {
		// The adapter is built over reminders itself, so the callbacks below read and change the
		// same objects it shows.
		adapter = new NotesReminderAdapter(getActivity(), reminders,
				new NotesReminderAdapter.OnUserListReminderClickListener() {

					@Override
					public void onSearchButtonClick(Reminder reminderClicked) {
						if(onUserListReminderEvents != null) {
							onUserListReminderEvents.reminderSearch(reminderClicked.getName());
						}
					}

					@Override
					public void onCheckboxToggle(Reminder reminderClicked, boolean isChecked) {
						// Unchecking any note clears the select-all box; checking the last
						// unchecked note does not tick it.
						if (!isChecked) {
							if (notesHeaderView
									.isSelectAllCheckboxChecked()) {
								notesHeaderView
										.setSelectAllNotesCheckboxStatus(false);
							}
						}

						// Every entry with the clicked name is updated, so entries sharing a name
						// change together.
						for (Reminder currentReminder : reminders) {
							if (currentReminder.getName().equals(reminderClicked.getName())) {
								currentReminder.setSelected(isChecked);
							}
						}

						notesHeaderView
								.setSelectedButtonStatus(isAtLeastOneChecked());
					}
		});

		listView.setAdapter(adapter);
	}
}
