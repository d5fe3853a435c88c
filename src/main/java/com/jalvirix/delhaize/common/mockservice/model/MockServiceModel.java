/*
 * Keeps the app's array of mock service configurations, loaded first from preferences and
 * otherwise fetched from the server on a background task. A successful fetch replaces the array in
 * memory, saves it, and is posted as a GetMockServicesConfigurationCompleteEvent on the bus, which
 * the configurator activity listens for. Other code looks up one configuration by id through the
 * static helper, which resolves the model from the application. Before the first load finishes,
 * getMockServiceConfigurations returns null and getMockServiceConfiguration throws
 * IllegalStateException.
 */
package com.jalvirix.delhaize.common.mockservice.model;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.mockservice.network.MockServicesRequest;
import com.jalvirix.delhaize.common.mockservice.network.model.MockServiceConfiguration;
import com.jalvirix.delhaize.common.mockservice.network.otto.GetMockServicesConfigurationCompleteEvent;
import com.jalvirix.delhaize.common.mockservice.preferences.MockServicePreferences;
import com.jalvirix.delhaize.common.models.Model;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;
import com.jalvirix.delhaize.common.utils.Utils;

public class MockServiceModel extends Model
{

	/**
	 * Written by updateMockServiceConfigurations and by the update task's doInBackground; null
	 * until a load succeeds.
	 */
	private MockServiceConfiguration[] mockServiceConfigurations;

	public static MockServiceConfiguration getMockServiceConfiguration(Context context, String mockServiceId)
	{
		MockServiceModel mockServiceModel = (MockServiceModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(MockServiceModel.class);
		return mockServiceModel.getMockServiceConfiguration(mockServiceId);
	}

	public MockServiceModel(Context context)
	{
		super(context);
		initialise();
	}

	@Override
	public void setApiModelData(String action, Object data)
	{

	}

	public void initialise()
	{
		mockServiceConfigurations = MockServicePreferences.getMockServicesConfiguration(getContext());
		if (mockServiceConfigurations == null)
		{
			// The fetch runs asynchronously, so the field stays null when the constructor returns.
			updateMockServicesConfigurationFromServer();
		}
	}

	public MockServiceConfiguration[] getMockServiceConfigurations()
	{
		// Each call made while the field is null starts another task, so repeated calls can run
		// several fetches at once.
		if (mockServiceConfigurations == null)
		{
			updateMockServicesConfigurationFromServer();
		}
		return mockServiceConfigurations;
	}

	public void updateMockServiceConfigurations(MockServiceConfiguration[] mockServiceConfigurations)
	{
		this.mockServiceConfigurations = mockServiceConfigurations;
		MockServicePreferences.saveMockServicesConfiguration(getContext(), mockServiceConfigurations);
	}

	/**
	 * Searches linearly and returns the first configuration whose id equals mockServiceId, or null
	 * if none matches.
	 */
	public MockServiceConfiguration getMockServiceConfiguration(String mockServiceId)
	{
		if (mockServiceConfigurations == null)
		{
			throw new IllegalStateException("Mock services configuration not initialise!!");
		}

		for (MockServiceConfiguration configuration : mockServiceConfigurations)
		{
			if (configuration.getId().equals(mockServiceId))
			{
				return configuration;
			}
		}
		return null;
	}

	public MockServiceConfiguration[] getMockServicesConfigurationFromServer()
	{
		// The request below makes a network call that returns only when it completes, so this runs
		// inside the update task's doInBackground.
		Utils.checkWorkerThread();

		MockServicesRequest request = new MockServicesRequest(getContext());
		Object result = request.getMockServicesConfiguration();
		// An ErrorResponse, or any other result that is not a configuration array, becomes null.
		if (result != null && result instanceof MockServiceConfiguration[])
		{
			return (MockServiceConfiguration[]) result;
		}
		else
		{
			return null;
		}
	}

	public void updateMockServicesConfigurationFromServer()
	{
		MockServicesConfigurationUpdateTask mockServicesConfigurationUpdateTask = new MockServicesConfigurationUpdateTask();
		mockServicesConfigurationUpdateTask.executeTask();
	}

	class MockServicesConfigurationUpdateTask extends MultiThreadAsyncTask<Void, Void, MockServiceConfiguration[]>
	{

		@Override
		protected MockServiceConfiguration[] doInBackground(Void... params)
		{
			// A failed fetch keeps and posts any configuration already held; with none held it
			// clears the cache, so the next initialise fetches again.
			MockServiceConfiguration[] fetched = getMockServicesConfigurationFromServer();
			if (fetched != null)
			{
				mockServiceConfigurations = fetched;
				MockServicePreferences.saveMockServicesConfiguration(getContext(), fetched);
			}
			else if (mockServiceConfigurations == null)
			{
				MockServicePreferences.clearMockServicesConfiguration(getContext());
			}

			// This may be the newly fetched array, the one held before, or null when both are
			// absent.
			return mockServiceConfigurations;
		}

		@Override
		protected void onPostExecute(MockServiceConfiguration[] mockServiceConfigurations)
		{
			// The event is posted even when the array is null, so subscribers must handle null.
			BusProvider.getInstance().post(new GetMockServicesConfigurationCompleteEvent(mockServiceConfigurations));
		}

	}

}
