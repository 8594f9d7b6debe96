/*
 * Second step of password recovery: it shows the masked bound phone number and asks for the answer
 * to a picture code, which is needed to request an SMS code. It then sends that SMS code for
 * checking and, on success, opens the third step with it. The user comes from FindPasswordStore
 * and is read once in onCreate; if the user or its masked mobile is missing, the screen closes at
 * once. Network callbacks never touch views; they post message ids through sendMsg, and
 * onHandleMessage does the UI work, passing unknown ids to the base class. A 60-second countdown
 * and the counting flag keep the send link from firing again while a request is pending.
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
import android.widget.TextView;

import com.nornenix.ActivityHelper;
import com.nornenix.FindPasswordStore;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;

public class FindPwStep2Activity extends LoginBaseActivity {

    private EditText phoneText, imgCodeInput, msgCodeInput;
    private TextView sendCodeView, applyView;
    private LoginHeader header;
    private ImageView imgCodeView;
    private Button nextButton;
    private CountDownTimer countDownTimer;
    /**
     * True from the moment an SMS request starts until the countdown ends or a reset message
     * arrives; onClick ignores the send link while it is set.
     */
    private boolean counting;
    private Entity.FindPasswordUser user;
    /**
     * Holds the SMS code last submitted by verifySmsCode, so MSG_VERIFY_OK can hand that same code
     * to the third step.
     */
    String msgCode = "";
    /**
     * The message ids are offsets from MSG_SMS_BASE; texts only to show go to the base class's
     * MSG_TOAST.
     */
    private static final int MSG_SMS_BASE = 18219008;
    private static final int MSG_SMS_FAILED = MSG_SMS_BASE + 1;
    private static final int MSG_VERIFY_OK = MSG_SMS_BASE + 2;
    private static final int MSG_VERIFY_FAILED = MSG_SMS_BASE + 3;
    private static final int MSG_SMS_RESET = MSG_SMS_BASE + 4;

    /**
     * Asks the server for an SMS code for the stored user's uid and mobile, and only once the
     * picture code answer is non-empty. The countdown starts before the reply arrives; a failed
     * reply sends MSG_SMS_RESET to stop it.
     */
    void requestSmsCode() {
        final String imgCode = imgCodeInput.getText().toString();
        if (TextUtils.isEmpty(imgCode)) {
            ToastUtil.show("请输入图片验证码计算结果");
            return;
        }
        // Set before the request goes out so a second tap during the wait is ignored; onCreate
        // must already have built countDownTimer.
        counting = true;
        countDownTimer.start();
        final FindPwStep2Activity activity = this;
        WebWrapper.getFindPwSmsCode(new WebWrapper.GetFindPwSmsCodeReq(user.Uid, user.Mobile, imgCode),
                new WebWrapper.GetFindPwSmsCodeCb() {
                    @Override
                    public void onGetFindPwSmsCode(int err, WebWrapper.GetFindPwSmsCodeRsp rsp) {
                        Logger.log(LOGGER, "onGetFindPwSmsCode");
                        if (err == 0 && rsp != null) {
                            if (rsp.Code == 0) {
                                activity.sendMsg(MSG_TOAST, "短信验证码已发送");
                            } else {
                                // Code 1 shows the server's own message and code 2 shows a fixed
                                // text about a wrong picture code; either one also clears the
                                // answer and loads a new picture. Any other non-zero code skips
                                // both and only resets the send link, with no text shown.
                                if (rsp.Code == 1) {
                                    activity.sendMsg(MSG_SMS_FAILED, rsp.Message);
                                } else if (rsp.Code == 2) {
                                    //图片验证码计算错误
                                    activity.sendMsg(MSG_SMS_FAILED, "输入的图片验证码错误");
                                }
                                activity.sendMsg(MSG_SMS_RESET, "");
                            }
                        } else {
                            // A transport error or null reply shows a text through MSG_TOAST
                            // and re-enables sending.
                            activity.sendMsg(MSG_TOAST, "数据连接错误");
                            activity.sendMsg(MSG_SMS_RESET, "");
                        }
                    }
                });
    }

    /**
     * Checks the entered SMS code with the server; an empty entry only shows a text. The progress
     * dialog opened here is closed by MSG_VERIFY_OK or MSG_VERIFY_FAILED.
     */
    void verifySmsCode() {
        msgCode = msgCodeInput.getText().toString();
        if (TextUtils.isEmpty(msgCode)) {
            ToastUtil.show("请输入短信验证码");
            return;
        }
        // A new loginPageInfo is stamped with the request time, both as formatted text and as
        // epoch milliseconds, before the call.
        loginPageInfo = new Entity.PageInfo();
        loginPageInfo.QT = NetworkUtil.formatDate("yyyy-MM-dd HH:mm:ss");
        loginPageInfo.EnterT = System.currentTimeMillis();

        showProgressDialog("加载中");
        final FindPwStep2Activity activity = this;
        WebWrapper.verifyFindPwSmsCode(new WebWrapper.VerifyFindPwSmsCodeReq(user.Uid, user.Mobile, msgCode),
                new WebWrapper.VerifyFindPwSmsCodeCb() {
                    @Override
                    public void onVerifyFindPwSmsCode(int err, WebWrapper.VerifyFindPwSmsCodeRsp rsp) {
                        Logger.log(LOGGER, "onVerifyFindPwSmsCode");
                        if (err == 0 && rsp != null) {
                            if (rsp.Code == 0) {
                                //短信验证码验证成功
                                activity.sendMsg(MSG_VERIFY_OK, "");
                            } else {
                                // Any non-zero code, like the transport error or null reply below,
                                // goes to MSG_VERIFY_FAILED carrying the text to show.
                                activity.sendMsg(MSG_VERIFY_FAILED, rsp.Message);
                            }
                        } else {
                            activity.sendMsg(MSG_VERIFY_FAILED, "数据连接错误");
                        }
                    }
                });
    }

    @Override
    protected String getActivityClassName() {
        return FindPwStep2Activity.class.getSimpleName().toLowerCase();
    }

    @Override
    protected View getContentView() {
        return View.inflate(this, R.layout.login_get_password_2, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header = (LoginHeader) findViewById(R.id.loginHeader);
        header.setOnClick(this);
        // Both the uid and the mobile sent to the server in this step come from this stored user.
        user = FindPasswordStore.getUser();
        if (user == null || TextUtils.isEmpty(user.HideMobile)) {
            ToastUtil.show("用户信息有误，请重试");
            finish();
            return;
        }

        phoneText = (EditText) findViewById(R.id.name);
        imgCodeInput = (EditText) findViewById(R.id.img_code_input);
        msgCodeInput = (EditText) findViewById(R.id.msg_code_input);
        sendCodeView = (TextView) findViewById(R.id.msg_code_get);
        imgCodeView = (ImageView) findViewById(R.id.img_code_get);
        nextButton = (Button) findViewById(R.id.next);
        applyView = (TextView) findViewById(R.id.apply);

        sendCodeView.setOnClickListener(this);
        imgCodeView.setOnClickListener(this);
        applyView.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        phoneText.setText(user.HideMobile + "（绑定的手机号码）");

        // The first picture code loads here; tapping the picture loads a new one.
        loadVerifyCode(imgCodeView);

        // Runs for 60 000 ms in 1 000 ms ticks, and the link shows whole seconds left because the
        // division truncates: 42 500 ms left shows 42.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished == 0) {
                    counting = false;
                    sendCodeView.setText("获取短信验证码");
                } else {
                    sendCodeView.setText((millisUntilFinished / 1000) + "秒");
                }
            }

            @Override
            public void onFinish() {
                // Clearing the flag on finish lets the next tap send a new request.
                counting = false;
                sendCodeView.setText("获取短信验证码");
            }
        };
    }

    @Override
    protected void onDestroy() {
        // The timer is still null when onCreate returned early for a missing user, hence the
        // check; cancelling stops ticks from writing to views after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.login_back_view:
            case R.id.login_back_img:
                onBackPressed();
                return;
            // Opens the appeal web page in a web container, passing the user's uid as a query
            // parameter.
            case R.id.apply:
                //申诉
                Intent intent = new Intent();
                intent.setClass(this, WebEmptyContainerActivity.class);
                intent.putExtra("web_activity_url", "https://portal.example/publicpage/bindphoneappeal?ispc=6&id=" + user.Uid);
                intent.putExtra("use_txt_close", false);
                intent.putExtra("web_is_set_title", true);
                intent.putExtra("refreshEnable", true);
                startActivity(intent);
                ActivityHelper.playStartAnimation(this);
                break;
            case R.id.img_code_get:
                loadVerifyCode(imgCodeView);
                break;
            case R.id.msg_code_get:
                // A tap while the countdown runs does nothing.
                if (!counting) {
                    requestSmsCode();
                }
                break;
            case R.id.next:
                //下一步，验证短信验证码
                verifySmsCode();
                break;
        }
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        boolean isHandled = true;
        int what = msg.what;
        String desc;
        switch (what) {
            // Clears the wrong answer and loads a new picture so the next request uses a fresh
            // one.
            case MSG_SMS_FAILED:
                desc = (String) msg.obj;
                ToastUtil.show(desc);
                imgCodeInput.setText("");
                loadVerifyCode(imgCodeView);
                break;
            case MSG_SMS_RESET:
                // Stops the countdown early and restores the label so the user can request again.
                counting = false;
                sendCodeView.setText("获取短信验证码");
                countDownTimer.cancel();
                break;
            // Hands the verified code to the third step as the msgcode extra and finishes this
            // screen, so going back from step three skips it.
            case MSG_VERIFY_OK:
                //短信验证码验证成功
                reportLoginEvent(209, 0, "找回密码成功");
                cancelProgressDialog();
                Intent intent = new Intent(this, FindPwStep3Activity.class);
                intent.putExtra("msgcode", msgCode);
                startActivity(intent);
                ActivityHelper.playStartAnimation(this);
                finish();
                break;
            case MSG_VERIFY_FAILED:
                cancelProgressDialog();
                desc = (String) msg.obj;
                // Failures are reported with the same text that is then shown to the user.
                reportLoginEvent(209, 1, desc);
                ToastUtil.show(desc);
                break;
            default:
                isHandled = super.onHandleMessage(msg);
                break;
        }
        return isHandled;
    }

    private static final Logger.LogConfig LOGGER = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEBUG;
        }

        @Override
        public String tag() {
            return FindPwStep2Activity.class.getSimpleName();
        }
    };
}
