/*
 * Holds a server reply as a status code plus either a list of StruTimeSum entries built from a
 * JSON array, or msg, totals and err read from a JSON object. A parse error is printed and leaves
 * fields as they stood; a list that fails partway keeps the entries already added.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StruActivesResult implements Serializable
{
	public int respose = 0;          //返回码
	public String msg = "";
	public String totals = "0";
	public String err = "";		 //返回错误信息

	/**
	 * Null unless the object was built with isList true.
	 */
	public ArrayList<StruTimeSum> timeSums = null;


	public StruActivesResult()
	{
		try {
			respose = 0;
			msg = "";
			totals = "0";
			err = "";
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public StruActivesResult(String jsonStr,int resp,boolean isList)
	{
		JSONArray jsonArray;
		try 
		{
			respose = resp;
			if(isList){
				jsonArray = new JSONArray(jsonStr);
				timeSums = new ArrayList<StruTimeSum>();
				for(int i = 0; i <jsonArray.length(); i++)  
				{   
					String data =  jsonArray.getString(i);
					// Each entry is inserted at index 0, so the list holds the array in reverse
					// order: [a, b, c] becomes [c, b, a].
					timeSums.add(0, new StruTimeSum(data));  
				}
			}else{
				JSONObject object = new JSONObject(jsonStr);
				
				msg = (ReadUtil.getString(object, "msg"));
				totals = (ReadUtil.getString(object, "totals"));
				err = (ReadUtil.getString(object, "err"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public int getRespose() {
		return respose;
	}

	public void setRespose(int respose) {
		this.respose = respose;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTotals() {
		// An empty totals is replaced with "0" and written back into the field, so later direct
		// reads of totals also see "0".
		if("".equals(totals)){
			totals = "0";
		}
		return totals;
	}

	public void setTotals(String totals) {
		this.totals = totals;
	}

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}
	
}
