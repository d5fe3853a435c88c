/*
 * Bus event posted when a default-address change finishes; error is true on failure and false on
 * success.
 */
package com.jalvirix.delhaize.common.hd.network.otto;

public class ChangeDefaultAddressCompleteEvent {

    private boolean error = false;

    public ChangeDefaultAddressCompleteEvent(boolean error) {
        this.error = error;
    }

    public boolean isError() {
        return error;
    }

}
