/*
 * Collects a new password for the phone number and SMS code passed in by the launching screen, and
 * submits all three through WebWrapper.loginByCode. The network callback reports back only through
 * sendMsg. A successful response goes out under an id equal to MSG_LOGIN_SUCCESS, so the base
 * class handler signs the user in. Failures go out as MSG_LOGIN_FAILED, carrying toast text that
 * onHandleMessage here shows. The progress dialog opened before the request is closed either by
 * that failure branch or by onLoginCompleted.
 */
package com.nornenix.login;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nornenix.R;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;

/**
 * 设置密码Activity
 */
public class LoginSetPWActivity extends LoginBaseActivity {
    /**
     * logger
     */
    private static final Logger.LogConfig LOGGER = new Logger.LogConfig() {
        @Override
        public String tag() {
            return LoginSetPWActivity.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }
    };

    /**
     * Handler message: a password set with the SMS code signs the new user in, as code login does
     */
    private static final int MSG_SET_PASSWORD = MSG_LOGIN_SUCCESS;
    /**
     * Failure message id; its obj must be the String to toast, because onHandleMessage casts it.
     */
    private static final int MSG_LOGIN_FAILED = 18022401;

    /**
     * 头布局
     */
    private LoginHeader loginHeader;

    /**
     * Read from the "phoneNumb" extra in onCreate and sent unchanged with the password; it stays
     * null if the extra is absent.
     */
    private String phoneNumber;
    /**
     * The SMS code from the "msgCode" extra. It goes to the server as is, with no local check.
     */
    private String msgCode;
    private EditText passwordInput;
    /**
     * 确认按钮
     */
    private Button sureButton;

    @Override
    protected String getActivityClassName() {
        return LoginSetPWActivity.class.getSimpleName().toLowerCase();
    }

    @Override
    protected View getContentView() {
        return View.inflate(this, R.layout.login_first_set_password, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.login_back_view:
            case R.id.login_back_img: // 返回
                onBackPressed();
                break;

            case R.id.password_sure: // 确认
                setPassword();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        phoneNumber = getIntent().getStringExtra("phoneNumb");
        msgCode = getIntent().getStringExtra("msgCode");
        Logger.debug(LOGGER, "phoneNumb:" + phoneNumber);

        loginHeader = findViewById(R.id.loginHeader);
        loginHeader.setOnClick(this);
        sureButton = findViewById(R.id.password_sure);
        passwordInput = findViewById(R.id.password_set_input);
        sureButton.setOnClickListener(this);
    }

    /**
     * 登录
     */
    private void setPassword() {
        String password = passwordInput.getText().toString();
        // Only emptiness is checked here; any non-empty text, even spaces, is sent.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast("设置密码不能为空");
            return;
        }
        // The dialog must be closed on every path: MSG_LOGIN_FAILED or onLoginCompleted.
        showProgressDialog("密码设置中");
        // 网络请求
        WebWrapper.loginByCode(new WebWrapper.LoginByCodeReq(phoneNumber, msgCode, password), new WebWrapper.LoginByCodeCb() {

            @Override
            public void onLoginByCode(int ret, WebWrapper.LoginByCodeRsp lbcRes) {
                Logger.debug(getLogger(), "LoginSetPW onLoginByCode");
                // Code 0 hands the whole response on as MSG_SET_PASSWORD. Code 1 shows the
                // server's Message. Any other Code shows the generic retry text.
                if (ret == 0 && lbcRes != null) {
                    if (lbcRes.Code == 0) {
                        // The base class handler signs the user in (MSG_LOGIN_SUCCESS).
                        sendMsg(MSG_SET_PASSWORD, lbcRes);
                    } else if (lbcRes.Code == 1) {
                        sendMsg(MSG_LOGIN_FAILED, lbcRes.Message);
                    } else {
                        sendMsg(MSG_LOGIN_FAILED, "登录失败,请重试");
                    }
                } else {
                    // Reached when the call itself failed (ret != 0) or returned no response body.
                    sendMsg(MSG_LOGIN_FAILED, "登录失败,请重试");

                }
            }
        });
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        boolean result;
        switch (msg.what) {
            case MSG_LOGIN_FAILED:
                cancelProgressDialog();
                ToastUtil.showToast((String) msg.obj);
                result = true;
                break;
            default:
                // Every other id, including MSG_SET_PASSWORD, goes to the base class handler.
                result = super.onHandleMessage(msg);
                break;
        }

        return result;
    }

    @Override
    protected void onLoginCompleted() {
        cancelProgressDialog();
    }

    /**
     * Static so the anonymous callback in setPassword can reach the same log config.
     */
    static Logger.LogConfig getLogger() {
        return LOGGER;
    }
}
