package com.fennenor.tracebackto.zxing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.StubServer;

/** One stand-in server for the whole test run; ComConstant reads its address once. */
public class TestServer {

    private static StubServer server;
    private static final ProxySelector direct = ProxySelector.getDefault();
    /** Connections refused since the last cutOff. */
    public static final AtomicInteger refused = new AtomicInteger();

    public static synchronized StubServer get() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("tracebackto.server", server.url());
        }
        return server;
    }

    /**
     * No connection for the app's HttpURLConnection requests (http) and/or its plain sockets (sockets: only the image
     * upload's HttpClient opens them), until reconnect.
     */
    public static void cutOff(final boolean http, final boolean sockets) {
        refused.set(0);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean socket = "socket".equals(uri.getScheme());
                if (socket ? !sockets : !http) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                refused.incrementAndGet();
                return Collections.singletonList(new Proxy(socket ? Proxy.Type.SOCKS : Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    public static void reconnect() {
        ProxySelector.setDefault(direct);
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
