/*
 * Runs the weather and vegetable-price activities under Robolectric against the local test server
 * and checks that their views match the server's JSON. Each test starts an activity with an
 * Address extra and blocks in TestServer.waitFor until the asynchronous load has filled the views.
 * It then compares view text with values that weather() fetches separately from the same server.
 * pick() drives the title button's two popups, the province list and then the city list, after
 * which the tests check the title, the saved preference and what happens when a region has no
 * data. setUp sets the city and province held by ReadConfig to empty before each test.
 */
package com.fennenor.tracebackto.zxing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.TestServer;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.ui.hq.ActivityPrice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WeatherPriceTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        ReadConfig.setCity("");
        ReadConfig.setShengFen("");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * id must name a TextView at or under v; a missing id gives null and a NullPointerException,
     * and any other view type fails the cast.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searching from the decor view finds ids anywhere in the activity's window.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Taps the title's picker: the province at pro, then the city at city (rows of the shipped database). */
    private static void pick(Activity a, int pro, int city) {
        // The click opens the province popup, and clicking a province replaces it with a city
        // popup, so the loop fetches the latest popup again before each click.
        a.findViewById(R.id.title_right).performClick();
        for (int pos : new int[] {pro, city}) {
            ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.cga_listview);
            // No row view is passed; position and id are both the row index.
            lv.performItemClick(null, pos, pos);
        }
    }

    private static JSONObject weather(String city) throws Exception {
        // The base URL comes from the tracebackto.server system property, so this reads the same
        // service the activity uses; the city is URL-encoded here.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("tracebackto.server")
                + "/telematics/v3/weather?location=" + URLEncoder.encode(city, "UTF-8")).openConnection();
        // With the \A delimiter, Scanner.next() returns the whole response body as one token; only
        // the first entry of results is kept.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next())
                .getJSONArray("results").getJSONObject(0);
    }

    @Test
    public void weatherOfTheUsersCityAndOfAPickedCity() throws Exception {
        Activity a = Robolectric.buildActivity(ActivityWeather.class,
                new Intent().putExtra("Address", "河北省石家庄市长安区")).setup().get();
        // The Address extra 河北省石家庄市长安区 has to come out as the bare city 石家庄, both in the header
        // and on the title button.
        TestServer.waitFor(() -> "石家庄".equals(text(a, R.id.main_w_city_tv)));
        assertEquals("石家庄", text(a, R.id.title_right));
        JSONObject w = weather("石家庄");
        JSONArray days = w.getJSONArray("weather_data");
        // The first day's date carries the current temperature after a full-width colon; for a
        // value such as 今天 (实时：-3℃) the regex keeps -3, which the view must show as -3°.
        String now = days.getJSONObject(0).getString("date").replaceAll(".*：(-?\\d+)℃.*", "$1");
        assertEquals(now + "°", text(a, R.id.main_w_temp_tv));
        assertEquals(days.getJSONObject(1).getString("date"), text(a, R.id.main_w_left_week_rel_tv2));
        assertEquals(days.getJSONObject(3).getString("temperature"), text(a, R.id.main_w_right_week_rel_tv4));
        // The index array needs at least six entries; the first feeds the t_1 title and the sixth
        // feeds the p_6 text.
        JSONObject first = w.getJSONArray("index").getJSONObject(0), sixth = w.getJSONArray("index").getJSONObject(5);
        assertEquals(first.getString("title"), text(a, R.id.cgw_text_view_t_1));
        assertEquals(sixth.getString("zs"), text(a, R.id.cgw_text_view_p_6));

        // The first index icon opens a popup whose title joins tipt and zs with a colon and whose
        // body is des.
        a.findViewById(R.id.cgw_image_view_i_1).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(first.getString("tipt") + ":" + first.getString("zs"), text(popup, R.id.cgw_popu_window_tv_title));
        assertEquals(first.getString("des"), text(popup, R.id.weather_popu_window_tv));

        pick(a, 3, 0); // 山东 → 济南
        TestServer.waitFor(() -> "济南".equals(text(a, R.id.main_w_city_tv)));
        assertEquals("济南", text(a, R.id.title_right));
        // The picked city is saved under the key City in the config preferences.
        assertEquals("济南", a.getSharedPreferences("config", Context.MODE_PRIVATE).getString("City", ""));

        pick(a, 2, 1); // 河北 → 唐山: the service knows no such city
        TestServer.waitFor(() -> "未找到城市:唐山".equals(ShadowToast.getTextOfLatestToast()));
        // The failed lookup only raises a toast, and the previous city 济南 stays on screen.
        assertEquals("济南", text(a, R.id.main_w_city_tv));
    }

    @Test
    public void pricesOfTheUsersProvinceAndOfAPickedCity() throws Exception {
        Activity a = Robolectric.buildActivity(ActivityPrice.class,
                new Intent().putExtra("Address", "山东省济南市历下区")).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.listview);
        // Five rows: row 0 is the column header, so four prices follow.
        TestServer.waitFor(() -> lv.getAdapter().getCount() == 5);
        // Unlike the weather screen, the title shows the province taken from the address, not the
        // city.
        assertEquals("山东", text(a, R.id.title_right));
        // getView with a null convertView builds a fresh row, so rows can be read without the
        // ListView being laid out.
        View head = lv.getAdapter().getView(0, null, lv), row = lv.getAdapter().getView(2, null, lv);
        assertEquals("蔬菜名称" + "价格(元)", text(head, R.id.ip_tv_01) + text(head, R.id.ip_tv_02));
        assertEquals("大蒜" + "6.20", text(row, R.id.ip_tv_01) + text(row, R.id.ip_tv_02));

        pick(a, 2, 0); // 河北 → 石家庄
        TestServer.waitFor(() -> "大葱".equals(text(lv.getAdapter().getView(4, null, lv), R.id.ip_tv_01)));
        assertEquals("石家庄", text(a, R.id.title_right));
        // The price screen stores the picked name under ShengFen, even when it is a city such as
        // 石家庄.
        assertEquals("石家庄", a.getSharedPreferences("config", Context.MODE_PRIVATE).getString("ShengFen", ""));
    }

    @Test
    public void aRegionWithoutPricesFallsBackUpItsPathThenStops() throws Exception {
        Activity a = Robolectric.buildActivity(ActivityPrice.class,
                new Intent().putExtra("Address", "山东省青岛市")).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.listview);
        // The first load must finish before picking, or its result could overwrite the fallback
        // checked below.
        TestServer.waitFor(() -> lv.getAdapter().getCount() == 5);

        pick(a, 2, 1); // 河北 → 唐山 has no prices: 河北's are shown
        // Row 3 reading 芹菜 marks 河北's list as loaded; the toast names the city that failed, and
        // the title switches to the province whose prices are shown.
        TestServer.waitFor(() -> "芹菜".equals(text(lv.getAdapter().getView(3, null, lv), R.id.ip_tv_01)));
        assertTrue(ShadowToast.showedToast("获取唐山蔬菜行情失败"));
        assertEquals("河北", text(a, R.id.title_right));

        pick(a, 5, 0); // 广东 → 广州: neither has prices, and nothing is left to fall back to
        TestServer.waitFor(() -> ShadowToast.showedToast("获取广东蔬菜行情失败"));
        // The toast count is taken once the province has failed, and the main looper is then idled
        // ten times over about half a second; an unchanged count shows that no further fallback or
        // retry ran.
        int toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Only the header row is left, and the title keeps the failed province.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("广东", text(a, R.id.title_right));
    }
}
