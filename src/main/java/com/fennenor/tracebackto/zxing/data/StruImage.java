package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;

import org.json.JSONObject;

public class StruImage implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String _id = "";
	public String __v = "";
	public String minImgUrl = "";
	public String minImgPath = "";
	public String imgUrl = "";
	public String imgPath = "";

	public StruImage(JSONObject person)
	{
		try {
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

	public String get_id() {
		return _id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getImgUrlCheck() {
		return ReadUtil.CheckImg(imgUrl);
	}
}
