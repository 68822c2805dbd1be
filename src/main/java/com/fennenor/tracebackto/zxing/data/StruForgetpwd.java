/*
 * Holds the reply to a password-reset request: status, msg and err. setObject parses the body
 * first, so a body that is not a JSON object leaves the status unrecorded as well.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;

import org.json.JSONObject;

public class StruForgetpwd implements Serializable
{
	public int respose = 0;          //返回码
	public String msg = "";          //返回消息
	public String err = ""; 

	public StruForgetpwd()
	{
		try {
			respose = 0;
			msg = "";
			err = "";
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setObject(String jsonstr,int resp)
	{
		try 
		{
			JSONObject object = new JSONObject(jsonstr);
			respose = resp;
			msg = (ReadUtil.getString(object, "msg"));
			err = (ReadUtil.getString(object, "err"));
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

	public String getErr() {
		
		
		// An empty err is reported as a fixed failure text instead of an empty string; the field
		// itself is not changed.
		if("".equals(err))
		{
			return "提交失败";
		}
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public String getMessage()
	{
		try {
			// Returns the last comma-separated part: "a,b,c" gives "c". split drops trailing empty
			// parts, so "a,b," gives "b". An empty msg gives one empty part and returns "". A msg
			// made only of commas splits to nothing and is returned whole.
			String[] msgList = msg.split(",");
			if(msgList.length > 0){
				return msgList[msgList.length - 1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	public boolean isRequestOK()
	{
		try {
			if(respose == 200){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
