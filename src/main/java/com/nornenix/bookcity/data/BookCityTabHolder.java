/*
 * Builds one book-city tab page from a TabPage: the first book is shown large with its cover,
 * title, author, status, intro and category, and the remaining books fill a horizontal
 * RecyclerView. The constructor copies the page's book list, link and label, then initViews
 * inflates the layout and sizes its views from BookCityLayout values. initViews then binds the
 * first book, removes it from the list and attaches the adapter, which reads the shortened list.
 * Taps on the large book, on list covers and on the channel label each start
 * WebEmptyContainerActivity with a URL extra, then cast the context to Activity to apply the enter
 * animation.
 */
package com.nornenix.bookcity.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.NetworkUtil;
import com.nornenix.view.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class BookCityTabHolder {

    /**
     * Used for inflating, resource lookup and starting activities; it is cast to Activity after
     * each start, so it must be an Activity.
     */
    private Context context;
    /**
     * Holds the same list object as the TabPage, so removing the first book in initViews also
     * shortens the caller's list; it must hold at least one book, since initViews reads index 0
     * without a check.
     */
    private List<Entity.BookcityBook> books = new ArrayList<>();
    private View itemView;
    private TextView titleView;
    private TextView authorView;
    private TextView statusView;
    private TextView introView;
    private TextView classNameView;
    private ImageView coverView;
    private RecyclerView recyclerView;
    /**
     * The featured book, assigned only near the end of initViews; the click listeners read this
     * field when tapped rather than when registered, so they see it even though they are attached
     * before the assignment.
     */
    private Entity.BookcityBook book;
    private TextView channelView;

    /**
     * Page link opened by the channel label; channelName alone decides whether that label is
     * shown.
     */
    private String channelUrl;
    private String channelName;

    /**
     * 首页书城栏目数据源
     *
     * @param context 上下文
     *
     */
    public BookCityTabHolder(Context context, TabView.TabPage tabPageData) {
        this.context = context;
        this.books = tabPageData.books;
        this.channelUrl = tabPageData.href;
        this.channelName = tabPageData.tip;
        // Must run after the fields above are set, because initViews reads books, channelName and
        // channelUrl.
        initViews();
    }

    /**
     * 获取view
     *
     * @return View
     */
    public View getView() {
        return itemView;
    }

    /**
     * 初始化各控件
     */
    private void initViews() {
        // Every setTextSize below uses COMPLEX_UNIT_PX, so the BookCityLayout values are taken as
        // raw pixels with no further density scaling.
        itemView = LayoutInflater.from(context).inflate(R.layout.book_city_tab_page, null);
        titleView = itemView.findViewById(R.id.book_name);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbHeightA);
        statusView = itemView.findViewById(R.id.book_status);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.dpSubtitleSize);
        introView = itemView.findViewById(R.id.book_intro);
        introView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthB);
        authorView = itemView.findViewById(R.id.book_author);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapG);
        classNameView = itemView.findViewById(R.id.book_type);
        classNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapG);
        coverView = itemView.findViewById(R.id.cover_img);
        recyclerView = itemView.findViewById(R.id.book_city_tab_page_recycler_view);

        // The horizontal block gets equal thumbHeightA left, right and bottom margins and a
        // dpSubtitleSize top margin.
        LinearLayout.LayoutParams hLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hLayoutParams.setMargins(BookCityLayout.thumbHeightA, BookCityLayout.dpSubtitleSize, BookCityLayout.thumbHeightA, BookCityLayout.thumbHeightA);
        itemView.findViewById(R.id.book_city_tab_page_h_view).setLayoutParams(hLayoutParams);

        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParam.setMargins(BookCityLayout.thumbHeightA, 0, BookCityLayout.thumbHeightA, 0);
        recyclerView.setLayoutParams(linearLayoutParam);

        // One params object is shared by the name row and the author row, so both get the same
        // thumbWidthA left indent, and changing it later would move both.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.setMargins(BookCityLayout.thumbWidthA, 0, 0, 0);
        itemView.findViewById(R.id.name_layout).setLayoutParams(layoutParam);
        itemView.findViewById(R.id.author_layout).setLayoutParams(layoutParam);

        // Finds the same view as introView and limits the intro to three lines that end in an
        // ellipsis.
        TextView textView = (TextView) itemView.findViewById(R.id.book_intro);
        LinearLayout.LayoutParams layoutParam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam2.setMargins(BookCityLayout.thumbHeightB, BookCityLayout.dpSubtitleSize, 0, BookCityLayout.dpSubtitleSize);
        textView.setLayoutParams(layoutParam2);
        textView.setMaxLines(3);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        //设置书籍文字布局的宽高
        LinearLayout.LayoutParams linearLayoutParam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParam2.gravity = Gravity.CENTER_VERTICAL;
        itemView.findViewById(R.id.book_text_layout).setLayoutParams(linearLayoutParam2);

        channelView = itemView.findViewById(R.id.book_city_tab_page_go_to_channel_tv);
        // TextUtils.isEmpty treats null and "" alike, so a page with no tip hides the label and
        // registers no click listener.
        if (TextUtils.isEmpty(channelName)) {
            channelView.setVisibility(View.GONE);
        } else {
            channelView.setVisibility(View.VISIBLE);
            channelView.setText(channelName);
            channelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike openBook, this intent also passes use_txt_close as false.
                    Intent intent = new Intent();
                    intent.setClass(context, WebEmptyContainerActivity.class);
                    intent.putExtra("web_activity_url", channelUrl);
                    intent.putExtra("use_txt_close", false);
                    intent.putExtra("web_is_set_title", true);
                    intent.putExtra("refreshEnable", true);
                    context.startActivity(intent);
                    ActivityHelper.applyEnterAnimation((Activity) context);
                }
            });
        }


        //设置作者和标题
        authorView.setText(books.get(0).AuthorName);
        titleView.setText(books.get(0).Title);
        //设置状态
        statusView.setText(books.get(0).Status);
        //设置简介
        introView.setText(books.get(0).Intro);
        //设置分类
        classNameView.setText(books.get(0).ClassName);

        // The exposure call happens only for a positive TId; zero or negative skips it, and
        // onBindViewHolder applies the same check to each list item.
        if (books.get(0).TId > 0) {
            AppGlobals.addExposeBid(books.get(0).TId, books.get(0).BookId);
        }

        //设置第一张封面
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BookCityLayout.columnCountA, BookCityLayout.coverWidthA);
        coverView.setLayoutParams(layoutParams);

        //设置点击事件
        itemView.findViewById(R.id.book_text_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook(book);
            }
        });
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook(book);
            }
        });


        //设置第一张封面图片
        ImageUtils.doLoadImageUrl(coverView, books.get(0).BigCover);

        //取出第一本书,其余的显示在列表中
        book = books.remove(0);

        //设置布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new BookGridAdapter());

        //设置item间距
        int itemDecoration = (int) ((NetworkUtil.getScreenWidth() - BookCityLayout.columnCountA * 3.46f) / 2);
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(itemDecoration, 0));
    }

    /**
     * A null book does nothing; otherwise the book's InfoUrl opens in the web container with title
     * setting and refresh enabled.
     */
    public void openBook(Entity.BookcityBook book) {
        if (null == book) return;
        Intent intent = new Intent();
        intent.setClass(context, WebEmptyContainerActivity.class);
        intent.putExtra("web_activity_url", book.InfoUrl);
        intent.putExtra("web_is_set_title", true);
        intent.putExtra("refreshEnable", true);
        context.startActivity(intent);
        ActivityHelper.applyEnterAnimation((Activity) context);
    }


    /**
     * 书籍横向列表适配器
     */
    class BookGridAdapter extends RecyclerView.Adapter<BookGridAdapter.BookGridViewHolder> {

        @Override
        public int getItemCount() {
            // Counts the outer list after the first book was removed, so position 0 is the second
            // book of the page.
            return books.size();
        }

        @Override
        public void onBindViewHolder(@NonNull BookGridViewHolder holder, int position) {
            // This local shadows the outer book field, so the listener below opens the bound item
            // rather than the featured one.
            Entity.BookcityBook book = books.get(position);
            holder.titleView.setText(book.Title);
            holder.authorView.setText(book.AuthorName);
            ImageUtils.doLoadImageUrl(holder.coverView, book.BigCover);

            // Runs on every bind, so a recycled row scrolled back into view repeats the call for
            // the same book.
            if (book.TId > 0) {
                AppGlobals.addExposeBid(book.TId, book.BookId);
            }

            holder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBook(book);
                }
            });
        }

        @NonNull
        @Override
        public BookGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Gives each item's cover the featured cover's size and makes the title and author
            // columns as wide as the cover.
            View view = LayoutInflater.from(context).inflate(R.layout.bookcity_grid_item_v, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BookCityLayout.columnCountA, BookCityLayout.coverWidthA);
            view.findViewById(R.id.cover_img).setLayoutParams(layoutParams);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BookCityLayout.columnCountA, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Converts 5 dp to pixels for the current density, for example 10 px at density 2.0.
            int sideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, context.getResources().getDisplayMetrics());
            params.setMargins(sideMargin, 0, 0, 0);
            view.findViewById(R.id.book_name).setLayoutParams(params);
            view.findViewById(R.id.book_author).setLayoutParams(params);

            return new BookGridViewHolder(view);
        }


        class BookGridViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private TextView authorView;
            private ImageView coverView;

            /**
             * Looks up the three views once per holder and sets their text sizes in raw pixels, so
             * binds only set text, image and listener.
             */
            public BookGridViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.book_name);
                authorView = itemView.findViewById(R.id.book_author);
                coverView = itemView.findViewById(R.id.cover_img);

                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthB);
                authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.tinyGap);
            }
        }

    }

}
