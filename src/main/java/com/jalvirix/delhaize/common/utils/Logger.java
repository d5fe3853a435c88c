package com.jalvirix.delhaize.common.utils;

import android.util.Log;

/**
 * Custom logger class which uses the Android android.util.Log api and also applies log levels.
 * <p>
 * Log levels are independent from the ones from the Android Log API. These simply apply at top
 * level for the logging done with this coustom log api. They should not be confused with the
 * ERROR, ASSERT, etc Android Log levels.
 */
public class Logger {

    /**
     * Level flag for debug logs.
     */
    public static final int DEBUG = 0x1;

    /**
     * Level flag for info logs.
     */
    public static final int INFO = 0x10;

    /**
     * Log level only for warnings.
     */
    public static final int WARNING = 0x100;

    /**
     * Level flag for error logs.
     */
    public static final int ERROR = 0x1000;

    /**
     * All level flags combined; every log is printed.
     */
    public static final int VERBOSE = 0x1111;

    /**
     * Current log level.
     */
    private static int LOG_LEVEL = VERBOSE;

    /**
     * Static state: the level resets to VERBOSE each time the process starts.
     */
    private Logger() {
    }

    /**
     * Get current this logging API log level.
     *
     * @return the constant int of this logging api log level. For eg.
     * {@link com.jalvirix.delhaize.common.utils.Logger#WARNING}.
     */
    public static int getLogLevel() {
        return LOG_LEVEL;
    }

    /**
     * Set this logging API to specified level. If no log level is set, verbose is set.
     *
     * @param logLevel the log level of this logging API.
     */
    public static void setLogLevel(int logLevel) {
        // guard for logging level being set to value other than the defined ones.
        if (logLevel > VERBOSE) {
            // Only values above 0x1111 are clamped. 0 disables every level, and -1 has all bits
            // set, so it enables them all.
            LOG_LEVEL = VERBOSE;
        } else {
            LOG_LEVEL = logLevel;
        }
    }

    /**
     * Log message with log level {@link com.jalvirix.delhaize.common.utils.Logger#DEBUG}.
     *
     * @param tag message tag.
     * @param msg message.
     */
    public static void LOGD(String tag, String msg) {
        // Each method tests only its own bit, so levels are independent and not a ranked
        // threshold.
        if ((LOG_LEVEL & DEBUG) > 0) {
            Log.d(tag, msg);
        }
    }

    /**
     * Log message with log level {@link com.jalvirix.delhaize.common.utils.Logger#INFO}.
     *
     * @param tag message tag.
     * @param msg message.
     */
    public static void LOGI(String tag, String msg) {
        if ((LOG_LEVEL & INFO) > 0) {
            Log.i(tag, msg);
        }
    }

    /**
     * Log message with log level {@link com.jalvirix.delhaize.common.utils.Logger#WARNING}.
     *
     * @param tag message tag.
     * @param msg message.
     */
    public static void LOGW(String tag, String msg) {
        if ((LOG_LEVEL & WARNING) > 0) {
            Log.w(tag, msg);
        }
    }

    /**
     * Log message with log level {@link com.jalvirix.delhaize.common.utils.Logger#ERROR}.
     *
     * @param tag message tag.
     * @param msg message.
     */
    public static void LOGE(String tag, String msg) {
        if ((LOG_LEVEL & ERROR) > 0) {
            Log.e(tag, msg);
        }
    }
}
