/*
 * Bus event posted when an address update finishes; error is true on failure.
 */
package com.jalvirix.delhaize.common.hd.network.otto;

public class UpdateAddressCompleteEvent {

    private boolean error = false;

    public UpdateAddressCompleteEvent(boolean error) {
        this.error = error;
    }

    public boolean isError() {
        return error;
    }
}
