/*
 * Drives the app's start path against the stub server that TestServer provides. launch() starts
 * the logo activity with the package's launch intent, lets its delay run, and returns the intent
 * of the screen it opens. Each test first sets the token ReadConfig holds, then checks which
 * screen follows. A missing or refused token must lead to the login screen. A token from a real
 * login request must lead to the main screen, filled with that user's data.
 */
package com.fennenor.tracebackto.zxing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.TestServer;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.ReadLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
    }

    /** Starts the launcher activity as the phone's launcher does, plays the splash and returns the screen it opens. */
    private Intent launch() throws Exception {
        // The intent the package manager resolves for launching this package is handed to the logo
        // activity, as the home screen would start it.
        Intent it = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Clearing intents already recorded as started keeps an earlier launch in the same test
        // from being returned here.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        final Activity logo = Robolectric.buildActivity(ActivityLogo.class, it).setup().get();
        // Advances the main looper 1.5 s of virtual time so the logo's delayed posts can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        final Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it saw; the condition holds once the
        // logo has started another screen.
        TestServer.waitFor(() -> (next[0] = shadowOf(logo).getNextStartedActivity()) != null);
        assertTrue(logo.isFinishing());
        return next[0];
    }

    private void saveToken(String token) {
        ReadConfig.setToken(RuntimeEnvironment.getApplication(), token);
    }

    @Test
    public void withoutValidTokenOpensLogin() throws Exception {
        Intent next = launch();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(ActivityLogin.class, next).setup().get();
        assertTrue(login.findViewById(R.id.etUserName).isShown());

        // a token the server refuses
        saveToken("refused-token");
        // A refused token still ends on the login screen, and the failure shows as the
        // connection-error toast.
        assertEquals(ActivityLogin.class.getName(), launch().getComponent().getClassName());
        assertEquals("链接服务器异常!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withSavedTokenOpensMainWithTheUser() throws Exception {
        server.addUser("13900500001", "pass51", "farmer");
        server.user("13900500001").put("name", "王五");
        Map<String, String> form = new HashMap<String, String>();
        form.put("username", "13900500001");
        form.put("password", "pass51");
        // The token comes from posting the form to the login URL, so the stub server knows it as
        // this user's.
        saveToken(ReadLogin.readXmlFile(ComConstant.phoenix_url_logoin, form, "utf-8").getToken());

        Intent next = launch();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        final Activity main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        // The user's name is filled in after main starts, so the test waits for it before checking
        // the phone number.
        TestServer.waitFor(() -> {
            TextView name = (TextView) main.findViewById(R.id.au_name);
            return name != null && "王五".equals(name.getText().toString());
        });
        assertEquals("13900500001", ((TextView) main.findViewById(R.id.au_screen_name)).getText().toString());
    }
}
