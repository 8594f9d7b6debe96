package com.nornenix.app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.nornenix.ActivityHelper;
import com.nornenix.bookread.ReaderToast;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.view.LoadingDialog;

/**
 * activity must be set before showDialog, showToast or openWebActivity are used.
 */
public class BaseWebContainer {

    //-----------------变量定义--------
    public Handler handler = new MessageHandler(this, Looper.getMainLooper());
    public Activity activity;
    LoadingDialog dialog;

    {
        dialog = null;
    }

    /**
     * 发送一个消息
     *
     * @param msgWhat the message's what, which onMessage switches on
     * @param obj the message's obj
     * @param arg1 the message's arg1
     * @param arg2 the message's arg2
     */
    protected void sendMessage(int msgWhat, Object obj, int arg1, int arg2) {
        // The handler is bound to the main looper, so onMessage runs on the main thread whatever
        // thread sends.
        if (handler != null) {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = msgWhat;
            msg.obj = obj;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            handler.sendMessage(msg);
        }
    }

    /**
     * 打开一个空的activity容器
     *
     * @param activity the activity that starts the container
     * @param url the page the container loads; null or empty opens nothing
     */
    protected void openWebActivity(Activity activity, String url) {
        // A null or empty url opens nothing.
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent();
        intent.setClass(activity, WebEmptyContainerActivity.class);
        intent.putExtra("web_activity_url", url);
        intent.putExtra("use_txt_close", false);
        intent.putExtra("web_is_set_title", true);
        intent.putExtra("refreshEnable", true);
        activity.startActivity(intent);
        ActivityHelper.afterStartActivity(activity);
    }

    /**
     * 主线程处理一个消息，subclass 一般需要去实现这个方法
     *
     * @param msg a message sent through sendMessage, on the main thread
     */
    public void onMessage(android.os.Message msg) {
    }

    /**
     * 隐藏dialog
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            // cancel also fires the dialog's cancel listener before dismissing it.
            dialog.cancel();
        }
    }

    /**
     * The cast is unchecked; a wrong type throws ClassCastException where the caller assigns the
     * result, not here.
     */
    protected <T> T cast(Object obj) {
        return (T) obj;
    }


    /**
     * dialog是否在显示
     *
     * @return true when the loading dialog exists and is showing
     */
    protected boolean isDialogShowing() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    public void sendMessage(int msgWhat, Object obj) {
        if (handler != null) {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = msgWhat;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    public void sendMessage(int msgWhat, Object obj, int arg1) {
        if (handler != null) {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = msgWhat;
            msg.obj = obj;
            msg.arg1 = arg1;
            handler.sendMessage(msg);
        }
    }

    protected void showDialog(String msg) {
        // Created once on first use and reused after that. It needs a non-null activity.
        if (dialog == null) {
            dialog = new LoadingDialog(activity);
        }
        dialog.showMessage(msg);
    }

    //-----------------方法定义-----------------
    public void showToast(final String message) {
        try {
            // Safe to call from any thread. An exception inside run happens later on the UI thread
            // and is not caught here.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReaderToast.makeText(activity, message, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
