/*
 * Chart point that pairs a String category label x with an int y. It is the input type of the bar
 * and pie charts, which add x as the category name and y as its value.
 */
package com.melmedor.chartlibrary.bean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

//曲线点
public class Ccl_ChartPointOfStringAndInt implements Ccl_ChartPoint
{
    public static String DATE_FORMAT_HZ = "MM月dd日";

    private String x;
    private int y;

    public Ccl_ChartPointOfStringAndInt()
    {
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public Ccl_ChartPointOfStringAndInt(String x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Formats any given date with the static DATE_FORMAT_HZ pattern and falls back to the fixed
     * placeholder if formatting throws. The class's own String x is not involved.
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
