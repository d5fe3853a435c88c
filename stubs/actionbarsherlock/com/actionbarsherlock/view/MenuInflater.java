// Stand-in for ActionBarSherlock's MenuInflater: inflates a menu resource into the platform menu behind a Sherlock menu.
package com.actionbarsherlock.view;

import com.actionbarsherlock.internal.MenuWrapper;

public class MenuInflater {

    private final android.view.MenuInflater mInflater;

    public MenuInflater(android.view.MenuInflater inflater) {
        mInflater = inflater;
    }

    public void inflate(int menuRes, Menu menu) {
        mInflater.inflate(menuRes, ((MenuWrapper) menu).unwrap());
    }
}
