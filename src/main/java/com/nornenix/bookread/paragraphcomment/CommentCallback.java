package com.nornenix.bookread.paragraphcomment;

import com.nornenix.bookread.paragraphcomment.tools.BaseToolItem;

import java.util.List;

/**
 * Submit and draft clearing are separate calls; the caller decides when to clear.
 */
public interface CommentCallback {
    boolean submit(String text, boolean isPublic, List<BaseToolItem> toolItemList,long fontId);
    void clearDraft();
}
