// Stand-in for Google Maps' GoogleMap: keeps the camera, the my-location layer and the listeners of a map view and
// calls them as the camera moves or the view is tapped; it draws nothing (the view is a plain placeholder).
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        /**
         * True consumes the click; false lets the map move the camera to the user's location.
         */
        boolean onMyLocationButtonClick();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final MapView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings(this);

    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean mMyLocationEnabled;

    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMapClickListener mOnMapClickListener;
    private OnMyLocationButtonClickListener mOnMyLocationButtonClickListener;

    /** The animation not yet finished, and its callback. */
    private Runnable mPendingAnimation;
    private CancelableCallback mPendingCallback;

    GoogleMap(MapView view) {
        mView = view;
    }

    public final UiSettings getUiSettings() {
        return mUiSettings;
    }

    public final CameraPosition getCameraPosition() {
        return mCamera;
    }

    public final Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight(), density());
    }

    /**
     * Moves at once; the camera listener hears of it on the next pass of the main looper.
     */
    public final void moveCamera(CameraUpdate update) {
        cancelAnimation();
        mCamera = resolve(update);
        mHandler.post(this::notifyCameraChange);
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * The camera arrives on the next pass of the main looper; a move started before then cancels this one
     * (callback.onCancel()).
     */
    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        cancelAnimation();
        final CameraPosition target = resolve(update);
        mPendingCallback = callback;
        mPendingAnimation = () -> {
            CancelableCallback finished = mPendingCallback;
            mPendingAnimation = null;
            mPendingCallback = null;
            mCamera = target;
            notifyCameraChange();
            if (finished != null) {
                finished.onFinish();
            }
        };
        mHandler.post(mPendingAnimation);
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mOnMyLocationButtonClickListener = listener;
    }

    /**
     * Shows the my-location button (when the UI settings allow it) and lets getMyLocation report the device's
     * position. The caller must hold a location permission, as with the real map.
     */
    public final void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        updateControls();
    }

    /**
     * The newest last known fix of the enabled location providers, or null while the my-location layer is off or
     * no fix is known.
     */
    public final Location getMyLocation() {
        if (!mMyLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    void updateControls() {
        mView.showControls(mUiSettings.isZoomControlsEnabled(),
                mMyLocationEnabled && mUiSettings.isMyLocationButtonEnabled());
    }

    /** A tap on the map view at (x, y) pixels. */
    void onTap(int x, int y) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(getProjection().fromScreenLocation(new android.graphics.Point(x, y)));
        }
    }

    /** A drag on the map view by (dx, dy) pixels: the map follows the finger. */
    void onDrag(float dx, float dy) {
        cancelAnimation();
        Projection projection = getProjection();
        LatLng target = projection.fromScreenLocation(new android.graphics.Point(
                Math.round(mView.getWidth() / 2f - dx), Math.round(mView.getHeight() / 2f - dy)));
        mCamera = new CameraPosition(target, mCamera.zoom);
    }

    /** The end of a drag: the camera has settled. */
    void onDragEnd() {
        notifyCameraChange();
    }

    void onZoomControl(float amount) {
        animateCamera(CameraUpdateFactory.zoomBy(amount));
    }

    void onMyLocationButton() {
        if (mOnMyLocationButtonClickListener != null && mOnMyLocationButtonClickListener.onMyLocationButtonClick()) {
            return;
        }
        Location location = getMyLocation();
        if (location != null) {
            animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
    }

    private CameraPosition resolve(CameraUpdate update) {
        CameraPosition position = update.resolve(mCamera, mView.getWidth(), mView.getHeight(), density());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        LatLng target = position.target != null ? position.target : mCamera.target;
        return new CameraPosition(target, zoom);
    }

    private void cancelAnimation() {
        if (mPendingAnimation != null) {
            CancelableCallback cancelled = mPendingCallback;
            mHandler.removeCallbacks(mPendingAnimation);
            mPendingAnimation = null;
            mPendingCallback = null;
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
    }

    private void notifyCameraChange() {
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCamera);
        }
    }

    private float density() {
        return mView.getResources().getDisplayMetrics().density;
    }
}
