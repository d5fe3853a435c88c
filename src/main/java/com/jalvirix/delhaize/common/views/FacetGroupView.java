package com.jalvirix.delhaize.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.catalog.Facet;
import com.jalvirix.delhaize.common.network.api.model.catalog.FacetValue;
import com.jalvirix.delhaize.common.utils.FontManager;

import java.util.ArrayList;

/**
 * A view for displaying a group of facet items. Invoke the
 * {@link #setFacet(Facet) setFacet} method to inflate the view with panels
 * representing the facet items.
 */
@SuppressLint("ViewConstructor")
public class FacetGroupView extends LinearLayout
{
    private final FontManager mFontManager;

    /**
     * This interface is for handling click events for facet group items
     */
    public interface OnFacetItemCheckedListener
    {
        /**
         * Method to handle checked events
         * 
         * @param facetValue
         *            The facet checked
         * 
         * @param facetName
         *            The name of the facet
         * 
         * @param isChecked
         *            If the facet item is checked or not
         */
        public void onFacetItemChecked(FacetValue facetValue, String facetName, boolean isChecked);
    }

    /**
     * Only this many values are built at first. A longer list gets a "show more" row, and the rest
     * are built on first expansion.
     */
    private static final int EXPANDABLE_ITEMS_BOUNDARY = 5;

    private final ArrayList<ViewHolder> mFacetItemList;

    private Facet mFacet;
    private FacetValue[] mFacetValues;
    private OnFacetItemCheckedListener mOnFacetItemCheckedListener;

    private final int mPadding;
    private int mTotalFacetItems;
    /**
     * Survives setFacet, so a new facet opens in whatever expand state the previous one was left
     * in.
     */
    private boolean mExtraItemsDisplayed;

    public FacetGroupView(Context context)
    {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        mFacetItemList = new ArrayList<>();
        mFontManager = BaseDelhaizeApplication.getInstance().getFontManager();
        mPadding = getResources().getDimensionPixelSize(R.dimen.facet_item_padding);
        mExtraItemsDisplayed = false;
    }

    /**
     * Method to set up the title view for the group of facet items
     * 
     * @param title
     *            The title of the view
     */
    private void addTitleView(String title)
    {
        TextView titleView = new TextView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(lp);
        Resources res = getContext().getResources();
        titleView.setText(title);
        titleView.setBackgroundColor(getResources().getColor(R.color.grey_dark));
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.facet_group_title_font_size));
        titleView.setPadding(mPadding, mPadding, mPadding, mPadding);
        addView(titleView);

        View separatorView = new View(getContext());
        separatorView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) res.getDimension(R.dimen.facet_group_item_separator_height)));
        separatorView.setBackgroundColor(res.getColor(R.color.container_separator));
        addView(separatorView);
    }

    /**
     * Each addExpandView call creates a new row and repoints this field. The old row must already
     * be removed.
     */
    private TextView mExpandView;
    /**
     * Add the "Show more" or "Show less" message to the facet group
     */
    private void addExpandView()
    {
        mExpandView = new TextView(getContext());
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mExpandView.setLayoutParams(params);
        mExpandView.setClickable(true);
        if (mExtraItemsDisplayed)
        {
            mExpandView.setText(R.string.mobile___search___nav___facetshowless);
        }
        else
        {
            mExpandView.setText(R.string.mobile___search___nav___facetshowmore);
        }
        mExpandView.setTextColor(getResources().getColor(R.color.link_text));
        mExpandView.setBackgroundColor(getResources().getColor(R.color.soften_grey));
        mExpandView.setTypeface(null, Typeface.BOLD);
        mExpandView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.facet_group_title_font_size));
        mExpandView.setPadding(mPadding, mPadding, mPadding, mPadding);
        mExpandView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mExtraItemsDisplayed = !mExtraItemsDisplayed;
                setExpandTextVisibility();
            }
        });
        addView(mExpandView);
    }
    
    private void setExpandTextVisibility()
    {
        if (mExpandView != null)
        {
            if (mExtraItemsDisplayed)
            {
                // The row is removed before loading so that loadExtraItems re-adds it below all
                // items.
                removeView(mExpandView);
                loadExtraItems();
                mExpandView.setText(R.string.mobile___search___nav___facetshowless);
            }
            else
            {
                // Collapsing neither removes views nor shrinks mFacetItemList. Items from index 5
                // up are only hidden.
                mExpandView.setText(R.string.mobile___search___nav___facetshowmore);
            }
            refreshViewVisibility();
        }
    }

    /**
     * Sets all the facet values to the view on creation of the view
     * 
     * @param facetValues
     *            The facet values to set
     */
    private void setFacetValues(FacetValue[] facetValues)
    {
        mFacetValues = facetValues;
        mFacetItemList.clear();
        // e.g. 8 values: 5 items are built now and mTotalFacetItems is 5. Expanding raises it to
        // 8.
        mTotalFacetItems = Math.min(EXPANDABLE_ITEMS_BOUNDARY, facetValues.length);

        /**
         * Add the first 5 items request from the view
         */
        for (int i = 0; i < mTotalFacetItems; i++)
        {
            addItem(i);
        }

        /**
         * If there are more than 5 items add the view that will allow the user
         * to see more
         */
        if (facetValues.length > EXPANDABLE_ITEMS_BOUNDARY)
        {
            addExpandView();
        }
    }

    /**
     * Sets the extra items to the view when the "show more" option has been
     * selected
     */
    private synchronized void loadExtraItems()
    {
        mTotalFacetItems = mFacetValues.length;

        // Index 4 was built as the last item of the first batch, so it had no separator. It gets
        // one now that more items follow it.
        if (EXPANDABLE_ITEMS_BOUNDARY - 1 < mTotalFacetItems)
        {
            ViewHolder lastItem = mFacetItemList.get(EXPANDABLE_ITEMS_BOUNDARY - 1);
            lastItem.showSeparator(getResources(), mPadding);
        }

        // Skip items already added by an earlier expansion
        for (int i = mFacetItemList.size(); i < mTotalFacetItems; i++)
        {
            addItem(i);
        }

        if (mFacetValues.length > EXPANDABLE_ITEMS_BOUNDARY)
        {
            addExpandView();
        }

        // Fonts are applied again to cover the views just created.
        mFontManager.setFont(this);
    }

    /**
     * Adds a facet item to the view.
     * 
     * @param i
     *            The index of the facet value being added
     */
    private void addItem(final int i)
    {
        final FacetValue facetValue = mFacetValues[i];
        final ViewHolder viewHolder = new ViewHolder(getContext());

        viewHolder.checkboxView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewHolder.checkboxView.setCheckMarkDrawable(R.drawable.btn_check_holo_light);
        viewHolder.checkboxView.setPadding(mPadding, mPadding, mPadding, mPadding);
        viewHolder.checkboxView.setGravity(Gravity.CENTER_VERTICAL);
        viewHolder.checkboxView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                viewHolder.checkboxView.toggle();
                if (mOnFacetItemCheckedListener != null)
                {
                    // mFacet is assigned at the end of setFacet, after the items are built, so it
                    // is set by the time a click arrives. The state reported is the one this click
                    // has just toggled to.
                    mOnFacetItemCheckedListener.onFacetItemChecked(facetValue, mFacet.getName(), viewHolder.checkboxView.isChecked());
                }
            }
        });

        Resources res = getContext().getResources();

        // The last item of the current batch gets no separator. The batch ends at index 4 at first
        // and at the final value after expansion.
        if (i == mTotalFacetItems - 1)
        {
            viewHolder.hideSeparator();
        }
        else
        {
            viewHolder.showSeparator(res, mPadding);
        }

        viewHolder.checkboxView.setText(facetValue.getName());
        viewHolder.checkboxView.setChecked(facetValue.isSelected());
        if (facetValue.isSelected())
        {
            viewHolder.checkboxView.setBackgroundColor(getContext().getResources().getColor(R.color.navigation_menu_user_background));
        }
        else
        {
            viewHolder.checkboxView.setBackgroundColor(Color.TRANSPARENT);
        }
        viewHolder.checkboxView.setTextColor(res.getColor(R.color.black_text));
        viewHolder.checkboxView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.facet_group_title_font_size));
        setViewVisibility(i, viewHolder);
        mFacetItemList.add(viewHolder);
        addView(viewHolder);
    }

    private void addView(ViewHolder viewHolder)
    {
        addView(viewHolder.checkboxView);
        addView(viewHolder.separatorView);
    }

    /*
     * Hides items beyond the boundary unless the extra items are displayed
     */
    private void setViewVisibility(final int i, final ViewHolder viewHolder)
    {
        // During the first build mTotalFacetItems is at most 5, so every item is visible. Hiding
        // only takes effect through refreshViewVisibility after a collapse.
        if (mTotalFacetItems <= EXPANDABLE_ITEMS_BOUNDARY || mExtraItemsDisplayed)
        {
            viewHolder.setVisibility(VISIBLE);
        }
        else
        {
            if (i > EXPANDABLE_ITEMS_BOUNDARY - 1)
            {
                viewHolder.setVisibility(GONE);
            }
            else
            {
                viewHolder.setVisibility(VISIBLE);
            }
        }

        viewHolder.invalidate();
    }
    
    private void refreshViewVisibility()
    {
        // After a collapse mTotalFacetItems still equals the full value count, so every built item
        // is visited.
        for (int i = 0; i < mTotalFacetItems; i++)
        {
            if (mTotalFacetItems <= EXPANDABLE_ITEMS_BOUNDARY || mExtraItemsDisplayed)
            {
                mFacetItemList.get(i).setVisibility(VISIBLE);
            }
            else
            {
                if (i > EXPANDABLE_ITEMS_BOUNDARY - 1)
                {
                    mFacetItemList.get(i).setVisibility(GONE);
                }
                else
                {
                    mFacetItemList.get(i).setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Inflate this view with faceted items.
     * 
     * @param facet
     *            the facet whose items will be displayed
     */
    public void setFacet(Facet facet)
    {
        // An equal facet is not rebuilt, so checked states are not refreshed from it. A null facet
        // keeps the current views but clears mFacet.
        if (facet != null && !facet.equals(mFacet))
        {
            this.removeAllViews();
            addTitleView(facet.getName());
            setFacetValues(facet.getValues());
            // Reapplies the carried-over expand state, so if it was expanded the extra items load
            // immediately.
            setExpandTextVisibility();
            mFontManager.setFont(this);
        }

        mFacet = facet;
    }

    /**
     * Sets the checked listener for the view
     * 
     * @param onFacetItemCheckedListener
     *            Handles checked events for the view
     */
    public void setOnFacetItemCheckedListener(OnFacetItemCheckedListener onFacetItemCheckedListener)
    {
        mOnFacetItemCheckedListener = onFacetItemCheckedListener;
    }

    /**
     * ViewHolder describing the facet group item
     *
     */
    private static class ViewHolder
    {
        View separatorView;
        CheckedTextView checkboxView;

        /**
         * Constructor for the view holder
         * 
         * @param context
         *            The activity containing the view
         */
        public ViewHolder(Context context)
        {
            separatorView = new View(context);
            checkboxView = new CheckedTextView(context);
        }

        public void setVisibility(final int visibility)
        {
            separatorView.setVisibility(visibility);
            checkboxView.setVisibility(visibility);
        }

        public void showSeparator(Resources res, int padding)
        {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.facet_group_item_separator_height));
            params.setMargins(padding, 0, padding, 0);
            separatorView.setLayoutParams(params);
            separatorView.setBackgroundColor(res.getColor(R.color.container_separator));
        }

        public void hideSeparator()
        {
            // ViewHolder.setVisibility may make it visible again, so the zero height keeps it
            // hidden until showSeparator sets its height.
            separatorView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
            separatorView.setVisibility(GONE);
        }

        public void invalidate()
        {
            checkboxView.invalidate();
        }
    }
}
