/*
 * Handles the reply to a request for chapters after the current one. A successful nonempty list is
 * saved for the current book. If indexOfChapter then differs from the index passed in, the
 * directory is refreshed, and a retry runs on the UI thread when a next page now exists. Otherwise
 * it shows a no-next-chapter toast, or in the silent case stops speech, marks the scroll end and
 * sends message 1007. Transport failures show a toast chosen from the result code.
 */
package com.nornenix.bookread;

import android.app.Activity;
import android.text.TextUtils;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.Logger;

import java.util.List;

import org.greenrobot.eventbus.EventBusWrapper;
import org.greenrobot.eventbus.VoiceEvent;

class NextDirCallback extends WebWrapper.GetNextDirCb {

    final ChapterLoader loader;
    final int index;
    final boolean showNoNext;

    NextDirCallback(ChapterLoader loader,int index,boolean showNoNext){
        this.loader=loader;
        this.index=index;
        this.showNoNext=showNoNext;
    }

    @Override
    public void onGetNextDir(int result, WebWrapper.GetNextDirRsp rsp) {
        Logger.log(ChapterLoader.getLogger(loader),"checkNewChapters---->onGetNextDir resut: "+result);

        // A finishing activity returns before the progress dialog is dismissed.
        boolean isAlive = true;
        if (((Activity) ChapterLoader.getContext(loader)).isFinishing()) {
            isAlive = false;
        }
        if (!isAlive) {
            return;
        }

        ChapterLoader.dismissProgressDialogOnUi2(loader);

        if (result == 0 && rsp != null) {
            if (rsp.Code == 0) {
                List list = rsp.Data;
                if (list != null && !list.isEmpty()) {
                    AppGlobals.getDataManager().saveChapterList(list, ChapterLoader.getReadController(loader).getCurrentChapter().getBookId());

                    // Example: with index 10, an unchanged 10 goes straight to the no-next
                    // handling; a changed value refreshes the directory, and if there is still no
                    // next page it falls through to the same handling.
                    if (index != AppGlobals.getDataManager().indexOfChapter(ChapterLoader.getReadController(loader).getCurrentChapter().getBookId())) {
                        ChapterLoader.getReadController(loader).refreshDirectory();
                        if (ChapterLoader.getReadController(loader).hasNextPage()) {
                            ((Activity) ChapterLoader.getContext(loader)).runOnUiThread(new NextChapterRetryRunnable(this));
                            return;
                        }
                    }

                    // showNoNext only picks the toast; the silent branch instead stops reading
                    // aloud and parks the view at its end before sending 1007.
                    if (showNoNext) {
                        loader.showToast("没有下一章啦");
                    } else {
                        // The readFinish voice event is posted before stopSpeaking runs.
                        if (ChapterLoader.getReadController(loader).isSpeaking()) {
                            VoiceEvent voiceEvent = new VoiceEvent();
                            voiceEvent.setCode("readFinish");
                            EventBusWrapper.post(voiceEvent);

                            ChapterLoader.getReadController(loader).stopSpeaking();
                        }

                        ChapterLoader.getReadController(loader).setLoadingState(false);
                        ChapterLoader.getReadController(loader).setScrollEnd(true);
                        ChapterLoader.getReadController(loader).refreshPage();

                        Logger.log(ChapterLoader.getLogger(loader),"checkNewChapters---->444444------");
                        ChapterLoader.sendMessageFor(loader, 1007);
                    }
                } else {
                    Logger.log(ChapterLoader.getLogger(loader),"checkNewChapters---->33333------");

                    ChapterLoader.sendMessageFor(loader, 1007);
                }
            } else {
                // A nonzero Code shows the server message, or a generic failure text when that is
                // empty, and still sends 1007.
                loader.showToast(TextUtils.isEmpty(rsp.Message) ? "章节获取失败" : rsp.Message);

                ChapterLoader.sendMessageFor(loader, 1007);
            }
        } else {
            // These failures only toast and send no 1007 message; 9999 and any other code fall to
            // the generic text.
            switch (result) {
                case 9996:
                    loader.showToast("网络异常");
                    break;
                case 9997:
                    loader.showToast("请求超时");
                    break;
                case 9998:
                    loader.showToast("无网络，请连接网络");
                    break;
                default:
                    loader.showToast("请求失败");
            }
        }
    }
}
