/*
 * Shows a horizontal strip of book covers and, in separate text views, the title, author and intro
 * of the selected book. postBindView reads the cell's "Books" JSON array into BookcityBook
 * objects, hands them to BookAdapter, and scrolls to a remembered or starting position. The
 * adapter reports Integer.MAX_VALUE items and maps each position onto the list by modulo, so the
 * strip wraps around. The layout manager's selection callback stores scrollPosition and fills the
 * text views. That stored position decides whether a tapped cover is scrolled to or opened.
 */
package com.nornenix.bookcity.data.overlayview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.bookcity.GalleryRecyclerView;
import com.nornenix.bookcity.data.CellBaseView;
import com.nornenix.ActivityHelper;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.NetworkUtil;
import com.nornenix.view.GalleryLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GalleryView2 extends CellBaseView {
    private BookAdapter adapter;
    private TextView bookNameView;
    private TextView authorNameView;
    private TextView introView;
    private GalleryLayoutManager layoutManager;
    private GalleryRecyclerView recyclerView;
    private final float itemScale = 0.272f;
    /**
     * Holds -1 until the first bind. After that it holds the last adapter position reported as
     * selected, which postBindView scrolls back to and the click handler compares against.
     */
    private int scrollPosition = -1;

    private void initViews() {
        inflate(getContext(), R.layout.cell_gallery2, this);

        bookNameView = findViewById(R.id.book_name);
        bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.dpTitleSize);
        authorNameView = findViewById(R.id.author_name);
        authorNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.dpSubtitleSize);
        introView = findViewById(R.id.book_intro);
        // The intro size scales with screen width: a 1080 px wide screen gives about 34.1 px text.
        introView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (NetworkUtil.getScreenWidth() * 0.031604));

        recyclerView = findViewById(R.id.recycler_view);
        adapter = new BookAdapter();
        layoutManager = new GalleryLayoutManager(LinearLayout.HORIZONTAL);
        layoutManager.setRecyclerView(recyclerView);

        layoutManager.setTransformListener(new GalleryLayoutManager.ItemTransformListener() {
            @Override
            public void transformItem(GalleryLayoutManager layoutManager, View itemView, float fraction) {
                // Shrink items the farther they are from the center
                itemView.setPivotX(itemView.getWidth() / 2.0f);
                itemView.setPivotY(itemView.getHeight() / 2.0f);
                // Scale falls linearly with distance: fraction 0 keeps full size, and fraction ±1
                // gives 0.76. Math.abs keeps both sides the same.
                itemView.setScaleX(1 - 0.24f * Math.abs(fraction));
                itemView.setScaleY(1 - 0.24f * Math.abs(fraction));
            }
        });

        layoutManager.setSelectedListener(new GalleryLayoutManager.ItemSelectedListener() {
            @Override
            public void onItemSelected(RecyclerView parent, View item, int position) {
                scrollPosition = position;
                recyclerView.setCurrentSelectedItem(position);
                // The selection can arrive before any books are bound, and the modulo below would
                // divide by zero on an empty list.
                if (adapter.getBookList().isEmpty()) return;
                // Positions are virtual. With 5 books, position 1003 maps to book 3.
                int index = position % adapter.getBookList().size();
                bookNameView.setText(adapter.getBookList().get(index).Title);
                introView.setText(adapter.getBookList().get(index).Intro);
                authorNameView.setText(adapter.getBookList().get(index).AuthorName);
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets this margin on both sides, so neighbours sit two offsets apart. A
                // 330 px card gives 30 px per side.
                int offset = BookCityLayout.getCardWidth() / 11;
                outRect.set(offset, 0, offset, 0);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public GalleryView2(Context context) {
        super(context);
        initViews();
    }

    public GalleryView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GalleryView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void cellInited(BaseCell cell) {
    }

    @Override
    public void postBindView(BaseCell cell) {
        // A color param the cell leaves out keeps the layout's color; a given one must be a string
        // that Color.parseColor accepts, or the bind throws.
        applyTextColor(bookNameView, cell.optStringParam("bookNameTextColor"));
        applyTextColor(authorNameView, cell.optStringParam("authorNameTextColor"));
        applyTextColor(introView, cell.optStringParam("bookIntroTextColor"));
        JSONArray jsonBooks = cell.optJsonArrayParam("Books");
        List<Entity.BookcityBook> books = new ArrayList<>();
        // org.json's optString and optInt return "" and 0 for missing keys, so absent fields
        // become empty rather than failing. A TId of 0 skips the exposure call in
        // onBindViewHolder.
        for (int i = 0; i < jsonBooks.length(); i++) {
            Entity.BookcityBook book = new Entity.BookcityBook();
            book.AuthorName = jsonBooks.optJSONObject(i).optString("AuthorName");
            book.ClassId = jsonBooks.optJSONObject(i).optInt("ClassId");
            book.ClassName = jsonBooks.optJSONObject(i).optString("ClassName");
            book.Title = jsonBooks.optJSONObject(i).optString("Title");
            book.BigCover = jsonBooks.optJSONObject(i).optString("BigCover");
            book.MarkUrl = jsonBooks.optJSONObject(i).optString("MarkUrl");
            book.ClassColor = jsonBooks.optJSONObject(i).optString("ClassColor");
            book.Intro = jsonBooks.optJSONObject(i).optString("Intro");
            book.InfoUrl = jsonBooks.optJSONObject(i).optString("InfoUrl");
            book.BookId = jsonBooks.optJSONObject(i).optString("BookId");
            book.TId = jsonBooks.optJSONObject(i).optInt("TId");
            books.add(book);
        }
        adapter.setBooks(books);

        // The first bind starts at a multiple of the list size, far from 0, so there is room to
        // scroll left and the first book is centered. For example, 5 books gives 1000, and 1000 %
        // 5 = 0. An empty list gives 0, which later binds then treat as a remembered position.
        if (scrollPosition == -1) {
            scrollPosition = books.size() * 200;
            layoutManager.scrollToPosition(scrollPosition);
        } else {
            // Later binds return to the last selected position rather than resetting the strip.
            layoutManager.scrollToPosition(scrollPosition);
        }
    }

    /**
     * Serves an endless sequence of cover views over a finite book list.
     */
    private class BookAdapter extends RecyclerView.Adapter<BookViewHolder> {
        List<Entity.BookcityBook> books = new ArrayList<>();

        private List<Entity.BookcityBook> getBookList() {
            return books;
        }

        @Override
        public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_city_gallery_item, parent, false);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Covers are 27.2% of the screen wide at a fixed aspect ratio. A 1080 px screen gives
            // 293 × 397 px.
            int imgWidth = (int) (NetworkUtil.getScreenWidth() * 0.272f);
            layoutParams.width = imgWidth;
            layoutParams.height = (int) (imgWidth * 1.357f);
            ImageView imageView = view.findViewById(R.id.book_city_gallery_item_img);
            imageView.setLayoutParams(layoutParams);
            return new BookViewHolder(view);
        }

        public void setBooks(List<Entity.BookcityBook> books) {
            // The list reference is replaced, not copied. notifyDataSetChanged then rebinds every
            // visible holder against it.
            this.books = books;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final BookViewHolder holder,final int position) {
            if (books == null || books.isEmpty()) return;
            // Uses the same modulo mapping as onItemSelected, so the image and the text always
            // refer to the same book.
            final int index = position % books.size();
            ImageUtils.doLoadImageUrl(holder.imageView, books.get(index).BigCover);

            // Runs on every bind, so a cover that scrolls out and back in calls addExposeBid
            // again.
            if (books.get(index).TId > 0) {
                AppGlobals.addExposeBid(books.get(index).TId, books.get(index).BookId);
            }

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the adapter position captured when this holder was bound.
                    // Tapping a cover other than the selected one only scrolls it toward the
                    // center. Tapping the already selected cover opens its info page.
                    if (scrollPosition != position){
                        recyclerView.smoothScrollToPosition(position);
                    }else {
                        openBookInfo(books.get(index));
                    }
                }
            });
        }

        public void openBookInfo(Entity.BookcityBook book) {
            Intent intent = new Intent();
            intent.setClass(getContext(), WebEmptyContainerActivity.class);
            intent.putExtra("web_activity_url", book.InfoUrl);
            intent.putExtra("use_txt_close", false);
            intent.putExtra("web_is_set_title", true);
            intent.putExtra("refreshEnable", true);
            getContext().startActivity(intent);
            // The cast requires this view's context to be an Activity. Any other context throws
            // ClassCastException after the activity has already been started.
            ActivityHelper.applyOpenAnimation((Activity) getContext());
        }

        @Override
        public int getItemCount() {
            // Combined with the modulo mapping in onBindViewHolder and onItemSelected, this makes
            // the strip behave as endless in both directions.
            return Integer.MAX_VALUE;
        }
    }

    private class BookViewHolder extends RecyclerView.ViewHolder {
        /**
         * Cached once per holder so onBindViewHolder avoids a findViewById call on every bind.
         */
        private ImageView imageView;

        private BookViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.book_city_gallery_item_img);
        }
    }
}
