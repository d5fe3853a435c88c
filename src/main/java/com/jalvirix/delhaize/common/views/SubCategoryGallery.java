/*
 * Gallery subclass that shifts itself left by a computed negative margin and caps horizontal fling
 * speed. initialiseSize casts the layout params to MarginLayoutParams and edits them, so it needs
 * the view to have such params when called. onFling clamps every fling before the base Gallery
 * handles it.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Gallery;

import com.jalvirix.delhaize.common.R;

/**
 * Wrapper for a gallery view that is used by the sub category recycler view, which scrolls at given
 * speed.
 */
public class SubCategoryGallery extends Gallery {

    private final static float GALLERY_SCROLL_SPEED = 200f;

    public SubCategoryGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SubCategoryGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubCategoryGallery(Context context) {
        super(context);
    }

    /**
     * Takes the usable width as the screen width minus the outer margin on both sides; for
     * example, 1080 px wide with a 20 px margin and a 300 px item gives 1040 - 300 + 40 = 780, so
     * the left margin becomes -780. When the usable width is no wider than one item, both the item
     * and the width are halved and the negative spacing is subtracted instead.
     */
    public void initialiseSize(int galleryOuterMarginWidth) {
        int itemSize = (int) getResources().getDimension(R.dimen.sub_category_gallery_item_width);
        int totalWidthOfAllImages = 0;
        int outerMargin = galleryOuterMarginWidth * 2;
        int spacing = -20;
        WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        w.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels - outerMargin;

        setSpacing(spacing);

        if (screenWidth <= itemSize) {
            itemSize /= 2;
            screenWidth /= 2;
            totalWidthOfAllImages = screenWidth - itemSize - spacing;
        } else {
            totalWidthOfAllImages = screenWidth - itemSize + 40;
        }

        ViewGroup.MarginLayoutParams mlp = (MarginLayoutParams) getLayoutParams();
        mlp.setMargins(-totalWidthOfAllImages, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Clamps velocityX to between -200 and 200; for example, 1500 becomes 200 and -900 becomes
        // -200, while velocityY passes through unchanged.
        if (velocityX > GALLERY_SCROLL_SPEED) {
            velocityX = GALLERY_SCROLL_SPEED;
        } else if (velocityX < -GALLERY_SCROLL_SPEED) {
            velocityX = -GALLERY_SCROLL_SPEED;
        }

        return super.onFling(e1, e2, velocityX, velocityY);
    }

}
