/*
 * Removes every selected book from the local shelf on a worker thread. It reads the dialog's
 * checkbox and moves the selected entries from the displayed list into the shelf's staging list.
 * For each staged book it deletes the cache records, the preference entry and, if the box was
 * checked, the file. It commits the preferences once and posts the remaining list to the main
 * activity.
 */
package com.nornenix.bookshelf.views;

import com.nornenix.app.BookCacheManager;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.FileUtils;

import java.util.HashMap;

class DeleteRunnable implements Runnable {
    final DeleteClickListener listener;

    DeleteRunnable(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean isChecked = listener.dialog.isCheckboxChecked();
        listener.shelfView.books.clear();

        // The map comes from whichever adapter gridMode makes active, and its keys are positions
        // in the displayed list.
        HashMap<Integer, Boolean> selectedMap = listener.shelfView.gridMode ?
                listener.shelfView.gridAdapter.getSelectedMap() :
                listener.shelfView.shelfHelper.getSelectedMap();
        // 倒序遍历，移除时前面的下标不受影响
        for (int i = LocalShelfView.getBooks(listener.shelfView).size() - 1; i >= 0; i--) {
            if (selectedMap.get(i)) {
                // Walking backwards and inserting at index 0 keeps the staged books in display
                // order: with positions 1 and 3 selected, book3 is staged first and book1 is then
                // put in front of it, giving [book1, book3].
                listener.shelfView.books.add(0, LocalShelfView.getBooks(listener.shelfView).get(i));
                LocalShelfView.getBooks(listener.shelfView).remove(i);
                selectedMap.remove(i);
            }
        }
        for (int i = 0; i < listener.shelfView.books.size(); i++) {
            String bookPath = listener.shelfView.books.get(i).bookPath;
            if (isChecked) {
                FileUtils.deleteFile(bookPath);
            }
            BookCacheManager.getInstance().deleteBook(listener.shelfView.books.get(i));
            if ("txt".equalsIgnoreCase(listener.shelfView.books.get(i).expandedName)) {
                BookCacheManager.getInstance().deleteTxtCache(bookPath);
            }
            BookCacheManager.getInstance().deleteBookCache(bookPath);
            LocalShelfView.getEditor(listener.shelfView).remove(bookPath);
        }
        // All path removals from the loop are written with this one commit.
        LocalShelfView.getEditor(listener.shelfView).commit();
        ((XXSYMainActivity) listener.shelfView.activity).sendMessage(67108866,
LocalShelfView.getBooks(listener.shelfView));
    }
}
