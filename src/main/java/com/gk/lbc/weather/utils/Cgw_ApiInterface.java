/*
 * Holds the request constants: the weather endpoint base, taken from system property
 * tracebackto.server or a local default, and the key values sent with it.
 */
package com.gk.lbc.weather.utils;

/**
 * 提供api的地址
 */
public class Cgw_ApiInterface
{
	public static final String WEATHER_URL = System.getProperty("tracebackto.server", "http://127.0.0.1:8088") + "/telematics/v3/weather?";
	/** 百度地图的key */
	public static final String AK = "YOUR_BAIDU_AK";
	public static final String MCODE = "";
}
