/*
 * Tests image upload, listing and deletion in one sequence against the shared server. A 5000-byte
 * temp file is uploaded with a progress listener and downloaded again from its returned URL for a
 * byte-for-byte check. The test then lists the images, deletes one twice, and checks that an
 * upload to a wrong URL fails with 404. The user id is set in ReadConfig first, and since the user
 * is new the list is expected to hold only this upload.
 */
package com.fennenor.tracebackto.zxing.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennenor.tracebackto.zxing.TestServer;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.CustomMultipartEntity;
import com.fennenor.tracebackto.zxing.com.IOUtils;
import com.fennenor.tracebackto.zxing.com.UpdataImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageDataTest {

    @Test
    public void uploadListAndDeleteImages() throws Exception {
        StubServer server = TestServer.get();
        ReadConfig.setUserId(server.addUser("13900300005", "pw0005", "farmer"));
        File f = File.createTempFile("srvtest", ".jpg");
        byte[] bytes = new byte[5000];
        // The bytes cycle through 0 to 255 and wrap, since (byte) 256 is 0. Because the content is
        // not uniform, a truncated or reordered download fails the array comparison.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(f.toPath(), bytes);
        // A one-element array lets the anonymous listener record the last count it was given.
        final long[] sent = {0};
        CustomMultipartEntity.ProgressListener progress = new CustomMultipartEntity.ProgressListener() {
            public void transferred(long num) {
                sent[0] = num;
            }
        };
        assertTrue(UpdataImage.postImageMD(f, ComConstant.phoenix_url_imgupload, progress));
        // The last count reported covers the whole multipart body, which is larger than the 5000
        // file bytes alone.
        assertTrue(sent[0] > bytes.length);
        StruImageUpdate up = new StruImageUpdate();
        // The static UpdataImage.result holds the raw response text of the last upload, and it is
        // parsed here for the image id and URL.
        up.setJsonStr(UpdataImage.result);
        assertArrayEquals(bytes, IOUtils.read(new URL(up.getImgUrl()).openStream()));

        StruImageResultGet list = ReadImagesGet.get(ComConstant.phoenix_url_imgmng);
        assertEquals(1, list.results.size());
        assertEquals(up.get_id(), list.results.get(0).get_id());

        StruImagePostDel del = new StruImagePostDel();
        del.img_id = up.get_id();
        StruImageResultDel gone = ReadImagesGet.delete(ComConstant.phoenix_url_imgdel, del);
        assertEquals(200, gone.response);
        assertEquals(up.getImgUrl(), gone.results.getImgUrl());
        // After the delete, the list's results come back null rather than as an empty list.
        assertNull(ReadImagesGet.get(ComConstant.phoenix_url_imgmng).results);
        // A second delete of the same id gets 404 and null results.
        StruImageResultDel again = ReadImagesGet.delete(ComConstant.phoenix_url_imgdel, del);
        assertEquals(404, again.response);
        assertNull(again.results);

        // A failed upload returns false, and the static resultCode keeps the server's status.
        assertFalse(UpdataImage.postImageMD(f, ComConstant.phoenix_url_imgupload + "x", progress));
        assertEquals(404, UpdataImage.resultCode);
    }
}
