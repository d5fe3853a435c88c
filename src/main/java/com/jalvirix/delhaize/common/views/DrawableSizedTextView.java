package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose compound drawables are scaled to the height of one line of its text, keeping
 * their aspect ratio, so icons of any size line up with the text beside them.
 */
public class DrawableSizedTextView extends TextView {

    public DrawableSizedTextView(Context context) {
        super(context);
        resizeCompoundDrawables();
    }

    public DrawableSizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resizeCompoundDrawables();
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        setCompoundDrawables(sized(left), sized(top), sized(right), sized(bottom));
    }

    /**
     * Applies the sizing to drawables set from the layout.
     */
    private void resizeCompoundDrawables() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    private Drawable sized(Drawable drawable) {
        if (drawable != null) {
            int height = getLineHeight();
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            // drawables without an intrinsic size become squares
            int width = intrinsicWidth > 0 && intrinsicHeight > 0
                    ? Math.round((float) height * intrinsicWidth / intrinsicHeight) : height;
            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }
}
