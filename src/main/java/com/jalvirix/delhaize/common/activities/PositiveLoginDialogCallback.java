/*
 * Adapts the Callback interface to the activity's own onPositiveLoginDialogClick method. That
 * method is called on the instance rather than through a static helper, unlike the other wrappers
 * here.
 */
package com.jalvirix.delhaize.common.activities;

import com.jalvirix.delhaize.common.listeners.Callback;

final class PositiveLoginDialogCallback implements Callback
{
    private final BaseDelhaizeActivity activity;

    private PositiveLoginDialogCallback(BaseDelhaizeActivity activity)
    {
        this.activity = activity;
    }

    public static Callback create(BaseDelhaizeActivity activity)
    {
        return new PositiveLoginDialogCallback(activity);
    }

    @Override
    public void call()
    {
        activity.onPositiveLoginDialogClick();
    }
}
