/*
 * Bus event posted when removing an address finishes; error is true when the server removal
 * failed.
 */
package com.jalvirix.delhaize.common.hd.network.otto;

public class RemoveAddressCompleteEvent {

    private boolean error = false;

    public RemoveAddressCompleteEvent(boolean error) {
        this.error = error;
    }

    public boolean isError() {
        return error;
    }

}
