/*
 * Tests trace records through the app's data classes against the shared server. The tests create a
 * trace by POST and replace it by PUT, which is also how a comment is removed. They page the
 * user's traces six at a time and delete traces. They parse traces that lack optional parts, count
 * scans of public pages, relate QR codes once, and check the whitelist. Server state persists
 * across tests, so each test adds its own users and sets ReadConfig's user id before making calls
 * as that user.
 */
package com.fennenor.tracebackto.zxing.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennenor.tracebackto.zxing.TestServer;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.IOUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TraceDataTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
    }

    private static String page(int n) {
        // The query string holds a single page parameter whose value is JSON. For n = 2 that value
        // is {"current":2,"limit":6}.
        return ReadUtil.getRequestData(Collections.singletonMap("page", "{\"current\":" + n + ",\"limit\":6}"), "utf-8").toString();
    }

    /** A trace's public page (what its QR code opens); the server counts each fetch as a scan. */
    private String fetch(String key) throws Exception {
        // key can be a trace _id or a related code's key, as the QR test below uses it.
        return new String(IOUtils.read(new URL(server.url() + "/trace/" + key).openStream()), "UTF-8");
    }

    @Test
    public void tracesCreatedReplacedPagedAndDeleted() throws Exception {
        String uid = server.addUser("13900300001", "pw0001", "farmer");
        // A trace owned by another user is added so the paging checks can show that only this
        // user's traces come back.
        server.addTrace(server.addUser("13900300002", "pw0002", "farmer"), new JSONObject().put("productName", "别人的"));
        ReadConfig.setUserId(uid);
        String url = ComConstant.phoenix_url_traceinfos;

        // ActivityProduct: a new trace (_id "") is POSTed
        StruTraceinfo t = new StruTraceinfo();
        t.setProductName("白菜");
        t.setQuarantine_id("0000005");
        t.setQuarantine_inf(new StruQuarantineInf());
        StruRecord rec = new StruRecord();
        rec.setFieldzh("施肥");
        t.getTrackRecords().add(rec);
        t.setComments(new ArrayList<StruComment>(Collections.singletonList(new StruComment(new JSONObject().put("comment", "好吃")))));
        // The reply carries server-assigned ids for the trace itself, its quarantine info, each
        // track record and each comment.
        StruTraceinfo made = SendTraceinfo.readXmlFile(url, t, "POST");
        assertFalse(made.get_id().isEmpty());
        assertEquals(uid, made.getUserID());
        assertFalse(made.getQuarantine_inf().get_id().isEmpty());
        assertFalse(made.getTrackRecords().get(0).get_id().isEmpty());
        assertFalse(made.getComments().get(0).get_id().isEmpty());
        // The server stores the numeric value of quarantine_id "0000005", which is 5, as the
        // user's current_quarantine.
        assertEquals(5, server.user("13900300001").getInt("current_quarantine"));

        // ActivityCommentsNew: a comment is deleted by a PUT of the whole trace
        made.delComment(made.getComments().get(0));
        made.setProductName("大白菜");
        // The whole trace is sent. The comment removed locally ends up as an empty array on the
        // server, while the parsed reply has null comments.
        StruTraceinfo put = SendTraceinfo.readXmlFile(url + "/" + made.get_id(), made, "PUT");
        assertEquals("大白菜", put.getProductName());
        assertNull(put.getComments());
        assertEquals(0, server.trace(made.get_id()).getJSONArray("comments").length());

        // ActivityMain: pages of six, newest first, only this user's traces
        for (int i = 0; i < 7; i++) {
            // With these seven traces the user owns eight. Page one holds six and page two holds
            // two, giving a pageCount of 2. Newest first puts the oldest trace, the renamed one,
            // last on page two at index 1.
            server.addTrace(uid, new JSONObject().put("productName", "菜" + i));
        }
        StruTraceinfosGet p1 = ReadTraceinfosGet.readXmlFile(url + "?" + page(1));
        assertEquals(6, p1.getResults().size());
        assertEquals(2, p1.getPage().getPageCount());
        StruTraceinfosGet p2 = ReadTraceinfosGet.readXmlFile(url + "?" + page(2));
        assertEquals(2, p2.getResults().size());
        assertEquals("大白菜", p2.getResults().get(1).getProductName());
        assertEquals(uid, p2.getResults().get(0).getUserID());
        // An unknown path gives a 404 with a null page object.
        StruTraceinfosGet bad = ReadTraceinfosGet.readXmlFile(url + "/none?" + page(1));
        assertEquals(404, bad.getResponse());
        assertNull(bad.getPage());

        // Delete returns the removed trace. A repeat delete gets 404, and a PUT to the deleted id
        // returns null.
        StruTraceinfoResults del = SendTraceinfo.delete(url + "/" + made.get_id());
        assertEquals(200, del.getResponse());
        assertEquals(made.get_id(), del.results.get_id());
        assertNull(server.trace(made.get_id()));
        assertEquals(404, SendTraceinfo.delete(url + "/" + made.get_id()).getResponse());
        assertNull(SendTraceinfo.readXmlFile(url + "/" + made.get_id(), made, "PUT"));
    }

    @Test
    public void traceAndRecordWithoutPhotosOrInspectionKeepTheirOtherFields() throws Exception {
        // The JSON has no quarantine_inf or productImgs, so those getters return null while the
        // other fields still parse.
        StruTraceinfo t = new StruTraceinfo(new JSONObject().put("productName", "白菜").put("productType", "蔬菜")
                .put("address", "济南").put("userID", "u1"));
        assertNull(t.getQuarantine_inf());
        assertNull(t.getProductImgs());
        assertEquals("蔬菜", t.getProductType());
        assertEquals("济南", t.getAddress());
        assertEquals("u1", t.getUserID());
        // The record's JSON uses the key adress, and getAddress returns its value.
        StruProductionRecord r = new StruProductionRecord(new JSONObject().put("fieldzh", "施肥").put("longitude", "117.1")
                .put("latitude", "36.6").put("adress", "田里"));
        assertNull(r.getImgs());
        assertEquals("117.1", r.getLongitude());
        assertEquals("田里", r.getAddress());
    }

    @Test
    public void scansCountedFromPublicPages() throws Exception {
        String uid = server.addUser("13900300003", "pw0003", "farmer");
        ReadConfig.setUserId(uid);
        String a = server.addTrace(uid, new JSONObject().put("productName", "西红柿").put("quarantine_id", "0000001")).getString("_id");
        String b = server.addTrace(uid, new JSONObject().put("productName", "黄瓜").put("quarantine_id", "0000002")).getString("_id");
        assertTrue(fetch(a).contains("西红柿"));
        // Trace a is fetched twice and trace b once, so a's totals are 2 and the overall count is
        // 3.
        fetch(a);
        fetch(b);

        assertEquals("2", GetActives.readXmlFile(ComConstant.phoenix_url_activesOfProduct + "?id=0000001", false).getTotals());
        assertEquals("0", GetActives.readXmlFile(ComConstant.phoenix_url_activesOfProduct + "?id=0000009", false).getTotals());
        // The true flag asks for per-day sums: one entry dated today with a total of 2.
        StruActivesResult days = GetActives.readXmlFile(ComConstant.phoenix_url_activesSumms + "?id=0000001", true);
        assertEquals(1, days.timeSums.size());
        assertEquals(LocalDate.now().toString(), days.timeSums.get(0).time);
        assertEquals(2, days.timeSums.get(0).getTotalsInt());

        StruSummByProductResult byProduct = GetSummByProduct.readXmlFile(ComConstant.phoenix_url_summByProduct, true);
        assertEquals(2, byProduct.timeSums.size());
        assertEquals("西红柿", byProduct.timeSums.get(1).getName());
        assertEquals("3", byProduct.getTotalsCount());
    }

    @Test
    public void qrcodeRelatedOnceAndWhitelist() throws Exception {
        String uid = server.addUser("13900300004", "pw0004", "farmer");
        ReadConfig.setUserId(uid);
        server.addTrace(uid, new JSONObject().put("productName", "苹果").put("quarantine_id", "0000001"));
        // CaptureActivity: the scanned text and the trace's quarantine_id
        Map<String, String> params = new HashMap<String, String>();
        // The code is sent as a full URL. The later fetch by its bare last segment opens the
        // trace, showing that the server related that key.
        params.put("qrcode", "http://example.com/q/QR0030001");
        params.put("quarantine_id", "0000001");
        StruQrcodeResult ok = ReadQrcodeAdd.readXmlFile(ComConstant.phoenix_url_qrcodes, params, "utf-8");
        assertTrue(ok.related);
        assertEquals("0000001", ok.info.getQuarantine_id());
        assertTrue(fetch("QR0030001").contains("苹果"));
        // Relating the same code again is refused with an error text, and its info still shows the
        // owning user.
        StruQrcodeResult again = ReadQrcodeAdd.readXmlFile(ComConstant.phoenix_url_qrcodes, params, "utf-8");
        assertFalse(again.related);
        assertEquals("二维码已关联", again.err);
        assertEquals(uid, again.info.getUsrid());
        params.put("qrcode", "QR0039999");
        StruQrcodeResult unknown = ReadQrcodeAdd.readXmlFile(ComConstant.phoenix_url_qrcodes, params, "utf-8");
        assertEquals(404, unknown.respose);
        assertEquals("二维码不存在", unknown.err);

        // isOK is true only when both the phone and the company match an entry. A phone without an
        // entry still gets a 200 response, but isOK is false for it.
        StruWhites w = ReadWhitesGet.readXmlFile(ComConstant.phoenix_url_whites + "/13900000000");
        assertTrue(w.isOK("13900000000", "C002"));
        assertFalse(w.isOK("13900000000", "C001"));
        StruWhites none = ReadWhitesGet.readXmlFile(ComConstant.phoenix_url_whites + "/13900300004");
        assertEquals(200, none.getResponse());
        assertFalse(none.isOK("13900300004", ""));
    }
}
