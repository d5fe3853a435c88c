/*
 * Builds a tooltip anchored to a view and shows it in a PopupWindow. Setters such as size, text
 * and tooltipPosition each change one field and return this, so calls can be chained from on().
 * Defaults for colour, position, tale size and corner radius are loaded when the object is
 * created. show() reads the fields at that moment, so every setter must be called before it. It
 * wraps a TooltipLayout bubble holding a TextView in a popup, placed from the anchor's position in
 * the window.
 */
package com.jalvirix.delhaize.common.views.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Tooltip {

    private View anchorView;

    private int width;
    private int height;

    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    private int cornerRadius;

    private int tooltipTaleWidth;
    private int tooltipTaleHeight;

    private String text;
    private int tooltipPosition;

    private int color;
    private int textColor;

    /**
     * Tooltip position constants
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TooltipPosition.START, TooltipPosition.END, TooltipPosition.TOP, TooltipPosition.BOTTOM})
    public @interface TooltipPosition {
        // TooltipLayout switches on these values. Any other int adds no tale padding and draws an
        // empty path, and here it is placed as END.
        int START = 0;
        int END = 1;
        int TOP = 2;
        int BOTTOM = 3;
    }

    /**
     * Static entry point; the anchor's context supplies the default dimensions.
     */
    public static Tooltip on(@NonNull View anchorView) {
        return new Tooltip(anchorView);
    }

    private Tooltip(@NonNull View anchorView) {
        this.anchorView = anchorView;

        initDefaultValues(anchorView.getContext());
    }

    /**
     * Width, height and padding are not set here, so they stay 0 until size() and padding() are
     * called.
     */
    private void initDefaultValues(Context context) {

        color = Color.BLACK;
        textColor = Color.WHITE;
        tooltipPosition = TooltipPosition.TOP;
        tooltipTaleWidth = context.getResources().getDimensionPixelSize(R.dimen.tooltip_tale_width_default);
        tooltipTaleHeight = context.getResources().getDimensionPixelSize(R.dimen.tooltip_tale_height_default);
        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.tooltip_corner_radius_default);
    }

    /**
     * Pixel size, used both as the PopupWindow size and to offset the popup from the anchor in
     * getPopupPosition.
     */
    public Tooltip size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * The width is the tale's base along the bubble edge; the height is how far it sticks out from
     * the bubble.
     */
    public Tooltip tooltipTaleSize(int width, int height) {
        this.tooltipTaleWidth = width;
        this.tooltipTaleHeight = height;
        return this;
    }

    public Tooltip text(String text) {
        this.text = text;
        return this;
    }

    public Tooltip tooltipPosition(@TooltipPosition int tooltipPosition) {
        this.tooltipPosition = tooltipPosition;
        return this;
    }

    public Tooltip color(int color) {
        this.color = color;
        return this;
    }

    public Tooltip textColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * TooltipLayout adds the tale height on the side the tale is drawn, on top of these values.
     */
    public Tooltip padding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingRight = right;
        this.paddingTop = top;
        this.paddingBottom = bottom;
        return this;
    }


    public Tooltip cornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    /**
     * The popup is not focusable, so it does not take key focus from the window, and it accepts
     * outside touches. The caller keeps the returned popup to dismiss it.
     */
    public PopupWindow show() {

        final PopupWindow popup = new PopupWindow(getTooltipLayout(), width, height, false);

        popup.setOutsideTouchable(true);
        popup.setFocusable(false);

        Point popupPosition = getPopupPosition();

        // With NO_GRAVITY, x and y are offsets from the window's top-left corner, the same frame
        // that getLocationInWindow uses.
        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, popupPosition.x, popupPosition.y);

        return popup;
    }

    private TooltipLayout getTooltipLayout() {

        TooltipLayout tooltipLayout = TooltipLayout
                .with(anchorView)
                .setColor(color)
                .setCornerRadius(cornerRadius)
                .setTooltipPosition(tooltipPosition)
                .setTaleSize(tooltipTaleWidth, tooltipTaleHeight)
                .setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
                .createTooltipLayout();

        // Centres the text inside the padded area left over after the tale padding.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        tooltipLayout.addView(getTooltipContentView(anchorView.getContext()), params);
        return tooltipLayout;
    }

    private View getTooltipContentView(Context context) {
        TextView tooltipTextView = new TextView(context);
        // getDimension already returns pixels, so the PX unit stops the size from being scaled
        // twice.
        tooltipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.tooltip_text_size));
        tooltipTextView.setTextColor(textColor);
        tooltipTextView.setText(text);
        tooltipTextView.setLineSpacing(0, 1.2F);
        return tooltipTextView;
    }

    /**
     * Centres the tooltip on the anchor's cross axis and places it fully outside the anchor on the
     * chosen side. Example for TOP: anchor at (100, 500) and 80 px wide, tooltip 200×60, gives x =
     * 100 + 40 − 100 = 40 and y = 500 − 60 = 440.
     */
    private Point getPopupPosition() {

        Point anchorPoint = getAnchorPosition();

        int x;
        int y;

        if (tooltipPosition == TooltipPosition.TOP || tooltipPosition == TooltipPosition.BOTTOM) {

            x = anchorPoint.x + anchorView.getWidth() / 2 - width / 2;

            if (tooltipPosition == TooltipPosition.TOP) {
                y = anchorPoint.y - height;
            } else {
                y = anchorPoint.y + anchorView.getHeight();
            }
        } else {

            if (tooltipPosition == TooltipPosition.START) {
                x = anchorPoint.x - width;
            } else {
                x = anchorPoint.x + anchorView.getWidth();
            }

            y = anchorPoint.y + anchorView.getHeight() / 2 - height / 2;
        }

        return new Point(x, y);
    }

    private Point getAnchorPosition() {
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        return new Point(location[0], location[1]);
    }
}
