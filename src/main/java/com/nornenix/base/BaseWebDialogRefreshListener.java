/*
 * Pull-to-refresh handler for a BaseWebDialog. On each swipe it checks the network, then either
 * loads the dialog's current URL again through its load path or calls reload for pages matching
 * the listed hosts or the configured keyword. With no network it shows the error view and stops
 * the spinner.
 */
package com.nornenix.base;

import android.support.v4.widget.SwipeRefreshLayout;

import com.nornenix.util.AppConfig;
import com.nornenix.bookread.DeviceInfo;

import java.util.Locale;

class BaseWebDialogRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final BaseWebDialog dialog;

    BaseWebDialogRefreshListener(BaseWebDialog dialog) {
        this.dialog = dialog;
    }

@Override
    public void onRefresh() {
        // Any Exception or Error thrown during refresh is caught and dropped, so a failure here
        // does not propagate to the swipe layout.
        try {
            if (DeviceInfo.isNetworkAvailable(dialog.context)) {
                if (dialog.webView == null)
                    return;

                // A null URL fails the first condition and falls through to dialog.reload().
                String url = dialog.webView.getUrl();
                // 含指定关键字、客服、支付或QQ的页面直接刷新，其余页面重新加载当前地址
                if (url != null &&
                        !url.contains(AppConfig.SAFE_URL_KEYWORD) &&
                                !url.toLowerCase(Locale.US).contains("53kf.com") &&
                                !url.toLowerCase(Locale.US).contains("alipay") &&
                                !url.toLowerCase(Locale.US).contains("qq.com")) {
                    // This loads getCurrentUrl(dialog), not the url just read from the WebView, so
                    // the tracked current address wins when the two differ.
                    BaseWebDialog.loadUrl(dialog, BaseWebDialog.getCurrentUrl(dialog));
                } else
                    dialog.reload();
            } else {
                BaseWebDialog.showNetworkError(dialog);
                // No load is started on this path, so the spinner is stopped here directly.
                BaseWebDialog.setRefreshing(dialog, false);
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
    }
}
