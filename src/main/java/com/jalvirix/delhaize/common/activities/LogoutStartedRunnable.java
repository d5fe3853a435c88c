/*
 * A runnable made through create whose run calls the static
 * BaseDelhaizeEventHandler.onLogoutStarted with the stored handler; unlike the logout-complete
 * runnable, it carries no event.
 */
package com.jalvirix.delhaize.common.activities;

final class LogoutStartedRunnable implements Runnable
{
    private final BaseDelhaizeEventHandler owner;

    private LogoutStartedRunnable(BaseDelhaizeEventHandler owner)
    {
        this.owner = owner;
    }

    public static Runnable create(BaseDelhaizeEventHandler owner)
    {
        return new LogoutStartedRunnable(owner);
    }

    @Override
    public void run()
    {
        BaseDelhaizeEventHandler.onLogoutStarted(owner);
    }
}
