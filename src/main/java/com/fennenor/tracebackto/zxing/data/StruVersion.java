/*
 * Holds version details read from a JSON object. Every field is static, so constructing a
 * StruVersion writes class-wide state that the static getters then read. Each new instance
 * overwrites what the previous one set, and the instance itself carries no data. If a read throws
 * partway, earlier fields hold new values and later ones keep their old ones.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;

import org.json.JSONObject;

public class StruVersion implements Serializable{
	public static String url="";
	public static String size="";
	public static String versionName="";
	public static String versionCode="";
	public static String title="";
	public static String time="";
	public static String message="";
	
	public StruVersion(JSONObject obj) {
		try {
			url = ReadUtil.getString(obj, "url");					//下载地址
			size = ReadUtil.getString(obj, "size");					//大小
			versionName = ReadUtil.getString(obj, "versionName");	//版本
			versionCode = ReadUtil.getString(obj, "versionCode");	//编号
			title = ReadUtil.getString(obj, "title");
			time = ReadUtil.getString(obj, "time");					//时间
			message = ReadUtil.getString(obj, "message");			//内容
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getUrl() {
		return url;
	}
	public static void setUrl(String url) {
		StruVersion.url = url;
	}
	public static String getSize() {
		return size;
	}
	public static void setSize(String size) {
		StruVersion.size = size;
	}
	public static String getVersionName() {
		return versionName;
	}
	public static void setVersionName(String versionName) {
		StruVersion.versionName = versionName;
	}
	public static String getVersionCode() {
		return versionCode;
	}
	/**
	 * Parses versionCode and falls back to 0: "" skips parsing and gives 0, "37" gives 37, and
	 * null or non-numeric text throws inside the try, is printed, and gives 0.
	 */
	public static int getVersionCodeInt() {
		int out = 0;
		try {
			if(!"".equals(versionCode)) {
				out = Integer.valueOf(versionCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}
	public static void setVersionCode(String versionCode) {
		StruVersion.versionCode = versionCode;
	}
	public static String getTitle() {
		return title;
	}
	public static void setTitle(String title) {
		StruVersion.title = title;
	}
	public static String getTime() {
		return time;
	}
	public static void setTime(String time) {
		StruVersion.time = time;
	}
	public static String getMessage() {
		return message;
	}
	public static void setMessage(String message) {
		StruVersion.message = message;
	}
}
