/*
 * Shows a chapter's comments in a screen that slides in from the bottom, with two pager tabs:
 * index 0 holds a ChapterCommentPanel and index 1 a ParagraphCommentView, titled by tabTitles in
 * the same order. Callers open it through start or startWithGroupPosition, which pack book id,
 * chapter id, chapter name and group position into extras. onCreate reads these back, preferring
 * saved instance state, and then initViews builds the drag container, the top spacer, both panels
 * and the pager. Each time the pager settles, and on resume for tab 0, the visible panel's
 * onPageVisible runs. Dragging, flinging, tapping the top spacer or pressing back each clear the
 * window background and finish the activity.
 */
package com.nornenix.bookread.paragraphcomment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornenix.R;
import com.nornenix.bookcity.NoScrollViewPager;
import com.nornenix.bookread.ActivityBase;
import com.nornenix.bookread.paragraphcomment.ui.CommentActionListener;
import com.nornenix.bookread.paragraphcomment.ui.DraggableView;
import com.nornenix.bookread.paragraphcomment.ChapterCommentPanel;
import com.nornenix.bookread.paragraphcomment.PageVisibilityListener;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentView;
import com.nornenix.AppConfig;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.view.XXSYPagerSlidingTabStrip;

import java.util.ArrayList;

public class ChapterCommentActivity extends ActivityBase implements PageVisibilityListener{

    private ChapterPagerAdapter pagerAdapter;
    private String bookId;
    private String chapterId;
    private String chapterName;
    /**
     * -100 is the default when no group position is passed. The constructor, start and the intent
     * fallback all use this same value.
     */
    private int groupPosition;

    private DraggableView dragLayout;
    private XXSYPagerSlidingTabStrip tabStrip;
    private NoScrollViewPager viewPager;
    private RelativeLayout fakeLayout;
    private View fakeTop;

    private ParagraphCommentView reviewPresenter;
    private ChapterCommentPanel draftPresenter;

    /**
     * Starts at 0, matching the pager's first page, and changes only when scrolling goes idle.
     */
    private int currentTabIndex;

    private final int windowFlags = 19136512;

    private String[] tabTitles = {"章评", "段评"};

    public ChapterCommentActivity() {
        groupPosition = -100;
    }

    /**
     * Reads bookId, chapterId, chapterName and groupPosition, so onCreate must fill them first.
     * Both panels receive these values when they are constructed.
     */
    private void initViews(){
        ChapterCommentActivity activity = this;

        dragLayout = findViewById(R.id.dragLayout);
        dragLayout.initDrag();
        dragLayout.setDragViewId(R.id.content_container);
        dragLayout.setScrollToLeft(false);
        // Drag and fling closes swap the transparent_8a background set in onCreate for a fully
        // transparent one and then finish. Drag start and drag release do nothing.
        dragLayout.setDraggableListener(new DraggableView.DraggableListener() {
            @Override
            public void onDragClose() {
                activity.getWindow().setBackgroundDrawableResource(R.color.transparent);
                activity.finish();
            }

            @Override
            public void onFlingClose() {
                activity.getWindow().setBackgroundDrawableResource(R.color.transparent);
                activity.finish();
            }

            @Override
            public void onDragStart() {

            }

            @Override
            public void onDragRelease() {

            }
        });

        // The spacer is a quarter of the screen height, using integer math: 2400 px gives 2400 * 1
        // / 4 = 600, and 2401 also gives 600. LinearLayout.LayoutParams requires fakeLayout to sit
        // inside a LinearLayout.
        fakeLayout = findViewById(R.id.fake_layout);
        int screenHeight = NetworkUtil.getScreenHeight();
        int cutHeight = 1;
        int leftH = screenHeight * cutHeight / 4;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, leftH);
        fakeLayout.setLayoutParams(lp);

        fakeTop = findViewById(R.id.fake_top);
        // Tapping the area above the panel closes the screen with the same slide animation pair
        // used when opening.
        fakeTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getWindow().setBackgroundDrawableResource(R.color.transparent);
                activity.finish();
                activity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_from_bottom);
            }
        });

        tabStrip = findViewById(R.id.chapter_slide_tab);
        viewPager = findViewById(R.id.chapter_viewpager);

        // The panels are built in tab order. The views list below must keep the same order as
        // tabTitles, because position selects both the page and its title.
        draftPresenter = new ChapterCommentPanel(this, this.bookId, this.chapterId, this.chapterName, this.groupPosition);
        reviewPresenter = new ParagraphCommentView(this, this.bookId, this.chapterId, this.chapterName, this.groupPosition);

        ArrayList<View> views = new ArrayList<>();
        views.add(draftPresenter.getRootView());
        views.add(reviewPresenter.getRootView());

        pagerAdapter = new ChapterPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);
        // The refresh happens on SCROLL_STATE_IDLE rather than in onPageSelected. A page is
        // therefore refreshed only once a drag or tab tap has fully settled, and also when a drag
        // settles back on the same page.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    currentTabIndex = viewPager.getCurrentItem();
                    Logger.log(logger, "onPageScrollStateChanged: mCurrentTabIndex:" + currentTabIndex);
                    refreshCurrentPage();
                }
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

    }

    /**
     * Any index other than 0 refreshes the paragraph panel.
     */
    private void refreshCurrentPage(){
        if(currentTabIndex == 0) {
            draftPresenter.onPageVisible();
        }else{
            reviewPresenter.onPageVisible();
        }
    }


    /**
     * The pages are the prebuilt panel views themselves, so each view object also serves as its
     * page key and isViewFromObject compares identity.
     */
    private class ChapterPagerAdapter extends PagerAdapter implements
            XXSYPagerSlidingTabStrip.TabProvider, XXSYPagerSlidingTabStrip.TabWidthProvider {

        private ArrayList<View> views;

        public ChapterPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Only detaches the view. The list keeps the same instance, so instantiateItem later
         * re-adds it with its state intact.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        /**
         * Tab text, icon and width are left at null or 0. The only title data this adapter
         * supplies is getPageTitle.
         */
        @Override
        public String getTabText(int index) {
            return null;
        }

        @Override
        public int getTabIconResId(int index) {
            return 0;
        }

        @Override
        public int getTabWidth(int index) {
            return 0;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Opens the screen with the default group position -100.
     */
    public static void start(Activity activity, String bookId, String chapterId, String chapterName){
        startWithGroupPosition(activity, bookId, chapterId, chapterName, -100);
    }

    /**
     * A null activity makes this call do nothing. The extras use the same keys that
     * onSaveInstanceState writes, so onCreate reads both sources the same way. The caller's
     * onActivityResult sees request code 1041.
     */
    public static void startWithGroupPosition(Activity activity, String bookId, String chapterId, String chapterName, int groupPosition){
        if(activity == null){
            return;
        }

        Intent intent = new Intent(activity, ChapterCommentActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("book_id", bookId);
        bundle.putString("chapter_id", chapterId);
        bundle.putString("chapter_name", chapterName);
        bundle.putInt("group_position", groupPosition);

        intent.putExtras(bundle);

        activity.startActivityForResult(intent, 1041);
        activity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_from_bottom);
    }

    /**
     * The pager listener uses this to log the settled tab index, tagged with this class's simple
     * name.
     */
    protected static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEFAULT_LEVEL;
        }
        @Override
        public String tag() {
            return ChapterCommentActivity.class.getSimpleName();
        }
    };

    /**
     * Lets a page turn drag-to-close off and on. Before initViews has run, dragLayout is null and
     * the call has no effect.
     */
    @Override
    public void setDraggableEnabled(boolean enabled) {
        if(dragLayout != null){
            dragLayout.setEnabled(enabled);
        }
    }

    /**
     * After the default back handling, repeats the transparent background and finish used by the
     * other close paths and applies the bottom slide animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.finish();
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_from_bottom);
    }

    /**
     * The window background and cutout mode are set before the views are built. Cutout mode needs
     * API 28 (P).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent_8a);
        setContentView(R.layout.chapter_comment_activity_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        AppConfig.getImmersiveHelper().setup(this, getWindow());
        if (AppConfig.isFullScreenEnabled()) {
            AppConfig.enableFullScreen(this);
        }

        // Saved state takes precedence over the intent, so a recreated activity uses the values it
        // saved.
        if(savedInstanceState != null){
            bookId = savedInstanceState.getString("book_id");
            chapterId = savedInstanceState.getString("chapter_id");
            chapterName = savedInstanceState.getString("chapter_name");
            groupPosition = savedInstanceState.getInt("group_position");
        }else{
            bookId = getIntent().getStringExtra("book_id");
            chapterId = getIntent().getStringExtra("chapter_id");
            chapterName = getIntent().getStringExtra("chapter_name");
            groupPosition = getIntent().getIntExtra("group_position", -100);
        }

        initViews();

    }

    /**
     * Writes the same four keys that onCreate restores when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("book_id", bookId);
        outState.putString("chapter_id", chapterId);
        outState.putString("chapter_name", chapterName);
        outState.putInt("group_position", groupPosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Only tab 0 is refreshed here, so the paragraph tab is not refreshed on resume. viewPager is
     * non-null once initViews has run, which also means draftPresenter exists.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(viewPager != null) {
            if (currentTabIndex == 0) {
                draftPresenter.onPageVisible();
            }
        }
    }

}
