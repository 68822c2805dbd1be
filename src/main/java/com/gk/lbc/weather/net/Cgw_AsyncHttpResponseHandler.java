/*
 * A base callback class whose methods are all empty. Subclasses override only the ones they need,
 * and the client invokes them on the main thread.
 */
package com.gk.lbc.weather.net;

/**
 * 请求回调，都在主线程中调用：onStart，onSuccess或onFailure，onFinish
 */
public class Cgw_AsyncHttpResponseHandler
{
	public void onStart()
	{
	}
	
	public void onFinish()
	{
	}
	
	public void onSuccess(String content)
	{
	}
	
	public void onFailure(Throwable error, String content)
	{
	}
}
