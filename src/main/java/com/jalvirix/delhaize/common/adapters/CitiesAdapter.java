/*
 * Feeds a spinner of cities, with an optional placeholder row at position 0 that takes the place
 * of a hint. The placeholder appears when requested or whenever the list is empty, and getCount,
 * getItemViewType and getItem shift positions by one around it. The closed view and the dropdown
 * each inflate or reuse a font-styled row and take their text from getItemText.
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
import com.jalvirix.delhaize.common.network.api.model.user.City;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Extended {@link android.widget.ArrayAdapter} you can use for City objects. Basically it also
 * puts a placeholder option first, this way substituting hint for Android spinner.
 */
public class CitiesAdapter extends ArrayAdapter<City> implements SpinnerAdapter {

	/**
	 * Serves both as the hint's view type and as its position.
	 */
	private static final int HINT = 0;

	private static final int ITEM = 1;

	private boolean isShowPlaceholder;

	public CitiesAdapter(@NonNull Context context, boolean isShowPlaceholder,
						 @NonNull City[] objects) {
		// Copies the array into an ArrayList so that clear and addAll in update can resize it.
		super(context, android.R.layout.simple_spinner_item, new ArrayList<>(Arrays.asList(objects)));
		this.isShowPlaceholder = isShowPlaceholder;
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.spiner_item, parent, false);
			BaseDelhaizeApplication app =
					((BaseDelhaizeApplication) convertView.getContext().getApplicationContext());
			app.getFontManager().setFont(convertView);
			holder = new ViewHolderItem(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderItem) convertView.getTag();
		}

		holder.text.setText(getItemText(convertView.getContext(), position));

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		ViewHolderDropDown holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					android.R.layout.simple_spinner_dropdown_item, parent, false);
			BaseDelhaizeApplication app =
					((BaseDelhaizeApplication) convertView.getContext().getApplicationContext());
			app.getFontManager().setFont(convertView);
			holder = new ViewHolderDropDown(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderDropDown) convertView.getTag();
		}

		holder.text.setText(getItemText(convertView.getContext(), position));

		return convertView;
	}

	private String getItemText(Context context, int position) {
		String text = null;

		switch (getItemViewType(position)) {
			case HINT:
				text = context.getString(R.string.mobile___address___city___placeholder);
				break;
			case ITEM:
				text = getItem(position).getName();
			default:
				break;
		}

		return text;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 can be the hint, and only while a placeholder is needed.
		return isNeedToShowPlaceholder() && position == HINT ? HINT : ITEM;
	}

	@Override
	public int getCount() {
		// Three cities with the placeholder give a count of four.
		return isNeedToShowPlaceholder() ? super.getCount() + 1 : super.getCount();
	}

	@Nullable
	@Override
	public City getItem(int position) {
		// With the flag on, position 2 maps to index 1, the second city. With the flag off and no
		// cities the count is 1 and position 0 is the hint, so null comes back without indexing
		// the empty list.
		return getItemViewType(position) == HINT
				? null : super.getItem(isShowPlaceholder ? position - 1 : position);
	}

	public void update(City[] cities) {
		clear();
		addAll(cities);
		notifyDataSetChanged();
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
			text.setCheckMarkDrawable(R.drawable.btn_radio_holo_light);
		}
	}

	/**
	 * True for an empty list even when the flag is off, so the spinner still shows the hint text.
	 */
	private boolean isNeedToShowPlaceholder() {
		return isShowPlaceholder || super.getCount() == 0;
	}
}
