/*
 * Shows a horizontal, looping carousel of book covers and, in a text block, the selected book's
 * title, author and intro, all filled from a cell's parameters. Every constructor runs initView,
 * which inflates the layout, sizes the text and covers from the screen width, and wires a
 * CoverFlowPageHelper whose page listener updates the text. postBindView parses the Books array
 * into the adapter and selects a page deep inside a long virtual list, so the carousel scrolls
 * either way. The recycler's touch callback records whether a gesture went past the touch slop,
 * and forwards a tap that ends inside desLayout as a click on it.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.ActivityHelper;
import com.nornenix.NetworkUtil;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.bookcity.data.CellBaseView;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.view.ShadowContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 左对齐，分页展示
 */
public class LeftAlignView extends CellBaseView {
    private PageRecyclerView recyclerView;
    private BookAdapter bookAdapter;
    /**
     * Last page reported by the page listener. It is a virtual adapter position, not a book index,
     * and is compared with adapter positions when a cover is tapped.
     */
    private int currentPage;
    private TextView titleView;
    private TextView authorNameView;
    private TextView introView;
    private LinearLayoutManager layoutManager;
    private int downX, downY;
    private boolean hasMove;
    private ViewConfiguration viewConfiguration;
    /**
     * The screen width divided by this gives the cover width and page size. For example, a 1080 px
     * screen gives 1080 / 2.969072 ≈ 363.75.
     */
    private final float scale = 2.969072f;
    private CoverFlowPageHelper coverFlow;

    public LeftAlignView(Context context) {
        super(context);
        initView();
    }

    public LeftAlignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LeftAlignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        FrameLayout.inflate(getContext(), R.layout.cell_left_align_view, this);
        titleView = findViewById(R.id.book_name);
        // COMPLEX_UNIT_PX makes each BookCityLayout value a raw pixel size, with no density
        // scaling.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbHeightA);
        authorNameView = findViewById(R.id.author_name);
        authorNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.dpSubtitleSize);
        introView = findViewById(R.id.book_info);
        introView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapG);
        RelativeLayout desLayout = findViewById(R.id.desLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The margins come from the same cover size the adapter uses. On a 1080 px screen the left
        // margin is 363.75 * 1.12 ≈ 407 px and the top margin is 363.75 * 1.357 * 0.55 ≈ 271 px.
        params.leftMargin = (int) (NetworkUtil.instance.getScreenWidth() / scale * 1.12f);
        params.topMargin = (int) (NetworkUtil.instance.getScreenWidth() / scale * 1.357f * 0.55f);
        desLayout.setLayoutParams(params);
        viewConfiguration = ViewConfiguration.get(getContext());
        bookAdapter = new BookAdapter();
        bookAdapter.setItemScale(0.5106383f);
        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(bookAdapter);
        recyclerView.setTouchEventDispatch(new PageRecyclerView.OnTouchEventListener() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel.
                int x = (int) (event.getX() + 0.5f);
                int y = (int) (event.getY() + 0.5f);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setHasMove(false);
                        downX = x;
                        downY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dy = Math.abs(y - downY);
                        int dx = Math.abs(x - downX);
                        // The slop is scaled to the display density, so small finger jitter during
                        // a tap does not count as a move.
                        int touchSlop = viewConfiguration.getScaledTouchSlop();
                        // downX/downY are set only on press, so each move is measured from the
                        // press point.
                        if (dy > touchSlop || dx > touchSlop) {
                            setHasMove(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The next DOWN clears the flag.
                        if (getHasMove()) return;
                        // a tap inside the description area counts as a click on it
                        int[] location = new int[2];
                        RelativeLayout desLayout = findViewById(R.id.desLayout);
                        // getLocationOnScreen and getRawX/getRawY are both in screen coordinates,
                        // so the rect and the touch point can be compared directly.
                        desLayout.getLocationOnScreen(location);
                        Rect rect = new Rect();
                        rect.top = location[1];
                        rect.left = location[0];
                        rect.right = location[0] + desLayout.getMeasuredWidth();
                        rect.bottom = location[1] + desLayout.getMeasuredHeight();
                        if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            desLayout.performClick();
                        }

                        break;
                    default:
                        break;
                }
            }
        });
        coverFlow = new CoverFlowPageHelper(recyclerView);
        coverFlow.setSideScale(0.5106383f);
        // Each page is one cover width wide. The spacing equals the cover height that
        // onCreateViewHolder computes (width * 1.357).
        coverFlow.setPageSize(NetworkUtil.instance.getScreenWidth() / scale);
        coverFlow.setSpacing(coverFlow.getPageSize() * 1.357f);
        // Snap target x is 16.7% of the screen width, for example 180 px on a 1080 px screen,
        // rather than the middle of the list.
        coverFlow.getSnapHelper().setCustomCenter((int) (NetworkUtil.instance.getScreenWidth() * 0.167f));
        coverFlow.setPageListener(new PageRecyclerView.PageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                currentPage = page;
                // The page is a virtual position, so modulo maps it back to a book. With 3 books,
                // page 602 gives 602 % 3 = 2, the third book.
                int pos = page % bookAdapter.getBooks().size();
                titleView.setText(bookAdapter.getBooks().get(pos).Title);
                introView.setText(bookAdapter.getBooks().get(pos).Intro);
                authorNameView.setText(bookAdapter.getBooks().get(pos).AuthorName);
            }
        });

    }

    public boolean getHasMove() {
        return hasMove;
    }

    public void setHasMove(boolean hasMove) {
        this.hasMove = hasMove;
    }

    @Override
    public void cellInited(BaseCell cell) {
        // The cell is set as this view's click listener; postBindView sets it again on every bind.
        setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {
        // A color param the cell leaves out keeps the layout's color. Color.parseColor throws on a
        // value it cannot parse, so each one that is given must be a valid color string.
        applyTextColor(titleView, cell.optStringParam("bookNameTextColor"));
        applyTextColor(authorNameView, cell.optStringParam("authorNameTextColor"));
        applyTextColor(introView, cell.optStringParam("bookIntroTextColor"));
        JSONArray ja = cell.optJsonArrayParam("Books");
        List<Entity.BookcityBook> books = new ArrayList<>();
        // A field missing from an entry gets optString's empty string or optInt's 0.
        for (int i = 0; i < ja.length(); i++) {
            Entity.BookcityBook bookcityBook = new Entity.BookcityBook();
            bookcityBook.AuthorName = ja.optJSONObject(i).optString("AuthorName");
            bookcityBook.ClassId = ja.optJSONObject(i).optInt("ClassId");
            bookcityBook.ClassName = ja.optJSONObject(i).optString("ClassName");
            bookcityBook.Title = ja.optJSONObject(i).optString("Title");
            bookcityBook.BigCover = ja.optJSONObject(i).optString("BigCover");
            bookcityBook.MarkUrl = ja.optJSONObject(i).optString("MarkUrl");
            bookcityBook.ClassColor = ja.optJSONObject(i).optString("ClassColor");
            bookcityBook.Intro = ja.optJSONObject(i).optString("Intro");
            bookcityBook.InfoUrl = ja.optJSONObject(i).optString("InfoUrl");
            books.add(bookcityBook);
        }
        bookAdapter.setBooks(books);
        // The start index is a multiple of the list size, so it shows book 0. With 3 books the
        // adapter holds 1500 items and starts at 600, leaving 600 positions to the left and 899 to
        // the right.
        coverFlow.selectPage(books.size() * 200);
        setOnClickListener(cell);
    }

    class BookAdapter extends RecyclerView.Adapter<CoverViewHolder> {
        /**
         * setBooks stores the given list itself. onBindViewHolder and the page listener both index
         * this list with position modulo its size.
         */
        List<Entity.BookcityBook> books = new ArrayList<>();
        private float itemScale = 1.0f;
        /**
         * Virtual item count, 500 times the number of books, so positions repeat the books in
         * order.
         */
        private int itemCount;

        private void setBooks(List<Entity.BookcityBook> books) {
            this.books = books;
            //控制循环
            itemCount = books.size() * 500;
            notifyDataSetChanged();
        }

        private List<Entity.BookcityBook> getBooks() {
            return books;
        }

        public final float getItemScale() {
            return this.itemScale;
        }

        public final void setItemScale(float itemScale) {
            this.itemScale = itemScale;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @NonNull
        @Override
        public CoverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Same width formula as the page size in initView. With a 1080 px screen the width is
            // 363 px and the height is (int) (363 * 1.357) = 492 px.
            int itemWidth = (int) (NetworkUtil.instance.getScreenWidth() / scale);
            int itemHeight = (int) (itemWidth * 1.357f);
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_left_align_item, parent, false);
            ShadowContainer.LayoutParams lp = new ShadowContainer.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width = itemWidth;
            lp.height = itemHeight;
            itemView.setLayoutParams(lp);
            return new CoverViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(@NonNull CoverViewHolder holder, int position) {
            // For example, with 4 books, position 803 shows book 803 % 4 = 3.
            final int pos = position % books.size();
            ImageUtils.doLoadImageUrl(holder.getCoverImage(), books.get(pos).BigCover);
            BookAdapter adapter = this;
            holder.getCoverImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the view is bound. A tap on a cover other than the
                    // selected page scrolls it into place, and a tap on the selected page opens
                    // its book.
                    if (currentPage != position) {
                        coverFlow.snapToPosition(position);
                    } else {
                        adapter.openBook(adapter.books.get(pos));
                    }

                }
            });
        }

        /**
         * Opens the book's InfoUrl in WebEmptyContainerActivity with these extras. The context is
         * cast to Activity for the enter animation, so this view must be created with an Activity
         * context.
         */
        public void openBook(Entity.BookcityBook book) {
            Intent intent = new Intent();
            intent.setClass(getContext(), WebEmptyContainerActivity.class);
            intent.putExtra("web_activity_url", book.InfoUrl);
            intent.putExtra("use_txt_close", false);
            intent.putExtra("web_is_set_title", true);
            intent.putExtra("refreshEnable", true);
            getContext().startActivity(intent);
            ActivityHelper.startEnterAnimation((Activity) getContext());
        }
    }


    /**
     * Holds the cover ImageView found once at creation, so binding does not search the item view
     * again.
     */
    class CoverViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;

        public CoverViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.image);
        }

        public ImageView getCoverImage() {
            return coverImage;
        }

    }
}
