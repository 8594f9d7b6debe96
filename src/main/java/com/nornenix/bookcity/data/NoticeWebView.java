/*
 * Embeds a transparent web view in a list cell that loads the URL from the cell's "NoticeUrl"
 * parameter and reshapes itself from the web view's callbacks. A successful load marks the view as
 * loaded so later binds do not reload it. A failed load collapses it to zero height, and a size
 * report sets its width and height. Each callback posts a task to this view's message queue
 * instead of changing state directly, so the layout change runs in a later pass on the main
 * thread.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.nornenix.R;
import com.nornenix.view.XXSYWebView;

public class NoticeWebView extends CellBaseView {
    /**
     * Set only by the success task; once true, postBindView skips loading, so a recycled bind
     * keeps the page already shown.
     */
    private boolean loaded = false;
    private XXSYWebView webView;
    private void initView(){
        inflate(getContext(), R.layout.bookcity_notice_webview,this);
        webView = (XXSYWebView) findViewById(R.id.notice_web_view);
        webView.setBackgroundColor(0);//透明背景
        webView.setOnLoadSuccessListener(new NoticeWebViewLoadSuccessListener());
        webView.setOnLoadFailedListener(new NoticeWebViewLoadFailedListener());
        webView.setOnSetWidthHeightListener(new NoticeWebViewSizeListener());
    }

    public NoticeWebView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void cellInited(BaseCell cell) {

    }

    @Override
    public void postBindView(BaseCell cell) {
        String url = cell.optStringParam("NoticeUrl");
        // Loading happens only for a non-empty URL and before any load has succeeded; a failed
        // load leaves loaded false, so the next bind tries again.
        if(!TextUtils.isEmpty(url) && !loaded){
            webView.loadUrl(url);
        }
    }

    public NoticeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoticeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private class NoticeWebViewLoadSuccessTask implements Runnable{
        private final NoticeWebViewLoadSuccessListener listener;

        NoticeWebViewLoadSuccessTask(NoticeWebViewLoadSuccessListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            loaded = true;
        }
    }
    private class NoticeWebViewLoadSuccessListener implements XXSYWebView.LoadSuccessListener {
        @Override
        public void onLoadSuccess(){
            // Posting with zero delay defers the flag change until after the current callback
            // returns.
            postDelayed(new NoticeWebViewLoadSuccessTask(this), 0l);
        }
    }
    private class NoticeWebViewLoadFailedTask implements Runnable{
        private final NoticeWebViewLoadFailedListener listener;

        NoticeWebViewLoadFailedTask(NoticeWebViewLoadFailedListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Full width and zero height hide the failed notice while keeping its place in the
            // cell.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0
            );
            webView.setLayoutParams(lp);
        }
    }
    private class NoticeWebViewLoadFailedListener implements XXSYWebView.LoadFailedListener{

        @Override
        public void onLoadFailed() {
            postDelayed(new NoticeWebViewLoadFailedTask(this), 0l);
        }
    }
    private class NoticeWebViewSizeTask implements Runnable{
        private final NoticeWebViewSizeListener listener;
        private final int width;
        private final int height;

        NoticeWebViewSizeTask(NoticeWebViewSizeListener listener, int width, int height) {
            this.listener = listener;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            int w = width;
            // A reported width of -1 is taken as match-parent; any other value is used as pixels.
            if(w == -1) w = LinearLayout.LayoutParams.MATCH_PARENT;
            // Height follows the content unless the report is exactly 0, which collapses the view;
            // for example (300, 500) yields width 300 with wrap-content height, while (-1, 0)
            // yields full width and zero height.
            int h = LinearLayout.LayoutParams.WRAP_CONTENT;
            if(height == 0) h = 0;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    w,
                    h
            );
            webView.setLayoutParams(lp);
        }
    }
    protected class NoticeWebViewSizeListener implements XXSYWebView.WidthHeightListener{
        @Override
        public void setWidthHeight(int width, int height) {
            postDelayed(new NoticeWebViewSizeTask(this, width, height), 0l);
        }
    }
}
