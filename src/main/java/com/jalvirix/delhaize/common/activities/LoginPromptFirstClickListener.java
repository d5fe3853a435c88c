/*
 * Captures an activity and a basic dialog fragment and forwards every click, with the clicked
 * view, to the static BaseDelhaizeActivity.onLoginPromptFirstClick.
 */
package com.jalvirix.delhaize.common.activities;

import android.view.View;

import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;

final class LoginPromptFirstClickListener implements View.OnClickListener
{
    private final BaseDelhaizeActivity activity;
    private final DelhaizeBasicDialogFragment fragment;

    private LoginPromptFirstClickListener(BaseDelhaizeActivity activity, DelhaizeBasicDialogFragment fragment)
    {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BaseDelhaizeActivity activity, DelhaizeBasicDialogFragment fragment)
    {
        return new LoginPromptFirstClickListener(activity, fragment);
    }

    @Override
    public void onClick(View view)
    {
        // Because the constructor is private, create is the only way to build this listener; the
        // captured fields are final and never change after that.
        BaseDelhaizeActivity.onLoginPromptFirstClick(activity, fragment, view);
    }
}
