/*
 * Handles the server's reply to a subscription request for BookReadView, and does nothing if the
 * activity is finishing. Code 0 shows any server message and posts SubscribeSuccessUiRunnable to
 * reload with the captured index. Code 9 opens the message as a URL in WebEmptyContainerActivity.
 * Any other code, or a failed call, hides the menu and shows an error text.
 */
package com.nornenix.bookread.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.animation.AnimationHelper;

class SubscribeResultCallback extends WebWrapper.SubscribeCb {
    final BookReadView this$0;
    final int val$index;

    SubscribeResultCallback(BookReadView bookReadView, int index) {
        this.this$0 = bookReadView;
        this.val$index = index;
    }

    @Override
    public void onSubscribe(int result, WebWrapper.SubscribeRsp body) {
        Activity activity = (Activity) BookReadView.getContext(this.this$0);
        if (!activity.isFinishing()) {
            String message;
            // A zero result with a null body skips this block. Because the switch below is keyed
            // on result, it lands on default, so result 0 gives the unknown-error text.
            if (result == 0 && body != null) {
                int code = body.Code;
                if (code == 0) {
                    if (!TextUtils.isEmpty(body.Message)) {
                        this.this$0.runReadCommand(body.Message);
                    }
                    activity.runOnUiThread(new SubscribeSuccessUiRunnable(this));
                } else if (code == 9) {
                    // the server sends a web page url to open instead
                    BookReadView.getMenuView(this.this$0).onHideMenu();
                    // With an empty message, code 9 only hides the menu and opens nothing.
                    if (!TextUtils.isEmpty(body.Message)) {
                        Intent intent = new Intent();
                        intent.setClass(BookReadView.getContext(this.this$0), WebEmptyContainerActivity.class);
                        intent.putExtra("web_activity_url", body.Message);
                        intent.putExtra("use_txt_close", false);
                        intent.putExtra("web_is_set_title", true);
                        intent.putExtra("refreshEnable", true);
                        BookReadView.getContext(this.this$0).startActivity(intent);
                        AnimationHelper.enterFromRight(activity);
                    }
                } else {
                    BookReadView.getMenuView(this.this$0).onHideMenu();
                    this.this$0.runReadCommand("订阅失败");
                }
                return;
            }
            BookReadView.getMenuView(this.this$0).onHideMenu();
            // 9996 and 9998 share the network-error text, 9997 gives the timeout text, and 9999
            // falls to the same unknown-error text as default.
            switch (result) {
                case 9996:
                    message = "网络异常";
                    break;
                case 9997:
                    message = "网络超时";
                    break;
                case 9998:
                    message = "网络异常";
                    break;
                case 9999:
                    message = "未知错误";
                    break;
                default:
                    message = "未知错误";
                    break;
            }
            this.this$0.runReadCommand(message);
        }
    }
}
