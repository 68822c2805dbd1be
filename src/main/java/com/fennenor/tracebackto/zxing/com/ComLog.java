/*
 * Writes debug messages to the Android log under the single tag "tracebackto".
 */
package com.fennenor.tracebackto.zxing.com;

import android.util.Log;

public class ComLog
{
    private static final String TAG = "tracebackto";
    
    // 调试日志
    public static void write(String message)
    {
        Log.d(TAG, message);
    }
}
