package com.nornenix.bookread;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadConfig;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.backround.BackgroundConst;
import com.nornenix.bookread.backround.ReadTheme;
import com.nornenix.bookread.backround.ThemeColorProvider;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.Chapter;
import com.nornenix.bookread.LayoutModels;
import com.nornenix.bookread.LineChunk;
import com.nornenix.bookread.page.model.SelectedSentence;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.PageRenderer;
import com.nornenix.bookread.ReadAction;
import com.nornenix.bookread.view.ReadViewController;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.greenrobot.eventbus.VoiceEvent;

public class ReadPresenter implements PagePresenter {

    protected Logger.LogConfig logConfig;

    private List<CatalogItem> catalogItems;
    private boolean loading;

    private ThemeColorProvider themeColorProvider;
    private List<ReadTheme> themes;

    private ReadTheme currentTheme;
    private List<Chapter> chapters;
    private String title;
    private VoiceEvent voiceEvent;
    private BookInfo bookInfo;
    private long timestamp;
    private PageRenderer.PageContent pageContent;
    public int pageMode;
    private PageRenderer pageRenderer;
    private PageBitmapSource bitmapSource;
    private List<List<LayoutModels.SentenceRect>> sentenceRectLines;
    private float marginLeft;
    private float marginTop;
    private ArrayList<LayoutModels.SentenceGroup> sentenceGroups;
    private ReadConfig readConfig;
    private PageCursor pageCursor;
    ReadViewController viewController;


    private ArrayList<LayoutModels.SentenceGroup> getSelectedSentence(
            int start,
            int end,
            LayoutModels.SentenceRect layoutRect) {

        ArrayList<LayoutModels.SentenceGroup> sentences = new ArrayList<>();

        // With no chapters this returns null, not an empty list, so callers must check for both.
        if (chapters == null || chapters.isEmpty()) return null;
        // The chapter is taken by the end index, and a value outside chapters throws.
        Chapter chapter = chapters.get(end);
        List<LineChunk> chunks = chapter.getChunks();
        LayoutModels.SentenceGroup sentenceGroup = null;
        ArrayList<LayoutModels.SentenceRect> sentenceRectList = null;
        StringBuilder builder = null;
        for (LineChunk chunk : chunks) {
            if (sentenceGroup == null) {
                sentenceGroup = new LayoutModels.SentenceGroup();
                builder = new StringBuilder();
                sentenceRectList = new ArrayList<>();
            }
            //判断是否为竖排
            if (chunk.vertical) {
                // A vertical chunk becomes one rect from its first position to its last
                // character's far edge.
                float startLeft = chunk.positions[0];
                float tmpBottom = chunk.positions[1] + pageRenderer.getTopOffset(chunk.vertical);
                float endRight = chunk.positions[chunk.positions.length - 2] + chunk.lastCharWidth;
                float endBottom = chunk.positions[chunk.positions.length - 1] + pageRenderer.getBottomOffset(chunk.vertical);
                LayoutModels.SentenceRect tmpRect = new LayoutModels.SentenceRect(startLeft, tmpBottom, endRight, endBottom);
                sentenceRectList.add(tmpRect);
                builder.append(chunk.text);
                // Only vertical chunks record start and end indices, and start == -1 is treated as
                // unset. The first chunk of a group fixes start.
                if (sentenceGroup.start == -1)
                    sentenceGroup.start = chunk.startIndex;
                if (chunk.sentenceEnd) {
                    sentenceGroup.end = chunk.endIndex;
                    sentenceGroup.text = builder.toString();
                    sentenceGroup.rects = sentenceRectList;
                    if (sentenceRectList.size() > 1) {
                        // A multi-line group is kept only if the selection top lies above its
                        // first line or above the bottom of its second-to-last line. So a
                        // selection starting on a sentence's last line does not pick up that
                        // sentence.
                        if (layoutRect.top < sentenceGroup.rects.get(0).top || layoutRect.top < sentenceGroup.rects.get(sentenceGroup.rects.size() - 2).bottom) {
                            sentences.add(sentenceGroup);
                        }
                    } else if (sentenceGroup.rects.size() == 1) {
                        if (layoutRect.top < sentenceGroup.rects.get(0).top || layoutRect.top < sentenceGroup.rects.get(sentenceGroup.rects.size() - 1).bottom) {
                            sentences.add(sentenceGroup);
                        }
                    }
                    Logger.debug(logConfig, "getSelectedSentencesByRect0000000----->"+ builder.toString());
                    sentenceGroup = null;
                    sentenceRectList = null;
                    builder = null;
                }
                continue;
            }
            float start2 = chunk.positions[0];
            float top = chunk.positions[1] + pageRenderer.getTopOffset(chunk.vertical);
            if (chunk.indented) {
                // An indented line starts its rect at the third character's pair, positions[4] and
                // positions[5], skipping the first two positions. Lines with fewer than three
                // pairs keep the first pair.
                if (4 < chunk.getPositions().length) {
                    start2 = chunk.positions[4];
                    top = chunk.positions[5] + pageRenderer.getTopOffset(chunk.vertical);
                }
            }
            // A line with no sentence break adds its full width to the open group. The group stays
            // open because the sentence continues on the next line.
            if (!chunk.hasSentenceBreaks) {
                float end2 = chunk.positions[chunk.positions.length - 2] + chunk.lastCharWidth;
                float bottom = chunk.positions[chunk.positions.length - 1] + pageRenderer.getBottomOffset(chunk.vertical);
                LayoutModels.SentenceRect tmpRect = new LayoutModels.SentenceRect(start2, top, end2, bottom);
                sentenceRectList.add(tmpRect);
                builder.append(chunk.text);
                continue;
            }
            int lastBrokenPosition = 0;
            for (Iterator<Integer> it = chunk.sentenceBreaks.iterator(); it.hasNext(); ) {
                if (sentenceGroup == null) {
                    sentenceGroup = new LayoutModels.SentenceGroup();
                    builder = new StringBuilder();
                    sentenceRectList = new ArrayList<>();
                }
                int brokenPosition = it.next();
                // A break index i selects the i-th x/y pair in positions, so the rect ends at that
                // character's right edge. For example, a break at 3 gives right = positions[6] +
                // charWidths[3] and bottom = positions[7] plus the bottom offset, and the text
                // taken is substring(0, 4).
                float end3 = chunk.positions[brokenPosition * 2] + chunk.charWidths[brokenPosition];
                float bottom2 = chunk.positions[(brokenPosition * 2) + 1] + pageRenderer.getBottomOffset(chunk.vertical);
                Logger.info(logConfig, "getSelectedSentencesByRect5555555----->"+brokenPosition+", "+ builder.toString());
                LayoutModels.SentenceRect tmpRect2 = new LayoutModels.SentenceRect(start2, top, end3, bottom2);
                sentenceRectList.add(tmpRect2);
                StringBuilder append2 = builder.append(chunk.text.substring(lastBrokenPosition, brokenPosition + 1));
                sentenceGroup.rects = sentenceRectList;
                sentenceGroup.text = append2.toString();
                if (sentenceGroup.rects.size() > 1) {
                    if (layoutRect.top < sentenceGroup.rects.get(0).top || layoutRect.top < sentenceGroup.rects.get(sentenceGroup.rects.size() - 2).bottom) {
                        sentences.add(sentenceGroup);
                    }
                } else if (sentenceGroup.rects.size() == 1) {
                    if (layoutRect.top < sentenceGroup.rects.get(0).top || layoutRect.top < sentenceGroup.rects.get(sentenceGroup.rects.size() - 1).bottom) {
                        sentences.add(sentenceGroup);
                    }
                }
                lastBrokenPosition = brokenPosition + 1;
                // When the break falls on the chunk's last character, lastBrokenPosition * 2 runs
                // past positions and throws. The catch then falls back to the chunk's first pair
                // so the next rect still has a start.
                try {
                    start2 = chunk.positions[lastBrokenPosition * 2];
                    top = chunk.positions[(lastBrokenPosition * 2) + 1] + pageRenderer.getTopOffset(chunk.vertical);
                } catch (Throwable th) {
                    start2 = chunk.positions[0];
                    top = chunk.positions[1] + pageRenderer.getTopOffset(chunk.vertical);
                }
                sentenceGroup = null;
                sentenceRectList = null;
                builder = null;
            }
            // Text after the last break opens a group that is not closed here. It carries into the
            // next chunk and collects further rects until a sentence end is reached.
            if (lastBrokenPosition <= chunk.text.length() - 1 ) {
                if (sentenceGroup == null) {
                    sentenceGroup = new LayoutModels.SentenceGroup();
                    builder = new StringBuilder();
                    sentenceRectList = new ArrayList<>();
                }
                float end4 = chunk.positions[chunk.positions.length - 2] + chunk.lastCharWidth;
                float bottom3 = chunk.positions[chunk.positions.length - 1] + pageRenderer.getBottomOffset(chunk.vertical);
                LayoutModels.SentenceRect tmpRect3 = new LayoutModels.SentenceRect(start2, top, end4, bottom3);
                sentenceRectList.add(tmpRect3);
                builder.append(chunk.text.substring(lastBrokenPosition));
            }
        }
        // The last group is flushed here even without a sentence end, so text at the end of the
        // chapter is still offered.
        if (sentenceGroup != null) {
            sentenceGroup.rects = sentenceRectList;
            sentenceGroup.text = builder.toString();
            if (sentenceGroup.rects.size() > 1) {
                if (layoutRect.top < sentenceGroup.rects.get(0).top || layoutRect.top < sentenceGroup.rects.get(sentenceGroup.rects.size() - 2).bottom) {
                    sentences.add(sentenceGroup);
                }
            } else if (sentenceGroup.rects.size() == 1) {
                if (layoutRect.top < sentenceGroup.rects.get(0).top || layoutRect.top < sentenceGroup.rects.get(sentenceGroup.rects.size() - 1).bottom) {
                    sentences.add(sentenceGroup);
                }
            }
        }
        return sentences;
    }


    @Override
    public void setThemeKey(String key) {
        // The key is stored before onThemeChanged is called.
        ReadSettings2.getInstance().setThemeKey(key);
        onThemeChanged();
    }

    private void loadTheme() {
        String themes_json = new String(NetworkUtil.readBytes("read_theme.json"));
        themes = new Gson().fromJson(themes_json, new TypeToken<List<ReadTheme>>() {
        }.getType());
        String themeKey = ReadSettings2.getInstance().getThemeKey();
        ReadTheme theme = null;

        // A personalized key is rebuilt from the stored background infos, matched when the key
        // contains an info's key. The first match wins.
        if (!TextUtils.isEmpty(themeKey) && themeKey.startsWith("personalized-")) {
            if (BackgroundConst.isBackgroundAvailable(themeKey)) {
                String backgroundImageInfos = BackgroundConst.getBackgroundImageInfos();
                if (!TextUtils.isEmpty(backgroundImageInfos)) {
                    List<Entity.ReadBackgroundImageInfo> tempBackgroundImageList1 = new Gson().fromJson(backgroundImageInfos, new TypeToken<List<Entity.ReadBackgroundImageInfo>>() {
                    }.getType());
                    for (Entity.ReadBackgroundImageInfo backInfo : tempBackgroundImageList1) {
                        if (themeKey.contains(backInfo.key)) {
                            theme = new ReadTheme();
                            theme.key = themeKey;
                            theme.mainContentFontColor = backInfo.FontColor;
                            theme.pageHeaderFontColor = backInfo.HeaderColor;
                            theme.pageFooterFontColor = backInfo.FooterColor;
                            theme.textHighlightColor = backInfo.TextHighlightColor;
                            theme.allBookFreeTipColor = backInfo.AllBookFreeTipColor;
                            theme.statisticName = "read_bg_personalized_" + backInfo.StatisticName;
                            theme.icon = BackgroundConst.getIconPath(backInfo.key);
                            // Button fills are fixed translucent blacks, and the clicked state is
                            // lighter.
                            theme.buttonSolidColor = "#4C000000";
                            theme.buttonClickedSolidColor = "#1A000000";
                            if (themes == null) {
                                themes = new ArrayList<>();
                            }
                            // The rebuilt theme is put in front of the themes read from the asset
                            // file.
                            themes.add(0,theme);
                            break;
                        }
                    }
                }
            }
        }

        // If the key is not personalized, or its background is no longer available, the key is
        // looked up among the asset themes by exact match.
        if (theme == null) { //不是个性化主题或个性化主题背景已经没有了
            for (ReadTheme readTheme : themes) {
                if (!TextUtils.isEmpty(readTheme.key) && readTheme.key.equals(themeKey)) {
                    theme = readTheme;
                    break;
                }
            }
        }

        // An unknown key falls back to the first theme. That theme's key is saved so later loads
        // select it directly.
        if (theme == null && themes != null && !themes.isEmpty()) {
            theme = themes.get(0);
            ReadSettings2.getInstance().saveThemeKey(theme.key);
        }

        currentTheme = theme;
        themeColorProvider.setTheme(theme);
    }

    @Override
    public SelectedSentence findSentence(RectF layoutRect) {
        // just pass click to bitmap component
        return bitmapSource.findSentence(layoutRect);
    }

    private boolean isChapterListEmpty() {
        return catalogItems == null || catalogItems.isEmpty();
    }
    private boolean hasPreviousPage() {
        // True only when the page index is above 0.
        return pageCursor.getPageIndex() - 1 >= 0;
    }

    @Override
    public int getPageMode() {
        // A pageMode of zero or less means no override, so the stored setting is used.
        return pageMode <= 0 ? ReadSettings2.getInstance().getPageMode() : this.pageMode;
    }

    @Override
    public void setKeepScreenOn(boolean keep) {
        ReadSettings2.getInstance().setKeepScreenOn(keep);
    }

    private boolean isChapterAvailable(int chapterIndex) {
        // Bounds are checked before catalogItems.get, and the chapter counts as available only if
        // its file exists for this book.
        return !isChapterListEmpty()
                && chapterIndex < catalogItems.size()
                && chapterIndex >= 0
                && FileUtils.exists(
                    DisplayUtil.getChapterFilePath(getBookId(),
                            catalogItems.get(chapterIndex).getChapterId()
        ));
    }


    @Override
    public Bitmap getBitmap() {
        return bitmapSource.getCurrentBitmap();
    }

    @Override
    public void setFontSettings(String fontWeight, String fontSize, String
            paragraphIndent, String lineColumnSpace) {
        bookInfo.setFontWeight(fontWeight);
        bookInfo.setFontSize(fontSize);
        bookInfo.setParagraphIndent(paragraphIndent);
        bookInfo.setLineSpace(lineColumnSpace);
        // Before a page is loaded the chapter is reloaded whole. Otherwise the new style and
        // spacing are applied and the page is laid out again.
        if (!isPageLoaded()) {
            reloadChapter();
        } else {
            pageContent.setFontStyle(bookInfo.getFontSettings().getFontStyle());
            // A non-numeric line spacing throws NumberFormatException here.
            float col_spacing = Float.parseFloat(bookInfo.getFontSettings().getLineSpacing()) ;
            // Negative spacing is clamped to 0.
            float row_spacing = col_spacing >= 0 ? Float.parseFloat(bookInfo.getFontSettings().getLineSpacing()) : 0.0f;
            pageContent.setLineSpacing(row_spacing);
            loadPage(ReadAction.NEXT_CHAPTER, 1);
        }
    }

}
