/*
 * Breaks one block of chapter text into positioned line chunks and groups them into Chapter pages,
 * appending each finished page to the list given to create. The builder setters supply line width,
 * bottom limit, extra spacing and the tail flags, and paginate then walks the text once: measured
 * character widths decide where lines break, punctuation patterns shift break points and sentence
 * marks, and layoutChunk stores per-character coordinates. Chunks from a title call stay in the
 * caller's list, so a following body call with the same list counts their height and records them
 * as paragraph 0.
 */
package com.nornenix.bookread;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.Chapter;
import com.nornenix.bookread.LineChunk;
import com.nornenix.bookread.PageRenderer;
import com.nornenix.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits chapter text into lines and pages.
 */

public class TextPaginator {
    protected static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
        @Override
        public String tag() {
            return TextPaginator.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL_DEBUG;
        }
    };
    /**
     * Matched against one character at a time; any of these, including the ASCII , . > ? ! - ' " }
     * ) ], may not open a line, so paginate moves a line break back in front of them.
     */
    private final Pattern noLineStartPattern = Pattern.compile("[\\u3002\\uff1b\\uff0c\\uff1a\\u201d\\uff09\\u3001\\uff1f\\u300b\\uff01\\u2019\\u300d\\u300f\\u3011\\u3009\\uff0e\\u2026\\u3015]|[,.>?!\\-'\"})\\]]");
    /**
     * A character matching this counts as a sentence end, and layoutChunk records its position in
     * the chunk's marks.
     */
    private final Pattern sentenceEndPattern = Pattern.compile("[\\u3002\\uff1b\\u2026\\uff1f\\uff01]|[.?!]");
    /**
     * Searched by PID in findParagraph; entries found there are updated in place by paginate
     * rather than copied.
     */
    public List<Entity.Paragraph> paragraphs;
    /**
     * Characters that may trail a sentence end; when one directly follows a sentence end,
     * layoutChunk moves the mark onto it.
     */
    private final Pattern noLineEndPattern = Pattern.compile("[\\u3002\\uff1b\\u201d\\uff09\\uff1f\\uff01\\u300b\\u2026\\u2019\\u300d\\u300f\\u3011\\u3009\\u3015]|[?!'\"]");
    private int chapterIndex;
    /**
     * Page height limit: once the used height plus the descent and text size adjustment passes
     * this, the current page is closed.
     */
    private float bottomLimit;
    private boolean keepTail;
    /**
     * Running total of the heights of emitted pages; setRenderer resets it to 0.
     */
    private int pageOffset;
    /**
     * Output list shared with the caller of create; each finished page is appended as a Chapter.
     */
    private List<Chapter> chapters;
    private boolean padPages;
    private String title;
    /**
     * Base height of every line; paragraph-ending lines add the scaled paragraph space to it.
     */
    private float extraSpacing;
    private PageRenderer renderer;
    /**
     * Available line width, used both to decide line breaks and to spread justified lines.
     */
    private float lineWidth;

    /**
     * Linear search by PID; when the list is null, empty or has no match, a fresh Paragraph is
     * returned that is not added to paragraphs, so its updates only reach the page it is added to.
     */
    private Entity.Paragraph findParagraph(int index) {
        if (paragraphs == null || paragraphs.isEmpty()) {
            return new Entity.Paragraph();
        }
        for (Entity.Paragraph paragraph : paragraphs) {
            if (index == paragraph.PID) {
                return paragraph;
            }
        }
        return new Entity.Paragraph();
    }

    /**
     * Any failure while matching is printed and treated as not a sentence end.
     */
    private boolean isSentenceEnd(char c) {
        try {
            Matcher m = sentenceEndPattern.matcher(String.valueOf(c));
            return m.matches();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    private void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }


    /**
     * Failures are printed and treated as not closing punctuation.
     */
    private boolean isClosingPunct(char c) {
        try {
            Matcher m = noLineEndPattern.matcher(String.valueOf(c));
            return m.matches();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    /**
     * Inverted match: true means the character may begin a line; on failure it returns true so a
     * line break is never blocked.
     */
    private boolean canStartLine(char c) {
        try {
            Matcher m = noLineStartPattern.matcher(String.valueOf(c));
            return !m.matches();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return true;
        }
    }

    /**
     * Returns null instead of throwing when either argument is null; setRenderer also resets
     * pageOffset.
     */
    public static TextPaginator create(PageRenderer renderer, List<Chapter> chapters) {
        if (renderer == null || chapters == null) {
            return null;
        }
        TextPaginator paginator = new TextPaginator();
        paginator.setRenderer(renderer);
        paginator.setChapters(chapters);
        return paginator;
    }

    /**
     * Only acts on body text that is non-empty while the title field is set; title calls leave the
     * text untouched.
     */
    private void formatContent(String rawChunkString, String title, boolean isTitle) {
        if (!isTitle && !TextUtils.isEmpty(rawChunkString) && !TextUtils.isEmpty(this.title)) {
            try {
                if (DisplayUtil.isTextFormat(title)) {
                    // Parentheses are escaped so the title can serve as a regex in the last
                    // replaceAll, and spaces are removed so it matches the stripped body.
                    String _title = this.title
                            .replaceAll("\\(", "\\\\(")
                            .replaceAll("\\)", "\\\\)")
                            .replaceAll(" ", "")
                            .replaceAll("　", "");

                    rawChunkString = rawChunkString
                            .replaceAll("\r", "\n")
                            .replaceAll("\t", "")
                            //正文中成段的缩进空白替换为换行
                            .replaceAll("　　 　　    ", "\n")
                            .replaceAll(" ", "")
                            .replaceAll("　", "")
                            .replaceAll("\n\n\n", "\n")
                            .replaceAll("\n\n", "\n")
                            //每个换行后加首行缩进
                            .replaceAll("\n", "\n　　")
                            .replaceAll("\n　　\n　　", "\n　　")
                            .replaceAll(_title + "\n　　", "");
                    // Gives the first paragraph the same two full-width space indent that every
                    // line break receives.
                    if (!(rawChunkString.startsWith("　　") || rawChunkString.startsWith("\n　　"))) {
                        //段落首行缩进
                        rawChunkString = "　　" + rawChunkString;
                    }
                    // Drops a dangling indent at the end: two characters for a bare indent, three
                    // when it follows a newline.
                    if (rawChunkString.endsWith("　　")) {
                        rawChunkString = rawChunkString.substring(0, rawChunkString.length() - 2);
                    }
                    if (rawChunkString.endsWith("\n　　")) {
                        rawChunkString = rawChunkString.substring(0, rawChunkString.length() - 3);
                    }
                } else {
                    rawChunkString = rawChunkString.replaceAll("　　\n", "\n").replaceAll("　\n", "\n");
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Fills offsets and charWidths for one line, using the slice of measureWidths that starts at
     * chunkStart; an empty or null text gets empty arrays and no marks.
     */
    private void layoutChunk(LineChunk chunkTemp, float[] measureWidths, float chunkWidth, int chunkStart, boolean justify, float currentHeight) {
        try {
            if (chunkTemp.text == null || chunkTemp.text.length() <= 0) {
                chunkTemp.offsets = new float[0];
                chunkTemp.charWidths = new float[0];
                return;
            }
            float extra = 0;
            int len = chunkTemp.text.length();

            // offsets holds one (x, y) pair per character. The last pair is read later as a
            // paragraph's endX and endY.
            chunkTemp.offsets = new float[len * 2];
            chunkTemp.charWidths = new float[len];


            if (justify && len > 0) {
                // Spreads the unused width over the gaps between characters; for example lineWidth
                // 300, chunkWidth 290 and 11 characters give extra 1, so each of the 10 gaps
                // widens by one.
                extra = (lineWidth - chunkWidth) / (len - 1);
            }
            for (int row = 0; row < len; row++) {
                // With "?!" followed by a closing quote, the mark added at the question mark moves
                // to the exclamation mark and then to the quote, so only the last closing
                // character is marked.
                if (isSentenceEnd(chunkTemp.text.charAt(row))) {
                    chunkTemp.hasMarks = true;

                    if (chunkTemp.marks == null)
                        chunkTemp.marks = new LinkedHashSet<Integer>();
                    if (row + 1 < len && isClosingPunct(chunkTemp.text.charAt(row + 1))) {
                        chunkTemp.marks.add(row + 1);
                        chunkTemp.marks.remove(row);
                    } else {
                        chunkTemp.marks.add(row);
                    }
                }
                chunkTemp.charWidths[row] = measureWidths[chunkStart + row];
                if (row == 0) {
                    // X positions start at the left padding and each one adds the previous
                    // character's width plus the justify extra.
                    chunkTemp.offsets[0] = ReadSettings2.getInstance().getPaddingLeft();
                } else {
                    chunkTemp.offsets[2 * row] = chunkTemp.offsets[2 * row - 2] + measureWidths[row - 1 + chunkStart] + extra;
                }

                //置于基线之上的行高 标准
                chunkTemp.offsets[2 * row + 1] = ReadSettings2.getInstance().paddingTop() + ReadSettings2.getInstance().getTextSize() + (-renderer.getDescent(false)) + currentHeight + ReadSettings2.getInstance().getPaddingTop();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void setRenderer(PageRenderer renderer) {
        this.renderer = renderer;
        pageOffset = 0;
    }

    /**
     * Appends this text's lines to chunks, closes a page into chapters whenever the height limit
     * is passed, and finally emits the partial last page plus an optional empty page; for a title
     * it only adds lines and returns.
     */
    public void paginate(List<LineChunk> chunks, String rawChunkString, String title, boolean isTitle) {

        // The formatted text is not laid out: saved read positions are offsets into the raw text.
        formatContent(rawChunkString, title, isTitle);
        String chunkString = rawChunkString != null ? rawChunkString : "";
        int chunkLength = chunkString.length();
        // One width per character of the raw text, filled by the renderer; bold measuring is used
        // for titles.
        float[] measureWidths = new float[chunkLength];
        float chunkWidth = 0;                // 当前chunk宽度
        LineChunk chunkTemp = null;                // 临时chunk对象
        float currentHeight = 0;            // 当前页已使用高度
        int paraIdx = -1;                      // 段落序号，从 0 开始自增
        List<Entity.Paragraph> paragraphsPage = new ArrayList<>();
        if (isTitle) {
            renderer.measureBoldText(chunkString, measureWidths);//要测量的字符数组、每个字符的宽度
            // A title starts one extra spacing down the page.
            currentHeight = extraSpacing;//标题加大额外间隔
        } else {
            renderer.measureTextWidths(chunkString, measureWidths);//要测量的字符数组、每个字符的宽度
            if (chunks.size() > 0) {
                // Lines already in the list, such as title lines, use up page height and are all
                // assigned paragraph 0.
                for (LineChunk lineChunk : chunks) {
                    lineChunk.paragraphIndex = 0;
                    currentHeight += lineChunk.height;
                }
                currentHeight += extraSpacing;
                int paragraphIndex = 0;

                // 取或创建段落对象
                Entity.Paragraph paragraph = findParagraph(paragraphIndex);
                paragraph.index = paragraphIndex;
                paragraph.isTitle = true;
                LineChunk chunk = chunks.get(chunks.size() - 1);
                paragraph.endIndex = chunk.endIndex;

                if (chunk.getOffsets().length >= 2) {
                    paragraph.endX = chunk.getOffsets()[chunk.getOffsets().length - 2];
                    paragraph.endY = chunk.getOffsets()[chunk.getOffsets().length - 1];
                }

                paragraphsPage.add(paragraph);

                // Body paragraphs are numbered from 1 when a title is present and from 0
                // otherwise.
                paraIdx = 0;
            }


        }
        try {
            int chunkStart = 0;// 当前chunk起始位置
            // Each character either ends a paragraph at a newline, triggers a wrap when the width
            // is reached, or, as the last character, flushes the remaining text.
            for (int row = 0; row < chunkLength; row++) {
                if (chunkTemp == null) chunkTemp = new LineChunk();
                if (chunkString.charAt(row) == '\n') {
                    chunkTemp.startIndex = chunkStart;
                    // The newline is excluded from the line; a newline right after another yields
                    // an empty text, so no chunk is added but chunkStart still moves past it.
                    chunkTemp.endIndex = row - 1;

                    chunkTemp.text = chunkString.substring(chunkStart, row);
                    if (chunkTemp.text.length() > 0) {
                        chunkTemp.isTitle = isTitle;
                        chunkTemp.lineIndex = chunks.size();
                        chunkTemp.paragraphIndex = ++paraIdx;


                        chunkTemp.height = extraSpacing + ReadSettings2.getInstance().getScaledParagraphSpace();//行高和间距
                        if (chunkTemp.text.startsWith("　　")) {
                            chunkTemp.indented = true;
                        }

                        // If only the paragraph space pushes the line over the limit, it is
                        // dropped; with bottomLimit 1000, currentHeight 930, height 50 + 30 and a
                        // descent and text size term of 10, 1020 overflows but 990 fits, so height
                        // becomes 50 and the page keeps the line.
                        double overflow = currentHeight + chunkTemp.height + -renderer.getDescent(false) - ReadSettings2.getInstance().getTextSize() * 0.3;
                        if (overflow > bottomLimit) {
                            if (overflow - ReadSettings2.getInstance().getScaledParagraphSpace() <= bottomLimit) {
                                chunkTemp.height = extraSpacing;
                            }
                        }

                        chunkTemp.lastCharWidth = row >= 1 ? measureWidths[row - 1] : measureWidths[row];

                        // 设置坐标
                        layoutChunk(chunkTemp, measureWidths, chunkWidth, chunkStart, false, currentHeight);
                        currentHeight += chunkTemp.height;
                        chunks.add(chunkTemp);
                        Entity.Paragraph paragraph = findParagraph(paraIdx);
                        paragraph.index = paraIdx;
                        paragraph.isTitle = false;
                        paragraph.endIndex = chunkTemp.endIndex;

                        if (chunkTemp.getOffsets().length >= 2) {
                            paragraph.endX = chunkTemp.getOffsets()[chunkTemp.getOffsets().length - 2];
                            paragraph.endY = chunkTemp.getOffsets()[chunkTemp.getOffsets().length - 1];
                        }

                        paragraphsPage.add(paragraph);
                        // 超出底部则另起一页
                        if ((currentHeight + -renderer.getDescent(false) - ReadSettings2.getInstance().getTextSize() * 0.3) > bottomLimit) {
                            Chapter chapter = new Chapter();
                            chapter.setLineChunks(chunks);
                            chapter.setParagraphs(paragraphsPage);
                            chapters.add(chapter);
                            chunks = new ArrayList<LineChunk>();
                            paragraphsPage = new ArrayList<>();
                            pageOffset += currentHeight;
                            currentHeight = 0;
                        }

                        // Clearing chunkTemp makes the next character start a new LineChunk.
                        chunkTemp = null;
                    }
                    chunkStart = row + 1;
                    chunkWidth = 0;
                    continue;
                }
                chunkWidth += measureWidths[row];
                // The screen padding is added to the width, so a line wraps once width plus
                // padding reaches lineWidth.
                if (chunkWidth + ReadSettings2.getInstance().getScreenPadding() >= lineWidth) // 超出视图宽度则进行apply当前行
                {
                    // A full line directly followed by a newline is left for the newline branch,
                    // which ends it as a paragraph.
                    if ((row + 1 < chunkLength) && ((chunkString.charAt(row + 1) == '\n'))) {
                        //此处如果下一字符为换行符，则不换行，继续填充
                        continue;
                    }
                    chunkTemp.startIndex = chunkStart;
                    // If "好。" would be split after 好, the row moves back by one so 好 moves to the
                    // next line with 。; if the current character also may not start a line, it
                    // moves back by two, and the loop's increment resumes at the first moved
                    // character.
                    if (row + 1 < chunkLength && !canStartLine(chunkString.charAt(row + 1))) {
                        // 下一字符不能作为行首，则把当前行的结尾往回退
                        if (canStartLine(chunkString.charAt(row))) {
                            // 当前字符可以作为行首，则回退一个字符
                            if (row - 1 >= 0) {
                                chunkWidth -= measureWidths[row];
                                row--;
                            }
                        } else {
                            // 当前字符也不能作为行首，则回退两个字符
                            if (row - 2 >= 0) {
                                chunkWidth -= measureWidths[row] + measureWidths[row - 1];
                                row -= 2;
                            }
                        }
                    }

                    int nextStart = row + 1;
                    chunkTemp.text = chunkString.substring(chunkStart, nextStart);
                    chunkTemp.endIndex = row;

                    if (chunkTemp.text.length() > 0) {
                        chunkTemp.isTitle = isTitle;
                        chunkTemp.height = extraSpacing;
                        chunkTemp.lineIndex = chunks.size();
                        // Wrapped lines share the number the paragraph will get when its newline
                        // is reached, so paraIdx itself is not advanced here.
                        int nextParaIdx = paraIdx + 1;
                        chunkTemp.paragraphIndex = nextParaIdx;
                        chunkTemp.lastCharWidth = measureWidths[row];

                        if (chunkTemp.text.startsWith("　　")) {

                            chunkTemp.indented = true;
                        }
                        // 设置坐标
                        layoutChunk(chunkTemp, measureWidths, chunkWidth, chunkStart, true, currentHeight);
                        currentHeight += chunkTemp.height;
                        chunks.add(chunkTemp);

                        if ((currentHeight + -renderer.getDescent(false) - ReadSettings2.getInstance().getTextSize() * 0.3) > bottomLimit) {
                            Chapter chapter = new Chapter();
                            chapter.setLineChunks(chunks);
                            chapter.setParagraphs(paragraphsPage);
                            chapters.add(chapter);
                            chunks = new ArrayList<LineChunk>();
                            paragraphsPage = new ArrayList<>();
                            pageOffset += currentHeight;
                            currentHeight = 0;
                        } else if (nextStart >= chunkLength) {
                            Entity.Paragraph paragraph = findParagraph(nextParaIdx);
                            paragraph.index = nextParaIdx;
                            paragraph.isTitle = false;
                            paragraph.endIndex = chunkTemp.endIndex;

                            if (chunkTemp.getOffsets().length >= 2) {
                                paragraph.endX = chunkTemp.getOffsets()[chunkTemp.getOffsets().length - 2];
                                paragraph.endY = chunkTemp.getOffsets()[chunkTemp.getOffsets().length - 1];
                            }

                            paragraphsPage.add(paragraph);
                            paraIdx = nextParaIdx;
                        }
                        chunkTemp = null;
                    }
                    chunkStart = nextStart;
                    chunkWidth = 0;
                } else if (row >= chunkLength - 1) {
                    // 结尾加遗漏的文字
                    chunkTemp.startIndex = chunkStart;
                    chunkTemp.endIndex = chunkLength - 1;
                    chunkTemp.text = chunkString.substring(chunkStart);
                    Logger.log(LOG_CONFIG, "paginate3333333----->" + chunkTemp.text.length() + "-->" + chunkTemp.text);
                    if (chunkTemp.text.length() > 0) {
                        // 提交上一行
                        chunkTemp.isTitle = isTitle;
                        // This last line is not added to currentHeight and no page break check
                        // follows it.
                        chunkTemp.height = extraSpacing;
                        chunkTemp.lineIndex = chunks.size();
                        chunkTemp.paragraphIndex = ++paraIdx;
                        chunkTemp.lastCharWidth = measureWidths[row];

                        // 设置坐标
                        layoutChunk(chunkTemp, measureWidths, chunkWidth, chunkStart, false, currentHeight);
                        chunks.add(chunkTemp);
                        Entity.Paragraph paragraph = findParagraph(paraIdx);
                        paragraph.index = paraIdx;
                        paragraph.isTitle = false;
                        paragraph.endIndex = chunkTemp.endIndex;

                        if (chunkTemp.getOffsets().length >= 2) {
                            paragraph.endX = chunkTemp.getOffsets()[chunkTemp.getOffsets().length - 2];
                            paragraph.endY = chunkTemp.getOffsets()[chunkTemp.getOffsets().length - 1];
                        }

                        paragraphsPage.add(paragraph);
                    }
                }
            }


            // A title's first line gets double spacing and its last line is flagged, then the
            // method returns without emitting a page so the lines carry into the body call.
            if (isTitle && chunks.size() > 0) {
                chunks.get(0).height = extraSpacing + extraSpacing;
                chunks.get(chunks.size() - 1).isLastLine = true;
            }
            // A body call that produced no lines adds one empty page when either tail flag is set.
            if (chunks.size() <= 0 || isTitle) {
                if (!isTitle && (keepTail || padPages)) {
                    List<LineChunk> chunkList = new ArrayList<>();
                    Chapter chapter = new Chapter();
                    chapter.setEmpty(true);
                    chapter.setLineChunks(chunkList);
                    chapters.add(chapter);
                }
                return;
            }
            // The final, partly filled page is emitted with whatever lines and paragraphs remain.
            pageOffset += currentHeight;
            Chapter chapter = new Chapter();
            chapter.setLineChunks(chunks);
            chapter.setParagraphs(paragraphsPage);
            chapters.add(chapter);

            boolean isLastPage = false;
            // With bottomLimit 1000, extraSpacing 50, text size term 12 and currentHeight 800,
            // 1088 exceeds the limit so an empty page follows, and since 938 fits this page is
            // also marked as the last page.
            if (keepTail && padPages) {
                isLastPage = (currentHeight + extraSpacing * 6 - ReadSettings2.getInstance().getTextSize() * 0.3) > bottomLimit;
                if (isLastPage) {
                    if ((currentHeight + extraSpacing * 3 - ReadSettings2.getInstance().getTextSize() * 0.3) <= bottomLimit) {
                        chapter.setLastPage(true);
                    }
                }
            } else if (keepTail) {
                // With one flag set, the check uses three spacings only, so the same 800 gives 938
                // and adds no empty page.
                isLastPage = (currentHeight + extraSpacing * 3 - ReadSettings2.getInstance().getTextSize() * 0.3) > bottomLimit;
            } else if (padPages) {
                isLastPage = (currentHeight + extraSpacing * 3 - ReadSettings2.getInstance().getTextSize() * 0.3) > bottomLimit;
            }

            // The appended empty page has no paragraphs set, only an empty line list.
            if (isLastPage) {
                List<LineChunk> chunkList = new ArrayList<>();
                chapter = new Chapter();
                chapter.setEmpty(true);
                chapter.setLineChunks(chunkList);
                chapters.add(chapter);
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    @NonNull
    public TextPaginator setTitle(String title) {
        this.title = title;
        return this;
    }

    @NonNull
    public TextPaginator setChapterIndex(String chapterIndex) {
        try {
            this.chapterIndex = Integer.valueOf(chapterIndex);
        } catch (Throwable throwable) {
            this.chapterIndex = 1;
        }
        return this;
    }

    @NonNull
    public TextPaginator setPadPages(boolean isPad) {
        this.padPages = isPad;
        return this;
    }

    @NonNull
    public TextPaginator setLineWidth(float screenWidth) {
        lineWidth = screenWidth;
        return this;
    }

    @NonNull
    public TextPaginator setKeepTail(boolean pagesMode) {
        this.keepTail = pagesMode;
        return this;
    }

    @NonNull
    public TextPaginator setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
        return this;
    }

    @NonNull
    public TextPaginator setExtraSpacing(float extraSpacing) {
        this.extraSpacing = extraSpacing;
        return this;
    }

    /**
     * Compared in paginate after the negated descent is added and 0.3 times the text size is
     * subtracted.
     */
    @NonNull
    public TextPaginator setBottomLimit(float bottomLimit) {
        this.bottomLimit = bottomLimit;
        return this;
    }

    @NonNull
    public TextPaginator setParagraphs(List<Entity.Paragraph> paragraphs) {
        this.paragraphs = paragraphs;
        return this;
    }
}
