// Stand-in for AWS API Gateway's ApiResponse: the status, headers and body of an HTTP response.
package com.amazonaws.mobileconnectors.apigateway;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

public class ApiResponse {

    private final int mStatusCode;
    private final String mStatusText;
    private final Map<String, String> mHeaders;
    private final byte[] mContent;

    ApiResponse(int statusCode, String statusText, Map<String, String> headers, byte[] content) {
        mStatusCode = statusCode;
        mStatusText = statusText;
        mHeaders = headers;
        mContent = content;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusText() {
        return mStatusText;
    }

    /**
     * Header names as the server sent them; a header sent several times has its values joined with ",".
     */
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * The body as a new stream on each call; null when the response has no body.
     */
    public InputStream getContent() {
        return mContent == null ? null : new ByteArrayInputStream(mContent);
    }

    /**
     * The body bytes; null when the response has no body.
     */
    public byte[] getRawContent() {
        return mContent;
    }
}
