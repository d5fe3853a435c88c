package com.jalvirix.delhaize.common.listeners;

import android.view.View;
import android.widget.AdapterView;

/**
 * A {@link SpinnerInteractionListener} that reacts to the user's selections only: selections made
 * from code are ignored.
 */
public abstract class SpinnerManualInteractionListener extends SpinnerInteractionListener {

    @Override
    public void onProgrammaticallyItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
