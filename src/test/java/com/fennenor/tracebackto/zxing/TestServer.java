package com.fennenor.tracebackto.zxing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import stubs.server.StubServer;

/** One stand-in server for the whole test run; ComConstant reads its address once. */
public class TestServer {

    private static StubServer server;

    public static synchronized StubServer get() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("tracebackto.server", server.url());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (the app's work runs on its own threads). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
