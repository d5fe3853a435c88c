// Stand-in for ActionBarSherlock's SherlockListFragment: a support ListFragment.
package com.actionbarsherlock.app;

import android.support.v4.app.ListFragment;

public class SherlockListFragment extends ListFragment {
}
