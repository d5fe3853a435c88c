/*
 * Runs the coupon list and coupon activation calls through CouponsResponseFactory, and turns each
 * raw response into a model object or an error object. getCoupons returns a Coupon array or an
 * ErrorResponse, and on status 200 it also stores the response max age in CouponModel.
 * activateCoupon returns a Coupon or a CouponErrorResponse. Both return Object, so callers tell
 * the outcomes apart with instanceof.
 */
package com.jalvirix.delhaize.common.ltc.network;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.ltc.model.CouponModel;
import com.jalvirix.delhaize.common.ltc.network.factory.CouponsResponseFactory;
import com.jalvirix.delhaize.common.ltc.network.model.Coupon;
import com.jalvirix.delhaize.common.network.ErrorResponse;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.RequestGroup;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;

import java.net.HttpURLConnection;

public class CouponsRequest extends RequestGroup {

	private CouponsResponseFactory mFactory;

	public CouponsRequest() {
		initialiseFactory();
	}

	public void initialiseFactory() {
		mFactory = new CouponsResponseFactory();
	}

	public Object getCoupons(Context context) {
		NetworkRequest.Response response = mFactory.getCoupons(context);
		// The max age is stored only for responses with status 200.
		if (response.getCode() == HttpURLConnection.HTTP_OK) {
			// Runs before parsing, so the max age is saved even when a 200 body is empty or fails
			// to parse.
			cacheSuccessfulCouponsRequest(context, response);
		}
		Object obj;
		if (response.getCode() == HttpURLConnection.HTTP_OK
				&& response.getData() != null) {
			obj = CouponJsonObjectFactory.getCoupons(response.getData());
			// A 200 whose body fails to parse, such as malformed JSON, is reported as an
			// ErrorResponse built from the same response.
			if (obj == null) {
				obj = new ErrorResponse(response);
			}
		} else {
			obj = new ErrorResponse(response);
		}
		return obj;
	}

	private void cacheSuccessfulCouponsRequest(Context context, NetworkRequest.Response response) {
		// The value comes from getCacheControl in RequestGroup and is written with commit (update
		// false), so it is stored before getCoupons returns.
		long maxAgeInSeconds = getCacheControl(response);
		CouponModel couponModel = ((BaseDelhaizeApplication) context
				.getApplicationContext()).getModel(CouponModel.class);
		couponModel.updateCouponsCacheMaxAge(maxAgeInSeconds, false);
	}

	public Object activateCoupon(Context context, Coupon coupon) {
		NetworkRequest.Response response = mFactory.activateCoupons(context, coupon);
		Object obj;
		if (response.getCode() == HttpURLConnection.HTTP_OK) {
			obj = ModelFactory.getItem(new String(response.getData()),
					Coupon.class);
			// A 200 body that cannot be read as a Coupon becomes an unknown error with the default
			// status 400.
			if (obj == null) {
				obj = new CouponErrorResponse(
						CouponErrorResponse.ERROR_TYPE_UNKNOW);
			}
		} else if (response.getCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
			 // A 400 response carries a reason code that CouponErrorResponse maps to a type; if
			 // its body parses as a Coupon, that coupon's localised message is passed on,
			 // otherwise the message stays null.
			 String errorCode = getReasonCode(response);
			 String errorMessage=null;
			 Coupon activatedCoupon= ModelFactory.getItem(new String(response.getData()),
					 Coupon.class);
			 if(activatedCoupon !=null){
				 errorMessage= activatedCoupon.getLocalisedMessage();
			 }
			obj = new CouponErrorResponse(response.getCode(), errorCode,
					errorMessage);
		} else {
			// Any other status, for example 500, becomes an unknown error; this constructor keeps
			// the default status 400, not the response code.
			obj = new CouponErrorResponse(
					CouponErrorResponse.ERROR_TYPE_UNKNOW);
		}
		return obj;
	}
}
