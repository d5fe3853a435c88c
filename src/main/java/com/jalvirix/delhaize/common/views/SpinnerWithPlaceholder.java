package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner whose adapter may put a placeholder row at position 0 before its items (as
 * RegionsAdapter and CitiesAdapter do). setItemSelection takes the index of an item among the
 * items alone and skips the placeholder row when it is shown.
 */
public class SpinnerWithPlaceholder extends Spinner {

    private boolean mShowPlaceholder;

    public SpinnerWithPlaceholder(Context context) {
        super(context);
    }

    public SpinnerWithPlaceholder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must match whether the adapter shows its placeholder row.
     */
    public void setShowPlaceholder(boolean showPlaceholder) {
        mShowPlaceholder = showPlaceholder;
    }

    /**
     * Selects the item at itemIndex in the item list, e.g. index 0 is adapter position 1 while
     * the placeholder is shown.
     */
    public void setItemSelection(int itemIndex) {
        setSelection(mShowPlaceholder ? itemIndex + 1 : itemIndex);
    }
}
