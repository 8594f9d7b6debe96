/*
 * Hosts the vertical-scrolling reading page: a chapter title bar, an expandable list of text
 * lines, and a bottom blank strip sized to leave room for the progress text. The constructor
 * builds the layout and wires the list, its adapter and a shared UpDownCache of chapter
 * paginators. setUpDownModel must then supply the ReadPagePresenter, because most later calls read
 * page state and settings from it. Presenter callbacks such as reloadPage, refreshLayout and the
 * spacing setters reapply padding or sizes from ReadSettings2 and ask the list to reload. As the
 * list scrolls, LineProgressUpdater turns the current line into the shown title and percentage,
 * and reports chapter changes back to the presenter.
 */
package com.nornenix.bookread.view.updown;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.ReadBookData;
import com.nornenix.bookread.view.ProgressView;
import com.nornenix.bookread.view.ReadViewEventListener;
import com.nornenix.bookread.view.TimeBatteryView;
import com.nornenix.bookread.view.menu.ReadMenuActions;
import com.nornenix.Logger;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBusWrapper;
import org.greenrobot.eventbus.OpenReadMenuEvent;

public class UpDownView extends RelativeLayout implements ReadPagePresenter.PageView {
    private View contentView;

    private TitleView titleView;
    private ProgressView progressView;
    private TimeBatteryView timeBatteryView;

    /**
     * Auto-scroll speed level; the constructor overwrites this initial value with the saved auto
     * turn page speed.
     */
    private int level = 7 * 10;

    private View bottomBlank;

    private UpDownExpandableListView listView;
    private UpDownAdapter adapter;

    private PageChangeListener pageListener;

    /**
     * Cache of chapter paginators shared with the adapter; refreshList reads and clears it, and
     * rebuildLayout empties it.
     */
    private UpDownCache cache;

    /**
     * Set by setUpDownModel and null until then; refreshList returns early while it is null.
     */
    private ReadPagePresenter presenter;

    protected static final Logger.LogConfig LOG = new Logger.LogConfig() {
        @Override
        public String tag() {
            return UpDownView.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }
    };

    public UpDownView(Context context, ProgressView progressView, TimeBatteryView timeBatteryView) {
        super(context);

        // Inflating with attachToRoot true adds the layout as children of this view, so the
        // findViewById calls below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.read_updown, this, true);

        contentView = findViewById(R.id.updown);
        // Bottom padding stays 0 because the bottom space comes from bottomBlank instead.
        contentView.setPadding((int)ReadSettings2.getInstance().getPaddingLeft(), ReadSettings2.getInstance().getPaddingTop(), (int)ReadSettings2.getInstance().getPaddingRight(), 0);

        titleView = (TitleView) this.findViewById(R.id.chapter_name);

        this.progressView = progressView;
        this.timeBatteryView = timeBatteryView;
        this.bottomBlank = findViewById(R.id.updown_bottom_blank);

        this.bottomBlank.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getBottomViewHeight()));

        listView = (UpDownExpandableListView) findViewById(R.id.updown_expandableListView);
        listView.setExpandableListViewContainer((RelativeLayout) findViewById(R.id.expandableListView_container));

        level = ReadSettings2.getInstance().getAutoTurnPageSpeed();
        adapter = new UpDownAdapter();
        // The hosting Context must implement PageChangeListener, otherwise this cast throws
        // ClassCastException.
        pageListener = (PageChangeListener) context;
        listView.setIUpDownView(pageListener);

        listView.setProgressInvalidate(new LineProgressUpdater());

        // This single cache instance is handed to the adapter, so clearing it in refreshList or
        // rebuildLayout also changes what the adapter draws.
        cache = new UpDownCache();
        adapter.setUpDownCache(cache);
    }

    /**
     * Half the scaled up-down space, plus text size and layout margin when progress is shown; e.g.
     * text size 40, margin 10 and space 31 give 40 + 10 + 15 = 65 (15.5 truncated), or 15 without
     * progress.
     */
    private int getBottomViewHeight() {
        if(ReadSettings2.getInstance().isProgressVisible()) {
            return ReadSettings2.getInstance().getPageTextSize() + PageLayout.getInstance().margin +  (int)(ReadSettings2.getInstance().getScaledUpDownSpace() / 2f);
        }
        return (int)(ReadSettings2.getInstance().getScaledUpDownSpace() / 2f);
    }

    private void setTitle(String title){
        if(!TextUtils.isEmpty(title) && title.length() > 20) {
            titleView.setText(title.substring(0, 20) + "...");
            return;

        }
        if(presenter != null && presenter.getBookInfo().getMonthlyBuy() == 1 &&
                !TextUtils.isEmpty(title) && title.length() == 4 && title.equals("版权信息")) {
            titleView.setText(" ");
            //到达版权页后打开阅读菜单
            if(ReadSettings2.getInstance().isSimplifyDetailFirstShow()){
                ReadSettings2.getInstance().setSimplifyDetailFirstShow(false);
                EventBusWrapper.post(new OpenReadMenuEvent());
            }
            return;
        }
        titleView.setText(title);
    }

    /** 重置主题 */
    private void applyThemeToChildren() {
        titleView.applyTheme();
        progressView.applyTheme();
        timeBatteryView.refreshTheme();
    }

    @Override
    public void reloadPage() {
        refreshList();
    }

    @Override
    public void invalidatePage() {
        if(listView != null && listView.getUpDownAdapter() != null) {
            listView.getUpDownAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void redraw() {
        applyThemeToChildren();
        listView.reloadData();
    }

    @Override
    public void onDestroy() {
    }

    /**
     * 增加滚动速度
     */
    public int increaseLevel() {
        // Raises the level by one only while it is below 10; a value of 10 or more, such as the
        // saved speed, is returned unchanged.
        if (level < 10)
            level++;
        return level;
    }

    public boolean isAutoTurning() {
        return listView.isAutoTurning();
    }

    public boolean isNotAutoTurning() {
        return !isAutoTurning();
    }

    /**
     * 减慢滚动速度
     */
    public int decreaseLevel() {
        // Lowers the level by one only while it is above 1.
        if (level > 1)
            level--;
        return level;
    }

    /**
     * 自动滚屏
     */
    public void scheduleAutoTurn(int timeInSec) {
        listView.scheduleAutoTurnDelayed(timeInSec);
    }

    public void setMenuController(ReadMenuActions controller) {
        listView.setMenuController(controller);
    }

    public void setUpDownModel(ReadBookData model) {
        // The model must be a ReadPagePresenter or this cast throws; the same object feeds the
        // adapter and the list, and the list receives its progress callbacks.
        presenter = (ReadPagePresenter) model;
        adapter.setBookData(presenter);
        listView.setUpDownModel(presenter);
        if (presenter != null) {
            presenter.setProgressListener(listView);
        }

        titleView.setThemeHelper(presenter.getReadSettings());

        applyBackground();
    }

    @Override
    public void stopAutoTurning() {
        listView.closeAutoTurnPage();
    }

    @Override
    public void drawParagraph(int paraIndex, Entity.Paragraph paragraph) {
        listView.updateParagraphComment(paraIndex, paragraph);
    }

    @Override
    public void rebuildLayout() {
        cache.clear();
    }

    /** 重置滚动列表 */
    private void refreshList() {
        // Until the adapter, cache, list, presenter and page state all exist, calls made before
        // setUpDownModel do nothing.
        if(adapter == null || adapter.getUpDownCache() == null || listView == null || cache == null ||
                presenter == null || presenter.getPageState() == null) {
            return;
        }

        // The adapter is attached lazily on the first refresh that has a presenter.
        if(listView.getExpandableListAdapter() == null) {
            listView.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();

        CatalogItem item = presenter.getCatalogItem(presenter.getPageState().getChapterIndex());

        ChapterPaginator paginator = cache.getGroup(item);

        int pageIndex = presenter.getPageState().getPageIndex();

        int lineCount = -1;

        // If the cached paginator for this chapter sits on another page, its line count is
        // remembered, the cache is dropped and the chapter is fetched again starting at the
        // requested page index.
        if(paginator != null && paginator.getCursor() != null && paginator.getCursor().getPageIndex() != pageIndex) {
            lineCount = paginator.getLineCount();

            cache.clear();

            if(item != null) {
                item.setPageIndex(pageIndex);
            }

            paginator = cache.getGroup(item);
        }

        // With no usable content, the chapter is queued for loading, the list is positioned from
        // page state, and the neighboring chapters are preloaded; e.g. chapter index 5 loads 4 and
        // 6.
        if(paginator == null || paginator.contentEmpty || paginator.getLineCount() == 0) {
            cache.addCatalog(item);

            listView.applyReadViewState(presenter.getPageState(), true, false);

            if(item != null) {
                cache.loadCatalog(item.getIndex() - 1);
                cache.loadCatalog(item.getIndex() + 1);
            }
            return;
        }
        // A fetched-again chapter whose line count differs, such as 120 before and 118 after,
        // needs another notify so the list sees the new rows.
        if(lineCount != -1 && lineCount != paginator.getLineCount()) {
            adapter.notifyDataSetChanged();
        }

        listView.applyReadViewState(presenter.getPageState(), true, false);
    }

    @Override
    public void reload() {
        listView.reloadData();
    }

    @Override
    public void refreshLayout() {
        contentView.setPadding((int)ReadSettings2.getInstance().getPaddingLeft(), ReadSettings2.getInstance().getPaddingTop(), (int)ReadSettings2.getInstance().getPaddingRight(), 0);
        updateSizes();
        listView.reloadData();
    }

    @Override
    public void setUpDownSpace(int space) {
        updateSizes();
        Logger.log(LOG,"setUpDownSpace-------------->titleHeight: " + titleView.getHeight() + ", " + timeBatteryView.getHeight() );
        listView.reloadData();
    }

    private void updateSizes() {
        titleView.updateTextSize();
        progressView.recalculateOffset();
        timeBatteryView.refreshSize();

        bottomBlank.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getBottomViewHeight()));
    }

    @Override
    public void applyNightTheme() {
        titleView.applyTheme();
        if(adapter != null){
            adapter.refreshData();
        }
        applyBackground();
    }

    /**
     * Uses the settings' solid color when present, else wraps the background bitmap; any Throwable
     * raised here falls back to a white background.
     */
    private void applyBackground(){
        try{
            if(presenter.getReadSettings().hasColorBackground()){
                this.contentView.setBackgroundColor(presenter.getReadSettings().getBackgroundColor());
            } else {
                this.contentView.setBackground(new BitmapDrawable(getResources(), presenter.getReadSettings().getBackgroundBitmap()));
            }
        } catch (Throwable tr){
            this.contentView.setBackgroundColor(Color.WHITE);
            tr.printStackTrace();
        }
    }

    @Override
    public void setTextSize(int size) {
        listView.reloadData();
    }

    @Override
    public void setScreenDirection(boolean isPortrait) {
        // Screen metrics are refreshed first because the padding values below are read from them.
        ReadSettings2.getInstance().updateScreenMetrics();
        contentView.setPadding((int)ReadSettings2.getInstance().getPaddingLeft(), ReadSettings2.getInstance().getPaddingTop(), (int)ReadSettings2.getInstance().getPaddingRight(), 0);

        listView.nextPage();
        listView.reloadData();
    }

    @Override
    public void setLeftRightSpace(int space) {
        contentView.setPadding((int)ReadSettings2.getInstance().getPaddingLeft(), ReadSettings2.getInstance().getPaddingTop(), (int)ReadSettings2.getInstance().getPaddingRight(), 0);
        listView.reloadData();
    }

    @Override
    public void setLineSpace(int space) {
        listView.reloadData();
    }

    @Override
    public void setParagraphSpace(int space) {
        listView.reloadData();
    }

    public void setOnReadViewEventListener(ReadViewEventListener listener) {
        listView.setOnReadViewEventListener(listener);
        if(adapter!=null) {
            // The adapter receives the same listener so its rows can report events too.
            adapter.setLine(listener);
        }
    }

    public UpDownExpandableListView getExpandableListView() {
        return listView;
    }

    public TextLine getLine() {
        return listView.getLine();
    }

    @Override
    public TextLine getCurVisibleFirstLine() {
        return listView.getCurVisibleFirstLine();
    }

    @Override
    public void scrollBy(float target) {
        // target is a percentage of the current chapter's word count; e.g. 25 with 8000 words
        // scrolls the list by 2000.
        float ratio = target / 100f;
        float cur = ratio * cache.getGroupById(presenter.getPageState().getChapterIndex()).getCursor().getWordCount();
        listView.scrollListBy((int) cur);
    }

    @Override
    public void setInfoBarVisibility (boolean visiable) {
        titleView.updateTextSize();

        bottomBlank.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getBottomViewHeight()));
    }

    @Override
    public View getUpDownView() {
        return this;
    }

    class LineProgressUpdater implements UpDownExpandableListView.LineProgressListener {
        /**
         * Last shown title and progress text; new values are compared against them so the views
         * update only on change.
         */
        String lastTitle = "";
        String lastProgress = "";
        /**
         * Multiplies the fraction by 100 and keeps two decimals, e.g. 0.25 becomes 25.00%.
         */
        DecimalFormat fnum  = new DecimalFormat("#0.00%");

        @Override
        public void onLineChanged(TextLine line) {
            // Without a line or a line title, falls back to the page state's chapter title and
            // resets progress to 0.00%.
            if(line == null || line.getPageInfo().getTitle() == null) {
                String curtitle = presenter.getPageState().getChapterTitle();
                lastTitle = curtitle;
                setTitle(curtitle);

                lastProgress = "0.00%";
                progressView.setText(lastProgress);
                return;
            }
            // Progress is paragraph index over the chapter word count, capped at 1; e.g. index 50
            // of 200 gives 0.25, shown as 25.00%.
            float ratio =  line.getParagraphIndex() * 1.0f / line.getPageInfo().getWordCount();
            if(ratio > 1.0f) {
                ratio = 1.0f;
            }
            String progress = fnum.format(ratio);
            // A title different from the last one means a new chapter was reached, so the
            // presenter is told to show it and upload read progress.
            if(!line.getPageInfo().getTitle().equals(lastTitle)) {
                titleView.setVisibility(View.VISIBLE);
                String curtitle = line.getPageInfo().getTitle();
                lastTitle = curtitle;
                setTitle(curtitle);

                presenter.showChapter(line.getPageInfo());
                presenter.uploadReadProgress();
            }
            if(!progress.equals(lastProgress)) {
                progressView.setVisibility(View.VISIBLE);
                lastProgress = progress;
                progressView.setText(lastProgress);
            }
        }
    }

    /**
     * Implemented by the hosting Context; the constructor passes it to the list view.
     */
    public interface PageChangeListener {
        void onPageChanged(int delta);
    }
}
