/*
 * Reports a load timeout on the UI thread: it ends the load through the view's callback, then
 * passes error code -6 and the current URL to the view's own client, so a timeout takes the normal
 * error path.
 */
package com.nornenix.view;

class TimeoutRunnable implements Runnable {
    @Override
    public void run() {
        if (timeoutTask.webView.getWebCallback() != null) {
            timeoutTask.webView.getWebCallback().onLoadEnd();
        }
        timeoutTask.webView.getBrowserWebViewClient().onReceivedError(timeoutTask.webView, -6, "The connection to the server was unsuccessful.", timeoutTask.webView.getUrl());
    }

    final TimeoutTask timeoutTask;

    TimeoutRunnable(TimeoutTask timeoutTask) {
        this.timeoutTask = timeoutTask;
    }
}
