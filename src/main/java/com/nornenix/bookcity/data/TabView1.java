/*
 * Renders a cell's "pages" JSON array as tabbed sections of titled links. postBindView reads each
 * page's "Title" and its "Datas" entries (a title plus InfoUrl) into TabSection and TabItem
 * objects. It builds one view per section with TabSectionViewBuilder and hands those views to a
 * fixed-list pager adapter. It then rebuilds the tab strip from the section titles and links it to
 * the pager. Each bind clears the parsed sections and replaces the previous page-change listener,
 * so rebinding does not duplicate tabs or listeners.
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
import com.nornenix.bookcity.data.tablayout.EnhanceTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabView1 extends CellBaseView {
    /**
     * Logging setup for this class: the level follows Logger.LEVEL and the tag is the simple class
     * name.
     */
    private static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LEVEL;
        }

        @Override
        public String tag() {
            return TabView1.class.getSimpleName();
        }
    };

    private Context context;
    private ViewPager viewPager;
    private EnhanceTabLayout tabLayout;
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;

    /**
     * One link within a section; url is filled from the entry's InfoUrl key and is an empty string
     * when that key is missing.
     */
    public class TabItem {
        public String title;
        public String url;
    }

    public class TabSection {
        public String title;
        public List<TabItem> items = new ArrayList<>();
    }

    private List<TabSection> sections = new ArrayList<TabSection>();

    private void initView(Context context){
        inflate(context, R.layout.bookcity_tabview,this);
        this.context = context;
        tabLayout = (EnhanceTabLayout) findViewById(R.id.tab_layout1);
        viewPager = (ViewPager) findViewById(R.id.tab_viewpager1);
    }

    public TabView1(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void cellInited(BaseCell cell) {

    }

    @Override
    public void postBindView(BaseCell cell) {
        Logger.log(LOG_CONFIG, "TabView1: postBindView");
        sections.clear();
        JSONArray arr = cell.optJsonArrayParam("pages");
        for(int i = 0; i < arr.length(); i++){
            TabSection page = new TabSection();
            page.title = arr.optJSONObject(i).optString("Title");
            // Each page object must hold a "Datas" array, and its entries become the section's
            // items in order.
            JSONArray books = arr.optJSONObject(i).optJSONArray("Datas");
            for(int m = 0; m < books.length(); m++){
                JSONObject obj = books.optJSONObject(m);
                TabItem item = new TabItem();
                item.title = obj.optString("Title");
                item.url = obj.optString("InfoUrl");
                Logger.log(LOG_CONFIG, "title:" + item.title + "; infourl:" + item.url);
                page.items.add(item);
            }
            sections.add(page);
        }
        List<View> viewList = new ArrayList<>();
        for (int i=0;i<sections.size();i++){
            // Section views are built up front, so the adapter never creates views while swiping.
            View sectionView = new TabSectionViewBuilder(context,sections.get(i)).build();
            viewList.add(sectionView);
        }
        viewPager.setAdapter(new TabView1PagerAdapter(viewList));
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        // The previous listener is removed just above before this one is added, so exactly one
        // listener keeps the tab selection in step with the pager.
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout.getTabLayout());
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout.removeAllTabs();
        // Tab i is added for section i, which keeps tab order aligned with pager positions.
        for(int i = 0; i < sections.size(); i++){
            tabLayout.addTab(sections.get(i).title);
        }
        tabLayout.setupWithViewPager(viewPager);
    }

    public TabView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TabView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Holds prebuilt section views: instantiateItem attaches the view and returns the view itself
     * as the page key, and destroyItem only detaches it, so the same instance returns when swiped
     * back.
     */
    private class TabView1PagerAdapter extends PagerAdapter {
        private List<View> views = new ArrayList<>();

        private TabView1PagerAdapter(List<View> views){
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
            container.removeView(views.get(position));
        }
    }

}
