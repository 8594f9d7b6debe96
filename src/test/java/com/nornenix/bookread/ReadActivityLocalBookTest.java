/*
 * Opens txt books in ReadActivity with the intent the shelf builds, then checks chapter parsing,
 * page turns by tap and by drag, text selection, paragraph comments and the catalogue from the
 * menu. start shuts the reader's executor down and waits for it, so loading has ended before the
 * main looper runs what it posted. Tests then drive the page with synthetic touches and runFrames,
 * which advances the clock 8 ms a step. The static helpers readIntent, tap, runFrames and leave
 * are shared by the other reader tests, so a change to them reaches those tests too.
 */
package com.nornenix.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookdir.XXSYLocalBookDirActivity;
import com.nornenix.bookread.view.ReadViewEventListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** The reader opens a local txt book as the shelf starts it, draws its first chapter and pages on. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityLocalBookTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensALocalTxtBookAtItsFirstChapter() throws Exception {
        ReadActivity activity = open("第一章 风起\n天色将明，城门外的长街上已有行人来往。\n");

        assertFalse(activity.isFinishing());
        ReadPresenter presenter = ReflectionHelpers.getField(activity, "readModel");
        // The open chapter holds the book's text from below its heading.
        assertEquals("天色将明，城门外的长街上已有行人来往。", presenter.getCurrentChapter().getContent().trim());
    }

    @Test
    public void anEmptyBookShowsTheOpenFailureAndCloses() throws Exception {
        // An empty file gives no chapters, so the reader shows a toast and finishes.
        ReadActivity activity = open("");

        assertTrue(activity.isFinishing());
        assertEquals("书籍打开失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapsOnTheRightThirdPageThroughIntoTheNextChapter() throws Exception {
        // Two same-length chapters of 30 paragraphs, long enough to need more than one page.
        ReadActivity activity = open(book(new String[] {"第一章 风起", "第二章 风起"}, 30));
        ReadPresenter presenter = ReflectionHelpers.getField(activity, "readModel");
        int pages = presenter.getReadParams().getPageCount();
        assertTrue(pages > 1);
        ReadParams read = presenter.getReadParams();
        assertEquals(0, read.getPageIndex());

        // The first-run help takes the first tap, then the page view gets the rest.
        View readView = activity.findViewById(R.id.read_view_help);
        tap(readView, 600, 1000); // the first-run help takes the first tap
        readView = ReflectionHelpers.getField(activity, "readView");
        // pages - 1 forward taps reach the first chapter's last page.
        for (int i = 1; i < pages; i++) {
            tap(readView, 600, 1000);
        }
        assertEquals(0, read.getChapterIndex());
        assertEquals(pages - 1, read.getPageIndex());
        // One more tap crosses into the next chapter's first page.
        tap(readView, 600, 1000);
        assertEquals(1, read.getChapterIndex());
        assertEquals(0, read.getPageIndex());
        assertEquals("第二章 风起", read.getChapterName().trim());
        tap(readView, 100, 300); // the left third turns back
        assertEquals(0, read.getChapterIndex());
        // Back in the first chapter on its last page; both chapters have the same length, so pages
        // is its count too.
        assertEquals(pages - 1, read.getPageIndex());
    }

    @Test
    public void aPageTurnDraggedBackInTheMiddleOfAChapterStaysOnItsPage() throws Exception {
        // 90 paragraphs, so page 1 is in the middle of the first chapter.
        ReadActivity activity = open(book(new String[] {"第一章 风起", "第二章 风起"}, 90));
        ReadParams read = ((ReadPresenter) ReflectionHelpers.getField(activity, "readModel")).getReadParams();
        tap(activity.findViewById(R.id.read_view_help), 600, 1000); // the first-run help takes the first tap
        View readView = ReflectionHelpers.getField(activity, "readView");
        tap(readView, 600, 1000);
        assertEquals(1, read.getPageIndex());

        // A drag toward the next page that turns back before the finger lifts.
        long time = SystemClock.uptimeMillis();
        // Down at x 900, left to 500, then back right to 600 within 80 ms, and lifted there.
        readView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 900, 1000, 0));
        readView.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 700, 1000, 0));
        readView.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, 500, 1000, 0));
        readView.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_MOVE, 600, 1000, 0));
        readView.dispatchTouchEvent(MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, 600, 1000, 0));
        runFrames(150);
        // No turn happened, so the reader stays on chapter 0, page 1.
        assertEquals(0, read.getChapterIndex());
        assertEquals(1, read.getPageIndex());
    }

    @Test
    public void draggingASelectionOnTheOnePageOfTheSecondChapterMarksTheLinesItCovers() throws Exception {
        // Five paragraphs per chapter fit on one page, so one tap reaches chapter 2.
        ReadActivity activity = open(book(new String[] {"第一章 风起", "第二章 云涌"}, 5));
        ReadPresenter presenter = ReflectionHelpers.getField(activity, "readModel");
        ReadParams read = presenter.getReadParams();
        assertEquals(1, read.getPageCount());
        tap(activity.findViewById(R.id.read_view_help), 600, 1000); // the first-run help takes the first tap
        View readView = ReflectionHelpers.getField(activity, "readView");
        tap(readView, 600, 1000);
        assertEquals(1, read.getChapterIndex());

        // The selection handles report each drag to the reader like this.
        ReadViewEventListener listener = ReflectionHelpers.getField(activity, "bookReadView");
        listener.onTouchSlide(100, 300, 600, 400); // below the page's few lines
        // No line is marked when the drag covers only empty space.
        assertNull(ReflectionHelpers.getField(readView, "copySentences"));
        listener.onTouchSlide(100, 60, 600, 110);
        // A drag from y 60 to 110 covers lines with text: at least one line is marked and the
        // selected text holds part of the repeated paragraph.
        List<?> marked = ReflectionHelpers.getField(readView, "copySentences");
        assertFalse(marked.isEmpty());
        assertTrue(presenter.getSelectedText().contains("茶肆的伙计卸下了门板"));
    }

    @Test
    public void aLongPressOnALineOfTheSecondChapterOpensThatParagraphsComments() throws Exception {
        // A user with Id "7" is saved in the session before the reader opens.
        Entity.User user = new Entity.User();
        user.Id = "7";
        UserSession.saveUser(RuntimeEnvironment.getApplication(), user);
        ReadActivity activity = open(book(new String[] {"第一章 风起", "第二章 云涌"}, 5));
        tap(activity.findViewById(R.id.read_view_help), 600, 1000); // the first-run help takes the first tap
        tap(ReflectionHelpers.getField(activity, "readView"), 600, 1000);

        // A long press reports itself like this; the selection's action 1 opens the paragraph's comments.
        ReadViewEventListener listener = ReflectionHelpers.getField(activity, "bookReadView");
        listener.onTouchUp(300, 90, 305, 90);
        listener.onCopyModeClicked(1, 0, 0, 0, 0);
        Entity.Paragraph paragraph = (Entity.Paragraph) shadowOf(activity).getNextStartedActivity().getSerializableExtra("paragraph");
        // The extra carries paragraph index 3 and the whole pressed paragraph, not just its line.
        assertEquals(3, paragraph.index);
        assertEquals("天色将明，城门外的长街上已有行人来往，茶肆的伙计卸下了门板。", paragraph.content);
    }

    @Test
    public void theMenusCatalogueOpensTheReaderAtThePickedChapter() throws Exception {
        ReadActivity reader = open(book(new String[] {"第一章 风起", "第二章 云涌", "第三章 雨落"}, 5));
        // The menu's directory button starts the local book catalogue with an intent checked
        // below.
        reader.findViewById(R.id.read_menu_bottom_directory).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(XXSYLocalBookDirActivity.class.getName(), intent.getComponent().getClassName());

        XXSYLocalBookDirActivity catalogue = Robolectric.buildActivity(XXSYLocalBookDirActivity.class, intent).setup().get();
        ListView list = ReflectionHelpers.getField(ReflectionHelpers.getField(catalogue, "bookDirPage"), "listView");
        // Three chapters give three rows, and row 2 holds the third heading.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("第三章 雨落", ((ReadParams) list.getAdapter().getItem(2)).getChapterName().trim());
        // Clicks row 2 with a freshly built row view.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        // The reader the catalogue started is loaded fully by start before its params are read.
        ReadActivity picked = start(shadowOf(catalogue).getNextStartedActivity());
        ReadParams read = ((ReadPresenter) ReflectionHelpers.getField(picked, "readModel")).getReadParams();
        assertEquals(2, read.getChapterIndex());
        assertEquals(0, read.getPageIndex());
        assertEquals("第三章 雨落", read.getChapterName().trim());
    }

    private static String book(String[] headings, int lines) {
        StringBuilder book = new StringBuilder();
        for (String heading : headings) {
            book.append(heading).append("\n");
            for (int i = 0; i < lines; i++) {
                book.append("天色将明，城门外的长街上已有行人来往，茶肆的伙计卸下了门板。\n");
            }
        }
        return book.toString();
    }

    /**
     * TemporaryFolder.newFile fails if the file already exists, so each test may call open only
     * once.
     */
    private ReadActivity open(String text) throws Exception {
        File file = folder.newFile("book.txt");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return start(readIntent(file));
    }

    /** The intent XXSYBookShelfFragmentNew.goToRead starts for a book file without a bookmark. */
    static Intent readIntent(File file) {
        ReadParams params = new ReadParams();
        params.setProgress("0");
        params.setChapterContentLength("1");
        params.setBookTitle("book");
        params.setBookPath(file.getPath());
        params.setFilePath(file.getPath());
        params.setExpandedName("txt");
        params.setType("txt");
        // The modification time and length come from the file on disk, so it must be written
        // before this call.
        params.setLastModifiedTime(file.lastModified());
        params.setFileLength(String.valueOf(file.length()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
        intent.putExtra("params", params);
        return intent;
    }

    private static ReadActivity start(Intent intent) throws Exception {
        ReadActivity activity = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        ExecutorService executor = ReflectionHelpers.getField(activity, "executor");
        // shutdown lets the queued load finish but takes no new work; awaitTermination waits up to
        // 20 s and the assert fails the test if loading has not ended.
        executor.shutdown();
        assertTrue(executor.awaitTermination(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The user leaves the reader: answers still on their way find it finishing, and its page, off
     * the window, turns no more on the next test's clock (which stands still while a looper idles).
     */
    public static void leave(ActivityController<ReadActivity> screen) {
        // finish comes first, so isFinishing is already true while pause, stop and destroy run.
        screen.get().finish();
        screen.pause().stop().destroy();
    }

    /** A tap, then the page-turn animation (posted frame by frame). */
    static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, then 150 steps, 1.2 s of clock, for the turn
        // to play out.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        runFrames(150);
    }

    /** Runs the main looper on a clock stepped by hand, 8 ms a step (the reader posts itself). */
    static void runFrames(int steps) {
        // Each step moves the clock 8 ms and runs up to 20 due tasks; the cap keeps a task that
        // reposts itself at once from looping without end within a step.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < steps; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(8));
            for (int k = 0; k < 20 && !looper.isIdle(); k++) {
                looper.runOneTask();
            }
        }
    }
}
