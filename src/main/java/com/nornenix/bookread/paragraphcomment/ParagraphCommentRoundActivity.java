/*
 * Screen for one paragraph: a two-tab pager holding the paragraph's comment panel and a role-gift
 * page, with a danmaku overlay of gift barrages above them. start() passes the Paragraph in the
 * intent, and onCreate restores it, picks the opening tab from launchPageType and builds
 * everything in initViews. refreshBarrageState ties the overlay to the selected tab, showing and
 * resuming it only on tab 1; it runs on every resume and whenever the pager settles. Barrages
 * arrive through addBarrages and showGiftReward, and BarrageRecyclerAdapter with its load targets
 * renders them, calling invalidateBarrage when images land. Dragging, flinging, tapping the top
 * area and back all close the screen.
 */
package com.nornenix.bookread.paragraphcomment;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.ViewCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.AppConstants;
import com.nornenix.app.GlideHelper;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookcity.NoScrollViewPager;
import com.nornenix.bookread.ActivityBase;
import com.nornenix.bookread.ReaderToast;
import com.nornenix.bookread.paragraphcomment.ui.CommentActionListener;
import com.nornenix.bookread.paragraphcomment.ui.DraggableView;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentPanel;
import com.nornenix.bookread.paragraphcomment.PageVisibilityListener;
import com.nornenix.bookread.paragraphcomment.RoleBarrageController;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.AppConfig;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.view.XXSYPagerSlidingTabStrip;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

import master.flame.danmaku.ui.widget.DanmakuView;

public class ParagraphCommentRoundActivity extends ActivityBase implements PageVisibilityListener {

    /**
     * Debug-level log config tagged with the simple class name, used for the tab-settle log.
     */
    private static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEBUG;
        }

        @Override
        public String tag() {
            return ParagraphCommentRoundActivity.class.getSimpleName();
        }
    };
    private Entity.Paragraph paragraph;
    private XXSYPagerSlidingTabStrip tabStrip;
    private NoScrollViewPager chapterViewPager;
    private RoleBarrageController giftPresenter;
    private ParagraphCommentPanel commentPresenter;
    private DraggableView dragLayout;
    private int currentTabIndex;
    private View fakeTop;
    private RelativeLayout fakeLayout;
    /**
     * True until a refresh on tab 1 has done that tab's one-time setup; each pager settle sets it
     * back to true.
     */
    private boolean firstShow = true;
    private TabPagerAdapter pagerAdapter;
    private DanmakuView barrageView;
    /**
     * The DanmakuContext configured in initViews; addBarrages also creates its items through this
     * context's factory.
     */
    private DanmakuContext viewHolderFactory;
    private final int MSG_BARRAGE_ADD = 19070976;
    private final int MSG_BARRAGE_FACE = 19070977;
    /**
     * Parser handed to barrageView.prepare. It yields an empty collection, so the overlay starts
     * with no items and every barrage is added later by addBarrages.
     */
    private BaseDanmakuParser danmakuContext = new BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
            return new Danmakus();
        }
    };

    public ParagraphCommentRoundActivity() {
    }

    /**
     * Tab titles indexed by pager position, in the same order as the page views built in
     * initViews.
     */
    private final String[] tabTitles = {"本段评论", "打赏角色"};
    private int pendingPosition = -100;
    /**
     * Barrages currently on the overlay; showGiftReward prepends to this list and replays all of
     * it.
     */
    private ArrayList<Entity.Barrage> barrages = new ArrayList<>();

    /**
     * 初始化UI
     */
    private void initViews() {
        final ParagraphCommentRoundActivity that = this;
        rolePopupDialog = (RelativeLayout) findViewById(R.id.barrage_dialog_layout);
        rewardGift = (ImageView) findViewById(R.id.img_bg);
        rewardGiftClose = (ImageView) findViewById(R.id.barrage_close);
        txtTitle = (TextView) findViewById(R.id.title_txt);
        txtMonthTicket = (TextView) findViewById(R.id.month_ticket_txt);
        txtFansRatio = (TextView) findViewById(R.id.fans_txt);

        rewardGiftClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rolePopupDialog != null) {
                    rolePopupDialog.setVisibility(View.GONE);
                }
            }
        });

        barrageView = findViewById(R.id.barrage);
        //设置行数
        HashMap<Integer, Integer> maxViewLines = new HashMap<>();
        // Key 1 here and in overlappingEnablePair is the type addBarrages passes to createDanmaku,
        // so barrages use at most two lines and are kept from overlapping.
        int maxline = 2;
        maxViewLines.put(1, maxline);
        //设置防止重叠的弹幕类型
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        viewHolderFactory = DanmakuContext.create();

        viewHolderFactory
                //弹幕样式
                .setDanmakuStyle(2, 3f)
                //不合并重复弹幕
                .setDuplicateMergingEnabled(false)
                //滚动速度系数
                .setScrollSpeedFactor(1.2f)
                //最大行数
                .setMaximumLines(maxViewLines)
                //防止重叠
                .preventOverlapping(overlappingEnablePair)
                //用View绘制弹幕
                .setCacheStuffer(new BarrageRecyclerAdapter(this), null);
        // The callback is set before prepare, and drawing starts only in prepared(), once the view
        // has finished preparing.
        barrageView.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                barrageView.start();
            }

            @Override
            public void drawingFinished() {

            }

            @Override
            public void updateTimer(DanmakuTimer view) {

            }

            @Override
            public void danmakuShown(BaseDanmaku view) {

            }
        });
        //开启绘制缓存
        barrageView.enableDanmakuDrawingCache(true);
        barrageView.prepare(danmakuContext, viewHolderFactory);
        dragLayout = (DraggableView) findViewById(R.id.dragLayout);
        dragLayout.initDrag();
        dragLayout.setDragViewId(R.id.content_container);
        dragLayout.setScrollToLeft(false);
        dragLayout.setDraggableListener(new DraggableView.DraggableListener() {

            // Drag and fling closes both clear the translucent backdrop set in onCreate before
            // finishing.
            @Override
            public void onDragClose() {
                getWindow().setBackgroundDrawableResource(R.color.transparent);
                that.finish();
            }

            @Override
            public void onFlingClose() {
                getWindow().setBackgroundDrawableResource(R.color.transparent);
                that.finish();
            }

            @Override
            public void onDragStart() {

            }

            @Override
            public void onDragRelease() {

            }
        });
        fakeLayout = (RelativeLayout) findViewById(R.id.fake_layout);
        // The top spacer takes two sevenths of the screen height, in integer math: a 2100-pixel
        // screen gives 2 * 2100 / 7 = 600 pixels.
        int displayHeight = NetworkUtil.getScreenHeight();
        int fakeViewHeight = 2 * displayHeight / 7;

        LinearLayout.LayoutParams fakeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fakeViewHeight);
        fakeLayout.setLayoutParams(fakeLayoutParams);
        fakeTop = findViewById(R.id.fake_top);
        // Tapping the area above the panel closes the screen the same way back does: backdrop
        // cleared, finish, slide-down animation.
        fakeTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWindow().setBackgroundDrawableResource(R.color.transparent);
                finish();
                that.overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_from_bottom);
            }
        });
        tabStrip = (XXSYPagerSlidingTabStrip) findViewById(R.id.chapter_slide_tab);
        chapterViewPager = (NoScrollViewPager) findViewById(R.id.chapter_viewpager);
        // Page 0 is the comment panel and page 1 the gift page, so currentTabIndex == 1 below
        // means the gift tab. The gift URL appends paragraph's book ID, chapter ID and index, so
        // paragraph must be set by now.
        commentPresenter = new ParagraphCommentPanel(that, paragraph);
        // 获取打赏角色的地址
        String requestUrl = AppConstants.ROLE_GIFT_URL + "&bookid=" + paragraph.BookID + "&chapterid=" + paragraph.ChapterID + "&number=" + paragraph.index;
        giftPresenter = new RoleBarrageController(that, requestUrl, chapterViewPager);
        ArrayList<View> viewList = new ArrayList();
        viewList.add(commentPresenter.getView());
        viewList.add(giftPresenter.getRootView());

        pagerAdapter = new TabPagerAdapter(viewList);
        chapterViewPager.setAdapter(pagerAdapter);

        //tab
        tabStrip.setViewPager(chapterViewPager);
        //监听滑动
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            // Tab changes are acted on only once scrolling settles. Resetting firstShow makes
            // every settle on the gift tab a first show, so the initial URL loads and the barrage
            // resumes.
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    currentTabIndex = chapterViewPager.getCurrentItem();
                    Logger.log(logger, "onPageScrollStateChanged: mCurrentTabIndex:" + currentTabIndex);
                    firstShow = true;
                    refreshBarrageState();
                }
            }
        });
    }

    private TextView txtTitle;
    private TextView txtMonthTicket;
    private TextView txtFansRatio;

    /**
     * Syncs the barrage overlay and presenters with currentTabIndex. On tab 1, the first call
     * selects the page, shows and resumes the barrage, and loads the gift page's initial URL. Later
     * calls, such as from onResume, only refresh the page's script. On any other tab, the barrage
     * is made invisible and paused, and the comment panel is told it shows.
     */
    private void refreshBarrageState() {
        if (currentTabIndex == 1) {
            if (firstShow) {
                firstShow = false;
                chapterViewPager.setCurrentItem(currentTabIndex);
                barrageView.setVisibility(View.VISIBLE);
                // Resuming applies only once the view is prepared; before that, prepared() starts
                // it.
                if (barrageView != null && barrageView.isPrepared()) {
                    if (barrageView.isPaused()) {
                        barrageView.resume();
                    }
                }
                giftPresenter.loadInitialUrl();
            } else {
                giftPresenter.refreshJs();
            }
        } else {
            barrageView.setVisibility(View.INVISIBLE);
            // 暂停弹幕
            if (barrageView != null && barrageView.isPrepared()) {
                barrageView.pause();
            }
            commentPresenter.onPanelVisible();
        }
    }

    /**
     * Returns without launching when paragraph is null. The Paragraph travels as a Serializable
     * under "paragraph", the same key that onCreate and onSaveInstanceState use.
     */
    public static void start(Activity activity, Entity.Paragraph paragraph) {
        if (paragraph == null) return;
        Intent intent = new Intent(activity, ParagraphCommentRoundActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("paragraph", paragraph);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 1041);
        activity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_from_bottom);
    }

    /**
     * Fixed pager over the views passed in. instantiateItem returns the view itself as the page
     * key, which is why isViewFromObject compares by identity. getPageTitle indexes tabTitles, so
     * the view list must not hold more pages than there are titles.
     */
    private class TabPagerAdapter extends PagerAdapter implements XXSYPagerSlidingTabStrip.IconTabProvider, XXSYPagerSlidingTabStrip.IconUrlTabProvider {
        private ArrayList<View> pageViews;

        public TabPagerAdapter(ArrayList<View> viewList) {
            pageViews = viewList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getPageIconResId(int position) {
            return 0;
        }

        @Override
        public int getPageSelectedIconResId(int position) {
            return 0;
        }

        @Override
        public String getPageIconUrl(int position) {
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            view.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }
    }

    /**
     * 打开用户主页
     */
    public static void openUserPage(Activity activity, String userPageUrl, int userType) {
        // userType 1 gets a toast and no navigation, and an empty URL returns silently.
        if (userType == 1) {
            ReaderToast.makeText(activity, "匿名用户无法查看个人主页", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(userPageUrl)) return;
        // Opens the URL in the web container activity with its display flags as extras, then
        // applies the shared enter animation.
        Intent intent = new Intent();
        intent.setClass(activity, WebEmptyContainerActivity.class);
        intent.putExtra("web_activity_url", userPageUrl);
        intent.putExtra("use_txt_close", false);
        intent.putExtra("web_is_set_title", true);
        intent.putExtra("refreshEnable", true);
        activity.startActivity(intent);
        ActivityHelper.applyEnterAnimation(activity);
    }

    @Override
    public void setDraggableEnabled(boolean draggableEnabled) {
        // Called through PageVisibilityListener; it does nothing until initViews has set
        // dragLayout.
        if (dragLayout != null) {
            dragLayout.setEnabled(draggableEnabled);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Only MSG_BARRAGE_FACE is handled. msg.obj must be a BarrageViewHolder whose danmakuItem
        // tag is a Barrage; the avatar loads circle-cropped into userIcon and the gift loads
        // through ImageUtils.
        if (msg.what == MSG_BARRAGE_FACE) {
            BarrageViewHolder holder = (BarrageViewHolder) msg.obj;
            final Entity.Barrage barrage = (Entity.Barrage) holder.danmakuItem.tag;
            GlideHelper.withActivity(this)
                    .load(barrage.Face)
                    .circleCrop()
                    .into(holder.userIcon);
            ImageUtils.doLoadImageUrl(holder.giftIcon, barrage.GiftUrl);
        }
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Nulling the field after release makes onDestroy skip a second release and makes the
        // null-checked barrage calls do nothing.
        if (barrageView != null) {
            barrageView.release();
            barrageView = null;
        }
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        finish();
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_from_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 半透明背景
        getWindow().setBackgroundDrawableResource(R.color.transparent_8a);
        setContentView(R.layout.chapter_comment_activity_layout);
        // Requests the short-edges display cutout mode on API 28 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        AppConfig.getInstance().initSystemBars(this, getWindow());
        if (AppConfig.shouldAdjustWindow()) {
            AppConfig.adjustWindow(this);
        }
        // Saved state takes precedence over the intent, so a recreated activity keeps the
        // paragraph it saved.
        if (savedInstanceState != null) {
            paragraph = (Entity.Paragraph) savedInstanceState.getSerializable("paragraph");
        } else {
            paragraph = (Entity.Paragraph) getIntent().getSerializableExtra("paragraph");
        }
        if (paragraph != null) {
            // launchPageType picks the opening tab, and refreshBarrageState in onResume acts on
            // it.
            currentTabIndex = paragraph.launchPageType;
        }
        // initViews reads paragraph's fields directly, so it relies on a paragraph having been
        // passed in.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != this.giftPresenter) {
            this.giftPresenter.onDestroyView();
        }
        // Drops pending messages and callbacks so none run after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (barrageView != null) {
            barrageView.release();
            barrageView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The overlay is paused while the activity is in the background, and onResume resumes it.
        if (barrageView != null && barrageView.isPrepared()) {
            barrageView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBarrageState();

        // After the first show, refreshBarrageState only refreshes the gift page script, so the
        // barrage paused in onPause is resumed here when the gift tab is current.
        if (currentTabIndex == 1 && barrageView != null && barrageView.isPrepared()) {
            if (barrageView.isPaused()) {
                barrageView.resume();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key onCreate reads back.
        outState.putSerializable("paragraph", paragraph);
    }

    /**
     * 添加弹幕
     */
    public void addBarrages(ArrayList<Entity.Barrage> list, boolean hide) {
        // Once the view is released, nothing is added and barrages is left unchanged.
        if (barrageView == null) return;
        // Each call replaces every item on the overlay rather than appending to them.
        barrageView.removeAllDanmakus(true);
        // For a null or empty list the overlay stays empty and barrages is cleared, or re-created
        // if it was null.
        if (list == null || list.size() <= 0) {
            if (barrages != null) {
                barrages.clear();
            } else {
                barrages = new ArrayList<>();
            }
            return;
        }
        barrages = list;
        // Items are spaced 1200 ms apart, starting 100 ms ahead. At current time 5000, three
        // barrages get times 5100, 6300 and 7500.
        int globalTime = 0;
        int sectionTime = 1200;
        for (final Entity.Barrage barrage : list) {
            BaseDanmaku item = viewHolderFactory.mDanmakuFactory.createDanmaku(1, viewHolderFactory);
            if (item == null) continue;
            // hide true gives priority 1 and false gives priority 0; showGiftReward passes true.
            if (hide) {
                item.priority = 1;
            } else {
                item.priority = 0;
            }
            // The tag carries the Barrage that BarrageRecyclerAdapter reads when it prepares and
            // binds the item.
            item.tag = barrage;
            item.setTime(barrageView.getCurrentTime() + globalTime * sectionTime + 100);
            globalTime++;
            barrageView.addDanmaku(item);
        }
    }

    /**
     * Redraws an item whose drawing cache was made before its avatar or gift image arrived.
     */
    void invalidateBarrage(BaseDanmaku item) {
        if (barrageView != null) barrageView.invalidateDanmaku(item, false);
    }

    private RelativeLayout rolePopupDialog;
    private ImageView rewardGift;
    private ImageView rewardGiftClose;

    /**
     * 显示角色打赏
     */
    public void showGiftReward(Entity.Barrage barrage) {
        if (barrage == null || barrages == null) return;
        // The popup title comes from TypeName, and the fan and month-ticket lines show only when
        // their text is non-empty.
        rolePopupDialog.setVisibility(View.VISIBLE);
        txtTitle.setText("成功赠送 " + barrage.TypeName);
        if (TextUtils.isEmpty(barrage.FansSuccess)) {
            txtFansRatio.setVisibility(View.GONE);
        } else {
            txtFansRatio.setVisibility(View.VISIBLE);
            txtFansRatio.setText(barrage.FansSuccess);
        }
        if (TextUtils.isEmpty(barrage.MonthTicketSuccess)) {
            txtMonthTicket.setVisibility(View.GONE);
        } else {
            txtMonthTicket.setVisibility(View.VISIBLE);
            txtMonthTicket.setText(barrage.MonthTicketSuccess);
        }
        // The gift image stays hidden while Glide loads it, then is shown and animated 100 ms
        // later.
        rewardGift.setVisibility(View.GONE);
        GlideHelper.withActivity(this)
                .load(barrage.GiftUrl)
                .into(rewardGift);
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.reward_gift);
        rewardGift.postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardGift.setVisibility(View.VISIBLE);
                rewardGift.startAnimation(anim);
            }
        }, 100);
        // Prepending gives the new barrage the earliest time in the replay, 100 ms from now.
        barrages.add(0, barrage);
        addBarrages(barrages, true);
    }

    /**
     * Inner class, so it is created through an activity instance. It holds the role_barrage views
     * that BarrageRecyclerAdapter binds, and handleMessage reads danmakuItem's tag.
     */
    public class BarrageViewHolder extends ViewCacheStuffer.ViewHolder {
        public BaseDanmaku danmakuItem;
        public RoundedImageView userIcon;
        public ImageView giftIcon;
        public TextView contentText;
        public LinearLayout roleBarrageLayout;
        public BarrageViewHolder(View convertView) {
            super(convertView);
            userIcon = (RoundedImageView) convertView.findViewById(R.id.user_icon);
            giftIcon = (ImageView) convertView.findViewById(R.id.gift_icon);
            contentText = (TextView) convertView.findViewById(R.id.text);
            roleBarrageLayout = (LinearLayout) convertView.findViewById(R.id.role_barrage);
        }
    }
}
