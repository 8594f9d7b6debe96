/*
 * Turns a cell's "pages" JSON array into a tab strip over a swipeable pager of book lists.
 * postBindView parses each page and its books into TabPage objects and builds one view per page
 * with BookCityTabHolder. It installs those views through a fixed-list pager adapter, rebuilds the
 * tabs from the page titles and links the tab layout to the pager. The view can be bound
 * repeatedly, so each bind clears the parsed pages and swaps out the previous page-change listener
 * before adding a new one.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.nornenix.Logger;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookcity.data.tablayout.EnhanceTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TabView extends CellBaseView {
    private static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LEVEL;
        }

        @Override
        public String tag() {
            return TabView.class.getSimpleName();
        }
    };

    private Context context;
    private ViewPager viewPager;
    private EnhanceTabLayout tabLayout;
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;

    /**
     * Parsed form of one tab: its label, link and tip text, plus the books shown on that page.
     */
    public class TabPage {
        public String title;
        public String href;
        public String tip;
        public List<Entity.BookcityBook> books = new ArrayList<>();
    }

    /**
     * Cleared at the start of every bind so that a rebind replaces the pages rather than appending
     * to them.
     */
    private List<TabPage> pages = new ArrayList<TabPage>();

    private void initView(Context context){
        inflate(context, R.layout.book_city_tab_view,this);
        this.context = context;
        tabLayout = (EnhanceTabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.tab_viewpager);
    }

    public TabView(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void cellInited(BaseCell cell) {

    }

    @Override
    public void postBindView(BaseCell cell) {
        pages.clear();
        JSONArray arr = cell.optJsonArrayParam("pages");
        for(int i = 0; i < arr.length(); i++){
            TabPage page = new TabPage();
            page.title = arr.optJSONObject(i).optString("Title");
            page.href = arr.optJSONObject(i).optString("Href");
            page.tip = arr.optJSONObject(i).optString("tip");
            // Each page object is expected to carry a "Books" array; org.json's optString returns
            // an empty string and optInt returns 0 for missing keys, so absent book fields become
            // empty or zero rather than null.
            JSONArray books = arr.optJSONObject(i).optJSONArray("Books");
            for(int m = 0; m < books.length(); m++){
                Entity.BookcityBook book = new Entity.BookcityBook();
                book.AuthorName = books.optJSONObject(m).optString("AuthorName");
                book.ClassId = books.optJSONObject(m).optInt("ClassId");
                book.ClassName = books.optJSONObject(m).optString("ClassName");
                book.Title = books.optJSONObject(m).optString("Title");
                book.BigCover = books.optJSONObject(m).optString("BigCover");
                book.MarkUrl = books.optJSONObject(m).optString("MarkUrl");
                book.Status = books.optJSONObject(m).optString("Status");
                book.ClassColor = books.optJSONObject(m).optString("ClassColor");
                book.Intro = books.optJSONObject(m).optString("Intro");
                book.InfoUrl = books.optJSONObject(m).optString("InfoUrl");
                book.BookId = books.optJSONObject(m).optString("BookId");
                book.TId = books.optJSONObject(m).optInt("TId");
                page.books.add(book);
            }
            pages.add(page);
        }
        List<View> viewList = new ArrayList<>();
        for (int i=0;i<pages.size();i++){
            // Page views are built up front for every page, so the adapter only attaches and
            // detaches them.
            viewList.add(new BookCityTabHolder(context,pages.get(i)).getView());
        }
        viewPager.setAdapter(new TabPagerAdapter(viewList));
        // Without removing the old listener, each rebind would stack one more listener on the
        // pager.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        // This listener moves the tab strip's selection and indicator as the pager scrolls.
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout.getTabLayout());
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Tabs are cleared and re-added in page order, so tab i always matches pager position i.
        tabLayout.removeAllTabs();
        for(int i = 0; i < pages.size(); i++){
            tabLayout.addTab(pages.get(i).title);
        }
        tabLayout.setupWithViewPager(viewPager);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Serves a fixed list of prebuilt views; the page object returned by instantiateItem is the
     * view itself, which is why isViewFromObject compares by identity.
     */
    private class TabPagerAdapter extends PagerAdapter {
        private List<View> views = new ArrayList<>();

        private TabPagerAdapter(List<View> views){
            this.views = views;
        }

        public View getView(int position) {
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The view is only detached, not discarded, so swiping back re-adds the same instance
            // with its state.
            container.removeView(views.get(position));
        }
    }

}
