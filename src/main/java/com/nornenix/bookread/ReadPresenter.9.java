package com.nornenix.bookread;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.PopupWindow;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadConfig;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.bookread.backround.ReadTheme;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.Chapter;
import com.nornenix.bookread.LineChunk;
import com.nornenix.bookread.page.model.SentenceLayout.GlyphMetrics;
import com.nornenix.bookread.page.model.SentenceLayout.SentenceGroup;
import com.nornenix.bookread.page.model.SentenceLayout.SentenceRect;
import com.nornenix.bookread.PageRenderer;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.view.ReadViewController;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.bookread.view.ReadView;
import com.nornenix.Logger;
import java.util.ArrayList;
import java.util.List;

public class ReadPresenter  implements UpDownAdapter {
    Context hostContext;
    protected Logger.LogConfig logTag;
    private boolean loaded;
    private boolean pendingReload;
    private boolean loading;
    private boolean dataReady;
    private String lastText;
    private long totalReadTime;
    private long lastTime;
    private float contentHeight;
    private float contentWidth;
    private float lineHeight;
    private float paragraphSpace;
    private ReadConfig readConfig;
    private List<Chapter> chapters;
    private BookInfo bookInfo;
    private ReadTheme readTheme;
    private PageNavigator pageNavigator;
    private com.nornenix.view.popupwindow.PopupBuilder popupBuilder;
    ReadViewController readViewController;
    private PageRenderer pageRenderer;
    private PageBitmapSource pageBitmapSource;
    private int[] pageMapping;
    private List<List<SentenceRect>> sentenceRows;
    private ArrayList<SentenceGroup> sentenceGroups;
    private SentenceRect selectionRect;

    public ArrayList<GlyphMetrics> buildSelection(float left, float top, float right, float bottom) {
        selectionRect.left = left;
        selectionRect.top = top;
        selectionRect.right = right;
        selectionRect.bottom = bottom;
        // The same selectionRect instance is overwritten on every call, so callers must not keep
        // it between selections. The lookup uses the current chapter and line start from the page
        // state.
        return collectRects(bookInfo.getPageState().getLineStart(),
                bookInfo.getPageState().getChapterIndex(),
                selectionRect);
    }

    public String joinGlyphs(ArrayList<GlyphMetrics> glyphLayouts) {
        int size;
        // Null or empty input gives an empty string, never null.
        if (glyphLayouts == null || (size = glyphLayouts.size()) < 1) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (int index = 0; index < size; ++index) {
            buffer.append(glyphLayouts.get(index).text);
        }
        return buffer.toString();
    }

    @Override
    public ReadView getReadView(){
        if (readViewController != null){
            return readViewController.getReadView();
        }
        return null;
    }

    @Override
    public int getPageIndex() {
        // Returns -1 when there is no navigator yet.
        if (pageNavigator == null) return -1;
        // For paid books the navigator's page is translated through pageMapping, but only while it
        // is inside the mapping. Otherwise the raw navigator index is returned.
        if (isPaidBook(this.bookInfo) && this.pageMapping != null && pageNavigator.getCurrentPage() < this.pageMapping.length) {
            return this.pageMapping[pageNavigator.getCurrentPage()];
        }
        return pageNavigator.getCurrentPage();
    }

    @Override
    public int getAdjacentPage(boolean next) {
        if (next) {
            return pageNavigator.getCurrentPage() + 1;
        } else {
            return pageNavigator.getCurrentPage() - 1;
        }
    }

    @Override
    public int findPageIndex(List<SentenceRect> rects) {
        List<SentenceRect> pageSentenceList;
        SentenceRect sentenceRect;
        // With no laid-out rows this returns page 0.
        if (sentenceRows == null || sentenceRows.isEmpty()) return 0;
        // An empty or null argument falls back to the first rect of the last page.
        if (rects == null || rects.isEmpty()) {
            pageSentenceList = sentenceRows.get(sentenceRows.size() - 1);
            sentenceRect = pageSentenceList.get(0);
        } else {
            sentenceRect = rects.get(0);
        }
        for (int pageIndex = 0; pageIndex < sentenceRows.size(); pageIndex++) {
            List<SentenceRect> pageSentence = sentenceRows.get(pageIndex);
            SentenceRect firstSentence = pageSentence.get(0);
            // Pages are matched by exact float equality of the first rect's left and top. Any page
            // that does not match gives 0.
            if (firstSentence.left == sentenceRect.left &&
                    firstSentence.top == sentenceRect.top) {
                return pageIndex;
            }
        }

        return 0;
    }

    @Override
    public boolean isInRange(int index) {
        // Valid indices are 0 to totalCount - 1. For example, with a total of 10, index 10 is out
        // of range.
        return index < bookInfo.getTotalCount() && index >= 0;
    }

    @Override
    public ReadConfig getReadConfig() {
        return this.readConfig;
    }

    public Entity.Paragraph getParagraph(int lineEnd) {
        Chapter chapter = chapters.get(bookInfo.getPageState().getChapterIndex());
        // Returns null when the current chapter has no paragraphs. The search never leaves the
        // current chapter.
        if (chapter == null || chapter.getParagraphCount() <= 0 || chapter.getParagraphs() == null) return null;
        for (Entity.Paragraph paragraph : chapter.getParagraphs()) {
            if (paragraph.index != lineEnd) continue;
            return paragraph;
        }
        return null;
    }

    @Override
    public boolean isNeedRecharge() {
        Logger.i(logTag, "isNeedRecharge------------->");
        // True only when the current page's chapter info has Recharge equal to 1.
        return getCurrentPageData() != null
                && getCurrentPageData().getChapterInfo() != null
                && getCurrentPageData().getChapterInfo().Recharge == 1;
    }

    @Override
    public boolean isPaidBook(BookInfo bookInfo) {
        return DisplayUtil.isPaid(bookInfo);
    }

    /**
     * 拼接当前章节中指定段落的文本；段落不以全角缩进开头时，向前两章补齐其开头部分。
     */
    public String getSentenceText(int paragraphIndex) {
        if (chapters == null || chapters.isEmpty()) {
            return null;
        }
        Chapter chapter = chapters.get(bookInfo.getPageState().getChapterIndex());
        StringBuilder builder = new StringBuilder();
        for (LineChunk chunk : chapter.getChunks()) {
            if (chunk.lineIndex != paragraphIndex) continue;
            builder.append(chunk.text);
        }
        String text = builder.toString();
        // A paragraph that does not open with two U+3000 full-width spaces continues from an
        // earlier chapter. Chunks with the same lineIndex from the previous chapter are prepended.
        if (!TextUtils.isEmpty(text) && !text.startsWith("\u3000\u3000")) {
            int prevIndex = bookInfo.getPageState().getChapterIndex() - 1;
            if (prevIndex >= 0 && prevIndex < chapters.size()) {
                chapter = chapters.get(prevIndex);
                StringBuilder prefix = new StringBuilder();
                for (LineChunk chunk : chapter.getChunks()) {
                    if (chunk.lineIndex != paragraphIndex) continue;
                    prefix.append(chunk.text);
                }
                text = prefix.append(text).toString();
            }
        }
        // The check is repeated on the already prefixed text, so a second prefix from two chapters
        // back is added only if the indent is still missing.
        if (!TextUtils.isEmpty(text) && !text.startsWith("\u3000\u3000")) {
            int prevPrevIndex = bookInfo.getPageState().getChapterIndex() - 2;
            if (prevPrevIndex >= 0 && prevPrevIndex < chapters.size()) {
                chapter = chapters.get(prevPrevIndex);
                StringBuilder prefix = new StringBuilder();
                for (LineChunk chunk : chapter.getChunks()) {
                    if (chunk.lineIndex != paragraphIndex) continue;
                    prefix.append(chunk.text);
                }
                text = prefix.append(text).toString();
            }
        }
        return text;
    }

    @Override
    public void onDestroy() {
        // Teardown runs in this order: renderer, view controller, bitmap source, then
        // releaseResources.
        if (this.pageRenderer != null) {
            this.pageRenderer.release();
        }
        if (readViewController != null) {
            readViewController.onDestroy();
        }
        if (pageBitmapSource != null) {
            pageBitmapSource.destroy();
        }
        releaseResources();
    }

    @Override
    public void onPause() {
        if (this.pageRenderer != null) {
            this.pageRenderer.pause();
        }
        // Resources are freed on pause only when the activity is finishing. hostContext is cast to
        // Activity here.
        if (hostContext != null && ((Activity) hostContext).isFinishing()) {
            releaseResources();
        }
    }

    @Override
    public void onResume() {
        // Resetting here means time spent paused is never added to the read time.
        resetReadTime();
        if (this.pageRenderer != null) {
            this.pageRenderer.resume();
        }
    }

    @Override
    public boolean isPaid() {
        return DisplayUtil.isPaid(this.bookInfo);
    }

    @Override
    public void syncSentenceRows() {
        if (this.sentenceGroups == null || this.sentenceGroups.isEmpty()) {
            return;
        }
        ArrayList<List<SentenceRect>> rows = new ArrayList<List<SentenceRect>>();
        for (int i = 0; i < this.sentenceGroups.size(); i++) {
            // The rows share the groups' rect lists rather than copying them. If there are no
            // groups, the previous rows are kept.
            rows.add(this.sentenceGroups.get(i).rects);
        }
        this.sentenceRows = rows;
    }

    @Override
    public void setReadTime() {
        Logger.d(logTag, "------------------>setReadTime---------------->");
        long elapsed = System.currentTimeMillis() - lastTime;
        // 单次计时最多累计 3 分钟
        long counted = elapsed > 180000L ? 180000L : elapsed;
        totalReadTime += counted;
        // The next interval is measured from now.
        lastTime = System.currentTimeMillis();
    }

    /**
     * 重置阅读时长统计。
     */
    @Override
    public void resetReadTime() {
        totalReadTime = 0L;
        lastTime = System.currentTimeMillis();
    }

    public String getLastText() {
        return lastText;
    }

    @Override
    public long getReadTime() {
        return totalReadTime;
    }

    @Override
    public boolean isLastChapterReached() {
        // This is true only on the last page of the last chapter of a book that is not paid.
        if (bookInfo.getPageState().getChapterIndex() != chapters.size() - 1) {
            return false;
        }
        if (isPaid()) {
            return false;
        }
        return isLastPage();
    }

    @Override
    public void showCommentPopup(int delay) {
        Rect rect = getPageRenderer().getCommentRect();
        if (rect == null) {
            return;
        }
        // The popup is built once. Later calls only refresh it.
        if (popupBuilder != null) {
            popupBuilder.refresh();
        } else {
            (popupBuilder = new com.nornenix.view.popupwindow.PopupBuilder.Builder(hostContext)
                    .setStyle(1)
                    .setText("\u5410\u69fd\u8fd8\u662f\u8d5e\u8d4f\uff0c\u5feb\u6765\u8bc4\u8bba\u5427")
                    .setTextColor(-1)
                    .setCornerRadius(DisplayUtil.dp2px(8.0F))
                    .setPadding(DisplayUtil.dp2px(26.0F))
                    .build()).setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing clears the showing flag and redraws, so the page stops reserving
                    // the comment area.
                    ReadSettings.getInstance().setCommentPopupShowing(false);
                    ReadPresenter.this.invalidate();
                }
            });
            // -16777216 is opaque black as an ARGB int. The text color -1 above is opaque white.
            popupBuilder.setBackgroundColor(-16777216);
            popupBuilder.setAnimationStyle(R.style.MenuMoreAnimation);
        }
        // The delay is in milliseconds.
        getReadView().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupBuilder.showAt(getReadView(), rect, 0);
            }
        }, delay);
    }

    @Override
    public void setInfoBarVisibility(boolean visible) {
        // For example, with a screen height of 1920, vertical padding 40, info bar margin 10 and
        // info bar height 60, the height is 1920 - 80 - 20 - 60 = 1760.
        contentHeight = ReadSettings.getInstance().getScreenHeight()
                - ReadSettings.getInstance().getPaddingVertical() * 2
                - ReadSettings.getInstance().getInfoBarMargin() * 2.0F
                - ReadSettings.getInstance().getInfoBarHeight();
        refreshLayout();
    }

    @Override
    public void setLeftRightSpace(int space) {
        ReadSettings.getInstance().setLeftRightSpace(space);
        // For example, with a screen width of 1080 and 48 on each side, the width is 984.
        contentWidth = ReadSettings.getInstance().getScreenWidth()
                - ReadSettings.getInstance().getLeftSpace()
                - ReadSettings.getInstance().getRightSpace();
        Logger.v(logTag,
                "setLeftRightSpace------>space: " + space + ", "
                + ReadSettings.getInstance().getRightSpace());
        refreshLayout();
    }

    @Override
    public void setLineSpace(int space) {
        Logger.v(logTag, "setLineSpace------>space: " + space);
        ReadSettings.getInstance().setLineSpace(space);
        // lineHeight is always text height plus line space. setTextSize recomputes it the same
        // way.
        lineHeight = pageRenderer.getTextHeight()
                + ReadSettings.getInstance().getLineSpace();
        refreshLayout();
    }

    @Override
    public void setLoadingState(boolean loading) {
        this.loading = loading;
        readViewController.setLoadingState(loading);
    }

    @Override
    public void setPageTurningMode(PageMode mode) {
        this.readViewController.setPageTurningMode(mode);
        this.readViewController.relayout();
    }

    @Override
    public void setParagraphSpace(int space) {
        Logger.v(logTag, "setParagraphSpace------>space: " + space);
        ReadSettings.getInstance().setParagraphSpace(space);
        paragraphSpace = ReadSettings.getInstance().getParagraphSpace();
        refreshLayout();
    }

    @Override
    public void setScreenDirection(boolean portrait) {
        Logger.i(logTag, "setScreenDirection---------->");
        if (portrait) {
            ((Activity) hostContext).setRequestedOrientation(1);
        } else {
            ((Activity) hostContext).setRequestedOrientation(0);
        }
        ReadSettings.getInstance().setPortrait(portrait);
        if (readViewController != null && readViewController.isMenuShowing()) {
            readViewController.hideMenu();
        }
        // Screen metrics are updated before relayout and refreshLayout, so both use the new
        // dimensions.
        updateScreenMetrics();
        readViewController.relayout();
        refreshLayout();
    }

    @Override
    public void setScrollEnd(boolean scrollEnd) {
        readViewController.setScrollEnd(scrollEnd);
    }

    @Override
    public void setTextSize(int size) {
        ReadSettings.getInstance().setTextSize(size);
        // The new text size must be stored before getTextHeight is read.
        lineHeight = pageRenderer.getTextHeight()
                + ReadSettings.getInstance().getLineSpace();
        refreshLayout();
    }
}
