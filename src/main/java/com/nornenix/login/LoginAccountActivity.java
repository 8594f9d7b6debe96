/*
 * Runs the account-and-password login screen. onCreate binds the form views and asks the server
 * whether an image verification code is needed. The login button validates the form and sends the
 * login request. The login callback turns each server response code into exactly one private
 * message through sendMsg, and onHandleMessage applies it to the screen: toasts, reloading or
 * revealing the image code, opening a verification web page, or passing the user data to
 * onLoginSuccess. Whether a code is sent depends only on imgCodeLayout being visible, state that
 * ShowVerCodeCallback and ShowVerCodeRunnable also change through the static accessors.
 */
package com.nornenix.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.app.XXSYLoadPageActivity;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.ActivityHelper;
import com.nornenix.UserSession;
import com.nornenix.R;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;

/**
 * 账户登录页
 */
public class LoginAccountActivity extends LoginBaseActivity {

    /**
     * Message ids are consecutive offsets from one base value, so each what value stays distinct;
     * any id not listed here falls through to the base class handler.
     */
    private static final int MSG_LOGIN_RESERVED = 0x1140000;
    private static final int MSG_SHOW_IMAGE_CODE = MSG_LOGIN_RESERVED + 1;
    private static final int MSG_LOGIN_VERIFY = MSG_LOGIN_RESERVED + 2;
    private static final int MSG_IMAGE_CODE_WRONG = MSG_LOGIN_RESERVED + 3;
    private static final int MSG_LOGIN_SUCCESS2 = MSG_LOGIN_RESERVED + 4;
    private static final int MSG_LOGIN_FAILED = MSG_LOGIN_RESERVED + 5;
    private static final int MSG_LOGIN_FAILED_WITH_CODE = MSG_LOGIN_RESERVED + 6;

    /**
     * Log settings shared with ShowVerCodeCallback through getLogger(), so its log lines carry
     * this activity's tag.
     */
    private static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LEVEL_INFO;
        }

        @Override
        public String tag() {
            return LoginAccountActivity.class.getSimpleName();
        }
    };

    private LoginHeader header;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText imgCodeInput;
    private ImageView imgCodeView;
    private LinearLayout imgCodeLayout;
    private Button loginButton;
    private TextView loginPhoneView;
    private ImageView qqLoginView;
    private ImageView wxLoginView;
    private LinearLayout ruleLayout;
    private ImageView eyeView;
    private TextView forgetPasswordView;
    private TextView serviceView;

    /**
     * Tracks whether the password is shown in plain text; it starts false and is flipped on each
     * tap of the eye icon.
     */
    private boolean passwordVisible;

    // Accessors used by the verification code callback classes
    static LinearLayout getImgCodeLayout(LoginAccountActivity activity) {
        return activity.imgCodeLayout;
    }

    static Logger.LogConfig getLogger() {
        return logger;
    }

    static ImageView getImgCodeView(LoginAccountActivity activity) {
        return activity.imgCodeView;
    }

    @Override
    protected String getActivityClassName() {
        // Yields "loginaccountactivity", the lower-cased simple class name handed to the base
        // class.
        return LoginAccountActivity.class.getSimpleName().toLowerCase();
    }

    @Override
    protected View getContentView() {
        return View.inflate(this, R.layout.login_account, null);
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first; every id it does not act on is handled by the
        // switch below.
        super.onClick(v);
        switch (v.getId()) {
            // These two ids belong to views inside LoginHeader, which forwards their clicks here
            // because onCreate registers this activity with header.setOnClick.
            case R.id.login_back_img:
            case R.id.login_back_view:
                onBackPressed();
                break;
            case R.id.img_code_get:
                loadVerifyCode(imgCodeView);
                break;
            case R.id.login_btn:
                AnalyticsTracker.trackEventInContext(this, "login_account_btn");
                attemptLogin();
                break;
            case R.id.login_phone:
                startActivity(new Intent(this, LoginPhoneActivity.class));
                ActivityHelper.applyTransition(this);
                // Finishing after starting phone login removes this screen from the back stack, so
                // back does not return to it.
                finish();
                break;
            case R.id.qq_login:
                AnalyticsTracker.trackEventInContext(this, "login_qq_btn");
                startQqLogin();
                break;
            case R.id.wx_login:
                AnalyticsTracker.trackEventInContext(this, "login_wx_btn");
                startWxLogin();
                break;
            case R.id.rule_layout:
                Intent intent = new Intent(this, XXSYLoadPageActivity.class);
                intent.putExtra("web", new Entity.WebViewParams(AppConstants.URL_PRIVACY_POLICY,"隐私政策和服务协议", 0));
                startActivity(intent);
                ActivityHelper.applyTransition(this);
                break;
            case R.id.eye:
                String s = passwordInput.getText().toString();
                // The state flips before the branch, so the first tap shows the password and swaps
                // the icon to the hide drawable.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    eyeView.setImageResource(R.drawable.eye_hide);
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    // Changing the input type would leave the cursor elsewhere, so it is put back
                    // at the end; for "abc" the selection becomes 3, and empty text gives 0.
                    passwordInput.setSelection(TextUtils.isEmpty(s) ? 0 : s.length());
                } else {
                    eyeView.setImageResource(R.drawable.eye_show);
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordInput.setSelection(TextUtils.isEmpty(s) ? 0 : s.length());
                }
                break;
            case R.id.forget_password:
                AnalyticsTracker.trackEventInContext(this, "login_account_forget_pw");
                // loginPageInfo is replaced with a fresh query time and entry time before the
                // event is reported for this jump.
                loginPageInfo = new Entity.PageInfo();
                loginPageInfo.QT = NetworkUtil.formatTime("yyyy-MM-dd HH:mm:ss");
                loginPageInfo.EnterT = System.currentTimeMillis();
                reportLoginEvent(183, 0, "跳转成功");
                startActivity(new Intent(this, FindPwStep1Activity.class));
                ActivityHelper.applyTransition(this);
                break;
            case R.id.service:
                Intent i = new Intent(this, XXSYLoadPageActivity.class);
                i.putExtra("web", new Entity.WebViewParams(AppConstants.URL_SERVICE, "建议/客服", 0));
                startActivity(i);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header's back image and back area route their clicks to this activity's onClick.
        header = (LoginHeader) findViewById(R.id.loginHeader);
        header.setOnClick(this);

        accountInput = (EditText) findViewById(R.id.account_name);
        passwordInput = (EditText) findViewById(R.id.password_input);
        imgCodeInput = (EditText) findViewById(R.id.img_code_input);
        imgCodeView = (ImageView) findViewById(R.id.img_code_get);
        imgCodeLayout = (LinearLayout) findViewById(R.id.img_code_layout);

        loginButton = (Button) findViewById(R.id.login_btn);
        loginPhoneView = (TextView) findViewById(R.id.login_phone);
        qqLoginView = (ImageView) findViewById(R.id.qq_login);
        wxLoginView = (ImageView) findViewById(R.id.wx_login);
        ruleLayout = (LinearLayout) findViewById(R.id.rule_layout);
        eyeView = (ImageView) findViewById(R.id.eye);
        forgetPasswordView = (TextView) findViewById(R.id.forget_password);
        serviceView = (TextView) findViewById(R.id.service);

        imgCodeView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPhoneView.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        wxLoginView.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);
        eyeView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        serviceView.setOnClickListener(this);

        // Runs only after every view is bound, because the callback it starts posts to
        // imgCodeLayout and reads imgCodeView.
        loadVerCode();
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        // Each handled case calls cancelProgressDialog first, so the dialog opened by attemptLogin
        // closes on every response path; handled ids return true and unknown ones go to the base
        // class.
        switch (msg.what) {
            case MSG_SHOW_IMAGE_CODE:
                cancelProgressDialog();
                ToastUtil.show("请输入图形验证码");
                loadVerifyCode(imgCodeView);
                // From now on attemptLogin sees the layout as visible and requires and sends the
                // image code.
                imgCodeLayout.setVisibility(View.VISIBLE);
                break;
            case MSG_LOGIN_VERIFY:
                cancelProgressDialog();
                String si = (String) msg.obj;
                Intent intent = new Intent(this, XXSYLoadPageActivity.class);
                // The server's message text is appended directly to the verification URL and
                // opened in the in-app web page.
                intent.putExtra("web", new Entity.WebViewParams(AppConstants.WEBIP_LOGIN_VERIFY + si, "登录验证", 0));
                startActivity(intent);
                ActivityHelper.applyTransition(this);
                break;
            case MSG_IMAGE_CODE_WRONG:
                cancelProgressDialog();
                ToastUtil.show("输入的图形验证码错误");
                // The entered code is cleared and a new image is loaded, so the next attempt uses
                // a fresh code.
                imgCodeInput.setText("");
                loadVerifyCode(imgCodeView);
                break;
            case MSG_LOGIN_SUCCESS2:
                cancelProgressDialog();
                Logger.log(logger, "LOGIN_PW_SUCCESS");
                ToastUtil.show("登录成功");
                WebWrapper.LoginByPwRsp loginByPwRsp = (WebWrapper.LoginByPwRsp) msg.obj;
                // loginMethod and currentUser are fields of the base class that are set here
                // before onLoginSuccess runs.
                loginMethod = -1;
                currentUser = loginByPwRsp.Data;
                // With no user data the login counts as failed: a toast is shown and
                // onLoginSuccess is not called.
                if (currentUser != null) {
                    // The analytics event depends on isNewUser being exactly 1; any other value is
                    // tracked as an existing user.
                    if (currentUser.isNewUser == 1) {
                        AnalyticsTracker.trackEventInContext(this, "login_account_new_user");
                    } else {
                        AnalyticsTracker.trackEventInContext(this, "login_account_old_user");
                    }
                    onLoginSuccess(loginByPwRsp.Attachments, currentUser.UserType);
                } else {
                    ToastUtil.show("用户信息丢失，重新登录后重试");
                }
                break;
            case MSG_LOGIN_FAILED:
                cancelProgressDialog();
                ToastUtil.show((String) msg.obj);
                break;
            case MSG_LOGIN_FAILED_WITH_CODE:
                cancelProgressDialog();
                String tip = (String) msg.obj;
                ToastUtil.show(tip != null ? tip : "登录错误");
                imgCodeInput.setText("");
                loadVerifyCode(imgCodeView);
                break;
            default:
                return super.onHandleMessage(msg);
        }
        return true;
    }

    void loadVerCode() {
        // Without a network, no check is made and the code layout keeps its layout state; the
        // server can still request a code later through response code 9.
        if (NetworkUtil.isNetworkAvailable()) {
            WebWrapper.ShowVerCodeReq verCodeReq = new WebWrapper.ShowVerCodeReq(UserSession.getSessionKey());
            WebWrapper.showVerCode(verCodeReq, new ShowVerCodeCallback(this));
        }
    }

    /**
     * 账户登录
     */
    void attemptLogin() {

        // Checks run in order (user name, password, then image code) and each failure shows a
        // toast and returns before any request or dialog.
        String userName = accountInput.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.show("请输入用户名");
            return;
        }
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show("请输入账户密码");
            return;
        }

        // The flag is 1 only while the code layout is visible; otherwise imgCode stays empty and
        // no code is checked.
        int isImageCode = imgCodeLayout.getVisibility() == View.VISIBLE ? 1 : 0;
        String imgCode = "";
        if (isImageCode == 1) {
            imgCode = imgCodeInput.getText().toString();
            if (TextUtils.isEmpty(imgCode)) {
                ToastUtil.show("请输入图片验证码计算结果");
                return;
            }
        }
        // A new page info with the request time is created before the request, so later
        // reportLoginEvent calls refer to this attempt.
        loginPageInfo = new Entity.PageInfo();
        loginPageInfo.QT = NetworkUtil.formatTime("yyyy-MM-dd HH:mm:ss");
        loginPageInfo.EnterT = System.currentTimeMillis();

        showProgressDialog("登录中");

        final WebWrapper.LoginByPwReq loginByPwReq = new WebWrapper.LoginByPwReq(userName, password, isImageCode, imgCode);
        // A final local lets the anonymous callback reach this activity's members.
        final LoginAccountActivity activity = this;
        WebWrapper.loginByPw(loginByPwReq, new WebWrapper.LoginByPwCb() {
            @Override
            public void onLoginByPw(int cmd, WebWrapper.LoginByPwRsp rsp) {

                Logger.log(logger, "onLoginByPw");
                // A nonzero cmd or a null response is treated as a connection failure; only a zero
                // cmd with a response is read by code.
                if (cmd == 0 && rsp != null) {
                    // Codes 0, 1, 2, 9 and 11 each map to one message, and any other code is
                    // treated like 1.
                    switch (rsp.Code) {
                        case 0:  //登录成功
                            activity.reportLoginEvent(178, 0, "成功");
                            activity.sendMsg(MSG_LOGIN_SUCCESS2, rsp);
                            break;
                        case 1:
                            activity.reportLoginEvent(178, 1, rsp.Message);
                            // When a code was shown, the failure message also clears the code
                            // input and reloads the image; otherwise only a toast is shown.
                            if (getImgCodeLayout(activity).getVisibility() == View.VISIBLE) {
                                activity.sendMsg(MSG_LOGIN_FAILED_WITH_CODE, rsp.Message);
                            } else {
                                activity.sendMsg(MSG_LOGIN_FAILED, rsp.Message);
                            }
                            break;
                        case 2:
                            activity.reportLoginEvent(178, 1, "图形验证码错误");
                            activity.sendMsg(MSG_IMAGE_CODE_WRONG, "");
                            break;
                        // Code 9 is not reported as a failure; it only reveals the image code
                        // layout so the user can try again with a code.
                        case 9:
                            activity.sendMsg(MSG_SHOW_IMAGE_CODE, "");
                            break;
                        // Code 11 passes rsp.Message to onHandleMessage, where it becomes the
                        // suffix of the verification page URL.
                        case 11:
                            activity.sendMsg(MSG_LOGIN_VERIFY, rsp.Message);
                            break;
                        default:
                            activity.reportLoginEvent(178, 1, rsp.Message);
                            if (getImgCodeLayout(activity).getVisibility() == View.VISIBLE) {
                                activity.sendMsg(MSG_LOGIN_FAILED_WITH_CODE, rsp.Message);
                            } else {
                                activity.sendMsg(MSG_LOGIN_FAILED, rsp.Message);
                            }
                            break;
                    }
                } else {
                    activity.reportLoginEvent(178, 1, "接口连接不成功或返回对象为空");
                    activity.sendMsg(MSG_LOGIN_FAILED, "登录失败");
                }
            }
        });
    }
}
