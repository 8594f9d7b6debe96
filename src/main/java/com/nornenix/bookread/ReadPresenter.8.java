package com.nornenix.bookread;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.WindowManager;
import com.nornenix.app.AppGlobals;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.ReadViewCallback;
import com.nornenix.bookread.backround.ReadTheme;
import com.nornenix.bookread.loader.BookLoader;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.Chapter;
import com.nornenix.bookread.LayoutModels;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookread.PageRenderer;
import com.nornenix.bookread.ReadAction;
import com.nornenix.bookread.view.ReadViewController;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.UserSession;
import com.nornenix.thirdplatform.SdkInitializer;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import java.util.ArrayList;
import java.util.List;

public class ReadPresenter implements LineSource {

    protected Logger.LogConfig logConfig;

    Context context;
    private BookLoader bookLoader;
    private ReadViewCallback readViewCallback;
    private PageNavigator pageNavigator;
    private PageBitmapSource bitmapSource;
    private PageRenderer pageRenderer;
    ReadViewController viewController;

    private BookInfo bookInfo;
    private boolean loadingFlag;
    private boolean scrollFlag;
    boolean paused;
    private boolean pendingRefresh;
    private boolean nightFlag;

    public int pageIndex;
    public int pageCount;
    private String chapterName;
    private float lastX;
    private float lastY;

    private PageRenderer.PageContent pageContent;
    private List<CatalogItem> catalog;
    private List<Chapter> chapters;
    private ReadTheme readTheme;
    private int currentPosition;

    private LayoutModels.SentenceRect sentenceRect;
    private ArrayList<LayoutModels.SentenceGroup> sentenceGroups;
    private List<List<LayoutModels.SentenceRect>> sentenceRects;

    private boolean brightnessLocked;

    private int dayBrightnessValue;

    private int[] pageMap;

    @Override
    public PageRenderer getRenderer() {
        return pageRenderer;
    }

    @Override
    public void setCatalog(List<CatalogItem> catalog) {
        // A null or empty catalog is ignored, and the previous catalog and counts stay in place.
        if (catalog == null || catalog.isEmpty()) {
            return;
        }

        this.catalog = catalog;
        int len = catalog.size();
        bookInfo.setCount(len);
        bookInfo.setTotal(AppGlobals.getInstance()
                .getBookTotal(bookInfo.getBookId()));
        String chapterId = bookInfo.getReadParams()
                .getChapterId();
        for (int i = 0; i < len; i++) {
            String name = catalog.get(i)
                    .getChapterName();
            // Only the first entry whose chapter name equals the read params' chapter id is
            // selected. If none matches, the selection is left unchanged.
            if (name.equals(String.valueOf(chapterId))) {
                selectChapter(i);
                break;
            }
        }
    }

    @Override
    public List<LayoutModels.SentenceRect> getSelectedLinesArea(int x, int y) {
        Logger.d(logConfig, "getSelectedLinesArea------------>startX,startY: " + x + ", " + y);
        // The single sentenceRect is reused and overwritten on every call, so callers must not
        // hold on to it between calls.
        sentenceRect.x = x;
        sentenceRect.y = y;
        sentenceRect.pageIndex = pageIndex;
        sentenceRect.pageCount = pageCount;
        ReadParams readParams = bookInfo.getReadParams();
        ArrayList<LayoutModels.SentenceGroup> targets = findSentenceGroups(readParams.getChapterIndex(), readParams.getPageNo(), sentenceRect);
        if (targets != null && !targets.isEmpty()) {
            return targets.get(0).lines;
        }
        // When no group is hit, the last group of sentenceRects is returned. The result is null
        // only when that list is empty too.
        int pos = 0;
        if (sentenceRects != null && !sentenceRects.isEmpty()) {
            pos = sentenceRects.size() - 1;
            return sentenceRects.get(pos);
        }

        return null;
    }

    @Override
    public void setBookInfo(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    @Override
    public boolean isPageInvalid() {
        int errorCode = getReadParams().getErrorCode();
        return -7 == errorCode || -1 == errorCode || -2 == errorCode;
    }

    /**
     * Synchronized so that two merges cannot interleave while they rewrite the same paragraph
     * objects.
     */
    public synchronized void mergeParagraphInfo(List<Entity.Paragraph> paragraphs) {
        if (chapters == null || chapters.isEmpty()) {
            return;
        }
        for (Chapter chapter : chapters) {
            if (chapter.getParagraphs() == null || chapter.getParagraphs()
                    .isEmpty()) {
                continue;
            }

            // A paragraph keeps server data only when some entry's PID equals its index, and the
            // first such entry wins. Unmatched paragraphs, or all of them when the list is null or
            // empty, get Count reset to 0.
            for (Entity.Paragraph p : chapter.getParagraphs()) {
                boolean found = false;
                if (paragraphs == null || paragraphs.isEmpty()) {
                    p.Count = 0;
                    continue;
                }
                for (Entity.Paragraph p0 : paragraphs) {
                    if (p0.PID != p.index) {
                        continue;
                    }
                    p.ID = p0.ID;
                    p.STRID = p0.STRID;
                    p.PID = p0.PID;
                    p.Count = p0.Count;
                    p.BookID = p0.BookID;
                    p.ChapterID = p0.ChapterID;
                    p.HasSelf = p0.HasSelf;
                    p.Hot = p0.Hot;
                    p.ShortTxt = p0.ShortTxt;
                    p.UpdateTime = p0.UpdateTime;
                    found = true;
                    break;
                }
                if (found) {
                    continue;
                }
                p.Count = 0;
            }
        }
    }

    @Override
    public Bitmap getNextBitmap() {
        return bitmapSource.getNextBitmap();
    }

    @Override
    public void loadPageAt(ReadAction action, int delayMillis) {
        bitmapSource.loadPage(action, delayMillis, false);
    }

    @Override
    public ReadViewCallback getReadViewCallback() {
        return readViewCallback;
    }

    @Override
    public void setScreenBrightness(boolean byAuto, int brightness) {
        // The context must be an Activity here, or the cast throws.
        WindowManager.LayoutParams params = ((Activity) this.context).getWindow()
                .getAttributes();
        if (byAuto) {
            // A negative value tells the window to follow the system brightness again, so the
            // brightness argument is ignored when byAuto is true.
            params.screenBrightness = -1.0F;
        } else {
            if (brightness < 4) {
                brightness = 4;
            }
            // Percent to the 0.0–1.0 window scale, so 50 becomes 0.5; the floor of 4 keeps the
            // screen from going fully dark (0 and 2 both become 0.04).
            params.screenBrightness = brightness * 1.0F / 100.0F;
        }
        ((Activity) this.context).getWindow()
                .setAttributes(params);
        ReadSettings2.getSettings()
                .setAutoBrightness(byAuto);
    }

    @Override
    public BookLoader getBookLoader() {
        return bookLoader;
    }

    public void loadPageWithAction(ReadAction action, boolean adjustMode) {
        refreshPages(action, adjustMode, true);
    }

    public void switchNightMode(boolean onlyState) {
        String log = "read_bg_mise";
        if (onlyState && ReadSettings2.getSettings()
                .isNightMode()) {
            // With onlyState set in night mode, the brightness lock is released before the night
            // brightness is applied.
            applyBrightnessLock(false, false);
        }
        if (ReadSettings2.getSettings()
                .isNightMode()) {
            if (ReadSettings2.getSettings()
                    .isAutoBrightness()) {
                // In auto mode the brightness value passed is ignored, so the truncated window
                // value does not matter.
                setScreenBrightness(true, (int) ((Activity) context).getWindow()
                        .getAttributes().screenBrightness);
            } else {
                setNightBrightness(ReadSettings2.getSettings()
                        .getNavigationBarHeight());
            }
            log = "read_bg_night";
        } else {
            if (ReadSettings2.getSettings()
                    .isAutoBrightness()) {
                setScreenBrightness(true, (int) ((Activity) context).getWindow()
                        .getAttributes().screenBrightness);
            } else {
                setDayBrightness(ReadSettings2.getSettings()
                        .getBrightness());
            }
            // In day mode the event name is the theme's statisticName. It stays "read_bg_mise"
            // when no theme is set, and is null when the theme has none, in which case no event is
            // sent.
            if (readTheme != null) {
                log = readTheme.statisticName;
            }
        }
        if (log != null) {
            SdkInitializer.trackEventInContext(context, log);
        }
        // Rebuilds the current page so the new mode shows at once.
        loadPageWithAction(ReadAction.CURRENT, false);
    }

    @Override
    public int getPageCount() {
        return pageNavigator.getPageCount();
    }

    @Override
    public BookInfo getBookInfo() {
        return bookInfo;
    }

    @Override
    public void clearChapters() {
        if (this.sentenceGroups != null) {
            this.sentenceGroups.clear();
        }
        if (this.sentenceRects != null) {
            this.sentenceRects.clear();
        }
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    // False while a page is loading or the reader is not yet at the last pages of the list
    @Override
    public boolean canPreloadNext() {
        if (isPageLoading()) {
            return false;
        }
        // The page number is compared with positions in the chapters list. Preloading is refused
        // until the reader is on one of its last two entries.
        if (bookInfo.getReadParams().getPageNo() < chapters.size() - 2) {
            return false;
        }
        if (bookInfo.getReadParams().getPageNo() == chapters.size() - 2
                && !chapters.get(bookInfo.getReadParams().getPageNo()).isLast()) {
            return false;
        }
        // On the last entry, a previous entry marked isLast means the book's end is already
        // loaded.
        if (bookInfo.getReadParams().getPageNo() == chapters.size() - 1
                && chapters.size() >= 2) {
            List<Chapter> list = chapters;
            if (list.get(list.size() - 2).isLast()) {
                return false;
            }
        }
        int errorCode = getReadParams().getErrorCode();
        return errorCode != -10 && errorCode != -4;
    }

    // Translates the index through pageMap when the book passes isValidChapter
    public int mapPageIndex(int index) {
        if (isValidChapter(bookInfo)) {
            int[] map = pageMap;
            // Index 0, negative indexes and indexes past the map are returned unchanged.
            if (map != null && index < map.length && index > 0) {
                index = map[index];
            }
        }
        return index;
    }

    @Override
    public void invalidate() {
        refreshPages(ReadAction.CURRENT, false, false);
    }

    public int findChapterIndex(String chapterId) {
        if (!isChapterListEmpty()) {
            int size = catalog.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(catalog.get(i).getChapterName(), chapterId)) {
                    return i;
                }
            }
        }
        // -1 is returned both for an empty list and for an id that matches no chapter name.
        return -1;
    }

    @Override
    public void updatePercent() {
        try {
            // Non-numeric or null values throw here, which skips both the percent update and the
            // page refresh.
            float current = Float.valueOf(bookInfo.getReadParams().getCurrent());
            float total = Float.valueOf(bookInfo.getReadParams().getTotal());
            float percent = 0;
            // For example, current 30 and total 120 give 25.0. A total of 0 leaves the percent at
            // 0 instead of dividing by zero.
            if (total != 0) {
                percent = current * 100 / total;
            }
            pageContent.setPercent(percent);
            pageContent.setChapterName(bookInfo.getReadParams().getChapterName());
            Logger.i(logConfig, "updatePercent------>" + bookInfo.getReadParams().getChapterName() + ", " + percent + ", " + bookInfo.getReadParams().getCurrent() + ", " + bookInfo.getReadParams().getTotal());
            loadPageWithAction(ReadAction.CURRENT, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public CatalogItem buildCatalogItem(ReadParams readParams) {
        if (readParams != null && readParams.getChapterIndex() >= 0) {
            CatalogItem item = new CatalogItem();
            item.setChapterName(readParams.getChapterName());
            item.setChapterId(readParams.getCatalogId());
            item.setChapterIndex(readParams.getChapterIndex());
            item.setPageCount(readParams.getPageCount());
            item.setProgress(readParams.getProgress());
            return item;
        }
        return null;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void reloadCurrentChapter() {
        if (!isChapterListEmpty()) {
            // findChapterIndex may return -1 here, and that value goes to showChapter as is.
            int index = findChapterIndex(bookInfo.getReadParams().getChapterId());
            showChapter(index);
        } else {
            readViewCallback.refreshChapter(ReadAction.SPECIFIED, false);
        }
    }

    @Override
    public void loadPreviousPage() {
        int currentPageIndex = getCurrentPageIndex(false);
        if (isPageIndexValid(currentPageIndex)) {
            loadPage(currentPageIndex, ReadAction.SPECIFIED_PRE, false, 0.0F);
        } else {
            readViewCallback.hideLoading();
        }
    }

    @Override
    public void uploadReadProgress() {
        try {
            // These guards run in order and each ends the upload silently. A user id of "0" or no
            // network means nothing is sent.
            if (UserSession.getUserId()
                    .equals("0")) {
                return;
            }
            if (!NetworkUtil.isConnected()) {
                return;
            }
            if (isValidChapter(bookInfo)) {
                return;
            }
            if (bookInfo == null || bookInfo.getReadParams() == null || TextUtils.isEmpty(getReadParams().getChapterId())) {
                return;
            }
            // Chapter ids containing "-" are never reported.
            if (getReadParams().getChapterId()
                    .contains("-")) {
                return;
            }
            String pageIndex = null;
            List<Chapter> chapterList = getChapters();
            if (chapterList != null && !getChapters().isEmpty()) {
                // getPageNo indexes the chapters list. pageIndex stays null when there are no
                // chapters or the selected one has no lines.
                Chapter chapter = getChapters().get(bookInfo.getReadParams().getPageNo());
                if (chapter != null && !chapter.getLines().isEmpty()) {
                    pageIndex = String.valueOf(chapter.getLines().get(0).pageIndex);
                }
            }
            String bookUID = bookInfo.getReadParams()
                    .getBookId();
            int len = bookUID != null ? bookUID.length() : 0;
            // The last argument is the length of the book id as text, so an id of "12345" sends
            // "5", and a null id sends "0".
            WebWrapper.CommitReadProgressReq req = new WebWrapper.CommitReadProgressReq(UserSession.getUserId(), bookInfo.getBookId(),
                    bookInfo.getReadParams()
                            .getChapterId(), pageIndex, String.valueOf(len));
            WebWrapper.commitReadProgress(req, new WebWrapper.CommitReadProgressCb() {
                @Override
                public void onCommitReadProgress(int error, WebWrapper.CommitReadProgressRsp rsp) {
                    Logger.i(logConfig, "uploadReadProgress----->success------>" + getReadParams().getChapterName() + ", " + getReadParams().getChapterId());
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void showToastOnUi(String txt) {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(txt);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
