/*
 * Pairs a response code with a StruTraceinfo built from JSON by setResultsObject; results stays
 * null until that call.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;

import org.json.JSONObject;

public class StruTraceinfoResults implements Serializable
{
	public int response = 0;          //返回码
	public StruTraceinfo results = null;

	public StruTraceinfoResults(){
		
	}
	
	public void setResultsObject(JSONObject object){
		results = new StruTraceinfo(object);
	}

	public int getResponse() {
		return response;
	}
}
