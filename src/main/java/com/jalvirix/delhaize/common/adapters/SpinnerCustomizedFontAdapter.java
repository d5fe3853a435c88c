package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;

/**
 * ArrayAdapter of strings for spinners whose rows, closed and dropped down, use the app's font.
 * Rows are built by ArrayAdapter from getItem(position), so subclasses may change what a position
 * shows by overriding getItem.
 */
public class SpinnerCustomizedFontAdapter extends ArrayAdapter<String> {

    public SpinnerCustomizedFontAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return applyFont(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return applyFont(super.getDropDownView(position, convertView, parent));
    }

    private View applyFont(View view) {
        ((BaseDelhaizeApplication) getContext().getApplicationContext()).getFontManager().setFont(view);
        return view;
    }
}
