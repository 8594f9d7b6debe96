/*
 * Last step of password recovery: it takes the new password twice and submits it. The request
 * carries the stored user's uid and user name, plus the SMS code passed in as the msgcode extra.
 * The user comes from FindPasswordStore; if it or its masked mobile is missing, the screen closes
 * at once. The server reply is posted back by id and handled in onHandleMessage, which on success
 * clears the store and closes the screen.
 */
package com.nornenix.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nornenix.FindPasswordStore;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;

public class FindPwStep3Activity extends LoginBaseActivity {

    private LoginHeader header;
    private EditText pwView, confirmPwView;
    private Button okButton;
    /**
     * SMS code verified in the previous step, read from the msgcode extra; it is null when that
     * extra is absent.
     */
    private String msgCode;
    private Entity.FindPasswordUser user;
    private static final int MSG_RESET_BASE = 18284544;
    private static final int MSG_PASSWORD_OK = MSG_RESET_BASE + 1;
    private static final int MSG_PASSWORD_FAILED = MSG_RESET_BASE + 2;

    /**
     * Both fields must be non-empty and exactly equal before any request is made; for example
     * "abc" and "abc " differ and stop here with a text.
     */
    void submitNewPassword() {
        final String password = pwView.getText().toString();
        String confirm_password = confirmPwView.getText().toString();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirm_password)) {
            ToastUtil.show("密码不能为空");
            return;
        }
        if (!password.equals(confirm_password)) {
            ToastUtil.show("两次密码不一致");
            return;
        }
        // The progress dialog opened here is closed by either reply message.
        showProgressDialog("设置中");
        final FindPwStep3Activity activity = this;
        WebWrapper.findPassword(new WebWrapper.FindPasswordReq(user.Uid, user.UserName, password, msgCode),
                new WebWrapper.FindPasswordCb() {
                    @Override
                    public void onFindPassword(int err, WebWrapper.FindPasswordRsp rsp) {
                        Logger.log(LOGGER, "onFindPassword");
                        // Code 0 means success; any other code, or a transport error or null
                        // reply, goes to MSG_PASSWORD_FAILED carrying the text to show.
                        if (err == 0 && rsp != null) {
                            if (rsp.Code == 0) {
                                activity.sendMsg(MSG_PASSWORD_OK, "");
                            } else {
                                activity.sendMsg(MSG_PASSWORD_FAILED, rsp.Message);
                            }
                        } else {
                            activity.sendMsg(MSG_PASSWORD_FAILED, "数据连接错误");
                        }
                    }
                });
    }

    @Override
    protected String getActivityClassName() {
        return FindPwStep3Activity.class.getSimpleName().toLowerCase();
    }

    @Override
    protected View getContentView() {
        return View.inflate(this, R.layout.login_get_password_3, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header = (LoginHeader) findViewById(R.id.loginHeader);
        header.setOnClick(this);
        Intent intent = getIntent();
        // Read before the user check, so the code is set even if the screen then closes.
        msgCode = intent.getStringExtra("msgcode");
        user = FindPasswordStore.getUser();
        if (user == null || TextUtils.isEmpty(user.HideMobile)) {
            ToastUtil.show("用户信息有误，请重试");
            finish();
            return;
        }
        pwView = (EditText) findViewById(R.id.login_set_pw);
        confirmPwView = (EditText) findViewById(R.id.login_set_pw_again);
        okButton = (Button) findViewById(R.id.login_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.login_back_view:
            case R.id.login_back_img:
                onBackPressed();
                return;
            case R.id.login_ok:
                submitNewPassword();
                break;
        }
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        // The base handler runs first for every message, and its result is returned only for ids
        // not handled below.
        boolean baseHandled = super.onHandleMessage(msg);
        boolean isHandled = true;
        // This local holds the message id and hides the msgCode field inside this method.
        int msgCode = msg.what;
        String desc;
        switch (msgCode) {
            case MSG_PASSWORD_OK:
                cancelProgressDialog();
                ToastUtil.show("密码修改成功，请重新登录");
                // Clears the shared recovery state before closing, as the user is told to log in
                // again.
                FindPasswordStore.clear();
                finish();
                break;
            case MSG_PASSWORD_FAILED:
                cancelProgressDialog();
                desc = (String) msg.obj;
                // A failure keeps the screen open with both fields as typed, so the user can
                // retry.
                ToastUtil.show(desc);
                break;
            default:
                isHandled = baseHandled;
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
            return FindPwStep3Activity.class.getSimpleName();
        }
    };
}
