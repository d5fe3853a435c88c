/*
 * Persists the configuration array as one JSON string under a single preferences key, using the
 * SharedPreferences returned by Prefs.getPrefs, and reads it back through ModelFactory. Saving
 * overwrites the previous list, and clearing removes the key.
 */
package com.jalvirix.delhaize.common.mockservice.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvirix.delhaize.common.mockservice.network.model.MockServiceConfiguration;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.sharedprefs.Prefs;

public class MockServicePreferences extends Prefs
{

	private static final String KEY_MOCK_SERVICES_CONFIGURATION = "KEY_MOCK_SERVICES_CONFIGURATION";

	public static MockServiceConfiguration[] getMockServicesConfiguration(Context context)
	{
		SharedPreferences prefs = getPrefs(context);
		// A missing key gives null here, and the model then treats that null as a reason to fetch
		// from the server.
		String mockServicesConfigurationJsonString = prefs.getString(KEY_MOCK_SERVICES_CONFIGURATION, null);
		return mockServicesConfigurationJsonString != null ? (ModelFactory.getItem(mockServicesConfigurationJsonString, MockServiceConfiguration[].class))
				: null;
	}

	public static void saveMockServicesConfiguration(Context context, MockServiceConfiguration[] mockServiceConfigurations)
	{
		SharedPreferences.Editor editor = getPrefs(context).edit();
		String mockServiceConfigurationsJsonString = ModelFactory.toJson(mockServiceConfigurations);
		editor.putString(KEY_MOCK_SERVICES_CONFIGURATION, mockServiceConfigurationsJsonString);
		// apply updates the in-memory preferences at once and writes to disk later, so an
		// immediate read already sees the new string.
		editor.apply();
	}

	public static void clearMockServicesConfiguration(Context context)
	{
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.remove(KEY_MOCK_SERVICES_CONFIGURATION);
		editor.apply();
	}
}
