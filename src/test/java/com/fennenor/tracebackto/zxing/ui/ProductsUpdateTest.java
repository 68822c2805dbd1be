/*
 * Robolectric tests of the product screens and the version update. The first test walks the main
 * screen to the product template list and a template page, then scans a trace URL. It continues to
 * the "my products" list, where it activates a product by scanning and deletes a product after
 * confirmation. The second test installs the Downloads shadow, so the app's download progress
 * reads a cursor built from the ShadowRequest fields the test sets. It then drives the update
 * dialogs, the progress dialog, the completion broadcast and the install intent. The server
 * version is raised to 9 and set back to 1 in a finally block so later tests see the old version.
 */
package com.fennenor.tracebackto.zxing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.tracebackto.zxing.CaptureActivity;
import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.CaptureActivityTest;
import com.fennenor.tracebackto.zxing.TestServer;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.ReadLogin;
import com.fennenor.tracebackto.zxing.updata.UpdateManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProductsUpdateTest {

    private StubServer server;

    /** The phone's download service: its cursor gives number columns as text too (ShadowDownloadManager's does not). */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        /**
         * Every cursor query() hands out is kept here, so the update test can check afterwards
         * that each one was closed. Nothing here clears the list.
         */
        static final List<Cursor> cursors = new ArrayList<Cursor>();

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // One row per id the app asked for, holding status, bytes downloaded so far and total
            // size. These are the values the test writes with setStatus, setBytesSoFar and
            // setTotalSize.
            MatrixCursor c = new MatrixCursor(new String[] {DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES});
            // The ids are read from the query's shadow, and getRequest(id) returns the request
            // that ShadowDownloadManager recorded when the app enqueued it.
            for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
                ShadowRequest r = Shadow.extract(getRequest(id));
                c.addRow(new Object[] {r.getStatus(), r.getBytesSoFar(), r.getTotalSize()});
            }
            cursors.add(c);
            return c;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // The image loader is set up before each test because the product rows load their pictures
        // through it; one test waits for a 64-pixel-wide bitmap.
        ComFunction.initImageLoader(RuntimeEnvironment.getApplication());
    }

    /** The list row showing the product name, or null. */
    private View row(ActivityChildList a, String name) {
        // Only children currently laid out are searched. null means the row is not on screen yet
        // or has been removed, which is why tests wait on this result.
        ViewGroup lv = ((PullToRefreshListView) a.findViewById(R.id.freelook_listview)).getRefreshableView();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.tvItemContent);
            if (t != null && name.equals(t.getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void productsFromMainTemplatesMineActivateAndDelete() throws Exception {
        String uid = server.addUser("13901100005", "pw1234", "farmer");
        // The trace's _id later forms the URL that is scanned.
        JSONObject t = server.addTrace(uid, new JSONObject().put("quarantine_id", "5").put("productName", "网页西红柿"));
        ActivityMain main = CaptureActivityTest.main("13901100005");
        main.findViewById(R.id.au_ll_product).performClick();
        // The main looper is run so anything the click posted has happened before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        final ActivityChildList templates = Robolectric.buildActivity(ActivityChildList.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("产品模板", text(templates.getWindow().getDecorView(), R.id.title_text));
        // The list fills from the server after creation, so the test waits until both template
        // rows are there.
        TestServer.waitFor(() -> row(templates, "蔬菜追溯模板") != null && row(templates, "水果追溯模板") != null);

        // 模板 → 模板页（不加载网页）
        row(templates, "蔬菜追溯模板").performClick();
        ActivityWebView page = Robolectric.buildActivity(ActivityWebView.class, shadowOf(templates).getNextStartedActivity()).setup().get();
        assertEquals("蔬菜追溯模板", text(page.getWindow().getDecorView(), R.id.title_text));
        // A template page opens without loading any URL into its WebView. Pulling down still
        // refreshes and ends.
        assertNull(shadowOf((WebView) page.findViewById(R.id.aw_webView1)).getLastLoadedUrl());
        final PullToRefreshScrollView pull = (PullToRefreshScrollView) page.findViewById(R.id.scrollView1);
        ProfileJobsTest.pullDown(pull);
        TestServer.waitFor(() -> !pull.isRefreshing());

        // 扫一扫：网页码打开扫到的网页
        templates.findViewById(R.id.title_bt_left).performClick();
        String url = server.url() + "/trace/" + t.getString("_id");
        // The templates screen's left title button starts the scanner. Scanning a trace URL opens
        // ActivityWebView, which loads exactly that URL.
        CaptureActivity scanned = CaptureActivityTest.scan(shadowOf(templates).getNextStartedActivity(), url);
        ActivityWebView opened = Robolectric.buildActivity(ActivityWebView.class, shadowOf(scanned).getNextStartedActivity()).setup().get();
        assertEquals(url, shadowOf((WebView) opened.findViewById(R.id.aw_webView1)).getLastLoadedUrl());

        // 我的 → 我的产品
        templates.findViewById(R.id.title_bt_right).performClick();
        // The controller is kept so the list can later be taken through stop and restart to reload
        // it.
        ActivityController<ActivityChildList> c = Robolectric.buildActivity(ActivityChildList.class,
                shadowOf(templates).getNextStartedActivity()).setup();
        final ActivityChildList a = c.get();
        TestServer.waitFor(() -> row(a, "有机白菜") != null && row(a, "红富士苹果") != null);
        View r = row(a, "有机白菜");
        // Every non-digit is stripped to get the count, so "激活3次" gives 3. The next assert then
        // checks the whole text has exactly that form.
        final int count = Integer.parseInt(text(r, R.id.tvItemContentStatus).replaceAll("\\D", ""));
        assertEquals("激活" + count + "次", text(r, R.id.tvItemContentStatus));
        final ImageView img = (ImageView) r.findViewById(R.id.ihpImage);
        // Passes only once the row's picture has been decoded and is 64 pixels wide, not while a
        // placeholder is shown.
        TestServer.waitFor(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 64);

        // 行 → 产品网页 → "激活" → 扫码激活；未知的码被拒
        r.performClick();
        ActivityWebView web = Robolectric.buildActivity(ActivityWebView.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The product page URL is phoenix_url_product plus "/F1/D11" for this row, and the title
        // is the product name.
        assertEquals(ComConstant.phoenix_url_product + "/F1/D11", shadowOf((WebView) web.findViewById(R.id.aw_webView1)).getLastLoadedUrl());
        assertEquals("有机白菜", text(web.getWindow().getDecorView(), R.id.title_text));
        web.findViewById(R.id.title_bt_right).performClick();
        // The same activation intent is scanned twice: a known code gives the success toast, an
        // unknown one gives the 404 failure toast.
        Intent activate = shadowOf(web).getNextStartedActivity();
        CaptureActivityTest.scan(activate, "QR1390110002");
        assertEquals("激活成功!", ShadowToast.getTextOfLatestToast());
        CaptureActivityTest.scan(activate, "QR1390119999");
        assertEquals("激活失败[错误:404]", ShadowToast.getTextOfLatestToast());
        // The stop and restart cycle makes the list read the server again. The count must rise by
        // exactly one, since only one activation succeeded.
        c.pause().stop().restart().start().resume();
        TestServer.waitFor(() -> row(a, "有机白菜") != null && text(row(a, "有机白菜"), R.id.tvItemContentStatus).equals("激活" + (count + 1) + "次"));

        // 删除：确认后服务器删除并刷新列表
        row(a, "有机白菜").findViewById(R.id.ihpFlDel).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The confirm message holds the product's "[P1]" tag and its name. After the positive
        // button, only that row goes and the other product stays.
        assertEquals("点击确定按钮删除[P1]有机白菜", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> row(a, "有机白菜") == null && row(a, "红富士苹果") != null);

        // "模板" 回到产品模板
        a.findViewById(R.id.title_bt_left).performClick();
        // The left title button finishes "my products", which returns to the template list under
        // it.
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(shadows = Downloads.class)
    public void newVersionDownloadsAndInstalls() throws Exception {
        server.addUser("13901100004", "pw1234", "farmer");
        Map<String, String> f = new HashMap<String, String>();
        f.put("username", "13901100004");
        f.put("password", "pw1234");
        // The login form is posted and the returned token stored, so the update check in
        // ActivityMain runs for a logged-in user.
        ReadConfig.setToken(ReadLogin.readXmlFile(ComConstant.phoenix_url_logoin, f, "utf-8").getToken());
        server.setVersion(9, "9.0");
        try {
            Context app = RuntimeEnvironment.getApplication();
            DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            // 以后再说：关闭对话框，不下载
            Robolectric.buildActivity(ActivityMain.class).setup();
            // Creating ActivityMain starts the version check. The dialog appears once the server's
            // version 9 has been read.
            TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(notice.isShowing());
            // "Later" closes the notice without enqueueing any download.
            assertEquals(0, shadowOf(dm).getRequestCount());

            // 下载：进度对话框显示进度，下载完成后安装
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(ActivityMain.class).setup();
            TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // After the positive button the newest dialog is the progress dialog, and exactly one
            // download has been enqueued.
            final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(1, shadowOf(dm).getRequestCount());
            // The app keeps the enqueued id in the static UpdateManager.downloadId. It is used to
            // find the request and in the completion broadcast.
            long id = UpdateManager.downloadId;
            ShadowDownloadManager.ShadowRequest req = Shadow.extract(shadowOf(dm).getRequest(id));
            // The APK URL is built from the server URL and the version name "9.0".
            assertEquals(server.url() + "/download/tracebackto-9.0.apk", req.getUri().toString());
            req.setStatus(DownloadManager.STATUS_RUNNING);
            req.setTotalSize(8000);
            req.setBytesSoFar(2000);
            // 2000 of 8000 bytes is read back through Downloads.query as 25%.
            TestServer.waitFor(() -> "25%".equals(text(progress.getWindow().getDecorView(), R.id.dp_tv_process)));
            req.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            req.setBytesSoFar(8000);
            // At 8000 of 8000 the progress shows 100%. Advancing the clock one second closes the
            // dialog.
            TestServer.waitFor(() -> "100%".equals(text(progress.getWindow().getDecorView(), R.id.dp_tv_process)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(progress.isShowing());
            for (Cursor c : Downloads.cursors) {
                // Each cursor the app got from query() must have been closed by the time progress
                // ends.
                assertTrue(c.isClosed());
            }

            // Earlier starts are cleared, so the next started activity is the one the broadcast
            // causes.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            shadowOf(Looper.getMainLooper()).idle();
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The completion broadcast for this id starts an ACTION_VIEW with the APK MIME type on
            // the download manager's URI for the downloaded file.
            assertEquals(dm.getUriForDownloadedFile(id), install.getData());
        } finally {
            // Restores the version in a finally block, so a failed assert here does not leave
            // version 9 for other tests.
            server.setVersion(1, "1.0");
        }
    }
}
