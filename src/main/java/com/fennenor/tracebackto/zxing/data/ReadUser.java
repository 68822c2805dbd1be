/*
 * Fetches a user record with an HTTP GET and returns a StruUser carrying the status code and, for
 * a 200 reply only, the fields filled from the JSON body. readXmlFile obtains the stream,
 * setVersion reads it into text, and checkData parses it. Bad URLs, a missing stream and
 * connection failures give null, while read or parse failures give a non-null StruUser.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.ComLog;
import com.fennenor.tracebackto.zxing.com.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ReadUser {

	/**
	 * The code is set before parsing, so even when the body is not a JSON object the returned
	 * StruUser still reports the status; non-200 bodies are never parsed.
	 */
	public static StruUser checkData(int response, String jsonStr) {
		StruUser _msg=new StruUser();
		try {
			_msg.response=response;
			if(response==HttpURLConnection.HTTP_OK){
				JSONTokener jsonParser = new JSONTokener(jsonStr);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				_msg.setStruUser(person);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _msg;
	}

	public static StruUser readXmlFile(String url_path) {
		StruUser all=null;
		try {
			ComLog.write("后台 =====================" + url_path);
			if ("".equals(url_path) || "null".equals(url_path) ||url_path.length()<=6){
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
			 // Unlike most requests in this package, no appuserid header is sent here.
			 con.setRequestProperty("Content-Type", "application/json");

			InputStream inStream = null;
			int response = con.getResponseCode();
			
			if (HttpURLConnection.HTTP_OK == response)// 连接成功
			{
				inStream = con.getInputStream();
			} else
			// 连接失败
			{
				inStream = con.getErrorStream();
			}

			if (inStream == null)
				return null;

			all = setVersion(response, inStream);
			
			if (inStream != null)
				inStream.close();

			con.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
			all=null;
		}
		return all;
	}
	
	/**
	 * A failure while reading the stream returns an empty StruUser whose status code was never
	 * set, rather than null.
	 */
	public static StruUser setVersion(int response, InputStream instream) {
		StruUser _msg=new StruUser();
		try {
			byte[] data = IOUtils.read(instream);
			String jsonStr = new String(data);
			
			_msg=checkData(response,jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _msg;
	}
}
