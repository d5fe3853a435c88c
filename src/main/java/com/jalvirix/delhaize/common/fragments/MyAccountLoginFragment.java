/*
 * Shows a login button and a register button. Both are routed to onClick, which uses the view id
 * to call onLoginClicked or onRegisterClicked on the host's listener. Clicks do nothing until
 * setButtonClickListener has been called.
 */
package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

public class MyAccountLoginFragment extends SherlockFragment implements View.OnClickListener {

	private Button loginButton;
	private Button registerButton;

	private MyAccLoginClickListener buttonClickListener;

	public MyAccountLoginFragment() {
		super();
	}

	/**
	 * A plain factory with no arguments, equivalent to calling the constructor.
	 */
	public static MyAccountLoginFragment getInstance() {
		MyAccountLoginFragment myAccountFragment = new MyAccountLoginFragment();
		return myAccountFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_my_account_login, null);

		loginButton = (Button) fragment.findViewById(R.id.my_acc_login_btn);
		loginButton.setOnClickListener(this);

		registerButton = (Button) fragment.findViewById(R.id.my_acc_register_btn);
		registerButton.setOnClickListener(this);
		
		// The cast requires the application context to be this application subclass, otherwise it
		// throws ClassCastException. The font manager then applies fonts to the inflated view.
		BaseDelhaizeApplication baseDelhaizeApplication = (BaseDelhaizeApplication) getActivity()
				.getApplicationContext();
		baseDelhaizeApplication.getFontManager().setFont(fragment);

		return fragment;
	}

	public void setButtonClickListener(MyAccLoginClickListener clickListener) {
		this.buttonClickListener = clickListener;
	}

	@Override
	public void onClick(View view) {

		// With no listener set, clicks on either button are ignored.
		if (buttonClickListener != null) {
			if (view.getId() == R.id.my_acc_login_btn) {
				buttonClickListener.onLoginClicked();
			}
			else if (view.getId() == R.id.my_acc_register_btn) {
				buttonClickListener.onRegisterClicked();
			}
		}
	}

	public interface MyAccLoginClickListener {
		void onLoginClicked();

		void onRegisterClicked();
	}

}
