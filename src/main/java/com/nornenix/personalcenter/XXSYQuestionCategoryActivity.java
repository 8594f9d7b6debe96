/*
 * Help screen that lists the questions of one category and opens the page of a tapped question.
 * The launching intent supplies the category index and title. loadData fills two maps keyed 0 to
 * 7, one with question texts and one with page entries. The adapter shows the question array for
 * the current category, and a tap sends the page entry at the same position to the detail web
 * screen. Both arrays of a category are therefore read by the same position and must match in
 * length and order.
 */
package com.nornenix.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nornenix.animation.AnimationHelper;
import com.nornenix.Logger;
import com.nornenix.R;
import com.nornenix.app.base.XXSYActvityBase;

import java.util.HashMap;

public class XXSYQuestionCategoryActivity extends XXSYActvityBase implements AdapterView.OnItemClickListener {

    private static final Logger.LogConfig logger = new Logger.LogConfig() {

        @Override
        public String tag() {
            return XXSYQuestionCategoryActivity.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

    };

    // data
    private int categoryIndex;

    private String title;

    /**
     * Category index to question texts, filled in loadData; the adapter reads only the entry for
     * categoryIndex.
     */
    private HashMap<Integer, String[]> questionsByCategory = new HashMap<Integer, String[]>();

    /**
     * Category index to page entries, parallel to questionsByCategory for the same key.
     */
    private HashMap<Integer, String[]> htmlByCategory = new HashMap<Integer, String[]>();

    // view
    private ImageView backButton;

    private TextView titleView;

    private ListView listView;

    private CategoryAdapter adapter;

    private LinearLayout headLayout;

    @Override
    protected String getActivityClassName() {
        return XXSYQuestionCategoryActivity.class.getSimpleName().toLowerCase();
    }

    @Override
    protected View getContentView() {
        return View.inflate(mContext, R.layout.question_category_layout, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs first because loadData writes to titleView and sets the adapter on
        // listView.
        initView();
        loadData();
    }

    private void loadData() {

        // Falls back to category 0 when the launching intent carries no index.
        categoryIndex = getIntent().getIntExtra("questionCategory", 0);
        title = getIntent().getStringExtra("questionTitle");

        questionsByCategory.put(0, getResources().getStringArray(R.array.question_account));
        questionsByCategory.put(1, getResources().getStringArray(R.array.question_consumption));
        questionsByCategory.put(2, getResources().getStringArray(R.array.question_tool));
        questionsByCategory.put(3, getResources().getStringArray(R.array.question_fans));
        questionsByCategory.put(4, getResources().getStringArray(R.array.question_function));
        questionsByCategory.put(5, getResources().getStringArray(R.array.question_zuozhe));
        questionsByCategory.put(6, getResources().getStringArray(R.array.question_redpacket));
        questionsByCategory.put(7, getResources().getStringArray(R.array.question_audio));

        htmlByCategory.put(0, getResources().getStringArray(R.array.question_account_html));
        htmlByCategory.put(1, getResources().getStringArray(R.array.question_comsumption_html));
        htmlByCategory.put(2, getResources().getStringArray(R.array.question_tool_html));
        htmlByCategory.put(3, getResources().getStringArray(R.array.question_fans_html));
        htmlByCategory.put(4, getResources().getStringArray(R.array.question_function_html));
        htmlByCategory.put(5, getResources().getStringArray(R.array.question_zuozhe_html));
        htmlByCategory.put(6, getResources().getStringArray(R.array.question_redpacket_html));
        htmlByCategory.put(7, getResources().getStringArray(R.array.question_audio_html));

        titleView.setText(title);

        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);

    }

    private void initView() {

        backButton = (ImageView) findViewById(R.id.back);

        titleView = (TextView) findViewById(R.id.title);

        listView = (ListView) findViewById(R.id.listView);

        headLayout = (LinearLayout) findViewById(R.id.head_layout);

        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(this, XXSYQuestionDetailActivity.class);
        // The tapped position indexes the page array of the current category, so it selects the
        // page for the question shown in that row.
        intent.putExtra("web_activity_url", (htmlByCategory.get(categoryIndex))[position]);
        intent.putExtra("bookName", getString(R.string.question));
        startActivity(intent);
        AnimationHelper.enterFromRight(this);
    }

    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // categoryIndex must be one of the keys 0 to 7 put in loadData, because the map has no
            // entry for any other value.
            return (questionsByCategory.get(categoryIndex)).length;
        }

        @Override
        public String getItem(int position) {
            return questionsByCategory.get(categoryIndex)[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated only when there is no view to recycle; its holder is stored as
            // the view's tag so that a recycled row skips the view lookup.
            CategoryHolder holder = null;
            if (convertView == null) {
                holder = new CategoryHolder();
                convertView = getLayoutInflater().inflate(R.layout.question_problem_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.problem_txt);
                convertView.setTag(holder);
            } else {
                holder = (CategoryHolder) convertView.getTag();
            }
            holder.title.setText(getItem(position));
            return convertView;
        }
    };

    /**
     * Caches a row's title view so that recycled rows need no lookup.
     */
    private class CategoryHolder {
        TextView title;
    }

}
