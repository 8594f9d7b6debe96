package com.nornenix.bookshelf.activity;

import com.nornenix.ToastUtil;

/**
 * Runs on the UI thread after a failed shelf request; it closes the dialog and shows a toast.
 */
class AddBookFailTask implements Runnable {
    @Override
    public void run() {
        HistoryActivity.dismissProgressDialog(callback.activity);
        ToastUtil.show("加入收藏失败,请刷新后重试");
    }
    
    /**
     * Instantiates a new adds the book fail task.
     * 
     * @param addBookcaseCallback
     *            the add bookcase callback
     */
    AddBookFailTask(AddBookcaseCallback addBookcaseCallback) {
        callback = addBookcaseCallback;
    }
    
    /** The callback. */
    final AddBookcaseCallback callback;
}
