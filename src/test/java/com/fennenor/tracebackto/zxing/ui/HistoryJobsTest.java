/*
 * Checks the scan-history screens. The user history shows the total scan count, a pie chart of
 * scans per product and the user's traces, newest first and fetched page by page; the product
 * history shows a line chart and one row per day. Scans are made by fetching a trace's public page
 * over HTTP, which the stub counts. Chart contents are read from GraphicalView's private fields by
 * reflection, and ActivityHistory's PAGEGETNEXT flag is read the same way to tell when a failed
 * page request has ended.
 */
package com.fennenor.tracebackto.zxing.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.TestServer;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.fennenor.tracebackto.zxing.data.StruUser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    private StubServer server;
    /**
     * Id of the user made by login(); trace() gives new traces to this user, so login() must run
     * first.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
    }

    private void login(String phone) throws Exception {
        uid = server.addUser(phone, "pw1234", "farmer");
        ReadConfig.setUserId(uid);
        // Stores the user id and a made-up token directly, without going through an HTTP login.
        ReadConfig.setToken("token-" + phone);
    }

    private JSONObject trace(String name, String qid) throws Exception {
        return server.addTrace(uid, new JSONObject().put("productName", name).put("quarantine_id", qid)
                .put("productType", "蔬菜"));
    }

    /** Fetches the trace's public page, as a scan of its QR code does; the server counts a scan. */
    private void scan(String key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            // The key may be a quarantine id or a trace _id; productHistoryShowsItsScansPerDay
            // uses both forms for the same trace.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/trace/" + key).openConnection();
            assertEquals(200, c.getResponseCode());
            c.disconnect();
        }
    }

    private static ListView list(android.app.Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
    }

    private static BaseAdapter adapter(ListView lv) {
        // The list wraps the app's adapter in a HeaderViewListAdapter for the pull header;
        // unwrapping gives row positions without that header.
        return (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A private field of the chart in the row: what the app handed to the chart. */
    private static Object chart(View row, String field) throws Exception {
        // The chart view is the first child of the row's title_framelayout; the named field is
        // read from it without any drawing.
        GraphicalView g = (GraphicalView) ((RelativeLayout) row.findViewById(R.id.title_framelayout)).getChildAt(0);
        java.lang.reflect.Field f = GraphicalView.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(g);
    }

    @Test
    public void historyShowsScansPerProductAndPagesTraces() throws Exception {
        login("13901000001");
        for (int i = 1; i <= 7; i++) {
            trace("产品" + i, "000000" + i);
        }
        Intent it = new Intent().putExtra("StruUser", new StruUser());
        ActivityController<ActivityHistory> c = Robolectric.buildActivity(ActivityHistory.class, it).setup();
        final ListView lv = list(c.get());
        final BaseAdapter ad = adapter(lv);
        // The first page holds six of the seven traces: the two summary rows (count, pie) plus six
        // trace rows make eight.
        TestServer.waitFor(() -> ad.getCount() == 8);
        // Before any scan the total is "0", and the pie has one placeholder slice instead of an
        // empty series.
        assertEquals("0", text(ad.getView(0, null, lv), R.id.au_screen_Count));
        CategorySeries none = (CategorySeries) chart(ad.getView(1, null, lv), "category");
        assertEquals(1, none.getItemCount());
        assertEquals("暂无", none.getCategory(0));

        scan("0000001", 3);
        scan("0000002", 1);
        c.pause().stop().restart().start().resume(); // onStart reads everything again
        // Three scans plus one give a total of 4 and two slices; the product with one scan comes
        // first, and 产品1 holds value 3.
        TestServer.waitFor(() -> ((CategorySeries) chart(ad.getView(1, null, lv), "category")).getItemCount() == 2);
        assertEquals("4", text(ad.getView(0, null, lv), R.id.au_screen_Count));
        CategorySeries pie = (CategorySeries) chart(ad.getView(1, null, lv), "category");
        assertEquals("产品2:1", pie.getCategory(0));
        assertEquals("产品1:3", pie.getCategory(1));
        assertEquals(3.0, pie.getValue(1), 0);
        // Row 2 is the newest trace, 产品7, so the list runs from newest to oldest.
        assertEquals("产品7", text(ad.getView(2, null, lv), R.id.iut_name));

        // the list's last row (position = count, after the pull header) asks for page 2; a failed try is repeated
        TestServer.cutOff(true, true);
        lv.performItemClick(null, ad.getCount(), 0);
        // PAGEGETNEXT going back to false after a refused connection shows the failed request has
        // ended, so the next tap can try again.
        java.lang.reflect.Field busy = ActivityHistory.class.getDeclaredField("PAGEGETNEXT");
        busy.setAccessible(true);
        TestServer.waitFor(() -> TestServer.refused.get() > 0 && !busy.getBoolean(c.get()));
        TestServer.reconnect();
        // The failed page added no rows; the repeated tap then brings in the oldest trace as row
        // 8.
        assertEquals(8, ad.getCount());
        lv.performItemClick(null, ad.getCount(), 0);
        TestServer.waitFor(() -> ad.getCount() == 9);
        View last = ad.getView(8, null, lv);
        assertEquals("产品1", text(last, R.id.iut_name));

        // Tapping a trace row's left half opens the product history with that trace as the
        // StruTraceinfo extra.
        last.findViewById(R.id.iut_ll_left).performClick();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(ActivityHistoryProduct.class.getName(), next.getComponent().getClassName());
        assertEquals("0000001", ((StruTraceinfo) next.getSerializableExtra("StruTraceinfo")).quarantine_id);
    }

    @Test
    public void productHistoryShowsItsScansPerDay() throws Exception {
        login("13901000002");
        JSONObject t = trace("黄瓜", "0000005");
        trace("茄子", "0000006");
        // Two scans by _id and one by quarantine id count for the same trace, 3 in all; the other
        // product's four scans are not added.
        scan(t.getString("_id"), 2);
        scan("0000005", 1);
        scan("0000006", 4);
        Intent it = new Intent().putExtra("StruTraceinfo", new StruTraceinfo(server.trace(t.getString("_id"))));
        final ListView lv = list(Robolectric.buildActivity(ActivityHistoryProduct.class, it).setup().get());
        final BaseAdapter ad = adapter(lv);
        // Three rows: title with count, line chart, and one row for today, since every scan
        // happened today.
        TestServer.waitFor(() -> ad.getCount() == 3 && "3".equals(text(ad.getView(0, null, lv), R.id.au_screen_Count)));
        assertEquals("黄瓜", text(ad.getView(0, null, lv), R.id.title_text));
        XYMultipleSeriesDataset line = (XYMultipleSeriesDataset) chart(ad.getView(1, null, lv), "dataset");
        int n = line.getSeriesAt(0).getItemCount();
        // The last point of the line is today's count, 3.
        assertEquals(3.0, line.getSeriesAt(0).getY(n - 1), 0);
        View day = ad.getView(2, null, lv);
        assertEquals("3", text(day, R.id.iut_name));
        // The day row shows the count and today's date in the default locale's year-month-day
        // pattern.
        assertEquals(new SimpleDateFormat("yyyy年M月d日").format(new Date()), text(day, R.id.iut_time));
    }
}
