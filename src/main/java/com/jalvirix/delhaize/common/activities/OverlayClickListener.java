/*
 * A click listener made through create that forwards each click, together with the clicked view,
 * to the static BaseDelhaizeActivity.onOverlayClick for the captured activity.
 */
package com.jalvirix.delhaize.common.activities;

import android.view.View;

final class OverlayClickListener implements View.OnClickListener
{
    private final BaseDelhaizeActivity activity;

    private OverlayClickListener(BaseDelhaizeActivity activity)
    {
        this.activity = activity;
    }

    public static View.OnClickListener create(BaseDelhaizeActivity activity)
    {
        return new OverlayClickListener(activity);
    }

    @Override
    public void onClick(View view)
    {
        BaseDelhaizeActivity.onOverlayClick(activity, view);
    }
}
