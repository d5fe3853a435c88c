// Stand-in for ActionBarSherlock's menu item wrapper: presents a platform menu item as a Sherlock MenuItem.
package com.actionbarsherlock.internal;

import android.view.View;

import com.actionbarsherlock.view.MenuItem;

public class MenuItemWrapper implements MenuItem {

    private final android.view.MenuItem mItem;

    public MenuItemWrapper(android.view.MenuItem item) {
        mItem = item;
    }

    @Override
    public int getItemId() {
        return mItem.getItemId();
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        mItem.setVisible(visible);
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        mItem.setActionView(view);
        return this;
    }
}
