/*
 * Extends a network response with an action string used for broadcasting the error, chosen from
 * the HTTP status unless one is supplied. One constructor takes the message explicitly; the others
 * derive it with getRequestErrorAction. Two constructors copy the headers and body of an existing
 * response, and one of them replaces its status code. The setter lets the action be overwritten
 * after construction.
 */
package com.jalvirix.delhaize.common.network;

import android.util.Log;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Utility class to hold information both regarding the specific HTTP code and the error message to
 * be broadcast.
 *
 */
public class ErrorResponse extends NetworkRequest.Response {

    private static final String TAG = ErrorResponse.class.getSimpleName();

    private String errorIntentMessage;

    public ErrorResponse(int code, Map<String, List<String>> headers, byte[] data, String errorIntentMessage) {
        super(code, headers, data);
        this.errorIntentMessage = errorIntentMessage;
    }

    public ErrorResponse(int code, Map<String, List<String>> headers, byte[] data) {
        super(code, headers, data);
        // The action is derived from the given code.
        this.errorIntentMessage = getRequestErrorAction(code);
    }

    public ErrorResponse(NetworkRequest.Response response, int responseCode) {
        super(responseCode, response.headers, response.data);
        // Example: copying a 200 response with responseCode 401 gives a 401 response with the
        // UNAUTHORIZED action, while headers and data are reused.
        this.errorIntentMessage = getRequestErrorAction(responseCode);
    }

    public ErrorResponse(NetworkRequest.Response response) {
        super(response.code, response.headers, response.data);
        this.errorIntentMessage = getRequestErrorAction(code);
    }

    public String getErrorIntentMessage() {
        return errorIntentMessage;
    }

    public void setErrorIntentMessage(String errorIntentMessage) {
        this.errorIntentMessage = errorIntentMessage;
    }

    /**
     * We define here a set of handled HTTP error to which we match our specific custom error
     * response
     */
    private String getRequestErrorAction(int code) {
        Log.d(TAG, "Error action code: "+code);
        String action;
        // Maps standard codes and the ERROR_ constants inherited from the parent response type to
        // action strings. Any unlisted code, including server errors, falls to the same unknown
        // action as ERROR_CLIENT_UNKNOWN_ERROR. Each code is logged at debug level first.
        switch (code) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                action = "com.jalvirix.delhaize.common.models.BAD_REQUEST";
                break;
            case ERROR_BAD_REQUEST_DUPLICATE_USER:
                action = "com.jalvirix.delhaize.common.models.ERROR_BAD_REQUEST_DUPLICATE_USER";
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                action = "com.jalvirix.delhaize.common.models.UNAUTHORIZED";
                break;
            case ERROR_CLIENT_REQUEST_TIMEOUT:
                action = "com.jalvirix.delhaize.common.models.ACTION_ERROR_REQUEST_TIMEOUT";
                break;
            case ERROR_CLIENT_NO_INTERNET:
                action = "com.jalvirix.delhaize.common.models.ACTION_ERROR_NO_INTERNET";
                break;
            case ERROR_CLIENT_UNKNOWN_ERROR:
                action = "com.jalvirix.delhaize.common.models.ACTION_ERROR_UNKNOWN";
                break;
            case ERROR_UNAUTHORIZED_SESSION_INVALID:
                action = "com.jalvirix.delhaize.common.models.UNAUTHORIZED_SESSION_INVALID";
                break;
            default:
                action = "com.jalvirix.delhaize.common.models.ACTION_ERROR_UNKNOWN";
                break;
        }
        return action;
    }

}
