/*
 * Holds an image request's status and the StruImage built from its "results" object. The JSON
 * constructor sets response before reading that key, so a missing key leaves results null with the
 * status still set. setResultsObject takes the inner object directly.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;

import org.json.JSONObject;

public class StruImageResultDel implements Serializable
{
	public int response = 0;          //返回码
	public StruImage results = null;

	public StruImageResultDel(){
		
	}
	
	public StruImageResultDel(JSONObject object,int resp){
		try 
		{
			response = resp;
			JSONObject resultsObj = object.getJSONObject("results");
			results = new StruImage(resultsObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setResultsObject(JSONObject object){
		results = new StruImage(object);
	}
}
