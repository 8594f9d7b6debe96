/*
 * A web screen whose header is hidden. It registers itself with its web view as the listener for
 * close and user-name-change events. Each callback logs and then posts a runnable onto the header
 * view, so the work runs later from that view's message queue rather than inside the callback.
 * Message code 50331648 reloads the page, and other codes go to the base class.
 */
package com.nornenix.huodong;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.nornenix.Logger;
import com.nornenix.base.XXSYWebBaseActivity;
import com.nornenix.view.XXSYWebView;

public class XXSYHdongActivity extends XXSYWebBaseActivity implements XXSYWebView.OnCloseHdongListener, XXSYWebView.OnModifyUserNameListener {
    public static boolean needReload = false;
    private static final Logger.LogConfig tag = new HdongLogTag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header is hidden but still attached, and the callbacks below use it as the target
        // view for posted runnables.
        mHeaderLayout.setVisibility(View.GONE);

        mWebView.setOnCloseHdongListener(this);
        mWebView.setOnModifyUserNameListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case 50331648:
                Logger.d(tag, "onHandleMessage:MSG_BASE_BROADCAST_LOGIN");
                reload();
                break;

            default:
            result = super.onHandleMessage(msg);
            break;
        }

        return result;
    }

    @Override
    public void onHdongClose() {
        Logger.d(tag, "close()");
        // Posting defers the close work to the header view's queue instead of running it inside
        // the web view callback.
        mHeaderLayout.post(new CloseRunnable(this));
    }

    @Override
    public void onGoBack() {
        Logger.d(tag, "goback");
        mHeaderLayout.post(new GoBackRunnable(this));
    }

    @Override
    public void onModifyUserName(String newUserName, String sessionCode) {
        Logger.d(tag, "modifySuccess: username:" + newUserName);
        // Both the new name and the session code are handed to the posted runnable, which applies
        // them later.
        mHeaderLayout.post(new ModifyUserNameRunnable(this, newUserName, sessionCode));
    }
}
