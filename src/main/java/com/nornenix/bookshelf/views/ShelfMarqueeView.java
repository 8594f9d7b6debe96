/*
 * Shows shelf recommendations as a rotating strip of text rows inside a ViewFlipper. Every
 * constructor runs initView, so flipper exists before setData is called. setData replaces the
 * rows, hides the view for a null or empty list, and auto-starts flipping only when there are at
 * least two items. Tapping a row opens XXSYLoadPageActivity with that row's JumpUrl, and
 * startMarquee and stopMarquee toggle flipping only when its state differs.
 */
package com.nornenix.bookshelf.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nornenix.ActivityHelper;
import com.nornenix.Logger;
import com.nornenix.R;
import com.nornenix.app.XXSYLoadPageActivity;
import com.nornenix.app.webservice.Entity;

import java.util.ArrayList;

public class ShelfMarqueeView extends FrameLayout {
    private final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }

        @Override
        public String tag() {
            return ShelfMarqueeView.class.getSimpleName();
        }
    };
    /**
     * The list currently shown; setData stores the caller's list itself rather than a copy.
     */
    private ArrayList<Entity.ShelfRecommend> recommends = new ArrayList<>();
    private ViewFlipper flipper;

    public ShelfMarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ShelfMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShelfMarqueeView(Context context) {
        super(context);
        initView();
    }

    /**
     * Appends one row per recommendation; setData empties the flipper first, so rows are never
     * doubled.
     */
    void addRecommendViews() {
        for (Entity.ShelfRecommend rec : recommends) {
            View recView = LayoutInflater.from(getContext()).inflate(R.layout.bookshelf_marquee_view_item, null);
            ((TextView) recView.findViewById(R.id.marquee_txt)).setText(rec.SubTitle + "  " + rec.Title);
            // The URL travels as a tag keyed by marquee_txt and is read back from the clicked view
            // in onClick.
            recView.setTag(R.id.marquee_txt, rec.JumpUrl);
            final ShelfMarqueeView shelf = this;
            recView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String url = (String) v.getTag(R.id.marquee_txt);
                    Intent intent = new Intent(shelf.getContext(), XXSYLoadPageActivity.class);
                    intent.putExtra("web", new Entity.WebViewParams(url, "", 0));
                    shelf.getContext().startActivity(intent);
                    // The cast requires this view's context to be an Activity.
                    ActivityHelper.exitAnimation((Activity) shelf.getContext());
                }
            });
            flipper.addView(recView);
        }

    }

    public void stopMarquee() {
        if (flipper != null && flipper.isFlipping()) {
            flipper.stopFlipping();
        }
    }

    void initView() {
        inflate(getContext(), R.layout.bookshelf_marquee_view, this);
        flipper = (ViewFlipper) findViewById(R.id.marquee_view);
    }

    public void startMarquee() {
        if (flipper != null && !flipper.isFlipping()) {
            flipper.startFlipping();
            // Auto-start is also set so flipping resumes when the view is attached to a window
            // again.
            flipper.setAutoStart(true);
        }
    }

    public void setData(ArrayList<Entity.ShelfRecommend> data) {
        // Reset before the check, so an empty or null input leaves no stale list behind.
        recommends = new ArrayList<>();
        flipper.removeAllViews();
        if (data != null && data.size() > 0) {
            setVisibility(VISIBLE);
            this.recommends = data;
            // A single item does not flip by itself, though startMarquee can still start it.
            flipper.setAutoStart(data.size() > 1);
            addRecommendViews();
        } else {
            setVisibility(GONE);
        }
    }
}
