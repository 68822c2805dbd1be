/*
 * A plain bean holding one weather index entry's four text fields. Getters and setters store and
 * return the values without any checks, so each field stays null until it is set.
 */
package com.gk.lbc.weather.model;

/**
 * 天气指数（index中的一项）
 */
public class Cgw_PromptModel
{
	/** 指数名称 */
	private String title;
	/** 指数等级 */
	private String zs;
	/** 指数标题 */
	private String tipt;
	/** 指数描述 */
	private String des;
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getZs()
	{
		return zs;
	}
	
	public void setZs(String zs)
	{
		this.zs = zs;
	}
	
	public String getTipt()
	{
		return tipt;
	}
	
	public void setTipt(String tipt)
	{
		this.tipt = tipt;
	}
	
	public String getDes()
	{
		return des;
	}
	
	public void setDes(String des)
	{
		this.des = des;
	}
}
