package com.nornenix.bookread;

import android.os.Message;

import com.nornenix.bookread.view.ReadViewEventListener;

/**
 * Hooks the reader calls on its chapter loader: binding to the reader, loading the book's content
 * and its chapters, messages and lifecycle events.
 */
public interface ReadViewCallback {
    void bindReader(ReadBookData readBookData);
    void loadChapter(ReadAction action, boolean repaginate);
    void checkNewChapters(boolean repaginate);
    void loadCancelledChapter(ReadViewEventListener.PageTurnCancelType cancelType);
    void refreshChapter();
    void showLoading();
    void showNoPreviousChapter();
    void loadChapterDetail(String chapterId, boolean repaginate);
    void handleMessage(Message message);
    void loadBookContent();
    void onDestroy();
    void onPause();
    void onResume();
}
