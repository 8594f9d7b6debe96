package com.nornenix.bookread.paragraphcomment;

import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.nornenix.FileUtils;
import com.nornenix.bookread.DisplayUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The commented paragraphs of each chapter, kept as JSON in one file a book
 * (ParagraphCommentConfig.paragraphDir + bookId, which the book database deletes with the book),
 * and the comment input's text helpers.
 */
public class ParagraphCommentApi {

    public static final ParagraphCommentApi INSTANCE = new ParagraphCommentApi();
    public static final ParagraphCommentApi Companion = INSTANCE;

    private static synchronized JSONObject readBook(String bookId) {
        String text = FileUtils.readFile(ParagraphCommentConfig.paragraphDir + bookId);
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * Stores the chapter's paragraphs JSON; null or empty removes the chapter's entry.
     */
    public static synchronized void saveParagraphs(String bookId, String chapterId, String json) {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
            return;
        }
        JSONObject book = readBook(bookId);
        try {
            if (TextUtils.isEmpty(json)) {
                book.remove(chapterId);
            } else {
                book.put(chapterId, json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        FileUtils.makeDir(ParagraphCommentConfig.paragraphDir);
        FileUtils.writeFile(ParagraphCommentConfig.paragraphDir + bookId, book.toString());
    }

    /**
     * The chapter's paragraphs JSON, or null when none is kept.
     */
    public static synchronized String getParagraphs(String bookId, String chapterId) {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
            return null;
        }
        return readBook(bookId).optString(chapterId, null);
    }

    public static boolean hasParagraphs(String bookId, String chapterId) {
        return !TextUtils.isEmpty(getParagraphs(bookId, chapterId));
    }

    // The names the reader's callers use for the three above.
    public static void submitComments(String bookId, String chapterId, String json) {
        saveParagraphs(bookId, chapterId, json);
    }

    public static void syncParagraphComments(String bookId, String chapterId, String json) {
        saveParagraphs(bookId, chapterId, json);
    }

    public static void saveCache(String bookId, String chapterId, String json) {
        saveParagraphs(bookId, chapterId, json);
    }

    public static void saveLineComments(String bookId, String chapterId, String json) {
        saveParagraphs(bookId, chapterId, json);
    }

    public static void saveComments(String bookId, String chapterId, String json) {
        saveParagraphs(bookId, chapterId, json);
    }

    public static void deleteComment(String bookId, String chapterId, String json) {
        saveParagraphs(bookId, chapterId, json);
    }

    public static String getCachedParagraphs(String bookId, String chapterId) {
        return getParagraphs(bookId, chapterId);
    }

    public static boolean hasCache(String bookId, String chapterId) {
        return hasParagraphs(bookId, chapterId);
    }

    public static boolean hasComment(String bookId, String chapterId) {
        return hasParagraphs(bookId, chapterId);
    }

    /**
     * Characters as the reader sees them: a surrogate pair (an emoji) counts as one.
     */
    public static int countChars(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length());
    }

    /**
     * Cuts the text after maxChars characters, counted as countChars counts them.
     */
    public static void truncate(Editable editable, int maxChars) {
        String text = editable.toString();
        if (countChars(text) > maxChars) {
            editable.delete(text.offsetByCodePoints(0, maxChars), editable.length());
        }
    }

    /**
     * The comment as it is sent: without leading and trailing blanks.
     */
    public static String normalizeText(String text) {
        return text == null ? "" : text.trim();
    }

    public static void hideInputMethod(IBinder windowToken, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static int dpToPx(float dp) {
        return DisplayUtil.dpToPx(dp);
    }
}
