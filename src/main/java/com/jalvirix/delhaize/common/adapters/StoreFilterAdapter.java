/*
 * Presents store filters as a two-section checkbox list whose checked states live in a boolean
 * array shared with the caller. Each section and row maps to a flat position, and that position
 * indexes both the name list and the state array. Toggling a checkbox writes straight into the
 * array. The clear button in the first section's header resets every entry and redraws. The array
 * is stored by reference, so the caller sees each change directly.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.headerlistview.SectionAdapter;
import com.jalvirix.delhaize.common.utils.FontManager;

import java.util.List;

public class StoreFilterAdapter extends
        SectionAdapter<String> implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Indexed by flat filter position and written in place; its length decides how rows split
     * between the two sections.
     */
    private final boolean[] mFilterStates;
    private final List<String> mFilterNames;
    private final LayoutInflater mInflater;
    private FontManager fontManager;

    public StoreFilterAdapter(final Context context, final List<String> storeFilters, final boolean[] filterStates) {
        super(context, storeFilters, null);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mFilterStates = filterStates;
        this.mFilterNames = storeFilters;
        fontManager = ((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager();
    }

    @Override
    public int numberOfSections() {
        // the first section contains the business hours filters.
        // the second section contains all other filters.
        return 2;
    }

    @Override
    public int numberOfRows(int section) {
        // the business hours section holds two filters only when there are more filters
        // than the offline filter number, otherwise one.
        int numberOfRows = mFilterStates.length > getContext().getResources().getInteger(R.integer.store_filter_offline_number) ? 2 : 1;
        // Example: with 6 states and an offline filter number of 4, section 0 gets 2 rows and
        // section 1 gets 4; with 4 states it is 1 and 3.
        return section == 0 ? numberOfRows : mFilterStates.length - numberOfRows;
    }

    @Override
    public String getRowItem(int section, int row) {
        // The position from getElementPosition indexes mFilterNames here and mFilterStates
        // elsewhere, so names and states must be in the same order.
        final int position = getElementPosition(section, row);
        return mFilterNames.get(position);
    }

    @Override
    public String getSectionHeaderItem(int section) {
        return section == 0 ?
                getContext().getString(R.string.mobile___sl___business___hours)
                : getContext().getString(R.string.mobile___sl___storage___type);
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @Override
    public View getRowView(final int section, final int row, View convertView, final ViewGroup parent) {
        FilterViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_store_filter, parent, false);
            holder = new FilterViewHolder();
            holder.filterName = (TextView) convertView.findViewById(R.id.filter_name);
            holder.filterState = (CheckBox) convertView.findViewById(R.id.filter_state);
            // The listener is attached once per inflated row and kept on recycling; it finds its
            // array slot through the tag, not a captured position.
            holder.filterState.setOnCheckedChangeListener(this);

            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }

        final int position = getElementPosition(section, row);
        final String filterName = getRowItem(section, row);

        holder.filterName.setText(filterName);
        // The tag must be set before setChecked, because setChecked on a recycled row fires
        // onCheckedChanged, which reads the tag; an old tag would write this row's state into
        // another filter's slot.
        holder.filterState.setTag(position);
        holder.filterState.setChecked(mFilterStates[position]);

        fontManager.setFont(convertView);

        return convertView;
    }

    @Override
    public View getSectionHeaderView(final int section, View convertView, final ViewGroup parent) {
        SectionViewHolder holder;

        if (convertView == null) {
            holder = new SectionViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_store_filter_section, parent, false);
            // Colour and click listener are set once at inflation, and recycled headers keep both.
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.grey_dark));

            holder.sectionTitle = (TextView) convertView.findViewById(R.id.section_title);
            holder.clearFilters = (TextView) convertView.findViewById(R.id.clear_filter_button);
            holder.clearFilters.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (SectionViewHolder) convertView.getTag();
        }

        holder.sectionTitle.setText(getSectionHeaderItem(section));

        // Only the first header shows the clear button; INVISIBLE rather than GONE keeps the space
        // the button takes.
        if (section == 0) {
            holder.clearFilters.setVisibility(View.VISIBLE);
        } else {
            holder.clearFilters.setVisibility(View.INVISIBLE);
        }

        fontManager.setFont(convertView);

        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final int position = (Integer) buttonView.getTag();
        // Also runs when getRowView restores a recycled row's state, writing that same value back.
        mFilterStates[position] = isChecked;
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.clear_filter_button) {
            onClearFiltersClicked();
        }
    }

    private void onClearFiltersClicked() {
        // Clears every filter, not only those of the first section, then redraws so the checkboxes
        // match the array.
        for (int i = 0; i < mFilterStates.length; i++) {
            mFilterStates[i] = false;
        }

        notifyDataSetChanged();
    }


    private static class FilterViewHolder {
        TextView filterName;
        CheckBox filterState;
    }

    private static class SectionViewHolder {
        TextView sectionTitle;
        TextView clearFilters;
    }
}
