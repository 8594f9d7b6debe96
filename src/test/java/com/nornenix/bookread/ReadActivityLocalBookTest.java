package com.nornenix.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** The reader opens a local txt book as the shelf starts it and loads its first chapter. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityLocalBookTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensALocalTxtBookAtItsFirstChapter() throws Exception {
        File file = folder.newFile("book.txt");
        Files.write(file.toPath(), "第一章 风起\n天色将明，城门外的长街上已有行人来往。\n"
                .getBytes(StandardCharsets.UTF_8));
        // The extras XXSYBookShelfFragmentNew.goToRead passes for a book without a bookmark.
        ReadParams params = new ReadParams();
        params.setProgress("0");
        params.setChapterContentLength("1");
        params.setBookTitle("book");
        params.setBookPath(file.getPath());
        params.setFilePath(file.getPath());
        params.setExpandedName("txt");
        params.setType("txt");
        params.setLastModifiedTime(file.lastModified());
        params.setFileLength(String.valueOf(file.length()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
        intent.putExtra("params", params);

        ReadActivity activity = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        ExecutorService executor = ReflectionHelpers.getField(activity, "executor");
        executor.shutdown();
        assertTrue(executor.awaitTermination(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        ReadPresenter presenter = ReflectionHelpers.getField(activity, "readModel");
        // The open chapter holds the book's text from below its heading.
        assertEquals("天色将明，城门外的长街上已有行人来往。", presenter.getCurrentChapter().getContent().trim());
    }
}
