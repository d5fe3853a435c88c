/*
 * Wraps a handler so that running it calls the static
 * BaseDelhaizeEventHandler.onAccountBannedComplete with that handler; because the constructor is
 * private, create is the only way to build one.
 */
package com.jalvirix.delhaize.common.activities;

final class AccountBannedCompleteRunnable implements Runnable
{
    private final BaseDelhaizeEventHandler owner;

    private AccountBannedCompleteRunnable(BaseDelhaizeEventHandler owner)
    {
        this.owner = owner;
    }

    public static Runnable create(BaseDelhaizeEventHandler owner)
    {
        return new AccountBannedCompleteRunnable(owner);
    }

    @Override
    public void run()
    {
        BaseDelhaizeEventHandler.onAccountBannedComplete(owner);
    }
}
