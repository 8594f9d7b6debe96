/*
 * Glide calls onResourceReady with the portrait. The portrait is sized to one line, each older
 * role span and the text under it are deleted, and a new span is set on a space inserted at
 * position 0. onLoadCleared does nothing.
 */
package com.nornenix.bookread.paragraphcomment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nornenix.app.webservice.Entity;

/**
 * Glide target for a role's portrait: puts it, with the role's nickname, at the start of the
 * comment input as one CommentTextHelper.AvatarNameSpan over a single space, in place of an earlier
 * role span.
 */
class AvatarTarget extends CustomTarget<Drawable> {
    final Context context;
    final EditText editText;
    final Entity.BookRole bookRole;

    AvatarTarget(Context context, EditText editText, Entity.BookRole bookRole) {
        this.context = context;
        this.editText = editText;
        this.bookRole = bookRole;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        // Square side is the measured line height. The span draws at these bounds and sizes itself
        // from them.
        int size = CommentTextHelper.measureLineHeight(editText.getTextSize());
        resource.setBounds(0, 0, size, size);
        Editable text = editText.getText();
        for (CommentTextHelper.AvatarNameSpan old : text.getSpans(0, text.length(), CommentTextHelper.AvatarNameSpan.class)) {
            int start = text.getSpanStart(old);
            int end = text.getSpanEnd(old);
            text.removeSpan(old);
            // Start and end are read before removeSpan, which makes them unreadable. Deleting the
            // covered text keeps an old role from leaving a stray space.
            text.delete(start, end);
        }
        // The span covers only this character. SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed beside it
        // out of the span.
        text.insert(0, " ");
        text.setSpan(new CommentTextHelper.AvatarNameSpan(resource, bookRole.Nickname), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The cursor goes to the end, after the role and any existing text.
        editText.setSelection(text.length());
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
