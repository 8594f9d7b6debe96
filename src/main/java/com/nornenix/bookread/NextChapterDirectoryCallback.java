/*
 * Handles the book-directory response fetched while checking for a next chapter. On success it
 * saves the directory and compares the chapter index with the stored chapter count. If a next
 * chapter exists, it opens it on the UI thread through NextChapterRunnable; otherwise it ends
 * reading according to notifyIfEnd. Server errors show the server message or a default text and
 * send 1007. Transport failures show a toast chosen by result code. Nothing runs if the context is
 * null or the activity is finishing.
 */
package com.nornenix.bookread;

import android.app.Activity;
import android.text.TextUtils;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.Logger;

import java.util.List;

class NextChapterDirectoryCallback extends WebWrapper.GetBookDirectoryCb {
    final ChapterLoader loader;
    /**
     * When true, reaching the end only shows a toast. Otherwise loading stops, scroll end is set,
     * the page is refreshed and 1007 is sent.
     */
    final boolean notifyIfEnd;
    final String bookId;
    /**
     * Compared with the stored chapter count after the directory is saved; equality means there is
     * no chapter beyond it.
     */
    final int index;

    NextChapterDirectoryCallback(ChapterLoader loader, String id, int index, boolean notifyIfEnd) {
        this.loader = loader;
        this.bookId = id;
        this.index = index;
        this.notifyIfEnd = notifyIfEnd;
    }

    @Override
    public void onGetBookDirectory(int resultCode, WebWrapper.GetBookDirectoryRsp reponse) {
        Logger.debug(ChapterLoader.getLogger(this.loader), "checkNextChapter---->onGetBookDirectory resut: " + resultCode);
        if (ChapterLoader.getContext(this.loader) != null && !((Activity) ChapterLoader.getContext(this.loader)).isFinishing()) {
            // The progress dialog is dismissed before any branch, so every outcome clears it.
            ChapterLoader.dismissProgressDialogOnUi2(this.loader);
            if (resultCode == 0 && reponse != null) {
                // A transport success can still carry a nonzero business Code, which is treated as
                // a failure.
                if (reponse.Code != 0) {
                    this.loader.showToast(TextUtils.isEmpty(reponse.Message) ? "章节获取失败" : reponse.Message);
                    ChapterLoader.sendMessageFor(this.loader, 1007);
                    Logger.info(ChapterLoader.getLogger(this.loader), "checkNextChapter------>44444444------");
                } else {
                    List data = reponse.Data;
                    if (data != null && !data.isEmpty()) {
                        AppGlobals.getDataManager().saveDirectory(data, this.bookId);
                        // For example, with index 10 and a saved directory of 10 chapters, this
                        // takes the no-next-chapter path without consulting the controller.
                        if (this.index == AppGlobals.getDataManager().getChapterCount(this.bookId)) {
                            Logger.info(ChapterLoader.getLogger(this.loader), "checkNextChapter------>has no next chapter");
                            if (this.notifyIfEnd) {
                                this.loader.showToast("没有下一章啦");
                            } else {
                                ChapterLoader.getReadController(this.loader).setLoadingState(false);
                                ChapterLoader.getReadController(this.loader).setScrollEnd(true);
                                ChapterLoader.getReadController(this.loader).refreshPage();
                                ChapterLoader.sendMessageFor(this.loader, 1007);
                            }
                        } else {
                            // hasNextChapter is read only after refreshDirectory has run.
                            ChapterLoader.getReadController(this.loader).refreshDirectory();
                            // The jump to the next chapter is posted to the UI thread through
                            // NextChapterRunnable.
                            if (ChapterLoader.getReadController(this.loader).hasNextChapter()) {
                                ((Activity) ChapterLoader.getContext(this.loader)).runOnUiThread(new NextChapterRunnable(this));
                            } else {
                                Logger.info(ChapterLoader.getLogger(this.loader), "checkNextChapter------>has no next chapter");
                                if (this.notifyIfEnd) {
                                    this.loader.showToast("没有下一章啦");
                                } else {
                                    ChapterLoader.getReadController(this.loader).setLoadingState(false);
                                    ChapterLoader.getReadController(this.loader).setScrollEnd(true);
                                    ChapterLoader.getReadController(this.loader).refreshPage();
                                    ChapterLoader.sendMessageFor(this.loader, 1007);
                                }
                            }
                        }
                    } else {
                        // An empty or missing directory sends 1007 with no toast and no change to
                        // the reader.
                        ChapterLoader.sendMessageFor(this.loader, 1007);
                        Logger.info(ChapterLoader.getLogger(this.loader), "checkNextChapter------>5555555------");
                    }
                }
            } else {
                String errorMsg;
                // Codes 9996, 9997 and 9998 each get their own message, and any other code gets a
                // generic failure text. This branch sends no 1007.
                switch(resultCode) {
                    case 9996:
                        errorMsg = "网络异常";
                        break;
                    case 9997:
                        errorMsg = "请求超时";
                        break;
                    case 9998:
                        errorMsg = "无网络，请连接网络";
                        break;
                    default:
                        errorMsg = "请求失败";
                }

                this.loader.showToast(errorMsg);
                Logger.info(ChapterLoader.getLogger(this.loader), "checkNextChapter------>3333333------");
            }

        }
    }
}
