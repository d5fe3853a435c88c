package com.jalvirix.delhaize.common.web.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.GzipSource;
import okio.Okio;

/**
 * The app sets "Accept-Encoding: gzip" itself (DefaultInterceptor), so OkHttp leaves gzip bodies
 * compressed. This unzips them and drops the headers that described the compressed body.
 */
public class UnZipInterceptor implements Interceptor {

    private static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    private static final String HEADER_CONTENT_LENGTH = "Content-Length";
    private static final String GZIP = "gzip";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        if (body == null || !GZIP.equalsIgnoreCase(response.header(HEADER_CONTENT_ENCODING))) {
            return response;
        }
        GzipSource unzipped = new GzipSource(body.source());
        return response.newBuilder()
                .removeHeader(HEADER_CONTENT_ENCODING)
                .removeHeader(HEADER_CONTENT_LENGTH)
                .body(ResponseBody.create(body.contentType(), -1L, Okio.buffer(unzipped)))
                .build();
    }
}
