/*
 * Runs the first step of password recovery. requestUserByMobile sends the entered text to
 * WebWrapper.getUserByMobile. Its callback reports back through sendMsg, using the MSG_FIND_USER
 * codes that onHandleMessage switches on. A result with IsBanding == 1 is saved to
 * FindPasswordStore, and the flow moves on to FindPwStep2Activity. Other results either show a
 * toast or open HintDialog, whose buttons launch WebEmptyContainerActivity pages. The progress
 * dialog shown before the request is cancelled in both the success and the fail case.
 */
package com.nornenix.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.ActivityHelper;
import com.nornenix.FindPasswordStore;
import com.nornenix.UserSession;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.BaseDialog;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.javascript.WebEmptyContainerActivity;

/**
 * 找回密码第一步
 */
public class FindPwStep1Activity extends LoginBaseActivity {

    /**
     * The codes share one base, so SUCCESS and FAIL are base+1 and base+2. onHandleMessage passes
     * any other code on to the superclass.
     */
    private static final int MSG_FIND_USER_START = 0x1150000;
    private static final int MSG_FIND_USER_SUCCESS = 0x1150000 + 1;
    private static final int MSG_FIND_USER_FAIL = 0x1150000 + 2;

    private LoginHeader header;
    private EditText userNameEdit;
    private Button nextButton;
    /**
     * Created lazily on the first result that needs it and then reused, so later results only
     * refresh its bind info before showing it.
     */
    private HintDialog hintDialog;

    /**
     * Log config for this class: the level comes from Logger.LEVEL and the tag is the simple class
     * name.
     */
    private static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LEVEL;
        }

        @Override
        public String tag() {
            return FindPwStep1Activity.class.getSimpleName();
        }
    };

    @Override
    protected String getActivityClassName() {
        // The lower-cased simple class name, "findpwstep1activity".
        return FindPwStep1Activity.class.getSimpleName().toLowerCase();
    }

    @Override
    protected View getContentView() {
        return View.inflate(this, R.layout.login_get_password_1, null);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first, so base-class click handling still happens before the ids
        // below are checked.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_back_img:
            case R.id.login_back_view:
                onBackPressed();
                break;
            case R.id.findpw_step_1:
                requestUserByMobile();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header = findViewById(R.id.loginHeader);
        // Routing the header's clicks to this activity is how login_back_img and login_back_view
        // reach onClick.
        header.setOnClick(this);
        userNameEdit = findViewById(R.id.name_editText);
        nextButton = findViewById(R.id.findpw_step_1);
        nextButton.setOnClickListener(this);
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        // Returns true for the two lookup codes handled here; for other codes it returns whatever
        // the superclass reports.
        boolean consumed = true;

        switch (msg.what) {
            case MSG_FIND_USER_SUCCESS:
                Logger.log(logger, "onHandleMessage: FIND_USER_SUCCESS");
                cancelProgressDialog();

                // msg.obj holds the full response for SUCCESS but a String for FAIL, matching what
                // the callback in requestUserByMobile sends, so each case casts to its own type.
                WebWrapper.GetUserByMobileRsp rsp = (WebWrapper.GetUserByMobileRsp) msg.obj;
                Entity.FindPasswordUser user = rsp.Data;
                // When Data is null, the only effect is that the progress dialog closes.
                if(null != user){
                    // Only IsBanding == 1 continues: the user is stored for step 2, and finish
                    // removes this screen so that going back from step 2 does not return here.
                    if(user.IsBanding == 1){
                        FindPasswordStore.saveUser(user);
                        startActivity(new Intent(this, FindPwStep2Activity.class));
                        ActivityHelper.applyTransition(this);
                        finish();
                    } else {
                        // Otherwise IsThird == 1 only shows a toast; any other value opens the
                        // hint dialog with the user's Uid and UserName.
                        if(user.IsThird==1){
                            ToastUtil.showToast("\u7b2c\u4e09\u65b9\u767b\u5f55\u4e0d\u652f\u6301\u627e\u56de\u5bc6\u7801");
                        } else {
                            if(null == hintDialog){
                                hintDialog = new HintDialog(this);
                            }
                            hintDialog.setBindInfo(user.Uid, user.UserName);
                            hintDialog.show();
                        }
                    }
                }
                break;
            case MSG_FIND_USER_FAIL:
                cancelProgressDialog();
                ToastUtil.showToast((String) msg.obj);
                break;
            default:
                consumed = super.onHandleMessage(msg);
                break;
        }
        return consumed;
    }

    /**
     * 根据手机号查找用户
     */
    void requestUserByMobile() {
        // Only emptiness is checked, and the text is sent exactly as typed, so input made only of
        // spaces still triggers a request.
        final String phone = userNameEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("\u8bf7\u8f93\u5165\u7528\u6237\u540d");
            return;
        }
        showProgressDialog("\u52a0\u8f7d\u4e2d");
        // Captured so the anonymous callback can post its result back to this activity.
        final FindPwStep1Activity activity = this;
        WebWrapper.getUserByMobile(
                new WebWrapper.GetUserByMobileReq(phone),
                new WebWrapper.GetUserByMobileCb() {
                    @Override
                    public void onGetUserByMobile(int errorCode, WebWrapper.GetUserByMobileRsp rsp) {
                        Logger.log(logger, "onGetUserByMobile");
                        // There are three outcomes. A non-zero errorCode or a null rsp sends a
                        // fixed error text. Code 0 sends the whole response as success. Any other
                        // Code sends the server's Message string, which the FAIL case shows as a
                        // toast.
                        if (errorCode == 0 && null != rsp) {
                            if(0 == rsp.Code){
                                activity.sendMsg(MSG_FIND_USER_SUCCESS, rsp);
                            } else {
                                activity.sendMsg(MSG_FIND_USER_FAIL, rsp.Message);
                            }
                        } else {
                            activity.sendMsg(MSG_FIND_USER_FAIL, "\u6570\u636e\u8fde\u63a5\u9519\u8bef");
                        }
                    }
                }
        );
    }

    /**
     * An inner class, so its click handler can reach the outer hintDialog field and this
     * activity's startActivity.
     */
    private class HintDialog extends BaseDialog implements View.OnClickListener{

        private Context dialogContext;
        public HintDialog(Context context) {
            super(context);
            dialogContext = context;
        }

        public HintDialog(Context context, int theme) {
            super(context, theme);
            dialogContext = context;
        }

        private ImageView closeButton;
        private TextView applyButton;
        private TextView onlineButton;
        private String userId;
        private String action;

        /**
         * Must be called before show so that the apply URL carries the current user. The values
         * are only stored here, not pushed to any view.
         */
        public void setBindInfo(String uid, String name){
            userId = uid;
            action = name;
        }

        @Override
        protected View getContentView() {
            return View.inflate(dialogContext, R.layout.dialog_hint, null);
        }

        @Override
        public void onClick(View v) {
            // Every button first cancels the outer hintDialog. Apply and online then open the web
            // container with the same extras and differ only in the URL.
            int id = v.getId();
            if (id == R.id.close_img) {
                if(null != hintDialog){
                    hintDialog.cancel();
                }
            } else if (id == R.id.apply) {
                    if(null != hintDialog){
                        hintDialog.cancel();
                    }
                    Intent intent = new Intent();
                    intent.setClass(dialogContext, WebEmptyContainerActivity.class);
                    // Both values go through Uri.encode, so characters such as & or spaces in the
                    // id or name cannot break the query string.
                    String url = "https://hd.novel-site.example/publicpage/bindphoneappeal?ispc=6&id=" + Uri.encode(userId) + "&act=" + Uri.encode(action);
                    intent.putExtra("web_activity_url", url);
                    intent.putExtra("use_txt_close", false);
                    intent.putExtra("web_is_set_title", true);
                    intent.putExtra("refreshEnable", true);
                    FindPwStep1Activity.this.startActivity(intent);
                    // The cast relies on the dialog having been built with an Activity, which
                    // holds because onHandleMessage constructs it with this.
                    ActivityHelper.applyTransition((Activity) dialogContext);
            } else if (id == R.id.online) {
                if(null != hintDialog){
                    hintDialog.cancel();
                }
                Intent intent = new Intent();
                intent.setClass(dialogContext, WebEmptyContainerActivity.class);
                // Built from the session user id, the device id and the current time in
                // milliseconds, which makes each URL distinct.
                String url = "https://203.0.113.10/online/?cid=0&uid=416&code=0"
                        + "&userid=" + UserSession.getUserId()
                        + "&imei=" + NetworkUtil.getImei()
                        + "&v=" + System.currentTimeMillis();
                intent.putExtra("web_activity_url", url);
                intent.putExtra("use_txt_close", false);
                intent.putExtra("web_is_set_title", true);
                intent.putExtra("refreshEnable", true);
                FindPwStep1Activity.this.startActivity(intent);
                ActivityHelper.applyTransition((Activity) dialogContext);
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With cancelable set to false, back presses and outside touches do not dismiss the
            // dialog, so its three buttons are the only way out.
            setCancelable(false);
            closeButton = findViewById(R.id.close_img);
            applyButton = findViewById(R.id.apply);
            onlineButton = findViewById(R.id.online);
            closeButton.setOnClickListener(this);
            applyButton.setOnClickListener(this);
            onlineButton.setOnClickListener(this);
        }
    }
}
