// Stand-in for achartengine's org.achartengine.chart.BarChart (only its Type is used).
package org.achartengine.chart;

public class BarChart {
    public enum Type {
        DEFAULT
    }
}
