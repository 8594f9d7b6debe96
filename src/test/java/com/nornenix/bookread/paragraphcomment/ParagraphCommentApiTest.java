/*
 * Covers the paragraph-comment parts of the reader with Robolectric: the per-book cache of
 * commented paragraphs and the input helpers that count and cut text by character. It also covers
 * the comment list's row binding, and how two comment screens behave across recreation and a
 * failed load. Tests that start comment screens pause the Choreographer first and destroy those
 * screens at the end.
 */
package com.nornenix.bookread.paragraphcomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.FrameLayout;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.paragraphcomment.adapter.CommentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ParagraphCommentApiTest {

    @Test
    public void keepsEachChaptersCommentedParagraphsUntilTheBookIsDeleted() {
        // The loader and the reader store under their own names; both land in the book's file.
        Messages.ParagraphCommentApi.saveParagraphs("101", "11", "[{\"index\":1}]");
        ParagraphCommentApi.saveCache("101", "12", "[{\"index\":2}]");
        // Chapter 11, saved through one name, is read back through another, so both reach the same
        // store.
        assertEquals("[{\"index\":1}]", ParagraphCommentApi.getCachedParagraphs("101", "11"));

        // null (no commented paragraph left) drops that chapter only.
        ParagraphCommentApi.Companion.saveParagraphs("101", "11", null);
        assertNull(ParagraphCommentApi.getParagraphs("101", "11"));
        // Chapter 12 is still reported, which shows that the removal was limited to chapter 11.
        assertTrue(ParagraphCommentApi.INSTANCE.hasComment("101", "12"));

        // Deleting the book's caches through the data manager also clears what was cached here for
        // book 101.
        AppGlobals.getDataManager().deleteBookCaches("101");
        assertFalse(ParagraphCommentApi.hasParagraphs("101", "12"));
    }

    @Test
    public void theInputLimitCountsAndCutsAnEmojiAsOneCharacter() {
        // The surrogate pair counts once, so 1 + 1 + 1 = 3 characters, where String.length gives
        // 4.
        assertEquals(3, ParagraphCommentApi.countChars("a\uD83D\uDE42b"));
        Editable text = new SpannableStringBuilder("\uD83D\uDE42\uD83D\uDE42x");
        // A limit of 1 keeps the first pair whole, as two chars, and drops the second pair and the
        // x.
        ParagraphCommentApi.truncate(text, 1);
        assertEquals("\uD83D\uDE42", text.toString());
    }

    @Test
    public void aRowReusedForANameWithoutColourShowsTheDefaultColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Entity.ChapterComment coloured = new Entity.ChapterComment();
        coloured.NameColor = "#ff0000";
        Entity.ChapterComment plain = new Entity.ChapterComment();
        // An empty colour string must not keep the colour that a previous binding left on a reused
        // row.
        plain.NameColor = ""; // as the server may send it
        CommentAdapter adapter = new CommentAdapter(activity);
        adapter.setComments(new ArrayList<>(Arrays.asList(coloured, plain)), false);
        // One holder is made and bound twice, so the second binding acts on a reused row.
        CommentAdapter.VH row = (CommentAdapter.VH) adapter.onCreateViewHolder(new FrameLayout(activity), 1);
        // The text colour the fresh row has before any binding is the expected default.
        int defaultColour = row.peopleView.getCurrentTextColor();

        adapter.onBindViewHolder(row, 0);
        assertEquals(Color.RED, row.peopleView.getCurrentTextColor());
        adapter.onBindViewHolder(row, 1);
        assertEquals(defaultColour, row.peopleView.getCurrentTextColor());
    }

    @Test
    public void aRecreatedChapterCommentScreenKeepsItsChapter() {
        ShadowChoreographer.setPaused(true); // the comment pages' progress bars animate without end
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        ChapterCommentActivity.startWithGroupPosition(reader, "101", "11", "第一章", 3);
        // Under Robolectric, startWithGroupPosition only records an intent, and that intent builds
        // the screen below.
        Intent intent = shadowOf(reader).getNextStartedActivity();
        ActivityController<ChapterCommentActivity> screen = Robolectric.buildActivity(ChapterCommentActivity.class, intent).setup();
        Bundle state = new Bundle();
        // State is saved between pause and stop, as Android does before a screen may be destroyed.
        screen.pause().saveInstanceState(state).stop().destroy();

        // The process was gone; the screen comes back from its saved state.
        screen = Robolectric.buildActivity(ChapterCommentActivity.class, intent).setup(state);
        assertEquals("101", ReflectionHelpers.getField(screen.get(), "bookId"));
        assertEquals("11", ReflectionHelpers.getField(screen.get(), "chapterId"));
        assertEquals(3, (int) ReflectionHelpers.getField(screen.get(), "groupPosition"));
        screen.pause().stop().destroy();
    }

    @Test
    public void aFailedFirstPageOfParagraphCommentsIsAskedForAgainOnReturn() throws Exception {
        ShadowChoreographer.setPaused(true); // the progress bar animates without end
        Entity.Paragraph paragraph = new Entity.Paragraph();
        paragraph.BookID = "101";
        paragraph.ChapterID = "11";
        paragraph.index = 1;
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        ParagraphCommentRoundActivity.start(reader, paragraph);
        ActivityController<ParagraphCommentRoundActivity> screen = Robolectric.buildActivity(
                ParagraphCommentRoundActivity.class, shadowOf(reader).getNextStartedActivity()).setup();
        // The presenter's progress bar is shown while a page of comments is being fetched.
        View progress = ReflectionHelpers.getField(ReflectionHelpers.getField(screen.get(), "commentPresenter"), "progressBar");

        // No server answers here, so the first page fails.
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            // Each round sleeps 50 ms of real time and idles 50 ms of looper time; 200 rounds give
            // about 10 s for the failure to hide the bar.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(View.GONE, progress.getVisibility());
        // A pause and resume stands for the user returning; the bar showing again means the first
        // page is asked for once more.
        screen.pause().resume();
        assertEquals(View.VISIBLE, progress.getVisibility());
        screen.pause().stop().destroy();
    }
}
