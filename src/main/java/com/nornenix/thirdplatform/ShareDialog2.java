/*
 * Shows an eight-cell grid of share targets for a book and shares the tapped one. Both
 * constructors build the grid items and the Umeng platform list, inflate the view and show the
 * dialog. A tap goes to ShareItemListener. If the book id is usable and there is no author text,
 * it requests book data from WebWrapper, and BookShareCallback later calls execute through the
 * static accessors. Otherwise it fills in the share link, title and image key itself. Positions
 * 0–4 share through Umeng, and later positions use the system share sheet. The host must pass
 * activity results to handleActivityResult.
 */
package com.nornenix.thirdplatform;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.base.DialogHelper;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.UserSession;
import com.nornenix.NetworkUtil;
import com.nornenix.Logger;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog2 extends DialogHelper {


    /**
     * Grid model for the adapter, filled once per dialog by initItems.
     */
    List<ShareItem> shareItems = new ArrayList<>();
    /**
     * Matched by index with labels. initItems reads eight entries from each array, so both must
     * keep at least eight.
     */
    int[] iconRes = new int[]{
            R.drawable.umeng_socialize_wxcircle,
            R.drawable.umeng_socialize_wechat,
            R.drawable.umeng_socialize_qq_on,
            R.drawable.umeng_socialize_qzone_on,
            R.drawable.umeng_socialize_sina_on,
            R.drawable.more,
            R.drawable.share_blank,
            R.drawable.share_blank
    };

    String[] labels = new String[] {
            "朋友圈",
            "微信好友",
            "QQ好友",
            "QQ空间",
            "新浪微博",
            "更多",
            "",
            ""
    };

    /**
     * Builds one ShareItem per grid cell from the icon and label at the same index. Cells 6 and 7
     * get a blank icon and an empty label.
     */
    private void initItems() {
        for (int i = 0; i < 8; i++) {
            ShareItem item = new ShareItem();
            item.setImageRes(iconRes[i]);
            item.setName(labels[i]);
            shareItems.add(item);
        }
    }

    /**
     * Umeng targets for grid positions 0–4. share() reads the platform at the tapped index, so
     * this order must match the first five labels.
     */
    private ArrayList<SnsPlatform> platforms = new ArrayList<SnsPlatform>();

    private void initPlatforms() {
        // Clearing first keeps the list at exactly five entries even if this runs again.
        platforms.clear();
        platforms.add(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform());
        platforms.add(SHARE_MEDIA.WEIXIN.toSnsPlatform());
        platforms.add(SHARE_MEDIA.QQ.toSnsPlatform());
        platforms.add(SHARE_MEDIA.QZONE.toSnsPlatform());
        platforms.add(SHARE_MEDIA.SINA.toSnsPlatform());
    }

    /**
     * Log tag is the class's simple name, and the level follows the global Logger setting.
     */
    protected static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
        @Override
        public String tag() {
            return ShareDialog2.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }
    };
    private static final String BOOK_SHARE_URL = "https://hd.bookhub.example/publicpage/bookshare?bookid=";

    /**
     * Stays 0 unless set by the second constructor. In the Sina branch, a value of 1 forces the
     * generic text even when author is set.
     */
    private int mode = 0;

    private String bookId;
    private String bookName;
    /**
     * Passed to share() as the thumbnail URL. It starts as the encoded book id and is replaced in
     * onItemClick, or through setBookId by the callback.
     */
    private String imageKey;
    private String shareUrl;
    private String shareTitle;
    /**
     * Set only by the second constructor. When non-null, taps skip the network request and the
     * Sina and system texts include it.
     */
    private String author;

    private View nightView;
    private GridView gridView = null;
    private ShareAdapter2 adapter = null;

    /**
     * Sets up a share without author text, so taps with a usable id fetch book data first.
     */
    public ShareDialog2(Activity activity, String bookId, String bookName) {
        super(activity);
        Logger.log(LOG_CONFIG, "XXSYShareDialog---constructor---1--");
        this.activity = activity;
        this.bookId = bookId;
        this.bookName = bookName;
        this.imageKey = NetworkUtil.encodeBookId(bookId);
        // For book id 123 this ends in bookid=123&fromurl=android&ispc=6.
        this.shareUrl = BOOK_SHARE_URL + bookId + "&fromurl=android&ispc=6";
        this.shareTitle = bookName;

        initItems();
        initPlatforms();
        adapter = new ShareAdapter2(activity, shareItems);
        this.initView();
        showDialog();
    }

    /**
     * The observer below sizes the night overlay, which must wait for layout because the grid has
     * no height before then.
     */
    private void initView() {
        contentView = View.inflate(activity, R.layout.sharedialog, null);
        nightView = contentView.findViewById(R.id.share_night);

        final ShareDialog2 dialog = this;
        gridView = (GridView) contentView.findViewById(R.id.share_grid);

        if (adapter != null) {
            gridView.setAdapter(adapter);
        }
        // Captures the book id and name now. A later setItemClickListener call replaces this
        // listener.
        gridView.setOnItemClickListener(new ShareItemListener(this.bookId, this.bookName));
        gridView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Dismisses only on the release of Back. Back is consumed on key-down too; other
                // keys reach the grid.
                if (!(event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK))
                    dismissDialog();
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        ViewTreeObserver vto = gridView.getViewTreeObserver();
        // Listeners can only be added to an observer that is still alive.
        if (vto.isAlive())
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener only exists from API 16, so older systems use
                    // the deprecated name. Removing the listener makes the sizing run once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        dialog.gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        dialog.gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // Gives the overlay the grid's measured height so it covers only the grid.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dialog.gridView.getHeight());
                    dialog.nightView.setLayoutParams(layoutParams);
                    dialog.setNightViewVisible(ReadSettings.getInstance().isNightMode());
                }
            });
    }

    /**
     * Static so the host activity can forward its onActivityResult data to Umeng, which reports
     * some platform results through that path.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(AppGlobals.getContext()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the book id and title for one dialog, plus one UMShareListener that reports every
     * share outcome as a toast.
     */
    class ShareItemListener implements AdapterView.OnItemClickListener {

        final ShareDialog2 dialog = ShareDialog2.this;
        private String bookId;
        private String title;
        private UMShareListener listener;

        /**
         * Static accessors for BookShareCallback. The id may be the "-1" placeholder.
         */
        static String getBookId(ShareItemListener listener) {
            return listener.bookId;
        }

        static String getFallbackContent(ShareItemListener listener) {
            return listener.title;
        }

        /**
         * Shares at the tapped position once BookShareCallback has filled in the book's details.
         */
        static void execute(ShareItemListener listener, int position, String shareTitle, String shareImgUrl, String shareUrl) {
            listener.share(position, shareTitle, shareImgUrl, shareUrl);
        }

        public ShareItemListener(String id, String title) {
            listener = new UMShareListener() {
                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    // 分享成功
                    Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    // Failures in the toast code are swallowed so an error callback never throws
                    // back into the SDK.
                    try {
                        // getMessage() may return null. Messages containing "2008" ask the user to
                        // install the client, and other errors show a general failure toast.
                        String msg = throwable.getMessage();
                        if (!TextUtils.isEmpty(msg) && msg.contains("2008")) {
                            Toast.makeText(activity, "请安装客户端后重试", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show();
                        }
                    } catch (Throwable e) {
                    }
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                    // 分享取消
                    if (activity != null) {
                        Toast.makeText(activity, "分享取消", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onStart(SHARE_MEDIA media) {
                    //share开始分享
                }
            };

            // An empty or null id becomes "-1". onItemClick treats that value as a signal to share
            // the app instead of the book.
            if (id == null || id.length() == 0) {
                bookId = "-1";
            } else {
                bookId = id;
            }
            this.title = title;
        }

        /**
         * Same id normalisation as the constructor, for reusing the listener with another book.
         */
        public void update(String id, String title){
            if (id == null || id.length() == 0) {
                bookId = "-1";
            } else {
                bookId = id;
            }
            this.title = title;
        }

        /**
         * Index 0–4 picks platforms.get(index). Index 4 (Sina) sends text and an image, and
         * indices 0–3 send a web card. Any index of 5 or more, including the blank cells 6 and 7,
         * opens the system chooser with plain text. Exceptions are only printed.
         */
        private void share(int index, String shareTitle, String shareImgUrl, String shareUrl) {

            try {
                if (activity == null) {
                    Logger.logError(LOG_CONFIG, "Activity is null");
                    return;
                }
                // 前5项走友盟平台分享，其余走系统分享
                if (index < 5){
                    UMWeb web = new UMWeb(shareUrl);
                    web.setThumb(new UMImage(activity, shareImgUrl));
                    //title标题
                    if (title != null && title.length() > 0){
                        web.setTitle(title);//字符串作为参数即可
                    }else{
                        web.setTitle("云帆阅读");
                    }

                    if (index == 4){
                        // Uses the book-name text when there is no author text or mode is 1;
                        // otherwise the author text goes in the post.
                        if (TextUtils.isEmpty(author) || mode == 1) {
                            String shareText = "#云帆阅读好书分享#我正在用云帆阅读阅读软件看一本好书《" + bookName + "》,觉得不错，与大家一起分享@云帆阅读-官方微博  " + shareUrl;
                            UMImage image = new UMImage(activity, shareImgUrl);

                            new ShareAction(activity).withText(shareText).withMedia(image) .setPlatform(platforms.get(index).mPlatform).setCallback(listener) .share();
                        } else {
                            String shareText = "#云帆阅读好书分享#" + author + "@云帆阅读-官方微博   " + shareUrl;
                            UMImage image = new UMImage(activity, shareImgUrl);

                            new ShareAction(activity).withText(shareText).withMedia(image) .setPlatform(platforms.get(index).mPlatform).setCallback(listener) .share();
                        }
                    }else{

                        // Only web cards carry the passed shareTitle as their description.
                        web.setDescription(shareTitle);
                        new ShareAction(activity).withText("云帆阅读").withMedia(web).setPlatform(platforms.get(index).mPlatform).setCallback(listener).share();
                    }
                }else{
                    // Without author text, the system share gets the book link; with it, it gets
                    // the book name, the author text and the app name.
                    if (TextUtils.isEmpty(author)) {
                        String shareText = "#云帆阅读好书分享#我正在用云帆阅读阅读软件看一本好书《" + bookName + "》,觉得不错，与大家一起分享。https://hd.bookhub.example/publicpage/bookshare?bookid=" + bookId + "&fromurl=android";
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "云帆阅读分享");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        activity.startActivity(Intent.createChooser(shareIntent, activity.getTitle()));
                    } else {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "《" + bookName + "》\n  " + author + "——来自" + activity.getResources().getString(R.string.app_name));
                        activity.startActivity(Intent.createChooser(shareIntent, activity.getTitle()));
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.log(LOG_CONFIG, "onItemClick-----position: " + position);
            // Three cases follow. A real id with no author text shows a loader and fetches book
            // data, and the callback shares later with this position. Author text present means
            // sharing at once with a built title. Otherwise the "-1" id shares the app's own icon
            // and download link.
            if (!"-1".equals(bookId) && (author == null )) {
                showSharingLoading();
                WebWrapper.getBookList(new WebWrapper.GetBookListReq(ShareDialog2.this.bookId, UserSession.getToken(activity)), new BookShareCallback(this, position));
            } else if (author != null ){
                imageKey = NetworkUtil.encodeBookId(ShareDialog2.this.bookId);
                shareUrl = BOOK_SHARE_URL + ShareDialog2.this.bookId + "&fromurl=android";
                // The line breaks are turned into newlines. For example, "Name：a<br/>b" becomes
                // "Name：a\nb", and the three forms are each replaced in turn.
                shareTitle = bookName + "：" + author;
                shareTitle = shareTitle.replaceAll("<br>", "\n");
                shareTitle = shareTitle.replaceAll("<br/>", "\n");
                shareTitle = shareTitle.replaceAll("<br />", "\n");

                share(position, shareTitle, imageKey, shareUrl);
            }else {
                imageKey = "http://images.bookhub.example/pic/2014/app_ico_80.png";
                shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.nornenix";
                shareTitle = "云帆阅读";

                share(position, shareTitle, imageKey, shareUrl);
            }

        }
    }

    // BookShareCallback reads and fills the share details through these.
    static Activity getActivity(ShareDialog2 dialog) {
        return dialog.activity;
    }

    static void hideLoading(ShareDialog2 dialog) {
        dialog.dismissLoading();
    }

    /**
     * Despite the name, this and getBookId read and write imageKey, the thumbnail URL later passed
     * to share().
     */
    static void setBookId(ShareDialog2 dialog, String imageKey) {
        dialog.imageKey = imageKey;
    }

    static String getBookId(ShareDialog2 dialog) {
        return dialog.imageKey;
    }

    static void setShareUrl(ShareDialog2 dialog, String shareUrl) {
        dialog.shareUrl = shareUrl;
    }

    static String getShareUrl(ShareDialog2 dialog) {
        return dialog.shareUrl;
    }

    static void setShareContent(ShareDialog2 dialog, String shareTitle) {
        dialog.shareTitle = shareTitle;
    }

    static String getShareContent(ShareDialog2 dialog) {
        return dialog.shareTitle;
    }

    /**
     * Returns the author text, which is null when the first constructor was used.
     */
    static String getShareText(ShareDialog2 dialog) {
        return dialog.author;
    }

    /**
     * Needs initView to have run, which both constructors do before returning.
     */
    public final void setItemClickListener(AdapterView.OnItemClickListener listener){
        gridView.setOnItemClickListener(listener);
    }

    /**
     * The catch also absorbs a missing overlay view, so a layout without share_night does not
     * crash the dialog.
     */
    protected void setNightViewVisible(boolean isNightMode) {
        try {
            if (isNightMode) {
                nightView.setVisibility(View.VISIBLE);
            } else {
                nightView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves shareUrl and shareTitle unset. With non-null author text, onItemClick builds them on
     * each tap. With a null shareDes, taps follow the fetch path instead.
     */
    public ShareDialog2(Activity activity, String bookId, String bookName, String shareDes, int mode) {
        super(activity);
        Logger.log(LOG_CONFIG, "XXSYShareDialog---constructor---2--");
        this.activity = activity;
        this.bookId = bookId;
        this.bookName = bookName;
        this.imageKey = NetworkUtil.encodeBookId(bookId);
        this.author = shareDes;
        this.mode = mode;

        initItems();
        initPlatforms();
        adapter = new ShareAdapter2(activity, shareItems);

        this.initView();
        showDialog();
    }
}
