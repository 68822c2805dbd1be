/*
 * Holds a status code and the StruImage entries read from the "results" array of a JSON object.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StruImageResultGet implements Serializable
{
	public int respose = 0;          //返回码
	public ArrayList<StruImage> results = null;

	public StruImageResultGet(JSONObject object,int resp){
		try 
		{
			respose = resp;
			results = readStruImageArray(object,"results");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one StruImage per array element. A missing key or a non-object element stops the loop
	 * and keeps the entries read so far. An empty result, whether from an empty array or an error
	 * on the first element, is returned as null, not as an empty list.
	 */
	public static ArrayList<StruImage> readStruImageArray(JSONObject object, String name) {
		ArrayList<StruImage> jsonList = new ArrayList<StruImage>();
		JSONArray jsonArray;
		try 
		{
			jsonArray = object.getJSONArray(name);
			for(int i = 0; i <jsonArray.length(); i++)  
			{   
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				StruImage data = new StruImage(jsonObject);
				jsonList.add(data);   
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(jsonList.size() <= 0){
			jsonList = null;
		}
		return jsonList;
	}
}
