// Stand-in for ActionBarSherlock's MenuItem: an options menu item, backed by the platform menu item.
package com.actionbarsherlock.view;

import android.view.View;

public interface MenuItem {

    int getItemId();

    MenuItem setVisible(boolean visible);

    MenuItem setActionView(View view);
}
