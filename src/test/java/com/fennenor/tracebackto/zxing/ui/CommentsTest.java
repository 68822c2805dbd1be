/*
 * Follows a farmer from the main list to a trace's comment screen, checks that the comments appear
 * as a timeline in seeded order, and deletes one comment through a confirm dialog. The first
 * delete runs while the stored user id is one the server does not know, so it fails and the trace
 * keeps both comments. After the real id is restored, a second delete leaves the other comment and
 * the product name on the server, and the list drops to one row. Row lookup comes from
 * LogJobsTest's helpers.
 */
package com.fennenor.tracebackto.zxing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.fennenor.tracebackto.zxing.ui.LogJobsTest.text;
import static com.fennenor.tracebackto.zxing.ui.LogJobsTest.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.TestServer;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.ReadLogin;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /** Comments as a timeline; a tap opens the comment, 删除 saves the trace without it (also after a failed save). */
    @Test
    public void commentsTimelineAndDeleteRetriedAfterFailure() throws Exception {
        StubServer server = TestServer.get();
        String userId = server.addUser("13900820001", "pw1234", "farmer");
        ReadConfig.setUserId(userId);
        // Two comments seeded in order; the screen must list them in that order, with the second
        // at row index 1.
        String traceId = server.addTrace(userId, new JSONObject("{productName:'蜂蜜',quarantine_id:'0000002',"
                + "quarantine_inf:{},productImgs:[],comments:[{comment:'好吃',commentTime:'2024-05-01T12:00:00.000Z'},"
                + "{comment:'太贵',commentTime:'2024-05-02T12:00:00.000Z'}]}")).getString("_id");
        // 主页: 登录后点这条追溯的左半边 → 菜单 "评论"
        Map<String, String> form = new HashMap<String, String>();
        form.put("username", "13900820001");
        form.put("password", "pw1234");
        // Stores a real login token before the main screen starts, so that its first list load
        // already carries the token.
        ReadConfig.setToken(ReadLogin.readXmlFile(ComConstant.phoenix_url_logoin, form, "utf-8").getToken());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.listview)).getRefreshableView();
        // Waits for the first trace row to appear in the refreshable list before tapping its left
        // half.
        TestServer.waitFor(() -> list.findViewById(R.id.iut_ll_left) != null);
        list.findViewById(R.id.iut_ll_left).performClick();
        // mPopTop is the popup that the row tap opens; its dm_ll_chat item starts the comment
        // screen with the tapped trace as the StruTraceinfo extra.
        main.mPopTop.getContentView().findViewById(R.id.dm_ll_chat).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityCommentsNew.class.getName(), chat.getComponent().getClassName());
        assertEquals(traceId, ((StruTraceinfo) chat.getSerializableExtra("StruTraceinfo")).get_id());
        ActivityCommentsNew screen = Robolectric.buildActivity(ActivityCommentsNew.class, chat).setup().get();

        assertEquals("蜂蜜", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        List<View> rows = rows(screen);
        assertEquals(Arrays.asList("好吃", "太贵"), texts(rows, R.id.tvAcceptStation));
        // The time column turns the ISO timestamp into a date and time separated by a space; only
        // the date part is compared.
        assertTrue(text(rows.get(1), R.id.tvAcceptTime).startsWith("2024-05-02 "));
        // The second row's text is drawn in opaque grey, ARGB 0xff555555.
        assertEquals(0xff555555, ((TextView) rows.get(1).findViewById(R.id.tvAcceptStation)).getCurrentTextColor());

        // 服务器不认这个用户: 删除失败; 再删一次成功
        ReadConfig.setUserId("nobody");
        AlertDialog dialog = tapComment(rows.get(1));
        assertEquals("亲,是否要删除该评论?", ((TextView) dialog.findViewById(R.id.tvAcceptTitle)).getText().toString());
        assertEquals("太贵", ((TextView) dialog.findViewById(R.id.tvAcceptText)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> "删除信息失败!".equals(ShadowToast.getTextOfLatestToast()));
        // The failed delete leaves both comments on the server.
        assertEquals(2, server.trace(traceId).getJSONArray("comments").length());

        ReadConfig.setUserId(userId);
        // Rows are looked up again, since the list may have built new row views after the failed
        // attempt.
        tapComment(rows(screen).get(1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> server.trace(traceId).getJSONArray("comments").length() == 1);
        JSONArray left = server.trace(traceId).getJSONArray("comments");
        assertEquals("好吃", left.getJSONObject(0).getString("comment"));
        assertEquals("蜂蜜", server.trace(traceId).getString("productName"));
        // Waits until the screen's own list shows only the remaining comment.
        TestServer.waitFor(() -> texts(rows(screen), R.id.tvAcceptStation).equals(Arrays.asList("好吃")));
    }

    private static AlertDialog tapComment(View row) {
        row.findViewById(R.id.itl_ll_clicke).performClick();
        // Assumes the tap shows the dialog at once, with no waiting, and that it is an
        // AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<View> rows(ActivityCommentsNew a) {
        return LogJobsTest.rows(a, R.id.listview);
    }
}
