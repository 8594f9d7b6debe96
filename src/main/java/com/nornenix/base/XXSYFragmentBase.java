package com.nornenix.base;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.nornenix.ToastUtil;
import com.nornenix.Logger;
import com.nornenix.R;
import com.nornenix.app.ReadApplication;
import com.nornenix.db.DatabaseHelper;
import com.nornenix.message.EventBusHelper;
import com.nornenix.message.MessageHandler;
import com.nornenix.stat.PageTracker;

public abstract class XXSYFragmentBase extends Fragment implements View.OnClickListener, MessageHandler {

    private static final Logger.LogConfig logTag = new FragmentLogTag();

    /**
     * Codes sit just above MSG_BASE (0x2000000), for example MSG_NET_ERROR = MSG_BASE + 1. This
     * keeps them out of the activity base's 0x1000000 range.
     */
    public static final int MSG_NET_ERROR = 0x2000001;
    public static final int MSG_CONNECT_TIMEOUT = 0x2000002;
    private static final int MSG_BASE = 0x2000000;

    protected Activity mActivity;
    protected DatabaseHelper mDBHelper;

    /**
     * Bus registration spans attach to detach, so messages still arrive while the fragment's view
     * is destroyed.
     */
    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        mDBHelper = ReadApplication.getInstance().getDB();
        // The host must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) ctx;
        EventBusHelper.register(this);
    }

    @Override
    public void onDetach() {
        EventBusHelper.unregister(this);
        super.onDetach();
    }

    protected void dispatchMessage(Message msg) {
        EventBusHelper.post(msg);
    }

    /**
     * generic handle method for message from this page.
     *
     * @param msg last message received.
     * @return true for message handled by this method, otherwise false
     */
    public boolean onHandleMessage(Message msg) {
        // Both failure codes show a toast and then call onRequestFailed. Every other code returns
        // false for subclasses to handle.
        boolean ret = true;
        switch (msg.what) {
            case MSG_NET_ERROR:
                ToastUtil.show(R.string.net_error);
                onRequestFailed();
                break;
            case MSG_CONNECT_TIMEOUT:
                ToastUtil.show(R.string.connect_timeout);
                onRequestFailed();
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    protected abstract void onRequestFailed();

    /**
     * Message handle method for message from this page that runs on Foreground thread.
     *
     * @param msg message received
     */
    @Override
    public boolean onHandleMessageOnFL(Message msg) {
        return onHandleMessage(msg);
    }

    /**
     * Message handle method for message from this page that runs on Background thread.
     *
     * @param msg message received
     */
    @Override
    public boolean onHandleMessageOnBL(Message msg) {
        // Background-thread messages are never handled by this base.
        return false;
    }

    public void postDelayed(Runnable r, long delay) {
        EventBusHelper.postDelayed(r, delay);
    }


    /**
     * send message that would be received only by this page.
     *
     * @param what message id
     * @param obj  message data
     */
    public void sendMsg(int what, Object obj) {
        Logger.log(logTag, "message model.");
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        EventBusHelper.post(msg);
    }

    public void broadcastMsg(int what, Object obj) {
        Logger.log(logTag, "broadcast model.");
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        EventBusHelper.broadcast(msg);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.start(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.stop(this);
    }
}
