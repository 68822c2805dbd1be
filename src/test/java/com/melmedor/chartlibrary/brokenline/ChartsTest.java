/*
 * Renders the chart library's line and pie views into bitmaps and counts the pixels of given
 * colours, so the tests check what is actually painted. pixels() measures and lays out a view at
 * exactly 400 x 300, draws it onto an ARGB_8888 bitmap and counts exact colour matches. The line
 * test expects line-coloured pixels for three dated points and none for an empty array. The pie
 * test expects the slice colours in order of decreasing value and, when the third constructor
 * argument is true, linecolor0 instead.
 */
package com.melmedor.chartlibrary.brokenline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.melmedor.chartlibrary.bean.Ccl_ChartPoint;
import com.melmedor.chartlibrary.bean.Ccl_ChartPointOfDateAndInt;
import com.melmedor.chartlibrary.bean.Ccl_ChartPointOfStringAndInt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartsTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own started
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** How many pixels of the chart, drawn at 400 x 300, have the colour. */
    private static int pixels(View chart, int color) {
        // EXACTLY specs force the size to 400 x 300 whatever the chart asks for, which makes the
        // counts comparable between charts.
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 300);
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(b));
        int n = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                // Only exact ARGB matches count; Color.rgb gives full alpha, so blended
                // anti-aliased edge pixels are not counted.
                n += b.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void lineChartDrawsItsPoints() {
        // Three points one day apart, ending now, with values 3, 8 and 5.
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        Ccl_ChartPoint[] points = {new Ccl_ChartPointOfDateAndInt(new Date(now - 2 * day), 3),
                new Ccl_ChartPointOfDateAndInt(new Date(now - day), 8), new Ccl_ChartPointOfDateAndInt(new Date(now), 5)};
        View line = new Ccl_BrokenLineChart("", points, activity, 10).GetView();
        assertTrue(pixels(line, Color.rgb(253, 97, 56)) > 100);
        // An array with no points must paint no pixels in the line colour.
        assertEquals(0, pixels(new Ccl_BrokenLineChart("", new Ccl_ChartPoint[0], activity, 10).GetView(), Color.rgb(253, 97, 56)));
    }

    @Test
    public void pieChartDrawsOneSlicePerPoint() {
        Ccl_ChartPointOfStringAndInt[] points = {new Ccl_ChartPointOfStringAndInt("a", 3),
                new Ccl_ChartPointOfStringAndInt("b", 2), new Ccl_ChartPointOfStringAndInt("c", 1)};
        View pie = new Ccl_APieChart(activity, points, false).GetView();
        int first = pixels(pie, activity.getResources().getColor(R.color.ccl_color0));
        int second = pixels(pie, activity.getResources().getColor(R.color.ccl_color1));
        int last = pixels(pie, activity.getResources().getColor(R.color.ccl_color10));
        // Values 3, 2 and 1 out of a total of 6 are shares of 1/2, 1/3 and 1/6, and the assertion
        // expects the counts for ccl_color0, ccl_color1 and ccl_color10 to fall in that order.
        assertTrue(first > second && second > last && last > 100);

        View none = new Ccl_APieChart(activity, points, true).GetView();
        assertTrue(pixels(none, activity.getResources().getColor(R.color.linecolor0)) > 100);
    }
}
