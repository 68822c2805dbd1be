/*
 * A plain bean for a response's status, date and message strings. The setters store values as
 * given, and each field is null until it is set.
 */
package com.gk.lbc.weather.model;

/**
 * 返回状态（status、date、message）
 */
public class Cgw_StatusModel
{
	/** 返回状态，成功为success */
	private String status;
	/** 日期 */
	private String date;
	/** 错误信息 */
	private String message;
	
	public String getStatus()
	{
		return status;
	}
	
	public void setStatus(String status)
	{
		this.status = status;
	}
	
	public String getDate()
	{
		return date;
	}
	
	public void setDate(String date)
	{
		this.date = date;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public void setMessage(String message)
	{
		this.message = message;
	}
}
