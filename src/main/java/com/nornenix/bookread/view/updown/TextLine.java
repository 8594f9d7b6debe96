/*
 * Builds and draws one row of a book page. Characters come in through appendChar, which gathers
 * runs of Latin letters into word segments, makes every other character its own segment and tracks
 * the running width. When the next character would overflow the row, the pending word is flushed
 * and layoutSegments spreads the leftover width across the gaps, justifying the row. setLayoutType
 * picks the row kind, which fixes its height, baseline and paint. drawLine then renders text
 * segments, a rule line or nothing, and can add a paragraph-comment icon with a count after the
 * last segment. Sizes and paints come from the PageLayout singleton, so it must be set up before
 * any row is built.
 */
package com.nornenix.bookread.view.updown;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.SerializableRect;
import com.nornenix.bookread.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class TextLine {

    /**
     * Starts as PageLayout's text paint, and setLayoutType(2) swaps it for the bold paint. These
     * paint objects are referenced, not copied, so settings changed through this field reach every
     * other row that uses them.
     */
    private Paint paint;
    /**
     * Laid-out pieces of the row in left-to-right order. Each PageRange keeps its measured width
     * in start and its x position in end, and drawLine draws its text at that x.
     */
    private List<PageRange> segments;
    /**
     * Latin letters of the word being fed in. They become a single segment only when a non-Latin
     * character arrives or the row overflows.
     */
    private StringBuilder lineBuffer;

    /**
     * Running x extent of the row in pixels, including the spacing before words and Chinese
     * characters. layoutSegments sets it to the full lineWidth once the row is justified.
     */
    public int currentWidth;

    public int lineIndex;
    public int pageIndex;
    private int paragraphIndex;
    private String title;
    /**
     * Available row width, taken from PageLayout's pageWidth at construction.
     */
    private int lineWidth;
    /**
     * Height the row takes, chosen per layout type in setLayoutType.
     */
    public int marginHeight;
    /**
     * Vertical offset that draw adds to baselineY; getStartX returns the same sum.
     */
    private int leftPadding;

    public Entity.Paragraph paragraph;
    public boolean isSelf;
    public boolean isRightAligned;
    public boolean highlighted;

    public boolean showComments;
    /**
     * Rectangle of the comment icon, rewritten by drawLine each time an icon is painted.
     */
    public SerializableRect commentBounds;
    private boolean justified;
    public int indent;
    public int fontSize;
    public boolean isLast;

    /**
     * Baseline within the row, set by setLayoutType to 5dp above marginHeight.
     */
    public int baselineY;

    // Type of row for special layout handling
    public int layoutType;

    private String extra;
    private com.nornenix.bookread.CatalogItem pageInfo;

    private Entity.UserInfo user;

    /**
     * The row starts as type 0 and is then switched, so setLayoutType runs on a row that already
     * has the text paint and the page width.
     */
    public TextLine(com.nornenix.bookread.CatalogItem info, int type) {
        paint = PageLayout.getInstance().textPaint;
        segments = new ArrayList<>();
        lineBuffer = new StringBuilder();
        pageInfo = info;
        layoutType = 0;
        lineWidth = PageLayout.getInstance().pageWidth;

        setLayoutType(type);
    }

    /**
     * Adds a character to the line
     * @param ch Character
     * @return Returns true if the character fits on the line, false otherwise
     */
    public boolean appendChar(char ch) {

        // Latin letters are collected into words; any other character becomes a segment on its
        // own.
        boolean isLatin = isLatinLetter(ch);

        // width of character
        int charWidth = getTextOffset();
        // width of line spacing
        int lineSpacing = 0;

        boolean isChinese = isChineseChar(ch);

        // Spacing goes before each Chinese character and before the first letter of a Latin word;
        // other characters get none.
        if(isChinese)
        {
            lineSpacing = PageLayout.getInstance().lineSpacing;
        }
        else
        {
            charWidth = (int) paint.measureText(String.valueOf(ch));
            if(isLatin)
            {
                if(lineBuffer.length() == 0)
                {
                    // Spacing goes before the first letter of a word
                    lineSpacing = PageLayout.getInstance().lineSpacing;
                }
            }
        }

        // The line overflows its width, so we cannot add a character
        if(currentWidth + lineSpacing + charWidth > lineWidth)
        {
            // On overflow the pending word stays on this row as a segment with only its width set,
            // because layoutSegments assigns every x position next. The rejected character is not
            // added. E.g. lineWidth 300, currentWidth 290 and a 16px character give 306 > 300, so
            // false is returned.
            if(lineBuffer.length() > 0)
            {
                PageRange sg = new PageRange();
                sg.text = lineBuffer.toString();
                sg.start = (int) paint.measureText(lineBuffer.toString());
                segments.add(sg);
                lineBuffer.setLength(0);
            }

            layoutSegments();

            return false;
        }

        if(!isLatin) {

            // Output the word that is in the buffer
            if(lineBuffer.length() > 0)
            {
                // The flushed word's x is where it began: currentWidth already includes the word's
                // width, so subtracting it gives the start. E.g. currentWidth 120 with a 40px word
                // gives x 80.
                PageRange sg = new PageRange();
                sg.text = lineBuffer.toString();
                sg.start = (int) paint.measureText(lineBuffer.toString());
                lineBuffer.setLength(0);
                sg.end = 0 + currentWidth - sg.start;

                // Если это первый сегмент в строке, то ничего не двигаем
                if(segments.size() == 0)
                {
                    // The first segment of a row sits at x 0, and the spacing before it is not
                    // added to currentWidth.
                    lineSpacing = 0;
                    sg.end = 0;
                }

                segments.add(sg);

            }

            // The character goes right after its spacing; e.g. currentWidth 120 with lineSpacing 4
            // places it at x 124.
            PageRange sg = new PageRange();
            sg.end = 0 + currentWidth + lineSpacing;

            // Если это первый сегмент в строке, то ничего не двигаем
            if(segments.size() == 0)
            {
                lineSpacing = 0;
                sg.end = 0;
            }

            sg.text = String.valueOf(ch);
            sg.start = charWidth;
            segments.add(sg);

        } else {
            // Add a letter to the word in buffer
            lineBuffer.append(ch);
        }

        // Latin letters add their width here one at a time, so a word's whole width is already in
        // currentWidth when the word is flushed.
        currentWidth += lineSpacing + charWidth;

        return true;

    }

    /**
     * Justifies the row. The gaps between segments (count minus one) share the width left after
     * all segment widths, and the first fillWidth % gaps gaps get one extra pixel. E.g. lineWidth
     * 100 and widths 20, 20, 21 leave 39 for two gaps, 19 each plus one extra pixel for the first
     * gap. The x positions are 0, 40 and 79, so the last segment ends at 100.
     */
    private void layoutSegments() {
        int minimalLineWidth = 0;
        int startOffs = 0;
        int numSegs = segments.size() - 1;
        int firstTextLineSegment = 0;

        for (PageRange segment : segments) {
            minimalLineWidth += segment.start;
        }

        // Type 3 rows treat the first two segments as an indent twice the first one's width. Those
        // two keep their positions, justification starts at the third segment's x, and such a row
        // needs at least three segments.
        if(layoutType == 3)
        {
            minimalLineWidth -= segments.get(0).start * 2;
            numSegs -= 2;
            startOffs = segments.get(2).end;
            firstTextLineSegment = 2;
        }

        // With no gap to widen (one segment, or three in a type 3 row), positions and currentWidth
        // are left as they are.
        if (numSegs == 0)
            return;

        int fillWidth = lineWidth - startOffs - minimalLineWidth;

        int offset = startOffs;
        int perSpace = fillWidth / numSegs;
        int spacesModulo = fillWidth % numSegs;

        for (int i = firstTextLineSegment; i < segments.size(); i++) {
            PageRange segment = segments.get(i);
            segment.end = offset;
            offset += segment.start;
            // Extra pixels are counted from the first justified segment, so type 3 indents never
            // receive one.
            if( i - firstTextLineSegment < spacesModulo )
                offset += perSpace + 1;
            else
                offset += perSpace;
        }

        currentWidth = lineWidth;
    }

    public PageRange getLastSegment() {
        return segments.get(segments.size() - 1);
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Baseline y of the row on the page: the row's own baseline plus the vertical offset draw
     * uses.
     */
    public int getStartX() {
        return baselineY + leftPadding;
    }

    public String getTitle() {
        return title;
    }

    // The number of comments on the line's paragraph, 0 for a line without one.
    public int getCommentCount() {
        return paragraph != null ? paragraph.Count : 0;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    /**
     * Width of the leading indent of type 3 rows, taken as twice the first segment's width; other
     * types have none.
     */
    public int getIndentWidth() {
        if(layoutType == 3)
            return segments.get(0).start * 2;

        return 0;
    }

    /**
     * Serves as the width of a Chinese character and as the text height above the baseline that
     * isOverflowing checks. For type 1 rows it is half the row height.
     */
    public int getTextOffset() {
        if(layoutType == 1)
            return marginHeight / 2;
        return (int) paint.getTextSize();
    }

    /**
     * Returns the X position of the first segment whose middle lies beyond the given X coordinate
     * @param x Horizontal coordinate
     * @return X position of the segment, or the line width if there is none
     */
    public int indexAtX(int x) {

        int firstTextLineSegment = 0;

        if(layoutType == 3)
        {
            firstTextLineSegment = 2;
        }

        // Type 3 rows skip their two indent segments. E.g. a segment at x 40 that is 20 wide has
        // its middle at 50, so an x below 50 that passed the earlier segments returns 40.
        for (int i = firstTextLineSegment; i < segments.size(); i++) {
            PageRange segment = segments.get(i);
            if (segment.end + segment.start / 2 > x)
                return segment.end;
        }

        return currentWidth;
    }

    /**
     * Takes segments whose x position lies in [minX, maxX); a segment is taken whole even if it
     * extends past maxX.
     */
    public String getTextBetween(int minX, int maxX) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < segments.size(); i++) {
            PageRange segment = segments.get(i);
            if (segment.end >= minX && segment.end < maxX)
                sb.append(segment.text);
        }
        return sb.toString();
    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < segments.size(); i++) {
            sb.append(segments.get(i).text);
        }
        return sb.toString();
    }

    public int getSegmentCount() {
        return segments.size();
    }

    public PageRange getSegment(int n) {
        return segments.get(n);
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setParagraphIndex(int paragraphIndex) {
        this.paragraphIndex = paragraphIndex;
    }

    public void setJustified(boolean justified) {
        this.justified = justified;
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    /**
     * ASCII letters only; digits, spaces and accented letters become separate segments.
     */
    private boolean isLatinLetter(char ch) {
        return ((ch >= 'A') && (ch <= 'Z')) || ((ch >= 'a') && (ch <= 'z'));
    }

    /**
     * Covers the main CJK unified ideograph block. Characters outside it, CJK punctuation
     * included, are measured like any other non-Latin character.
     */
    private boolean isChineseChar(char chr)
    {
        if(chr >= 0x4E00 && chr <= 0x9FBB)
            return true;
        return false;
    }

    /**
     * Types without a case keep the previous marginHeight; on a fresh row that is 0, giving a
     * baseline of -5dp.
     */
    public void setLayoutType(int type) {

        // Line height depends on the layout type
        switch(type) {
            case 0:
                marginHeight = PageLayout.getInstance().footerSpacing;
                break;
            case 1:
                marginHeight = PageLayout.getInstance().pageHeight + DisplayUtil.dp(10);
                break;
            case 2:
                // Bold rows measure and draw with the bold paint, and their height is its text
                // size plus 5dp.
                paint = PageLayout.getInstance().boldPaint;
                marginHeight = (int) paint.getTextSize() + DisplayUtil.dp(5);
                break;
            case 3:
                marginHeight = PageLayout.getInstance().paragraphSpacing;
                break;
            case 4:
                marginHeight = DisplayUtil.dp(105);
                break;
            case 5:
                marginHeight = DisplayUtil.dp(10);
                break;
            case 6:
                marginHeight = (int) (PageLayout.getInstance().paragraphSpacing * 1.5f);
                break;
            case 7:
                marginHeight = PageLayout.getInstance().pageHeight;
                break;
            case 8:
                marginHeight = PageLayout.getInstance().pageHeight;
                break;
            case 9:
                marginHeight = PageLayout.getInstance().pageHeight;
                break;
            case 10:
                marginHeight = PageLayout.getInstance().pageHeight;
                break;
            case 11:
                marginHeight = (int) (PageLayout.getInstance().paragraphSpacing * 1.8f);
                break;
        }

        layoutType = type;
        baselineY = marginHeight - DisplayUtil.dp(5);

    }

    /**
     * Draws the row shifted down by leftPadding; drawFromTop draws it at the top of the canvas.
     */
    public void draw(Canvas canvas) {
        drawLine(canvas, leftPadding);
    }

    public void drawFromTop(Canvas canvas) {
        drawLine(canvas, 0);
    }

    private void drawLine(Canvas canvas, int lineHeight) {

        switch(layoutType)
        {
            case 1:
            {

                // Type 1 rows paint nothing, since drawEmpty is empty.
                drawEmpty(canvas, lineHeight);

                break;
            }
            case 5: {

                // Type 5 rows are a 1dp horizontal rule across the row at the baseline. The stroke
                // width is set on the shared paint and stays set there.
                paint.setStrokeWidth(DisplayUtil.dp(1));
                canvas.drawLine(0, baselineY + lineHeight, lineWidth, baselineY + lineHeight, paint);

                break;
            }
            default:
            {
                // Each segment is drawn at its x position on the shifted baseline.
                for (int i = 0; i < segments.size(); i++) {
                    PageRange segment = segments.get(i);
                    canvas.drawText(segment.text, segment.end, lineHeight + baselineY, paint);
                }

                if(!ReadSettings2.getInstance().isParagraphCommentEnabled()) return;

                if(!showComments) return;

                // When isSelf is set, the brown icon is drawn with no count, ahead of the
                // paragraph checks below.
                if(isSelf)
                {
                    BitmapDrawable dcomment = (BitmapDrawable) AppGlobals.getApplication().getResources().getDrawable(R.drawable.paragraph_comment_brown);

                    SerializableRect brect = new SerializableRect();

                    // The icon's left edge is one icon width past the last segment's x, or 1.5
                    // widths on right-aligned rows, and its bottom rests on the baseline.
                    if(isRightAligned)
                        brect.left = (int) (segments.get(segments.size() - 1).end + dcomment.getIntrinsicWidth() * 1.5f);
                    else
                        brect.left = (segments.get(segments.size() - 1).end + dcomment.getIntrinsicWidth());

                    brect.right = brect.left + dcomment.getIntrinsicWidth();
                    brect.top = lineHeight + baselineY - dcomment.getIntrinsicHeight();
                    brect.bottom = brect.top + dcomment.getIntrinsicHeight();

                    commentBounds = brect;

                    dcomment.setBounds(new Rect(brect.left,
                            brect.top,
                            brect.right,
                            brect.bottom));


                    dcomment.draw(canvas);

                    return;
                }

                // Otherwise an icon is shown only when the paragraph has at least one comment and
                // there is a segment to place it after.
                if(paragraph == null) return;
                if(!(paragraph.Count > 0)) return;

                if(segments == null) return;
                if(segments.isEmpty()) return;

                BitmapDrawable dcomment = null;

                // Hot paragraphs use the hot icon, those for which hasSelf is true the brown icon,
                // and the rest a gray icon tinted to the text colour.
                if(paragraph.isHot())
                    dcomment = (BitmapDrawable) AppGlobals.getApplication().getResources().getDrawable(R.drawable.paragraph_comment_hot);
                else if(paragraph.hasSelf())
                    dcomment = (BitmapDrawable) AppGlobals.getApplication().getResources().getDrawable(R.drawable.paragraph_comment_brown);
                else
                    dcomment = DisplayUtil.tintDrawable((BitmapDrawable) AppGlobals.getApplication().getResources().getDrawable(R.drawable.paragraph_comment_gray),
                            PageLayout.getInstance().textColor);

                SerializableRect brect = new SerializableRect();

                // Any failure while placing the icon is printed and nothing is drawn.
                try {
                    if (isRightAligned)
                        brect.left = (int) (segments.get(segments.size() - 1).end + dcomment.getIntrinsicWidth() * 1.5f);
                    else
                        brect.left = (segments.get(segments.size() - 1).end + dcomment.getIntrinsicWidth());
                }
                catch (Throwable ex)
                {
                    ex.printStackTrace();
                    return;
                }
                brect.right = brect.left + dcomment.getIntrinsicWidth();
                brect.top = lineHeight + baselineY - dcomment.getIntrinsicHeight();
                brect.bottom = brect.top + dcomment.getIntrinsicHeight();

                commentBounds = brect;

                dcomment.setBounds(new Rect(brect.left,
                        brect.top,
                        brect.right,
                        brect.bottom));


                dcomment.draw(canvas);

                TextPaint tpaint = new TextPaint();
                tpaint.setColor(0xFF999999);
                // The count's text size scales with the reader's minimum padding setting.
                tpaint.setTextSize(ReadSettings2.getInstance().getMinPadding() * 0.025f);
                tpaint.setTypeface(Typeface.DEFAULT_BOLD);
                tpaint.setAntiAlias(true);

                // Counts above 99 show as 99+, and hot paragraphs show the hot label instead of a
                // number.
                String countText = String.valueOf(paragraph.Count);

                if(paragraph.Count > 99)
                    countText = "99+";

                if(paragraph.isHot())
                    countText = "热";

                if(TextUtils.isEmpty(countText)) return;

                android.graphics.Rect pb = new android.graphics.Rect();

                tpaint.getTextBounds(countText,
                        0,
                        countText.length(), pb);


                // Centres the label horizontally in the icon.
                float sX = brect.left + (brect.width() - tpaint.measureText(countText)) / 2.0f;
                // The difference between the font's top-to-ascent gap and its descent-to-bottom
                // gap, doubled, lifts the label from the vertical centre. E.g. icon bottom 100,
                // height 40 and text size 20 give 100 - 10 - |2 * sY|.
                float sY = (tpaint.getFontMetrics().ascent -
                        tpaint.getFontMetrics().top) -
                        ((tpaint.getFontMetrics().bottom -
                                tpaint.getFontMetrics().descent));

                sY = brect.bottom - (brect.height() - tpaint.getTextSize()) / 2.0f - Math.abs(sY * 2.0f);

                // Hot labels move down by 30% of the text size. Each label colour pairs with the
                // icon chosen above, and the gray icon's label uses the page background colour
                // against the tinted icon.
                if(paragraph.isHot())
                {
                    tpaint.setColor(0xFFF29EA1);
                    sY += tpaint.getTextSize() * 0.3f;
                }
                else {

                    if (paragraph.hasSelf())
                        tpaint.setColor(0xFFC49F76);
                    else
                        tpaint.setColor(PageLayout.getInstance().bgColor);
                }

                canvas.drawText(countText,
                        sX,
                        sY,
                        tpaint);

                break;
            }
        }
    }

    /**
     * Overridden method. Output the line as a string
     * @return Line contents
     */
    @Override
    public String toString() {
        // Type 3 rows, and type 2 rows with no indent, get a leading newline, so joined rows break
        // before them.
        String line = getTextBetween(0, currentWidth);
        return (layoutType == 3) ? "\n" + line : (((layoutType == 2) ? (indent > 0) ? line : "\n" + line : line));
    }

    public boolean isJustified() {
        return justified;
    }

    /**
     * True when the baseline would fall below the page height; type 1 rows never count as too
     * wide.
     */
    boolean isTooWide() {

        if(layoutType == 1) return false;

        return getStartX() > PageLayout.getInstance().pageHeight;

    }

    /**
     * True when the top of the text (baseline minus getTextOffset) would sit above the page top.
     */
    boolean isOverflowing() {
        return getStartX() - getTextOffset() < 0;
    }

    /**
     * Checks whether the line fits vertically on the page
     * @return Returns true if the line fits, false otherwise
     */
    boolean canFit() {
        return !isOverflowing() && !isTooWide();
    }

    public void setUser(Entity.UserInfo userInfo) {
        user = userInfo;
    }

    public com.nornenix.bookread.CatalogItem getPageInfo() {
        return pageInfo;
    }

    public int getIndent() {
        return indent;
    }

    /**
     * Removes the last segment and re-justifies the rest, which resets currentWidth to lineWidth
     * unless at most one segment is left. Returns null on an empty row.
     */
    public PageRange popLastSegment() {
        if (segments.size() > 0)
        {
            PageRange sg = segments.remove(segments.size() - 1);
            layoutSegments();
            return sg;
        }
        return null;
    }

    private void drawEmpty(Canvas canvas, int lineHeight)
    {
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public Entity.UserInfo getUser() {
        return user;
    }
}
