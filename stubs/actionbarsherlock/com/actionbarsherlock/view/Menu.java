// Stand-in for ActionBarSherlock's Menu: the options menu as the Sherlock callbacks see it, backed by the platform menu.
package com.actionbarsherlock.view;

public interface Menu {

    MenuItem findItem(int id);

    MenuItem getItem(int index);

    int size();
}
