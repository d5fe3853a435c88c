/*
 * Bus event carrying the configuration array that a background fetch ended with; it is null when
 * the fetch failed and no configuration was already held.
 */
package com.jalvirix.delhaize.common.mockservice.network.otto;

import com.jalvirix.delhaize.common.mockservice.network.model.MockServiceConfiguration;

public class GetMockServicesConfigurationCompleteEvent
{
	private MockServiceConfiguration[] mockServiceConfigurations;

	public GetMockServicesConfigurationCompleteEvent(MockServiceConfiguration[] mockServiceConfigurations)
	{
		this.mockServiceConfigurations = mockServiceConfigurations;
	}

	public MockServiceConfiguration[] getMockServiceConfigurations()
	{
		return mockServiceConfigurations;
	}

}
