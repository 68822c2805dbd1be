/*
 * Holds one day's weather entry. Two setters derive extra fields. setDateSpit splits a
 * space-separated date string into week, date and current temperature. setDateTemp parses a range
 * such as "7 ~ 32℃" into maxTemp and minTemp with a "°" suffix. The single-value and fallback
 * branches of setDateTemp read nowTemp, so setDateSpit has to run first, which is the order the
 * parser uses for the first day. maxTemp and minTemp keep "未知" when no parse succeeds.
 */
package com.gk.lbc.weather.model;

/**
 * 天气数据
 */
public class Cgw_WeatherDataModel
{
	/** 系统：实时的最高和最低温度 */
	private String maxTemp = "未知";
	private String minTemp = "未知";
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
	/** 日期内天的温度范围 */
	private String dateTemp;
	/** 星期、日期、实时温度的拆分混合体 */
	private String dateSpit;
	/** 日期：** */
	private String date;
	/** 图片的标志位，获取白天 */
	private String dayPictureUrl;
	/** 图片的标志位，获取晚上 */
	private String nightPictureUrl;
	/** 天气：** */
	private String weather;
	/** 风向：** */
	private String wind;
	/** 温度：** */
	private String temperature;
	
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
	
	public String getNowData()
	{
		return nowData;
	}
	
	public void setNowData(String nowData)
	{
		this.nowData = nowData;
	}
	
	public String getDateTemp()
	{
		return dateTemp;
	}
	
	public void setDateTemp(String dateTemp)
	{
		if (dateTemp != null)
		{
			try
			{
				String[] split = dateTemp.split("~");
				// 格式：7 ~ 32℃
				if (split != null && split.length >= 2)
				{
					// For "7 ~ 32℃" the parts are "7 " and " 32℃". The last character ℃ is cut
					// from the second part, giving int1=7 and int2=32. The larger value becomes
					// maxTemp "32°" and the smaller becomes minTemp "7°", whichever order they
					// came in.
					int int1 = Integer.parseInt(split[0].trim());
					String substring = split[1].substring(0, split[1].length() - 1);
					int int2 = Integer.parseInt(substring.trim());
					if (int1 > int2)
					{
						maxTemp = int1 + "°";
						minTemp = int2 + "°";
					}
					else
					{
						maxTemp = int2 + "°";
						minTemp = int1 + "°";
					}
				}
				else if (split != null && split.length == 1)
				{
					// A lone value such as "25℃" loses its last character and is paired with
					// nowTemp, whose trailing "°" (added by setDateSpit) is cut the same way. A
					// null nowTemp throws here and lands in the catch below.
					String substring = split[0].substring(0, split[0].length() - 1);
					int int2 = Integer.parseInt(substring.trim());
					String substring2 = nowTemp.substring(0, nowTemp.length() - 1);
					int int1 = Integer.parseInt(substring2.trim());
					if (int1 > int2)
					{
						maxTemp = int1 + "°";
						minTemp = int2 + "°";
					}
					else
					{
						maxTemp = int2 + "°";
						minTemp = int1 + "°";
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try
				{
					// Fallback uses nowTemp alone. A positive value becomes maxTemp with minTemp
					// "0°"; otherwise it becomes minTemp with maxTemp "0°". For example, "-3°"
					// gives max "0°" and min "-3°". If this parse fails too, the earlier values
					// stay.
					String substring2 = nowTemp.substring(0, nowTemp.length() - 1);
					int num = Integer.parseInt(substring2.trim());
					if (num > 0)
					{
						maxTemp = num + "°";
						minTemp = "0°";
					}
					else
					{
						maxTemp = "0°";
						minTemp = num + "°";
					}
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
				}
			}
		}
		// The raw string is stored whatever the parsing did, null included.
		this.dateTemp = dateTemp;
	}
	
	public String getDate()
	{
		return date;
	}
	
	public void setDate(String date)
	{
		this.date = date;
	}
	
	public String getDayPictureUrl()
	{
		return dayPictureUrl;
	}
	
	public void setDayPictureUrl(String dayPictureUrl)
	{
		this.dayPictureUrl = dayPictureUrl;
	}
	
	public String getNightPictureUrl()
	{
		return nightPictureUrl;
	}
	
	public void setNightPictureUrl(String nightPictureUrl)
	{
		this.nightPictureUrl = nightPictureUrl;
	}
	
	public String getWeather()
	{
		return weather;
	}
	
	public void setWeather(String weather)
	{
		this.weather = weather;
	}
	
	public String getWind()
	{
		return wind;
	}
	
	public void setWind(String wind)
	{
		this.wind = wind;
	}
	
	public String getTemperature()
	{
		return temperature;
	}
	
	public void setTemperature(String temperature)
	{
		this.temperature = temperature;
	}
	
	public String getDateSpit()
	{
		return dateSpit;
	}

	public void setDateSpit(String dateSpit)
	{
		if (dateSpit != null && !"".equals(dateSpit))
		{
			String[] split = dateSpit.split(" ");
			// With fewer than three space-separated tokens, nowWeek, nowData and nowTemp stay
			// unchanged, but the raw string is still stored below.
			if (split != null && split.length >=3)
			{
				setNowWeek(split[0]);
				setNowData(split[1]);
				/**
				 * 从第4位开始，到倒数第2位结束
				 */
				setNowTemp(split[2].substring(4, split[2].length() - 2) + "°");
			}
			this.dateSpit = dateSpit;
		}
		else
		{
			this.dateSpit = dateSpit;
		}
		
	}
	
	/** 最高温 */
	public String getMaxTemp()
	{
		return maxTemp;
	}
	
	/** 最高温 */
	public void setMaxTemp(String maxTemp)
	{
		this.maxTemp = maxTemp;
	}
	
	/** 最低温 */
	public String getMinTemp()
	{
		return minTemp;
	}
	
	/** 最低温 */
	public void setMinTemp(String minTemp)
	{
		this.minTemp = minTemp;
	}
	
	@Override
	public String toString()
	{
		return "WeatherDataModel [nowTemp=" + nowTemp + ", nowWeek=" + nowWeek + ", dateTemp=" + dateTemp + ", dateSpit=" + dateSpit
				+ ", date=" + date + ", dayPictureUrl=" + dayPictureUrl + ", nightPictureUrl=" + nightPictureUrl + ", weather="
				+ weather + ", wind=" + wind + ", temperature=" + temperature + "]";
	}
	
}
