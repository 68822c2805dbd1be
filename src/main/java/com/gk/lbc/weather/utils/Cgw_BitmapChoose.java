/*
 * Maps weather icon URLs to local images. A lazily created singleton fills two static maps when it
 * is constructed, one from icon name to Drawable and one from icon name to resource ID.
 * getDrawable and getDrawableID reduce a URL to the file name between its last "/" and last "."
 * with subStr. They look that name up and fall back to cgw_qing when nothing matches. Only the
 * Context passed on the first getInstance call is kept.
 */
package com.gk.lbc.weather.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.gk.lbc.weather.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据不同的天气标识符，加载出本地的不同图片
 */
public class Cgw_BitmapChoose
{
	
	// 单例
	private static Cgw_BitmapChoose bitmapChoose;
	
	public static Cgw_BitmapChoose getInstance(Context context)
	{
		if (bitmapChoose == null)
		{
			// The first caller's Context stays in this static instance; Context arguments on later
			// calls are ignored.
			bitmapChoose = new Cgw_BitmapChoose(context);
		}
		return bitmapChoose;
	}
	
	private Cgw_BitmapChoose(Context context)
	{
		// context must be assigned before setDate, because setDate reads resources through it.
		this.context = context;
		setDate();
		setDateSrcId();
	}
	
	/**
	 * Both maps are static and shared; they are filled once, by the single constructor run.
	 */
	private static Map<String, Drawable> weatherMap = new HashMap<String, Drawable>();
	private static Map<String, Integer> weatherMapInt = new HashMap<String, Integer>();
	
	private Context context;
	
	/**
	 * 初始化文字符号对应的图片
	 */
	private void setDate()
	{
		// A missing resource stops the filling at that entry. Keys already added stay, and later
		// keys are absent, so lookups for those keys fall back to cgw_qing.
		try
		{
			Resources resources = context.getResources();
			weatherMap.put("qing", resources.getDrawable(R.drawable.cgw_qing));
			weatherMap.put("duoyun", resources.getDrawable(R.drawable.cgw_duoyun));
			weatherMap.put("yin", resources.getDrawable(R.drawable.cgw_yin));
			weatherMap.put("zhenyu", resources.getDrawable(R.drawable.cgw_zhenyu));
			weatherMap.put("leizhenyu", resources.getDrawable(R.drawable.cgw_leizhenyu));
			weatherMap.put("leizhenyubanyoubingbao", resources.getDrawable(R.drawable.cgw_leizhenyubanyoubingbao));
			weatherMap.put("yujiaxue", resources.getDrawable(R.drawable.cgw_yujiaxue));
			weatherMap.put("xiaoyu", resources.getDrawable(R.drawable.cgw_xiaoyu));
			weatherMap.put("zhongyu", resources.getDrawable(R.drawable.cgw_zhongyu));
			weatherMap.put("dayu", resources.getDrawable(R.drawable.cgw_dayu));
			weatherMap.put("baoyu", resources.getDrawable(R.drawable.cgw_baoyu));
			weatherMap.put("dabaoyu", resources.getDrawable(R.drawable.cgw_dabaoyu));
			weatherMap.put("tedabaoyu", resources.getDrawable(R.drawable.cgw_tedabaoyu));
			weatherMap.put("zhenxue", resources.getDrawable(R.drawable.cgw_zhenxue));
			weatherMap.put("xiaoxue", resources.getDrawable(R.drawable.cgw_xiaoxue));
			weatherMap.put("zhongxue", resources.getDrawable(R.drawable.cgw_zhongxue));
			weatherMap.put("daxue", resources.getDrawable(R.drawable.cgw_daxue));
			weatherMap.put("baoxue", resources.getDrawable(R.drawable.cgw_baoxue));
			weatherMap.put("wu", resources.getDrawable(R.drawable.cgw_wu));
			weatherMap.put("dongyu", resources.getDrawable(R.drawable.cgw_dongyu));
			weatherMap.put("shachenbao", resources.getDrawable(R.drawable.cgw_shachenbao));
			weatherMap.put("xiaoyuzhuanzhongyu", resources.getDrawable(R.drawable.cgw_xiaoyuzhuanzhongyu));
			weatherMap.put("zhongyuzhuandayu", resources.getDrawable(R.drawable.cgw_zhongyuzhuandayu));
			weatherMap.put("dayuzhuanbaoyu", resources.getDrawable(R.drawable.cgw_dayuzhuanbaoyu));
			weatherMap.put("baoyuzhuandabaoyu", resources.getDrawable(R.drawable.cgw_baoyuzhuandabaoyu));
			weatherMap.put("dabaoyuzhuantedabaoyu", resources.getDrawable(R.drawable.cgw_dabaoyuzhuantedabaoyu));
			weatherMap.put("xiaoxuezhuanzhongxue", resources.getDrawable(R.drawable.cgw_xiaoxuezhuanzhongxue));
			weatherMap.put("zhongxuezhuandaxue", resources.getDrawable(R.drawable.cgw_zhongxuezhuandaxue));
			weatherMap.put("daxuezhuanbaoxue", resources.getDrawable(R.drawable.cgw_daxuezhuanbaoxue));
			weatherMap.put("fuchen", resources.getDrawable(R.drawable.cgw_fuchen));
			weatherMap.put("yangsha", resources.getDrawable(R.drawable.cgw_yangsha));
			weatherMap.put("qiangshachenbao", resources.getDrawable(R.drawable.cgw_qiangshachenbao));
			weatherMap.put("mai", resources.getDrawable(R.drawable.cgw_mai));
		}
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化文字符号对应的图片资源ID
	 */
	private void setDateSrcId()
	{
		try
		{
			weatherMapInt.put("qing", R.drawable.cgw_qing);
			weatherMapInt.put("duoyun", R.drawable.cgw_duoyun);
			weatherMapInt.put("yin", R.drawable.cgw_yin);
			weatherMapInt.put("zhenyu", R.drawable.cgw_zhenyu);
			weatherMapInt.put("leizhenyu", R.drawable.cgw_leizhenyu);
			weatherMapInt.put("leizhenyubanyoubingbao", R.drawable.cgw_leizhenyubanyoubingbao);
			weatherMapInt.put("yujiaxue", R.drawable.cgw_yujiaxue);
			weatherMapInt.put("xiaoyu", R.drawable.cgw_xiaoyu);
			weatherMapInt.put("zhongyu", R.drawable.cgw_zhongyu);
			weatherMapInt.put("dayu", R.drawable.cgw_dayu);
			weatherMapInt.put("baoyu", R.drawable.cgw_baoyu);
			weatherMapInt.put("dabaoyu", R.drawable.cgw_dabaoyu);
			weatherMapInt.put("tedabaoyu", R.drawable.cgw_tedabaoyu);
			weatherMapInt.put("zhenxue", R.drawable.cgw_zhenxue);
			weatherMapInt.put("xiaoxue", R.drawable.cgw_xiaoxue);
			weatherMapInt.put("zhongxue", R.drawable.cgw_zhongxue);
			weatherMapInt.put("daxue", R.drawable.cgw_daxue);
			weatherMapInt.put("baoxue", R.drawable.cgw_baoxue);
			weatherMapInt.put("wu", R.drawable.cgw_wu);
			weatherMapInt.put("dongyu", R.drawable.cgw_dongyu);
			weatherMapInt.put("shachenbao", R.drawable.cgw_shachenbao);
			// Unlike the Drawable map, each combined "zhuan" key here maps to the resource named
			// by the part after "zhuan", for example xiaoyuzhuanzhongyu to cgw_zhongyu. As a
			// result, getDrawable and getDrawableID return different images for these keys.
			weatherMapInt.put("xiaoyuzhuanzhongyu", R.drawable.cgw_zhongyu);
			weatherMapInt.put("zhongyuzhuandayu", R.drawable.cgw_dayu);
			weatherMapInt.put("dayuzhuanbaoyu", R.drawable.cgw_baoyu);
			weatherMapInt.put("baoyuzhuandabaoyu", R.drawable.cgw_dabaoyu);
			weatherMapInt.put("dabaoyuzhuantedabaoyu", R.drawable.cgw_tedabaoyu);
			weatherMapInt.put("xiaoxuezhuanzhongxue", R.drawable.cgw_zhongxue);
			weatherMapInt.put("zhongxuezhuandaxue", R.drawable.cgw_daxue);
			weatherMapInt.put("daxuezhuanbaoxue", R.drawable.cgw_baoxue);
			weatherMapInt.put("fuchen", R.drawable.cgw_fuchen);
			weatherMapInt.put("yangsha", R.drawable.cgw_yangsha);
			weatherMapInt.put("qiangshachenbao", R.drawable.cgw_qiangshachenbao);
			weatherMapInt.put("mai", R.drawable.cgw_mai);
		}
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据图片的文字符号，获取相对应的图片
	 * 
	 * @param url，图片的文字符号
	 * 
	 * @return ，图片
	 */
	public Drawable getDrawable(String url)
	{
		try
		{
			// subStr runs twice. When it returns null (no usable slash or dot), the name is not a
			// key, so control falls through to the default image.
			if (weatherMap.containsKey(subStr(url)))
			{
				return weatherMap.get(subStr(url));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The fallback image is loaded again from resources through the stored Context rather than
		// taken from the map.
		Resources resources = context.getResources();
		return resources.getDrawable(R.drawable.cgw_qing);
	}
	
	/**
	 * 根据图片的文字符号，获取相对应的图片资源ID
	 * 
	 * @param url，图片的文字符号
	 * 
	 * @return ，图片资源ID
	 */
	public int getDrawableID(String url)
	{
		try
		{
			if (weatherMapInt.containsKey(subStr(url)))
			{
				return weatherMapInt.get(subStr(url));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Unknown names and lookup errors both yield the cgw_qing resource ID.
		return R.drawable.cgw_qing;
	}
	
	private String subStr(String url)
	{
		String strNew = null;
		if (url != null)
		{
			// 取最后一个“/”与最后一个“.”之间的文件名
			int index = url.lastIndexOf(".");
			int index2 = url.lastIndexOf("/");
			// Needs a "/" after index 0 with the last "." at or after it. For "a/b/qing.png" the
			// slash is at 3 and the dot at 8, so substring(4, 8) gives "qing". No slash, a slash
			// only at index 0, or a dot before the last slash all return null.
			if (index >= index2 && index2 > 0 &&  index > 0)
			{
				strNew = url.substring(index2 + 1, index);
			}
		}
		return strNew;
	}
	
}
