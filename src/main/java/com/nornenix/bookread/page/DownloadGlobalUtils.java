package com.nornenix.bookread.page;

import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.Chapter;
import com.nornenix.bookread.LayoutModels;
import com.nornenix.bookread.LineChunk;
import com.nornenix.bookread.PageRenderer;
import com.nornenix.Logger;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a selection rectangle onto the line chunks of one chapter and returns one GlyphMetrics per
 * selected line.
 */
public class DownloadGlobalUtils implements UpDownAdapter {

    private PageRenderer resultLocation;
    private List<Chapter> chapters;
    private float topOffset;
    protected Logger.LogConfig logConfig;

    /**
     * Returns null when there are no chapters, when stepId is out of range, or on any exception.
     * Returns an empty list when no non-empty line starts at or below rect.top. rect is clamped in
     * place, so the caller sees the adjusted values.
     */
    private ArrayList<LayoutModels.GlyphMetrics> getSelectedLinesByRect(int pageId, int stepId, LayoutModels.SentenceRect rect) {
        Logger.debug(logConfig, "getSelectedLinesByRect0000---> " + rect.left + ", " + rect.top + ", " + rect.right + ", " + rect.bottom);
        try {
            if (chapters == null || chapters.isEmpty()) {
                return null;
            }
            ArrayList<LayoutModels.GlyphMetrics> ret = null;
            int minLeft = ReadSettings2.getReadManager().getPaddingTop();
            int titleHeight = ReadSettings2.scrollTitleMargin + ReadSettings2.scrollTitleMargin;
            int maxBottom = ReadSettings2.getReadManager().getPageHeight() - ReadSettings2.getReadManager().getPaddingBottom();
            // 将选区限制在正文区域内
            if (rect.left < minLeft) {
                rect.left = minLeft;
            }
            if (rect.top < titleHeight) {
                rect.top = titleHeight;
            }
            if (rect.top > maxBottom) {
                rect.top = maxBottom;
            }
            // Keeps right strictly past the left edge of the text area after clamping.
            if (rect.right <= minLeft) {
                rect.right = minLeft + 1;
            }
            if (rect.bottom < titleHeight) {
                rect.bottom = titleHeight;
            }
            if (rect.bottom > maxBottom) {
                rect.bottom = maxBottom;
            }
            if (stepId >= chapters.size() || chapters.isEmpty()) {
                return null;
            }
            ret = new ArrayList<>();
            // A negative stepId throws here and ends in the catch, which returns null.
            Chapter chapter = chapters.get(stepId);
            float startLineY = titleHeight;
            // Only the first chapter is shifted down by topOffset.
            if (stepId == 0) {
                startLineY += topOffset;
            }
            // 首行从选区起点截取，之后的行整行选中
            boolean startLine = true;
            for (LineChunk chunk : chapter.getLineChunks()) {
                int len = chunk.text.length();
                // Empty lines and lines above the selection still add their advance, so startLineY
                // keeps tracking each line's top.
                if (len <= 0 || startLineY < rect.top) {
                    startLineY += chunk.advance;
                    continue;
                }
                LayoutModels.GlyphMetrics metrics = new LayoutModels.GlyphMetrics();
                // The first line starting at or below the selection bottom is the last one taken,
                // and the method returns right after it.
                if (startLineY >= rect.bottom) {
                    // 到底了后面的也不用处理了
                    float firstX = 0f;
                    float secondY = 0f;
                    float secondX = minLeft;
                    float firstY = titleHeight;
                    int min = 0;
                    int max = 0;
                    // max is an exclusive end: one past the last glyph whose x is left of
                    // rect.right. With glyph x 10, 20, 30, 40 and right 35, max is 3.
                    for (int index = len - 1; index >= 0; index--) {
                        if (rect.right > chunk.positions[index * 2]) {
                            max = index + 1;
                            firstX = chunk.positions[index * 2] + chunk.charWidths[index];
                            secondY = chunk.positions[index * 2 + 1] + resultLocation.getLineTopOffset(chunk.fontInfo);
                            break;
                        }
                    }
                    if (startLine) {
                        // min is the last glyph whose x is at or left of rect.left. With left 25
                        // in the same line, min is 1, so the text becomes substring(1, 3).
                        for (int index = len - 1; index >= 0; index--) {
                            if (rect.left >= chunk.positions[index * 2]) {
                                min = index;
                                secondX = chunk.positions[index * 2];
                                firstY = chunk.positions[index * 2 + 1] + resultLocation.getLineBottomOffset(chunk.fontInfo);
                                break;
                            }
                        }
                        // 起止下标颠倒时交换下标，否则交换横坐标
                        if (min > max) {
                            int tmp = min;
                            min = max;
                            max = tmp;
                        } else {
                            float tmp = secondX;
                            secondX = firstX;
                            firstX = tmp;
                        }
                    } else {
                        float lineStartX;
                        if (chunk.rightToLeft) {
                            lineStartX = chunk.positions[4];
                            firstY = chunk.positions[5] + resultLocation.getLineBottomOffset(chunk.fontInfo);
                        } else {
                            lineStartX = chunk.positions[0];
                            firstY = chunk.positions[1] + resultLocation.getLineBottomOffset(chunk.fontInfo);
                        }
                        secondX = firstX;
                        firstX = lineStartX;
                    }
                    metrics.left = firstX;
                    metrics.right = firstY;
                    metrics.top = secondX;
                    metrics.bottom = secondY;
                    metrics.lineIndex = stepId;
                    metrics.sentenceIndex = pageId;
                    // 选中文字范围
                    Logger.info(logConfig, "getSelectedLinesByRect55555555---> " + min + "--" + max);
                    // min is 0 here unless this is also the first selected line.
                    metrics.text = chunk.text.substring(min, max);
                    metrics.fullText = chunk.fullText;
                    ret.add(metrics);
                    return ret;
                } else {
                    // 中间文字
                    float left = minLeft;
                    float bottom = titleHeight;
                    if (startLine) {
                        for (int index = len - 1; index >= 0; index--) {
                            if (rect.left >= chunk.positions[index * 2]) {
                                left = chunk.positions[index * 2];
                                bottom = chunk.positions[index * 2 + 1] + resultLocation.getLineBottomOffset(chunk.fontInfo);
                                // If no glyph lies at or left of rect.left, text stays unset and
                                // left stays minLeft.
                                metrics.text = chunk.text.substring(index);
                                break;
                            }
                        }
                        // Only the first selected line is cut at rect.left; later lines are taken
                        // whole.
                        startLine = false;
                    } else {
                        if (chunk.rightToLeft) {
                            left = chunk.positions[4];
                            bottom = chunk.positions[5] + resultLocation.getLineBottomOffset(chunk.fontInfo);
                            metrics.text = chunk.text;
                        } else {
                            left = chunk.positions[0];
                            bottom = chunk.positions[1] + resultLocation.getLineBottomOffset(chunk.fontInfo);
                            metrics.text = chunk.text;
                        }
                    }
                    // The right edge is the last glyph's x plus endPadding.
                    float right = chunk.positions[chunk.positions.length - 2] + chunk.endPadding;
                    float top = chunk.positions[chunk.positions.length - 1] + resultLocation.getLineTopOffset(chunk.fontInfo);
                    metrics.left = left;
                    metrics.right = bottom;
                    metrics.top = right;
                    metrics.bottom = top;
                    metrics.lineIndex = stepId;
                    metrics.sentenceIndex = pageId;
                    metrics.fullText = chunk.fullText;
                    ret.add(metrics);
                }
                startLineY += chunk.advance;
            }
            return ret;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
