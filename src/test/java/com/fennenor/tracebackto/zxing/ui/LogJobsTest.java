/*
 * Robolectric tests of the production-log screen and its add/edit screen. setUp registers a user
 * under a fresh phone number and one trace with two production records on the TestServer server,
 * then opens ActivityProductLog with that trace. Each test drives ActivityProductLogAdd from the
 * intent the log screen started, passed through parcel() so extras cross as bytes. It then checks
 * the server's productionRecords and feeds the edit screen's result back to the log screen with
 * code 1001. openEntry stores the started intent in opened so that result can later be delivered
 * against the same request.
 */
package com.fennenor.tracebackto.zxing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.TestServer;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.UpdataImage;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // all timeline rows on screen
public class LogJobsTest {

    /**
     * Static, so it keeps counting across every test of this class in one JVM. Each setUp
     * therefore registers a phone number no earlier test used.
     */
    private static int phone = 0;
    private StubServer server;
    private String userId;
    private String traceId;
    private ActivityProductLog log;
    /**
     * Intent of the last edit screen started by openEntry. editEntry and deleteEntryAfterPreview
     * hand their result back against it.
     */
    private Intent opened;

    /** A user with one trace holding two log entries (the first with a picture and a place), its log screen open. */
    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // The counter is incremented before formatting and padded to five digits, so the first
        // setUp gives a number ending in 00001.
        userId = server.addUser(String.format("139008%05d", ++phone), "pw1234", "farmer");
        // Saves run under this user id. The add test swaps it to "nobody" to make one save fail,
        // then restores it.
        ReadConfig.setUserId(userId);
        // org.json accepts the unquoted keys and single quotes. The first record has one image on
        // the server and an adress; the second has no images and no adress key, which drives the
        // visibility checks in logShowsRecordsAsTimeline.
        traceId = server.addTrace(userId, new JSONObject("{productName:'苹果',quarantine_id:'0000001',quarantine_inf:{},"
                + "productImgs:[],productionRecords:[{fieldzh:'',fieldvalue:'播种',recordDate:'2024-03-01 08:00:00',"
                + "imgs:['" + server.url() + "/static/a.png'],adress:'田间一号'},"
                + "{fieldzh:'',fieldvalue:'施肥',recordDate:'2024-04-01 08:00:00',imgs:[]}]}")).getString("_id");
        // Built from the trace as the server now holds it, not from the JSON posted above.
        // toString and reparse give the screen its own JSONObject.
        StruTraceinfo trace = new StruTraceinfo(new JSONObject(server.trace(traceId).toString()));
        // setup() takes the activity through create, start and resume, so its list is filled
        // before the tests read rows.
        log = Robolectric.buildActivity(ActivityProductLog.class,
                new Intent().putExtra("StruTraceinfo", trace)).setup().get();
    }

    @Test
    public void logShowsRecordsAsTimeline() {
        List<View> rows = rows(log);
        // Rows come out in record order: the first record posted is the first row.
        assertEquals(Arrays.asList("播种", "施肥"), texts(rows, R.id.tvAcceptStation));
        assertEquals(Arrays.asList("2024-03-01 08:00:00", "2024-04-01 08:00:00"), texts(rows, R.id.tvAcceptTime));
        View first = rows.get(0), last = rows.get(1);
        assertEquals("田间一号", text(first, R.id.itl_tv_address));
        assertEquals(View.VISIBLE, first.findViewById(R.id.itl_tv_address).getVisibility());
        // The second record has no adress, so its address view is hidden, not left empty.
        assertEquals(View.GONE, last.findViewById(R.id.itl_tv_address).getVisibility());
        // The first row's text is drawn in 0xff999999 and the last row's in 0xff555555, so the two
        // ends of the timeline are coloured differently.
        assertEquals(0xff999999, ((TextView) first.findViewById(R.id.tvAcceptStation)).getCurrentTextColor());
        assertEquals(0xff555555, ((TextView) last.findViewById(R.id.tvAcceptStation)).getCurrentTextColor());
        // The connector above the first row and the connector below the last row are hidden, so
        // the line stops at both ends.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.tvTopLine).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.tvBottomLine).getVisibility());

        GridView pictures = (GridView) first.findViewById(R.id.itl_mgv);
        // One picture cell for the first record's one image URL, none for the second record's
        // empty imgs.
        assertEquals(1, pictures.getChildCount());
        assertEquals(0, ((GridView) last.findViewById(R.id.itl_mgv)).getChildCount());
        // Tapping a timeline picture opens it in an ImageDialogView, which must be the newest
        // dialog and showing.
        pictures.getChildAt(0).findViewById(R.id.ii_iv_image).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageDialogView);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addEntryWithPictureAndPlaceAndRetryAfterFailedSave() throws Exception {
        // A three-byte file uploaded straight through UpdataImage.postImageMD. The imgUrl read
        // from the static UpdataImage.result is later expected as the new record's first image.
        File f = File.createTempFile("log", ".png");
        Files.write(f.toPath(), new byte[] {1, 2, 3});
        assertTrue(UpdataImage.postImageMD(f, ComConstant.phoenix_url_imgupload, n -> { }));
        String imgUrl = new JSONObject(UpdataImage.result).getJSONObject("results").getString("imgUrl");

        log.findViewById(R.id.apfl_ll_bottom).performClick();
        // The bottom bar starts the add screen for a result with request code 1000 and Type "添加".
        // openEntry checks the same code with Type "修改".
        IntentForResult started = shadowOf(log).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        assertEquals("添加", started.intent.getStringExtra("Type"));
        ActivityProductLogAdd add = Robolectric.buildActivity(ActivityProductLogAdd.class, parcel(started.intent)).setup().get();
        // In add mode there is nothing to delete, so the delete button is gone.
        assertEquals(View.GONE, add.findViewById(R.id.apfla_btn_del).getVisibility());
        ((EditText) add.findViewById(R.id.apfla_et_text)).setText("浇水");

        // 图库: 加号 → ImageDialog → 点图片 → 选择
        GridView grid = (GridView) add.findViewById(R.id.apfla_gv_img);
        // Cell 0 of the image grid opens the add screen's mImageDialog. Its library grid fills
        // after a server read, hence the wait for two cells.
        grid.getChildAt(0).findViewById(R.id.ii_iv_image).performClick();
        GridView library = (GridView) add.mImageDialog.findViewById(R.id.di_gv_img);
        TestServer.waitFor(() -> library.getChildCount() == 2);
        // Tapping the picture selects it, and its edit area confirms the choice and closes the
        // dialog.
        library.getChildAt(0).findViewById(R.id.iid_iv_image).performClick();
        library.getChildAt(0).findViewById(R.id.iid_ll_edit).performClick();
        assertFalse(add.mImageDialog.isShowing());
        // Running the main looper lets the grid's refresh happen before its cells are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getChildCount());

        // 位置: 地图页 (911) 的结果
        add.findViewById(R.id.apfla_rl_address).performClick();
        // The address row starts ActivityMap with request code 911. The test answers it with a
        // StruTraceinfo, as the map screen would, and the address shows at once on the add screen.
        IntentForResult map = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(ActivityMap.class.getName(), map.intent.getComponent().getClassName());
        assertEquals(911, map.requestCode);
        StruTraceinfo place = new StruTraceinfo();
        place.setAddress("北京市海淀区");
        place.setLatitude("39.9");
        place.setLongitude("116.3");
        shadowOf(add).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("StruTraceinfo", place));
        assertEquals("北京市海淀区", text(add.getWindow().getDecorView(), R.id.apfla_tv_name));

        // 保存失败 (服务器不认这个用户), 再保存: 只加一条
        ReadConfig.setUserId("nobody");
        add.findViewById(R.id.title_bt_right).performClick();
        TestServer.waitFor(() -> "添加日志失败!".equals(ShadowToast.getTextOfLatestToast()));
        ReadConfig.setUserId(userId);
        add.findViewById(R.id.title_bt_right).performClick();
        TestServer.waitFor(add::isFinishing);
        assertEquals("添加日志成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(1001, shadowOf(add).getResultCode());

        JSONArray records = server.trace(traceId).getJSONArray("productionRecords");
        // Exactly three records means the failed save left nothing behind and the retry added only
        // one.
        assertEquals(3, records.length());
        JSONObject added = records.getJSONObject(2);
        assertEquals("浇水", added.getString("fieldvalue"));
        assertEquals(imgUrl, added.getJSONArray("imgs").getString(0));
        assertEquals("北京市海淀区", added.getString("adress"));
        // Latitude and longitude are stored as the same strings the map result carried.
        assertEquals("39.9", added.getString("latitude"));
        assertEquals("116.3", added.getString("longitude"));

        // Code 1001 with the parcelled result intent makes the log screen show the new entry
        // third, with its address and one picture.
        shadowOf(log).receiveResult(started.intent, 1001, parcel(shadowOf(add).getResultIntent()));
        List<View> rows = rows(log);
        assertEquals(Arrays.asList("播种", "施肥", "浇水"), texts(rows, R.id.tvAcceptStation));
        assertEquals("北京市海淀区", text(rows.get(2), R.id.itl_tv_address));
        assertEquals(1, ((GridView) rows.get(2).findViewById(R.id.itl_mgv)).getChildCount());
    }

    @Test
    public void editEntry() throws Exception {
        ActivityProductLogAdd edit = openEntry(0);
        assertEquals("播种", ((EditText) edit.findViewById(R.id.apfla_et_text)).getText().toString());
        assertEquals("田间一号", text(edit.getWindow().getDecorView(), R.id.apfla_tv_name));
        // Two cells for the first record: its one stored image and one more cell. The server copy
        // below still has exactly one image after the edit.
        assertEquals(2, ((GridView) edit.findViewById(R.id.apfla_gv_img)).getChildCount());
        ((EditText) edit.findViewById(R.id.apfla_et_text)).setText("播种, 行距30cm");
        edit.findViewById(R.id.title_bt_right).performClick();
        TestServer.waitFor(edit::isFinishing);
        assertEquals("修改日志成功!", ShadowToast.getTextOfLatestToast());

        JSONArray records = server.trace(traceId).getJSONArray("productionRecords");
        // An edit replaces a record in place: the count stays two, only fieldvalue changes, and
        // the second record is untouched.
        assertEquals(2, records.length());
        assertEquals("播种, 行距30cm", records.getJSONObject(0).getString("fieldvalue"));
        assertEquals("田间一号", records.getJSONObject(0).getString("adress"));
        assertEquals(1, records.getJSONObject(0).getJSONArray("imgs").length());
        assertEquals("施肥", records.getJSONObject(1).getString("fieldvalue"));

        // Delivered against opened, the intent of the screen this test opened, so the log screen
        // reloads with the edited text.
        shadowOf(log).receiveResult(opened, 1001, parcel(shadowOf(edit).getResultIntent()));
        assertEquals(Arrays.asList("播种, 行距30cm", "施肥"), texts(rows(log), R.id.tvAcceptStation));
    }

    @Test
    public void deleteEntryAfterPreview() throws Exception {
        ActivityProductLogAdd edit = openEntry(0);
        edit.findViewById(R.id.apfla_btn_del).performClick();
        // The confirmation dialog shows the entry with the same view ids as a timeline row, so its
        // text and address can be read out of the dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲,确认要删除吗？", shadowOf(dialog).getTitle());
        assertEquals("播种", ((TextView) dialog.findViewById(R.id.tvAcceptStation)).getText().toString());
        assertEquals("田间一号", ((TextView) dialog.findViewById(R.id.itl_tv_address)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(edit::isFinishing);
        assertEquals("删除日志成功!", ShadowToast.getTextOfLatestToast());

        JSONArray records = server.trace(traceId).getJSONArray("productionRecords");
        // Deleting record 0 leaves only the second record, and the log screen's reload shows only
        // that one.
        assertEquals(1, records.length());
        assertEquals("施肥", records.getJSONObject(0).getString("fieldvalue"));
        shadowOf(log).receiveResult(opened, 1001, parcel(shadowOf(edit).getResultIntent()));
        assertEquals(Arrays.asList("施肥"), texts(rows(log), R.id.tvAcceptStation));
    }

    /** Taps a timeline row → edit screen (request 1000, Type 修改), opened as Android would (extras parcelled). */
    private ActivityProductLogAdd openEntry(int i) {
        // itl_ll_clicke is the part of a row that opens the entry, as opposed to its pictures.
        rows(log).get(i).findViewById(R.id.itl_ll_clicke).performClick();
        IntentForResult started = shadowOf(log).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        assertEquals("修改", started.intent.getStringExtra("Type"));
        // Kept in the field so the test can later return this screen's result to the log screen.
        opened = started.intent;
        // Built from a parcelled copy, so the edit screen cannot share objects with the log
        // screen.
        return Robolectric.buildActivity(ActivityProductLogAdd.class, parcel(started.intent)).setup().get();
    }

    /** The timeline rows shown now (the list's own header and footer left out). */
    private static List<View> rows(Activity a) {
        return rows(a, R.id.rvTrace);
    }

    /** The timeline rows of the list with that id (shared with CommentsTest). */
    static List<View> rows(Activity a, int listId) {
        // The main looper is run first so list updates still pending are laid out before children
        // are read. Only children on screen count, which is why the class asks for a tall screen.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Only timeline rows contain tvAcceptStation; the pull-to-refresh header and footer do
            // not, so they are skipped.
            if (lv.getChildAt(i).findViewById(R.id.tvAcceptStation) != null) {
                rows.add(lv.getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * Values are returned in the same order as the rows, so they can be compared with a list in
     * timeline order.
     */
    static List<String> texts(List<View> rows, int id) {
        List<String> l = new ArrayList<String>();
        for (View r : rows) {
            l.add(text(r, id));
        }
        return l;
    }

    /**
     * The cast throws if the view with that id is missing or is not a TextView.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Extras pass between activities as bytes, so each screen holds its own copy of the trace. */
    private static Intent parcel(Intent in) {
        // The intent is written into a Parcel and read back as a new Intent. That is the round
        // trip an Android activity start makes.
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        // The position is reset to 0, because after writing it sits at the end and
        // createFromParcel would read nothing.
        p.setDataPosition(0);
        Intent out = Intent.CREATOR.createFromParcel(p);
        // recycle returns the Parcel to the pool once the copy is made. out does not depend on it.
        p.recycle();
        return out;
    }
}
