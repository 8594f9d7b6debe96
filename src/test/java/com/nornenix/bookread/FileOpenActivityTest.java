/*
 * Writes a one-chapter .txt file, sends a VIEW intent for it, and follows it through the
 * manifest's resolution, FileOpenActivity and ReadActivity. FileOpenActivity must finish at once
 * after starting the reader. The intent it started is built into a real reader, whose loader
 * executor is shut down and awaited so the book has been read before the main looper runs what the
 * loader posted.
 */
package com.nornenix.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** A .txt file another app opens with VIEW lands in the reader at its first chapter. */
@RunWith(RobolectricTestRunner.class)
public class FileOpenActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aTxtFileOpenedFromAnotherAppIsReadInTheReader() throws Exception {
        File file = folder.newFile("story.txt");
        Files.write(file.toPath(), "第一章 雨夜\n河边的灯一盏盏亮了起来。\n".getBytes(StandardCharsets.UTF_8));
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(file), "text/plain");
        // The first resolved handler must be FileOpenActivity, so a file URI with type text/plain
        // reaches it.
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(view, 0);
        assertEquals(FileOpenActivity.class.getName(), handlers.get(0).activityInfo.name);

        FileOpenActivity opener = Robolectric.buildActivity(FileOpenActivity.class, view).setup().get();
        assertTrue(opener.isFinishing());
        Intent read = shadowOf(opener).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());

        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, read).setup().get();
        ExecutorService executor = ReflectionHelpers.getField(reader, "executor");
        // shutdown lets the queued load finish but takes no new work; awaitTermination waits up to
        // 20 s and the assert fails the test if loading has not ended.
        executor.shutdown();
        assertTrue(executor.awaitTermination(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        ReadPresenter presenter = ReflectionHelpers.getField(reader, "readModel");
        // The heading line is not part of the chapter's content, only the text below it.
        assertEquals("河边的灯一盏盏亮了起来。", presenter.getCurrentChapter().getContent().trim());
    }
}
