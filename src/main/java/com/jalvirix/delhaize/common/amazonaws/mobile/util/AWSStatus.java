package com.jalvirix.delhaize.common.amazonaws.mobile.util;

/**
 * Outcome of the application status check. FAILED is used when the check itself could not be
 * made or its answer could not be read.
 */
public enum AWSStatus {
    DEFAULT,
    OPTIONAL_UPDATE,
    FORCE_UPDATE,
    MAINTENANCE,
    FAILED
}
