/*
 * Turns a byte count into a short size string with one decimal place, picking B, KB, MB or GB by
 * 1024-based thresholds.
 */
package com.fennenor.tracebackto.zxing.com;

import java.text.DecimalFormat;

public class TextFormater
{
    /**
     * 文件大小 如 "1.2MB"
     */
    public static String getDataSize(long size)
    {
        DecimalFormat formater = new DecimalFormat("0.0");
        if (size < 1024)
        {
            return size + "B";
        }
        else if (size < 1024 * 1024)
        {
            // Example: 1536 gives 1536/1024 = 1.5, formatted "1.5KB"; 1048575 prints "1024.0KB"
            // because the threshold is checked before rounding.
            return formater.format(size / 1024f) + "KB";
        }
        else if (size < 1024 * 1024 * 1024)
        {
            return formater.format(size / 1024f / 1024f) + "MB";
        }
        else
        {
            return formater.format(size / 1024f / 1024f / 1024f) + "GB";
        }
    }
}
