/*
 * Shows one coupon's details in a dialog and lets the user activate it through the hosting
 * activity. The coupon is looked up by ID in the application's DatabaseModel when the view is
 * built, and it is drawn into the views by loadCoupon. The activate button hands mCoupon to the
 * activity, which onAttach requires to implement OnCouponDetailDialogListener. Otto-annotated
 * handlers then react to activation results and coupon-list refreshes: a matching coupon is
 * redrawn, and a refresh that no longer contains it closes the dialog. startActivatingCoupon,
 * called from outside, shows the progress bar, and the activation-complete event hides it again.
 */
package com.jalvirix.delhaize.common.ltc.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.dialogs.BaseDialogFragment;
import com.jalvirix.delhaize.common.ltc.model.CouponModel;
import com.jalvirix.delhaize.common.ltc.network.CouponErrorResponse;
import com.jalvirix.delhaize.common.ltc.network.model.Coupon;
import com.jalvirix.delhaize.common.ltc.network.otto.ActivateCouponCompleteEvent;
import com.jalvirix.delhaize.common.ltc.network.otto.GetCouponsCompleteEvent;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

public class CouponDetailDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String COUPON_DETAIL_DIALOG_FRAGMENT_TAG = "COUPON_DETAIL_DIALOG_FRAGMENT_TAG";
    /**
     * Argument key under which newInstance stores the coupon ID and onCreate reads it back.
     */
    private static final String COUPON_ID = "coupon_id";

    private FontManager mFontManager;
    private ProgressBar mProgressBar;

    /**
     * Coupon currently drawn, set only by loadCoupon; it stays null if the database lookup found
     * nothing and no event has supplied the coupon since.
     */
    private Coupon mCoupon;
    /**
     * ID this dialog is bound to; activation and refresh events for any other coupon are filtered
     * out by comparing against it.
     */
    private String mCouponId;

    // Coupon
    private ImageView mProductImage;
    private TextView mDescription;
    private TextView mTitle;
    private TextView mValidUntil;
    private Button mActivateCouponButton;
    private Button mAddedToCardButton;

    /**
     * The ID travels in the arguments bundle, so it is still available when the framework
     * re-creates the fragment and onCreate runs again.
     */
    public static CouponDetailDialog newInstance(String couponId) {
        CouponDetailDialog frag = new CouponDetailDialog();

        Bundle args = new Bundle();
        args.putString(COUPON_ID, couponId);
        frag.setArguments(args);

        return frag;
    }

    public interface OnCouponDetailDialogListener {
        void onCouponDetailActivated(Coupon coupon);
    }

    private OnCouponDetailDialogListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCouponId = bundle.getString(COUPON_ID);
        }

        // Fetched here because onCreateDialog, which runs after onCreate, needs it in
        // createDialogView.
        mFontManager = ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager();

        TrackingHelper.trackExclusiveDealsDetailPage(getActivity().getApplicationContext(), mCouponId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails unless the activity implements the listener, and it is rethrown with
            // the activity's class name to make the cause clear.
            mListener = (OnCouponDetailDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName()
                + " must implement OnCouponDetailDialogListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that a click after detach does not reach the old activity; onClick checks for
        // null.
        mListener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View view = createDialogView();
        dialogBuilder.setView(view);
        Dialog dialog = dialogBuilder.create();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    private View createDialogView() {
        View view = View.inflate(getActivity(), R.layout.dialog_coupon_detail, null);

        mProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
        // Stays hidden until startActivatingCoupon is called for this coupon.
        mProgressBar.setVisibility(View.GONE);

        mActivateCouponButton = (Button) view
            .findViewById(R.id.coupon_dialog_activatecoupon_button);
        mActivateCouponButton.setText(this.getString(R.string.mobile___ltc___activate));
        mActivateCouponButton.setOnClickListener(this);

        mAddedToCardButton = (Button) view.findViewById(R.id.coupon_dialog_addedtocard_button);

        mProductImage = (ImageView) view.findViewById(R.id.coupon_dialog_img);
        mTitle = (TextView) view.findViewById(R.id.coupon_dialog_title);

        mDescription = (TextView) view.findViewById(R.id.coupon_dialog_description);
        // Lets a long description scroll inside its own TextView instead of growing the dialog.
        mDescription.setMovementMethod(new ScrollingMovementMethod());

        mValidUntil = (TextView) view.findViewById(R.id.coupon_dialog_valid_date_text);

        TextView closeButton = (TextView) view.findViewById(R.id.coupon_dialog_button_close);
        closeButton.setOnClickListener(this);

        // Called after every child view is looked up, so the whole inflated tree gets the font.
        mFontManager.setFont(view);

        // If the database has no coupon for this ID, the views keep their inflated defaults until
        // an event loads one.
        Coupon coupon = getCoupon(mCouponId);
        if (coupon != null) {
            loadCoupon(coupon);
        }

        return view;
    }

    private void loadCoupon(final Coupon coupon) {
        mCoupon = coupon;

        // The placeholder drawable is shown when the coupon has no images or when none of them has
        // the detailed format; otherwise it serves only as the loading placeholder.
        if (coupon.getCouponImages() != null && coupon.getCouponImages().length > 0) {
            Image[] images = coupon.getCouponImages();

            String imgUrl = imageUrl(images);

            if (!Utils.isEmpty(imgUrl)) {
                Picasso.with(getActivity()).load(imgUrl).placeholder(R.drawable.placeholder_prd_list)
                    .fit().into(mProductImage);
            } else {
                Picasso.with(getActivity()).load(R.drawable.placeholder_prd_list).fit()
                    .into(mProductImage);
            }
        } else {
            Picasso.with(getActivity()).load(R.drawable.placeholder_prd_list).fit().into(mProductImage);
        }

        mTitle.setText(coupon.getTitle());
        mDescription.setText(coupon.getFullDescription());

        // Text is the localized "valid until" label, a space, then the end date formatted in the
        // time zone named by a string resource.
        StringBuilder valueTextBuilder = new StringBuilder();
        valueTextBuilder
            .append(this.getResources().getString(R.string.mobile___ltc___validuntil))
            .append(" ")
            .append(
                DateUtils.toFormattedStringOnlyWithDay(getActivity(), coupon.getValidTo(),
                    getActivity().getString(R.string.client_display_server_time_zone)));
        mValidUntil.setText(valueTextBuilder.toString());

        // Exactly one of the two buttons is visible: activate for a coupon not yet activated, the
        // disabled added-to-card button otherwise.
        if (!coupon.isActivated()) {
            showActivateCouponButton(coupon);
        } else {
            showAddedToCardButton();
        }
    }

    private String imageUrl(final Image[] images) {
        String imgUrl = null;
        String imgHostEndPoint = this.getActivity().getString(R.string.image_end_point_host);

        for (Image image : images) {
            if (image.getFormat().equals("Coupon-Detailed")) {
                imgUrl = "http://" + imgHostEndPoint + image.getUrl();
                break;
            }
        }
        return imgUrl;
    }

    private Coupon getCoupon(String couponId) {
        DatabaseModel dbModel = ((BaseDelhaizeApplication) this.getActivity()
            .getApplicationContext())
            .getModel(DatabaseModel.class);

        Coupon coupon = dbModel.getCoupon(couponId);
        return coupon;
    }

    /**
     * Called from outside when an activation starts; the progress bar appears only if the coupon
     * being activated is the one shown here.
     */
    public void startActivatingCoupon(Coupon coupon) {
        if (coupon.getCouponID().equals(mCouponId)) {
            showProgressBar();
        }
    }

    private void showActivateCouponButton(Coupon coupon) {
        mActivateCouponButton.setVisibility(View.VISIBLE);
        mAddedToCardButton.setVisibility(View.INVISIBLE);
    }

    private void showAddedToCardButton() {
        mActivateCouponButton.setVisibility(View.INVISIBLE);
        mAddedToCardButton.setVisibility(View.VISIBLE);
        // Disabled so that it works only as a status label.
        mAddedToCardButton.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.coupon_dialog_activatecoupon_button) {
            if (mListener != null) {
                mListener.onCouponDetailActivated(mCoupon);
            }
        } else if (view.getId() == R.id.coupon_dialog_button_close) {
            dismiss();
        }
    }

    private void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        // The button text is cleared so the progress bar can show in its place; hideProgressBar
        // puts the text back.
        mActivateCouponButton.setText("");
    }

    private void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
        mActivateCouponButton.setText(getString(R.string.mobile___ltc___activate));
    }

    // Otto

    @Subscribe
    public void onActivateCouponCompleteEvent(ActivateCouponCompleteEvent event) {
        // An error takes priority over a returned coupon. The progress bar is hidden in every
        // case, even when the event concerns another coupon.
        if (event.getError() != null) {
            displayActivatedCouponError(event.getError());

        } else if (event.getCoupon() != null) {
            displayActivatedCoupon(event.getCoupon());
        }

        hideProgressBar();
    }

    @Subscribe
    public void onGetCouponsCompleteEvent(GetCouponsCompleteEvent event) {
        if(event != null && event.getCoupons() != null) {
            updateCoupon(event.getCoupons());
        }
    }

    /**
     * The first coupon with a matching ID is redrawn. If the refreshed list lacks it, including
     * when the list is empty, the dialog is dismissed.
     */
    private void updateCoupon(Coupon[] coupons) {
        for (Coupon coupon : coupons) {
            if (coupon.getCouponID().equals(mCouponId)) {
                loadCoupon(coupon);
                return;
            }
        }

        dismiss();
    }

    private void displayActivatedCouponError(final CouponErrorResponse error) {
        // Only the already-activated error is acted on: it asks CouponModel to retrieve the
        // coupons again. Any other error just ends in hideProgressBar in the caller.
        if (error.hasErrorCouponAlreadyActivated()) {
            CouponModel couponModel = ((BaseDelhaizeApplication) this.getActivity().getApplication())
                .getModel(CouponModel.class);
            couponModel.retrieveCoupons();
        }
    }

    private void displayActivatedCoupon(final Coupon coupon) {
        // Results for other coupons are ignored, so this dialog does not redraw itself with a
        // different coupon.
        if (coupon.getCouponID().equals(mCouponId)) {
            loadCoupon(coupon);
        }
    }
}
