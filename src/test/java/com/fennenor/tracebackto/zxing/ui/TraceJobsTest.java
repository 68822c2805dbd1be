/*
 * Runs the trace list and the trace editor against the stub server. login() seeds a farmer with
 * traces and stores a token; ActivityMain is then built, and list() waits until its adapter holds
 * a given number of rows. The editor is reached by taking the intent main started and building
 * ActivityProduct from a parcelled copy of it. After a submit, main is stopped and restarted so
 * its list reloads, and the server's stored JSON is compared field by field with what was typed.
 * Paging, refresh, delete, add, edit and copy are covered, as are the failure toasts when the
 * server no longer has the trace.
 */
package com.fennenor.tracebackto.zxing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.TestServer;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.ReadLogin;
import com.fennenor.tracebackto.zxing.data.SendTraceinfo;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TraceJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
    }

    /** A farmer with n traces (quarantine ids 1..n), logged in as the login screen leaves it; returns the user _id. */
    private String login(String phone, int n) throws Exception {
        // addUser returns the new user's id, which addTrace needs as the owner of each trace.
        String id = server.addUser(phone, "pw1234", "farmer");
        server.user(phone).put("name", "李四").put("address", "河北省保定市");
        // Trace i gets quarantine id i padded to seven digits, e.g. i = 1 gives 0000001; the list
        // shows them newest first, so product n ends up on top.
        for (int i = 1; i <= n; i++) {
            server.addTrace(id, new JSONObject().put("productName", "产品" + i).put("productType", "蔬菜")
                    .put("quarantine_id", String.format("%07d", i)));
        }
        Map<String, String> form = new HashMap<String, String>();
        form.put("username", phone);
        form.put("password", "pw1234");
        // The token comes from a real login request, so every later call from the activities is
        // accepted as this user.
        ReadConfig.setToken(ReadLogin.readXmlFile(ComConstant.phoenix_url_logoin, form, "utf-8").getToken());
        ReadConfig.setUserId("");
        return id;
    }

    /** The main list once it holds this many trace rows (plus the pull header, user header, add row and pull footer). */
    private static ListView list(Activity main, int rows) throws Exception {
        // PullToRefreshListView wraps the real ListView; its adapter counts four extra rows, so 6
        // trace rows means waiting for a count of 10.
        final ListView lv = ((PullToRefreshListView) main.findViewById(R.id.listview)).getRefreshableView();
        TestServer.waitFor(() -> lv.getAdapter().getCount() == rows + 4);
        // Lets pending main-looper work, such as laying out the new rows, run before callers read
        // child views.
        idle();
        return lv;
    }

    /** The row at list position pos (1 = user header, 2 = first trace). */
    private static View row(ListView lv, int pos) {
        // getChildAt counts only views on screen, so the list position is shifted by the first
        // visible one; e.g. with position 10 first visible, position 14 is child 4.
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    private static StruTraceinfo trace(ListView lv, int i) {
        // Trace i (0-based) sits at list position i + 2; the tag on its left part is the
        // StruTraceinfo, which gives the server _id.
        return (StruTraceinfo) row(lv, i + 2).findViewById(R.id.iut_ll_left).getTag();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Looks the id up from the decor view, so any view in the activity's window is found.
        return text(a.getWindow().getDecorView(), id);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void idle() {
        // Runs main-looper tasks that fall due within the next 300 ms of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Taps the positive button of the dialog the last tap opened. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a date view and picks the date (month 0-11) in its picker. */
    private static void pick(View dateView, int y, int m, int d) {
        dateView.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(y, m, d);
        confirm();
    }

    /** A finger drag from fromY to toY, then the list settles. */
    private static void swipe(View v, int fromY, int toY) {
        // Events start at the current uptime and step 50 ms per move, with the up at 600 ms; each
        // move covers a tenth of the way, e.g. 400 to 50 passes 365, 330, … 50.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, toY, 0));
        // Two seconds of looper time let scrolling and the refresh or load-more it triggers
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps trace row i's left part, then the popup entry. */
    private static void popup(ListView lv, int i, int entry) {
        // Tapping the left part opens a popup window; the entry is looked up in the latest one the
        // application shows.
        row(lv, i + 2).findViewById(R.id.iut_ll_left).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    /** The editor main started, with its extra parcelled as on a device. */
    private static ActivityProduct editor(Activity main) {
        return editing(main).get();
    }

    private static ActivityController<ActivityProduct> editing(Activity main) {
        // Takes the started intent off the queue, so a later call sees only newer starts.
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityProduct.class.getName(), in.getComponent().getClassName());
        // Writing the intent to a Parcel and reading it back makes the editor get extras rebuilt
        // from bytes, not the same objects main put in.
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent out = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return Robolectric.buildActivity(ActivityProduct.class, out).setup();
    }

    /** "提交", confirm, and wait for the editor to close. */
    private static void submit(ActivityProduct p) throws Exception {
        p.findViewById(R.id.title_bt_right).performClick();
        confirm();
        // The editor closes only after the server answers, so the test waits for isFinishing
        // before reading the toast.
        TestServer.waitFor(p::isFinishing);
        assertEquals("提交信息成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainShowsUserAndPagesTracesNewestFirst() throws Exception {
        // 13 traces give a first page of 6 rows, so the adapter count is 10.
        String uid = login("13900700001", 13);
        server.user("13900700001").put("head_img_url", server.url() + "/static/head.png");
        ComFunction.initImageLoader(RuntimeEnvironment.getApplication()); // as the start screen does
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        final PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.listview);
        final ListView lv = list(main, 6);
        assertEquals("13900700001", text(main, R.id.au_screen_name));
        assertEquals("李四", text(main, R.id.au_name));
        assertEquals("河北省保定市", text(main, R.id.au_location));
        final ImageView head = (ImageView) main.findViewById(R.id.au_image_url);
        // The image loader works off the main thread; a circle drawable shows the head image was
        // loaded and displayed.
        TestServer.waitFor(() -> head.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
        // Position 2 is the first trace and, newest first, that is product 13.
        assertEquals("产品13", text(row(lv, 2), R.id.iut_name));

        // 滑到最后一行时加载下一页, 直到服务器的页数 (13 条 = 3 页)
        TestServer.waitFor(() -> {
            // Each check of the condition swipes up once more; it holds when all 13 rows are
            // loaded (13 + 4 = 17) and position 16, the footer, is on screen.
            swipe(ptr, 400, 50);
            return lv.getAdapter().getCount() == 17 && lv.getLastVisiblePosition() == 16;
        });
        // Position 14 is trace index 12, the oldest one, product 1.
        assertEquals("产品1", text(row(lv, 14), R.id.iut_name));

        // 下拉刷新重新读第 1 页
        server.addTrace(uid, new JSONObject().put("productName", "产品14").put("quarantine_id", "0000014"));
        TestServer.waitFor(() -> {
            swipe(ptr, 50, 400);
            // Refresh drops the loaded later pages: the count is back to 10 (6 + 4) and the new
            // trace is on top.
            return lv.getAdapter().getCount() == 10 && "产品14".equals(text(row(lv, 2), R.id.iut_name));
        });

        // 没有追溯信息的账户只有添加行, 它打开编辑页, 追溯码为 0000001
        login("13900700002", 0);
        ActivityMain empty = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // onCreate 的相机权限请求不算
        // With no traces the adapter holds only its 4 extra rows.
        final ListView lv2 = list(empty, 0);
        TestServer.waitFor(() -> {
            idle();
            // With no traces, position 2 is the add row; it is tapped until main has started a
            // screen.
            row(lv2, 2).performClick();
            return shadowOf(empty).peekNextStartedActivity() != null;
        });
        assertEquals(View.VISIBLE, row(lv2, 2).findViewById(R.id.iuta_ll_top).getVisibility());
        // An account without traces gets 0000001 as its first quarantine id.
        assertEquals("0000001", text(editor(empty), R.id.apf_tv_quarantine_id));
    }

    @Test
    public void deleteTraceFromPopupAfterConfirm() throws Exception {
        login("13900700003", 3);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        final ListView lv = list(main, 3);
        // Keeps the server id of the top trace, product 3, to check it is gone afterwards.
        String gone = trace(lv, 0).get_id();
        popup(lv, 0, R.id.dm_ll_del);
        confirm();
        // After the confirmed delete the list reloads with 2 rows.
        list(main, 2);
        assertNull(server.trace(gone));
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("产品2", text(row(lv, 2), R.id.iut_name));

        // 服务器上已被删掉的: 提示失败
        SendTraceinfo.delete(ComConstant.phoenix_url_traceinfos + "/" + trace(lv, 0).get_id());
        popup(lv, 0, R.id.dm_ll_del);
        confirm();
        TestServer.waitFor(() -> "删除失败!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newTraceFromAddRowIsSavedAndListed() throws Exception {
        login("13900700004", 0);
        // With current_quarantine at 41 the editor proposes 0000042, and the server must hold 42
        // after the submit.
        server.user("13900700004").put("current_quarantine", 41);
        ActivityController<ActivityMain> mc = Robolectric.buildActivity(ActivityMain.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // onCreate 的相机权限请求不算
        final ListView lv = list(mc.get(), 0);
        TestServer.waitFor(() -> {
            idle();
            row(lv, 2).performClick();
            return shadowOf(mc.get()).peekNextStartedActivity() != null;
        });
        ActivityProduct p = editor(mc.get());

        // 产品
        assertEquals("0000042", text(p, R.id.apf_tv_quarantine_id));
        type(p, R.id.apf_et_productName, "西红柿");
        type(p, R.id.apf_et_productType, "蔬菜");
        type(p, R.id.apf_et_productPeriod, "7天");
        type(p, R.id.apf_et_productWeight, "500克");
        type(p, R.id.apf_et_productSpec, "一级");
        // Months count from 0, so month 2 is March and the trace is saved with 2024-3-5.
        pick(p.findViewById(R.id.apf_tv_produceDate), 2024, 2, 5);
        // The address row opens ActivityMap; the test returns a StruTraceinfo with address and
        // coordinates as its result, and the editor copies them in.
        p.findViewById(R.id.apf_ll_address).performClick();
        Intent map = shadowOf(p).getNextStartedActivity();
        assertEquals(ActivityMap.class.getName(), map.getComponent().getClassName());
        StruTraceinfo place = new StruTraceinfo();
        place.setAddress("河北省保定市清苑区");
        place.setLatitude("38.76");
        place.setLongitude("115.49");
        shadowOf(p).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("StruTraceinfo", place));
        assertEquals("河北省保定市清苑区", text(p, R.id.apf_et_address));

        // 检验
        p.findViewById(R.id.fragment_tv_01).performClick();
        idle();
        type(p, R.id.apf_et_checkinfo, "农残检测");
        type(p, R.id.apf_et_detector, "王五");
        pick(p.findViewById(R.id.apf_tv_inspection_date), 2024, 2, 6);
        // Toggling the check result makes the server store OK.
        p.findViewById(R.id.apf_tb_checkResult).performClick();

        // 追溯记录: 加三条, 改名称和内容, 给第一条选日期, 删第三条
        p.findViewById(R.id.fragment_tv_02).performClick();
        idle();
        ListView records = (ListView) p.findViewById(R.id.listview);
        for (int i = 0; i < 3; i++) {
            // The last child of the record list adds a record when tapped; three taps give three
            // records.
            records.getChildAt(records.getChildCount() - 1).performClick();
            idle();
        }
        String[][] edits = {{"施肥", "有机肥"}, {"采摘", "人工"}};
        for (int i = 0; i < 2; i++) {
            for (int f = 0; f < 2; f++) {
                // f = 0 taps the name and f = 1 the value; each tap opens a text dialog whose
                // field is set and then confirmed.
                records.getChildAt(i).findViewById(f == 0 ? R.id.itr_tv_fieldzh : R.id.itr_tv_fieldvalue).performClick();
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ie_et_text)).setText(edits[i][f]);
                confirm();
            }
        }
        // The second row's date is read before the first row's date is picked, to prove that
        // picking leaves the other row alone.
        String dateOfSecond = text(records.getChildAt(1), R.id.itr_tv_recordDate);
        pick(records.getChildAt(0).findViewById(R.id.itr_tv_recordDate), 2024, 3, 1);
        // The right part of the third row deletes that record once confirmed.
        records.getChildAt(2).findViewById(R.id.itr_ll_right).performClick();
        confirm();
        // Three children remain: the two records plus the add row.
        assertEquals(3, records.getChildCount());
        assertEquals("2024-4-1", text(records.getChildAt(0), R.id.itr_tv_recordDate));
        assertEquals(dateOfSecond, text(records.getChildAt(1), R.id.itr_tv_recordDate));

        submit(p);
        // Restarting main reloads its list; lv still belongs to the same activity, so the helpers
        // can use it again.
        mc.stop().restart();
        list(mc.get(), 1);
        assertEquals("西红柿", text(row(lv, 2), R.id.iut_name));
        JSONObject t = server.trace(trace(lv, 0).get_id());
        assertEquals("0000042", t.getString("quarantine_id"));
        // Joining the fields with | checks them all in one assertion; 2024-3-5 is the date picked
        // as month 2.
        assertEquals("蔬菜|2024-3-5|7天|500克|一级|河北省保定市清苑区|38.76|115.49", t.getString("productType") + "|"
                + t.getString("produceDate") + "|" + t.getString("productPeriod") + "|" + t.getString("productWeight") + "|"
                + t.getString("productSpec") + "|" + t.getString("address") + "|" + t.getString("latitude") + "|" + t.getString("longitude"));
        JSONObject q = t.getJSONObject("quarantine_inf");
        assertEquals("农残检测|王五|2024-3-6|OK", q.getString("checkinfo") + "|" + q.getString("detector") + "|"
                + q.getString("inspection_date") + "|" + q.getString("checkResult"));
        JSONArray r = t.getJSONArray("trackRecords");
        assertEquals(2, r.length());
        assertEquals("施肥|有机肥|2024-4-1", r.getJSONObject(0).getString("fieldzh") + "|"
                + r.getJSONObject(0).getString("fieldvalue") + "|" + r.getJSONObject(0).getString("recordDate"));
        assertEquals("采摘|人工|" + dateOfSecond, r.getJSONObject(1).getString("fieldzh") + "|"
                + r.getJSONObject(1).getString("fieldvalue") + "|" + r.getJSONObject(1).getString("recordDate"));
        // Saving the trace raised the user's current_quarantine from 41 to 42.
        assertEquals(42, server.user("13900700004").getInt("current_quarantine"));
    }

    @Test
    public void editTraceIsPutAndAFailedSaveToasts() throws Exception {
        login("13900700005", 1);
        ActivityController<ActivityMain> mc = Robolectric.buildActivity(ActivityMain.class).setup();
        final ListView lv = list(mc.get(), 1);
        // The tag object is kept so that a reload can be detected later by identity.
        final StruTraceinfo old = trace(lv, 0);
        popup(lv, 0, R.id.dm_ll_edit);
        // the phone is turned first: the editor is built again and its pages restored
        ActivityProduct p = editing(mc.get()).recreate().get();
        assertEquals("产品1", text(p, R.id.apf_et_productName));
        assertEquals("0000001", text(p, R.id.apf_tv_quarantine_id));
        type(p, R.id.apf_et_productName, "产品1改");
        p.findViewById(R.id.apf_ll_address).performClick();
        StruTraceinfo place = new StruTraceinfo();
        place.setAddress("山东省济南市");
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("StruTraceinfo", place));
        assertEquals("山东省济南市", text(p, R.id.apf_et_address));
        submit(p);
        JSONObject t = server.trace(old.get_id());
        assertEquals("产品1改", t.getString("productName"));
        assertEquals("山东省济南市", t.getString("address"));
        // __v is 1 after this single save.
        assertEquals(1, t.getInt("__v"));
        mc.stop().restart();
        // A reload puts a new StruTraceinfo on the row, so the identity check sees the fresh data.
        TestServer.waitFor(() -> trace(lv, 0) != old);
        // One trace plus the four extra rows gives 5.
        assertEquals(5, lv.getAdapter().getCount());
        assertEquals("产品1改", text(row(lv, 2), R.id.iut_name));

        // 保存失败 (服务器上已没有这条): 提示, 页面不关
        popup(lv, 0, R.id.dm_ll_edit);
        ActivityProduct again = editor(mc.get());
        // Removing the trace on the server before the submit makes the save fail.
        SendTraceinfo.delete(ComConstant.phoenix_url_traceinfos + "/" + old.get_id());
        again.findViewById(R.id.title_bt_right).performClick();
        confirm();
        TestServer.waitFor(() -> "提交信息失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void copyTraceIsSavedAsNewTraceWithNextId() throws Exception {
        login("13900700006", 2);
        ActivityController<ActivityMain> mc = Robolectric.buildActivity(ActivityMain.class).setup();
        final ListView lv = list(mc.get(), 2);
        // Index 1 is the older trace, product 1 with quarantine id 0000001.
        String original = trace(lv, 1).get_id();
        popup(lv, 1, R.id.dm_ll_copy);
        ActivityProduct p = editor(mc.get());
        assertEquals("产品1", text(p, R.id.apf_et_productName));
        // The copy keeps the fields but gets the next quarantine id, 0000003 after 0000001 and
        // 0000002.
        assertEquals("0000003", text(p, R.id.apf_tv_quarantine_id));
        submit(p);
        mc.stop().restart();
        list(mc.get(), 3);
        // The copy is the newest trace, so it sits at index 0.
        StruTraceinfo copy = trace(lv, 0);
        assertNotEquals(original, copy.get_id());
        assertEquals("产品1", text(row(lv, 2), R.id.iut_name));
        assertEquals("0000003", server.trace(copy.get_id()).getString("quarantine_id"));
        // The trace that was copied keeps its own quarantine id.
        assertEquals("0000001", server.trace(original).getString("quarantine_id"));
    }
}
