// Stand-in for Google Maps' MapView: a plain placeholder view (no tiles, no markers drawn) that owns a GoogleMap.
// It holds the map's own controls the way the app expects to find them: a RelativeLayout with the zoom controls
// (view id 1) and the my-location button (view id 2). Taps, drags and those controls go to the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {

    private static final int ZOOM_CONTROLS_ID = 1;
    private static final int MY_LOCATION_BUTTON_ID = 2;
    private static final int PLACEHOLDER_COLOR = Color.rgb(0xE5, 0xE3, 0xDF);

    private final GoogleMap mMap;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mZoomControls;
    private View mMyLocationButton;

    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The real MapView needs onCreate forwarded before it sets its map up. Here the
        // constructor builds the map, so getMapAsync does not depend on any lifecycle call.
        mMap = new GoogleMap(this);
        setBackgroundColor(PLACEHOLDER_COLOR);
        addControls(context);
        mMap.updateControls();
    }

    private void addControls(Context context) {
        RelativeLayout controls = new RelativeLayout(context);

        LinearLayout zoomControls = new LinearLayout(context);
        zoomControls.setId(ZOOM_CONTROLS_ID);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(controlButton(context, "+", v -> mMap.onZoomControl(1f)));
        zoomControls.addView(controlButton(context, "\u2212", v -> mMap.onZoomControl(-1f)));
        RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        zoomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        zoomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        controls.addView(zoomControls, zoomParams);
        mZoomControls = zoomControls;

        View myLocationButton = controlButton(context, "\u25CE", v -> mMap.onMyLocationButton());
        myLocationButton.setId(MY_LOCATION_BUTTON_ID);
        RelativeLayout.LayoutParams locationParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        locationParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        locationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        controls.addView(myLocationButton, locationParams);
        mMyLocationButton = myLocationButton;

        addView(controls, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static View controlButton(Context context, String label, OnClickListener listener) {
        TextView button = new TextView(context);
        int size = Math.round(40 * context.getResources().getDisplayMetrics().density);
        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        button.setGravity(Gravity.CENTER);
        button.setText(label);
        button.setBackgroundColor(Color.WHITE);
        button.setOnClickListener(listener);
        return button;
    }

    void showControls(boolean zoomControls, boolean myLocationButton) {
        mZoomControls.setVisibility(zoomControls ? VISIBLE : GONE);
        mMyLocationButton.setVisibility(myLocationButton ? VISIBLE : GONE);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        mHandler.post(() -> callback.onMapReady(mMap));
    }

    // The placeholder keeps no state of its own across the host's lifecycle, so these have nothing to do.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Only single-finger taps and drags are handled here. The real MapView also zooms on pinch
        // and double tap and rotates and tilts with two fingers. In this stub a second pointer
        // going down falls through to FrameLayout, and a move with two fingers down still drags by
        // the first pointer.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > slop) {
                    mDragging = true;
                }
                if (mDragging) {
                    mMap.onDrag(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mMap.onDragEnd();
                } else {
                    mMap.onTap(Math.round(event.getX()), Math.round(event.getY()));
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mMap.onDragEnd();
                }
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
