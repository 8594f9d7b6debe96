package com.nornenix.bookread;

import java.util.Set;

public class LineChunk {
    public String text;
    /**
     * Read through getOffsets, since the field itself may still be null.
     */
    public float[] offsets;
    public float[] charWidths;
    public float width;
    public boolean isLastLine;

    public boolean indented = false;
    //是否两端对齐
    public boolean justified = false;

    public boolean hasImage = false;

    public int type;
    public int startIndex;
    public int endIndex;
    public int paragraphIndex;
    public float extraSpacing;
    // Indexes of the characters that end a sentence inside this line; hasMarks tells that it has some.
    public Set<Integer> marks;
    public boolean hasMarks;
    // A chapter title's line (one block when selecting), the line's place in its page, its height
    // and the width of its last character.
    public boolean isTitle;
    public int lineIndex;
    public float height;
    public float lastCharWidth;

    // 未设置时按文字长度的两倍分配
    public float[] getOffsets() {
        if (offsets == null) {
            if (text == null)
                offsets = new float[0];
            else
                offsets = new float[text.length() * 2];
        }
        return offsets;
    }

    public LineChunk() {
    }

    public LineChunk(int type, int paragraphIndex, String text) {
        this.type = type;
        this.paragraphIndex = paragraphIndex;
        this.text = text;
    }

    public LineChunk(int type, int paragraphIndex, String text, float extraSpacing, boolean indented) {
        this.type = type;
        this.paragraphIndex = paragraphIndex;
        this.text = text;
        this.extraSpacing = extraSpacing;
        this.indented = indented;
    }

    /**
     * The array is kept as given, and its length is not checked against the text.
     */
    public LineChunk(int type, int paragraphIndex, String text, float[] offsets) {
        this.type = type;
        this.paragraphIndex = paragraphIndex;
        this.text = text;
        this.offsets = offsets;
    }

}
