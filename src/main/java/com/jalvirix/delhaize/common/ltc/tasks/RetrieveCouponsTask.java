package com.jalvirix.delhaize.common.ltc.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.ltc.model.CouponModel;
import com.jalvirix.delhaize.common.ltc.network.model.Coupon;
import com.jalvirix.delhaize.common.ltc.network.otto.GetCouponsCompleteEvent;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;

import java.util.ArrayList;
import java.util.List;

/** A thread that retrieves coupons from the cache or the web service and posts them on the bus */
public class RetrieveCouponsTask extends Thread {

    private static final String TAG = RetrieveCouponsTask.class.getSimpleName();

    private final Context context;
    private final CouponModel couponModel;

    public RetrieveCouponsTask(final Context context, final CouponModel couponModel) {
        this.context = context;
        this.couponModel = couponModel;
    }

    public void performAsyncronous() {
        this.start();
    }

    /**
     * Runs on the caller's thread without starting a new one. Events are still posted through the
     * main looper, so on the UI thread they arrive only after this method returns.
     */
    public void performSynchronous() {
        this.run();
    }

    @Override
    @Deprecated
    public void run() {

        // Check if the cached coupons is valid: use cache only if it has not expired
        if (checkValidCouponsCache()) {
            // Coupons are read from the database only while the cache age check passes. Expired
            // ones are still filtered out.
            showLocalCoupons();
            //event loop posted inside showLocalCoupons
        } else {
            if (NetworkRequest.hasNetworkConnection(context)) {
                // A null server result falls back to stored coupons. If none are stored, an
                // UnknownErrorEvent is posted.
                if (!showRemoteCoupons()) {
                    //showRemoteCoupons will post events if there are no errors
                    showLocalCouponsIfHas();
                }
            } else {
                showLocalCouponsIfHas();
            }
        }

        //coupon request completed
        couponModel.removeActiveRequest("get_coupons");

    }

    /**
     * Check if the cache is valid based on expDate and current time
     *
     * @return True if it is ok to use the coupons cache
     */
    private boolean checkValidCouponsCache() {
        final long expDate = couponModel.getCouponsCacheMaxAge();

        // Cache has expired?
        long now = System.currentTimeMillis();
        // For example, with an expiry one hour ahead the diff is 3,600,000 and the cache is used.
        // Fifty million ms ahead exceeds the 43,200,000 ms (12 h) limit and the cache is rejected.
        long diff = Math.abs(expDate - now);
        boolean hasNotExpired = now < expDate || expDate <= -1;

        // at most twelve hours away
        return hasNotExpired && (diff <= 43200000L);
    }

    /**
     * Filter all coupons to verify validity. If a coupon is not valid, it will be removed.
     *
     * @param allCoupons All coupons to verify
     * @return The filtered valid coupons
     */
    private Coupon[] filterValidCoupons(final Coupon[] allCoupons) {
        // allCoupons must be non-null. As a side effect, expired coupons are deleted from the
        // database.
        List<Coupon> validCoupon = new ArrayList<>(allCoupons.length);
        for (final Coupon coupon : allCoupons) {
            //check if coupon is valid
            if (!checkValidCoupon(coupon)) {
                removeCouponFromDB(coupon);
            } else {
                validCoupon.add(coupon);
            }

        }

        return validCoupon.toArray(new Coupon[validCoupon.size()]);
    }

    /**
     * Removes the coupon from the database
     *
     * @param notValidCoupon Coupon to be removed from the database
     */
    private void removeCouponFromDB(final Coupon notValidCoupon) {
        DatabaseModel model = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
        model.removeCoupon(notValidCoupon);
    }

    /**
     * Check if the coupon is not expired (validTo is bigger than the current time)
     *
     * @param coupon Coupon to be checked
     * @return True if the coupon is valid, false otherwise
     */
    private boolean checkValidCoupon(final Coupon coupon) {
        // A validTo equal to the current time already counts as expired.
        return System.currentTimeMillis() < coupon.getValidTo();
    }

    /**
     * Retrieve coupons from the web service and return True if there were no errors
     *
     * @return True if operation was completed, False otherwise
     */
    private boolean showRemoteCoupons() {
        final Coupon[] coupons = couponModel.getCouponsFromServer();
        final boolean isComplete;
        if (coupons != null) {
            // Only unexpired server coupons are posted and stored.
            final Coupon[] validCoupons = filterValidCoupons(coupons);
            notifyCouponsOnMainThread(validCoupons);
            // The old rows are cleared before writing, so coupons the server no longer returns do
            // not stay in the database.
            clearLocalCoupons(context);
            createLocalCoupons(context, validCoupons);

            isComplete = true;
        } else isComplete = false;

        return isComplete;
    }

    /**
     * Retrieves local coupons
     */
    private void showLocalCoupons() {
        Coupon[] coupons = couponModel.getCouponsFromDB();
        coupons = filterValidCoupons(coupons);
        notifyCouponsOnMainThread(coupons);
    }

    /**
     * Retrieves local coupons if they exist
     */
    private void showLocalCouponsIfHas() {
        Coupon[] coupons = couponModel.getCouponsFromDB();
        if (coupons != null && coupons.length > 0) {
            // Disabling runs before filtering, so expired coupons may also be written back as
            // disabled before they are deleted.
            coupons = disableCouponsIfAnonymousUser(coupons);
            coupons = filterValidCoupons(coupons);
            notifyCouponsOnMainThread(coupons);
        } else {
            notifyErrorOnMainThread();
        }
    }

    /**
     * @param localCoupons All stored coupons
     * @return Returns all coupons disabled if the user is anonymous
     */
    private Coupon[] disableCouponsIfAnonymousUser(final Coupon[] localCoupons) {
        UserModel userModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(UserModel.class);
        if (!userModel.isLoggedIn()) {
            DatabaseModel dbModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);

            //disable all coupons if user is anonymous
            for (Coupon c : localCoupons) {
                // Only coupons that are still enabled are rewritten. The array elements are
                // modified in place and the same array is returned.
                if (c.isEnabled()) {
                    c.setEnabled(false);
                    dbModel.addCoupon(c);
                }
            }
        }

        return localCoupons;
    }

    /**
     * Clears the stored coupons
     *
     * @param context The context to access application model object
     */
    private void clearLocalCoupons(final Context context) {
        DatabaseModel model = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
        model.clearCoupons();
    }

    /**
     * Create local coupon into the database
     *
     * @param context The context to access application model object
     * @param coupons The coupons to be used to fill the database
     */
    private void createLocalCoupons(final Context context, final Coupon[] coupons) {
        DatabaseModel model = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
        model.addCoupons(coupons);
    }

    private void notifyCouponsOnMainThread(final Coupon[] coupons) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(
                new Runnable() {
                    public void run() {
                        BusProvider.getInstance().post(new GetCouponsCompleteEvent(coupons));
                    }
                });
    }

    private void notifyErrorOnMainThread() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(
                new Runnable() {
                    public void run() {
                        BusProvider.getInstance().post(new UnknownErrorEvent(null, GetCouponsCompleteEvent.class));
                    }
                });
    }

}
