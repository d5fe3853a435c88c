/*
 * The counterpart to the first-click listener. It captures the same kind of activity and dialog
 * fragment and forwards each click, with the view, to
 * BaseDelhaizeActivity.onLoginPromptSecondClick.
 */
package com.jalvirix.delhaize.common.activities;

import android.view.View;

import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;

final class LoginPromptSecondClickListener implements View.OnClickListener
{
    private final BaseDelhaizeActivity activity;
    private final DelhaizeBasicDialogFragment fragment;

    private LoginPromptSecondClickListener(BaseDelhaizeActivity activity, DelhaizeBasicDialogFragment fragment)
    {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BaseDelhaizeActivity activity, DelhaizeBasicDialogFragment fragment)
    {
        return new LoginPromptSecondClickListener(activity, fragment);
    }

    @Override
    public void onClick(View view)
    {
        // Unlike the add-address second listener, this one passes the activity as well as the
        // fragment.
        BaseDelhaizeActivity.onLoginPromptSecondClick(activity, fragment, view);
    }
}
