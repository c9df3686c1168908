package net.valritor.video;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quaravex.android.util.db.SharePrefHelper;

import net.valritor.video.view.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.util.MD5;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in runs in-process at Constant.URL, reset before each test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected static BackendServer server;

    @Before
    public void startServer() throws IOException, ClassNotFoundException {
        if (server == null) {
            server = new BackendServer();
            server.start(URI.create(System.getProperty("video.server")).getPort());
        }
        server.reset();
        // xUtils drops an @Event click that comes within 300 ms (real time) of the last one, a guard against a
        // finger's double tap; tests tap faster than fingers, so the guard is off for them.
        ((Set<?>) ReflectionHelpers.getStaticField(Class.forName("org.xutils.view.EventListenerManager"), "AVOID_QUICK_EVENT_SET")).clear();
    }

    /**
     * Answers still on their way (xUtils' threads) land in this test, not in the next one's start. The app's own
     * threads (a list's load-more pause, the 60 s countdown of a sent code) are stopped with the test that started them.
     */
    @After
    public void letLateAnswersLand() throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith("net.valritor.video.")) {
                t.interrupt();
                t.join(1000);
            }
        }
        java.util.concurrent.ThreadPoolExecutor http = ((org.xutils.common.task.PriorityExecutor) ReflectionHelpers
                .getStaticField(Class.forName("org.xutils.http.HttpTask"), "HTTP_EXECUTOR")).getThreadPoolExecutor();
        long deadline = System.currentTimeMillis() + 10000; // a busy machine answers slowly
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            quiet = http.getActiveCount() == 0 && http.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    /**
     * Logs the demo user in as LoginActivity does on success: POST logins, then the reply kept as "userInfo".
     * For the tests of jobs that need a user; the login itself is tested through LoginActivity.
     */
    protected static void logIn() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.URL + "logins").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("username=13800000000&password=" + MD5.md5("123456")).getBytes(StandardCharsets.UTF_8));
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String info = JSON.parseObject(reply).getString("info");
        SharePrefHelper.getInstance(RuntimeEnvironment.getApplication()).setPref("userInfo", info);
    }

    /** Runs the main looper (and its clock) until the condition holds, while the app's threads answer. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000; // a busy machine answers slowly
        for (int i = 0; System.currentTimeMillis() < deadline; i++) {
            if (i < 200) { // the app's clock runs on by at most 20 s
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            } else {
                ShadowLooper.idleMainLooper();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Opens (creates, starts, resumes) the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openNext(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail(from.getClass().getSimpleName() + " started nothing");
        }
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Lets the main looper's clock run on by the given time. */
    /** A click as a finger gives it: xUtils' @Event drops a click that comes within 300 ms of the last one. */
    protected static void tap(View view) {
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle(Duration.ofMillis(350));
        view.performClick();
    }

    /** A step of a test. */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs a step with the server down, as a lost connection does, until the condition holds; then the server is back. */
    public static void offline(Step step, String what, BooleanSupplier until) throws Exception {
        server.stop();
        try {
            step.run();
            waitUntil(what, until);
        } finally {
            server.start(URI.create(System.getProperty("video.server")).getPort());
        }
    }

    /** Pulls up at the end of a list: the layout tells its load listener. */
    public static void loadMore(SwipeRefreshLayout srl) throws Exception {
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mOnLoadListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnLoadListener) f.get(srl)).onLoad();
    }

    /** Pulls up at the end of a list while the server is down: the screen gives back the page that failed and says so. */
    public static void loadMoreFails(Object screen, SwipeRefreshLayout srl) throws Exception {
        int page = ReflectionHelpers.getField(screen, "page");
        int toasts = ShadowToast.shownToastCount();
        offline(() -> loadMore(srl), "the failed page given back and said", () -> page == ReflectionHelpers.<Integer>getField(screen, "page")
                && ShadowToast.shownToastCount() > toasts);
    }

    /** A pull down as the layout reports it: the spinner shows and the listener is told. */
    public static void pullDown(View srl) throws ReflectiveOperationException {
        java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout) srl).setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
    }

    /** A content provider of the device that a test stands in for: it overrides what its screen asks. */
    public abstract static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    protected static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** The texts of the visible text views under a view. */
    protected static void texts(View v, List<String> into) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /** Draws the activity's window into a PNG. */
    protected static void savePng(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
