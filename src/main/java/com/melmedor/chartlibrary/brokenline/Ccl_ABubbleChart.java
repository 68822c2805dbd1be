/*
 * Builds an Intent that opens an achartengine bubble chart of random demo data. execute builds the
 * dataset first, then the renderer, and hands both to the chart factory. The two are built
 * separately, but both loop SERIES_NR times, so each dataset series has a matching series
 * renderer. getBasicData runs again for every series, so each series gets its own random sizes and
 * the chart differs on every call.
 */
package com.melmedor.chartlibrary.brokenline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import java.util.Random;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class Ccl_ABubbleChart {
    /**
     * Series count shared by the dataset loop and the renderer loop.
     */
    private final int SERIES_NR = 3;
    /**
     * Upper bound of the x axis. It equals the 20 rows that getBasicData produces, whose x values
     * run from 0 to 19.
     */
    private final int NR = 20;

    public Intent execute(Context context) {
        XYMultipleSeriesDataset dataset = getBubbleChartDataset();
        XYMultipleSeriesRenderer renderer = getBubbleChartRenderer();
        Intent intent = ChartFactory.getBubbleChartIntent(context, dataset, renderer, "Bubble Chart Demo");
        return intent;
    }

    private XYMultipleSeriesRenderer getBubbleChartRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        int[] linearColor = new int[] { Color.RED, Color.GREEN, Color.BLUE };
        for (int i = 0; i < SERIES_NR; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(linearColor[i % linearColor.length]);
            r.setPointStyle(PointStyle.POINT);
            r.setLineWidth(2.0f);
            renderer.addSeriesRenderer(r);
        }
        setBarChartRenderer(renderer);
        return renderer;
    }

    private XYMultipleSeriesDataset getBubbleChartDataset() {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        try {
            for (int i = 0; i < SERIES_NR; i++) {
                XYValueSeries series = new XYValueSeries("Bubble Chart---" + (i + 1));
                // Series i is shifted by temp = 10 * i on both y and size. For example, series 2
                // sits at y 20 with sizes 40 to 59.
                int temp = i * 10;
                int[][] data = getBasicData();
                for (int j = 0; j < data.length; j++) {
                    // Only every fifth row is kept (j = 4, 9, 14, 19), which gives four bubbles
                    // per series.
                    if ((j + 1) % 5 == 0) {
                        series.add(data[j][0], temp + 0, temp + data[j][1]);//X Y Size
                    }
                }
                dataset.addSeries(series);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataset;
    }

    private int[][] getBasicData() {
        int[][] data = new int[20][2];
        Random rand = new Random();
        for (int i = 0; i < data.length; i++) {
            data[i][0] = i;// X
            // Yields 20 to 39, because nextInt(20) gives 0 to 19 before 20 is added.
            data[i][1] = rand.nextInt(20) % 20 + 20; // Y
        }
        return data;
    }

    /**
     * Sets the titles and fixed axis ranges, x from 0 to NR and y from 0 to 30, which fits the
     * highest series at y 20. It also turns on clicks and zoom.
     */
    private void setBarChartRenderer(XYMultipleSeriesRenderer renderer) {
        renderer.setChartTitle("Bubble Chart");
        renderer.setXTitle("X Axis");
        renderer.setYTitle("Y Axis");
        renderer.setXAxisMax(NR);
        renderer.setXAxisMin(0);
        renderer.setYAxisMax(30);
        renderer.setYAxisMin(0);
        renderer.setAntialiasing(true);
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.TRANSPARENT);
        renderer.setShowAxes(true);
        renderer.setAxesColor(Color.GRAY);

        renderer.setClickEnabled(true);
        renderer.setZoomButtonsVisible(true);
        renderer.setZoomEnabled(true);
        renderer.setExternalZoomEnabled(true);

        renderer.setLabelsColor(Color.GREEN);
        renderer.setLabelsTextSize(16);
    }

}
