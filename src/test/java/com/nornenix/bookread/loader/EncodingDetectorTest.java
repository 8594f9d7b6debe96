/*
 * Writes a short text in a given charset to a temporary file and checks the charset name that
 * EncodingDetector.detect returns for it.
 */
package com.nornenix.bookread.loader;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A local TXT book's charset, guessed before its chapters are split. */
public class EncodingDetectorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String detect(String text, String charset) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
        return new EncodingDetector().detect(file);
    }

    @Test
    public void tellsChineseEncodingsAndPlainAsciiApart() throws IOException {
        String chapter = "第一章 风起\n天色将明，城门外的长街上已有行人来往，卖早点的摊子冒着热气。";
        // Text written as GBK is expected under the name GB2312, and pure ASCII as ASCII rather
        // than UTF-8.
        assertEquals("GB2312", detect(chapter, "GBK"));
        assertEquals("UTF-8", detect(chapter, "UTF-8"));
        assertEquals("ASCII", detect("Chapter 1\nplain text only", "US-ASCII"));
    }
}
