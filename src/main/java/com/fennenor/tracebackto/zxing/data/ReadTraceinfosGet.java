/*
 * Fetches trace information with an HTTP GET carrying the appuserid header and wraps the status
 * code and raw reply text in a StruTraceinfosGet. readXmlFile opens the connection and picks the
 * success or error stream; setVersion reads that stream without parsing it.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.ComLog;
import com.fennenor.tracebackto.zxing.com.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReadTraceinfosGet {

	
	/**
	 * Returns null if reading the stream fails; otherwise the body text goes unparsed to
	 * StruTraceinfosGet together with the code.
	 */
	public static StruTraceinfosGet setVersion(int response, InputStream instream){
		StruTraceinfosGet all=null;
			try {
				byte[] data = IOUtils.read(instream);
				String jsonStr = new String(data);
				all=new StruTraceinfosGet(response, jsonStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return all;
	}	

	public static  StruTraceinfosGet readXmlFile( String url_path) {
		StruTraceinfosGet all=null;
		try {
			ComLog.write("后台 =====================" + url_path);
			// An empty URL, the text "null", or six characters or fewer gives null without any
			// request.
			if ("".equals(url_path) || "null".equals(url_path)||url_path.length()<=6) {
				return null;
			}
			URL url = new URL(url_path);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			if (con == null)
				return null;

			con.setDoInput(true);
			con.setRequestMethod("GET");
			con.setUseCaches(false);
			con.setConnectTimeout(15 * 1000);
			con.setReadTimeout(15 * 1000);
			 con.setRequestProperty("Content-Type", "application/json");
				con.setRequestProperty("appuserid", ReadConfig.getUserId());

			InputStream inStream = null;
			int response = con.getResponseCode();
			if (HttpURLConnection.HTTP_OK == response)// 连接成功
			{
				inStream = con.getInputStream();
			} else
			// 连接失败
			{
				// Reading the error stream keeps a non-200 reply's text available to the caller
				// alongside its status.
				inStream = con.getErrorStream();
			}

			if (inStream == null)
				return null;

			all=setVersion(response, inStream);
			
			if (inStream != null)
				inStream.close();

			con.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
			all=null;
		}
		return all;
	}
	
}
