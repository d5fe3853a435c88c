/*
 * Shows a dialog without a title bar that lists store filter names with their on/off states, and
 * hands the state array back to the host activity when the filter button is pressed. Names and
 * states arrive through newInstance as parallel arrays and are carried across recreation under
 * separate saved-state keys. The same boolean array goes to the adapter and later to the listener,
 * so the listener receives whatever values it holds at click time.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.StoreFilterAdapter;
import com.jalvirix.delhaize.common.utils.FontManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoreFilterDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	private OnStoreFilterListener mStoreFilterListener;
	private boolean[] mFilterStates;
	private String[] mFilterNames;

	public static final String STORE_FILTER_DIALOG_FRAGMENT_TAG = StoreFilterDialogFragment.class.getSimpleName();

	/**
	 * Names and states are passed together to the adapter as parallel arrays, so state i belongs
	 * to name i.
	 */
	public static StoreFilterDialogFragment newInstance(String[] filterNames, boolean[] isSelectedArray) {
		StoreFilterDialogFragment fragment = new StoreFilterDialogFragment();
		Bundle args = new Bundle();
		args.putStringArray("filterNames", filterNames);
		args.putBooleanArray("filterStates", isSelectedArray);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnStoreFilterListener; otherwise attaching fails
			// with a ClassCastException naming the activity.
			mStoreFilterListener = (OnStoreFilterListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnStoreFilterListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start reads the arguments. After recreation the copies saved under the Out keys
		// are used, so state changes made before recreation are kept.
		if (savedInstanceState == null) {
			mFilterNames = getFilterNamesArg();
			mFilterStates = getFilterStatesArg();
		} else {
			mFilterStates = savedInstanceState.getBooleanArray("filterStatesOut");
			mFilterNames = savedInstanceState.getStringArray("filterNamesOut");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_store_filter, container, false);
		Button filterButton = (Button) view.findViewById(R.id.store_filter_button);
		ListView filterList = (ListView) view.findViewById(R.id.filter_list);
		filterButton.setOnClickListener(this);
		// The names are copied into a modifiable ArrayList, because Arrays.asList returns a list
		// of fixed size backed by the array.
		List<String> filterNameArray = new ArrayList<>(Arrays.asList(mFilterNames));
		StoreFilterAdapter storeFilterAdapter = new StoreFilterAdapter(getActivity().getApplicationContext(), filterNameArray, mFilterStates);
		filterList.setAdapter(storeFilterAdapter);
		FontManager fontManager = ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager();
		fontManager.setFont(view);

		return view;
	}

	@Override
	public void onDetach() {
		// With the listener cleared after detach, a button press only dismisses the dialog.
		mStoreFilterListener = null;
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle arg) {
		super.onSaveInstanceState(arg);
		arg.putBooleanArray("filterStatesOut", mFilterStates);
		arg.putStringArray("filterNamesOut", mFilterNames);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.store_filter_button) {
			onStoreFilterClicked();
		}
	}


	private void onStoreFilterClicked() {
		if (mStoreFilterListener != null) {
			// The listener is called before dismiss, with the current state array.
			mStoreFilterListener.onStoreFilterPerform(mFilterStates);
		}
		dismiss();
	}

	public String[] getFilterNamesArg() {
		return getArguments().getStringArray("filterNames");
	}

	public boolean[] getFilterStatesArg() {
		return getArguments().getBooleanArray("filterStates");
	}

	public interface OnStoreFilterListener {
		void onStoreFilterPerform(boolean[] mFilterStates);
	}

}
