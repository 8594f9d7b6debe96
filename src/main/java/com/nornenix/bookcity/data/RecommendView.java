/*
 * Shows one recommended book in a list cell, all read from the bound cell's parameters: the
 * section heading, title, author, intro, a colored category label, an optional badge image and the
 * cover. Each bind also reattaches two click handlers that capture the current cell. The close
 * control empties the parent card and calls GlobalSettings.clearSettings. The book area opens the
 * book's InfoUrl or Href link in a web container activity and then finishes the current one.
 */
package com.nornenix.bookcity.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.GlobalSettings;
import com.nornenix.ActivityHelper;
import com.nornenix.javascript.WebEmptyContainerActivity;

public class RecommendView extends CellBaseView {

    private TextView headName;
    private TextView authorView;
    private TextView bookNameView;
    private TextView introView;
    private TextView typeView;
    private ColorStateList defaultTypeColor;
    private ImageView coverView;
    private ImageView finishedView;

    private void initView(){
        inflate(getContext(), R.layout.bookcity_recommend,this);

        headName = (TextView) findViewById(R.id.head_name);
        authorView = (TextView) findViewById(R.id.book_author);
        bookNameView = (TextView) findViewById(R.id.book_name);
        introView = (TextView) findViewById(R.id.book_intro);
        typeView = (TextView)findViewById(R.id.book_type);
        // Captured once at inflation so that a rebind without a usable ClassColor can restore the
        // layout's colors after an earlier bind set a custom one.
        defaultTypeColor = typeView.getTextColors();
        coverView = (ImageView) findViewById(R.id.book_cover);
        finishedView = (ImageView) findViewById(R.id.book_finished);
    }

    public RecommendView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void cellInited(BaseCell cell) {

    }

    @Override
    public void postBindView(final BaseCell cell) {
        headName.setText(cell.optStringParam("RecommendTitle"));
        authorView.setText(cell.optStringParam("AuthorName"));
        bookNameView.setText(cell.optStringParam("Title"));
        introView.setText(cell.optStringParam("Intro"));
        typeView.setText(cell.optStringParam("ClassName"));
        // "ClassColor" is a color string such as "#RRGGBB"; an empty or malformed value falls back
        // to the layout's color.
        final String classColor = cell.optStringParam("ClassColor");
        try {
            if (TextUtils.isEmpty(classColor)) typeView.setTextColor(defaultTypeColor);
            else typeView.setTextColor(Color.parseColor(classColor));
        } catch (IllegalArgumentException e) {
            typeView.setTextColor(defaultTypeColor);
        }
        final String markUrl = cell.optStringParam("MarkUrl");
        // The badge is shown only when MarkUrl is non-empty; hiding it otherwise stops a recycled
        // view from keeping the previous book's badge.
        if(!TextUtils.isEmpty(markUrl)){
            finishedView.setVisibility(VISIBLE);
            ImageUtils.doLoadImageUrl(finishedView, markUrl);
        }else{
            finishedView.setVisibility(GONE);
        }
        ImageUtils.doLoadImageUrl(coverView, cell.optStringParam("BigCover"));

        final RecommendView recommendView = this;

        final View closeView = findViewById(R.id.head_close);
        // Listeners are set on every bind, replacing the previous ones, so clicks always act on
        // the cell that was bound most recently.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing every cell of the parent card and then notifying it makes the whole
                // recommendation card disappear from the list.
                cell.parent.removeAllCells();
                cell.parent.notifyDataChange();
                GlobalSettings.clearSettings();
            }
        });
        final View bookView = findViewById(R.id.recommend_book_layout);
        bookView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // InfoUrl wins and Href is the fallback; when both are null or empty the click
                // does nothing.
                String info_url = cell.optStringParam("InfoUrl");
                if(info_url == null || info_url.length() == 0){
                    info_url = cell.optStringParam("Href");
                }
                if(info_url != null && info_url.length() > 0){
                    Intent intent = new Intent();
                    intent.setClass(recommendView.getContext(), WebEmptyContainerActivity.class);
                    intent.putExtra("web_activity_url", info_url);
                    intent.putExtra("use_txt_close", false);
                    intent.putExtra("web_is_set_title", true);
                    intent.putExtra("refreshEnable", true);
                    recommendView.getContext().startActivity(intent);
                    // The current screen is finished after the new one starts, which requires the
                    // view's context to be an Activity or the cast throws.
                    ActivityHelper.finishActivity((Activity) recommendView.getContext());
                }
            }
        });
    }

    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecommendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

}
