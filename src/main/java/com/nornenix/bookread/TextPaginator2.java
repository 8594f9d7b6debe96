/*
 * Breaks a chapter's text into LineChunk lines that fit a width and height budget, and gives each
 * character an x/y position. Callers build an instance with create, set the title and sizes
 * through the chained setters, then call paginate. paginate first runs preprocessText, which
 * leaves its result in processedText. It then measures every character once through the
 * PageRenderer and walks the text, closing a line at each newline, at width overflow, or at the
 * last character. Lines go into the caller's list until the height passes maxHeight; that list is
 * then handed to addChapter and a fresh list is started.
 */
package com.nornenix.bookread;

import android.text.TextUtils;

import androidx.annotation.NonNull;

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
 * Holds layout settings between calls, so maxWidth and maxHeight stay 0 until their setters run;
 * paginate must come after them.
 */
public class TextPaginator2 {

    /**
     * Debug output is tagged with the simple class name and filtered by the global
     * Logger.LOG_LEVEL.
     */
    protected static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return TextPaginator2.class.getSimpleName();
        }
    };
    /**
     * Each pattern is matched against a one-character string; this one holds full-width and ASCII
     * punctuation that the wrapper keeps off the start of a line.
     */
    private final Pattern LINE_START_FORBIDDEN = Pattern.compile("[\\u3002\\uff1b\\uff0c\\uff1a\\u201d\\uff09\\u3001\\uff1f\\u300b\\uff01\\u2019\\u300d\\u300f\\u3011\\u3009\\uff0e\\u2026\\u3015]|[,.>?!\\-'\"})\\]]");
    /**
     * Characters whose positions layoutLine records in LineChunk.marks.
     */
    private final Pattern SENTENCE_END = Pattern.compile("[\\u3002\\uff1b\\u2026\\uff1f\\uff01]|[.?!]");
    /**
     * A character from this set that directly follows a sentence end takes over that sentence
     * end's mark position.
     */
    private final Pattern CLOSING_PUNCTUATION = Pattern.compile("[\\u3002\\uff1b\\u201d\\uff09\\uff1f\\uff01\\u300b\\u2026\\u2019\\u300d\\u300f\\u3011\\u3009\\u3015]|[?!'\"]");
    /**
     * Height budget; a page is closed once the accumulated height, less the descent, exceeds it.
     */
    private float maxHeight;
    /**
     * Used both as the normal height of each line and as the starting height in justify mode.
     */
    private float startOffset;
    private float maxWidth;
    /**
     * Read only by preprocessText, where it must be non-null for text-format books because
     * replaceAll is called on it.
     */
    private String title;
    private PageRenderer renderer;
    private List<Chapter> chapters;
    private String processedText;

    /**
     * Adds a Chapter only while the chapters list is empty, so only the first list handed in is
     * recorded and later calls do nothing.
     */
    private void addChapter(List<LineChunk> lines) {
        if (chapters != null && chapters.size() <= 0) {
            Chapter chapter = new Chapter();
            chapter.setLineChunks(lines);
            chapters.add(chapter);
        }
    }

    /**
     * Returns false if matching throws, so a failure just leaves the character unmarked.
     */
    private boolean isSentenceEnd(char ch) {
        try {
            Matcher matcher = SENTENCE_END.matcher(String.valueOf(ch));
            return matcher.matches();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    private void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }

    /**
     * 测量文本中每个字符的宽度，写入 cacheWidths。
     *
     * @param text 待测量的文本
     */
    private void measureWidths(String text, float[] cacheWidths) {
        renderer.measureBoldText(text, cacheWidths);
    }

    /**
     * Returns 0, so every height term that adds or subtracts it drops out.
     */
    private float extraWidth() {
        return 0;
    }

    private float lineGap() {
        return 0;
    }

    /**
     * The descent reported by renderer.getDescent(false); it is subtracted when checking for page
     * overflow and when placing the y offset.
     */
    private float textHeight() {
        return renderer.getDescent(false);
    }

    /**
     * Used when justify is false; measureWidths, which calls measureBoldText, is used when it is
     * true.
     */
    private void measureWidthsSpaced(String text, float[] cacheWidths) {
        renderer.measureTextWidths(text, cacheWidths);
    }

    private boolean isClosingPunctuation(char ch) {
        try {
            Matcher matcher = CLOSING_PUNCTUATION.matcher(String.valueOf(ch));
            return matcher.matches();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * Defaults to true on failure, so a matching error never makes paginate move characters to the
     * next line.
     */
    private boolean canStartLine(char ch) {
        try {
            Matcher matcher = LINE_START_FORBIDDEN.matcher(String.valueOf(ch));
            return !matcher.matches();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return true;
    }

    /**
     * 创建分页器，renderer 或 chapters 为空时返回 null。
     *
     * @param renderer 用于测量字符宽度和文字高度
     * @param chapters 分页结果写入的章节列表
     */
    public static TextPaginator2 create(PageRenderer renderer, List<Chapter> chapters) {
        // Null inputs give a null paginator, which callers have to check for.
        if (renderer == null || chapters == null) return null;
        TextPaginator2 paginator = new TextPaginator2();
        paginator.setRenderer(renderer);
        paginator.setChapters(chapters);
        return paginator;
    }

    /**
     * 整理章节正文格式（justify 为 true 或文本为空时不处理）。
     * <p>
     * 需要缩进时：去掉标题行、把 \r 换成换行、去掉制表符和空格、合并多余换行，
     * 并在每段前加两个全角空格。处理结果保存在 processedText 中，供 paginate 使用。
     */
    private void preprocessText(String text, String bookName, boolean justify) {
        // Text is only rewritten when justify is false and the text is non-empty; otherwise it
        // passes through unchanged, even if null.
        if (!justify && !TextUtils.isEmpty(text)) {
            if (!DisplayUtil.isTextFormat(bookName)) {
                // For books that are not in text format, only the one or two full-width spaces in
                // front of a line break are dropped.
                text = text.replaceAll("　　\n", "\n").replaceAll("　\n", "\n");
            } else {
                // The title is quoted so it can serve as a literal regex pattern below, and
                // spaces are dropped to match the body, which loses its spaces next.
                String replace = Pattern.quote(title
                        .replaceAll(" ", "")
                        .replaceAll("　", ""));
                //处理过多回车符
                text = text.replaceAll("\r", "\n")
                        .replaceAll("\t", "")
                        .replaceAll("　　 　　    ", "\n")
                        .replaceAll(" ", "")
                        .replaceAll("　", "")
                        .replaceAll("\n\n\n", "\n")
                        .replaceAll("\n\n", "\n");

                // Every line break now starts an indented paragraph.
                text = text.replaceAll("\n", "\n　　");
                // This removes the indent that an empty line left behind, and the extra break with
                // it.
                text = text.replaceAll("\n　　\n　　", "\n　　");
                // Drops the title line, since the quoted title plus the break and indent that
                // follow it are replaced by nothing.
                text = text.replaceAll(replace + "\n　　", "");
                if (!text.startsWith("　　") && !text.startsWith("\n　　")) {
                    text = "　　" + text;
                }
                if (text.endsWith("　　")) {
                    text = text.substring(0, text.length() - 2);
                }
                if (text.endsWith("\n　　")) {
                    text = text.substring(0, text.length() - 3);
                }
            }
        }
        // Stored even when nothing was changed, so paginate always reads the text from here.
        processedText = text;
    }

    /**
     * 为单个 LineChunk 计算每个字符的坐标（offsets）和宽度（charWidths）。
     * <p>
     * justified 为 true 时把剩余行宽平均分到字符间距中。
     * 同时记录行内句末标点的位置，填充 marks。
     */
    private void layoutLine(LineChunk line, float[] cacheWidths, float lineWidth,
                            int lineStartChar, boolean justified, float top) {
        // Fills the parallel arrays for one line; cacheWidths is indexed by absolute text
        // position, so lineStartChar + i is used to find character i.
        try {
            if (line.text == null || line.text.length() <= 0) {
                line.offsets = new float[]{};
                line.charWidths = new float[]{};
                return;
            }
            float spacing = 0;
            int textLength = line.text.length();
            // Offsets are interleaved: offsets[2i] is the x and offsets[2i+1] the y of
            // character i.
            line.offsets = new float[textLength * 2];
            line.charWidths = new float[textLength];
            // The unused width is shared across the gaps between characters; for example, maxWidth
            // 300, lineWidth 288 and 5 characters give 12 / 4 = 3 extra units per gap.
            if (justified) {
                if (textLength > 0) {
                    spacing = (maxWidth - lineWidth) / (textLength - 1);
                }
            }
            // 填充 offsets 与检测句末标点位置
            for (int i = 0; i < textLength; i++) {
                char ch = line.text.charAt(i);
                if (isSentenceEnd(ch)) {
                    line.hasMarks = true;
                    if (line.marks == null)
                        line.marks = new LinkedHashSet<>();
                    // When a closing mark directly follows, the mark moves to that closing mark
                    // and leaves the sentence end; for end." the mark goes on the quote, not the
                    // period. The LinkedHashSet keeps the order and drops duplicates.
                    int nextCharIndex = i + 1;
                    if (nextCharIndex < textLength && isClosingPunctuation(line.text.charAt(nextCharIndex))) {
                        line.marks.add(nextCharIndex);
                        line.marks.remove(i);
                    } else {
                        line.marks.add(i);
                    }
                }
                line.charWidths[i] = cacheWidths[lineStartChar + i];
                if (i == 0) {
                    // The first x is the left padding, and each later x adds the previous
                    // character's width plus the spacing; with padding 10, widths 20 and spacing
                    // 3, the second character sits at 33.
                    line.offsets[0] = ReadSettings2.getInstance().getPaddingLeft();
                } else {
                    line.offsets[i * 2] = line.offsets[i * 2 - 2] + cacheWidths[i - 1 + lineStartChar] + spacing;
                }
                // Every character on a line gets the same y: both top-padding values plus the
                // running page height, minus the descent.
                line.offsets[i * 2 + 1] = ReadSettings2.getInstance().paddingTop() + lineGap() - textHeight() + top + ReadSettings2.getInstance().getPaddingTop();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void setRenderer(PageRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Appends lines to the given list and decides page breaks from the accumulated height; justify
     * picks the measuring call, whether the text is preprocessed, and whether the final line is
     * marked or cut.
     */
    public void paginate(List<LineChunk> lines, String text, String bookName, boolean justify) {
        preprocessText(text, bookName, justify);
        text = processedText;
        if (text == null) text = "";
        int textLength = text.length();
        float[] cacheWidths = new float[textLength];
        float height = 0;
        // In justify mode the height starts at startOffset. Otherwise it continues after the
        // heights of the lines already in the list, or stays 0 if the list is empty.
        if (justify) {
            measureWidths(text, cacheWidths);
            height = startOffset;
        } else {
            measureWidthsSpaced(text, cacheWidths);
            if (lines.size() > 0) {
                float _height = 0;
                for (LineChunk line : lines) {
                    _height = _height + line.height;
                }
                height = startOffset + _height;
            }
        }
        try {
            float lineWidth = 0;
            LineChunk line = null;
            int lineStartChar = 0;
            for (int pointerIndex = 0; pointerIndex < textLength; pointerIndex++) {
                //计算出所有字的长度之和，保存到 lineWidth 中。
                if (line == null) {
                    // A LineChunk is created lazily and dropped only after it is added, so an
                    // empty line between two breaks reuses the same object.
                    line = new LineChunk();
                }
                char c = text.charAt(pointerIndex);
                // A newline closes the current line; the newline itself is left out of the text,
                // so endIndex stops one character before it.
                if (c == '\n') {
                    line.startIndex = lineStartChar;
                    line.endIndex = pointerIndex - 1;
                    line.text = text.substring(lineStartChar, pointerIndex);
                    if (line.text.length() > 0) {
                        line.justified = justify;
                        line.lineIndex = lines.size();
                        line.height = startOffset + extraWidth();
                        if (line.text.startsWith("　　")) {
                            line.indented = true;
                        }
                        //跳过行高，判断是否超出最大页面高度
                        double bottom = height + line.height - textHeight() - 0.3 * lineGap();
                        if (bottom > maxHeight && bottom - extraWidth() <= maxHeight) {
                            line.height = startOffset;
                        }
                        line.lastCharWidth = pointerIndex >= 1 ? cacheWidths[pointerIndex - 1] : cacheWidths[pointerIndex];
                        // Lines that end at a newline are laid out without spreading, so no extra
                        // spacing is added.
                        layoutLine(line, cacheWidths, lineWidth, lineStartChar, false, height);
                        height += line.height;
                        lines.add(line);
                        //换行后高度还是超了
                        if (height - textHeight() - 0.3 * lineGap() > maxHeight) {
                            line.text = line.text.substring(0, line.text.length() - 1) + "…";
                            addChapter(lines);
                            lines = new ArrayList<>();
                            height = 0;
                        }
                        line = null;
                    }
                    lineStartChar = pointerIndex + 1;
                    lineWidth = 0;
                    continue;
                }
                lineWidth += cacheWidths[pointerIndex];
                // The screen padding is counted against the width, so a line closes once its
                // measured width plus the padding reaches maxWidth.
                if (lineWidth + ReadSettings2.getInstance().getScreenPadding() >= maxWidth) {
                    int nextIndex = pointerIndex + 1;
                    // 下一个字符是换行时交给换行处理
                    if (nextIndex < textLength && text.charAt(nextIndex) == '\n') {
                        // The width is allowed to run past the limit for one character, and the
                        // newline that follows then closes the line.
                        continue;
                    }
                    line.startIndex = lineStartChar;
                    // 下一个字符不能出现在行首时，把末尾的字符挪到下一行
                    if (nextIndex < textLength && !canStartLine(text.charAt(nextIndex))) {
                        int backOffset;
                        if (canStartLine(text.charAt(pointerIndex))) {
                            backOffset = pointerIndex - 1;
                            if (backOffset >= 0) {
                                lineWidth -= cacheWidths[pointerIndex];
                                pointerIndex = backOffset;
                            }
                        } else {
                            backOffset = pointerIndex - 2;
                            if (backOffset >= 0) {
                                lineWidth -= (cacheWidths[pointerIndex] + cacheWidths[pointerIndex - 1]);
                                pointerIndex = backOffset;
                            }
                        }
                    }
                    line.text = text.substring(lineStartChar, pointerIndex + 1);
                    line.endIndex = pointerIndex;
                    if (line.text.length() > 0) {
                        line.justified = justify;
                        line.height = startOffset;
                        line.lineIndex = lines.size();
                        line.lastCharWidth = cacheWidths[pointerIndex];
                        if (line.text.startsWith("　　")) {
                            line.indented = true;
                        }
                        // Lines broken by width are spread to the full maxWidth using the width
                        // that is left.
                        layoutLine(line, cacheWidths, lineWidth, lineStartChar, true, height);
                        height += line.height;
                        lines.add(line);
                        if (height - textHeight() - 0.3 * lineGap() > maxHeight) {
                            line.text = line.text.substring(0, line.text.length() - 1) + "…";
                            addChapter(lines);
                            lines = new ArrayList<>();
                            height = 0;
                        }
                        line = null;
                    }
                    lineStartChar = pointerIndex + 1;
                    lineWidth = 0;
                } else if (pointerIndex >= textLength - 1) {
                    line.startIndex = lineStartChar;
                    line.endIndex = textLength - 1;
                    line.text = text.substring(lineStartChar);
                    Logger.debug(LOG_CONFIG, "paginate3333333----->" + line.text.length() + "-->" + line.text);
                    if (line.text.length() > 0) {
                        line.justified = justify;
                        line.height = startOffset;
                        line.lineIndex = lines.size();
                        line.lastCharWidth = cacheWidths[pointerIndex];
                        layoutLine(line, cacheWidths, lineWidth, lineStartChar, false, height);
                        lines.add(line);
                        // Outside justify mode the final line's last character is swapped for an
                        // ellipsis.
                        if (!justify) {
                            line.text = line.text.substring(0, line.text.length() - 1) + "…";
                        }
                    }
                }
            }
            // In justify mode the first line's height is doubled and the last line is flagged, so
            // callers can tell where the block ends.
            if (justify && lines.size() > 0) {
                lines.get(0).height = startOffset + startOffset;
                lines.get(lines.size() - 1).isLastLine = true;
            }
            //处理剩余的行
            if (!justify && lines.size() > 0) {
                addChapter(lines);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Each setter returns this for chaining and only stores the value; none of them recomputes
     * lines that have already been built.
     */
    @NonNull
    public TextPaginator2 setTitle(String title) {
        this.title = title;
        return this;
    }

    @NonNull
    public TextPaginator2 setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    @NonNull
    public TextPaginator2 setStartOffset(float startOffset) {
        this.startOffset = startOffset;
        return this;
    }

    @NonNull
    public TextPaginator2 setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }
}
