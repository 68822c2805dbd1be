/*
 * Exercises Cga_TextView's picker in a bare Robolectric activity with the province and city lists
 * from the shipped database. A click opens a popup of provinces, and picking one opens a second
 * popup with that province's cities. Picking a city calls the registered Cga_CallBackListen and
 * closes both popups. The helpers read the popup Robolectric recorded last and the items of its
 * cga_listview, so each step looks the popup up again.
 */
package com.gk.lbc.address.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gk.lbc.address.R;
import com.gk.lbc.address.utils.Cga_CallBackListen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Cga_TextViewTest {

    /**
     * Returns the most recently shown popup, so it must be called after the click that opens the
     * wanted one.
     */
    private static PopupWindow latest() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static ListView list(PopupWindow popup) {
        return (ListView) popup.getContentView().findViewById(R.id.cga_listview);
    }

    private static List<String> items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The cast requires the adapter's items to be String names.
            names.add((String) adapter.getItem(i));
        }
        return names;
    }

    @Test
    public void picksAProvinceThenACityFromTheShippedDatabase() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Cga_TextView view = new Cga_TextView(activity);
        activity.setContentView(view);
        final List<String> picked = new ArrayList<String>();
        view.setOnClickListenerForButtom(new Cga_CallBackListen() {
            @Override
            public void request(String org1, String org2) {
                picked.add(org1);
                picked.add(org2);
            }
        });

        view.performClick();
        PopupWindow provinces = latest();
        // Provinces come in database order; index 2 is 河北, whose cities follow.
        assertEquals(Arrays.asList("北京", "天津", "河北", "山东", "上海", "广东"), items(list(provinces)));
        list(provinces).performItemClick(null, 2, 2);
        PopupWindow cities = latest();
        assertEquals(Arrays.asList("石家庄", "唐山", "保定", "石家庄.正定"), items(list(cities)));

        list(cities).performItemClick(null, 3, 3);
        // The first argument joins province and city with a space; the second is the part of the
        // city after the dot, so 石家庄.正定 gives 正定.
        assertEquals(Arrays.asList("河北 石家庄.正定", "正定"), picked);
        assertFalse(cities.isShowing());
        assertFalse(provinces.isShowing());
    }
}
