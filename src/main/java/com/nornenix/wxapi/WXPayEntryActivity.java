/*
 * Shows the result of a WeChat SDK payment from a fully transparent, screen-on activity. Both the
 * launching intent and any later intent go to the SDK, which calls onResp; that shows a toast
 * chosen by error code and finishes. onResume and onPause start and end page and session tracking
 * in AnalyticsTracker. The dialog methods share mProgressDialog: showDialog creates a
 * LoadingDialog on first use and reuses it, and dismissDialog hides and drops it so the next show
 * builds a new one.
 */
package com.nornenix.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.filemanager.jni.Security;
import com.nornenix.thirdplatform.AnalyticsTracker;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before any content is set on the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // 保持屏幕常亮
        wl.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // 将透明度设为全透明
        wl.alpha = 0.0f;
        window.setAttributes(wl);

        // The handle uses the same app id lookup as login and share; handleIntent routes the
        // payment result to onResp.
        wxApi = WXAPIFactory.createWXAPI(this, Security.getAppId("weixin"));
        wxApi.handleIntent(getIntent(), this);
    }

    /**
     * setIntent makes later getIntent calls return this intent. This path relies on wxApi having
     * been created in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.endPageTracking(this);
        AnalyticsTracker.pauseSession(this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // ERR_OK, ERR_COMM and ERR_USER_CANCEL get fixed messages, and any other code shows the
        // SDK's errStr. Every response finishes the activity.
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ToastUtil.show("支付成功!");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
            ToastUtil.show("系统繁忙，请重试");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ToastUtil.show("取消支付");
        } else {
            ToastUtil.show(resp.errStr);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.startPageTracking(this);
        AnalyticsTracker.resumeSession(WXPayEntryActivity.this);
    }

    protected ProgressDialog mProgressDialog;

    /**
     * Acts only while the dialog is showing; a dialog that was created but is hidden is kept and
     * reused.
     */
    public void dismissDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Each call reapplies every setting and replaces the key listener on the same dialog. Touching
     * outside never cancels it.
     */
    public void showDialog(String msg, int progressStyle, boolean indeterminate, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this, this);
        }
        mProgressDialog.getWindow().setGravity(Gravity.CENTER);
        mProgressDialog.setProgressStyle(progressStyle);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(indeterminate);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // 返回键关闭对话框，菜单键被拦截
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses through dismissDialog but returns false, so default key handling
                // still runs; menu is consumed by returning true.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDialog();
                }
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return false;
            }
        });
        mProgressDialog.show();
    }

    /**
     * The dismiss listener is set after show and replaces any listener left from an earlier call
     * on the reused dialog.
     */
    public void showDialog(String msg, int progressStyle, boolean indeterminate, boolean cancelable, DialogInterface.OnDismissListener listener) {
        showDialog(msg, progressStyle, indeterminate, cancelable);
        if (mProgressDialog != null) {
            mProgressDialog.setOnDismissListener(listener);
        }
    }

    /**
     * A non-static inner class, so each instance holds its enclosing activity; the activity
     * constructor argument itself is not stored.
     */
    public class LoadingDialog extends ProgressDialog {
        Context context;

        public LoadingDialog(WXPayEntryActivity activity, Context aContext, int aTheme) {
            super(aContext, aTheme);
            context = aContext;

        }

        public LoadingDialog(WXPayEntryActivity activity, Context aContext) {
            super(aContext);
            context = aContext;
        }

        public LoadingDialog(Context aContext) {
            super(aContext);
        }

        View mView;

        /**
         * Clears the inflated view reference on every dismiss.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            mView = null;
        }

        /**
         * The view from R.layout.lab_footer replaces the content set up by the superclass's
         * onCreate.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mView = View.inflate(context, R.layout.lab_footer, null);
            mView.setVisibility(View.VISIBLE);
            setContentView(mView);
        }
    }
}
