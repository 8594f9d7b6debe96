/*
 * Shows a Tangram cell as a carousel of book covers. postBindView reads colours, images and a
 * "Books" JSON array from the cell, and hands the parsed books to ItemAdapter. The
 * GalleryLayoutManager's selection callback then writes the chosen book's title and intro into the
 * two text views. ItemAdapter reports a near-endless item count and maps every adapter position to
 * a book with a modulo, so the cover, the text and the click handling all resolve the same raw
 * position to the same book. selectedPosition keeps the raw position of the last selection, and
 * the click listener checks it to choose between scrolling to a cover and opening its book page.
 */
package com.nornenix.bookcity.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.app.GlideHelper;
import com.nornenix.app.webservice.Entity.BookcityBook;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.bookcity.BookCityTextView;
import com.nornenix.bookcity.GalleryRecyclerView;
import com.nornenix.ActivityHelper;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.NetworkUtil;
import com.nornenix.view.GalleryLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GalleryView extends CellBaseView {
    /**
     * Kept for Glide loads and for starting the book page; openBook also casts it to Activity.
     */
    private Context context ;
    private BookCityTextView bookNameView;
    private BookCityTextView bookIntroView;
    private ImageView sealImg;
    private GalleryRecyclerView recyclerView;
    private ItemAdapter adapter;
    private GalleryLayoutManager layoutManager;
    private LinearLayout textLayout;
    private View backgroundView ;
    /**
     * Raw adapter position, not reduced by the book count, that the layout manager last reported
     * as selected; each cover's click listener compares its own raw position against it.
     */
    private int selectedPosition ;

    public GalleryView(Context context) {
        super(context);
        init(context);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.book_city_gallery, this);
        bookNameView = findViewById(R.id.book_city_gallery_book_name);
        // Text sizes are given in pixels, so the BookCityLayout values are used as they are, with
        // no dp or sp scaling.
        bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,BookCityLayout.getDpCornerRadius());
        bookIntroView = findViewById(R.id.book_city_gallery_book_intro);
        bookIntroView.setTextSize(TypedValue.COMPLEX_UNIT_PX,BookCityLayout.getMargin());
        textLayout = findViewById(R.id.book_city_gallery_text_layout);
        sealImg = findViewById(R.id.book_city_gallery_seal_img);
        backgroundView = findViewById(R.id.book_city_gallery_layout);
        recyclerView = findViewById(R.id.book_city_gallery_recycler_view);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cover gets a twentieth of the card width on both sides, so neighbours sit
                // two offsets apart; e.g. a card width of 300 px gives 15 px per side and 30 px
                // between covers.
                int offset = BookCityLayout.getCardWidth() / 20;
                outRect.set(offset, 0, offset, 0);
            }
        });
        layoutManager = new GalleryLayoutManager(0);
        layoutManager.attachToRecyclerView(recyclerView);
        layoutManager.setItemTransformListener(new GalleryLayoutManager.ItemTransformListener() {
            @Override
            public void transformItem(GalleryLayoutManager layoutManager, View item, float fraction) {
                // The pivot is centred first so that the scaling below shrinks the cover around
                // its middle rather than its corner.
                item.setPivotX(item.getWidth() / 2.0f);
                item.setPivotY(item.getHeight() / 2.0f);
                // Scale falls linearly with the size of the fraction: 0 keeps full size, 0.5 gives
                // 0.9 and 1 gives 0.8.
                float scale = 1.0f - Math.abs(fraction) * 0.2f;
                item.setScaleX(scale);
                item.setScaleY(scale);
            }
        });
        layoutManager.setItemSelectedListener(new GalleryLayoutManager.ItemSelectedListener() {
            @Override
            public void onItemSelected(RecyclerView recyclerView, View item, int position) {
                // The raw position is stored before the modulo below, so it matches the raw
                // positions the click listeners capture.
                selectedPosition = position ;
                GalleryView.this.recyclerView.setCurrentSelectedItem(position);
                // Maps the position onto the book list; e.g. position 7 with 5 books selects book
                // 2.
                position = position % adapter.getBooks().size();
                bookNameView.setText(adapter.getBooks().get(position).Title);
                bookIntroView.setText(adapter.getBooks().get(position).Intro);
            }
        });
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void cellInited(BaseCell cell) {

    }

    @Override
    public void postBindView(BaseCell cell) {
        setCellBackground(cell.optStringParam("backgroundColor"), cell.optStringParam("backgroundImg"));
        setTextBackground(cell.optStringParam("textBackgroundColor"), cell.optStringParam("textBackgroundImg"));
        setSealIcon(cell.optStringParam("sealIcon"));
        // A text colour param the cell leaves out keeps the layout's colour; a given one must be a
        // string Color.parseColor accepts, such as "#RRGGBB", or it throws.
        applyTextColor(bookNameView, cell.optStringParam("bookNameTextColor"));
        applyTextColor(bookIntroView, cell.optStringParam("bookIntroTextColor"));


        // Each array entry becomes a BookcityBook; org.json's optString and optInt give an empty
        // string or 0 for a missing key, so an absent field does not stop parsing.
        JSONArray books = cell.optJsonArrayParam("Books");
        List<BookcityBook> listBooks = new ArrayList<>();
        for(int i=0;i<books.length();i++){
            BookcityBook book = new BookcityBook();
            book.AuthorName = books.optJSONObject(i).optString("AuthorName");
            book.ClassId = books.optJSONObject(i).optInt("ClassId");
            book.ClassName = books.optJSONObject(i).optString("ClassName");
            book.Title = books.optJSONObject(i).optString("Title");
            book.BigCover = books.optJSONObject(i).optString("BigCover");
            book.MarkUrl = books.optJSONObject(i).optString("MarkUrl");
            book.ClassColor = books.optJSONObject(i).optString("ClassColor");
            book.Intro = books.optJSONObject(i).optString("Intro");
            book.InfoUrl = books.optJSONObject(i).optString("InfoUrl");
            listBooks.add(book);
        }
        // setBooks replaces the list and notifies the adapter, so the visible covers rebind
        // against the new books.
        adapter.setBooks(listBooks);
        // Only with three or more books is the gallery scrolled to adapter position 1; with one or
        // two books it is left where it is.
        if(listBooks.size()>2) {
            recyclerView.smoothScrollToPosition(1);
        }
    }

    /**
     * A non-empty colour wins over the image, and Color.parseColor throws on a string it cannot
     * read. The image loads asynchronously and falls back to the bundled gallery background if
     * loading fails. With neither value given, the background is left as it was, including
     * anything an earlier bind set.
     */
    private void setCellBackground(String bgColor,String bgImg){
        if(bgColor!=null && bgColor.length()>0) {
            backgroundView.setBackgroundColor(Color.parseColor(bgColor));
        }
        else if(bgImg!=null && bgImg.length()>0){
            GlideHelper.withContext(context).load(bgImg).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                    NetworkUtil.setBackgroundDrawable(backgroundView,drawable);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    NetworkUtil.setBackgroundResource(backgroundView,R.drawable.book_city_gallery_bg);
                }
            });
        }
    }

    /**
     * Same rules as setCellBackground, applied to the text area with its own fallback drawable.
     */
    private void setTextBackground(String bgColor,String bgImg){
        if(bgColor!=null && bgColor.length()>0) {
            textLayout.setBackgroundColor(Color.parseColor(bgColor));
        }
        else if(bgImg!=null && bgImg.length()>0){
            GlideHelper.withContext(context).load(bgImg).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                    NetworkUtil.setBackgroundDrawable(textLayout,drawable);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    NetworkUtil.setBackgroundResource(textLayout,R.drawable.book_city_gallery_text_bg);
                }
            });
        }
    }

    /**
     * A null or empty URL leaves whatever the seal image already shows.
     */
    private void setSealIcon(String url){
        if(url!=null && url.length()>0){
            ImageUtils.doLoadImageUrl(sealImg,url);
        }
    }

    /**
     * Holds the single cover ImageView of one inflated item layout.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder{
        private ImageView img;
        private ItemViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.book_city_gallery_item_img);
        }
    }

    /**
     * Serves the carousel covers; every adapter position maps to book index position %
     * books.size().
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder>{
        private List<BookcityBook> getBooks() {
            return books;
        }

        /**
         * Called from postBindView; the list reference itself is kept, not copied, and
         * notifyDataSetChanged rebinds every visible cover.
         */
        private void setBooks(List<BookcityBook> books) {
            this.books = books;
            this.notifyDataSetChanged();
        }

        List<BookcityBook> books = new ArrayList<>() ;
        // Endless list: adapter positions wrap around the books
        @Override
        public int getItemCount() {
            return books.isEmpty() ? 0 : Integer.MAX_VALUE ;
        }
        @Override
        public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
            // The raw position is captured for scrolling and for the comparison with
            // selectedPosition, while index picks the book; e.g. with 4 books position 9 shows
            // book 1.
            final int finalPosion = position ;
            final int index = position % books.size() ;
            ImageUtils.doLoadImageUrl(itemViewHolder.img, books.get(index).BigCover);
            itemViewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a cover that is not the selected one scrolls it into selection;
                    // tapping the selected cover opens its book.
                    if(selectedPosition != finalPosion)
                     recyclerView.smoothScrollToPosition(finalPosion);
                    else
                        openBook(books.get(index));
                }
            });
        }

        /**
         * Opens the book's InfoUrl in WebEmptyContainerActivity, then finishes the current screen.
         * The context must be an Activity; otherwise the cast throws ClassCastException after the
         * new activity has already been started.
         */
        public void openBook(BookcityBook book){
            Intent intent = new Intent();
            intent.setClass(context, WebEmptyContainerActivity.class);

            intent.putExtra("web_activity_url", book.InfoUrl);
            intent.putExtra("web_is_set_title", true);
            intent.putExtra("refreshEnable", true);

            context.startActivity(intent);
            ActivityHelper.finishWithAnimation((Activity)context);
        }


        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.book_city_gallery_item,parent,false);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // Cover size comes from the screen width, not the parent: a quarter of the width, with
            // a height 1.357 times that; e.g. a 1080 px wide screen gives 270 by 366 px, with
            // 366.39 truncated.
            lp.width = NetworkUtil.getScreenWidth()/4 ;
            lp.height = (int) (lp.width * 1.357f);
            view.setLayoutParams(lp);
            return new ItemViewHolder(view);
        }

    }
}
