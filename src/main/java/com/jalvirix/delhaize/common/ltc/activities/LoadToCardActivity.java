/*
 * Hosts the coupon list fragment and answers its dialogs. Activating a coupon from the detail
 * dialog forwards the coupon to the list fragment and records a tracking event. The loyalty card
 * dialog opens an external web page, and dismissing that dialog asks UserModel to reload the user
 * details. The layout is handed to the base class through getActivityLayoutResource.
 */
package com.jalvirix.delhaize.common.ltc.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.NotificationBarActivity;
import com.jalvirix.delhaize.common.ltc.fragments.CouponDetailDialog;
import com.jalvirix.delhaize.common.ltc.fragments.CouponListFragment;
import com.jalvirix.delhaize.common.ltc.fragments.dialogs.ManageLoyaltyCardDialog;
import com.jalvirix.delhaize.common.ltc.network.model.Coupon;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;

public class LoadToCardActivity extends NotificationBarActivity implements CouponDetailDialog.OnCouponDetailDialogListener, ManageLoyaltyCardDialog.OnManageLoyaltyCardDialogListener {

    public static final int REQUEST_CODE_LOGGING = 1256;

    /**
     * Compared against the coupon's reward type to choose the tracking call; the match is
     * case-sensitive.
     */
    public static final String FILTER_REWARD_TYPE_CASH = "CASH";
    public static final String FILTER_REWARD_TYPE_POINT = "POINTS";

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoadToCardActivity.class);
        // REORDER_TO_FRONT brings an existing instance of this activity forward instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_loard_to_card;
    }

    public CouponListFragment findCouponListFragment() {
        return (CouponListFragment) getSupportFragmentManager().findFragmentById(R.id.coupon_list_fragment);
    }

    @Override
    public void onManageLoyaltyCardClick() {
        //open the manage loyalty card web page in the browser
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.manage_loyalty_card_url)));
        startActivity(browserIntent);
    }

    @Override
    public void onDismissManageLoyaltyCardDialog() {
        //Update user details
        UserModel userModel = ((BaseDelhaizeApplication) getApplication()).getModel(UserModel.class);
        // Runs on every dismissal, whether or not the web page was opened.
        userModel.requestUserDetails();
    }

    @Override
    public void onCouponDetailActivated(Coupon coupon) {
        CouponListFragment couponListFragment = findCouponListFragment();
        if (couponListFragment != null) {
            couponListFragment.activateCoupon(coupon);
        }

        trackActivation(coupon, "detail page"); //Done whether or not the couponlistfragment exists
    }

    private void trackActivation(Coupon coupon, String type) {
        String couponId = coupon.getCouponID();
        // Reward types other than exactly CASH or POINTS send no tracking event.
        if (coupon.getCouponRewardType().equals(FILTER_REWARD_TYPE_CASH)) {
            TrackingHelper.trackExclusiveDealsActivationCash(getApplicationContext(), couponId, type, coupon.getRewardValue());
        } else if (coupon.getCouponRewardType().equals(FILTER_REWARD_TYPE_POINT)) {
            TrackingHelper.trackExclusiveDealsActivationPoints(getApplicationContext(), couponId, type, coupon.getRewardValue());
        }
    }
}
