/*
 * Builds small books on disk and checks the chapter lists and text that the loaders produce. A
 * UTF-8 txt book goes through TxtBookLoader.parse and getChapters; a umd file assembled by hand
 * goes through UmdBook.parse. Each chapter's start and end offsets are copied into a CatalogItem,
 * and readChapter uses it to return that chapter's text.
 */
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;

/**
 * A local txt book: split into chapters at its headings, stored, and each chapter read back; a umd
 * book's chapter read back across its content blocks.
 */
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

        // Three chapters: the text before the first heading, plus two headings; the second 第一章
        // line adds none.
        assertEquals(3, chapters.size());
        String[] names = {"开始", "第一章 风起", "第二章 云涌"};
        // The repeated heading stays inside the first chapter's body, and the last chapter's
        // trailing newline is not returned.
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

    @Test
    public void readsAUmdChapterWholeAcrossItsContentBlocks() throws Exception {
        StringBuilder text = new StringBuilder();
        while (text.length() < 1024) {
            text.append("天色将明，城门外的长街上已有行人来往。");
        }
        // Cut to exactly 1024 characters, which UTF-16LE turns into 2048 bytes.
        text.setLength(1024); // two content blocks of 1024 bytes
        byte[] body = text.toString().getBytes(StandardCharsets.UTF_16LE);
        byte[] title = "第一章".getBytes(StandardCharsets.UTF_16LE);
        ByteBuffer umd = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        umd.putInt(0xde9a9b89).put(new byte[12]).put((byte) 5); // the header, an empty title
        for (int i = 1; i < 8; i++) { // author ... vendor, empty too
            umd.putInt(0).put((byte) 5);
        }
        // The body's total length, 2048 bytes, follows five zero bytes.
        umd.put(new byte[5]).putInt(body.length);
        umd.put(new byte[14]).putInt(9 + 4).putInt(0).put(new byte[18]); // one chapter, at 0
        // The title length is a single byte: 6 here, for three UTF-16LE characters.
        umd.put((byte) title.length).put(title);
        // Each 1024-byte slice is compressed on its own, so the reader has to inflate two separate
        // streams and join them.
        for (int at = 0; at < body.length; at += 1024) {
            Deflater deflater = new Deflater();
            deflater.setInput(body, at, 1024);
            deflater.finish();
            byte[] block = new byte[2048];
            int n = deflater.deflate(block);
            // Each block record is '$', a zero int, its length counting those 9 prefix bytes, and
            // then the data.
            umd.put((byte) '$').putInt(0).putInt(n + 9).put(block, 0, n);
        }
        umd.put((byte) '#').put((byte) 0x82).put(new byte[7]);
        File file = folder.newFile("book.umd");
        // Only the bytes written, up to position, go into the file, not the whole 4096-byte
        // buffer.
        Files.write(file.toPath(), Arrays.copyOf(umd.array(), umd.position()));

        UmdBook book = new UmdBook(file.getPath(), "umd");
        assertTrue(book.parse());
        CatalogItem item = new CatalogItem();
        item.setStartOffset(book.getChapters().get(0).getStart());
        item.setEndOffset(book.getChapters().get(0).getEnd());
        // The whole 1024-character text must come back, which shows that both blocks were read.
        assertEquals(text.toString(), book.readChapter(item));
    }
}
