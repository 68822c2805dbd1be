// Stand-in for achartengine's org.achartengine.model.CategorySeries (pie slices / bar values).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
    private String title;
    private List<String> categories = new ArrayList<String>();
    private List<Double> values = new ArrayList<Double>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    /**
     * Each item added this way gets a blank category here, while achartengine's own CategorySeries
     * names it by its index.
     */
    public void add(double value) {
        add("", value);
    }

    public int getItemCount() {
        return values.size();
    }

    public String getCategory(int index) {
        return categories.get(index);
    }

    public double getValue(int index) {
        return values.get(index);
    }

    /** Item i becomes the point (i + 1, value). */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(title);
        for (int i = 0; i < values.size(); i++) {
            series.add(i + 1, values.get(i));
        }
        return series;
    }
}
