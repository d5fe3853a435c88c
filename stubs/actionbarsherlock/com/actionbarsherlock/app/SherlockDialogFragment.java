// Stand-in for ActionBarSherlock's SherlockDialogFragment: a support DialogFragment.
package com.actionbarsherlock.app;

import android.support.v4.app.DialogFragment;

public class SherlockDialogFragment extends DialogFragment {
}
