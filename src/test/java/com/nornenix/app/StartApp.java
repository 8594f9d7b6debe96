package com.nornenix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command (see README): starts the server's stand-in (stubs/server) on a free loopback
 * port with the API host setting pointing at it, runs the app in Robolectric from the launcher to
 * the main screen, then follows the jobs the server serves; prints each screen it reaches and
 * saves a picture of each as PNG in the folder named by the property start.out (default
 * target/start), the stand-in's console in server.log there. Its name keeps it out of the plain
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final File OUT = new File(System.getProperty("start.out", "target/start"));
    private static StubServer server;
    private int count;

    @BeforeClass
    public static void startServer() throws Exception {
        OUT.mkdirs();
        server = StubServer.start(new File(OUT, "server.log"));
        System.out.println("server stand-in: " + server.url + " (console in " + new File(OUT, "server.log") + ")");
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        // the book city's banner animates without end: frames come only as the clock is stepped
        ShadowChoreographer.setPaused(true);
        final Activity[] last = {null};
        new AppLauncher().launch(8, new AppLauncher.ScreenListener() {
            @Override
            public void onScreen(Activity activity) throws Exception {
                last[0] = activity;
                shot(activity, activity.getClass().getSimpleName());
            }
        });
        XXSYMainActivity main = (XXSYMainActivity) last[0];
        settle(8);
        shot(main, "bookcity");

        main.setCurrentTab(2);
        settle(3);
        WebView find = webView(main.getWindow().getDecorView());
        shot(main, "find");
        page("find", find);

        // the find page's search button calls the bridge's search()
        bridge(find, "search");
        Activity search = next("search");
        if (search != null) {
            page("search", webView(search.getWindow().getDecorView()));
        }
    }

    /** Runs the main looper ahead in steps, giving the app's network threads real time too. */
    private static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** Starts the activity the app started last, as Android would, and shows it. */
    private Activity next(String label) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            System.out.println(label + ": no screen was started");
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(4);
        shot(activity, label);
        return activity;
    }

    /** Calls a method of the app's JavaScript bridge on the page, as the page's button does. */
    private static void bridge(WebView web, String method, String... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface(com.nornenix.AppConstants.jsBridgeName);
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        bridge.getClass().getMethod(method, types).invoke(bridge, (Object[]) args);
        settle(3);
    }

    /** Prints the page a web view loaded and what the server answers for it. */
    private static void page(String label, WebView web) {
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        String html = url == null ? null : server.get(url);
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html == null ? "" : html);
        System.out.println(label + " page: " + url + " -> " + (html == null ? "no answer"
                : "\"" + (title.find() ? title.group(1) : "") + "\", " + html.split("<li>").length + " list items"));
    }

    private static WebView webView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void shot(Activity activity, String label) throws Exception {
        count++;
        File picture = new File(OUT, count + "-" + label + ".png");
        save(activity, picture);
        System.out.println("screen " + count + ": " + activity.getClass().getName() + " -> " + picture.getPath());
    }

    private static void save(Activity activity, File file) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame, to lay the screen out
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        if (width == 0 || height == 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
            height = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
