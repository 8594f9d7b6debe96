/*
 * Shows an author-and-book recommendation card whose texts, images and link targets come from a
 * Tangram cell. Construction inflates the card layout, sizes its root to four fifths of the screen
 * width and makes this view the click listener for the name, recommendation, book and talk views.
 * postBindView then fills the texts, starts both image loads and stores each destination URL as
 * the tag of the views that lead to it. onClick reads the tapped view's tag back and opens it in
 * WebEmptyContainerActivity, so a click carries a link only after a bind has run.
 */
package com.nornenix.bookcity.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.NetworkUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nornenix.view.ShadowContainer;

public class AuthorView extends CellBaseView implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private RoundedImageView authorImg;
    private TextView authorName;
    private TextView authorRecommend;
    private ImageView bookCover;
    private TextView bookName;
    private TextView bookIntro;
    private ImageView talkImg;
    private TextView talkText;

    public AuthorView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Shared by all three constructors, and it must run before postBindView, which uses every
     * field found here. The author image gets no listener, so tapping it does nothing.
     */
    private void initViews() {
        FrameLayout.inflate(getContext(), R.layout.author_view, this);
        rootLayout = findViewById(R.id.root_layout);
        // Both sides start as wrap-content; only the width is overridden below, so the card's
        // height still follows its content.
        ShadowContainer.LayoutParams layoutParams = new ShadowContainer.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // card takes four fifths of the screen width
        layoutParams.width = (4 * NetworkUtil.getScreenWidth()) / 5;
        // Multiplying before dividing truncates only once: a 1080 px screen gives 4320 / 5 = 864
        // px, and a 1081 px screen gives 4324 / 5 = 864 px.
        rootLayout.setLayoutParams(layoutParams);
        authorName = findViewById(R.id.author_name);
        authorRecommend = findViewById(R.id.author_recommend);
        authorImg = findViewById(R.id.author_img);
        bookName = findViewById(R.id.book_name);
        bookIntro = findViewById(R.id.book_intro);
        bookCover = findViewById(R.id.book_cover);
        talkImg = findViewById(R.id.author_talk_img);
        talkText = findViewById(R.id.author_talk_txt);
        talkImg.setOnClickListener(this);
        talkText.setOnClickListener(this);
        authorName.setOnClickListener(this);
        authorRecommend.setOnClickListener(this);
        bookName.setOnClickListener(this);
        bookIntro.setOnClickListener(this);
        bookCover.setOnClickListener(this);
    }

    /**
     * Nothing to prepare per cell, because all cell data is applied in postBindView.
     */
    @Override
    public void cellInited(BaseCell baseCell) {
    }

    @Override
    public void onClick(View v) {
        // Every handled case does the same thing: the tag set in postBindView is passed as the
        // "web_activity_url" extra. The context is cast to Activity for the transition, so this
        // view must be created with an Activity context.
        switch (v.getId()) {
            case R.id.author_talk_img:
            case R.id.author_talk_txt: {
                String link = (String) v.getTag();
                Intent intent = new Intent(getContext(), WebEmptyContainerActivity.class);
                intent.putExtra("web_activity_url", link);
                getContext().startActivity(intent);
                ActivityHelper.applyTransition((Activity) getContext());
            }
            break;
            case R.id.author_name:
            case R.id.author_recommend: {
                String link = (String) v.getTag();
                Intent intent = new Intent(getContext(), WebEmptyContainerActivity.class);
                intent.putExtra("web_activity_url", link);
                getContext().startActivity(intent);

            }
            ActivityHelper.applyTransition((Activity) getContext());
            break;
            case R.id.book_cover:
            case R.id.book_name:
            case R.id.book_intro: {
                String link = (String) v.getTag();
                Intent intent = new Intent(getContext(), WebEmptyContainerActivity.class);
                intent.putExtra("web_activity_url", link);
                getContext().startActivity(intent);
            }
            ActivityHelper.applyTransition((Activity) getContext());
            break;
            default:
                break;
        }

    }

    @Override
    public void postBindView(BaseCell baseCell) {

        // Texts are overwritten on every bind, so a recycled card never shows the previous cell's
        // text.
        authorName.setText(baseCell.optStringParam("AuthorName"));
        authorRecommend.setText(baseCell.optStringParam("AuthorRecommend"));
        bookName.setText(baseCell.optStringParam("BookName"));
        bookIntro.setText(baseCell.optStringParam("BookIntro"));
        String bookCoverUrl = baseCell.optStringParam("BookCoverUrl");
        String authorImgUrl = baseCell.optStringParam("AuthorImgUrl");

        ImageUtils.doLoadImageUrl(authorImg, authorImgUrl);
        ImageUtils.doLoadImageUrl(bookCover, bookCoverUrl);
        String talkUrl = baseCell.optStringParam("TalkUrl");
        String authorUrl = baseCell.optStringParam("AuthorUrl");
        String bookUrl = baseCell.optStringParam("BookUrl");
        // An empty or null talk URL hides both talk views, so they cannot be tapped. Otherwise
        // both are shown again, which matters when a recycled card was hidden for an earlier cell.
        if (TextUtils.isEmpty(talkUrl)) {
            talkImg.setVisibility(GONE);
            talkText.setVisibility(GONE);
        } else {
            talkImg.setVisibility(VISIBLE);
            talkText.setVisibility(VISIBLE);
        }
        // Tags are rewritten on every bind, replacing a previous cell's links. Name and
        // recommendation share the author URL, and cover, title and intro share the book URL.
        talkImg.setTag(talkUrl);
        talkText.setTag(talkUrl);
        authorName.setTag(authorUrl);
        authorRecommend.setTag(authorUrl);
        bookName.setTag(bookUrl);
        bookIntro.setTag(bookUrl);
        bookCover.setTag(bookUrl);
    }

    /**
     * The XML constructors also call initViews, so the card is built the same way however it is
     * created.
     */
    public AuthorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AuthorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


}
