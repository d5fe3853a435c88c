/*
 * A click listener that holds only an activity and sends each click, with the clicked view, to the
 * static BaseDelhaizeActivity.onMaintenanceDialogClick; no dialog fragment is captured.
 */
package com.jalvirix.delhaize.common.activities;

import android.view.View;

final class MaintenanceDialogClickListener implements View.OnClickListener
{
    private final BaseDelhaizeActivity activity;

    private MaintenanceDialogClickListener(BaseDelhaizeActivity activity)
    {
        this.activity = activity;
    }

    public static View.OnClickListener create(BaseDelhaizeActivity activity)
    {
        return new MaintenanceDialogClickListener(activity);
    }

    @Override
    public void onClick(View view)
    {
        BaseDelhaizeActivity.onMaintenanceDialogClick(activity, view);
    }
}
