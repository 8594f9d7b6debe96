/*
 * Runs the text-selection overlay for the reading view: a full-screen touch layer, a floating menu
 * with three actions, and a magnifier, all added as siblings of the ReadView inside its parent.
 * showSelectorView attaches the three views once, and removeSelectorView detaches them. A touch on
 * the layer decides whether the finger grabbed the start or end handle and reports drag positions
 * to the ReadViewEventListener through onTouchSlide while moving the magnifier. On release the
 * layer stores the new selection corners and reopens the menu at the position last computed by
 * showArrowCursor. Each menu button sends the stored corners with an action code and then clears
 * the selection.
 */
package com.nornenix.bookread.view.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.nornenix.R;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.view.ReadView;
import com.nornenix.bookread.view.ReadViewDataAccess;
import com.nornenix.bookread.view.ReadViewEventListener;
import com.nornenix.Logger;

/**
 * 文字选择的菜单栏
 * 选中区域，会在选区的上、下或全屏居中
 *
 * @see #showArrowCursor(PointF, PointF)  设置arrow在选区的上方还是下方，或全屏居中
 */
public class TextSelectionPopup {


    /**
     * Log settings for this class: the level comes from Logger.LOG_LEVEL and the tag is the simple
     * class name.
     */
    protected static final Logger.LogConfig logger = new Logger.LogConfig() {

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return TextSelectionPopup.class.getSimpleName();
        }
    };
    private Context context;
    /**
     * Parent of readView, captured the first time the overlay is attached and used again to detach
     * the same three views.
     */
    private ViewGroup rootGroup;

    // ReadViewEventListener，通知阅读模块选中了菜单
    private ReadViewEventListener selectionListener;
    // 页面尺寸及选中状态
    private ReadViewDataAccess layoutInfo;
    /**
     * Supplies the current start and end handle positions for hit testing and serves as the
     * magnifier's source view.
     */
    private ReadView readView;
    // 整体布局的宽度，由layoutInfo提供
    private int viewWidth;
    // 整体布局的高度，由layoutInfo提供
    private int viewHeight;
    // 整体布局的高度加上通知栏高度
    private int viewBottom;
    /**
     * Non-null only while the overlay is attached, so showSelectorView uses it to tell whether the
     * views were already added.
     */
    private TextSelectorView selectorView;

    // 手指触点，换算到页面坐标
    private PointF arrowPoint;
    // 文字选中区域的范围
    private float selectLeft = 0;
    private float selectTop = 0;
    private float selectRight = 0;
    private float selectBottom = 0;
    private int selectionWidth; // 用于居中计算的宽度

    private int popupWidth;
    /**
     * 菜单的纵向位置
     *
     * @see #showArrowCursor(PointF, PointF)
     */
    private int cursorTop;
    // 菜单的高度
    private int arrowHeight;
    /**
     * 菜单是否显示在选区上方
     *
     * @see #showArrowCursor(PointF, PointF)
     */
    private boolean arrowUp = true;
    // 拖拽端点的最小触摸半径，与字号比较取较大值
    private int toolbarTopMargin;
    private ToolBarView toolBarView;

    // 屏幕密度
    private float density;

    // 放大镜
    private MagnifierView magnifierView;

    /**
     * Builds the menu and magnifier right away but attaches nothing; the views join the layout
     * only in showSelectorView.
     */
    public TextSelectionPopup(Context context, ReadView readView, ReadViewEventListener listener) {
        this.context = context;
        this.readView = readView;
        selectionListener = listener;

        initViews();
    }

    /**
     * Must run before showArrowCursor, which reads layoutInfo without a null check; touch handling
     * also uses the sizes stored here. viewBottom minus viewHeight equals the notification bar
     * height, which the touch code subtracts from raw screen Y.
     */
    public void updateLayoutInfo(ReadViewDataAccess info) {
        layoutInfo = info;

        viewHeight = layoutInfo.getViewHeight();
        viewWidth = layoutInfo.getViewWidth();
        selectionWidth = viewWidth;
        viewBottom = viewHeight + layoutInfo.getNotifactionBarHeight();
    }


    /**
     * Places the menu at the cursorTop and arrowUp values left by the last showArrowCursor call,
     * so that call should come first for the menu to follow the current selection.
     */
    public void showToolBar() {
        magnifierView.setVisibility(View.GONE);

        // 显示菜单
        toolBarView.configure(0, cursorTop, arrowUp, 400);
        toolBarView.setVisibility(View.VISIBLE);
    }

    /**
     * Attaches the views only when selectorView is null, so repeated calls add nothing. They are
     * added as touch layer, menu, then magnifier, and later children draw on top. If the parent
     * cannot be found, selectorView is still set, so later calls do not retry.
     */
    public void showSelectorView(Point pointF) {
        if (selectorView == null) {
            selectorView = new TextSelectorView(context);
            selectorView.setVisibility(View.VISIBLE);
            rootGroup = getParentGroup();
            if (rootGroup != null) {

                // selectorView全屏，可以操作所有区域
                rootGroup.addView(selectorView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                rootGroup.addView(toolBarView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));

                // 放大镜
                rootGroup.addView(magnifierView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    // 更新放大镜
    public void updateSelectorPosition(Point point) {
        // The first call after hiding only makes the magnifier visible, which redraws it; later
        // calls invalidate so it redraws at the new finger point.
        magnifierView.setSourceView(readView);
        magnifierView.setPoint(point);
        if (magnifierView.getVisibility() != View.VISIBLE) {
            magnifierView.setVisibility(View.VISIBLE);
        } else {
            magnifierView.invalidate();
        }
    }

    /**
     * The code treats (left, top) as the selection's start point and (right, bottom) as its end
     * point; drag handling keeps one as the fixed anchor while the other follows the finger.
     */
    public void setSelectRect(float left, float top, float right, float bottom) {
        selectLeft = left;
        selectTop = top;
        selectRight = right;
        selectBottom = bottom;
    }

    /**
     * Clearing selectorView lets the next showSelectorView attach the same menu and magnifier
     * instances again.
     */
    public void removeSelectorView() {
        if (selectorView != null && rootGroup != null) {
            rootGroup.removeView(selectorView);
            rootGroup.removeView(toolBarView);
            rootGroup.removeView(magnifierView);
            selectorView = null;
        }
    }

    // 设置菜单出现在上方还是下方，以选区的上下位置或整屏为参照
    // 第一个点用于放在上方时的参照，第二个点用于放在下方时的参照
    public void showArrowCursor(PointF realPoint, PointF regionPoint) {
        // Leaves cursorTop and arrowUp unchanged when nothing is selected.
        if (!layoutInfo.isSelecting()) {
            return;
        }

        Logger.log(logger, "showArrowCursor----------->special padding: " + ReadSettings2.getInstance().getPaddingTop());

        int difference = (selectionWidth - popupWidth) / 2;

        // Example at density 2: arrowHeight is 96; with realPoint.y 150 and top padding 20, height
        // is 150 - 192 - 20 = -62, so the menu does not fit above.
        int height = Math.round(realPoint.y - arrowHeight * 2 - ReadSettings2.getInstance().getPaddingTop());

        // 上方空间不足时放到选区下方
        if (height < 0) {
            // Continuing the example with regionPoint.y 300: 300 + 96 * 1.2 = 415.2, rounded to
            // 415, and the arrow points down.
            int adjustWidth = Math.round(regionPoint.y + arrowHeight * 6.f / 5);
            height = adjustWidth;
            arrowUp = false;
        } else {
            arrowUp = true;
        }

        // 下方也放不下时，放在屏幕中间
        if (arrowHeight + height > viewHeight) {
            // With viewHeight 480, 96 + 415 exceeds 480, so height becomes 240 - 192 / 5 = 240 -
            // 38 = 202 in integer math, and the arrow points up again.
            height = viewHeight / 2 - arrowHeight * 2 / 5;
            arrowUp = true;
        }

        cursorTop = height;
    }

    /**
     * A parent that is not a ViewGroup makes the cast throw; that is caught and reported as null,
     * and a missing parent also gives null.
     */
    private ViewGroup getParentGroup() {
        try {
            return (ViewGroup) readView.getParent();
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Sizes are in dp scaled by density: at density 3 the menu body is 804 by 144 pixels.
     */
    private void initViews() {

        arrowPoint = new PointF();

        density = (DisplayUtil.getDensity(context));
        popupWidth = Math.round(268 * density);
        arrowHeight = Math.round(48 * density);

        magnifierView = new MagnifierView(context);

        toolBarView = new ToolBarView(context);
        toolBarView.setBackgroundColor(Color.TRANSPARENT);
        toolBarView.setVisibility(View.GONE);
        toolBarView.setUpArrow(R.drawable.reading_shared_arrow_top);
        toolBarView.setDownArrow(R.drawable.reading_shared_arrow_bottom);

        LinearLayout centerView = new LinearLayout(context);
        centerView.setBackgroundResource(R.drawable.reading_shared_black_background);
        centerView.setGravity(Gravity.CENTER_VERTICAL);
        toolBarView.setCenterView(centerView, new FrameLayout.LayoutParams(popupWidth, arrowHeight));

        addMenuButtons(centerView);
        // Example at density 2: 48 + 60 = 108 pixels; touch handling uses the larger of this and
        // the text size as the half-width of each handle's hit box.
        toolbarTopMargin = Math.round(24 * density) + 60;
    }


    /**
     * Full-screen transparent layer that receives every touch while a selection is shown and turns
     * it into handle drags, taps that clear the selection, or a menu reopen.
     */
    class TextSelectorView extends View {

        private boolean touchingStart;  //true:手指位于起点可拖拽区域   false: 不可拖拽状态
        private boolean touchingEnd;    //true:手指位于终点可拖拽区域   false: 不可拖拽状态
        private boolean dragging;       //当某一侧触点状态被激活时，dragging置true，Up事件后，则置false

        public TextSelectorView(Context context) {
            super(context);

            touchingStart = false;
            touchingEnd = false;

            dragging = false;
        }

        public TextSelectorView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public TextSelectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Logger.log(logger, "TextSelectorView----------->onTouchEvent--------->");

            // Point stays in this view's own coordinates for hit testing and the magnifier;
            // arrowPoint holds the page coordinates sent to the listener.
            Point point = new Point((int) event.getX(), (int) event.getY());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchingStart = false;
                    touchingEnd = false;
                    dragging = false;
                    try {
                        // rawY plus viewHeight minus viewBottom is rawY minus the notification bar
                        // height; the top padding is added on top of that here.
                        arrowPoint.set(event.getRawX(), (event.getRawY() + viewHeight - viewBottom + ReadSettings2.getInstance().getPaddingTop()));
                        int defaultWidth = Math.max(ReadSettings.getInstance().getTextSize(), toolbarTopMargin);

                        // 起止端点周围的可拖拽区域
                        RectF ltReceiver = new RectF(readView.getStartArrowPointF().x - defaultWidth, readView.getStartArrowPointF().y - defaultWidth, readView.getStartArrowPointF().x + defaultWidth, readView.getStartArrowPointF().y + defaultWidth);

                        RectF rbReceiver = new RectF(readView.getEndArrowPointF().x - defaultWidth, readView.getEndArrowPointF().y - defaultWidth, readView.getEndArrowPointF().x + defaultWidth, readView.getEndArrowPointF().y + defaultWidth);
                        // 两个区域重叠时，以重叠区中心为界分开
                        if (RectF.intersects(ltReceiver, rbReceiver)) {
                            RectF rect = new RectF(ltReceiver);
                            rect.intersect(rbReceiver);
                            // Example with defaultWidth 50, start handle at (100,100) and end at
                            // (150,120): the boxes are (50,50,150,150) and (100,70,200,170),
                            // overlapping in (100,70,150,150) with center (125,110). The start box
                            // shrinks to (50,50,125,110) and the end box becomes
                            // (125,110,200,170).
                            ltReceiver = new RectF(Math.min(ltReceiver.left, rect.centerX()), Math.min(ltReceiver.top, rect.centerY()), Math.max(ltReceiver.left, rect.centerX()), Math.max(ltReceiver.top, rect.centerY()));
                            rbReceiver = new RectF(Math.min(rbReceiver.right, rect.centerX()), Math.min(rbReceiver.bottom, rect.centerY()), Math.max(rbReceiver.right, rect.centerX()), Math.max(rbReceiver.bottom, rect.centerY()));
                        }

                        // Both flags can be set by the same touch; on a move the start handle
                        // wins.
                        if (ltReceiver.contains(point.x, point.y)) {
                            touchingStart = true;
                        }
                        if (rbReceiver.contains(point.x, point.y)) {
                            touchingEnd = true;
                        }

                        // The menu stays hidden during any touch and comes back on release only
                        // when a handle was grabbed.
                        hideToolBar();
                    } catch (Throwable t) {
                        // Any failure while hit testing tears down the whole overlay.
                        t.printStackTrace();
                        removeSelectorView();
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Converted the same way as on touch down but without the top padding.
                    arrowPoint.set(event.getRawX(), (event.getRawY() + viewHeight - viewBottom));

                    if (touchingStart) {
                        // The end point stays fixed while the finger position stands in for the
                        // new start.
                        selectionListener.onTouchSlide(arrowPoint.x, arrowPoint.y, selectRight, selectBottom);
                        dragging = true;
                        updateSelectorPosition(point);
                        return true;
                    } else if (touchingEnd) {
                        selectionListener.onTouchSlide(selectLeft, selectTop, arrowPoint.x, arrowPoint.y);
                        dragging = true;
                        updateSelectorPosition(point);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap that grabbed neither handle clears the selection; the menu, already
                    // hidden on touch down, is not reopened.
                    if (!touchingStart && !touchingEnd && !dragging) {
                        // hide selection
                        if (layoutInfo != null)
                            layoutInfo.clearSelection();
                        return true;
                    } else {
                        if (touchingStart) {
                            // 起点被拖到终点下方时，起止互换
                            if (arrowPoint.y > selectBottom) {
                                selectLeft = selectRight;
                                selectTop = selectBottom;
                                selectRight = arrowPoint.x;
                                selectBottom = arrowPoint.y;
                            } else {
                                selectLeft = arrowPoint.x;
                                selectTop = arrowPoint.y;
                            }
                        } else if (touchingEnd) {
                            // Mirror of the start case: the end point is kept below the start, and
                            // an end released above the start swaps the two.
                            if (arrowPoint.y > selectTop) {
                                selectRight = arrowPoint.x;
                                selectBottom = arrowPoint.y;
                            } else { // 终点被拖到起点上方时，起止互换
                                selectRight = selectLeft;
                                selectBottom = selectTop;
                                selectLeft = arrowPoint.x;
                                selectTop = arrowPoint.y;
                            }
                        }

                        // Resets all drag flags so the next touch down starts from a clean state.
                        dragging = false;
                        touchingStart = false;
                        touchingEnd = false;
                        showToolBar();
                    }
                    break;
            }
            // Returning true consumes every touch, so nothing under this full-screen layer gets
            // touches while it is attached.
            return true;
        }
    }

    private void hideToolBar() {
        toolBarView.setVisibility(View.GONE);
    }

    /**
     * Builds three equal-weight buttons with two thin separators between them. Each click passes
     * the action code and the stored selection corners to the listener, then clears the selection.
     */
    private void addMenuButtons(LinearLayout centerView) {
        TextView noteView = new TextView(context);
        noteView.setText("段评");
        noteView.setTextColor(Color.WHITE);
        noteView.setTextSize(16);
        noteView.setGravity(Gravity.CENTER);
        noteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (layoutInfo != null) {
                    // Action codes passed to onCopyModeClicked: 0 for 段评, 1 for 分享, 2 for 复制.
                    selectionListener.onCopyModeClicked(0, selectLeft, selectTop, selectRight, selectBottom);
                    layoutInfo.clearSelection();
                }
            }
        });
        centerView.addView(noteView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        TextView shareView = new TextView(context);
        shareView.setText("分享");
        shareView.setTextColor(Color.WHITE);
        shareView.setTextSize(16);
        shareView.setGravity(Gravity.CENTER);

        View separator = new View(context);
        separator.setBackgroundColor(0xFF3C3C3C);
        // The separator is 2 pixels wide and 26 dp tall, centered vertically by the container's
        // gravity.
        centerView.addView(separator, new LinearLayout.LayoutParams(2, (int) (26 * density)));

        centerView.addView(shareView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null) {
                    selectionListener.onCopyModeClicked(1, selectLeft, selectTop, selectRight, selectBottom);
                    layoutInfo.clearSelection();
                }
            }
        });
        TextView copyView = new TextView(context);
        copyView.setText("复制");
        copyView.setTextColor(Color.WHITE);
        copyView.setTextSize(16);
        copyView.setGravity(Gravity.CENTER);
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutInfo != null) {
                    selectionListener.onCopyModeClicked(2, selectLeft, selectTop, selectRight, selectBottom);
                }
                layoutInfo.clearSelection();
            }
        });
        separator = new View(context);
        separator.setBackgroundColor(0xFF3C3C3C);
        centerView.addView(separator, new LinearLayout.LayoutParams(2, (int) (26 * density)));
        centerView.addView(copyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

}
