/*
 * Keeps the given status code and the "msg" value read from a JSON object; a read failure is
 * printed and leaves msg empty.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;

import org.json.JSONObject;

public class StruCodeResult implements Serializable
{
	public int respose = 0;          //返回码
	public String msg = "";

	public StruCodeResult(JSONObject object,int resp)
	{
		try {
			respose = resp;
			msg = (ReadUtil.getString(object, "msg"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
