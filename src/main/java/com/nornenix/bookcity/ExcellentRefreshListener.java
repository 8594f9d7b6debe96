/*
 * Handles a swipe-to-refresh gesture on an Excellent screen. When the network is up and a web view
 * exists, it reloads the current page if the URL is null or contains one of the listed host
 * substrings, and otherwise loads the start URL. When offline, it shows a network error.
 */
package com.nornenix.bookcity;

import android.support.v4.widget.SwipeRefreshLayout;

import com.nornenix.bookread.DeviceInfo;

import java.util.Locale;

class ExcellentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final Excellent owner;

    ExcellentRefreshListener(Excellent owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        if (DeviceInfo.isNetworkAvailable(Excellent.getHostContext(this.owner))) {
            if (this.owner.webView != null) {
                String currentUrl = this.owner.webView.getUrl();
                // The first host match is case-sensitive, but the other three are checked against
                // a lowercased copy of the URL.
                if (currentUrl == null || currentUrl.contains("novelsite.example") || currentUrl.toLowerCase(Locale.US).contains("53kf.com") || currentUrl.toLowerCase(Locale.US).contains("alipay") || currentUrl.toLowerCase(Locale.US).contains("qq.com")) {
                    this.owner.reloadPage();
                } else {
                    Excellent.loadPage(this.owner, Excellent.getStartUrl(this.owner));
                }
            }
        } else {
            Excellent.showNetworkError(this.owner);
            // Clears the refreshing state by hand, because this branch starts no page load.
            Excellent.setRefreshing(this.owner, false);
        }
    }
}
