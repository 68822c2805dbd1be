// The host's part of the start command: starts the stand-in server, then the app under Robolectric from the launcher activity.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

import stubs.server.StubServer;

/**
 * Runs as a single Robolectric test, so the app's manifest, resources and main looper are
 * available; NATIVE graphics mode makes the final drawing produce real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String given = System.getProperty("tracebackto.server");
        // Reuses the port of a server address already given in the system property, so a caller
        // can choose where the app connects; with none, port 0 lets the system pick a free port,
        // and the property then gets the actual URL.
        StubServer server = StubServer.start(given == null ? 0 : new URL(given).getPort());
        System.setProperty("tracebackto.server", server.url());
        System.out.println("server: " + server.url());

        // 桌面启动器的方式：ACTION_MAIN + CATEGORY_LAUNCHER，由清单解析出启动页
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = start(launch);
        // 闪屏淡入 1 秒，之后打开登录页或主页（有令牌时先问服务器）
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next;
        long end = System.currentTimeMillis() + 20000;
        // Polls every 50 ms for up to 20 seconds, idling the main looper each time, until the
        // splash screen starts its next activity; on time-out next stays null and start(next)
        // fails.
        while ((next = shadowOf(screen).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        screen = start(next);
        // 新页面的后台请求（主页的用户信息）回来后再看
        for (int i = 0; i < 20; i++) {
            // About a second of short sleeps and looper idles lets the new screen's background
            // requests post their results before the picture is taken.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        String name = screen.getClass().getSimpleName();
        System.out.println("screen: " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
        View decor = screen.getWindow().getDecorView();
        // The decor view already has its laid-out size from setup(), so the bitmap matches the
        // whole window.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File file = new File("target", "start-" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("picture: " + file.getPath());
        server.stop();
    }

    private static Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component; asSubclass throws ClassCastException if that
        // class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create and resume and makes it
        // visible, so its views are measured before the screenshot.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
