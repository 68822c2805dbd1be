/*
 * Holds an image upload reply: _id, __v, the imgUrl/imgPath pair and the minImgUrl/minImgPath
 * pair. setJsonStr parses the body, takes its "results" object and passes it to setStruImage,
 * which copies the six string fields. Failures are printed and leave fields as they were, so a bad
 * body keeps any earlier values.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;

import org.json.JSONObject;
import org.json.JSONTokener;

public class StruImageUpdate implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String _id = "";
	public String __v = "";
	public String minImgUrl = "";
	public String minImgPath = "";
	public String imgUrl = "";
	public String imgPath = "";
	
	public void setJsonStr(String jsonStr)
	{
		try {

			//creating object from string 
			JSONTokener jsonParser=new JSONTokener(jsonStr);
			// The cast throws if the top-level JSON value is not an object; the catch then leaves
			// every field untouched.
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();		
			JSONObject person = jsonObject.getJSONObject("results");
			setStruImage(person);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setStruImage(JSONObject person)
	{
		try {
			// Fields are read in order, so an exception partway leaves the later fields with their
			// previous values.
			_id = (ReadUtil.getString(person, "_id"));
			__v = (ReadUtil.getString(person, "__v"));
			minImgUrl = (ReadUtil.getString(person, "minImgUrl"));
			minImgPath = (ReadUtil.getString(person, "minImgPath"));
			imgUrl = (ReadUtil.getString(person, "imgUrl"));
			imgPath = (ReadUtil.getString(person, "imgPath"));


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String get__v() {
		return __v;
	}

	public void set__v(String __v) {
		this.__v = __v;
	}

	/**
	 * Returns the same fixed text every time; it does not depend on any field.
	 */
	public String getErrorMessage()
	{
		return "获取用户信息失败";
	}
	public String getMinImgUrl() {
		return minImgUrl;
	}

	public void setMinImgUrl(String minImgUrl) {
		this.minImgUrl = minImgUrl;
	}

	public String getMinImgPath() {
		return minImgPath;
	}

	public void setMinImgPath(String minImgPath) {
		this.minImgPath = minImgPath;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
