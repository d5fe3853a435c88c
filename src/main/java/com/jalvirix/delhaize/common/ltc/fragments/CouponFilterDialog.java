/*
 * Dialog for filtering coupons with four checkable options in two pairs: non-activated versus
 * activated, and plus points versus discounts, each labelled with a coupon count. Initial states
 * and counts come in through newInstance arguments, which onCreate copies into fields. Each
 * checkbox click adjusts its pair so that at least one box in it stays checked, then reports all
 * four states through onFilterSelected. Clear all checks every box and calls onClearAllSelected.
 * The listener must be set with setCouponFilterDialogListener before the user clicks, because both
 * callbacks call it directly. The fragment is retained across configuration changes, so the fields
 * keep the current selection while the view is rebuilt.
 */
package com.jalvirix.delhaize.common.ltc.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.Utils;

public class CouponFilterDialog extends DialogFragment {
    /**
     * Keys for the arguments bundle: four initial checkbox states and four coupon counts.
     */
    private static final String CHECKBOX_NON_ACTIVATE = "checkbox_non_activate";
    private static final String CHECKBOX_ACTIVATED = "checkbox_activated";
    private static final String CHECKBOX_PLUS_CARD = "checkbox_plus_card";
    private static final String CHECKBOX_DISCOUNT = "checkbox_discount";
    private static final String NON_ACTIVATE_NUMBER = "non_activate_number";
    private static final String ACTIVATED_NUMBER = "activated_number";
    private static final String PLUS_CARD_NUMBER = "plus_card_number";
    private static final String DISCOUNT_NUMBER = "discount_number";

    private TextView mCloseBtn;
    private TextView mCleanAllText;
    private CheckedTextView mNonActivateCheckbox;
    private CheckedTextView mActivatedCheckbox;
    private CheckedTextView mPlusPointsCheckbox;
    private CheckedTextView mDiscountCheckbox;

    private LinearLayout mContainerLayout;

    /**
     * Mirrors of the checkbox states, updated on every click and on clear all. Because the
     * instance is retained, onCreate does not run again, and onCreateView rebuilds the boxes from
     * these values.
     */
    private boolean mIsNonActivateChecked;
    private boolean mIsActivatedChecked;
    private boolean mIsDiscountChecked;
    private boolean mIsPlusPointsChecked;
    /**
     * Counts shown next to each option label; they are fixed once read in onCreate.
     */
    private int mNonActivateCoupon;
    private int mActivatedCoupon;
    private int mDiscountCoupon;
    private int mPlusPointCoupon;

    private FontManager fontManager;
    /**
     * Decides in setContainerSize whether the width is also limited.
     */
    private boolean isTablet;

    public static CouponFilterDialog newInstance(
        final boolean isNonActivate,
        final boolean isActivated,
        final boolean isDiscount,
        final boolean isPlusPoint,
        final int nonActivatedNumber,
        final int activatedNumber,
        final int discountNumber,
        final int plusPointNumber) {

        CouponFilterDialog frag = new CouponFilterDialog();

        Bundle args = new Bundle();
        args.putBoolean(CHECKBOX_NON_ACTIVATE, isNonActivate);
        args.putBoolean(CHECKBOX_ACTIVATED, isActivated);
        args.putBoolean(CHECKBOX_DISCOUNT, isDiscount);
        args.putBoolean(CHECKBOX_PLUS_CARD, isPlusPoint);
        args.putInt(NON_ACTIVATE_NUMBER, nonActivatedNumber);
        args.putInt(ACTIVATED_NUMBER, activatedNumber);
        args.putInt(DISCOUNT_NUMBER, discountNumber);
        args.putInt(PLUS_CARD_NUMBER, plusPointNumber);
        frag.setArguments(args);

        return frag;
    }

    public interface CouponFilterDialogListener {
        void onFilterSelected(boolean isNonActivate, boolean isActivated,
            boolean isDiscount, boolean isPlusPoint);

        void onClearAllSelected();
    }

    private CouponFilterDialogListener mListener;

    /**
     * Must be called before any click, since both click paths call mListener without a null check.
     */
    public void setCouponFilterDialogListener(CouponFilterDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Plain Dialog with no content of its own; its content is the view returned by
        // onCreateView.
        Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the dialog does not close it; the close button calls dismiss.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // For a retained dialog fragment, clearing the dismiss message stops the dialog from being
        // dismissed when its view is destroyed during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the flags and counts across rotation, and this onCreate
        // body is not run again for the retained instance.
        setRetainInstance(true);

        isTablet = Utils.isTablet(this.getActivity());

        fontManager = ((BaseDelhaizeApplication) this.getActivity().getApplicationContext())
            .getFontManager();

        // Assumes arguments were set by newInstance; getArguments() is dereferenced directly.
        mIsNonActivateChecked = getArguments().getBoolean(CHECKBOX_NON_ACTIVATE);
        mIsActivatedChecked = getArguments().getBoolean(CHECKBOX_ACTIVATED);
        mIsPlusPointsChecked = getArguments().getBoolean(CHECKBOX_PLUS_CARD);
        mIsDiscountChecked = getArguments().getBoolean(CHECKBOX_DISCOUNT);
        mNonActivateCoupon = getArguments().getInt(NON_ACTIVATE_NUMBER);
        mActivatedCoupon = getArguments().getInt(ACTIVATED_NUMBER);
        mDiscountCoupon = getArguments().getInt(DISCOUNT_NUMBER);
        mPlusPointCoupon = getArguments().getInt(PLUS_CARD_NUMBER);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_coupon_filter, container, false);

        mContainerLayout = (LinearLayout) view.findViewById(R.id.coupon_filter_root_view);
        // Needs isTablet, which onCreate has already set because onCreate always runs before
        // onCreateView.
        setContainerSize();

        mNonActivateCheckbox = (CheckedTextView) view.findViewById(R.id.coupon_filter_non_activated);
        mActivatedCheckbox = (CheckedTextView) view.findViewById(R.id.coupon_filter_activate);
        mPlusPointsCheckbox = (CheckedTextView) view.findViewById(R.id.coupon_filter_plus_point);
        mDiscountCheckbox = (CheckedTextView) view.findViewById(R.id.coupon_filter_discounts);

        // Label is the localized option name followed by the count passed through the count format
        // string resource.
        mNonActivateCheckbox.setText(getString(R.string.mobile___ltc___filter_non_activated)
            + String.format(getString(R.string.coupon_filter_number_str), mNonActivateCoupon));
        mNonActivateCheckbox.setChecked(mIsNonActivateChecked);
        mNonActivateCheckbox.setOnClickListener(checkboxOnClickListener);

        mActivatedCheckbox.setText(getString(R.string.mobile___ltc___filter_activated)
            + String.format(getString(R.string.coupon_filter_number_str), mActivatedCoupon));
        mActivatedCheckbox.setChecked(mIsActivatedChecked);
        mActivatedCheckbox.setOnClickListener(checkboxOnClickListener);

        mPlusPointsCheckbox.setText(getString(R.string.mobile___ltc___filter_plus_points)
            + String.format(getString(R.string.coupon_filter_number_str), mPlusPointCoupon));
        mPlusPointsCheckbox.setChecked(mIsPlusPointsChecked);
        mPlusPointsCheckbox.setOnClickListener(checkboxOnClickListener);

        mDiscountCheckbox.setText(getString(R.string.mobile___ltc___filter_discounts)
            + String.format(getString(R.string.coupon_filter_number_str), mDiscountCoupon));
        mDiscountCheckbox.setChecked(mIsDiscountChecked);
        mDiscountCheckbox.setOnClickListener(checkboxOnClickListener);

        mCleanAllText = (TextView) view.findViewById(R.id.coupon_filter_clear_all);
        // Resets to the unfiltered state: all four boxes checked and all made clickable again,
        // undoing any locks set by the pair logic.
        mCleanAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNonActivateCheckbox.setChecked(true);
                mActivatedCheckbox.setChecked(true);
                mPlusPointsCheckbox.setChecked(true);
                mDiscountCheckbox.setChecked(true);

                mIsNonActivateChecked = true;
                mIsActivatedChecked = true;
                mIsPlusPointsChecked = true;
                mIsDiscountChecked = true;

                mNonActivateCheckbox.setClickable(true);
                mActivatedCheckbox.setClickable(true);
                mPlusPointsCheckbox.setClickable(true);
                mDiscountCheckbox.setClickable(true);

                // Clear all reports through onClearAllSelected, not onFilterSelected.
                mListener.onClearAllSelected();
            }
        });

        mCloseBtn = (TextView) view.findViewById(R.id.coupon_filter_close_btn);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        fontManager.setFont(view);

        return view;
    }

    // Each pair (non-activated/activated, plus points/discounts) keeps at least one box checked.
    private View.OnClickListener checkboxOnClickListener = new View.OnClickListener() {
        // For each pair, when the partner is checked the clicked box toggles. Unchecking it makes
        // the partner unclickable so the pair cannot end fully unchecked, and checking it again
        // unlocks the partner. Example: both boxes checked, tap non-activated; non-activated
        // becomes unchecked and activated is locked. Tap non-activated again; it is checked and
        // activated becomes clickable.
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.coupon_filter_non_activated) {
                if (mActivatedCheckbox.isChecked()) {
                    if (mNonActivateCheckbox.isChecked()) {
                        mNonActivateCheckbox.setChecked(false);
                        mActivatedCheckbox.setClickable(false);

                    } else {
                        mNonActivateCheckbox.setChecked(true);

                        mActivatedCheckbox.setClickable(true);
                    }
                } else {
                    // Partner unchecked: a checked box stays as it is, and an unchecked box is
                    // forced on and locked while its partner is set unchecked, so exactly one box
                    // in the pair ends up checked.
                    if (!mNonActivateCheckbox.isChecked()) {
                        mNonActivateCheckbox.setChecked(true);
                        mNonActivateCheckbox.setClickable(false);

                        mActivatedCheckbox.setChecked(false);
                    }
                }

                // The field is read back from the view after the branch above, whichever path it
                // took.
                mIsNonActivateChecked = mNonActivateCheckbox.isChecked();

            } else if (viewId == R.id.coupon_filter_activate) {
                if (mNonActivateCheckbox.isChecked()) {
                    if (mActivatedCheckbox.isChecked()) {
                        mActivatedCheckbox.setChecked(false);
                        mNonActivateCheckbox.setClickable(false);

                    } else {
                        mActivatedCheckbox.setChecked(true);

                        mNonActivateCheckbox.setClickable(true);
                    }
                } else {
                    if (!mActivatedCheckbox.isChecked()) {
                        mActivatedCheckbox.setChecked(true);
                        mActivatedCheckbox.setClickable(false);

                        mNonActivateCheckbox.setChecked(false);
                    }
                }

                mIsActivatedChecked = mActivatedCheckbox.isChecked();

            } else if (viewId == R.id.coupon_filter_plus_point) {
                if (mDiscountCheckbox.isChecked()) {
                    if (mPlusPointsCheckbox.isChecked()) {
                        mPlusPointsCheckbox.setChecked(false);
                        mDiscountCheckbox.setClickable(false);

                    } else {
                        mPlusPointsCheckbox.setChecked(true);

                        mDiscountCheckbox.setClickable(true);
                    }
                } else {
                    if (!mPlusPointsCheckbox.isChecked()) {
                        mPlusPointsCheckbox.setChecked(true);
                        mPlusPointsCheckbox.setClickable(false);

                        mDiscountCheckbox.setChecked(false);
                    }
                }

                mIsPlusPointsChecked = mPlusPointsCheckbox.isChecked();
            } else if (viewId == R.id.coupon_filter_discounts) {
                if (mPlusPointsCheckbox.isChecked()) {
                    if (mDiscountCheckbox.isChecked()) {
                        mDiscountCheckbox.setChecked(false);
                        mPlusPointsCheckbox.setClickable(false);

                    } else {
                        mDiscountCheckbox.setChecked(true);

                        mPlusPointsCheckbox.setClickable(true);
                    }
                } else {
                    if (!mDiscountCheckbox.isChecked()) {
                        mDiscountCheckbox.setChecked(true);
                        mDiscountCheckbox.setClickable(false);

                        mPlusPointsCheckbox.setChecked(false);
                    }
                }

                mIsDiscountChecked = mDiscountCheckbox.isChecked();
            }

            // Runs after every click, even when the click changed nothing, so the listener always
            // receives the current four states.
            filterChanged();
        }
    };

    private void filterChanged() {
        // The argument order is discount before plus points, matching the interface signature
        // rather than the checkbox field order.
        mListener.onFilterSelected(mNonActivateCheckbox.isChecked(), mActivatedCheckbox.isChecked(),
            mDiscountCheckbox.isChecked(), mPlusPointsCheckbox.isChecked());
    }

    /**
     * On a tablet both sides are two thirds of the display, for example 1200x1920 pixels gives
     * 800x1280. On a phone the width matches the parent and only the height is limited, for
     * example 1920 gives 1280. Integer division truncates, so a height of 1000 gives 666.
     */
    private void setContainerSize() {
        int containerWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        int containerHeight;

        if (isTablet) {
            int phoneWidth = getResources().getDisplayMetrics().widthPixels;

            containerWidth = (phoneWidth * 2) / 3;

            int phoneHeight = getResources().getDisplayMetrics().heightPixels;

            containerHeight = (phoneHeight * 2) / 3;

        } else {
            int phoneHeight = getResources().getDisplayMetrics().heightPixels;

            containerHeight = (phoneHeight * 2) / 3;
        }

        mContainerLayout.setLayoutParams(
            new LinearLayout.LayoutParams(containerWidth, containerHeight));
    }
}
