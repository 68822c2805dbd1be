/*
 * Fetches data with an HTTP GET and wraps the status code and the parsed JSON reply in a
 * StruWhites. readXmlFile picks the success or error stream and setVersion reads and parses it.
 * Bad URLs, a missing stream and connection errors give null; read or parse failures still return
 * the object with its status set.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.ComLog;
import com.fennenor.tracebackto.zxing.com.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ReadWhitesGet {

	
	/**
	 * The status is stored before anything else, so it survives later read or parse failures.
	 */
	public static StruWhites setVersion(int response, InputStream instream){
		StruWhites _struWhites=new StruWhites();
			try {
				_struWhites.setResponse(response);
				byte[] data = IOUtils.read(instream);
				String jsonStr = new String(data);
				// The parser turns the text "null" into the JSON null value, which is not a
				// JSONObject, so without this check the cast below would throw; the comparison is
				// exact, so "NULL" is not caught here.
				if(!"null".equals(jsonStr)){
					JSONTokener jsonParser = new JSONTokener(jsonStr);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					_struWhites.setJsonObject(person);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return _struWhites;
	}	

	public static StruWhites readXmlFile(String url_path) {
		StruWhites all=null;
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

			InputStream inStream = null;
			int response = con.getResponseCode();
			
			if (HttpURLConnection.HTTP_OK == response)// 连接成功
			{
				inStream = con.getInputStream();
			} else
			// 连接失败
			{
				// The error stream's body goes through the same parsing, so a non-200 JSON reply
				// still fills the object.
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
	
}
