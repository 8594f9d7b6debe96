/*
 * Shows book covers in an endless, self-scrolling two-row horizontal strip inside a Tangram cell.
 * initView sizes the container, attaches a two-span horizontal StaggeredGridLayoutManager and a
 * BookAdapter, and installs a gesture detector that turns single taps into book launches.
 * postBindView parses the cell's Books array, hands it to the adapter and starts the
 * AutoScrollRecyclerView timer; postUnBindView stops that timer. The adapter reports a huge item
 * count and maps each position back into the book list, so the scroll never runs out of items.
 */
package com.nornenix.bookcity.data.autoscroll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.bookcity.data.CellBaseView;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 图书封面横向滚动列表
 */
public class AutoScrollView extends CellBaseView {

    private BookAdapter adapter;
    private AutoScrollRecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Taps are detected over the whole list through an item touch listener; the item views
     * themselves get no click listeners.
     */
    private GestureDetector gestureDetector;

    public AutoScrollView(Context context) {
        super(context);
        initView();
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AutoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.cell_auto_scroll_view, this);

        // Row height is a quarter of the screen width times 1.357, the same ratio
        // onCreateViewHolder uses for cover height. On a 1080 px screen that is 270 × 1.357 = 366
        // px.
        int singleHeight = (int) (NetworkUtil.getScreenWidth() / 4 * 1.357f);
        // Container height is two rows plus the card width divided by 16, then times 5. For
        // example, a 1080 px screen and a 320 px card give 2 × 366 + 20 × 5 = 832 px.
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                2 * singleHeight + BookCityLayout.getCardWidth() / 16 * 5);
        findViewById(R.id.auto_scroll).setLayoutParams(lp);

        // In horizontal orientation the two spans are rows, and items are placed across both rows
        // as the strip extends sideways.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);

        recyclerView =  findViewById(R.id.auto_scroll_recycler_view);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets an eighth of the card width on its left and right and a sixteenth
                // above and below. A 320 px card gives 40 px sides and 20 px top and bottom.
                int margin = BookCityLayout.getCardWidth() / 8;
                outRect.set(margin, margin / 2, margin, margin / 2);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookAdapter();
        recyclerView.setAdapter(adapter);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                // Maps the tap point to the item under it; a tap in the gaps between items falls
                // through to the default result.
                View itemView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (itemView != null) {
                    int position = recyclerView.getChildLayoutPosition(itemView);
                    // This is the layout position, which can be far larger than the book count;
                    // openBookAt wraps it back into range.
                    adapter.openBookAt(position);
                    return true;
                }

                return super.onSingleTapUp(e);
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Only a completed single tap makes the detector return true here. Presses, drags
                // and flings are not intercepted, so normal scrolling still works.
                boolean consume = gestureDetector.onTouchEvent(e);
                if (consume) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void postBindView(BaseCell cell) {
        final JSONArray books = cell.optJsonArrayParam("Books");
        List<Entity.BookcityBook> bookcityBooks = new ArrayList<>();

        // Copies nine fields from each JSON entry, keeping the array order. optString and optInt
        // supply their defaults for missing keys.
        for (int i = 0; i < books.length(); i++) {
            Entity.BookcityBook book = new Entity.BookcityBook();
            book.AuthorName = books.optJSONObject(i).optString("AuthorName");
            book.ClassId = books.optJSONObject(i).optInt("ClassId");
            book.ClassName = books.optJSONObject(i).optString("ClassName");
            book.Title = books.optJSONObject(i).optString("Title");
            book.BigCover = books.optJSONObject(i).optString("BigCover");
            book.MarkUrl = books.optJSONObject(i).optString("MarkUrl");
            book.ClassColor = books.optJSONObject(i).optString("ClassColor");
            book.Intro = books.optJSONObject(i).optString("Intro");
            book.InfoUrl = books.optJSONObject(i).optString("InfoUrl");
            bookcityBooks.add(book);
        }

        adapter.setBooksAndRefresh(bookcityBooks);
        // Every bind restarts the timer. startAutoScroll disposes any earlier subscription first,
        // so a rebound view still runs a single timer.
        recyclerView.startAutoScroll();
    }

    @Override
    public void postUnBindView(BaseCell cell) {
        // Stopped on unbind so the timer does not keep scrolling a view whose cell is no longer
        // bound.
        recyclerView.stopAutoScroll();
        super.postUnBindView(cell);
    }

    @Override
    public void cellInited(BaseCell cell) {

    }

    private class BookAdapter extends RecyclerView.Adapter<BookViewHolder> {

        /**
         * Holds the caller's list itself, not a copy; setBooksAndRefresh replaces it as a whole
         * and redraws.
         */
        List<Entity.BookcityBook> books = new ArrayList<>();

        private void setBooksAndRefresh(List<Entity.BookcityBook> books) {
            this.books = books;
            this.notifyDataSetChanged();
        }

        private List<Entity.BookcityBook> getBooks() {
            return books;
        }

        @Override
        public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.cell_auto_scroll_item, parent, false);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Cover width is the screen width divided by 4.3, and height is that width times
            // 1.357. On a 1080 px screen: 251 px wide, 251 × 1.357 → 340 px high.
            lp.width = (int)(NetworkUtil.getScreenWidth() / 4.3f);
            lp.height = (int)(lp.width * 1.357f);
            itemView.findViewById(R.id.image).setLayoutParams(lp);

            return new BookViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BookViewHolder holder, int position) {
            // Wraps the huge adapter position into the book list. For example, with 7 books,
            // position 15 shows book 15 % 7 = 1.
            int bookPosition = position % books.size();
            ImageUtils.doLoadImageUrl(holder.cover,books.get(bookPosition).BigCover);
            // Only the very first adapter position gives its shadow container a left margin of
            // half the card width. The else branch resets the margins because holders are recycled
            // and would otherwise carry that offset to other positions.
            if (position == 0){
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins(BookCityLayout.getCardWidth() / 2, 0, 0, 0);
                holder.shadow.setLayoutParams(params2);
            }else {
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins(0, 0, 0, 0);
                holder.shadow.setLayoutParams(params2);
            }

        }

        // Endless list: positions wrap around the book list.
        @Override
        public int getItemCount() {

            // An empty list reports 0, so onBindViewHolder and openBookAt are never reached with a
            // modulo by zero. A non-empty list reports Integer.MAX_VALUE, so scrolling in practice
            // never reaches the end.
            return books.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        public void openBookAt(int position) {
            // Uses the same modulo as onBindViewHolder, so a tap opens the book whose cover was
            // drawn at that position.
            int bookPosition = position % books.size();
            openBook(books.get(bookPosition));
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        public void openBook(Entity.BookcityBook book) {
            Intent intent = new Intent();
            intent.setClass(getContext(), WebEmptyContainerActivity.class);
            intent.putExtra("web_activity_url", book.InfoUrl);
            intent.putExtra("use_txt_close", false);
            intent.putExtra("web_is_set_title", true);
            intent.putExtra("refreshEnable", true);
            getContext().startActivity(intent);
            // The cast requires the view's context to be an Activity; another context type throws
            // after the launch has already happened.
            ActivityHelper.openAnimation((Activity)getContext());
        }
    }

    /**
     * Keeps the cover image and the shadow container whose margins onBindViewHolder sets on every
     * bind.
     */
    private class BookViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private ViewGroup shadow;

        private BookViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.image);
            shadow = itemView.findViewById(R.id.book_shadow);
        }
    }
}
