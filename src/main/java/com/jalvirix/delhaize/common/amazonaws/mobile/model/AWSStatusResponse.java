/*
 * Holds the status reply that Jackson reads through the JSON keys shown on each field. The raw
 * status text is kept as a string and converted to an AWSStatus each time getStatus is called.
 */
package com.jalvirix.delhaize.common.amazonaws.mobile.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalvirix.delhaize.common.amazonaws.mobile.util.AWSStatus;

public class AWSStatusResponse {

    @JsonProperty("status")
    private String status;

    @JsonProperty("Title")
    private String title;

    @JsonProperty("Message")
    private String message;

    @JsonProperty("Timestamp")
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public AWSStatus getStatus() {
        return getStatusMessageFromCode(status);
    }

    // Status converter; unknown or non-numeric codes map to DEFAULT
    public AWSStatus getStatusMessageFromCode(String status) {
        AWSStatus aStatus;
        try {
            // For example, "-1" gives MAINTENANCE and "2" gives FORCE_UPDATE, while "0" or "7"
            // give DEFAULT. A null, " 2" or "abc" makes Integer.valueOf throw
            // NumberFormatException, which is caught and also gives DEFAULT.
            switch (Integer.valueOf(status)) {
                case -1:
                    aStatus = AWSStatus.MAINTENANCE;
                    break;
                case 1:
                    aStatus = AWSStatus.OPTIONAL_UPDATE;
                    break;
                case 2:
                    aStatus = AWSStatus.FORCE_UPDATE;
                    break;
                default:
                    aStatus = AWSStatus.DEFAULT;
                    break;
            }
        } catch (NumberFormatException nfe) {
            aStatus = AWSStatus.DEFAULT;
        }
        return aStatus;
    }
}
