/*
 * Shows a horizontally scrolling carousel of book covers built from a cell's "Books" JSON array,
 * with the centred book's title, author and intro shown in text views. initViews inflates the
 * layout, sizes text and covers from the screen width, and wires a PageRecyclerView to a
 * LinearLayoutManager, a BookAdapter and a CoverFlowHelper whose page listener refreshes the text.
 * postBindView fills the adapter and jumps deep into its repeated item range, so the list can be
 * scrolled both ways. Tapping a side cover scrolls it to the centre, and tapping the centred cover
 * opens its detail page; a tap without movement inside desLayout clicks that layout.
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
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookcity.data.CellBaseView;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.NetworkUtil;
import com.nornenix.view.ShadowContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OverlayView extends CellBaseView {

    private LinearLayoutManager layoutManager;
    private ViewConfiguration viewConfiguration;
    private PageRecyclerView recyclerView;
    private CoverFlowHelper scrollHelper;
    private BookAdapter adapter;
    /**
     * Adapter position last reported as selected; cover clicks compare against it to choose
     * between scrolling and opening.
     */
    private int currentPage;
    private TextView authorNameView;
    private TextView bookNameView;
    private TextView bookInfoView;
    /**
     * True once the current gesture has moved beyond the touch slop; cleared on each DOWN and
     * checked on UP.
     */
    private boolean hasMove;
    /**
     * Touch-down point in the recycler's own coordinates, rounded to the nearest pixel.
     */
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Screen width divided by this gives each cover's width; a 1080-pixel screen gives about 363
     * px.
     */
    private final float itemRatio=2.969072f;

    public OverlayView(Context context) {
        super(context);
        initViews();
    }


    public boolean getHasMove() {
        return this.hasMove;
    }

    public void setHasMove(boolean hasMove) {
        this.hasMove = hasMove;
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        FrameLayout.inflate(this.getContext(), R.layout.cell_overlay_view, this);

        bookNameView = findViewById(R.id.book_name);
        // Text sizes are in pixels and scale with screen width; a 1080-pixel screen gives roughly
        // 41, 30 and 33 px for title, author and intro.
        bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,NetworkUtil.getScreenWidth()/26);

        authorNameView = findViewById(R.id.author_name);
        authorNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,NetworkUtil.getScreenWidth()/35);

        bookInfoView = findViewById(R.id.book_info);
        bookInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,NetworkUtil.getScreenWidth()/32);


        viewConfiguration = ViewConfiguration.get(getContext());

        adapter = new BookAdapter();
        adapter.setRatio(0.5106383f);

        recyclerView = (PageRecyclerView) findViewById(R.id.recycler_view);



        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The listener sees every event that reaches the recycler's onTouchEvent, before
        // RecyclerView scrolls, so it can tell taps from drags without taking events away from
        // scrolling.
        recyclerView.setTouchEventDispatch(new PageRecyclerView.OnTouchEventListener() {
            @Override
            public void onTouchEvent(MotionEvent ev) {
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel.
                int touchX = (int) (ev.getX()+0.5f);
                int touchY = (int) (ev.getY()+0.5f );
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setHasMove(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Distances are measured from the down point, stored at the end of this
                        // listener.
                        int ly = Math.abs(touchY-lastTouchY);
                        int lx = Math.abs(touchX-lastTouchX);
                        int ts = viewConfiguration.getScaledTouchSlop();
                        // Either axis counts; with a slop of 24 px, a 30 px sideways drift marks
                        // the gesture as a move.
                        if(ly>ts||lx>ts){
                            setHasMove(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A drag ends here, so scrolling the carousel never clicks the description
                        // area.
                        if(getHasMove()){
                            return;
                        }
                        // The rectangle is built in screen coordinates from desLayout's on-screen
                        // position and measured size, and is tested with getRawX/getRawY, because
                        // getX/getY are relative to the recycler.
                        int[] position = new int[2];
                        RelativeLayout desLayout = (RelativeLayout) findViewById(R.id.desLayout);
                        desLayout.getLocationOnScreen(position);
                        Rect specifiedAreaRect = new Rect();
                        specifiedAreaRect.top = position[1];
                        specifiedAreaRect.left = position[0];
                        specifiedAreaRect.right = position[0] + desLayout.getMeasuredWidth();
                        specifiedAreaRect.bottom = position[1] + desLayout.getMeasuredHeight();
                        if (specifiedAreaRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                            desLayout.performClick();
                        }
                        break;

                }

                // Stored on DOWN only, so every MOVE measures from the touch-down point.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    lastTouchX = (int) (ev.getX()+0.5f);
                    lastTouchY = (int) (ev.getY()+0.5f);
                }
            }
        });

        // Page size equals the cover width used in onCreateViewHolder, so one page step moves by
        // one cover.
        scrollHelper = new CoverFlowHelper(recyclerView);
        scrollHelper.setFarScale(0.5106383f);
        scrollHelper.setPageSize(NetworkUtil.getScreenWidth()/2.969072f);
        scrollHelper.setItemWidth(scrollHelper.getItemWidth() * 1.357f);
        // On a 1080-pixel screen the snap offset is about 180 px.
        scrollHelper.getSnapHelper().setSnapOffset((int) (NetworkUtil.getScreenWidth()*0.167f));
        scrollHelper.setPageListener(new PageRecyclerView.PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Wraps the repeated position back onto the book list: with 3 books, position 601
                // gives index 1. Needs at least one book, since the modulo divides by the list
                // size.
                int index = position % adapter.getBooks().size();
                bookNameView.setText(adapter.getBooks().get(index).Title);
                bookInfoView.setText(adapter.getBooks().get(index).Intro);
                authorNameView.setText(adapter.getBooks().get(index).AuthorName);
            }
        });

    }

    @Override
    public void cellInited(BaseCell cell) {
        setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {
        // A colour param the cell leaves out keeps the layout's colour. One that is given must be a
        // string that parseColor accepts, such as "#RRGGBB". Anything else throws.
        applyTextColor(bookNameView, cell.optStringParam("bookNameTextColor"));
        applyTextColor(authorNameView, cell.optStringParam("authorNameTextColor"));
        applyTextColor(bookInfoView, cell.optStringParam("bookIntroTextColor"));

        // "Books" must be present, since length() is called on the result unguarded, and each
        // element must be a JSON object. Missing keys inside an object become "" or 0 through the
        // opt getters.
        JSONArray array = cell.optJsonArrayParam("Books");
        List<Entity.BookcityBook> bookList = new ArrayList<Entity.BookcityBook>();
        for (int i = 0; i < array.length(); i++) {
            Entity.BookcityBook book = new Entity.BookcityBook();
            book.AuthorName = array.optJSONObject(i).optString("AuthorName");
            book.ClassId = array.optJSONObject(i).optInt("ClassId");
            book.ClassName = array.optJSONObject(i).optString("ClassName");
            book.Title = array.optJSONObject(i).optString("Title");
            book.BigCover = array.optJSONObject(i).optString("BigCover");
            book.MarkUrl = array.optJSONObject(i).optString("MarkUrl");
            book.ClassColor = array.optJSONObject(i).optString("ClassColor");
            book.Intro = array.optJSONObject(i).optString("Intro");
            book.InfoUrl = array.optJSONObject(i).optString("InfoUrl");
            bookList.add(book);
        }
        // Setting the books multiplies the item count by 500 before the jump: with 4 books there
        // are 2000 items and the jump lands on 800, which is book 0, with 800 pages before it and
        // 1200 after.
        adapter.setBooks(bookList);
        scrollHelper.scrollToPage(bookList.size()*200);

        setOnClickListener(cell);
    }


    /**
     * Presents the book list repeated end to end; every adapter position maps onto a book by
     * taking it modulo the list size.
     */
    class BookAdapter extends RecyclerView.Adapter<BookViewHolder> {
        List<Entity.BookcityBook> books = new ArrayList<>();
        private int itemCount;
        private float ratio = 1f;

        BookAdapter() {
        }

        private List<Entity.BookcityBook> getBooks() {
            return books;
        }

        private void setBooks(List<Entity.BookcityBook> books) {
            // Keeps the caller's list rather than copying it, and recomputes the item count before
            // notifying the recycler.
            this.books = books;
            itemCount = books.size()*500;
            notifyDataSetChanged();
        }

        public final float getRatio() {
            return ratio;
        }

        public final void setRatio(float ratio) {
            this.ratio = ratio;
        }

        @NonNull
        @Override
        public BookViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Every cover gets the same fixed size: width = screen width / itemRatio and height =
            // width × 1.357, so 1080 px gives 363 × 492.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_overlay_item, viewGroup, false);
            ShadowContainer.LayoutParams layoutParams = new ShadowContainer.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = (int) (NetworkUtil.getScreenWidth()/itemRatio);
            layoutParams.height = (int) (layoutParams.width * 1.357f);
            view.setLayoutParams(layoutParams);
            return new BookViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BookViewHolder bookViewHolder, final int position) {
            // Bound positions run from 0 to size × 500 − 1, so the modulo picks the matching book.
            final int index = position % books.size();
            ImageUtils.doLoadImageUrl(bookViewHolder.imageView, books.get(index).BigCover);
            bookViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position is the adapter position captured at bind time; it is compared with
                    // currentPage, so only the centred cover opens details.
                    if(currentPage != position){
                        //如果不处于中间页则滑动到中间
                        scrollHelper.smoothScrollToPosition(position);
                    }else{

                        //打开书籍详情页
                        openBookInfo(books.get(index));
                    }

                }
            });
        }


        /**
         * Starts WebEmptyContainerActivity on the book's InfoUrl and then finishes the host
         * activity; the view's context must be an Activity because of the cast.
         */
        public void openBookInfo(Entity.BookcityBook bookcityBook) {
            Intent appIntent = new Intent();
            appIntent.setClass(getContext(), WebEmptyContainerActivity.class);
            appIntent.putExtra("web_activity_url", (String) bookcityBook.InfoUrl);
            appIntent.putExtra("use_txt_close", (boolean) false);
            appIntent.putExtra("web_is_set_title", (boolean) true);
            appIntent.putExtra("refreshEnable", true);
            getContext().startActivity(appIntent);
            ActivityHelper.finishWithAnimation((Activity) getContext());
        }


        /**
         * Number of books times 500, so the list can be scrolled as if it were endless.
         */
        @Override
        public int getItemCount() {
            return itemCount;
        }


    }

    /**
     * Holds the cover ImageView that onBindViewHolder loads and attaches the click handler to.
     */
    class BookViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public BookViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
