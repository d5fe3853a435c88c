/*
 * Builds one OkHttpClient lazily and hands the same client to every caller, with the interceptors,
 * timeouts and hostname verifier set here.
 */
package com.jalvirix.delhaize.common.web;

import com.jalvirix.delhaize.common.web.interceptors.DefaultInterceptor;
import com.jalvirix.delhaize.common.web.interceptors.ReloginInterceptor;
import com.jalvirix.delhaize.common.web.interceptors.UnZipInterceptor;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

class DelhaizeOkHttpClient {

    /**
     * The volatile field lets the unlocked first check see a fully built client that another
     * thread has published.
     */
    private static volatile OkHttpClient instance;

    public static OkHttpClient getInstance() {
        if (instance == null) {
            // Locks on Api.class, the same monitor WebRequestManager.getApi uses, and the second
            // null check stops two threads from both building a client.
            synchronized (Api.class) {
                if (instance == null) {
                    instance = create();
                }
            }
        }
        return instance;
    }

    private static OkHttpClient create() {

        final OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Headers and bodies carry credentials, so only request lines are logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Interceptors run in the order they are added. ReloginInterceptor comes before
        // DefaultInterceptor, so a retried request passes through DefaultInterceptor again and
        // gets headers built from the current session.
        okClientBuilder.addInterceptor(new UnZipInterceptor());
        okClientBuilder.addInterceptor(logging);
        okClientBuilder.addInterceptor(new ReloginInterceptor());
        okClientBuilder.addInterceptor(new DefaultInterceptor());

        okClientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        okClientBuilder.readTimeout(60, TimeUnit.SECONDS);
        okClientBuilder.writeTimeout(60, TimeUnit.SECONDS);


        // AllHostsNameVerifier passes each check to the platform default verifier.
        HostnameVerifier allHostsVerifier = new AllHostsNameVerifier();
        okClientBuilder.hostnameVerifier(allHostsVerifier);

        return okClientBuilder.build();
    }

}
