/*
 * Serializes any object to JSON, sends it with the caller's HTTP method and the appuserid header,
 * and parses the reply into a StruUser. Unlike the trace request, the body is sent without
 * altering the _id entry. The status picks the normal or the error stream. setVersion turns only a
 * 200 reply into a user; every other status and any exception yields null.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.ComLog;
import com.fennenor.tracebackto.zxing.com.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SendUserinfo 
{

	public static StruUser readXmlFile(String url_path, Object stru,String reqMethod)
	{

		StruUser mStruUser = null;
try {
	String str = JSONUitl.objectToString(stru);
	// Content-Length below is the byte count of this default-charset encoding.
	byte[] data = str.getBytes();
	ComLog.write("后台 =====================" +url_path);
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
	con.setDoOutput(true);
	con.setRequestMethod(reqMethod);  
	con.setUseCaches(false);
	con.setConnectTimeout(15000);
	con.setReadTimeout(15000);    
	con.setRequestProperty("Content-Type", "application/json");
	con.setRequestProperty("appuserid", ReadConfig.getUserId());
	
	
	con.setRequestProperty("Content-Length", String.valueOf(data.length));
	OutputStream outputStream = con.getOutputStream();
	outputStream.write(data);
	int response = con.getResponseCode();  
	InputStream is = null;
	if(200 == response){  
		is = con.getInputStream();
	}else{
		is = con.getErrorStream();
	}
	if (is == null)
	{
		return null;
	}
	
	mStruUser = setVersion(is,response);

	if (is != null)
	{
		is.close();
	}
	if (outputStream != null)
	{
		outputStream.close();
	}
	con.disconnect();
	} catch (Exception e) {
		e.printStackTrace();
		mStruUser = null;
	}
	return mStruUser;
	}
	
	/**
	 * Records the status and reads the full body, then keeps the object only for 200, filling it
	 * through setStruUser from the parsed JSON object. A non-200 status or any failure returns
	 * null, so callers cannot read a failed reply's status from the result.
	 */
	public static StruUser setVersion(InputStream instream,int response) 
	{
		StruUser mStruUser = new StruUser();
		try {
			mStruUser.response = response;
			//creating a String
			byte[] data = IOUtils.read(instream);
			String jsonStr = new String(data);
			if(response != 200){
				mStruUser = null;
			}else{
				//creating object from string 
				JSONTokener jsonParser=new JSONTokener(jsonStr);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				mStruUser.setStruUser(person);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			mStruUser = null;
		}
		return mStruUser;
	}
}
