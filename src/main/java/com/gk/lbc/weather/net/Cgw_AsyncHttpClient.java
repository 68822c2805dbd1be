/*
 * Runs an HTTP GET on a new background thread and delivers the outcome to a handler on the main
 * thread. get first posts onStart to the main looper and then starts the worker. The worker
 * fetches the body and posts one runnable that calls onSuccess or onFailure, followed by onFinish.
 * Both posts go to the same handler, and onStart is queued first, so the callbacks arrive in that
 * order.
 */
package com.gk.lbc.weather.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步GET请求：在子线程中请求，回调发到主线程
 */
public class Cgw_AsyncHttpClient
{
	/**
	 * The handler is bound to the main looper, so every callback runs on the UI thread no matter
	 * which thread calls get.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	public void get(final String url, final Cgw_AsyncHttpResponseHandler responseHandler)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				responseHandler.onStart();
			}
		});
		new Thread()
		{
			@Override
			public void run()
			{
				String body = null;
				Throwable error = null;
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					int code = conn.getResponseCode();
					// A non-2xx response reads the error stream, which can be null. Its text is
					// still handed to onFailure. For example, a 404 gives onFailure an IOException
					// "HTTP 404" together with the server's error body.
					InputStream in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
					body = in == null ? null : read(in);
					if (code < 200 || code >= 300)
					{
						error = new IOException("HTTP " + code);
					}
					conn.disconnect();
				}
				catch (Exception e)
				{
					// A bad URL, an unreachable host or a timeout after 15000 ms ends up here.
					// body keeps whatever was read before the exception, which is null if reading
					// had not finished.
					error = e;
				}
				final String content = body;
				final Throwable failure = error;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (failure == null)
						{
							responseHandler.onSuccess(content);
						}
						else
						{
							responseHandler.onFailure(failure, content);
						}
						responseHandler.onFinish();
					}
				});
			}
		}.start();
	}
	
	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, len);
		}
		in.close();
		// The body is decoded as UTF-8 whatever charset the response declares.
		return new String(out.toByteArray(), "UTF-8");
	}
}
