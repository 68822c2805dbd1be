/*
 * Sends a GET request carrying the session cookie to a URL and records the HTTP status in the
 * shared static response field. Every path returns null, so callers read the outcome from response
 * instead.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.ComLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SendDelete 
{
	/**
	 * Status of the most recent request. It is static, so all callers share it. It is overwritten
	 * only when a call reaches getResponseCode, and keeps its old value after an early return or
	 * an earlier exception.
	 */
	public static int response = 0;
	public static StruQrcode readXmlFile(String url_path, String encode)
	{		
try {
	ComLog.write("后台 =====================" +url_path);
	// Rejects empty text, the literal "null" and anything of six characters or fewer before
	// building a URL; "http:/" (6 chars) returns here without touching response.
	if ("".equals(url_path) || "null".equals(url_path)  || url_path.length() <= 6)
	{
		return null;
	}
	URL url = new URL(url_path);
	HttpURLConnection con = (HttpURLConnection) url.openConnection(); 
	if (con == null)
	{
		return null;
	}
	con.setDoInput(true);
	con.setRequestMethod("GET");  
	con.setUseCaches(false); 
	con.setConnectTimeout(15000);
	con.setReadTimeout(15000);      
	
	ComLog.write("ReadLogin Session Value = -----------------------------------------");
	con.setRequestProperty("Cookie", ReadConfig.getSessionValue());
	ComLog.write("ReadLogin Session Value = " + "-----------------------------------------");
	con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	
	// getResponseCode sends the request. If it throws, control goes to the catch and response is
	// not assigned.
	response = con .getResponseCode();  
	if(200 == response){  
		// Only a 200 reply has its body stream opened, and that stream is closed without being
		// read.
		InputStream is = con.getInputStream();
		if (is == null)
		{
			return null;
		}

		if (is != null)
		{
			is.close();
		}
		con.disconnect();
	}  
} catch (Exception e) {
	e.printStackTrace();
}		

return null;
	}
}
