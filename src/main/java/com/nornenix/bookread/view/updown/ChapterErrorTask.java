/*
 * Runs on the UI thread after a failed chapter-detail request. It closes the progress dialog and
 * sends a 1003 message whose text depends on the result code. It then sets the page state to -6
 * and sends 1001 with the chapter id.
 */
package com.nornenix.bookread.view.updown;

import com.nornenix.app.webservice.WebWrapper;

class ChapterErrorTask implements Runnable {

    final ChapterDetailCallback callback;
    final int code;
    final WebWrapper.GetChapteDetailRsp rsp;

    ChapterErrorTask(ChapterDetailCallback cb, int code, WebWrapper.GetChapteDetailRsp rsp) {
        this.callback = cb;
        this.code = code;
        this.rsp = rsp;
    }

    @Override
    public void run() {
        ReadChapterPresenter.dismissProgressDialogFor(this.callback.presenter);
        // 9996, 9998 and 9999 share one text and 9997 has another; any other code uses the server
        // Message, and without one no 1003 is sent.
        switch (this.code) {
            case 9996:
            case 9998:
            case 9999:
                ReadChapterPresenter.sendMessageFor(this.callback.presenter, 1003, "网络异常");
                break;
            case 9997:
                ReadChapterPresenter.sendMessageFor(this.callback.presenter, 1003, "网络超时");
                break;
            default:
                if (this.rsp != null && this.rsp.Message != null) {
                    ReadChapterPresenter.sendMessageFor(this.callback.presenter, 1003, this.rsp.Message);
                    break;
                }
        }
        // Runs after every switch branch, even when no text was shown.
        ReadChapterPresenter.getReader(this.callback.presenter).getPageState().setState(-6);
        ReadChapterPresenter.sendMessageFor(this.callback.presenter, 1001, this.callback.chapterId);
    }
}
