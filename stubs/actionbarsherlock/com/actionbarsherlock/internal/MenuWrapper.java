// Stand-in for ActionBarSherlock's menu wrapper: presents a platform menu as a Sherlock Menu.
package com.actionbarsherlock.internal;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class MenuWrapper implements Menu {

    private final android.view.Menu mMenu;

    public MenuWrapper(android.view.Menu menu) {
        mMenu = menu;
    }

    public android.view.Menu unwrap() {
        return mMenu;
    }

    @Override
    public MenuItem findItem(int id) {
        android.view.MenuItem item = mMenu.findItem(id);
        // A new wrapper on each call, whereas ActionBarSherlock caches one per platform item.
        return item == null ? null : new MenuItemWrapper(item);
    }

    @Override
    public MenuItem getItem(int index) {
        return new MenuItemWrapper(mMenu.getItem(index));
    }

    @Override
    public int size() {
        return mMenu.size();
    }
}
