/*
 * Image entry parsed from JSON by the inherited setStruImage; getImgUrlCheck returns imgUrl as a
 * full URL via CheckImg.
 */
package com.fennenor.tracebackto.zxing.data;

import org.json.JSONObject;

/**
 * 图片库中的一张图片: 与上传结果相同的字段
 */
public class StruImage extends StruImageUpdate
{
	private static final long serialVersionUID = 1L;

	public StruImage(JSONObject person)
	{
		setStruImage(person);
	}

	public String getImgUrlCheck() {
		return ReadUtil.CheckImg(imgUrl);
	}
}
