/*
 * Holds the "total" count read from a JSON object and splits it into pages of size entries.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;

import org.json.JSONObject;

public class StruPage implements Serializable 
{
	private static final long serialVersionUID = 1L;
	public String total = "";
	public int size = 6;
	public StruPage(JSONObject object)
	{
		try {
			total = (ReadUtil.getString(object, "total"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	/**
	 * Rounds up: a total of "13" with size 6 gives (13+5)/6 = 3, "12" gives 2 and "0" gives 0.
	 * Integer.valueOf throws NumberFormatException for an empty or non-numeric total, and that
	 * exception reaches the caller.
	 */
	public int getPageCount()
	{
		int _total = Integer.valueOf(total);
		return (_total+size-1)/size;
	}

}
