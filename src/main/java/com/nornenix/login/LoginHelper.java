/*
 * Runs one login attempt for an Activity: carrier one-key phone login through the gateway auth
 * SDK, with fallback to the account login screen, plus QQ and WeChat login. SDK callbacks,
 * web-service callbacks and the WeChat broadcast receiver never act directly. Instead each posts a
 * coded Message through sendResult to a handler on the main looper, and handleLoginMessage
 * switches on those codes. Every successful path ends in onLoginSuccess, which stores the session
 * and notifies the rest of the app. Each flow first creates pageInfo with a start time, and
 * recordPageStat later completes that record and queues it.
 */
package com.nornenix.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.UserSession;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.AppConstants;
import com.nornenix.EventBus;
import com.nornenix.ActivityHelper;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.app.AppGlobals;
import com.nornenix.R;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.backround.BackgroundConst;
import com.nornenix.filemanager.jni.Security;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.view.LoadingDialog;
import com.nornenix.wxapi.WXEntryActivity;

import java.util.Iterator;

/**
 * Several paths cast context to Activity (gotoLoginAccount, qqLogin, onLoginSuccess), so the
 * helper must be built with an Activity context. Constructing it already starts a login flow.
 */
public class LoginHelper {

    /**
     * Logs at debug level, tagged with the class simple name.
     */
    private final static Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }

        @Override
        public String tag() {
            return LoginHelper.class.getSimpleName();
        }
    };

    /**
     * BASE_MSG is a multiple of 16, so OR-ing 1 through 8 equals adding them and the eight codes
     * are distinct. They are final fields with constant initializers, which makes them constant
     * variables; that is what lets handleLoginMessage use them as case labels.
     */
    private static final int BASE_MSG = 18415616;
    private final int msgTokenSuccess = BASE_MSG | 1;
    private final int msgTokenFail = BASE_MSG | 2;
    private final int msgOneKeySuccess = BASE_MSG | 3;
    private final int msgOneKeyFail = BASE_MSG | 4;
    private final int msgQqSuccess = BASE_MSG | 5;
    private final int msgQqFail = BASE_MSG | 6;
    private final int msgWxSuccess = BASE_MSG | 7;
    private final int msgWxFail = BASE_MSG | 8;

    /**
     * Used to start activities and send broadcasts, and cast to Activity for animations, QQ login
     * and reading the launch intent.
     */
    private Context context;
    /**
     * Bound to the main looper, so every result posted through sendResult is handled on the UI
     * thread in posting order.
     */
    private Handler handler;
    private TokenResultListener tokenListener;
    private PhoneNumberAuthHelper authHelper;
    private LoadingDialog loadingDialog;
    /**
     * Replaced on every wxLogin call; the WeChat success branch unregisters it.
     */
    WxLoginReceiver wxLoginReceiver;
    /**
     * Last token accepted from a successful one-key token result, kept after it is sent to the
     * server.
     */
    private String token;

    /**
     * Stat record for the current attempt. It is null until a flow creates it, and recordPageStat
     * does nothing while it is null.
     */
    protected Entity.PageInfo pageInfo;

    /**
     * Created lazily by qqLogin together with qqUiListener, then reused for later QQ logins.
     */
    private Tencent tencent;
    private QqLoginListener qqUiListener;
    private boolean qqLoginFlag = false;

    /**
     * Side effects start here. With accelerateLogin set, the one-key auth page is configured and a
     * token request begins; otherwise the account login screen opens at once.
     */
    public LoginHelper(Context context) {
        this.context = context;
        handler = new LoginHandler(this, Looper.getMainLooper());

        // Both callbacks only forward the raw result string, so JSON parsing and UI work happen
        // later in handleLoginMessage on the main looper.
        tokenListener = new TokenResultListener() {

            @Override
            public void onTokenFailed(String ret) {
                Logger.d(logger, "onTokenFailed: ret:" + ret);
                sendResult(msgTokenFail, ret);
            }

            @Override
            public void onTokenSuccess(String ret) {
                Logger.d(logger, "onTokenSuccess: ret:" + ret);
                sendResult(msgTokenSuccess, ret);
            }
        };

        // The auth helper is a shared instance held by the application; these calls point its
        // token and click callbacks at this object.
        authHelper = ReadApplicationLike.alicomAuthHelper;
        authHelper.setAuthListener(tokenListener);
        authHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, JSONObject jsonObj) {
                Logger.d(logger, "OnUIControlClick:code="+code+", jsonObj="+(jsonObj == null?"":jsonObj.toJSONString()));
                onUiControlClick(code, context, jsonObj);
            }
        });

        String temp = "启动一键登录，请稍后";
        // configAuthUi must run before getLoginToken so the auth page uses this layout and
        // styling. pageInfo gets its start time here because handleLoginMessage records a stat
        // when the token result arrives. 5000 is passed as the SDK timeout.
        if(ReadApplicationLike.accelerateLogin) {
            configAuthUi();
            showLoading(temp);
            pageInfo = new Entity.PageInfo();
            pageInfo.QT = NetworkUtil.formatTime("yyyy-MM-dd HH:mm:ss");
            pageInfo.EnterT = System.currentTimeMillis();
            authHelper.getLoginToken(this.context, 5000);
        } else {
            gotoLoginAccount();
        }
    }

    /**
     * Completes pageInfo and queues it with addInfo, first making it the application-wide
     * tempPageInfo. RID takes the PID of the previous tempPageInfo, so records chain page to page;
     * a second call in the same attempt therefore takes RID from its own earlier PID. Example:
     * EnterT 1000 and ExitT 4500 give LT 3500.
     */
    void recordPageStat(int pageId, int isError, String msg) {
        if(pageInfo != null) {
            pageInfo.PID = pageId;
            pageInfo.RID = ReadApplicationLike.tempPageInfo != null ? ReadApplicationLike.tempPageInfo.PID : 0;
            pageInfo.UID = UserSession.getUid();
            pageInfo.UDID = NetworkUtil.getUdid();
            pageInfo.ISPC = 6;
            pageInfo.BID = "0";
            pageInfo.CID = "0";
            pageInfo.SID = 0;
            pageInfo.isEventStatistic = true;
            pageInfo.IsErr = isError;
            pageInfo.Msg = msg;
            // AT is carried over from the previous record when one exists, otherwise it is the
            // current time.
            pageInfo.AT = ReadApplicationLike.tempPageInfo != null ? ReadApplicationLike.tempPageInfo.AT : NetworkUtil.formatTime("yyyy-MM-dd HH:mm:ss");
            pageInfo.PT = NetworkUtil.formatTime("yyyy-MM-dd HH:mm:ss");
            pageInfo.ExitT = System.currentTimeMillis();
            pageInfo.LT = pageInfo.ExitT - pageInfo.EnterT;
            ReadApplicationLike.tempPageInfo = pageInfo;
            ReadApplicationLike.addInfo(pageInfo, false);
        }
    }

    /**
     * Does nothing when no dialog was ever created. Any Throwable from dismiss is swallowed, so a
     * dialog whose window is already gone does not crash the caller.
     */
    public void dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void quitLoginPage(){
        authHelper.quitLoginPage();
    }

    /**
     * Every result goes through here, so the results of all three login methods reach the same
     * switch on the main thread.
     */
    void sendResult(int msgType, Object obj) {
        Message msg = Message.obtain();
        msg.what = msgType;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Removes earlier XML and view registrations first, so repeated calls do not stack custom
     * layouts on the auth page.
     */
    void configAuthUi() {
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        String oneKeyName = "\u300a\u4e66\u57ce\u9690\u79c1\u653f\u7b56\u548c\u670d\u52a1\u534f\u8bae\u300b";
        String oneKeyUrl = "http://android.bookapp.example/acount/Xieyi";
        // Only Android 8.0 (API 26) gets SCREEN_ORIENTATION_BEHIND, which follows the activity
        // underneath; every other level uses sensor portrait.
        int orientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        authHelper.addAuthRegisterXmlConfig(
                new AuthRegisterXmlConfig.Builder()
                        .setLayout(R.layout.login_onekey, new LoginViewDelegate(this))
                        .build());
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne(oneKeyName, oneKeyUrl)
                .setAppPrivacyColor(Color.parseColor("#D5D5D5"), Color.parseColor("#4FC2F1"))
                .setPrivacyState(false)
                .setCheckboxHidden(true)
                .setStatusBarColor(Color.WHITE)
                .setStatusBarUIFlag(1)
                .setLightColor(true)
                .setNavColor(Color.WHITE)
                .setWebNavColor(Color.WHITE)
                .setNavText("")// 导航栏文字
                .setNavReturnImgPath("login_close")
                .setLogoHidden(true).setNumFieldOffsetY(70)
                .setSloganTextSize(13).setSloganOffsetY(120)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnHeight(45).setLogBtnMarginLeftAndRight(20)
                .setLogBtnOffsetY(160)
                .setLogBtnBackgroundPath("onekey_login_bt_bg")
                .setSwitchAccHidden(true)
                .setAuthPageActIn("from_right_enter", "from_right_exit")
                .setAuthPageActOut("from_right_enter", "from_right_exit")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setScreenOrientation(orientation)
                .create());
    }

    /**
     * Receives every auth-page control click after the listener logs it; the body is empty, so
     * logging is the only effect.
     */
    void onUiControlClick(String code, Context context, JSONObject jsonObj) {
    }

    /**
     * Exchanges the one-key token with the server. Success requires transport error 0, a non-null
     * response and Code 0; anything else posts msgOneKeyFail with a null payload.
     */
    void oneKeyLogin(String token) {
        WebWrapper.oneKeyLogin(new WebWrapper.OneKeyLoginReq(token), new WebWrapper.OneKeyLoginCb() {

            @Override
            public void onOneKeyLogin(int error, WebWrapper.OneKeyLoginRsp rsp) {
                if(error == 0 && rsp != null && rsp.Code == 0){
                    sendResult(msgOneKeySuccess, rsp);
                } else {
                    Logger.e(logger,"一键登录请求用户数据失败");
                    sendResult(msgOneKeyFail, null);
                }
            }
        });
    }

    /**
     * Source 101 marks a launch from ReadActivity; without it the extra is absent. The cast to
     * Activity is needed for the enter animation.
     */
    void gotoLoginAccount(){
        Intent loginOptionIntent = new Intent(context, LoginAccountActivity.class);
        if(context instanceof ReadActivity){
            loginOptionIntent.putExtra("to_login_page_src", 101);
        }
        context.startActivity(loginOptionIntent);
        ActivityHelper.playEnterAnimation((Activity)context);
    }

    /**
     * Each case both closes loaders and decides the next screen. Success payloads are the server
     * response objects, failure payloads from the server paths are null, and token payloads are
     * raw SDK strings.
     */
    void handleLoginMessage(Message msg) {
        String data = "";
        switch (msg.what) {
            // Only result code 600000 goes on to the server exchange. Any other code, or a string
            // that fails to parse, just hides the loaders. quitLoginPage runs right after the
            // request starts, because oneKeyLogin returns before the server answers.
            case msgTokenSuccess:
                authHelper.hideLoginLoading();
                dismissLoading();
                data = (String) msg.obj;
                TokenRet ret = null;
                try {
                    ret = JSON.parseObject(data, TokenRet.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ret != null && "600000".equals(ret.getCode())) {
                    recordPageStat(213, 0, "一键登录成功");
                    token = ret.getToken();
                    oneKeyLogin(token);
                    quitLoginPage();
                }
                break;
            // Code 700000 only closes the auth page. Any other code, or an unparsable string,
            // records a failed stat (SDK message, or the raw string when parsing failed) and opens
            // the account login screen.
            case msgTokenFail:
                authHelper.hideLoginLoading();
                dismissLoading();
                data = (String) msg.obj;
                TokenRet ret1 = null;
                try {
                    ret1 = JSON.parseObject(data, TokenRet.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ret1 != null && "700000".equals(ret1.getCode())) {
                    quitLoginPage();
                } else {
                    recordPageStat(213, 1, ret1 != null ? ret1.getMsg() : data);
                    gotoLoginAccount();
                }
                break;
            case msgOneKeySuccess:
                Logger.d(logger, "LoginOneKey ONEKEY_LOGIN_SUCCESS");
                ToastUtil.show("登录成功");
                // The response is non-null here because oneKeyLogin posts this code only for a
                // non-null rsp. A null Data is passed on and rejected by onLoginSuccess;
                // loginMethod is 3.
                WebWrapper.OneKeyLoginRsp response = (WebWrapper.OneKeyLoginRsp) msg.obj;
                Entity.User user = response.Data;
                if(user != null){
                    if(user.isNewUser == 1){
                        AnalyticsTracker.trackEventInContext(context, "login_onekey_new_user");
                    } else {
                        AnalyticsTracker.trackEventInContext(context, "login_onekey_old_user");
                    }
                }
                onLoginSuccess(user, response.Attachments, 3, user != null ? user.UserType : 0);
                break;
            case msgOneKeyFail:
                Logger.d(logger, "LoginOneKey ONEKEY_LOGIN_FAIL");
                ToastUtil.show("一键登录失败，请用其他方式登录");
                gotoLoginAccount();
                break;
            case msgQqSuccess:
                Logger.d(logger, "LoginOneKey QQ_LOGIN_SUCCESS_RSP");
                WebWrapper.GetQQLoginRsp response1 = (WebWrapper.GetQQLoginRsp) msg.obj;
                // Data is serialized back to JSON and re-parsed with Gson into Entity.User. An
                // empty string ends the login with a toast and nothing stored; loginMethod is 0.
                String userJson = NetworkUtil.toJson(response1.Data);
                String cookie = response1.Attachments;
                if (!TextUtils.isEmpty(userJson)) {
                    Entity.User user1 = new Gson().fromJson(userJson, new TypeToken<Entity.User>() {}.getType());
                    if(user1 != null){
                        if(user1.isNewUser == 1){
                            AnalyticsTracker.trackEventInContext(context, "login_qq_new_user");
                        } else {
                            AnalyticsTracker.trackEventInContext(context, "login_qq_old_user");
                        }
                    }
                    onLoginSuccess(user1, cookie, 0, user1 != null ? user1.UserType : 0);
                } else {
                    ToastUtil.show("用户信息获取失败，重新登陆");
                    Logger.e(logger, "用户信息获取失败，重新登陆");
                }
                break;
            case msgQqFail:
                Logger.d(logger, "LoginOneKey QQ_LOGIN_FAIL_RSP | WX_LOGIN_FAIL_RSP");
                Logger.e(logger, "书城服务器返回数据错误");
                ToastUtil.show("登录失败");
                break;
            case msgWxSuccess:
                WebWrapper.GetWXLoginRsp response2 = (WebWrapper.GetWXLoginRsp) msg.obj;
                String userJson1 = NetworkUtil.toJson(response2.Data);
                String cookie2 = response2.Attachments;
                if (!TextUtils.isEmpty(userJson1)) {
                    // Closes the auth page, then unregisters the WeChat receiver. Unregistering a
                    // receiver that is not registered throws, hence the catch. loginMethod is 1.
                    quitLoginPage();
                    if (context != null && wxLoginReceiver != null) {
                        try {
                            context.unregisterReceiver(wxLoginReceiver);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    ToastUtil.show("登录成功");
                    Entity.User user2 = new Gson().fromJson(userJson1, new TypeToken<Entity.User>() {}.getType());
                    if(user2 != null){
                        if(user2.isNewUser == 1){
                            AnalyticsTracker.trackEventInContext(context, "login_wx_new_user");
                        } else {
                            AnalyticsTracker.trackEventInContext(context, "login_wx_old_user");
                        }
                    }
                    onLoginSuccess(user2, cookie2, 1, user2 != null ? user2.UserType : 0);
                } else {
                    ToastUtil.show("用户信息获取失败，重新登陆");
                    Logger.e(logger, "用户信息获取失败，重新登陆");
                }
                break;
            case msgWxFail:
                Logger.d(logger, "LoginOneKey QQ_LOGIN_FAIL_RSP | WX_LOGIN_FAIL_RSP");
                Logger.e(logger, "书城服务器返回数据错误");
                ToastUtil.show("登录失败");
                break;
        }
    }

    /**
     * Handles the broadcast that carries the WeChat authorization code. An empty code records a
     * failed stat with id 174. Otherwise a success stat is recorded before the code is exchanged
     * with the server, and that result comes back through sendResult.
     */
    private class WxLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.nornenix.wx_login_code".equals(intent.getAction())) {
                Logger.d(logger, "MyBroadCastRecever: WX_LOGIN_SUCCESS_BROCASTRECEIVER");
                if (intent == null) {
                    ToastUtil.show("授权失败");
                    Logger.e(logger, "wx intent is null");
                    recordPageStat(174, 1, "微信登录失败");
                    return;
                }
                String code = intent.getStringExtra("code");
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show("授权失败");
                    Logger.e(logger, "wx code is null");
                    recordPageStat(174, 1, "微信code获取失败");
                    return;
                } else {
                    recordPageStat(174, 0, "微信登录成功");
                    WebWrapper.getWXLogin(new WebWrapper.GetWXLoginReq(code), new WebWrapper.GetWXLoginCb() {
                        @Override
                        public void onWXLogin(int error, WebWrapper.GetWXLoginRsp rsp) {
                            if(error == 0 && rsp != null && rsp.Code == 0) {
                                sendResult(msgWxSuccess, rsp);
                            } else {
                                sendResult(msgWxFail, null);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Starts a fresh stat record, then creates the Tencent instance and listener once. Logging out
     * first ensures login starts a new authorization rather than reusing a QQ session.
     */
    protected void qqLogin() {
        Logger.d(logger, "qqLogin");
        ToastUtil.show("启动中，请稍后...");
        pageInfo = new Entity.PageInfo();
        pageInfo.QT = NetworkUtil.formatTime("yyyy-MM-dd HH:mm:ss");
        pageInfo.EnterT = System.currentTimeMillis();
        if (tencent == null || qqUiListener == null) {
            tencent = Tencent.createInstance(Security.getAppId("qq"), AppGlobals.getContext());
            qqUiListener = new QqLoginListener();
        }
        tencent.logout(context);
        tencent.login((Activity) context, "all", qqUiListener);
        Logger.d(logger, "qqLogin----->FirstLaunch_SDK: " + SystemClock.elapsedRealtime());
    }

    private class QqLoginListener implements IUiListener {

        /**
         * getString throws when a field is missing, and the empty catch ends the attempt silently.
         * All three values must be non-empty, but only the access token is sent to the server.
         */
        protected void doComplete(org.json.JSONObject values) {
            Logger.d(logger, "QQLoginUiListener----->doComplete: " + SystemClock.elapsedRealtime());
            try {
                final String qqToken = values.getString("access_token");
                String expires = values.getString("expires_in");
                String openId = values.getString("openid");
                if(!TextUtils.isEmpty(qqToken) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                    qqLoginFlag = true;
                    WebWrapper.getQQLogin(new WebWrapper.GetQQLoginReq(qqToken), new WebWrapper.GetQQLoginCb() {
                        @Override
                        public void onQQLogin(int error, WebWrapper.GetQQLoginRsp rsp) {
                            if(error == 0 && rsp != null && rsp.Code == 0) {
                                sendResult(msgQqSuccess, rsp);
                            } else {
                                sendResult(msgQqFail, null);
                            }
                        }
                    });
                }
            } catch(Exception e) {

            }
        }

        @Override
        public void onCancel() {
            ToastUtil.show("登录取消");
            Logger.d(logger, "QQLoginUiListener->onCancel");
        }

        /**
         * A null or empty response records a failed stat with id 175. Otherwise a success stat and
         * a toast come before the server exchange, so they reflect the QQ authorization only.
         */
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                ToastUtil.show("登录失败");
                recordPageStat(175, 1, "QQ登录失败");
                return;
            }
            org.json.JSONObject jsonResponse = (org.json.JSONObject) response;
            if (jsonResponse != null && jsonResponse.length() == 0) {
                ToastUtil.show("登录失败");
                recordPageStat(175, 1, "QQ登录失败！");
                return;
            }
            recordPageStat(175, 0, "QQ登录成功！");
            ToastUtil.show("登录成功");
            doComplete((org.json.JSONObject) response);
        }

        /**
         * Records the SDK error detail in the stat message.
         */
        @Override
        public void onError(UiError e) {
            ToastUtil.show("登录失败");
            recordPageStat(175, 1, "error:" + e.errorDetail);
            Logger.e(logger, "QQLoginUiListener->onError: " + e.errorDetail);
        }
    }

    /**
     * Callers pass loginMethod 3 for one-key, 0 for QQ and 1 for WeChat; type is the user's
     * UserType. A null user returns early, which also leaves clickNewWelfare unchanged. Otherwise
     * the old session is cleared before the new user is saved.
     */
    void onLoginSuccess(Entity.User user, String cookie, int loginMethod, int type) {
        if(user == null) {
            ToastUtil.show("用户信息丢失，重新登录后重试");
            return;
        }

        UserSession.clearSession();
        user.bLogin = true;
        user.loginMethod = loginMethod;
        user.cookie = cookie;
        // Medal ids 3, 4 and 5 each set one flag; any other id is only logged.
        if (null != user.MedalList) {
            Iterator<Entity.Medal> it = user.MedalList.iterator();
            while (it.hasNext()) {
                Entity.Medal medal = it.next();
                if (medal.Id == 3) {
                    user.bComMedal = true;
                } else if (medal.Id == 4) {
                    user.bMonMedal = true;
                } else if (medal.Id == 5) {
                    user.bZhenMedal = true;
                } else {
                    Logger.d(logger,"medal id: " + medal.Id);
                }
            }
        }

        UserSession.saveUser(AppGlobals.getContext(), user);
        // Logs whether a cookie is present, not its value: first on the user object, then as read
        // back through UserSession after saving.
        Logger.i(logger, "cookie:" + (TextUtils.isEmpty(user.cookie) ? "empty" : "present"));
        Logger.i(logger, "cookie:" + (TextUtils.isEmpty(UserSession.getCookie(AppGlobals.getContext())) ? "empty" : "present"));
        // Also copies a non-empty cookie into the network cookie store under a fixed name, so
        // later web requests carry the session.
        if (!TextUtils.isEmpty(user.cookie)) {
            NetworkUtil.saveCookie(AppGlobals.getContext(), "XXSYCODE",
                    user.cookie, ".bookapp.example");
        }

        // Announces the logged-in user on the app event bus under a fixed what code that
        // subscribers match.
        Message msg = Message.obtain();
        msg.what = 50331648;
        msg.obj = user;
        EventBus.post(msg);

        // Source 101 for ReadActivity; otherwise the value is copied from the current activity's
        // launch intent, or -1 when that intent has none.
        Intent intent = new Intent("com.nornenix.loginsuccess");
        if (context instanceof ReadActivity) {
            intent.putExtra("to_login_page_src", 101);
        } else {
            intent.putExtra("to_login_page_src", ((Activity) context).getIntent().getIntExtra("to_login_page_src", -1));
        }
        context.sendBroadcast(intent);
        ReadSettings.getInstance().setThemeName(BackgroundConst.DEFAULT_BACKGROUND);

        // Binds the push alias and a tag to the user id; both callbacks only log the outcome.
        PushAgent mPushAgent = PushAgent.getInstance(AppGlobals.getContext());
        mPushAgent.addAlias(user.Id, "userid", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Logger.d(logger, "addAlias: " + isSuccess);
            }
        });
        mPushAgent.getTagManager().addTags(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean isSuccess, ITagManager.Result result) {
                Logger.d(logger, "addTag: " + isSuccess);
            }
        }, user.Id);

        // The welfare page opens only when the user had tapped it and type is 0. The flag is
        // cleared afterwards either way, so it applies to one login at most.
        if (ReadApplicationLike.clickNewWelfare) {
            if (type == 0) {
                Intent intent1 = new Intent();
                Logger.i(logger, "gotoWelfare: LoginAccount");
                intent1.setClass(context, WebEmptyContainerActivity.class);
                intent1.putExtra("web_activity_url", AppConstants.newUserWelfareUrl);
                intent1.putExtra("use_txt_close", false);
                intent1.putExtra("web_title", "新人福利");
                intent1.putExtra("web_is_set_title", false);
                intent1.putExtra("refreshEnable", true);
                context.startActivity(intent1);
            } else {
                ToastUtil.show("您不是新用户，不能享受新人福利哦");
            }
        }
        ReadApplicationLike.clickNewWelfare = false;
    }

    /**
     * Reuses one dialog per helper; only the shown text changes between calls.
     */
    public void showLoading(String text) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.setCancelable(true);
        loadingDialog.show(text);
    }

    /**
     * Registers the code receiver before sending the WeChat request, so the broadcast cannot
     * arrive before anything listens. API 33 and later use the RECEIVER_NOT_EXPORTED flag, while
     * older levels use a permission string.
     */
    protected void wxLogin() {
        Logger.d(logger, "wxLogin");
        IntentFilter action = new IntentFilter();
        action.addAction("com.nornenix.wx_login_code");
        wxLoginReceiver = new WxLoginReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(wxLoginReceiver, action, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(wxLoginReceiver, action, AppConstants.PERMISSION_NOT_EXPORTED, null);
        }
        try {
            String APP_ID = Security.getAppId("weixin");
            IWXAPI wxAPI = WXAPIFactory.createWXAPI(context, APP_ID);
            // A stat record and request are created only when the WeChat app is installed;
            // otherwise the user just sees a toast.
            if (wxAPI.isWXAppInstalled()) {
                pageInfo = new Entity.PageInfo();
                pageInfo.QT = NetworkUtil.formatTime("yyyy-MM-dd HH:mm:ss");
                pageInfo.EnterT = System.currentTimeMillis();
                WXEntryActivity.sAuthType = 0;
                ToastUtil.show("启动中，请稍后...");
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo is the WeChat scope for user info, and state is returned
                // unchanged with the authorization response.
                req.scope = "snsapi_userinfo";
                req.state = "xxsy-wx-login_phone";
                wxAPI.sendReq(req);
            } else {
                ToastUtil.show("您没有安装微信客户端");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
