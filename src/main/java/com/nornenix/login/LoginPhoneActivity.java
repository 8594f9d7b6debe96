/*
 * Runs the phone-number login screen: the user asks for an SMS code, solving an image code first
 * when required, then logs in with the phone number and that SMS code. Requests go through
 * WebWrapper with anonymous callbacks that never touch views directly; they send MSG_* codes
 * through sendMsg, and onHandleMessage turns those into toasts, image-code reloads, timer resets
 * or navigation. A 60-second CountDownTimer and the counting flag block repeat code requests until
 * the timer ends or a failed request sends MSG_TIMER_END. Whether the image-code row is visible is
 * shared state: it sets hasImgCode and chooses between MSG_LOGIN_ERROR and MSG_ERROR.
 */
package com.nornenix.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.XXSYLoadPageActivity;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.UserSession;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;

public class LoginPhoneActivity extends LoginBaseActivity
{
    /**
     * Every code is MSG_BASE plus 1 to 6, e.g. MSG_TIMER_END is 0x1120005, and each is matched in
     * onHandleMessage; any other what value falls through to the base class result.
     */
    private static final int MSG_BASE = 0x1120000;
    /**
     * Sent only for Code 9 from the SMS-code request; it makes the image-code row visible and
     * loads an image into it.
     */
    private static final int MSG_SHOW_IMG_CODE = MSG_BASE + 1;
    private static final int MSG_NEW_USER = MSG_BASE + 2; // 短信验证码登录后提示用户此号码是新用户
    private static final int MSG_IMG_CODE_ERROR = MSG_BASE + 3; // 短信登录图形验证码错误
    private static final int MSG_ERROR = MSG_BASE + 4; // 错误
    private static final int MSG_TIMER_END = MSG_BASE + 5; // 短信等待计时结束
    private static final int MSG_LOGIN_ERROR = MSG_BASE + 6; // 错误

    /**
     * Tags log lines with the class simple name at the app-wide log level; shared with
     * ShowPhoneVerCodeCallback through getLogConfig.
     */
    private static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig()
    {
        @Override
        public int logLevel()
        {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag()
        {
            return LoginPhoneActivity.class.getSimpleName();
        }
    };
    private LoginHeader header;
    private EditText phoneInput;
    private EditText msgCodeInput;
    private TextView msgCodeGet;
    private EditText imgCodeInput;
    private ImageView imgCodeGet;
    private LinearLayout imgCodeLayout;
    private Button loginBtn;
    private TextView loginAccount;
    private ImageView qqLogin;
    private ImageView wxLogin;
    private LinearLayout ruleLayout;
    private TextView service;

    /**
     * Starts when a code request begins; onFinish, the zero tick or MSG_TIMER_END resets counting
     * and the button label.
     */
    private CountDownTimer countDownTimer;
    /**
     * While true, taps on msg_code_get are ignored, so only one SMS request can run per countdown.
     */
    private boolean counting;

    /**
     * Saved by loginByCode so the MSG_NEW_USER branch can forward the same phone number and SMS
     * code to LoginSetPWActivity.
     */
    String phoneNumber, msgCode;

    /**
     * Package-level accessors let ShowImgCodeRunnable and ShowPhoneVerCodeCallback reach these private
     * views.
     */
    static ImageView getImgCodeGet(LoginPhoneActivity activity)
    {
        return activity.imgCodeGet;
    }

    static Logger.LogConfig getLogConfig()
    {
        return LOG_CONFIG;
    }

    static LinearLayout getImgCodeLayout(LoginPhoneActivity activity)
    {
        return activity.imgCodeLayout;
    }

    /**
     * Dismisses the progress dialog that loginByCode shows while its request runs.
     */
    @Override
    protected void onLoginCompleted()
    {
        cancelProgressDialog();
    }

    /**
     * Validates input, starts the countdown, then asks the server to send an SMS code. An empty
     * phone, or an empty image answer while the image row is visible, shows a toast and returns
     * before counting is set, so the button stays usable. The timer starts before the response
     * arrives; any non-zero Code or a failed call also sends MSG_TIMER_END to stop it.
     */
    void requestLoginCode()
    {
        String phone = phoneInput.getText().toString();
        // Sent along with imgCode; with the row hidden, hasImgCode is 0 and imgCode goes out as an
        // empty string.
        int hasImgCode = (imgCodeLayout.getVisibility() == View.VISIBLE) ? 1 : 0;
        if(TextUtils.isEmpty(phone))
        {
            ToastUtil.show("请输入手机号码");
            return;
        }

        String imgCode = "";
        if(hasImgCode == 1)
        {
            imgCode = imgCodeInput.getText().toString();
            if(TextUtils.isEmpty(imgCode))
            {
                ToastUtil.show("请输入图片验证码计算结果");
                return;
            }
        }


        // Replaces loginPageInfo with this request's query time as a formatted string and its
        // start time in epoch milliseconds.
        loginPageInfo = new Entity.PageInfo();
        loginPageInfo.QT = NetworkUtil.formatDate("yyyy-MM-dd HH:mm:ss");
        loginPageInfo.EnterT = System.currentTimeMillis();

        // Set before the request so a second tap during the network call is already ignored.
        counting = true;
        countDownTimer.start();

        final LoginPhoneActivity activity = this;
        WebWrapper.GetLoginCodeReq req = new WebWrapper.GetLoginCodeReq(phone, hasImgCode, imgCode);
        WebWrapper.getLoginCode(req, new WebWrapper.GetLoginCodeCb()
        {
            @Override
            public void onGetLoginCode(int errno, WebWrapper.GetLoginCodeRsp rsp)
            {
                Logger.log(LOG_CONFIG, "onGetLoginCode");
                // A transport error and a null response are treated alike: a fixed toast and a
                // stopped timer.
                if(errno == 0 && rsp != null)
                {
                    if(rsp.Code == 0)
                    {
                        activity.reportLoginEvent(180, 0, "成功");
                        activity.sendMsg(MSG_ERROR, "验证码发送成功");
                    }
                    else
                    {
                        // Code 1 and unlisted codes are handled the same way: report the server
                        // message, and if the image row is visible use MSG_LOGIN_ERROR so the
                        // image code is cleared and reloaded along with the toast.
                        if(rsp.Code == 1)
                        {
                            activity.reportLoginEvent(180, 1, rsp.Message);
                            if(getImgCodeLayout(activity).getVisibility() == View.VISIBLE)
                            {
                                activity.sendMsg(MSG_LOGIN_ERROR, rsp.Message);
                            }
                            else
                            {
                                activity.sendMsg(MSG_ERROR, rsp.Message);
                            }
                        }
                        else if(rsp.Code == 2)
                        {
                            activity.reportLoginEvent(180, 1, "验证码错误");
                            activity.sendMsg(MSG_IMG_CODE_ERROR, "");
                        }
                        else if(rsp.Code == 8)
                        {
                            if(getImgCodeLayout(activity).getVisibility() == View.VISIBLE)
                            {
                                activity.sendMsg(MSG_LOGIN_ERROR, "请用账号密码登录");
                            }
                            else
                            {
                                activity.sendMsg(MSG_ERROR, "请用账号密码登录");
                            }
                        }
                        else if(rsp.Code == 9)
                        {
                            activity.sendMsg(MSG_SHOW_IMG_CODE, "");
                        }
                        else
                        {
                            activity.reportLoginEvent(180, 1, rsp.Message);
                            if(getImgCodeLayout(activity).getVisibility() == View.VISIBLE)
                            {
                                activity.sendMsg(MSG_LOGIN_ERROR, rsp.Message);
                            }
                            else
                            {
                                activity.sendMsg(MSG_ERROR, rsp.Message);
                            }
                        }

                        activity.sendMsg(MSG_TIMER_END, ""); // 发送失败时结束计时
                    }
                }
                else
                {
                    activity.reportLoginEvent(180, 1, "接口连接不成功或返回对象为空");
                    activity.sendMsg(MSG_ERROR, "数据连接错误");
                    activity.sendMsg(MSG_TIMER_END, "");
                }
            }
        });
    }

    /**
     * Validates phone and SMS code, keeps them in phoneNumber and msgCode, shows a progress dialog
     * and calls the login endpoint. Every failure path goes through MSG_ERROR, which closes the
     * dialog, and Code 10 goes to MSG_NEW_USER, which also closes it. The third request argument
     * is always empty here.
     */
    void loginByCode()
    {
        phoneNumber = phoneInput.getText().toString();
        if(TextUtils.isEmpty(phoneNumber))
        {
            ToastUtil.show("请输入手机号码");
            return;
        }

        msgCode = msgCodeInput.getText().toString();
        if(TextUtils.isEmpty(msgCode))
        {
            ToastUtil.show("请输入短信验证码");
            return;
        }

        loginPageInfo = new Entity.PageInfo();
        loginPageInfo.QT = NetworkUtil.formatDate("yyyy-MM-dd HH:mm:ss");
        loginPageInfo.EnterT = System.currentTimeMillis();

        showProgressDialog("登录中");

        final LoginPhoneActivity activity = this;
        WebWrapper.LoginByCodeReq req = new WebWrapper.LoginByCodeReq(phoneNumber, msgCode, "");
        WebWrapper.loginByCode(req, new WebWrapper.LoginByCodeCb()
        {
            @Override
            public void onLoginByCode(int errno, WebWrapper.LoginByCodeRsp rsp)
            {
                Logger.log(LOG_CONFIG, "onLoginByCode");
                if(errno == 0 && rsp != null)
                {
                    if(rsp.Code == 0)
                    {
                        activity.reportLoginEvent(182, 0, "成功");
                        // Success hands rsp on under a code that is none of this class's MSG_*
                        // values, so onHandleMessage returns whatever the base class decided for
                        // it.
                        activity.sendMsg(android.R.bool.config_perDisplayFocusEnabled, rsp);
                    }
                    else if(rsp.Code == 1)
                    {
                        activity.reportLoginEvent(182, 1, rsp.Message);
                        activity.sendMsg(MSG_ERROR, rsp.Message);
                    }
                    else if(rsp.Code == 10)
                    {
                        activity.sendMsg(MSG_NEW_USER, "");
                    }
                    else
                    {
                        activity.reportLoginEvent(182, 1, rsp.Message);
                        activity.sendMsg(MSG_ERROR, rsp.Message);
                    }
                }
                else
                {
                    activity.reportLoginEvent(182, 1, "接口不成功或者返回对象为空");
                    activity.sendMsg(MSG_ERROR, "登录失败");
                }
            }
        });
    }

    /**
     * Asks the server, with the current user id, whether the image code must be shown at once;
     * ShowPhoneVerCodeCallback reveals the row if so. Without a network nothing is requested, and
     * the row stays hidden until a Code 9 answer.
     */
    void showVerCode()
    {
        if(NetworkUtil.isNetworkAvailable())
        {
            WebWrapper.ShowVerCodeReq req = new WebWrapper.ShowVerCodeReq(UserSession.getUserId());
            WebWrapper.showVerCode(req, new ShowPhoneVerCodeCallback(this));
        }
    }

    @Override
    protected String getActivityClassName()
    {
        return LoginPhoneActivity.class.getSimpleName().toLowerCase();
    }

    @Override
    protected View getContentView()
    {
        return View.inflate(this, R.layout.login_phone, null);
    }

    @Override
    public void onClick(View v)
    {
        // The base class sees every click first; the switch then handles this screen's own ids.
        super.onClick(v);
        switch(v.getId())
        {
            case R.id.msg_code_get:
            {
                // Ignored while counting, so a running countdown cannot start a second SMS
                // request.
                if(!counting)
                {
                    AnalyticsTracker.trackEventInContext(this, "login_phone_msg_code");
                    requestLoginCode();
                }
                break;
            }
            case R.id.login_btn:
            {
                AnalyticsTracker.trackEventInContext(this, "login_phone_btn");
                loginByCode();
                break;
            }
            case R.id.login_back_img:
            case R.id.login_back_view:
            {
                onBackPressed();
                break;
            }
            case R.id.img_code_get:
            {
                // Tapping the image fetches a new image code into it.
                loadVerifyCode(imgCodeGet);
                break;
            }
            case R.id.login_account:
            {
                // Switches to account login and finishes this screen, so back does not return
                // here.
                Intent intent_account = new Intent(this, LoginAccountActivity.class);
                startActivity(intent_account);
                ActivityHelper.applyTransition(this);
                finish();
                break;
            }
            case R.id.qq_login:
            {
                AnalyticsTracker.trackEventInContext(this, "login_qq_btn");
                startQqLogin();
                break;
            }
            case R.id.wx_login:
            {
                AnalyticsTracker.trackEventInContext(this, "login_wx_btn");
                startWxLogin();
                break;
            }
            case R.id.rule_layout:
            {
                Intent intent = new Intent(this, XXSYLoadPageActivity.class);
                Entity.WebViewParams params = new Entity.WebViewParams(AppConstants.PRIVACY_URL,
                    "隐私政策和服务协议", 0);
                intent.putExtra("web", params);
                startActivity(intent);
                ActivityHelper.applyTransition(this);
                break;
            }
            case R.id.service:
            {
                Intent intent = new Intent(this, XXSYLoadPageActivity.class);
                Entity.WebViewParams params = new Entity.WebViewParams(AppConstants.SERVICE_URL,
                    "建议/客服", 0);
                intent.putExtra("web", params);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        header = (LoginHeader) findViewById(R.id.loginHeader);
        header.setOnClick(this);

        // Counts 60 s in 1 s ticks; the label shows whole seconds left, e.g. 45300 ms left shows
        // "45秒" because integer division truncates.
        countDownTimer = new CountDownTimer(60000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // The zero case resets just as onFinish does, so either path leaves counting false
                // and restores the label.
                if(millisUntilFinished != 0)
                {
                    msgCodeGet.setText((millisUntilFinished / 1000) + "秒");
                }
                else
                {
                    counting = false;
                    msgCodeGet.setText("获取短信验证码");
                }
            }

            @Override
            public void onFinish()
            {
                counting = false;
                msgCodeGet.setText("获取短信验证码");
            }
        };

        phoneInput = (EditText) findViewById(R.id.phone_input_et);
        msgCodeInput = (EditText) findViewById(R.id.msg_code_input);
        msgCodeGet = (TextView) findViewById(R.id.msg_code_get);
        imgCodeInput = (EditText) findViewById(R.id.img_code_input);
        imgCodeGet = (ImageView) findViewById(R.id.img_code_get);
        imgCodeLayout = (LinearLayout) findViewById(R.id.img_code_layout);
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginAccount = (TextView) findViewById(R.id.login_account);
        qqLogin = (ImageView) findViewById(R.id.qq_login);
        wxLogin = (ImageView) findViewById(R.id.wx_login);
        ruleLayout = (LinearLayout) findViewById(R.id.rule_layout);
        service = (TextView) findViewById(R.id.service);

        // Runs before the listeners are set; its answer arrives through ShowPhoneVerCodeCallback,
        // which posts the row change to the image-code layout.
        showVerCode();

        msgCodeGet.setOnClickListener(this);
        imgCodeGet.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        loginAccount.setOnClickListener(this);
        qqLogin.setOnClickListener(this);
        wxLogin.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);
        service.setOnClickListener(this);
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling stops further ticks from updating msgCodeGet after the screen is destroyed.
        if(countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onHandleMessage(Message msg)
    {
        // The base class sees every message first; for unknown codes its result is returned
        // through default.
        boolean handled = super.onHandleMessage(msg);
        switch(msg.what)
        {
            case MSG_SHOW_IMG_CODE:
            {
                ToastUtil.show("请输入验证码");
                loadVerifyCode(imgCodeGet);
                imgCodeLayout.setVisibility(View.VISIBLE);
                break;
            }
            // Code 10 from loginByCode: the number is a new user, so the saved phone number and
            // SMS code go to the password-setting screen and this one finishes.
            case MSG_NEW_USER:
            {
                cancelProgressDialog();
                ToastUtil.show("您是新用户，请设置登录密码");
                Intent intent_set_pw = new Intent(this, LoginSetPWActivity.class);
                intent_set_pw.putExtra("phoneNumb", phoneNumber);
                intent_set_pw.putExtra("msgCode", msgCode);
                startActivity(intent_set_pw);
                ActivityHelper.applyTransition(this);
                finish();
                break;
            }
            // Clears the wrong answer and loads a fresh image so the old one cannot be tried
            // again.
            case MSG_IMG_CODE_ERROR:
            {
                ToastUtil.show("图形验证码错误");
                imgCodeInput.setText("");
                loadVerifyCode(imgCodeGet);
                break;
            }
            // Also carries the success toast after a code is sent, not only errors.
            case MSG_ERROR:
            {
                cancelProgressDialog();
                ToastUtil.show((String) msg.obj);
                break;
            }
            case MSG_LOGIN_ERROR:
            {
                // Falls back to a generic text when no message is attached, e.g. when the server's
                // Message is null.
                String error = null;
                if(msg.obj != null)
                {
                    error = (String) msg.obj;
                }
                else
                {
                    error = "登录错误";
                }
                ToastUtil.show(error);
                imgCodeInput.setText("");
                loadVerifyCode(imgCodeGet);
                break;
            }
            // Sent after every failed code request; cancelling makes the label and counting reset
            // at once instead of after 60 s.
            case MSG_TIMER_END:
            {
                counting = false;
                msgCodeGet.setText("获取短信验证码");
                countDownTimer.cancel();
                break;
            }

            default:
                return handled;
        }
        return true;
    }
}
