package com.jalvirix.delhaize.common.amazonaws.mobile.event;

/**
 * Posted when the status check reports that the service is in maintenance.
 */
public class MaintenanceInfoEvent {

    private final String title;
    private final String message;

    public MaintenanceInfoEvent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
