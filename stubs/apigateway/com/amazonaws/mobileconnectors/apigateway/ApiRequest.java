// Stand-in for AWS API Gateway's ApiRequest: a request the app builds by hand for a client's execute(ApiRequest):
// path under the client's endpoint, HTTP method, headers, query parameters and body.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.http.HttpMethodName;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiRequest {

    private final String mApiName;
    private String mPath = "";
    private HttpMethodName mHttpMethod = HttpMethodName.GET;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final Map<String, String> mParameters = new LinkedHashMap<>();
    private byte[] mBody;

    /**
     * @param apiName the name of the API the request is for (only descriptive)
     */
    public ApiRequest(String apiName) {
        mApiName = apiName;
    }

    public ApiRequest withPath(String path) {
        mPath = path;
        return this;
    }

    public ApiRequest withHttpMethod(HttpMethodName httpMethod) {
        mHttpMethod = httpMethod;
        return this;
    }

    public ApiRequest withHeaders(Map<String, String> headers) {
        if (headers != null) {
            mHeaders.putAll(headers);
        }
        return this;
    }

    public ApiRequest addHeader(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    public ApiRequest withParameters(Map<String, String> parameters) {
        if (parameters != null) {
            mParameters.putAll(parameters);
        }
        return this;
    }

    public ApiRequest withBody(byte[] body) {
        mBody = body;
        return this;
    }

    public ApiRequest withBody(String body) {
        mBody = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        return this;
    }

    String getPath() {
        return mPath;
    }

    HttpMethodName getHttpMethod() {
        return mHttpMethod;
    }

    Map<String, String> getHeaders() {
        return mHeaders;
    }

    Map<String, String> getParameters() {
        return mParameters;
    }

    byte[] getBody() {
        return mBody;
    }

    @Override
    public String toString() {
        return mApiName + " " + mHttpMethod + " " + mPath;
    }
}
