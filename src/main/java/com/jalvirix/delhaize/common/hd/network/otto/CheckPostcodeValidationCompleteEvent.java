/*
 * Bus event for a finished postcode check; PostcodeValidationTask sets error to true when delivery
 * to the postcode is unavailable.
 */
package com.jalvirix.delhaize.common.hd.network.otto;

public class CheckPostcodeValidationCompleteEvent {

    private boolean error = false;

    public CheckPostcodeValidationCompleteEvent(boolean error) {
        this.error = error;
    }

    public boolean isError() {
        return error;
    }

}
