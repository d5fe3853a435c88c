/*
 * Shows a list of reminders held by a NotesListFragment declared in the layout, and turns a
 * reminder search into a product search in ProductListActivity.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.NotesListFragment;
import com.jalvirix.delhaize.common.utils.ViewUtils;

/*
 * Activity to display a list of reminders.
 */
public class NotesActivity extends NotificationBarActivity {

    public static final String INTENT_REMINDER_NAME = "reminder_name";

    private NotesListFragment remindersListFragment;

    @Override
    protected void initialiseUi() {
        super.initialiseUi();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        initialiseFragments();
        ViewUtils.setKeyboardOverlayed(this);
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_user_list_remainders;
    }

    private void initialiseFragments() {
        // The fragment must exist in the layout under view_remainders_list before its listener is
        // set.
        remindersListFragment = (NotesListFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.view_remainders_list);
        remindersListFragment.setOnUserListReminderEvents(new NotesListFragment.OnReminderEvents() {

            @Override
            public void reminderSearch(String searchTerm) {
                Intent intent = new Intent(NotesActivity.this, ProductListActivity.class);
                // A search opens ProductListActivity in search mode with the term passed as the
                // category name; CLEAR_TOP removes the activities above a running instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.jalvirix.delhaize.INTENT_SEARCHING", true);
                intent.putExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME", searchTerm);
                startActivity(intent);
            }
        });
    }
}
