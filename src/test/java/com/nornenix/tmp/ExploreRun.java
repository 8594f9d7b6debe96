package com.nornenix.tmp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.app.AppLauncher;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.bookcity.data.BookHorizontalView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExploreRun {
    final List<String> asked = new ArrayList<>();

    @Test
    public void run() throws Exception {
        int port = URI.create(System.getProperty("nornenix.api.host")).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            asked.add(path);
            String a = "{\"Code\":1,\"Message\":\"\"}";
            if (path.equals("/appindex/header")) a = "{\"Code\":0,\"Data\":[{\"contentType\":1,\"pageId\":39,\"index\":0,\"title\":\"Picks\"},{\"contentType\":1,\"pageId\":112,\"index\":1,\"title\":\"Boys\"},{\"contentType\":1,\"pageId\":113,\"index\":2,\"title\":\"Girls\"}]}";
            else if (path.equals("/appindex/page")) a = "{\"Code\":0,\"Data\":[{\"type\":\"container-oneColumn\",\"items\":[{\"type\":\"book-h-view\",\"BookId\":\"7\",\"Title\":\"Moon Gate\",\"AuthorName\":\"Ann Lee\",\"ClassName\":\"Fantasy\",\"Status\":\"Ongoing\",\"Intro\":\"A gate opens under the moon.\",\"InfoUrl\":\"" + System.getProperty("nornenix.api.host") + "/Info?bookid=7\"},{\"type\":\"book-h-view\",\"BookId\":\"8\",\"Title\":\"River Song\",\"AuthorName\":\"Bo Chen\",\"ClassName\":\"Romance\",\"Status\":\"Finished\",\"Intro\":\"Two towns on one river.\",\"InfoUrl\":\"x\"}]}]}";
            else if (path.equals("/version")) a = "{\"version\":\"9.9\",\"updateContent\":\"<p>Faster pages\",\"supportSDK\":16,\"forceVersion\":\"1.0\"}";
            byte[] b = a.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(b); }
        });
        server.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<Activity> screens = new AppLauncher().launch(6, null);
        XXSYMainActivity main = (XXSYMainActivity) screens.get(screens.size() - 1);
        for (int i = 0; i < 60; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); }
        System.out.println("EXPLORE asked " + asked);
        save(main, new File("target/explore-bookcity.png"));
        List<View> vs = new ArrayList<>(); collect(main.getWindow().getDecorView(), vs);
        BookHorizontalView card = null;
        for (View v : vs) if (v instanceof BookHorizontalView && card == null) card = (BookHorizontalView) v;
        card.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("EXPLORE card -> " + next.getComponent().getClassName() + " " + next.getStringExtra("web_activity_url"));
        // find -> search
        main.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        main.findViewById(R.id.find_search_layout).performClick();
        next = shadowOf(main).getNextStartedActivity();
        System.out.println("EXPLORE find search -> " + next.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().pause().resume().get();
        System.out.println("EXPLORE search resumed, finishing=" + search.isFinishing());
        // settings -> update
        Activity settings = Robolectric.buildActivity(com.nornenix.personalcenter.XXSYSettingActivity.class).setup().get();
        System.out.println("EXPLORE upd hint: " + ((TextView) settings.findViewById(R.id.upd_hint)).getText());
        settings.findViewById(R.id.upd_version).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("EXPLORE toast=" + ShadowToast.getTextOfLatestToast() + " dialog=" + d);
        if (d != null) {
            TextView c = d.findViewById(R.id.dialog_update_layout_tv_content);
            System.out.println("EXPLORE dialog text: " + (c == null ? null : c.getText()));
            save(d.getWindow().getDecorView(), new File("target/explore-update.png"));
        }
        server.stop(0);
    }

    static void collect(View v, List<View> out) { out.add(v); if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out); }

    static void save(Activity a, File f) throws Exception { save(a.getWindow().getDecorView(), f); }

    static void save(View decor, File f) throws Exception {
        int w = decor.getWidth(), h = decor.getHeight();
        if (w == 0 || h == 0) { w = 720; h = 1280; decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST)); h = decor.getMeasuredHeight(); decor.layout(0, 0, w, h); }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        try (OutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
