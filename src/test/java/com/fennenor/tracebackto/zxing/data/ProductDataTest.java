/*
 * Tests the product calls: the template list, the user's product list, a product's public page,
 * and activating a scanned code for a product. Activation must succeed once and raise the
 * product's qrcodeCount by one. It must then fail with 409 for the same code and with 404 for an
 * unknown product id. Static response fields on SendData and ReadProductList hold the status of
 * the last call.
 */
package com.fennenor.tracebackto.zxing.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennenor.tracebackto.zxing.TestServer;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.IOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ProductDataTest {

    @Test
    public void productsTemplatesAndActivation() throws Exception {
        TestServer.get();
        // The path segments /1/50 request page 1 with up to 50 entries. The server provides
        // exactly two templates.
        StruProductList templates = ReadProductList.readXmlFile(ComConstant.phoenix_url_templatelist + "/1/50");
        assertEquals(2, templates.data.size());
        assertEquals("蔬菜追溯模板", templates.data.get(1).name);

        // ProductFragment "我的产品"
        StruProductList mine = ReadProductList.readXmlFile(ComConstant.phoenix_url_productlist);
        assertEquals("ok", mine.message);
        StruProduct p = mine.data.get(0);
        assertTrue(p.image.startsWith("http"));
        // The page URL is built from the product's formId and dataId, and the returned HTML must
        // contain the product's name.
        String page = ComConstant.phoenix_url_product + "/" + p.formId + "/" + p.dataId;
        assertTrue(new String(IOUtils.read(new URL(page).openStream()), "UTF-8").contains(p.name));

        // CaptureActivity activates a scanned code for the product
        String active = ComConstant.phoenix_url_product + "/active?qrcode=QR0030002&id=";
        assertTrue(SendData.ClickXmlSend(active + p.id));
        // qrcodeCount is a string, so it is parsed and incremented for comparison; for example "3"
        // gives an expected "4".
        int count = Integer.parseInt(p.qrcodeCount) + 1;
        assertEquals(String.valueOf(count), ReadProductList.readXmlFile(ComConstant.phoenix_url_productlist).data.get(0).qrcodeCount);
        assertFalse(SendData.ClickXmlSend(active + p.id)); // a code activates once
        assertEquals(409, SendData.response);
        assertFalse(SendData.ClickXmlSend(active + "none"));
        assertEquals(404, SendData.response);

        // An unknown product path makes readXmlFile return null and leaves 404 in the static
        // response.
        assertNull(ReadProductList.readXmlFile(ComConstant.phoenix_url_product + "/none"));
        assertEquals(404, ReadProductList.response);
    }
}
