package com.jalvirix.delhaize.common.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A custom listener that allows to differentiate automatic selection of the drop-down menu
 * items in the code from the user touching them:
 * - first listener {@link #onTouch(android.view.View, android.view.MotionEvent)} is executed if user selects(touches)
 * the item in the list of spinner and then sets the check variable to true
 * - second listener {@link #onItemSelected(android.widget.AdapterView, android.view.View, int, long)} is executed every time
 * there was an item selected either in the code or either by touch of user.
 * If the check variable is true it calls the method {@link #onManuallyItemSelected(android.widget.AdapterView, android.view.View, int, long)},
 * otherwise it calls the method {@link #onProgrammaticallyItemSelected(android.widget.AdapterView, android.view.View, int, long)}.
 * At the end it sets the check variable to false.
 */
public abstract class SpinnerInteractionListener implements View.OnTouchListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Set by a touch and cleared after every selection, so only the selection right after a touch
     * counts as manual.
     */
    private boolean userSelect = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        userSelect = true;
        // Returning false lets the spinner still handle the touch and open its drop-down.
        return false;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            if (userSelect) {
                onManuallyItemSelected(parent, view, pos, id);

            } else {
                onProgrammaticallyItemSelected(parent, view, pos, id);
            }

        // The reset happens after either callback, so a later selection made from code is reported
        // as programmatic.
        userSelect=false;

    }

    public abstract void onProgrammaticallyItemSelected(AdapterView<?> parent, View view, int pos, long id);

    public abstract void onManuallyItemSelected(AdapterView<?> parent, View view, int pos, long id);

}
