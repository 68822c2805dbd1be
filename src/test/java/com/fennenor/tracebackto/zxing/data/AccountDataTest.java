/*
 * Tests the account calls the app makes against the shared test server. These cover login by name
 * and password, requesting an SMS code, registration, reading the current user by token, profile
 * and password edits, and the forgotten-password reset. Each call is a static readXmlFile that
 * returns a result object, and the tests assert its success flag, response code or error text.
 * Each test uses its own phone number, because server users persist across tests.
 */
package com.fennenor.tracebackto.zxing.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennenor.tracebackto.zxing.TestServer;
import com.fennenor.tracebackto.zxing.com.ComConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountDataTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
    }

    /**
     * Builds a map from alternating key and value arguments. For example, form("a", "1", "b", "2")
     * gives {a=1, b=2}. An odd number of arguments throws on the last key.
     */
    private static Map<String, String> form(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private StruAuthLocal login(String name, String password) {
        // Posts the same username and password form the login screen sends.
        return ReadLogin.readXmlFile(ComConstant.phoenix_url_logoin, form("username", name, "password", password), "utf-8");
    }

    @Test
    public void loginChecksNameAndPassword() throws Exception {
        server.addUser("13900000001", "secret1", "farmer");
        StruAuthLocal ok = login("13900000001", "secret1");
        assertTrue(ok.isRequestOK());
        assertFalse(ok.getToken().isEmpty());

        // A wrong password and an unknown name return different messages, so the test checks that
        // the two failures are told apart. The wrong password also gets a 401.
        StruAuthLocal wrong = login("13900000001", "nope");
        assertEquals(401, wrong.getResponse());
        assertEquals("身份认证失败,密码不正确,请重新输入!", wrong.getErrorMessage());

        StruAuthLocal unknown = login("13900000009", "secret1");
        assertEquals("身份认证失败,用户名未注册,请重新输入!", unknown.getErrorMessage());
    }

    @Test
    public void registerThenCurrentUserAndEdits() throws Exception {
        // The caller picks the code itself with the num parameter, and the server's last SMS to
        // that phone must contain it.
        StruCodeResult code = SendCodeGet.readXmlFile(ComConstant.phoenix_url_code + "?phone=13900000002&num=123456");
        assertEquals(200, code.respose);
        assertTrue(server.lastSms("13900000002").contains("123456"));

        // Registration posts to the users URL without an id. The identical second registration for
        // the same phone is rejected.
        StruAuthLocal reg = ReadLogin.readXmlFile(ComConstant.phoenix_url_usersedit,
                form("mobileTel", "13900000002", "password", "pass22", "role", "farmer"), "utf-8");
        assertTrue(reg.isRequestOK());
        StruAuthLocal again = ReadLogin.readXmlFile(ComConstant.phoenix_url_usersedit,
                form("mobileTel", "13900000002", "password", "pass22", "role", "farmer"), "utf-8");
        assertFalse(again.isRequestOK());

        // The token returned by registration authenticates the current-user call, and a bad token
        // fails.
        StruUser me = ReadUser.readXmlFile(ComConstant.phoenix_url_usersme + "?access_token=" + reg.getToken());
        assertTrue(me.isRequestOK());
        assertEquals("13900000002", me.getUsername());
        assertFalse(ReadUser.readXmlFile(ComConstant.phoenix_url_usersme + "?access_token=bad").isRequestOK());

        // The user id goes into ReadConfig before the edit. The PUT to users/<id> returns the
        // saved user with the new name and the phone number unchanged.
        ReadConfig.setUserId(me.get_id());
        me.setName("张三");
        StruUser saved = SendUserinfo.readXmlFile(ComConstant.phoenix_url_usersedit + "/" + me.get_id()
                + "?access_token=" + reg.getToken(), new StruUserEdit(me), "PUT");
        assertEquals("张三", saved.getName());
        assertEquals("13900000002", saved.getMobileTel());

        // Changing the password needs the old one: a wrong old password gets 401, the right one
        // succeeds, and the new password then logs in.
        String pwdUrl = ComConstant.phoenix_url_usersedit + "/" + me.get_id() + "/password?access_token=" + reg.getToken();
        StruAuthLocal bad = ReadPassword.readXmlFile(pwdUrl, form("oldPassword", "wrong", "password", "new333"), "utf-8");
        assertEquals(401, bad.getResponse());
        assertTrue(ReadPassword.readXmlFile(pwdUrl, form("oldPassword", "pass22", "password", "new333"), "utf-8").isRequestOK());
        assertTrue(login("13900000002", "new333").isRequestOK());
    }

    @Test
    public void forgottenPasswordSendsANewOne() throws Exception {
        server.addUser("13900000003", "old444", "farmer");
        // The reset makes the server set a new password, which server.password reads back. The old
        // password stops working, and an unregistered phone gets an error text.
        StruForgetpwd ok = ReadLoginFrogetPwd.readXmlFile(ComConstant.phoenix_url_forgetpwd, form("mobileTel", "13900000003"), "utf-8");
        assertTrue(ok.isRequestOK());
        assertTrue(login("13900000003", server.password("13900000003")).isRequestOK());
        assertFalse(login("13900000003", "old444").isRequestOK());

        StruForgetpwd unknown = ReadLoginFrogetPwd.readXmlFile(ComConstant.phoenix_url_forgetpwd, form("mobileTel", "13900000008"), "utf-8");
        assertFalse(unknown.isRequestOK());
        assertEquals("该手机号未注册", unknown.getErr());
    }
}
