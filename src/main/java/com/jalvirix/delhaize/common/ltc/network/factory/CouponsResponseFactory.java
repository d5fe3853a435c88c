package com.jalvirix.delhaize.common.ltc.network.factory;

import android.content.Context;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.ltc.network.model.Coupon;
import com.jalvirix.delhaize.common.network.LoginManager;
import com.jalvirix.delhaize.common.network.NetworkRequest;

import java.util.HashMap;

/** A coupon factory to retrieve coupons from web service */
public class CouponsResponseFactory {

    /**
     * Returns all the coupons
     *
     * @param context Application context where this method will be executed
     * @return The response that contains coupons or errors
     */
    public NetworkRequest.Response getCoupons(Context context) {
        // Each call builds a fresh request and LoginManager, so no state is shared between calls.
        // The raw response is returned without parsing.
        NetworkRequest networkRequest = new NetworkRequest("https", context.getString(R.string.end_point_host));
        // The null third argument is passed through unchanged; this GET sends no extra parameters.
        networkRequest.setGet(context, context.getString(R.string.end_point_get_coupons), null);
        LoginManager loginManager = new LoginManager();
        NetworkRequest.Response response = loginManager.executeRequest(context, networkRequest);
        return response;
    }

    /**
     * Activates the coupon received in the remote service.
     *
     * @param context The context where this method will be executed
     * @param coupon  The coupon to be activated.
     * @return The response that contains the updated coupon or errors
     */
    public NetworkRequest.Response activateCoupons(Context context,
                                                      final Coupon coupon) {
        NetworkRequest networkRequest = new NetworkRequest("https", context.getString(R.string.end_point_host));
        HashMap<String, String> requestParameters = new HashMap<>();
        // The coupon must be non-null. Only its ID is sent, under the "couponID" key.
        requestParameters.put("couponID", coupon.getCouponID());
        networkRequest.setPost(context, context.getString(R.string.end_point_activate_coupon), requestParameters, null);
        LoginManager loginManager = new LoginManager();
        NetworkRequest.Response response = loginManager.executeRequest(context, networkRequest);
        return response;
    }
}
