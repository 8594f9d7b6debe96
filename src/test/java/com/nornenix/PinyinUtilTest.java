/*
 * getFirstLetter files a book name under an upper-case initial: the pinyin initial for a Chinese
 * name, the first letter for a Latin one, and "#" for an empty name.
 */
package com.nornenix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinyinUtilTest {

    @Test
    public void aBookIsFiledUnderThePinyinInitialOfItsName() {
        assertEquals("S", PinyinUtil.getFirstLetter("三国演义.txt"));
        assertEquals("H", PinyinUtil.getFirstLetter("hello.epub"));
        assertEquals("#", PinyinUtil.getFirstLetter(""));
    }

    @Test
    public void aBookNamedUnknownIsFiledUnderU() {
        // "unknown" gets no special case and is filed under its first letter.
        assertEquals("U", PinyinUtil.getFirstLetter("unknown"));
    }
}
