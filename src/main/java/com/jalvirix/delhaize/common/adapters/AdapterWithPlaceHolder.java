package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * It is just like standard ArrayAdapter but it returns a placeholder, taken
 * from the constructor of the class, for the position just past the last item.
 * The placeholder text is read from the given string resource.
 */
public class AdapterWithPlaceHolder extends SpinnerCustomizedFontAdapter {

	private String placeHolder;

	public AdapterWithPlaceHolder(Context context, int resource, String[] objects,
								  int placeHolderId) {
		super(context, resource, objects);
		placeHolder = context.getString(placeHolderId);
	}

	@Nullable
	@Override
	public String getItem(int position) {
		// A position equal to getCount() is one past the last item, so the placeholder is returned
		// there instead of indexing past the array.
		return position == getCount() ? placeHolder : super.getItem(position);
	}
}
