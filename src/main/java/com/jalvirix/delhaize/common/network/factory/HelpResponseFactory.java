package com.jalvirix.delhaize.common.network.factory;

import android.content.Context;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.LoginManager;
import com.jalvirix.delhaize.common.network.NetworkRequest;

/**
 * Both requests are plain https GETs on end_point_host with the caller's eTag. Unlike the product
 * list and store reads, neither one changes response caching.
 */
public class HelpResponseFactory {

    /**
     * Gets the latest terms and conditions text.
     *
     * @param context the current application context.
     * @param eTag    the etag if the app has a pre-generated copy to use.
     */
    public NetworkRequest.Response getTermsAndConditions(Context context, String eTag) {

        String hostAddress;

        hostAddress = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", hostAddress);

        // eTag is handed to setGet unchanged, so the caller decides whether a stored copy is
        // offered.
        networkRequest.setGet(context, context.getString(R.string.end_point_get_termsandconditions), eTag);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Gets the latest privacy policy file
     *
     * @param context the current application context.
     * @param eTag    the etag if the app has a pre-generated copy to use.
     */
    public NetworkRequest.Response getPrivacyPolicy(Context context, String eTag) {
        String hostAddress;
        hostAddress = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", hostAddress);
        networkRequest.setGet(context, context.getString(R.string.end_point_get_privacy_policy), eTag);
        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

}
