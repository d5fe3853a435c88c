/*
 * Shows a dialog with a manage-loyalty-card button and a close button, and reports both actions to
 * the hosting activity. onAttach casts the activity to the listener interface, onCreateDialog
 * inflates the layout and wires both buttons to this fragment, and onClick and onDismiss forward
 * events to that listener. The listener is cleared in onDetach, so events arriving after detach
 * reach no one.
 */
package com.jalvirix.delhaize.common.ltc.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

public class ManageLoyaltyCardDialog extends DialogFragment implements
		DialogInterface.OnDismissListener, View.OnClickListener {

	public static final String MANAGE_LOYALTY_CARD_DIALOG_FRAGMENT_TAG = "MANAGE_LOYALTY_CARD_DIALOG_FRAGMENT_TAG";

	private OnManageLoyaltyCardDialogListener mListener;

	private View mManageLoyaltyCardButton;

	private View mCloseButton;

	public static DialogFragment newInstance() {
		DialogFragment newDialog = new ManageLoyaltyCardDialog();
		return newDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(createDialogView());
		AlertDialog dialog = builder.create();
		// Sends the dialog's dismissal to onDismiss below, which tells the listener that the
		// dialog has closed.
		dialog.setOnDismissListener(this);
		return dialog;
	}

	private View createDialogView() {
		View view = View.inflate(getActivity(),
				R.layout.dialog_fragment_manage_loyalty_card, null);
		mManageLoyaltyCardButton = view.findViewById(R.id.manage_loyalty_card_button);
		mCloseButton = view.findViewById(R.id.close_button);
		mManageLoyaltyCardButton.setOnClickListener(this);
		mCloseButton.setOnClickListener(this);
		((BaseDelhaizeApplication) getActivity().getApplicationContext())
				.getFontManager().setFont(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity that does not implement the listener fails here, at attach time, with a
		// message naming the activity class, rather than at the first callback.
		try {
			mListener = (OnManageLoyaltyCardDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.getClass().getSimpleName()
					+ " must implement OnManageLoyaltyCardDialogListener");
		}
	}

	@Override
	public void onDetach() {
		// Cleared so the fragment keeps no reference to a detached activity; onDismiss and onClick
		// check for null because of this.
		mListener = null;
		super.onDetach();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mListener != null) {
			mListener.onDismissManageLoyaltyCardDialog();
		}
	}

	@Override
	public void onClick(View view) {
		// The manage button only notifies the listener and leaves the dialog open; the close
		// button dismisses it, which then reaches onDismiss.
		if (view.getId() == R.id.manage_loyalty_card_button) {
			if (mListener != null) {
				mListener.onManageLoyaltyCardClick();
			}
		} else if (view.getId() == R.id.close_button) {
			dismiss();
		}
	}

	public static interface OnManageLoyaltyCardDialogListener {

		void onDismissManageLoyaltyCardDialog();

		void onManageLoyaltyCardClick();
	}
}
