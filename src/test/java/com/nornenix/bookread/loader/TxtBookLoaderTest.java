package com.nornenix.bookread.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.ReadParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** A local txt book: split into chapters at its headings, stored, and each chapter read back. */
@RunWith(RobolectricTestRunner.class)
public class TxtBookLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void splitsAtHeadingsAndReadsEachChapter() throws Exception {
        // Text before the first heading becomes "开始"; a repeated heading opens no chapter.
        String text = "序言：这是一本用来试读的书，开头有一段不属于任何章节的文字。\n"
                + "第一章 风起\n天色将明，城门外的长街上已有行人来往。\n第一章 风起\n"
                + "第二章 云涌\n卖早点的摊子冒着热气。\n";
        File file = folder.newFile("book.txt");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));

        TxtBookLoader loader = new TxtBookLoader(file.getPath(), null);
        assertTrue(loader.parse());
        List<ReadParams> chapters = loader.getChapters();

        assertEquals(3, chapters.size());
        String[] names = {"开始", "第一章 风起", "第二章 云涌"};
        String[] bodies = {"序言：这是一本用来试读的书，开头有一段不属于任何章节的文字。\n",
                "天色将明，城门外的长街上已有行人来往。\n第一章 风起\n", "卖早点的摊子冒着热气。"};
        for (int i = 0; i < 3; i++) {
            CatalogItem item = new CatalogItem();
            item.setStartOffset(chapters.get(i).getStart());
            item.setEndOffset(chapters.get(i).getEnd());
            assertEquals(names[i], chapters.get(i).getChapterName());
            assertEquals(bodies[i], loader.readChapter(item));
        }
    }
}
