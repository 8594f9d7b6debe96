package com.nornenix.bookread;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import com.nornenix.UserSession;
import com.nornenix.Logger;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.backround.ReadTheme;
import com.nornenix.bookread.backround.ThemeColorProvider;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.Chapter;
import com.nornenix.bookread.LineChunk;
import com.nornenix.bookread.page.model.PageStructure;
import com.nornenix.bookread.PageRenderer;
import com.nornenix.bookread.ReadAction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ReadPresenter implements PageContract {
    private com.nornenix.bookread.loader.BookLoader bookLoader;
    com.nornenix.bookread.view.ReadViewController viewController;

    private BookInfo bookInfo;
    private List<Chapter> chapters;
    private List<CatalogItem> catalogItems;
    private PageLayout pageLayout;
    private int[] pageBounds;
    private float pageLeftFactor;
    private PageStructure.LayoutParams layoutParams;
    private ArrayList<PageStructure.SentenceGroup> sentenceGroups;
    public int lastPageIndex;
    private ReadTheme currentTheme;
    private ThemeColorProvider themeColors;
    private List<ReadTheme> themes;
    private com.nornenix.bookread.ReadViewCallback readView;
    private PageRenderer renderer;
    private boolean hasNext;
    private float fontScale;
    private boolean ready;
    private boolean selectionEnabled;
    private com.nornenix.view.popupwindow.PopupBuilder popupBuilder;
    private PageRenderer.PageContent pageContent;
    private PageNavigator navigator;
    private int retryCount;
    boolean directionNext;
    Context context;
    final DecimalFormat decimalFormat;
    protected Logger.LogConfig logConfig;

    /**
     * A value of 0 or negative falls back to the default page count from ReadSettings2.
     */
    @Override
    public int getLastPageIndex() {
        return lastPageIndex > 0 ? lastPageIndex : ReadSettings2.getInstance().getDefaultPageCount();
    }

    /**
     * When the neighbouring chapter has no loaded page, scrolling is locked instead of showing a
     * page.
     */
    @Override
    public void showNextPage() {
        int chapterStatus = getNeighborChapterIndex(true);
        // 显示下一章
        if (hasLoadedPage(chapterStatus)) {
            showPageAt(chapterStatus, ReadAction.SPECIFIED_NEXT, false, 0);
        } else {
            readView.setScrollLocked(true);
        }
    }

    @Override
    public boolean hasNextChapter() {
        // True only when the current page is not valid and a next chapter exists.
        return !isCurrentPageValid(bookInfo) && hasNext;
    }

    @Override
    public int getChapterCount() {
        // 0 when the catalog has not been set.
        return catalogItems != null ? catalogItems.size() : 0;
    }

    @Override
    public boolean isNeedLogin() {
        Logger.d(logConfig, "isNeedLogin------------->chapterType: " + getChapter().getChapterType());
        return getChapter().getChapterType() == -10;
    }

    @Override
    public void setViewController(com.nornenix.bookread.view.ReadViewController controller) {
        this.viewController = controller;
    }

    /**
     * While a chapter is loading, only the SPECIFIED action is re-requested. When the target is
     * not loaded, an earlier chapter shows loading and a later one locks scrolling. The same index
     * does nothing.
     */
    @Override
    public void jumpToChapter(int chapterId, float progress) {
        com.nornenix.Logger.d(logConfig, "onJumpChapter----->chapterId, progress: " + chapterId + ", " + progress);
        if (!isChapterLoading()) {
            int chapterIndex = findChapterIndex(String.valueOf(chapterId));
            if (hasLoadedPage(chapterIndex)) {
                showPageAt(chapterIndex, ReadAction.SPECIFIED, false, progress);
            } else {
                // show loading
                if (chapterIndex < pageLayout.getCurrentIndex()) {
                    readView.showLoading();
                } else if (chapterIndex > pageLayout.getCurrentIndex()) {
                    readView.setScrollLocked(true);
                }
            }
        } else {
            readView.showChapterAt(ReadAction.SPECIFIED, false);
        }
    }

    @Override
    public PageRenderer.PageContent getPageContent() {
        return pageContent;
    }

    /**
     * Clearing the navigator cache first forces the current chapter to be laid out again, not
     * reused.
     */
    public void refreshCurrentPage(boolean clearCache, boolean layoutOnly) {
        if (clearCache) {
            navigator.clearPageCache();
        }
        showChapterAt(ReadAction.CURRENT, getChapter().getChapterType(), layoutOnly);
    }

    @Override
    public void increaseRetryCount() {
        retryCount += 1;
    }

    @Override
    public String getBookName() {
        return bookInfo.getName();
    }

    /**
     * Maps the chapter type to the page that is drawn. -6 draws the -1 page. -11 and -12 never
     * report a load end. Loading is always cleared at the end, whatever branch ran.
     */
    @Override
    public void drawSpecialPage(ReadAction action, boolean layoutOnly, boolean recordLog) {
        Logger.i(logConfig, "drawSpecialPage11111111---->chapterType---->" + getChapter().getChapterType() + ", " + isChapterReadyState() + ", " + layoutOnly + ", " + isChapterLoading());
        int type = getChapter().getChapterType();
        if (type == -14) {
            showChapterAt(action, -14, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "copyright");
            }
        } else if (type == -7) {
            showChapterAt(action, -7, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "loadError");
            }
        } else if (type == -1) {
            showChapterAt(action, -1, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "loadError");
            }
        } else if (type == -2) {
            showChapterAt(action, -2, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "loadError");
            }
        } else if (-6 == type) {
            showChapterAt(action, -1, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "loadError");
            }
        } else if (-10 == type) {
            Logger.d(logConfig, "drawSpecialPage6666666---->chapterType---->" + type);
            showChapterAt(action, -10, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "login_phone");
            }
        } else if (-4 == type) {
            Logger.d(logConfig, "drawSpecialPage4444444---->chapterType---->" + type);
            showChapterAt(action, -4, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "pay");
            }
        } else if (-11 == type) {
            showChapterAt(action, -11, layoutOnly);
        } else if (type == -12 && hasPendingChapter()) {
            showChapterAt(action, -12, layoutOnly);
        } else if (type != 1 && (isChapterLoading() || !isPageReady(getCurrentChapterIndex()))) {
            Logger.d(logConfig, "drawSpecialPage55555555---->chapterType---->" + type);
            showChapterAt(action, -4, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "pay");
            }
        } else {
            Logger.i(logConfig, "drawSpecialPage333333333---->chapterType---->" + type);
            showChapterAt(action, 1, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "normal");
            }
        }
        setLoadingState(false);
    }

    @Override
    public boolean isLegalChapter() {
        Logger.d(logConfig, "isLegalChapter------------->chapterType: " + getChapter().getChapterType());
        return getChapter().getChapterType() == 1;
    }

    @Override
    public void jumpToPage(int pageIndex, boolean shiftDirection) {
        navigator.showPageAtIndex(pageIndex, shiftDirection, false);
    }

    @Override
    public ThemeColorProvider getThemeColors() {
        return themeColors;
    }

    @Override
    public void applyBrightness(int positionPadding) {
        if (pageLayout != null) {
            pageLayout.setBrightness(positionPadding);
        }
    }

    @Override
    public boolean isChapterReadyState() {
        return !com.nornenix.bookread.pagination.PaginationUtil.isEmpty(bookInfo) && isChapterReady();
    }

    @Override
    public void jumpToCurrentChapter() {
        if (!isChapterLoading()) {
            showPageAtIndex(findChapterIndex(bookInfo.getReadParams().getChapterId()));
        } else {
            readView.showChapterAt(ReadAction.SPECIFIED, false);
        }
    }

    /**
     * If the current page is valid, chapterIndex is stored as both chapter id and index. Otherwise
     * it is treated as an id and mapped through getChapterIndexById. In that case the params
     * change only when nothing is loading and the mapped index is below catalogItems.size().
     */
    public void setCurrentChapter(int chapterIndex, CatalogItem catalogItem, float progress) {
        if (isCurrentPageValid(bookInfo)) {
            bookInfo.getReadParams().setChapterId(String.valueOf(chapterIndex));
            bookInfo.getReadParams().setPageIndex(1);
            bookInfo.getReadParams().setTitle(catalogItem == null ? "" : catalogItem.getTitle());
            bookInfo.getReadParams().setChapterIndex(chapterIndex);
            if (catalogItem != null) {
                bookInfo.getReadParams().setChapterName(catalogItem.getChapterName());
                bookInfo.getReadParams().setChapterUrl(catalogItem.getChapterUrl());
            }
        } else {
            int chapterIndexById = getChapterIndexById(chapterIndex);
            if (!isChapterLoading() && chapterIndexById < catalogItems.size()) {
                CatalogItem catalog = catalogItems.get(chapterIndexById);
                bookInfo.getReadParams().setChapterId(catalog.getChapterId());
                bookInfo.getReadParams().setTitle(catalog.getTitle());
                bookInfo.getReadParams().setChapterNumber(String.valueOf(catalog.getChapterIndex()));
                bookInfo.getReadParams().setPageIndex(catalog.getPageIndex());
            }
        }
        com.nornenix.Logger.i(logConfig, "---setCurrentChapter-------->" + bookInfo.getReadParams().getChapterId() + ", " + bookInfo.getReadParams().getChapterName());

        // The offsets and content cache are reset in both branches, so the new chapter is always
        // paginated from scratch.
        bookInfo.getReadParams().setStartOffset(0);
        bookInfo.getReadParams().setEndOffset(0);
        bookInfo.getReadParams().setContentCache(null);
        pageContent.resetPageState();
        pageContent.clearPageCache();
        pageContent.updateChapterTitle();
        applyBrightness(chapterIndex);
        updatePageBounds();
        // A progress of 0 or less leaves the stored progress unchanged.
        if (progress > 0) {
            bookInfo.getReadParams().setProgress(String.valueOf(progress));
        }
    }

    @Override
    public boolean isNeedPayed() {
        Logger.d(logConfig, "isNeedPayed------------->chapterType: " + getChapter().getChapterType() + ", " + getChapter().getChapterName());
        return getChapter().getChapterType() == -4;
    }


    /**
     * A null bookmark only shows the failure toast. userId is set before the existence check and
     * the insert. An insert result of 0 or less shows no toast.
     */
    public void addBookMark(Entity.BookMarkInfo bookMarkInfo) {
        if (bookMarkInfo == null) {
            showToast("添加书签失败");
            return;
        }
        Logger.i(logConfig, "addBookMark---->reference---" + bookMarkInfo.reference);
        bookMarkInfo.userId = Integer.valueOf(UserSession.getUserId());

        if (!AppGlobals.getBookRepository().containsBookMark(bookMarkInfo)) {
            long res = AppGlobals.getBookRepository().insertBookMark(bookMarkInfo);
            if (res > 0) {
                showToast("书签保存成功");
            }
        } else {
            showToast("书签已存在！");
        }

    }

    @Override
    public List<ReadTheme> getThemes() {
        return themes;
    }

    public void setSelectionEnabled(boolean enabled) {
        this.selectionEnabled = enabled;
    }

    /**
     * The field is nulled after dismiss, so repeat calls do nothing.
     */
    public void dismissPopup() {
        if (popupBuilder != null) {
            popupBuilder.dismiss();
            popupBuilder = null;
        }
    }

    @Override
    public boolean isDirectionNext() {
        return directionNext;
    }

    /**
     * The chapter id is parsed as a catalog position. A non-numeric id falls back to 0, the first
     * catalog item.
     */
    @Override
    public void loadCurrentPage() {
        int catalogIndex = 0;
        try {
            catalogIndex = Integer.valueOf(bookInfo.getReadParams().getChapterId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // This text is shown when the catalog is null or empty, or the index is past its end.
        String charpterContent = "内容加载失败";
        if (catalogItems != null && catalogItems.size() > 0 && catalogIndex < catalogItems.size()) {
            charpterContent = bookLoader.getContent(catalogItems.get(catalogIndex));
        }

        bookInfo.getReadParams().setContent(charpterContent);
        // The page index and page state are reset, and the renderer is rebound, before the draw is
        // posted. Drawing must not see the previous chapter's pagination.
        bookInfo.getReadParams().setPageIndex(1);
        clearPageState();
        updateProgress();
        pageContent.setBookTitle(bookInfo.getReadParams().getChapterName());
        pageContent.bindPageRender(getChapterProgress());

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReadPresenter.this.drawPage(ReadAction.CURRENT, 1);
            }
        });


    }

    @Override
    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    /**
     * Returns null, not an empty list, when there are no sentence groups.
     */
    @Override
    public List<String> getPageStrings() {
        Logger.d(logConfig, "getPageStrings: mStructList is null=" + (sentenceGroups == null));
        List<String> pageStrings = null;
        if (sentenceGroups != null && !sentenceGroups.isEmpty()) {
            pageStrings = new ArrayList<>();
            for (int i = 0; i < sentenceGroups.size(); i++) {
                Logger.d(logConfig, "ReaderModel: content=" + sentenceGroups.get(i).content);
                pageStrings.add(sentenceGroups.get(i).content);
            }
        }
        return pageStrings;
    }

    /**
     * Rebuilds the text of the paragraph numbered paragraphItem.index from the current chapter's
     * line chunks. The chapter index must be valid for chapters, because it is not range-checked
     * before the get.
     */
    public void fillParagraphContent(Entity.Paragraph paragraphItem) {
        if (chapters != null && !chapters.isEmpty()) {
            final StringBuilder stringBuilder = new StringBuilder();
            for (LineChunk chunk : chapters.get(bookInfo.getReadParams().getChapterIndex()).getLines()) {
                if (chunk.paragraphIndex == paragraphItem.index) {
                    stringBuilder.append(chunk.text);
                }
            }
            paragraphItem.content = stringBuilder.toString();

            // When the gathered text does not start with the two-ideographic-space indent, the
            // paragraph is taken to begin in the previous entry. That entry's matching chunks are
            // prepended. Empty content skips this step.
            if (!TextUtils.isEmpty(paragraphItem.content) && !paragraphItem.content.startsWith("\u3000\u3000")) {// 判断段首缩进空格是否被默认换行
                int preIndex = bookInfo.getReadParams().getChapterIndex() - 1;
                if (preIndex >= 0 && preIndex < chapters.size()) {
                    final StringBuilder preStringBuilder = new StringBuilder();
                    for (LineChunk chunk : chapters.get(preIndex).getLines()) {
                        if (chunk.paragraphIndex == paragraphItem.index) {
                            preStringBuilder.append(chunk.text);
                        }
                    }
                    preStringBuilder.append(paragraphItem.content);
                    paragraphItem.content = preStringBuilder.toString();
                }
            }

            // This runs after the first prepend, so it looks two entries back only when one entry
            // back still did not reach the indent. There is no further search after that.
            if (!TextUtils.isEmpty(paragraphItem.content) && !paragraphItem.content.startsWith("\u3000\u3000")) {// 判断段首缩进空格是否被默认换行
                int preIndex = bookInfo.getReadParams().getChapterIndex() - 2;
                if (preIndex >= 0 && preIndex < chapters.size()) {
                    final StringBuilder preStringBuilder = new StringBuilder();
                    for (LineChunk chunk : chapters.get(preIndex).getLines()) {
                        if (chunk.paragraphIndex == paragraphItem.index) {
                            preStringBuilder.append(chunk.text);
                        }
                    }
                    preStringBuilder.append(paragraphItem.content);
                    paragraphItem.content = preStringBuilder.toString();
                }
            }
        }
    }
}
