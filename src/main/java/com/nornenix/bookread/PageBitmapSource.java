/*
 * Declares operations for supplying page bitmaps: creating, clearing, rotating and recycling
 * bitmaps for previous, current and next pages, turning or seeking pages, loading adjacent
 * chapters, and reporting readiness, loading, error and page-end state. The interface fixes no
 * call order itself, so implementations decide how these calls depend on each other.
 */
package com.nornenix.bookread;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.nornenix.bookread.view.updown.TextLine;
import com.nornenix.bookread.ReadAction;

public interface PageBitmapSource {

    /**
     * This has the same signature as ReadModel.findLine, so one class can implement both
     * interfaces with a single method.
     */
    TextLine findLine(RectF line);
    void onAction(int action, ReadAction readAction);
    void eraseBitmap(Bitmap bitmap);
    void reset();
    void clear();
    void apply(ReadAction readAction, int width, boolean animate);
    /**
     * Same signature as ReadBookData.getCurrentLine, so a class implementing both interfaces
     * satisfies both with one method.
     */
    TextLine getCurrentLine();
    boolean hasNext();
    Bitmap getBitmap(int width, int height);
    void load();
    Bitmap getPreviousBitmap();
    void update(int update, ReadAction readAction);
    void finish();
    void seek(int pages);
    void turn(int direction, boolean animate, boolean scroll);
    boolean isReady();
    void prepare();
    boolean checkOffset(int offset, float scroll);
    /**
     * Declared identically in ReadBookData, so one implementation serves both interfaces.
     */
    boolean isLoading();
    boolean canTurn();

    void destroy();
    Bitmap getCurrentBitmap();
    Bitmap getNextBitmap();
    boolean hasNextPage();
    boolean hasPrevPage();
    void onLayoutChanged(int mode, boolean refresh, boolean animate);
    void turnNextPage();
    ReadParams getCurrentParams();
    ReadParams getParamsAt(RectF touchRect);
    void createBitmaps();
    void turnPrevPage();
    void loadNextChapter(int currentIndex, ReadAction action);
    void showPage(ReadAction action, int result, boolean invalidate);
    Bitmap createBitmap(int width, int height);
    void loadPrevChapter(int currentIndex, ReadAction action);
    void recreateBitmaps();
    void clearBitmap(Bitmap bitmap);
    void recycleBitmaps();
    void rotateBitmaps(int position);
    boolean onScroll(int position, float yVelocity);
    boolean isErrorPage();
    boolean isPageEnd();
}
