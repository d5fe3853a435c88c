// Stand-in for ActionBarSherlock's SherlockFragmentActivity: a support FragmentActivity on the platform action bar,
// whose platform menu callbacks call the Sherlock ones.
package com.actionbarsherlock.app;

import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.internal.MenuItemWrapper;
import com.actionbarsherlock.internal.MenuWrapper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class SherlockFragmentActivity extends FragmentActivity {

    private ActionBar mActionBar;
    private MenuInflater mMenuInflater;

    /**
     * Null when the window has no action bar (a theme without one).
     */
    public ActionBar getSupportActionBar() {
        if (mActionBar == null && getActionBar() != null) {
            mActionBar = new ActionBar(getActionBar());
        }
        return mActionBar;
    }

    public MenuInflater getSupportMenuInflater() {
        if (mMenuInflater == null) {
            mMenuInflater = new MenuInflater(getMenuInflater());
        }
        return mMenuInflater;
    }

    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Wraps the platform menu anew on every callback, whereas ActionBarSherlock keeps one
        // wrapper while the platform menu stays the same.
        return onCreateOptionsMenu(new MenuWrapper(menu));
    }

    @Override
    public final boolean onPrepareOptionsMenu(android.view.Menu menu) {
        return onPrepareOptionsMenu(new MenuWrapper(menu));
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        return onOptionsItemSelected(new MenuItemWrapper(item));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
