/*
 * Chart point that pairs a Date x with an int y. The line chart plots it by x's millisecond time,
 * and getXStr renders x as month and day through getTimeTX.
 */
package com.melmedor.chartlibrary.bean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

//曲线点
public class Ccl_ChartPointOfDateAndInt implements Ccl_ChartPoint
{
    public static String DATE_FORMAT_HZ = "MM月dd日";

    private Date x;
    private int y;

    public Ccl_ChartPointOfDateAndInt()
    {
    }

    public Date getX() {
        return x;
    }

    public void setX(Date x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public Ccl_ChartPointOfDateAndInt(Date x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public String getXStr() {
        return getTimeTX(x);
    }

    /**
     * A new SimpleDateFormat is built on every call from the static, mutable DATE_FORMAT_HZ, so
     * changing that field changes every later label. If formatting throws, as it does for a null
     * date, the fixed placeholder is returned instead.
     */
    public String getTimeTX(Date dateTime) {
        String timex;
        try {
            DateFormat df = new SimpleDateFormat(DATE_FORMAT_HZ);
            timex = df.format(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
            timex = "00月00日";
        }
        return timex;
    }
}
