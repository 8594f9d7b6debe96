package com.nornenix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.nornenix.AppConstants;
import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebService;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookcity.data.BookHorizontalView;
import com.nornenix.bookread.view.ReadView;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.login.LoginAccountActivity;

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

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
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
        try {
            new AppLauncher().launch(8, new AppLauncher.ScreenListener() {
                @Override
                public void onScreen(Activity activity) throws Exception {
                    last[0] = activity;
                    shot(activity, activity.getClass().getSimpleName());
                }
            });
        } catch (RuntimeException e) {
            // a screen that fails to lay out is reported, and the walk goes on from the last one
            System.out.println("failed on the main thread: " + e + " at " + e.getStackTrace()[0]);
        }
        XXSYMainActivity main = (XXSYMainActivity) last[0];
        settle(8);
        shot(main, "bookcity");
        // a book card tapped opens the book's page
        find(main.getWindow().getDecorView(), BookHorizontalView.class).performClick();
        Activity card = next("card");
        if (card != null) {
            page("card", card.getIntent().getStringExtra("web_activity_url"));
            card.finish();
        }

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
            search.finish();
        }

        // a user signs up with an SMS code (on another phone) and keeps two books on the shelf there
        final String mobile = "13800000001";
        WebService.getLoginCode(new WebWrapper.GetLoginCodeReq(mobile, 0, ""), new WebWrapper.GetLoginCodeCb() {
            @Override
            public void onGetLoginCode(int errNo, WebWrapper.GetLoginCodeRsp rsp) {
            }
        });
        final String[] userId = {null};
        WebService.loginByCode(new WebWrapper.LoginByCodeReq(mobile, server.smsCode(mobile), "secret1"),
                new WebWrapper.LoginByCodeCb() {
                    @Override
                    public void onLoginByCode(int errNo, WebWrapper.LoginByCodeRsp rsp) {
                        userId[0] = rsp.Data.Id;
                    }
                });
        for (String book : new String[] {"1002", "1004"}) {
            WebService.setBookcase(new WebWrapper.SetBookcaseReq("", userId[0], book, 6), new WebWrapper.SetBookcaseCb() {
                @Override
                public void onSetBookcase(int errNo, WebWrapper.SetBookcaseRsp rsp) {
                }
            });
        }
        // here the user signs in with the password
        Activity login = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_name)).setText(mobile);
        ((EditText) login.findViewById(R.id.password_input)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        settle(3);
        shot(login, "login");
        System.out.println("signed in as: " + UserSession.getUserId());
        main.setCurrentTab(1);
        settle(4);
        shot(main, "shelf");
        main.setCurrentTab(3);
        settle(3);
        shot(main, "personal-centre");

        // a book added on its page: the page's button asks the server, with the session cookie the
        // page was given, then calls the bridge; a pull on the shelf then keeps it
        Activity addPage = Robolectric.buildActivity(WebEmptyContainerActivity.class, new Intent(main,
                WebEmptyContainerActivity.class).putExtra("web_activity_url", AppConstants.BOOK_DETAIL_URL + "1003")).setup().get();
        settle(2);
        WebView added = webView(addPage.getWindow().getDecorView());
        pageRequest(added, "/Book/AddBookcase?bookid=1003");
        bridge(added, "addToBookShelf", "1003");
        addPage.finish();
        main.setCurrentTab(1);
        settle(2);
        // a pull on the shelf: the frame's handler, as the frame calls it when a pull is let go (here
        // the frame's own scrolling, posted anew each step, would never end)
        PtrFrameLayout pull = find(main.getWindow().getDecorView(), PtrFrameLayout.class);
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(pull)).onRefreshBegin(pull);
        settle(4);
        shot(main, "shelf-added");
        WebService.getBookcaseList(new WebWrapper.GetBookcaseListReq(userId[0], 0, 99), new WebWrapper.GetBookcaseListCb() {
            @Override
            public void onGetBookcaseList(int errNo, WebWrapper.GetBookcaseListRsp rsp) {
                StringBuilder ids = new StringBuilder();
                for (Entity.Book book : rsp.Data) {
                    ids.append(' ').append(book.Id);
                }
                System.out.println("the stand-in's shelf of " + userId[0] + ":" + ids);
            }
        });

        // the book page's read button, then a VIP chapter from its list
        String bookUrl = AppConstants.BOOK_DETAIL_URL + "1002";
        Activity page = Robolectric.buildActivity(WebEmptyContainerActivity.class,
                new Intent(main, WebEmptyContainerActivity.class).putExtra("web_activity_url", bookUrl)).setup().get();
        settle(2);
        shot(page, "book");
        page("book", bookUrl);
        WebView bookPage = webView(page.getWindow().getDecorView());
        bridge(bookPage, "beginRead", "1002");
        Activity reader = next("reader");
        if (reader != null) {
            reader.finish();
        }
        bridge(bookPage, "beginRead", "1002", "100203");
        Activity vip = next("vip-chapter");
        if (vip != null) {
            vip.finish();
        }
        // a paragraph comment, sent and listed back as the reader's paragraph panel does
        WebService.sendChapterComment(new WebWrapper.SendChapterCommentReq(userId[0], "1002", "100201", "1",
                "The bend at mile twelve is real.", "0", 0), new WebWrapper.SendChapterCommentCb() {
            @Override
            public void onSendChapterComment(int errNo, WebWrapper.SendChapterCommentRsp rsp) {
                System.out.println("paragraph comment sent: Code " + rsp.Code + " " + rsp.Message);
            }
        });
        WebService.getChapterCommentList(new WebWrapper.GetChapterCommentListReq(userId[0], "1002", "100201", "1", 0, 10),
                new WebWrapper.GetChapterCommentListCb() {
                    @Override
                    public void onGetChapterCommentList(int errNo, WebWrapper.GetChapterCommentListRsp rsp) {
                        System.out.println("paragraph 1 comments: " + rsp.Data.size() + ", first: \""
                                + rsp.Data.get(0).Comment + "\" by " + rsp.Data.get(0).RealName);
                    }
                });
        bridge(bookPage, "beginRead", "1002", "100201");
        Activity first = next("first-chapter");
        // the chapter's comment box at the end of the text (it counts the paragraph comment) tapped
        View text = find(first.getWindow().getDecorView(), ReadView.class);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            text.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 360, 958, 0));
        }
        settle(1);
        next("chapter-comments");
        // what the reader asks for that chapter, and what subscribing it answers (no coins)
        WebService.getChapterDetail(new WebWrapper.GetChapteDetailReq(userId[0], "100203", null, "0", "1"),
                new WebWrapper.GetChapteDetailCb() {
                    @Override
                    public void onGetChapteDetail(int errNo, WebWrapper.GetChapteDetailRsp rsp) {
                        System.out.println("vip chapter: Attachments " + rsp.Attachments + " (3: needs purchase), balance "
                                + rsp.UserInfo.Account + ", price " + rsp.UserInfo.Price);
                    }
                }, null);
        WebService.subscribe(new WebWrapper.SubscribeReq(userId[0], "1002", "100203", "0"), new WebWrapper.SubscribeCb() {
            @Override
            public void onSubscribe(int errNo, WebWrapper.SubscribeRsp rsp) {
                System.out.println("subscribe: Code " + rsp.Code + " (9: open the recharge page) -> " + rsp.Message);
            }
        });
    }

    /** Runs the main looper ahead in steps, giving the app's network threads real time too. */
    private static void settle(int seconds) throws InterruptedException {
        String failed = null;
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(250);
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            } catch (RuntimeException e) {
                // a screen that fails to lay out or draw is reported, and the walk goes on
                if (!String.valueOf(e).equals(failed)) {
                    failed = String.valueOf(e);
                    System.out.println("failed on the main thread: " + e + " at " + e.getStackTrace()[0]);
                }
            }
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
        Activity activity;
        try {
            activity = Robolectric.buildActivity(type, intent).setup().get();
        } catch (RuntimeException e) {
            System.out.println(label + ": " + type.getName() + " failed to start: " + e);
            return null;
        }
        settle(4);
        View help = activity.findViewById(R.id.read_view_help);
        if (help != null && help.isShown()) {
            help.performClick(); // the reader's first-time guide, closed as a tap does
        }
        shot(activity, label);
        return activity;
    }

    /** Calls a method of the app's JavaScript bridge on the page, as the page's button does. */
    private static void bridge(WebView web, String method, String... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface(AppConstants.jsBridgeName);
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        bridge.getClass().getMethod(method, types).invoke(bridge, (Object[]) args);
        settle(3);
    }

    /** Makes the request the page's script makes, with the session cookie (XXSYCODE) the page was given. */
    private static void pageRequest(WebView web, String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url + path).openConnection();
        conn.setRequestProperty("Cookie", "XXSYCODE=" + shadowOf(web).getLastAdditionalHttpHeaders().get("xxsysessioncode"));
        System.out.println("page request " + path + " -> " + new String(conn.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** Prints the page a web view loaded and what the server answers for it. */
    private static void page(String label, WebView web) {
        page(label, web == null ? null : shadowOf(web).getLastLoadedUrl());
    }

    private static void page(String label, String url) {
        String html = url == null ? null : server.get(url);
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html == null ? "" : html);
        System.out.println(label + " page: " + url + " -> " + (html == null ? "no answer"
                : "\"" + (title.find() ? title.group(1) : "") + "\", " + html.split("<li>").length + " list items"));
    }

    private static WebView webView(View view) {
        return find(view, WebView.class);
    }

    /** The first shown view of the type on the screen, depth first. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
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
        try {
            save(activity, picture);
        } catch (RuntimeException e) {
            System.out.println("screen " + count + ": " + activity.getClass().getName() + " could not be drawn: " + e);
            return;
        }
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
