/*
 * Backs a region spinner whose position 0 is a hint text rather than a region. Every real region
 * sits one position higher than in the list held by ArrayAdapter. getCount adds one, getItem
 * shifts the position back down and returns null for the hint, and getItemText picks the hint
 * string or the region name from getItemViewType. Closed and drop-down rows each build their own
 * holder type on first use and reuse it through the view tag. Drop-down rows carry a radio check
 * mark.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.user.Region;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class represents spinner adapter for regions with hint capability.
 */

public class RegionsAdapter extends ArrayAdapter<Region> implements SpinnerAdapter {

    /**
     * Position 0 is always the hint; every other position is a region.
     */
    private static final int HINT = 0;
    private static final int ITEM = 1;

    public RegionsAdapter(@NonNull Context context, @NonNull Region[] regions) {
        // The regions are copied into an ArrayList because the fixed-size list from Arrays.asList
        // would throw on the clear and addAll that update uses.
        super(context, android.R.layout.simple_spinner_item, new ArrayList<>(Arrays.asList(regions)));
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        ViewHolderItem holder;
        if (convertView == null) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.spiner_item, parent, false);
            ((BaseDelhaizeApplication) itemView.getContext().getApplicationContext()).getFontManager()
                    .setFont(itemView);
            holder = new ViewHolderItem(itemView);
            // The holder is kept in the tag so a recycled row skips the findViewById lookup.
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolderItem) itemView.getTag();
        }
        holder.text.setText(getItemText(itemView.getContext(), position));
        return itemView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View itemView;
        ViewHolderDropDown holder;
        if (convertView == null) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            ((BaseDelhaizeApplication) itemView.getContext().getApplicationContext()).getFontManager()
                    .setFont(itemView);
            holder = new ViewHolderDropDown(itemView);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolderDropDown) itemView.getTag();
        }
        holder.text.setText(getItemText(itemView.getContext(), position));
        return itemView;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with regions [A, B], positions 1 and 2 are ITEM and map to A and B.
        return position == HINT ? HINT : ITEM;
    }

    @Override
    public int getCount() {
        // Example: two regions give three rows, the hint plus both regions.
        return super.getCount() + 1;
    }

    @Override
    @Nullable
    public Region getItem(int position) {
        // Shifts down by one to undo the hint offset, so position 1 reads the first region.
        return getItemViewType(position) == HINT ? null
                : super.getItem(position - 1);
    }

    /**
     * Replaces all regions while keeping the hint row at position 0.
     */
    public void update(Region[] regions) {
        clear();
        addAll(regions);
        notifyDataSetChanged();
    }

    private String getItemText(Context context, int position) {
        String text;
        switch (getItemViewType(position)) {
            case HINT: {
                text = context.getString(R.string.mobile___address___area___placeholder);
                break;
            }
            case ITEM: {
                // getItem already applies the one-position shift, so this reads the right region.
                text = getItem(position).getName();
                break;
            }
            default: {
                text = null;
                break;
            }
        }
        return text;
    }

    static class ViewHolderItem {
        TextView text;

        public ViewHolderItem(View root) {
            text = (TextView) root.findViewById(android.R.id.text1);
        }
    }

    static class ViewHolderDropDown {
        CheckedTextView text;

        public ViewHolderDropDown(View root) {
            text = (CheckedTextView) root.findViewById(android.R.id.text1);
            // Every new drop-down row gets the radio check mark; recycled rows keep the one set
            // here.
            text.setCheckMarkDrawable(R.drawable.btn_radio_holo_light);
        }
    }
}
