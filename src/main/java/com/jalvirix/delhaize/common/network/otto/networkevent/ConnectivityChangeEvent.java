/*
 * Carries one integer connectivity status, set in the constructor and never changed, since the
 * field is final.
 */
package com.jalvirix.delhaize.common.network.otto.networkevent;

public class ConnectivityChangeEvent {
    private final int status;

    public ConnectivityChangeEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
