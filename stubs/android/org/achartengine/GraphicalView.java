// Stand-in for achartengine's org.achartengine.GraphicalView: draws the given data plainly (lines, bars or pie slices).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Drawing is done by this view's own plain routines, and it has no touch zoom or pan, unlike
 * achartengine's view, which hands drawing to a chart object and pans and pinch-zooms when the
 * renderer allows.
 */
public class GraphicalView extends View {
    static final int LINE = 0;
    static final int BAR = 1;
    static final int PIE = 2;

    private final int type;
    private final XYMultipleSeriesDataset dataset;
    private final CategorySeries category;
    private final DefaultRenderer renderer;
    private final String format;
    private final Paint paint = new Paint();

    GraphicalView(Context context, int type, XYMultipleSeriesDataset dataset, CategorySeries category,
                  DefaultRenderer renderer, String format) {
        super(context);
        this.type = type;
        this.dataset = dataset;
        this.category = category;
        this.renderer = renderer;
        this.format = format;
    }

    /**
     * No legend is drawn, whatever the renderer holds, whereas achartengine draws one below the
     * chart when the renderer's show-legend flag is on, which is its default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(renderer.isAntialiasing());
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }
        int[] m = renderer.getMargins();
        RectF area = new RectF(m[1], m[0], getWidth() - m[3], getHeight() - m[2]);
        if (type == PIE) {
            drawPie(canvas, area);
        } else {
            drawXY(canvas, area, (XYMultipleSeriesRenderer) renderer);
        }
    }

    private int colorAt(int i) {
        int n = renderer.getSeriesRendererCount();
        return n == 0 ? Color.GRAY : renderer.getSeriesRendererAt(i % n).getColor();
    }

    private void drawPie(Canvas canvas, RectF area) {
        double total = 0;
        for (int i = 0; i < category.getItemCount(); i++) {
            total += category.getValue(i);
        }
        if (total <= 0) {
            return;
        }
        // labels stand outside the circle, beside their slices; where the widest does not fit beside
        // a circle of a quarter of the side, they shrink until it does
        float side = Math.min(area.width(), area.height()), widest = 0;
        paint.setTextSize(renderer.getLabelsTextSize());
        for (int i = 0; i < category.getItemCount(); i++) {
            widest = Math.max(widest, paint.measureText(category.getCategory(i)));
        }
        float scale = Math.min(1, (area.width() / 2 - side / 4) / (widest + paint.getTextSize() / 2));
        paint.setTextSize(paint.getTextSize() * scale);
        float gap = paint.getTextSize() / 2;
        float r = Math.min(side * 0.4f, Math.min(area.width() / 2 - widest * scale - gap, area.height() / 2 - paint.getTextSize()));
        float cx = area.centerX(), cy = area.centerY();
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        float angle = renderer.getStartAngle();
        for (int i = 0; i < category.getItemCount(); i++) {
            float sweep = (float) (category.getValue(i) / total * 360);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colorAt(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            double mid = Math.toRadians(angle + sweep / 2);
            paint.setColor(renderer.getLabelsColor());
            paint.setTextAlign(Math.cos(mid) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(category.getCategory(i), cx + (float) Math.cos(mid) * (r + gap),
                    cy + (float) Math.sin(mid) * (r + gap) + paint.getTextSize() / 3, paint);
            angle += sweep;
        }
    }

    private void drawXY(Canvas canvas, RectF area, XYMultipleSeriesRenderer r) {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        if (minX > maxX) {
            minX = 0;
            maxX = 1;
            minY = 0;
            maxY = 1;
        }
        if (type == BAR) {
            minX -= 0.5;
            maxX += 0.5;
        }
        minX = Double.isNaN(r.getXAxisMin()) ? minX : r.getXAxisMin();
        maxX = Double.isNaN(r.getXAxisMax()) ? maxX : r.getXAxisMax();
        minY = Double.isNaN(r.getYAxisMin()) ? minY : r.getYAxisMin();
        maxY = Double.isNaN(r.getYAxisMax()) ? maxY : r.getYAxisMax();
        if (maxX <= minX) {
            maxX = minX + 1;
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }
        if (Double.isNaN(r.getYAxisMax())) {
            maxY += (maxY - minY) * 0.1;
        }
        float textSize = r.getLabelsTextSize();
        paint.setTextSize(textSize);
        if (r.isShowLabels()) {
            area.bottom -= textSize * 1.5f;
        }
        if (r.getChartTitle() != null && r.getChartTitle().length() > 0) {
            paint.setTextSize(r.getChartTitleTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(r.getLabelsColor());
            canvas.drawText(r.getChartTitle(), area.centerX(), area.top + r.getChartTitleTextSize(), paint);
            area.top += r.getChartTitleTextSize() * 1.5f;
            paint.setTextSize(textSize);
        }
        // grid and labels
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        for (int i = 0; i <= r.getYLabels() && r.getYLabels() > 0; i++) {
            double v = minY + (maxY - minY) * i / r.getYLabels();
            float y = yPos(v, minY, maxY, area);
            if (r.isShowGridX()) {
                paint.setColor(r.getGridColor());
                canvas.drawLine(area.left, y, area.right, y, paint);
            }
            if (r.isShowLabels()) {
                paint.setColor(r.getYLabelsColor());
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(number(v), area.left + 2, y - 2, paint);
            }
        }
        // no more X labels than fit side by side
        int xLabels = Math.min(r.getXLabels(), (int) (area.width() / (paint.measureText(xLabel(minX)) * 1.5f)));
        for (int i = 0; i <= xLabels && xLabels > 0; i++) {
            double v = minX + (maxX - minX) * i / xLabels;
            float x = xPos(v, minX, maxX, area);
            if (r.isShowGridY()) {
                paint.setColor(r.getGridColor());
                canvas.drawLine(x, area.top, x, area.bottom, paint);
            }
            // Bar charts get no X labels here, while achartengine labels the X axis of a bar chart
            // as it does for a line chart.
            if (r.isShowLabels() && type != BAR) {
                paint.setColor(r.getXLabelsColor());
                paint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == xLabels ? Paint.Align.RIGHT : Paint.Align.CENTER);
                canvas.drawText(xLabel(v), x, area.bottom + textSize * 1.2f, paint);
            }
        }
        if (r.isShowAxes()) {
            paint.setColor(r.getAxesColor());
            canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
            canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
        }
        // series
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            // A series without a renderer of its own is drawn with a default one here;
            // achartengine's ChartFactory instead refuses a dataset and renderer whose series
            // counts differ.
            SimpleSeriesRenderer sr = s < r.getSeriesRendererCount() ? r.getSeriesRendererAt(s) : new XYSeriesRenderer();
            paint.setColor(sr.getColor());
            float lastX = 0, lastY = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = xPos(series.getX(i), minX, maxX, area);
                float y = yPos(series.getY(i), minY, maxY, area);
                if (type == BAR) {
                    if (series.getY(i) < minY) {
                        continue;
                    }
                    float half = (float) (area.width() / (maxX - minX) * (1 - r.getBarSpacing()) / 2);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x - half, y, x + half, area.bottom, paint);
                    if (sr.isDisplayChartValues()) {
                        paint.setTextSize(sr.getChartValuesTextSize());
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(number(series.getY(i)), x, y - 4, paint);
                    }
                    continue;
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(sr instanceof XYSeriesRenderer ? ((XYSeriesRenderer) sr).getLineWidth() : 1);
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                if (r.getPointSize() > 0) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x, y, r.getPointSize(), paint);
                }
                lastX = x;
                lastY = y;
            }
        }
    }

    private static float xPos(double x, double min, double max, RectF area) {
        return (float) (area.left + (x - min) / (max - min) * area.width());
    }

    private static float yPos(double y, double min, double max, RectF area) {
        return (float) (area.bottom - (y - min) / (max - min) * area.height());
    }

    private String xLabel(double v) {
        return format == null ? number(v) : new SimpleDateFormat(format).format(new Date((long) v));
    }

    private static String number(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v);
    }
}
