/*
 * Draws a row of dot page indicators over the bottom of a RecyclerView laid out by a
 * LinearLayoutManager, and reserves room for them below every item through getItemOffsets. On each
 * draw, onDrawOver sizes a centred strip for maxIndicatorsCount dots and clips the canvas to a
 * pill shape around it. It then shifts the dot row left so the active dot stays mid-strip while
 * the list scrolls. Finally it draws an outlined dot for every item and a filled dot for the first
 * visible one, slid toward the next dot by the swipe fraction. Instances come only from the nested
 * Builder.
 */
package com.jalvirix.delhaize.common.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class PagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    /**
     * Eases the raw swipe fraction, so the highlight speeds up and slows down between two dots
     * instead of moving linearly.
     */
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Shared by drawInactiveIndicators and drawHighlights; each sets its own colour and style
     * before drawing, so neither depends on what the other left behind.
     */
    private final Paint mPaint = new Paint();
    private final int maxIndicatorsCount;
    private final int indicatorSize;
    private final float indicatorStrokeWidth;
    private final float indicatorItemPadding;
    private final int colorActive;
    private final int colorInactive;
    private final float indicatorPaddingBottom;
    /**
     * Integer half of indicatorSize, so an odd size such as 9 gives radius 4 and dots one pixel
     * narrower than their slot.
     */
    private final int radius;

    private PagerIndicatorDecoration(int maxIndicatorsCount, int indicatorSize, int indicatorStrokeWidth, float indicatorItemPadding, float indicatorPaddingBottom, @ColorInt int colorActive, @ColorInt int inactiveStrokeColor) {

        this.maxIndicatorsCount = maxIndicatorsCount;
        this.indicatorSize = indicatorSize;
        this.indicatorStrokeWidth = indicatorStrokeWidth;
        this.indicatorItemPadding = indicatorItemPadding;
        this.colorActive = colorActive;
        this.colorInactive = inactiveStrokeColor;
        this.indicatorPaddingBottom = indicatorPaddingBottom;
        radius = indicatorSize / 2;

        initPaint(indicatorStrokeWidth);
    }

    /**
     * Only cap, stroke width and anti-aliasing persist from here; the style set here is
     * overwritten by every draw method.
     */
    private void initPaint(float indicatorStrokeWidth) {
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(indicatorStrokeWidth);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Needs an adapter to be attached, since its item count is read directly; with one item or
        // fewer nothing is drawn.
        int itemCount = parent.getAdapter().getItemCount();

        // center horizontally, calculate width and subtract half from center
        if (itemCount > 1) {
            // The strip is always sized for maxIndicatorsCount dots, even with fewer items: 5 dots
            // of 10px with 6px padding give 50 + 4*6 = 74px, starting at (parentWidth - 74) / 2.
            float totalLength = indicatorSize * maxIndicatorsCount;
            float paddingBetweenItems = Math.max(0, maxIndicatorsCount - 1) * indicatorItemPadding;
            float indicatorTotalWidth = totalLength + paddingBetweenItems;
            float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

            float fullItemWidth = indicatorSize + indicatorItemPadding;

            // center vertically in the allotted space
            float indicatorPosY = parent.getHeight() - radius - indicatorStrokeWidth / 2 - indicatorPaddingBottom;

            // Requires a LinearLayoutManager; any other manager fails this cast.
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();

            //find active page (which should be highlighted)
            int activePosition = layoutManager.findFirstVisibleItemPosition();
            // NO_POSITION means nothing is laid out yet, so there is no active dot to place.
            if (activePosition == RecyclerView.NO_POSITION) {
                return;
            }
            // find offset of active page (if the user is scrolling)
            View activeChild = layoutManager.findViewByPosition(activePosition);
            int left = activeChild.getLeft();
            int width = activeChild.getWidth();
            // Fraction of the first visible child scrolled off to the left: left -300 with width
            // 1000 gives 0.3 before easing, and 0 when the page is at rest.
            float progress = mInterpolator.getInterpolation((left * -1) / (float) width);

            //we need clipping to draw indicator correctly
            Path path = initClippedPath(parent.getHeight(), indicatorStartX, indicatorPosY, indicatorTotalWidth);
            // The save covers both this clip and the extra clip in drawHighlights; restoreToCount
            // undoes them together, so later drawing is not clipped.
            int saveCount = c.save();
            c.clipPath(path);

            // The shift is applied after the clip path is built, so the clip stays fixed while the
            // dots slide under it and dots outside the strip are cut off.
            indicatorStartX = getUpdatedIndicatorStartX(indicatorStartX, progress, fullItemWidth, activePosition, itemCount);

            //draw inactive indicators
            drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount);
            //draw active indicators
            drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, progress);
            c.restoreToCount(saveCount);
        }
    }

    /**
     * Example with maxIndicatorsCount 5 and 10 items: middleDotPosition is 2,
     * countDotsBeforeStartScroll is round(2.5) = 3, and skippedItems is capped at 10 - 5 = 5.
     * Active 0 or 1 gets no shift. Active 4 (4 >= 2 and 4 < 7) shifts 2 slots plus the swipe
     * progress. Active 8 (>= 7) has skippedItems 6, capped to 5, so the row shifts 5 slots with no
     * progress and the highlight walks through the last slots. With fewer items than
     * maxIndicatorsCount the row never shifts.
     */
    private float getUpdatedIndicatorStartX(float indicatorStartX, float progress, float fullItemWidth, int activePosition, int itemCount) {
        int middleDotPosition = maxIndicatorsCount / 2;
        int countDotsBeforeStartScroll = Math.round(maxIndicatorsCount / 2F);
        int skippedItems = activePosition - middleDotPosition;

        if (skippedItems > itemCount - maxIndicatorsCount) {
            skippedItems = itemCount - maxIndicatorsCount;
        }

        if (itemCount >= maxIndicatorsCount) {
            //past the middle dot but not near the end: the active item stays in the middle position after offset to the left
            if (activePosition >= middleDotPosition
                    && activePosition < itemCount - countDotsBeforeStartScroll) {

                //calculate offset to the left if any
                indicatorStartX -= skippedItems * fullItemWidth;

                //calculate progress if we are scrolling
                if (progress != 0) {
                    indicatorStartX -= fullItemWidth * progress;
                }
            }
            //near the end the indicators stop scrolling and the active one moves to the right
            else if (activePosition >= itemCount - countDotsBeforeStartScroll) {
                //calculate offset to the left if any
                indicatorStartX -= skippedItems * fullItemWidth;
            }
        }
        return indicatorStartX;
    }

    /**
     * Pill shape: a rectangle spanning from the first slot's centre to the last slot's centre,
     * capped by a circle at each end whose radius includes half the stroke, so outlines are not
     * cut.
     */
    private Path initClippedPath(int parentHeight, float indicatorStartX, float indicatorStartY, float indicatorTotalWidth) {
        Path path = new Path();

        //center rect
        path.addRect(indicatorStartX + radius, parentHeight - indicatorSize - indicatorStrokeWidth - indicatorPaddingBottom, indicatorStartX + indicatorTotalWidth - radius, parentHeight - indicatorPaddingBottom, Path.Direction.CW);
        //start circle
        path.addCircle(indicatorStartX + radius, indicatorStartY, radius + indicatorStrokeWidth / 2, Path.Direction.CW);
        //end circle
        path.addCircle(indicatorStartX + indicatorTotalWidth - radius, indicatorStartY, radius + indicatorStrokeWidth / 2, Path.Direction.CW);

        return path;
    }

    /**
     * Draws an outline for every adapter item, not just maxIndicatorsCount; dots beyond the strip
     * are hidden by the clip set in onDrawOver.
     */
    private void drawInactiveIndicators(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount) {
        mPaint.setColor(colorInactive);
        mPaint.setStyle(Paint.Style.STROKE);

        final float itemWidth = indicatorSize + indicatorItemPadding;
        float start = indicatorStartX + radius;
        for (int i = 0; i < itemCount; i++) {
            c.drawCircle(start, indicatorPosY, radius, mPaint);
            start += itemWidth;
        }
    }

    /**
     * highlightPosition is an adapter position; indicatorStartX has already been shifted, so the
     * dot lands on a visible slot.
     */
    private void drawHighlights(Canvas c, float indicatorStartX, float indicatorPosY, int highlightPosition, float progress) {
        mPaint.setColor(colorActive);
        mPaint.setStyle(Paint.Style.FILL);

        final float itemWidth = indicatorSize + indicatorItemPadding;

        // At rest the filled dot sits on its slot; while swiping it is offset by itemWidth *
        // progress. With itemWidth 16 and progress 0.5 it moves 8px right, clipped to the current
        // and next dot circles.
        if (progress == 0F) {
            //no swipe, draw a normal indicator
            float highlightStart = indicatorStartX + radius;
            highlightStart += itemWidth * highlightPosition;
            c.drawCircle(highlightStart, indicatorPosY, radius, mPaint);
        } else {
            //indicator is moving, based on progress
            float highlightStart = indicatorStartX + radius;
            highlightStart += itemWidth * highlightPosition;

            float partialLength = itemWidth * progress;
            Path path = new Path();
            //start circle
            path.addCircle(highlightStart, indicatorPosY, radius, Path.Direction.CW);
            //end circle
            path.addCircle(highlightStart + indicatorSize + indicatorItemPadding, indicatorPosY, radius, Path.Direction.CW);
            // Adds to the strip clip already set in onDrawOver and is undone by the restoreToCount
            // there.
            c.clipPath(path);

            c.drawCircle(highlightStart + partialLength, indicatorPosY, radius, mPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Every item gets the same bottom gap, truncated to int: padding 8 + size 10 + stroke 2
        // gives 20px.
        outRect.bottom = (int) (indicatorPaddingBottom + indicatorSize + indicatorStrokeWidth);
    }

    /**
     * Any field left unset is passed to the constructor as 0.
     */
    public static class Builder {

        private int maxIndicatorsCount;
        private int indicatorSize;
        private int indicatorStrokeWidth;
        private float indicatorItemPadding;
        private int colorActive;
        private int inactiveStrokeColor;
        private float indicatorPaddingBottom;

        public Builder setMaxIndicatorsCount(int maxIndicatorsCount) {
            this.maxIndicatorsCount = maxIndicatorsCount;
            return this;
        }

        public Builder setIndicatorSize(int indicatorSize) {
            this.indicatorSize = indicatorSize;
            return this;
        }

        /**
         * Taken as an int here, but stored as a float in the decoration.
         */
        public Builder setIndicatorStrokeWidth(int indicatorStrokeWidth) {
            this.indicatorStrokeWidth = indicatorStrokeWidth;
            return this;
        }

        public Builder setIndicatorItemPadding(float indicatorItemPadding) {
            this.indicatorItemPadding = indicatorItemPadding;
            return this;
        }

        public Builder setIndicatorPaddingBottom(float indicatorPaddingBottom) {
            this.indicatorPaddingBottom = indicatorPaddingBottom;
            return this;
        }

        public Builder setColorActive(int colorActive) {
            this.colorActive = colorActive;
            return this;
        }

        public Builder setInactiveStrokeColor(int inactiveStrokeColor) {
            this.inactiveStrokeColor = inactiveStrokeColor;
            return this;
        }

        public PagerIndicatorDecoration build() {
            return new PagerIndicatorDecoration(maxIndicatorsCount, indicatorSize, indicatorStrokeWidth, indicatorItemPadding, indicatorPaddingBottom, colorActive, inactiveStrokeColor);
        }
    }
}
