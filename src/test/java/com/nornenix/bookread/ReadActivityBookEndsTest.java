/*
 * Drives ReadActivity through whole local books with native graphics on a 360x640dp xhdpi screen,
 * so page breaks follow real text measurement at that size. Books come from book(), built from a
 * paragraph count per chapter, and open() starts them with the shelf's intent and gives its first
 * tap to the help overlay. Taps at (600, 1000) turn forward, at (100, 300) back and at (360, 640)
 * open the menu; after a mode change settle waits on the reader's executor and steps the main
 * looper. After each test the reader is torn down and both settings singletons are nulled, so a
 * mode or font chosen in one test does not carry into the next.
 */
package com.nornenix.bookread;

import static com.nornenix.bookread.ReadActivityLocalBookTest.readIntent;
import static com.nornenix.bookread.ReadActivityLocalBookTest.runFrames;
import static com.nornenix.bookread.ReadActivityLocalBookTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.view.updown.ChapterPaginator;
import com.nornenix.bookread.view.updown.ReadPagePresenter;
import com.nornenix.bookread.view.updown.TextLine;
import com.nornenix.bookread.view.updown.UpDownExpandableListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A local book read to its end, turned back, left and reopened, switched to scroll mode, and
 * re-laid out by a font change or a theme.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so a page holds what a phone's does
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadActivityBookEndsTest {

    /**
     * The end screen's URL names a file in the app's assets; the first test also checks that file
     * opens.
     */
    private static final String END_PAGE = "file:///android_asset/read_no_next_chapter.html";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The controller of the reader started last, kept so resetSettings can finish and destroy it.
     */
    private ActivityController<ReadActivity> screen;

    @After
    public void resetSettings() {
        ReadActivityLocalBookTest.leave(screen);
        // Nulling instance makes the next getter build fresh settings instead of keeping this
        // test's mode and font.
        ReflectionHelpers.setStaticField(ReadSettings2.class, "instance", null);
        ReflectionHelpers.setStaticField(ReadSettings.class, "instance", null);
    }

    @Test
    public void theLastPageOfALocalBookOpensTheEndScreenWithItsPage() throws Exception {
        // Two chapters of three paragraphs each.
        ReadActivity reader = open(book(3, 3));
        Intent end = null;
        // At most 20 forward taps, stopping at the first activity started; past the last page the
        // reader starts the end screen.
        for (int i = 0; i < 20 && end == null; i++) {
            tap(page(reader), 600, 1000);
            end = shadowOf(reader).getNextStartedActivity();
        }
        assertEquals(RecommendBooksActivity.class.getName(), end.getComponent().getClassName());
        assertEquals(END_PAGE, end.getStringExtra("web_activity_url"));
        // The asset named in the URL is packaged with the app.
        try (InputStream asset = reader.getAssets().open("read_no_next_chapter.html")) {
            assertNotNull(asset);
        }
    }

    @Test
    public void scrollModeFromTheMenuKeepsThePlaceAndItsEndOpensTheEndScreen() throws Exception {
        // A short first chapter and a 40-paragraph second one, so the second has more than one
        // page.
        File file = book(3, 40);
        ReadActivity reader = open(file);
        tap(page(reader), 600, 1000); // into the last chapter
        tap(page(reader), 600, 1000); // its second page
        tap(page(reader), 360, 640); // the menu
        reader.findViewById(R.id.read_menu_bottom_setting).performClick();
        // 150 frames let the settings panel come in before its views are looked up.
        runFrames(150);
        // The turning-mode item is found from the window's decor view, not the activity's content.
        reader.getWindow().getDecorView().findViewById(R.id.read_menu_turn_page_updown).performClick();
        settle(reader);

        // Index 1 is still the last chapter after the switch.
        assertEquals(1, params(reader).getChapterIndex());
        // the first line shown holds the first character of the page left in page mode
        int place = Integer.parseInt(BookMarkController.getBookMarkByArgs(file.getPath(), "7", null).reaProgress);
        TextLine line = ((ReadPagePresenter.PageView) ReflectionHelpers.getField(reader, "upDownView")).getCurVisibleFirstLine();
        // The saved place is past the chapter's start and falls inside the first visible line's
        // span, which starts at its paragraph index and runs for its text's length; a line at 120
        // with 18 characters holds places 120 to 137.
        assertTrue(place > 0 && line.getParagraphIndex() <= place && place < line.getParagraphIndex() + line.getText().length());
        // Next chapter from the last chapter opens the end screen in scroll mode too.
        reader.findViewById(R.id.read_menu_bottom_next_chap).performClick();
        settle(reader);
        Intent end = shadowOf(reader).getNextStartedActivity();
        assertEquals(END_PAGE, end.getStringExtra("web_activity_url"));
    }

    @Test
    public void scrollModePulledDownFromTheLastChapterGoesBackToTheFirst() throws Exception {
        // Two three-paragraph chapters and a 40-paragraph last one.
        ReadActivity reader = open(book(3, 3, 40));
        tap(page(reader), 600, 1000);
        tap(page(reader), 600, 1000); // the last chapter
        turnMode(reader, R.id.read_menu_turn_page_updown);

        // each pull at a chapter's top shows the chapter before; 第一页 only at the book's start
        View list = reader.findViewById(R.id.updown_expandableListView);
        // At most 20 pulls, ending once the first-page toast has shown; from chapter 2 it takes at
        // least two pulls to reach the book's start.
        for (int i = 0; i < 20 && !ShadowToast.showedToast("第一页"); i++) {
            pullDown(list);
        }
        assertTrue(ShadowToast.showedToast("第一页"));
        // Index 0 is the book's first chapter.
        assertEquals(0, params(reader).getChapterIndex());
    }

    @Test
    public void aShortChapterStillFillsItsPageInScrollModeAfterAFontChange() throws Exception {
        ReadActivity reader = open(book(3, 3));
        turnMode(reader, R.id.read_menu_turn_page_updown);
        UpDownExpandableListView list = reader.findViewById(R.id.updown_expandableListView);
        Thread.sleep(600); // the menu takes no second settings tap within 600 ms (of the wall clock)
        turnMode(reader, R.id.read_menu_adjust_font_size_big);

        // Group 0 is the first chapter as the scroll list's adapter laid it out after the bigger
        // font.
        ChapterPaginator chapter = list.getUpDownAdapter().getGroupItem(0);
        assertEquals(9, chapter.getLine(chapter.getLineCount() - 1).layoutType); // the page filler
    }

    @Test
    public void pageToScrollToPageModeStaysOnTheChapterRead() throws Exception {
        ReadActivity reader = open(book(3, 3, 40));
        // Three forward taps: into chapter 1, into chapter 2, then chapter 2's second page.
        for (int i = 0; i < 3; i++) {
            tap(page(reader), 600, 1000); // the last chapter's second page
        }
        turnMode(reader, R.id.read_menu_turn_page_updown);
        Thread.sleep(600); // the menu takes no second settings tap within 600 ms (of the wall clock)
        turnMode(reader, R.id.read_menu_turn_page_no_effect);

        // Index 2 shows the round trip through scroll mode kept the last chapter.
        assertEquals(2, params(reader).getChapterIndex());
    }

    @Test
    public void turningBackIntoAShorterChapterShowsItsLastPage() throws Exception {
        ReadActivity reader = open(book(3, 3, 40));
        tap(page(reader), 600, 1000);
        tap(page(reader), 600, 1000);
        // Two forward taps from the first chapter's only page reach the 40-paragraph last chapter.
        assertEquals(2, params(reader).getChapterIndex());

        // A tap on the left third turns back from the last chapter's first page into chapter 1.
        tap(page(reader), 100, 300);
        ReadParams read = params(reader);
        assertEquals(1, read.getChapterIndex());
        // The short chapter opens at its last page, not its first; a one-page chapter gives index
        // 0.
        assertEquals(read.getPageCount() - 1, read.getPageIndex());
    }

    @Test
    public void pageModeSavesThePlaceAndTheBookReopensThere() throws Exception {
        File file = book(40, 40);
        ReadActivity reader = open(file);
        tap(page(reader), 600, 1000);
        tap(page(reader), 600, 1000);
        // Pausing the reader saves its place, which is then looked up by the file's path.
        screen.pause();

        Entity.BookMarkInfo place = BookMarkController.getBookMarkByArgs(file.getPath(), "7", null);
        // Both taps stayed in the first chapter, whose id is "0".
        assertEquals("0", place.chapterId);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        FileOpenActivity opener = Robolectric.buildActivity(FileOpenActivity.class, view).setup().get();
        // The same file reopened as another app would open it, without the help tap.
        ReadActivity reopened = start(shadowOf(opener).getNextStartedActivity());
        // Page 2 is where the two forward taps left the reader.
        assertEquals(2, params(reopened).getPageIndex());
    }

    @Test
    public void aBookStartingWithItsHeadingHasNoStrayFirstChapter() throws Exception {
        ReadActivity reader = open(book(3, 3));
        ReadPresenter presenter = ReflectionHelpers.getField(reader, "readModel");
        // The file begins with a heading, so two headings give two chapters and no empty chapter
        // before the first.
        assertEquals(2, presenter.getChapterCount());
    }

    @Test
    public void afterAFontChangeACentreTapOpensTheMenu() throws Exception {
        // A 40-paragraph chapter so the first tap stays in the chapter and lands on page 1.
        ReadActivity reader = open(book(40, 3));
        tap(page(reader), 600, 1000);
        View menu = reader.findViewById(R.id.read_view_menu);
        tap(page(reader), 360, 640);
        reader.findViewById(R.id.read_menu_bottom_setting).performClick();
        runFrames(150);
        reader.getWindow().getDecorView().findViewById(R.id.read_menu_adjust_font_size_big).performClick();
        // Back presses, at most three, until the menu is hidden.
        for (int i = 0; i < 3 && menu.getVisibility() == View.VISIBLE; i++) {
            reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            runFrames(150);
        }

        tap(page(reader), 360, 640);
        // The centre tap after the font change opens the menu instead of turning the page, and the
        // reader is still on page 1.
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(1, params(reader).getPageIndex());
    }

    @Test
    public void aPickedThemeColoursTheBottomBar() throws Exception {
        ReadActivity reader = open(book(3, 3));
        tap(page(reader), 360, 640);
        reader.findViewById(R.id.read_menu_bottom_setting).performClick();
        runFrames(150);
        View picker = reader.getWindow().getDecorView().findViewById(R.id.read_background_picker_view);
        // The first RecyclerView in the picker holds the themes; child 3 is the fourth theme, and
        // its first view with a click listener is clicked.
        clickable(((RecyclerView) first(picker, RecyclerView.class)).getChildAt(3)).performClick();
        runFrames(50);

        ReadPresenter presenter = ReflectionHelpers.getField(reader, "readModel");
        Paint bar = ReflectionHelpers.getField(ReflectionHelpers.getField(reader, "timeBatteryView"), "paint");
        // The time and battery bar draws with the new theme's page header font colour.
        assertEquals(presenter.getThemeColors().getPageHeaderFontColor(), bar.getColor());
    }

    /** Chapters of the given paragraph counts, each under a heading longer than ten characters. */
    private File book(int... paragraphs) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int c = 0; c < paragraphs.length; c++) {
            // Headings run 第1章, 第2章 and so on, each with the same title after the number.
            text.append("第").append(c + 1).append("章 城门外的长街上行人来往\n");
            for (int i = 0; i < paragraphs[c]; i++) {
                text.append("天色将明，城门外的长街上已有行人来往，茶肆的伙计卸下了门板。\n");
            }
        }
        // Always the same name in the temporary folder, so a second call in one test overwrites
        // the first book.
        File file = new File(folder.getRoot(), "book.txt");
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private ReadActivity open(File file) throws Exception {
        ReadActivity reader = start(readIntent(file));
        tap(reader.findViewById(R.id.read_view_help), 600, 1000); // the first-run help takes the first tap
        return reader;
    }

    private ReadActivity start(Intent intent) throws Exception {
        // Stored in screen so resetSettings tears this reader down.
        screen = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        settle(screen.get());
        return screen.get();
    }

    /** Waits for the reader's loader thread, then runs what it posted. */
    private static void settle(ReadActivity reader) throws Exception {
        ExecutorService executor = ReflectionHelpers.getField(reader, "executor");
        // The executor is not shut down, since later taps load more; waiting up to 20 s on an
        // empty task submitted behind the queued loading is used instead.
        executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        runFrames(50);
    }

    /** Opens the menu with a tap on the page's middle, then picks a turning mode in its settings. */
    private static void turnMode(ReadActivity reader, int mode) throws Exception {
        // When the reader has no readView the scroll list takes the centre tap.
        View view = page(reader) != null ? page(reader) : reader.findViewById(R.id.updown_expandableListView);
        tap(view, 360, 640);
        reader.findViewById(R.id.read_menu_bottom_setting).performClick();
        runFrames(150);
        reader.getWindow().getDecorView().findViewById(mode).performClick();
        settle(reader);
    }

    /** A finger drawn slowly down the scrolling page, then lifted. */
    private static void pullDown(View list) {
        // Down at y 300, then ten moves from 380 to 1100 in steps of 80 with three frames between,
        // then up at 1100: an 800-pixel pull.
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 360, 300, 0));
        for (int y = 380; y <= 1100; y += 80) {
            runFrames(3);
            list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 360, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 360, 1100, 0));
        runFrames(100);
    }

    private static View page(ReadActivity reader) {
        return ReflectionHelpers.getField(reader, "readView");
    }

    private static ReadParams params(ReadActivity reader) {
        // readModel is cast to ReadBookData to reach the book's read params.
        return ((ReadBookData) ReflectionHelpers.getField(reader, "readModel")).getBookInfo().getReadParams();
    }

    /**
     * Depth-first search for the first view of the given type, the view itself included; null if
     * there is none.
     */
    private static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first view with a click listener, the view itself included; null
     * if there is none.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
