/*
 * Hosts the web login page and finishes sign-in for three routes: the page's own account login, QQ
 * (native SDK or a web authorization screen) and WeChat. Each route ends by posting a message that
 * onHandleMessage turns into an Entity.User and passes to finishLogin. finishLogin stamps the
 * login fields, saves the user and cookie, broadcasts success, registers the push alias and tag,
 * and may close the screen. The user, loginMethod, closeOnLogin and sessionCode fields are shared,
 * so each route sets them before posting its message.
 */
package com.nornenix.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.animation.AnimationHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.base.XXSYWebBaseActivity;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.filemanager.jni.Security;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.UserSession;
import com.nornenix.view.LoadingDialog;
import com.nornenix.view.XXSYWebView;

import org.json.JSONObject;

/**
 * Registered on mWebView in onCreate as its page-login, QQ and WeChat listener; the web view's
 * calls into these methods start each route.
 */
public class XXSYWebLoginActivity extends XXSYWebBaseActivity implements XXSYWebView.WebLoginListener,
        XXSYWebView.QQLoginListener, XXSYWebView.WXLoginListener {
    /**
     * Message codes for onHandleMessage. They must differ from each other, and any code matched
     * here never reaches super.onHandleMessage.
     */
    private static final int MSG_LOGIN_SUCCESS = android.R.layout.expandable_list_content;
    public static final int MSG_QQ_LOGIN_SUCCESS = android.R.layout.simple_expandable_list_item_2;
    public static final int MSG_WX_LOGIN_SUCCESS = android.R.layout.simple_expandable_list_item_1;
    private static final int MSG_PERSON_INFO_LOADED = android.R.layout.simple_list_item_1;
    public static final int MSG_PERSON_INFO_ERROR = android.R.layout.simple_list_item_2;
    public static final int MSG_PERSON_INFO_RESULT_ERROR = android.R.layout.simple_list_item_checked;
    public static final int MSG_SHOW_TOAST = android.R.layout.simple_spinner_item;
    private static final int MSG_RESERVED = android.R.layout.activity_list_item;
    private static final int MSG_LOGIN_FAILURE = android.R.layout.preference_category;
    /**
     * Request code for the web QQ authorization screen; qqWebLogin starts it and onActivityResult
     * matches it.
     */
    public static final int REQUEST_QQ_AUTHORIZE = 2;
    /**
     * Value of closeOnLogin that makes finishLogin set RESULT_OK and close the screen; any other
     * value leaves the screen open.
     */
    public static final int FLAG_SET = 1;
    /**
     * Filled from the web QQ authorization result. userId is the fallback Id when the profile
     * lookup yields no user, and sessionCode becomes the cookie.
     */
    private String userId;
    private String openId;
    private String sessionCode;
    /**
     * User being signed in. Each route builds it and finishLogin completes and saves it, or shows
     * an error toast if it is still null.
     */
    private Entity.User user;
    /**
     * webLoginSuccess copies this from its isClose argument; the QQ, WeChat and profile paths
     * force it to 1.
     */
    private int closeOnLogin;
    /**
     * Stored on the user. It is -1 for the page login, 0 for QQ SDK, 1 for WeChat, or the
     * loginmethod extra from the QQ authorization screen (-1 if absent).
     */
    private int loginMethod = -1;
    WxCodeReceiver wxCodeReceiver;
    private PushAgent pushAgent;
    private Tencent tencent;
    private QQLoginListener qqLoginListener;
    private LoadingDialog loadingDialog;
    /**
     * Set once the server exchange for a QQ token has started. The next SDK result is then
     * swallowed once instead of being forwarded, unless qqLogin starts a new attempt first.
     */
    private boolean qqAuthorizing = false;
    /**
     * Tag is the class's simple name and level is 0; QQLoginCallback and QQLoginFailureTask use it
     * through getLogger.
     */
    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public String tag() {
            return XXSYWebLoginActivity.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return 0;
        }
    };


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only the WeChat code action is filtered here; WxCodeReceiver checks the action again
        // before acting.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nornenix.wx_login_code");
        wxCodeReceiver = new WxCodeReceiver();
        // On API 33+ the receiver is registered as not exported, and below that it asks for this
        // app's own permission, so only this app can deliver the WeChat code broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxCodeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxCodeReceiver, intentFilter, AppConstants.PERMISSION_NOT_EXPORTED, null);
        }
        // The web view reports page logins and QQ and WeChat login requests to this activity
        // through these three listeners.
        mWebView.setOnWebLoginSuccess(this);
        mWebView.setOnQQLoginListener(this);
        mWebView.setOnWXLoginListener(this);
        pushAgent = PushAgent.getInstance(this);
        // The title is optional; without the extra the title view keeps its existing text.
        String bookName = getIntent().getStringExtra("bookName");
        if (bookName != null) {
            mTitleTextView.setText(bookName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate so it does not outlive the activity.
        if (wxCodeReceiver != null) {
            unregisterReceiver(wxCodeReceiver);
        }
    }

    /**
     * Dispatches messages posted through sendMsg by their code. Every matched code returns true;
     * unmatched codes go to super.onHandleMessage, whose answer is returned.
     */
    @Override
    public boolean onHandleMessage(Message msg) {
        boolean handled = true;
        WebWrapper.GetUserInfoByIdRsp userInfoByIdRsp;
        switch (msg.what) {
            case MSG_LOGIN_SUCCESS:
                Logger.d(logConfig, "onHandleMessage:MSG_LOGIN_SUCCESS");
                // msg.obj is the code passed to webLoginSuccess, which becomes the stored cookie.
                finishLogin((String) msg.obj);
                break;
            case MSG_LOGIN_FAILURE:
                Logger.d(logConfig, "onHandleMessage:MSG_LOGIN_FAILURE");
                ToastUtil.show("登录失败");
                break;
            case MSG_PERSON_INFO_LOADED:
                Logger.d(logConfig, "LOADED_PERSON_INFO success");
                // All three profile results dismiss the loading dialog from loadPersonInfo, force
                // the screen to close, and finish with the session code saved from the QQ
                // authorization result.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                closeOnLogin = 1;
                userInfoByIdRsp = (WebWrapper.GetUserInfoByIdRsp) msg.obj;
                user = userInfoByIdRsp.Data;
                // A successful lookup with no Data still logs in, with a bare user holding only
                // the authorized userId.
                if (user == null) {
                    user = new Entity.User();
                    user.Id = userId;
                }
                finishLogin(sessionCode);
                break;
            case MSG_PERSON_INFO_ERROR:
                Logger.d(logConfig, "LOADED_PERSON_INFO_ERROR");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                closeOnLogin = 1;
                user = new Entity.User();
                user.Id = userId;
                finishLogin(sessionCode);
                break;
            case MSG_PERSON_INFO_RESULT_ERROR:
                Logger.d(logConfig, "LOADED_PERSON_RESULT_ERROR");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                closeOnLogin = 1;
                user = new Entity.User();
                user.Id = userId;
                finishLogin(sessionCode);
                break;
            case MSG_SHOW_TOAST:
                if (msg.obj != null) {
                    ToastUtil.show((String) msg.obj);
                }
                break;
            case MSG_WX_LOGIN_SUCCESS:
                // Data is serialized back to JSON and parsed as Entity.User to convert its type,
                // and Attachments is kept as the cookie. An empty JSON string shows a retry toast
                // and finishes nothing.
                WebWrapper.GetWXLoginRsp getWXLoginRsp = (WebWrapper.GetWXLoginRsp) msg.obj;
                String userJson = NetworkUtil.toJson(getWXLoginRsp.Data);
                String code = getWXLoginRsp.Attachments;
                if (!TextUtils.isEmpty(userJson)) {
                    user = new Gson().fromJson(userJson, new TypeToken<Entity.User>() {
                    }.getType());
                    loginMethod = 1;
                    closeOnLogin = 1;
                    finishLogin(code);
                    if (user != null) {
                        trackUmengUser(user.Id, "WXLogin");
                    }
                } else {
                    ToastUtil.show("用户信息获取失败，重新登陆");
                    Logger.e(logConfig, "用户信息获取失败，重新登陆");
                }
                break;
            case MSG_QQ_LOGIN_SUCCESS:
                // Same conversion as the WeChat case, but the user is marked as a QQ login with
                // loginMethod 0.
                WebWrapper.GetQQLoginRsp qqlogin = (WebWrapper.GetQQLoginRsp) msg.obj;
                String userQJson = NetworkUtil.toJson(qqlogin.Data);
                String qCode = qqlogin.Attachments;
                if (!TextUtils.isEmpty(userQJson)) {
                    user = new Gson().fromJson(userQJson, new TypeToken<Entity.User>() {
                    }.getType());
                    loginMethod = 0;
                    closeOnLogin = 1;
                    finishLogin(qCode);
                    if (user != null) {
                        trackUmengUser(user.Id, "QQLogin");
                    }
                } else {
                    ToastUtil.show("用户信息获取失败，重新登陆");
                    Logger.e(logConfig, "用户信息获取失败，重新登陆");
                }
                break;
            default:
                handled = super.onHandleMessage(msg);
                break;
        }
        return handled;
    }


    /**
     * The web view calls this when its own account login succeeds. An empty userJson posts
     * MSG_LOGIN_FAILURE. Otherwise the parsed user, or an empty one if parsing gives null, is
     * tracked and finished through MSG_LOGIN_SUCCESS, with code as the cookie.
     */
    @Override
    public void webLoginSuccess(String userJson, String code, int isClose) {
        Logger.d(logConfig, "webLoginSuccess: userJson:" + userJson + "; isClose:" + isClose);
        if (TextUtils.isEmpty(userJson)) {
            sendMsg(MSG_LOGIN_FAILURE, null);
        } else {
            // Resets any method left by an earlier QQ or WeChat attempt, so the stored user is
            // marked as a page login.
            loginMethod = -1;
            user = new Gson().fromJson(userJson, new TypeToken<Entity.User>() {
            }.getType());
            if (user == null) {
                user = new Entity.User();
            }
            // Only isClose equal to FLAG_SET (1) closes the screen after login; for example, 0
            // keeps the page open.
            closeOnLogin = isClose;
            trackUmengUser(user.Id, "xxsy");
            sendMsg(MSG_LOGIN_SUCCESS, code);
        }
    }

    /**
     * Handles two results: the web QQ authorization screen under REQUEST_QQ_AUTHORIZE, and the QQ
     * SDK login under 11101. The SDK result is handed to Tencent.onActivityResultData so the SDK
     * can call qqLoginListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_QQ_AUTHORIZE:
                // A cancelled or failed authorization screen is ignored without any message.
                if (resultCode == RESULT_OK) {
                    Logger.d(logConfig, "onActivityResult: QQ_AUTHORIZE_REQUEST callback.");

                    userId = data.getStringExtra("userid");
                    openId = data.getStringExtra("openid");
                    loginMethod = data.getIntExtra("loginmethod", -1);
                    sessionCode = data.getStringExtra("sessionCode");
                    Logger.d(logConfig, "QQ_AUTHORIZE_REQUEST：session code received");

                    // The session code is saved before the profile lookup, so it is kept even if
                    // that lookup fails.
                    UserSession.saveSessionCode(this, sessionCode);

                    final XXSYWebLoginActivity activity = this;
                    // Posting to the title view queues the profile load and tracking on the UI
                    // thread after this callback returns, where the loading dialog can be shown.
                    mTitleTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadPersonInfo();
                            trackUmengUser(getUserId(activity), "QQ");
                        }
                    });
                }
                break;
            case 11101:
                Logger.d(logConfig, "----->QQ----->onActivityResult: " + SystemClock.elapsedRealtime());
                if (!qqAuthorizing) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
                } else {
                    qqAuthorizing = false;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Signs out any previous analytics profile, then signs in with NetworkUtil.hash of userId,
     * labelled with the given method such as "WXLogin". Exceptions are only printed, so a tracking
     * error never stops the login.
     */
    private void trackUmengUser(String userId, String loginMethod) {
        try {
            AnalyticsTracker.signOutUser();
            Logger.d(logConfig, "umAnalyticsUsers------->");
            AnalyticsTracker.signInProfile(loginMethod, NetworkUtil.hash(32, userId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step of every route. With no user it only shows a toast and leaves the screen open.
     * Otherwise it marks the user logged in with loginMethod and cookie, sets medal flags, saves
     * the user and cookie, broadcasts the login, registers push alias and tag, and closes if
     * closeOnLogin is FLAG_SET.
     */
    private void finishLogin(String cookie) {
        if (user == null) {
            ToastUtil.show("用户信息丢失，重新登录后重试");
        } else {
            ToastUtil.show("登录成功");
            user.bLogin = true;
            user.loginMethod = loginMethod;
            user.cookie = cookie;
            // Medal ids 3, 4 and 5 each set one flag, and other ids are only logged. A null
            // MedalList sets none, so those flags keep whatever the parsed user held.
            if (user.MedalList != null) {
                for (Entity.Medal medal : user.MedalList) {
                    if (medal.Id == 3) {
                        user.bComMedal = true;
                    } else if (medal.Id == 4) {
                        user.bMonMedal = true;
                    } else if (medal.Id == 5) {
                        user.bZhenMedal = true;
                    } else {
                        Logger.d(logConfig, "medal id: " + medal.Id);
                    }
                }
            }
            UserSession.saveUser(mContext, user);
            // Both logs show only whether the cookie is empty, never its value. The second reads
            // it back through UserSession after the save above.
            Logger.i(logConfig, "cookie:" + (TextUtils.isEmpty(user.cookie) ? "empty" : "set"));
            Logger.i(logConfig, "cookie:"
                    + (TextUtils.isEmpty(UserSession.getCookie(AppGlobals.getContext())) ? "empty" : "set"));
            String value = user.cookie;
            // An empty cookie skips the saveCookie call entirely.
            if (!TextUtils.isEmpty(value)) {
                NetworkUtil.saveCookie(mContext, "XXSYCODE", value, ".novelsite.example");
            }
            // The in-app broadcast carries the user object. The system broadcast below carries
            // only to_login_page_src, copied from this screen's intent and -1 when absent.
            broadcastMsg(50331648, user);
            Intent intent = new Intent("com.nornenix.loginsuccess");
            int loginScr = getIntent().getIntExtra("to_login_page_src", -1);
            intent.putExtra("to_login_page_src", loginScr);
            sendBroadcast(intent);
            //友盟推送添加别名登录
            final XXSYWebLoginActivity activity = this;
            // Push alias and tag are both the user Id; their callbacks only log the outcome.
            pushAgent.addAlias(user.Id, "userid", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String s) {
                    Logger.d(logConfig, "addAlias: " + isSuccess);
                }
            });
            //友盟推送添加标签
            pushAgent.getTagManager().addTags(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean isSuccess, ITagManager.Result result) {
                    Logger.d(logConfig, "addTag: " + isSuccess);
                }
            }, user.Id);

            // With FLAG_SET the screen reports RESULT_OK and leaves through onBackPressed. This is
            // delayed 200 ms through the title view when that view exists, and runs immediately
            // otherwise.
            if (closeOnLogin == FLAG_SET) {
                setResult(RESULT_OK);
                if (mTitleTextView != null) {
                    mTitleTextView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.onBackPressed();
                        }
                    }, 200);
                } else {
                    onBackPressed();
                }
            }
        }
    }

    /**
     * Static accessor the posted runnable in onActivityResult uses to read the userId set just
     * before it.
     */
    static String getUserId(XXSYWebLoginActivity activity) {
        return activity.userId;
    }

    /**
     * Shows a reused loading dialog and fetches the profile for userId. Status 0 with Code 0 posts
     * MSG_PERSON_INFO_LOADED with the response, and status 0 with another Code posts
     * MSG_PERSON_INFO_ERROR. A non-zero status or null response posts
     * MSG_PERSON_INFO_RESULT_ERROR. Each handler then finishes the login.
     */
    private void loadPersonInfo() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show("同步用户信息中，请稍后");
        final XXSYWebLoginActivity activity = this;
        WebWrapper.GetUserInfoByIdReq req = new WebWrapper.GetUserInfoByIdReq(userId);
        WebWrapper.getUserInfoById(req, new WebWrapper.GetUserInfoByIdCb() {
            @Override
            public void onGetUserInfoById(int statusCode, WebWrapper.GetUserInfoByIdRsp rsp) {
                Logger.d(logConfig, "onGetUserInfoById: result:" + statusCode);
                if (statusCode == 0 && rsp != null) {
                    if (rsp.Code == 0) {
                        activity.sendMsg(MSG_PERSON_INFO_LOADED, rsp);
                    } else {
                        activity.sendMsg(MSG_PERSON_INFO_ERROR, null);
                    }
                } else {
                    activity.sendMsg(MSG_PERSON_INFO_RESULT_ERROR, null);
                }
            }
        });

    }

    /**
     * Gives QQLoginCallback and QQLoginFailureTask in this package access to the private log
     * config.
     */
    static Logger.LogConfig getLogger() {
        return logConfig;
    }

    /**
     * This only sends the auth request. The code comes back through the
     * "com.nornenix.wx_login_code" broadcast handled by WxCodeReceiver. Any exception is
     * swallowed with no toast.
     */
    @Override
    public void wxLogin(String authorizeUrl, int needRefresh) {
        Logger.d(logConfig, "wxLogin");
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(this, Security.getAppId("weixin"));
            boolean isInstall = api.isWXAppInstalled();
            // Without the WeChat app installed, only a toast is shown and no request is sent.
            if (!isInstall) {
                sendMsg(MSG_SHOW_TOAST, "您没有安装微信客户端");
                return;
            } else {
                sendMsg(MSG_SHOW_TOAST, "启动中，请稍后...");
            }
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "xxsy-wx-login";
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the QQ SDK login. The Tencent instance and listener are created together when either
     * is missing and are reused afterwards. Logging out first drops any earlier QQ session.
     * Clearing qqAuthorizing lets the coming SDK result reach the listener even if an earlier
     * exchange left the flag set.
     */
    @Override
    public void qqLogin() {
        Logger.d(logConfig, "qqLogin");
        sendMsg(MSG_SHOW_TOAST, "启动中，请稍后...");
        if (tencent == null || qqLoginListener == null) {
            tencent = Tencent.createInstance(Security.getAppId("qq"), AppGlobals.getContext());
            qqLoginListener = new QQLoginListener();
        }
        tencent.logout(this);
        qqAuthorizing = false;
        tencent.login(this, "all", qqLoginListener);
        Logger.d(logConfig, "qqLogin----->FirstLaunch_SDK: " + SystemClock.elapsedRealtime());
    }

    /**
     * Opens the QQ authorization page in XXSYQQAuthorizeActivity. Its user id, open id, login
     * method and session code come back in onActivityResult under REQUEST_QQ_AUTHORIZE.
     */
    @Override
    public void qqWebLogin(String url) {
        Intent intent = new Intent(this, XXSYQQAuthorizeActivity.class);
        intent.putExtra("web_activity_url", url);
        intent.putExtra("bookName", getString(R.string.QQ_Authourize));
        startActivityForResult(intent, REQUEST_QQ_AUTHORIZE);
        AnimationHelper.enterFromRight(this);
    }

    /**
     * Receives the WeChat authorization code, rejects an empty one with a failure toast, and
     * exchanges it with the server. Success posts MSG_WX_LOGIN_SUCCESS with the response. A
     * non-zero status, null response or non-zero Code shows a failure toast on the UI thread.
     */
    private class WxCodeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.nornenix.wx_login_code".equals(action)) {
                Logger.d(logConfig, "MyBroadCastRecever: WX_AUTHORIZE_SUCCESS_BROCASTRECEIVER");
                if (intent == null) {
                    ToastUtil.show("授权失败");
                    Logger.e(logConfig, "wx intent is null");
                    return;
                }
                String code = intent.getStringExtra("code");
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show("授权失败");
                    Logger.e(logConfig, "wx code is null");
                    return;
                }
                final XXSYWebLoginActivity activity = XXSYWebLoginActivity.this;
                WebWrapper.GetWXLoginReq getWXLoginReq = new WebWrapper.GetWXLoginReq(code);
                WebWrapper.getWXLogin(getWXLoginReq, new WebWrapper.GetWXLoginCb() {
                    @Override
                    public void onWXLogin(int statusCode, WebWrapper.GetWXLoginRsp rsp) {
                        if (statusCode == 0 && rsp != null && rsp.Code == 0) {
                            activity.sendMsg(XXSYWebLoginActivity.MSG_WX_LOGIN_SUCCESS, rsp);
                        } else {
                            // The failure toast runs through runOnUiThread, and anything it throws
                            // is ignored.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ToastUtil.show("授权失败");
                                        Logger.e(logConfig, "rsp is null");
                                    } catch (Throwable throwable) {
                                    }
                                }
                            });
                        }
                    }
                });
            }

        }
    }

    /**
     * SDK listener created by qqLogin. A null or empty result shows a failure toast. A non-empty
     * one shows a success toast and goes to doComplete, whose server exchange then decides the
     * login.
     */
    class QQLoginListener implements IUiListener {

        final XXSYWebLoginActivity activity = XXSYWebLoginActivity.this;

        private QQLoginListener() {
        }

        @Override
        public void onComplete(Object jsonObject) {
            if (jsonObject == null) {
                activity.sendMsg(MSG_SHOW_TOAST, "登录失败");
            } else {
                JSONObject jo = (JSONObject) jsonObject;
                if (jo != null && jo.length() == 0) {
                    activity.sendMsg(MSG_SHOW_TOAST, "登录失败");
                } else {
                    activity.sendMsg(MSG_SHOW_TOAST, "登录成功");
                    doComplete((JSONObject) jsonObject);
                }
            }
        }

        /**
         * Needs non-empty access_token, expires_in and openid, and sends only the access token to
         * the server, with QQLoginCallback handling the answer. A missing key throws
         * JSONException, which is ignored, so nothing more follows the success toast.
         */
        protected void doComplete(JSONObject jsonObject) {
            Logger.d(logConfig, "QQLoginUiListener----->doComplete: " + SystemClock.elapsedRealtime());
            try {
                String accessToken = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                String openid = jsonObject.getString("openid");
                if (!(TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(expires) || TextUtils.isEmpty(openid))) {
                    qqAuthorizing = true;
                    WebWrapper.GetQQLoginReq getQQLoginReq = new WebWrapper.GetQQLoginReq(accessToken);
                    WebWrapper.getQQLogin(getQQLoginReq, new QQLoginCallback(this));
                }
            } catch (Exception e) {
            }
        }

        /**
         * SDK error: a failure toast, with the SDK's error detail written to the log.
         */
        @Override
        public void onError(UiError e) {
            activity.sendMsg(MSG_SHOW_TOAST, "登录失败");
            Logger.e(getLogger(), "QQLoginUiListener----------->onError: " + e.errorDetail);
        }

        @Override
        public void onCancel() {
            activity.sendMsg(MSG_SHOW_TOAST, "取消登录");
            Logger.d(getLogger(), "QQLoginUiListener----------->onCancel--------------");
        }
    }
}
