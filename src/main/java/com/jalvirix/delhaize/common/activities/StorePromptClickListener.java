/*
 * Captures an activity and a basic dialog fragment and forwards each click, with the clicked view,
 * to the static BaseDelhaizeActivity.onStorePromptClick.
 */
package com.jalvirix.delhaize.common.activities;

import android.view.View;

import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;

final class StorePromptClickListener implements View.OnClickListener
{
    private final BaseDelhaizeActivity activity;
    private final DelhaizeBasicDialogFragment fragment;

    private StorePromptClickListener(BaseDelhaizeActivity activity, DelhaizeBasicDialogFragment fragment)
    {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BaseDelhaizeActivity activity, DelhaizeBasicDialogFragment fragment)
    {
        return new StorePromptClickListener(activity, fragment);
    }

    @Override
    public void onClick(View view)
    {
        // There is a single store prompt listener, unlike the paired first and second listeners
        // for the login and add-address prompts.
        BaseDelhaizeActivity.onStorePromptClick(activity, fragment, view);
    }
}
