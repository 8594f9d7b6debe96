/*
 * Handles the reply to a book-directory request made when looking for a next chapter. On success
 * it saves the directory and compares the stored chapter count with the count captured before the
 * request. It then either posts NextChapterLoadTask to the UI thread or reports that no next
 * chapter is available. Server errors send their text plus 1007, and transport failures send a
 * 1003 text only.
 */
package com.nornenix.bookread.view.updown;

import android.app.Activity;
import android.text.TextUtils;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.Logger;

/**
 * 下一章获取回调
 */
class NextChapterDirectoryCallback extends WebWrapper.GetBookDirectoryCb {

    final String bookId;
    /**
     * Stored count for the book taken before the request; a different count after saving means the
     * directory gained entries.
     */
    final int savedCount;
    final ReadChapterPresenter presenter;
    /**
     * Chooses between the no-next-chapter text and ending the loading state with 1007 when nothing
     * new arrived.
     */
    final boolean lastChapter;

    NextChapterDirectoryCallback(ReadChapterPresenter presenter, String bookId, int savedCount, boolean lastChapter) {
        this.presenter = presenter;
        this.bookId = bookId;
        this.savedCount = savedCount;
        this.lastChapter = lastChapter;
    }

    @Override
    public void onGetBookDirectory(int result, WebWrapper.GetBookDirectoryRsp response) {
        String message;
        Logger.info(ReadChapterPresenter.getLogger(this.presenter), "checkNextChapter---->onGetBookDirectory resut: " + result);
        // Nothing runs once the activity is finishing; for any other reply the progress dialog is
        // closed first.
        if (!((Activity) ReadChapterPresenter.getContext(this.presenter)).isFinishing()) {
            ReadChapterPresenter.dismissProgressDialogFor(this.presenter);
            if (result == 0 && response != null) {
                // A nonzero server Code sends its Message, or a fallback text when that is empty,
                // followed by 1007.
                if (response.Code != 0) {
                    if (TextUtils.isEmpty(response.Message)) {
                        message = "章节获取失败";
                    } else {
                        message = response.Message;
                    }
                    ReadChapterPresenter.sendMessageFor(this.presenter, 1003, message);
                    ReadChapterPresenter.sendMessageFor(this.presenter, 1007);
                } else if (response.Data == null || response.Data.isEmpty()) {
                    ReadChapterPresenter.sendMessageFor(this.presenter, 1007);
                } else {
                    AppGlobals.getDataManager().saveDirectory(response.Data, this.bookId);
                    // Example: savedCount 120 and 121 stored after saving means a new chapter, so
                    // the catalog is refreshed. If the reader now has a next page, loading
                    // continues on the UI thread and the method returns.
                    if (this.savedCount != AppGlobals.getDataManager().getSavedCount(this.bookId)) {
                        ReadChapterPresenter.getReader(this.presenter).updateCatalog();
                        if (ReadChapterPresenter.getReader(this.presenter).hasNextPage()) {
                            ((Activity) ReadChapterPresenter.getContext(this.presenter)).runOnUiThread(new NextChapterLoadTask(this));
                            return;
                        }
                    }
                    // Reached when the count is unchanged, or the reader still has no next page
                    // after the catalog update.
                    if (this.lastChapter) {
                        ReadChapterPresenter.sendMessageFor(this.presenter, 1003, "没有下一章啦");
                    } else {
                        ReadChapterPresenter.getReader(this.presenter).onLoadingStateChanged(false);
                        ReadChapterPresenter.sendMessageFor(this.presenter, 1007);
                    }
                }
            } else {
                // Transport failures map 9996, 9997 and 9998 to their own texts and any other code
                // to a generic failure text; unlike server errors, no 1007 follows.
                switch (result) {
                    case 9996:
                        ReadChapterPresenter.sendMessageFor(this.presenter, 1003, "网络异常");
                        return;
                    case 9997:
                        ReadChapterPresenter.sendMessageFor(this.presenter, 1003, "请求超时");
                        return;
                    case 9998:
                        ReadChapterPresenter.sendMessageFor(this.presenter, 1003, "无网络，请连接网络");
                        return;
                    default:
                        ReadChapterPresenter.sendMessageFor(this.presenter, 1003, "请求失败");
                        return;
                }
            }
        }
    }
}
