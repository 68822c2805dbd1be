/*
 * Calls ReadPrice.readJson directly on the test server's price URL: a known area must yield
 * exactly its own four prices, while an unknown area or an unserved path must return a result
 * whose isOk is false rather than throw.
 */
package com.fennenor.tracebackto.zxing.ui.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennenor.tracebackto.zxing.TestServer;
import com.fennenor.tracebackto.zxing.com.ComConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceDataTest {

    @Test
    public void pricesOfTheAskedAreaOnly() throws Exception {
        TestServer.get();
        // FragmentPrice appends the area unencoded
        StruPriceGet shi = ReadPrice.readJson(ComConstant.URL_Price + "?area=石家庄市&type=sc");
        assertTrue(shi.isOk);
        assertEquals(4, shi.results.size());
        assertEquals("0.95", shi.results.get(0).getPrice());

        // An unknown area gives results null, not an empty list, so callers must check isOk before
        // reading results.
        StruPriceGet none = ReadPrice.readJson(ComConstant.URL_Price + "?area=火星&type=sc");
        assertFalse(none.isOk);
        assertNull(none.results);
        assertFalse(ReadPrice.readJson(ComConstant.URL_Price + "x?area=北京").isOk);
    }
}
