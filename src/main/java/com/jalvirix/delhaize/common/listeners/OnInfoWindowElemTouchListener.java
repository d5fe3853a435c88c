package com.jalvirix.delhaize.common.listeners;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.androidmapsextensions.Marker;
import com.jalvirix.delhaize.common.utils.Utils;

/**
 * A touch listener for any view (a button for example) or text view which will be shown in a info balloon
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
    /**
     * Bounds checks in onTouch use this view's size, not the size of the view passed to onTouch.
     */
    private final View view;
    private final Handler handler = new Handler();

    private Marker marker;
    /**
     * True between startPress and endPress; it lets a pending click confirmation run only once.
     */
    private boolean pressed = false;


    /**
     * The constructor of the touch listener that will be called in the subclasses. The view
     * that is passed will inform about the shape of the gesture area via properties.
     *
     * @param view
     */
    public OnInfoWindowElemTouchListener(View view) {
        this.view = view;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    /**
     * Watches the touch without consuming it, so the view's own handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch outside the view's size ends the press, so a later ACTION_UP confirmation finds
        // nothing pressed and fires no click.
        if (0 <= event.getX() && event.getX() <= view.getWidth() &&
                0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A TextView confirms the click straight after ACTION_DOWN instead of waiting
                    // for ACTION_UP.
                    if(v instanceof TextView) {
                        startPress();
                        // this is a textview
                        // this triggers the onClickConfirmed events for the textview
                        handler.post(confirmClickRunnable);
                    }
                    else{ // for all the others elements inside of the info window
                        startPress();
                    }
                    break;
                // The confirmation runs 150 ms after the finger lifts; a cancel or an
                // out-of-bounds move before then ends the press and the click is dropped.
                case MotionEvent.ACTION_UP:
                    // the click is confirmed after a short delay
                    handler.postDelayed(confirmClickRunnable, 150);
                    break;
                // A cancelled gesture clears the press and any pending confirmation without a
                // click.
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
                default:
                    break;
            }
        } else {
            // If the user's finger has wandered outside of our view bounds, we
            // know that the user is not trying to click the view. We need to
            // clean up then and there, and do nothing else.
            endPress();
        }

        // We never 'swallow' the event, we always just watch.
        return false;
    }

    /**
     * A Runnable executed when there has been a touch that already has passed all preconditions for being a click -
     * all the time, except for when the Runnable gets to execute the touch is still in progress.
     */
    private final Runnable confirmClickRunnable = new Runnable() {
        public void run() {
            // endPress returns true only for an active press, so a second queued run cannot call
            // onClickConfirmed twice.
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };

    /**
     * This is called after a successful click
     *
     * @param v      The view that was clicked
     * @param marker The marker of the info window, if applicable
     */
    protected abstract void onClickConfirmed(View v, Marker marker);

    /**
     * When the touch starts
     */
    private void startPress() {
        // Repeated ACTION_DOWN events while already pressed are ignored.
        if (!pressed) {
            pressed = true;
            // Any confirmation still queued from an earlier touch is dropped, so it cannot confirm
            // this new press.
            handler.removeCallbacks(confirmClickRunnable);
            if(view instanceof TextView) {
                Log.d("TAG", "no changes for a text view");
            }
            else{
                Drawable bgDrawablePressed = view.getBackground();
                bgDrawablePressed.setState(new int[]{
                        android.R.attr.state_enabled,
                        android.R.attr.state_multiline,
                        android.R.attr.state_window_focused,
                        android.R.attr.state_active,
                        android.R.attr.state_pressed
                });

                // setBackground is only available from Jelly Bean on, so older versions use the
                // old setter.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    view.setBackgroundDrawable(bgDrawablePressed);
                else
                    view.setBackground(bgDrawablePressed);


            }
            // The info window is shown again after the background change; nothing happens when no
            // marker was set.
            if (marker != null) marker.showInfoWindow();

        }
    }

    /**
     * When the touch ends
     *
     * @return true if the press was active before.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean endPress() {
        // Returns false when nothing was pressed, and the caller uses that to skip the click.
        if (pressed) {
            this.pressed = false;
            // Clearing the queued confirmation here means ending a press also cancels its pending
            // click.
            handler.removeCallbacks(confirmClickRunnable);

            if (Utils.isHoneycombOrAbove()) {
                if(view instanceof TextView){
                    Log.d("TAG", "no changes for a text view");
                }
                else {
                    Drawable bgDrawableNormal = view.getBackground();
                    bgDrawableNormal.setState(new int[]{android.R.attr.state_enabled, android.R.attr.state_multiline, android.R.attr.state_window_focused, android.R.attr.state_active});
                    view.setBackground(bgDrawableNormal);

                }
            }
            // The info window is shown again after the background is reset.
            if (marker != null) marker.showInfoWindow();
            return true;
        }
        return false;
    }
}
