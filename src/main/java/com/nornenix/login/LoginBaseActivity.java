/*
 * Runs the QQ, WeChat and code-based login flows for subclasses and turns a server login response
 * into a stored, signed-in user. QQ login goes from startQqLogin through the SDK, onActivityResult
 * and QqLoginListener, which trades the access token with the server. WeChat login goes from
 * startWxLogin to a "com.nornenix.wx_login_code" broadcast caught by WxLoginReceiver, which trades
 * the code with the server. Code login has subclasses post MSG_LOGIN_SUCCESS. Each path ends in
 * onHandleMessage, which parses the user, sets loginMethod and calls onLoginSuccess. The state
 * shared along the way is currentUser, loginMethod and loginPageInfo.
 */
package com.nornenix.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.base.XXSYActvityBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.backround.BackgroundConst;
import com.nornenix.filemanager.jni.Security;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.UserSession;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.AppConstants;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.LoadingDialog;
import com.nornenix.wxapi.WXEntryActivity;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 登录基类，封装登录的通用方法和参数
 *
 */
public abstract class LoginBaseActivity extends XXSYActvityBase {
    /**
     * Handler codes that subclasses may post: MSG_LOGIN_SUCCESS expects a
     * WebWrapper.LoginByCodeRsp in msg.obj and MSG_TOAST expects the toast text as a String.
     */
    protected static final int MSG_LOGIN_SUCCESS = android.R.bool.config_perDisplayFocusEnabled;
    protected static final int MSG_TOAST = android.R.bool.config_showDefaultHome;
    /**
     * QQ登录的成功，返回的消息
     */
    private static final int MSG_QQ_LOGIN_SUCCESS = android.R.bool.config_showDefaultAssistant;
    /**
     * 微信登录的成功，返回的消息
     */
    private static final int MSG_WX_LOGIN_SUCCESS = android.R.bool.config_showDefaultEmergency;

    private static final int MSG_PACKAGE_NAME = android.R.bool.config_sendPackageName;
    /**
     * loadVerifyCode appends the current time in milliseconds and then "&mac=" with the device MAC
     * address to this base.
     */
    private static final String APP_VERCODE_URL = "http://android.bookapp.example/appvercode?time=";
    /**
     * One logger config serves all logging here and in the nested listeners: the level comes from
     * Logger.LOG_LEVEL and the tag is this class's simple name; getLogListener exposes it within
     * the package.
     */
    private static final Logger.LogConfig LOG_LISTENER = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return LoginBaseActivity.class.getSimpleName();
        }
    };
    /**
     * Filled from the parsed server response in onHandleMessage and then completed and saved by
     * onLoginSuccess; it stays null until a login response has been handled.
     */
    protected Entity.User currentUser;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    WxLoginReceiver wxLoginReceiver;
    protected LoadingDialog progressDialog;
    /**
     * Created lazily together with qqLoginListener in startQqLogin and reused for later QQ logins.
     */
    private Tencent tencent;
    private QqLoginListener qqLoginListener;
    /**
     * Created with QT and EnterT when a QQ or WeChat login starts; reportLoginEvent fills the rest
     * and does nothing while this is null.
     */
    protected Entity.PageInfo loginPageInfo;
    /**
     * 登录方式
     * -1:验证码登录,
     * 0:QQ登陆,
     * 1:微信登陆,
     */
    protected int loginMethod = -1;
    /**
     * Set in onCreate; onLoginSuccess uses it without a null check, so a login can only finish
     * after onCreate.
     */
    private PushAgent pushAgent;

    /**
     * 设置用户登录成功,Cookie保存成功之后的后续处理
     *
     * @param cookie
     */
    protected void onLoginSuccess(String cookie, int source) {
        // The user Id is required because it becomes the push alias and tag below.
        if (null == currentUser || TextUtils.isEmpty(currentUser.Id)) {
            ToastUtil.show("用户信息丢失，重新登录后重试");
            return;
        }
        ToastUtil.show("登录成功");
        // The old session is cleared first so that saveUser below writes only the new account.
        UserSession.clear();
        // These three fields are set before saveUser so the stored copy carries the login state,
        // the method and the cookie.
        currentUser.bLogin = true;
        currentUser.loginMethod = loginMethod;
        currentUser.cookie = cookie;

        // 给各徽章一个标识
        if (currentUser.MedalList != null) {
            // Medal ids 3, 4 and 5 each raise one flag on the user; any other id is only logged.
            // Nothing here sets a flag back to false.
            for (Entity.Medal medal : currentUser.MedalList) {
                if (medal.Id == 3) {
                    currentUser.bComMedal = true;
                } else if (medal.Id == 4) {
                    currentUser.bMonMedal = true;
                } else if (medal.Id == 5) {
                    currentUser.bZhenMedal = true;
                } else {
                    Logger.debug(LOG_LISTENER, "medal id: " + medal.Id);
                }
            }
        }

        // Runs after the flags and cookie are set; the two log lines below only report whether a
        // cookie reached the user object and the stored session.
        UserSession.saveUser(mContext, currentUser);

        Logger.info(LOG_LISTENER, "cookie set: " + !TextUtils.isEmpty(currentUser.cookie));
        Logger.info(LOG_LISTENER,
                "stored cookie set: " + (UserSession.getCookie(AppGlobals.getContext()) != null));


        // An empty cookie is not written; otherwise it is stored as XXSYCODE for the
        // ".bookapp.example" domain.
        if (!TextUtils.isEmpty(currentUser.cookie)) {
            NetworkUtil.saveCookie(mContext, "XXSYCODE", currentUser.cookie,
                    ".bookapp.example");
        }

        broadcastMsg(50331648, currentUser);
        // Forwards "to_login_page_src" from the intent that opened this screen, or -1 when that
        // extra is absent.
        Intent intentWelfare = new Intent("com.nornenix.loginsuccess");
        intentWelfare.putExtra("to_login_page_src",
                getIntent().getIntExtra("to_login_page_src", -1));
        sendBroadcast(intentWelfare);

        // Resets the reading theme to the default background on each successful login.
        ReadSettings.getInstance().setThemeName(BackgroundConst.DEFAULT_BACKGROUND);

        final LoginBaseActivity activity = this;

        // The user Id is registered with the push service both as an alias of type "userid" and as
        // a tag; the callbacks only log the outcome.
        pushAgent.addAlias(currentUser.Id, "userid", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
                Logger.debug(LOG_LISTENER, "addAlias: " + b);
            }
        });

        pushAgent.getTagManager().addTags(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean b, ITagManager.Result result) {
                Logger.debug(LOG_LISTENER, "addTag: " + b);
            }
        }, currentUser.Id);
        // source is the user's UserType as passed by onHandleMessage: 0 opens the new-user welfare
        // page, and any other value gets a toast instead.
        if (ReadApplicationLike.clickNewWelfare) {
            if (source == 0) {
                Intent intent = new Intent();

                Logger.info(LOG_LISTENER, "gotoWelfare: LoginAccount");
                intent.setClass(this, WebEmptyContainerActivity.class);
                intent.putExtra("web_activity_url", AppConstants.WELFARE_URL);
                intent.putExtra("use_txt_close", false);
                intent.putExtra("web_title", "新人福利");
                intent.putExtra("web_is_set_title", false);
                intent.putExtra("refreshEnable", true);
                startActivity(intent);
            } else {//老用户不能点新人福利
                ToastUtil.show("您不是新用户，不能享受新人福利哦");
            }
        }
        // Cleared whether or not the welfare branch ran, so one tap on the welfare entry leads to
        // at most one attempt.
        ReadApplicationLike.clickNewWelfare = false;
        // Leaves the login screen as the last step, after all storing, broadcasting and push
        // registration.
        onBackPressed();
    }

    /**
     * Starts WeChat authorization; the result comes back as a "com.nornenix.wx_login_code"
     * broadcast handled by WxLoginReceiver. Any exception is only printed.
     */
    protected void startWxLogin() {
        Logger.debug(LOG_LISTENER, "wxLogin");
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(this,
                    Security.getAppId("weixin"));
            // Returns before loginPageInfo is replaced, so a missing client leaves any earlier
            // page info in place.
            if (!api.isWXAppInstalled()) {
                ToastUtil.show("您没有安装微信客户端");
                return;
            }

            loginPageInfo = new Entity.PageInfo();
            loginPageInfo.QT = NetworkUtil
                    .formatTime("yyyy-MM-dd HH:mm:ss");
            loginPageInfo.EnterT = System.currentTimeMillis();

            WXEntryActivity.sAuthType = 0;

            ToastUtil.show("启动中，请稍后...");
            SendAuth.Req req = new SendAuth.Req();
            // Asks for the user-info scope; the state string is sent along with the authorization
            // request.
            req.scope = "snsapi_userinfo";
            req.state = "xxsy-wx-login_phone";
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param pageId
     * @param IsErr  0 成功, 1 失败
     * @param Msg
     */
    protected void reportLoginEvent(int pageId, int IsErr, String Msg) {
        // Does nothing until a QQ or WeChat login has created loginPageInfo. RID and AT come from
        // the previous page info when there is one, otherwise 0 and the current time. LT is the
        // time spent on the page: EnterT 1000 and ExitT 4500 give 3500 ms. The filled object then
        // becomes ReadApplicationLike.tempPageInfo, so the next page chains from it. Because the
        // same object is reused, a second call overwrites the first one's fields.
        if (loginPageInfo != null) {
            loginPageInfo.PID = pageId;
            loginPageInfo.RID = ReadApplicationLike.tempPageInfo != null ? ReadApplicationLike.tempPageInfo.PID
                    : 0;
            loginPageInfo.UID = UserSession.getUserId();
            loginPageInfo.UDID = NetworkUtil.getMacAddress();
            loginPageInfo.ISPC = 6;
            loginPageInfo.BID = getBookId();
            loginPageInfo.CID = "0";
            loginPageInfo.SID = 0;
            loginPageInfo.isEventStatistic = true;


            loginPageInfo.IsErr = IsErr;
            loginPageInfo.Msg = Msg;

            loginPageInfo.AT = ReadApplicationLike.tempPageInfo != null ? ReadApplicationLike.tempPageInfo.AT
                    : NetworkUtil.formatTime("yyyy-MM-dd HH:mm:ss");

            loginPageInfo.PT = NetworkUtil
                    .formatTime("yyyy-MM-dd HH:mm:ss");
            loginPageInfo.ExitT = System.currentTimeMillis();
            loginPageInfo.LT = loginPageInfo.ExitT - loginPageInfo.EnterT;
            ReadApplicationLike.tempPageInfo = loginPageInfo;
            ReadApplicationLike.addInfo(loginPageInfo, false);
        }
    }

    protected void loadVerifyCode(ImageView ivSecurityCodeDisplay) {
        // The timestamp makes each request URL different, so every call fetches a fresh image
        // rather than a reused one.
        String imageUri = APP_VERCODE_URL
                + Calendar.getInstance().getTimeInMillis() + "&mac="
                + NetworkUtil.getMacAddress();
        try {
            Logger.debug(LOG_LISTENER, "getCode(): url:" + imageUri);
            // A failed load is only logged, and the ImageView keeps whatever it showed before.
            ImageUtils.doLoadImageUrl(ivSecurityCodeDisplay, imageUri);
        } catch (Exception e) {
            Logger.debug(LOG_LISTENER, "Display image failed");
        }
    }

    /**
     * Starts QQ authorization; the SDK delivers its result through onActivityResult, which hands
     * it to qqLoginListener.
     */
    protected void startQqLogin() {
        Logger.debug(LOG_LISTENER, "qqLogin");
        ToastUtil.show("启动中，请稍后...");
        loginPageInfo = new Entity.PageInfo();
        loginPageInfo.QT = NetworkUtil
                .formatTime("yyyy-MM-dd HH:mm:ss");
        loginPageInfo.EnterT = System.currentTimeMillis();
        if (tencent == null || qqLoginListener == null) {
            tencent = Tencent.createInstance(Security.getAppId("qq"),
                    AppGlobals.getContext());
            qqLoginListener = new QqLoginListener();
        }
        // Logs out any earlier QQ session before starting a fresh login.
        tencent.logout(this);
        // Cleared so that the result of this new login is handed to the SDK and not consumed by
        // onActivityResult.
        ignoreActivityResult = false;
        tencent.login(this, "all", qqLoginListener);
        Logger.debug(LOG_LISTENER, "qqLogin----->FirstLaunch_SDK: " + SystemClock.elapsedRealtime());
    }

    /**
     * Does nothing when the dialog was never created or is not showing; any exception while
     * cancelling is printed and ignored.
     */
    protected void cancelProgressDialog() {
        Logger.debug(LOG_LISTENER, "cancel progress dialog!");
        try {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raised by doComplete through setIgnoreActivityResult and cleared by startQqLogin and
     * onActivityResult.
     */
    private boolean ignoreActivityResult = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code is passed only to the base class.
        super.onActivityResult(requestCode, resultCode, data);
        // QQ登录的请求码
        if (11101 == requestCode) {
            Logger.debug(LOG_LISTENER, "QQ->onActivityResult: " + SystemClock.elapsedRealtime());
            // Once doComplete has a full token set, it raises this flag. The next result for
            // request code 11101 is then consumed once without being handed to the QQ SDK, and the
            // flag clears for later logins; startQqLogin clears it too.
            if (!ignoreActivityResult) {
                Tencent.onActivityResultData(requestCode,
                        resultCode, data, qqLoginListener);
            } else {
                ignoreActivityResult = false;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the status bar a light background; from API 23 the light-status-bar flag switches
        // it to dark icons, and LAYOUT_FULLSCREEN lets the content draw under it.
        mStatusBarView.setBackgroundColor(Color.parseColor("#fffcfcfc"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Obtained here because onLoginSuccess relies on it.
        pushAgent = PushAgent.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nornenix.wx_login_code");
        wxLoginReceiver = new WxLoginReceiver();
        // RECEIVER_NOT_EXPORTED exists only from API 33. Older versions ask the sender for this
        // app's own permission instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxLoginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxLoginReceiver, intentFilter, AppConstants.PERMISSION_NOT_EXPORTED, null);
        }
    }

    /**
     * Receives the QQ SDK callbacks and reports each outcome under page id 175; WeChat outcomes
     * use 174.
     */
    private class QqLoginListener implements IUiListener {
        final LoginBaseActivity activity = LoginBaseActivity.this;

        @Override
        public void onCancel() {
            ToastUtil.show("登录取消");
            Logger.debug(LOG_LISTENER, "QQLoginUiListener->onCancel");
        }

        @Override
        public void onComplete(Object response) {
            // A null or empty JSON response counts as failure; otherwise success is reported
            // before the server exchange in doComplete has run.
            if (response == null) {
                ToastUtil.show("登录失败");
                activity.reportLoginEvent(175, 1, "QQ登录失败");
                return;
            }
            JSONObject json = (JSONObject) response;
            if (json != null && json.length() == 0) {
                ToastUtil.show("登录失败");
                activity.reportLoginEvent(175, 1, "QQ登录失败！");
            } else {
                activity.reportLoginEvent(175, 0, "QQ登录成功！");
                ToastUtil.show("登录成功");
                doComplete((JSONObject) response);
            }

        }

        /**
         * Needs non-empty access_token, expires_in and openid, but sends only the access token to
         * the server. If a key is missing, getString throws, the Throwable is swallowed, and
         * nothing further happens.
         */
        protected void doComplete(JSONObject values) {
            Logger.info(LOG_LISTENER, "QQLoginUiListener----->doComplete: "
                    + SystemClock.elapsedRealtime());
            try {
                final String access_token = values.getString("access_token");
                final String expires_in = values.getString("expires_in");
                final String openid = values.getString("openid");
                if (!TextUtils.isEmpty(access_token)
                        && !TextUtils.isEmpty(expires_in)
                        && !TextUtils.isEmpty(openid)) {
                    // Raised before the server call so that the next QQ activity result is
                    // consumed once, as onActivityResult describes.
                    setIgnoreActivityResult(activity, true);
                    final QqLoginListener listener = this;

                    WebWrapper.getQQLogin(new WebWrapper.GetQQLoginReq(access_token), new WebWrapper.GetQQLoginCb() {
                        @Override
                        public void onQQLogin(int status, WebWrapper.GetQQLoginRsp rsp) {
                            Logger.info(LOG_LISTENER, "QQLoginUiListener-----doComplete------>onQQLogin--->" + status + ", " + rsp);
                            // Success needs status 0, a response and Code 0; the response then
                            // goes through sendMsg to onHandleMessage, while failure only shows a
                            // toast posted to the UI thread.
                            if (status == 0 && rsp != null && rsp.Code == 0) {
                                listener.activity.sendMsg(MSG_QQ_LOGIN_SUCCESS, rsp);
                            } else {
                                listener.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ToastUtil.show("授权失败");
                                            Logger.error(LOG_LISTENER, "QQLoginUiListener-----doComplete------>" + "rsp is null");
                                        } catch (Throwable ignore) {
                                        }
                                    }
                                });
                            }
                        }
                    });

                }
            } catch (Throwable ignore) {
            }

        }

        /**
         * Reports the failure with the SDK's errorDetail as its message.
         */
        @Override
        public void onError(UiError error) {
            ToastUtil.show("登录失败");
            activity.reportLoginEvent(175, 1, "error:"
                    + error.errorDetail);
            Logger.error(LOG_LISTENER, "QQLoginUiListener->onError: "
                    + error.errorDetail);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        if (wxLoginReceiver != null) {
            unregisterReceiver(wxLoginReceiver);
        }
    }

    /**
     * Reads the WeChat authorization code from the broadcast, reports the outcome under page id
     * 174 and trades the code with the server.
     */
    private class WxLoginReceiver extends BroadcastReceiver {
        final LoginBaseActivity activity = LoginBaseActivity.this;

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.nornenix.wx_login_code".equals(intent.getAction())) {
                Logger.debug(LOG_LISTENER, "MyBroadCastRecever: WX_LOGIN_SUCCESS_BROCASTRECEIVER");
                if (intent == null) {
                    ToastUtil.show("授权失败");
                    Logger.error(LOG_LISTENER, "wx intent is null");
                    activity.reportLoginEvent(174, 1, "微信登录失败");

                    return;
                }
                final String code = intent.getStringExtra("code");
                // A missing or empty code ends the flow here with a failure report.
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show("授权失败");
                    Logger.error(LOG_LISTENER, "wx code is null");
                    activity.reportLoginEvent(174, 1, "微信code获取失败");

                    return;
                }
                // Success is reported as soon as a code arrives, before the server has accepted
                // it.
                activity.reportLoginEvent(174, 0, "微信登录成功");
                final WxLoginReceiver receiver = this;

                WebWrapper.getWXLogin(new WebWrapper.GetWXLoginReq(code), new WebWrapper.GetWXLoginCb() {
                    @Override
                    public void onWXLogin(int status, WebWrapper.GetWXLoginRsp rsp) {
                        // Same rule as the QQ path: status 0, a response and Code 0 pass it on to
                        // onHandleMessage; anything else gives a toast on the UI thread.
                        if (status == 0 && rsp != null && rsp.Code == 0) {
                            receiver.activity.sendMsg(MSG_WX_LOGIN_SUCCESS, rsp);
                        } else {
                            receiver.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ToastUtil.show("授权失败");
                                        Logger.error(LOG_LISTENER, "rsp is null");
                                    } catch (Throwable ignore) {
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
     * Time of the last message handled, used for the 300 ms window in onHandleMessage.
     */
    long lastMessageTime = 0;

    @Override
    public boolean onHandleMessage(Message msg) {
        boolean res = true;
        long now = Calendar.getInstance().getTimeInMillis();
        // Messages closer than 300 ms to the last handled one are skipped entirely and still
        // return true. For example, with the last at 10000 ms, a message at 10200 ms is skipped
        // and one at 10301 ms is handled. The skip also covers codes that would go to the base
        // class.
        if (now - lastMessageTime > 300) {
            lastMessageTime = now;
            switch (msg.what) {
                // Data is serialized to JSON and parsed back by Gson into Entity.User, and
                // Attachments carries the cookie. Empty data or a null user ends with a toast.
                // isNewUser == 1 picks the new-user event name.
                case MSG_WX_LOGIN_SUCCESS: {
                    WebWrapper.GetWXLoginRsp rsp = (WebWrapper.GetWXLoginRsp) msg.obj;
                    String res_data = NetworkUtil.toJsonString(rsp.Data);
                    String cookie_str = rsp.Attachments;
                    if (TextUtils.isEmpty(res_data)) {
                        ToastUtil.show("用户信息获取失败，重新登陆");
                        Logger.error(LOG_LISTENER, "用户信息获取失败，重新登陆");
                        return true;
                    }
                    currentUser = new Gson().fromJson(res_data, new com.google.gson.reflect.TypeToken<Entity.User>() {
                    }.getType());
                    if (currentUser != null) {
                        if (currentUser.isNewUser == 1) {
                            AnalyticsTracker.trackEventInContext(this, "login_wx_new_user");
                        } else {
                            AnalyticsTracker.trackEventInContext(this, "login_wx_old_user");
                        }
                    } else {
                        ToastUtil.show("用户信息丢失，重新登录后重试");
                        return true;
                    }
                    // loginMethod must be set before onLoginSuccess, which copies it into the
                    // user; UserType is passed as the source for the welfare check.
                    loginMethod = 1;
                    onLoginSuccess(cookie_str, currentUser.UserType);
                    reportAnalyticsUser(currentUser.Id, "WXLogin");
                    break;
                }
                // Mirrors the WeChat case with QQ event names, loginMethod 0 and the "QQLogin"
                // analytics label.
                case MSG_QQ_LOGIN_SUCCESS: {
                    Logger.info(LOG_LISTENER, "LoginBaseActivity: QQ_LOGIN_SUCCESS_RSP");
                    WebWrapper.GetQQLoginRsp rsp1 = (WebWrapper.GetQQLoginRsp) msg.obj;
                    String res_data1 = NetworkUtil.toJsonString(rsp1.Data);
                    String cookie_str1 = rsp1.Attachments;
                    if (TextUtils.isEmpty(res_data1)) {
                        ToastUtil.show("用户信息获取失败，重新登陆");
                        Logger.error(LOG_LISTENER, "用户信息获取失败，重新登陆");
                        return true;
                    }
                    currentUser = new Gson().fromJson(res_data1, new com.google.gson.reflect.TypeToken<Entity.User>() {
                    }.getType());
                    if (currentUser != null) {
                        if (currentUser.isNewUser == 1) {
                            AnalyticsTracker.trackEventInContext(this, "login_qq_new_user");
                        } else {
                            AnalyticsTracker.trackEventInContext(this, "login_qq_old_user");
                        }
                    } else {
                        ToastUtil.show("用户信息丢失，重新登录后重试");
                        return true;
                    }
                    loginMethod = 0;
                    onLoginSuccess(cookie_str1, currentUser.UserType);
                    reportAnalyticsUser(currentUser.Id, "QQLogin");

                    break;
                }
                case MSG_TOAST: {
                    ToastUtil.show((String) msg.obj);
                    break;
                }
                // Code login: the hook onLoginCompleted runs before the response is checked.
                // rsp.Data is already a User, so there is no JSON round trip, and this branch does
                // not call reportAnalyticsUser.
                case MSG_LOGIN_SUCCESS: {
                    Logger.info(LOG_LISTENER, "LOGIN_SUCCESS");
                    ToastUtil.show("登录成功");
                    onLoginCompleted();
                    WebWrapper.LoginByCodeRsp rsp = (WebWrapper.LoginByCodeRsp) msg.obj;
                    // -1 marks a code login, as documented on loginMethod.
                    loginMethod = -1;

                    currentUser = rsp.Data;
                    if (currentUser != null) {
                        if (currentUser.isNewUser == 1) {
                            AnalyticsTracker.trackEventInContext(this, "login_phone_new_user");
                        } else {
                            AnalyticsTracker.trackEventInContext(this, "login_phone_old_user");
                        }
                    } else {
                        ToastUtil.show("用户信息丢失，重新登录后重试");
                        return true;
                    }
                    onLoginSuccess(rsp.Attachments, currentUser.UserType);
                    break;
                }
                default:
                    res = super.onHandleMessage(msg);
                    break;
            }
        }
        return res;
    }

    /**
     * Signs out any previous analytics profile, then signs in under the login method label with a
     * hash of the user Id instead of the raw Id. Exceptions are printed and ignored.
     */
    private void reportAnalyticsUser(String id, String loginMethod) {
        try {
            AnalyticsTracker.signOutUser();
            Logger.debug(LOG_LISTENER, "umAnalyticsUsers------->");
            AnalyticsTracker.signInProfile(loginMethod,
                    NetworkUtil.hash(32, id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is created once and reused; cancelProgressDialog closes it.
     */
    protected void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.show(message);
    }

    /**
     * Empty hook for subclasses; it is called only from the code-login branch, before the user
     * data is checked.
     */
    protected void onLoginCompleted() {

    }

    static Logger.LogConfig getLogListener() {
        return LOG_LISTENER;
    }

    /**
     * Sets the flag on the given activity and returns the value that was passed in.
     */
    static boolean setIgnoreActivityResult(LoginBaseActivity activity, boolean b) {
        activity.ignoreActivityResult = b;
        return b;
    }
}
