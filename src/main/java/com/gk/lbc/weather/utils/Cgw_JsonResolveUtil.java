/*
 * Parses the weather JSON response into a Cgw_AboutCityModel. gainDate checks the text and reads
 * status. On "success" it stores status and date and hands the results array to gainCity;
 * otherwise it stores status and message. gainCity writes every results element into the same
 * model, building the index list with gainIndex and the day list with gainWeatherData.
 * gainWeatherData parses date and temperature details for the first day only. JSON errors are
 * printed and skipped rather than thrown.
 */
package com.gk.lbc.weather.utils;

import com.gk.lbc.weather.model.Cgw_AboutCityModel;
import com.gk.lbc.weather.model.Cgw_PromptModel;
import com.gk.lbc.weather.model.Cgw_StatusModel;
import com.gk.lbc.weather.model.Cgw_WeatherDataModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 简单解析json字符串，其中由于json的复杂性，对依据json创建的model类的属性也是复杂的，而这里只是简单的解析，所以没有对整个json字符串的
 * mode类进行设计和封装，只是对需要使用到的部分数据进行使用，希望不要造成误会！ 解释部分在model类中
 */
public class Cgw_JsonResolveUtil
{
	
	/**
	 * 获取其他简单数据json的model类
	 * 
	 * @param result ，json字符串
	 * 
	 * @return 用model类封装
	 */
	public static Cgw_AboutCityModel gainDate(String result)
	{
		Cgw_AboutCityModel aboutCityModel = null;
		// Returns null for null, empty, the text "null", or any text without the substring
		// "status". That check is a plain text search done before any JSON parsing.
		if (result != null && !result.equals("") && !result.equals("null") && result.contains("status"))
		{
			aboutCityModel = new Cgw_AboutCityModel();
			Cgw_StatusModel stateModel = new Cgw_StatusModel();
			JSONTokener jsonParser = new JSONTokener(result);
			try
			{
				JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
				String status = null;
				if (!jsonObject.isNull("status"))
				{
					status = "" + jsonObject.getString("status");
				}
				// Only the exact value "success" takes this branch. A missing status stays null
				// and is stored as such in the else branch.
				if (status != null && "success".equals(status))
				{
					stateModel.setStatus(status);
					if (!jsonObject.isNull("date"))
					{
						stateModel.setDate(jsonObject.getString("date"));
					}
					//获取城市的天气数据
					if (!jsonObject.isNull("results"))
					{
						JSONArray jsonArray = jsonObject.getJSONArray("results");
						aboutCityModel = gainCity(aboutCityModel, jsonArray);
					}
					// The status model is attached after gainCity, so it is present whenever
					// parsing gets this far.
					aboutCityModel.setStatusModel(stateModel);
				}
				else
				{
					stateModel.setStatus(status);
					if (!jsonObject.isNull("message"))
					{
						stateModel.setMessage(jsonObject.getString("message"));
					}
					aboutCityModel.setStatusModel(stateModel);
				}
			}
			catch (JSONException e)
			{
				// An error after the model was created still returns that partly filled model,
				// which may lack a status model.
				e.printStackTrace();
			}
		}
		return aboutCityModel;
	}
	
	/**
	 * 获取城市的数据
	 */
	public static Cgw_AboutCityModel gainCity(Cgw_AboutCityModel model, JSONArray array)
	{
		// Every element writes into the same model, so with several elements the last non-null
		// value of each field wins, and setDataModels refreshes the current-condition copies each
		// time.
		for (int i = 0; i < array.length(); i++)
		{
			try
			{
				JSONObject jsonObject = array.getJSONObject(i);
				if (!jsonObject.isNull("currentCity"))
				{
					model.setCurrentCity(jsonObject.getString("currentCity"));
				}
				if (!jsonObject.isNull("pm25"))
				{
					model.setPm25(jsonObject.getString("pm25"));
				}
				if (!jsonObject.isNull("index"))
				{
					JSONArray jsonArray = jsonObject.getJSONArray("index");
					List<Cgw_PromptModel> gainIndex = gainIndex(model, jsonArray);
					model.setpList(gainIndex);
				}
				if (!jsonObject.isNull("weather_data"))
				{
					JSONArray jsonArray = jsonObject.getJSONArray("weather_data");
					List<Cgw_WeatherDataModel> gainWeatherData = gainWeatherData(model, jsonArray);
					model.setDataModels(gainWeatherData);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return model;
	}
	
	/**
	 * 获取天气指数数据
	 * 
	 * @param model
	 * @param jsonArray
	 * @return
	 */
	public static List<Cgw_PromptModel> gainIndex(Cgw_AboutCityModel model, JSONArray jsonArray)
	{
		List<Cgw_PromptModel> pList = new ArrayList<Cgw_PromptModel>();
		for (int j = 0; j < jsonArray.length(); j++)
		{
			Cgw_PromptModel promptModel = new Cgw_PromptModel();
			try
			{
				JSONObject j_array = jsonArray.getJSONObject(j);
				if (!j_array.isNull("title"))
				{
					promptModel.setTitle(j_array.getString("title"));
				}
				if (!j_array.isNull("zs"))
				{
					promptModel.setZs(j_array.getString("zs"));
				}
				if (!j_array.isNull("tipt"))
				{
					promptModel.setTipt(j_array.getString("tipt"));
				}
				if (!j_array.isNull("des"))
				{
					promptModel.setDes(j_array.getString("des"));
				}
				// An element that throws is not added, so the list can be shorter than the array.
				pList.add(promptModel);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return pList;
	}
	
	/**
	 * 获取天气状况数据
	 * 
	 * @param model
	 * @param jsonArray
	 * @return
	 */
	private static List<Cgw_WeatherDataModel> gainWeatherData(Cgw_AboutCityModel model, JSONArray jsonArray)
	{
		List<Cgw_WeatherDataModel> dataModels = new ArrayList<Cgw_WeatherDataModel>();
		for (int j = 0; j < jsonArray.length(); j++)
		{
			Cgw_WeatherDataModel dataModel = new Cgw_WeatherDataModel();
			try
			{
				JSONObject j_array = jsonArray.getJSONObject(j);
				
				// Only array index 0 gets setDateSpit and then setDateTemp. The order matters
				// because setDateTemp may read the nowTemp that setDateSpit sets. Other days keep
				// "未知" for max and min and null current fields.
				if (j == 0)
				{
					if (!j_array.isNull("date"))
					{
						dataModel.setDateSpit(j_array.getString("date"));
					}
					if (!j_array.isNull("temperature"))
					{
						dataModel.setDateTemp(j_array.getString("temperature"));
					}
				}
				// The raw date is also stored for every day, the first included.
				if (!j_array.isNull("date"))
				{
					dataModel.setDate(j_array.getString("date"));
				}
				if (!j_array.isNull("dayPictureUrl"))
				{
					dataModel.setDayPictureUrl(j_array.getString("dayPictureUrl"));
				}
				if (!j_array.isNull("nightPictureUrl"))
				{
					dataModel.setNightPictureUrl(j_array.getString("nightPictureUrl"));
				}
				if (!j_array.isNull("weather"))
				{
					dataModel.setWeather(j_array.getString("weather"));
				}
				if (!j_array.isNull("wind"))
				{
					dataModel.setWind(j_array.getString("wind"));
				}
				if (!j_array.isNull("temperature"))
				{
					dataModel.setTemperature(j_array.getString("temperature"));
				}
				// If element 0 fails, the first list entry comes from element 1 without current
				// fields, and setDataModels then copies nulls into the city model.
				dataModels.add(dataModel);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
		}
		return dataModels;
	}
}
