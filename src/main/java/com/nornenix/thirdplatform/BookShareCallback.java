/*
 * Handles the reply to a book-list request made for a share dialog, and fills in that dialog's
 * book id, share link and share text. It first checks that the dialog's activity is still alive,
 * then hides the loading indicator. If the request failed, the values come from the listener's
 * book id and fallback content. If it succeeded, the first returned book supplies them. In both
 * cases a non-empty share text already on the dialog replaces the content, and a task is posted to
 * the UI thread. A successful reply with no books only shows a toast.
 */
package com.nornenix.thirdplatform;

import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;

class BookShareCallback extends WebWrapper.GetBookListCb {
    /**
     * Supplies the dialog that every branch writes into, and the book id and fallback content used
     * when the reply has no usable book.
     */
    final ShareDialog2.ShareItemListener listener;
    final int position;

    BookShareCallback(ShareDialog2.ShareItemListener listener,int position) {
        this.listener=listener;
        this.position=position;
    }

    @Override
    public void onGetBookList(int result, WebWrapper.GetBookListRsp rsp) {
        Logger.log(ShareDialog2.LOG_CONFIG, "loadWebContent---onGetChapteDetail: resut: " + result);
        // A reply that arrives after the screen has closed or is finishing changes nothing, not
        // even the loading indicator.
        if (ShareDialog2.getActivity(this.listener.dialog) == null || ShareDialog2.getActivity(this.listener.dialog).isFinishing()) {
            return;
        }
        ShareDialog2.hideLoading(this.listener.dialog);
        // Any of these counts as failure: a non-zero transport result, a missing body, or a
        // non-zero server Code. All three take the same fallback path.
        if (result != 0 || rsp == null || rsp.Code != 0) {
            if (ShareDialog2.getActivity(this.listener.dialog).isFinishing()) {
                return;
            }
            // The dialog keeps the encoded id, while the link query carries the raw id.
            ShareDialog2.setBookId(this.listener.dialog,NetworkUtil.encodeBookId(ShareDialog2.ShareItemListener.getBookId(this.listener)));
            ShareDialog2.setShareUrl(this.listener.dialog,"https://hd.readsite.example/publicpage/bookshare" + "?bookid=" + ShareDialog2.ShareItemListener.getBookId(this.listener) + "&fromurl=android");
            ShareDialog2.setShareContent(this.listener.dialog,ShareDialog2.ShareItemListener.getFallbackContent(this.listener));
            // The fallback content is set first so that this override can replace it. Without the
            // fallback, an empty share text would leave stale content.
            if (ShareDialog2.getShareText(this.listener.dialog) != null && ShareDialog2.getShareText(this.listener.dialog).length() > 0) {
                ShareDialog2.setShareContent(this.listener.dialog,ShareDialog2.getShareText(this.listener.dialog));
            }
            ShareDialog2.getActivity(this.listener.dialog).runOnUiThread(new BookShareDoneTask(this));
        } else if (rsp.Data == null || rsp.Data.size() <= 0) {
            try {
                ShareDialog2.getActivity(this.listener.dialog).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show("分享失败");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Only the first book is used; any others are ignored.
            Entity.Book book = rsp.Data.get(0);
            // Defaults from the listener are written first, so a null first element still leaves a
            // usable id, link and content.
            ShareDialog2.setBookId(this.listener.dialog,NetworkUtil.encodeBookId(ShareDialog2.ShareItemListener.getBookId(this.listener)));
            ShareDialog2.setShareUrl(this.listener.dialog,"https://hd.readsite.example/publicpage/bookshare" + "?bookid=" + ShareDialog2.ShareItemListener.getBookId(this.listener) + "&fromurl=android");
            ShareDialog2.setShareContent(this.listener.dialog,ShareDialog2.ShareItemListener.getFallbackContent(this.listener));
            if (book != null) {
                ShareDialog2.setBookId(this.listener.dialog,NetworkUtil.encodeBookId(book.Id));
                ShareDialog2.setShareUrl(this.listener.dialog,"https://hd.readsite.example/publicpage/bookshare" + "?bookid=" + book.Id + "&fromurl=android");
                // Title "A" and Intro "x<br/>y<p>z</p>" become "A：x\nyz" after the replacements
                // below.
                ShareDialog2.setShareContent(this.listener.dialog,book.Title + "：" + book.Intro);
                Logger.log(ShareDialog2.LOG_CONFIG, "onItemClick----shareContent:  " + ShareDialog2.getShareContent(this.listener.dialog));
                // replaceAll treats these as regular expressions, but none of the three tag
                // spellings contains a special character. Each line-break form becomes a newline.
                ShareDialog2.setShareContent(this.listener.dialog,ShareDialog2.getShareContent(this.listener.dialog).replaceAll("<br>", "\n").replaceAll("<br/>", "\n").replaceAll("<br />", "\n"));
                // Paragraph tags are removed without inserting a line break.
                ShareDialog2.setShareContent(this.listener.dialog,ShareDialog2.getShareContent(this.listener.dialog).replaceAll("<p>", "").replaceAll("</p>", ""));
            }
            // A non-empty share text on the dialog wins over the book's title and intro.
            if (ShareDialog2.getShareText(this.listener.dialog) != null && ShareDialog2.getShareText(this.listener.dialog).length() > 0) {
                ShareDialog2.setShareContent(this.listener.dialog,ShareDialog2.getShareText(this.listener.dialog));
            }
            // The success path posts a different task from the failure path's BookShareDoneTask.
            ShareDialog2.getActivity(this.listener.dialog).runOnUiThread(new BookShareRetryTask(this));
        }
    }
}
