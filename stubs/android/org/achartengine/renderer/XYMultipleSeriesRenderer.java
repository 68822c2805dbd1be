// Stand-in for achartengine's org.achartengine.renderer.XYMultipleSeriesRenderer (axes, grid and labels of XY charts).
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
    private String chartTitle = "";
    private int xLabels = 5;
    private int yLabels = 5;
    private boolean showGridX;
    private boolean showGridY;
    private boolean showLabels = true;
    private int gridColor = Color.argb(75, 200, 200, 200);
    /**
     * Unset bounds are NaN in this stub, unlike achartengine, which marks an unset axis bound with
     * MathHelper.NULL_VALUE (Double.MAX_VALUE).
     */
    private double xAxisMin = Double.NaN;
    private double xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;
    private float pointSize = 3;
    private int xLabelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private double barSpacing;

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle(String title) {
        this.chartTitle = title;
    }

    public int getXLabels() {
        return xLabels;
    }

    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGridX = showGrid;
        this.showGridY = showGrid;
    }

    /** Horizontal grid lines (at the Y labels). */
    public boolean isShowGridX() {
        return showGridX;
    }

    public void setShowGridX(boolean showGrid) {
        this.showGridX = showGrid;
    }

    /** Vertical grid lines (at the X labels). */
    public boolean isShowGridY() {
        return showGridY;
    }

    public void setShowGridY(boolean showGrid) {
        this.showGridY = showGrid;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    /** NaN = taken from the data. */
    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double min) {
        this.xAxisMin = min;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double max) {
        this.xAxisMax = max;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double min) {
        this.yAxisMin = min;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double max) {
        this.yAxisMax = max;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float size) {
        this.pointSize = size;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public void setXLabelsColor(int color) {
        this.xLabelsColor = color;
    }

    public int getYLabelsColor() {
        return yLabelsColor;
    }

    /** Only one Y scale in this stand-in: the scale index is ignored. */
    public void setYLabelsColor(int scale, int color) {
        this.yLabelsColor = color;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    public void setBarSpacing(double spacing) {
        this.barSpacing = spacing;
    }

    // Settings of no effect here (no axis titles, legend, zoom or pan; labels placed in fixed spots).
    public void setAxisTitleTextSize(float size) {
    }

    public void setMarginsColor(int color) {
    }

    public void setXLabelsAlign(Paint.Align align) {
    }

    public void setYLabelsAlign(Paint.Align align) {
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void setInScroll(boolean inScroll) {
    }

    public void setShowCustomTextGrid(boolean show) {
    }

    public void setFitLegend(boolean fit) {
    }

    public void setXTitle(String title) {
    }

    public void setYTitle(String title) {
    }
}
