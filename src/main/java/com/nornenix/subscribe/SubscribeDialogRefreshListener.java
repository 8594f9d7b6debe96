/*
 * Handles pull-to-refresh on the subscription dialog. With a network connection, the web view's
 * URL decides whether to reload the dialog's subscription page or refresh the current page.
 * Without one, it opens login and clears the dialog's logged-in flag. Any Exception or Error is
 * swallowed, so a failed refresh leaves the dialog as it was.
 */
package com.nornenix.subscribe;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.nornenix.util.AppConfig;
import com.nornenix.bookread.DeviceInfo;

import java.util.Locale;

class SubscribeDialogRefreshListener
  implements SwipeRefreshLayout.OnRefreshListener
{
  final SubscribeDialog dialog;

  SubscribeDialogRefreshListener(SubscribeDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onRefresh()
  {
    try
    {
      if (DeviceInfo.isNetworkAvailable((Context) this.dialog.mContext))
      {
        // With no web view there is nothing to reload, so the gesture does nothing.
        if (this.dialog.webView != null)
        {
          String url = this.dialog.webView.getUrl();
          // Pages of the app's own site and of payment / support services are refreshed in place
          if ((url != null) && (!url.contains(AppConfig.BASE_URL)) && (!url.toLowerCase(Locale.US).contains("53kf.com")) && (!url.toLowerCase(Locale.US).contains("alipay")) && (!url.toLowerCase(Locale.US).contains("qq.com")))
          {
            // A null URL skips this branch and falls through to refreshPage.
            SubscribeDialog.loadUrl(this.dialog, SubscribeDialog.getSubscribeInfo(this.dialog));
            return;
          }
          this.dialog.refreshPage();
          return;
        }
      }
      else
      {
        SubscribeDialog.openLogin(this.dialog);
        SubscribeDialog.setLoggedIn(this.dialog, false);
        return;
      }
    }
    catch (Exception localException)
    {
    }
    catch (Error localError)
    {
    }
  }
}
