/*
 * Jackson-mapped description of one mock service: id, name, host, method and a list of alternative
 * paths. The first path marked enabled is the active one.
 */
package com.jalvirix.delhaize.common.mockservice.network.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MockServiceConfiguration
{
	@JsonProperty("id")
	private String id;

	@JsonProperty("name")
	private String name;

	@JsonProperty("host")
	private String host;

	@JsonProperty("method")
	private String method;

	@JsonProperty("paths")
	private MockServicePath[] paths;

	/**
	 * Returns the first enabled path in array order, or null when none is enabled; paths must not
	 * be null.
	 */
	public String getPath()
	{
		String path;
		for (MockServicePath mockServicePath : paths)
		{
			if (mockServicePath.isEnabled())
			{
				path = mockServicePath.getPath();
				return path;
			}
		}
		return null;
	}

	public String getEndPointHost()
	{
		return host.replace("https://", "");
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getHost()
	{
		return host;
	}

	public String getMethod()
	{
		return method;
	}

	public MockServicePath[] getPaths()
	{
		return paths;
	}

}
