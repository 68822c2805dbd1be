/*
 * Builds an achartengine time-based line chart from an array of chart points and exposes it
 * through GetView. The constructor sets entity from the title, builds the renderer with
 * InitRender, then the dataset with InitDataSet, and only then asks the chart factory for the
 * view. In an editor preview it skips all three, and gv stays null. Every Set method writes to the
 * shared render object, so each needs the data constructor to have run. After the attribute
 * constructor render is null, and each Set method throws NullPointerException.
 */
package com.melmedor.chartlibrary.brokenline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmedor.chartlibrary.bean.Ccl_ChartPoint;
import com.melmedor.chartlibrary.bean.Ccl_ChartPointOfDateAndDouble;
import com.melmedor.chartlibrary.bean.Ccl_ChartPointOfDateAndInt;
import com.melmedor.chartlibrary.bean.Ccl_ChartPointOfDoubleAndDouble;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class Ccl_BrokenLineChart extends LinearLayout {

    private TextView _Title;

    private Ccl_BrokenLineChartListen mCcl_BrokenLineChartListen = null;

    private int cflds = 0;

    private String url;
    private int activeHour;

    private GraphicalView gv;
    private Context context;
    /**
     * Dataset holding the single series built by InitDataSet.
     */
    private XYMultipleSeriesDataset ds;
    private XYSeriesRenderer xyRender;
    private XYSeries series;

    /**
     * Renderer shared by the chart view and every Set method; null until InitRender runs.
     */
    private XYMultipleSeriesRenderer render;

    /**
     * Series title, replaced by the constructor's Title before InitDataSet reads it.
     */
    private String entity = "Android Chart";
    private String[] fnames;
    private String[] flds;

    public Ccl_BrokenLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * maxY fixes the top of the y axis, and InitRender fixes the bottom at 0. The date pattern
     * given to getTimeChartView labels x as month and day, which suits the millisecond x values
     * taken from date points.
     */
    public Ccl_BrokenLineChart(String Title, Ccl_ChartPoint[] Datas, Context ct, int maxY) {
        super(ct);

        try {
            entity = Title;
            this.context = ct;
            if (!this.isInEditMode()) {
                InitRender(maxY);
                InitDataSet(Datas);
                gv = ChartFactory.getTimeChartView(ct, ds, render, "MM月dd日");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化加载数据
     */
    private void InitDataSet(Ccl_ChartPoint[] Datas) {
        try {
            ds = new XYMultipleSeriesDataset();
            series = new XYSeries(entity);
            // A null or empty array, or a first point of another type, adds an empty series.
            if (Datas != null && Datas.length > 0) {
                // The type of the first point picks one of the three loops, and every later point
                // is cast to that same type. A mixed array throws ClassCastException, which is
                // printed, and ds is then left without any series.
                if (Datas[0] instanceof Ccl_ChartPointOfDoubleAndDouble) {
                    for (int i = 0; i < Datas.length; i++) {
                        Ccl_ChartPointOfDoubleAndDouble Data = (Ccl_ChartPointOfDoubleAndDouble) Datas[i];
                        series.add(Data.getX(), Data.getY());
                    }
                } else if (Datas[0] instanceof Ccl_ChartPointOfDateAndDouble) {
                    for (int i = 0; i < Datas.length; i++) {
                        Ccl_ChartPointOfDateAndDouble Data = (Ccl_ChartPointOfDateAndDouble) Datas[i];
                        // Date points are plotted with x as epoch milliseconds from getTime. For
                        // example, two points one day apart sit 86,400,000 apart on x. A null date
                        // throws.
                        series.add(Data.getX().getTime(), Data.getY());
                    }
                } else if (Datas[0] instanceof Ccl_ChartPointOfDateAndInt) {
                    for (int i = 0; i < Datas.length; i++) {
                        Ccl_ChartPointOfDateAndInt Data = (Ccl_ChartPointOfDateAndInt) Datas[i];
                        series.add(Data.getX().getTime(), Data.getY());
                    }
                }

            }
            ds.addSeries(series);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void InitRender(int maxY) {
        try {
            render = new XYMultipleSeriesRenderer();
            render.setAxisTitleTextSize(18);
            render.setLabelsTextSize(15);
            render.setLegendTextSize(15);
            // Left margin of 40 for the right-aligned y labels; the top, bottom and right margins
            // are 0.
            render.setMargins(new int[]{0, 40, 0, 0});
            render.setMarginsColor(Color.argb(0x00, 0xff, 0, 0)); //设置背景为透明色
            render.setBackgroundColor(Color.TRANSPARENT);        //setBackgroundColor同setApplyBackgroundColor一起用，使标签栏变得透明
            render.setApplyBackgroundColor(true); //设置背景色有效使背景透明
            render.setXLabels(10);
            render.setYLabels(12);
            render.setXLabelsAlign(Paint.Align.CENTER);
            render.setYLabelsAlign(Paint.Align.RIGHT);
            render.setPanEnabled(false, false);
            render.setZoomEnabled(false, false);
            render.setInScroll(false);

            render.setClickEnabled(false);//设置是否可以点击
            render.setZoomButtonsVisible(false);
            render.setZoomEnabled(false);
            render.setExternalZoomEnabled(false);
            render.setShowGrid(true);             // 设置是否显示网格
            render.setShowGridX(true);            //所有网格线
            render.setShowGridY(true);            //标签横线
            render.setShowAxes(true);           // 设置是否显示坐标系
            render.setShowCustomTextGrid(true);
            render.setShowLabels(true);  //标签下方的数字
            render.setShowLegend(false);
            render.setGridColor(this.getResources().getColor(R.color.linecolor0));
            render.setAxesColor(this.getResources().getColor(R.color.linecolor0));
            render.setFitLegend(true);//----------------------自适应
            render.setYAxisMax(maxY);
            render.setYAxisMin(0);
            // Point size 0 keeps the circle markers from showing, even though the series renderer
            // asks for filled circles.
            render.setPointSize(0f);
            render.setXTitle("");
            render.setYTitle("");
            render.setLabelsColor(Color.rgb(159, 157, 169));
            render.setXLabelsColor(Color.rgb(159, 157, 169));
            render.setYLabelsColor(0, Color.rgb(159, 157, 169));

            xyRender = new XYSeriesRenderer();
            xyRender.setPointStyle(PointStyle.CIRCLE);
            xyRender.setColor(Color.rgb(253, 97, 56));
            xyRender.setFillPoints(true);
            xyRender.setLineWidth(4);

            // The one series renderer pairs with the one series that InitDataSet adds, at the same
            // index.
            render.addSeriesRenderer(xyRender);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public View GetView() {
        return gv;
    }

    public void SetAxisTextSize(int size) {
        render.setAxisTitleTextSize(size);
    }

    public void SetChartTitleTextSize(int size) {
        render.setChartTitleTextSize(size);
    }

    public void SetChartTitle(String Title) {
        render.setChartTitle(Title);
    }

    public void SetLabelsTextSize(int size) {
        render.setLabelsTextSize(size);
    }

    public void SetPanEnable(boolean X, boolean Y) {
        render.setPanEnabled(X, Y);
    }

    public void SetShowGrid(boolean isshow) {
        render.setShowGrid(isshow);
    }

    /**
     * Changes the grid line color; the chart background stays transparent.
     */
    public void SetBackgroundColor(int color) {
        render.setGridColor(color);
    }

    public void SetAxesColor(int color) {
        render.setAxesColor(color);
    }

    /**
     * Overrides the maxY given to the constructor.
     */
    public void SetMaxOfY(double max) {
        render.setYAxisMax(max);
    }

    public void SetMinOfY(double min) {
        render.setYAxisMin(min);
    }

    /**
     * alignsize goes straight to setMargins, in top, left, bottom, right order.
     */
    public void SetAlign(int[] alignsize) {
        render.setMargins(alignsize);
    }
}
