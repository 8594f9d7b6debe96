package com.nornenix.bookread;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.ReadConfig;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.Chapter;
import com.nornenix.bookread.LayoutModels;
import com.nornenix.bookread.LineChunk;
import com.nornenix.bookread.paragraphcomment.Messages;
import com.nornenix.bookread.PageRenderer;
import com.nornenix.bookread.view.ReadViewController;
import com.nornenix.bookread.view.ReadViewEventListener;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.AppConfig;
import com.nornenix.Logger;
import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页面 presenter
 */
public class ReadPresenter implements UpDownAdapter {
    protected Logger.LogConfig logConfig;
    ReadViewController readViewController;
    private float availableHeight;
    public int viewHeight;
    public int viewWidth;
    private float lineHeight;
    private int currentIndex;
    private PageRenderer.PageContent pageContent;
    private boolean paused;
    private int selectedSentence;
    private String selectedText;
    private List<List<LayoutModels.SentenceRect>> sentenceRects;
    private PageRenderer pageRenderer;
    private ReadConfig readConfig;
    private List<Chapter> chapters;
    private boolean turning;
    private int[] offsets;
    private BookInfo bookInfo;
    private PageNavigator pageNavigator;
    private float contentEnd;
    private float contentTop;
    private PageBitmapSource pageBitmapSource;
    private List<String> keywords;
    private boolean loading;
    private List<CatalogItem> catalogItems;
    private boolean pendingTurn;
    Context context;

    @Override
    public void setEdgeVisible(boolean z) {
        Logger.debug(logConfig, "setBookEdgeVisibility------>isVisibile: " + z);
        ReadSettings2.getInstance().setEdgeVisible(z);
        // contentEnd is recomputed before updateLayout so that the new layout uses current
        // settings.
        contentEnd = ReadSettings2.getInstance().getViewHeight() - ReadSettings2.getInstance().getMarginBottom() - ReadSettings2.getInstance().getMarginTop();
        updateLayout();
    }

    @Override
    public void recycle() {
        pageBitmapSource.recycle();
    }

    @Override
    public void setKeepScreenOn(boolean z) {
        // Context must be an Activity, or the cast fails.
        if (z) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        ReadSettings2.getInstance().setKeepScreenOn(z);
    }

    @Override
    public void updateSelection(float f, float f2, float f3, float f4) {
        ArrayList<LayoutModels.GlyphMetrics> list = collectSentences(f, f2, f3, f4);
        // Selected text is kept from the last non-empty hit. The controller still receives a null
        // or empty list, which clears the highlight.
        if (list != null && list.size() != 0) {
            this.selectedText = buildSelectedText(list);
        }
        this.readViewController.setSentences(list);
    }

    /**
     * Runs when a page turn is abandoned. It does nothing if there is nowhere to move in the
     * cancelled direction and no turn is pending. Otherwise it clears the turn direction and moves
     * one step the opposite way.
     */
    @Override
    public void onPageTurnCancel(ReadViewEventListener.PageTurnCancelType type) {

        Logger.info(logConfig, "setCancelType----------->type,page count,index,name: " + type + ", " + bookInfo.getCurrentChapter().getPageCount() + ", " + bookInfo.getCurrentChapter().getIndex() + ", " + bookInfo.getCurrentChapter().getName());

        if (type == ReadViewEventListener.PageTurnCancelType.CANCEL_TURN_NEXT) {
            if (!canTurnNext() && !canTurnNextChapter() && !pendingTurn) {
                return;
            }
        } else if (type == ReadViewEventListener.PageTurnCancelType.CANCEL_TURN_PRE && !canTurnPrev() && !canTurnPrevChapter() && !pendingTurn) {
            return;
        }
        // The direction must be cleared before jumping, so that the step below is not treated as a
        // continuation of the cancelled turn.
        setTurnDirection(-1);
        // Step back opposite to the cancelled turn
        if (type == ReadViewEventListener.PageTurnCancelType.CANCEL_TURN_NEXT) {
            // Every branch that moves also refreshes the progress display, so the shown progress
            // matches the page finally reached.
            if (canTurnPrev()) {
                jumpToChapter(this.bookInfo.getCurrentChapter().getIndex() - 1);
                ((ReadActivity) this.context).updateProgress(getReadProgress());
            } else if (canTurnPrevChapter()) {
                Logger.info(logConfig, "setCancelType----------->");
                turnToPage(this.pageNavigator.getCurrentPage() - 1, type);
                ((ReadActivity) this.context).updateProgress(getReadProgress());
            }
        } else if (canTurnNext()) {
            jumpToChapter(this.bookInfo.getCurrentChapter().getIndex() + 1);
            ((ReadActivity) this.context).updateProgress(getReadProgress());
        } else if (canTurnNextChapter()) {
            turnToPage(this.pageNavigator.getCurrentPage() + 1, type);
            ((ReadActivity) this.context).updateProgress(getReadProgress());
        }
    }

    @Override
    public List<CatalogItem> getCatalogItems() {
        return catalogItems;
    }

    @Override
    public boolean isViewEnabled() {
        return readViewController.isEnabled();
    }

    @Override
    public boolean dispatchTouch(int i, float f) {
        return pageBitmapSource.handleSwipe(i, f);
    }

    @Override
    public void refreshLayout() {
        contentTop = pageRenderer.getHeaderHeight() + ReadSettings2.getInstance().getHeaderHeight();
        lineHeight = ReadSettings2.getInstance().getLineHeight();
        contentEnd = ReadSettings2.getInstance().getViewHeight() - ReadSettings2.getInstance().getMarginBottom() - ReadSettings2.getInstance().getMarginTop();
        // These formulas must stay identical to those in initLayout.
        availableHeight = (ReadSettings2.getInstance().getViewWidth() - (ReadSettings2.getInstance().getEdgeWidth() * 2)) - (ReadSettings2.getInstance().getLineSpacing() * 2.0f) - ReadSettings2.getInstance().getPaddingTop();
        updateLayout();
    }

    @Override
    public void setAutoTurn(boolean z) {
        ReadSettings2.getInstance().setAutoTurn(z);
    }

    @Override
    public boolean isSourceReady() {
        return pageBitmapSource.isSourceReady();
    }

    @Override
    public void reloadBook(boolean z) {
        setReloading(z);
        // In free mode, nothing reloads beyond the reloading flag.
        if (!AppConfig.getInstance().isFreeMode()) {
            clearCache();
            PageBitmapSource source = pageBitmapSource;
            if (source != null) {
                source.reset();
            }
            resetPages();
            // Loading runs off the calling thread, after the source and pages have been reset.
            new Thread(() -> pageBitmapSource.load()).start();
        }
    }

    @Override
    public void onBookmark() {
        Logger.info(logConfig, "setBookMark---------------------");
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void openChapter(String chapterId) {
        // The chapter id is stored first, because the catalog reload and the renderer start both
        // follow it.
        ReadSettings2.getInstance().setCurrentCid(chapterId);
        reloadCatalog();
        pageRenderer.start();
        readViewController.endUpdate();
        notifyPageChanged(true);

    }

    @Override
    public CatalogItem getCatalogItem(int i) {
        // Returns null while busy. Otherwise i must be a valid catalog index.
        if (isBusy()) {
            return null;
        }
        return catalogItems.get(i);
    }

    @Override
    public boolean isPageReady() {
        return pageBitmapSource.isPageReady();
    }

    @Override
    public void clearSelection() {
        readViewController.clearSelection();
    }

    /**
     * If preparing the turn throws, this falls back to stepping one page against the cancelled
     * direction and returns early.
     */
    @Override
    public void onTurnCancelled(ReadViewEventListener.PageTurnCancelType type) {

        try {
            this.prepareTurn(false);
        } catch (Exception e) {
            if (type == ReadViewEventListener.PageTurnCancelType.CANCEL_TURN_NEXT) {
                this.turnToPage(this.pageNavigator.getCurrentPage() - 1, type);
            } else {
                this.turnToPage(this.pageNavigator.getCurrentPage() + 1, type);
            }
            return;
        }


        // A cancelled forward turn lands on the last page of the current chapter. For example,
        // with a page count of 12 it goes to index 11.
        if (type == ReadViewEventListener.PageTurnCancelType.CANCEL_TURN_NEXT) {
            jumpToPageIndex(bookInfo.getCurrentChapter().getPageCount() - 1);


        }

    }

    /**
     * Acts only when the touch hits exactly one glyph. It then widens the selection to every line
     * chunk in the current chapter that shares that glyph's sentence id.
     */
    @Override
    public void selectSentence(float x0, float y0, float x1, float y1) {
        ArrayList<LayoutModels.GlyphMetrics> list = collectSentences(x0, y0, x1, y1);
        if (list == null || list.size() != 1 || chapters == null || chapters.isEmpty()) {
            return;
        }
        int state = list.get(0).sentenceId;
        list.clear();
        // The chapters list is indexed by the current chapter's index, so that index must be
        // within the list.
        for (LineChunk lineChunk : chapters.get(bookInfo.getCurrentChapter().getIndex()).getLineChunks()) {
            if (lineChunk.sentenceId == state) {
                LayoutModels.GlyphMetrics v1 = new LayoutModels.GlyphMetrics();

                // When a chunk has points, its start is taken from points[4] and points[5].
                // Otherwise it comes from the first coordinate pair.
                if (lineChunk.hasPoints) {
                    v1.left = lineChunk.points[4];
                    v1.top = lineChunk.points[5] + pageRenderer.getLineOffset(lineChunk.offsetIndex);
                } else {
                    v1.left = lineChunk.getCoords()[0];
                    v1.top = lineChunk.getCoords()[1] + pageRenderer.getLineOffset(lineChunk.offsetIndex);
                }

                // The right and bottom edges come from the last coordinate pair. For example, with
                // 8 coords, right is coords[6] plus spacing and bottom is coords[7] plus the
                // sentence offset.
                v1.right = lineChunk.getCoords()[lineChunk.getCoords().length - 2] + lineChunk.spacing;
                v1.bottom = lineChunk.getCoords()[lineChunk.getCoords().length - 1]
                        + pageRenderer.getSentenceOffset(lineChunk.offsetIndex);
                v1.chapterIndex = bookInfo.getCurrentChapter().getIndex();
                v1.chapterId = bookInfo.getCurrentChapter().getId();
                v1.lineIndex = lineChunk.lineIndex;
                v1.sentenceId = state;
                list.add(v1);
            }
        }
        selectedText = buildSelectedText(list);
        selectedSentence = state;
        readViewController.setSentences(list);
    }

    @Override
    public void initLayout() {
        this.viewHeight = ReadSettings2.getInstance().getViewHeight();
        this.viewWidth = ReadSettings2.getInstance().getViewWidth();
        this.pageContent = new PageRenderer.PageContent();
        // The renderer must exist before contentTop is computed, because contentTop reads its
        // header height.
        pageRenderer = new PageRenderer(context, this);
        pageRenderer.start();
        pageRenderer.prepare();
        setPageMode(PageMode.fromValue(ReadSettings2.getInstance().getPageMode()));
        contentTop = pageRenderer.getHeaderHeight() + ReadSettings2.getInstance().getHeaderHeight();

        // Width minus both edges, twice the line spacing and the top padding. For example, 1080 -
        // 80 - 20 - 20 = 960.
        availableHeight = (ReadSettings2.getInstance().getViewWidth() - (ReadSettings2.getInstance().getEdgeWidth() * 2)) - (ReadSettings2.getInstance().getLineSpacing() * 2.0f) - ReadSettings2.getInstance().getPaddingTop();
        // View height minus both margins. For example, 1920 - 60 - 40 = 1820.
        contentEnd = ReadSettings2.getInstance().getViewHeight() - ReadSettings2.getInstance().getMarginBottom() - ReadSettings2.getInstance().getMarginTop();
    }

    @Override
    public void setPageMode(PageMode pageMode) {
        // Each call replaces the bitmap source and loads it on the calling thread.
        pageBitmapSource = new PageBitmapSourceImpl();
        pageBitmapSource.load();
    }

    @Override
    public void updateParagraphComment(Entity.Paragraph paragraph, int i) {
        if (paragraph == null
                || chapters == null
                || chapters.isEmpty()) {
            return;
        }

        // Scans every loaded chapter. It overwrites the paragraph whose index equals the incoming
        // PID and collects every paragraph with a positive Count.
        List<Entity.Paragraph> paragraphList = new ArrayList<>();
        for (Chapter chapter : this.chapters) {
            List<Entity.Paragraph> list = chapter.getParagraphs();
            if (list != null && !list.isEmpty()) {
                for (Entity.Paragraph itemParagraph : list) {
                    if (itemParagraph.index == paragraph.PID) {
                        itemParagraph.ID = paragraph.ID;
                        itemParagraph.STRID = paragraph.STRID;
                        itemParagraph.PID = paragraph.PID;
                        itemParagraph.Count = paragraph.Count;
                        itemParagraph.BookID = paragraph.BookID;
                        itemParagraph.ChapterID = paragraph.ChapterID;
                        itemParagraph.HasSelf = paragraph.HasSelf;
                        itemParagraph.Hot = paragraph.Hot;
                        itemParagraph.ShortTxt = paragraph.ShortTxt;
                        itemParagraph.UpdateTime = paragraph.UpdateTime;
                    }
                    if (itemParagraph.Count > 0) {
                        // Drops content on the stored paragraph itself before serialising, so the
                        // text is not sent. This change remains on the chapter's data afterwards.
                        itemParagraph.content = null;
                        paragraphList.add(itemParagraph);
                    }
                }
            }

        }


        // When no paragraph has comments, null is submitted instead of an empty JSON array.
        String str = paragraphList.isEmpty() ? null : new Gson().toJson(paragraphList);
        Messages.ParagraphCommentApi.submitComments(getReadParams().getBookId(), getReadParams().getChapterId(), str);

        // Moves the saved paragraph back by one, but never below 0. For example, 3 becomes 2 and 0
        // stays 0.
        getReadParams().setParagraphIndex(Math.max(getReadParams().getParagraphIndex() - 1, 0));
        AppGlobals.getInstance().saveChapterProgress(getReadParams().getBookId(), getReadParams().getChapterId(), getReadParams().getParagraphIndex());
        refreshPage(true, false);
    }

    @Override
    public void onSizeChanged(int i, int i2) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }
        Logger.debug(this.logConfig, "-----reloadPageByChangeScreenSize----000000----->bm height: " + bitmap.getHeight());
        // No reload happens if the bitmap was recycled or already matches the new size.
        boolean isPageSizeChanged = true;
        if (bitmap.isRecycled()) {
            isPageSizeChanged = false;
        } else if (i2 == bitmap.getHeight() && i == bitmap.getWidth()) {
            isPageSizeChanged = false;
        }
        Logger.debug(logConfig, "-----reloadPageByChangeScreenSize----11111----->isPageSizeChanged: " + isPageSizeChanged);
        if (isPageSizeChanged) {
            // The order matters: resize first, then drop cached pages, then re-render. The view
            // rebuild is then posted to the UI thread.
            resizePages(i, i2);
            clearCache();
            refreshPage(true, true);
            final ReadPresenter presenter = this;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.readViewController.beginUpdate();
                    presenter.onLayoutReady();
                    presenter.readViewController.endUpdate();
                }
            });
        }
    }
}
