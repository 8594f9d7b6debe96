package com.nornenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.app.webservice.Entity;
import com.nornenix.personalcenter.comment.MyCommentActivity;
import com.nornenix.thirdplatform.ShareDialog2;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/**
 * What the app does with the share SDK's and the server's answers: a share to WeChat that the SDK
 * answers "not installed" (2008) tells the user so; the 段评 tab of my comments asks for paragraph
 * comments and quotes each one's paragraph.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadApplication.class)
public class StandInJobsTest {

    @Rule
    public final LoopbackServer server = new LoopbackServer();

    @Test
    public void shareToWeChatNotInstalledAsksToInstallTheClient() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        new ShareDialog2(activity, "1002", "Salt Road Letters");
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);

        grid.performItemClick(null, 1, 1); // 微信好友
        for (int i = 0; i < 50 && !"请安装客户端后重试".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals("请安装客户端后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paragraphTabAsksForParagraphCommentsAndQuotesTheParagraph() throws Exception {
        server.answer("/AppMember/UserChapterCommentList", "{\"Code\":0,\"Attachments\":1,\"Data\":[{\"ID\":5,"
                + "\"Comment\":\"So true.\",\"BookTitle\":\"Salt Road Letters\",\"ChapterTitle\":\"Chapter 1\","
                + "\"PID\":1,\"SectionShortTxt\":\"Ines found the first letter\"}]}");
        ShadowView.setUseRealViewAnimations(true); // the list's loading animation repeats without end
        Entity.User user = new Entity.User();
        user.Id = "7";
        user.bLogin = true;
        UserSession.saveUser(RuntimeEnvironment.getApplication(), user);
        MyCommentActivity activity = Robolectric.setupActivity(MyCommentActivity.class);
        View decor = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);

        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.chapter_slide_tab)).getChildAt(0)).getChildAt(2).performClick();
        for (int i = 0; i < 50 && !shows(decor, "\u3000\u3000Ines found the first letter"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(frame)); // the tab's page slides in as frames are drawn
        }

        String body = server.bodies.get("/AppMember/UserChapterCommentList");
        String type = body.replaceAll(".*\\btype=([^&]*).*", "$1");
        assertEquals("0", new String(Base64.decode(type, Base64.URL_SAFE), StandardCharsets.UTF_8));
        assertTrue(shows(decor, "\u3000\u3000Ines found the first letter"));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
