/*
 * Makes a stretch of text clickable so that a tap opens its URL in WebEmptyContainerActivity, with
 * extras for a text close button, a page title and refreshing. The span draws without an
 * underline. An empty URL shows a toast instead of navigating.
 */
package com.nornenix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.nornenix.ActivityHelper;
import com.nornenix.javascript.WebEmptyContainerActivity;

public class CustomUrlSpan extends ClickableSpan {

    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public String tag() {
            return CustomUrlSpan.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }
    };

    private Context context;
    private String url;

    public CustomUrlSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Logger.info(logConfig, "CustomUrlSpan: onClick:" + url);
        // A null or empty URL takes the else branch, so no intent is sent.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setClass(context, WebEmptyContainerActivity.class);
            intent.putExtra("web_activity_url", url);
            intent.putExtra("use_txt_close", true);

            intent.putExtra("web_is_set_title", true);

            intent.putExtra("refreshEnable", true);

            context.startActivity(intent);
            // The cast requires context to be an Activity, which is handed to
            // ActivityHelper.applyTransition after the new activity is started.
            ActivityHelper.applyTransition((Activity) context);
        } else {
            ToastUtil.show("刷新后重试");
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);//去掉span标签的下划线
    }
}
