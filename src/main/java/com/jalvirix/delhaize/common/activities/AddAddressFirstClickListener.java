/*
 * Binds an activity and a basic dialog fragment into a click listener that forwards each click,
 * with the clicked view, to the static BaseDelhaizeActivity.onAddAddressPromptFirstClick.
 */
package com.jalvirix.delhaize.common.activities;

import android.view.View;

import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;

final class AddAddressFirstClickListener implements View.OnClickListener
{
    private final BaseDelhaizeActivity activity;
    private final DelhaizeBasicDialogFragment fragment;

    private AddAddressFirstClickListener(BaseDelhaizeActivity activity, DelhaizeBasicDialogFragment fragment)
    {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BaseDelhaizeActivity activity, DelhaizeBasicDialogFragment fragment)
    {
        return new AddAddressFirstClickListener(activity, fragment);
    }

    @Override
    public void onClick(View view)
    {
        // The handler is static, so the activity and fragment captured at creation are passed to
        // it explicitly along with the view.
        BaseDelhaizeActivity.onAddAddressPromptFirstClick(activity, fragment, view);
    }
}
