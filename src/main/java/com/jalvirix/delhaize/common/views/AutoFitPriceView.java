/*
 * Text view that resizes its price text so it fills the width left beside its left compound
 * drawable. Minimum size, maximum size and whether text changes trigger a resize come from styled
 * attributes in init. Every layout pass forces a resize. A text change resizes only when
 * forceTextSizeUpdate is set. The result is clamped to the bounds and reduced by a one-sp margin.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jalvirix.delhaize.common.R;

/**
 * {@link PriceView} that scales its text size between a minimum and a maximum so the text fits its width.
 */
public class AutoFitPriceView extends PriceView {

    private static final String TAG = "AutoFitPriceView";
    /**
     * Both kept in scaled pixels (sp), converted from the pixel dimensions in the styled
     * attributes.
     */
    private float minTextSize, maxTextSize;
    private boolean forceTextSizeUpdate;

    /**
     * Reused for each measurement to avoid allocating a Rect per text change.
     */
    private Rect bounds = new Rect();
    /**
     * Subtracted from every applied size so the measured text keeps a one-sp margin against
     * rounding.
     */
    private static final int MEASUREMENT_ERROR_SP = 1;

    /**
     * Scaled density converts between pixels and sp, so user font scaling is included.
     */
    private float density;

    public AutoFitPriceView(Context context) {
        super(context);
        init(null);
    }

    public AutoFitPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AutoFitPriceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // bounds is still null while the super constructor sets the initial text
        if (bounds != null) {
            updateTextSize(text, forceTextSizeUpdate);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Always forced, because getWidth() is only meaningful once layout has given the view its
        // size.
        updateTextSize(getText(), true);
    }

    private void updateTextSize(CharSequence text, boolean force) {
        if (force) {
            Paint paint = getPaint();
            String textString = text.toString();

            // Current size converted from pixels to sp so it can be compared with the sp bounds.
            float textSize = (getTextSize() / density);
            // the space reserved for images.
            Drawable d = getCompoundDrawables()[0];
            float spaceReserved = 0;
            if (d != null) {
                spaceReserved = d.getIntrinsicWidth();
            }

            // Only the left drawable (index 0) is subtracted; right, top and bottom drawables are
            // ignored.
            float sizeToFill = getWidth() - spaceReserved;
            paint.getTextBounds(textString, 0, textString.length(), bounds);
            int textWidth = bounds.width();

            // Skips resizing before the view has width, and when the current size has already
            // fallen below the minimum less the error margin.
            if (sizeToFill > 0 && Math.round(textSize) >= (int) minTextSize - MEASUREMENT_ERROR_SP) {
                // Scales the size by available width over measured width. Example: 20 sp text
                // measuring 250 px in 200 px gives 20*200/250 = 16 sp. With bounds 10..24 that
                // stays 16, and 15 sp is applied.
                int newSize = (int) (textSize * sizeToFill / textWidth);

                if (newSize < minTextSize) {
                    newSize = (int) minTextSize;
                } else if (newSize > maxTextSize) {
                    newSize = (int) maxTextSize;
                }
                setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize - MEASUREMENT_ERROR_SP);
            }
        }
    }

    private void init(AttributeSet attrs) {
        Resources resources = getResources();

        density = resources.getDisplayMetrics().scaledDensity;

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AutoFitPriceView);
            maxTextSize = (a.getDimensionPixelSize(0, 0) / density);
            minTextSize = (a.getDimensionPixelSize(1, 0) / density);
            // Defaults to true, so text changes resize unless the attribute turns it off; with no
            // attrs at all the field stays false and sizes stay 0.
            forceTextSizeUpdate = a.getBoolean(2, true);
            a.recycle();
        }

        // The float overload of setTextSize uses sp, matching the units stored above.
        setTextSize(maxTextSize);
    }
}
