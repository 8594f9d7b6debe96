/*
 * A web page inside the comment screen's pager that loads role barrages and shows gift barrages.
 * It registers itself with its web view as the role and gift listener. A role switch from the page
 * starts a barrage request, and the result arrives in onMessage and goes to the hosting activity.
 * The hosting activity must be both a PageVisibilityListener and a ParagraphCommentRoundActivity,
 * since the casts here fail otherwise.
 */
package com.nornenix.bookread.paragraphcomment;

import android.app.Activity;
import android.os.Message;

import com.nornenix.app.base.WebViewPage;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookcity.NoScrollViewPager;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentRoundActivity;
import com.nornenix.UserSession;
import com.nornenix.simplejsbridge.app.JavaInterfaces4JS;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.view.XXSYWebView;

import java.util.ArrayList;

public class RoleBarrageController extends WebViewPage implements
        XXSYWebView.RoleIdListener, XXSYWebView.BarrageListener {
    /**
     * Lets loadInitialUrl load the page only on its first call.
     */
    private boolean initialLoad = true;

    protected static final Logger.LogConfig logConfig = new Logger.LogConfig() {

        @Override
        public int logLevel() {
            return Logger.DEBUG;
        }

        @Override
        public String tag() {
            return RoleBarrageController.class.getSimpleName();
        }
    };

    protected NoScrollViewPager viewPager;
    protected PageVisibilityListener visibilityListener;

    private long currentRoleId;

    public RoleBarrageController(Activity activity, String initialUrl, NoScrollViewPager vp) {
        super(activity, initialUrl);
        viewPager = vp;
        visibilityListener = (PageVisibilityListener) activity;
        webView.setOnGetRoleListener(this);
        webView.setOnGetGiftListener(this);
        webView.setViewPager(vp);
    }

    public void refreshJs() {
        try {
            if (webView != null) {
                // Anything thrown is swallowed, so a failed call has no effect.
                webView.loadUrl("javascript:refreshJS()");
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onGetRoleId(long roleId, final JavaInterfaces4JS.IGetRoleIDCallback cb) {
        // A null callback means the page only wants reloading, and no role is recorded.
        if (cb == null) {
            reloadPage();
            return;
        }
        if (currentRoleId == roleId) {
            cb.callbackResponse(1, "RoleID相同没有切换角色");
            return;
        }
        // The id is recorded even when no request is sent. A repeat of it is then answered as
        // unchanged until clearRoleId resets it to 0.
        this.currentRoleId = roleId;
        // A request goes out only with a connection and a positive id; otherwise the callback gets
        // code 1.
        if (NetworkUtil.isNetworkConnected() && roleId > 0) {
            showDialog("正在加载弹幕...");
            WebWrapper.GetRoleBarrageReq req = new WebWrapper.GetRoleBarrageReq(UserSession.getUserId(), roleId);
            WebWrapper.getRoleBarrage(req, new RoleBarrageCallback(this, cb));
        } else {
            cb.callbackResponse(1, "没有网络");
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == 14) {
            ArrayList<Entity.Barrage> barrages = (ArrayList<Entity.Barrage>) msg.obj;
            ((ParagraphCommentRoundActivity) activity).addBarrages(barrages, false);
        }
    }

    @Override
    protected void onAfterRefresh() {
        // Shows a fixed sample gift barrage
        Entity.Barrage b = new Entity.Barrage();
        b.UserName = "示例读者";
        b.Face = "https://images.example/bimg/113403.jpg";
        b.RoleName = "甜甜小蛋糕";
        b.GiftUrl = "https://images.example/bimg/244402.jpg";
        onGetGift(b);
    }

    @Override
    public void loadInitialUrl() {
        // Reports the page as not at the top on every call, while the page itself loads only the
        // first time.
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(false);
        }
        if (initialLoad) {
            super.loadInitialUrl();
            initialLoad = false;
        }
    }

    @Override
    public void onGetGift(Entity.Barrage barrage) {
        if (barrage == null) {
            return;
        }
        ((ParagraphCommentRoundActivity) activity).showGiftReward(barrage);
    }

    public void clearRoleId() {
        currentRoleId = 0;
    }
}
