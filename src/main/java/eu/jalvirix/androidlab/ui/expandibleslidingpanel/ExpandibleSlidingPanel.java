package eu.jalvirix.androidlab.ui.expandibleslidingpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Layout of two children: the first is the main content, the second a panel that slides up from
 * the bottom edge over it. Collapsed, only the panel's top strip (the panel height) shows;
 * expanded, the whole panel shows. The panel is moved by dragging its drag view (the whole panel
 * unless one is set) or by expandPane/collapsePane.
 * <p>
 * The slide offset runs from 0 (expanded) to 1 (collapsed). With continuous anchoring on, a
 * released panel may also rest at the anchor point between the two.
 */
public class ExpandibleSlidingPanel extends ViewGroup {

    /**
     * Receives the panel's movement and the state it comes to rest in.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    private static final int STATE_COLLAPSED = 0;
    private static final int STATE_EXPANDED = 1;
    private static final int STATE_ANCHORED = 2;

    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
    private static final int DEFAULT_SHADOW_HEIGHT_DP = 4;
    private static final int DEFAULT_COVERED_FADE_COLOR = 0x99000000;
    private static final int DEFAULT_SHADOW_COLOR = 0x44000000;
    /**
     * Duration of a slide over the whole range; shorter slides take proportionally less.
     */
    private static final int FULL_SLIDE_DURATION_MS = 400;
    private static final int MIN_FLING_VELOCITY_DP = 400;

    private int mPanelHeight;
    private int mShadowHeight;
    private int mCoveredFadeColor = DEFAULT_COVERED_FADE_COLOR;
    private final Paint mCoveredFadePaint = new Paint();
    private final GradientDrawable mShadowDrawable = new GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP, new int[]{DEFAULT_SHADOW_COLOR, 0x00000000});
    private boolean mOverlayed = false;
    private boolean mSlidingEnabled = true;
    private boolean mDragViewTouchEvents = false;
    private boolean mContinuousAnchored = false;
    private float mAnchorPoint = 1.0f;
    private View mDragView;
    private PanelSlideListener mPanelSlideListener;

    private float mSlideOffset = 1.0f;
    private int mSlideRange;
    private int mState = STATE_COLLAPSED;
    private ValueAnimator mSettleAnimator;

    private final int mTouchSlop;
    private final float mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private float mDragStartY;
    private float mDragStartOffset;
    private boolean mIsTouchOnDragView;
    private boolean mIsDragging;

    public ExpandibleSlidingPanel(Context context) {
        this(context, null);
    }

    public ExpandibleSlidingPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandibleSlidingPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final float density = context.getResources().getDisplayMetrics().density;
        mPanelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * density + 0.5f);
        mShadowHeight = (int) (DEFAULT_SHADOW_HEIGHT_DP * density + 0.5f);
        mMinFlingVelocity = MIN_FLING_VELOCITY_DP * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    /**
     * Height in pixels of the panel strip left visible when collapsed.
     */
    public void setPanelHeight(int panelHeight) {
        mPanelHeight = panelHeight;
        requestLayout();
    }

    /**
     * Height in pixels of the shadow drawn above the panel; 0 draws none.
     */
    public void setShadowHeight(int shadowHeight) {
        mShadowHeight = shadowHeight;
        invalidate();
    }

    /**
     * Colour laid over the main content as the panel opens, at full strength when expanded; 0
     * lays none.
     */
    public void setCoveredFadeColor(int color) {
        mCoveredFadeColor = color;
        invalidate();
    }

    /**
     * When overlayed, the main content takes the whole height and the collapsed panel covers its
     * bottom; otherwise the main content ends where the collapsed panel starts.
     */
    public void setOverlayed(boolean overlayed) {
        mOverlayed = overlayed;
        requestLayout();
    }

    /**
     * Only touches starting on this view move the panel.
     */
    public void setDragView(View dragView) {
        mDragView = dragView;
    }

    /**
     * When true, the drag view's children still get touches (and clicks) until the gesture turns
     * into a drag; when false, every gesture starting on the drag view belongs to the panel.
     */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        mDragViewTouchEvents = enabled;
    }

    /**
     * Turns dragging on or off; expandPane and collapsePane work either way.
     */
    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    /**
     * With anchored on, a released panel may rest at anchorPoint: the open fraction of the slide
     * range (0.5 = half open) between collapsed and expanded.
     */
    public void setContinousAnchored(boolean anchored, float anchorPoint) {
        mContinuousAnchored = anchored;
        mAnchorPoint = anchorPoint;
    }

    /**
     * True while the panel rests open, expanded or anchored.
     */
    public boolean isExpanded() {
        return mState != STATE_COLLAPSED;
    }

    public void expandPane() {
        smoothSlideTo(0.0f, STATE_EXPANDED);
    }

    public void collapsePane() {
        smoothSlideTo(1.0f, STATE_COLLAPSED);
    }

    private View getSlideableView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);

        final int layoutWidth = widthSize - getPaddingLeft() - getPaddingRight();
        final int layoutHeight = heightSize - getPaddingTop() - getPaddingBottom();
        final View panel = getSlideableView();
        final boolean panelShown = panel != null && panel.getVisibility() != GONE;

        mSlideRange = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int height = layoutHeight;
            if (child != panel && panelShown && !mOverlayed) {
                height -= mPanelHeight;
            }
            final LayoutParams lp = child.getLayoutParams();
            child.measure(getChildSpec(lp.width, layoutWidth), getChildSpec(lp.height, Math.max(0, height)));
            if (child == panel) {
                mSlideRange = Math.max(0, child.getMeasuredHeight() - mPanelHeight);
            }
        }
    }

    private static int getChildSpec(int lpSize, int available) {
        if (lpSize == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        } else if (lpSize == LayoutParams.WRAP_CONTENT) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
        }
        return MeasureSpec.makeMeasureSpec(lpSize, MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View panel = getSlideableView();
        final int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final int top = child == panel ? computePanelTop(mSlideOffset) : getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private int computePanelTop(float slideOffset) {
        return getMeasuredHeight() - getPaddingBottom() - mPanelHeight - (int) ((1.0f - slideOffset) * mSlideRange);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final boolean result = super.drawChild(canvas, child, drawingTime);
        final View panel = getSlideableView();
        if (child != panel && mCoveredFadeColor != 0 && mSlideOffset < 1.0f) {
            final int baseAlpha = (mCoveredFadeColor & 0xff000000) >>> 24;
            final int alpha = (int) (baseAlpha * (1.0f - mSlideOffset));
            mCoveredFadePaint.setColor(alpha << 24 | (mCoveredFadeColor & 0x00ffffff));
            final int bottom = panel != null ? Math.min(panel.getTop(), child.getBottom()) : child.getBottom();
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), bottom, mCoveredFadePaint);
        }
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final View panel = getSlideableView();
        if (mShadowHeight > 0 && panel != null && panel.getVisibility() != GONE) {
            mShadowDrawable.setBounds(panel.getLeft(), panel.getTop() - mShadowHeight, panel.getRight(), panel.getTop());
            mShadowDrawable.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSettleAnimator != null) {
            // jump to the end so the panel is left in the state it was moving to
            mSettleAnimator.end();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled || getSlideableView() == null) {
            mIsDragging = false;
            return false;
        }
        final float x = ev.getX();
        final float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                // Without drag view touch events its children never see the gesture.
                return mIsTouchOnDragView && !mDragViewTouchEvents;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (mIsTouchOnDragView && startDragIfPastSlop(x, y)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled || getSlideableView() == null) {
            return super.onTouchEvent(ev);
        }
        final float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                // the gesture is kept only when it starts on the drag view
                return mIsTouchOnDragView;
            case MotionEvent.ACTION_MOVE:
                if (!mIsTouchOnDragView) {
                    return false;
                }
                trackVelocity(ev);
                if (!mIsDragging) {
                    startDragIfPastSlop(ev.getX(), y);
                }
                if (mIsDragging && mSlideRange > 0) {
                    float offset = mDragStartOffset + (y - mDragStartY) / mSlideRange;
                    applySlideOffset(Math.max(0.0f, Math.min(1.0f, offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackVelocity(ev);
                if (mIsDragging) {
                    settleAfterDrag();
                }
                endGesture();
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        mInitialMotionX = ev.getX();
        mInitialMotionY = ev.getY();
        mIsDragging = false;
        mIsTouchOnDragView = isDragViewUnder((int) mInitialMotionX, (int) mInitialMotionY);
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
        }
        trackVelocity(ev);
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void endGesture() {
        mIsTouchOnDragView = false;
        mIsDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * A gesture becomes a drag once it has moved more than the touch slop, mostly vertically.
     */
    private boolean startDragIfPastSlop(float x, float y) {
        final float dx = x - mInitialMotionX;
        final float dy = y - mInitialMotionY;
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
            mIsDragging = true;
            mDragStartY = y;
            mDragStartOffset = mSlideOffset;
            if (mSettleAnimator != null) {
                mSettleAnimator.cancel();
            }
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mIsDragging;
    }

    private boolean isDragViewUnder(int x, int y) {
        final View dragView = mDragView != null ? mDragView : getSlideableView();
        if (dragView == null || dragView.getVisibility() != VISIBLE) {
            return false;
        }
        final int[] dragViewLocation = new int[2];
        dragView.getLocationOnScreen(dragViewLocation);
        final int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);
        final int screenX = parentLocation[0] + x;
        final int screenY = parentLocation[1] + y;
        return screenX >= dragViewLocation[0] && screenX < dragViewLocation[0] + dragView.getWidth()
                && screenY >= dragViewLocation[1] && screenY < dragViewLocation[1] + dragView.getHeight();
    }

    /**
     * A fling goes on to the next resting point in its direction; a slow release goes to the
     * nearest one.
     */
    private void settleAfterDrag() {
        float velocityY = 0;
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            velocityY = mVelocityTracker.getYVelocity();
        }
        final float[] stops = mContinuousAnchored
                ? new float[]{0.0f, 1.0f - mAnchorPoint, 1.0f}
                : new float[]{0.0f, 1.0f};
        float target = stops[0];
        if (Math.abs(velocityY) > mMinFlingVelocity) {
            if (velocityY > 0) {
                // moving down, towards collapsed
                target = stops[stops.length - 1];
                for (float stop : stops) {
                    if (stop > mSlideOffset) {
                        target = stop;
                        break;
                    }
                }
            } else {
                for (float stop : stops) {
                    if (stop < mSlideOffset) {
                        target = stop;
                    }
                }
            }
        } else {
            for (float stop : stops) {
                if (Math.abs(stop - mSlideOffset) < Math.abs(target - mSlideOffset)) {
                    target = stop;
                }
            }
        }
        final int state = target <= 0.0f ? STATE_EXPANDED : target >= 1.0f ? STATE_COLLAPSED : STATE_ANCHORED;
        smoothSlideTo(target, state);
    }

    private void smoothSlideTo(final float targetOffset, final int targetState) {
        if (mSettleAnimator != null) {
            mSettleAnimator.cancel();
            mSettleAnimator = null;
        }
        if (mSlideOffset == targetOffset && mState == targetState) {
            return;
        }
        final View panel = getSlideableView();
        if (panel == null || mSlideRange == 0 || !ViewCompat.isLaidOut(this)) {
            // nothing to animate yet: the next layout places the panel
            mSlideOffset = targetOffset;
            requestLayout();
            dispatchSlide();
            setState(targetState);
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(mSlideOffset, targetOffset);
        animator.setDuration((long) (Math.abs(targetOffset - mSlideOffset) * FULL_SLIDE_DURATION_MS));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applySlideOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mSettleAnimator == animation) {
                    mSettleAnimator = null;
                }
                if (!mCancelled) {
                    applySlideOffset(targetOffset);
                    setState(targetState);
                }
            }
        });
        mSettleAnimator = animator;
        animator.start();
    }

    private void applySlideOffset(float slideOffset) {
        mSlideOffset = slideOffset;
        final View panel = getSlideableView();
        if (panel != null) {
            panel.offsetTopAndBottom(computePanelTop(slideOffset) - panel.getTop());
            invalidate();
        }
        dispatchSlide();
    }

    private void dispatchSlide() {
        final View panel = getSlideableView();
        if (mPanelSlideListener != null && panel != null) {
            mPanelSlideListener.onPanelSlide(panel, mSlideOffset);
        }
    }

    private void setState(int state) {
        mState = state;
        final View panel = getSlideableView();
        if (mPanelSlideListener == null || panel == null) {
            return;
        }
        if (state == STATE_EXPANDED) {
            mPanelSlideListener.onPanelExpanded(panel);
        } else if (state == STATE_ANCHORED) {
            mPanelSlideListener.onPanelAnchored(panel);
        } else {
            mPanelSlideListener.onPanelCollapsed(panel);
        }
    }
}
