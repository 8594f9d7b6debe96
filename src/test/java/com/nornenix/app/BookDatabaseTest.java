/*
 * Exercises BookDatabase across books, chapters, bookmarks and reading positions, shelf and
 * history membership, folders and local books. Each test initialises AppGlobals with the
 * Robolectric application, takes its database and closes it afterwards. A book enters history
 * through saveBook and the shelf of user 7 through addToShelf. The removal tests check that
 * leaving one list keeps a book the other still holds. The helpers build minimal entities with
 * fixed titles, volume and timestamps.
 */
package com.nornenix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nornenix.app.webservice.Entity.Book;
import com.nornenix.app.webservice.Entity.BookFolder;
import com.nornenix.app.webservice.Entity.BookMarkInfo;
import com.nornenix.app.webservice.Entity.Chapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BookDatabaseTest {
    private BookDatabase db;

    @Before
    public void setUp() {
        AppGlobals.init(RuntimeEnvironment.getApplication());
        db = AppGlobals.getDataManager();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void storesABookWithItsChaptersBookmarkAndReadingPosition() {
        Book book = book("101");
        // The book is stored under its own Id.
        db.saveBook(book, book.Id);
        db.saveChapters(chapters("11", "12"), "101");
        // The bookmark (flag "1") belongs to user 7. The reading position (flag "2") keeps its
        // default userId, which the later lookup passes back.
        BookMarkInfo bookmark = mark("101", "12", "1", "40");
        bookmark.userId = 7;
        db.addBookmark(bookmark);
        BookMarkInfo position = mark("101", "12", "2", "80");
        db.saveRecord(position);

        assertEquals("Book 101", db.getBook("101").Title);
        // The copyright chapter "-11" is stored in front of the directory.
        assertEquals(3, db.getChapterCount("101"));
        assertEquals("-11", db.loadChapters("101").get(0).Id);
        assertEquals("Chapter 12", db.getChapterTitle("12"));
        assertArrayEquals(new int[] {3, 2}, db.getChapterProgress("101", "12"));
        assertEquals("40", db.getBookmarks("101", "7").get(0).reaProgress);
        // findBookMarkByPercent takes user id, chapter id, book id, progress and flag, in that
        // order.
        assertNotNull(db.findBookMarkByPercent(String.valueOf(position.userId), "12", "101", "80", "2"));
    }

    @Test
    public void aNewReadingPositionReplacesTheOldOne() {
        BookMarkInfo first = mark("501", "51", "2", "10");
        // Both positions are for book 501, so the second replaces the first and a lookup of the
        // first finds nothing.
        db.saveRecord(first);
        BookMarkInfo second = mark("501", "52", "2", "20");
        db.saveRecord(second);

        String userId = String.valueOf(second.userId);
        assertNull(db.findBookMarkByPercent(userId, "51", "501", "10", "2"));
        assertNotNull(db.findBookMarkByPercent(userId, "52", "501", "20", "2"));
    }

    @Test
    public void leavingHistoryDropsABookUnlessItIsOnTheShelf() {
        Book favourite = book("201");
        db.addToShelf(favourite, 7);
        db.saveBook(favourite, favourite.Id);
        Book readOnly = book("202");
        db.saveBook(readOnly, readOnly.Id);

        // removeBook for user "7" deletes the history-only book 202 outright. It keeps the shelf
        // book 201 and leaves its isHistory at 0.
        db.removeBook(favourite, "7");
        db.removeBook(readOnly, "7");

        assertNull(db.getBook("202"));
        assertTrue(db.isInShelf("7", "201"));
        assertEquals(0, db.getBook("201").isHistory);
    }

    @Test
    public void leavingTheShelfDropsABookUnlessItIsInHistory() {
        Book read = book("301");
        db.addToShelf(read, 7);
        db.saveBook(read, read.Id);
        Book unread = book("302");
        db.addToShelf(unread, 7);
        db.saveChapters(chapters("31"), "302");

        // Both books leave the shelf. Book 301 survives because it was also saved to history,
        // while 302 was only on the shelf and is deleted along with its chapters.
        db.deleteBooks(Arrays.asList(read, unread));

        assertFalse(db.isInShelf("7", "301"));
        assertNotNull(db.getBook("301"));
        assertNull(db.getBook("302"));
        assertEquals(0, db.getChapterCount("302"));
    }

    @Test
    public void onlyShelfBooksMoveIntoAFolder() {
        Book favourite = book("401");
        db.addToShelf(favourite, 7);
        Book readOnly = book("402");
        db.saveBook(readOnly, readOnly.Id);

        // Only 401 is on the shelf, so only it lands in "Done" for user 7; 402's folderName stays
        // null.
        db.moveBooksToFolder(new ArrayList<Book>(Arrays.asList(favourite, readOnly)), folder("Done", "7"));

        assertEquals(1, db.getFolderBooks("Done", "7").size());
        assertNull(db.getBook("402").folderName);
    }

    @Test
    public void deletingAFolderAlsoDropsTheSharedOneOfThatName() {
        // Three folders named "A" for users 7, 0 and 8. Deleting user 7's also removes user 0's
        // folder of that name, while user 8's remains.
        db.saveFolders(new ArrayList<BookFolder>(Arrays.asList(folder("A", "7"), folder("A", "0"), folder("A", "8"))));

        db.deleteFolder(folder("A", "7"));

        assertTrue(db.getFolders("7").isEmpty());
        assertTrue(db.getFolders("0").isEmpty());
        assertEquals(1, db.getFolders("8").size());
    }

    @Test
    public void aLocalBookKeepsItsInsertTimeInMilliseconds() {
        Book local = new Book();
        local.Title = "notes.txt";
        local.bookPath = "/sdcard/notes.txt";
        local.expandedName = "txt";
        // The insert time is given in milliseconds and is read back unchanged.
        local.InsertTime = "1700000000000";
        db.insertLocalBook(local);

        assertEquals("1700000000000", db.getLocalBooks(0).get(0).InsertTime);
    }

    private static Book book(String id) {
        Book book = new Book();
        book.Id = id;
        book.Title = "Book " + id;
        return book;
    }

    private static ArrayList<Chapter> chapters(String... ids) {
        ArrayList<Chapter> chapters = new ArrayList<Chapter>();
        for (int i = 0; i < ids.length; i++) {
            Chapter chapter = new Chapter();
            chapter.Id = ids[i];
            chapter.Title = "Chapter " + ids[i];
            chapter.VolumeId = 1;
            chapter.VolumeName = "Volume 1";
            // ChapterSort follows list order starting at 1.
            chapter.ChapterSort = i + 1;
            chapter.UpdateTime = "2024-01-01 08:00:00";
            chapter.CheckTime = "2024-01-01 08:00:00";
            chapters.add(chapter);
        }
        return chapters;
    }

    /**
     * type is "1" for every mark. flag and reaProgress vary: these tests use flag "1" for a
     * bookmark and "2" for a reading position.
     */
    private static BookMarkInfo mark(String bookId, String chapterId, String flag, String progress) {
        BookMarkInfo info = new BookMarkInfo();
        info.bookId = bookId;
        info.chapterId = chapterId;
        info.type = "1";
        info.flag = flag;
        info.reaProgress = progress;
        return info;
    }

    private static BookFolder folder(String name, String userId) {
        BookFolder folder = new BookFolder();
        folder.folderName = name;
        folder.userId = userId;
        return folder;
    }
}
