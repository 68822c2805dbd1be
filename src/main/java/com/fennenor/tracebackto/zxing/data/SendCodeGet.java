/*
 * Sends an HTTP GET with the appuserid header and builds a StruCodeResult from the parsed JSON
 * reply and the status code. readXmlFile reads either the success or the error stream, so a
 * non-200 reply is parsed the same way as a 200 one.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.ComLog;
import com.fennenor.tracebackto.zxing.com.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SendCodeGet {

    /**
     * Returns null when the body cannot be read or is not a JSON object, so an unparseable reply
     * gives the same null as a bad URL or network failure.
     */
    public static StruCodeResult setVersion(int response, InputStream instream){
		StruCodeResult all=null;
			try {
				byte[] data = IOUtils.read(instream);
				String jsonStr = new String(data);
                JSONTokener jsonParser = new JSONTokener(jsonStr);

                JSONObject person = (JSONObject) jsonParser.nextValue();

                all = new StruCodeResult(person, response);

			} catch (Exception e) {
				e.printStackTrace();
			}
		return all;
	}	

	public static  StruCodeResult readXmlFile( String url_path) {
		StruCodeResult all=null;
		try {
			ComLog.write("后台 =====================" + url_path);
			// An empty URL, the text "null", or six characters or fewer gives null without any
			// request.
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
