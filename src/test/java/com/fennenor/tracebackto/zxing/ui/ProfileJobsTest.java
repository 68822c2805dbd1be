/*
 * Robolectric tests of the profile screens: ActivityIDManageNew, the older ActivityIDManage, the
 * text, introduction and ID-card editors, ActivityMap and ActivityFavorite. login() registers a
 * user, logs in, and stores the token and user id in ReadConfig, returning the StruUser the
 * screens are started with. settings() then changes server fields after log-in, so the values
 * shown prove the screen read the server itself. TestServer.cutOff and reconnect make requests
 * fail and succeed again; tearDown reconnects after every test so a cut connection does not carry
 * over. Helpers simulate a pull-down drag and a map long press, and write a real QR-code PNG
 * wherever the app expects a photo.
 */
package com.fennenor.tracebackto.zxing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.ocr.ui.FileUtil;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.TestServer;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.com.SaveBitmap;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.ReadLogin;
import com.fennenor.tracebackto.zxing.data.ReadUser;
import com.fennenor.tracebackto.zxing.data.StruUser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.server.StubServer;

/** Profile jobs from the settings screen (main header → ActivityIDManageNew) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        ComFunction.initImageLoader(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Runs after every test, even a failed one, so later tests start with the connection
        // restored.
        TestServer.reconnect();
    }

    /** A new user with these fields (key, value, ...), logged in; the StruUser as the main screen holds it. */
    private StruUser login(String phone, String... fields) throws Exception {
        // The password is "pw" plus the phone, and login() posts the same value.
        server.addUser(phone, "pw" + phone, "farmer");
        // The fields are put before log-in, so the StruUser read below already carries them.
        put(phone, fields);
        Map<String, String> form = new HashMap<String, String>();
        form.put("username", phone);
        form.put("password", "pw" + phone);
        ReadConfig.setToken(ReadLogin.readXmlFile(ComConstant.phoenix_url_logoin, form, "utf-8").getToken());
        // The user is read with the token as a query parameter, and its id becomes the id the app
        // saves under.
        StruUser me = ReadUser.readXmlFile(ComConstant.phoenix_url_usersme + "?access_token=" + ReadConfig.getToken());
        ReadConfig.setUserId(me.get_id());
        return me;
    }

    private JSONObject put(String phone, String... fields) throws Exception {
        JSONObject u = server.user(phone);
        // fields alternate key and value. An odd count makes fields[i + 1] run past the end of the
        // array.
        for (int i = 0; i < fields.length; i += 2) {
            u.put(fields[i], fields[i + 1]);
        }
        return u;
    }

    /** The settings screen after its own read of the user, whose fields are put on the server after log-in. */
    private ActivityController<ActivityIDManageNew> settings(String phone, String... fields) throws Exception {
        // login() is called without fields, so the StruUser extra lacks everything put afterwards.
        StruUser me = login(phone);
        put(phone, "name", "农户");
        final JSONObject u = put(phone, fields);
        final ActivityController<ActivityIDManageNew> c = start(ActivityIDManageNew.class, new Intent().putExtra("StruUser", me));
        // The name expected is the caller's name if one was given (for example "李四"), otherwise
        // "农户". Either way it only appears once the screen has read the server.
        TestServer.waitFor(() -> text(c.get(), R.id.lbc_tv_name).equals(u.getString("name")));
        return c;
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> c, Intent intent) {
        // setClass points the intent at c, so both an empty intent and an intent taken from
        // getNextStartedActivity start that activity.
        return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A small real picture: a QR code holding text. */
    private static void writePicture(File file, String text) throws Exception {
        // 240 by 240 modules with UTF-8 as the character set, so Chinese text can be encoded.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int[] pixels = new int[240 * 240];
        for (int i = 0; i < pixels.length; i++) {
            // Row-major: index i is x = i % 240, y = i / 240. For example, i = 241 is pixel (1,
            // 1).
            pixels[i] = m.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE;
        }
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** A finger drags the view down from its top and lets go. */
    static void pullDown(View v) {
        // The finger goes down at y 10, moves through 60 and 80 to 900, and lifts at 900. The
        // events are 50 ms apart with x fixed at 100, a drag long enough to start a refresh.
        int[] ys = {10, 60, 80, 900, 900};
        for (int i = 0; i < ys.length; i++) {
            // The first event is DOWN, the last is UP, and every one between is MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, 100, ys[i], 0));
        }
    }

    /** A long press on the map a little up and right of its centre. */
    private static void longPress(MapView map) {
        // Screen y grows downward, so minus 40 puts the press above the centre. The tests expect
        // the latitude to rise after it.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, map.getWidth() / 2f + 40, map.getHeight() / 2f - 40, 0));
        map.performLongClick();
    }

    @Test
    public void settingsShowsTheUserFromTheServerAndPullReloads() throws Exception {
        final ActivityIDManageNew a = settings("13900900001", "name", "李四", "address", "济南市", "email", "li4@example.com",
                "companyName", "农场", "idCardNumber", "370102199001011234", "idCard", "/static/card.png", "usrinfo", "种菜").get();
        assertEquals("13900900001", text(a, R.id.lbc_tv_mobileTel));
        assertEquals("济南市", text(a, R.id.lbc_tv_address));
        assertEquals("li4@example.com", text(a, R.id.lbc_tv_email));
        assertEquals("农场", text(a, R.id.lbc_tv_companyName));
        assertEquals("370102199001011234", text(a, R.id.lbc_tv_idcardnumber));
        assertEquals("种菜", text(a, R.id.lbc_tv_usrinfo));
        // Only the format of the creation time is checked, as four-digit year then date and time,
        // not its value.
        assertTrue(text(a, R.id.lbc_tv_created_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The drawables are compared by constant state because getDrawable returns a new Drawable
        // each call. card_auth shows for a user with an idCard.
        assertEquals(a.getDrawable(R.drawable.card_auth).getConstantState(),
                ((ImageView) a.findViewById(R.id.lbc_iv_auth)).getDrawable().getConstantState());

        put("13900900001", "companyName", "合作社");
        final PullToRefreshScrollView pull = (PullToRefreshScrollView) a.findViewById(R.id.lbc_scrollView);
        pullDown(pull);
        // Refreshing starts as soon as the drag ends. The test then waits for both the new company
        // name and the end of the refresh.
        assertTrue(pull.isRefreshing());
        TestServer.waitFor(() -> text(a, R.id.lbc_tv_companyName).equals("合作社") && !pull.isRefreshing());
    }

    @Test
    public void settingsWithoutConnectionShowItsMessageAndKeepTheUser() throws Exception {
        StruUser me = login("13900900002");
        // With the connection cut this way the settings screen's own read fails. The screen keeps
        // showing the user from its extra.
        TestServer.cutOff(true, true);
        Activity a = start(ActivityIDManageNew.class, new Intent().putExtra("StruUser", me)).get();
        TestServer.waitFor(() -> "获取用户信息失败".equals(toast()));
        assertEquals("13900900002", text(a, R.id.lbc_tv_mobileTel));

        // The toast record is cleared so the next wait needs a new failure toast from the old
        // screen, not the one already shown.
        ShadowToast.reset();
        Activity old = start(ActivityIDManage.class, new Intent().putExtra("StruUser", me)).get();
        pullDown(old.findViewById(R.id.lbc_scrollView));
        TestServer.waitFor(() -> "获取用户信息失败".equals(toast()));
        assertEquals("13900900002", text(old, R.id.lbc_tv_mobileTel));
        ((EditText) old.findViewById(R.id.lbc_tv_companyName)).setText("周家");
        old.findViewById(R.id.title_bt_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The old screen's save also fails while the connection is cut, after the confirm dialog's
        // positive button.
        TestServer.waitFor(() -> "修改用户信息失败!".equals(toast()));

        // back online, both screens still edit this user
        TestServer.reconnect();
        // Saving again after reconnect succeeds, so the failed read and the failed save did not
        // lose the user the screen edits.
        old.findViewById(R.id.title_bt_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> "修改用户信息成功!".equals(toast()));
        assertEquals("周家", server.user("13900900002").getString("companyName"));
        a.findViewById(R.id.lbc_rl_email).performClick();
        ActivityIDManageText edit = start(ActivityIDManageText.class, shadowOf(a).getNextStartedActivity()).get();
        ((EditText) edit.findViewById(R.id.lbc_tv_data)).setText("zhou@example.com");
        edit.findViewById(R.id.title_bt_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The text editor finishes only after a successful save. The new email then is on the
        // server.
        TestServer.waitFor(edit::isFinishing);
        assertEquals("zhou@example.com", server.user("13900900002").getString("email"));
    }

    /** Head image → the popup's camera or gallery row; the screen started for the result. */
    private static ShadowActivity.IntentForResult choosePhoto(Activity a, int row) {
        a.findViewById(R.id.lbc_iv_head_image).performClick();
        // The head image opens a popup window, and the given row in it starts the camera or the
        // gallery for a result.
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void avatarFromCameraOrGalleryIsCroppedUploadedAndShown() throws Exception {
        ActivityIDManageNew a = settings("13900900003").get();
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult pick = choosePhoto(a, R.id.lbc_get_photo_by_picture);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked gallery URI is passed straight on as the data of the next screen started for
        // a result.
        assertEquals(picked, sa.getNextStartedActivityForResult().intent.getData());

        ShadowActivity.IntentForResult camera = choosePhoto(a, R.id.lbc_get_photo_by_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        sa.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        // After the camera returns with no data, the crop screen is started on the same URI the
        // camera was told to write to.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        // The picture is written at the zoom path before the crop result is delivered, so there is
        // a real image to upload and show.
        writePicture(new File(SaveBitmap.getImageZoomPath()), "head");
        sa.receiveResult(crop.intent, Activity.RESULT_OK, null);

        final ImageView head = (ImageView) a.findViewById(R.id.lbc_iv_head_image);
        // The new head image shows as a circle once uploaded. The server's head_img_url then
        // points under /uploads/.
        TestServer.waitFor(() -> head.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
        assertTrue(server.user("13900900003").getString("head_img_url").contains("/uploads/"));
        assertEquals("修改用户信息成功!", toast());
        ProgressBar bar = (ProgressBar) a.findViewById(R.id.mIid_ll_progressBar);
        // The upload progress bar ends at 100 and is hidden.
        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, bar.getVisibility());

        // a head image whose save is refused keeps the user, so the next one is saved
        String token = ReadConfig.getToken();
        // The first pass uses the token "expired" so the save is refused. The second pass restores
        // the real token and succeeds. Both reuse the picture written at the zoom path.
        for (String expected : new String[] {"修改用户信息失败!", "修改用户信息成功!"}) {
            ReadConfig.setToken(expected.contains("失败") ? "expired" : token);
            camera = choosePhoto(a, R.id.lbc_get_photo_by_camera);
            sa.receiveResult(camera.intent, Activity.RESULT_OK, null);
            sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            TestServer.waitFor(() -> expected.equals(toast()));
            // The phone number still shows after either outcome, so a refused save does not drop
            // the user from the screen.
            assertEquals("13900900003", text(a, R.id.lbc_tv_mobileTel));
        }
    }

    /** The platform Geocoder behind the location and search stand-ins: one address for every position. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static and set by the test before each lookup, so the map shows whichever address was
         * set last.
         */
        static String address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, address);
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void addressIsPickedOnTheMapAndSavedOrLeftUnsaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted and a GPS fix at 36.65, 117.12 with the current time is
        // set as last known, so the map opens there.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(36.65);
        here.setLongitude(117.12);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        FixedGeocoder.address = "泉城路";
        ActivityIDManageNew a = settings("13900900004").get();
        ShadowActivity sa = shadowOf(a);

        a.findViewById(R.id.lbc_rl_address).performClick();
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        final ActivityMap m = start(ActivityMap.class, pick.intent).get();
        TestServer.waitFor(() -> text(m, R.id.ptLat).equals("36.65") && text(m, R.id.ttbm_tv_address).equals("泉城路"));
        FixedGeocoder.address = "大明湖路";
        longPress((MapView) m.findViewById(R.id.bmapView));
        // The long press geocodes a new point, so the address follows the changed geocoder value.
        TestServer.waitFor(() -> text(m, R.id.ttbm_tv_address).equals("大明湖路"));
        String lat = text(m, R.id.ptLat), lng = text(m, R.id.ptLng);
        // The press was above the centre, so the new latitude is larger than the starting one.
        assertTrue(Double.parseDouble(lat) > 36.65);
        ((EditText) m.findViewById(R.id.ttbm_tv_address)).setText("大明湖路1号");
        m.findViewById(R.id.ttbm_bt_right).performClick();
        assertTrue(m.isFinishing());
        // The map's result code and intent are handed back to the settings screen as if the map
        // had returned normally.
        sa.receiveResult(pick.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        assertEquals("大明湖路1号", text(a, R.id.lbc_tv_address));
        TestServer.waitFor(() -> "修改用户信息成功!".equals(toast()));
        JSONObject u = server.user("13900900004");
        assertEquals("大明湖路1号", u.getString("address"));
        // Latitude and longitude are saved as the exact strings the map displayed.
        assertEquals(lat, u.getString("latitude"));
        assertEquals(lng, u.getString("longitude"));

        a.findViewById(R.id.lbc_rl_address).performClick();
        pick = sa.getNextStartedActivityForResult();
        ActivityMap back = start(ActivityMap.class, pick.intent).get();
        // Reopened, the map starts at the saved latitude.
        assertEquals(lat, text(back, R.id.ptLat));
        ((EditText) back.findViewById(R.id.ttbm_tv_address)).setText("别处");
        // The left button finishes without passing back the edited text. The address on screen and
        // on the server stays the saved one.
        back.findViewById(R.id.ttbm_bt_left).performClick();
        assertTrue(back.isFinishing());
        sa.receiveResult(pick.intent, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertEquals("大明湖路1号", text(a, R.id.lbc_tv_address));
        assertEquals("大明湖路1号", server.user("13900900004").getString("address"));
    }

    @Test
    public void emailIsEditedSavedAndShownOnReturn() throws Exception {
        ActivityController<ActivityIDManageNew> settings = settings("13900900005", "email", "old@example.com");
        final ActivityIDManageNew a = settings.get();
        a.findViewById(R.id.lbc_rl_email).performClick();
        ActivityIDManageText edit = start(ActivityIDManageText.class, shadowOf(a).getNextStartedActivity()).get();
        assertEquals("old@example.com", text(edit, R.id.lbc_tv_data));
        ((EditText) edit.findViewById(R.id.lbc_tv_data)).setText("new@example.com");
        edit.findViewById(R.id.title_bt_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(edit::isFinishing);
        assertEquals("修改用户信息成功!", toast());
        assertEquals("new@example.com", server.user("13900900005").getString("email"));

        // Pausing and resuming the settings screen makes it read the user again, so the saved
        // email shows.
        settings.pause().resume();
        TestServer.waitFor(() -> text(a, R.id.lbc_tv_email).equals("new@example.com"));
    }

    @Test
    public void introductionIsCutAt200CharactersSavedAndShownOnReturn() throws Exception {
        ActivityController<ActivityIDManageNew> settings = settings("13900900006", "usrinfo", "蔬菜种植");
        final ActivityIDManageNew a = settings.get();
        a.findViewById(R.id.lbc_ll_usrinfo).performClick();
        ActivityIDManageInfo edit = start(ActivityIDManageInfo.class, shadowOf(a).getNextStartedActivity()).get();
        assertEquals("蔬菜种植", text(edit, R.id.lbc_tv_data));
        // "蔬菜种植" is 4 characters, so 200 - 4 = 196 remain.
        assertEquals("可输入196个字符", text(edit, R.id.lbc_tv_data_count));
        // Twenty-five characters of one kind; with the 5 added below the text is 25, past the
        // limit.
        final String info = new String(new char[205]).replace('\0', '菜').substring(5);
        ((EditText) edit.findViewById(R.id.lbc_tv_data)).setText(info + "多出五个字");
        assertEquals("限制输入字符数为200个", toast());
        // The screen cuts the text back to the first 200 characters, shows the limit toast, and
        // the counter drops to 0.
        assertEquals(info, text(edit, R.id.lbc_tv_data));
        assertEquals("可输入0个字符", text(edit, R.id.lbc_tv_data_count));
        edit.findViewById(R.id.title_bt_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(edit::isFinishing);
        assertEquals("修改用户信息成功!", toast());
        assertEquals(info, server.user("13900900006").getString("usrinfo"));

        settings.pause().resume();
        TestServer.waitFor(() -> text(a, R.id.lbc_tv_usrinfo).equals(info));
    }

    /** The card photo through Ocr's camera screen, which writes the picture and answers as the OCR-UI camera does. */
    private static void takeCardPhoto(Activity card, String fields) throws Exception {
        card.findViewById(R.id.lbc_iv_head_idcard).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(card).getNextStartedActivityForResult();
        // The card image starts the OCR camera screen for a result.
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The QR picture holding the card fields is written to the file FileUtil.getSaveFile gives
        // for this screen, before the result with contentType "IDCardFront" is delivered.
        writePicture(FileUtil.getSaveFile(card), fields);
        shadowOf(card).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("contentType", "IDCardFront"));
    }

    @Test
    public void idCardIsPhotographedRecognisedUploadedAndSaved() throws Exception {
        ActivityIDManageNew a = settings("13900900007").get();
        a.findViewById(R.id.lbc_ll_username).performClick();
        ActivityIDManageCard card = start(ActivityIDManageCard.class, shadowOf(a).getNextStartedActivity()).get();
        takeCardPhoto(card, "姓名 王五\n公民身份号码 370102198805051234");
        TestServer.waitFor(() -> "修改用户信息成功!".equals(toast()));
        JSONObject u = server.user("13900900007");
        // The card image is uploaded under /uploads/, and the name and number from the picture's
        // text are saved and shown with the card_auth image.
        assertTrue(u.getString("idCard").contains("/uploads/"));
        assertEquals("王五", u.getString("name"));
        assertEquals("370102198805051234", u.getString("idCardNumber"));
        assertEquals("王五", text(card, R.id.lbc_tv_name));
        assertEquals(card.getDrawable(R.drawable.card_auth).getConstantState(),
                ((ImageView) card.findViewById(R.id.lbc_iv_auth)).getDrawable().getConstantState());
    }

    @Test
    public void idCardWithoutNameOrWithAFailedUploadKeepsTheSavedCard() throws Exception {
        // Starts with a saved card, name and number, so each failed try below can be checked to
        // have left them unchanged.
        StruUser me = login("13900900008", "idCard", "/uploads/old.jpg", "name", "赵六", "idCardNumber", "370102197001011111");
        ActivityIDManageCard card = start(ActivityIDManageCard.class, new Intent().putExtra("StruUser", me)).get();
        takeCardPhoto(card, "公民身份号码 370102198805051234");
        // A picture with no name asks for a retake and saves nothing.
        TestServer.waitFor(() -> "请重拍摄身份证照片!".equals(toast()));

        TestServer.cutOff(false, true);
        takeCardPhoto(card, "姓名 王五\n公民身份号码 370102198805051234");
        // The failure toast may not be the latest by the time the wait checks, so showedToast
        // looks at every toast shown.
        TestServer.waitFor(() -> ShadowToast.showedToast("上传身份证图片失败!"));
        // The pause and looper run let any later toast appear. The latest toast must still be the
        // upload failure, so nothing was saved after it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上传身份证图片失败!", toast());
        JSONObject u = server.user("13900900008");
        assertEquals("/uploads/old.jpg", u.getString("idCard"));
        assertEquals("赵六", u.getString("name"));

        // the upload gets through, the user edit does not; the next try saves
        TestServer.cutOff(true, false);
        takeCardPhoto(card, "姓名 王五\n公民身份号码 370102198805051234");
        TestServer.waitFor(() -> "修改用户信息失败!".equals(toast()));
        assertEquals("赵六", text(card, R.id.lbc_tv_name));
        TestServer.reconnect();
        takeCardPhoto(card, "姓名 王五\n公民身份号码 370102198805051234");
        // Once reconnected, the same picture is saved and the name changes on the server.
        TestServer.waitFor(() -> "修改用户信息成功!".equals(toast()));
        assertEquals("王五", server.user("13900900008").getString("name"));
    }

    @Test
    public void oldSettingsAndFavoriteMapAreRegisteredAndWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getActivityInfo throws if the activity is not declared for the app, so these two calls
        // check both screens are registered.
        app.getPackageManager().getActivityInfo(new ComponentName(app, ActivityIDManage.class), 0);
        app.getPackageManager().getActivityInfo(new ComponentName(app, ActivityFavorite.class), 0);

        StruUser me = login("13900900009", "name", "孙七", "latitude", "36.6", "longitude", "117.0");
        Activity old = start(ActivityIDManage.class, new Intent().putExtra("StruUser", me)).get();
        assertEquals("孙七", text(old, R.id.lbc_tv_name));
        // The old screen shows the user's latitude from its StruUser.
        assertEquals("36.6", text(old, R.id.ptLat));
        ((EditText) old.findViewById(R.id.lbc_tv_companyName)).setText("孙家");
        old.findViewById(R.id.title_bt_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> "修改用户信息成功!".equals(toast()));
        assertEquals("孙家", server.user("13900900009").getString("companyName"));
        // Saving the company name on the old screen leaves the name as it was.
        assertEquals("孙七", server.user("13900900009").getString("name"));

        Activity favorite = start(ActivityFavorite.class, new Intent()).get();
        // Started with an empty intent, the favorite map opens at latitude 36.557893. A long press
        // above the centre raises the latitude.
        assertEquals("36.557893", text(favorite, R.id.ptLat));
        longPress((MapView) favorite.findViewById(R.id.bmapView));
        assertTrue(Double.parseDouble(text(favorite, R.id.ptLat)) > 36.557893);
        favorite.findViewById(R.id.title_bt_left).performClick();
        assertTrue(favorite.isFinishing());
    }
}
