/*
 * Lists sort options as rows that each hold a name and a radio button, and checks the row whose
 * code matches the stored selected code. The selection is only a string held here: callers set it
 * and read it back, and rows show it the next time they are drawn. setSorts swaps in a new list
 * and redraws.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.catalog.Sort;
import com.jalvirix.delhaize.common.utils.FontManager;

import java.util.Arrays;
import java.util.List;

public class SortsAdapter extends ArrayAdapter<Sort> {
    private final LayoutInflater mInflater;
    private List<Sort> sorts;
    /**
     * Empty by default, so no row is checked until a code is set; the comparison in getView
     * ignores case.
     */
    private String selectedSortCode = "";
    private final FontManager fontManager;

    public SortsAdapter(final Context context, List<Sort> sorts) {
        // The -1 resource id is never used for inflation because getView inflates its own layout.
        super(context, -1, sorts);
        this.sorts = sorts;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fontManager = ((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_user_view_sorts, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.sort_name);
            holder.checkbox = (RadioButton) convertView.findViewById(R.id.sort_state);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(sorts.get(position).getName());
        boolean isChecked = selectedSortCode.equalsIgnoreCase(sorts.get(position).getCode());
        holder.checkbox.setChecked(isChecked);
        holder.checkbox.setTag(position);

        fontManager.setFont(convertView);

        return convertView;
    }


    /**
     * Does not notify the adapter, so visible rows keep their old check state until the list is
     * redrawn.
     */
    public void setSelectedCode(final String selectedSortCode) {
        this.selectedSortCode = selectedSortCode;
    }

    public String getSelectedCode() {
        return selectedSortCode;
    }

    public void setSorts(Sort[] sorts) {
        // Arrays.asList gives a fixed-size list backed by the array; getView, getCount and getItem
        // read this field, not the list passed to the super constructor.
        this.sorts = Arrays.asList(sorts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sorts.size();
    }

    @Override
    public Sort getItem(final int position) {
        return sorts.get(position);
    }

    private static class ViewHolder {
        TextView title;
        RadioButton checkbox;
    }
}
