/*
 * Shows a dismissible notification bar whose starting visibility comes from a stored preference:
 * it is visible only when that value is 1. Tapping the warning text posts a BookSlotEvent on the
 * shared Otto bus. The hide button hides the bar and stores
 * BaseDelhaizeActivity.NOTIFICATION_BAR_DISMISSED as the preference.
 */
package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.event.BookSlotEvent;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.utils.ViewUtils;

public class NotificationBarFragment extends BaseFragment {
	
	/**
	 * Set in onCreateView; setNotificationBarVisibility uses it, so it must not be called before
	 * the view is created.
	 */
	private LinearLayout notificationBarLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		ViewUtils.setKeyboardOverlayed(getActivity());
		View view = inflater.inflate(R.layout.fragment_search_scan,
				container, false);
		
		notificationBarLayout = (LinearLayout) view.findViewById(R.id.notification_bar_layout);
		
		// Any stored value other than 1 hides the bar.
		if (DelhaizePreferences.getNotificationBarVisibility(getActivity()) != 1) {
			notificationBarLayout.setVisibility(View.GONE);
		} else {
			notificationBarLayout.setVisibility(View.VISIBLE);
		}
		
		TextView warningMessageText = (TextView) view.findViewById(R.id.notification_bar_warning_message);
		warningMessageText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BusProvider.getInstance().post(new BookSlotEvent());
			}
		});
		
		ImageView removeButton = (ImageView) view.findViewById(R.id.notification_bar_hide_button);
		removeButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bar is hidden at once; the stored value only matters the next time
				// onCreateView reads it.
				setNotificationBarVisibility(View.GONE);
				DelhaizePreferences.setKeyNotificationBarVisibility(getActivity(),
						BaseDelhaizeActivity.NOTIFICATION_BAR_DISMISSED);
				
			}
		});
		
		BaseDelhaizeApplication.getInstance().getFontManager().setFont(view);
		return view;
	}

	/**
	 * Change visibility of NotificationBar
	 * @param code, ex: View.VISIBLE
	 */
	public void setNotificationBarVisibility(int code) {
		notificationBarLayout.setVisibility(code);
	}
}
