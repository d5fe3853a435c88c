package com.jalvirix.delhaize.common.activities;

import android.content.Intent;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.CreateListFragment;

/**
 * An Activity that allows viewing the user's lists and managing them.
 *
 */
public class ListsActivity extends BaseDelhaizeActivity {

    public static final int CONTINUE_SHOPPING = 888;
    public static final String INTENT_USER_LIST_NAME = "com.jalvirix.delhaize.INTENT_USER_LIST_NAME";

    private static final int USER_LIST_ACTIVITY_ID = 88;
    private CreateListFragment createListFragment;


    @Override
    protected void initialiseUi() {
        super.initialiseUi();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        createListFragment = (CreateListFragment) getSupportFragmentManager().findFragmentById(R.id.create_lists_fragment);
        createListFragment.setCreateListListener(new CreateListFragment.CreateListListener() {
            @Override
            public void onListCreated(String userListID) {
                displayList(userListID);
            }
        });
    }

    /**
     * Opens the navigation drawer when the list detail screen returns with CONTINUE_SHOPPING.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == USER_LIST_ACTIVITY_ID && resultCode == CONTINUE_SHOPPING) {
            openDrawer(DRAWER_LEFT);
        }
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_lists;
    }

    /**
     * Create an intent starting the ListDetailActivity and passing the user list ID.
     *
     * @param userListID the list ID to use in the intent.
     */
    private void displayList(String userListID) {
        Intent intent = new Intent(this, ListDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ListDetailActivity.USER_LIST_ID_EXTRA, userListID);
        startActivityForResult(intent, USER_LIST_ACTIVITY_ID);
    }

}
