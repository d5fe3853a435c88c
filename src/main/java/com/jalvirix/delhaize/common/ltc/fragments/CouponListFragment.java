/*
 * Shows a list of coupons under a header that holds a coupon count, a filter button and an
 * expandable disclaimer with a link. The full list is fetched through CouponModel and arrives in
 * onGetCouponsCompleteEvent, an Otto subscriber, which fills the adapter, recounts the coupons and
 * reapplies any active filter. Filtering reads already stored coupons from DatabaseModel, driven
 * by four boolean flags that survive configuration changes. Activation checks the network, then
 * login, then the coupon's enabled flag. A coupon picked while logged out is held and activated
 * once the next coupon list arrives. setState swaps among the loading, content and error views.
 */
package com.jalvirix.delhaize.common.ltc.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.LoginActivity;
import com.jalvirix.delhaize.common.fragments.BaseListFragment;
import com.jalvirix.delhaize.common.fragments.CommonNetworkErrorEventsListener;
import com.jalvirix.delhaize.common.fragments.dialogs.DialogFragmentFactory;
import com.jalvirix.delhaize.common.ltc.activities.LoadToCardExtraInfoActivity;
import com.jalvirix.delhaize.common.ltc.adapters.CouponListAdapter;
import com.jalvirix.delhaize.common.ltc.fragments.dialogs.ActivateCouponErrorDialog;
import com.jalvirix.delhaize.common.ltc.fragments.dialogs.ManageLoyaltyCardDialog;
import com.jalvirix.delhaize.common.ltc.model.CouponModel;
import com.jalvirix.delhaize.common.ltc.network.CouponErrorResponse;
import com.jalvirix.delhaize.common.ltc.network.model.Coupon;
import com.jalvirix.delhaize.common.ltc.network.otto.ActivateCouponCompleteEvent;
import com.jalvirix.delhaize.common.ltc.network.otto.GetCouponsCompleteEvent;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.views.ErrorView;
import com.jalvirix.delhaize.common.views.LoadingView;
import com.squareup.otto.Subscribe;

/**
 * Fragment that handles filter-button clicks, network error events for the coupon request, adapter
 * item and activation callbacks, and results from the filter dialog.
 */
public class CouponListFragment extends BaseListFragment implements View.OnClickListener,
        CommonNetworkErrorEventsListener, CouponListAdapter.OnCouponAdapterListener, CouponFilterDialog.CouponFilterDialogListener {

    /**
     * Compared with Coupon.getCouponRewardType() and passed to DatabaseModel as the reward filter;
     * any other reward type counts as plus points in updateCouponNumbers and is not tracked on
     * activation.
     */
    public static final String FILTER_REWARD_TYPE_CASH = "CASH";
    public static final String FILTER_REWARD_TYPE_POINT = "POINTS";
    /**
     * Activation filter passed to getCouponsWithFilter: -1 when the activated and non-activated
     * flags match, so activation status does not narrow the list; 0 or 1 when only one of them is
     * selected.
     */
    private static final int FILTER_ACTIVATED_DEFAULT = -1;
    private static final int FILTER_ACTIVATED_NO = 0;
    private static final int FILTER_ACTIVATED_YES = 1;
    /**
     * Values accepted by setState; any other value leaves every view unchanged.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_SHOW_CONTENT = 1;
    public static final int STATE_DISPLAY_ERROR = 2;
    /**
     * Its current text doubles as the accordion state: the short disclaimer means collapsed,
     * anything else means expanded.
     */
    private TextView mAccordionExpandedTxt;

    private UserModel mUserModel;
    private CouponModel mCouponModel;
    private DatabaseModel mDatabaseModel;

    /**
     * Coupon tapped while logged out, kept so activatePendingCoupon can retry it after login;
     * reset to null after the next coupon list.
     */
    private Coupon mCouponToActivate;

    private CouponListAdapter mListAdapter;
    private RelativeLayout mRootView;
    private ErrorView errorView;
    private LoadingView loadingView;
    /**
     * Only showCoupons moves this to STATE_SHOW_CONTENT, and errors are never stored here, so a
     * recreated view comes back as loading or content, never as the error view.
     */
    private int mLoadingViewStatus = STATE_LOADING;

    private ListView mListView;

    private LinearLayout mHeaderView;
    private Button mFilterButton;
    private TextView mProductCount;
    /**
     * Last count text built by displayCouponCountText, stored as well as returned.
     */
    private String mProductCountStr;
    private TextView mDescription;

    private TextView mHyperLinkTextView;
    private ImageView mAccordionBtn;

    /**
     * Counts from the last array passed to updateCouponNumbers, shown in the filter dialog;
     * filtering never changes them, so the dialog keeps showing totals for the full list.
     */
    private int mNonActivateCoupon;
    private int mActivatedCoupon;

    private int mDiscountCoupon;
    private int mPlusPointCoupon;

    /**
     * Filter flags, all true by default. When both flags in a pair are equal (both true or both
     * false), that pair does not narrow the list.
     */
    private boolean mIsNonActivatedSelected = true;
    private boolean mIsActivatedSelected = true;
    private boolean mIsDiscountsSelected = true;
    private boolean mIsPlusPointsSelected = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the filter flags, counts and the pending coupon across
        // configuration changes. onCreateView must therefore cope with fields that are
        // already set.
        setRetainInstance(true);

        // Shared models are fetched from the application, so their state outlives this fragment
        // and its views.
        mCouponModel = (CouponModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(CouponModel.class);
        mUserModel = (UserModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(UserModel.class);
        mDatabaseModel = (DatabaseModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(DatabaseModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_coupon_list, container, false);
        // A new root is inflated on every call, so an error view from an earlier root must be
        // dropped; displayErrorMessage inflates a new one on the next error.
        errorView = null;
        mHeaderView = (LinearLayout) inflater.inflate(R.layout.coupon_list_header_layout, container, false);
        mFilterButton = (Button) mHeaderView.findViewById(R.id.filter_button);
        mFilterButton.setOnClickListener(this);

        mProductCount = (TextView) mHeaderView.findViewById(R.id.coupon_count_text);
        mAccordionExpandedTxt = (TextView) mHeaderView.findViewById(R.id.coupon_page_description);
        mAccordionBtn = (ImageView) mHeaderView.findViewById(R.id.coupon_disclaimer_expand_btn);
        // Toggles by comparing the shown text with the short disclaimer string, swapping the arrow
        // icon, the text and the link's visibility together. mHyperLinkTextView is assigned below,
        // before any click can run.
        mAccordionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAccordionExpandedTxt.getText().toString().equals(getString(R.string.mobile___ltc___main___disclaimer))) {
                    mAccordionBtn.setImageResource(R.drawable.icn_arrow_up);
                    mAccordionExpandedTxt.setText(R.string.mobile___ltc___main___disclaimer___extended);
                    mHyperLinkTextView.setVisibility(View.VISIBLE);
                } else {
                    mAccordionBtn.setImageResource(R.drawable.icn_arrow_down);
                    mAccordionExpandedTxt.setText(R.string.mobile___ltc___main___disclaimer);
                    mHyperLinkTextView.setVisibility(View.GONE);
                }
            }
        });

        mHyperLinkTextView = (TextView) mHeaderView.findViewById(R.id.coupon_page_hyperlink_title);

        ClickableSpan customSpannable = new ClickableSpan() {
            @Override public void onClick(View widget) {
                onLinkClicked();
            }
        };
        String text = getString(R.string.mobile___ltc___main___disclaimer___hyperlink___description);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        // The span runs from index 0 to length minus one, so the last character of the string is
        // outside the clickable range.
        stringBuilder.setSpan(customSpannable, 0, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mHyperLinkTextView.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        mHyperLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mHyperLinkTextView.setVisibility(View.GONE);


        mListView = (ListView) mRootView.findViewById(android.R.id.list);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions; it then scrolls with the list.
        mListView.addHeaderView(mHeaderView);

        loadingView = (LoadingView) mRootView.findViewById(R.id.loading_view);
        setLoadingViewLayoutResource(R.id.loading_view);

        setErrorViewLayoutResource(R.id.error_view);
        // Applies the saved state to the newly inflated views, e.g. content after a rotation once
        // coupons had loaded.
        setState(mLoadingViewStatus);

        // A new adapter is built for each view so it holds the current activity and the column
        // count, which can resolve differently after a configuration change. onStart refills it.
        mListAdapter =
                new CouponListAdapter(getActivity(), getResources().getInteger(R.integer.product_grid_columns), this);
        mListView.setAdapter(mListAdapter);

        ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager().setFont(mRootView);

        TrackingHelper.trackExclusiveDealsListPage(getActivity().getApplicationContext());

        return mRootView;
    }

    /**
     * Opens the screen with more information, from the disclaimer link span.
     */
    public void onLinkClicked() {
        LoadToCardExtraInfoActivity.startActivity(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();

        // With no filter active, for example all four flags true, coupons are fetched again and
        // shown when GetCouponsCompleteEvent arrives. Otherwise the stored filter is applied at
        // once from the database, with no request.
        if (mIsActivatedSelected == mIsNonActivatedSelected && mIsDiscountsSelected == mIsPlusPointsSelected) {
            mCouponModel.retrieveCoupons();
        } else {
            onFilterSelected(mIsNonActivatedSelected, mIsActivatedSelected, mIsDiscountsSelected, mIsPlusPointsSelected);
        }
    }

    /**
     * Counts are taken from the full array before the adapter is filled, so the filter dialog
     * later sees totals; the view then leaves the loading state.
     */
    private void showCoupons(Coupon[] coupons) {
        updateCouponNumbers(coupons);
        mProductCount.setText(Html.fromHtml(displayCouponCountText(coupons)));
        mListAdapter.updateCoupons(coupons);
        mLoadingViewStatus = STATE_SHOW_CONTENT;
        setState(mLoadingViewStatus);
    }

    /**
     * The fixed tag lets findCouponDetailDialog locate this dialog during activation.
     */
    @Override public void onCouponItemClick(Coupon coupon) {
        CouponDetailDialog dialog = DialogFragmentFactory.getCouponDetailDialog(coupon.getCouponID());
        dialog.show(getActivity().getSupportFragmentManager(), "COUPON_DETAIL_DIALOG_FRAGMENT_TAG");
    }

    /**
     * Tracked as a list-page activation whichever branch activateCoupon takes, including the
     * offline and logged-out paths.
     */
    @Override public void onCouponActivated(Coupon coupon) {
        activateCoupon(coupon);
        trackActivation(coupon, "list page");
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.filter_button) {
            displayFilterDialog();
        }
    }

    private void displayFilterDialog() {
        CouponFilterDialog dialogFragment =
                CouponFilterDialog.newInstance(mIsNonActivatedSelected, mIsActivatedSelected, mIsDiscountsSelected,
                        mIsPlusPointsSelected, mNonActivateCoupon, mActivatedCoupon, mDiscountCoupon, mPlusPointCoupon);
        dialogFragment.setCouponFilterDialogListener(this);
        dialogFragment.show(getActivity().getSupportFragmentManager(), CouponFilterDialog.class.getSimpleName());
    }

    /**
     * Order of checks: offline shows an error dialog at once; a logged-in user needs an enabled
     * coupon to send the request; a logged-out user is sent to login and the coupon is kept for
     * later.
     */
    public void activateCoupon(Coupon coupon) {
        if (!isNetworkConnected()) {
            DialogFragment dialogFragment = ActivateCouponErrorDialog.newInstance();
            dialogFragment.show(getActivity().getSupportFragmentManager(), ActivateCouponErrorDialog.class.getSimpleName());
        } else if (mUserModel.isLoggedIn()) {
            if (checkUserHasLoyaltyCard(coupon)) {
               startActivatingCoupon(coupon);
            } else {
                showManageLoyaltyCardPopup();
            }
        } else {
            showLoggingPage(coupon);
        }
    }

    /**
     * Both the open detail dialog, if any, and the list item are put into their activating state
     * before the request goes out; onActivateCouponCompleteEvent clears the list item through
     * stopActivatingCoupon.
     */
    private void startActivatingCoupon(Coupon coupon) {
        CouponDetailDialog couponDetailDialog = findCouponDetailDialog();
        if (couponDetailDialog != null) {
            couponDetailDialog.startActivatingCoupon(coupon);
        }
        mListAdapter.startActivatingCoupon(coupon);
        mCouponModel.requestActivationCoupon(coupon);
    }

    private void trackActivation(Coupon coupon, String type) {
        String couponId = coupon.getCouponID();
        if (coupon.getCouponRewardType().equals(FILTER_REWARD_TYPE_CASH)) {
            TrackingHelper.trackExclusiveDealsActivationCash(
                    getActivity().getApplicationContext(), couponId, type,
                    coupon.getRewardValue());
        } else if (coupon.getCouponRewardType().equals(FILTER_REWARD_TYPE_POINT)) {
            TrackingHelper.trackExclusiveDealsActivationPoints(
                    getActivity().getApplicationContext(), couponId, type,
                    coupon.getRewardValue());
        }
    }

    /**
     * Returns null when no detail dialog with the fixed tag is present.
     */
    private CouponDetailDialog findCouponDetailDialog() {
        return (CouponDetailDialog) getFragmentManager().findFragmentByTag("COUPON_DETAIL_DIALOG_FRAGMENT_TAG");
    }

    /**
     * A network that is still connecting also counts as connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * The loyalty-card check is only the coupon's isEnabled flag; when it is false the manage-card
     * dialog opens instead of a request.
     */
    private boolean checkUserHasLoyaltyCard(Coupon coupon) {
        return coupon.isEnabled();
    }

    private void showManageLoyaltyCardPopup() {
        DialogFragment dialogFragment = ManageLoyaltyCardDialog.newInstance();
        dialogFragment.show(getFragmentManager(), "MANAGE_LOYALTY_CARD_DIALOG_FRAGMENT_TAG");
    }

    /**
     * Stores the coupon before leaving, so that after login onGetCouponsCompleteEvent can activate
     * its fresh copy.
     */
    private void showLoggingPage(Coupon coupon) {
        mCouponToActivate = coupon;
        LoginActivity.startLoginFromLoadToCard(getActivity());
    }

    /**
     * Each coupon counts once in each pair. Example: activated CASH, non-activated POINTS and
     * non-activated CASH give activated 1, non-activated 2, discount 2, plus points 1.
     */
    private void updateCouponNumbers(Coupon[] coupons) {
        mActivatedCoupon = 0;
        mNonActivateCoupon = 0;
        mDiscountCoupon = 0;
        mPlusPointCoupon = 0;
        for (Coupon coupon : coupons) {
            if (coupon.isActivated()) {
                mActivatedCoupon++;
            } else {
                mNonActivateCoupon++;
            }
            if (coupon.getCouponRewardType().equals(FILTER_REWARD_TYPE_CASH)) {
                mDiscountCoupon++;
            } else {
                mPlusPointCoupon++;
            }
        }
    }

    /**
     * Builds a bold count and puts it into the localized format string. Example: 5 coupons give
     * "<b>5</b>", and a null array gives "<b>0</b>".
     */
    private String displayCouponCountText(Coupon[] coupons) {
        StringBuilder sb = (coupons != null) ? new StringBuilder().append("<b>").append(String.valueOf(coupons.length)).append("</b>") :
                new StringBuilder().append("<b>").append(String.valueOf(0)).append("</b>");
        mProductCountStr = String.format(getString(R.string.mobile___ltc___productcount), sb.toString());
        return mProductCountStr;
    }

    /**
     * These three handlers react only to errors from the coupon-list request; errors from other
     * requests are ignored here.
     */
    @Override @Subscribe public void noInternetError(NoInternetErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetCouponsCompleteEvent.class)) {
            displayErrorFragment(R.string.mobile___no_connection);
        }
    }

    @Override @Subscribe public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetCouponsCompleteEvent.class)) {
            displayErrorFragment(R.string.mobile___no_connection);
        }
    }

    @Override @Subscribe public void unknownError(UnknownErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetCouponsCompleteEvent.class)) {
            displayErrorFragment(R.string.mobile___android___connection___error);
        }
    }

    /**
     * Shows the error dialog with a null message.
     */
    private void displayActivateErrorDialog() {
        displayActivateErrorDialog(null);
    }

    /**
     * The tag lookup stops a second error dialog from stacking over one already showing.
     */
    private void displayActivateErrorDialog(String message) {
        Fragment activateErrorFragment = getFragmentManager().findFragmentByTag("ACTIVATE_COUPON_ERROR_DIALOG_FRAGMENT_TAG");
        if (activateErrorFragment == null) {
            DialogFragment dialogFragment = ActivateCouponErrorDialog.newInstance(message);
            dialogFragment.show(getActivity().getSupportFragmentManager(), "ACTIVATE_COUPON_ERROR_DIALOG_FRAGMENT_TAG");
        }
    }

    private void displayErrorFragment(int stringResId) {
        displayErrorMessage(getString(stringResId));
    }

    public void displayErrorMessage(String message) {
        // The error view is inflated into the current root on its first error only, then reused. Retry
        // returns to loading and requests user details and coupons again.
        if (errorView == null) {
            View.inflate(getActivity(), R.layout.view_error, mRootView);
            errorView = (ErrorView)mRootView.findViewById(R.id.error_view);
            errorView.setOnRetryClickListener(new ErrorView.OnRetryClickListener() {
                @Override public void onRetryClick() {
                    CouponListFragment.this.setState(STATE_LOADING);
                    CouponListFragment.this.mUserModel.requestUserDetails();
                    CouponListFragment.this.mCouponModel.retrieveCoupons();
                }
            });
            // Hands the view to the base class so it can take part in its state handling.
            setErrorView(errorView);
        }
        errorView.setMessage(message);
        setState(STATE_DISPLAY_ERROR);
    }

    /**
     * An already-activated error reloads the full list to resync; a missing loyalty card opens the
     * manage-card dialog; any other error shows the generic dialog.
     */
    @Subscribe public void onActivateCouponCompleteEvent(ActivateCouponCompleteEvent event) {

        if (event.getError() != null) {
            CouponErrorResponse error = event.getError();
            if (error.hasErrorCouponAlreadyActivated()) {
                mCouponModel.retrieveCoupons();
            } else if (error.hasErrorNoLoyaltyCard()) {
                showManageLoyaltyCardPopup();
            } else {
                displayActivateErrorDialog();
            }
        } else if (event.getCoupon() != null) {
            // Recounts from the database, not the adapter, since the adapter may hold only a
            // filtered subset.
            updateCouponNumbers(mDatabaseModel.getCoupons());
            mListAdapter.updateCoupon(event.getCoupon());
        }

        // Runs on both success and error, so the item's activating state is cleared whenever the
        // event names a coupon.
        if (event.getCoupon() != null) {
            mListAdapter.stopActivatingCoupon(event.getCoupon());
        }
    }

    @Subscribe public void onGetCouponsCompleteEvent(GetCouponsCompleteEvent event) {
        if (event != null && event.getCoupons() != null) {
            showCoupons(event.getCoupons());
            // showCoupons always shows the full list, so an active filter is applied again on top
            // of it.
            if (mIsActivatedSelected != mIsNonActivatedSelected || mIsDiscountsSelected != mIsPlusPointsSelected) {
                onFilterSelected(mIsNonActivatedSelected, mIsActivatedSelected, mIsDiscountsSelected, mIsPlusPointsSelected);
            }
            // Runs last, so the pending coupon is matched against the list just received.
            activatePendingCoupon(event.getCoupons());
        }
    }

    /**
     * The pending coupon is cleared even when the user is still logged out or the coupon is gone,
     * so each stored coupon gets one attempt.
     */
    private void activatePendingCoupon(Coupon[] coupons) {
        if (mCouponToActivate != null) {
            if (mUserModel.isLoggedIn()) {
                Coupon couponUpdatedToActivate = findCouponToActivate(mCouponToActivate, coupons);
                if (couponUpdatedToActivate != null) {
                    activateCoupon(couponUpdatedToActivate);
                }
            }
            mCouponToActivate = null;
        }
    }

    /**
     * Matches by coupon ID so activation uses the newly received object, not the stale one kept
     * before login; returns null when no ID matches.
     */
    private Coupon findCouponToActivate(Coupon couponToActivate, Coupon[] coupons) {
        for (Coupon coupon : coupons) {
            if (coupon.getCouponID().equals(couponToActivate.getCouponID())) {
                return coupon;
            }
        }
        return null;
    }

    /**
     * The header is hidden only in the error state; the loading view stays visible with it while
     * loading. The null checks cover the header before onCreateView and an error view not yet
     * inflated.
     */
    protected void setState(int state) {
        switch (state) {
            case STATE_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                if (mHeaderView != null) {
                    mHeaderView.setVisibility(View.VISIBLE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                break;
            case STATE_SHOW_CONTENT:
                loadingView.setVisibility(View.GONE);
                if (mHeaderView != null) {
                    mHeaderView.setVisibility(View.VISIBLE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                break;
            case STATE_DISPLAY_ERROR:
                loadingView.setVisibility(View.GONE);
                if (mHeaderView != null) {
                    mHeaderView.setVisibility(View.GONE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Three cases. Both pairs equal: full list from the database. Both pairs differ: one flag per
     * pair is true, e.g. activated with discount gives status 1 and CASH. One pair equal: only the
     * other pair filters. Tracking runs only when a filter narrows the list.
     */
    @Override
    public void onFilterSelected(boolean nonActivated, boolean activated, boolean isDiscount, boolean isPlusPoints) {
        mIsNonActivatedSelected = nonActivated;
        mIsActivatedSelected = activated;
        mIsDiscountsSelected = isDiscount;
        mIsPlusPointsSelected = isPlusPoints;
        int isActivated = FILTER_ACTIVATED_DEFAULT;
        String rewardType = null;

        if (mIsActivatedSelected == mIsNonActivatedSelected && mIsPlusPointsSelected == mIsDiscountsSelected) {
            getAllCoupons();

        } else if (mIsActivatedSelected != mIsNonActivatedSelected && mIsPlusPointsSelected != mIsDiscountsSelected) {

            if (nonActivated) {
                isActivated = FILTER_ACTIVATED_NO;
            }
            if (activated) {
                isActivated = FILTER_ACTIVATED_YES;
            }
            if (isDiscount) {
                rewardType = FILTER_REWARD_TYPE_CASH;
            }
            if (isPlusPoints) {
                rewardType = FILTER_REWARD_TYPE_POINT;
            }
            getCouponsWithFilter(isActivated, rewardType);
            TrackingHelper.trackExclusiveDealsFiltering(getActivity().getApplicationContext());
        } else {
            // Only one of the two filter groups narrows the list
            if (mIsActivatedSelected == mIsNonActivatedSelected) {
                // Example: activated and non-activated both true, plus points true and discount
                // false give status -1 and POINTS.
                isActivated = FILTER_ACTIVATED_DEFAULT;
                if (mIsPlusPointsSelected) {
                    rewardType = FILTER_REWARD_TYPE_POINT;
                } else {
                    rewardType = FILTER_REWARD_TYPE_CASH;
                }

            }
            // In this branch exactly one pair is equal, so only one of these two blocks runs; e.g.
            // activated false, non-activated true, with both reward flags equal, gives status 0
            // and no reward type.
            if (mIsPlusPointsSelected == mIsDiscountsSelected) {
                rewardType = null;
                if (mIsActivatedSelected) {
                    isActivated = FILTER_ACTIVATED_YES;
                } else {
                    isActivated = FILTER_ACTIVATED_NO;
                }
            }
            getCouponsWithFilter(isActivated, rewardType);
            TrackingHelper.trackExclusiveDealsFiltering(getActivity().getApplicationContext());
        }
    }

    /**
     * Resets every flag to true and shows stored coupons without a new request.
     */
    @Override
    public void onClearAllSelected() {
        mIsDiscountsSelected = true;
        mIsPlusPointsSelected = true;
        mIsActivatedSelected = true;
        mIsNonActivatedSelected = true;
        getAllCoupons();
    }

    /**
     * Updates only the count text and adapter; the per-group counts and the view state stay as
     * they were.
     */
    private void getAllCoupons() {
        Coupon[] coupons = mDatabaseModel.getCoupons();
        mProductCount.setText(Html.fromHtml(displayCouponCountText(coupons)));
        mListAdapter.updateCoupons(coupons);
    }

    /**
     * The first argument is one of the FILTER_ACTIVATED values and the second a reward-type string
     * or null; the header count then shows the size of the filtered array.
     */
    private void getCouponsWithFilter(int ActivateStatusCheck, String isPlusPointsSelected) {
        Coupon[] coupons = mDatabaseModel.getCouponsWithFilter(ActivateStatusCheck, isPlusPointsSelected);
        mProductCount.setText(Html.fromHtml(displayCouponCountText(coupons)));
        mListAdapter.updateCoupons(coupons);
    }
}
