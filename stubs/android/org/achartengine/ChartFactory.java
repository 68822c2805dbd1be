// Stand-in for achartengine's org.achartengine.ChartFactory: builds the plain GraphicalView of this stand-in.
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    /** Lines over time; x values are epoch milliseconds shown with format (SimpleDateFormat). */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer, String format) {
        return new GraphicalView(context, GraphicalView.LINE, dataset, null, renderer, format);
    }

    public static GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        return new GraphicalView(context, GraphicalView.PIE, null, dataset, renderer, null);
    }

    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
                                                XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, GraphicalView.BAR, dataset, null, renderer, null);
    }

    /** No chart screen exists in this stand-in: an empty Intent (the app never starts it). */
    public static Intent getBubbleChartIntent(Context context, XYMultipleSeriesDataset dataset,
                                              XYMultipleSeriesRenderer renderer, String title) {
        return new Intent();
    }
}
