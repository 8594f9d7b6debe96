/*
 * Compound view showing a theme title, its intro and one row per book, stacked in a plain
 * LinearLayout rather than a list view. bind stores the data and builds every row at once by
 * calling the inner adapter's getView with no view to reuse, so the adapter serves only as a row
 * factory. Each row stores its position as a tag and, when tapped, reports it to the
 * OnBookClickListener given to bind.
 */
package com.nornenix.bookcity;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.Logger;

import java.util.ArrayList;

public class ThemeView extends LinearLayout {
    private TextView titleView;
    private TextView introView;
    private String title;
    private String intro;
    private ArrayList<Entity.BookcityBook> books = new ArrayList<Entity.BookcityBook>();
    private LinearLayout bookLayout;
    private Context context;
    private ThemeBookAdapter adapter;
    private OnBookClickListener listener;

    public ThemeView(Context context) {
        super(context);
        init(context);
    }

    public ThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Run by every constructor: inflates the theme layout into this view and caches the title,
     * intro and book container.
     */
    void init(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.bookcity_theme_item, this, true);

        titleView = (TextView) findViewById(R.id.theme_title);
        introView = (TextView) findViewById(R.id.theme_desc);
        bookLayout = (LinearLayout) findViewById(R.id.theme_book_layout);
    }

    /**
     * books must be non-null; the list is kept as given, so getBooks returns the same object and
     * its indices match the positions sent to the listener.
     */
    public void bind(ArrayList<Entity.BookcityBook> books, String themeTitle, String themeIntro, OnBookClickListener listener){
        this.books = books;
        title = themeTitle;
        intro = themeIntro;
        this.listener = listener;
        titleView.setText(themeTitle);
        introView.setText(themeIntro);
        adapter = new ThemeBookAdapter();
        // Clearing first makes a rebind replace rows instead of appending, e.g. binding 3 books
        // then 2 leaves 2 rows.
        bookLayout.removeAllViews();
        for(int i=0; i<books.size(); i++){
            View bookItem = adapter.getView(i, null, null);
            bookLayout.addView(bookItem);
        }
    }

    public ArrayList<Entity.BookcityBook> getBooks() {
        return books;
    }

    public TextView getIntroView() {
        return introView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    class ThemeBookAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookViewHolder bookViewHolder;
            View view;
            // bind always passes null, so this branch runs for every row and each row gets its own
            // holder, click handler and position tag.
            if(convertView == null){
                bookViewHolder = new BookViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.bookcity_grid_item_v_extend, null);
                bookViewHolder.bookName = (TextView) view.findViewById(R.id.book_name);
                bookViewHolder.authorName= (TextView) view.findViewById(R.id.book_author);
                bookViewHolder.cover = (ImageView) view.findViewById(R.id.cover);
                bookViewHolder.markIcon = view.findViewById(R.id.finished);
                bookViewHolder.divider = view.findViewById(R.id.divide);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so rows bound with a null listener
                        // ignore taps.
                        if(listener != null) {
                            int position = (int) v.getTag(R.id.book_name);
                            listener.onBookClick(v, position);
                        }
                    }
                });
                // Tags keyed by view ids: book_author holds the holder, book_name the row's
                // position as an Integer that the click handler unboxes.
                view.setTag(R.id.book_author, bookViewHolder);
                view.setTag(R.id.book_name, position);
            }else {
                bookViewHolder = (BookViewHolder) convertView.getTag(R.id.book_author);
                view = convertView;
            }
            Entity.BookcityBook book = books.get(position);
            bookViewHolder.bookName.setText(book.Title);
            bookViewHolder.authorName.setText(book.AuthorName);
            // Every row but the last shows a divider: with 3 books rows 0 and 1 show it and row 2
            // hides it.
            if(position<getCount()-1){
                bookViewHolder.divider.setVisibility(VISIBLE);
            }else {
                bookViewHolder.divider.setVisibility(GONE);
            }
            ImageUtils.doLoadImageUrl(bookViewHolder.cover, book.BigCover);
            // The mark icon appears only when MarkUrl is non-empty; otherwise it is hidden and no
            // image is loaded for it.
            if (!TextUtils.isEmpty(book.MarkUrl)) {
                bookViewHolder.markIcon.setVisibility(VISIBLE);
                ImageUtils.doLoadImageUrl(bookViewHolder.markIcon, book.MarkUrl);
            } else {
                bookViewHolder.markIcon.setVisibility(GONE);
            }
            return view;
        }

        class BookViewHolder{
            ImageView cover;
            TextView bookName;
            TextView authorName;
            ImageView markIcon;
            View divider;
        }
    }

    public interface OnBookClickListener{
        /**
         * pos is the row's index in the list passed to bind.
         */
        void onBookClick(View v, int pos);
    }

    private static final Logger.LogConfig LOG = new Logger.LogConfig() {
        @Override
        public String tag() {
            return ThemeView.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LEVEL;
        }
    };
}
