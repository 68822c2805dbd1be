/*
 * Accepts log messages through four static methods whose bodies are empty, so every call does
 * nothing.
 */
package com.fennenor.tracebackto.zxing.com;

public class LOG {

    public static void write(String message) {
    }

    public static void write(String TAG, String message) {
    }

    public static void W(String message) {
    }

    public static void W0(String message) {
    }
}
