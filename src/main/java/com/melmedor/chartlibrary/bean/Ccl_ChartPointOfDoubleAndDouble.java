/*
 * A chart point with double x and y values. The no-argument constructor leaves both at 0, and the
 * setters can change either one afterwards.
 */
package com.melmedor.chartlibrary.bean;

//曲线点
public class Ccl_ChartPointOfDoubleAndDouble implements Ccl_ChartPoint
{
    private double x;
    private double y;

    public Ccl_ChartPointOfDoubleAndDouble()
    {
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public Ccl_ChartPointOfDoubleAndDouble(double x, double y)
    {
        this.x = x;
        this.y = y;
    }
}
