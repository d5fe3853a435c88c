/*
 * Forwards every click to the static BaseDelhaizeEventHandler.onNestedViewClick, passing the
 * handler captured at create and the clicked view. It captures the handler rather than an
 * activity.
 */
package com.jalvirix.delhaize.common.activities;

import android.view.View;

final class NestedViewClickListener implements View.OnClickListener
{
    private final BaseDelhaizeEventHandler owner;

    private NestedViewClickListener(BaseDelhaizeEventHandler owner)
    {
        this.owner = owner;
    }

    public static View.OnClickListener create(BaseDelhaizeEventHandler owner)
    {
        return new NestedViewClickListener(owner);
    }

    @Override
    public void onClick(View view)
    {
        BaseDelhaizeEventHandler.onNestedViewClick(owner, view);
    }
}
