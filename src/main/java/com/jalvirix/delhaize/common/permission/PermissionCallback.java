package com.jalvirix.delhaize.common.permission;

/**
 * Defines a listener for Android permissions requests.
 */
public interface PermissionCallback {
    /**
     * Called when the permission is granted, including when already held.
     */
    void onGranted();
    void onDenied();
}
