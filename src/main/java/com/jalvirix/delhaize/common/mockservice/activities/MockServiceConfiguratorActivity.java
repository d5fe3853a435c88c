/*
 * Shows one ConfigurationView per mock service configuration held by the application-wide
 * MockServiceModel, and lets the user ask the model to fetch the list again from the server. A
 * refresh shows a loading dialog, and the model later posts a completion event on the Otto bus.
 * The activity receives that event only between onStart and onStop; when it arrives, the activity
 * dismisses the dialog and rebuilds the list. Edits made inside a ConfigurationView come back
 * through onPathChanged, which hands the whole array to the model to store and persist. A refresh
 * that finishes while the activity is stopped is not delivered here, so onStart reads the model
 * directly instead.
 */
package com.jalvirix.delhaize.common.mockservice.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.dialogs.LoadingDialogFragment;
import com.jalvirix.delhaize.common.mockservice.model.MockServiceModel;
import com.jalvirix.delhaize.common.mockservice.network.model.MockServiceConfiguration;
import com.jalvirix.delhaize.common.mockservice.network.otto.GetMockServicesConfigurationCompleteEvent;
import com.jalvirix.delhaize.common.mockservice.views.ConfigurationView;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.squareup.otto.Subscribe;

public class MockServiceConfiguratorActivity extends SherlockFragmentActivity implements ConfigurationView.IPathChangeListener
{

	/**
	 * Array the rows are built from, replaced by each refresh; while it is null, no rows are
	 * drawn.
	 */
	private MockServiceConfiguration[] mMockServiceConfigurations;

	private MockServiceModel mMockServiceModel;

	private LoadingDialogFragment mLoadingDialog;

	private ViewGroup mRootView;

	private LinearLayout mConfiguratorLayout;

	private Button mRefreshBtn;

	private static final String DIALOG_TAG_LOADING = "DIALOG_TAG_LOADING";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The context's application must be a BaseDelhaizeApplication. If the model holds nothing
		// yet, the getter starts a background fetch and returns null for now.
		mMockServiceModel = (MockServiceModel) ((BaseDelhaizeApplication) getApplicationContext()).getModel(MockServiceModel.class);
		mMockServiceConfigurations = mMockServiceModel.getMockServiceConfigurations();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_mock_service_configurator);

		mRootView = (ViewGroup) findViewById(R.id.configurator_root_layout);
		((BaseDelhaizeApplication) getApplication()).getFontManager().setFont(mRootView);

		mConfiguratorLayout = (LinearLayout) findViewById(R.id.configurator_group_layout);

		mRefreshBtn = (Button) findViewById(R.id.mock_service_refresh_btn);
		mRefreshBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog stays up until the completion event or onStart dismisses it and
				// clears mLoadingDialog.
				displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
				mMockServiceModel.updateMockServicesConfigurationFromServer();
			}
		});

		initialConfiguratorUi();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Registration pairs with the unregister in onStop, so events are only handled while the
		// activity is started.
		BusProvider.getInstance().register(this);
		// A non-null dialog means a refresh was started and its completion event has not yet been
		// handled here.
		if (mLoadingDialog != null)
		{
			// A refresh may have completed while stopped, so take what the model now holds.
			dismissLoadingDialog();
			mMockServiceConfigurations = mMockServiceModel.getMockServiceConfigurations();
			initialConfiguratorUi();
		}
	}

	@Override
	protected void onStop()
	{
		BusProvider.getInstance().unregister(this);
		super.onStop();
	}

	private void initialConfiguratorUi()
	{
		// Rows are cleared first so that calling this again after a refresh replaces the list
		// instead of appending duplicates.
		if (mConfiguratorLayout.getChildCount() > 0)
		{
			mConfiguratorLayout.removeAllViews();
		}

		// Configurations may still be loading from the server
		if (mMockServiceConfigurations == null)
		{
			return;
		}

		for (MockServiceConfiguration configuration : mMockServiceConfigurations)
		{
			// The activity passes itself as the listener, so a path change in any row reaches
			// onPathChanged.
			ConfigurationView view = new ConfigurationView(this, configuration, this);
			mConfiguratorLayout.addView(view);
		}
	}

	@Override
	public void onPathChanged()
	{
		// Passes the same array the rows were built from, with any changes made through them, so
		// the model keeps it in memory and saves it to preferences.
		mMockServiceModel.updateMockServiceConfigurations(mMockServiceConfigurations);
	}

	private void displayLoadingDialog(String message)
	{
		// getInstance may return null; then nothing is shown and a later dismiss does nothing.
		mLoadingDialog = LoadingDialogFragment.getInstance(message);
		if (mLoadingDialog != null)
		{
			mLoadingDialog.show(getSupportFragmentManager(), DIALOG_TAG_LOADING);
		}
	}

	private void dismissLoadingDialog()
	{
		if (mLoadingDialog != null)
		{
			mLoadingDialog.dismiss();
			// Clearing the field matters because onStart treats a non-null dialog as a refresh
			// still pending.
			mLoadingDialog = null;
		}
	}

	@Subscribe
	public void onGetMockServicesConfigurationCompleteEvent(GetMockServicesConfigurationCompleteEvent event)
	{
		dismissLoadingDialog();
		// Null when the fetch failed with nothing held, which leaves the list empty.
		mMockServiceConfigurations = event.getMockServiceConfigurations();
		initialConfiguratorUi();
	}

}
