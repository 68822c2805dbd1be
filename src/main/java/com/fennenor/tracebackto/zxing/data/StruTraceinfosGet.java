/*
 * Parses one page of a trace list response. The constructor takes a response code and JSON text,
 * and only for code 200 reads the "results" array into StruTraceinfo objects and the "page" object
 * into StruPage. add appends the traces of further pages to the same results list. Parse failures
 * are caught and printed, and fields set before the failure keep their values.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StruTraceinfosGet implements Serializable {
	private static final long serialVersionUID = 1L;
	public int response = 0;
	public StruPage page = null;
	public ArrayList<StruTraceinfo> results = new ArrayList<StruTraceinfo>();
	/*
	 	 "response" :200, "page" :{},
	 "results" :[];
	 */
	public StruTraceinfosGet(int code,String jsonStr) {
		super();
		try{
			response=code;
			// results is read before page, so a missing page leaves page null but keeps the parsed
			// traces. A missing results array, or a body whose top level is not an object, throws
			// first, leaving results as the initial empty list and page null. Any code other than
			// 200 keeps these same defaults.
			if(response==200){
				JSONTokener jsonParser = new JSONTokener(jsonStr);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				JSONArray resultsArray = person.getJSONArray("results");
				results=readJsonArray(resultsArray);
				page=new StruPage(person.getJSONObject("page"));
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public int getResponse() {
		return response;
	}
	public void setResponse(int response) {
		this.response = response;
	}
	public StruPage getPage() {
		return page;
	}
	public void setPage(StruPage page) {
		this.page = page;
	}
	public ArrayList<StruTraceinfo> getResults() {
		return results;
	}
	public void setResults(ArrayList<StruTraceinfo> results) {
		this.results = results;
	}
	
	/**
	 * Appends references, not copies. A null argument is ignored. results is created on demand,
	 * because an empty first page leaves it null.
	 */
	public void add(ArrayList<StruTraceinfo> _list){
		if(_list!=null){
			if(results==null){
				results=new ArrayList<StruTraceinfo>();
			}
			try{
				for(int i=0;i<_list.size();i++){
					results.add(_list.get(i));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * Builds one StruTraceinfo per element and stops at the first element that is not an object,
	 * keeping the earlier ones. It returns null when nothing was built.
	 */
	public static ArrayList<StruTraceinfo> readJsonArray(JSONArray _JSONArray){
		ArrayList<StruTraceinfo> jsonList=new ArrayList<StruTraceinfo>();
		JSONObject object;
		try{
			for (int i = 0; i < _JSONArray.length(); i++) {
				object = _JSONArray.getJSONObject(i);
				StruTraceinfo data=new StruTraceinfo(object);
				jsonList.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(jsonList.size() <= 0){
			return null;
		}
		return jsonList;
	}
	
	
}
