/*
 * Coordinates coupon loading and activation, and keeps the coupon cache max age in
 * SharedPreferences. retrieveCoupons and requestActivationCoupon mark a request key as active and
 * start a background task, and they skip the task while that key is still active.
 * getCouponsFromServer, getCouponsFromDB and activateCoupon check that they run on a worker
 * thread, then call CouponsRequest or read DatabaseModel. A successful server fetch stores its max
 * age here through CouponsRequest, and a login-complete event received through Otto clears it.
 */
package com.jalvirix.delhaize.common.ltc.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.ltc.network.CouponsRequest;
import com.jalvirix.delhaize.common.ltc.network.model.Coupon;
import com.jalvirix.delhaize.common.ltc.tasks.ActivateCouponTask;
import com.jalvirix.delhaize.common.ltc.tasks.RetrieveCouponsTask;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.Model;
import com.jalvirix.delhaize.common.network.otto.user.LoginCompleteEvent;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;

public class CouponModel extends Model {

	public static class CacheKey {

		public static final String GET_COUPONS = "get_coupons";
		public static final String ACTIVATE_COUPON = "activate_coupon";
	}

	private static final String PREFERENCES_NAME = "coupons_prefs";

	private static final String PREFERENCE_KEY_COUPONS_MAX_AGE = "coupons_max_age";

	public CouponModel(Context context) {
		super(context);
	}

	@Override
	public void setApiModelData(String tag, Object data) {
	}

	public void retrieveCoupons() {
		// Keyed on GET_COUPONS, so repeat calls while that key is still marked active start no new
		// task; whatever clears the key decides when another fetch can run.
		if (!isRequestActive(CacheKey.GET_COUPONS)) {
			addActiveRequest(CacheKey.GET_COUPONS);
			RetrieveCouponsTask task = new RetrieveCouponsTask(getContext(),
					this);
			task.performAsyncronous();
		}
	}

	public void requestActivationCoupon(Coupon coupon) {
		// The key is derived from the coupon, so a second request that yields the same key is
		// ignored while the first is still active.
		String cacheKey = ActivateCouponTask.createCacheKey(coupon);
		if (!isRequestActive(cacheKey)) {
			addActiveRequest(cacheKey);
			ActivateCouponTask task = new ActivateCouponTask(getContext(),
					this, coupon);
			task.performAsyncronous();
		}
	}

	public Coupon[] getCouponsFromServer() {
		Utils.checkWorkerThread();
		CouponsRequest request = new CouponsRequest();
		Object data = request.getCoupons(getContext());
		// Anything other than a Coupon array, such as the ErrorResponse that CouponsRequest
		// returns on failure, becomes null, so callers here cannot tell one failure from another.
		if (data != null && data instanceof Coupon[]) {
			return (Coupon[]) data;
		} else {
			return null;
		}
	}

	public Coupon[] getCouponsFromDB() {
		Utils.checkWorkerThread();
		DatabaseModel databaseModel = ((BaseDelhaizeApplication) getContext()
				.getApplicationContext()).getModel(DatabaseModel.class);
		return databaseModel.getCoupons();
	}

	/**
	 * Returns either the activated Coupon or a CouponErrorResponse, as built by
	 * CouponsRequest.activateCoupon, so callers must check the type.
	 */
	public Object activateCoupon(Coupon coupon) {
		Utils.checkWorkerThread();
		CouponsRequest request = new CouponsRequest();
		return request.activateCoupon(getContext(), coupon);
	}

	public synchronized void updateCouponsCacheMaxAge(long maxAgeInSeconds,
			boolean update) {
		SharedPreferences prefs = getContext().getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(PREFERENCE_KEY_COUPONS_MAX_AGE, maxAgeInSeconds);
		// The update flag picks apply, which writes to disk in the background and returns at once,
		// over commit, which writes before returning.
		if (update) {
			edit.apply();
		} else {
			edit.commit();
		}
	}

	public synchronized long getCouponsCacheMaxAge() {
		SharedPreferences prefs = getContext().getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Returns 0 when nothing was stored or after clearCouponsCache has removed the key.
		return prefs.getLong(PREFERENCE_KEY_COUPONS_MAX_AGE, 0);
	}

	public synchronized void clearCouponsCache(boolean update) {
		SharedPreferences prefs = getContext().getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(PREFERENCE_KEY_COUPONS_MAX_AGE);
		if (update) {
			edit.apply();
		} else {
			edit.commit();
		}
	}

	/***********************
	 * OTTO
	 ***********************/

	@Subscribe
	public void onLoginCompleteEvent(LoginCompleteEvent event) {
		// A new login drops the stored max age, so readers get 0 until a successful fetch stores a
		// new value.
		clearCouponsCache(true);
	}
}
