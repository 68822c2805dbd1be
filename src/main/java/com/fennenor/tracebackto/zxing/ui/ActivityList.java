/*
 * Static launch helpers, each of which builds an explicit Intent for one screen, attaches one
 * extra and starts it, printing and swallowing any exception. The extra keys must match what the
 * target reads; ActivityIDManageInfo and ActivityIDManageText read "StruUser". Most helpers start
 * nothing when data is null. The password, weather and price helpers start their screen even with
 * a null value, which the target then reads back as null.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.content.Intent;

import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.fennenor.tracebackto.zxing.data.StruUser;
import com.fennenor.tracebackto.zxing.ui.hq.ActivityPrice;

public class ActivityList
{
	// 个人安全
	public static void startActivityPassword(Activity context, StruUser data)
	{
		try
		{
			Intent it = new Intent(context, ActivityPassword.class);
			it.putExtra("StruUser", data);
			context.startActivity(it);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//私人令牌
	public static void startActivityIDManageNew(Activity context, StruUser data)
	{
		try
		{
			Intent it = new Intent(context, ActivityIDManageNew.class);
			if (data != null)
			{
				it.putExtra("StruUser", data);
				context.startActivity(it);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 浏览记录
	public static void startActivityHistory(Activity context, StruUser data)
	{
		try
		{
			Intent it = new Intent(context, ActivityHistory.class);
			if (data != null)
			{
				it.putExtra("StruUser", data);
				context.startActivity(it);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 天气
	public static void startActivityWeather(Activity context, String Address)
	{
		try
		{
			Intent it = new Intent(context, ActivityWeather.class);
			it.putExtra("Address", Address);
			context.startActivity(it);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 行情
	public static void startActivityPrice(Activity context, String Address)
	{
		try
		{
			Intent it = new Intent(context, ActivityPrice.class);
			it.putExtra("Address", Address);
			context.startActivity(it);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 浏览记录详情
	public static void startActivityHistoryTrace(Activity context, StruTraceinfo data)
	{
		try
		{
			Intent it = new Intent(context, ActivityHistoryProduct.class);
			if (data != null)
			{
				it.putExtra("StruTraceinfo", data);
				context.startActivity(it);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 介绍信息
	public static void startActivityIDManageInfo(Activity context, StruUser data)
	{
		try
		{
			Intent it = new Intent(context, ActivityIDManageInfo.class);
			if (data != null)
			{
				it.putExtra("StruUser", data);
				context.startActivity(it);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 邮箱
	public static void startActivityIDManageText(Activity context, StruUser data)
	{
		try
		{
			Intent it = new Intent(context, ActivityIDManageText.class);
			if (data != null)
			{
				it.putExtra("StruUser", data);
				context.startActivity(it);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 查看名片
	public static void startActivityIDManageCard(Activity context, StruUser data)
	{
		try
		{
			Intent it = new Intent(context, ActivityIDManageCard.class);
			if (data != null)
			{
				it.putExtra("StruUser", data);
				context.startActivity(it);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 查看位置
	public static void startActivityMap(Activity activity, StruTraceinfo data)
	{
		try
		{
			Intent it = new Intent(activity, ActivityMap.class);
			if (data != null)
			{
				it.putExtra("StruTraceinfo", data);
				// The result returns to this activity's onActivityResult with request code
				// ActivityMap.FLG_MAP. A null data launches nothing.
				activity.startActivityForResult(it, ActivityMap.FLG_MAP);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
