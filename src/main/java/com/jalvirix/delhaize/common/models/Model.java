/*
 * Base for the app's models: each instance keeps the application context, registers itself on the
 * shared bus when built, and records which request keys have a task in flight. Subclasses call
 * addActiveRequest before starting a task, and the task calls removeActiveRequest when it
 * finishes, so isRequestActive can block duplicate starts. These three methods synchronize on the
 * model because the removal runs on a background thread. Calling unregister takes the model off
 * the bus.
 */
package com.jalvirix.delhaize.common.models;

import android.content.Context;

import com.jalvirix.delhaize.common.network.otto.BusProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * This abstract class keeps track of the active requests
 * and registers the model on the event bus
 */
public abstract class Model {

    private static final String TAG = Model.class.getSimpleName();
    protected static final long ONE_DAY_IN_MILLIS = 86400000L;
    /**
     * 365L forces long arithmetic: 365 * 86400000 is 31,536,000,000, beyond the int range.
     */
    protected static final long ONE_YEAR_IN_MILLIS = 365L * ONE_DAY_IN_MILLIS;

    private final Context context;

    //The poor man's request manager
    private final Set<String> activeRequests;

    /**
     * Keeps the application context rather than the given one
     * and registers the model on the bus.
     */
    public Model(Context context) {
        this.context = context.getApplicationContext();
        this.activeRequests = new HashSet<>();
        BusProvider.getInstance().register(this);
    }

    public void unregister() {
        BusProvider.getInstance().unregister(this);
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Null keys are never stored, so a null key always reads as inactive and removing it returns
     * false.
     */
    public synchronized boolean isRequestActive(String request) {
        return request != null && this.activeRequests.contains(request);
    }

    public synchronized boolean removeActiveRequest(String request) {
        return request != null ? this.activeRequests.remove(request) : false;
    }

    protected synchronized void addActiveRequest(String request) {
        if (request != null) {
            this.activeRequests.add(request);
        }
    }

    public abstract void setApiModelData(String key, Object apiModel);

    /**
     * Broadcast actions: the intent-based task sends NO_INTERNET or UNKNOWN_ERROR in place of the
     * completion action when no result is found.
     */
    public static class IntentMessage {
        public static final String BAD_REQUEST = "com.jalvirix.delhaize.common.models.BAD_REQUEST";
        public static final String UNAUTHORIZED = "com.jalvirix.delhaize.common.models.UNAUTHORIZED";
        public static final String UNAUTHORIZED_SESSION_INVALID = "com.jalvirix.delhaize.common.models" +
                ".UNAUTHORIZED_SESSION_INVALID";
        public static final String UNKNOWN_ERROR = "com.jalvirix.delhaize.common.models" +
                ".ACTION_ERROR_UNKNOWN";
        public static final String PLATFORM_DOWN = "com.jalvirix.delhaize.common.models" +
                ".ACTION_ERROR_PLATFORM_DOWN";
        public static final String REQUEST_TIMEOUT = "com.jalvirix.delhaize.common.models" +
                ".ACTION_ERROR_REQUEST_TIMEOUT";
        public static final String NO_INTERNET = "com.jalvirix.delhaize.common.models" +
                ".ACTION_ERROR_NO_INTERNET";

        public static final String ERROR_BAD_REQUEST_DUPLICATE_USER = "com.jalvirix.delhaize.common.models" +
                ".ERROR_BAD_REQUEST_DUPLICATE_USER";
    }

    public static class IntentData {
        /**
         * Extra key under which an error broadcast carries the completion action that the failed
         * request would have sent.
         */
        public static final String ERROR_ORIGINAL_REQUEST_COMPLETE_MESSAGE = "error_request_complete_message";
    }
}
