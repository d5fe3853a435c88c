/*
 * Adapts the Callback interface so that calling it runs
 * BaseDelhaizeEventHandler.onAddProductComplete for the activity given to create.
 */
package com.jalvirix.delhaize.common.activities;

import com.jalvirix.delhaize.common.listeners.Callback;

final class AddProductCompleteCallback implements Callback
{
    private final BaseDelhaizeActivity activity;

    private AddProductCompleteCallback(BaseDelhaizeActivity activity)
    {
        this.activity = activity;
    }

    public static Callback create(BaseDelhaizeActivity activity)
    {
        return new AddProductCompleteCallback(activity);
    }

    @Override
    public void call()
    {
        // The static handler receives the activity itself, not a handler object.
        BaseDelhaizeEventHandler.onAddProductComplete(activity);
    }
}
