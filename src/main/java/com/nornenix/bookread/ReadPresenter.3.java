package com.nornenix.bookread;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadConfig;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.ReadViewCallback;
import com.nornenix.bookread.loader.BookLoader;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.page.model.ChapterEntry;
import com.nornenix.bookread.page.model.ChapterVolume;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookread.PageRenderer;
import com.nornenix.bookread.ReadAction;
import com.nornenix.bookread.view.PageTurnView;
import com.nornenix.bookread.view.ReadViewController;
import com.nornenix.AppConfig;
import com.nornenix.BookStorage;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.view.popupwindow.ReaderPopupWindow;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     class comment :阅读器UI控制器
 * </pre>
 */
public class ReadPresenter implements UpDownAdapter {
    private ReadViewCallback viewCallback;
    private ReaderPopupWindow popupWindow;
    private BookLoader bookLoader;
    public int pageIndex;
    private PageRenderer pageRenderer;
    private PageNavigator pageNavigator;
    private float contentWidth;
    private List<ChapterVolume> chapters;
    public int pageHeight;
    ReadViewController readViewController;
    private PageRenderer.PageContent pageContent;
    private BookInfo bookInfo;
    private float pageBottom;
    private float contentHeight;
    private int[] catalogIndexArray;
    protected Logger.LogConfig tag;
    private List<CatalogItem> catalogItems;
    Context context;
    private ReadHelper readHelper;

    /**
     * 页面需要重新排版
     */
    private void layoutAt(int pageIndex, int pageHeight) {
        // Settings are stored before the view and renderer are resized so later reads see the new
        // size.
        this.pageHeight = pageHeight;
        this.pageIndex = pageIndex;
        ReadSettings2.getInstance().setPageIndex(pageIndex);
        ReadSettings2.getInstance().setPageHeight(pageHeight);
        readViewController.setViewSize(pageIndex, pageHeight);
        pageRenderer.setSize(pageHeight, pageIndex);
        pageRenderer.relayout();
        // Must follow relayout so the content bottom reflects the new size.
        pageBottom = pageRenderer.getContentBottom() + ReadSettings2.getInstance().getBottomOffset();
        contentWidth = ReadSettings2.getInstance().getReadWidth() - ReadSettings2.getInstance().getMarginHorizontal() * 2 - ReadSettings2.getInstance().getPaddingHorizontal() * 2.0F - ReadSettings2.getInstance().getPaddingTop();
        contentHeight = ReadSettings2.getInstance().getReadHeight() - ReadSettings2.getInstance().getMarginTop() - ReadSettings2.getInstance().getMarginBottom();
    }

    private void layoutNextPage() {
        // Reload first so every size read below comes from the stored settings.
        ReadSettings2.getInstance().reload();
        pageHeight = ReadSettings2.getInstance().getReadWidth();
        pageIndex = ReadSettings2.getInstance().getReadHeight();
        readViewController.setViewSize(pageIndex, pageHeight - ReadSettings2.getInstance().getWidthOffset());
        pageRenderer.setSize(pageHeight, pageIndex);
        pageRenderer.relayout();
        pageBottom = pageRenderer.getContentBottom() + ReadSettings2.getInstance().getBottomOffset();
        contentWidth = ReadSettings2.getInstance().getReadWidth() - ReadSettings2.getInstance().getMarginHorizontal() * 2 - ReadSettings2.getInstance().getPaddingHorizontal() * 2.0F - ReadSettings2.getInstance().getPaddingTop();
        contentHeight = ReadSettings2.getInstance().getReadHeight() - ReadSettings2.getInstance().getMarginTop() - ReadSettings2.getInstance().getMarginBottom();
        // Pages are rebuilt last, after all metrics are recomputed.
        pageNavigator.reloadPages();
    }

    private void setCatalogItems(List<CatalogItem> catalogItems) {
        // A null or empty list keeps the previous catalog.
        if (catalogItems == null || catalogItems.isEmpty()) return;
        this.catalogItems = catalogItems;
    }

    /**
     * Only ids of the form "-N" are handled, where N is a catalog position. For example, "-3"
     * selects item 3, and "-99" with 10 items selects item 9. A non-numeric N leaves -1 and N of 0
     * is ignored, so neither changes the record. catalogItems must be non-empty when N > 0.
     */
    private void setCurChapter(String chapterId, List<CatalogItem> catalogItems) {
        if (TextUtils.isEmpty(chapterId) || !chapterId.startsWith("-")) return;
        Logger.info(tag, "-------setCurChapterId--------->");
        int currentIndex = -1;
        int size = catalogItems.size();
        String hid = chapterId.substring(1);
        try {
            currentIndex = Integer.valueOf(hid);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (currentIndex > 0) {
            CatalogItem catalogItem = currentIndex < size ? catalogItems.get(currentIndex) : catalogItems.get(size - 1);
            bookInfo.getReadRecord().setChapterId(catalogItem.getChapterId());
        }
    }

    /**
     * The upper clamp runs before the lower one, so an empty chapter list ends at 0, not -1.
     */
    private void selectCatalogIndex(int index) {
        if (index >= chapters.size()) index = chapters.size() - 1;
        if (index < 0) index = 0;
        bookInfo.getReadRecord().setCurrentCatalogIndex(index);
    }

    /**
     * Clamps the stored catalog index into range and writes it back. It then records the first
     * chapter id of that volume, or "0" when the volume is null or has no chapters.
     */
    private void syncCatalogPage() {
        if (bookInfo == null || chapters == null || chapters.isEmpty()) return;
        int chapterIndex = bookInfo.getReadRecord().getCurrentCatalogIndex();//get current chapter index
        if (chapterIndex >= chapters.size()) chapterIndex = chapters.size() - 1;
        if (chapterIndex < 0) chapterIndex = 0;
        bookInfo.getReadRecord().setCurrentCatalogIndex(chapterIndex);
        if (chapters.get(bookInfo.getReadRecord().getCurrentCatalogIndex()) != null && chapters.get(bookInfo.getReadRecord().getCurrentCatalogIndex()).getChapters().size() > 0) {
            bookInfo.getReadRecord().setFirstChapterId(String.valueOf(((ChapterEntry) chapters.get(bookInfo.getReadRecord().getCurrentCatalogIndex()).getChapters().get(0)).chapterId));
        } else {
            bookInfo.getReadRecord().setFirstChapterId(String.valueOf(0));
        }
    }

    private void applyStatusBar(boolean hidden) {
        if (hidden) {
            AppConfig.getInstance().updateStatusBar(context, ((Activity) context).getWindow());
        } else {
            AppConfig.getInstance().updateStatusBar(context, ((Activity) context).getWindow());
        }
    }

    private void cancelTurnPage(int index, PageTurnView.PageTurnCancelType type) {
        // The index is checked against the raw catalog size before it is mapped through
        // getCatalogIndex.
        if (catalogItems == null || catalogItems.isEmpty() || index >= catalogItems.size() || index < 0) return;//if catalog is empty or index is out of range, do nothing
        int catalogIndex = getCatalogIndex(index);
        CatalogItem catalogItem = catalogItems.get(catalogIndex);
        pageContent.setTitle(catalogItem.getName());
        updatePage(index, catalogItem, 0.0F);
        Logger.debug(tag, "cancelTurnPage----->" + catalogItem.getName() + "--->" + type);
        if (isNavigable(bookInfo)) {
            cancelTurn(type);
        } else {
            viewCallback.bindReadView(type);
        }
    }

    /**
     * Maps every chapter position to the index of the catalog item that covers it. Items must come
     * in ascending getIndex() order. Example: items with index 2 and 5 and chapterCount 8 give
     * [0,0,0,1,1,1,2,2]. catalogIndexArray must hold at least chapterCount entries and at least
     * the last item's index plus one.
     */
    private void buildCatalogIndex() {
        setCatalogItems(buildCatalogList());//first get catalog from factory
        if (catalogItems != null && catalogItems.size() > 0) {
            int pos = 0;
            int i = 0;
            for (CatalogItem catalogItem : catalogItems) {
                while (pos <= catalogItem.getIndex()) {
                    catalogIndexArray[pos] = i;
                    pos++;
                }
                pos = catalogItem.getIndex() + 1;
                i++;
            }
            // Positions after the last catalog item get i, which is one past the last item index.
            while (pos < bookInfo.getChapterCount()) {
                catalogIndexArray[pos] = i;
                pos++;
            }
        }
        int cid = 0;
        if (bookInfo.getReadRecord().getStartChapterId() != null) {
            cid = Integer.parseInt(bookInfo.getReadRecord().getStartChapterId());
        }
        Logger.verbose(tag, "setLocalBookCatalogItemIndexArray----->chapter id: " + cid);//find current catalog by startChapterId
        setCurrentChapter(cid);
        // Checks both array bounds before the lookup. The catalog name is only reset when not
        // busy.
        if (cid < catalogIndexArray.length && catalogIndexArray[cid] < catalogItems.size() && !isBusy())
            bookInfo.getReadRecord().setCatalogName(catalogItems.get(catalogIndexArray[cid]).getName());//reset catalog name by startChapterId
    }

    //跳转当前章节目录(防越界)
    private void clampAndSelectCatalog(int index) {
        if (index < 0) index = 0;
        if (index >= bookInfo.getReadRecord().getCatalogCount())
            index = bookInfo.getReadRecord().getCatalogCount() - 1;
        bookInfo.getReadRecord().setCurrentCatalogIndex(index);
    }

    private void clearBookCache() {
        // Only deletes when the book asks for it, and only that book's directory under the cache
        // root.
        if (bookInfo == null || !bookInfo.shouldClearCache()) return;
        String pathToDeleteCacheDir = BookStorage.getBookCacheDir() + "/" + bookInfo.getBookId();
        if (FileUtils.exists(pathToDeleteCacheDir))
            FileUtils.deleteFile(pathToDeleteCacheDir);
    }

    private void recycleBitmap(Bitmap bitmap) {
        // Drawing into a recycled bitmap throws, so such bitmaps are skipped.
        if (bitmap == null || bitmap.isRecycled() || pageRenderer == null) return;
        // Clears to fully transparent before the blank page is drawn.
        bitmap.eraseColor(0);
        pageRenderer.renderBlank(bitmap);
    }

    private void renderPage(int lastPageIndex, Bitmap bitmap, ReadParams readParams, ReadAction readAction) {
        if (pageRenderer == null) return;
        // Progress is set before drawing so the drawn bar matches this page.
        updateProgress();//更新进度条
        pageContent.setPageIndex(lastPageIndex);//页码
        pageContent.setTitle(readParams.getTitle());//章节Title
        // Page index -2 always shows the book name, and -7 does too while busy. Any empty title
        // also falls back to the book name.
        if (lastPageIndex == -2 || (lastPageIndex == -7 && isBusy()))
            pageContent.setTitle(bookInfo.getBookName());
        if (TextUtils.isEmpty(pageContent.getTitle()))
            pageContent.setTitle(bookInfo.getBookName());
        pageRenderer.drawPage(bitmap, pageContent);//display pageContent
        pageContent.setPageIndex(lastPageIndex);
    }

    private void updateProgress() {
        // With no chapters there is no progress to show, and the previous value is kept.
        if (bookInfo == null || bookInfo.getChapterCount() <= 0) return;
        // Converts the fraction to a percentage, e.g. 0.25 becomes 25.
        float pageProgress = getPageProgress() * 100.0F;
        pageContent.setProgress(pageProgress);//进度条
    }

    private ReadConfig convertChapterEndLink(Entity.ChapterEndLink link) {
        // Null maps to null; otherwise the fields are copied one by one.
        if (link == null) return null;
        ReadConfig chapterEndLink = new ReadConfig();
        chapterEndLink.content = link.content;
        chapterEndLink.huodongState = link.huodongState;
        chapterEndLink.iconUrl = link.iconUrl;
        chapterEndLink.pageHeadState = link.pageHeadState;
        chapterEndLink.state = link.state;
        chapterEndLink.title = link.title;
        chapterEndLink.url = link.url;
        return chapterEndLink;
    }

    private void requestPage(int pageIndex) {
        pageNavigator.jumpToPage(pageIndex);
    }

    private List<CatalogItem> buildCatalogList() {
        List<CatalogItem> catalogItems = new ArrayList<>();
        //use bookLoader to get catalog
        List<ReadParams> curMapLists = bookLoader.getChapterList();
        if (curMapLists != null && curMapLists.size() > 0) {
            Logger.debug(tag, "getCatalogListFormFactory---->0000000000 size: " + curMapLists.size());
            for (ReadParams readParams : curMapLists) {
                CatalogItem catalogItem = convertCatalogItem(readParams);
                // Items that fail conversion are dropped, so the list can be shorter than the
                // chapter list.
                if (catalogItem != null) {
                    catalogItems.add(catalogItem);
                }
            }
        } else if (bookLoader.getContentLength() > 0L) {
            CatalogItem catalogItem = new CatalogItem();
            catalogItem.setChapterId(String.valueOf(0));
            catalogItem.setIndex(0);
            catalogItem.setName("第一章");
            catalogItem.setStartPosition(0L);
            catalogItem.setEndPosition(bookLoader.getContentLength() - 1L);
            catalogItems.add(catalogItem);
            Logger.verbose(tag, "getCatalogListFormFactory----->chapter id,index,name: " + catalogItem.getChapterId() + ", " + catalogItem.getIndex() + ", " + catalogItem.getName() + "---" + catalogItem.getPosition());
        }

        return catalogItems;
    }

    private int getContentWidth() {
        // The side margin is removed on both sides.
        return ReadSettings2.getInstance().getReadWidth() - ReadSettings2.sideMargin * 2;
    }

    private int getContentHeight() {
        return ReadSettings2.getInstance().getReadHeight();
    }


}
