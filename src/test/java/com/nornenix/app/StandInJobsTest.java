/*
 * Both tests open the app's share dialog on a bare Activity, tap the WeChat friends cell in its
 * grid and wait for the toast the share path shows when the share SDK answers "not installed".
 * ShareDialog2 builds the grid from a book id and title. SharePlatform builds it from a page's
 * JSON list of targets.
 */
package com.nornenix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;

import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.thirdplatform.ShareDialog2;
import com.nornenix.thirdplatform.SharePlatform;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the app does with the share SDK's answer: a share to WeChat that the SDK answers "not
 * installed" (2008) tells the user so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadApplication.class)
public class StandInJobsTest {

    @Test
    public void shareToWeChatNotInstalledAsksToInstallTheClient() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The constructor shows the dialog, and the test reaches it through ShadowDialog rather
        // than through the object.
        new ShareDialog2(activity, "1002", "Salt Road Letters");
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);

        // In the built-in list the WeChat friends cell sits at position 1. A null view is accepted
        // because performItemClick only passes it on to the listener.
        grid.performItemClick(null, 1, 1); // 微信好友
        // Up to 50 rounds, each sleeping 100 ms of real time so the SDK's answer can arrive and
        // advancing the main looper 100 ms, until the expected toast text shows.
        for (int i = 0; i < 50 && !"请安装客户端后重试".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals("请安装客户端后重试", ShadowToast.getTextOfLatestToast());
    }

    /** A page's share list with a target the app does not know: the 微信好友 cell still shares to WeChat. */
    @Test
    public void anUnknownTargetInThePageShareListLeavesWeChatOnItsCell() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        new SharePlatform(activity, "[{\"platformName\":\"DINGTALK\",\"resPosition\":0},"
                + "{\"platformName\":\"WEIXIN\",\"resPosition\":1,\"title\":\"Salt Road Letters\","
                + "\"jumpUrl\":\"https://hd.bookhub.example/publicpage/bookshare?bookid=1002\"}]", "");
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        int weChat = 0;
        // The WeChat cell is found by platformName because the unknown DINGTALK entry can shift
        // positions. If no WEIXIN item exists, the walk runs past the adapter's end and the test
        // fails.
        while (!"WEIXIN".equals(((Entity.ShareInfo) grid.getItemAtPosition(weChat)).platformName)) {
            weChat++;
        }

        grid.performItemClick(null, weChat, weChat);
        for (int i = 0; i < 50 && !"请安装客户端后重试".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals("请安装客户端后重试", ShadowToast.getTextOfLatestToast());
    }
}
