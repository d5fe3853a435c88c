/*
 * Creates the Api proxy once and shares it. It points Retrofit at an https base URL built from the
 * host given to init, uses the shared OkHttp client, adapts calls to RxJava 2 types and converts
 * JSON with Jackson. init must run before the first getApi call, because the base URL is read only
 * when the proxy is built.
 */
package com.jalvirix.delhaize.common.web;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.jalvirix.delhaize.common.network.json.AgeConfirmationRulesDeserializer;

import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class WebRequestManager {
    private static volatile Api api;
    private static String BASE_URL;

    private static final String HTTPS_PREFIX = "https://";

    public static void init(String baseUrl) {
        BASE_URL = baseUrl;
    }

    public static Api getApi() {
        if (api == null) {
            synchronized (Api.class) {
                if (api == null) {
                    api = new Retrofit.Builder().baseUrl(HTTPS_PREFIX + BASE_URL)
                            .client(DelhaizeOkHttpClient.getInstance())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(JacksonConverterFactory.create(getObjectMapper()))
                            .build()
                            .create(Api.class);
                }
            }
        }
        return api;
    }

    @NonNull
    public static ObjectMapper getObjectMapper() {
        // A new mapper is made on each call, and getApi asks for one only while building the
        // proxy.
        final ObjectMapper objectMapper = new ObjectMapper();
        // Unknown JSON fields are skipped instead of failing the whole response.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.registerModule(getSimpleModule());
        return objectMapper;
    }

    private static SimpleModule getSimpleModule() {
        final SimpleModule module = new SimpleModule();
        // This deserializer is registered for the raw Map type, so it parses any response declared
        // as Map, such as getConfirmationRules.
        module.addDeserializer(
            Map.class,
            new AgeConfirmationRulesDeserializer()
        );
        return module;
    }
}
