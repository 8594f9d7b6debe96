/*
 * A web container screen that hosts the base class's web view and answers the page's bridge
 * requests: close, go back, login, share, WeChat mini-program share and header menu setup.
 * Callbacks handed in by the page are kept in fields and answered later, either when a share
 * broadcast reaches the receiver registered in onCreate or when a login message reaches
 * onHandleMessage. Header menu data arrives as JSON and is parsed into HeadMenuBtn lists, which
 * are stored as tags on the header view. The base class's title handlers then either call the
 * page's JavaScript directly or toggle a dropdown list backed by WebMenuAdapter. The receiver is
 * unregistered in onDestroy.
 */
package com.nornenix.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.animation.AnimationHelper;
import com.nornenix.ToastUtil;
import com.nornenix.util.showBelowWithOffset;
import com.nornenix.Logger;
import com.nornenix.app.GlideHelper;
import com.nornenix.app.base.XXSYWebBaseActivity;
import com.nornenix.app.webservice.Entity;
import com.nornenix.filemanager.jni.Security;
import com.nornenix.simplejsbridge.IJavaCallback2JS;
import com.nornenix.simplejsbridge.annotation.JavaCallback4JS;
import com.nornenix.simplejsbridge.annotation.ParamResponseStatus;
import com.nornenix.simplejsbridge.app.IInvokeJS;
import com.nornenix.simplejsbridge.app.JavaInterfaces4JS;
import com.nornenix.thirdplatform.SharePlatform;
import com.nornenix.view.XXSYWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements the web view's listener interfaces so that onCreate can register this activity as the
 * handler for each kind of page request.
 */
public class WebEmptyContainerActivity extends XXSYWebBaseActivity implements XXSYWebView.CloseBackListener, XXSYWebView.LoginListener, XXSYWebView.ShareListener, XXSYWebView.SetHeadMenuListener,XXSYWebView.WXMinProListener {

    /**
     * Set by onShare and answered by the share receiver; it is not cleared after answering, so a
     * later broadcast answers the same callback again.
     */
    private JavaInterfaces4JS.IShareCallback mShareCallback;
    /**
     * Set by onLogin and answered with status 0 when the login message is handled.
     */
    private JavaInterfaces4JS.ILoginCallback mLoginCallback;
    private final Logger.LogConfig logger = new Logger.LogConfig() {

        @Override
        public String tag() {
            return WebEmptyContainerActivity.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }
    };

    /**
     * Static flag, so it is shared by every instance; onResume reads and clears it, making the
     * page's shoucang(true) call run once per setting.
     */
    public static boolean mIsUpdateFavStatus;
    private Animation mMenuOpenAnimation;
    /**
     * Assigned only after the WeChat app is found installed, so the receiver answers it only for a
     * share that got past that check.
     */
    private JavaInterfaces4JS.IShareMinProback mShareMinProCallback;
    /**
     * Recreated on each mini-program request and then used from the image callback to send the
     * request.
     */
    private IWXAPI api;

    /**
     * Created only on non-immersive screens; onLoadEnd repeats the same check before it uses this.
     */
    private AndroidBug5497Workaround abug;
    @Override
    public void close() {
        Logger.log(logger, "close()");
        // Posting to the header view's queue runs finish and the exit animation on the UI thread,
        // in that order.
        mHeaderLayout.post(new Runnable() {

            @Override
            public void run() {
                WebEmptyContainerActivity.this.finish();
                AnimationHelper
                        .animateExit(WebEmptyContainerActivity.this);
            }
        });
    }

    @Override
    public void goback() {
        Logger.log(logger, "goback");
        // Posted for the same reason as in close, so onBackPressed runs on the UI thread.
        mHeaderLayout.post(new Runnable() {

            @Override
            public void run() {
                onBackPressed();
            }
        });

    }

    @Override
    public void onLogin(JavaInterfaces4JS.ILoginCallback callback) {
        // Only stores the callback; nothing answers it until the login message arrives in
        // onHandleMessage.
        this.mLoginCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(logger, "onCreate");

        // Routes the web view's close, login, share, header-menu and mini-program requests to this
        // activity's methods.
        mWebView.setOnCloseHdongListener(this);
        mWebView.setOnLoginListener(this);
        mWebView.setOnShareListener(this);
        mWebView.setOnSetHeadMenuListener(this);
        mWebView.setOnShareWXMinProListener(this);
        // Both the success and the failure share actions go to the single receiver br, which tells
        // them apart by action string.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nornenix.share");
        intentFilter.addAction("com.nornenix.share.fail");
        registerReceiver(br, intentFilter);
        if (!showBelowWithOffset.isImmersive(this)) {
            // The resize workaround receives the status bar height; later it also receives header
            // and web view heights from onLoadEnd.
            abug = new AndroidBug5497Workaround(this, mStatusBarHeight);
        }
        Intent intent = getIntent();
        String title = intent.getStringExtra("web_title");
        // Refresh stays enabled when the extra is missing.
        boolean refreshEnable = intent.getBooleanExtra("refreshEnable",true);
        setTitle(title);
        mWebView.setRefreshEnable(refreshEnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsUpdateFavStatus) {
            mWebView.loadUrl("javascript:shoucang(true)");
            mIsUpdateFavStatus = false;
        }
    }

    @Override
    public void onLoadEnd() {
        super.onLoadEnd();
        if (!showBelowWithOffset.isImmersive(this)) {
            // Passes the header and web view heights measured once loading has ended.
            abug.setLoadEnd(true, mHeaderLayout.getHeight(), mWebView.getHeight());
        }
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        // Starts as true, so the handled case reports the message as consumed; every other code
        // returns the base class's result.
        boolean resultBool =  true;
        switch(msg.what) {
            // login broadcast message
            case 50331648:
                Logger.log(logger, "onHandleMessage:MSG_BASE_BROADCAST_LOGIN");
                if (mLoginCallback != null) {
                    // The page gets status 0 and "ok", and then the page reloads; the reload
                    // happens even when no login callback was stored.
                    mLoginCallback.callbackResponse(0,"ok");
                }
                reload();
                break;
            default:
                resultBool = super.onHandleMessage(msg);
        }
        return resultBool;
    }

    @Override
    protected void onDestroy() {
        Logger.log(logger, "onDestroy-----");
        // Undoes the registration made in onCreate before the base class tears down.
        if(br != null){
            unregisterReceiver(br);
        }
        super.onDestroy();

    }

    /**
     * 分享广播
     */
    private BroadcastReceiver br = new BroadcastReceiver() {

        // On success, SharePlatform.platformName is mapped to the name the page expects; for
        // example, "WEIXIN_CIRCLE" gives "wechattimeline", and an unmatched name leaves platform
        // null. Both stored callbacks get status 0. On the failure action, both get status 1.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String platform =null;
            if ("com.nornenix.share".equals(action)) {
                Logger.log(logger, "onReceive: Constants.SHARE_ACTIVITY_BROCASTRECEIVER");

                if (mShareCallback != null) {
                    if("WEIXIN_CIRCLE".equals(SharePlatform.platformName)){
                        platform = "wechattimeline";
                    }else if("WEIXIN".equals(SharePlatform.platformName)){
                        platform = "wechat";
                    }else if("QQ".equals(SharePlatform.platformName)){
                        platform = "qq";
                    }else if("QZONE".equals(SharePlatform.platformName)){
                        platform = "qzone";
                    }else if("SINA".equals(SharePlatform.platformName)) {
                        platform = "weibo";
                    }
                    // Success uses the three-argument callback, which carries the platform; the
                    // failure branch uses callbackResponse, which has no platform.
                    mShareCallback.callback(0,"分享成功",platform);
                }
                if (mShareMinProCallback!=null){
                    mShareMinProCallback.callbackResponse(0,"分享成功");
                }
            }else if("com.nornenix.share.fail".equals(action)) {
                if (mShareCallback != null) {
                    mShareCallback.callbackResponse(1,"分享失败");
                }
                if (mShareMinProCallback!=null){
                    mShareMinProCallback.callbackResponse(1,"分享失败");
                }
            }
        }
    };

    @Override
    public void onShare(JavaInterfaces4JS.IShareCallback callback) {
        mShareCallback = callback;
    }

    @Override
    public void onShareWXMinPro(JavaInterfaces4JS.WXMinPro options, JavaInterfaces4JS.IShareMinProback shareMinProback) throws IOException {

        // The client is created and registered with the app id from Security.getAppId("weixin") on
        // every request.
        api = WXAPIFactory.createWXAPI(this, com.nornenix.filemanager.jni.Security.getAppId("weixin"), true);

        api.registerApp(Security.getAppId("weixin"));
        // Without WeChat installed, a toast is shown and the page gets status 1 at once;
        // mShareMinProCallback is left as it was.
        if (!api.isWXAppInstalled()) {
            ToastUtil.show("您没有安装微信客户端");
            shareMinProback.callbackResponse(1,"未安装微信客户端");
            return;
        }

        mShareMinProCallback =shareMinProback;
        // Copies the page's mini-program options into the SDK object that the message wraps.
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl= options.webpageUrl;
        miniProgramObj.miniprogramType = options.miniprogramType;
        miniProgramObj.userName = options.userName;     // 小程序原始id
        miniProgramObj.path = options.path;            //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);

        msg.title = options.title;                    // 小程序消息title
        try {
            // The thumbnail loads asynchronously from hdImageData, and the request is sent only in
            // onResourceReady. If the image never loads, no request goes out and nothing answers
            // the callback from here.
            GlideHelper.withActivity(this).load(options.hdImageData).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    final Bitmap bitmap = showBelowWithOffset.toBitmap(resource);
                    msg.thumbData = bmpToByteArray(bitmap);  // 小程序消息封面图片
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "miniProgram";
                    req.message = msg;
                    req.scene = 0;
                    api.sendReq(req);
                }
            });
        } catch (Throwable throwable) {
            // Only exceptions thrown while starting the load land here; failures inside the later
            // callback are outside this try.
            throwable.printStackTrace();
        }

    }

    /**
     * Compresses the bitmap as JPEG at quality 100 into memory. It returns null for a null bitmap,
     * or when an IOException skips the toByteArray step.
     */
    public byte[] bmpToByteArray(final Bitmap bmp) {
        ByteArrayOutputStream out = null;
        byte[] bytes = null;
        if (bmp != null) {
            try {
                out = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                bytes = out.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bytes;
    }

    /**
     * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap. Any Throwable returns
     * null; for example, a drawable reporting an intrinsic width of -1 makes createBitmap throw.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);

        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

        return bitmap;
    }

    private WebMenuAdapter mAdapter;
    private Animation mMenuCloseAnimation;
    @Override
    public void onSetMenu(JavaInterfaces4JS.ISetHeaderMenuCallback callback,boolean isshare,String data) {
        if(isshare){
            mTitleShareLayout.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(data) && !"[]".equals(data) && !"null".equals(data)){
            ArrayList<Entity.HeadMenuBtn> headMenuBtns = new Gson().fromJson(data, new TypeToken<ArrayList<Entity.HeadMenuBtn>>(){}.getType());
            if(headMenuBtns != null && headMenuBtns.size() > 1){
                //1 大于 1 menu
                mOtherLayout.setVisibility(View.VISIBLE);
                // Two or more buttons store count tag 2 and the list. A single button below stores
                // tag 1 and the list, and loads that button's icon into the header image.
                mOtherLayout.setTag(R.id.title_menu_img,2);
                mOtherLayout.setTag(R.id.title_menu,headMenuBtns);
            }else if(headMenuBtns != null && headMenuBtns.size() == 1){
                //2 等于1是按钮
                mOtherLayout.setVisibility(View.VISIBLE);
                mOtherLayout.setTag(R.id.title_menu_img,1);
                mOtherLayout.setTag(R.id.title_menu,headMenuBtns);
                ImageUtils.doLoadImageUrl(mOtherImg, headMenuBtns.get(0).icon);
            }
        }

        callback.callbackResponse(0,"ok");
    }

    @Override
    protected void titleMore(ArrayList<Entity.HeadMenuBtn> headMenuBtns) {
        // The list passed in is the one stored on the header view by onSetMenu; this opens or
        // closes the dropdown.
        showMenu(headMenuBtns);
    }

    @Override
    protected void titleOtherImg(Entity.HeadMenuBtn menuBtn) {
        // Tells the page which header button was clicked: type "0" with the button key. titleShare
        // below sends type "1" with an empty key. The reply callbacks ignore their status and msg.
        mSimpleJavaJsBridge.createInvokeJSCommand(IInvokeJS.class).xxsyTitleRightClick("0",menuBtn.key, new IJavaCallback2JS() {
            @JavaCallback4JS
            public void titleShare(@ParamResponseStatus("status") String status, @ParamResponseStatus("msg") String msg) {

            }
        });
    }

    @Override
    protected void titleShare() {
        mSimpleJavaJsBridge.createInvokeJSCommand(IInvokeJS.class).xxsyTitleRightClick("1","", new IJavaCallback2JS() {
            @JavaCallback4JS
            public void titleShare(@ParamResponseStatus("status") String status, @ParamResponseStatus("msg") String msg) {

            }
        });
    }

    @Override
    protected void cancelMenu() {
        dismissMenu();
    }


    /**
     * Backs the dropdown list with the current HeadMenuBtn list; each row shows the button's icon
     * and text.
     */
    private class WebMenuAdapter extends BaseAdapter {

        private ArrayList<Entity.HeadMenuBtn> headMenuBtns = new ArrayList<>();
        @Override
        public int getCount() {
            return headMenuBtns.size();
        }

        @Override
        public Entity.HeadMenuBtn getItem(int position) {

            return headMenuBtns.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VH vh = null;
            // The first use of a row inflates it and caches its two views in a VH tag; recycled
            // rows reuse that holder instead of looking the views up again.
            if (convertView == null) {
                vh = new VH();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.web_menu_item, null);
                vh.webMenuTV = (TextView) convertView.findViewById(R.id.web_menu_item_txt);
                vh.webMenuImg = (ImageView) convertView.findViewById(R.id.web_menu_item_img);
                convertView.setTag(vh);
            } else {
                vh = (VH) convertView.getTag();
            }
            Entity.HeadMenuBtn menuBtn = getItem(position);
            ImageUtils.doLoadImageUrl(vh.webMenuImg, menuBtn.icon);
            vh.webMenuTV.setText(menuBtn.text);
            return convertView;
        }

        public void setData(ArrayList<Entity.HeadMenuBtn> headMenuBtns) {
            this.headMenuBtns = headMenuBtns;
            // A null list becomes an empty one, so getCount returns 0 instead of throwing.
            if (headMenuBtns == null) {
                this.headMenuBtns = new ArrayList<>();
            }
        }
        class VH {
            TextView webMenuTV;
            ImageView webMenuImg;
        }
    }

    private boolean isMenuShowing() {
        if (mWebMenuLayout != null && mWebMenuLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * A new adapter is built on every call. A click first dismisses the menu, then sends that
     * item's key to the page through titleOtherImg.
     */
    private void showMenu(ArrayList<Entity.HeadMenuBtn> headMenuBtns) {
        mAdapter = new WebMenuAdapter();
        mAdapter.setData(headMenuBtns);
        mWebMenuList.setAdapter(mAdapter);
        mWebMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissMenu();
                Entity.HeadMenuBtn menuBtn = mAdapter.getItem(position);
                titleOtherImg(menuBtn);
            }
        });
        // Toggles the menu: from GONE it becomes visible with the open animation, which is loaded
        // once and then cached. From VISIBLE it hides at once, without animation. An INVISIBLE
        // menu is left unchanged.
        if (mWebMenuLayout.getVisibility() == View.GONE) {
            mWebMenuLayout.setVisibility(View.VISIBLE);
            if (mMenuOpenAnimation == null) {
                mMenuOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_menu_open);
            }
            mWebMenuLayout.startAnimation(mMenuOpenAnimation);
        } else if (mWebMenuLayout.getVisibility() == View.VISIBLE) {
            mWebMenuLayout.setVisibility(View.GONE);
        }
    }

    private void dismissMenu() {
        // The close animation is loaded once, but its listener is set again on each call. The
        // layout becomes GONE only when the animation ends, so isMenuShowing stays true while it
        // runs.
        if (isMenuShowing()) {
            if (mMenuCloseAnimation == null) {
                mMenuCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_menu_close);
            }
            mMenuCloseAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mWebMenuLayout.setVisibility(View.GONE);
                }
            });
            mWebMenuLayout.startAnimation(mMenuCloseAnimation);
        }
    }

    @Override
    public void toBookDetailActivity(String ws_url) {
        Logger.log(logger, "toBookDetailActivity-----url: " + ws_url);
        // Opens another instance of this activity for the given address under web_activity_url,
        // with use_txt_close set to false, then plays the enter animation.
        Intent intent = new Intent(this, WebEmptyContainerActivity.class);
        intent.putExtra("web_activity_url", ws_url);
        intent.putExtra("use_txt_close", false);
        startActivity(intent);

        AnimationHelper.animateEnter(this);
    }

}
