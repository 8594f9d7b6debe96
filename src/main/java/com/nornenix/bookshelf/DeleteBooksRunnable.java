/*
 * Runs on the thread started by BatchDeleteClickListener and works through each book in the
 * fragment's selectedBooks. For each one it may delete the file, then drops the shelf entry, txt
 * data, book data and local-book preference key. It commits the preference edits once and then
 * sends the fragment message 33619970.
 */
package com.nornenix.bookshelf;

import com.nornenix.FileUtils;
import com.nornenix.app.AppGlobals;

class DeleteBooksRunnable implements Runnable {
    final BatchDeleteClickListener outer;

    DeleteBooksRunnable(BatchDeleteClickListener outer)
    {
        this.outer = outer;
    }
    @Override
    public void run()
    {
        // The dialog's checkbox decides whether the stored files are deleted too or only the shelf
        // records.
        boolean mWhetherToDeleteSDCardFile = outer.dialog.isChecked();
        for(int i = 0; i < outer.fragment.selectedBooks.size(); ++i)
        {
            String mBookPath = outer.fragment.selectedBooks.get(i).bookPath;

            if (mWhetherToDeleteSDCardFile)
            {
                FileUtils.deleteFile(mBookPath);
            }
            AppGlobals.getInstance().removeBook(outer.fragment.selectedBooks.get(i));

            if ("txt".equals(outer.fragment.selectedBooks.get(i).expandedName))
            {
                AppGlobals.getInstance().removeTxtData(mBookPath);
            }

            AppGlobals.getInstance().removeBookData(mBookPath);
            outer.fragment.localBookEditor.remove(mBookPath);
        }
        // A single commit after the loop writes all key removals together.
        outer.fragment.localBookEditor.commit();
        outer.fragment.sendMessage(33619970,null);
    }
}
