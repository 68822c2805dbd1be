// Stand-in for achartengine's org.achartengine.model.XYValueSeries (x, y and a bubble size).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYValueSeries extends XYSeries {
    private List<Double> values = new ArrayList<Double>();

    public XYValueSeries(String title) {
        super(title);
    }

    public void add(double x, double y, double value) {
        add(x, y);
        values.add(value);
    }

    public double getValue(int index) {
        return values.get(index);
    }
}
