/*
 * Parses date strings from the server or the device and formats them for display. parse tries four
 * strict patterns in order and throws IllegalArgumentException when none of them fits. The display
 * helpers catch any failure and return the input unchanged, or "" for null, while getTimeDate
 * falls back to the current time. Each format is created per call, so no instance is shared
 * between callers.
 */
package com.fennenor.tracebackto.zxing.com;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil
{
    // 服务器时间 ISO-8601 UTC
    private static final String FORMAT_TZ_MS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String FORMAT_TZ = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    // 本地时间
    private static final String FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_DATE = "yyyy-M-d";
    private static final String FORMAT_DATE_SHOW = "yyyy-MM-dd";
    
    /**
     * Non-lenient, so an out-of-range field such as month 13 fails instead of rolling over; UTC is
     * set only for the ISO patterns.
     */
    private static SimpleDateFormat getFormat(String pattern, boolean utc)
    {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        if (utc)
        {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format;
    }
    
    /**
     * 解析 yyyy-M-d, yyyy-MM-dd, yyyy-MM-dd HH:mm:ss 及 ISO …T…Z
     */
    private static Date parse(String time)
    {
        // SimpleDateFormat.parse(String) accepts a matching prefix, so the longer patterns must
        // come first: otherwise "yyyy-M-d" would read a date-time string as a date only.
        // "yyyy-M-d" also accepts two-digit months and days.
        String[][] patterns = {{FORMAT_TZ_MS, "utc"}, {FORMAT_TZ, "utc"}, {FORMAT_DATETIME, ""}, {FORMAT_DATE, ""}};
        for (String[] pattern : patterns)
        {
            try
            {
                // A null time throws NullPointerException, which is not a ParseException and so
                // passes out of this loop.
                return getFormat(pattern[0], "utc".equals(pattern[1])).parse(time.trim());
            }
            catch (ParseException e)
            {
                // 下一个格式
            }
        }
        throw new IllegalArgumentException("Unparseable date: " + time);
    }
    
    private static Calendar getCalendar(String time)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse(time));
        return calendar;
    }
    
    // 当前日期
    public static String getNowDate()
    {
        return getFormat(FORMAT_DATE, false).format(new Date());
    }
    
    // 当前日期时间
    public static String getNowDateTime()
    {
        return getFormat(FORMAT_DATETIME, false).format(new Date());
    }
    
    public static int getYear(String time)
    {
        return getCalendar(time).get(Calendar.YEAR);
    }
    
    // 月份 1-12
    public static int getMouth(String time)
    {
        // Calendar.MONTH counts from 0, hence the +1.
        return getCalendar(time).get(Calendar.MONTH) + 1;
    }
    
    public static int getDay(String time)
    {
        return getCalendar(time).get(Calendar.DAY_OF_MONTH);
    }
    
    /**
     * UTC 时间 转 本地日期时间, 无法解析时原样返回
     */
    public static String getTimeTZ(String time)
    {
        try
        {
            // UTC input is shown in the device time zone; e.g. 16:30:00Z becomes 00:30:00 of the
            // next day on a UTC+8 device.
            return getFormat(FORMAT_DATETIME, false).format(parse(time));
        }
        catch (Exception e)
        {
            return (time == null) ? "" : time;
        }
    }
    
    /**
     * UTC 时间 转 本地日期
     */
    public static String getTimeTZD(String time)
    {
        try
        {
            return getFormat(FORMAT_DATE_SHOW, false).format(parse(time));
        }
        catch (Exception e)
        {
            return (time == null) ? "" : time;
        }
    }
    
    /**
     * yyyy-MM-dd 转 yyyy年M月d日
     */
    public static String getTimeTX(String time)
    {
        try
        {
            // Months and days are printed without leading zeros.
            return getFormat("yyyy年M月d日", false).format(parse(time));
        }
        catch (Exception e)
        {
            return (time == null) ? "" : time;
        }
    }
    
    /**
     * yyyy-MM-dd 转 Date, 无法解析时为当前时间
     */
    public static Date getTimeDate(String time)
    {
        try
        {
            return parse(time);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new Date();
        }
    }
    
    /**
     * 创建时间显示: 毫秒数 或 日期文本
     */
    public static String getTimeNew(String time)
    {
        try
        {
            // A string of 10 or more digits is taken as epoch milliseconds; anything else goes
            // through parse.
            if (time.matches("\\d{10,}"))
            {
                return getFormat(FORMAT_DATETIME, false).format(new Date(Long.parseLong(time)));
            }
            return getFormat(FORMAT_DATETIME, false).format(parse(time));
        }
        catch (Exception e)
        {
            return (time == null) ? "" : time;
        }
    }
    
    /**
     * 用时 如 "01:05" 或 "1:01:05"
     */
    public static String getElapsedTime(long time)
    {
        // Example: 3,725,000 ms is 3725 s, which gives hour 1, minute 2 and second 5, so
        // "1:02:05"; 65,000 ms gives "01:05".
        long second = time / 1000;
        long hour = second / 3600;
        long minute = (second % 3600) / 60;
        second = second % 60;
        if (hour > 0)
        {
            return String.format(Locale.US, "%d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }
}
