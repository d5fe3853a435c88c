/*
 * Provides two independent ways to relax TLS checks on an HTTPS connection. DO_NOT_VERIFY is a
 * host name verifier that accepts every name. trustAllHosts builds an SSLContext around a trust
 * manager whose check methods are empty and sets its socket factory on the single connection
 * passed in. trustAllHosts does not set DO_NOT_VERIFY, so a caller wanting both must set the
 * verifier on the connection as well.
 */
package com.jalvirix.delhaize.common.network;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Accepts every server certificate and host name. NetworkRequest uses it only for connections
 * asked to trust all servers.
 */
public final class SSLVerifyAllHosts {

    private static final String TAG = SSLVerifyAllHosts.class.getSimpleName();

    public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    /**
     * The constructor is private because only the static members are meant to be used.
     */
    private SSLVerifyAllHosts() {
    }

    /**
     * Makes the given connection trust any certificate; other connections keep the default checks.
     */
    public static void trustAllHosts(HttpsURLConnection connection) {
        // Check methods that throw nothing are taken by the TLS layer as accepting the presented
        // chain.
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "Could not install the trust-all manager", e);
        }
    }
}
