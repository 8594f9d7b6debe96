package com.nornenix.bookread;

import android.os.Message;

import com.nornenix.bookread.view.ReadViewEventListener;

/**
 * Hooks the reader calls on its host for book info, page loads, loading UI, toasts, messages and
 * lifecycle events.
 */
public interface ReadViewCallback {
    void onBookInfo(ReadBookData readBookData);
    void onPageLoaded(ReadAction action, boolean changeChapter);
    void setScrollLocked(boolean isInit);
    void bindReadView(ReadViewEventListener.PageTurnCancelType cancelType);
    void refreshChapter();
    void showLoading();
    void hideLoading();
    void showToast(String msg, boolean isToastShort);
    void handleMessage(Message message);
    void dismissDialog();
    void onDestroy();
    void onPause();
    void onResume();
}
