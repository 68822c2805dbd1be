/*
 * Builds an achartengine bar chart view from an array of labelled int points and stores it in
 * view, where callers fetch it with getView. The layout does not add the chart as one of its own
 * children. The data constructor configures one renderer with a transparent background, fixed
 * label colors and sizes, and pan, zoom and clicks turned off, then wraps the points in a single
 * category series. If anything throws, the exception is printed and view stays null; view is also
 * null after the attribute constructor.
 */
package com.melmedor.chartlibrary.brokenline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melmedor.chartlibrary.bean.Ccl_ChartPointOfStringAndInt;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/// <summary>
/// 柱状图
/// <summary>
public class Ccl_ABarChart extends LinearLayout {

    /**
     * Chart created by the data constructor; null until then, or if construction failed.
     */
    private View view;

    public View getView() {
        return view;
    }

    public Ccl_ABarChart(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * A null datas throws inside the try and leaves view null. An empty array yields a chart
     * holding only the two padding entries.
     */
    public Ccl_ABarChart(Context context ,Ccl_ChartPointOfStringAndInt[] datas, String title) {
        super(context);

        try {
            XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
            renderer.setMargins(new int[]{0, 0, 0, 0});
            renderer.setMarginsColor(Color.argb(0x00, 0xff, 0, 0)); //设置背景为透明色
            renderer.setBackgroundColor(Color.TRANSPARENT);        //setBackgroundColor同setApplyBackgroundColor一起用，使标签栏变得透明,setApplyBackgroundColor中设置透明色無效
            renderer.setApplyBackgroundColor(true); //设置背景色有效使背景透明

            renderer.setXLabelsAlign(Paint.Align.CENTER);
            renderer.setYLabelsAlign(Paint.Align.RIGHT);
            // Ten y labels starting from a floor of 0. No y maximum is set here, so the library
            // decides the upper bound.
            renderer.setYLabels(10);
            renderer.setYAxisMin(0);
            renderer.setBarSpacing(0.1f);
            renderer.setLabelsColor(Color.rgb(159, 157, 169));
            renderer.setXLabelsColor(Color.rgb(159, 157, 169));
            renderer.setYLabelsColor(0, Color.rgb(159, 157, 169));
            renderer.setLabelsTextSize(20);
            renderer.setChartTitleTextSize(40);
            renderer.setLegendTextSize(30);
            renderer.setPanEnabled(false, false);
            renderer.setZoomEnabled(false, false);
            renderer.setInScroll(false);
            renderer.setClickEnabled(false);//设置是否可以点击
            renderer.setShowGrid(true);             // 设置是否显示网格
            renderer.setShowGridX(true);            //所有网格线
            renderer.setShowGridY(true);            //标签横线
            renderer.setShowAxes(true);             // 设置是否显示坐标系
            renderer.setShowCustomTextGrid(false);
            renderer.setShowLegend(false);
            // Grid and axis colors come from this package's color resources. If a resource id is
            // missing, getColor throws and view stays null.
            renderer.setGridColor(this.getResources().getColor(R.color.linecolor0));
            renderer.setAxesColor(this.getResources().getColor(R.color.linecolor0));

            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            CategorySeries series = new CategorySeries(title);

            // Two -1 entries wrap the real points. With three points the series holds five values
            // in order: -1, a, b, c, -1. Because the y axis minimum is 0, the negative padding
            // values fall below the visible range.
            series.add(-1);
            for (int i = 0; i < datas.length; i++) {
                series.add(datas[i].getX(), datas[i].getY());
            }
            series.add(-1);

            // One series renderer matches the one series added to the dataset. Every bar takes the
            // same color and shows its value with centered text.
            SimpleSeriesRenderer ssr = new SimpleSeriesRenderer();//使用简单的序列渲染器
            ssr.setChartValuesTextAlign(Paint.Align.CENTER);
            ssr.setChartValuesTextSize(30);
            ssr.setDisplayChartValues(true);

            ssr.setColor(Color.rgb(159, 157, 169));
            renderer.addSeriesRenderer(ssr);
            // The category series is converted to an XY series so that it can be added to the XY
            // dataset that the bar chart factory takes.
            dataset.addSeries(series.toXYSeries());
            view = ChartFactory.getBarChartView(context, dataset, renderer, BarChart.Type.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }
}
