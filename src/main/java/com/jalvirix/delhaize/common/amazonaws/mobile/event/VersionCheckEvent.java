package com.jalvirix.delhaize.common.amazonaws.mobile.event;

import com.jalvirix.delhaize.common.amazonaws.mobile.util.AWSStatus;

/**
 * Posted with the result of the status check (anything but maintenance, including FAILED).
 * shouldDismissProgress tells the screen that showed a loading dialog for the check whether to
 * dismiss it.
 */
public class VersionCheckEvent {

    private final AWSStatus result;
    private final String title;
    private final String message;
    private final boolean shouldDismissProgress;

    public VersionCheckEvent(AWSStatus result, String title, String message, boolean shouldDismissProgress) {
        this.result = result;
        this.title = title;
        this.message = message;
        this.shouldDismissProgress = shouldDismissProgress;
    }

    public AWSStatus getResult() {
        return result;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean shouldDismissProgress() {
        return shouldDismissProgress;
    }
}
