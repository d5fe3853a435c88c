/*
 * A runnable built through create that, when run, passes its stored handler to the static
 * BaseDelhaizeEventHandler.onLoginComplete and holds no other state.
 */
package com.jalvirix.delhaize.common.activities;

final class LoginCompleteRunnable implements Runnable
{
    private final BaseDelhaizeEventHandler owner;

    private LoginCompleteRunnable(BaseDelhaizeEventHandler owner)
    {
        this.owner = owner;
    }

    public static Runnable create(BaseDelhaizeEventHandler owner)
    {
        return new LoginCompleteRunnable(owner);
    }

    @Override
    public void run()
    {
        BaseDelhaizeEventHandler.onLoginComplete(owner);
    }
}
