/*
 * Fetches the configuration list through MockServiceResponseFactory and returns either a parsed
 * MockServiceConfiguration array or an ErrorResponse wrapping the response, so callers check the
 * type of the result. The result is an array only for an HTTP 200 response whose body parses.
 */
package com.jalvirix.delhaize.common.mockservice.network;

import android.content.Context;

import com.jalvirix.delhaize.common.mockservice.network.factory.MockServiceResponseFactory;
import com.jalvirix.delhaize.common.mockservice.network.model.MockServiceConfiguration;
import com.jalvirix.delhaize.common.network.ErrorResponse;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.RequestGroup;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;

import java.net.HttpURLConnection;

public class MockServicesRequest extends RequestGroup
{

	private MockServiceResponseFactory mFactory;
	private Context context;

	public MockServicesRequest(Context context)
	{
		this.context = context;
		initialiseFactory(context);
	}

	public void initialiseFactory(Context context)
	{
		mFactory = new MockServiceResponseFactory();
	}

	public Object getMockServicesConfiguration()
	{
		Object data;
		NetworkRequest.Response response = mFactory.getMockServicesConfiguration(context);
		if (response.getCode() == HttpURLConnection.HTTP_OK)
		{
			// The body bytes are decoded with the platform default charset. A parse that yields
			// null is reported as an ErrorResponse, just like a bad status code.
			data = ModelFactory.getItem(new String(response.getData()), MockServiceConfiguration[].class);
			if (data == null)
			{
				data = new ErrorResponse(response);
			}
		}
		else
		{
			// Any status other than 200, for example 404 or 500, is returned as an ErrorResponse.
			data = new ErrorResponse(response);
		}
		return data;
	}
}
