/*
 * Exercises the trace editor's image library dialog with real bitmaps: taking or picking a
 * picture, cropping it, uploading it with progress, selecting it into the product or check-image
 * grid, viewing it large, saving the trace, and deleting library images after a confirmation.
 * Camera, gallery and crop apps are answered through Robolectric's started-for-result intents, and
 * the test writes the cropped JPEG to the zoom path itself. Library contents are read back from
 * the image endpoint to learn the uploaded URLs and ids, which are then expected in the saved
 * trace.
 */
package com.fennenor.tracebackto.zxing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.TestServer;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.com.SaveBitmap;
import com.fennenor.tracebackto.zxing.com.UpdataImage;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.ReadImagesGet;
import com.fennenor.tracebackto.zxing.data.StruImage;
import com.fennenor.tracebackto.zxing.data.StruImagePostDel;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pictures to crop, upload and show
public class ImageLibraryTest {

    private StubServer server;
    /**
     * Editor under test, set by editor(); the helpers read its mImageDialog, so editor() must run
     * before them.
     */
    private ActivityProduct p;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
    }

    /** A new trace open in the editor, as the main screen's add row opens it. */
    private void editor(String phone) throws Exception {
        ReadConfig.setUserId(server.addUser(phone, "pw1234", "farmer"));
        StruTraceinfo t = new StruTraceinfo();
        t.setQuarantine_id("0000001");
        // The new trace has only a quarantine id, so the editor opens as it does for the main
        // screen's add row.
        p = Robolectric.buildActivity(ActivityProduct.class, new Intent().putExtra("StruTraceinfo", t)).setup().get();
    }

    private static void idle() {
        // Runs work posted to the main looper during the next 300 ms, such as dialog dismissals
        // and grid refreshes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static List<StruImage> library() {
        return ReadImagesGet.get(ComConstant.phoenix_url_imgmng).results;
    }

    /** Taps an image grid's add tile and waits for the library dialog to show this many tiles. */
    private GridView open(GridView grid, int tiles) throws Exception {
        // The add tile is always the grid's last child.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.ii_iv_image).performClick();
        final GridView lib = (GridView) p.mImageDialog.findViewById(R.id.di_gv_img);
        // the library's own first load (an empty one looks the same as none)
        TestServer.waitFor(() -> ReflectionHelpers.getField(p.mImageDialog, "mStruImageResult") != null
                && lib.getChildCount() == tiles);
        return lib;
    }

    /** Taps a library tile, then its left ("拍照"/"选择") or right ("相册"/"删除") button. */
    private static void tap(GridView lib, int i, boolean left, String label) {
        View tile = lib.getChildAt(i);
        tile.findViewById(R.id.iid_iv_image).performClick();
        // The tap shows the tile's button overlay; checking the label first confirms which buttons
        // the tile offers before one is pressed.
        assertEquals(label, ((TextView) tile.findViewById(left ? R.id.iid_ll_edit_tv : R.id.iid_ll_del_tv)).getText());
        tile.findViewById(left ? R.id.iid_ll_edit : R.id.iid_ll_del).performClick();
    }

    /**
     * Answers the camera or gallery, then the crop app, which writes a real picture to the zoom path; the
     * upload fills the add tile's progress bar and the library shows one tile more.
     */
    private void answer(final GridView lib, int request, Intent picked, Uri cropped) throws Exception {
        IntentForResult asked = shadowOf(p).getNextStartedActivityForResult();
        // The first request is the camera (102) or the gallery (103); answering OK makes the app
        // start the crop app with code 104.
        assertEquals(request, asked.requestCode);
        shadowOf(p).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(104, crop.requestCode);
        // Crop input is the capture URI after the camera, or the picked URI after the gallery.
        assertEquals(cropped, crop.intent.getData());
        // A 48×32 red JPEG written where the app reads the crop result; the width 48 later
        // identifies it in the large view.
        Bitmap b = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(SaveBitmap.getImageZoomPath())) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ProgressBar bar = p.mImageDialog.mIid_ll_progressBar;
        // The dialog's progress bar must be the one in the add tile, so the progress read below is
        // the one the upload filled.
        assertSame(bar, lib.getChildAt(lib.getChildCount() - 1).findViewById(R.id.iid_ll_progressBar));
        final int tiles = lib.getChildCount() + 1;
        shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, null);
        TestServer.waitFor(() -> lib.getChildCount() == tiles);
        // Once the new tile appears, the bar shows the full upload, at 100.
        assertEquals(100, bar.getProgress());
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void libraryTakesCropsUploadsAndSelectsPictures() throws Exception {
        ComFunction.initImageLoader(RuntimeEnvironment.getApplication()); // as the start screen does
        editor("13900700011");

        // 产品图片: 拍照 → 裁剪 → 上传 (进度条) → 选择
        GridView product = (GridView) p.findViewById(R.id.apf_gv_productImgs);
        // A new trace with an empty library: the dialog shows only the add tile, at index 0.
        GridView lib = open(product, 1);
        tap(lib, 0, true, "拍照");
        answer(lib, 102, null, SaveBitmap.getImageCaptureUri(p));
        // The one library entry is the upload just made; its URL must end up in productImgs.
        String a = library().get(0).getImgUrl();
        tap(lib, 0, true, "选择");
        assertFalse(p.mImageDialog.isShowing());
        idle();
        // Selecting closes the dialog, and the grid then holds the picture plus its add tile.
        assertEquals(2, product.getChildCount());

        // 看大图
        product.getChildAt(0).findViewById(R.id.ii_iv_image).performClick();
        product.getChildAt(0).findViewById(R.id.ii_ll_search).performClick();
        ImageDialogView big = (ImageDialogView) ShadowDialog.getLatestDialog();
        assertTrue(big.isShowing());
        DisplayMetrics d = p.getResources().getDisplayMetrics();
        // The large view's window is 90% of the screen height, cut down to an int.
        assertEquals((int) (d.heightPixels * 0.9), big.getWindow().getAttributes().height);
        final ImageView iv = (ImageView) big.findViewById(R.id.iuta_iv);
        TestServer.waitFor(() -> iv.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 48);
        big.dismiss();

        // 检验图片: 相册 → 裁剪 → 上传 → 选择
        p.findViewById(R.id.fragment_tv_01).performClick();
        idle();
        GridView checks = (GridView) p.findViewById(R.id.apf_gv_img);
        // The library now holds the earlier picture plus the add tile, which is tile 1; its right
        // button opens the gallery.
        GridView lib2 = open(checks, 2);
        tap(lib2, 1, false, "相册");
        Uri picked = Uri.fromFile(new File("/sdcard/DCIM/b.jpg"));
        answer(lib2, 103, new Intent().setData(picked), picked);
        // The second entry is the gallery upload; the first stays the camera picture.
        String b = library().get(1).getImgUrl();
        tap(lib2, 1, true, "选择");
        idle();
        assertEquals(2, checks.getChildCount());

        // Saving asks for confirmation; after OK the editor uploads the trace and finishes.
        p.findViewById(R.id.title_bt_right).performClick();
        confirm();
        TestServer.waitFor(p::isFinishing);
        JSONObject t = server.trace(p.newStruTraceinfo.get_id());
        // productImgs holds only the camera picture, with escaped slashes undone for the
        // comparison; productImg repeats it, and checkImgs gets the gallery picture.
        assertEquals("[\"" + a + "\"]", t.getJSONArray("productImgs").toString().replace("\\/", "/"));
        assertEquals(a, t.getString("productImg"));
        assertEquals(b, t.getJSONObject("quarantine_inf").getJSONArray("checkImgs").getString(0));
    }

    @Test
    public void libraryDeletesAfterConfirmAndItsOverlayReopens() throws Exception {
        editor("13900700012");
        File f = File.createTempFile("lib", ".jpg");
        Files.write(f.toPath(), new byte[] {1, 2, 3});
        for (int i = 0; i < 2; i++) {
            // Two uploads of a tiny file go straight through UpdataImage, with a progress callback
            // that ignores each value.
            assertTrue(UpdataImage.postImageMD(f, ComConstant.phoenix_url_imgupload, n -> { }));
        }
        // Id of the second image, which is later deleted on the server behind the open dialog.
        String second = library().get(1).get_id();
        final GridView lib = open((GridView) p.findViewById(R.id.apf_gv_productImgs), 3);

        // 点同一张图: 开, 关, 再开
        View image = lib.getChildAt(0).findViewById(R.id.iid_iv_image);
        View overlay = lib.getChildAt(0).findViewById(R.id.iid_ll_select);
        // Tapping the same image shows its overlay, hides it, then shows it again.
        for (int visibility : new int[] {View.VISIBLE, View.GONE, View.VISIBLE}) {
            image.performClick();
            assertEquals(visibility, overlay.getVisibility());
        }

        // 删除: 确认后从服务器删掉
        lib.getChildAt(0).findViewById(R.id.iid_ll_del).performClick();
        // Pressing delete hides the overlay before the confirm dialog appears.
        assertEquals(View.GONE, overlay.getVisibility());
        confirm();
        // Confirming deletes the first image, so the dialog has one tile fewer: the second image
        // plus the add tile.
        TestServer.waitFor(() -> lib.getChildCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, library().size());

        // 已在别处删掉的图: 提示失败
        StruImagePostDel del = new StruImagePostDel();
        del.img_id = second;
        // Deletes the second image on the server directly; the dialog still shows it at tile 0, so
        // deleting it there fails.
        ReadImagesGet.delete(ComConstant.phoenix_url_imgdel, del);
        tap(lib, 0, false, "删除");
        confirm();
        TestServer.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
