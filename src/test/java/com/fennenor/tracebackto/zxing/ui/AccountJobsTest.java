/*
 * Drives the login, registration, forgotten-password, change-password, log-out and version-check
 * screens under Robolectric against a stub server, checking dialogs, toasts, started intents and
 * the users the server stores. Each test adds its own users under distinct phone numbers, and
 * setUp clears the stored user id and grants storage, camera and coarse-location permissions
 * before any screen starts. Helpers start an activity fully set up, click a view and then wait
 * either for the next started activity or for a new alert dialog. The settings helper logs in
 * through the HTTP readers first, so the settings screen starts with a valid token and user
 * record.
 */
package com.fennenor.tracebackto.zxing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.TestServer;
import com.fennenor.tracebackto.zxing.com.Code;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.ReadLogin;
import com.fennenor.tracebackto.zxing.data.ReadUser;
import com.fennenor.tracebackto.zxing.data.StruUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // Clears the stored user id so that settings() can detect, by the id being set again, that
        // the settings screen has read its user.
        ReadConfig.setUserId("");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static <T extends Activity> T start(Class<T> c, Intent it) {
        // setup() takes the activity through create, start and resume to a visible state before
        // the instance is returned, so its views can be clicked at once.
        return Robolectric.buildActivity(c, it).setup().get();
    }

    /** The screen a opens next. */
    private static Intent next(final Activity a, Class<?> c) throws Exception {
        // The click may start the next screen only after background work, so this waits; peek
        // leaves the intent queued, and the following get takes it off the queue.
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent it = shadowOf(a).getNextStartedActivity();
        // Fails unless the started screen is class c; the intent is returned so the caller can
        // start that screen with the same extras.
        assertEquals(c.getName(), it.getComponent().getClassName());
        return it;
    }

    private static Intent opens(Activity a, View v, Class<?> c) throws Exception {
        v.performClick();
        return next(a, c);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The button without id that the layout puts after the progress bar (android:onClick="actLogin"). */
    private static View submit(Activity a) {
        // The send button has no id, so it is found as the sibling just after pgLoginBar in the
        // same parent; if the layout moves either view, this returns another view or throws.
        View bar = a.findViewById(R.id.pgLoginBar);
        ViewGroup parent = (ViewGroup) bar.getParent();
        return parent.getChildAt(parent.indexOfChild(bar) + 1);
    }

    /** Taps v and returns the dialog that then shows. */
    private static Dialog dialogAfter(View v) throws Exception {
        // Keeps the current latest dialog so the wait below can spot a new one by object identity
        // rather than by its text.
        final Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        v.performClick();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String messageAfter(View v) throws Exception {
        // Only works for AlertDialog; any other dialog kind makes the cast throw.
        return shadowOf((AlertDialog) dialogAfter(v)).getMessage().toString();
    }

    private static void waitToast(final String text) throws Exception {
        // Compares only the most recent toast, so a matching toast that a later one has replaced
        // does not count.
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The settings screen of a logged-in user, after its users/me has been read. */
    private ActivityIDManageNew settings(String phone, String password) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        form.put("username", phone);
        form.put("password", password);
        // Logs in with the same form fields the login screen posts, then stores name, password and
        // token the way a real login does.
        String token = ReadLogin.readXmlFile(ComConstant.phoenix_url_logoin, form, "utf-8").getToken();
        ReadConfig.setUserName(phone);
        ReadConfig.setPassWord(password);
        ReadConfig.setToken(RuntimeEnvironment.getApplication(), token);
        // The fetched user goes to the settings screen as its StruUser extra.
        StruUser me = ReadUser.readXmlFile(ComConstant.phoenix_url_usersme + "?access_token=" + token);
        ActivityIDManageNew s = start(ActivityIDManageNew.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityIDManageNew.class).putExtra("StruUser", me));
        // Returns only once the stored user id equals the fetched one; because setUp blanked it,
        // this proves the screen has finished reading users/me before any tap.
        TestServer.waitFor(() -> me.get_id().equals(ReadConfig.getUserId()));
        return s;
    }

    @Test
    public void logIn() throws Exception {
        // The farmer account can log in; the cooperation account passes the password check but is
        // refused by role.
        server.addUser("13900600001", "pass01", "farmer");
        server.addUser("13900600002", "pass02", "cooperation");
        ActivityLogin a = start(ActivityLogin.class, null);
        View login = submit(a);
        // Each submit with the fields filled so far shows one message in turn: empty account,
        // empty password, wrong password, unknown account, then the wrong-role refusal.
        assertEquals("登录账号不能为空!", messageAfter(login));
        type(a, R.id.etUserName, "13900600001");
        assertEquals("登录密码不能为空!", messageAfter(login));
        type(a, R.id.etPassWord, "wrong1");
        assertEquals("身份认证失败,密码不正确,请重新输入!", messageAfter(login));
        type(a, R.id.etUserName, "13900600009");
        assertEquals("身份认证失败,用户名未注册,请重新输入!", messageAfter(login));
        type(a, R.id.etUserName, "13900600002");
        type(a, R.id.etPassWord, "pass02");
        assertEquals("您是合作社用户,请使用合作社版APP!", messageAfter(login));

        type(a, R.id.etUserName, "13900600001");
        type(a, R.id.etPassWord, "pass01");
        // Correct credentials open the main screen and finish the login screen.
        opens(a, login, ActivityMain.class);
        assertTrue(a.isFinishing());
        // Reading users/me with the stored token proves that the token belongs to the user who
        // just logged in.
        assertEquals("13900600001", ReadUser.readXmlFile(ComConstant.phoenix_url_usersme + "?access_token="
                + ReadConfig.getToken()).getUsername());
        ActivityLogin again = start(ActivityLogin.class, null);
        // A new login screen is prefilled with the saved name and password.
        assertEquals("13900600001", text(again, R.id.etUserName));
        assertEquals("pass01", text(again, R.id.etPassWord));
    }

    @Test
    public void register() throws Exception {
        // An already-registered number makes the first attempt end in the already-registered
        // branch.
        server.addUser("13900600012", "old012", "farmer");
        ActivityLogin login = start(ActivityLogin.class, null);
        ActivityLoginProtocol p = start(ActivityLoginProtocol.class,
                opens(login, login.findViewById(R.id.text_register), ActivityLoginProtocol.class));
        View agree = p.findViewById(R.id.btnLogin);
        // The agree button stays disabled until the protocol checkbox is ticked.
        assertFalse(agree.isEnabled());
        p.findViewById(R.id.checkBox1).performClick();
        assertTrue(agree.isEnabled());
        final ActivityLoginRegister r = start(ActivityLoginRegister.class, opens(p, agree, ActivityLoginRegister.class));
        View ok = r.findViewById(R.id.btnLogin);
        final TextView code = (TextView) r.findViewById(R.id.btCode);
        type(r, R.id.etPassWord, "reg111");
        type(r, R.id.etPassWord02, "reg111");
        type(r, R.id.etUserName, "13900600012");
        assertTrue(ok.isEnabled());
        code.performClick();
        // The stub keeps the last SMS code per phone; the test types that same code back.
        TestServer.waitFor(() -> server.lastSms("13900600012") != null);
        type(r, R.id.etCode, server.lastSms("13900600012"));
        assertEquals("该手机号已注册", messageAfter(ok));
        // The refused registration leaves the existing user's password unchanged.
        assertEquals("old012", server.password("13900600012"));

        type(r, R.id.etUserName, "13900600011");
        code.performClick();
        // Waits for both the SMS and for the button label to switch to the countdown text starting
        // with 剩余, so the next tap lands inside the countdown.
        TestServer.waitFor(() -> server.lastSms("13900600011") != null && code.getText().toString().startsWith("剩余"));
        // a tap during the countdown sends nothing and keeps the code that was sent
        code.performClick();
        // A wrong code gives a toast, not a dialog, and creates no user.
        type(r, R.id.etCode, "000000");
        ok.performClick();
        assertEquals("验证码输入不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(server.user("13900600011"));
        type(r, R.id.etCode, server.lastSms("13900600011"));
        // The right code registers a farmer with the typed password and goes straight to the main
        // screen, already logged in.
        opens(r, ok, ActivityMain.class);
        assertEquals("reg111", server.password("13900600011"));
        assertEquals("farmer", server.user("13900600011").getString("role"));
        assertEquals("13900600011", ReadUser.readXmlFile(ComConstant.phoenix_url_usersme + "?access_token="
                + ReadConfig.getToken()).getUsername());
    }

    @Test
    public void forgottenPassword() throws Exception {
        server.addUser("13900600021", "old021", "farmer");
        ActivityLogin login = start(ActivityLogin.class, null);
        final ActivityLoginForgetPwd f = start(ActivityLoginForgetPwd.class,
                opens(login, login.findViewById(R.id.text_change), ActivityLoginForgetPwd.class));
        // The forgot-password layout has the same button-after-pgLoginBar placement, so submit()
        // finds its send button.
        View send = submit(f);
        // A ten-digit number is rejected even with the correct captcha; messages on this screen go
        // to tv_message, not to a dialog.
        type(f, R.id.etUserName, "1390060002");
        type(f, R.id.etUserCode, Code.getInstance().getCode());
        send.performClick();
        assertEquals("提示：手机号格式不正确", text(f, R.id.tv_message));
        type(f, R.id.etUserName, "13900600029");
        type(f, R.id.etUserCode, "0");
        send.performClick();
        assertEquals("提示：验证码输入错误", text(f, R.id.tv_message));
        // Code is a singleton that holds the captcha currently shown; reading it gives the test
        // the right value to type.
        String captcha = Code.getInstance().getCode();
        type(f, R.id.etUserCode, captcha);
        send.performClick();
        waitToast("该手机号未注册");
        assertEquals("提示：该手机号未注册", text(f, R.id.tv_message));
        // A lookup of an unregistered number replaces the captcha, so the old value no longer
        // matches.
        assertNotEquals(captcha, Code.getInstance().getCode());

        type(f, R.id.etUserName, "13900600021");
        // Upper-casing the captcha still passes, so the comparison ignores case.
        type(f, R.id.etUserCode, Code.getInstance().getCode().toUpperCase());
        send.performClick();
        waitToast("新密码已发送至手机号13900600021");
        assertTrue(f.isFinishing());
        assertNotEquals("old021", server.password("13900600021"));
        // The new password the server sets equals the code it sent by SMS.
        assertEquals(server.lastSms("13900600021"), server.password("13900600021"));
    }

    @Test
    public void changePassword() throws Exception {
        server.addUser("13900600031", "old031", "farmer");
        ActivityIDManageNew s = settings("13900600031", "old031");
        final ActivityPassword p = start(ActivityPassword.class,
                opens(s, s.findViewById(R.id.lbc_rl_password), ActivityPassword.class));
        final TextView code = (TextView) p.findViewById(R.id.btCode);
        code.performClick();
        // Same countdown wait as in register; the second tap inside the countdown must keep the
        // first code valid.
        TestServer.waitFor(() -> server.lastSms("13900600031") != null && code.getText().toString().startsWith("剩余"));
        code.performClick();
        type(p, R.id.etCode, server.lastSms("13900600031"));
        // On this screen etUserName takes the old password; a wrong one gives a failure dialog and
        // changes nothing.
        type(p, R.id.etUserName, "bad031");
        type(p, R.id.etPassWord, "new031");
        type(p, R.id.etPassWord02, "new031");
        View ok = p.findViewById(R.id.btnLogin);
        assertEquals("修改密码失败,身份认证失败,密码不正确,请重新输入!", messageAfter(ok));
        type(p, R.id.etUserName, "old031");
        ok.performClick();
        // Success finishes the screen, stores the new password on the server and writes it to the
        // "config" preferences under PassWord.
        TestServer.waitFor(() -> p.isFinishing());
        assertEquals("new031", server.password("13900600031"));
        assertEquals("new031", p.getSharedPreferences("config", 0).getString("PassWord", ""));
    }

    @Test
    public void logOut() throws Exception {
        server.addUser("13900600041", "pass41", "farmer");
        final ActivityIDManageNew s = settings("13900600041", "pass41");
        // The logout button asks for confirmation first; the positive button logs out and finishes
        // settings.
        AlertDialog d = (AlertDialog) dialogAfter(s.findViewById(R.id.button));
        assertEquals("点击确定退出当前登录账户", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> s.isFinishing());

        ActivityLogo logo = start(ActivityLogo.class, null);
        // Runs the main looper 1.5 seconds ahead so that the logo screen's delayed start of the
        // login screen has taken place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ActivityLogin login = start(ActivityLogin.class, next(logo, ActivityLogin.class));
        // Both fields are empty after logout, so the saved credentials were cleared.
        assertEquals("", text(login, R.id.etUserName));
        assertEquals("", text(login, R.id.etPassWord));
    }

    @Test
    public void versionCheck() throws Exception {
        server.addUser("13900600051", "pass51", "farmer");
        ActivityIDManageNew s = settings("13900600051", "pass51");
        View check = s.findViewById(R.id.button_version);
        // At the server's starting version, the check only shows a toast; the latest dialog
        // staying the same object proves that no dialog showed.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        check.performClick();
        waitToast("已经是最新版本了!");
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // Raises the server's version; the finally block puts it back to 1 and "1.0" even if an
        // assertion fails.
        server.setVersion(2, "1.1");
        try {
            Dialog d = dialogAfter(check);
            // The update dialog shows the app title, the new version name, the size and the notes,
            // filled from the server's answer.
            assertEquals("农产品追溯", ((TextView) d.findViewById(R.id.du_title)).getText().toString());
            assertEquals("1.1", ((TextView) d.findViewById(R.id.du_version)).getText().toString());
            assertEquals("8.6MB", ((TextView) d.findViewById(R.id.du_size)).getText().toString());
            assertEquals("修复已知问题", ((TextView) d.findViewById(R.id.du_message)).getText().toString());
            // the silent check at login shows the same dialog
            start(ActivityLogin.class, null);
            TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
            assertEquals("1.1", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.du_version)).getText().toString());
        } finally {
            server.setVersion(1, "1.0");
        }
    }
}
