/*
 * Robolectric tests that drive the QR scanner end to end against the shared test server. Each test
 * adds a user on the server, and main logs that user in and opens the main screen. scan then
 * starts CaptureActivity on a fake back camera and feeds it one preview frame containing a
 * generated QR code. The tests check the toast text shown, the server's stored code records, or
 * the next started activity. Both helpers poll through TestServer.waitFor, because the app's work
 * finishes on other threads.
 */
package com.fennenor.tracebackto.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.ReadLogin;
import com.fennenor.tracebackto.zxing.ui.ActivityMain;
import com.fennenor.tracebackto.zxing.ui.ActivityWebView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // TestServer.get starts one server per run and then reuses it, so users and traces from
        // earlier tests remain. Each test therefore registers its own phone number.
        server = TestServer.get();
        ComFunction.initImageLoader(RuntimeEnvironment.getApplication());
    }

    /** Logs the user in (token as the login screen keeps it) and starts Main with its list loaded. */
    public static ActivityMain main(String phone) throws Exception {
        Map<String, String> f = new HashMap<String, String>();
        f.put("username", phone);
        f.put("password", "pw1234");
        // Logs in with the same login call the app uses and stores the token in ReadConfig, so the
        // activity built next starts as that user. The password here must match the one the tests
        // pass to addUser.
        ReadConfig.setToken(ReadLogin.readXmlFile(ComConstant.phoenix_url_logoin, f, "utf-8").getToken());
        final ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Polls until the scan button and the bottom bar exist and the bar is visible, which is
        // taken as the list having loaded.
        TestServer.waitFor(() -> a.findViewById(R.id.au_ll_scan) != null && a.findViewById(R.id.iuta_ll_bottom) != null
                && a.findViewById(R.id.iuta_ll_bottom).getVisibility() == View.VISIBLE);
        // Clears activities started during setup, so a test's getNextStartedActivity sees only the
        // one its own click starts.
        shadowOf(a).clearNextStartedActivities();
        return a;
    }

    /** Starts the scanner as the intent says on the device's back camera; the camera's surface comes up and its next frame shows text as a QR code. */
    public static CaptureActivity scan(Intent it, String text) throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Camera 0 is registered as a back camera mounted at 90 degrees before the activity tries
        // to open it.
        ShadowCamera.addCameraInfo(0, info);
        // The camera is opened only to set the focus modes its shadow parameters report, then
        // released so the activity can open it itself.
        Camera c = Camera.open(0);
        ((ShadowCamera.ShadowParameters) Shadow.extract(c.getParameters()))
                .setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        c.release();
        final CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, it).setup().get();
        SurfaceView sv = (SurfaceView) a.findViewById(R.id.capture_preview);
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            // Robolectric does not create the surface, so each registered callback is sent
            // surfaceCreated by hand, and the activity's code sees its preview surface come up.
            cb.surfaceCreated(sv.getHolder());
        }
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360);
        // Builds an NV21 frame for 640x480: 307200 luminance bytes plus half that again for
        // chroma, 460800 in total. Filling with 128 makes the chroma neutral.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Only the luminance plane is drawn. The code fills a 360x360 square starting at x
                // 140 and y 60, which centres it, since (640-360)/2 = 140 and (480-360)/2 = 60.
                // Set matrix cells become 20 (dark) and everything else 230. For example, pixel
                // (150, 70) reads matrix cell (10, 10).
                nv21[y * 640 + x] = (byte) (x >= 140 && x < 500 && y >= 60 && y < 420 && m.get(x - 140, y - 60) ? 20 : 230);
            }
        }
        // The activity's private mCamera is read by reflection, and its registered preview
        // callback is handed the frame as if the camera had delivered it.
        shadowOf((Camera) ReflectionHelpers.getField(a, "mCamera")).invokePreviewCallback(nv21);
        // The tests' assertions run only after the activity reports it is finishing.
        TestServer.waitFor(a::isFinishing);
        return a;
    }

    @Test
    public void traceRowRelatesScannedCode() throws Exception {
        String uid = server.addUser("13901100001", "pw1234", "farmer");
        // The trace's quarantine_id "7" is the value the scanned code should end up linked to.
        server.addTrace(uid, new JSONObject().put("quarantine_id", "7").put("productName", "扫码白菜"));
        ActivityMain main = main("13901100001");
        // The right-hand header item starts CaptureActivity. Its intent is reused for all three
        // scans below.
        main.findViewById(R.id.iut_ll_right).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), it.getComponent().getClassName());

        // A full trace URL is scanned. The server then records the key from its last path segment
        // with the trace's quarantine_id and the user's id, which the next two lines check.
        scan(it, server.url() + "/trace/QR1390110001");
        assertEquals("关联成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("7", server.qrcode("QR1390110001").getString("quarantine_id"));
        assertEquals(uid, server.qrcode("QR1390110001").getString("usrid"));

        // The same key scanned as bare text gets the already-related message, and an unknown key
        // gets the not-found message.
        scan(it, "QR1390110001");
        assertEquals("二维码已关联", ShadowToast.getTextOfLatestToast());
        scan(it, "QR1390119999");
        assertEquals("二维码不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headerScanOpensBoxCodeOnlyForWhitelist() throws Exception {
        String uid = server.addUser("13901100002", "pw1234", "farmer");
        // companyID is set directly on the server's user record. The scanner's whitelist check
        // compares against it.
        server.user("13901100002").put("companyID", "C139");
        JSONObject t = server.addTrace(uid, new JSONObject().put("quarantine_id", "1").put("productName", "箱装苹果"));
        ActivityMain main = main("13901100002");
        main.findViewById(R.id.au_ll_scan).performClick();
        // The main looper is idled so the click's posted work runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertTrue(it.getBooleanExtra("isBoxCode", false));

        String page = server.url() + "/trace/" + t.getString("_id");
        CaptureActivity a = scan(it, page);
        // For a whitelisted user, scanning the page opens ActivityWebView with the scanned URL in
        // the isWebUrl extra.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("isWebUrl"));

        shadowOf(a).clearNextStartedActivities();
        // Changing companyID to a company the whitelist lacks makes the same intent and page
        // produce the refusal toast and start nothing.
        server.user("13901100002").put("companyID", "C999");
        a = scan(it, page);
        assertEquals("您不在白名单中,不能扫描箱码!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
