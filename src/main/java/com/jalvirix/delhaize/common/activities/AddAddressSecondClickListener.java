/*
 * A click listener holding only a dialog fragment; each click goes to
 * BaseDelhaizeActivity.onAddAddressPromptSecondClick with that fragment and the clicked view.
 */
package com.jalvirix.delhaize.common.activities;

import android.view.View;

import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;

final class AddAddressSecondClickListener implements View.OnClickListener
{
    private final DelhaizeBasicDialogFragment fragment;

    private AddAddressSecondClickListener(DelhaizeBasicDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(DelhaizeBasicDialogFragment fragment)
    {
        return new AddAddressSecondClickListener(fragment);
    }

    @Override
    public void onClick(View view)
    {
        // Unlike the first-click listener, no activity is captured or passed here.
        BaseDelhaizeActivity.onAddAddressPromptSecondClick(fragment, view);
    }
}
