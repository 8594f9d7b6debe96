/*
 * Handles the reply to a background image list request for ReadBgActivity. It stops whichever
 * loading indicator the request began with and toasts messages for transport error codes, server
 * error codes and an empty list. It then posts a RefreshDataRunnable to the UI thread to fill the
 * grid and update the cache.
 */
package com.nornenix.bookread.backround;

import android.text.TextUtils;
import android.view.View;

import com.nornenix.app.webservice.WebWrapper;

class ImageListCallback extends WebWrapper.GetReadBackgroundImageListCb {

    final ReadBgActivity activity;
    /**
     * True when the request began with the heartbeat progress bar (first load), false when it
     * began from pull-to-refresh; this picks which indicator to stop.
     */
    final boolean showProgress;

    ImageListCallback(ReadBgActivity activity, boolean showProgress) {
        this.activity = activity;
        this.showProgress = showProgress;
    }

    @Override
    public void onGetReadBackgroundImageList(int ret, WebWrapper.GetReadBackgroundImageListRsp rsp) {

        // A finishing activity gets no indicator changes, toasts, grid update or cache change.
        if (activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showProgress) {
                    ReadBgActivity.getProgressBar(activity).setVisibility(View.GONE);
                } else {
                    ReadBgActivity.getRefreshLayout(activity).refreshComplete();
                }
            }
        });

        // Each listed ret code maps to a fixed toast; other codes show nothing here.
        if (ret != 0 || rsp == null) {
            switch (ret) {
                case 9996: {
                    activity.showMessage("网络异常");
                    break;
                }
                case 9998: {
                    activity.showMessage("网络异常");
                    break;
                }
                case 9997: {
                    activity.showMessage("网络超时");
                    break;
                }
                case 9999: {
                    activity.showMessage("未知错误");
                    break;
                }
                default: {

                    break;
                }
            }
        }

        // These checks are independent, so one reply can queue several toasts. For example, a
        // non-zero Code with null Data shows both the server message and the empty-list message.
        if (rsp != null && rsp.Code != 0) {
            activity.showMessage(TextUtils.isEmpty(rsp.Message) ? "数据获取失败" : rsp.Message);
        }

        if (rsp != null && (rsp.Data == null || rsp.Data.isEmpty())) {
            activity.showMessage("暂无背景图");
        }

        // Posted even when rsp is null, so the runnable can fall back to the saved list.
        activity.runOnUiThread(new RefreshDataRunnable(this, rsp));
    }


}
