// Stand-in for fenchtose's Tooltip: a popup of the given content view, added on top of a root view group and placed
// next to an anchor view with a small triangular tip pointing at it. Below the anchor when there is room (or always,
// without auto-adjust), above it otherwise; centred on the anchor and kept inside the root. When cancelable, a touch
// outside the content dismisses it. The listener hears of every dismissal.
package com.fenchtose.tooltip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class Tooltip extends ViewGroup {

    public interface Listener {
        void onDismissed();
    }

    /**
     * The triangle between content and anchor: its base width, its height and its colour.
     */
    public static class Tip {

        private final int mWidth;
        private final int mHeight;
        private final int mColor;

        public Tip(int width, int height, int color) {
            mWidth = width;
            mHeight = height;
            mColor = color;
        }
    }

    public static class Builder {

        private final Context mContext;
        private View mAnchor;
        private Tip mTip;
        private View mContent;
        private boolean mCancelable;
        private ViewGroup mRoot;
        private boolean mAutoAdjust;
        private Listener mListener;
        private int mPadding;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder anchor(View anchor) {
            mAnchor = anchor;
            return this;
        }

        public Builder withTip(Tip tip) {
            mTip = tip;
            return this;
        }

        public Builder content(View content) {
            mContent = content;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder into(ViewGroup root) {
            mRoot = root;
            return this;
        }

        public Builder autoAdjust(boolean autoAdjust) {
            mAutoAdjust = autoAdjust;
            return this;
        }

        public Builder withListener(Listener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Space kept between the tooltip and the edges of the root.
         */
        public Builder withPadding(int padding) {
            mPadding = padding;
            return this;
        }

        /**
         * Adds the tooltip to the root given with into() and returns it.
         */
        public Tooltip show() {
            Tooltip tooltip = new Tooltip(this);
            mRoot.addView(tooltip, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return tooltip;
        }
    }

    private final View mAnchor;
    private final View mContent;
    private final Tip mTip;
    private final boolean mCancelable;
    private final boolean mAutoAdjust;
    private final Listener mListener;
    private final int mPadding;
    private final Paint mTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTipPath = new Path();

    private Tooltip(Builder builder) {
        super(builder.mContext);
        mAnchor = builder.mAnchor;
        mContent = builder.mContent;
        mTip = builder.mTip;
        mCancelable = builder.mCancelable;
        mAutoAdjust = builder.mAutoAdjust;
        mListener = builder.mListener;
        mPadding = builder.mPadding;
        if (mTip != null) {
            mTipPaint.setColor(mTip.mColor);
        }
        setWillNotDraw(false);
        addView(mContent);
    }

    /**
     * Removes the tooltip from its root; the listener is told. Does nothing once dismissed.
     */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
            if (mListener != null) {
                mListener.onDismissed();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int tipHeight = mTip != null ? mTip.mHeight : 0;
        mContent.measure(
                MeasureSpec.makeMeasureSpec(Math.max(0, width - 2 * mPadding), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - 2 * mPadding - tipHeight), MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int[] own = new int[2];
        int[] anchor = new int[2];
        getLocationInWindow(own);
        mAnchor.getLocationInWindow(anchor);
        int anchorLeft = anchor[0] - own[0];
        int anchorTop = anchor[1] - own[1];
        int anchorBottom = anchorTop + mAnchor.getHeight();
        int anchorCenterX = anchorLeft + mAnchor.getWidth() / 2;

        int tipWidth = mTip != null ? mTip.mWidth : 0;
        int tipHeight = mTip != null ? mTip.mHeight : 0;
        int contentWidth = mContent.getMeasuredWidth();
        int contentHeight = mContent.getMeasuredHeight();

        boolean below = !mAutoAdjust
                || anchorBottom + tipHeight + contentHeight + mPadding <= height
                || anchorTop < height - anchorBottom;
        int contentLeft = Math.max(mPadding, Math.min(width - mPadding - contentWidth, anchorCenterX - contentWidth / 2));
        int contentTop;
        mTipPath.reset();
        if (below) {
            contentTop = anchorBottom + tipHeight;
            mTipPath.moveTo(anchorCenterX, anchorBottom);
            mTipPath.lineTo(anchorCenterX + tipWidth / 2f, contentTop);
            mTipPath.lineTo(anchorCenterX - tipWidth / 2f, contentTop);
        } else {
            contentTop = anchorTop - tipHeight - contentHeight;
            mTipPath.moveTo(anchorCenterX, anchorTop);
            mTipPath.lineTo(anchorCenterX + tipWidth / 2f, anchorTop - tipHeight);
            mTipPath.lineTo(anchorCenterX - tipWidth / 2f, anchorTop - tipHeight);
        }
        mTipPath.close();
        mContent.layout(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTip != null) {
            canvas.drawPath(mTipPath, mTipPaint);
        }
    }

    /**
     * Touches on the content go to the content. A touch anywhere else dismisses a cancelable tooltip (and goes no
     * further); with a tooltip that is not cancelable it reaches the views below.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCancelable) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dismiss();
        }
        return true;
    }
}
