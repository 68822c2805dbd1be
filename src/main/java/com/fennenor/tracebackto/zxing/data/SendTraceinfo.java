/*
 * Sends trace records to a server as JSON and turns the reply into result objects. readXmlFile
 * serializes a StruTraceinfo, writes it with a caller-chosen method and passes the reply stream to
 * setVersion. delete issues a DELETE and passes the reply to setStruResults. Both read the normal
 * stream for 200 and the error stream otherwise, send the appuserid header from ReadConfig, and
 * return null on a rejected URL, a missing stream or any exception.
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

public class SendTraceinfo 
{

	public static StruTraceinfo readXmlFile(String url_path, StruTraceinfo stru,String reqMethod)
	{

		StruTraceinfo traceinfo = null;
try {
	// Removes the exact text "_id":"", so an empty id is not sent. It matches only when a comma
	// follows, so an empty _id written as the last key stays in the body.
	String jsonString = JSONUitl.objectToString(stru).replace("\"_id\":\"\",", "");
	// getBytes uses the platform default charset, and Content-Length below comes from this array's
	// byte length, not the string's character count.
	byte[] data = jsonString.getBytes();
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
	// reqMethod is passed through unchanged, e.g. POST or PUT. HttpURLConnection throws
	// ProtocolException for a method it does not accept, and the catch turns that into null.
	con.setRequestMethod(reqMethod);  
	con.setUseCaches(false);
	con.setConnectTimeout(15000);
	con.setReadTimeout(15000);    
	con.setRequestProperty("Content-Type", "application/json");
	con.setRequestProperty("appuserid", ReadConfig.getUserId());
	
	con.setRequestProperty("Content-Length", String.valueOf(data.length));
	// The body must be written before getResponseCode, which completes the request and reads the
	// status.
	OutputStream outputStream = con.getOutputStream();
	outputStream.write(data);
	int response = con.getResponseCode();  
	InputStream is = null;
	// Non-200 replies are read from the error stream, which can be null when the server sent no
	// body; that case returns null below.
	if(200 == response){  
		is = con.getInputStream();
	}else{
		is = con.getErrorStream();
	}
	if (is == null)
	{
		return null;
	}
	
	// setVersion builds an object only for status 200, so a non-200 reply also ends as null here.
	traceinfo = setVersion(is,response);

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
		traceinfo = null;
	}
	return traceinfo;
	}

	/**
	 * Reads the whole stream into a string before checking the status, so the stream is consumed
	 * in every case. Only for 200 is the text parsed as one JSON object into a StruTraceinfo; any
	 * other status or a parse failure returns null.
	 */
	public static StruTraceinfo setVersion(InputStream instream,int response) 
	{
		StruTraceinfo traceinfo = null;
	try {
		//creating a String
		byte[] data=IOUtils.read(instream);
		String jsonStr=new String(data);
		


		if(response == 200){
			//creating object from string 
			JSONTokener jsonParser=new JSONTokener(jsonStr);
			// The cast throws ClassCastException if the top-level JSON value is an array or a
			// plain value; the catch prints it and traceinfo stays null.
			JSONObject person = (JSONObject) jsonParser.nextValue();
			traceinfo = new StruTraceinfo(person);
		}
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	return traceinfo;
	}
	

	/**
	 * Sends a DELETE with no body and returns setStruResults' parse of the reply, or null on a
	 * rejected URL, a missing stream or any exception.
	 */
	public static StruTraceinfoResults delete(String url_path)
	{
		StruTraceinfoResults stru = null;
try {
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
	con.setRequestMethod("DELETE");  
	con.setUseCaches(false);
	con.setConnectTimeout(15000);
	con.setReadTimeout(15000);      
	con.setRequestProperty("Content-Type", "application/json");
	con.setRequestProperty("appuserid", ReadConfig.getUserId());
	

	int response = con .getResponseCode();  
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
	
	stru = setStruResults(is,response);

	if (is != null)
	{
		is.close();
	}
	con.disconnect();
	
} catch (Exception e) {
	e.printStackTrace();
	stru = null;
}	
	
return stru;
	}
	
	/**
	 * Creates the result and stores the status before looking at the body, so a non-200 reply
	 * returns an object with only response set. For 200 the body's "results" object goes to
	 * setResultsObject. Any exception, such as a missing "results" key, discards the object and
	 * returns null.
	 */
	public static StruTraceinfoResults setStruResults(InputStream instream,
			int response) 
	{
		StruTraceinfoResults stru = null;
		try {
			stru = new StruTraceinfoResults();
			stru.response = response;
			if(response == 200){
				//creating a String
				byte[] data=IOUtils.read(instream);
				String jsonStr=new String(data);
				
				//creating object from string 
				JSONTokener jsonParser=new JSONTokener(jsonStr);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				JSONObject jsonObject = person.getJSONObject("results");
				stru.setResultsObject(jsonObject);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			stru = null;
		}
		return stru;
	}


}
