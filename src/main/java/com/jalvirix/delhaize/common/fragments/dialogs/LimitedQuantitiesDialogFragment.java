/*
 * Shows a titled dialog that lists products in a ListView through LimitedQuantitiesAdapter, with
 * an OK button that closes it. onCreateView installs the title and content straight onto the
 * dialog window. onDismiss reports this class to the registered OnDialogDismissedListener before
 * the fragment's own dismiss handling runs, so a host can tell which dialog closed.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.LimitedQuantitiesAdapter;

public class LimitedQuantitiesDialogFragment extends SherlockDialogFragment implements View.OnClickListener {

	private OnDialogDismissedListener onDialogDismissed;
	
	/**
	 * Static factory that takes no arguments and sets no state, so the dismiss listener must be
	 * set separately.
	 */
	public static LimitedQuantitiesDialogFragment getInstance() {
		LimitedQuantitiesDialogFragment frag = new LimitedQuantitiesDialogFragment();
		return frag;
	}
	
	public void setOnDialogDismissed(OnDialogDismissedListener onDialogDismissed) {
		this.onDialogDismissed = onDialogDismissed;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Dialog dialog = getDialog();
		// The title and content go onto the dialog window directly rather than into the view
		// returned below.
		dialog.setTitle(R.string.mobile___checkout___products___partially___in___stock);
		
		dialog.setContentView(createDialogView());
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal, including the OK button path through onClick. With no listener
		// set, only the superclass handling runs.
		if (onDialogDismissed != null) {
			onDialogDismissed.onDialogDismissed(getClass());
		}
		
		super.onDismiss(dialog);
	}
	
	private View createDialogView() {
		String[] unavailableProducts = new String[]{"", "", ""}; 
		
		Context context = getActivity();
		View view = View.inflate(context, R.layout.dialog_fragment_products_unavailable, null);
		ListView productList = (ListView)view.findViewById(R.id.products_unavailable_list);
		LimitedQuantitiesAdapter adpater = new LimitedQuantitiesAdapter(context, unavailableProducts);
		
		productList.setAdapter(adpater);
		
		Button okButton = (Button)view.findViewById(R.id.products_unavailable_ok);
		okButton.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View view) {
		// Only the OK button is wired to this listener, so any click here closes the dialog.
		dismiss();
		
	}
}
