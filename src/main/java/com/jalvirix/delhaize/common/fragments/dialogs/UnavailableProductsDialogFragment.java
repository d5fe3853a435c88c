/*
 * Shows a titled dialog listing cart entries through a ConfirmOrderAdapter, with an OK button that
 * dismisses it. The content is placed into the fragment's own Dialog from onCreateView, and the
 * parent's view is returned unchanged. A listener set through setOnDialogDismissed is told this
 * fragment's class on every dismissal, whether it comes from the button or from elsewhere.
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
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.ConfirmOrderAdapter;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;

public class UnavailableProductsDialogFragment extends SherlockDialogFragment implements View.OnClickListener {

	/**
	 * Optional; while it is null, dismissal notifies nobody.
	 */
	private OnDialogDismissedListener onDialogDismissed;

	public static UnavailableProductsDialogFragment getInstance() {
		UnavailableProductsDialogFragment frag = new UnavailableProductsDialogFragment();
		return frag;
	}

	public void setOnDialogDismissed(OnDialogDismissedListener onDialogDismissed) {
		this.onDialogDismissed = onDialogDismissed;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Title and content are set directly on the fragment's dialog here instead of being
		// returned as the fragment view.
		Dialog dialog = getDialog();
		dialog.setTitle(R.string.mobile___text___unavailableproduct2);
		dialog.setContentView(createDialogView());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (this.onDialogDismissed != null) {
			// The class is passed so that one listener shared by several dialogs can tell which
			// one closed.
			this.onDialogDismissed.onDialogDismissed(getClass());
		}
		super.onDismiss(dialog);
	}

	private View createDialogView() {

		CartEntry[] unavailableProducts = {};

		Context context = getActivity();
		View view = View.inflate(context, R.layout.dialog_fragment_products_unavailable, null);
		ListView productList = (ListView) view.findViewById(R.id.products_unavailable_list);
		ConfirmOrderAdapter adpater = new ConfirmOrderAdapter(context, unavailableProducts, false);
		productList.setAdapter(adpater);
		Button okButton = (Button) view.findViewById(R.id.products_unavailable_ok);
		okButton.setOnClickListener(this);

		((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager().setFont(view);

		return view;
	}

	/**
	 * Only the OK button registers this handler, so every click here dismisses the dialog.
	 */
	@Override
	public void onClick(View view) {
		dismiss();
	}
}
