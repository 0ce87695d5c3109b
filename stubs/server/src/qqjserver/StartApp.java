// The README's start command: starts the server stand-in, launches the app under Robolectric as
// Android does (Application, then the launcher activity) on a fresh install, taps Allow on the
// permission request, waits for the SDK and prints each screen and toast; then starts the app a
// second time on the same install (the login path) and stops the server. Not part of `mvn test`.
package qqjserver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ads.AppConfig;

import com.rallelio.westplane.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import testing.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public int toasts;

    @Test
    public void start() throws ClassNotFoundException {
        QqjServer server = QqjServer.start(0);
        System.setProperty("qqj.server", server.url());
        System.out.println("服务端替身: " + server.url());
        System.out.println("应用: " + RuntimeEnvironment.getApplication().getClass().getName() + " 已启动");
        try {
            launch("第一次启动（新安装）");
            launch("第二次启动（同一安装）");
        } finally {
            server.stop();
            System.clearProperty("qqj.server");
            System.out.println("服务端替身已停止");
        }
    }

    public void launch(String title) throws ClassNotFoundException {
        System.out.println("== " + title);
        String uid = AppConfig.getUid(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screen(splash);
        ShadowActivity shadow = Shadows.shadowOf(splash);
        ShadowActivity.IntentForResult request = shadow.peekNextStartedActivityForResult();
        if (request != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
            String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            System.out.println("权限请求: " + Arrays.toString(names) + " → 点击「允许」");
            boolean[] allow = new boolean[names.length];
            Arrays.fill(allow, true);
            TestEnv.answerPermissions(splash, allow);
        }
        Intent[] started = new Intent[1];
        TestEnv.idleUntil(() -> {
            toasts();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("qqj")) {
                throw new AssertionError(item.msg);
            }
            return (started[0] = shadow.getNextStartedActivity()) != null && started[0].getComponent() != null;
        });
        String now = AppConfig.getUid(splash);
        System.out.println(uid == null ? "游客注册: uid " + now : "游客登录: uid " + now);
        System.out.println("启动页已关闭: " + splash.isFinishing());
        Class<? extends Activity> next = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        Activity game = Robolectric.buildActivity(next, started[0]).setup().get();
        screen(game);
        toasts();
    }

    public void toasts() {
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            System.out.println("提示: " + ShadowToast.getTextOfLatestToast());
        }
    }

    public static void screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        texts(activity.getWindow().getDecorView(), text);
        System.out.println("屏幕: " + activity.getClass().getSimpleName() + text);
    }

    public static void texts(View view, StringBuilder text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            text.append(" 「").append(((TextView) view).getText()).append("」");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
