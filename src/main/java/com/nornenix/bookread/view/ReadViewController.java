package com.nornenix.bookread.view;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.nornenix.bookread.engine.layout.PageLayout;
import com.nornenix.bookread.view.PageMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Operations on the reading view: scrolling, auto-scroll, selection, redraw, sizing and page-turn
 * mode. getReadView exposes the underlying ReadView.
 */
public interface ReadViewController {
    void refreshView();

    void stopScroll();

    void clearSelection();

    void resetState();

    void setGlyphMetrics(ArrayList<PageLayout.GlyphMetrics> glyphs);

    /**
     * Returns a Bitmap of the given area.
     */
    Bitmap captureArea(RectF area);

    void setAutoScrolling(boolean enabled);

    void setTouchEnabled(boolean enabled);

    boolean isScrolling();

    boolean isAnimating();

    void pauseAutoScroll();

    void resumeAutoScroll();

    void redraw();

    void updateSize(int width, int height);

    float getDistance();

    int getLastScrollDirection();

    float getOffset();

    PageMode getPageTurningMode();

    ReadView getReadView();

    int getViewWidth();

    void onDestroy();

    void setLoadingState(boolean loading);

    void setNeedInvalidate(boolean needInvalidate);

    void setPageTurningMode(PageMode pageMode);

    void setScrollDirection(int direction);

    void setScrollEnd(boolean scrollEnd);

    void setSelectedLineArea(List<PageLayout.SentenceRect> lineAreas);
}
