/*
 * Checks that every way of naming a book's folder gives one directory under
 * SDCARD_ROOT_DIR/chaptercontent. These are BookStorage's paths, the two AppConstants prefixes and
 * the parent of DisplayUtil's chapter path. It also checks that FileUtils writes, reads and
 * deletes chapter files there. File equality compares normalised abstract paths, so a trailing
 * separator in one form does not matter.
 */
package com.nornenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornenix.bookread.DisplayUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoragePathsTest {

    @Test
    public void everyNameForABooksFolderIsTheFolderItsChaptersAreWrittenTo() {
        File chapter = new File(DisplayUtil.getChapterPath("7", "12"));
        File book = chapter.getParentFile();

        assertEquals(book, new File(BookStorage.getBookPath("7")));
        assertEquals(book, new File(BookStorage.getBookDir() + "/" + "7"));
        assertEquals(book, new File(AppConstants.CHAPTER_CACHE_DIR + "7"));
        assertEquals(book, new File(AppConstants.FILE_PATH_PREFIX + "7"));
        assertEquals(new File(AppConstants.SDCARD_ROOT_DIR, "chaptercontent"), book.getParentFile());
    }

    @Test
    public void chapterFilesAreWrittenReadAndDeletedButAFolderIsNotDeletedAsAFile() {
        String bookDir = BookStorage.getBookPath("7");
        String chapter = DisplayUtil.getChapterPath("7", "12");
        FileUtils.makeDir(bookDir);
        FileUtils.writeFile(chapter, "第一章 正文");

        assertEquals("第一章 正文", FileUtils.readTextFile(chapter));
        // deleteFile returns false for the book's directory and leaves it in place; once the
        // chapter file is removed, isCacheDirEmpty reports the folder empty.
        assertFalse(FileUtils.deleteFile(bookDir));
        assertTrue(FileUtils.deleteFile(chapter));
        assertTrue(FileUtils.isCacheDirEmpty(bookDir));
    }
}
