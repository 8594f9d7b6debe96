/*
 * Builds the ordered list of TextLine rows for one chapter, and keeps a running total of their
 * margin heights and the paragraph comment data matched to each paragraph. The constructor runs
 * paginate at once, and paginate can run again later: it clears the rows and rebuilds them from
 * the chapter text. If the reader's load state rules out text, it emits a single status row
 * instead. Local books take their text from the book loader, and other books from a stored chapter
 * file that is then decrypted. On the first build that reaches the text, it also asks the web
 * service for comment counts, and the callback caches paragraph data that a later paginate reads.
 */
package com.nornenix.bookread.view.updown;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.ChapterEndInfo;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentApi;
import com.nornenix.UserSession;
import com.nornenix.ChapterCipher;
import com.nornenix.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The row list is cleared and refilled in place, so row indexes obtained before another paginate
 * no longer refer to the same rows.
 */
public class ChapterPaginator {

    private ReadPagePresenter reader;
    private CatalogItem cursor;
    /**
     * Rows in display order; each row's indent field is set to its own position in this list when
     * it is added.
     */
    private ArrayList<TextLine> lines;
    /**
     * Used only for its intrinsic width in exceedsLineWidth; loaded lazily and set back to null at
     * the end of each full paginate, so the next run loads it again.
     */
    private BitmapDrawable commentIcon;
    /**
     * Set true by paginate when the remote path yields no text and no rows, false whenever rows
     * are built; the comment callback also sets it.
     */
    public boolean contentEmpty;

    /**
     * Comment data per paragraph, looked up by PID against the paragraph number each row stores in
     * its fontSize field; replaced from the local cache when paginate finds one.
     */
    private List<Entity.Paragraph> paragraphs;
    private int commentTotal;
    /**
     * Sum of marginHeight over the rows added, not counting the filler row, whose height is
     * derived from this sum.
     */
    private int totalHeight;
    /**
     * Makes loadComments run only once per instance, on the first paginate that gets as far as the
     * chapter text.
     */
    private boolean firstLoad = true;
    /**
     * Characters that may not start a row: when a wrap would put one first, the character before
     * it moves down with it.
     */
    private List<Character> closingPunctuation = Arrays.asList('、', '，', '。', '.', '；', ';', '：', ':', '？', '?', '！', '!', '）', ')', '”', '"', '-', '】', ']', '}', '’');
    /**
     * Characters that may not end a row: when one sits just before the wrap point, it moves to the
     * new row.
     */
    private List<Character> openingPunctuation = Arrays.asList('(', '（', '“', '"', '【', '[', '{', '‘');

    /**
     * Static accessors that let the anonymous callback in loadComments reach this instance's
     * fields.
     */
    static ReadPagePresenter readerOf(ChapterPaginator paginator) {
        return paginator.reader;
    }

    static CatalogItem cursorOf(ChapterPaginator paginator) {
        return paginator.cursor;
    }

    /**
     * The lists are created before paginate runs because paginate fills them; any failure inside
     * it is caught and printed, leaving whatever rows were already built.
     */
    public ChapterPaginator(ReadPagePresenter reader, CatalogItem cursor) {
        this.lines = new ArrayList<>();
        this.reader = reader;
        this.cursor = cursor;
        this.paragraphs = new ArrayList<>();
        this.paginate();
    }

    public int getCommentTotal() {
        return commentTotal;
    }

    /**
     * Scans from the last row backwards and returns the first row whose start offset is at or
     * before the given offset. For example, with rows starting at 0, 12 and 40, offset 20 returns
     * 1. An empty list returns 0.
     */
    public int lineIndexAt(float offset) {
        if (lines != null && lines.isEmpty() == false) {
            for (int i = lines.size() - 1; i >= 0; i--) {
                TextLine line = lines.get(i);
                if (line.getParagraphIndex() <= offset) {
                    return i;
                }
            }
        }

        return 0;
    }

    public List<Entity.Paragraph> getParagraphs() {
        return paragraphs;
    }

    /**
     * Also writes the count to the catalogue item, because paginate reloads commentTotal from it
     * on each text build.
     */
    public void setCommentTotal(int commentTotal) {
        this.commentTotal = commentTotal;
        if (cursor != null) {
            this.cursor.setCommentTotal(commentTotal);
        }
    }

    public void setParagraphs(List<Entity.Paragraph> paragraphs) {
        this.paragraphs = paragraphs;
    }

    public void addParagraph(Entity.Paragraph paragraph) {
        this.paragraphs.add(paragraph);
    }

    public CatalogItem getCursor() {
        return cursor;
    }

    /**
     * An index past the end is clamped to the last row; null comes back only when the list is
     * empty or the index is negative.
     */
    public TextLine getLine(int index) {
        if (index >= getLineCount()) {
            index = getLineCount() - 1;
        }
        return index < 0 ? null : lines.get(index);
    }

    public int getLineCount() {
        return lines.size();
    }

    /**
     * Returns early with one status row for the listed load states. Otherwise it adds title rows,
     * a kind 5 row, the body rows, the trailing rows and a filler row when needed, and each added
     * row's marginHeight goes into totalHeight.
     */
    public void paginate() {
        lines.clear();
        totalHeight = 0;
        try {
            String text = null;
            if (DisplayUtil.isLocal(this.reader.getBookInfo())) {
                text = this.reader.getBookLoader().getChapterText(cursor);
                // A local chapter with no text still gets rows, with a fixed failure message as
                // its text.
                if (text == null || text.length() <= 0) {
                    text = "内容加载失败";
                }
            } else {
                int errorCode;
                // For the chapter the page state stands on, the page state's error code wins and
                // is stored on the cursor. Otherwise the code stored earlier on the cursor is used.
                if (cursor.getIndex() == this.reader.getPageState().getChapterIndex()) {
                    errorCode = this.reader.getPageState().getState();
                    cursor.setLoadState(errorCode);
                } else {
                    errorCode = cursor.getLoadState();
                }
                // Each of these load states replaces the chapter with a single status row of its
                // own kind and returns; contentEmpty stays false because a row exists.
                if (errorCode == -14) {
                    contentEmpty = false;
                    TextLine line;
                    line = new TextLine(cursor, 10);
                    lines.add(line);
                    totalHeight += line.marginHeight;
                    return;
                } else if (errorCode == -4 || errorCode == -10) {
                    contentEmpty = false;
                    TextLine line;
                    // When the page state points past the first chapter and the user lacks
                    // permission or must buy, the cursor takes that chapter index before the row
                    // is built.
                    if (this.reader.getPageState().getChapterIndex() > 0 && (this.reader.isNoPermission() || this.reader.isNeedBuy())) {
                        cursor.setChapterIndex(this.reader.getPageState().getChapterIndex());
                    }
                    line = new TextLine(cursor, 7);
                    line.setUser(this.reader.getPageState().getUserInfo());
                    line.setExtra(this.reader.getPageState().getAllBookFreeTip());
                    ChapterEndInfo chapterEnd = this.reader.getCurrentChapterEnd();
                    // An enabled, non-empty chapter-end description becomes the row's title, and a
                    // mode other than 0 turns justification on.
                    if (chapterEnd != null && chapterEnd.isEnabled() && chapterEnd.description != null && chapterEnd.description.length() > 0) {
                        line.setTitle(chapterEnd.description);
                        line.setJustified(chapterEnd.mode != 0);
                    }
                    lines.add(line);
                    totalHeight += line.marginHeight;
                    return;
                } else if (errorCode == -7 || errorCode == -6 || errorCode == -1) {
                    contentEmpty = false;
                    TextLine line;
                    line = new TextLine(cursor, 8);
                    lines.add(line);
                    totalHeight += line.marginHeight;
                    return;
                } else if (FileUtils.exists(DisplayUtil.getChapterPath(cursor.getBookId(), cursor.getId()))) {
                    Entity.Chapter chapter = AppGlobals.getDataManager().getChapter(cursor.getBookId(), cursor.getId());
                    if (chapter == null || chapter.Content == null) {
                        contentEmpty = false;
                        TextLine line;
                        line = new TextLine(cursor, 8);
                        lines.add(line);
                        totalHeight += line.marginHeight;
                        return;
                    }
                    text = ChapterCipher.decrypt(chapter.Title, chapter.BookId, chapter.Content, chapter.IsVip, true);
                }
            }
            // On the remote path, missing text adds no rows at all, so getLineCount then returns
            // 0.
            if (text == null || text.length() == 0) {
                contentEmpty = true;
                return;
            }
            contentEmpty = false;
            // The word count is the raw character count, spaces and line breaks included.
            final int cursorLength = text.length();
            cursor.setWordCount(cursorLength);
            // The chapter's comment count starts from the catalogue's stored count.
            this.commentTotal = this.cursor.getCommentTotal();
            String json = ParagraphCommentApi.getCachedParagraphs(cursor.getBookId(), cursor.getId());
            if (!TextUtils.isEmpty(json)) {
                try {
                    this.paragraphs = new Gson().fromJson(json, new TypeToken<List<Entity.Paragraph>>() {
                    }.getType());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            if (this.firstLoad) {
                // 刷新章节评论数据，包括段落评论
                loadComments();
                this.firstLoad = false;
            }
            // Title rows carry paragraph number 0 in fontSize and are right-aligned; only the
            // first title row is marked isLast.
            TextLine line = new TextLine(cursor, 2);
            line.indent = lines.size();
            line.isRightAligned = true;
            line.isLast = true;
            line.fontSize = 0;
            lines.add(line);

            totalHeight += line.marginHeight;

            String title = cursor.getName();
            for (int i = 0; i < title.length(); i++) {
                char ch = title.charAt(i);
                // appendChar returns false when the row is full, and the rejected character then
                // opens a new title row.
                if (!line.appendChar(ch)) {
                    line = new TextLine(cursor, 2);
                    line.appendChar(ch);
                    line.indent = lines.size();
                    line.isRightAligned = true;
                    line.isLast = false;
                    line.fontSize = 0;
                    lines.add(line);

                    totalHeight += line.marginHeight;
                }
            }

            if (lines == null || lines.isEmpty()) {

            } else {
                int titleLineIndex = lines.size() - 1;
                TextLine titleLine = lines.get(titleLineIndex);
                Entity.Paragraph paragraph = findParagraph(titleLine.fontSize);
                titleLine.paragraph = paragraph;
                // The comment icon goes after the title's last row. If that row's last segment end
                // plus the icon and right padding passes the page width, the segment's character
                // moves to a new row, which then carries the icon and the paragraph.
                if (canBreakAfter(titleLine) && (titleLine.getSegmentCount() >= 1) &&  exceedsLineWidth(titleLine.getSegment(titleLine.getSegmentCount() -1).end)) {
                    PageRange last1Seg = titleLine.popLastSegment();
                    TextLine nextTitle = new TextLine(cursor, 2);
                    if (last1Seg != null) {
                        nextTitle.appendChar(last1Seg.text.charAt(0));
                    }
                    nextTitle.setParagraphIndex(titleLine.getParagraphIndex() + titleLine.getSegmentCount());
                    nextTitle.indent = lines.size();
                    nextTitle.fontSize = titleLine.fontSize;
                    nextTitle.isRightAligned = true;
                    line.isLast = false;
                    nextTitle.showComments = true;
                    nextTitle.paragraph = titleLine.paragraph;
                    lines.add(nextTitle);
                    totalHeight += nextTitle.marginHeight;
                } else {
                    titleLine.showComments = true;
                }
            }

            line = new TextLine(cursor, 5);
            line.indent = lines.size();
            lines.add(line);
            totalHeight += line.marginHeight;

            // Numbers body paragraphs from 1 as each one's first visible character arrives; the
            // number goes into fontSize and is matched against Paragraph.PID.
            int count = 0;
            // highlighted marks a prepared paragraph row that is not yet in the list. Two
            // ideographic spaces indent it, and it is added only when a visible character follows,
            // so runs of blank lines add no rows.
            line = new TextLine(cursor, 3);
            line.setParagraphIndex(0);
            line.appendChar('\u3000');
            line.appendChar('\u3000');
            line.highlighted = true;
            for (int i = 0; i < cursorLength; i++) {
                char ch = text.charAt(i);
                // Line feed, carriage return and tab end a paragraph. The finished paragraph gets
                // its comment data and icon placement, and a new pending row starts at this
                // offset. A row that is still pending ignores the break.
                if (ch == 10 || ch == 13 || ch == 9) {
                    if (!line.highlighted) {
                        line.paragraph = findParagraph(line.fontSize);
                        if (canBreakAfter(line) && (line.getSegmentCount() >= 1) && exceedsLineWidth(line.getSegment(line.getSegmentCount() -1).end)) {
                            addLine(line);
                        } else {
                            line.showComments = true;
                        }
                        line = new TextLine(cursor, 3);
                        line.setParagraphIndex(i);
                        line.appendChar('\u3000');
                        line.appendChar('\u3000');
                        line.highlighted = true;
                    }
                } else if (ch != 32 && ch != 12288) {
                    if (line.highlighted) {
                        line.indent = lines.size();
                        line.fontSize = ++count;
                        lines.add(line);
                        line.highlighted = false;

                        totalHeight += line.marginHeight;
                    }
                    PageRange last1Seg = null;
                    if (!line.appendChar(ch)) {
                        int paraIndex = i;
                        // Example: a full row ending in '(' followed by 'a' moves the '(' down so
                        // the new row reads "(a" from offset i-1; likewise, a ',' that does not
                        // fit takes the previous character with it.
                        if (openingPunctuation.contains(text.charAt(i - 1)) || closingPunctuation.contains(ch)) {
                            // the carried-over character starts the new line one position earlier
                            paraIndex = i - 1;
                            last1Seg = line.popLastSegment();
                        }
                        // Wrapped rows are kind 0 and keep the current paragraph number.
                        line = new TextLine(cursor, 0);
                        if (last1Seg != null) {
                            line.appendChar(last1Seg.text.charAt(0));
                        }
                        line.setParagraphIndex(paraIndex);
                        line.appendChar(ch);
                        line.indent = lines.size();
                        line.fontSize = count;
                        lines.add(line);

                        totalHeight += line.marginHeight;
                    }
                }
            }

            if (this.lines == null || this.lines.isEmpty()) {

            } else {
                // The final paragraph has no trailing line break, so it is closed here with the
                // same icon check; a row already showing the icon keeps it.
                int cursorLineIndex = this.lines.size() - 1;
                TextLine cursorLine = this.lines.get(cursorLineIndex);
                cursorLine.paragraph = this.findParagraph(cursorLine.fontSize);
                if (!cursorLine.showComments && canBreakAfter(cursorLine) && (cursorLine.getSegmentCount() >= 1) && exceedsLineWidth(cursorLine.getSegment(cursorLine.getSegmentCount() -1).end)) {
                    addLine(cursorLine);
                } else {
                    cursorLine.showComments = true;
                }
            }

            // Trailing rows start at text length plus one, past every character offset, so
            // lineIndexAt maps any offset inside the text to a text row.
            if (this.reader.canPageTurn()) {
                line = new TextLine(cursor, 11);
                line.indent = lines.size();
                line.setParagraphIndex(cursorLength + 1);
                lines.add(line);

                totalHeight += line.marginHeight;
            }
            // Chapter-end info for this chapter's id; the same enabled and non-empty test as the
            // status path decides whether a kind 6 row is added.
            ChapterEndInfo chapterEnd = this.reader.getChapterEndInfo(cursor.getId());
            if (chapterEnd != null && chapterEnd.isEnabled() && chapterEnd.description != null && chapterEnd.description.length() > 0) {
                line = new TextLine(cursor, 6);
                line.indent = lines.size();
                line.setParagraphIndex(cursorLength + 1);
                line.setTitle(chapterEnd.description);
                line.setJustified(chapterEnd.mode != 0);
                lines.add(line);

                totalHeight += line.marginHeight;
            }

            line = new TextLine(cursor, 4);
            line.indent = lines.size();
            line.setParagraphIndex(cursorLength + 1);
            lines.add(line);

            totalHeight += line.marginHeight;

            // Pads a short chapter to a full page: with page height 1920 and a row total of 1500,
            // the filler row is 420 tall. The filler's height is not added to totalHeight.
            if (totalHeight < PageLayout.getInstance().pageHeight) {
                line = new TextLine(cursor, 9);
                line.indent = lines.size();
                line.setParagraphIndex(cursorLength + 1);
                line.marginHeight = PageLayout.getInstance().pageHeight - totalHeight;
                lines.add(line);
            }

            commentIcon = null;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Fires one asynchronous request for the chapter's paragraph comments; nothing here waits for
     * it.
     */
    private void loadComments() {
        if (this.cursor == null || this.reader == null) {
            return;
        }

        ChapterPaginator paginator = this;
        WebWrapper.getChapterParagraphs(new WebWrapper.GetChapterParagraphsReq(UserSession.getUserId(), cursor.getId(), null, "0"), new WebWrapper.GetChapterParagraphsCb() {

            @Override
            public void onGetChapterParagraphs(int resultCode, WebWrapper.GetChapterParagraphsRsp result) {
                // The response is dropped once the activity behind the reader's context is
                // finishing.
                if (((Activity) readerOf(paginator).getContext()).isFinishing()) {
                    return;
                } else if (resultCode != 0 || result == null || result.Attachments != 0) {

                } else {
                    // The new total goes to this paginator, the catalogue item and the data
                    // manager's store.
                    paginator.setCommentTotal(result.ChapterCommentTotal);
                    AppGlobals.getDataManager().saveCommentTotal(cursorOf(paginator).getBookId(), cursorOf(paginator).getId(), result.ChapterCommentTotal);
                    // Non-empty paragraph data replaces the cache, and otherwise an existing cache
                    // is cleared. Rows are not rebuilt here, so paginate only picks the data up on
                    // its next run.
                    if (result.Paragraphs != null && result.Paragraphs.isEmpty() == false) {
                        ParagraphCommentApi.saveCache(cursorOf(paginator).getBookId(), cursorOf(paginator).getId(), new Gson().toJson(result.Paragraphs));
                        paginator.contentEmpty = true;
                    } else if (ParagraphCommentApi.hasCache(cursorOf(paginator).getBookId(), cursorOf(paginator).getId())) {
                        ParagraphCommentApi.saveCache(cursorOf(paginator).getBookId(), cursorOf(paginator).getId(), null);
                        paginator.contentEmpty = true;
                    }
                }
            }
        });
    }

    /**
     * Moves a row's tail down so the comment icon has room. Normally the last two segments move,
     * three when the second-to-last starts with listed punctuation, and one when only one exists.
     * For example, segments A B C D E with D a comma leave "AB" and create "CDE", starting at the
     * row start plus 2.
     */
    private void addLine(TextLine line) {
        PageRange last1Seg = null;
        PageRange last2Seg = null;
        PageRange last3Seg = null;
        if (line.getSegmentCount() >= 3 && (openingPunctuation.contains(line.getSegment(line.getSegmentCount() -2).text.charAt(0)) || closingPunctuation.contains(line.getSegment(line.getSegmentCount() -2).text.charAt(0)))) {
            last1Seg = line.popLastSegment();
            last2Seg = line.popLastSegment();
            last3Seg = line.popLastSegment();
        } else if (line.getSegmentCount() < 2) {
            if (line.getSegmentCount() >= 1) {
                last1Seg = line.popLastSegment();
            }
        } else {
            last1Seg = line.popLastSegment();
            last2Seg = line.popLastSegment();
        }
        int paragraphIndex = line.getParagraphIndex() + line.getSegmentCount();
        TextLine nextLine = new TextLine(cursor, 0);
        // Segments were popped from the end, so appending third, second, then last keeps reading
        // order.
        if (last3Seg != null) {
            nextLine.appendChar(last3Seg.text.charAt(0));
        }
        if (last2Seg != null) {
            nextLine.appendChar(last2Seg.text.charAt(0));
        }
        if (last1Seg != null) {
            nextLine.appendChar(last1Seg.text.charAt(0));
        }
        nextLine.setParagraphIndex(paragraphIndex);
        nextLine.indent = lines.size();
        nextLine.fontSize = line.fontSize;
        nextLine.showComments = true;
        nextLine.paragraph = line.paragraph;
        // Only the new row keeps the paragraph and the icon flag, so the comment data appears
        // once, on the paragraph's last row.
        line.paragraph = null;
        lines.add(nextLine);

        totalHeight += nextLine.marginHeight;
    }

    /**
     * Returns the first paragraph whose PID equals the given number, or null when none matches or
     * the list is null or empty.
     */
    private Entity.Paragraph findParagraph(int pid) {
        Entity.Paragraph result = null;
        if (this.paragraphs != null && this.paragraphs.isEmpty() == false) {
            for (Entity.Paragraph paragraph : this.paragraphs) {
                if (pid == paragraph.PID) {
                    result = paragraph;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Always true, so every icon placement check depends on width alone.
     */
    private boolean canBreakAfter(TextLine line) {
        return true;
    }

    /**
     * Adds the icon's intrinsic width and the right page padding to the segment end. For example,
     * with an end of 1000, an icon of 40, padding of 30 and a page width of 1080, the sum is 1070,
     * so the icon fits.
     */
    private boolean exceedsLineWidth(int desiredWidth) {
        if (this.commentIcon == null) {
            this.commentIcon = (BitmapDrawable) AppGlobals.getApplication().getResources().getDrawable(R.drawable.paragraph_comment_gray);
        }
        desiredWidth += this.commentIcon.getIntrinsicWidth() + ReadSettings2.getInstance().getPagePaddingRight();
        if (desiredWidth > PageLayout.getInstance().pageWidth) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only swaps the chapter item; the rows still belong to the previous one until paginate runs
     * again.
     */
    public void setCursor(CatalogItem cursor) {
        this.cursor = cursor;
    }
}
