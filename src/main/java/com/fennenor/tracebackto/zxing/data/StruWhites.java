/*
 * Holds one record of _id, timestamps, mobile number and company id read from a JSON object, plus
 * a response code that is set separately. setJsonObject fills only the record fields, so response
 * must come from setResponse before isOK can pass.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;

import org.json.JSONObject;

public class StruWhites implements Serializable {
	public int response = 0;					// 200:请求成功

	public String _id = "";
	public String update_time = "";			//更新时间
	public String created_time = "";			//创建时间
	public String mobileTel = "";				//手机号
	public String companyID = "";				//公司id
	public String __v = "";
	
	/**
	 * An exception from any read is printed and stops the copy, so keys after it keep their
	 * previous values.
	 */
	public void setJsonObject(JSONObject obj) {
		try {
			set_id(ReadUtil.getString(obj, "_id"));
			setUpdate_time(ReadUtil.getString(obj, "update_time"));
			setCreated_time(ReadUtil.getString(obj, "created_time"));
			setMobileTel(ReadUtil.getString(obj, "mobileTel"));
			setCompanyID(ReadUtil.getString(obj, "companyID"));
			set__v(ReadUtil.getString(obj, "__v"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getResponse() {
		return response;
	}

	public void setResponse(int response) {
		this.response = response;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getMobileTel() {
		return mobileTel;
	}

	public void setMobileTel(String mobileTel) {
		this.mobileTel = mobileTel;
	}

	public String getCompanyID() {
		return companyID;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public String get__v() {
		return __v;
	}

	public void set__v(String __v) {
		this.__v = __v;
	}
	
	/**
	 * True only when response is 200 and both stored values match the arguments by exact
	 * String.equals; a null argument gives false. For example, after setJsonObject alone, response
	 * is still 0 and the result is false.
	 */
	public boolean isOK(final String _mobileTel, final String _companyID) {
		return ((response == 200) && mobileTel.equals(_mobileTel) && companyID.equals(_companyID));
	}
}
