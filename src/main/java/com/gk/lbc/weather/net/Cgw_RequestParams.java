/*
 * Collects query parameters in insertion order and joins them as key=value pairs separated by &,
 * without URL-encoding keys or values.
 */
package com.gk.lbc.weather.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，toString为k=v&k=v（值不再编码）
 */
public class Cgw_RequestParams
{
	/**
	 * The LinkedHashMap keeps insertion order. Putting an existing key replaces its value but
	 * keeps its first position, for example put a, put b, put a gives "a=…&b=…".
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();
	
	public void put(String key, String value)
	{
		params.put(key, value);
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			if (builder.length() > 0)
			{
				builder.append("&");
			}
			builder.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return builder.toString();
	}
}
