package com.jalvirix.delhaize.common.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Helper class to facilitate Android permissions management.
 */
public class PermissionController {

    /**
     * Keyed by request code; a new request with the same code replaces the earlier callback.
     */
    private SparseArray<PermissionCallback> callbacks;
    /**
     * Must be attached before request() is called, since requests are made through this activity.
     */
    private SherlockFragmentActivity activity;

    public PermissionController(SparseArray<PermissionCallback> callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Binds an activity to this permission controller, allowing to request permissions on behalf
     * of the bound activity.
     * @param activity
     */
    public void attachActivity(SherlockFragmentActivity activity) {
        this.activity = activity;
    }

    public void detachActivity() {
        // Drops the reference to the activity; request() needs one attached again.
        this.activity = null;
    }

    public void requestCamera(PermissionCallback listener) {
        request(android.Manifest.permission.CAMERA, PermissionCode.CAMERA, listener);
    }

    public void requestLocation(PermissionCallback listener) {
        request(android.Manifest.permission.ACCESS_FINE_LOCATION, PermissionCode.ACCESS_FINE_LOCATION, listener);
    }

    public void requestAccount(PermissionCallback listener) {
        request(android.Manifest.permission.GET_ACCOUNTS, PermissionCode.GET_ACCOUNTS, listener);
    }

    public void requestStorage(PermissionCallback listener) {
        request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionCode.WRITE_EXTERNAL_STORAGE, listener);
    }

    /**
     * Handles the result of an Android request to grant permission to access a device feature.
     * This method must be called for every result that is received by the activity.
     *
     * @param requestCode Code allowing to identify the permission request this answer refers to.
     * @param permissions String array storing every permission that was requested.
     * @param grantResults Int array storing the grant result for every permission.
     */
    public void handleResult(@PermissionCode int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Callback stored by request() under this code.
        PermissionCallback cb = callbacks.get(requestCode);
        // Empty results come back when the request is interrupted, so it is reported as denied.
        if(grantResults.length == 0) {
            cb.onDenied();
        } else {
            // The callback fires once per permission entry; each request made here asks for a
            // single permission.
            for(int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    cb.onGranted();
                } else {
                    cb.onDenied();
                }
            }
        }
    }

    /**
     * Requests a device permission.
     *
     * @param feature Name of the feature (i.e., Manifest constant) to request.
     * @param responseCode Code allowing to identify this request later.
     * @param cb Listener callback notified on permission grant or reject.
     */
    public void request(String feature, int responseCode, PermissionCallback cb) {
        callbacks.put(responseCode, cb);
        // An already granted permission skips the system dialog and notifies the callback at once,
        // on the calling thread.
        if (ContextCompat.checkSelfPermission(activity, feature) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[] {feature}, responseCode);
        } else {
            cb.onGranted();
        }
    }

    /**
     * Determines whether a permission is granted to the current Application.
     * @return true if the permission is granted, false if it is denied.
     */
    public static boolean isPermissionGranted(Context context, String manifestPermission) {
        // Only checks the current state; never prompts the user.
        return ContextCompat.checkSelfPermission(context, manifestPermission) == PackageManager.PERMISSION_GRANTED;
    }
}
