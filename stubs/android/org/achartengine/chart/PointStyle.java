// Stand-in for achartengine's org.achartengine.chart.PointStyle (not served by any registry).
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE, POINT
}
