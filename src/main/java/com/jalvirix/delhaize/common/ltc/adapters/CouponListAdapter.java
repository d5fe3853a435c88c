/*
 * Shows coupons in a grid, sorted so the latest valid-from date comes first, and tracks which
 * coupons have an activation in progress so their row shows a spinner. getChildView inflates a row
 * and stores a ViewHolder as its tag, and setChildData fills that holder from the coupon at the
 * given position. Callers replace the data with updateCoupons or updateCoupon, and mark an
 * activation with startActivatingCoupon and stopActivatingCoupon, called as a pair. Each of these
 * calls notifyDataSetChanged. Taps on the activate button or the row go to
 * OnCouponAdapterListener.
 */
package com.jalvirix.delhaize.common.ltc.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.GridListAdapter;
import com.jalvirix.delhaize.common.ltc.network.model.Coupon;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CouponListAdapter extends GridListAdapter<Coupon> implements View.OnClickListener {

    /**
     * Callbacks for row clicks; onCouponActivated is only sent for a coupon whose isActivated() is
     * false, and onCouponItemClick for a tap anywhere else on the row.
     */
    public interface OnCouponAdapterListener {
        void onCouponActivated(Coupon coupon);

        void onCouponItemClick(Coupon coupon);
    }

    private final boolean isTablet;

    private LayoutInflater inflator;

    /**
     * IDs of coupons whose activation is in progress, matched by couponID equality; since
     * List.remove drops only the first match, two start calls for one coupon need two stop calls
     * before the spinner goes away.
     */
    private final List<String> activatingCoupons = new ArrayList<>();

    private FontManager fontManager;

    private final OnCouponAdapterListener mCouponAdapterListener;

    public CouponListAdapter(Context context, int numberOfColumns, OnCouponAdapterListener couponActivateListener) {
        super(context, new ArrayList<Coupon>(), numberOfColumns);
        isTablet  = context.getResources().getBoolean(R.bool.is_tablet);
        mCouponAdapterListener = couponActivateListener;
        initialise(context);
    }

    /**
     * The inflater comes from getContext(), but the font manager needs the application context to
     * be a BaseDelhaizeApplication, otherwise the cast throws ClassCastException.
     */
    private void initialise(Context context) {
        inflator = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fontManager = ((BaseDelhaizeApplication) context.getApplicationContext())
                .getFontManager();
    }

    /**
     * Arrays.asList is a view over the given array, so sorting it also reorders the caller's
     * array; a null array clears the grid instead of failing.
     */
    public void updateCoupons(final Coupon[] coupons) {

        if (coupons != null) {
            final List<Coupon> couponsList = Arrays.asList(coupons);
            Collections.sort(couponsList, mCouponsComparator);
            setItems(couponsList);
        } else {
            setItems(new ArrayList<Coupon>());
        }
        notifyDataSetChanged();
    }

    /**
     * Sorts in descending order of validFrom: lhs 100 and rhs 200 gives 1, so the coupon starting
     * at 200 comes first. Equal dates compare as 0 and keep their relative order, because
     * Collections.sort is stable.
     */
    private Comparator<Coupon> mCouponsComparator = new Comparator<Coupon>() {
        @Override
        public int compare(final Coupon lhs, final Coupon rhs) {
            return lhs.getValidFrom() < rhs.getValidFrom() ? 1 : lhs.getValidFrom() == rhs.getValidFrom() ? 0 : -1;
        }
    };

    /**
     * Replaces the coupon with the same ID or appends it if none exists, then re-sorts so an
     * appended or re-dated coupon moves to its date slot.
     */
    public void updateCoupon(final Coupon coupon) {

        final List<Coupon> coupons = getItems();
        final int indexOfCoupon = indexOfCoupon(coupon, coupons);
        if (indexOfCoupon > -1) {
            coupons.set(indexOfCoupon, coupon);
        } else {
            coupons.add(coupon);
        }
        Collections.sort(coupons, mCouponsComparator);
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the index of the first coupon whose couponID equals the given one,
     * or -1; listed coupons need a non-null ID, otherwise equals is called on null.
     */
    private int indexOfCoupon(final Coupon coupon, final List<Coupon> coupons) {

        int index = -1;
        for (int i = 0; i < coupons.size(); i++) {
            final Coupon couponIt = coupons.get(i);
            if (couponIt.getCouponID().equals(coupon.getCouponID())) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void startActivatingCoupon(final Coupon coupon) {

        activatingCoupons.add(coupon.getCouponID());
        notifyDataSetChanged();
    }

    public void stopActivatingCoupon(final Coupon coupon) {

        activatingCoupons.remove(coupon.getCouponID());
        notifyDataSetChanged();
    }

    @Override
    protected void setChildData(final int pos, final View view, final Coupon coupon) {
        setupCouponView(pos, view);
    }

    @Override
    protected View getChildView(final int pos, final Coupon coupon) {
        return getCouponView(pos);
    }

    /**
     * Inflates with a null parent (hence the lint suppression), applies fonts to the whole row and
     * stores the holder as the tag, which setupCouponView reads back.
     */
    private View getCouponView(final int pos) {

        @SuppressLint("InflateParams")
        final View view = inflator.inflate(R.layout.list_item_coupon_list, null, false);
        final ViewHolder viewHolder = initialiseViewHolder(view);
        fontManager.setFont(view);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Binds the coupon found through getItem(pos) and keeps it in the holder, which lets onClick
     * find out which coupon a tap belongs to.
     */
    private void setupCouponView(final int pos, final View view) {

        final ViewHolder viewHolder = (ViewHolder) view.getTag();

        final Coupon coupon = getItem(pos);
        viewHolder.coupon = coupon;

        // The placeholder image is used when the coupon has no images or when none of them has the
        // "Coupon-Detailed" format; otherwise the URL loads with the placeholder shown until it
        // arrives.
        if (coupon.getCouponImages() != null && coupon.getCouponImages().length > 0) {
            final Image[] images = coupon.getCouponImages();
            final String url = imageUrl(images);
            if (Utils.isEmpty(url)) {
                Picasso.with(getContext()).load(R.drawable.placeholder_prd_list).fit().into(viewHolder.productImage);
            } else {
                Picasso.with(getContext()).load(url).placeholder(R.drawable.placeholder_prd_list).fit().into(viewHolder.productImage);
            }
        } else {
            Picasso.with(getContext()).load(R.drawable.placeholder_prd_list).fit().into(viewHolder.productImage);
        }

        viewHolder.title.setText(coupon.getTitle());

        viewHolder.description.setText(coupon.getShortDescription());

        // Builds the validity line as the localized label, a space, then validTo formatted as a
        // date in the server time zone named by a string resource.
        StringBuilder sb = new StringBuilder();
        sb.append(view.getResources().getString(R.string.mobile___ltc___validuntil))
                .append(" ")
                .append(DateUtils.toFormattedStringOnlyWithDay(getContext(), coupon.getValidTo(), getContext().getString(R.string.client_display_server_time_zone)));

        viewHolder.validDate.setText(sb.toString());

        // Resets to the plain label with no spinner before the activation state is checked, so the
        // row does not keep a spinner from an earlier binding.
        hideProgressBar(viewHolder);

        if (!coupon.isActivated()) {
            viewHolder.activateButton.setVisibility(View.VISIBLE);
            viewHolder.addedToCardButton.setVisibility(View.INVISIBLE);
            // Only non-activated rows tag the activate button with their holder, which onClick
            // casts to reach the coupon.
            viewHolder.activateButton.setTag(viewHolder);

            if (isCouponBeingActivated(coupon)) {
                showProgressBar(viewHolder);
            }

        } else {
            viewHolder.activateButton.setVisibility(View.INVISIBLE);
            viewHolder.addedToCardButton.setVisibility(View.VISIBLE);
        }
    }

    private String imageUrl(final Image[] images) {
        String imgHost = getContext().getString(R.string.image_end_point_host);
        String url = null;
        for (Image image : images) {
            if (image.getFormat().equals("Coupon-Detailed")) {
                url = "http://" + imgHost + image.getUrl();
                break;
            }
        }
        return url;

    }

    /**
     * Same result as activatingCoupons.contains(coupon.getCouponID()).
     */
    private boolean isCouponBeingActivated(Coupon coupon) {
        boolean found = false;
        for (String activatingCoupon : activatingCoupons) {
            if (coupon.getCouponID().equals(activatingCoupon)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * The row and the activate button share this adapter as click listener, and onClick tells them
     * apart by view ID. The "added to card" button is disabled so it acts as a status label only.
     * On tablets the read-more text is underlined.
     */
    private ViewHolder initialiseViewHolder(View view) {

        final ViewHolder viewHolder = new ViewHolder();
        view.setOnClickListener(this);
        viewHolder.progressBar = (ProgressBar) view
                .findViewById(R.id.loading_progress);
        viewHolder.title = (TextView) view.findViewById(R.id.coupon_title);
        viewHolder.description = (TextView) view.findViewById(R.id.coupon_list_item_description);
        viewHolder.validDate = (TextView) view.findViewById(R.id.coupon_valid_date_text);
        viewHolder.activateButton = (Button) view.findViewById(R.id.coupon_list_item_activatecoupon_button);
        viewHolder.activateButton.setOnClickListener(this);
        viewHolder.addedToCardButton = (Button) view.findViewById(R.id.coupon_list_item_addedtocard_button);
        viewHolder.addedToCardButton.setEnabled(false);

        viewHolder.productImage = (ImageView) view.findViewById(R.id.coupon_list_item_img);
        viewHolder.readMore = (TextView) view.findViewById(R.id.coupon_list_item_readmore);
        if (Utils.isTablet(getContext())) {
            viewHolder.readMore.setPaintFlags(viewHolder.readMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        return viewHolder;
    }

    /**
     * Activate-button taps cast the tag to ViewHolder with no check, so they rely on
     * setupCouponView having tagged the button. Activation is checked again here because the
     * coupon may have changed since the row was bound.
     */
    @Override
    public void onClick(final View v) {

        if (v.getId() == R.id.coupon_list_item_activatecoupon_button) {
            final Object tag = v.getTag();

            final ViewHolder viewHolder = (ViewHolder) tag;
            final Coupon coupon = viewHolder.coupon;

            if (!coupon.isActivated() && mCouponAdapterListener != null) {
                mCouponAdapterListener.onCouponActivated(coupon);
            }

        } else {
            // Other taps reach the listener only when the clicked view's tag is a ViewHolder,
            // which initialiseViewHolder sets on the row root.
            final Object tag = v.getTag();
            if (mCouponAdapterListener != null && tag instanceof ViewHolder) {
                final ViewHolder viewHolder = (ViewHolder) tag;
                final Coupon coupon = viewHolder.coupon;
                mCouponAdapterListener.onCouponItemClick(coupon);
            }
        }
    }

    /**
     * Holds the looked-up child views of one row plus the coupon last bound to it.
     */
    @SuppressWarnings("unused")
    private static class ViewHolder {

        ProgressBar progressBar;

        TextView title;
        TextView description;
        TextView validDate;
        Button activateButton;
        Button addedToCardButton;

        TextView readMore;

        ImageView productImage;

        Coupon coupon;
    }

    /**
     * Clears the button text so the spinner is not drawn over the label.
     */
    private void showProgressBar(final ViewHolder viewHolder) {
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        viewHolder.activateButton.setText("");
    }

    /**
     * Restores the localized activate label that showProgressBar cleared.
     */
    private void hideProgressBar(final ViewHolder viewHolder) {

        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.activateButton.setText(getContext().getString(
                R.string.mobile___ltc___activate));
    }
}
