/*
 * Drives the overlay shown while text is being selected on a ReadView. A full-screen dialog
 * catches touches, works out whether a press lands on the start or end handle, and streams handle
 * drags to the ReadViewEventListener through onTouchSlide while a magnifier follows the finger. On
 * release it records the new endpoints and shows a toolbar with three action labels. The endpoints
 * live in the four padding fields, which setPadding seeds and the toolbar buttons read back.
 * setPageView must run before touches arrive or showArrowCursor is called, and showArrowCursor
 * computes the toolbar position that animateIn later uses.
 */
package com.nornenix.bookread.view.toolbar;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.Logger;
import com.nornenix.R;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.view.ReadView;
import com.nornenix.bookread.view.ReadViewDataAccess;
import com.nornenix.bookread.view.ReadViewEventListener;

public class TextSelectionMenu {

    /**
     * Logging config passed to Logger.log, with its level from Logger.LEVEL and this class's
     * simple name as tag.
     */
    protected static final Logger.LogConfig LOG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LEVEL;
        }

        @Override
        public String tag() {
            return TextSelectionMenu.class.getSimpleName();
        }
    };
    private Context context;
    private ReadView readView;
    private ReadViewEventListener selectionListener;
    private MagnifierView magnifierView;
    /**
     * Last finger position in screen coordinates, shifted up by the notification bar height;
     * written on down and move, and read on up to set the new endpoint.
     */
    private PointF touchPoint;
    private TextSelectorDialog selectorDialog;
    private RelativeLayout rootLayout;
    private ToolBarView toolBarView;
    private ReadViewDataAccess pageView;
    /**
     * Toolbar top edge, computed by showArrowCursor and applied by animateIn.
     */
    private int cursorY;
    private float density;
    private int menuWidth;
    private int viewWidth;
    private int viewHeight;
    private int contentWidth;
    private int contentBottom;
    private int cursorSize;
    /**
     * Despite the names, the four padding fields hold two points: (paddingLeft, paddingTop) is the
     * selection start and (paddingRight, paddingBottom) the end, as passed to onTouchSlide and
     * onCopyModeClicked.
     */
    private float paddingLeft = 0;
    private float paddingTop = 0;
    private float paddingRight = 0;
    private float paddingBottom = 0;
    /**
     * Set by showArrowCursor; it is false only when the toolbar was placed under the end point.
     */
    private boolean cursorBelow = true;
    /**
     * Floor in pixels for the half-size of a handle's hit square, set in initViews as 60 plus
     * 24dp.
     */
    private int minTouchSize;

    /**
     * Full-screen dialog whose touch handling turns presses and drags on the selection handles
     * into endpoint updates; its three flags are reset on each ACTION_DOWN.
     */
    class TextSelectorDialog extends FullScreenDialog {
        private boolean startHandleDrag = false;
        private boolean endHandleDrag = false;
        /**
         * Becomes true once a handle drag has produced at least one ACTION_MOVE, which lets
         * ACTION_UP tell a drag from a tap.
         */
        private boolean moved = false;

        public TextSelectorDialog(Context context) {
            super(context, true, true);
            moved = false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The result of handleTouch is ignored here, so the dialog's own handling decides the
            // return value.
            handleTouch(event, true);
            return super.onTouchEvent(event);
        }

        public boolean handleTouch(MotionEvent event, boolean needIntercept) {
            Logger.log(LOG, "TextSelectorDialog----------->onTouchEvent--------->");
            Point point = new Point((int) event.getX(), (int) event.getY());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startHandleDrag = false;
                    endHandleDrag = false;
                    moved = false;
                    try {
                        // viewHeight - contentBottom equals minus the notification bar height (see
                        // setPageView), so with a 1920 view and a 60 bar a raw y of 500 becomes
                        // 440; the reading settings top padding is added on this event only.
                        touchPoint.set(event.getRawX(), event.getRawY() + viewHeight - contentBottom
                                + ReadSettings2.getInstance().getPaddingTop());
                        // Each handle gets a square hit area centred on its arrow point, with
                        // half-size the larger of text size and minTouchSize; at density 2
                        // minTouchSize is 108, so a 40px text size still gives a 216px square.
                        int textSize = Math.max(ReadSettings.getInstance().getTextSize(), minTouchSize);
                        RectF startRectF = new RectF(readView.getStartArrowPointF().x - textSize, readView.getStartArrowPointF().y - textSize, readView.getStartArrowPointF().x + textSize, readView.getStartArrowPointF().y + textSize);
                        RectF endRectF = new RectF(readView.getEndArrowPointF().x - textSize, readView.getEndArrowPointF().y - textSize, readView.getEndArrowPointF().x + textSize, readView.getEndArrowPointF().y + textSize);
                        // When the squares overlap, the start square is cut to span from its
                        // top-left corner to the overlap's centre and the end square from that
                        // centre to its bottom-right corner; their x ranges then share no point,
                        // so at most one flag can be set below.
                        if (RectF.intersects(startRectF, endRectF)) {
                            RectF intersection = new RectF(startRectF);
                            intersection.intersect(endRectF);
                            startRectF = new RectF(Math.min(startRectF.left, intersection.centerX()), Math.min(startRectF.top, intersection.centerY()), Math.max(startRectF.left, intersection.centerX()), Math.max(startRectF.top, intersection.centerY()));
                            endRectF = new RectF(Math.min(endRectF.right, intersection.centerX()), Math.min(endRectF.bottom, intersection.centerY()), Math.max(endRectF.right, intersection.centerX()), Math.max(endRectF.bottom, intersection.centerY()));
                        }
                        if (startRectF.contains(point.x, point.y)) {
                            startHandleDrag = true;
                        }
                        if (endRectF.contains(point.x, point.y)) {
                            endHandleDrag = true;
                        }
                        // The toolbar stays hidden for the whole gesture and ACTION_UP after a
                        // drag shows it again; any failure here closes the dialog and toolbar
                        // through dismissAll.
                        hideArrow();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        dismissAll();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap without a handle drag clears the selection instead of reopening the
                    // menu.
                    if (startHandleDrag || endHandleDrag || moved) {
                        if (startHandleDrag) {
                            // If the start handle was dragged below the end point, the old end
                            // becomes the new start and the finger becomes the new end, which
                            // keeps start before end. Example: start (100,200), end (300,400) and
                            // finger at (50,500) give start (300,400) and end (50,500).
                            if (touchPoint.y > paddingBottom) {
                                paddingLeft = paddingRight;
                                paddingTop = paddingBottom;
                                paddingRight = touchPoint.x;
                                paddingBottom = touchPoint.y;
                            } else {
                                paddingLeft = touchPoint.x;
                                paddingTop = touchPoint.y;
                            }
                        } else if (endHandleDrag) {
                            // Mirror case: dragging the end handle above the start point makes the
                            // finger the new start and the old start the new end.
                            if (touchPoint.y > paddingTop) {
                                paddingRight = touchPoint.x;
                                paddingBottom = touchPoint.y;
                            } else {
                                paddingRight = paddingLeft;
                                paddingBottom = paddingTop;
                                paddingLeft = touchPoint.x;
                                paddingTop = touchPoint.y;
                            }
                        }
                        startHandleDrag = false;
                        endHandleDrag = false;
                        moved = false;
                        animateIn();
                    } else {
                        if (pageView != null) {
                            pageView.clearSelection();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Unlike ACTION_DOWN this leaves out the settings top padding, so touchPoint
                    // differs between a press and its first move.
                    touchPoint.set(event.getRawX(), event.getRawY() + viewHeight - contentBottom);
                    if (startHandleDrag) {
                        // The dragged handle follows the finger while the other endpoint stays
                        // fixed; the magnifier is placed at the dialog-local point, not at
                        // touchPoint.
                        selectionListener.onTouchSlide(touchPoint.x, touchPoint.y, paddingRight, paddingBottom);
                        moved = true;
                        showAtPoint(point);
                        return true;
                    } else if (endHandleDrag) {
                        selectionListener.onTouchSlide(paddingLeft, paddingTop, touchPoint.x, touchPoint.y);
                        moved = true;
                        showAtPoint(point);
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    public TextSelectionMenu(Context context, ReadView readView, ReadViewEventListener selectionListener) {
        this.context = context;
        this.readView = readView;
        this.selectionListener = selectionListener;
        initViews();
    }

    /**
     * Builds the dialog's view tree: a hidden, transparent ToolBarView fills the root with the
     * black-backed button row as its centre view, and a MagnifierView is added after it so it
     * draws on top. The menu is 268dp wide and cursorSize (48dp) tall.
     */
    private void initViews() {
        touchPoint = new PointF();
        density = DisplayUtil.getScale(context);
        menuWidth = Math.round(268 * density);
        cursorSize = Math.round(48 * density);
        selectorDialog = new TextSelectorDialog(context);
        rootLayout = new RelativeLayout(context);
        selectorDialog.setContentView(rootLayout);
        toolBarView = new ToolBarView(context);
        toolBarView.setBackgroundColor(Color.TRANSPARENT);
        toolBarView.setVisibility(View.GONE);
        toolBarView.setUpArrow(R.drawable.reading_shared_arrow_top);
        toolBarView.setDownArrow(R.drawable.reading_shared_arrow_bottom);
        rootLayout.addView(toolBarView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout menuLayout = new LinearLayout(context);
        menuLayout.setBackgroundResource(R.drawable.reading_shared_black_background);
        menuLayout.setGravity(Gravity.CENTER_VERTICAL);
        toolBarView.setCenterView(menuLayout, new FrameLayout.LayoutParams(menuWidth, cursorSize));
        addMenuButtons(menuLayout);
        magnifierView = new MagnifierView(context);
        rootLayout.addView(magnifierView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        minTouchSize = 60 + Math.round(24 * density);
        // Releasing the back key closes everything; other keys pass through to the dialog.
        selectorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                    dismissAll();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Adds three equally weighted labels separated by divider views 2px wide and 26dp tall. Each
     * click reports its code (0 for noteView, 1 for shareView, 2 for copyView) with the current
     * endpoints, then clears the selection; a click does nothing while no page view is set.
     */
    private void addMenuButtons(LinearLayout menu) {
        TextView noteView = new TextView(context);
        noteView.setText("段评");
        noteView.setTextColor(0xFFFFFFFF);
        noteView.setTextSize(16);
        noteView.setGravity(Gravity.CENTER);
        noteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageView != null) {
                    selectionListener.onCopyModeClicked(0, paddingLeft, paddingTop, paddingRight, paddingBottom);
                    pageView.clearSelection();
                }
            }
        });

        menu.addView(noteView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        TextView shareView = new TextView(context);
        shareView.setText("分享");
        shareView.setTextColor(0xFFFFFFFF);
        shareView.setTextSize(16);
        shareView.setGravity(Gravity.CENTER);

        View splitLine = new View(context);
        splitLine.setBackgroundColor(0xFF3C3C3C);
        menu.addView(splitLine, new LinearLayout.LayoutParams(2, (int) (26 * density)));
        menu.addView(shareView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null && pageView != null) {
                    selectionListener.onCopyModeClicked(1, paddingLeft, paddingTop, paddingRight, paddingBottom);
                    pageView.clearSelection();
                }
            }
        });

        TextView copyView = new TextView(context);
        copyView.setText("复制");
        copyView.setTextColor(0xFFFFFFFF);
        copyView.setTextSize(16);
        copyView.setGravity(Gravity.CENTER);
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageView != null) {
                    selectionListener.onCopyModeClicked(2, paddingLeft, paddingTop, paddingRight, paddingBottom);
                    pageView.clearSelection();
                }
            }
        });

        splitLine = new View(context);
        splitLine.setBackgroundColor(0xFF3C3C3C);
        menu.addView(splitLine, new LinearLayout.LayoutParams(2, (int) (26 * density)));
        menu.addView(copyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * 设置阅读view
     */
    public void setPageView(ReadViewDataAccess readView) {
        this.pageView = readView;
        // contentWidth and viewWidth share the view width, and contentBottom adds the notification
        // bar height so the touch math can subtract it.
        viewHeight = readView.getViewHeight();
        contentWidth = viewWidth = readView.getViewWidth();
        contentBottom = viewHeight + readView.getNotifactionBarHeight();
    }

    /**
     * Hides the magnifier and shows the toolbar at left 0, using the cursorY and cursorBelow from
     * the last showArrowCursor and a 400ms duration.
     */
    private void animateIn() {
        magnifierView.setVisibility(View.GONE);
        int top = cursorY;
        int endLeft = 0;
        int duration = 400;
        toolBarView.configure(endLeft, top, cursorBelow, duration);
        toolBarView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示菜单
     */
    public void show() {
        // Opens the dialog if needed, then shows the toolbar; any exception is printed and
        // swallowed.
        try {
            showDialog();
            animateIn();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据点显示
     */
    public void showAtPoint(Point point) {
        // Called on every drag move: the point is sent again each time, and a magnifier that is
        // already visible is only redrawn.
        magnifierView.setSourceView(readView);
        magnifierView.setPoint(point);
        if (magnifierView.getVisibility() != View.VISIBLE) {
            magnifierView.setVisibility(View.VISIBLE);
        } else {
            magnifierView.invalidate();
        }
    }

    public void showDialog() {
        // The guard keeps a second call from showing the dialog again while it is open.
        if (selectorDialog != null && !selectorDialog.isShowing()) {
            selectorDialog.show();
        }
    }

    /**
     * Seeds the start and end points that serve as the fixed anchor during handle drags and are
     * passed to the menu buttons.
     */
    public void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    /**
     * 取消全部显示
     */
    public void dismissAll() {
        // Used by the back key and by a failing ACTION_DOWN; errors are printed and swallowed.
        try {
            if (selectorDialog != null && selectorDialog.isShowing()) {
                selectorDialog.dismiss();
            }
            if (toolBarView != null) {
                hideArrow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideArrow() {
        toolBarView.setVisibility(View.GONE);
    }

    /**
     * Does nothing unless the page view reports an active selection; pageView is read without a
     * null check, so setPageView must come first.
     */
    public void showArrowCursor(PointF start, PointF end) {
        if (!pageView.isSelecting()) {
            return;
        }
        Logger.log(LOG, "showArrowCursor----------->special padding: " + ReadSettings2.getInstance().getPaddingTop());
        int startX = (contentWidth - menuWidth) / 2;
        // First tries to place the toolbar two cursor heights above the start point, less the
        // reading top padding; with cursorSize 144, start.y 500 and padding 40 this gives 172.
        int startY = Math.round(start.y - 2 * cursorSize - ReadSettings2.getInstance().getPaddingTop());
        // When that is above the view, the toolbar goes 1.2 cursor heights under the end point
        // instead: end.y 600 gives round(600 + 172.8) = 773.
        if (startY < 0) {
            startY = Math.round(end.y + 6 * cursorSize / 5F);
            cursorBelow = false;
        } else {
            cursorBelow = true;
        }
        // If the toolbar's bottom would pass the view height, it falls back to just above the
        // middle: with viewHeight 1920 and cursorSize 144 that is 960 - 57 = 903, since 288/5 uses
        // integer division.
        if (startY + cursorSize > viewHeight) {
            startY = viewHeight / 2 - 2 * cursorSize / 5;
            cursorBelow = true;
        }
        this.cursorY = startY;
    }
}
