package com.nornenix.bookread.view;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.nornenix.bookread.LayoutModels;
import com.nornenix.bookread.view.PageMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Operations on the reading view: redraw, the pages on either side, selection, voice reading,
 * sizing and page-turn mode. getReadView exposes the underlying ReadView.
 */
public interface ReadViewController {
    /**
     * Redraws the view.
     */
    void postInvalidateView();

    void closeVoiceRead();

    void openVoiceRead();

    /**
     * Leaves copy mode and drops the selection.
     */
    void clearSelection();

    /**
     * Parks the touch point at the bottom-right corner.
     */
    void resetTouchPoint();

    /**
     * The sentences selected in copy mode, in view coordinates.
     */
    void setSentences(ArrayList<LayoutModels.SentenceRect> sentences);

    /**
     * Returns a Bitmap of the given area.
     */
    Bitmap getPageBitmap(RectF area);

    boolean isMoved();

    boolean isAnimating();

    boolean isScrollFinished();

    boolean isVoiceOpen();

    boolean isCopyMode();

    boolean isTurnCanceled();

    boolean isPageEffectEnabled();

    /**
     * Redraws unless redraws are off or held back while the scroller runs.
     */
    void invalidateIfFinished();

    /**
     * Reads the view size again after a page-mode or screen change.
     */
    void relayout();

    /**
     * The next page has loaded; isEnd tells there is no page after it.
     */
    void invalidateNextPage(boolean isEnd);

    /**
     * The previous page has loaded; isEnd tells there is no page before it.
     */
    void invalidatePrevPage(boolean isEnd);

    /**
     * Shows the current page again, with no turn in progress.
     */
    void invalidateCurrentPage();

    /**
     * Drops the selection and the highlighted lines.
     */
    void clearAll();

    void refreshView();

    /**
     * Redraws after a theme or night-mode change.
     */
    void refreshTheme();

    /**
     * Between beginUpdate and endUpdate redraws wait while the scroller runs; endUpdate redraws.
     */
    void beginUpdate();

    void endUpdate();

    /**
     * Whether the view is shown.
     */
    boolean isActive();

    boolean isEnabled();

    boolean isMenuShowing();

    void hideMenu();

    void turnPageAfterLoaded(int direction);

    void onPageRefreshed();

    void setViewSize(int width, int height);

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

    void setSelectedLineArea(List<LayoutModels.SentenceRect> lineAreas);
}
