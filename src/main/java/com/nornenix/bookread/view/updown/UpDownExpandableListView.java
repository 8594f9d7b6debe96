/*
 * A vertically scrolling reader list in which each group is a chapter and each child a line view,
 * driven by an UpDownAdapter and a ReadPagePresenter. On every scroll it rebuilds a snapshot of
 * the visible TextLines and the top, bottom and pending-comment line views. It uses that snapshot
 * to expand neighbouring chapters that are ready, ask the presenter for adjacent chapters at
 * either end, and report the top line to a LineProgressListener. Touches split into taps by thirds
 * of the height, one-second long presses that open a menu, and drags. Auto-read runs one very long
 * linear scroll through a reflected smoothScrollBy and is re-armed whenever scrolling goes idle.
 * The adapter, presenter and event listener must be set before touches or scrolling reach the
 * view.
 */
package com.nornenix.bookread.view.updown;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.OverScroller;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentApi;
import com.nornenix.bookread.view.ReadViewEventListener;
import com.nornenix.bookread.view.menu.ReadMenuActions;
import com.nornenix.bookread.view.updown.lineview.ChapterCommentView;
import com.nornenix.bookread.view.updown.lineview.CopyrightView;
import com.nornenix.bookread.view.updown.lineview.EndLinkView;
import com.nornenix.bookread.view.updown.lineview.LineBaseView;
import com.nornenix.bookread.view.updown.lineview.OrderView;
import com.nornenix.bookread.view.updown.lineview.RetryView;
import com.nornenix.bookread.view.updown.lineview.UpDownLineView;
import com.nornenix.UserSession;
import com.nornenix.ChapterCipher;
import com.nornenix.FileUtils;
import com.nornenix.ToastUtil;
import com.nornenix.view.popupwindow.PopupBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpDownExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener, ReadPagePresenter.ProgressListener {
    private final int initialLoadCount = 50;    // 当前页显示的所有行
    /**
     * Lines from the line-view children in child order, rebuilt by getVisibleLines; paging,
     * progress and comment code read it between rebuilds.
     */
    public ArrayList<TextLine> visibleLines;
    // 行适配器
    public UpDownAdapter upDownAdapter;
    private RelativeLayout expandableListViewContainer;
    /**
     * Receives menu taps and the auto-read panel request; touch and auto-read paths call it
     * without a null check.
     */
    private ReadViewEventListener onReadViewEventListener;
    /**
     * Given the top visible line after each scroll-position update; may stay null.
     */
    private LineProgressListener progressInvalidate;
    public UpDownView.PageChangeListener iUpDownView;
    // 页面模型
    private ReadPagePresenter upDownModel;
    /**
     * Which end of the content the list rests at, derived in updateScrollPosition; touch-up and
     * scroll-idle use it to decide whether to request the previous or next chapter.
     */
    private ScrollPosition scrollPosition;
    /**
     * The long-press menu; while non-null, canHandleTouch is false and key-up and touch-up act
     * only on the menu.
     */
    private UpDownMenu autoTurnPopup;
    /**
     * Built on first use and reused for every later comment popup.
     */
    private PopupBuilder commentPopup;
    private Runnable autoTurnRunnable;
    /**
     * Holds the last params applied while the page state was one of the negative states listed in
     * applyReadViewState; cleared for any other state.
     */
    private ReadParams pendingReadParams;
    private Runnable longClickRunnable;
    private ReadMenuActions menuController;
    /**
     * First and last line views of the latest snapshot; either can hold a view whose line is null.
     */
    private LineBaseView bottomLineView;
    private LineBaseView topLineView;
    /**
     * First line view in the snapshot whose line has showComments set; anchor for both comment
     * popups.
     */
    private LineBaseView pendingLineView;

    /**
     * Overwritten from settings each time auto-read opens; startAutoTurnScroll derives the scroll
     * duration from it.
     */
    private int autoTurnSpeed = 70;

    /**
     * autoTurnPaused, pageLoading and a showing menu each make canHandleTouch false; pageLoading
     * is set by markPageLoading and cleared by pauseAutoTurn.
     */
    private boolean autoTurnPaused = false;
    private boolean pageLoading = false;
    private boolean autoTurning = false;
    /**
     * One-shot switch: the first time the top edge reaches a collapsed, loadable previous chapter
     * while the page state isn't 1, updateScrollPosition only marks TOP instead of expanding it.
     */
    private boolean autoExpandAllowed = true;
    /**
     * Chapter ids already requested from the page callback; this class never removes entries, so
     * each missing chapter is requested once per view.
     */
    private List<String> requestedChapterIds = new ArrayList<>();
    /**
     * Both set on ACTION_DOWN; a move past the touch slop clears tapPending, and the long-press
     * runnable or the lift clears them. longPressPending also keeps the auto-read tick idle while
     * a finger is down.
     */
    private boolean longPressPending = false, tapPending = false;

    /**
     * Set when the next or previous chapter is requested; applyReadViewState consumes them to pick
     * the child to select.
     */
    private boolean bottomScrollPending, topScrollPending;
    /**
     * Last ACTION_DOWN and ACTION_MOVE positions in view coordinates; the sign of movePoint.y -
     * downPoint.y gives the drag direction.
     */
    private Point movePoint, downPoint;

    // 触控参数
    private int touchSlop;
    /**
     * Both recomputed in startAutoTurnScroll from the view height and autoTurnSpeed.
     */
    private int autoTurnDuration, autoTurnDistance;

    /**
     * Passed to the page change listener when auto-read is closed.
     */
    private int autoTurnState;

    //自动阅读用到的反射
    private Field interpolatorField;
    /**
     * Only one of the two is looked up, depending on the API level; either stays null if its
     * lookup throws.
     */
    private Method smoothScrollByMethod;

    public UpDownExpandableListView(Context context) {
        this(context, null);
    }

    public UpDownExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpDownExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        visibleLines = new ArrayList<>();
        downPoint = new Point(0, 0);
        movePoint = new Point(0, 0);
        scrollPosition = ScrollPosition.CENTER;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Reflection lookups happen once; a failure is only printed, and the null member later
        // makes startAutoTurnScroll fail inside its own catch.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                interpolatorField = OverScroller.class.getDeclaredField("mInterpolator");
                interpolatorField.setAccessible(true);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The hidden overload has four parameters on O and later and three before;
                    // startAutoTurnScroll calls the matching shape.
                    smoothScrollByMethod = AbsListView.class.getDeclaredMethod("smoothScrollBy", int.class, int.class, boolean.class, boolean.class);
                } else {
                    smoothScrollByMethod = AbsListView.class.getDeclaredMethod("smoothScrollBy", int.class, int.class, boolean.class);
                }
                smoothScrollByMethod.setAccessible(true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        setGroupIndicator(null);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setDivider(null);
        setOnScrollListener(this);

        // Posted by scheduleAutoTurn; it does nothing while a finger is down, when auto-read is
        // off or when touch is blocked, and otherwise starts one long auto-read scroll.
        autoTurnRunnable = new Runnable() {
            @Override
            public void run() {
                if (longPressPending) {
                    return;
                }

                if (autoTurning && canHandleTouch()) {
                    Log.w("ExpandableListView", "mAutoTurnRunnable------------>");
                    startAutoTurnScroll();
                }
            }
        };

        // Posted one second after ACTION_DOWN and cancelled by a move past the slop or by the
        // lift; when it fires the gesture becomes a long press, so clearing tapPending stops the
        // lift from clicking.
        longClickRunnable = new Runnable() {
            @Override
            public void run() {
                Log.w("ExpandableListView", "mLongClickRunnable------------>");
                longPressPending = false;
                tapPending = false;

                // The snapshot is refreshed first so the menu works on the lines now on screen.
                getVisibleLines();
                if (canHandleTouch()) {
                    showPageMenu();
                }
            }
        };
    }

    /**
     * Maps the stored speed setting to autoTurnSpeed, e.g. setting 6 gives 6 * 5 + 50 = 80.
     */
    private int getAutoTurnPageSpeed() {
        return ReadSettings2.getInstance().getAutoReadSpeed() * 5 + 50;
    }

    /**
     * Walks the children top to bottom and keeps only the six listed line-view types. The first
     * kept view becomes topLineView and the last bottomLineView even when its line is null; only
     * non-null lines enter visibleLines and can become pendingLineView. It finishes by expanding
     * the chapter after the last visible line when that chapter is ready.
     */
    private void getVisibleLines() {
        visibleLines.clear();

        bottomLineView = null;
        topLineView = null;
        pendingLineView = null;
        boolean isFirstLineView = true;

        for (int index = 0; index < getChildCount(); index++) {
            {
                View childView = getChildAt(index);

                if (childView instanceof UpDownLineView || childView instanceof CopyrightView
                        || childView instanceof OrderView || childView instanceof RetryView
                        || childView instanceof EndLinkView || childView instanceof ChapterCommentView) {
                    LineBaseView lineView = (LineBaseView) childView;
                    if (isFirstLineView) {
                        topLineView = lineView;
                        isFirstLineView = false;
                    }
                    bottomLineView = lineView;

                    TextLine line = lineView.getLine();
                    if (line != null) {
                        if (pendingLineView == null && line.showComments) {
                            pendingLineView = lineView;
                        }

                        // Stores the child's current top through setLeftPadding; scrollByPage and
                        // scrollBySelectedLine read it back with getLeftPadding as the line's
                        // vertical offset.
                        line.setLeftPadding(childView.getTop());
                        visibleLines.add(line);
                    }
                }
            }
        }

        expandFollowingGroup();
    }

    /**
     * A new menu is built for each long press. If showAtPoint reports false, it is dismissed at
     * once, which also restarts the auto-read tick.
     */
    private void showPageMenu() {
        // Assigning the field first makes canHandleTouch false while the menu is up.
        autoTurnPopup = new UpDownMenu(getContext(), this);
        autoTurnPopup.setRootLayout(expandableListViewContainer);

        if (!autoTurnPopup.showAtPoint(downPoint)) {
            dismissAutoTurnPopup();
        }
    }

    /**
     * Refreshes the reused popup's items or builds it on first use, then sets the dismiss listener
     * on every call (including null from the comment-marker case) and shows it over rect relative
     * to anchorView.
     */
    private void showCommentPopup(View anchorView, Rect rect, PopupWindow.OnDismissListener onDismissListener) {
        if (commentPopup != null) {
            commentPopup.refreshItems();
        } else {
            commentPopup = new PopupBuilder.Builder(getContext())
                    .setStyle(1)
                    .setTitle("吐槽还是赞赏，快来评论吧")
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setCornerRadius(DisplayUtil.dpToPx(8.0F))
                    .setMessagePadding(DisplayUtil.dpToPx(26.0F))
                    .build();

            commentPopup.setBackgroundColor(0xff000000);
            commentPopup.setAnimationStyle(R.style.MenuMoreAnimation);
        }

        commentPopup.setOnDismissListener(onDismissListener);
        commentPopup.showAtRectWithOffset(anchorView, rect, Gravity.NO_GRAVITY);
    }

    /**
     * True only when the help flag for the current hand mode is stored as false; a missing key
     * defaults to true and yields false. E.g. right-hand mode with the right flag stored false
     * returns true.
     */
    private boolean shouldShowTurnGuide() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("has_bookcontenthelp_vertical_right_shown", true)
                && !ReadSettings2.getInstance().isLeftHandMode())
            return true;
        if (!sharedPreferences.getBoolean("has_bookcontenthelp_vertical_left_shown", true)
                && ReadSettings2.getInstance().isLeftHandMode())
            return true;
        return false;
    }

    /**
     * Decides whether a chapter group may be expanded now. Only the current chapter and its direct
     * neighbours qualify (current 5 allows 4, 5 and 6), and local books then pass at once. An
     * online chapter must already exist on disk; otherwise a download is requested once and false
     * is returned.
     */
    private boolean isChapterLoadable(int chapterIndex) {
        if (chapterIndex < 0 || chapterIndex >= upDownAdapter.getGroupCount()
                || chapterIndex > upDownModel.getPageState().getChapterIndex() + 1
                || chapterIndex < upDownModel.getPageState().getChapterIndex() - 1) {
            return false;
        }

        if (DisplayUtil.isLocal(upDownModel.getBookInfo())) {
            return true;
        }

        CatalogItem catalogItem = upDownModel.getCatalogItem(chapterIndex);
        String chapterId = catalogItem.getId();
        String chapterPath = DisplayUtil.getChapterPath(upDownModel.getBookId(), chapterId);

        // All three conditions must hold, so this refusal only applies to the chapter directly
        // after the current one.
        if (upDownModel.getPageState().getChapterId().startsWith("-") &&
                catalogItem.getStartPage() == 999999 &&
                catalogItem.getChapterIndex() == upDownModel.getPageState().getChapterIndex() + 1) {
            // 当前是虚拟页，并且需要预加载的章节是虚拟页，则不加载
            return false;
        }

        if (!FileUtils.exists(chapterPath)) {
            // The id is recorded before the request so repeated scroll callbacks don't ask again;
            // the chapter stays unloadable until its file exists.
            if (!requestedChapterIds.contains(chapterId)) {
                requestedChapterIds.add(chapterId);
                upDownModel.getPageCallback().loadChapterDetail(chapterId, false);
            }

            return false;
        }

        if (catalogItem.getVip() == 1) {
            Entity.Chapter chapter = AppGlobals.getDataManager().getChapter(upDownModel.getBookId(), chapterId);

            if (chapter != null) {
                String content = chapter.Content;

                if (content != null && ChapterCipher.isReadable(content, UserSession.getUserKeyForCipher(), chapter.IsVip, true)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Rejects the same six negative values that applyReadViewState checks; any other value,
     * including 1, counts as normal. Each call is logged.
     */
    private boolean isNormalChapter(int chapterType) {
        Log.w("ExpandableListView", "---isNormalChapter------------>chapterType: " + chapterType);
        return chapterType != -4 && chapterType != -10 &&
                chapterType != -7 && chapterType != -6 && chapterType != -1 &&
                chapterType != -14;
    }

    /**
     * Blocks touch handling until pauseAutoTurn clears the flag, and asks the listener to show the
     * auto-read panel with the menu controller.
     */
    private void markPageLoading() {
        pageLoading = true;
        onReadViewEventListener.showAutoReadPanel(menuController);
    }

    public boolean hasAutoTurnPopup() {
        return null != autoTurnPopup;
    }

    // 供 CommentPopupRunnable 和 CommentPopupDismissListener 使用
    static LineBaseView getPendingLineView(UpDownExpandableListView view) {
        return view.pendingLineView;
    }

    /**
     * Rebuilding the snapshot also resets pendingLineView, so callers must read it again
     * afterwards.
     */
    static void refreshLines(UpDownExpandableListView view) {
        view.getVisibleLines();
    }

    static boolean isNormalChapterFor(UpDownExpandableListView view, int chapterType) {
        return view.isNormalChapter(chapterType);
    }

    static void showCommentPopupAt(UpDownExpandableListView view, View anchorView, Rect rect,
            PopupWindow.OnDismissListener onDismissListener) {
        view.showCommentPopup(anchorView, rect, onDismissListener);
    }

    /**
     * Casts the context to Activity, so this only works when the view was inflated with an
     * Activity context.
     */
    private void showToastOnUi(final String message) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(message);
            }
        });
    }

    /**
     * Stays within the current chapter; the adapter turns the progress value into a child index,
     * which is selected.
     */
    public void jumpToProgress(float progress) {
        int groupPosition = upDownModel.getPageState().getChapterIndex();
        int childPosition = upDownAdapter.getScrollPosition(groupPosition, progress);

        Log.w("ExpandableListView", "jumpProgress------------>groupPosition,childPosition: " + groupPosition + ", " + childPosition);
        setSelectedChild(groupPosition, childPosition, true);
    }

    /**
     * Lowers the chapter's comment total by one and stores it, then copies the fields of paragraph
     * into the first showComments line's paragraph whose index equals paragraph.PID. If that
     * leaves its Count at 0 or below, the object is removed from the chapter's paragraph list. The
     * list is then saved and the adapter notified.
     */
    public void updateParagraphComment(int groupPosition, Entity.Paragraph paragraph) {
        ChapterPaginator paginator = getUpDownAdapter().getGroupItem(groupPosition);

        if (paginator == null) {
            return;
        }

        // Floored at 0: a total of 0 becomes -1 and is clamped back to 0.
        int commentTotal = paginator.getCommentTotal() - 1;
        paginator.setCommentTotal(Math.max(commentTotal, 0));
        AppGlobals.getDataManager().updateCommentCount(paginator.getCursor().getBookId(), paginator.getCursor().getId(), paginator.getCommentTotal());

        List<Entity.Paragraph> list = paginator.getParagraphs();

        for (int i = 0; i < paginator.getLineCount(); ++i) {
            TextLine line = paginator.getLine(i);
            int paragraphId = paragraph.PID;

            if (paragraphId == line.getParagraphIndex() && line.showComments) {
                Entity.Paragraph target = line.paragraph;

                if (target != null) {
                    target.ID = paragraph.ID;
                    target.STRID = paragraph.STRID;
                    target.PID = paragraphId;
                    target.Count = paragraph.Count;
                    target.BookID = paragraph.BookID;
                    target.ChapterID = paragraph.ChapterID;
                    target.HasSelf = paragraph.HasSelf;
                    target.Hot = paragraph.Hot;
                    target.ShortTxt = paragraph.ShortTxt;
                    target.UpdateTime = paragraph.UpdateTime;

                    // Removal uses the line's own paragraph object; the copy above doesn't replace
                    // it, so it can still be found in the list.
                    if (target.Count <= 0 && list != null && !list.isEmpty()) {
                        list.remove(line.paragraph);
                    }

                    break;
                }
            }
        }

        // A null or empty list is saved as null rather than as a JSON array.
        ParagraphCommentApi.saveComments(paginator.getCursor().getBookId(), paginator.getCursor().getId(), list != null && !list.isEmpty() ? new Gson().toJson(list) : null);
        upDownAdapter.notifyDataSetChanged();
    }

    // 结束自动阅读
    private void stopAutoTurnPage() {
        Log.w("ExpandableListView", "stopAutoTurnPage------------>");
        removeCallbacks(autoTurnRunnable);
        smoothScrollBy(0, 0);
    }

    /**
     * Classifies where the list rests and pulls in neighbouring chapters. At the very top (first
     * position visible and top line view at y 0) it expands a collapsed, loadable previous
     * chapter, unless the one-shot autoExpandAllowed case applies. Otherwise at the top, the drag
     * direction chooses BOTTOM or TOP. At the last position with the bottom view ending inside the
     * view, it expands the next chapter if it can, else marks BOTTOM. Anywhere else it marks
     * CENTER.
     */
    private void updateScrollPosition() {
        getVisibleLines();

        if (progressInvalidate != null) {
            // Reports the first line of the fresh snapshot, or null when nothing is visible.
            TextLine topLine = visibleLines != null && !visibleLines.isEmpty() ? visibleLines.get(0) : null;

            progressInvalidate.onLineChanged(topLine);
        }

        if (getFirstVisiblePosition() == 0) {
            if (topLineView == null || topLineView.getLine() == null
                    || topLineView.getTop() != 0) {
                return;
            }

            int groupPosition = topLineView.getLine().getPageInfo()
                    .getChapterIndex();

            if (groupPosition > 0) {
                int preChapterIndex = groupPosition - 1;

                if (isChapterLoadable(preChapterIndex)
                        && !isGroupExpanded(preChapterIndex)) {
                    int chapterType = upDownModel.getPageState().getState();

                    Log.v("ExpandableListView", "----doScroll1111111------------>"
                            + upDownModel.getPageState().getState() + ", "
                            + upDownModel.getPageState().getChapterIndex() + ", "
                            + upDownModel.getPageState().getStartOffset());

                    if (chapterType != 1
                            && autoExpandAllowed) {
                        autoExpandAllowed = false;

                        scrollPosition = ScrollPosition.TOP;
                    } else {
                        expandGroup(preChapterIndex);
                        // Expanding inserts rows above, so re-selecting child 0 of the chapter
                        // that was on top keeps the view on that chapter's start.
                        setSelectedChild(groupPosition, 0, true);
                    }

                    return;
                }
            }

            // A drag upward or no movement gives dy <= 0 and marks BOTTOM; a downward drag marks
            // TOP.
            if (movePoint.y - downPoint.y <= 0) {
                scrollPosition = ScrollPosition.BOTTOM;
            } else if (movePoint.y - downPoint.y > 0) {
                scrollPosition = ScrollPosition.TOP;
            }
        } else if (getLastVisiblePosition() == getCount() - 1) {
            if (bottomLineView == null || bottomLineView.getLine() == null) {
                return;
            }

            // True when the last row ends at or above the view's bottom edge, i.e. the content end
            // is fully shown.
            if (getHeight() >= bottomLineView.getBottom()) {
                int chapterIndex = bottomLineView.getLine().getPageInfo().getChapterIndex();

                if (chapterIndex >= 0) {
                    int nextChapterIndex = chapterIndex + 1;

                    if (isChapterLoadable(nextChapterIndex)
                            && !isGroupExpanded(nextChapterIndex)) {
                        expandGroup(nextChapterIndex);
                        return;
                    }
                }

                scrollPosition = ScrollPosition.BOTTOM;
            }
        } else {
            scrollPosition = ScrollPosition.CENTER;
        }
    }

    /**
     * Returns whether a menu was showing. Clearing the field re-enables touch, and the auto-read
     * tick is re-queued, which does nothing when auto-read is off.
     */
    public boolean dismissAutoTurnPopup() {
        if (null != autoTurnPopup) {
            autoTurnPopup.removeViews();
            autoTurnPopup = null;

            scheduleAutoTurn();
            return true;
        }

        return false;
    }

    public void openAutoTurnPage() {
        Log.w("ExpandableListView", "openAutoTurnPage------------>");

        // The speed is read from settings only here, so a change takes effect on the next open.
        autoTurnSpeed = getAutoTurnPageSpeed();
        autoTurning = true;
        scheduleAutoTurn();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size comes from the height spec, not the measured height, and is stored in the
        // PageLayout singleton on every measure pass.
        final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        Log.d("ExpandableListView", "--------onMeasure-------->height: " + PageLayout.getInstance().pageHeight + ",  " + measuredHeight);
        PageLayout.getInstance().pageHeight = measuredHeight;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.i("ExpandableListView", "----onScroll------------>");

        // Called for every scroll frame, so the snapshot and position are recomputed continuously
        // while the list moves.
        updateScrollPosition();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.w("ExpandableListView", "onScrollStateChanged------------>scrollState: " + scrollState);

        // On reaching idle: expand the chapter after the last line, reclassify, re-queue auto-read
        // and update the read time before the tip and end checks below.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            expandFollowingGroup();
            updateScrollPosition();
            scheduleAutoTurn();
            upDownModel.updateReadTime();

            // The comment tip is only queued when auto-read is neither running nor paused.
            if (ReadSettings2.getInstance().isCommentBubbleTipEnabled() && !autoTurnPaused && !autoTurning) {
                scheduleAutoTurnDelayed(300);
            }

            // Auto-read has reached the content end, so the next chapter is requested and
            // applyReadViewState later selects into it.
            if (autoTurning && scrollPosition == ScrollPosition.BOTTOM
                    && bottomLineView != null) {
                Log.w("ExpandableListView",
                        "onScrollStateChanged------------>groupPosition: "
                                + bottomLineView.getLine().getPageInfo().getChapterIndex());

                bottomScrollPending = true;
                upDownModel.loadAdjacentChapter(true);
            }
        }
    }

    @Override
    public void onProgressChanged(int chapterIndex, long srcFileOffset, int paginatorNum, boolean isNextPage) {
        ChapterPaginator paginator = getUpDownAdapter().getGroupItem(paginatorNum);

        if (paginator != null) {
            int commentTotal = paginator.getCommentTotal();
            commentTotal = isNextPage ? commentTotal + 1 : commentTotal - 1;

            commentTotal = Math.max(commentTotal, 0);
            paginator.setCommentTotal(commentTotal);
            AppGlobals.getDataManager().updateCommentCount(paginator.getCursor().getBookId(), paginator.getCursor().getId(), paginator.getCommentTotal());
        }

        // && binds tighter than ||, so this reads (chapterIndex >= 0 && offset <= 0) ||
        // (chapterIndex >= 0 && !isNextPage); e.g. index 3, offset 120, isNextPage true fails and
        // only notifies the adapter.
        if (chapterIndex >= 0 && srcFileOffset <= 0L || chapterIndex >= 0 && !isNextPage) {
            if (isNextPage) {
                if (upDownAdapter != null && visibleLines != null && !visibleLines.isEmpty()) {
                    Iterator<TextLine> localIterator = visibleLines.iterator();

                    while (localIterator.hasNext()) {
                        TextLine line = localIterator.next();

                        // Marks the read state of the first visible line whose paragraph index
                        // equals chapterIndex and that has comments, then stops.
                        if (chapterIndex == line.getParagraphIndex() && line.getCommentCount() > 0) {
                            upDownAdapter.updateReadState(line.lineIndex, line.pageIndex, 1, true);
                            break;
                        }
                    }
                }
            } else if (paginator != null) {
                List<Entity.Paragraph> list = paginator.getParagraphs();

                for (int i = 0; i < paginator.getLineCount(); ++i) {
                    TextLine line = paginator.getLine(i);

                    // Decrements the first matching showComments line's paragraph count, drops it
                    // from the list at 0 or below, then saves and notifies.
                    if (chapterIndex == line.getParagraphIndex() && line.showComments) {
                        Entity.Paragraph paragraph = line.paragraph;

                        if (paragraph != null) {
                            paragraph.Count = paragraph.Count - 1;

                            if (paragraph.Count <= 0 && list != null && !list.isEmpty()) {
                                list.remove(line.paragraph);
                            }

                            break;
                        }
                    }
                }

                ParagraphCommentApi.saveComments(paginator.getCursor().getBookId(), paginator.getCursor().getId(), list != null && !list.isEmpty() ? new Gson().toJson(list) : null);
                upDownAdapter.notifyDataSetChanged();
            }
        } else {
            getUpDownAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key-up while the menu is showing only closes it and is consumed.
        if (autoTurnPopup != null) {
            dismissAutoTurnPopup();
            return true;
        }

        switch (keyCode) {
            // Volume keys page back or forward only when volume paging is enabled and auto-read is
            // off; otherwise the key falls through and false is returned.
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (!autoTurning) {
                    if (ReadSettings2.getInstance().isVolumeKeyPaging()) {
                        scrollByPage(false);
                        return true;
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (!autoTurning) {
                    if (ReadSettings2.getInstance().isVolumeKeyPaging()) {
                        scrollByPage(true);
                        return true;
                    }
                }
                break;
            }
            // Back ends auto-read; outside auto-read it isn't consumed here.
            case KeyEvent.KEYCODE_BACK: {
                if (autoTurning) {
                    closeAutoTurnPage();
                    return true;
                }

                break;
            }
        }

        // Unhandled keys return false without calling super.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch cancels a queued auto-read tick and restarts the one-second
                // long-press timer.
                removeCallbacks(autoTurnRunnable);
                removeCallbacks(longClickRunnable);
                postDelayed(longClickRunnable, 1000L);

                tapPending = longPressPending = true;
                downPoint.x = (int) event.getX();
                downPoint.y = (int) event.getY();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                removeCallbacks(longClickRunnable);

                // While the menu is up, lifting only clears its selection; no tap or drag handling
                // happens.
                if (null != autoTurnPopup) {
                    autoTurnPopup.clearSelection();
                } else {
                    longPressPending = false;

                    // A lift without a move past the slop and without a long press is a tap,
                    // routed to performClick.
                    if (tapPending) {
                        tapPending = false;
                        performClick();
                    } else {
                        if (canHandleTouch()) {
                            Log.w("ExpandableListView", "onTouchEvent--->ACTION_UP-1-1-1-1----->mCurChildPos: " + scrollPosition.ordinal());

                            // After a drag, resting at an end with the drag pointing past it
                            // requests the adjacent chapter: a downward drag at TOP loads the
                            // previous one (chapter 0 shows a toast instead), an upward drag at
                            // BOTTOM loads the next.
                            switch (scrollPosition) {
                                case TOP:
                                    if (event.getY() - downPoint.y > 0) {
                                        if (null != topLineView && topLineView.getLine() != null && topLineView.getLine().getPageInfo() != null) {
                                            if (topLineView.getLine().getPageInfo().getChapterIndex() == 0) {
                                                ToastUtil.show("第一页");
                                            } else {
                                                topScrollPending = true;
                                                upDownModel.loadAdjacentChapter(false);
                                            }
                                        }
                                    }

                                    break;
                                case CENTER:
                                    Log.w("ExpandableListView", "onTouchEvent-------->ACTION_UP11111111---------->");
                                    break;
                                case BOTTOM:
                                    if (event.getY() - downPoint.y <= 0) {
                                        bottomScrollPending = true;
                                        upDownModel.loadAdjacentChapter(true);
                                    }
                                    break;
                            }
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                movePoint.x = (int) event.getX();
                movePoint.y = (int) event.getY();

                // Straight-line distance from the down point, truncated to int; e.g. moves of 3
                // and 4 px give 5, compared with the system touch slop.
                int moveDistance = (int) Math.sqrt(Math.abs((downPoint.x - movePoint.x) * (downPoint.x - movePoint.x)
                        + (downPoint.y - movePoint.y) * (downPoint.y - movePoint.y)));

                if (moveDistance >= touchSlop) {
                    tapPending = false;
                    removeCallbacks(longClickRunnable);
                }

                // While touch is blocked, moves are consumed without reaching the list, so it
                // doesn't scroll.
                if (!canHandleTouch()) {
                    return true;
                }
                break;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // During auto-read any tap stops the scroll and marks loading, which blocks touch until
        // pauseAutoTurn.
        if (autoTurning) {
            stopAutoTurnPage();
            markPageLoading();
        } else if (canHandleTouch()) {
            int height = getHeight();

            // The tap's y is tested in thirds using strict comparisons: height 1800, y 500 gives
            // 1500 < 1800, previous page; y 900 gives 2700, menu; y 600 gives exactly 1800,
            // matches neither test and pages forward.
            if (downPoint.y * 3 < height) {
                scrollByPage(false);
            } else if (downPoint.y * 3 > height
                    && downPoint.y * 3 < height * 2) {
                onReadViewEventListener
                        .onViewClick(ReadViewEventListener.TouchArea.MENU);
            } else {
                scrollByPage(true);
                Log.v("ExpandableListView",
                        "----performClick------------>");

                // Reclassifying right after starting the forward scroll lets a tap at the content
                // end request the next chapter.
                updateScrollPosition();
                if (scrollPosition == ScrollPosition.BOTTOM
                        && bottomLineView != null) {
                    bottomScrollPending = true;
                    upDownModel.loadAdjacentChapter(true);
                }
            }
        } else {
            // With touch blocked outside auto-read, a tap opens the menu instead of paging.
            onReadViewEventListener.onViewClick(ReadViewEventListener.TouchArea.MENU);
        }

        // super.performClick still runs for every tap, dispatching any click listener.
        return super.performClick();
    }

    /**
     * False while auto-read is paused, a page is loading, or the long-press menu is open.
     */
    public boolean canHandleTouch() {
        return !autoTurnPaused && !pageLoading && autoTurnPopup == null;
    }

    /**
     * This overload must be used so upDownAdapter is set; the base setAdapter alone leaves it
     * null.
     */
    public void setAdapter(UpDownAdapter upDownAdapter) {
        this.upDownAdapter = upDownAdapter;
        super.setAdapter(upDownAdapter);
    }

    public void setExpandableListViewContainer(RelativeLayout pageContainer) {
        expandableListViewContainer = pageContainer;
    }

    public void setIUpDownView(UpDownView.PageChangeListener iUpDownView) {
        this.iUpDownView = iUpDownView;
    }

    public void setMenuController(ReadMenuActions menuController) {
        this.menuController = menuController;
    }

    public void setOnReadViewEventListener(ReadViewEventListener readViewEventListener) {
        this.onReadViewEventListener = readViewEventListener;
    }

    public void setProgressInvalidate(LineProgressListener progressInvalidate) {
        this.progressInvalidate = progressInvalidate;
    }

    public void setUpDownModel(ReadPagePresenter upDownModel) {
        this.upDownModel = upDownModel;
    }

    /**
     * Replaces any queued tick with one 5 ms later, and only while auto-read is on.
     */
    public void scheduleAutoTurn() {
        if (autoTurning) {
            removeCallbacks(autoTurnRunnable);
            postDelayed(autoTurnRunnable, 5);
        }
    }

    /**
     * Pausing only has effect during auto-read: pausing halts the scroll with a zero-distance
     * scroll and resuming queues a tick. Outside auto-read the flag is forced false so it can't
     * block touch.
     */
    public void setAutoTurnPaused(boolean autoTurnPaused) {
        Log.w("ExpandableListView", "autoTrunPage00000000------------>");

        if (autoTurning) {
            this.autoTurnPaused = autoTurnPaused;

            if (!autoTurnPaused) {
                scheduleAutoTurn();
            } else {
                smoothScrollBy(0, 0);
            }
        } else {
            this.autoTurnPaused = false;
        }
    }

    /**
     * Queues a CommentPopupRunnable, not an auto-read tick, after millis, and only when the bubble
     * tip and paragraph comments are on and shouldShowTurnGuide holds.
     */
    public void scheduleAutoTurnDelayed(int millis) {
        if (ReadSettings2.getInstance().isCommentBubbleTipEnabled() && ReadSettings2.getInstance().isParagraphCommentOpened()
                && shouldShowTurnGuide()) {
            try {
                postDelayed(new CommentPopupRunnable(this), millis);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Same distances as scrollByPage, taken from getSelectedLines and sent through
     * smoothScrollByDelta.
     */
    public void scrollBySelectedLine(boolean isNextPage) {
        List<TextLine> lines = getSelectedLines();

        if (null == lines || lines.isEmpty()) {
            return;
        }

        if (isNextPage) {
            TextLine lastLine = lines.get(lines.size() - 1);
            smoothScrollByDelta(lastLine.getLeftPadding() + lastLine.marginHeight);
        } else {
            TextLine firstLine = lines.get(0);
            smoothScrollByDelta(-(getHeight() - firstLine.getLeftPadding()));
        }
    }

    /**
     * Only delegates to the adapter's release; no scrolling happens here.
     */
    public void nextPage() {
        upDownAdapter.release();
    }

    public boolean isAutoTurning() {
        return autoTurning;
    }

    /**
     * Starts one long linear scroll of 1000 view heights over (101 - speed) million ms. E.g.
     * height 2100 and speed 80 give 2,100,000 px over 21,000,000 ms, i.e. 0.1 px per ms or one
     * screen every 21 s. Touches, idle states and stops cancel or re-queue it.
     */
    private void startAutoTurnScroll() {
        Log.w("ExpandableListView", "autoTrunPage11111111------------>");

        autoTurnDistance = getHeight() * 1000;
        autoTurnDuration = (101 - autoTurnSpeed) * 1000 * 1000;

        try {
            // Below Jelly Bean, the list's internal fling runnable is created if absent and its
            // scroller gets a linear interpolator before the public smoothScrollBy runs. Newer
            // levels call the hidden overload found in the constructor; any reflection failure is
            // only printed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Field flingRunnableField = AbsListView.class
                        .getDeclaredField("mFlingRunnable");
                flingRunnableField.setAccessible(true);
                Object flingRunnable = flingRunnableField.get(this);
                Class<?> ListViewFlingRunnable = Class
                        .forName("android.widget.AbsListView$FlingRunnable");

                if (flingRunnable == null) {
                    Constructor<?> listviewConstructor = ListViewFlingRunnable
                            .getDeclaredConstructor(AbsListView.class);
                    listviewConstructor.setAccessible(true);
                    flingRunnable = listviewConstructor.newInstance(this);
                    flingRunnableField.set(this, flingRunnable);
                }

                Field scrollerField = ListViewFlingRunnable
                        .getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                Object scroller = scrollerField.get(flingRunnable);

                interpolatorField.set(scroller, new LinearInterpolator());

                smoothScrollBy(autoTurnDistance, autoTurnDuration);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    smoothScrollByMethod.invoke(this, autoTurnDistance, autoTurnDuration, true, false);
                } else {
                    smoothScrollByMethod.invoke(this, autoTurnDistance, autoTurnDuration, true);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the chapter of the last visible line; the loadability check runs only when the next
     * group is collapsed, and it may trigger a download request.
     */
    private void expandFollowingGroup() {
        if (null == visibleLines || visibleLines.isEmpty()) {
            return;
        }

        TextLine line = visibleLines.get(visibleLines.size() - 1);

        if (line != null) {
            int groupIndex = line.getPageInfo().getChapterIndex();

            if (groupIndex >= 0) {
                int nextGroupIndex = groupIndex + 1;

                if (!isGroupExpanded(nextGroupIndex)
                        && isChapterLoadable(nextGroupIndex)) {
                    expandGroup(nextGroupIndex);
                }
            }
        }
    }

    // 刷新相关数据
    public void applyReadViewState(ReadParams params, boolean disablePageTurn, boolean comment) {
        synchronized (this) {
            if (params != null) {
                int chapterType = upDownModel.getPageState().getState();

                if (chapterType == -4
                        || chapterType == -10
                        || chapterType == -7
                        || chapterType == -6
                        || chapterType == -1
                        || chapterType == -14) {
                    pendingReadParams = params;
                } else {
                    pendingReadParams = null;
                }

                // State 1 refreshes the adapter before groups are expanded or collapsed.
                if (chapterType == 1) {
                    upDownAdapter.notifyDataSetChanged();
                }

                int groupPosition = params.getChapterIndex();
                int groupCount = upDownAdapter.getGroupCount();

                Log.v("ExpandableListView",
                        "invalidate00000000000000----------------->"
                                + params.getStartOffset() + ", " + chapterType
                                + ", " + groupPosition);

                for (int curGroup = 0; curGroup < groupCount; ++curGroup) {
                    if ((!disablePageTurn || groupPosition - 1 != curGroup) && groupPosition != curGroup && groupPosition + 1 != curGroup) {
                        if (isGroupExpanded(curGroup)) {
                            if (disablePageTurn) {
                                collapseGroup(curGroup);
                            }
                        }
                    } else if (chapterType == -4
                            || chapterType == -10
                            || chapterType == -7
                            || chapterType == -6
                            || chapterType == -1
                            || chapterType == -14) {

                        if (groupPosition != curGroup) {
                            collapseGroup(curGroup);
                        } else {
                            expandGroup(curGroup);
                        }
                    } else if (pendingReadParams != null && !comment) {
                        collapseGroup(curGroup);
                    } else if (isChapterLoadable(curGroup)) {
                        expandGroup(curGroup);
                    }
                }

                // The read progress string is parsed as a float; invalidateCurrentLine passes a
                // paragraph index here.
                int childPosition = upDownAdapter.getScrollPosition(groupPosition, Float.parseFloat(params.getReadProgress()));

                if (disablePageTurn) {
                    Log.v("ExpandableListView",
                            "invalidate444444444444----------------->groupPosition: "
                                    + groupPosition + ", "
                                    + childPosition);

                    // After a next-chapter request the progress-derived child is selected; after a
                    // previous-chapter request, a child near the end of the target chapter.
                    if (bottomScrollPending) {
                        bottomScrollPending = false;
                        setSelectedChild(groupPosition, childPosition, true);
                    } else if (topScrollPending) {
                        topScrollPending = false;
                        int childCount = upDownAdapter
                                .getChildrenCount(groupPosition);

                        // E.g. 10 children select child 8; with fewer than two, childCount itself
                        // is passed.
                        if (childCount >= 2) {
                            setSelectedChild(groupPosition, childCount - 2, true);
                        } else {
                            setSelectedChild(groupPosition, childCount, true);
                        }
                    } else {
                        Log.v("ExpandableListView",
                                "invalidate55555555555----------------->groupPosition: "
                                        + groupPosition + ", "
                                        + childPosition + ", "
                                        + params.getStartOffset());

                        setSelectedChild(groupPosition, childPosition, true);
                    }

                    scheduleAutoTurn();
                } else {
                    scheduleAutoTurn();
                }

                // Every call with params also queues the comment tip after 700 ms, subject to the
                // checks in scheduleAutoTurnDelayed.
                scheduleAutoTurnDelayed(700);
            } else {
                scheduleAutoTurn();
            }
        }
    }

    public ReadViewEventListener getOnReadViewEventListener() {
        return onReadViewEventListener;
    }

    // 当前页的第一行
    public TextLine getCurVisibleFirstLine() {
        List<TextLine> curVisibleLines = getCurVisibleLines();

        if (curVisibleLines != null && !curVisibleLines.isEmpty()) {
            return curVisibleLines.get(0);
        }

        return null;
    }

    // 当前页的所有行
    public List<TextLine> getCurVisibleLines() {
        List<TextLine> selectedLines = new ArrayList<>();

        for (TextLine line : visibleLines) {
            if (line.isSelf) {
                continue;
            }
            if (line.isLast) {
                break;
            }

            selectedLines.add(line);
        }

        return selectedLines;
    }

    /**
     * Returns the first visible line when its layoutType is 1. Otherwise it advances while
     * baselineY - getStartX() is negative and returns the last line if none qualifies; null when
     * the snapshot is empty.
     */
    public TextLine getLine() {
        if (visibleLines != null && !visibleLines.isEmpty()) {
            TextLine line = visibleLines.get(0);
            int index = 1;

            if (line.layoutType != 1) {
                while (line.baselineY - line.getStartX() < 0) {
                    if (index >= visibleLines.size()) {
                        break;
                    }

                    line = visibleLines.get(index++);
                }
            }

            return line;
        }

        return null;
    }

    public ReadPagePresenter getModel() {
        return upDownModel;
    }

    // 当前页可以显示的所有行
    public List<TextLine> getSelectedLines() {
        List<TextLine> selectedLines = new ArrayList<>();

        for (TextLine line : visibleLines) {
            if (line.isSelf) {
                continue;
            }
            if (line.isLast) {
                break;
            }

            selectedLines.add(line);
        }

        return selectedLines;
    }

    public UpDownAdapter getUpDownAdapter() {
        return upDownAdapter;
    }

    /**
     * Builds params from the line chosen by getLine, with its paragraph index as read progress,
     * and re-applies them as a comment refresh; with no lines, the null params only re-queue
     * auto-read.
     */
    public void invalidateCurrentLine(boolean neglectPageTurn) {
        TextLine curPageBottomLine = getLine();
        ReadParams params = null;

        if (curPageBottomLine != null) {
            params = new ReadParams();
            params.setReadProgress(String.valueOf(curPageBottomLine.getParagraphIndex()));
            params.setChapterId(curPageBottomLine.getPageInfo().getId());
            params.setChapterName(curPageBottomLine.getPageInfo().getName());
            params.setChapterIndex(curPageBottomLine.getPageInfo().getChapterIndex());
            params.setState(curPageBottomLine.getPageInfo().getLoadState());
        }

        applyReadViewState(params, neglectPageTurn, true);
    }

    /**
     * Only clears pageLoading set by markPageLoading; the auto-read flags stay as they are.
     */
    public void pauseAutoTurn() {
        pageLoading = false;
    }

    public void cancelAutoTurnPopup() {
        dismissAutoTurnPopup();
    }

    public void closeAutoTurnPage() {
        Log.w("ExpandableListView", "closeAutoTurnPage------------>");

        // Clearing the flag first makes any remaining tick a no-op before the scroll is stopped,
        // the page listener notified and the exit toast shown.
        if (autoTurning) {
            autoTurning = false;
            stopAutoTurnPage();

            iUpDownView.onPageChanged(autoTurnState);
            showToastOnUi("已退出自动阅读");
        }
    }

    // 直接滚到一页
    public void scrollByLine(TextLine textLine) {
        TextLine line = getCurVisibleFirstLine();

        if (upDownAdapter == null) {
            return;
        }

        for (int i = textLine.lineIndex; i < upDownAdapter.getGroupCount(); ++i) {
            if (!isGroupExpanded(i)) {
                continue;
            }

            if (!upDownAdapter.isGroupOpen(i)) {
                collapseGroup(i);
                break;
            }
        }

        for (int i = textLine.lineIndex; i >= 0; --i) {
            if (!isGroupExpanded(i)) {
                continue;
            }

            if (!upDownAdapter.isGroupOpen(i)) {
                collapseGroup(i);
                break;
            }
        }

        upDownAdapter.updateReadState(textLine.lineIndex,
                textLine.pageIndex, 1, true);
        setSelectedChild(textLine.lineIndex, textLine.pageIndex, true);
    }

    /**
     * Closes the menu, refreshes the adapter data and re-applies the current line with page
     * turning disabled, which collapses distant groups and re-selects.
     */
    public void reloadData() {
        dismissAutoTurnPopup();
        upDownAdapter.refreshData();
        invalidateCurrentLine(true);
    }

    /**
     * Forward scrolls by the last line's stored top plus its marginHeight, e.g. 1700 + 60 = 1760.
     * Back scrolls by -(height - first line's top): height 1800 and top 40 give -1760, moving that
     * line's top to the bottom edge.
     */
    public void scrollByPage(boolean isNextPage) {
        int dy;
        List<TextLine> lines = getCurVisibleLines();

        if (null == lines || lines.isEmpty()) {
            return;
        }

        if (isNextPage) {
            TextLine lastLine = lines.get(lines.size() - 1);
            dy = lastLine.getLeftPadding() + lastLine.marginHeight;
        } else {
            TextLine firstLine = lines.get(0);
            dy = -(getHeight() - firstLine.getLeftPadding());
        }

        smoothScrollByChecked(dy);
    }

    /**
     * Duration scales to 1000 ms per view height: 900 px on an 1800 px view takes 500 ms. A zero
     * distance or running auto-read makes it a no-op.
     */
    protected void smoothScrollByChecked(int deltaY) {
        if (deltaY == 0 || autoTurning) {
            return;
        }

        smoothScrollBy(deltaY, Math.abs(deltaY * 1000 / getHeight()));
    }

    /**
     * Same rule as smoothScrollByChecked; used by scrollBySelectedLine.
     */
    protected void smoothScrollByDelta(int deltaY) {
        if (deltaY == 0 || autoTurning) {
            return;
        }

        smoothScrollBy(deltaY, Math.abs(deltaY * 1000 / getHeight()));
    }

    /**
     * TOP and BOTTOM mean the list rests at that end of its content; CENTER covers every other
     * position.
     */
    enum ScrollPosition {
        TOP, CENTER, BOTTOM
    }

    /**
     * Called with the first visible line, or null when none, after each scroll-position update.
     */
    public interface LineProgressListener {
        void onLineChanged(TextLine line);
    }
}
