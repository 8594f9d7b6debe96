/*
 * Drives the reading page for one book. It builds a file loader that matches the book type, sizes
 * the per-chapter arrays from that loader's catalogue, keeps the catalogue in step with the global
 * data manager, applies line spacing and screen brightness, and saves bookmarks. openBook has to
 * run before loadLocalCatalog, because loadLocalCatalog reads bookLoader. The reading position
 * comes from bookInfo's current chapter and from pageCursor, and layout values come from the
 * ReadSettings2 singleton.
 */
package com.nornenix.bookread.page;

import android.app.Activity;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.ReadViewCallback;
import com.nornenix.bookread.backround.ReadTheme;
import com.nornenix.bookread.loader.BookLoader;
import com.nornenix.bookread.loader.ChapterSplitter;
import com.nornenix.bookread.loader.EpubBook;
import com.nornenix.bookread.loader.TxtBookLoader;
import com.nornenix.bookread.loader.UmdBook;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.Chapter;
import com.nornenix.bookread.page.model.PageItem;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentApi;
import com.nornenix.bookread.PageRenderer;
import com.nornenix.bookread.view.ReadViewController;
import com.nornenix.Logger;
import java.util.ArrayList;
import java.util.List;

public class ReadPageController implements UpDownAdapter {
    private ReadViewCallback viewCallback;
    private BookInfo bookInfo;
    private BookLoader bookLoader;
    private PageRenderer renderer;
    private PageCursor pageCursor;
    /**
     * One slot per chapter. loadLocalCatalog allocates it with the chapter count as its length,
     * and that length is never below one.
     */
    private int[] chapterLineCounts;
    private List<Chapter> chapters;
    private List<CatalogItem> catalogItems;

    private List<ReadTheme> readThemes;

    ReadViewController viewController;
    private PageRenderer.PageContent pageContent;

    protected Logger.LogConfig logTag;
    private boolean pendingLoad;
    /**
     * Height left for text. setUpDownSpace recomputes it just before it calls refreshLayout.
     */
    private float contentHeight;
    private float lastProgress;

    @Override
    public void setReadViewCallback(ReadViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    @Override
    public void loadLocalCatalog() {
        // A null catalogue counts as zero chapters.
        int catalogSize = bookLoader.getCatalog() != null
                ? bookLoader.getCatalog().size() : 0;
        Logger.info(logTag, "setLocalBookCatalogList------>chapter count: " + catalogSize);

        // With an empty catalogue, a txt book is first split into chapters and the catalogue is
        // read again. If it is still empty, one chapter is assumed so the arrays never have zero
        // length. For example, a txt file that yields no chapters gives chapterCount 1.
        if (catalogSize == 0) {
            String filePath = bookInfo.getFilePath();
            if ("txt".equals(bookInfo.getBookType())) {
                ChapterSplitter.getInstance().splitChapters(filePath);
            }
            int chapterCount = bookLoader.getCatalog() != null
                    ? bookLoader.getCatalog().size() : 0;
            if (chapterCount <= 0) {
                chapterCount = 1;
            }
            bookInfo.setChapterCount(chapterCount);
            chapterLineCounts = new int[chapterCount];
            initChapterArrays();
        } else {
            bookInfo.setChapterCount(catalogSize);
            chapterLineCounts = new int[catalogSize];
            initChapterArrays();
        }

        // Called only after the chapter count and the arrays are set, on both branches.
        bookLoader.finishLoading();
    }

    // Reloads the catalogue when the stored chapter count differs from the book's.
    @Override
    public void updateCatalog() {
        Logger.verbose(logTag, "-----updateCatalog------->");
        // Returns early when no book is bound or when the stored catalogue count already matches,
        // so the list is not read.
        if (bookInfo == null
                || bookInfo.getChapterCount() == AppGlobals.getDataManager().getCatalogCount(getBookKey())) {
            return;
        }

        List<CatalogItem> catalogItems = AppGlobals.getDataManager().getCatalogList(getBookKey());
        // A missing or empty list leaves the current catalogue and chapter count as they are.
        if (catalogItems == null || catalogItems.isEmpty()) {
            return;
        }

        this.catalogItems = catalogItems;
        int count = catalogItems.size();
        bookInfo.setChapterCount(count);
        bookInfo.setCatalogState(AppGlobals.getDataManager().getCatalogState(bookInfo.getBookId()));
        String selectedId = bookInfo.getCurrentChapter().getChapterId();

        // Finds the current chapter's id in the new list and selects the first match by its
        // position. If no item matches, nothing is selected.
        for (int i = 0; i < count; i++) {
            CatalogItem item = catalogItems.get(i);
            if (item.getChapterId().equals(String.valueOf(selectedId))) {
                selectCatalogItem(i);
                break;
            }
        }
    }

    @Override
    public boolean openBook() {
        if (bookLoader != null) {
            return true;
        }

        String chapterManager = bookInfo.getBookType();
        String filePath = bookInfo.getFilePath();
        // Txt and umd loaders take the current chapter's encoding, while the epub loader takes its
        // chapter id.
        if ("txt".equals(chapterManager)) {
            bookLoader = new TxtBookLoader(filePath, bookInfo.getCurrentChapter().getEncoding());
        } else if ("umd".equals(chapterManager)) {
            bookLoader = new UmdBook(filePath, bookInfo.getCurrentChapter().getEncoding());
        } else if ("epub".equals(chapterManager)) {
            bookLoader = new EpubBook(filePath, bookInfo.getCurrentChapter().getChapterId());
        }

        // Returns whatever the loader's open reports. A loader that already exists makes the
        // method return true without opening again.
        return bookLoader.open();
    }

    @Override
    public void onDestroyView() {
        // The page content is recycled through the renderer before the view controller is
        // released.
        if (renderer != null) {
            renderer.recycle(pageContent);
        }
        if (viewController != null) {
            viewController.release();
        }
    }

    @Override
    public void setUpDownSpace(int spaceBetweenLines) {
        Logger.debug(logTag, "setUpDownSpace------>space: " + spaceBetweenLines);
        ReadSettings2.getInstance().setLineSpacing(spaceBetweenLines);

        // Text height is the view height minus the vertical margin twice, paddingTop() twice and
        // getPaddingTop() once. For example, height 1000, margin 20, paddingTop() 10 and
        // getPaddingTop() 15 give 1000 - 40 - 20 - 15 = 925.
        float verticalPadding = ReadSettings2.getInstance().getViewHeight()
                - ReadSettings2.getInstance().getVerticalMargin() * 2
                - ReadSettings2.getInstance().paddingTop() * 2f
                - ReadSettings2.getInstance().getPaddingTop();
        contentHeight = verticalPadding;

        // Runs after the spacing and height are stored, so the new layout uses both.
        refreshLayout();
    }

    @Override
    public void onResume() {
        reloadPage();
    }

    @Override
    public boolean hasNextChapter() {
        // Chapter indices start at zero. For example, index 4 in a five-chapter book gives 5 < 5,
        // which is false.
        return pageCursor.getChapterIndex() + 1 < bookInfo.getChapterCount();
    }

    @Override
    public boolean isScrollMode() {
        // Page mode 1 is treated as scroll mode, here and in isEmptyChapterPage.
        return getReadParams().getPageMode() == 1;
    }

    @Override
    public float getReadProgress() {
        // Progress is the current chapter index times 100 divided by the total number of chapters.
        // For example, index 3 of 12 gives 25.0. A total of zero or less returns 0 instead of
        // dividing.
        int totalLength = bookInfo.getCurrentChapter().getTotalChapters();
        if (totalLength <= 0) {
            return 0.0f;
        }
        return (bookInfo.getCurrentChapter().getChapterIndex() * 100.0f) / totalLength;
    }

    @Override
    public boolean hasMultipleCatalogs() {
        // Needs at least two items, so a null list or a single-item catalogue gives false.
        return catalogItems != null && catalogItems.size() > 1;
    }

    @Override
    public void setBrightness(Activity activity, boolean followSystem, float brightness) {
        // The stored brightness is truncated to an int, so 55.7 is saved as 55.
        ReadSettings2.getInstance().setBrightness((int) brightness);
        ReadSettings2.getInstance().setFollowSystemBrightness(followSystem);

        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        if (followSystem) {
            // On Android, -1 means no override, so the window follows the system brightness.
            layoutParams.screenBrightness = -1.0f;
        } else if (brightness <= 0.0f) {
            // A brightness of zero or less is raised to 0.1 rather than 0. Other values map from
            // the 0 to 100 scale to 0 to 1, so 60 becomes 0.6.
            layoutParams.screenBrightness = 0.1f;
        } else {
            layoutParams.screenBrightness = (brightness * 1.0f) / 100.0f;
        }
        activity.getWindow().setAttributes(layoutParams);
    }

    public boolean isEmptyChapterPage() {
        try {
            Chapter chapter = chapters.get(bookInfo.getCurrentChapter().getChapterIndex());
            // True only when the current chapter has loaded, has no pages and the view is in
            // scroll mode.
            return chapter.isLoaded() && chapter.getPages().isEmpty()
                    && getReadParams().getPageMode() == 1;
        } catch (Throwable th) {
            th.printStackTrace();
            // Any exception, such as a null chapter list or an index out of range, returns false.
            return false;
        }
    }

    @Override
    public void saveBookMark() {
        BookInfo info = bookInfo;
        try {
            // No bookmark is saved when there is no book or no current chapter.
            if (info == null || info.getCurrentChapter() == null) {
                return;
            }

            String bookType = info.getBookType();
            Entity.BookMarkInfo bookMarkInfo = new Entity.BookMarkInfo();

            // For net books, progress is the start offset of the chapter's first page. If the
            // chapter has no pages, it is the content length minus one, so a 500-character chapter
            // gives "499". The type is fixed at "1".
            if ("net".equals(bookType)) {
                bookMarkInfo.bookId = bookInfo.getBookId();
                bookMarkInfo.chapterId = bookInfo.getCurrentChapter().getChapterId();
                bookMarkInfo.chapterName = bookInfo.getCurrentChapter().getChapterName();
                bookMarkInfo.reaProgress = "0";
                bookMarkInfo.chapterContentLength = "0";

                // The chapter is looked up in the chapter list by the current chapter's index.
                if (getChapterList() != null && !getChapterList().isEmpty()) {
                    Chapter chapter = getChapterList().get(bookInfo.getCurrentChapter().getChapterIndex());
                    if (chapter != null && !chapter.getPages().isEmpty()) {
                        bookMarkInfo.reaProgress = String.valueOf(((PageItem) chapter.getPages().get(0)).start);
                    } else if (bookInfo.getCurrentChapter().getContent() != null) {
                        bookMarkInfo.reaProgress = String.valueOf(bookInfo.getCurrentChapter().getContent().length() - 1);
                    }
                }

                if (bookInfo.getCurrentChapter().getContent() != null) {
                    bookMarkInfo.chapterContentLength = String.valueOf(bookInfo.getCurrentChapter().getContent().length());
                }

                bookMarkInfo.type = "1";
                bookMarkInfo.flag = "2";
                AppGlobals.getDataManager().saveBookMark(bookMarkInfo);
            } else if (DisplayUtil.isLocalBookType(bookType)) {
                bookMarkInfo.bookId = String.valueOf(0);
                bookMarkInfo.fileName = bookInfo.getFilePath();
                bookMarkInfo.chapterId = bookInfo.getCurrentChapter().getChapterId();
                bookMarkInfo.chapterName = bookInfo.getCurrentChapter().getChapterName();
                bookMarkInfo.reaProgress = "0";
                bookMarkInfo.chapterContentLength = "0";

                if (getChapterList() != null && !getChapterList().isEmpty()) {
                    Chapter chapter = getChapterList().get(bookInfo.getCurrentChapter().getChapterIndex());
                    if (chapter != null && !chapter.getPages().isEmpty()) {
                        bookMarkInfo.reaProgress = String.valueOf(((PageItem) chapter.getPages().get(0)).start);
                    }
                }

                if (bookInfo.getCurrentChapter().getContent() != null) {
                    bookMarkInfo.chapterContentLength = String.valueOf(bookInfo.getCurrentChapter().getContent().length());
                }

                bookMarkInfo.type = DisplayUtil.getBookMarkType(bookType);
                bookMarkInfo.flag = "2";
                AppGlobals.getDataManager().saveBookMark(bookMarkInfo);
                Logger.info(logTag, "saveBookMark------>book chapterId,type,param1,param2,fileName: "
                        + bookMarkInfo.chapterId + ", " + bookType + ", " + bookMarkInfo.reaProgress + ", "
                        + bookMarkInfo.chapterContentLength + "---" + bookMarkInfo.fileName);
            }
        } catch (Throwable th) {
            // Any failure, including an index outside the chapter list, is printed and the
            // exception is not rethrown.
            th.printStackTrace();
        }
    }

    private int echo(int value) { return value; }

    @Override
    public void clearSelection() {}

    /**
     * Selection and page-selected callbacks do nothing in this controller.
     */
    @Override
    public void onPageSelected(int index) {}

    @Override
    public List<Entity.Paragraph> getSelectedParagraphs() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }
}
