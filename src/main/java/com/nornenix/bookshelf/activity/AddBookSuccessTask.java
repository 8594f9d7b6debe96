package com.nornenix.bookshelf.activity;

import com.nornenix.ToastUtil;

/**
 * Runs on the UI thread after the server adds the book to the shelf.
 */
class AddBookSuccessTask implements Runnable {
    @Override
    public void run() {
        HistoryActivity.dismissProgressDialog(callback.activity);
        ToastUtil.show("加入书架成功");
        // Update list view
        HistoryActivity.getHistoryBooks(callback.activity).get(callback.position).IsCollect = 1;
        HistoryActivity.getHistoryAdapter(callback.activity).setBooks(HistoryActivity.getHistoryBooks(callback.activity),
                HistoryActivity.isEditMode(callback.activity));
        HistoryActivity.getHistoryAdapter(callback.activity).notifyDataSetChanged();
    }
    
    /**
     * Instantiates a new adds the book success task.
     * 
     * @param addBookcaseCallback
     *            the add bookcase callback
     */
    AddBookSuccessTask(AddBookcaseCallback addBookcaseCallback) {
        callback = addBookcaseCallback;
    }
    
    /** The callback. */
    final AddBookcaseCallback callback;
}
