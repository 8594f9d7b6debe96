/*
 * Help screen that lists hot questions and question categories from string-array resources in one
 * sectioned list with a pinned header. onCreate must run initView before loadData, because
 * loadData hands the adapter to the list view that initView looks up. sectionSizes holds each
 * section's length, and the adapter turns flat list positions into sections and item offsets from
 * it. A tap on a hot question opens the detail web screen with the matching page entry. A tap on a
 * category opens the category screen with the category's offset inside the second section.
 */
package com.nornenix.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.animation.AnimationHelper;
import com.nornenix.Logger;
import com.nornenix.R;
import com.nornenix.app.base.XXSYActvityBase;
import com.nornenix.bookshelf.local.view.AmazingListView;
import com.nornenix.bookshelf.local.view.SectionListAdapter;

public class XXSYQuestionActivity extends XXSYActvityBase implements AdapterView.OnItemClickListener {

    private static final Logger.LogConfig logger = new Logger.LogConfig() {

        @Override
        public String tag() {
            return XXSYQuestionActivity.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

    };

    // data
    private String[] hotQuestions;

    /**
     * Parallel to hotQuestions: entry i is the page passed to the detail screen when hot question
     * i is tapped.
     */
    private String[] hotHtml;

    private String[] categories;

    /**
     * Section titles, indexed by section number; getSections returns this array and the headers
     * read their text from it.
     */
    private String[] questions;

    /**
     * Parallel to categories: entry i is the hint shown under category i.
     */
    private String[] categoryHints;

    /**
     * Index 0 is the hot-question count and index 1 is the category count; the section mapping in
     * the adapter sums these, so they must match the arrays loadData reads.
     */
    private int[] sectionSizes = new int[2];

    // view
    private ImageView backButton;

    private QuestionAdapter adapter;

    private LinearLayout headLayout;

    private AmazingListView listView;

    /**
     * Shared header view that the list keeps pinned at the top while scrolling.
     */
    private View headerView;

    @Override
    protected String getActivityClassName() {
        return XXSYQuestionActivity.class.getSimpleName().toLowerCase();
    }

    @Override
    protected View getContentView() {
        return View.inflate(mContext, R.layout.question_layout, null);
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
        initView();
        loadData();
    }

    private void loadData() {

        questions = getResources().getStringArray(R.array.question);
        hotQuestions = getResources().getStringArray(R.array.question_hot);
        categories = getResources().getStringArray(R.array.question_category);
        categoryHints = getResources().getStringArray(R.array.question_category_hint);
        hotHtml = getResources().getStringArray(R.array.question_hot_html);

        // Hot questions fill the first section and categories the second, so flat positions 0 to
        // hot count minus one are hot questions.
        sectionSizes[0] = hotQuestions.length;
        sectionSizes[1] = categories.length;

        adapter = new QuestionAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    private void initView() {

        backButton = (ImageView) findViewById(R.id.back);

        listView = (AmazingListView) findViewById(R.id.amzingListView);

        // Passing the list as parent with attach set to false gives the header layout parameters
        // without adding it to the list as a child.
        headerView = getLayoutInflater().inflate(R.layout.question_header, listView, false);
        listView.setPinnedHeaderView(headerView);

        headLayout = (LinearLayout) findViewById(R.id.head_layout);

        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(logger, "onItemClick: position:" + position);
        Intent intent = new Intent();

        // Example with 3 hot questions and 8 categories: position 2 opens hot page 2, while
        // position 5 opens category 5 minus 3, which is 2.
        if (position < hotQuestions.length) {

            intent.putExtra("web_activity_url", hotHtml[position]);
            intent.putExtra("bookName", getString(R.string.question));
            intent.setClass(this, XXSYQuestionDetailActivity.class);
        } else {
            intent.putExtra("questionCategory", position - hotQuestions.length);
            intent.putExtra("questionTitle", categories[position - hotQuestions.length]);
            intent.setClass(this, XXSYQuestionCategoryActivity.class);
        }
        startActivity(intent);
        AnimationHelper.enterFromRight(this);
    }

    public class QuestionAdapter extends SectionListAdapter {

        /**
         * A single holder shared by every getItemView call; each call refills both fields before
         * setting any text, so no row relies on values left by an earlier row.
         */
        QuestionHolder holder;

        @Override
        protected void bindHeader(View headerView, int position, boolean visible) {

            LinearLayout layout = (LinearLayout) headerView.findViewById(R.id.question_header);
            TextView headTitle = (TextView) headerView.findViewById(R.id.head_title);

            // When visible, the header text is the title of the section that holds this position.
            if (visible) {
                layout.setVisibility(View.VISIBLE);
                headTitle.setText(questions[getSectionForPosition(position)]);
            } else {
                layout.setVisibility(View.GONE);
            }
        }

        protected void onHeaderClick(int position) {
        }

        /**
         * Walks the sections, keeping the start of the current one in item. With sizes 3 and 8,
         * positions 0 to 2 fall in section 0 and 3 to 10 in section 1; a position outside every
         * section returns 0.
         */
        @Override
        public int getSectionForPosition(int position) {
            int itemCount = questions.length;
            int item = 0;
            for (int i = 0; i < itemCount; i++) {
                int count = sectionSizes[i];
                if (position >= item && position < item + count)
                    return i;

                // otherwise jump into next section
                item += count;
            }
            return 0;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {

            if (holder == null) {
                holder = new QuestionHolder();
            }
            // The first section uses the problem row layout and the second the category row
            // layout, so the holder's views are looked up afresh in whichever layout was inflated.
            if (position < sectionSizes[0]) {

                convertView = getLayoutInflater().inflate(R.layout.question_problem_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.problem_txt);
                holder.hint = (TextView) convertView.findViewById(R.id.problem_hint);

            } else {
                convertView = getLayoutInflater().inflate(R.layout.question_category_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.category_txt);
                holder.hint = (TextView) convertView.findViewById(R.id.category_hint);
            }

            if (position < sectionSizes[0]) {
                holder.title.setText(hotQuestions[position]);
                // Hot questions have no hint, so the hint is cleared to an empty string.
                holder.hint.setText("");
            } else {
                // Subtracting the hot-question count turns the flat position into a category
                // index, for example position 5 with 3 hot questions gives category 2.
                holder.title.setText(categories[position - sectionSizes[0]]);
                holder.hint.setText(categoryHints[position - sectionSizes[0]]);
            }

            return convertView;
        }

        /**
         * Clamps section into the range 0 to questions.length minus one, then adds the sizes of
         * all earlier sections. With sizes 3 and 8, section 1 starts at position 3.
         */
        @Override
        public int getPositionForSection(int section) {
            int count = questions.length;

            if (section <= 0)
                section = 0;
            else if (section >= questions.length)
                section = questions.length - 1;

            int item = 0;
            for (int i = 0; i < count; i++) {
                if (section == i)
                    return item;

                item += sectionSizes[i];
            }
            return 0;
        }

        @Override
        public void setPinnedHeaderAlpha(View header, int position, int alpha) {
            LinearLayout headerLayout = (LinearLayout) header;

            // Expects the pinned header's second child to be the title TextView.
            TextView tv = (TextView) headerLayout.getChildAt(1);
            tv.setText(getSections()[getSectionForPosition(position)].toString());

            // The alpha value goes into the top byte of each ARGB color and leaves the low 24
            // color bits alone: 255 makes header and text fully opaque and 0 makes both invisible.
            headerLayout.setBackgroundColor(0x00dfedf3 | (alpha << 24));
            tv.setTextColor(0x00000000 | (alpha << 24));
        }

        @Override
        public Object[] getSections() {

            return questions;
        }

        @Override
        public int getCount() {
            // Total rows across both sections, which matches the sum of sectionSizes.
            return hotQuestions.length + categories.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Holds the title and hint views of the row most recently bound.
     */
    public class QuestionHolder {
        public TextView title;

        public TextView hint;
    }

}
