/*
 * Callback interface that receives a time string and a data string.
 */
package com.melmedor.chartlibrary.brokenline;

public interface Ccl_BrokenLineChartListen {
    void EndData(String time, String data);
}
