/*
 * Activates one coupon on a background thread and reports the result on the bus from the main
 * thread. run checks login and the coupon's enabled flag, then the network, then calls
 * CouponModel.activateCoupon. It then branches on whether a Coupon, a CouponErrorResponse or
 * something else came back. Each outcome posts an ActivateCouponCompleteEvent through a
 * main-looper Handler, and run ends by removing this coupon's active-request key from the model.
 */
package com.jalvirix.delhaize.common.ltc.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.ltc.model.CouponModel;
import com.jalvirix.delhaize.common.ltc.network.CouponErrorResponse;
import com.jalvirix.delhaize.common.ltc.network.model.Coupon;
import com.jalvirix.delhaize.common.ltc.network.otto.ActivateCouponCompleteEvent;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.BusProvider;

/** A thread that activates a coupon and posts the result on the bus */
public class ActivateCouponTask extends Thread {

    private static final String TAG = ActivateCouponTask.class.getSimpleName();

    private final Context context;
    private final CouponModel couponModel;
    private final Coupon coupon;

    public ActivateCouponTask(final Context context, final CouponModel couponModel, final Coupon coupon) {
        this.context = context;
        this.couponModel = couponModel;
        this.coupon = coupon;
    }

    /**
     * Builds the key under which this activation is tracked as an active request; a coupon with ID
     * 42 gives activate_coupon-42, and run removes that key when it finishes.
     */
    public static String createCacheKey(final Coupon coupon) {
        return "activate_coupon-" + coupon.getCouponID();
    }

    /**
     * Starts the thread, so run executes off the caller's thread; as with any Thread, starting the
     * same instance twice throws IllegalThreadStateException.
     */
    public void performAsyncronous() {
        this.start();
    }

    @Override
    @Deprecated
    public void run() {
        // When the user is not logged in or the coupon is disabled, nothing is posted.
        if (canActivateCoupon()) {
            if (NetworkRequest.hasNetworkConnection(context)) {
                if (!activateCoupon()) {
                    // Notify Error
                    notifyCouponActivationErrorOnMainThread();
                }

            } else {
                // Notify a network error
                notifyNoNetworkErrorOnMainThread();
            }
        }
        //coupon activation completed
        couponModel.removeActiveRequest(createCacheKey(this.coupon));
    }

    /**
     * @return True if the user logged and the coupon is enabled
     */
    private boolean canActivateCoupon() {
        UserModel model = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(UserModel.class);
        return model.isLoggedIn() && coupon.isEnabled();
    }

    private boolean activateCoupon() {
        boolean isComplete = true;
        Object result = couponModel.activateCoupon(coupon);
        // The model's result is untyped: a Coupon means success and a CouponErrorResponse a
        // server-reported failure. Null or any other type makes this return false, so run posts an
        // unknown error.
        if (result != null && result instanceof Coupon) {
            final Coupon activatedCoupon = (Coupon) result;
            // The activated coupon is written to the database and the coupon cache is cleared
            // before the event is posted, so those calls have already been made when subscribers
            // react to the event.
            updateCoupon(activatedCoupon);

            // Clear cache
            couponModel.clearCouponsCache(false);

            // Notify Event
            notifyCouponActivationOnMainThread(activatedCoupon);
        } else if (result != null && result instanceof CouponErrorResponse) {
            final CouponErrorResponse error = (CouponErrorResponse) result;

            // Only the already-activated error clears the cache; other server errors leave it as
            // is.
            if (error.hasErrorCouponAlreadyActivated()) {
                couponModel.clearCouponsCache(false);
            }

            // Notify Error
            notifyErrorOnMainThread(error);
        } else {
            isComplete = false;
        }

        return isComplete;
    }

    private void updateCoupon(final Coupon activatedCoupon) {
        DatabaseModel model = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
        model.addCoupon(activatedCoupon);
    }

    private void notifyCouponActivationOnMainThread(final Coupon activatedCoupon) {
        // Bus events are posted through the main looper, so subscribers run on the UI thread even
        // though this task runs in the background.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(
                new Runnable() {
                    public void run() {
                        BusProvider.getInstance().post(new ActivateCouponCompleteEvent(activatedCoupon));
                    }
                });
    }

    private void notifyCouponActivationErrorOnMainThread() {
        // Used when activation returned neither a coupon nor an error response.
        final CouponErrorResponse error = new CouponErrorResponse(CouponErrorResponse.ERROR_TYPE_UNKNOW);
        notifyErrorOnMainThread(error);
    }

    private void notifyNoNetworkErrorOnMainThread() {
        // Used when there is no network connection at all.
        final CouponErrorResponse error = new CouponErrorResponse(CouponErrorResponse.ERROR_TYPE_NO_INTERNET);
        notifyErrorOnMainThread(error);
    }

    private void notifyErrorOnMainThread(final CouponErrorResponse error) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(
                new Runnable() {
                    public void run() {
                        // Error events carry the coupon given to the task, not a server copy, so
                        // subscribers can tell which coupon failed.
                        BusProvider.getInstance().post(new ActivateCouponCompleteEvent(error, coupon));
                    }
                });
    }

}
