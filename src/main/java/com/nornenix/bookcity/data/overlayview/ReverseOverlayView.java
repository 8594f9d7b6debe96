/*
 * Shows a Tangram cell as a horizontally snapping carousel of book covers beside a text panel with
 * the selected book's title, author and intro. postBindView parses the cell's Books array,
 * reverses it and hands it to SnapPageAdapter, which repeats the list 500 times so the carousel
 * can scroll far in either direction. ReverseOverlayHelper snaps pages and reports each selected
 * page through onPageSelected, which records currentPosition and fills the text panel. A touch
 * listener on PageRecyclerView tracks whether a gesture moved past the touch slop, so a still tap
 * over the text panel is passed on to it as a click.
 */
package com.nornenix.bookcity.data.overlayview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.bookcity.data.CellBaseView;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.NetworkUtil;
import com.nornenix.view.ShadowContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * 描述 重叠View
 */
public class ReverseOverlayView extends CellBaseView {
    private PageRecyclerView recyclerView;
    private SnapPageAdapter adapter;
    private ReverseOverlayHelper pageTransformer;
    private TextView bookNameView;
    private TextView authorNameView;
    private TextView bookInfoView;
    /**
     * Screen width is divided by this to get the cover width; on a 1080 px screen that is 1080 /
     * 2.969072 ≈ 363.75, truncated to 363 px for an item.
     */
    private final float scale = 2.969072f;
    private LinearLayoutManager layoutManager;
    /**
     * Adapter position of the selected page, or -1 before the first bind; postBindView uses -1 to
     * choose a jump rather than a smooth scroll.
     */
    private int currentPosition = -1;
    private int downX;
    private int downY;
    /**
     * True once the current gesture has moved beyond the touch slop; it is cleared only on the
     * next ACTION_DOWN.
     */
    private boolean hasMove;
    private ViewConfiguration viewConfiguration;

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    class SnapPageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        private int itemCount;
        private float scale = 1.0f;
        /**
         * Books in the order postBindView supplies them, already reversed; each virtual position
         * maps onto this list by modulo.
         */
        List<Entity.BookcityBook> books = new ArrayList<>();

        private void updateBooks(List<Entity.BookcityBook> books) {
            this.books = books;
            // With 3 books the adapter reports 1500 positions, each showing books.get(position %
            // 3).
            itemCount = books.size() * 500;
            notifyDataSetChanged();
        }

        private List<Entity.BookcityBook> getBookList() {
            return books;
        }

        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_overlay_item, parent, false);
            ViewGroup.MarginLayoutParams layoutParams = new ShadowContainer.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Width 363 px on a 1080 px screen gives a height of (int)(363 * 1.357) = 492 px, the
            // same 1.357 ratio given to the helper.
            layoutParams.width = (int) (NetworkUtil.getScreenWidth() / ReverseOverlayView.this.scale);
            layoutParams.height = (int) (layoutParams.width * 1.357f);
            inflate.setLayoutParams(layoutParams);
            return new ImageViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull final ImageViewHolder holder, final int position) {
            // Folds the repeated virtual position back onto a real book index.
            final int realPosition = position % books.size();
            ImageUtils.doLoadImageUrl(holder.imageView, books.get(realPosition).BigCover);
            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.w("ReverseOverlayView", "SnapPageAdapter--->onBindViewHolder---->onClick----->" + position + ", " + currentPosition + ", " + pageTransformer.getCurrentPage());
                    // A tap on a side cover only scrolls it to the centre; only a tap on the cover
                    // already selected opens the book.
                    if (currentPosition != position) {
                        pageTransformer.postSmoothScroll(position);
                    } else {
                        openBook(books.get(realPosition));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * Opens the book's InfoUrl in WebEmptyContainerActivity; the cast for the open animation
         * needs the view's context to be an Activity.
         */
        public void openBook(Entity.BookcityBook book) {
            Intent i = new Intent();
            i.setClass(getContext(), WebEmptyContainerActivity.class);
            i.putExtra("web_activity_url", book.InfoUrl);
            i.putExtra("use_txt_close", false);
            i.putExtra("web_is_set_title", true);
            i.putExtra("refreshEnable", true);
            getContext().startActivity(i);
            ActivityHelper.applyOpenAnimation((Activity) getContext());
        }

        public final float getScale() {
            return scale;
        }

        public final void setScale(float scale) {
            this.scale = scale;
        }
    }

    private void initView() {
        inflate(getContext(), R.layout.cell_reverse_overlay_view, this);
        bookNameView = (TextView) findViewById(R.id.book_name);
        // Text sizes are given in pixels taken from BookCityLayout, not in sp.
        bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbHeightA);
        authorNameView = (TextView) findViewById(R.id.author_name);
        authorNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapG);
        bookInfoView = (TextView) findViewById(R.id.book_info);
        bookInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapG);
        final LinearLayout desLayout = (LinearLayout) findViewById(R.id.desLayout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Places the text panel just right of the first cover: on a 1080 px screen 363 + 36 = 399
        // px left margin and (int)(363.75 * 0.07) = 25 px top margin.
        layoutParams.leftMargin = (int) (NetworkUtil.getScreenWidth() / scale) + (int) (NetworkUtil.getScreenWidth() / scale * 0.1f);
        layoutParams.topMargin = (int) (NetworkUtil.getScreenWidth() / scale * 0.07f);
        desLayout.setLayoutParams(layoutParams);
        viewConfiguration = ViewConfiguration.get(getContext());
        adapter = new SnapPageAdapter();
        // The same side scale is given to the helper in setSideScale below.
        adapter.setScale(0.5106383f);
        recyclerView = (PageRecyclerView) findViewById(R.id.recycler_view);
        // Reverse layout puts position 0 at the right edge and higher positions to the left;
        // together with the reversed list, each cycle reads in the cell's original order from left
        // to right.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setTouchEventDispatch(new PageRecyclerView.OnTouchEventListener() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                // Adding 0.5 before the int cast rounds the touch coordinates to the nearest
                // pixel.
                int x = (int) (event.getX() + 0.5f);
                int y = (int) (event.getY() + 0.5f);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (hasMove) {
                            return;
                        }
                        // The hit test uses raw screen coordinates against desLayout's on-screen
                        // bounds, so a tap that the recycler receives but that lies over the text
                        // panel still clicks the panel.
                        int[] location = new int[2];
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
                    case MotionEvent.ACTION_DOWN:
                        hasMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // With a slop of 24 px, a finger that drifts 30 px sideways marks the
                        // gesture as a move and the later ACTION_UP is ignored.
                        int dY = Math.abs(y - downY);
                        int dX = Math.abs(x - downX);
                        int scaledTouchSlop = viewConfiguration.getScaledTouchSlop();
                        if (dY > scaledTouchSlop || dX > scaledTouchSlop) {
                            // 判断 move 是否是点击事件的move，用作判断是否执行点击事件
                            hasMove = true;
                        }

                        break;
                }
                // The position is stored on ACTION_DOWN, so the slop check in ACTION_MOVE
                // measures distance from where the touch started.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = (int) (event.getX() + 0.5f);
                    downY = (int) (event.getY() + 0.5f);
                }
            }
        });
        pageTransformer = new ReverseOverlayHelper(recyclerView);
        pageTransformer.setSideScale(0.5106383f);
        pageTransformer.setPageSize(NetworkUtil.getScreenWidth() / scale);
        pageTransformer.setRatio(pageTransformer.getPageSize() * 1.357f);
        // Puts the snap centre at 16.7% of the screen width, 180 px on a 1080 px screen, instead
        // of the middle.
        pageTransformer.getSnapHelper().setCustomCenter((int) (NetworkUtil.getScreenWidth() * 0.167f));
        pageTransformer.setPageSelectedListener(new PageRecyclerView.PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Maps the selected virtual page to a book before filling the three text views;
                // the list is never empty here because postBindView returns before updateBooks
                // when no books are parsed.
                int bookIndex = position % adapter.getBookList().size();
                bookNameView.setText(adapter.getBookList().get(bookIndex).Title);
                bookInfoView.setText(adapter.getBookList().get(bookIndex).Intro);
                authorNameView.setText(adapter.getBookList().get(bookIndex).AuthorName);
            }
        });
    }

    public ReverseOverlayView(Context context) {
        super(context);
        initView();
    }

    public ReverseOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ReverseOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void postBindView(BaseCell cell) {

        // A color param the cell leaves out keeps the layout's color. Color.parseColor throws if one
        // that is given is not a valid color string.
        applyTextColor(bookNameView, cell.optStringParam("bookNameTextColor"));
        applyTextColor(authorNameView, cell.optStringParam("authorNameTextColor"));
        applyTextColor(bookInfoView, cell.optStringParam("bookIntroTextColor"));
        JSONArray books = cell.optJsonArrayParam("Books");
        List<Entity.BookcityBook> bookcityBooks = new ArrayList<>();
        // Each entry becomes a BookcityBook; fields missing from an entry come back from optString
        // and optInt as empty strings and 0.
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
        // An empty array leaves the adapter, the position and the click listener as they were.
        if (bookcityBooks.size() == 0) {
            return;
        }
        // Reversed so that, with the reverse layout, the covers read left to right in the order
        // the cell gives.
        Collections.reverse(bookcityBooks);
        adapter.updateBooks(bookcityBooks);
        if (currentPosition == -1) {
            // Starts deep in the repeated range so the user can scroll a long way either way: with
            // 3 books this is 899, and 899 % 3 = 2, the last reversed entry, which is the cell's
            // first book.
            currentPosition = (bookcityBooks.size() * 300) - 1;
            pageTransformer.scrollToPageAndSettle(currentPosition);
        } else {
            // On a rebind the carousel scrolls back to the page it was on, now read against the
            // new list.
            pageTransformer.postSmoothScroll(currentPosition);
        }
        setOnClickListener(cell);
    }

    @Override
    public void cellInited(BaseCell cell) {
        setOnClickListener(cell);
    }

    /**
     * Exposes the move flag so other code can read or reset whether the current gesture counts as
     * a tap.
     */
    public boolean getHasMove() {
        return hasMove;
    }

    public void setHasMove(boolean hasMove) {
        this.hasMove = hasMove;
    }
}
