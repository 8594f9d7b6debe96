/*
 * Drives the book catalogue and the reader against a loopback server, with book 77's four chapters
 * saved through the data manager and two of them written as encrypted files into the book's
 * chapter folder. Each test opens a screen, polls the server's recorded paths until the expected
 * request has gone out, waits a little more, then steps the main looper with
 * ReadActivityLocalBookTest.runFrames before checking files or rows. Private views are reached by
 * reflection, so field names such as chapterListView, listView and refreshLayout must match the
 * screens. Every test relies on what the setup saves and writes.
 */
package com.nornenix.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.nornenix.AppConstants;
import com.nornenix.ChapterCipher;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.LoopbackServer;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookdir.BookCatalogActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** Downloaded chapters: their mark in the catalogue, its two deletes, and reading online beside them. */
@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadTest {

    /**
     * Answers each request by its path with the body given to answer, and records the paths it was
     * asked for in paths, which the tests poll to know a request went out.
     */
    @Rule
    public final LoopbackServer server = new LoopbackServer();

    /**
     * Book 77's chapter folder; the tests check which chapter files in it survive a delete or a
     * fetch.
     */
    private File folder;

    /** Book 77's free chapters 101 and 102 are downloaded, 103 is not, 104 is VIP; the server has no changes since. */
    @Before
    public void downloadTwoChapters() throws Exception {
        ShadowChoreographer.setPaused(true); // the catalogue's progress bar animates without end
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An empty directory answer, so opening the catalogue brings no new chapters and its rows
        // come from the chapters saved below.
        server.answer("/AppMember/getdirectories", "{\"Code\":0,\"Data\":[]}");
        ArrayList<Entity.Chapter> chapters = new ArrayList<>();
        for (String id : new String[] {"101", "102", "103", "104"}) {
            Entity.Chapter chapter = new Entity.Chapter();
            chapter.Id = id;
            chapter.BookId = "77";
            chapter.Title = "第" + id + "章";
            // Only 104 is VIP, so chapter 103 shows the free mark and chapter 104 shows neither
            // mark.
            chapter.IsVip = id.equals("104") ? 1 : 0;
            chapter.VolumeName = "正文";
            chapter.UpdateTime = "2026-01-01 08:00:00";
            chapter.CheckTime = "2026-01-01 08:00:00";
            chapters.add(chapter);
        }
        // The chapters are saved in the order built, which the catalogue test reads as rows 0 to
        // 3.
        AppGlobals.getDataManager().saveChapters(chapters, "77", false);
        folder = new File(AppConstants.CHAPTER_CONTENT_DIR + "77");
        folder.mkdirs();
        // Only 101 and 102 get files, so 103 reads as free but not downloaded.
        for (String id : new String[] {"101", "102"}) {
            // Each file holds the string ChapterCipher.encrypt returns, as UTF-8 bytes, the same
            // form the last test reads back and decrypts.
            Files.write(new File(folder, id).toPath(),
                    ChapterCipher.encrypt("天色将明。", 0).getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void theCatalogueMarksDownloadsAndItsMenuDeletesTheChapterFile() throws Exception {
        ListView list = openCatalogue();
        // Row 0 (chapter 101) shows the downloaded mark.
        assertEquals("已下载", mark(list, 0, R.id.download_state));
        // Fee and download marks are joined because mark returns "" for a hidden mark: "免费" alone
        // means the fee mark shows and the download mark is hidden.
        assertEquals("免费", mark(list, 2, R.id.fee_state) + mark(list, 2, R.id.download_state));
        // Both marks are hidden on the VIP row.
        assertEquals("", mark(list, 3, R.id.fee_state) + mark(list, 3, R.id.download_state));

        menuItem(list, 0, 0); // 删除缓存
        // Only 101's file goes; 102 is left in place.
        assertFalse(new File(folder, "101").exists());
        assertTrue(new File(folder, "102").exists());
        // With its file gone, row 0 falls back to the free mark, like row 2.
        assertEquals("免费", mark(list, 0, R.id.fee_state) + mark(list, 0, R.id.download_state));
    }

    @Test
    public void aPulledDirectoryShowsItsOwnRowsInTheCatalogueOfABookReadBefore() throws Exception {
        Entity.BookMarkInfo read = new Entity.BookMarkInfo(); // the reading position, at chapter 103
        read.bookId = "77";
        read.chapterId = "103";
        read.type = "1";
        read.flag = "2";
        read.reaProgress = "0";
        // A saved reading record makes this a book read before when the catalogue opens.
        AppGlobals.getDataManager().saveRecord(read);
        ListView list = openCatalogue();

        // a pull asks for the whole directory; the server's starts with a new chapter 100
        StringBuilder directory = new StringBuilder();
        // Five chapters, 100 to 104, joined by commas into the Data array, with no VIP or time
        // fields.
        for (String id : new String[] {"100", "101", "102", "103", "104"}) {
            directory.append(directory.length() == 0 ? "" : ",").append("{\"Id\":\"").append(id)
                    .append("\",\"BookId\":\"77\",\"Title\":\"第").append(id).append("章\",\"VolumeName\":\"正文\"}");
        }
        server.answer("/AppMember/getdirectories", "{\"Code\":0,\"Data\":[" + directory + "]}");
        // Cleared so the wait below only sees the request the pull makes, not the one from opening
        // the catalogue.
        server.paths.clear();
        // The pull-to-refresh layout and its handler are private fields; calling onRefreshBegin
        // starts the refresh as a finished pull would.
        PtrFrameLayout pull = ReflectionHelpers.getField(ReflectionHelpers.getField(list.getContext(), "chapterListView"), "refreshLayout");
        ReflectionHelpers.<PtrHandler>getField(pull, "mPtrHandler").onRefreshBegin(pull);
        // Up to 100 polls 20 ms apart, about two seconds; the loop ends either way, and the
        // assertions fail if the request never came.
        for (int i = 0; i < 100 && !server.paths.contains("/AppMember/getdirectories"); i++) {
            Thread.sleep(20);
        }
        // The extra 200 ms gives the answer time to arrive before frames run the list update.
        Thread.sleep(200);
        ReadActivityLocalBookTest.runFrames(20);

        assertEquals(6, list.getCount()); // the copyright page first
        // Only rows laid out as children are checked: each child's title view must show the title
        // of the chapter at its position, so no row shows a title from the list before the pull.
        for (int i = 0; i < list.getChildCount(); i++) {
            Entity.Chapter row = (Entity.Chapter) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            assertEquals(row.Title, ((TextView) list.getChildAt(i).findViewById(R.id.chapter_title)).getText().toString());
        }
    }

    @Test
    public void clearingTheCacheDeletesTheBookFolder() throws Exception {
        ListView list = openCatalogue();
        // Item 1 of the row's menu clears the whole book's cache after a confirmation dialog.
        menuItem(list, 1, 1); // 清空缓存
        // The dialog's confirm button is a private field of the latest dialog; clicking it runs
        // the clear.
        ReflectionHelpers.<TextView>getField(ShadowDialog.getLatestDialog(), "confirmButton").performClick(); // 确定
        ReadActivityLocalBookTest.runFrames(20);
        // The folder itself is gone, not only its files.
        assertFalse(folder.exists());
    }

    @Test
    public void aVipChapterFetchedAgainOnlineKeepsTheOtherDownloads() throws Exception {
        // VIP chapter 104's file is not this reader's (not bound to the user), so it is fetched again
        Files.write(new File(folder, "104").toPath(), ChapterCipher.encrypt("旧", 0).getBytes(StandardCharsets.UTF_8));
        // The answer carries plain text as Content and IsVip 1, with chapter 103 as the previous
        // chapter.
        server.answer("/AppMember/chaptergetdetail", "{\"Code\":0,\"Data\":{\"Id\":\"104\",\"BookId\":\"77\",\"Title\":"
                + "\"第104章\",\"Content\":\"天色将明\",\"IsVip\":1,\"PreviousId\":\"103\"}}");
        // The reader opens book 77 online at chapter 104 from the start of the chapter.
        ReadParams params = new ReadParams();
        params.setBookId("77");
        params.setChapterId("104");
        params.setBookTitle("Net");
        params.setSource("net");
        params.setReadProgress("0");
        params.setChapterLength("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("params", params);
        ActivityController<ReadActivity> screen = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        // Up to 100 polls 50 ms apart, running 5 frames each time so the reader's posted work can
        // send the request.
        for (int i = 0; i < 100 && !server.paths.contains("/AppMember/chaptergetdetail"); i++) {
            Thread.sleep(50);
            ReadActivityLocalBookTest.runFrames(5);
        }
        Thread.sleep(300);
        ReadActivityLocalBookTest.runFrames(20);

        // The reader asked the server for the chapter instead of reading the stored file.
        assertTrue(server.paths.contains("/AppMember/chaptergetdetail"));
        // A file for 104 is still there after the fetch, and the free downloads 101 and 102 are
        // left alone.
        assertTrue(new File(folder, "104").exists());
        assertTrue(new File(folder, "101").exists());
        assertTrue(new File(folder, "102").exists());
        // Finishes and destroys the reader so none of its posted work runs into the next test.
        ReadActivityLocalBookTest.leave(screen);
    }

    @Test
    public void aDownloadedChapterWhoseTextIsReplacedReadsBackTheNewText() throws Exception {
        String stored = new String(Files.readAllBytes(new File(folder, "101").toPath()), StandardCharsets.UTF_8);
        // replaceContent puts new text into 101's stored form; decrypting with the chapter title,
        // book name and the same 0 that encrypt was given must return only the new text.
        String replaced = ChapterCipher.replaceContent("夜色已深。", stored);
        assertEquals("夜色已深。", ChapterCipher.decrypt("第101章", "Net", replaced, 0, true));
    }

    /**
     * Opens book 77's catalogue as type 0, waits up to about two seconds for its directory request
     * and 200 ms more, runs 20 frames so rows are bound, and returns the list inside the private
     * chapterListView.
     */
    private ListView openCatalogue() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCatalogActivity.class)
                .putExtra("bookid", "77").putExtra("bookname", "Net").putExtra("type", 0);
        BookCatalogActivity catalogue = Robolectric.buildActivity(BookCatalogActivity.class, intent).setup().get();
        ListView list = ReflectionHelpers.getField(ReflectionHelpers.getField(catalogue, "chapterListView"), "listView");
        for (int i = 0; i < 100 && !server.paths.contains("/AppMember/getdirectories"); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        ReadActivityLocalBookTest.runFrames(20);
        return list;
    }

    /** The text of a row's mark as the list's adapter makes the row, or "" when the mark is hidden. */
    static String mark(ListView list, int row, int id) {
        // getView with no view to reuse builds a fresh row, so the mark's state comes from binding
        // that position alone.
        TextView view = list.getAdapter().getView(row, null, list).findViewById(id);
        return view.getVisibility() == TextView.VISIBLE ? view.getText().toString() : "";
    }

    /** A long press on the row, then the menu's item. */
    private static void menuItem(ListView list, int row, int item) {
        // Calls the long-click listener directly with row as both position and id and a null view,
        // so the listener must work without the row's view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        // The menu dialog's list is its private listView field.
        ListView menu = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "listView");
        // Clicks the menu position item, then runs frames so the chosen action's posted work
        // completes.
        menu.performItemClick(null, item, item);
        ReadActivityLocalBookTest.runFrames(20);
    }
}
