/*
 * Shows a horizontal, endlessly scrolling carousel of book cards built from the cell's "Books"
 * JSON array, one card per page. postBindView parses each entry into a BookcityBook, hands the
 * list to BookAdapter and scrolls the pager to a stored or starting page. The adapter reports
 * Integer.MAX_VALUE items and maps each position back onto the list by modulo. The page listener
 * writes the selected position into currentPage, which the next bind reads to restore the
 * carousel. Taps on avatar, card or interview badge open the matching URL in
 * WebEmptyContainerActivity.
 */
package com.nornenix.bookcity.data.overlayview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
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

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.ActivityHelper;
import com.nornenix.app.webservice.Entity.BookcityBook;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.bookcity.data.CellBaseView;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.view.ShadowContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CenterAlignView extends CellBaseView {
    private PageRecyclerView recyclerView;
    private BookAdapter adapter;
    private PageCarouselHelper pageHelper;
    private LinearLayoutManager layoutManager;
    /**
     * -1 means the carousel has not been positioned yet; otherwise it holds the raw adapter
     * position (not reduced by modulo) last reported by the page listener.
     */
    private int currentPage = -1;

    private void initView() {
        inflate(getContext(), R.layout.cell_center_align_view, this);
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new BookAdapter();
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setEnableLimitVelocity(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        pageHelper = new PageCarouselHelper(recyclerView);
        // Matches the item width set in onCreateViewHolder; on a 1080 px wide screen this is 972
        // px.
        pageHelper.setItemWidth(DisplayUtil.getScreenWidth() * 0.9f);
        // Passes 70% of the item width, e.g. 972 * 0.7 = 680.4 px on a 1080 px screen.
        pageHelper.setPageWidthRatio(pageHelper.getItemWidth() * 0.7f);
        pageHelper.setPageListener(new PageRecyclerView.PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeping the unwrapped position lets a later postBindView return to the same page
                // instead of jumping back to the start.
                currentPage = position;
            }
        });
    }

    @Override
    public void cellInited(BaseCell cell) {

    }

    @Override
    public void postBindView(BaseCell cell) {
        // Expects "Books" to be a JSON array; the opt* reads give "" or 0 for missing keys, so an
        // entry without "TId" gets 0 and is skipped by the exposure check when bound.
        JSONArray sources = cell.optJsonArrayParam("Books");
        List<BookcityBook> books = new ArrayList<>();
        for (int i = 0; i < sources.length(); i++) {
            BookcityBook book = new BookcityBook();
            book.AuthorName = sources.optJSONObject(i).optString("AuthorName");
            book.AuthorIntro = sources.optJSONObject(i).optString("AuthorIntro");
            book.AuthorAvatarUrl = sources.optJSONObject(i).optString("AuthorAvatar");
            book.AuthorInterviewUrl = sources.optJSONObject(i).optString("AuthorInterview");
            book.AuthorUrl = sources.optJSONObject(i).optString("AuthorUrl");
            book.ClassId = sources.optJSONObject(i).optInt("ClassId");
            book.ClassName = sources.optJSONObject(i).optString("ClassName");
            book.Title = sources.optJSONObject(i).optString("Title");
            book.BigCover = sources.optJSONObject(i).optString("BigCover");
            book.MarkUrl = sources.optJSONObject(i).optString("MarkUrl");
            book.ClassColor = sources.optJSONObject(i).optString("ClassColor");
            book.Intro = sources.optJSONObject(i).optString("Intro");
            book.InfoUrl = sources.optJSONObject(i).optString("InfoUrl");
            book.BookId = sources.optJSONObject(i).optString("BookId");
            book.TId = sources.optJSONObject(i).optInt("TId");
            books.add(book);
        }
        adapter.setBooks(books);
        // First bind only. With 5 books the start is 5 * 200 = 1000, and 1000 % 5 = 0, so the
        // first book is centered with 1000 positions available to its left; an empty list gives
        // position 0.
        if (currentPage == -1) {
            // start far from position 0 so the endless list can be scrolled both ways
            currentPage = books.size() * 200;
            pageHelper.scrollToPageInternal(currentPage);
        } else {
            // On later binds the stored page is restored, so a rebind keeps the card the user last
            // selected.
            pageHelper.scrollToPageInternal(currentPage);
        }
    }

    public CenterAlignView(Context context) {
        super(context);
        initView();
    }

    public CenterAlignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CenterAlignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private class BookViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout interview;
        private LinearLayout halfCircle;
        private LinearLayout cardBar;
        private ImageView bookImg;
        private ShadowContainer bookContent;
        private ImageView avatarImg;
        private TextView authorName;
        private TextView authorIntro;
        private TextView bookName;
        private TextView bookIntro;
        private TextView bookLabel;
        private ImageView wreath;
        private ImageView microphone;
        private ImageView halfCircleImg;
        private TextView interviewTv;

        /**
         * Views are looked up and text sizes set once per holder, so each bind only fills in
         * content.
         */
        private BookViewHolder(@NonNull View itemView) {
            super(itemView);
            interview = itemView.findViewById(R.id.interview);
            halfCircle = itemView.findViewById(R.id.half_circle);
            cardBar = itemView.findViewById(R.id.card_bar);
            bookImg = itemView.findViewById(R.id.book_img);
            bookContent = itemView.findViewById(R.id.book_content);
            avatarImg = itemView.findViewById(R.id.avatar_img);
            authorName = itemView.findViewById(R.id.author_name);
            authorIntro = itemView.findViewById(R.id.author_intro);
            bookName = itemView.findViewById(R.id.book_name);
            bookIntro = itemView.findViewById(R.id.book_intro);
            bookLabel = itemView.findViewById(R.id.book_label);
            wreath = itemView.findViewById(R.id.wreath);
            microphone = itemView.findViewById(R.id.microphone);
            // Sizes the microphone view to the drawable's intrinsic pixel size.
            Drawable dr = AppGlobals.getApplication().getResources().getDrawable(R.drawable.microphone);
            if (dr != null) {
                microphone.setLayoutParams(new LinearLayout.LayoutParams(dr.getIntrinsicWidth(), dr.getIntrinsicHeight()));
            }
            halfCircleImg = itemView.findViewById(R.id.half_circle_img);
            interviewTv = itemView.findViewById(R.id.interview_tv);
            // Sizes are given in raw pixels, taken from BookCityLayout values rather than scaled
            // sp units.
            authorName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapD);
            authorIntro.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapF);
            bookName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapE);
            bookIntro.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbHeightB);
            bookLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbHeightB);
        }
    }

    private class BookAdapter extends RecyclerView.Adapter<BookViewHolder> {
        /**
         * Replaced as a whole by setBooks; starting empty keeps getItemCount at 0 until the first
         * bind.
         */
        List<BookcityBook> books = new ArrayList<>();

        private void setBooks(List<BookcityBook> books) {
            this.books = books;
            // A full refresh is needed because every position maps onto the list by modulo, so any
            // change to the list can alter every visible card.
            notifyDataSetChanged();
        }

        private List<BookcityBook> getBooks() {
            return books;
        }

        @NonNull
        @Override
        public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_center_align_view_item, parent, false);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Each card is 90% of the screen width, the same width passed to
            // pageHelper.setItemWidth.
            layoutParams.width = (int) (DisplayUtil.getScreenWidth() * 0.9f);
            v.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The cover image gets a fixed size from BookCityLayout values, overriding the
            // layout's own size.
            layoutParams1.width = BookCityLayout.columnCountB;
            layoutParams1.height = BookCityLayout.pagePaddingA;
            v.findViewById(R.id.book_img).setLayoutParams(layoutParams1);
            return new BookViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull BookViewHolder holder, int position) {
            // Never divides by zero, since getItemCount returns 0 for an empty list and no bind
            // happens; with 3 books, position 7 shows book 7 % 3 = 1.
            int pos = position % books.size();
            BookcityBook book = books.get(pos);
            if (book == null) return;
            // Only entries with a positive TId are recorded as exposed; a missing "TId" parses to
            // 0 and is skipped.
            int tId = books.get(pos).TId;
            if (tId > 0) {
                String strBid = books.get(pos).BookId;
                AppGlobals.addExposeBid(tId, strBid);
            }
            ImageUtils.doLoadImageUrl(holder.avatarImg, book.AuthorAvatarUrl);
            ImageUtils.doLoadImageUrl(holder.bookImg, book.BigCover);
            // Local drawables are passed to the image loader as their resource ids converted to
            // strings.
            ImageUtils.doLoadImageUrl(holder.wreath, String.valueOf(R.drawable.wreath));
            ImageUtils.doLoadImageUrl(holder.microphone, String.valueOf(R.drawable.microphone));
            ImageUtils.doLoadImageUrl(holder.halfCircleImg, String.valueOf(R.drawable.book_city_half_circle));

            DisplayUtil.setBackgroundDrawable(holder.cardBar, R.drawable.bar_bg_pink);
            DisplayUtil.setBackgroundDrawable(holder.interview, R.drawable.pink_white_circle);

            holder.authorName.setText(book.AuthorName);
            holder.authorIntro.setText(book.AuthorIntro);
            // The listener captures this bind's book and is replaced on every bind, so a recycled
            // holder opens the current book's URL, not a previous one.
            holder.avatarImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(book.AuthorUrl);
                }
            });
            holder.bookName.setText(book.Title);
            holder.bookIntro.setText(book.Intro);
            holder.bookLabel.setText(book.ClassName);
            holder.bookContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(book.InfoUrl);
                }
            });

            // Both branches set both visibilities because recycled holders keep the state from
            // their last book.
            if (!TextUtils.isEmpty(book.AuthorInterviewUrl)) {
                holder.halfCircle.setVisibility(GONE);
                holder.interview.setVisibility(VISIBLE);
                holder.interview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(book.AuthorInterviewUrl);
                    }
                });
                holder.interviewTv.setTextColor(0xFFFA85CF);
            } else {
                holder.halfCircle.setVisibility(VISIBLE);
                holder.interview.setVisibility(GONE);
            }
        }

        /**
         * Opens UrlStr in WebEmptyContainerActivity with fixed extras, then applies the open
         * transition. The view's context must be an Activity, since it is cast to one after
         * startActivity.
         */
        public void openUrl(String UrlStr) {
            Intent intent = new Intent();
            intent.setClass(getContext(), WebEmptyContainerActivity.class);
            intent.putExtra("web_activity_url", UrlStr);
            intent.putExtra("use_txt_close", false);
            intent.putExtra("web_is_set_title", true);
            intent.putExtra("refreshEnable", true);
            getContext().startActivity(intent);
            ActivityHelper.applyOpenTransition((Activity) getContext());
        }

        // endless list: positions wrap around the books
        @Override
        public int getItemCount() {
            // Modulo in onBindViewHolder turns this huge count into repeated passes over the list;
            // returning 0 when empty avoids any modulo by zero.
            return books.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public int getItemViewType(int position) {
            // Delegates to the default, so every card shares one view type and layout.
            return super.getItemViewType(position);
        }
    }
}
