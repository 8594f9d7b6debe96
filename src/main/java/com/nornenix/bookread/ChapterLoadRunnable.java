/*
 * Runs on the UI thread after a chapter-detail request fails for the displayed chapter. It
 * dismisses the progress dialog, may report the failure through a 1003 message, then sends a 1001
 * message asking to show the requested chapter in place without repagination.
 */
package com.nornenix.bookread;

import android.os.Bundle;

import com.nornenix.app.webservice.WebWrapper;

class ChapterLoadRunnable implements Runnable {

    final ChapterDetailCallback2 callback;
    final int code;
    final WebWrapper.GetChapteDetailRsp rsp;

    ChapterLoadRunnable(ChapterDetailCallback2 callback,int code,WebWrapper.GetChapteDetailRsp rsp){
        this.callback=callback;
        this.code=code;
        this.rsp=rsp;
    }

    @Override
    public void run() {

        ChapterLoader.dismissProgressDialogFor(callback.loader);

        String msg = "";
        // Codes 9996, 9998 and 9999 report a network error and 9997 a timeout. Both of these also
        // replace the current chapter's text with a check-network notice. Other codes send the
        // server's message only when one exists.
        switch (code) {
            case 9996:
            case 9998:
            case 9999:
                msg = "网络异常";
                ChapterLoader.sendObjectMessageFor(callback.loader, 1003, msg);
                ChapterLoader.getReadController(callback.loader).getCurrentChapter().setContent("网络不好，请检查网络设置");
                break;
            case 9997:
                msg = "网络超时";
                ChapterLoader.sendObjectMessageFor(callback.loader, 1003, msg);
                ChapterLoader.getReadController(callback.loader).getCurrentChapter().setContent("网络不好，请检查网络设置");
                break;
            default:
                if (rsp != null && rsp.Message != null) {
                    msg = rsp.Message;
                    ChapterLoader.sendObjectMessageFor(callback.loader, 1003, msg);
                }
                break;
        }

        // The reload bundle is sent for every code, so the page is redrawn even when no message
        // was sent.
        Bundle bundle = new Bundle();
        bundle.putInt("direction", ReadAction.SPECIFIED.ordinal());
        bundle.putBoolean("repaginate", false);
        bundle.putInt("chapter_type", -7);
        bundle.putString("cur_chapter_id", callback.chapterId);
        ChapterLoader.sendBundleMessageFor(callback.loader, 1001, bundle);
    }
}
