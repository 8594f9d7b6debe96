package com.nornenix.bookread.paragraphcomment;

import com.nornenix.bookread.paragraphcomment.tools.BaseToolItem;

import java.util.List;

/**
 * Submit and the word that the input dialog has closed are separate calls; on the latter the
 * holder drops its reference to the dialog.
 */
public interface CommentCallback {
    boolean submit(String text, boolean isPublic, List<BaseToolItem> toolItemList,long fontId);
    void onDialogClosed();
}
