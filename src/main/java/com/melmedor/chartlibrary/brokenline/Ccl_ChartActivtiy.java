/*
 * Activity that only shows the ccl_activity_chart layout from this package's resources.
 */
package com.melmedor.chartlibrary.brokenline;

import android.app.Activity;
import android.os.Bundle;

public class Ccl_ChartActivtiy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccl_activity_chart);
    }
}
