/*
 * Renders the reading page and turns touch input into page turns for a scrolling mode and several
 * paged modes, with separate touch handling for auto-reading and voice reading. onTouchEvent
 * hit-tests the page's named buttons, sets direction and asks the event listener for the adjacent
 * page. invalidateNextPage or invalidatePrevPage later hand back the bitmaps and may start a turn
 * that was deferred until the load. The PageAnimation built for the current mode reads the shared
 * touch point, direction, offset and bitmaps back through this view and draws in onDraw, while
 * FlingRunnable drives the Scroller after release. setOnReadViewEventListener must precede
 * setReadModel, which needs the toolbar it creates.
 */
package com.nornenix.bookread.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.nornenix.Logger;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.ScreenResizeHelper;
import com.nornenix.bookread.SerializableRect;
import com.nornenix.bookread.LayoutModels;
import com.nornenix.bookread.ReadBookData;
import com.nornenix.bookread.ReadPresenter;
import com.nornenix.bookread.PageRenderer;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.util.ThemeColors;
import com.nornenix.bookread.view.VerticalScrollAnimation;
import com.nornenix.bookread.view.NoEffectPageAnimation;
import com.nornenix.bookread.view.PageAnimation;
import com.nornenix.bookread.view.PageTurn3D;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.bookread.view.ScrollAnimation;
import com.nornenix.bookread.view.SlidePageAnimation;
import com.nornenix.bookread.view.menu.ReadMenuActions;
import com.nornenix.bookread.view.toolbar.ShareToolPopup;
import com.nornenix.bookread.voice.PageShadowDrawer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the data-access and controller interfaces so that page animations and the presenter
 * can read this view's gesture state and push loaded pages back into it. It also acts as the host
 * for the voice-reading shadow drawer.
 */
public class ReadView extends View
        implements ReadViewDataAccess, ReadViewController, PageShadowDrawer.ShadowHost {
    /**
     * 无方向（菜单或静止）
     */
    public static final int DIRECTION_NONE = 4;
    /**
     * 向右翻页(上一页)或向右滑动
     */
    public static final int DIRECTION_PREVIOUS = 5;
    /**
     * 向左翻页(下一页)
     */
    public static final int DIRECTION_NEXT = 6;
    /**
     * 长按文字
     */
    public static final int DIRECTION_LONG_PRESS = 9;

    private float smallSpacing;
    private long lastTouchTime;
    /**
     * Looked up on ACTION_DOWN and kept until ACTION_UP, which checks that the finger is still
     * inside the button before acting on it.
     */
    private RectF clipRect; // 主按钮区域
    private Scroller scroller;
    private boolean moved;
    /**
     * Posted with a 200 ms delay when a 3D turn toward the next page is dragged back; when it
     * runs, the current page bitmap becomes the next bitmap.
     */
    private Runnable swapBitmapRunnable;
    /**
     * Set when an event arrives while a turn animation is still running. The next DOWN or UP
     * clears it and swallows that event, so a gesture begun mid-animation never triggers a click
     * or a turn.
     */
    private boolean ignoreTouch;
    private ReadViewEventListener onReadViewEventListener;
    private Paint paint;
    private VelocityTracker velocityTracker;
    private boolean scrollEnd;
    private int viewWidth;
    private int screenHeight;
    private int payButtonHeight;
    /**
     * Holds the page bitmaps that the animations draw. They are refreshed from the presenter
     * whenever a page loads and are recycled in onDestroy.
     */
    private Bitmap currentBitmap;
    private boolean viewEnabled;
    private int viewHeight;
    private int screenWidth;
    private Bitmap preBitmap;
    private Bitmap nextBitmap;
    /**
     * Holds the finger position during auto-reading and voice reading. Y is clamped to stay at
     * least 10 px inside the top and bottom edges of the view.
     */
    private float autoMoveX;
    /**
     * Stores the last per-event movement. During a touch it is the current event position minus
     * the previous one; during a scroll-mode fling it is the change in the scroller's Y, clamped
     * to just under one content height.
     */
    private float dx;
    private float autoDownY;
    private float dy;
    private float autoMoveY;
    /**
     * Records dx at the moment a paged turn began, so that checkTurnCanceled can tell whether the
     * final drag went the opposite way.
     */
    private float turnStartDx;
    /**
     * Becomes true once an auto-reading or voice-reading touch has travelled more than the touch
     * slop from where it went down; a touch that never sets it counts as a tap.
     */
    private boolean movedOnScreen;
    private int touchSlop;
    private boolean pageEffectEnabled;
    /**
     * Set by setNextPageLoaded and setPreviousPageLoaded. It lets the next load callback call
     * turnPageAfterLoaded even when needTurnAfterLoad is false.
     */
    private boolean turnPageRequested;
    private float moveX;
    private float moveY;
    /**
     * downX and downY hold the press point, moveX and moveY the latest move, and lastX and lastY
     * the release point. setTouchParams and resetTouchPoint also write them to stage turns that
     * the code starts itself.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private float currentX;
    private float currentY;
    private float previousX;
    private float previousY;
    /**
     * Set on ACTION_DOWN only when the page is locked or asks to open the monthly plan and the
     * press lands on the main button. While it is set, moves are ignored and the button is drawn
     * pressed until release.
     */
    boolean mainButtonPressed;
    /**
     * These click flags are hit-test results from ACTION_DOWN, one for each named rectangle on the
     * page. ACTION_UP acts on the first flag that is set, checked in a fixed order, and only if
     * the finger did not move.
     */
    boolean hyperLinkClicked;
    private PageShadowDrawer shadowDrawer;
    boolean chapterCommentClicked;
    private Paint selectionPaint;
    boolean checkBoxClicked;
    /**
     * Holds the sentence rectangles highlighted in voice reading. They are picked under the finger
     * while dragging, and on release they are passed to findIndex so that playback resumes from
     * there.
     */
    private List<LayoutModels.SentenceRect> selectedLineArea;
    boolean batchBuyClicked;
    /**
     * Holds the rectangles of the current text selection, set by setSentences. onDraw paints them
     * only in copy mode and only in the paged modes.
     */
    private ArrayList<LayoutModels.SentenceRect> copySentences;
    boolean monthlyClicked;
    private Point longPressPoint;
    boolean specialPriceClicked;
    private LongPressRunnable longPressRunnable;
    boolean monthlyOpenClicked;
    private FlingRunnable flingRunnable;
    boolean monthlyQuestionClicked;
    private ShareToolPopup toolbar;
    boolean wholeBookSubscribeClicked;
    boolean addToBookshelfClicked;
    /**
     * Built by createPageAnimation for the current pageTurningMode. Every place that changes the
     * mode replaces it and calls setDataAccess(this) on it, either directly or through relayout.
     */
    private PageAnimation pageAnimation;
    boolean authorNameClicked;
    /**
     * Cast from the ReadBookData passed to setReadModel. Touch, draw and load callbacks
     * dereference it, so it has to be set before the view receives events.
     */
    private ReadPresenter readModel;
    boolean moreIntroductionClicked;
    private PageRenderer pageRenderer;
    private ReadMenuActions menuController;
    /**
     * Assigned only in setReadModel. ACTION_DOWN looks up the page's named button rectangles and
     * paragraph bubbles in it.
     */
    private PageRenderer.PageContent page;
    private ScreenResizeHelper resizeHelper;
    boolean directionChanged;
    /**
     * Stores the mode that was in use before auto or voice reading forced a different one. It is
     * also written to settings, where stopAutoTurnPage and closeVoiceRead read it back to restore
     * the mode.
     */
    private PageMode lastPageTurningMode;
    private float lastLength;
    private AutoPageMode autoPageTurningMode;
    /**
     * Prevents setAutoPageTurningMode from writing the auto mode to settings again while it is
     * unchanged. It is cleared when the mode changes or when auto-reading stops.
     */
    private boolean autoModeSaved;
    /**
     * Built lazily by closeVoiceRead or stopAutoTurnPage, whichever runs first. Both post it only
     * when the restored mode is scroll, so that pages are laid out again for scrolling.
     */
    private Runnable reloadScrollModeRunnable;
    /**
     * Built once in setAutoPageTurningMode and exposed through getAutoScrollRunnable. Each run
     * advances offset by autoSpeed, requests the next page once offset passes the view height, and
     * then asks for a redraw.
     */
    private Runnable autoScrollRunnable;
    private PointF copyStartPoint;
    /**
     * Created lazily in setAutoPageTurningMode. startAutoTurnPage, isAutoTurnRunning and the
     * auto-cover branch of onDraw dereference it, so that method must run first.
     */
    private AutoPageAnimator autoTurnHelper;
    private PointF copyEndPoint;
    private PointF startArrowPoint;
    /**
     * Gives the number of pixels that autoScrollRunnable adds to offset on each run; getLastSpeed
     * computes it from the speed level.
     */
    private float autoSpeed;
    private PointF endArrowPoint;
    private Paint copyPaint;
    private float autoDownX;
    protected Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEFAULT_LOG_LEVEL;
        }

        @Override
        public String tag() {
            return ReadView.class.getSimpleName();
        }
    };
    /**
     * Gives the point that the paged animations follow. In 3D mode, computeScroll copies the
     * scroller position into it and keeps Y between 1 and just under the view height.
     */
    private PointF touchPoint;
    private boolean needInvalidate;
    /**
     * Set to zero in full-screen mode; otherwise it takes the notification bar height from
     * settings.
     */
    private int notificationBarHeight;
    /**
     * When false, ACTION_DOWN does not schedule the long press, so copy mode cannot start.
     */
    private boolean clickEventEnabled;
    private boolean leftHandMode;
    /**
     * False between ACTION_DOWN and ACTION_UP. Load callbacks start a deferred turn on their own
     * only after it is true, and turnPageAfterLoaded animates only while it is true.
     */
    private boolean touchReleased;
    private boolean turnCanceled;
    /**
     * Declared volatile so that a change from another thread is seen by onTouchEvent; while it is
     * false, every plain touch is swallowed.
     */
    private volatile boolean readViewEnabled;
    private boolean loading;
    /**
     * nextPageLoaded and prePageLoaded are cleared when the matching page is requested and set
     * when invalidateNextPage or invalidatePrevPage delivers it. ACTION_UP in a paged mode starts
     * the turn at once only if the flag for the current direction is set.
     */
    private boolean nextPageLoaded;
    private boolean prePageLoaded;
    private boolean copyMode;
    private boolean voiceOpen;
    private boolean voicePlaying;
    /**
     * False while an adjacent page is being fetched. postInvalidateView redraws only when this is
     * true or the scroller is idle.
     */
    private boolean pageReady;
    private int direction;
    private PageMode pageTurningMode;
    boolean autoPageTurning;
    /**
     * Ranges from 1 to 10 through increaseAutoSpeed and decreaseAutoSpeed, and is reloaded from
     * settings when auto-reading starts.
     */
    private int autoSpeedLevel;
    /**
     * Shared by several modes. In scroll mode it is the scroll position within the page; in
     * auto-reading it is the moving line that sweeps down the page; in voice reading it is the
     * finger's Y.
     */
    private float offset;
    public boolean isTouching;
    private boolean allowInvalidate;
    /**
     * Set when a release in a paged mode could not animate because the target page had not loaded.
     * The matching load callback then starts the turn and clears it.
     */
    boolean needTurnAfterLoad;
    private int rate;
    /**
     * True until the first move past the touch slop in a paged gesture fixes the turn direction
     * and requests the page. It is reset on release.
     */
    private boolean firstMove;
    /**
     * Holds -1 when no turn was reversed, 1 when a turn toward the previous page was dragged back,
     * and 2 when a turn toward the next page was dragged back. onFlingFinished reports the value
     * to the listener and resets it to -1.
     */
    private int cancelType;
    private int clickedParagraphIndex;
    /**
     * Holds the direction in which preloadPage last reached a new page position, or -1 when there
     * is none yet.
     */
    private int lastScrollDirection;
    /**
     * Stores the page position last computed by getNewTimes. Float.MAX_VALUE marks that scrolling
     * has not started since the last reset.
     */
    private float lastTimes;
    /**
     * Accumulates the scroll-mode dy since the last reset; preloadPage uses it as the base length.
     */
    private float distance;
    /**
     * Equals the view height minus scrollTitleMargin at top and bottom. With a 1920 px view and a
     * 60 px margin it would be 1800.
     */
    private int pageContentHeight;
    private boolean flingFinished;
    /**
     * Set by turnPageAfterLoaded and cleared when a scroll-mode fling ends. While the scroller
     * runs with this set, touches are ignored even in scroll mode.
     */
    private boolean scrollingByCode;
    private Context context;

    public ReadView(Context context) {
        this(context, null);
    }

    public ReadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchPoint = new PointF();
        needInvalidate = true;
        notificationBarHeight = 0;
        clickEventEnabled = true;
        leftHandMode = false;
        touchReleased = true;
        turnCanceled = false;
        readViewEnabled = true;
        loading = false;
        nextPageLoaded = false;
        prePageLoaded = false;
        copyMode = false;
        voiceOpen = false;
        voicePlaying = false;
        pageReady = true;
        direction = DIRECTION_NONE;
        pageTurningMode = PageMode.MODE_SCROLL;
        autoPageTurning = false;
        autoSpeedLevel = 6;
        offset = 0.0F;
        isTouching = false;
        allowInvalidate = true;
        needTurnAfterLoad = true;
        rate = 0;
        firstMove = true;
        cancelType = -1;
        clickedParagraphIndex = -1;
        lastScrollDirection = -1;
        lastTimes = Float.MAX_VALUE;
        distance = 0.0F;
        pageContentHeight = 0;
        flingFinished = false;
        scrollingByCode = false;
        // Must be assigned before init, which reads this field for the touch slop and the
        // pay-button dimension.
        this.context = context;
        init();
    }

    private void init() {
        // Requests a hardware layer through reflection; if the call fails, the exception is
        // swallowed and the default layer type stays.
        setRenderLayerType(View.LAYER_TYPE_HARDWARE);
        pageAnimation = createPageAnimation(pageTurningMode);
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        velocityTracker = VelocityTracker.obtain();
        screenWidth = DisplayUtil.getScreenWidth();
        screenHeight = DisplayUtil.getScreenHeight();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        payButtonHeight = context.getResources()
                .getDimensionPixelSize(com.nornenix.R.dimen.page_pay_button_height);
        smallSpacing = DisplayUtil.dp2px(5.0F);
        longPressRunnable = new LongPressRunnable();
        flingRunnable = new FlingRunnable();
        swapBitmapRunnable = new Runnable() {
            @Override
            public void run() {
                nextBitmap = currentBitmap;
            }
        };
    }

    /**
     * Feeds the velocity tracker only in scroll mode, where a fling after release needs it. The
     * tracker is obtained again if it was set to null.
     */
    private void addVelocityMovement(MotionEvent event) {
        if (pageTurningMode == PageMode.MODE_SCROLL) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
        }
    }

    /**
     * Draws the named button in its pressed or normal state into the bitmap that holds it, then
     * posts a redraw. The bitmap comes from getButtonBitmap, and a null or recycled bitmap is
     * skipped.
     */
    private void drawButton(boolean pressed, String key, RectF rect) {
        Bitmap bitmap = getButtonBitmap(rect);
        if (bitmap != null && !bitmap.isRecycled()) {
            Canvas canvas = new Canvas(bitmap);
            pageRenderer.drawButton(canvas, pressed, key, page);
        }
        postInvalidate();
    }

    /**
     * Tests whether a point lies strictly inside rect; a null rect gives false. In the paged modes
     * the rect is compared with the point directly. In scroll mode the rect is in page
     * coordinates, and offset decides where the current or following copy of the page shows it on
     * screen.
     */
    private boolean isInRect(float x, float y, RectF rect) {
        if (rect == null) {
            return false;
        }
        if (pageTurningMode == PageMode.MODE_SCROLL) {
            float currentOffset = this.offset;
            // When offset is at or below the title margin, it is raised by one content height, and
            // this write stays in the shared offset field after the method returns.
            if (currentOffset <= ReadSettings2.scrollTitleMargin) {
                this.offset = currentOffset + pageContentHeight;
            }
            float bottom = rect.bottom;
            float top = rect.top;
            float height = bottom - top;
            float scrolled = this.offset;
            int contentHeight = pageContentHeight;
            // lowerBottom is where the rect's bottom appears on screen as the page scrolls up out
            // of view, and upperBottom is where it appears on the page coming in below. For
            // example, with a content height of 1000 and a rect from 800 to 900, an offset of 400
            // gives lowerBottom 300, so a hit needs y between 200 and 300.
            float lowerBottom = scrolled - (contentHeight - bottom);
            float upperBottom = scrolled + bottom;
            int padding = ReadSettings2.scrollTitleMargin;
            // Returns false when the rect straddles the boundary between two pages. With the
            // numbers above and a margin of 50, an offset between 150 and 250 hits this case.
            if (scrolled > padding + contentHeight - bottom && scrolled < padding + contentHeight - top) {
                return false;
            }
            int padding1 = ReadSettings2.scrollTitleMargin;
            if (lowerBottom > padding1) {
                if (x >= rect.right || x <= rect.left || y <= lowerBottom - height || y >= lowerBottom) {
                    return false;
                }
            } else {
                // Rejects a rect whose lower page copy would reach the bottom title margin. With a
                // view of 1100 and an offset of 100, upperBottom is 1000, which is below 1050, so
                // the hit band is 900 to 1000.
                if (upperBottom >= viewHeight - padding1) {
                    return false;
                }
                if (x >= rect.right || x <= rect.left || y >= upperBottom || y <= upperBottom - height) {
                    return false;
                }
            }
        } else if (x >= rect.right || x <= rect.left || y <= rect.top || y >= rect.bottom) {
            return false;
        }
        return true;
    }

    /**
     * A login or pay page stops scrolling and turning past it.
     */
    private boolean isPageLocked() {
        return readModel.isNeedLogin() || readModel.isNeedPayed();
    }

    /**
     * Chapter type -11 is the page that asks to open the monthly (VIP) plan.
     */
    private boolean isNeedOpenVip() {
        return readModel.getPageContent() != null && readModel.getPageContent().getChapterType() == -11;
    }

    private boolean isInBubble(float x, float y, SerializableRect bubble) {
        // Converts the paragraph bubble to a RectF so that it goes through the same scroll-aware
        // test as the buttons.
        return isInRect(x, y, new RectF(bubble.left, bubble.top, bubble.right, bubble.bottom));
    }

    /**
     * 通过滑动事件设置direction方向并预加载页面
     */
    private void preloadPage(float length, float dy) {
        // Maps the new scroll length to a page position and acts only when that position changes.
        // When scrolling continues in the same direction it swaps the presenter's pages and picks
        // up the new bitmaps; it then asks the listener to move to the next or previous page. At
        // either end of the book it resets the scroll state but still carries on.
        boolean toLoad = false;
        directionChanged = false;
        float times = getNewTimes(length, dy);
        Logger.d(logConfig, "newTimes:" + times + " times:" + lastTimes + " length:" + length + " dy:" + dy);
        // Because length already includes every earlier dy, the page position stays the same only
        // when this step's dy is 0, and such a step returns here.
        if (Math.abs(times - lastTimes) < 1e-07) {
            return;
        }
        if (!readModel.checkOffset(this.direction, length)) {
            return;
        }
        if (this.direction == DIRECTION_NEXT && !readModel.hasNextPage()) {
            resetScrollState();
        } else if (this.direction == DIRECTION_PREVIOUS && !readModel.hasPreviousPage()) {
            resetScrollState();
        }
        Logger.d(logConfig, "preloadPage----11111111");
        // A finite lastTimes means an earlier step exists to compare directions with; on the first
        // step only the direction is recorded.
        if (lastTimes != Float.MAX_VALUE) {
            Logger.d(logConfig, "preloadPage----222222");
            if (lastScrollDirection == this.direction) {
                Logger.d(logConfig, "preloadPage----333333");
                // A repeat of the last direction means the reader has crossed a further page
                // boundary, so the presenter's pages are swapped and the bitmap on the incoming
                // side is fetched again.
                readModel.swapPages(this.direction);
                int direction = this.direction;
                if (direction == DIRECTION_PREVIOUS) {
                    preBitmap = readModel.getPreviousBitmap();
                } else if (direction == DIRECTION_NEXT) {
                    nextBitmap = readModel.getNextBitmap();
                }
                currentBitmap = readModel.getBitmap();
                Logger.d(logConfig,
                        "preloadPage----8888--direction,prev,cur,next" + this.direction + ", " + preBitmap
                        + ", " + currentBitmap + ", " + nextBitmap);
            } else {
                Logger.d(logConfig, "preloadPage----4444444");
                lastScrollDirection = this.direction;
                directionChanged = true;
            }
        } else {
            Logger.d(logConfig, "preloadPage----55555555");
            lastScrollDirection = this.direction;
        }
        // Stays false until the listener's load completes, which keeps postInvalidateView from
        // drawing half-swapped pages.
        pageReady = false;
        int direction = this.direction;
        int sign = -1;
        if (direction == DIRECTION_NEXT) {
            Logger.i(logConfig, "loadDataWhenScrollMode 滚动翻页加载下一页数据 ");
            // A step larger than one content height always asks the listener to load. A smaller
            // step asks only when the direction has just flipped.
            if (Math.abs(dy) <= pageContentHeight) {
                if (directionChanged) {
                    // With lastTimes finite, this difference is negative, so sign stays -1 and
                    // toLoad becomes true. It is zero only while lastTimes still holds the
                    // Float.MAX_VALUE marker.
                    float diff = lastTimes - Float.MAX_VALUE;
                    if (diff == 0.0F) {
                        sign = 0;
                    } else if (!(diff < 0.0F)) {
                        sign = 1;
                    }
                    if (sign != 0) {
                        toLoad = true;
                    }
                }
            } else {
                toLoad = true;
            }
            Logger.d(logConfig, "preloadPage----6666666: " + toLoad);
            onReadViewEventListener.scrollToNextPage(this.direction, toLoad);
        } else if (direction == DIRECTION_PREVIOUS) {
            Logger.i(logConfig, "loadDataWhenScrollMode 滚动翻页加载上一页数据 ");
            if (Math.abs(dy) <= pageContentHeight) {
                if (directionChanged) {
                    float diff = lastTimes - Float.MAX_VALUE;
                    if (diff == 0.0F) {
                        sign = 0;
                    } else if (!(diff < 0.0F)) {
                        sign = 1;
                    }
                    if (sign != 0) {
                        toLoad = true;
                    }
                }
            } else {
                toLoad = true;
            }
            Logger.d(logConfig, "preloadPage----7777777: " + toLoad);
            onReadViewEventListener.scrollToPrevPage(this.direction, toLoad);
        }
        this.lastLength = length;
        lastTimes = times;
    }

    /**
     * 滑动时请求上一页或下一页
     */
    private void loadPageWhenMove() {
        // Clears the loaded flag for the chosen direction before requesting the page, so that
        // ACTION_UP waits for the load callback instead of animating a stale bitmap.
        // DIRECTION_NONE requests nothing.
        Logger.i(logConfig, "loadPageWhenMove------------11111111111111");
        ReadViewEventListener listener = onReadViewEventListener;
        if (listener == null) {
            return;
        }
        int direction = this.direction;
        if (direction == DIRECTION_NEXT) {
            nextPageLoaded = false;
            listener.goNextPage();
        } else if (direction == DIRECTION_PREVIOUS) {
            prePageLoaded = false;
            listener.goPrevPage();
        }
    }

    /**
     * Handles touches while auto-reading. A tap that never moves past the touch slop shows the
     * auto-read panel and stops the animator. A drag in any auto mode other than 3D moves offset
     * to the finger.
     */
    private void onAutoTurnTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                movedOnScreen = false;
                autoDownX = event.getX();
                if (event.getY() < 10.0F) {
                    autoDownY = 10.0F;
                } else if (event.getY() > viewHeight - 10) {
                    autoDownY = viewHeight - 10;
                } else {
                    autoDownY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                if (!movedOnScreen) {
                    onReadViewEventListener.showAutoReadPanel(menuController);
                    autoTurnHelper.stop();
                    Logger.i(logConfig, "暂停自动翻页");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                isTouching = true;
                autoMoveX = event.getX();
                if (event.getY() < 10.0F) {
                    autoMoveY = 10.0F;
                } else if (event.getY() > viewHeight - 10) {
                    autoMoveY = viewHeight - 10;
                } else {
                    autoMoveY = event.getY();
                }
                if (Math.abs(autoDownY - autoMoveY) > touchSlop || Math.abs(autoDownX - autoMoveX) > touchSlop) {
                    movedOnScreen = true;
                    if (AutoPageMode.AUTO_MODE_3D != autoPageTurningMode) {
                        offset = autoMoveY;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * In left-hand mode in the paged modes, every area except the menu turns to the next page,
     * unless the page is locked. A menu tap during auto-reading also turns forward. Otherwise the
     * area maps directly to a direction, and the listener hears the tap only for menu taps or for
     * unlocked paged modes, never during auto-reading.
     */
    private void onClickView(ReadViewEventListener.TouchArea clickArea) {
        if (leftHandMode && pageTurningMode != PageMode.MODE_SCROLL) {
            Logger.i(logConfig, "---onClickView---->>111111111111" + clickArea);
            ReadViewEventListener.TouchArea menu = ReadViewEventListener.TouchArea.MENU;
            if (clickArea == menu && !autoPageTurning) {
                direction = DIRECTION_NONE;
                onReadViewEventListener.onViewClick(menu);
            } else {
                direction = DIRECTION_NEXT;
                nextPageLoaded = false;
                if (pageTurningMode != PageMode.MODE_SCROLL && !isPageLocked()) {
                    onReadViewEventListener.onViewClick(ReadViewEventListener.TouchArea.NEXT_PAGE);
                }
            }
        } else {
            Logger.i(logConfig, "---onClickView--->>>22222222--->" + clickArea);
            if (clickArea == ReadViewEventListener.TouchArea.NEXT_PAGE) {
                direction = DIRECTION_NEXT;
                nextPageLoaded = false;
            } else if (clickArea == ReadViewEventListener.TouchArea.MENU) {
                direction = DIRECTION_NONE;
            } else if (clickArea == ReadViewEventListener.TouchArea.PREV_PAGE) {
                prePageLoaded = false;
                direction = DIRECTION_PREVIOUS;
            }
            // In scroll mode, only a menu tap reaches the listener, because page taps there are
            // handled by scrolling.
            if ((pageTurningMode != PageMode.MODE_SCROLL && !isPageLocked()
                    || clickArea == ReadViewEventListener.TouchArea.MENU) && !autoPageTurning) {
                Logger.i(logConfig, "---onClickView--->>>3333333--->" + clickArea);
                onReadViewEventListener.onViewClick(clickArea);
            }
        }
    }

    /**
     * 听书状态下的触摸处理
     */
    private void onVoiceReadTouchEvent(MotionEvent event) {
        // Ignores every event while the page is locked, asks to open the monthly plan, or is
        // loading. Pressing pauses the voice and remembers whether it was playing. Releasing after
        // a tap shows the voice panel and resumes playback; releasing after a drag resumes
        // playback from the sentence under the finger.
        Logger.d(logConfig, "onVoiceReadTouchEvent-------------->>>>>>00000");
        if (!readModel.isNeedLogin() && !readModel.isNeedPayed() && !isNeedOpenVip() && !loading) {
            Logger.d(logConfig, "onVoiceReadTouchEvent-------------->>>>>>1111111-->action: " + event.getAction());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.d(logConfig, "onVoiceReadTouchEvent-------------->>>>>>1221121212121221");
                    isTouching = true;
                    movedOnScreen = false;
                    autoDownX = event.getX();
                    voicePlaying = onReadViewEventListener.isVoicePlaying();
                    onReadViewEventListener.pauseVoice();
                    if (event.getY() < 10.0F) {
                        autoDownY = 10.0F;
                    } else if (event.getY() > viewHeight - 10) {
                        autoDownY = viewHeight - 10;
                    } else {
                        autoDownY = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouching = false;
                    Logger.d(logConfig,
                            "11111------onVoiceReadTouchEvent----->isVoiceOpen,isMovedOnScreen,isVoicePlaying: "
                            + voiceOpen + ", " + movedOnScreen + ", " + voicePlaying);
                    if (voiceOpen) {
                        Logger.d(logConfig, "onVoiceReadTouchEvent-------------->>>>>>22222");
                        if (!movedOnScreen) {
                            Logger.d(logConfig, "onVoiceReadTouchEvent-------------->>>>>>33333");
                            if (voicePlaying) {
                                // The arguments -1 and 0 resume from where playback paused; the
                                // drag branch below passes the index of the highlighted sentence
                                // instead.
                                onReadViewEventListener.playVoiceFrom(-1, 0);
                            }
                            onReadViewEventListener.showVoiceReadPanel(menuController);
                        } else if (voicePlaying) {
                            Logger.d(logConfig, "onVoiceReadTouchEvent-------------->>>>>>444444");
                            onReadViewEventListener.playVoiceFrom(0, readModel.findIndex(selectedLineArea));
                        }
                    }
                    Logger.d(logConfig, "onVoiceReadTouchEvent-------------->>>>>>555555");
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    isTouching = true;
                    autoMoveX = event.getX();
                    if (event.getY() < 10.0F) {
                        autoMoveY = 10.0F;
                    } else if (event.getY() > viewHeight - 10) {
                        autoMoveY = viewHeight - 10;
                    } else {
                        autoMoveY = event.getY();
                    }
                    if (Math.abs(autoDownY - autoMoveY) > touchSlop || Math.abs(autoDownX - autoMoveX) > touchSlop) {
                        movedOnScreen = true;
                        if (voicePlaying) {
                            // Picks the lines at the horizontal centre of the view and at the
                            // finger's clamped Y, and stores that Y as offset for the shadow
                            // drawer.
                            float y = offset = autoMoveY;
                            selectedLineArea = readModel.getSelectedLinesArea(viewWidth / 2, (int) y);
                        }
                    }
                    postInvalidate();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears distance, offset, the last direction and the lastTimes marker, so that the next
     * scroll step is treated as the first one.
     */
    private void resetScrollState() {
        distance = 0.0F;
        offset = 0.0F;
        lastScrollDirection = -1;
        lastTimes = Float.MAX_VALUE;
    }

    /**
     * Sets the highlight color from the current theme on every call, so that a theme change is
     * picked up. The shadow drawer is created and attached only while voice reading is open.
     */
    private void initSelectionPaint() {
        if (selectionPaint == null) {
            selectionPaint = new Paint();
        }
        if (voiceOpen) {
            if (shadowDrawer == null) {
                shadowDrawer = new PageShadowDrawer();
            }
            shadowDrawer.attach(this);
        }
        selectionPaint.setColor(readModel.getThemeColors().getTextHighlightColor());
    }

    private void updateNotificationBarHeight() {
        if (ReadSettings2.getInstance().isFullScreen()) {
            notificationBarHeight = 0;
        } else {
            notificationBarHeight = ReadSettings2.getInstance().getNotificationBarHeight();
        }
    }

    /**
     * 判断翻页是否被取消（拖动方向与起始方向相反）
     */
    private void checkTurnCanceled() {
        // Compares the starting drag with the last one. For example, a turn that began with dx -12
        // (toward the next page) and ended with dx +4 is cancelled with cancelType 2; in 3D mode
        // the current bitmap is also copied into the next bitmap 200 ms later.
        if (turnStartDx > 0.0F && dx < 0.0F) {
            turnCanceled = true;
            cancelType = 1;
        } else if (turnStartDx < 0.0F && dx > 0.0F) {
            turnCanceled = true;
            if (pageTurningMode == PageMode.MODE_3D) {
                removeCallbacks(swapBitmapRunnable);
                postDelayed(swapBitmapRunnable, 200L);
            }
            cancelType = 2;
        } else {
            turnCanceled = false;
        }
    }

    /**
     * Returns the index of the first paragraph whose comment bubble contains the point. It returns
     * -1 when there are no paragraphs, when none is hit, or when any exception is thrown during
     * the search.
     */
    private int findClickedParagraph(float x, float y) {
        int index = -1;
        try {
            List<Entity.Paragraph> paragraphs = page.getParagraphs();
            if (paragraphs == null || paragraphs.isEmpty()) {
                return -1;
            }
            for (int i = 0; i < paragraphs.size(); i++) {
                Entity.Paragraph paragraph = paragraphs.get(i);
                if (paragraph != null && paragraph.bubbleRect != null) {
                    Logger.v(logConfig, "---clickParagraphComment-------->index=" + paragraph.index + ", rect="
                            + paragraph.bubbleRect);
                    if (isInBubble(x, y, paragraph.bubbleRect)) {
                        return i;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return index;
    }

    private void drawSelectedLines(Canvas canvas) {
        // Draws the highlighted lines only on a readable page, that is, one that is not locked,
        // not asking to open the monthly plan and not loading.
        if (!readModel.isNeedLogin() && !readModel.isNeedPayed() && !isNeedOpenVip() && !loading) {
            List<LayoutModels.SentenceRect> lines = this.selectedLineArea;
            if (lines != null && !lines.isEmpty()) {
                for (int i = 0; i < this.selectedLineArea.size(); i++) {
                    LayoutModels.SentenceRect area = this.selectedLineArea.get(i);
                    canvas.drawRect(area.left, area.top, area.right, area.bottom, selectionPaint);
                }
            }
        }
    }

    /**
     * Looks up View.setLayerType by reflection with a null paint and ignores any exception, so
     * that a missing method leaves the layer type unchanged.
     */
    private void setRenderLayerType(int type) {
        try {
            Method setLayerTypeMethod =
                    View.class.getDeclaredMethod("setLayerType", int.class, Paint.class);
            if (setLayerTypeMethod != null) {
                setLayerTypeMethod.invoke(this, type, null);
            }
        } catch (Exception e) {
            // 反射失败时忽略
        }
    }

    /**
     * Stages a synthetic touch for a turn that the code starts itself. Previous pages start from
     * the bottom-left corner; next pages start from the right edge at 5/8 of the height, or 5/9 in
     * 3D auto-reading. On a 1600 px view that is Y 1000 or about 889. lastX and moveX equal downX,
     * so the drag starts at zero length.
     */
    private void setTouchParams(int turnDirection) {
        Logger.d(logConfig, "setTouchParams------------>direction: " + turnDirection);
        if (turnDirection == DIRECTION_PREVIOUS) {
            // 向右翻页
            PointF point = touchPoint;
            point.x = 0.0F;
            float y = point.y = viewHeight - 0.01F;
            downX = 0.0F;
            downY = y;
        } else if (turnDirection == DIRECTION_NEXT) {
            // 向左翻页
            touchPoint.x = viewWidth;
            if (autoPageTurning && AutoPageMode.AUTO_MODE_3D == autoPageTurningMode) {
                touchPoint.y = viewHeight * 5.0F / 9.0F;
            } else {
                touchPoint.y = viewHeight * 5.0F / 8.0F;
            }
            downX = touchPoint.x;
            downY = touchPoint.y;
        }
        lastX = moveX = downX;
    }

    /**
     * Draws each rectangle of the selection over the page; a null or empty list draws nothing.
     */
    private void drawCopySentences(Canvas canvas) {
        ArrayList<LayoutModels.SentenceRect> sentences = this.copySentences;
        if (sentences != null && !sentences.isEmpty()) {
            if (copyPaint == null) {
                copyPaint = new Paint();
                copyPaint.setColor(0xFFFF7200);
                copyPaint.setStrokeWidth(DisplayUtil.dp2px(1.0F));
            }
            final int size = this.copySentences.size();
            for (int i = 0; i < size; i++) {
                LayoutModels.SentenceRect rect = this.copySentences.get(i);
                canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, selectionPaint);
            }
        }
    }

    /**
     * Converts a scroll length into a signed page position, shifted by half a page toward its
     * sign. For example, with a content height of 1000, a total of 1150 gives 0.5 + 1.15 = 1.65,
     * and a total of -300 gives -0.5 - 0.3 = -0.8. A zero height logs an error and returns 0.5.
     */
    private float getNewTimes(float length, float dy) {
        int height = pageContentHeight;
        float half = 0.5F;
        if (height == 0) {
            Logger.e(logConfig, "上下翻页getNewTimes数据发生异常");
            return 0.5F;
        }
        float total = length + dy;
        return (total < 0.0F ? -0.5F : half) + total / height;
    }

    private PageAnimation createPageAnimation(PageMode mode) {
        // Maps each mode to its animation; any mode not listed falls back to the 3D page turn.
        switch (mode) {
            case MODE_3D:
                return new PageTurn3D(context);
            case MODE_SCROLL:
                return new VerticalScrollAnimation(context);
            case MODE_COVER:
                return new SlidePageAnimation(context);
            case MODE_SMOOTH:
                return new ScrollAnimation(context);
            case MODE_NO_EFFECT:
                return new NoEffectPageAnimation(context);
            default:
                return new PageTurn3D(context);
        }
    }

    @Override
    public void closeVoiceRead() {
        // Restores the mode saved by openVoiceRead and writes it back as the current mode in
        // settings.
        voiceOpen = false;
        selectedLineArea = null;
        pageTurningMode = PageMode.fromValue(ReadSettings2.getInstance().getLastPageTurningMode());
        ReadSettings2.getInstance().setPageTurningMode(pageTurningMode.ordinal());
        if (reloadScrollModeRunnable == null) {
            reloadScrollModeRunnable = new Runnable() {
                @Override
                public void run() {
                    readModel.updatePage((Activity) context, true, false, false, pageTurningMode, false);
                    readModel.refresh();
                }
            };
        }
        // setPageTurningMode replaces the animation only when the mode changes, so the animation
        // is built again here to guarantee a fresh one with its data access set.
        setPageTurningMode(pageTurningMode);
        pageAnimation = createPageAnimation(pageTurningMode);
        pageAnimation.setDataAccess(this);
        removeCallbacks(reloadScrollModeRunnable);
        // Scroll mode needs the pages laid out again for scrolling; this is delayed by 500 ms, and
        // any earlier pending reload is removed first.
        if (PageMode.MODE_SCROLL == pageTurningMode) {
            postDelayed(reloadScrollModeRunnable, 500L);
        }
        relayout();
        resetPage();
    }

    public void exitCopyMode() {
        // Marks the touch as released, leaves copy mode and closes the selection popup. The
        // toolbar must already exist, which setOnReadViewEventListener ensures.
        touchReleased = true;
        copyMode = false;
        toolbar.dismiss();
        postInvalidate();
    }

    @Override
    public void relayout() {
        // Takes the height from the presenter when it knows one, and otherwise from settings. It
        // then recomputes the content height and rebinds the animation to this view.
        viewHeight = getViewHeight();
        updateNotificationBarHeight();
        pageAnimation.setDataAccess(this);
        toolbar.updateSize(this);
        pageEffectEnabled = ReadSettings2.getInstance().isBookEdgeVisible();
        int height = viewHeight;
        int padding = ReadSettings2.scrollTitleMargin;
        pageContentHeight = height - padding - padding;
    }

    @Override
    public void postInvalidateView() {
        Logger.i(logConfig, "postInvalidateView------");
        // Redraws only when redraws are allowed and either the page is ready or no scroller
        // animation is running, so that a half-loaded page is not shown mid-turn.
        if ((pageReady || scroller.isFinished()) && needInvalidate) {
            postInvalidate();
        }
    }

    @Override
    public void setSentences(ArrayList<LayoutModels.SentenceRect> sentences) {
        // Uses the first sentence's top-left corner and the last sentence's bottom-right corner as
        // the selection ends, then shows the copy popup between them. A null or empty list changes
        // nothing.
        if (sentences != null && !sentences.isEmpty()) {
            this.copySentences = sentences;
            int size = sentences.size();
            setCopyStartPoint(sentences.get(0).left, sentences.get(0).top);
            int last = size - 1;
            setCopyEndPoint(sentences.get(last).right, sentences.get(last).bottom);
            String fileType = readModel.getBookInfo().getBookFormat();
            if (!"txt".equals(fileType) && !"umd".equals(fileType) && !"epub".equals(fileType)) {
                Logger.d(logConfig,
                        "showCopyPopWindow--->startY,endY: " + copyStartPoint.y + ", " + copyEndPoint.y);
                toolbar.showCopyPopWindow(copyStartPoint, copyEndPoint);
            } else {
                toolbar.showCopyPopWindow(copyStartPoint, copyEndPoint);
            }
            postInvalidate();
        }
    }

    @Override
    public boolean isMoved() {
        return moved;
    }

    @Override
    public Bitmap getPageBitmap(RectF rect) {
        // In scroll mode the animation returns the bitmap of whichever page copy holds the rect;
        // in the paged modes it is always the presenter's current page.
        return pageTurningMode == PageMode.MODE_SCROLL ? pageAnimation.getCurrentBitmap(rect)
                : readModel.getBitmap();
    }

    @Override
    public void invalidatePrevPage(boolean isEnd) {
        Logger.i(logConfig, "invalidatePrevPage--------1111111111111");
        // isEnd means there is no previous page. Fetching stops, and a running scroll fling is cut
        // short so that scrolling does not run past the start.
        if (isEnd) {
            pageReady = false;
            if (pageTurningMode == PageMode.MODE_SCROLL) {
                scroller.abortAnimation();
            }
        } else {
            scrollEnd = false;
            pageReady = true;
            prePageLoaded = true;
            preBitmap = readModel.getPreviousBitmap();
            currentBitmap = readModel.getBitmap();
            needInvalidate = true;
            // The no-effect mode has no turn animation, so the current page is rendered again
            // straight away.
            if (pageTurningMode == PageMode.MODE_NO_EFFECT) {
                readModel.refresh();
                currentBitmap = readModel.getBitmap();
            }
            // Starts the deferred turn in the paged modes when a page was requested explicitly, or
            // when the finger is already up and ACTION_UP deferred the turn. Both flags are then
            // cleared, so one load triggers at most one turn.
            if ((turnPageRequested || touchReleased && needTurnAfterLoad)
                    && pageTurningMode != PageMode.MODE_SCROLL) {
                turnPageAfterLoaded(DIRECTION_PREVIOUS);
                turnPageRequested = false;
                needTurnAfterLoad = false;
            }
        }
    }

    @Override
    public void invalidateNextPage(boolean isEnd) {
        // isEnd means there is no next page. Auto-reading is stopped 200 ms later; in auto-cover
        // mode the current bitmap is refreshed first so that the sweep ends on the right page.
        if (isEnd) {
            Logger.i(logConfig, "invalidateNextPage--->isEnd: " + isEnd);
            pageReady = false;
            if (autoPageTurning) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopAutoTurnPage();
                    }
                }, 200L);
                if (autoPageTurningMode == AutoPageMode.AUTO_MODE_COVER) {
                    currentBitmap = readModel.getBitmap();
                }
            }
        } else {
            pageReady = true;
            nextPageLoaded = true;
            nextBitmap = readModel.getNextBitmap();
            currentBitmap = readModel.getBitmap();
            needInvalidate = true;
            // Auto-cover reading and the no-effect mode both show the new page without a turn
            // animation, so the presenter renders it again here.
            if (pageTurningMode == PageMode.MODE_NO_EFFECT
                    || autoPageTurning && autoPageTurningMode == AutoPageMode.AUTO_MODE_COVER) {
                Logger.i(logConfig, "invalidateNextPage--->22222222222--->");
                readModel.refresh();
                if (pageTurningMode == PageMode.MODE_NO_EFFECT && !autoPageTurning) {
                    currentBitmap = readModel.getBitmap();
                }
            }
            selectedLineArea = null;
            Logger.i(logConfig, "invalidateNextPage--->3333333333333--->");
            // Same deferred-turn rule as invalidatePrevPage, except that 3D auto-reading always
            // turns as soon as the next page arrives.
            if ((turnPageRequested || touchReleased && needTurnAfterLoad)
                    && pageTurningMode != PageMode.MODE_SCROLL
                    || autoPageTurning && autoPageTurningMode == AutoPageMode.AUTO_MODE_3D) {
                turnPageAfterLoaded(DIRECTION_NEXT);
                turnPageRequested = false;
                needTurnAfterLoad = false;
            }
        }
    }

    @Override
    public boolean isPageEffectEnabled() {
        return ReadSettings2.getInstance().isBookEdgeVisible();
    }

    @Override
    public boolean isVoiceOpen() {
        return voiceOpen;
    }

    @Override
    public boolean isCopyMode() {
        return copyMode;
    }

    @Override
    public boolean isTurnCanceled() {
        return turnCanceled;
    }

    @Override
    public void invalidateIfFinished() {
        // Skips the redraw when redraws are off, or when updates are held by beginUpdate while the
        // scroller is still running.
        if (!allowInvalidate && !scroller.isFinished() || !needInvalidate) {
            return;
        }
        postInvalidate();
    }

    @Override
    public void invalidateCurrentPage() {
        resetPage();
    }

    @Override
    public void clearSelection() {
        exitCopyMode();
    }

    /**
     * Drops the selection and the highlighted lines.
     */
    @Override
    public void clearAll() {
        // Unlike clearSelection, this also drops the voice-reading highlight.
        selectedLineArea = null;
        exitCopyMode();
    }

    @Override
    public void refreshView() {
        postInvalidate();
    }

    @Override
    public void refreshTheme() {
        postInvalidate();
    }

    /**
     * Redraws wait while the scroller runs until endUpdate.
     */
    @Override
    public void beginUpdate() {
        // Only invalidateIfFinished honours this flag; the other invalidate calls still redraw.
        allowInvalidate = false;
    }

    @Override
    public void endUpdate() {
        allowInvalidate = true;
        postInvalidate();
    }

    @Override
    public boolean isActive() {
        return isShown();
    }

    @Override
    public boolean isMenuShowing() {
        return onReadViewEventListener != null && onReadViewEventListener.isMenuVisible();
    }

    @Override
    public void hideMenu() {
        if (onReadViewEventListener != null) {
            onReadViewEventListener.hideMenu();
        }
    }

    @Override
    public boolean isScrollFinished() {
        Scroller scroller = this.scroller;
        // Reports false rather than true when the scroller has not been created.
        if (scroller != null) {
            return scroller.isFinished();
        }
        return false;
    }

    public void resetPage() {
        // Returns to a resting state with no direction and no scroll progress, showing the
        // presenter's current bitmap.
        direction = DIRECTION_NONE;
        resetScrollState();
        currentBitmap = readModel.getBitmap();
        needInvalidate = true;
        postInvalidate();
    }

    @Override
    public void resetTouchPoint() {
        // Parks every tracked coordinate just inside the bottom-right corner of the view, so that
        // the turn animations start from a corner with no drag. In scroll mode the page is also
        // marked ready.
        float x = viewWidth - 0.0001F;
        float y = viewHeight - 0.0001F;
        PointF point = touchPoint;
        point.x = x;
        point.y = y;
        lastX = x;
        lastY = y;
        downX = x;
        downY = y;
        moveX = x;
        moveY = y;
        if (pageTurningMode == PageMode.MODE_SCROLL) {
            pageReady = true;
        }
    }

    @Override
    public void openVoiceRead() {
        Logger.d(logConfig, "--------openVoiceRead---------1111111111111");
        // Voice reading works page by page without an effect. The current mode is saved both
        // locally and in settings so that closeVoiceRead can restore it, and if the mode was
        // scroll, the pages are laid out again for paged display.
        voiceOpen = true;
        initSelectionPaint();
        lastPageTurningMode = pageTurningMode;
        ReadSettings2.getInstance().setLastPageTurningMode(pageTurningMode.ordinal());
        if (pageTurningMode != PageMode.MODE_NO_EFFECT) {
            ReadSettings2.getInstance().setPageTurningMode(PageMode.MODE_NO_EFFECT.ordinal());
            setPageTurningMode(PageMode.MODE_NO_EFFECT);
            pageAnimation.setDataAccess(this);
            if (PageMode.MODE_SCROLL == lastPageTurningMode) {
                readModel.updatePage((Activity) context, true, false, false, PageMode.MODE_NO_EFFECT, false);
            }
        }
    }

    @Override
    public void setViewSize(int width, int height) {
        // The content height here uses the same rule as relayout, minus the title margin at top
        // and bottom.
        viewWidth = width;
        viewHeight = height;
        int padding = ReadSettings2.scrollTitleMargin;
        pageContentHeight = height - padding - padding;
        toolbar.updateSize(this);
    }

    @Override
    public void turnPageAfterLoaded(int direction) {
        Logger.i(logConfig, "turnPageAfterLoaded--->11111111111111--->");
        // Set before the checks below, so that even when the scroller is busy and no turn starts,
        // later touches are still ignored until a scroll-mode fling clears the flag.
        scrollingByCode = true;
        if (scroller.isFinished()) {
            // In auto-reading, offset is restarted at 1 rather than 0, so the sweep line begins
            // just inside the top of the new page.
            if (autoPageTurning) {
                offset = 1.0F;
            }
            // Synthetic touch coordinates are staged for paged modes outside auto-reading and for
            // 3D auto-reading, but never while a finger is down, because that would overwrite the
            // live gesture.
            if ((pageTurningMode != PageMode.MODE_SCROLL && !autoPageTurning
                    || autoPageTurning && AutoPageMode.AUTO_MODE_3D == autoPageTurningMode) && !isTouching) {
                setTouchParams(direction);
            }
            if (touchReleased) {
                this.direction = direction;
                pageAnimation.startAnimation(false);
                if (needInvalidate) {
                    postInvalidate();
                }
            }
        }
    }

    public boolean isAutoPageTurning() {
        return autoPageTurning;
    }

    public boolean isAutoTurnRunning() {
        return !autoTurnHelper.isStopped();
    }

    public boolean isLeftHandMode() {
        return leftHandMode;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isViewEnabled() {
        return viewEnabled;
    }

    public boolean isScrollEnd() {
        return scrollEnd;
    }

    public boolean isPageReady() {
        return pageReady;
    }

    public boolean isScrollerFinished() {
        return scroller.isFinished();
    }

    public boolean isTouchReleased() {
        return touchReleased;
    }

    /**
     * 降低自动翻页速度
     */
    public int decreaseAutoSpeed() {
        // Lowers the speed level by one, down to a floor of 1, and recomputes autoSpeed. It
        // returns the resulting level, which is unchanged when already at 1.
        int level = this.autoSpeedLevel;
        if (level > 1) {
            level--;
            this.autoSpeedLevel = level;
            autoSpeed = getLastSpeed();
        }
        return this.autoSpeedLevel;
    }

    public void setAutoPageTurningMode(AutoPageMode mode, boolean firstStart) {
        AutoPageMode current = this.autoPageTurningMode;
        // A mode change resets the touch point and marks the new mode for saving. Moving from
        // auto-cover to auto-3D also redraws at once.
        if (current != mode) {
            if (autoTurnHelper != null && current == AutoPageMode.AUTO_MODE_COVER
                    && mode == AutoPageMode.AUTO_MODE_3D) {
                postInvalidate();
            }
            autoModeSaved = false;
            this.autoPageTurningMode = mode;
            resetTouchPoint();
        }
        autoSpeedLevel = ReadSettings2.getInstance().getAutoTurnSpeed();
        if (!autoModeSaved) {
            ReadSettings2.getInstance().setAutoPageTurningMode(mode.ordinal());
        }
        autoModeSaved = true;
        // Remembers the mode in use before auto-reading only on first entry, so that switching
        // between auto modes does not replace the saved mode with one that auto-reading forced.
        if (!autoPageTurning) {
            lastPageTurningMode = pageTurningMode;
            ReadSettings2.getInstance().setLastPageTurningMode(pageTurningMode.ordinal());
        }
        autoPageTurning = true;
        // Auto-reading runs on a paged layout, so scroll mode is replaced with 3D and the pages
        // are laid out again. Only the auto-cover case passes true as the last argument.
        if (pageTurningMode == PageMode.MODE_SCROLL) {
            ReadSettings2.getInstance().setPageTurningMode(PageMode.MODE_3D.ordinal());
            pageTurningMode = PageMode.MODE_3D;
            if (this.autoPageTurningMode == AutoPageMode.AUTO_MODE_COVER) {
                // 自动翻页为左右翻页模式
                readModel.updatePage((Activity) context, true, false, false, PageMode.MODE_3D, true);
            } else {
                readModel.updatePage((Activity) context, true, false, false, PageMode.MODE_3D, false);
            }
        }
        // Auto-cover always gets layer type 2. Auto-3D gets type 1 unless DisplayUtil reports
        // acceleration as forced, in which case it also gets type 2.
        if (this.autoPageTurningMode == AutoPageMode.AUTO_MODE_COVER) {
            DisplayUtil.setLayerType(this, 2);
        } else if (!DisplayUtil.isHardwareAccelerationForced()) {
            DisplayUtil.setLayerType(this, 1);
        } else {
            DisplayUtil.setLayerType(this, 2);
        }
        // On first start, auto-cover entered from a paged mode fetches the next page right away,
        // and the screen timeout is raised for the session. On a later call, auto-cover fetches
        // the next page, while auto-3D cancels any pending turn toward the next page.
        if (firstStart) {
            if (this.autoPageTurningMode == AutoPageMode.AUTO_MODE_COVER
                    && lastPageTurningMode != PageMode.MODE_SCROLL) {
                currentBitmap = readModel.getBitmap();
                direction = DIRECTION_NEXT;
                onReadViewEventListener.goNextPage();
            }
            ReadSettings2.getInstance().setScreenOffTimeout(36000000);
        } else if (this.autoPageTurningMode == AutoPageMode.AUTO_MODE_COVER) {
            onReadViewEventListener.goNextPage();
        } else {
            onReadViewEventListener.cancelPageTurn(ReadViewEventListener.PageTurnCancelType.CANCEL_TURN_NEXT);
        }
        if (autoScrollRunnable == null) {
            autoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // The sweep holds still while a finger is down, so dragging in
                    // onAutoTurnTouchEvent controls offset.
                    if (!isTouching) {
                        offset = offset + autoSpeed;
                    }
                    // Once the sweep passes the bottom, it restarts at the top and the next page
                    // is requested. The current bitmap is captured first so the finished page can
                    // still be drawn.
                    if (offset > viewHeight) {
                        Logger.d(logConfig, "setAutoPageTurningMode----11111111----->");
                        offset = 0.0F;
                        currentBitmap = readModel.getBitmap();
                        onReadViewEventListener.goNextPage();
                    }
                    if (readModel.getPageContent().getChapterType() == -12 && offset > 0.0F) {
                        Logger.d(logConfig, "setAutoPageTurningMode----22222222----->");
                        stopAutoTurnPage();
                    }
                    // In auto-cover mode, within 40 px of the bottom, the sweep stops when there
                    // is no readable page ahead: the page needs login or payment, the last chapter
                    // is reached, or the page asks to open the monthly plan.
                    if (offset > viewHeight - 40 && autoPageTurningMode == AutoPageMode.AUTO_MODE_COVER) {
                        if (!isTouching && (readModel.isNeedLogin() || readModel.isNeedPayed()
                                || readModel.isLastChapterReached() || isNeedOpenVip())) {
                            Logger.d(logConfig, "setAutoPageTurningMode----3333333333----->");
                            stopAutoTurnPage();
                        }
                    }
                    if (autoPageTurningMode != AutoPageMode.AUTO_MODE_COVER && !loading) {
                        // Outside auto-cover mode, and while not loading, only the top 10 px strip
                        // is redrawn on each run.
                        postInvalidate(0, 0, viewWidth, 10);
                        return;
                    }
                    postInvalidate();
                }
            };
        }
        if (autoTurnHelper == null) {
            autoTurnHelper = new AutoPageAnimator(context, this);
        }
    }

    public void setCopyEndPoint(float x, float y) {
        // Ignores negative coordinates and reuses the existing point rather than allocating a new
        // one on each selection update.
        if (x >= 0.0F && y >= 0.0F) {
            PointF point = this.copyEndPoint;
            if (point == null) {
                this.copyEndPoint = new PointF(x, y);
            } else {
                point.set(x, y);
            }
        }
    }

    public void setCopyStartPoint(float x, float y) {
        if (x >= 0.0F && y >= 0.0F) {
            PointF point = this.copyStartPoint;
            if (point == null) {
                this.copyStartPoint = new PointF(x, y);
            } else {
                point.set(x, y);
            }
        }
    }

    public void startAutoTurnPage(long delay) {
        Logger.d(logConfig, "startAutoTurnPage--------->delay: " + delay);
        // Reads the speed from settings and recomputes autoSpeed. In auto-3D mode a new 3D
        // animation is installed. autoTurnHelper must already exist, so setAutoPageTurningMode has
        // to run first.
        autoPageTurning = true;
        isTouching = false;
        autoSpeedLevel = ReadSettings2.getInstance().getAutoTurnSpeed();
        autoSpeed = getLastSpeed();
        if (AutoPageMode.AUTO_MODE_3D == autoPageTurningMode) {
            pageAnimation = createPageAnimation(pageTurningMode = PageMode.MODE_3D);
            pageAnimation.setDataAccess(this);
        }
        relayout();
        autoTurnHelper.start(delay);
    }

    public void stopAutoTurnPage() {
        Logger.d(logConfig, "stopAutoTurnPage--------->");
        autoPageTurning = false;
        autoModeSaved = false;
        if (reloadScrollModeRunnable == null) {
            reloadScrollModeRunnable = new Runnable() {
                @Override
                public void run() {
                    readModel.updatePage((Activity) context, true, false, false, PageMode.MODE_SCROLL, false);
                    readModel.refresh();
                }
            };
        }
        // Restores the screen timeout saved in settings and writes it back to the system setting,
        // undoing the raise made when auto-reading started.
        ReadSettings2.getInstance().restoreScreenOffTimeout();
        DisplayUtil.putSystemInt(context.getContentResolver(), "screen_off_timeout",
                ReadSettings2.getInstance().getScreenOffTimeout());
        // When auto-cover stops with a readable page ahead, the next bitmap is kept and the
        // pending turn is cancelled. Otherwise the current page is reloaded and redrawn.
        if (AutoPageMode.AUTO_MODE_COVER == autoPageTurningMode) {
            if (!readModel.isNeedLogin() && !readModel.isNeedPayed() && !readModel.isLastChapterReached()
                    && !isNeedOpenVip()) {
                Logger.i(logConfig, "stopAutoTurnPage---------11111111111-------");
                nextBitmap = readModel.getNextBitmap();
                onReadViewEventListener.cancelPageTurn(ReadViewEventListener.PageTurnCancelType.CANCEL_TURN_NEXT);
                currentBitmap = readModel.getBitmap();
            } else {
                Logger.i(logConfig, "stopAutoTurnPage---------22222222222-------");
                readModel.refresh();
                readModel.loadCurrentPage();
                postInvalidate();
            }
        }
        // Restores the mode saved when auto-reading started and sets the layer type for it, using
        // the same rule as setAutoPageTurningMode.
        pageTurningMode = PageMode.fromValue(ReadSettings2.getInstance().getLastPageTurningMode());
        ReadSettings2.getInstance().setPageTurningMode(pageTurningMode.ordinal());
        if (pageTurningMode != PageMode.MODE_3D) {
            DisplayUtil.setLayerType(this, 2);
        } else if (!DisplayUtil.isHardwareAccelerationForced()) {
            DisplayUtil.setLayerType(this, 1);
        } else {
            DisplayUtil.setLayerType(this, 2);
        }
        pageAnimation = createPageAnimation(pageTurningMode);
        pageAnimation.setDataAccess(this);
        // Leaves DIRECTION_NONE after auto-3D, so that onDraw shows the current page instead of a
        // frozen turn.
        if (autoPageTurningMode == AutoPageMode.AUTO_MODE_3D) {
            direction = DIRECTION_NONE;
        }
        resetTouchPoint();
        AutoPageAnimator helper = this.autoTurnHelper;
        if (helper != null) {
            helper.stop();
        }
        // In scroll mode the pages are laid out again 200 ms later, replacing any reload still
        // pending.
        if (pageTurningMode == PageMode.MODE_SCROLL) {
            removeCallbacks(reloadScrollModeRunnable);
            postDelayed(reloadScrollModeRunnable, 200L);
        }
        relayout();
        if (autoPageTurningMode != AutoPageMode.AUTO_MODE_3D) {
            AutoPageMode mode = AutoPageMode.AUTO_MODE_COVER;
        }
        offset = 0.0F;
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Acts only in 3D mode. It copies the scroller position into the touch point, keeps Y
        // between 1 and just under the view height, and redraws each frame.
        if (scroller.computeScrollOffset() && pageTurningMode == PageMode.MODE_3D) {
            touchPoint.x = scroller.getCurrX();
            touchPoint.y = scroller.getCurrY();
            PointF point = touchPoint;
            float y = point.y;
            int height = viewHeight;
            if (y >= height - 1) {
                point.y = height - 0.01F;
            } else if (y < 1.0F) {
                point.y = 1.0F;
            }
            postInvalidate();
        }
    }

    public AutoPageMode getAutoPageTurningMode() {
        return autoPageTurningMode;
    }

    @Override
    public Runnable getAutoScrollRunnable() {
        return autoScrollRunnable;
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    @Override
    public String getCurrentSimulationTheme() {
        return ReadSettings2.getInstance().getThemeName();
    }

    @Override
    public int getDirection() {
        return direction;
    }

    @Override
    public float getDistance() {
        return distance;
    }

    @Override
    public float getDownX() {
        return downX;
    }

    @Override
    public float getDownY() {
        return downY;
    }

    @Override
    public float getDx() {
        return dx;
    }

    @Override
    public float getDy() {
        return dy;
    }

    public PointF getEndArrowPointF() {
        return endArrowPoint;
    }

    @Override
    public FlingRunnable getFlingRunnable() {
        return flingRunnable;
    }

    @Override
    public float getLastLength() {
        return lastLength;
    }

    @Override
    public int getLastScrollDirection() {
        return lastScrollDirection;
    }

    /**
     * 根据速度等级计算自动翻页的匀速
     */
    public float getLastSpeed() {
        // Converts the level into a per-run step scaled to the view height. For example, on a 1920
        // px view, level 6 gives 6, times 2.0 is 12, and divided by 4 is 3 px per run. Level 3
        // gives 3 × 1.5 / 4 = 1.125 px, and level 10 gives 10 × 2.5 / 4 = 6.25 px.
        int level = this.autoSpeedLevel;
        float speed = viewHeight * level / 1920.0F;
        autoSpeed = speed;
        if (level < 4) {
            autoSpeed = speed * 1.5F;
        } else if (level <= 6) {
            autoSpeed = speed * 2.0F;
        } else if (level >= 7) {
            autoSpeed = speed * 2.5F;
        }
        return autoSpeed /= 4.0F;
    }

    @Override
    public float getLastX() {
        return lastX;
    }

    @Override
    public float getLastY() {
        return lastY;
    }

    @Override
    public float getMoveX() {
        return moveX;
    }

    @Override
    public float getMoveY() {
        return moveY;
    }

    @Override
    public Bitmap getNextBitmap() {
        return nextBitmap;
    }

    @Override
    public int getNotifactionBarHeight() {
        return notificationBarHeight;
    }

    @Override
    public float getOffset() {
        return offset;
    }

    @Override
    public ReadViewEventListener getOnReadViewEventListener() {
        return onReadViewEventListener;
    }

    @Override
    public PageMode getPageTurningMode() {
        return pageTurningMode;
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public Bitmap getPreBitmap() {
        return preBitmap;
    }

    @Override
    public float getScrollOffset() {
        return offset;
    }

    @Override
    public Scroller getScroller() {
        return scroller;
    }

    @Override
    public int[] getShadowColor() {
        return ThemeColors.shadowColors;
    }

    public PointF getStartArrowPointF() {
        return startArrowPoint;
    }

    @Override
    public PointF getTouchPoint() {
        return touchPoint;
    }

    @Override
    public VelocityTracker getVelocityTracker() {
        return velocityTracker;
    }

    @Override
    public int getViewHeight() {
        // Prefers the presenter's measured height when it is positive and falls back to the screen
        // height from settings, so layout works before the presenter has measured.
        ReadPresenter model = this.readModel;
        if (model != null && model.getViewHeight() > 0) {
            return this.readModel.getViewHeight();
        }
        return ReadSettings2.getInstance().getScreenHeight();
    }

    @Override
    public int getViewWidth() {
        ReadPresenter model = this.readModel;
        if (model != null && model.getViewWidth() > 0) {
            return this.readModel.getViewWidth();
        }
        return ReadSettings2.getInstance().getScreenWidth();
    }

    @Override
    public void onDestroy() {
        // Recycles all three page bitmaps; none of them may be drawn after this call.
        if (preBitmap != null) preBitmap.recycle();
        if (nextBitmap != null) nextBitmap.recycle();
        if (currentBitmap != null) currentBitmap.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Logger.i(logConfig, "onDraw--->direction,turnMode: " + this.direction + ", " + pageTurningMode);
        // Auto-cover draws entirely through the animator: background, current page, next page,
        // then the sweep effect. It returns before any copy or voice overlay is drawn.
        if (autoPageTurning && this.autoPageTurningMode == AutoPageMode.AUTO_MODE_COVER) {
            pageRenderer.drawBackground(canvas);
            autoTurnHelper.drawCurrentPage(canvas);
            autoTurnHelper.drawNextPage(canvas);
            autoTurnHelper.drawAutoEffect(canvas, this.autoPageTurningMode);
            return;
        }
        if (pageTurningMode == PageMode.MODE_SCROLL) {
            // 滚动模式
            pageRenderer.drawBackground(canvas);
            // In scroll mode the animation draws the scrolling pages over the top bar, and the
            // reading progress is reported on every frame.
            pageRenderer.drawTopBarElements(canvas, page);
            pageRenderer.notifyReadProgress(page);
            pageAnimation.drawNextPage(canvas);
            return;
        }
        canvas.drawColor(readModel.getThemeColors().getBackgroundColor());
        // In the paged modes, direction chooses which side of the turn the animation draws;
        // DIRECTION_NONE and DIRECTION_LONG_PRESS both show the current page.
        switch (this.direction) {
            case DIRECTION_PREVIOUS: // 向右翻页
                pageAnimation.drawPrePage(canvas);
                break;
            case DIRECTION_NEXT: // 向左翻页
                pageAnimation.drawNextPage(canvas);
                break;
            default:
                pageAnimation.drawCurrentPage(canvas);
                break;
        }
        if (copyMode && pageTurningMode != PageMode.MODE_SCROLL) {
            drawCopySentences(canvas);
        }
        if (voiceOpen) {
            // The finger shadow appears only while dragging during playback on a readable page;
            // the highlighted lines are drawn even when there is no drag.
            if (isTouching && movedOnScreen && voicePlaying && !readModel.isNeedLogin() && !readModel.isNeedPayed()
                    && !isNeedOpenVip() && !loading) {
                PageShadowDrawer drawer = this.shadowDrawer;
                if (drawer != null) {
                    drawer.draw(canvas);
                }
            }
            drawSelectedLines(canvas);
        }
        if (autoPageTurning) {
            AutoPageMode mode = this.autoPageTurningMode;
            if (mode == AutoPageMode.AUTO_MODE_3D) {
                autoTurnHelper.drawAutoEffect(canvas, mode);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.v(logConfig, "-----onSizeChanged------> w:" + w + ", h:" + h + ", oldW:" + oldw + ", oldH:" + oldh);
        // Forwards a real resize, meaning one with a non-zero old size or one that differs from
        // the stored screen size. The first layout at the screen size is skipped, and so is any
        // resize while the activity is finishing.
        if (oldw != 0 && oldh != 0
                || w != ReadSettings2.getInstance().getScreenWidth()
                || h != ReadSettings2.getInstance().getScreenHeight()) {
            if (!((Activity) this.context).isFinishing()) {
                ScreenResizeHelper helper = this.resizeHelper;
                if (helper != null) {
                    helper.onSizeChanged(this, w, h, oldw, oldh);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Auto-reading takes every touch. Only auto-3D then falls through to the normal handling
        // below, so that dragging can still turn pages.
        if (autoPageTurning) {
            Logger.i(logConfig, "onTouchEvent---isAutoPageTurningMode:" + autoPageTurning);
            onAutoTurnTouchEvent(event);
            if (AutoPageMode.AUTO_MODE_3D != autoPageTurningMode) {
                return true;
            }
        }
        if (voiceOpen) {
            Logger.i(logConfig, "onTouchEvent---voice is opening:");
            onVoiceReadTouchEvent(event);
            return true;
        }
        // A running turn animation swallows the whole gesture. In scroll mode this applies only to
        // scrolls that the code started itself, so a user fling can be caught by a new touch.
        if (!scroller.isFinished() && (pageTurningMode != PageMode.MODE_SCROLL || scrollingByCode)) {
            // 手指按住时动画未结束
            Logger.i(logConfig, "onTouchEvent---mScroller is not finished or is scroll mode");
            ignoreTouch = true;
            return true;
        }
        // Swallows all touches when there is no listener or the view is disabled. It also swallows
        // a new touch in a paged mode while a page is loading.
        if (!(onReadViewEventListener != null && readViewEnabled
                && (!touchReleased || !loading || pageTurningMode == PageMode.MODE_SCROLL))) {
            Logger.i(logConfig, "onTouchEvent---onReadViewEventListener: " + onReadViewEventListener + ", "
                    + readViewEnabled + ", " + touchReleased + ", " + loading + ", " + pageTurningMode);
            return true;
        }
        if (loading && pageTurningMode == PageMode.MODE_SCROLL) {
            Logger.i(logConfig, "onTouchEvent---scroll too fast");
            onReadViewEventListener.runReadCommand("亲，你滑动太快了哦");
            return true;
        }
        // Clears any cancel state left by a previous gesture before this event is processed.
        cancelType = -1;
        currentX = event.getX();
        currentY = event.getY();
        addVelocityMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.i(logConfig, "ACTION_DOWN---pageTurningMode: " + pageTurningMode);
                touchReleased = false;
                moved = false;
                direction = DIRECTION_NONE;
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
                downX = event.getX();
                downY = event.getY();
                if (pageTurningMode == PageMode.MODE_SCROLL) {
                    scroller.abortAnimation(); // 停止滚动
                }
                // In the paged modes the page counts as not ready from the moment of pressing,
                // until a load callback or a reset sets it again.
                if (pageTurningMode != PageMode.MODE_SCROLL) {
                    pageReady = false;
                }
                lastX = moveX = downX;
                // Swallows the press that follows an ignored animation, but only after the touch
                // coordinates have been recorded.
                if (ignoreTouch) {
                    ignoreTouch = false;
                    return true;
                }
                Logger.v(logConfig, "onTouchEvent--------------->" + readModel.isNeedPayed() + ", "
                        + readModel.isLastChapterReached() + ", " + isNeedOpenVip());
                // Hit-tests every named button at the press point and records each result in its
                // flag, so that ACTION_UP can act without looking the buttons up again.
                clipRect = this.page.getRect("main_button_key");
                mainButtonPressed = (isNeedOpenVip() || readModel.isNeedLogin() || readModel.isNeedPayed())
                        && isInRect(downX, downY, clipRect);
                RectF rect = this.page.getRect("check_box_key");
                checkBoxClicked = isInRect(downX, downY, rect);
                rect = this.page.getRect("batch_buy_key");
                batchBuyClicked = isInRect(downX, downY, rect);
                rect = this.page.getRect("baoyue_key");
                monthlyClicked = isInRect(downX, downY, rect);
                rect = this.page.getRect("tejia_key");
                specialPriceClicked = isInRect(downX, downY, rect);
                rect = this.page.getRect("baoyue_open_key");
                monthlyOpenClicked = isInRect(downX, downY, rect);
                rect = this.page.getRect("baoyue_question_key");
                monthlyQuestionClicked = isInRect(downX, downY, rect);
                rect = this.page.getRect("whole_book_subscribe_key");
                wholeBookSubscribeClicked = isInRect(downX, downY, rect);
                rect = this.page.getRect("add_to_bookshelf");
                addToBookshelfClicked = isInRect(downX, downY, rect);
                rect = this.page.getRect("author_name");
                authorNameClicked = isInRect(downX, downY, rect);
                rect = this.page.getRect("more_book_introduction");
                moreIntroductionClicked = isInRect(downX, downY, rect);
                rect = this.page.getRect("hyper_link_key");
                hyperLinkClicked = isInRect(downX, downY, rect) && (readModel.getReadConfig() != null);
                rect = this.page.getRect("chapter_comment_key");
                chapterCommentClicked = isInRect(downX, downY, rect) && readModel.isLegalChapter();
                clickedParagraphIndex = findClickedParagraph(downX, downY);
                if (mainButtonPressed) {
                    drawButton(true, "main_button_key", clipRect);
                }
                // The long press is scheduled for 700 ms, and only when the press is on plain
                // text: no check box, link, chapter comment or paragraph bubble is under it,
                // selection is allowed, and auto-reading is off.
                if (clickEventEnabled && !autoPageTurning && !checkBoxClicked && !hyperLinkClicked
                        && !chapterCommentClicked && readModel.isSelectionEnabled() && clickedParagraphIndex == -1) {
                    postDelayed(this.longPressRunnable, 700L);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored while the main button is held or an ignored gesture is in
                // progress; those cases fall to the long-press cancel below.
                if (!ignoreTouch && !mainButtonPressed) {
                    moveX = event.getX();
                    moveY = event.getY();
                    // After the long press has fired, moves are swallowed so that copy mode is not
                    // turned into a page turn.
                    if (direction == DIRECTION_LONG_PRESS) {
                        Logger.i(logConfig, "MotionEvent.ACTION_MOVE---->long click");
                        if (onReadViewEventListener != null && Math.abs(event.getX() - lastX) < 1e-05
                                && Math.abs(event.getY() - lastY) < 1e-05) {}
                        return true;
                    }
                    if (copyMode) {
                        exitCopyMode();
                    }
                    // Once the drag exceeds the touch slop, the gesture counts as moved for good,
                    // and from then on dx and dy hold only the latest step between events.
                    if (Math.abs(downX - moveX) >= touchSlop || Math.abs(downY - moveY) >= touchSlop) {
                        moved = true;
                        dx = currentX - previousX; // 记录最后一次位移
                        dy = currentY - previousY;
                    }
                    touchPoint.x = event.getX();
                    touchPoint.y = event.getY();
                    // The first real move in a paged mode fixes the direction for the whole
                    // gesture: a leftward step turns to the next page and a rightward one to the
                    // previous page. The page is requested at this point.
                    if (moved && pageTurningMode != PageMode.MODE_SCROLL && firstMove) {
                        removeCallbacks(this.longPressRunnable);
                        if (dx < 0.0F) {
                            // 向左翻页
                            direction = DIRECTION_NEXT;
                        } else {
                            // 向右翻页
                            direction = DIRECTION_PREVIOUS;
                        }
                        turnStartDx = dx;
                        loadPageWhenMove();
                        firstMove = false;
                    }
                    // In scroll mode the direction follows each step's dy. A locked page pins dy
                    // at 0, so scrolling stops at it. preloadPage must see distance before this
                    // step's dy is added.
                    if (pageTurningMode == PageMode.MODE_SCROLL) {
                        float deltaY = dy;
                        if (deltaY < 0.0F) {
                            direction = DIRECTION_NEXT;
                        } else if (deltaY == 0.0F) {
                            direction = DIRECTION_NONE;
                        } else {
                            direction = DIRECTION_PREVIOUS;
                        }
                        if (moved) {
                            if (isPageLocked()) {
                                dy = 0.0F;
                            }
                            preloadPage(distance, dy);
                            distance += dy;
                        }
                    }
                    pageAnimation.onMove();
                    // In the paged modes a redraw is posted only when the page being turned to has
                    // already loaded; scroll mode redraws on every move.
                    if (pageTurningMode == PageMode.MODE_SCROLL || moved && needInvalidate
                            && (nextPageLoaded && direction == DIRECTION_NEXT || prePageLoaded && direction == DIRECTION_PREVIOUS)) {
                        postInvalidate();
                    }
                    onReadViewEventListener.setTouchMoving(true);
                    break;
                }
                // Reached when moves are ignored; it still cancels a pending long press.
                removeCallbacks(this.longPressRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onReadViewEventListener.setTouchMoving(false);
                removeCallbacks(this.longPressRunnable);
                if (ignoreTouch) {
                    ignoreTouch = false;
                    return true;
                }
                // Button actions are checked in a fixed order, and the first flag that is set
                // wins; each one requires that the finger did not move.
                if (checkBoxClicked && !moved) {
                    onReadViewEventListener.toggleAutoBuy();
                    return true;
                }
                if (batchBuyClicked && !moved) {
                    onReadViewEventListener.subscribeBatch(readModel.getBookId(), readModel.getCurrentIndex());
                    return true;
                }
                if (monthlyOpenClicked && !moved) {
                    onReadViewEventListener.buyMonthly(readModel.getBookId(), readModel.getCurrentIndex());
                    return true;
                }
                if (monthlyQuestionClicked && !moved) {
                    onReadViewEventListener.showMonthlyExplain(readModel.getBookId(), readModel.getCurrentIndex());
                    return true;
                }
                if (wholeBookSubscribeClicked && !moved) {
                    onReadViewEventListener.subscribeWholeBook(readModel.getBookId(),
                            readModel.getCurrentIndex());
                    return true;
                }
                if (addToBookshelfClicked && !moved) {
                    onReadViewEventListener.addToBookcase(readModel.getBookId(), readModel.getCurrentIndex());
                    return true;
                }
                if (authorNameClicked && !moved) {
                    onReadViewEventListener.openAuthorPage(readModel.getBookId(), readModel.getCurrentIndex());
                    return true;
                }
                if (moreIntroductionClicked && !moved) {
                    onReadViewEventListener.showAuthorIntro(readModel.getBookId());
                    return true;
                }
                if (monthlyClicked && !moved) {
                    onReadViewEventListener.purchaseMonthly(readModel.getCurrentIndex());
                    return true;
                }
                if (specialPriceClicked && !moved) {
                    onReadViewEventListener.onWholeBookClick(readModel.getBookId(), readModel.getCurrentIndex());
                    return true;
                }
                if (hyperLinkClicked && !moved) {
                    onReadViewEventListener.showReadEndActivity(); // 点击超级链接
                    return true;
                }
                if (chapterCommentClicked && !moved) {
                    onReadViewEventListener.openChapterComment();
                    return true;
                }
                // The index is checked against the paragraph list again before use, and it is
                // reset whether or not the comment opens.
                if (clickedParagraphIndex != -1 && !moved) {
                    PageRenderer.PageContent page = this.page;
                    if (page != null && page.getParagraphs() != null
                            && clickedParagraphIndex < this.page.getParagraphs().size()) {
                        onReadViewEventListener.openParagraphComment(
                                this.page.getParagraphs().get(clickedParagraphIndex));
                    }
                    clickedParagraphIndex = -1;
                    return true;
                }
                if (mainButtonPressed) {
                    // A release inside the button acts according to the first matching page state:
                    // login, recharge, pay, then open the monthly plan. A release outside only
                    // redraws the button as not pressed.
                    if (isInRect(event.getX(), event.getY(), clipRect)) {
                        if (readModel.isNeedLogin()) {
                            drawButton(false, "main_button_key", clipRect);
                            onReadViewEventListener.onWelfareClick();
                            return true;
                        }
                        if (readModel.isNeedRecharge()) {
                            drawButton(false, "main_button_key", clipRect);
                            Entity.UserInfo info = readModel.getReadParams().getUserInfo();
                            int autoBuy = info != null ? info.AutoBuy : 0;
                            onReadViewEventListener.openRecharge(readModel.getCurrentIndex(), autoBuy);
                            Logger.d(logConfig,
                                    "onTouchEvent-------UP--------recharge--------------------->");
                            return true;
                        }
                        if (readModel.isNeedPayed()) {
                            drawButton(false, "main_button_key", clipRect);
                            Entity.UserInfo info = readModel.getReadParams().getUserInfo();
                            int autoBuy = info != null ? info.AutoBuy : 0;
                            onReadViewEventListener.onPayButtonClick(readModel.getBookId(),
                                    readModel.getReadParams().getChapterId(), readModel.getCurrentIndex(), autoBuy);
                            Logger.d(logConfig,
                                    "onTouchEvent-------UP--------1111111111--------------------->");
                            return true;
                        }
                        if (isNeedOpenVip()) {
                            drawButton(false, "main_button_key", clipRect);
                            onReadViewEventListener.purchaseMonthly(readModel.getCurrentIndex());
                            Logger.d(logConfig,
                                    "onTouchEvent------UP---------2222222222222222--------------------->");
                            touchReleased = true;
                            return true;
                        }
                    }
                    Logger.d(logConfig,
                            "onTouchEvent--------UP--------333333333333-------------------->");
                    drawButton(false, "main_button_key", clipRect);
                    firstMove = true;
                    moved = false;
                    touchReleased = true;
                    return true;
                }
                // Releasing after a long press shows the selection toolbar and ends the gesture
                // without turning the page.
                if (direction == DIRECTION_LONG_PRESS) {
                    // 长按文字操作
                    Logger.e(logConfig, "onTouchEvent---action up---10010101010101010101010101010101010100");
                    ShareToolPopup toolbar = this.toolbar;
                    if (toolbar != null) {
                        toolbar.showMenu();
                        this.toolbar.refresh();
                    }
                    direction = DIRECTION_NONE;
                    return true;
                }
                removeCallbacks(this.longPressRunnable);
                // Only a dragged paged gesture can be a reversed turn; checkTurnCanceled compares
                // the final dx with the starting one.
                if (moved && pageTurningMode != PageMode.MODE_SCROLL) {
                    checkTurnCanceled();
                }
                // adjustLastX replaces a release X that jumped far from the last move, so that a
                // tap's click area uses the steadier position.
                lastX = adjustLastX(event.getX());
                lastY = event.getY();
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
                Logger.e(logConfig, "onTouchEvent---action up---isMoved: " + moved + ", " + downY + ", " + lastY);
                // An unmoved touch outside auto-reading is a tap, and its position is mapped to a
                // click area with the scroll-mode layout or the paged layout.
                if (!moved && !autoPageTurning) {
                    turnCanceled = false;
                    if (pageTurningMode == PageMode.MODE_SCROLL) {
                        onClickView(DisplayUtil.getScrollModeClickArea((int) lastX, (int) lastY, viewHeight));
                    } else {
                        onClickView(DisplayUtil.getClickArea((int) lastX, (int) lastY, viewWidth, viewHeight));
                    }
                }
                Logger.d(logConfig, "onTouchEvent--->Action Up--->mNeedInvalidate: " + needInvalidate
                        + ", pageTurningMode: " + pageTurningMode + ", isMoved: " + moved + ", mTurnDirection: "
                        + direction + ", isNextPageLoaded: " + nextPageLoaded + ", isPrePageLoaded: "
                        + prePageLoaded);
                // In paged modes, if the page being turned to has not loaded yet, the turn is
                // deferred. invalidateNextPage or invalidatePrevPage starts it, because
                // touchReleased is set just below.
                if (pageTurningMode != PageMode.MODE_SCROLL && (!nextPageLoaded || direction != DIRECTION_NEXT)
                        && (!prePageLoaded || direction != DIRECTION_PREVIOUS)) {
                    needTurnAfterLoad = true;
                } else if (moved || !autoPageTurning) {
                    pageAnimation.startAnimation(moved);
                    if (needInvalidate) {
                        Logger.i(logConfig, "onTouchEvent--->Action Up--->post invalidate");
                        postInvalidate();
                    }
                    needTurnAfterLoad = false;
                }
                // Resets the gesture state on every normal release, whichever branch above ran.
                firstMove = true;
                moved = false;
                touchReleased = true;
                break;
            default:
                break;
        }

        // Saved after every event, so that dx and dy on the next move measure only that step.
        previousX = currentX;
        previousY = currentY;
        return true;
    }

    public void pauseAutoTurnPage() {
        autoTurnHelper.stop();
    }

    /**
     * Fills the bitmap with one of three solid colors chosen by type; other types and null or
     * recycled bitmaps are left unchanged.
     */
    public void fillDebugColor(Bitmap bitmap, int type) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Canvas canvas = new Canvas(bitmap);
            if (type == 1) {
                canvas.drawColor(-16711936);
            } else if (type == 2) {
                canvas.drawColor(-256);
            } else if (type == 3) {
                canvas.drawColor(-16711681);
            }
        }
    }

    @Override
    public void abortAnimation() {
        scroller.abortAnimation();
    }

    @Override
    public boolean isNightMode() {
        return ReadSettings2.getInstance().isNightMode();
    }

    @Override
    public void setAutoScrollOffset(int offset) {
        this.offset = offset;
    }

    public void setClickEventEnabled(boolean enabled) {
        clickEventEnabled = enabled;
    }

    public void setCopyMode(boolean copyMode) {
        this.copyMode = copyMode;
    }

    public void setLeftHandMode(boolean leftHandMode) {
        this.leftHandMode = leftHandMode;
    }

    @Override
    public void setLoadingState(boolean loading) {
        this.loading = loading;
    }

    public void setMenuController(ReadMenuActions menuController) {
        this.menuController = menuController;
    }

    @Override
    public void setNeedInvalidate(boolean needInvalidate) {
        // Also parks the touch point at the bottom-right corner, so that the next draw does not
        // show a leftover curl.
        this.needInvalidate = needInvalidate;
        PointF point = touchPoint;
        point.x = viewWidth;
        point.y = viewHeight;
    }

    public void setNextPageLoaded(boolean loaded) {
        // Marking the page as loaded also flags an explicit turn request, which makes the load
        // callbacks start the turn.
        nextPageLoaded = loaded;
        turnPageRequested = true;
    }

    @Override
    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setOnReadViewEventListener(ReadViewEventListener listener) {
        // The selection toolbar is built here with the listener, so this must run before
        // setReadModel, relayout, setViewSize or exitCopyMode.
        onReadViewEventListener = listener;
        toolbar = new ShareToolPopup(context, this, listener);
    }

    /**
     * 设置翻页模式
     */
    @Override
    public void setPageTurningMode(PageMode mode) {
        // The animation is replaced only on a real change, and callers set its data access
        // themselves. About 500 ms later the layer type is chosen: modes other than scroll, cover
        // and no effect get type 1 unless acceleration is forced, and the rest get type 2.
        if (this.pageTurningMode != mode) {
            this.pageTurningMode = mode;
            pageAnimation = createPageAnimation(mode);
        }
        final ReadView readView = this;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pageTurningMode != PageMode.MODE_SCROLL && pageTurningMode != PageMode.MODE_COVER
                        && pageTurningMode != PageMode.MODE_NO_EFFECT) {
                    Logger.i(logConfig, "关闭硬件加速 ");
                    if (!DisplayUtil.isHardwareAccelerationForced()) {
                        DisplayUtil.setLayerType(readView, 1);
                    }
                } else {
                    Logger.i(logConfig, "开启硬件加速 ");
                    DisplayUtil.setLayerType(readView, 2);
                }
            }
        }, 500L);
    }

    public void setPreviousPageLoaded(boolean loaded) {
        prePageLoaded = loaded;
        turnPageRequested = true;
    }

    @Override
    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setReadModel(ReadBookData model) {
        // The order matters here. The presenter and its page, bitmap and renderer must be in place
        // before setPageTurningMode, setViewSize and relayout read them. The resize helper
        // captures the listener as it stands now.
        readModel = (ReadPresenter) model;
        page = readModel.getPageContent();
        currentBitmap = readModel.getBitmap();
        pageRenderer = readModel.getRenderer();
        setPageTurningMode(PageMode.fromValue(ReadSettings2.getInstance().getPageTurningMode()));
        updateNotificationBarHeight();
        setViewSize(getViewWidth(), getViewHeight());
        relayout();
        resizeHelper = new ScreenResizeHelper(readModel, onReadViewEventListener);
    }

    public void setReadViewEnable(boolean enable) {
        readViewEnabled = enable;
    }

    @Override
    public void setScrollDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setScrollEnd(boolean scrollEnd) {
        this.scrollEnd = scrollEnd;
    }

    @Override
    public void setSelectedLineArea(List<LayoutModels.SentenceRect> selectedLineArea) {
        this.selectedLineArea = selectedLineArea;
        postInvalidate();
    }

    public void setViewEnabled(boolean enabled) {
        viewEnabled = enabled;
    }

    @Override
    public void setViewLayerType(int type) {
        DisplayUtil.setLayerType(this, type);
    }

    /**
     * 提高自动翻页速度
     */
    public int increaseAutoSpeed() {
        // Raises the speed level by one, up to a cap of 10, and recomputes autoSpeed. It returns
        // the resulting level.
        int level = this.autoSpeedLevel;
        if (level < 10) {
            level++;
            this.autoSpeedLevel = level;
            autoSpeed = getLastSpeed();
        }
        return this.autoSpeedLevel;
    }

    public Bitmap getButtonBitmap(RectF rect) {
        return pageTurningMode == PageMode.MODE_SCROLL ? pageAnimation.getCurrentBitmap(rect)
                : readModel.getBitmap();
    }

    public float adjustLastX(float x) {
        // Keeps x when it lies within 10 px of the last move and otherwise uses moveX. For
        // example, with moveX at 305, a release at 300 gives 300, while a release at 340 gives
        // 305.
        if (Math.abs(x - moveX) < 10.0F) {
            return x;
        } else {
            return moveX;
        }
    }

    @Override
    public void onPageRefreshed() {}

    @Override
    public int getBookEdgeWidth() {
        return 0;
    }

    @Override
    public Bitmap getPageBackBitmap() {
        return null;
    }

    @Override
    public ReadView getReadView() {
        return this;
    }

    @Override
    public void setComputeScroll(boolean computeScroll) {}

    /**
     * Re-posts itself on every frame until the Scroller finishes, then runs onFlingFinished. 3D
     * mode only waits, since computeScroll moves the touch point. Scroll mode turns Y changes into
     * scroll steps. Smooth and cover modes move moveX by each X change.
     */
    public class FlingRunnable implements Runnable {
        private int lastScrollX;
        private int lastScrollY;

        public void onFlingFinished() {
            // Stops the scroller first so that no later frame moves the page. Everything after
            // this is skipped while a page is still loading.
            scroller.forceFinished(true);
            if (!loading) {
                flingFinished = true;
                if (cancelType == 1) {
                    onReadViewEventListener.cancelPageTurn(ReadViewEventListener.PageTurnCancelType.CANCEL_TURN_PRE);
                } else if (cancelType == 2) {
                    onReadViewEventListener.cancelPageTurn(ReadViewEventListener.PageTurnCancelType.CANCEL_TURN_NEXT);
                }
                cancelType = -1;
                // After a paged turn the presenter renders the settled page again and the current
                // bitmap is refreshed. Auto-cover skips this because its sweep manages its own
                // bitmaps.
                if (pageTurningMode != PageMode.MODE_SCROLL) {
                    if (!autoPageTurning || AutoPageMode.AUTO_MODE_COVER != autoPageTurningMode) {
                        Logger.i(logConfig, "FlingRunnable---renderPage---->111111");
                        readModel.refresh();
                        currentBitmap = readModel.getBitmap();
                    }
                }
                // In auto-3D mode the session ends on a page that cannot be read further: the
                // current page is reloaded and auto-reading stops.
                if (autoPageTurning && autoPageTurningMode == AutoPageMode.AUTO_MODE_3D
                        && (readModel.isNeedLogin() || readModel.isNeedPayed() || readModel.isLastChapterReached()
                        || isNeedOpenVip())) {
                    Logger.i(logConfig, "FlingRunnable---renderPage---->2222222");
                    readModel.loadCurrentPage();
                    stopAutoTurnPage();
                }
            }
        }

        public void setYVelocity(int velocity) {
            Logger.d(logConfig, "FlingRunnable--setYVelocity--->11111: " + velocity);
            stop();
            lastScrollY = 0;
            // Velocities of 500 or less start no fling. Larger ones are capped at eight view
            // heights; on a 2000 px view the cap is ±16000. The fling starts from the release Y.
            if (Math.abs(velocity) > 500) {
                if (Math.abs(velocity) > viewHeight * 8) {
                    if (velocity < 0) {
                        velocity = -(viewHeight * 8);
                    } else {
                        velocity = viewHeight * 8;
                    }
                }
                Logger.d(logConfig, "FlingRunnable--setYVelocity--->22222: " + velocity + ", " + lastY);
                scroller.fling(0, (int) lastY, 0, velocity,
                        Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            }
            // Posted even when no fling starts, so that run finds the scroller finished and calls
            // onFlingFinished.
            ReadView.this.post(this);
        }

        public void startScroll(int distance, int duration) {
            if (distance != 0) {
                stop();
                lastScrollX = 0;
                // Scrolls X from 0 to -distance over a time proportional to the distance. For
                // example, 540 px on a 1080 px view with duration 380 gives 190, which is raised
                // to the 200 ms minimum. A distance of 0 does nothing.
                scroller.startScroll(0, 0, -distance, 0,
                        Math.max(200, duration * Math.abs(distance) / viewWidth));
                scroller.computeScrollOffset();
                ReadView.this.post(this);
            }
        }

        public void stop() {
            // Removes any pending frame, so that restarting does not leave two copies of this
            // runnable posted.
            flingFinished = false;
            ReadView.this.removeCallbacks(this);
        }

        public void startDefaultScroll(int distance) {
            startScroll(distance, 380);
        }

        public void restart() {
            stop();
            ReadView.this.post(this);
        }

        @Override
        public void run() {
            if (pageTurningMode != PageMode.MODE_SMOOTH && pageTurningMode != PageMode.MODE_COVER) {
                if (pageTurningMode == PageMode.MODE_3D) {
                    if (scroller.computeScrollOffset()) {
                        ReadView.this.post(this);
                    } else {
                        onFlingFinished();
                    }
                } else if (pageTurningMode == PageMode.MODE_SCROLL) {
                    boolean computeScrollOffset = scroller.computeScrollOffset();
                    int noChange = 0;
                    if (!computeScrollOffset) {
                        scrollingByCode = false;
                        onFlingFinished();
                        return;
                    }
                    int currY = scroller.getCurrY();
                    int previous = lastScrollY;
                    // The first frame after a fling, when lastScrollY is still 0, and every frame
                    // on a locked page both contribute no movement.
                    int deltaY = previous != 0 && !isPageLocked() ? currY - previous : noChange;
                    lastScrollY = currY;
                    dy = deltaY;
                    // Each frame's step is clamped to just under one content height, so that
                    // preloadPage never sees a jump across a whole page.
                    if (dy > pageContentHeight) {
                        dy = pageContentHeight - 1;
                    } else if (dy < -pageContentHeight) {
                        dy = -(pageContentHeight - 1);
                    }
                    if (dy < 0.0F) {
                        direction = DIRECTION_NEXT;
                    } else if (dy == 0.0F) {
                        direction = DIRECTION_NONE;
                    } else {
                        direction = DIRECTION_PREVIOUS;
                    }
                    preloadPage(distance, dy);
                    distance = distance + dy;
                    ReadView.this.postInvalidate();
                    ReadView.this.post(this);
                }
            } else {
                int currX = scroller.getCurrX();
                // The scroll runs toward -distance, so a positive distance makes currX fall, and
                // the difference pushes moveX forward by the same amount.
                int deltaX = lastScrollX - currX;
                if (deltaX != 0) {
                    moveX = deltaX + moveX;
                    ReadView.this.postInvalidate();
                }
                if (scroller.computeScrollOffset()) {
                    lastScrollX = currX;
                    ReadView.this.post(this);
                } else {
                    onFlingFinished();
                }
            }
        }
    }

    /**
     * 长按文字时进入复制模式
     */
    class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Fires 700 ms after the press unless the finger has moved. Scroll mode only
                // reports that long press is unsupported. The paged modes enter copy mode, with a
                // 5 px selection starting at the press point.
                if ((direction == DIRECTION_NONE || direction == DIRECTION_PREVIOUS || direction == DIRECTION_NEXT)
                        && !moved) {
                    if (pageTurningMode == PageMode.MODE_SCROLL) {
                        onReadViewEventListener.runReadCommand("暂不支持长按操作");
                    } else {
                        direction = DIRECTION_LONG_PRESS;
                        if (onReadViewEventListener != null) {
                            copyMode = true;
                            initSelectionPaint();
                            // The selection spans 5 px to the right of the press, enough for the
                            // listener and toolbar to pick the word under the finger.
                            onReadViewEventListener.onTouchUp(downX, downY, downX + 5.0F, downY);
                            if (toolbar != null && longPressRunnable != null) {
                                toolbar.setSelection(downX, downY, downX + 5.0F, downY);
                            }
                            if (longPressPoint == null) {
                                longPressPoint = new Point((int) downX, (int) downY);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isAutoScrolling() {
        // These aliases forward to the methods above and add no state of their own.
        return isAutoPageTurning();
    }

    public boolean isVoiceMode() {
        return isVoiceOpen();
    }

    public boolean isSelecting() {
        return isCopyMode();
    }

    public void cancelSelect() {
        exitCopyMode();
    }

    /**
     * A page is still being turned while the scroller runs.
     */
    public boolean isAnimating() {
        return !isScrollerFinished();
    }

    public void startAutoRead(long delay) {
        // Requires that setAutoPageMode has run first, because the animator this starts is created
        // there.
        startAutoTurnPage(delay);
    }

    public void stopAutoRead() {
        // Besides stopping the animator, this restores the earlier turning mode, the layer type
        // and the screen timeout.
        stopAutoTurnPage();
    }

    public void pauseAutoRead() {
        // Only stops the animator. The mode, the timeout and the auto-reading flag stay as they
        // are, so startAutoRead can resume.
        pauseAutoTurnPage();
    }

    public void setAutoPageMode(AutoPageMode mode, boolean firstStart) {
        setAutoPageTurningMode(mode, firstStart);
    }
}
