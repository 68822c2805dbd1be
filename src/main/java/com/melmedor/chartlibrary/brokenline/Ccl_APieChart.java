/*
 * Builds an achartengine pie chart view from labelled int points and stores it for GetView; the
 * layout does not add that view as a child. execute adds each point as a slice and picks its color
 * from a ten-color cycle. It then always overrides the last slice's color, using ccl_color10
 * normally or linecolor0 when isempty is set. buildCategoryRenderer creates one series renderer
 * per color, so slice count and renderer count match, and execute then overrides some of its
 * shared settings.
 */
package com.melmedor.chartlibrary.brokenline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melmedor.chartlibrary.bean.Ccl_ChartPointOfStringAndInt;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/// <summary>
/// 饼状图
/// <summary>
public class Ccl_APieChart extends LinearLayout {
    /**
     * Pie view built by the data constructor. It stays null after the attribute constructor or if
     * execute throws.
     */
    private View view;

    public View GetView() {
        return view;
    }

    /**
     * Any exception from execute, such as one caused by an empty or null array, is printed and
     * leaves view null.
     */
    public Ccl_APieChart(Context context, Ccl_ChartPointOfStringAndInt[] data, boolean isempty) {
        super(context);
        try {
            view = execute(context, data, isempty);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Ccl_APieChart(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * datas must hold at least one point, because with an empty array color[datas.length - 1]
     * indexes -1 and throws. Example: three points get ccl_color0, then ccl_color1, then
     * ccl_color10 in place of ccl_color2.
     */
    public View execute(Context cxt, Ccl_ChartPointOfStringAndInt[] datas, boolean isempty) {
        //初始化颜色
        int[] color = new int[datas.length];
        CategorySeries series = new CategorySeries("");
        for (int i = 0; i < datas.length; i++) {
            series.add(datas[i].getX(), datas[i].getY());
            color[i] = getColor(i);
        }
        // The last slice is always recolored. With isempty true it takes linecolor0 instead of
        // ccl_color10.
        color[datas.length - 1] = getResources().getColor(R.color.ccl_color10);
        if (isempty)
            color[datas.length - 1] = getResources().getColor(R.color.linecolor0);
        // One renderer per slice, because the color array was sized from datas.length.
        DefaultRenderer renderer = buildCategoryRenderer(color);
        try {

            renderer.setMargins(new int[]{0, 0, 0, 0});

            renderer.setAntialiasing(true);
            renderer.setApplyBackgroundColor(true);
            renderer.setBackgroundColor(Color.TRANSPARENT);
            renderer.setShowAxes(true);
            renderer.setAxesColor(Color.GRAY);
            renderer.setClickEnabled(false);
            renderer.setZoomButtonsVisible(false);
            renderer.setZoomEnabled(false);
            renderer.setExternalZoomEnabled(false);
            renderer.setLabelsColor(this.getResources().getColor(R.color.linecolor1));
            renderer.setLabelsTextSize(30);
            renderer.setLegendHeight(50);
            renderer.setPanEnabled(false);
            renderer.setStartAngle(180);
            renderer.setShowLegend(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This call sits outside the try, so its exceptions reach the constructor's catch.
        return ChartFactory.getPieChartView(cxt, series, renderer);
    }

    /**
     * Starts with a gray background and sizes of 20. execute later replaces the background with
     * transparent and the label size with 30. If anything throws here, it is printed and the
     * partly filled renderer is returned.
     */
    private DefaultRenderer buildCategoryRenderer(int[] colors) {
        DefaultRenderer renderer = new DefaultRenderer();
        try {
            renderer.setApplyBackgroundColor(true);
            renderer.setBackgroundColor(Color.GRAY);
            renderer.setLabelsTextSize(20);
            renderer.setChartTitleTextSize(20);
            renderer.setLegendTextSize(20);
            renderer.setLegendHeight(50);
            int length = colors.length;
            for (int i = 0; i < length; i++) {
                SimpleSeriesRenderer r = new SimpleSeriesRenderer();
                r.setColor(colors[i]);
                renderer.addSeriesRenderer(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return renderer;
    }

    /**
     * Cycles through ten resource colors by i % 10, so index 12 gets ccl_color2. The initial
     * ccl_color10 remains only if looking up the selected color throws NotFoundException.
     */
    public int getColor(int i) {
        int color = getResources().getColor(R.color.ccl_color10);
        try {
            switch (i % 10) {
                case 0:
                    color = getResources().getColor(R.color.ccl_color0);
                    break;
                case 1:
                    color = getResources().getColor(R.color.ccl_color1);
                    break;
                case 2:
                    color = getResources().getColor(R.color.ccl_color2);
                    break;
                case 3:
                    color = getResources().getColor(R.color.ccl_color3);
                    break;
                case 4:
                    color = getResources().getColor(R.color.ccl_color4);
                    break;
                case 5:
                    color = getResources().getColor(R.color.ccl_color5);
                    break;
                case 6:
                    color = getResources().getColor(R.color.ccl_color6);
                    break;
                case 7:
                    color = getResources().getColor(R.color.ccl_color7);
                    break;
                case 8:
                    color = getResources().getColor(R.color.ccl_color8);
                    break;
                case 9:
                    color = getResources().getColor(R.color.ccl_color9);
                    break;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return color;
    }
}
