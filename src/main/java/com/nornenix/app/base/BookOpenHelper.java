/*
 * Opens books, comment details and user homepages from web-container code. openBookById finds the
 * book in local data or, failing that, requests it from the book list and adds it to the shelf.
 * fetchDirectoryAndRead then makes sure a chapter directory is stored locally before
 * startReadActivity builds ReadParams and launches ReadActivity. Each callback on the book path
 * returns early once the hosting activity is finishing, and each failure on that path ends in a
 * toast rather than an exception. likeComment, openCommentDetail and openUserHomepage are separate
 * one-shot actions.
 */
package com.nornenix.app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.nornenix.animation.AnimationHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.BookMarkController;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.ReaderToast;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.personalcenter.comment.CommentDetailActivity;
import com.nornenix.UserSession;
import com.nornenix.BookStorage;
import com.nornenix.FileUtils;
import com.nornenix.NetworkUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookOpenHelper extends BaseWebContainer {

    protected boolean enabled = true;

    /**
     * Returns the name of a directory's first entry, with subdirectories before files and each
     * group ordered by String.compareTo, so a subdirectory ch beats files 2.txt and 10.txt;
     * without ch, 10.txt beats 2.txt because names compare character by character. A path that is
     * not a listable directory makes listFiles return null and an empty directory makes get(0)
     * fail; both exceptions are caught and null is returned.
     */
    private String firstFileName(String path) {
        try {
            List<File> files = Arrays.asList(new File(path).listFiles());
            // directories first, then by name
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.isDirectory() && o2.isFile())
                        return -1;
                    if (o1.isFile() && o2.isDirectory())
                        return 1;
                    return o1.getName().compareTo(o2.getName());
                }
            });

            return files.get(0).getName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Makes sure the chapter directory is saved locally, then opens the reader. With a known
     * source id, the directory is fetched again only when a chapter is named and that chapter is
     * not cached; otherwise the reader opens at once. Without a source id, the request goes out
     * with a null source, and success saves the book, its fetched mark and its chapters.
     */
    private void fetchDirectoryAndRead(final Entity.Book book, final String bookId, final String chapteId) {
        String sourceId = AppGlobals.getDataManager().getSourceId(bookId);
        if (!TextUtils.isEmpty(sourceId)) {
            if (!TextUtils.isEmpty(chapteId) && !AppGlobals.getDataManager().isChapterCached(chapteId)) {
                WebWrapper.getBookDirectory(new WebWrapper.GetBookDirectoryReq(bookId, sourceId, UserSession.getUserId()), new WebWrapper.GetBookDirectoryCb() {
                    @Override
                    public void onGetBookDirectory(int errorCode, WebWrapper.GetBookDirectoryRsp rsp) {
                        // The response can arrive after the screen is closing; nothing is saved,
                        // toasted or launched then.
                        if (activity.isFinishing())
                            return;
                        // Transport errors, a non-zero server Code and an empty directory all
                        // reach the same failure toast; only a non-empty directory is saved and
                        // opened.
                        if (errorCode == 0 && rsp != null) {
                            if (rsp.Code == 0) {
                                if (rsp.Data != null && !rsp.Data.isEmpty()) {
                                    AppGlobals.getDataManager().saveDirectory(rsp.Data, bookId);
                                    startReadActivity(book, chapteId);
                                    return;
                                }
                            }
                            showToast("加载失败");
                        } else {
                            showToast("加载失败");
                        }
                    }
                });
            } else {
                startReadActivity(book, chapteId);
            }

        } else {
            WebWrapper.getBookDirectory(new WebWrapper.GetBookDirectoryReq(bookId, null, UserSession.getUserId()), new WebWrapper.GetBookDirectoryCb() {
                @Override
                public void onGetBookDirectory(int errorCode, WebWrapper.GetBookDirectoryRsp rsp) {
                    if (activity.isFinishing())
                        return;
                    if (errorCode == 0 && rsp != null) {
                        if (rsp.Code == 0) {
                            if (rsp.Data != null && !rsp.Data.isEmpty()) {
                                // The book record and its fetched mark are stored before the
                                // chapters, and all three before the reader is started.
                                AppGlobals.getDataManager().saveBook(book, bookId);
                                AppGlobals.getDataManager().markFetched(bookId);
                                AppGlobals.getDataManager().saveChapters(rsp.Data, bookId);
                                startReadActivity(book, chapteId);
                                return;
                            }

                        }
                        showToast("加载失败");
                    } else {
                        showToast("加载失败");
                    }

                }
            });
        }
    }

    /**
     * Picks the start position in priority order: the saved bookmark when no chapter is given;
     * else the first entry of the local book folder when chapterId is null and that folder exists;
     * else chapterId itself. The last two start at progress 0 with content length 1. An
     * empty-string chapterId with no bookmark is passed through as is.
     */
    private void startReadActivity(Entity.Book book, String chapterId) {
        if (book == null) {
            showToast("书籍加载失败");
            return;
        }
        // This static flag is raised even when the check below returns without launching anything.
        XXSYBookShelfFragmentNew.bookOpened = true;
        // Reopening the book this ReadActivity already shows, with no chapter named, is refused;
        // with a chapter id the reader is relaunched to jump there.
        if (activity instanceof ReadActivity && book.Id.equals(((ReadActivity) activity).getBookId()) && chapterId == null) {
            showToast("您正在阅读此书");
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        ReadParams readParam = new ReadParams();
        Entity.BookMarkInfo bookmark = BookMarkController.getBookMarkByArgs(book.Id, "1", UserSession.getUserId());
        if (TextUtils.isEmpty(chapterId) && bookmark != null) {
            readParam.setChapterId(bookmark.chapterId);
            readParam.setProgress(bookmark.reaProgress);
            readParam.setChapterContentLength(bookmark.chapterContentLength);
        } else {
            String localFilePath = BookStorage.getBookDir() + "/" + book.Id;
            if (chapterId == null && FileUtils.fileExists(localFilePath)) {
                readParam.setChapterId(firstFileName(localFilePath));
                readParam.setProgress("0");
                readParam.setChapterContentLength("1");
            } else {
                readParam.setChapterId(chapterId);
                readParam.setProgress("0");
                readParam.setChapterContentLength("1");
            }
        }
        readParam.setBookId(book.Id);
        readParam.setBookTitle(book.Title);
        readParam.setBookAuthor(book.Author);
        readParam.setSource("net");
        bundle.putSerializable("params", readParam);
        bundle.putSerializable("book", book);
        intent.putExtras(bundle);
        // Only an explicit chapter target sets this extra to false; otherwise the extra is left
        // out.
        if (!TextUtils.isEmpty(chapterId)) {
            intent.putExtra("synchronize_read_progress", false);
        }


        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing ReadActivity in the task
        // instead of stacking another one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity, ReadActivity.class);
        activity.startActivity(intent);
        AnimationHelper.enterFromRight(activity);
        // A reader showing another book is finished. A reader showing the same book gets here only
        // with a chapter id, because of the guard above, so any launch from a ReadActivity
        // finishes the old one.
        if (activity instanceof ReadActivity && !book.Id.equals(((ReadActivity) activity).getBookId())) {
            activity.finish();
        }

        if (activity instanceof ReadActivity && book.Id.equals(((ReadActivity) activity).getBookId())) {
            if (chapterId != null) {
                activity.finish();
            }
        }
    }

    /**
     * Fire-and-forget: nothing is sent without a network, and the caller learns no outcome.
     */
    protected void likeComment(long commentId) {
        if (NetworkUtil.isNetworkAvailable()) {
            WebWrapper.doLike(new WebWrapper.DoLikeReq(commentId, UserSession.getUserId(), 0), new WebWrapper.DoLikeCb() {
                @Override
                public void onDoLike(int error_code, WebWrapper.DoLikeRsp rsp) {
                    // result is ignored
                }
            });
        }
    }

    /**
     * Uses the activity parameter, not the inherited field, both to start the screen and for the
     * transition; sourceId travels as the comment_id extra.
     */
    protected void openCommentDetail(Activity activity, long sourceId, int commentType, int pos, boolean isMyReply, long replyId) {
        Intent intent = new Intent();
        intent.setClass(activity, CommentDetailActivity.class);
        intent.putExtra("comment_id", sourceId);
        intent.putExtra("comment_type", commentType);
        intent.putExtra("comment_pos", pos);
        intent.putExtra("comment_ismyreply", isMyReply);
        intent.putExtra("comment_replyid", replyId);
        activity.startActivity(intent);
        AnimationHelper.enterFromRight(activity);
    }

    /**
     * A chapter id of "0" counts as no chapter. A null bookId only shows a toast.
     */
    protected void openBookById(final String bookId, String chapterId) {
        if (bookId == null) {
            showToast("此书已下架");
            return;
        }
        String cId = "0".equals(chapterId) ? null : chapterId;
        Entity.Book book = AppGlobals.getDataManager().getBook(bookId);
        if (book == null) {
            final String finalChapterId = cId;
            WebWrapper.getBookList(new WebWrapper.GetBookListReq(bookId, UserSession.userIdFor(activity)), new WebWrapper.GetBookListCb() {
                @Override
                public void onGetBookList(int errorCode, WebWrapper.GetBookListRsp rsp) {
                    if (activity.isFinishing())
                        return;
                    // Only the first book in the response is used.
                    if (errorCode == 0 && rsp != null && rsp.Code == 0) {
                        if (rsp.Data != null && rsp.Data.size() > 0) {
                            Entity.Book b = rsp.Data.get(0);
                            if (!AppGlobals.getDataManager().isBookOnShelf(bookId)) {
                                // A book already on the shelf is not added again.
                                AppGlobals.getDataManager().addToShelf(b, Integer.valueOf(UserSession.getUserId()));
                            }
                            // The book is read back from local data, so fetchDirectoryAndRead
                            // works on the stored record; if it is still absent, startReadActivity
                            // shows its load-failure toast.
                            fetchDirectoryAndRead(AppGlobals.getDataManager().getBook(bookId), bookId, finalChapterId);
                            return;
                        }
                    }
                    showToast("加载失败");
                }
            });
        } else {
            fetchDirectoryAndRead(book, bookId, cId);
        }
    }

    /**
     * userIdentity 1 only shows a toast that anonymous users' homepages can't be viewed. Any other
     * value opens the url in WebEmptyContainerActivity, and an empty url does nothing.
     */
    protected void openUserHomepage(Activity activity, String url, int userIdentity) {
        if (userIdentity == 1) {
            ReaderToast.makeText(activity,
                    "匿名用户无法查看个人主页",
                    Toast.LENGTH_SHORT).show();

        } else {
            if (TextUtils.isEmpty(url))
                return;
            Intent intent = new Intent();

            intent.setClass(activity, WebEmptyContainerActivity.class);
            intent.putExtra("web_activity_url", url);
            intent.putExtra("use_txt_close", false);
            intent.putExtra("web_is_set_title", true);
            intent.putExtra("refreshEnable", true);
            activity.startActivity(intent);
            AnimationHelper.enterFromRight(activity);
        }
    }
}
