/*
 * Builds the reading screen's menu overlay and passes the user's choices to a ReadMenuActions
 * presenter. The overlay has a top bar, a bottom bar with a chapter progress seek bar, and a
 * drop-down "more" list. The constructors inflate the layout and attach click handling at once,
 * but clicks do nothing until setReadView supplies the presenter, and most other methods read from
 * that presenter too. setMenuVisibility shows or hides the bars with animations that it loads
 * lazily. Several view updates are posted as message ids to the handler from
 * AppGlobals.getHandler() and applied later in handleMessage. The seek bar counts whole percent of
 * the presenter's read progress, and isSeeking and currentProgress let the listener tell changes
 * made by code from the user's drags.
 */
package com.nornenix.bookread.view.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.view.ReadView;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.bookread.view.MoreMenuAdapter;
import com.nornenix.bookread.view.updown.UpDownView;
import com.nornenix.bookshelf.local.LocalBookDetailDialog;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.GlobalSettings;
import com.nornenix.UserSession;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.thirdplatform.ShareDialog2;
import com.nornenix.AppConfig;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.popupwindow.PopupBuilder;

import java.text.DecimalFormat;

/**
 * Reading menu overlay: top bar, bottom bar with chapter seek bar, and the "more" popup.
 */

public class ReadMenuView extends FrameLayout implements View.OnClickListener {

    /**
     * Supplies the tag and log level that every Logger.log and Logger.trace call in this class
     * uses.
     */
    private static final Logger.LogConfig logger = new Logger.LogConfig() {

        @Override
        public String tag() {
            return ReadMenuView.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.DEFAULT_LOG_LEVEL;
        }
    };

    /**
     * Receives every menu action. It stays null until setReadView is called, and onClick returns
     * early while it is null.
     */
    private ReadMenuActions readPresenter;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Delay in milliseconds before msgJumpChapter fires after the setting button is clicked, so
     * the setting panel opens after the menu toggle has started.
     */
    private final long animDuration = 200;
    //Top bar slide-in animation
    private Animation pushDownInAnim;
    //Top bar slide-out animation
    private Animation pushDownOutAnim;
    //Bottom bar enter animation
    private Animation optionsEnterAnim;
    //Bottom bar exit animation
    private Animation optionsExitAnim;
    private Animation pushDownInPlusAnim;
    private Animation pushDownOutPlusAnim;
    //Progress tip fade-in animation
    private Animation fadeInAnim;
    //Progress tip fade-out animation
    private Animation fadeOutAnim;
    //Day/night icon enter animation
    private Animation dayNightInAnim;
    //Day/night icon rotate animation
    private Animation dayNightRotateAnim;

    /**
     * Reloaded from ReadSettings2 on every setMenuVisibility call and flipped by the day and night
     * buttons. It decides which of dayImg and nightImg is shown and animated.
     */
    private Boolean dayMode = true;

    //Message ids handled by handleMessage

    private final int msgHide = 0;
    private final int msgRedPacket = 2;
    private final int msgShow = 3;
    private final int msgJumpChapter = 4;

    /**
     * Created on the first showMorePopup call and reused after that, so its item list and captured
     * book info are fixed when it is first built.
     */
    private PopupWindow popupWindow;//popup of the "more" button

    private LinearLayout topLayout;
    private ImageView nightImg;//night mode

    private ImageView redPacketImg;
    private ImageView exchangeImg;

    private TextView settingGuideTxt;
    private TextView cheerHintTxt;
    private LinearLayout hintDotLayout;
    private ImageView paragraphCommentImg;

    private LinearLayout bottomLayout;
    // Progress percentage shown while seeking
    private TextView progressTipPercentTxt;
    // Chapter name shown while seeking
    private TextView chapterNameTxt;
    // Layout of the seeking tip
    private LinearLayout progressTipLayout;
    /**
     * Progress is a whole percent of the book. handleMessage clamps it to getMax(), and
     * onStopTrackingTouch turns it into a 0–1 fraction for the presenter.
     */
    private SeekBar progressSeekBar;
    // Set when the progress is changed by code, so the tip is not shown
    private boolean isSeeking = false;
    // Progress the seek bar was initialised with
    private int currentProgress = 0;
    // Restores the progress the seek bar was initialised with
    private View progressBackImg;
    // Author red packet info of the current book
    Entity.AuthorRedPacket checkAuthorRdEnvlepsis;

    public ReadMenuView(Context context) {
        this(context, null);
    }

    public ReadMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. initMenuView runs before any caller can reach the view, so the
     * fields looked up by id are ready for setReadView and setMenuVisibility.
     */
    public ReadMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initMenuView();
    }

    /**
     * Stores the presenter and, only when it is non-null, sets up the parts of the menu that
     * depend on the book. That covers the first-show guide markers, the author red packet request
     * and the cheer hint.
     */
    public void setReadView(ReadMenuActions presenter, String author_id) {

        this.readPresenter = presenter;
        if (readPresenter != null) {
            // Both guide flags stay set until the user taps the matching button; onClick clears
            // them there.
            if (ReadSettings2.getInstance().isMenuGuideFirstShow()) {
                hintDotLayout.setVisibility(View.VISIBLE);
            } else {
                hintDotLayout.setVisibility(GONE);
            }

            if (ReadSettings2.getInstance().isMenuBottomGuideFirstShow()) {
                settingGuideTxt.setVisibility(VISIBLE);
            } else {
                settingGuideTxt.setVisibility(GONE);
            }

            // The red packet request is made only for a network book with a non-empty author id
            // while the network is available. In every other case both author entries are hidden
            // right away.
            if (!isLocalBook() && !TextUtils.isEmpty(author_id) && author_id != "" && NetworkUtil.isNetworkAvailable()) {
                WebWrapper.AuthorRedPacketReq req;
                req = new WebWrapper.AuthorRedPacketReq(UserSession.getUserId(), author_id);
                // The callback does not touch views itself. It posts the result as msgRedPacket,
                // and handleMessage then decides what the two entries show.
                WebWrapper.getAuthorRedPacket(req, new WebWrapper.AuthorRedPacketCb() {
                    @Override
                    public void onAuthorRedPacket(int errCode, WebWrapper.AuthorRedPacketRsp rsp) {
                        // Only errCode 0, a non-null response, rsp.Code 0 and non-null Data get
                        // through. Any other outcome leaves both entries as the layout set them,
                        // and checkAuthorRdEnvlepsis stays null.
                        if (errCode == 0 && rsp != null) {

                            if (rsp.Code == 0) {

                                Entity.AuthorRedPacket temp = rsp.Data;

                                if (temp != null) {
                                    sendObjectMessage(msgRedPacket, temp);
                                }

                            }

                        }
                    }
                });
            } else {
                redPacketImg.setVisibility(GONE);
                exchangeImg.setVisibility(GONE);
            }

            // An empty or null hint hides the label, and any other text is shown as it is.
            String hintTxt = GlobalSettings.getCheerHint();
            if (TextUtils.isEmpty(hintTxt)) {
                cheerHintTxt.setVisibility(View.GONE);
            } else {
                cheerHintTxt.setVisibility(View.VISIBLE);
                cheerHintTxt.setText(hintTxt);
            }

        }

    }

    /**
     * Books that do not come from the network are read from local files.
     */
    private boolean isLocalBook() {
        // Needs a non-null presenter. A null BookInfo counts as local, so only a source type
        // exactly equal to "net" returns false.
        BookInfo bookInfo = readPresenter.getBookInfo();
        return bookInfo == null || !"net".equals(bookInfo.getSourceType());
    }

    // Shows the chapter name in the progress tip
    public void setChapterName(String chapterName) {
        // Null or empty names are ignored, so the tip keeps the last name it showed.
        if (TextUtils.isEmpty(chapterName)) {
            return;
        }
        if (chapterNameTxt != null) {
            chapterNameTxt.setText(chapterName);
        }
    }

    /**
     * isSeeking is not set here. If the value changes while the tip is hidden, the seek bar
     * listener fades the tip in as if the user had moved it.
     */
    public void setProgress2(int progress) {
        if (progressSeekBar != null) {
            progressSeekBar.setProgress(progress);
        }
    }

    // Shows the "more" popup menu
    public void showMorePopup() {

        // Once built, the popup is only shown again under the more button with no offset. Its
        // items are not rebuilt for a different book type.
        if (null != popupWindow) {
            popupWindow.showAsDropDown(findViewById(R.id.read_menu_top_more_img),0,0);
            return;
        }
        // The three network entries line up with switch cases 0, 1 and 2 in the item listener.
        // Local books get only entry 0.
        String[] mItems = {"\u8be6\u60c5", "\u672c\u4e66\u89d2\u8272", "\u5206\u4eab"};
        String[] mItemsLocalBook = {"\u8be6\u60c5"};

        LinearLayout mMenuView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.read_menu_more, null);
        final ListView moreList = (ListView) mMenuView.findViewById(R.id.menu_more_list);
        if (!isLocalBook()) {
            moreList.setAdapter(new MoreMenuAdapter(context, mItems));
        } else {
            moreList.setAdapter(new MoreMenuAdapter(context, mItemsLocalBook));
        }
        popupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, together with outside-touchable and focusable, a
        // touch outside the list or the back key dismisses the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.MenuMoreAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(findViewById(R.id.read_menu_top_more_img),0,0);
        if (moreList == null) {
            return;
        }

        // Captured once when the popup is built. Because the popup is reused, later item clicks
        // act on this same object.
        final BookInfo bookInfo = readPresenter.getBookInfo();

        moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Network books dispatch on position. For local books only position 0 does
                // anything, opening LocalBookDetailDialog. Every click dismisses the popup
                // afterwards.
                if (bookInfo != null && "net".equals(bookInfo.getSourceType())) {
                    switch (position) {
                    case 0://details
                        Intent detailIntent = new Intent(getContext(), WebEmptyContainerActivity.class);
                        // The detail page URL is the constant prefix, then the book id, then a
                        // fixed stat_page parameter.
                        detailIntent.putExtra("web_activity_url", AppConstants.BOOK_DETAIL_URL + bookInfo.getBookId() + "&stat_page=6_detail_p503");
                        detailIntent.putExtra("use_txt_close", false);
                        getContext().startActivity(detailIntent);
                        // This cast, like the others on getContext(), requires the view to be
                        // hosted directly by an Activity.
                        ActivityHelper.applyEnterAnimation((Activity) getContext());
                        AnalyticsTracker.trackEventInContext(getContext(),"read_detail");
                        break;
                    case 1: //book roles
                        Intent webIntent = new Intent(getContext(), WebEmptyContainerActivity.class);
                        // The book id is added as a query parameter. The extras below ask the web
                        // container to set its title from the page and to allow refresh.
                        String url = "https://hd.bookapp.example/publicpage/bookrole?ispc=6&bookid=" + bookInfo.getBookId();
                        webIntent.putExtra("web_activity_url", url);
                        webIntent.putExtra("use_txt_close", false);
                        webIntent.putExtra("web_is_set_title", true);
                        webIntent.putExtra("refreshEnable", true);
                        getContext().startActivity(webIntent);
                        ActivityHelper.applyEnterAnimation((Activity) getContext());
                        AnalyticsTracker.trackEventInContext(getContext(),"read_role");
                        break;
                    case 2: //share
                        if (bookInfo != null) {
                            new ShareDialog2((Activity) getContext(), bookInfo.getBookId(),bookInfo.getBookName());
                        }
                        AnalyticsTracker.trackEventInContext(getContext(),"read_share");
                        break;
                    }

                } else if (bookInfo != null && position == 0) {
                    new LocalBookDetailDialog((Activity) getContext(), bookInfo);
                    AnalyticsTracker.trackEventInContext(getContext(),"read_local_detail");
                }
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Applies the message ids posted by sendObjectMessage and sendDelayedMessage. Ids it does not
     * know are ignored.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            //Hides the menu
            case msgHide:
                // Hides the menu at once, without the exit animation. It also drops the progress
                // tip and resets isSeeking so the next user drag shows the tip again.
                setVisibility(View.GONE);
                if(progressTipLayout.getVisibility()==View.VISIBLE){
                    progressTipLayout.setVisibility(GONE);
                    isSeeking = false;
                }
                break;

            //Initialises the seek bar with the current reading progress
            case msgShow:
                if (readPresenter != null) {

                    int progress;
                    // The fraction becomes a percent by truncation, so 0.4567 gives 45, and values
                    // above the bar's max are clamped to it. Negative values leave the bar
                    // untouched.
                    progress = (int) (readPresenter.getReadProgress() * 100);
                    if (progress > progressSeekBar.getMax()) {
                        progress = progressSeekBar.getMax();
                    }
                    Logger.log(logger, "handler--->initJumpChapter---init seekbar progress: " + progress);
                    if (progress >= 0) {
                        // isSeeking is set first so the listener treats this change as coming from
                        // code. The listener then clears the flag instead of showing the tip.
                        isSeeking = true;
                        progressSeekBar.setProgress(progress);
                        // Remembered so the back button can return to where reading was when the
                        // menu opened.
                        currentProgress = progress;
                    }
                }
                break;
            //Author red packet info arrived
            case msgRedPacket:
                // The red packet entry needs both State and EnableRedPacket non-zero, while the
                // exchange entry needs only checkEnable. A null object hides both.
                checkAuthorRdEnvlepsis = (Entity.AuthorRedPacket) msg.obj;
                if (checkAuthorRdEnvlepsis != null && checkAuthorRdEnvlepsis.State != 0 && checkAuthorRdEnvlepsis.EnableRedPacket != 0) {
                    redPacketImg.setVisibility(VISIBLE);
                } else {
                    redPacketImg.setVisibility(GONE);
                }
                if (checkAuthorRdEnvlepsis != null && checkAuthorRdEnvlepsis.checkEnable != 0) {
                    exchangeImg.setVisibility(VISIBLE);
                } else {
                    exchangeImg.setVisibility(GONE);
                }
                break;
            case msgJumpChapter:
                // Arrives animDuration milliseconds after the setting button toggled the menu, and
                // opens the setting panel.
                readPresenter.showSettingPanel();
                break;
        }
    }

    // Disables the entries that local books do not support
    public void showLocalBookMode() {
        // Hides the top switches that local books cannot use. Comment and cheer lose their click
        // listeners, so taps no longer reach onClick and its toast, and their icons and grey
        // labels change to the local variants.
        findViewById(R.id.read_menu_top_paragraph_comment_switch_img).setVisibility(GONE);
        findViewById(R.id.read_menu_top_download_img).setVisibility(GONE);
        findViewById(R.id.read_menu_bottom_comment).setOnClickListener(null);
        findViewById(R.id.read_menu_bottom_cheer).setOnClickListener(null);
        ((ImageView) findViewById(R.id.read_menu_bottom_comment_img)).setImageResource(R.drawable.read_menu_comment_local);
        ((ImageView) findViewById(R.id.read_menu_bottom_cheer_img)).setImageResource(R.drawable.read_menu_cheer_local);
        int unFocusColor = 0xFF555555;
        ((TextView) findViewById(R.id.read_menu_bottom_comment_txt)).setTextColor(unFocusColor);
        ((TextView) findViewById(R.id.read_menu_bottom_cheer_txt)).setTextColor(unFocusColor);

    }

    /**
     * Only VISIBLE and GONE change the menu. Any other value still runs the lazy setup and padding
     * update, then returns without changing anything else.
     */
    public void setMenuVisibility(final int visibility) {
        if (AppGlobals.getHandler() != null) {
            // Drops any queued msgHide so an instant hide waiting in the queue cannot collapse a
            // menu that is being shown.
            AppGlobals.getHandler().removeMessages(msgHide);
        }

        // Each animation is loaded on the first call and reused, so its listener is attached only
        // once.
        if (pushDownInAnim == null) {
            pushDownInAnim = AnimationUtils.loadAnimation(context, R.anim.menu_push_down_in);
            pushDownInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                // Runs after the top bar has slid in, so the bubble tip below can be anchored to a
                // laid-out switch.
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Sync the paragraph comment switch with the setting
                    if ((paragraphCommentImg.isSelected() && !ReadSettings2.getInstance().isParagraphCommentOn())
                            || (!paragraphCommentImg.isSelected() && ReadSettings2.getInstance().isParagraphCommentOn())) {

                        // The switch is updated only when it disagrees with the stored setting,
                        // which may have changed since the menu was last shown.
                        paragraphCommentImg.setSelected(ReadSettings2.getInstance().isParagraphCommentOn());
                        paragraphCommentImg.setImageResource(ReadSettings2.getInstance().isParagraphCommentOn() ? R.drawable.read_paragraph_comment_on : R.drawable.read_paragraph_comment_off);
                    }
                    // The bubble tip stays enabled until it is first dismissed, so it appears on
                    // each opening until then.
                    if (paragraphCommentImg.getVisibility() == View.VISIBLE && ReadSettings2.getInstance().isCommentBubbleTipEnabled()) {
                        showCommentBubbleTip();
                    }
                    showGestureGuide();
                    updateWholeBookPrice();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        if (pushDownOutAnim == null) {
            pushDownOutAnim = AnimationUtils.loadAnimation(context, R.anim.menu_push_down_out);
        }

        if (optionsEnterAnim == null) {
            optionsEnterAnim = AnimationUtils.loadAnimation(context, R.anim.options_panel_enter);
        }

        if (optionsExitAnim == null) {
            optionsExitAnim = AnimationUtils.loadAnimation(context, R.anim.options_panel_exit);
            optionsExitAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding finishes here, not when the animations start. The view stays visible
                    // until the bottom bar's exit animation ends, and in full screen the presenter
                    // is told afterwards.
                    ReadMenuView.this.setVisibility(View.GONE);
                    if(progressTipLayout.getVisibility()==View.VISIBLE){
                        progressTipLayout.setVisibility(GONE);
                        isSeeking = false;
                    }
                    if (ReadSettings2.getInstance().isFullScreen()) {
                        readPresenter.onMenuHidden();
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        if (pushDownInPlusAnim == null) {
            pushDownInPlusAnim = AnimationUtils.loadAnimation(context, R.anim.menu_push_down_in_plus);
        }

        if (pushDownOutPlusAnim == null) {
            pushDownOutPlusAnim = AnimationUtils.loadAnimation(context, R.anim.menu_push_down_out_plus);
        }

        if (fadeInAnim == null) {
            fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.read_menu_fade_in);
        }

        if (fadeOutAnim == null) {
            fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.read_menu_fade_out);
        }

        if (dayNightInAnim == null) {
            dayNightInAnim = AnimationUtils.loadAnimation(context, R.anim.read_menu_day_night_anim_in);
            // A tension of 2 makes the icon pull back before it enters and overshoot a little at
            // the end.
            dayNightInAnim.setInterpolator(new AnticipateOvershootInterpolator(2.f));
        }

        if (dayNightRotateAnim == null) {
            dayNightRotateAnim = AnimationUtils.loadAnimation(context, R.anim.read_menu_day_night_anim_rotate);
        }

        // Read again on every call, so a mode change made elsewhere decides which icon is shown
        // next time.
        dayMode = ReadSettings2.getInstance().isDayMode();

        if (topLayout == null) {
            topLayout = (LinearLayout) findViewById(R.id.read_menu_top_layout);
        }

        if (bottomLayout == null) {
            bottomLayout = (LinearLayout) findViewById(R.id.bookcontent_layout_menu_bottom);
        }
        // With a translucent status bar or in full screen the top bar is padded by the status bar
        // height so its buttons sit below it. Otherwise the padding is reset to zero.
        if (AppConfig.getInstance().isTranslucentStatusBar() || ReadSettings2.getInstance().isFullScreen()) {
            topLayout.setPadding(0, DisplayUtil.getStatusBarHeight(), 0, 0);
        } else {
            topLayout.setPadding(0, 0, 0, 0);
        }
        switch (visibility) {
            case View.VISIBLE:
                // The view must be visible before the animations start, or they would not be
                // drawn.
                ReadMenuView.this.setVisibility(View.VISIBLE);
                bottomLayout.startAnimation(optionsEnterAnim);
                topLayout.startAnimation(pushDownInAnim);
                // The icon shown is the mode its tap switches to: night by day, day by night.
                if (!dayMode) {
                    dayImg.setVisibility(VISIBLE);
                    nightImg.setVisibility(GONE);
                    dayImg.startAnimation(dayNightInAnim);
                } else {
                    dayImg.setVisibility(GONE);
                    nightImg.setVisibility(VISIBLE);
                    nightImg.startAnimation(dayNightInAnim);
                }
                // msgShow goes out 200 ms later, so the seek bar is filled with the current
                // progress while the menu animates in.
                sendDelayedMessage(msgShow, 200);
                break;
            case View.GONE:
                Logger.log(logger, "setMenuVisibility-----GONE--animate");
                // The view itself stays visible here; the optionsExitAnim listener hides it when
                // the animation ends.
                bottomLayout.startAnimation(optionsExitAnim);
                topLayout.startAnimation(pushDownOutAnim);

                // The tip is hidden at once and then given the fade-out animation. isSeeking is
                // not touched on this path.
                if (progressTipLayout.isShown()){
                    progressTipLayout.setVisibility(View.GONE);
                    progressTipLayout.startAnimation(fadeOutAnim);
                }
                // Rotates out whichever icon is currently shown, matching the choice made on the
                // VISIBLE path.
                if (!dayMode) {
                    dayImg.startAnimation(dayNightRotateAnim);

                } else {
                    nightImg.startAnimation(dayNightRotateAnim);

                }
                // The gesture guide from showGestureGuide is hidden on every close, so it appears
                // at most for one opening.
                findViewById(R.id.simplify_detail_gesture_guide).setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    public void setMenuTopStatusBarContainerVisibility(int visibility){}

    private ImageView dayImg;
    /**
     * Formats the whole-number progress, so 45 becomes "45" and the tip reads "45%".
     */
    private final DecimalFormat percentFormat = new DecimalFormat("#0.##");

    private void initMenuView() {
        layoutInflater = LayoutInflater.from(context);
        try {
            View menuView = layoutInflater.inflate(R.layout.read_menu_view, null);
            // Returning true consumes every touch that reaches the menu's root, so touches on
            // empty menu areas do not reach the page underneath.
            menuView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //Consume touches so they do not reach the page below the menu
                    return true;
                }
            });
            addView(menuView);

            // Red packet
            redPacketImg = (ImageView) findViewById(R.id.read_menu_top_red_packet_img);
            redPacketImg.setOnClickListener(this);

            exchangeImg = (ImageView) findViewById(R.id.read_menu_top_exchange_img);
            exchangeImg.setOnClickListener(this);
            //Paragraph comment switch
            paragraphCommentImg = (ImageView) findViewById(R.id.read_menu_top_paragraph_comment_switch_img);
            paragraphCommentImg.setOnClickListener(this);
            // The switch starts from the stored paragraph comment setting; the end of the top
            // bar's slide-in brings it back in line each time.
            paragraphCommentImg.setSelected(ReadSettings2.getInstance().isParagraphCommentOn());
            paragraphCommentImg.setImageResource(ReadSettings2.getInstance().isParagraphCommentOn() ? R.drawable.read_paragraph_comment_on : R.drawable.read_paragraph_comment_off);

            findViewById(R.id.read_menu_top_download_img).setOnClickListener(this);
            findViewById(R.id.read_menu_top_back_img).setOnClickListener(this);
            findViewById(R.id.read_menu_top_bookmark_img).setOnClickListener(this);
            findViewById(R.id.read_menu_top_voice_img).setOnClickListener(this);
            findViewById(R.id.read_menu_top_more_img).setOnClickListener(this);
            // A tap on the middle area toggles the menu through the presenter.
            findViewById(R.id.reader_menu_middle).setOnClickListener(this);

            findViewById(R.id.read_menu_bottom_directory).setOnClickListener(this);
            findViewById(R.id.read_menu_bottom_comment).setOnClickListener(this);
            findViewById(R.id.read_menu_bottom_cheer).setOnClickListener(this);
            findViewById(R.id.read_menu_bottom_setting).setOnClickListener(this);
            dayImg = (ImageView) findViewById(R.id.read_menu_bottom_day);
            dayImg.setOnClickListener(this);
            nightImg = (ImageView) findViewById(R.id.read_menu_bottom_night);
            nightImg.setOnClickListener(this);

            hintDotLayout = (LinearLayout) findViewById(R.id.hint_dot_layout);

            settingGuideTxt = (TextView) findViewById(R.id.readmenu_bottom_setting_guide);
            cheerHintTxt = (TextView) findViewById(R.id.read_cheer_hint);

            initProgressViews();

        } catch (Exception e) {
            // Any failure while inflating or looking up views is printed and swallowed, and the
            // fields not yet assigned stay null.
            e.printStackTrace();
        }
    }

    private void showCommentBubbleTip() {
        // Builds the one-time tip that explains the paragraph comment switch. It runs only while
        // the switch is visible and the tip flag is still on.
        final PopupBuilder bubble = new PopupBuilder.Builder(context)
                .setStyle(1)
                .setTitle("\u70b9\u51fb\u6309\u94ae\uff0c\u53ef\u9690\u85cf/\u663e\u793a\u6bb5\u8bc4\u6c14\u6ce1")
                .setTextColor(Color.WHITE)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(13))
                .setMessagePadding(DisplayUtil.dp2px(12))
                .setCornerRadius(DisplayUtil.dp2px(8))
                .setArrowInset(DisplayUtil.dp2px(26)).build();

        bubble.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the flag on dismiss stops setMenuVisibility from showing the tip again.
                ReadSettings2.getInstance().setCommentBubbleTipEnabled(false);//Show the tip only once
            }
        });

        bubble.setBackgroundColor(Color.BLACK);
        bubble.setAnimationStyle(R.style.MenuMoreAnimation);
        //Wait for the menu to be laid out before anchoring the tip
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The tip is skipped if the activity is finishing by the time the 300 ms delay
                // ends, since a popup cannot be shown in a closing window.
                if (paragraphCommentImg != null && context != null && !((Activity)context).isFinishing()) {
                    bubble.showAsDropDown(paragraphCommentImg);
                }

            }
        },300);
    }

    @Override
    public void onClick(View v) {
        // Nothing in the menu works until setReadView has given it a presenter.
        if (readPresenter == null) {
            return;
        }
        switch (v.getId()) {
        case R.id.reader_menu_middle:
            readPresenter.toggleMenu();
            break;
        case R.id.read_menu_bottom_directory: //directory
            readPresenter.openDirectory();
            AnalyticsTracker.trackEventInContext(context,"read_directory");
            break;
        case R.id.read_menu_bottom_comment://comments
            // Comment, cheer, download and the paragraph switch check isLocalBook. Local books get
            // a centred toast instead of the feature.
            if (!isLocalBook()) {
                readPresenter.openComment();
            } else {
                ToastUtil.showWithGravity("\u672c\u5730\u4e66\u7c4d\u4e0d\u652f\u6301\u6b64\u529f\u80fd", Gravity.CENTER);
            }
            break;
        case R.id.read_menu_bottom_cheer://cheer
            if (!isLocalBook()) {
                readPresenter.openCheer();
            } else {
                ToastUtil.showWithGravity("\u672c\u5730\u4e66\u7c4d\u4e0d\u652f\u6301\u6b64\u529f\u80fd", Gravity.CENTER);
            }
            break;
        case R.id.read_menu_bottom_night: // switch to night mode
            // Swaps the icons so the day button is offered next, then asks the presenter to switch
            // to night. The arguments are (true, true) here and (false, true) for day.
            dayMode = false;
            nightImg.setVisibility(GONE);
            dayImg.setVisibility(VISIBLE);
            nightImg.startAnimation(dayNightRotateAnim);
            dayImg.startAnimation(dayNightInAnim);
            readPresenter.switchDayNight(true, true);

            ReadSettings theme = ReadSettings.getInstance();
            // The flag is cleared before the toast is shown, so the tip appears only on the first
            // switch to night mode.
            if(theme.isNightTipEnabled()){
                theme.setNightTipEnabled(false);
                ToastUtil.showWithGravity("\u5c0f\u63d0\u793a\uff1a\u4e2a\u4eba\u4e2d\u5fc3\u4e5f\u6709\u591c\u95f4\u6a21\u5f0f\u5f00\u5173\u54df", Gravity.CENTER);
            }
            break;
        case R.id.read_menu_bottom_day: // switch to day mode
            dayMode = true;
            dayImg.setVisibility(GONE);
            nightImg.setVisibility(VISIBLE);
            dayImg.startAnimation(dayNightRotateAnim);
            nightImg.startAnimation(dayNightInAnim);
            readPresenter.switchDayNight(false, true);
            break;
        case R.id.read_menu_top_download_img://Download
            if (!isLocalBook()) {
                readPresenter.openDownload();
            } else {
                ToastUtil.showWithGravity("\u672c\u5730\u4e66\u7c4d\u4e0d\u652f\u6301\u6b64\u529f\u80fd", Gravity.CENTER);
            }
            Logger.trace(logger, "-----------download-------------------------");
            AnalyticsTracker.trackEventInContext(context,"read_download");
            break;
        case R.id.read_menu_top_bookmark_img://Bookmarks
            // Bookmark, back and directory are forwarded to the presenter for network and local
            // books alike.
            readPresenter.addBookmark();
            AnalyticsTracker.trackEventInContext(context,"read_bookmark");
            break;
        case R.id.read_menu_top_back_img://Return
            readPresenter.goBack();
            break;
        case R.id.read_menu_top_more_img://More
            showMorePopup();
            // The first tap on more clears the guide dot for good by saving the flag.
            if (hintDotLayout.getVisibility() == View.VISIBLE) {
                ReadSettings2.getInstance().setMenuGuideFirstShow(false);
                hintDotLayout.setVisibility(View.GONE);
            }
            break;
        case R.id.read_menu_top_voice_img://Voice reading
            // Voice reading is not started while the presenter is loading, but the click is
            // tracked either way.
            if (!readPresenter.isLoading()) {
                readPresenter.startVoice();
            }
            AnalyticsTracker.trackEventInContext(context,"read_voice");
            break;

        case R.id.read_menu_bottom_setting://settings
            // Ignore repeated clicks within 600 ms
            long currentTime = System.currentTimeMillis();
            // Clicks less than 600 ms after the last accepted one are ignored. With clicks at
            // 1000, 1500 and 1700 ms, the one at 1500 is dropped (500 ms) and the one at 1700 is
            // accepted (700 ms).
            if (currentTime - lastClickTime > 600) {
                lastClickTime = currentTime;
                readPresenter.toggleMenu();
                // The menu is toggled first, and the setting panel opens when msgJumpChapter
                // arrives animDuration milliseconds later.
                sendDelayedMessage(msgJumpChapter, animDuration);
            }

            // The setting guide is cleared even for a click that the time check ignored.
            if (settingGuideTxt.getVisibility() == View.VISIBLE) {
                settingGuideTxt.setVisibility(View.GONE);
                ReadSettings2.getInstance().setMenuBottomGuideFirstShow(false);
            }
            break;
        case R.id.read_menu_top_paragraph_comment_switch_img:
            if (!isLocalBook()) {

                // Flips the stored setting first, then updates the switch and refreshes the
                // presenter from that new value so all three agree.
                ReadSettings2.getInstance().setParagraphCommentOn(!ReadSettings2.getInstance().isParagraphCommentOn());
                paragraphCommentImg.setSelected(ReadSettings2.getInstance().isParagraphCommentOn());
                paragraphCommentImg.setImageResource(ReadSettings2.getInstance().isParagraphCommentOn() ? R.drawable.read_paragraph_comment_on : R.drawable.read_paragraph_comment_off);

                readPresenter.refreshParagraphComment();

                ToastUtil.show(ReadSettings2.getInstance().isParagraphCommentOn() ? "\u6bb5\u8bc4\u5df2\u5f00\u542f" : "\u6bb5\u8bc4\u5df2\u9690\u85cf");

            } else {
                ToastUtil.showWithGravity("\u672c\u5730\u4e66\u7c4d\u4e0d\u652f\u6301\u6b64\u529f\u80fd", Gravity.CENTER);
            }
            Logger.trace(logger, "-----------download-------------------------");
            AnalyticsTracker.trackEventInContext(context,"read_paragraph_comment");
            break;

        case R.id.read_menu_top_red_packet_img://Red packet entry
            // Uses Url and Title from the last msgRedPacket. Before any has arrived,
            // checkAuthorRdEnvlepsis is null and a toast is shown instead.
            if (checkAuthorRdEnvlepsis != null) {
                Intent i = new Intent();
                i.setClass(context, WebEmptyContainerActivity.class);
                i.putExtra("web_activity_url", checkAuthorRdEnvlepsis.Url);
                i.putExtra("use_txt_close", false);
                i.putExtra("web_title", checkAuthorRdEnvlepsis.Title);
                i.putExtra("web_is_set_title", false);
                context.startActivity(i);
                ActivityHelper.applyEnterAnimation((Activity)context);
            } else {
                ToastUtil.showMessage("\u8bf7\u9000\u51fa\u91cd\u65b0\u8fdb\u5165\u540e\u518d\u8bd5");
            }
            break;
        case R.id.read_menu_top_exchange_img://Exchange entry
            // Opens checkUrl from the same red packet info. The web container sets its own title
            // here, while the red packet page gets the Title field.
            if (checkAuthorRdEnvlepsis != null) {
                Intent i = new Intent();
                i.setClass(context, WebEmptyContainerActivity.class);
                i.putExtra("web_activity_url", checkAuthorRdEnvlepsis.checkUrl);
                i.putExtra("use_txt_close", false);
                i.putExtra("web_is_set_title", true);
                context.startActivity(i);
                ActivityHelper.applyEnterAnimation((Activity)context);
            } else {
                ToastUtil.showMessage("\u8bf7\u9000\u51fa\u91cd\u65b0\u8fdb\u5165\u540e\u518d\u8bd5");
            }
            break;
        }
    }

    /**
     * Starts at 0, so the first setting click always passes the 600 ms check.
     */
    private long lastClickTime = 0;

    private void initProgressViews(){
        // Looks up the progress views and attaches the listeners for the seek bar, the previous
        // and next chapter buttons and the back button.
        progressTipPercentTxt = (TextView) findViewById(R.id.read_menu_bottom_progress_tip_percent);
        chapterNameTxt = (TextView) findViewById(R.id.read_menu_bottom_progress_tip_chaptername);
        progressSeekBar = (SeekBar) findViewById(R.id.read_menu_bottom_adjust_chapter_seekbar);
        progressTipLayout = (LinearLayout) findViewById(R.id.read_menu_bottom_progress_tip_layout);
        progressBackImg  =  findViewById(R.id.read_menu_bottom_progress_back_img);

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // isSeeking marks one change made by code. Such a change clears the flag instead of
            // showing the tip, and any other change shows the tip if it is hidden.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Show the tip unless the progress was set by code
                if(!isSeeking && progressTipLayout.getVisibility() != View.VISIBLE ){

                    // Loaded here as well because the seek bar can change before setMenuVisibility
                    // has loaded the fade animations.
                    if(fadeInAnim == null){
                        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.read_menu_fade_in);
                    }
                    progressTipLayout.setVisibility(View.VISIBLE);
                    progressTipLayout.startAnimation(fadeInAnim);
					// The tip names the presenter's current chapter, so a non-null BookInfo and
					// current chapter are required.
					chapterNameTxt.setText(readPresenter.getBookInfo().getCurrentChapter().getChapterName());
                } else{
                    isSeeking = false;
                }

                // The percent text follows every change, whether it comes from code or from the
                // user.
                progressTipPercentTxt.setText(percentFormat.format(progress) +"%");

                // Only the user's own drags reveal the back button, which returns to
                // currentProgress.
                if(fromUser){
                    progressBackImg.setEnabled(true);
                    progressBackImg.setVisibility(VISIBLE);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The drop position becomes a fraction for the presenter, which returns the
                // position it actually reached. Dropping at 37 sends 0.37f, and a return of 0.365
                // moves the bar to 36.
                if (readPresenter != null) {
                    float p;
                    p = readPresenter.seekToProgress(seekBar.getProgress() * 0.01f);
                    int progress = (int) (p * 100);
                    progressSeekBar.setProgress(progress);
                }
            }
        });

        findViewById(R.id.read_menu_bottom_pre_chap).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Ignore while the chapter is not ready
                if (readPresenter.isLoading()) {
                    // Chapter buttons do nothing while the presenter is loading.
                    return;
                    //Previous chapter
                } else {
                    // A new chapter starts at 0, so the back button is hidden and disabled because
                    // there is no earlier position in this chapter to return to.
                    currentProgress = 0;
                    readPresenter.previousChapter();
                    progressBackImg.setEnabled(false);
                    progressBackImg.setVisibility(GONE);
                    // The tip is made visible without the fade, and isSeeking is not set, so the
                    // progress change below updates its percent text.
                    if(progressTipLayout!=null && progressTipLayout.getVisibility()==GONE){
                        progressTipLayout.setVisibility(View.VISIBLE);

                    }
                    progressSeekBar.setProgress(currentProgress);
                    chapterNameTxt.setText(readPresenter.getBookInfo().getCurrentChapter().getChapterName());
                }
            }
        });

        findViewById(R.id.read_menu_bottom_next_chap).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Ignore while the chapter is not ready
                if (readPresenter.isLoading()) {
                    return;
                } else {
                    // Same steps as the previous chapter button, except that the presenter moves
                    // forward.
                    currentProgress = 0;
                    readPresenter.nextChapter();
                    progressBackImg.setEnabled(false);
                    progressBackImg.setVisibility(GONE);

                    if(progressTipLayout!=null && progressTipLayout.getVisibility()==GONE){
                        progressTipLayout.setVisibility(View.VISIBLE);

                    }
                    progressSeekBar.setProgress(currentProgress);
					chapterNameTxt.setText(readPresenter.getBookInfo().getCurrentChapter().getChapterName());
                }
            }
        });

        progressBackImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentProgress is only ever set to 0 or to a non-negative clamped progress.
                // This seeks the presenter back to it and restores both the percent text and the
                // bar.
                if(currentProgress >= 0 ){
                    readPresenter.seekToProgress(currentProgress * 0.01f);
                    progressTipPercentTxt.setText(percentFormat.format(currentProgress) +"%");
                    progressSeekBar.setProgress(currentProgress);
                }

            }
        });

    }
    // Shows the swipe gesture guide once for books that request it
    private void showGestureGuide() {
        // Shows the swipe guide only when the book asks for it and the first-show setting is still
        // on. Both flags are cleared before the guide appears, so it is shown once.
        BookInfo bookInfo = readPresenter.getBookInfo();
        if (bookInfo == null) {
            return;
        }
        if (bookInfo.isGestureGuidePending()) {
            ReadSettings2 readSettings2 = ReadSettings2.getInstance();
            if(readSettings2.isSimplifyDetailFirstShow()) {
                readSettings2.setSimplifyDetailFirstShow(false);
                bookInfo.setGestureGuidePending(false);
                findViewById(R.id.simplify_detail_gesture_guide).setVisibility(View.VISIBLE);
                ImageView arrow = (ImageView) findViewById(R.id.simplify_detail_gesture_guide_img);
                TextView text = (TextView) findViewById(R.id.simplify_detail_gesture_guide_tv);
                // Up-down page mode gets the upward arrow and its text. Every other page mode gets
                // the leftward arrow.
                if ((PageMode.MODE_UPDOWN == PageMode.fromValue(ReadSettings2.getInstance().getPageMode()))) {
                    arrow.setImageResource(R.drawable.arrow_up);
                    text.setText("\u4e0a\u6ed1\u5f00\u59cb\u9605\u8bfb");
                } else {
                    arrow.setImageResource(R.drawable.arrow_left);
                    text.setText("\u5de6\u6ed1\u5f00\u59cb\u9605\u8bfb");
                }
            }
        }
    }

    /**
     * {@link ReadMenuView#msgShow} initialises the seek bar
     * {@link ReadMenuView#msgRedPacket} delivers the author red packet info
     * {@link ReadMenuView#msgHide} hides the menu
     * {@link ReadMenuView#msgJumpChapter} is sent after the setting button was clicked
     */

    private void sendObjectMessage(int msgWhat, Object object) {
        // Nothing is sent when the global handler is null, so the red packet result is then
        // dropped.
        if (AppGlobals.getHandler() != null) {
            Message message = AppGlobals.getHandler().obtainMessage();
            message.what = msgWhat;
            message.obj = object;
            // arg2 is set to 66 on every message this class posts.
            message.arg2 = 66; // tag value expected by the handler
            AppGlobals.getHandler().sendMessage(message);
        }
    }

    /**
     * The parameter is the delay in milliseconds. It shadows the field of the same name, and
     * msgShow passes 200 while msgJumpChapter passes the field.
     */
    private void sendDelayedMessage(int msgWhat, long animDuration) {
        if (AppGlobals.getHandler() != null) {
            Message message = AppGlobals.getHandler().obtainMessage();
            message.what = msgWhat;
            message.arg2 = 66; // tag value expected by the handler
            AppGlobals.getHandler().sendMessageDelayed(message, animDuration);
        }
    }
    // Shows the whole-book price or the right-top entry for the current book
    private void updateWholeBookPrice(){
        // Decides whether the top-right entry is shown and what a tap on it does. The outcome
        // depends on whether the price is loaded, the charge type, the purchase state, the
        // whole-sale state and the whole price.
        try {
            BookInfo info = readPresenter.getBookInfo();
            // Nothing is shown until BookInfo exists and its price has loaded.
            if (!(info != null && info.isPriceLoaded())) return;
            // Charge type 0 with an empty or "0" whole price shows nothing.
            if(info.getChargeType()==0){
                if(TextUtils.isEmpty(info.getWholePrice())||"0".equals(info.getWholePrice()))
                    return;
            }
            // Purchase state 1 together with whole-sale state 1 shows nothing.
            if(info.getPurchaseState()==1&&info.getWholeSaleState()==1)
                return;
            // With no whole price, or a non-zero whole-sale state, the entry appears only for
            // charge type 1 with purchase state 0. Tapping it subscribes in batch from the current
            // chapter, and the method always returns here.
            if(TextUtils.isEmpty(info.getWholePrice())||"0".equals(info.getWholePrice())
                    ||info.getWholeSaleState()!=0) {
                if (info.getChargeType() == 1 && info.getPurchaseState() == 0) {
                    LinearLayout rightTopLateout = (LinearLayout) findViewById(R.id.right_top_view);
                    rightTopLateout.setVisibility(VISIBLE);
                    rightTopLateout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Forwards the tap to the listener of whichever reading view is
                            // active. Any other view type ignores it.
                            if (readPresenter.getReadView() instanceof ReadView) {
                                ((ReadView) readPresenter.getReadView()).getOnReadViewEventListener().subscribeBatch(readPresenter.getBookId(), readPresenter.getChapterIndex());
                            } else if (readPresenter.getReadView() instanceof UpDownView) {
                                ((UpDownView) readPresenter.getReadView()).getExpandableListView().getOnReadViewEventListener().subscribeBatch(readPresenter.getBookId(), readPresenter.getChapterIndex());
                            }
                        }
                    });
                }
                return;
            }
            // Reached only with a non-empty, non-"0" price and whole-sale state 0. The entry then
            // shows a red tinted background and the price text, with no tag image.
            LinearLayout rightTopLateout = (LinearLayout) findViewById(R.id.right_top_view);
            rightTopLateout.setVisibility(VISIBLE);
            // The half-round drawable is tinted with a fixed red before being used as the
            // background.
            rightTopLateout.setBackground(NetworkUtil.tintDrawable(AppGlobals.getContext().getResources().getDrawable(R.drawable.round_half_left),0xFFFF6C6C));
            ImageView imgTag = (ImageView) findViewById(R.id.right_top_img);
            TextView tvInfo = (TextView)findViewById(R.id.right_top_tv);
            imgTag.setVisibility(GONE);
            // Price is given in cents
            long wholePrice = Long.parseLong(info.getWholePrice());
            // The price is in cents. 1200 prints as 12 through integer division, and 1250 prints
            // as 12.5 through double division. A price that is not a number makes parseLong throw,
            // which the outer catch prints.
            if (wholePrice % 100 == 0) {
                tvInfo.setText("\u5168\u672c\u7279\u4ef7"+(wholePrice / 100)+"\u5143");
            } else {
                tvInfo.setText("\u5168\u672c\u7279\u4ef7"+((double)wholePrice /100)+"\u5143");
            }
            // Tapping the price entry subscribes the whole book from the current chapter through
            // the active reading view's listener.
            try {
                rightTopLateout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (readPresenter.getReadView() instanceof ReadView) {
                            ((ReadView) readPresenter.getReadView()).getOnReadViewEventListener().subscribeWholeBook(readPresenter.getBookId(), readPresenter.getChapterIndex());
                        } else if (readPresenter.getReadView() instanceof UpDownView) {
                            ((UpDownView) readPresenter.getReadView()).getExpandableListView().getOnReadViewEventListener().subscribeWholeBook(readPresenter.getBookId(), readPresenter.getChapterIndex());
                        }
                    }
                });
            } catch (Throwable t) {t.printStackTrace();
            }
        } catch (Throwable e) {
            // Any failure in the decision, including a missing view or an unreadable price, is
            // printed and swallowed, leaving the entry as it was.
            e.printStackTrace();
        }

    }
}
