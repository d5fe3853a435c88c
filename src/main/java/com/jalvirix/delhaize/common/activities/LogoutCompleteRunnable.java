/*
 * Stores a handler together with a LogoutCompleteEvent, so running it later hands that same event,
 * along with the handler, to the static BaseDelhaizeEventHandler.onLogoutComplete.
 */
package com.jalvirix.delhaize.common.activities;

import com.jalvirix.delhaize.common.network.otto.user.LogoutCompleteEvent;

final class LogoutCompleteRunnable implements Runnable
{
    private final BaseDelhaizeEventHandler owner;
	/**
	 * The field is final, so the event given at creation is the one delivered on run.
	 */
	private final LogoutCompleteEvent event;

    private LogoutCompleteRunnable(BaseDelhaizeEventHandler owner, LogoutCompleteEvent event)
    {
        this.owner = owner;
		this.event = event;
    }

    public static Runnable create(BaseDelhaizeEventHandler owner, LogoutCompleteEvent event)
    {
        return new LogoutCompleteRunnable(owner, event);
    }

    @Override
    public void run()
    {
        BaseDelhaizeEventHandler.onLogoutComplete(owner, event);
    }
}
