/*
 * Builds an https GET whose host and path come from string resources, runs it, and returns the raw
 * response to the caller.
 */
package com.jalvirix.delhaize.common.mockservice.network.factory;

import android.content.Context;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.NetworkRequest;

public class MockServiceResponseFactory
{
	public NetworkRequest.Response getMockServicesConfiguration(Context context)
	{
		NetworkRequest request = new NetworkRequest("https", context.getString(R.string.mock_service_configurator_end_point_host));
		request.setGet(context, context.getString(R.string.end_point_mock_services), null);

		return request.execute();
	}

}
