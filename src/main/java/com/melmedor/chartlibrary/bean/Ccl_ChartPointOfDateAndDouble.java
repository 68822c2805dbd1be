/*
 * A chart point pairing a Date x with a double y. The no-argument constructor leaves x null and y
 * at 0, and both can be changed afterwards through the setters.
 */
package com.melmedor.chartlibrary.bean;

import java.util.Date;

//曲线点
public class Ccl_ChartPointOfDateAndDouble implements Ccl_ChartPoint
{
    private Date x;
    private double y;

    public Ccl_ChartPointOfDateAndDouble()
    {
    }

    public Date getX() {
        return x;
    }

    public void setX(Date x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public Ccl_ChartPointOfDateAndDouble(Date x, double y)
    {
        this.x = x;
        this.y = y;
    }
}
