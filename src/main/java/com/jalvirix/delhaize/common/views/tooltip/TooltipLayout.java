/*
 * Draws the tooltip's filled bubble: a rounded rectangle with a triangular "tale" on the edge that
 * faces the anchor. The builder collects the options and calls the private constructor. The
 * constructor stores them, then runs the padding override, which reserves the tale's depth on that
 * edge. onDraw rebuilds a reused Path from the current size on every draw, choosing one of four
 * shape routines by position. The tale's offset along the edge is worked out from the anchor's
 * position in the window and the screen size, so near a screen edge it moves off-centre toward the
 * anchor.
 */
package com.jalvirix.delhaize.common.views.tooltip;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvirix.delhaize.common.views.tooltip.Tooltip.TooltipPosition;

public class TooltipLayout extends FrameLayout {

    private View anchorView;

    private int cornerRadius;
    private int taleWidth;
    private int taleHeight;
    private int tooltipPosition;

    private Paint tooltipPaint;
    private Path tooltipPath;

    private int color;

    /**
     * Read once from display metrics when the view is built; these values are not updated later.
     */
    private int windowHeight;
    private int windowWidth;
    private int windowStatusBarHeight;

    public static TooltipLayoutBuilder with(@NonNull View anchorView) {
        return new TooltipLayoutBuilder(anchorView);
    }

    /**
     * The fields are set before setPadding because the override reads tooltipPosition and
     * taleHeight to choose which side gets the tale depth.
     */
    private TooltipLayout(@NonNull View anchorView,
                          int taleWidth,
                          int taleHeight,
                          int cornerRadius,
                          int tooltipPosition,
                          int color,
                          int paddingLeft,
                          int paddingTop,
                          int paddingRight,
                          int paddingBottom) {

        super(anchorView.getContext());

        this.taleWidth = taleWidth;
        this.taleHeight = taleHeight;
        this.anchorView = anchorView;
        this.cornerRadius = cornerRadius;
        this.tooltipPosition = tooltipPosition;
        this.color = color;

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        init();
    }

    private void init() {
        // Fills its parent, so inside the popup the bubble takes the size given to the
        // PopupWindow.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A ViewGroup skips onDraw by default; without this the bubble would never be painted.
        setWillNotDraw(false);

        tooltipPath = new Path();
        tooltipPaint = initPaint(color);

        windowStatusBarHeight = getStatusBarHeight();
        windowHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        windowWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reserves room for the tale so the children never overlap it. Example: TOP with padding 10 on
     * every side and taleHeight 12 gives a bottom padding of 22.
     */
    @Override
    public void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {

        switch (tooltipPosition) {

            case TooltipPosition.START:
                paddingRight += taleHeight;
                break;

            case TooltipPosition.END:
                paddingLeft += taleHeight;
                break;

            case TooltipPosition.TOP:
                paddingBottom += taleHeight;
                break;

            case TooltipPosition.BOTTOM:
                paddingTop += taleHeight;
                break;

            default:
        }

        super.setPadding(paddingLeft,
                paddingTop,
                paddingRight,
                paddingBottom);
    }

    /**
     * Children are drawn after onDraw, so the text sits on top of the bubble.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(initPath(), tooltipPaint);
    }

    private Paint initPaint(int color) {

        Paint paint = new Paint();

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        return paint;
    }

    private Path initPath() {

        // Reset is needed because the same Path is rebuilt on every draw and would otherwise keep
        // growing.
        tooltipPath.reset();

        switch (tooltipPosition) {

            case TooltipPosition.START:
                initTooltipPathStart(tooltipPath);
                break;

            case TooltipPosition.END:
                initTooltipPathEnd(tooltipPath);
                break;

            case TooltipPosition.TOP:
                initTooltipPathTop(tooltipPath);
                break;

            case TooltipPosition.BOTTOM:
                initTooltipPathBottom(tooltipPath);
                break;

            default:
        }

        tooltipPath.close();

        return tooltipPath;
    }

    /**
     * START sits before the anchor, so the tale points right from the right edge and the rectangle
     * stops taleHeight short of it.
     */
    private void initTooltipPathStart(Path path) {

        int verticalPosition = calculateVerticalTalePosition();

        path.moveTo(getWidth() - taleHeight, verticalPosition);
        path.lineTo(getWidth(), verticalPosition - taleWidth / 2);
        path.lineTo(getWidth() - taleHeight, verticalPosition - taleWidth);

        // moveTo starts a new contour, so the triangle and the rounded rectangle are separate
        // shapes filled together.
        path.moveTo(0, 0);

        RectF rect = new RectF(0, 0, getWidth() - taleHeight, getHeight());

        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    /**
     * Mirror of START: the tale points left from the left edge and the rectangle begins at
     * taleHeight.
     */
    private void initTooltipPathEnd(Path path) {

        int verticalPosition = calculateVerticalTalePosition();

        path.moveTo(taleHeight, verticalPosition);
        path.lineTo(0, verticalPosition - taleWidth / 2);
        path.lineTo(taleHeight, verticalPosition - taleWidth);

        path.moveTo(taleHeight, 0);

        RectF rect = new RectF(taleHeight, 0, getWidth(), getHeight());

        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    /**
     * BOTTOM sits below the anchor, so the tale points up from the top edge and the rectangle
     * starts taleHeight down.
     */
    private void initTooltipPathBottom(Path path) {

        int horizontalPosition = calculateHorizontalTalePosition();

        path.moveTo(horizontalPosition, taleHeight);
        path.lineTo(horizontalPosition - taleWidth / 2, 0);
        path.lineTo(horizontalPosition - taleWidth, taleHeight);

        path.moveTo(0, taleHeight);

        RectF rect = new RectF(0, taleHeight, getWidth(), getHeight());

        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
    }


    /**
     * TOP sits above the anchor, so the tale points down from the bottom edge.
     */
    private void initTooltipPathTop(Path path) {

        int horizontalPosition = calculateHorizontalTalePosition();

        path.moveTo(horizontalPosition, getHeight() - taleHeight);
        path.lineTo(horizontalPosition - taleWidth / 2, getHeight());
        path.lineTo(horizontalPosition - taleWidth, getHeight() - taleHeight);

        path.moveTo(0, 0);

        RectF rect = new RectF(0, 0, getWidth(), getHeight() - taleHeight);

        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    /**
     * Returns the right end of the tale's base; its tip lies taleWidth/2 to the left. The anchor's
     * window x is used as a local x, which lines up when the bubble's left edge is at the window's
     * left edge. Example: anchor centre 50, width 200, cornerRadius 8, taleWidth 20 gives 60, so
     * the tip is at 50. Near the right edge, with windowWidth 1080 and centre 1040, it gives 200 −
     * 40 + 10 = 170.
     */
    private int calculateHorizontalTalePosition() {

        int position;

        if (getWidth() >= anchorView.getWidth()) {
            int inlineCenterPosition = anchorView.getWidth() / 2 + getAnchorPosition().x;
            if (inlineCenterPosition < getWidth() / 2) {
                if (inlineCenterPosition > cornerRadius) {
                    position = inlineCenterPosition + taleWidth / 2;
                } else {
                    position = cornerRadius + taleWidth / 2;
                }
            } else if (inlineCenterPosition > windowWidth - getWidth() / 2) {
                if (inlineCenterPosition < windowWidth - cornerRadius) {
                    position = getWidth() - (windowWidth - inlineCenterPosition) + taleWidth / 2;
                } else {
                    position = getWidth() - cornerRadius;
                }
            } else {
                position = getWidth() / 2 + taleWidth / 2;
            }
        } else {
            position = getWidth() / 2 + taleWidth / 2;
        }

        return position;
    }

    /**
     * Vertical counterpart of calculateHorizontalTalePosition for START and END, measured in
     * heights. In the upper branch the status-bar height is also taken off the anchor's window y.
     */
    private int calculateVerticalTalePosition() {

        int position;

        if (getHeight() >= anchorView.getHeight()) {
            int inlineCenterPosition = anchorView.getHeight() / 2 + getAnchorPosition().y;
            if (inlineCenterPosition < getHeight() / 2) {
                if (inlineCenterPosition > cornerRadius) {
                    position = inlineCenterPosition + taleWidth / 2 - windowStatusBarHeight;
                } else {
                    position = cornerRadius + taleWidth / 2 - windowStatusBarHeight;
                }
            } else if (inlineCenterPosition > windowHeight - getHeight() / 2) {
                if (inlineCenterPosition < windowHeight - cornerRadius) {
                    position = getHeight() - (windowHeight - inlineCenterPosition) + taleWidth / 2;
                } else {
                    position = getHeight() - cornerRadius;
                }
            } else {
                position = getHeight() / 2 + taleWidth / 2;
            }
        } else {
            position = getHeight() / 2 + taleWidth / 2;
        }

        return position;
    }

    private Point getAnchorPosition() {
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        return new Point(location[0], location[1]);
    }

    /**
     * Looks up the platform's status_bar_height dimension; getIdentifier returns 0 when it is
     * missing, so the height stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Defaults: TOP position and black colour. The corner radius, tale size and padding stay 0
     * unless set.
     */
    public static class TooltipLayoutBuilder {

        private int tooltipPosition = TooltipPosition.TOP;
        private int cornerRadius;
        private int taleWidth;
        private int taleHeight;
        private int color = Color.BLACK;

        private View anchorView;

        private int paddingStart;
        private int paddingEnd;
        private int paddingTop;
        private int paddingBottom;

        public TooltipLayoutBuilder(@NonNull View anchorView) {
            this.anchorView = anchorView;
        }

        public TooltipLayoutBuilder setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            this.paddingStart = paddingLeft;
            this.paddingEnd = paddingRight;
            this.paddingTop = paddingTop;
            this.paddingBottom = paddingBottom;
            return this;
        }

        public TooltipLayoutBuilder setTaleSize(int width, int height) {
            this.taleWidth = width;
            this.taleHeight = height;
            return this;
        }

        public TooltipLayoutBuilder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public TooltipLayoutBuilder setTooltipPosition(@TooltipPosition int tooltipPosition) {
            this.tooltipPosition = tooltipPosition;
            return this;
        }

        public TooltipLayoutBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        /**
         * paddingStart and paddingEnd carry the left and right values given to setPadding.
         */
        public TooltipLayout createTooltipLayout() {
            return new TooltipLayout(anchorView,
                    taleWidth,
                    taleHeight,
                    cornerRadius,
                    tooltipPosition,
                    color,
                    paddingStart,
                    paddingTop,
                    paddingEnd,
                    paddingBottom
            );
        }
    }
}
