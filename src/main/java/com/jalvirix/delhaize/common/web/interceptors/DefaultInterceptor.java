package com.jalvirix.delhaize.common.web.interceptors;

import android.util.Base64;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.user.Session;
import com.jalvirix.delhaize.common.utils.Utils;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DefaultInterceptor implements Interceptor {

    private static final String HEADER_CONTENT_TYPE         = "Content-Type";
    private static final String HEADER_ACCEPT_ENCODING      = "Accept-Encoding";
    private static final String HEADER_ACCEPT_ENCODING_GZIP = "gzip";
    private static final String HEADER_DELHAIZE_MOBILE_AUTH = "delhaize_mobile_auth";

    private static final String DEFAULT_CONTENT_TYPE = "application/json";

    private static final String BASIC         = "Basic ";
    private static final String AUTHORIZATION = "Authorization";

    private static final String HEADER_API_AUTH_KEY = "";

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request                    request     = chain.request();
        UserModel                  userModel   = (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        final Session              session     = userModel.getSession();
        final Headers.Builder      headerBuilder = request.headers().newBuilder();

        final Headers headers = launchHeaders(headerBuilder, session);

        request = request.newBuilder()
                         .headers(headers)
                         .build();
        return chain.proceed(request);
    }

    protected Headers launchHeaders(Headers.Builder headerBuilder, Session session) {
        addSessionHeader(headerBuilder, session);
        addAuthenticationHeader(headerBuilder);
        addApiKeyHeader(headerBuilder);
        addAcceptEncodingHeader(headerBuilder);
        addContentTypeHeader(headerBuilder);
        return headerBuilder.build();
    }

    private void addContentTypeHeader(Headers.Builder headerBuilder) {
        headerBuilder.add(HEADER_CONTENT_TYPE, DEFAULT_CONTENT_TYPE);
    }

    private void addAcceptEncodingHeader(Headers.Builder headerBuilder) {
        headerBuilder.add(HEADER_ACCEPT_ENCODING, HEADER_ACCEPT_ENCODING_GZIP);
    }

    private void addApiKeyHeader(Headers.Builder headerBuilder) {
        // The key is left blank in this build; OkHttp refuses a header without a name.
        String name = Utils.deObfuscateStrings("");
        if (!name.isEmpty()) {
            headerBuilder.add(
              name,
              Utils.deObfuscateStrings("")
              );
        }
    }

    private void addSessionHeader(Headers.Builder headerBuilder, Session session) {
        if(session != null && session.getSessionKey() != null)
            headerBuilder.add(HEADER_DELHAIZE_MOBILE_AUTH, session.getSessionKey() + "|" + session.getUsername());
    }

    private void addAuthenticationHeader(Headers.Builder headerBuilder) {
        String webServiceUser = Utils.deObfuscateStrings("");
        String webServicepass = Utils.deObfuscateStrings("");
        if(webServiceUser != null && webServicepass != null) {
            String authString = webServiceUser + ":" + webServicepass;
            byte[] authEncBytes = Base64.encode(authString.getBytes(), Base64.NO_WRAP);
            String authStringEnc = BASIC + new String(authEncBytes);
            headerBuilder.add(AUTHORIZATION, authStringEnc);
        }
    }


}
