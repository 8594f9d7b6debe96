/*
 * Builds a floating selection toolbar with three text actions and places it over a ReadView. Each
 * action calls the listener's onCopyAction() with index 0, 1 or 2 and then clears the selection.
 * showMenu() adds a full-size mask that catches touches, plus the toolbar, to the ReadView's
 * parent, and dismiss() takes both out again. Placement is worked out in steps: updateSize()
 * copies the view size, showCopyPopWindow() picks the arrow x, its direction and the vertical
 * position from the selection ends, and refresh() passes these to the toolbar and shows it.
 */
package com.nornenix.bookread.view.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.view.ReadView;
import com.nornenix.bookread.view.ReadViewDataAccess;
import com.nornenix.bookread.view.ReadViewEventListener;
import com.nornenix.Logger;

public class ShareToolPopup {

    protected static final Logger.LogConfig LOG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return ShareToolPopup.class
                    .getSimpleName();
        }
    };

    /**
     * These keep their defaults until showCopyPopWindow() runs, and keep their last values
     * whenever it returns early.
     */
    private boolean arrowUp = true;
    private Context context;
    private ReadView readView;
    private ReadViewDataAccess viewInfo;
    private ReadViewEventListener listener;
    private int arrowX, popupX;
    private int popupWidth, popupHeight;
    private int contentWidth, viewHeight;
    private int viewWidth, maxTop;
    private ToolBarView toolBarView;
    /**
     * Used only to scale the separator height.
     */
    private float density;
    private ViewGroup parentGroup;
    /**
     * Non-null means showMenu() has run and dismiss() has not yet cleared it.
     */
    private MaskView maskView;

    public void setSelection(float left, float top, float right, float bottom) {

    }

    private void initViews() {
        density = DisplayUtil.getDensity(context);
        // The bar is sized from the minimum padding: 60% of it wide and 10% of it high. A padding
        // of 1080 gives 648×108px.
        this.popupWidth = (int) ((float) ReadSettings2.getInstance().getMinPadding() * 0.6f);
        this.popupHeight = (int) ((float) ReadSettings2.getInstance().getMinPadding() * 0.1f);

        this.toolBarView = new ToolBarView(context);
        this.toolBarView.setBackgroundColor(Color.TRANSPARENT);
        // Stays hidden until refresh(); adding it to the parent in showMenu() does not make it
        // visible.
        this.toolBarView.setVisibility(View.GONE);
        this.toolBarView.setUpArrow(R.drawable.reading_shared_arrow_top);
        this.toolBarView.setDownArrow(R.drawable.reading_shared_arrow_bottom);
        final LinearLayout centerView = new LinearLayout(context);
        centerView.setBackgroundResource(R.drawable.read_toolbar_bg);
        centerView.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(this.popupWidth, this.popupHeight);
        this.toolBarView.setCenterView(centerView, flp);
        addButtons(centerView);

    }

    private void addButtons(LinearLayout centerView) {
        // Text size in pixels is 1/25 of the minimum padding, so 1080 gives 43px.
        int size = ReadSettings2.getInstance().getMinPadding() / 25;
        TextView paragraphCommentView = new TextView(context);
        paragraphCommentView.setText("段评");
        paragraphCommentView.setTextColor(Color.WHITE);
        paragraphCommentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        paragraphCommentView.setGravity(Gravity.CENTER);
        paragraphCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This action is guarded by viewInfo, so it does nothing before updateSize() has
                // run. The other two actions check the listener instead.
                if (null != viewInfo) {
                    listener.onCopyAction(0);
                    readView.clearSelection();
                }
            }
        });
        // Every button has weight 1, so after their wrapped widths and the 2px separators the
        // three share the remaining width equally.
        centerView.addView(paragraphCommentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1));

        TextView rewardView = new TextView(context);
        rewardView.setText("打赏角色");
        rewardView.setTextColor(Color.WHITE);
        rewardView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        rewardView.setGravity(Gravity.CENTER);
        View line = new View(context);
        line.setBackgroundColor(0xFF3C3C3C);
        // The separator is 2px wide and 26dp tall. It is added before the next button, giving the
        // order button, line, button, line, button.
        centerView.addView(line, new LinearLayout.LayoutParams(2, (int) (26 * density)));
        centerView.addView(rewardView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1));
        rewardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onCopyAction(1);
                    readView.clearSelection();
                }
            }
        });

        TextView shareView = new TextView(context);
        shareView.setText("分享");
        shareView.setTextColor(Color.WHITE);
        shareView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        shareView.setGravity(Gravity.CENTER);
        line = new View(context);
        line.setBackgroundColor(0xFF3C3C3C);
        centerView.addView(line, new LinearLayout.LayoutParams(2, (int) (26 * density)));
        centerView.addView(shareView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onCopyAction(2);
                    readView.clearSelection();
                }
            }
        });
    }

    /**
     * The toolbar views are built right away, but nothing is attached to the hierarchy until
     * showMenu().
     */
    public ShareToolPopup(Context context, ReadView readView, ReadViewEventListener listener) {
        this.context = context;
        this.readView = readView;
        this.listener = listener;
        initViews();
    }

    /**
     * Removes both the mask and the toolbar, then clears maskView so showMenu() can add them again.
     */
    public void dismiss() {
        if (maskView != null && parentGroup != null) {
            parentGroup.removeView(maskView);
            // toolBarView is kept rather than rebuilt, so the next showMenu() adds the same
            // instance again.
            parentGroup.removeView(toolBarView);
            maskView = null;
        }
    }

    /**
     * Must run before showCopyPopWindow(), which reads viewInfo and viewHeight. Sizes are copied
     * now, so later view resizes are not seen here.
     */
    public void updateSize(ReadViewDataAccess viewInfo) {
        this.viewInfo = viewInfo;
        viewHeight = viewInfo.getViewHeight();
        contentWidth = viewWidth = viewInfo.getViewWidth();
        maxTop = viewHeight + viewInfo.getNotifactionBarHeight();
    }

    public void refresh() {
        // Uses whatever showCopyPopWindow() last computed. Call that first, or the defaults
        // (arrow up, zeros) are used.
        toolBarView.configure(arrowX, popupX, arrowUp, 400);
        toolBarView.setVisibility(View.VISIBLE);
    }

    public void showCopyPopWindow(PointF start, PointF end) {
        // Outside a selection this returns without changing the stored placement, so refresh()
        // would reuse the previous values.
        if (!readView.isSelecting()) {
            return;
        }
        Logger.log(LOG, "showArrowCursor-----------> " + start.y + ", " + ReadSettings2.getInstance().getPaddingTop());

        // The space above the selection start, after the page padding, 1.5 times the left page
        // padding and the top padding. For example, start y 300 with paddings 40, 40 and 50 gives
        // 300 − 40 − 60 − 50 = 150, so the popup stays above. Start y 100 would give −50.
        int top = Math.round(start.y - ReadSettings2.getInstance().getPagePaddingTopBottom() - 1.5f * ReadSettings2.getInstance().getPagePaddingLeft() - ReadSettings2.getInstance().getPaddingTop());
        if (top < 0) {
            // No room above, so the popup goes below the selection end, pointing up at it. arrowX
            // follows the selection end here and the selection start otherwise.
            top = Math.round(end.y);
            arrowX = (int) end.x;
            arrowUp = false;
        } else {
            arrowX = (int) start.x;
            arrowUp = true;
        }
        // A popup that would run past the bottom of the view is centred instead. For viewHeight
        // 1800 and popupHeight 108: 900 − 43 = 857, since 216/5 truncates to 43. The arrow
        // direction is forced up and the arrow x chosen above is kept.
        if (top + popupHeight > viewHeight) {
            top = viewHeight / 2 - popupHeight * 2 / 5;
            arrowUp = true;
        }

        // The vertical position is stored in popupX and reaches ToolBarView.configure() as its
        // second argument in refresh().
        popupX = top;

    }

    /**
     * Runs once until dismiss() clears maskView. The mask is added before the toolbar, so the toolbar
     * sits on top and gets touches first.
     */
    public void showMenu() {
        if (null == maskView) {
            maskView = new MaskView(context);
            maskView.setVisibility(View.VISIBLE);
            // The parent is looked up on each call, so the views go wherever readView currently
            // sits. With a null parent nothing is added, but maskView is still set.
            parentGroup = findParent();
            if (null != parentGroup) {
                // Added after readView, so the mask draws above it and covers the whole parent.
                parentGroup.addView(maskView, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                parentGroup.addView(toolBarView, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }


    /**
     * getParent() returns a ViewParent. If that is not a ViewGroup the cast fails, the error is
     * printed and null is returned.
     */
    private ViewGroup findParent() {
        try {
            return (ViewGroup) readView.getParent();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Consumes every touch, so none reaches the views beneath. Returning true on ACTION_DOWN sends
     * the rest of the gesture here, and ACTION_UP clears the selection once updateSize() has set
     * viewInfo.
     */
    class MaskView extends View {

        public MaskView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (null != viewInfo) {
                        readView.clearSelection();
                    }
                    break;
            }
            return true;
        }
    }
}
