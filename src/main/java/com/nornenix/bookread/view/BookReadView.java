/*
 * Turns the reading screen's events (touches, taps, menu requests, purchases, comments, copy and
 * share actions, voice playback) into calls on the held reader, the menu host, or new activities
 * and dialogs started from the context. The context is cast to Activity throughout, and to
 * ReadActivity for toasts and voice. Reader-specific page and selection work is done only when the
 * reader is not a ReadPagePresenter; then it is cast to ReadPresenter. setMenuView and setReader
 * must run before events arrive, since most handlers dereference those fields without a null
 * check. The loading dialog and open comment dialog are shared with the callback objects, which
 * reach private state through the static accessors near the end.
 */
package com.nornenix.bookread.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.nornenix.R;
import com.nornenix.animation.AnimationHelper;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.ColorPalette;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.ChapterEndInfo;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.ReaderToast;
import com.nornenix.bookread.ReadBookData;
import com.nornenix.bookread.ReadPresenter;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.paragraphcomment.CommentCallback;
import com.nornenix.bookread.paragraphcomment.ChapterCommentActivity;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentDialog;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentRoundActivity;
import com.nornenix.bookread.paragraphcomment.RoleRepository;
import com.nornenix.bookread.paragraphcomment.tools.BaseToolItem;
import com.nornenix.bookread.view.menu.ReadMenuActions;
import com.nornenix.bookread.view.menu.ReadMenuHost;
import com.nornenix.bookread.view.toolbar.BaikeDialog;
import com.nornenix.bookread.view.updown.ReadPagePresenter;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.login.LoginHelper;
import com.nornenix.online.OnlineFeeDialog;
import com.nornenix.online.OnlineFeeDialog2;
import com.nornenix.online.XXSYCheerActivity;
import com.nornenix.online.XXSYHdongActivity;
import com.nornenix.UserSession;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.thirdplatform.ShareDialog2;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.view.ExplainDialog;
import com.nornenix.view.LoadingDialog;

import java.util.List;

/**
 * Handed out as `this` to each network and dialog callback, so those callbacks can later toast,
 * dismiss the loading dialog or reach the reader through the static accessors.
 */
public class BookReadView implements ReadViewEventListener {

    /**
     * Shared log configuration: the tag is the simple class name and the level is debug, used by
     * every Logger call in this class.
     */
    protected static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
        @Override
        public String tag() {
            return BookReadView.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }
    };
    /**
     * Cast to Activity for starting screens and dialogs, and to ReadActivity in runReadCommand and
     * the voice methods.
     */
    private Context context;
    /**
     * Created lazily by showLoading and reused afterwards. While it shows, sendChapterComment
     * refuses to send again. Callbacks close it through dismissLoadingDialog.
     */
    LoadingDialog loadingDialog = null;
    /**
     * The paragraph comment dialog currently open, or null. It is set in showParagraphComment and
     * cleared when that dialog reports it has closed.
     */
    private ParagraphCommentDialog commentPage;

    public BookReadView(Context context) {
        this.context = context;

    }

    /**
     * Set through setMenuView; every menu-related handler dereferences it directly.
     */
    private ReadMenuHost menuView;
    /**
     * Set through setReader; its runtime type decides, through isSpecialReader, whether
     * ReadPresenter-only steps run.
     */
    private ReadBookData reader;
    /**
     * Time in milliseconds of the last accepted welfare click, used as the debounce base in
     * onWelfareClick.
     */
    private long lastClickTime = 0;

    /**
     * Reads the boolean extra from the intent that launched the activity, and falls back to true
     * when the extra is absent.
     */
    public boolean isCloudSyncOn() {
        return ((Activity) context).getIntent().getBooleanExtra(ColorPalette.SYNC_PROGRESS_KEY, true);
    }

    @Override
    public void resetMenuView() {
        menuView.onHideMenu();
    }

    @Override
    public void onTouchSlide(float x1, float y1, float x2, float y2) {
        // Selection updates are ReadPresenter work, so nothing happens for a ReadPagePresenter
        // reader.
        if (isSpecialReader())
            return;

        // Orders the two points so the upper one goes first, then shifts each y from view to
        // content coordinates. Example: with getPaddingTop() 40 and paddingTop() 10, a touch at y=300
        // becomes 250.
        if (y1 < y2) {
            ((ReadPresenter) reader).updateSelection(x1, y1 - ReadSettings2.getInstance().getPaddingTop() - ReadSettings2.getInstance().paddingTop(),
                    x2, y2 - ReadSettings2.getInstance().getPaddingTop() - ReadSettings2.getInstance().paddingTop());
        } else {
            ((ReadPresenter) reader).updateSelection(x2, y2 - ReadSettings2.getInstance().getPaddingTop() - ReadSettings2.getInstance().paddingTop(),
                    x1, y1 - ReadSettings2.getInstance().getPaddingTop() - ReadSettings2.getInstance().paddingTop());
        }
    }

    @Override
    public void openParagraphComment(Entity.Paragraph paragraph) {
        // A null paragraph is ignored and no screen opens.
        if (paragraph == null) return;
        // Only a ReadPresenter reader fills in the paragraph text. Otherwise the paragraph keeps
        // whatever content the caller set.
        if (!isSpecialReader()) {
            ((ReadPresenter) reader).fillParagraphContent(paragraph);
        }
        // Book and chapter ids are always overwritten from the reader's current state, whatever
        // the caller put there.
        paragraph.BookID = reader.getBookId();
        paragraph.ChapterID = reader.getCurrentChapter().getChapterId();
        ParagraphCommentRoundActivity.start((Activity) context, paragraph);

    }

    @Override
    public void showReadEndActivity() {
        // Without end-of-book config nothing opens.
        final ChapterEndInfo config = reader.getConfig();
        if (null == config) {
            return;
        }
        // Both description and title must be non-empty; otherwise the method returns silently with
        // no tracking event.
        if (null != config.description && config.description.length() > 0 && null != config.title && config.title.length() > 0) {
            AnalyticsTracker.trackEventInContext(context, "read_end_yuepiao");
            Intent intent;

            // Mode 0 opens XXSYCheerActivity with the title extended by query parameters. For a
            // title "T" and book id 123 the URL becomes "T?bookid=123&stat_page=6_gift_p501". Any
            // other mode passes the title unchanged as the URL: to XXSYHdongActivity when step is
            // 0, otherwise to a web container titled with coverUrl.
            if (config.mode == 0) {
                intent = new Intent(context, XXSYCheerActivity.class);
                intent.putExtra("web_activity_url", config.title + "?bookid=" + reader.getBookId() + "&stat_page=6_gift_p501");
                intent.putExtra("bookName", config.coverUrl);
            } else {
                if (config.step == 0) {
                    intent = new Intent(context, XXSYHdongActivity.class);
                    intent.putExtra("page_english_name", "url");
                } else {
                    intent = new Intent(context, WebEmptyContainerActivity.class);
                    intent.putExtra("use_txt_close", false);
                    intent.putExtra("web_title", config.coverUrl);
                    intent.putExtra("web_is_set_title", true);
                }
                intent.putExtra("web_activity_url", config.title);
            }

            // The transition is applied after startActivity so the new screen slides in from the
            // right.
            context.startActivity(intent);
            AnimationHelper.enterFromRight((Activity) context);
        }
    }

    @Override
    public void runReadCommand(String paramString) {
        // Any Throwable, for instance from a context that is not a ReadActivity, is printed and
        // swallowed, so a failed toast never reaches the caller.
        try {
            ((ReadActivity) context).showToast(paramString);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showMenu() {
        menuView.onShowMenu();
    }

    @Override
    public void hideMenu() {
        menuView.onHideMenu();

    }

    @Override
    public void scrollToPrevPage(int paramInt,boolean up) {
        // Passes the index and flag unchanged to scrollPage. scrollToNextPage makes the identical
        // call.
        Logger.d(LOG_CONFIG,"--------scrollTurnPrevPage--------");
        if (isSpecialReader()){
            return;
        }
        ((ReadPresenter) reader).scrollPage(paramInt,up);
    }

    @Override
    public void onViewClick(TouchArea area) {
        // MENU toggles the menu with false. The page areas turn pages only for a ReadPresenter
        // reader, and any other area is ignored.
        if (area.equals(TouchArea.MENU)) {
            Logger.d(LOG_CONFIG,"---onViewClick---menu--");
            menuView.onMenuToggle(false);
        } else if (area.equals(TouchArea.NEXT_PAGE)) {
            if (!isSpecialReader())
                ((ReadPresenter) reader).goNextPage();
        } else if (area.equals(TouchArea.PREV_PAGE)) {
            if (!isSpecialReader())
                ((ReadPresenter) reader).goPrevPage();
        }
    }

    @Override
    public void updateMenu() {
        menuView.updateMenuTopBar();
    }

    @Override
    public void openRecharge(int viewTag,int currentChapterPos) {
        try {
            // The callback receives this view, the dialog, the chapter position and the view tag
            // so it can act once recharge completes. Failures while building or showing the dialog
            // are printed and swallowed.
            OnlineFeeDialog2 dialog = new OnlineFeeDialog2(AppConstants.RECHARGE_URL, "充值中心");
            dialog.setRechargeListener3(new RechargeCallback(this,dialog,currentChapterPos,viewTag));
            dialog.show((Activity) context);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void updateProgress(int i, int max) {
        // Only refreshes the menu's bottom views; the two arguments are not read here.
        menuView.refreshBottomViews();
    }

    @Override
    public void onWholeBookClick(String bookId,int chapterPos) {
        subscribeWholeBook(bookId,chapterPos);
    }

    @Override
    public void onPayButtonClick(String bookId,String chapterId, int viewTag,int subscribeType) {
        Logger.d(LOG_CONFIG,"---onPayButtonClick---");
        // Stops before showing progress when there is no context or the activity is closing.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        // Progress is shown before the request. SubscribeResultCallback gets the view tag, and the
        // subscribe type is sent as its decimal string.
        menuView.showProgress();
        WebWrapper.subscribe(
                new WebWrapper.SubscribeReq(
                        UserSession.getUserId(), bookId, chapterId, String.valueOf(subscribeType)),
                new SubscribeResultCallback(this,viewTag));
    }

    @Override
    public void openAuthorPage(String bookId,int currentChapterPos) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, WebEmptyContainerActivity.class);
            // The page URL is AUTHOR_PAGE_URL followed by the author id from the reader's book
            // info. Any exception, such as missing book info, is printed and swallowed.
            intent.putExtra("web_activity_url", AppConstants.AUTHOR_PAGE_URL + reader.getBookInfo().getAuthorId());
            intent.putExtra("use_txt_close", false);
            intent.putExtra("web_title", "作者主页");
            context.startActivity(intent);
            AnimationHelper.enterFromRight((Activity) context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isMenuVisible() {
        // Only View.VISIBLE counts as shown; INVISIBLE and GONE both return false.
        return menuView.getMenuVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isMenuPanelOpen() {
        return menuView.getMenuVisibility() == View.VISIBLE;
    }

    public void setMenuView(ReadMenuHost view) {
        this.menuView = view;
    }

    public void setReader(ReadBookData reader) {
        this.reader = reader;
    }

    @Override
    public void goPrevPage() {
        if (!isSpecialReader())
            ((ReadPresenter) reader).goPrevPage();
    }

    @Override
    public int getMenuStatus() {
        return menuView.getMenuState();
    }

    @Override
    public void onRetryClick(int paramInt) {
        // When offline the user gets a toast and no reload is attempted.
        if (!DisplayUtil.isNetworkAvailable()) {
            runReadCommand("请先检查网络");
            return;
        }
        Logger.i(LOG_CONFIG, "onRetryButtonClick----------------------------------->");
        // Sets the requested chapter index and marks the reader as loading, then asks the
        // presenter to reload its current chapter.
        reader.setChapterIndex(paramInt);
        reader.setLoadingState(true);
        ((ReadPresenter) reader).reloadCurrentChapter();
    }

    @Override
    public void subscribeBatch(String bookId,int currentPageChapterPos) {
        try {
            // The dialog URL is BATCH_SUBSCRIBE_URL plus the book id. Separate download and
            // recharge callbacks both get the chapter position; failures are printed and
            // swallowed.
            OnlineFeeDialog dialog = new OnlineFeeDialog(AppConstants.BATCH_SUBSCRIBE_URL + bookId, "批量订阅", bookId);
            dialog.setDownloadCallback(new MonthlyPurchaseCallback(this,dialog, currentPageChapterPos));
            dialog.setRechargeCallback(new RechargeSuccessCallback(this,dialog,currentPageChapterPos));
            dialog.showDialog((Activity) context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showMonthlyExplain(String bookId, int currentPageChapterPos) {
        // The explanation body is an HTML string resource rendered with Html.fromHtml.
        ExplainDialog.showExplain((Activity)context,"什么是限时包月作品？",
                Html.fromHtml(context.getResources().getString(R.string.baoyue_explain)));

    }

    @Override
    public ReadMenuHost getMenu() {
        return menuView;
    }

    @Override
    public void scrollToNextPage(int oldIndex,boolean up) {
        Logger.d(LOG_CONFIG,"-------scrollTurnNextPage--------");
        if (isSpecialReader()){
            return;
        }
        ((ReadPresenter) reader).scrollPage(oldIndex,up);

    }

    /**
     * Does nothing here; the event is accepted and dropped.
     */
    @Override
    public void onChapterSwitch(int paramInt) {
    }


    /**
     * Drag events are accepted and ignored.
     */
    @Override
    public void onTouchDrag(float x1, float y1, float x2, float y2, int offsetX) {
    }


    @Override
    public void onCopyModeClicked(int mode, float x1, float y1, float x2, float y2) {
        Logger.d(LOG_CONFIG,"==>onCopyModeClicked()");
        // Read once before the switch. Cases 0, 2, 3 and 4 use this text; case 1 builds its own
        // from the current paragraph.
        String copyContent = ((ReadPresenter) reader).getSelectedText();
        switch (mode){
            case 1: // open the paragraph comment page
                // A logged-out user is sent to login and no comment page opens.
                if (!UserSession.isLogin()) {
                    showLogin(0);
                    return;
                }
                Entity.Paragraph para = new Entity.Paragraph();
                // The paragraph text, id pair and index all come from the reader's current
                // paragraph, and launchPageType 1 marks this entry point.
                para.content = ((ReadPresenter) reader).getSentenceText(((ReadPresenter) reader).getParagraphIndex());
                para.BookID = reader.getBookId();
                para.ChapterID = reader.getCurrentChapter().getChapterId();
                para.index = ((ReadPresenter) reader).getParagraphIndex();
                para.launchPageType = 1;
                ParagraphCommentRoundActivity.start((Activity) context, para);
                break;
            case 0: // write a comment on the paragraph
                if (!UserSession.isLogin()) {
                    showLogin(0);
                    return;
                }
                // When the tip has been skipped the comment dialog opens at once; otherwise
                // CommentTipDialog is shown first.
                boolean isDirect = ReadSettings2.getInstance().isTipSkipped();
                if (isDirect) {
                    showParagraphComment(copyContent);
                } else {
                    new CommentTipDialog(this,context, copyContent).show();
                }

                break;
            case 2: // share
                // Sharing needs a reader with a book id; otherwise a failure toast is shown.
                if (reader != null && reader.getBookId() != null) {
                    new ShareDialog2((Activity)context, reader.getBookId(), reader.getBookInfo().getBookName(), copyContent,0);
                } else {
                    runReadCommand("分享失败");
                }

                break;
            case 3: // copy to clipboard
                Logger.i(LOG_CONFIG,"复制传入的坐标   mDownX："+ x1+",mDownY"+ y1+",mRightDownX"+ x2+",mRightDownY"+ y2);
                // Empty or null selected text only produces a toast and copies nothing.
                if (TextUtils.isEmpty(copyContent)) {
                    runReadCommand("复制内容不能为空");
                    return;
                }
                // Below Honeycomb the older text ClipboardManager takes the text directly. From
                // Honeycomb on, copyToClipboard wraps it in ClipData.
                if (DisplayUtil.getSdkVersion() < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) (context.getSystemService(Context.CLIPBOARD_SERVICE));
                    cmb.setText(copyContent);
                } else {
                    copyToClipboard(context.getSystemService(Context.CLIPBOARD_SERVICE), copyContent);
                }
                runReadCommand("复制完成");
                break;
            case 4: // look up in the encyclopedia
                // Opens BaikeDialog on the selected text.
                new BaikeDialog().show((Activity) context,copyContent);
                break;
            // Any mode outside 0 to 4 is only logged.
            default:
                Logger.d(LOG_CONFIG,"default CopyModeClicked.");
                break;
        }
    }

    @Override
    public void onCopyAction(int mode) {
        // Passes zero coordinates; in onCopyModeClicked the coordinates are only written to the
        // copy log.
        onCopyModeClicked(mode,0,0,0,0);
    }

    @Override
    public void onReadStart() {
    }

    @Override
    public void dismissMenu() {
        menuView.onHideMenu();
    }
    @Override
    public void setNightMode(boolean nightMode) {
        // The setting is saved before the menu is told the theme changed, so the menu sees the new
        // value when it redraws.
        ReadSettings2.getInstance().setNightMode(nightMode);
        menuView.onThemeChanged();
    }

    @Override
    public void onWelfareClick() {
        // Clicks within one second are dropped. With the last accepted click at 10000 ms, a click
        // at 10800 gives 800 and is ignored, while one at 11001 gives 1001, is accepted and
        // becomes the new base.
        long time = java.util.Calendar.getInstance().getTimeInMillis();
        if(time - lastClickTime > 1000) {
            lastClickTime = time;
            // Sets the application-wide welfare flag before going to login.
            ReadApplicationLike.clickNewWelfare = true;
            showLogin(101);
        }
    }

    @Override
    public void buyMonthly(String bookId,int currentPageChapterPos) {
        try {
            // Uses MONTHLY_URL with both boolean options on, and reports the purchase through
            // PurchaseCallback with the chapter position.
            OnlineFeeDialog2 dialog = new OnlineFeeDialog2(AppConstants.MONTHLY_URL, "包月", true, true);
            dialog.setPurchaseListener(new PurchaseCallback(this,dialog, currentPageChapterPos));
            dialog.show((Activity) context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addToBookcase(String bookId,final int viewTag) {
        // Adding to the bookcase needs a login; otherwise login is shown and nothing is sent.
        if (!UserSession.isLogin()) {
            showLogin(0);
            return;
        }
        // The loading dialog shows until BookcaseSetCallback, which receives the book id, handles
        // the reply.
        showLoading("正在收藏...");
        WebWrapper.setBookcase(
                new WebWrapper.SetBookcaseReq(
                        "0", UserSession.getUserId(), bookId, 6),
                new BookcaseSetCallback(this,bookId));
    }

    @Override
    public boolean isAutoTurning() {
        return menuView.isAutoScrolling();
    }

    @Override
    public void showAutoReadPanel(ReadMenuActions view) {
        view.showAutoReadPanel();
    }

    @Override
    public void toggleAutoBuy() {
        // Flips AutoBuy between 1 and 0: 1 becomes 0, and any other value, such as 0 or 2, becomes
        // 1. The page is refreshed even when there is no user info.
        Entity.UserInfo userInfo = reader.getCurrentChapter().getUserInfo();
        if (userInfo != null) {
            userInfo.AutoBuy = userInfo.AutoBuy == 1 ? 0 : 1;
        }
        ((ReadPresenter) reader).refreshCurrentPage(true,false);
    }

    @Override
    public void showVoiceReadPanel(ReadMenuActions menuView) {
        menuView.showVoiceReadPanel();
    }

    @Override
    public void showAuthorIntro(String bookID) {
        // The intro text comes from the reader's book info.
        BookIntroductionDialog.show((Activity)context, "作品简介",  reader.getBookInfo().getIntro());

    }

    @Override
    public void onTouchUp(float x1, float y1, float x2, float y2) {
        // Uses the same ordering and padding shift as onTouchSlide, but selects a sentence instead
        // of updating the selection.
        if (isSpecialReader())
            return;

        if (y1 < y2) {
            ((ReadPresenter) reader).selectSentence(x1, y1 - ReadSettings2.getInstance().getPaddingTop() - ReadSettings2.getInstance().paddingTop(),
                    x2, y2 - ReadSettings2.getInstance().getPaddingTop() - ReadSettings2.getInstance().paddingTop());
        }else {
            ((ReadPresenter) reader).selectSentence(x2, y2 - ReadSettings2.getInstance().getPaddingTop() - ReadSettings2.getInstance().paddingTop(),
                    x1,  y1 - ReadSettings2.getInstance().getPaddingTop() - ReadSettings2.getInstance().paddingTop());
        }
    }

    @Override
    public void cancelPageTurn(PageTurnCancelType type) {
        // Only a ReadPresenter reader records the cancel type.
        if (!isSpecialReader())
        ((ReadPresenter) reader).setCancelType(type);
    }

    @Override
    public void goNextPage() {
        if (!isSpecialReader())
        ((ReadPresenter) reader).goNextPage();
    }

    @Override
    public void openChapterComment() {
        // Opens the chapter comment screen for the reader's current book and chapter, including
        // the chapter name.
        ChapterCommentActivity.start((Activity) context,
                reader.getBookId(),
                reader.getCurrentChapter().getChapterId(),
                reader.getCurrentChapter().getChapterName());
    }

    @Override
    public void purchaseMonthly(int currentViewTag) {
        try {
            // Uses MONTHLY_PURCHASE_URL. PurchaseResultCallback gets the view tag, and failures
            // are printed and swallowed.
            OnlineFeeDialog2 dialog = new OnlineFeeDialog2(AppConstants.MONTHLY_PURCHASE_URL, "包月");
            dialog.setPurchaseListener(new PurchaseResultCallback(this,dialog, currentViewTag));
            dialog.show((Activity) context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the reader is a ReadPagePresenter; a null reader gives false, so the
     * ReadPresenter paths run.
     */
    private boolean isSpecialReader() {
        if (reader instanceof ReadPagePresenter)
            return true;
        else
            return false;
    }

    /**
     * NewApi is suppressed because the only caller reaches this on Honeycomb or later. Nothing is
     * set when the service is null.
     */
    @SuppressLint("NewApi")
    private void copyToClipboard(Object clipboardService, String content) {
        ClipData clipData;
        clipData = ClipData.newPlainText("xxsy_read", content);
        final ClipboardManager cm = (ClipboardManager) clipboardService;
        if (cm != null && clipData != null) {
            cm.setPrimaryClip(clipData);
        }
    }

    private void showToast(final String message) {

        // Posts to the UI thread so callers on any thread can use it. Nothing shows when the
        // context is null or the activity is finishing.
        if (context != null && !((Activity)context).isFinishing()){
            ((Activity)context).runOnUiThread(new Runnable(){
                public void run() {
                    ReaderToast.makeText(context, message, 0).show();
                }
            });

        }
    }
    private void showLoading(String message) {
        // One dialog is kept and reused; each call only changes the message it shows.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.show(message);
    }

    private boolean isDialogShowing() {
        // Reports true only for an existing dialog that is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return true;
        } else return false;
    }
    private void dismissDialog() {
        // Cancels only a showing dialog, so repeated calls do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    private void showParagraphComment(String copyContent) {
        // The dialog text is the current paragraph's sentence, not the passed selection.
        String sentenceText = ((ReadPresenter) reader).getSentenceText(((ReadPresenter) reader).getParagraphIndex());
        ParagraphCommentDialog.Builder builder = new ParagraphCommentDialog.Builder();
        builder.setBookId(reader.getBookId());
        if (!TextUtils.isEmpty(sentenceText)){
            if (sentenceText.startsWith("\u3000\u3000")) {
                builder.setContent(sentenceText);
            } else {
                builder.setContent("\u3000\u3000" + sentenceText);
            }
        }
        // Joins book id, chapter id and paragraph index as plain text. Book "12", chapter "34" and
        // index 5 give "12345".
        String roleKey = reader.getBookId() + reader.getCurrentChapter().getChapterId() + ((ReadPresenter) reader).getParagraphIndex();
        builder.setSource(new RoleRepository(roleKey));
        builder.setListener(new CommentCallback() {
            @Override
            public boolean submit(String content, boolean anonymous, List<BaseToolItem> list, long roleId) {
                // Passes the dialog held in the field when submit runs; onDialogClosed sets that field
                // to null.
                sendChapterComment(content, commentPage, anonymous?"1":"0",roleId);
                // Submission goes through sendChapterComment, and submit returns false after that
                // call.
                return false;
            }

            @Override
            public void onDialogClosed() {
                commentPage = null;
            }
        });
        // The field is assigned before show2, so a submit from the dialog finds it set.
        commentPage = builder.create((Activity) context);
        commentPage.show2();
    }

    private void showLogin(int loginState) {
        new LoginHelper(context);
    }

    private void sendChapterComment(String content, ParagraphCommentDialog commentPage, String anonymous, long roleId) {
        // While the loading dialog shows a send is pending, so this call is dropped.
        if (isDialogShowing()) return;

        showLoading("正在发表...");

        // The paragraph index is sent as its decimal string, and anonymous arrives as "1" or "0".
        WebWrapper.SendChapterCommentReq req = new WebWrapper.SendChapterCommentReq(
                UserSession.getUserId(),
                reader.getBookId(),
                reader.getCurrentChapter().getChapterId(),
                String.valueOf(((ReadPresenter) reader).getParagraphIndex()),
                content,
                anonymous, roleId);

        // The callback receives the comment dialog passed in, which may be null if it has already
        // closed.
        WebWrapper.sendChapterComment(req, new SendChapterCommentCallback(this,commentPage));
    }

    @Override
    public void subscribeWholeBook(String bookId,int currentPageChapterPos) {
        try {
            // The URL is WHOLE_BOOK_URL followed by the reader's book id. The chapter position
            // goes to SubscribePurchaseCallback.
            OnlineFeeDialog2 dialog = new OnlineFeeDialog2(AppConstants.WHOLE_BOOK_URL + reader.getBookId(), "全本订阅");
            dialog.setPurchaseListener(new SubscribePurchaseCallback(this,dialog, currentPageChapterPos));

            dialog.show((Activity) context);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public boolean isVolumeKeyTurnEnabled() {
        // Reads the volume-key page turn setting from the shared settings.
        return ReadSettings2.getInstance().isVolumeEnabled();
    }

    /**
     * Access for the callbacks and runnables this view hands out.
     */
    static ReadBookData getReader(BookReadView view) {
        return view.reader;
    }

    static Context getContext(BookReadView view) {
        return view.context;
    }

    static ReadMenuHost getMenuView(BookReadView view) {
        return view.menuView;
    }

    /**
     * Goes through showToast, so the UI-thread post and the finishing check apply.
     */
    static void showToastFor(BookReadView view, String message) {
        view.showToast(message);
    }

    /**
     * Goes through dismissDialog, which cancels the loading dialog only while it is showing.
     */
    static void dismissLoadingDialog(BookReadView view) {
        view.dismissDialog();
    }

    @Override
    public boolean isVoicePlaying() {
        // This method and the two that follow delegate to ReadActivity, so the context must be
        // one.
        return ((ReadActivity) context).isSpeaking();
    }

    @Override
    public void pauseVoice() {
        ((ReadActivity) context).pauseVoice();
    }

    @Override
    public void playVoiceFrom(int status, int sentenceIndex) {
        ((ReadActivity) context).onVoiceSpeakPage(status, sentenceIndex);
    }

    @Override
    public void setTouchMoving(boolean moving) {
    }

    /**
     * Static entry that opens the paragraph comment dialog for code outside this class.
     */
    static void showParagraphCommentFor(BookReadView view, String copyContent) {
        view.showParagraphComment(copyContent);
    }
}
