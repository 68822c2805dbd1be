/*
 * Holds one product's fields as strings, all empty by default, and formats its creation time when
 * it is read.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.DateUtil;

import java.io.Serializable;

public class StruProduct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String formId = "";
	public String name = "";
	public String dataId = "";
	public String image = "";
	public String brief = "";
	public String createTime = "";
	public String qrcodeCount = "";

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Returns the text DateUtil.getTimeNew makes from createTime, not the raw stored value.
	 */
	public String getCreateTime() {
		return DateUtil.getTimeNew(createTime);
	}

	/**
	 * True only when all eight fields equal the empty string; a null field makes its equals check
	 * false, so the result is false.
	 */
	public boolean isNull()
	{
		try {
			if("".equals(id)
				&& "".equals(formId)
				&& "".equals(name)
				&& "".equals(dataId)
				&& "".equals(image)
				&& "".equals(brief)
				&& "".equals(createTime)
				&& "".equals(qrcodeCount)){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
