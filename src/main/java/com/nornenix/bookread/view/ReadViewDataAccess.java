/*
 * Gives page-turn drawing and gesture code read and write access to a reading view's state: the
 * previous, current, next and back page bitmaps, the paint, scroller and velocity tracker, and the
 * touch coordinates and offsets. It also exposes a few actions, such as aborting the animation.
 * getOnReadViewEventListener links this state to the host's callbacks.
 */
package com.nornenix.bookread.view;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.VelocityTracker;
import android.widget.Scroller;

public interface ReadViewDataAccess {
    void abortAnimation();

    boolean isNightMode();

    boolean isAutoScrolling();

    boolean isScrollEnd();

    boolean isLoading();

    /**
     * resetTouchPoint, isAnimating, postInvalidateView, isTurnCanceled, isPageEffectEnabled,
     * getDistance, getViewWidth and clearSelection match ReadViewController's signatures, so a
     * class implementing both interfaces needs only one method for each.
     */
    void resetTouchPoint();

    boolean isAnimating();

    void setAutoScrollOffset(int offset);

    void postInvalidateView();

    boolean isTurnCanceled();

    boolean isTouchReleased();

    boolean isPageEffectEnabled();

    Runnable getAutoScrollRunnable();

    int getBookEdgeWidth();

    Bitmap getCurrentBitmap();

    String getCurrentSimulationTheme();

    int getDirection();

    float getDistance();

    float getDownX();

    float getDownY();

    float getDx();

    float getDy();

    ReadView.FlingRunnable getFlingRunnable();

    float getLastLength();

    float getLastX();

    float getLastY();

    float getMoveX();

    float getMoveY();

    Bitmap getNextBitmap();

    int getNotifactionBarHeight();

    ReadViewEventListener getOnReadViewEventListener();

    Bitmap getPageBackBitmap();

    Paint getPaint();

    Bitmap getPreBitmap();

    float getScrollOffset();

    Scroller getScroller();

    int[] getShadowColor();

    PointF getTouchPoint();

    VelocityTracker getVelocityTracker();

    int getViewHeight();

    int getViewWidth();

    void setComputeScroll(boolean computeScroll);

    void setOffset(float offset);

    void setRate(int rate);

    void setViewLayerType(int layerType);

    void clearSelection();

    boolean isSelecting();
}
