/*
 * Holds one city's weather result as filled in by Cgw_JsonResolveUtil: the city name, pm25, an
 * index list, a list of daily entries and a status model. It also keeps flat copies of the current
 * conditions so callers need not dig into the list. setDataModels copies those values from the
 * first daily entry at the moment the list is set. Calling the individual setters afterwards
 * overrides the copies without touching the list.
 */
package com.gk.lbc.weather.model;

import java.util.List;

/**
 * 与城市相关的数据
 */
public class Cgw_AboutCityModel
{
	/**
	 * 城市名称
	 */
	private String currentCity;
	/**
	 * 实时pm25
	 */
	private String pm25;
	/**
	 * 天气指数集合
	 */
	private List<Cgw_PromptModel> pList;
	/**
	 * 天气数据
	 */
	private List<Cgw_WeatherDataModel> dataModels;
	/**
	 * 基本数据（城市、返回状态码等）
	 */
	private Cgw_StatusModel statusModel;
	/**
	 * 实时温度
	 */
	private String nowTemp;
	/**
	 * 实时星期
	 */
	private String nowWeek;
	/**
	 * 实时日期
	 */
	private String nowData;
	/**
	 * 当天的温度范围
	 */
	private String dateTemp;
	/**
	 * 实时天气
	 */
	private String weather;
	
	public String getCurrentCity()
	{
		return currentCity;
	}
	
	public void setCurrentCity(String currentCity)
	{
		this.currentCity = currentCity;
	}
	
	public String getPm25()
	{
		return pm25;
	}
	
	public void setPm25(String pm25)
	{
		this.pm25 = pm25;
	}
	
	public List<Cgw_PromptModel> getpList()
	{
		return pList;
	}
	
	public void setpList(List<Cgw_PromptModel> pList)
	{
		this.pList = pList;
	}
	
	public List<Cgw_WeatherDataModel> getDataModels()
	{
		return dataModels;
	}
	
	public void setDataModels(List<Cgw_WeatherDataModel> dataModels)
	{
		/**
		 * 添加实时天气信息
		 */
		if (dataModels != null && !dataModels.isEmpty())
		{
			// Only the first entry is read, because the parser derives current values (week, date,
			// temperature, range) for list index 0 alone. A null or empty list leaves the earlier
			// copies in place, yet the list itself is still replaced.
			Cgw_WeatherDataModel cgw_WeatherDataModel = dataModels.get(0);
			this.nowTemp = cgw_WeatherDataModel.getNowTemp();
			this.nowWeek = cgw_WeatherDataModel.getNowWeek();
			this.dateTemp = cgw_WeatherDataModel.getDateTemp();
			this.nowData = cgw_WeatherDataModel.getNowData();
			this.weather = cgw_WeatherDataModel.getWeather();
		}
		
		// The list is stored by reference, so later changes to the caller's list show through
		// here, but the copied fields above do not follow them.
		this.dataModels = dataModels;
	}
	
	public Cgw_StatusModel getStatusModel()
	{
		return statusModel;
	}
	
	public void setStatusModel(Cgw_StatusModel statusModel)
	{
		this.statusModel = statusModel;
	}
	
	public String getNowTemp()
	{
		return nowTemp;
	}
	
	public void setNowTemp(String nowTemp)
	{
		this.nowTemp = nowTemp;
	}
	
	public String getNowWeek()
	{
		return nowWeek;
	}
	
	public void setNowWeek(String nowWeek)
	{
		this.nowWeek = nowWeek;
	}
	
	public String getDateTemp()
	{
		return dateTemp;
	}
	
	public void setDateTemp(String dateTemp)
	{
		this.dateTemp = dateTemp;
	}
	
	public String getNowData()
	{
		return nowData;
	}
	
	public void setNowData(String nowData)
	{
		this.nowData = nowData;
	}
	
	public String getWeather()
	{
		return weather;
	}
	
	public void setWeather(String weather)
	{
		this.weather = weather;
	}
	
	@Override
	public String toString()
	{
		return "AboutCityModel [statusModel=" + statusModel + ", currentCity=" + currentCity + ", pm25=" + pm25 + ", pList=" + pList
				+ ", dataModels=" + dataModels + ", nowTemp=" + nowTemp + ", nowWeek=" + nowWeek + ", nowData=" + nowData
				+ ", dateTemp=" + dateTemp + ", weather=" + weather + "]";
	}
	
}
