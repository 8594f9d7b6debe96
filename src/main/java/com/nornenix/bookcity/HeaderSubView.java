/*
 * Renders a row of sub-header entries as item views inside a container, always skipping the first
 * entry of the list. Callers first pass the list, a background color string and an alpha through
 * setData, then call refreshItems, which rebuilds every item from those fields; setData alone
 * changes nothing on screen. Each item root carries its entry, badge text and badge layout as view
 * tags, so onClick can remember the tapped item and a later setMsgNumb can update that item's
 * badge without searching the container.
 */
package com.nornenix.bookcity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.Logger;

import java.util.ArrayList;

public class HeaderSubView extends LinearLayout implements View.OnClickListener {
    private Context context;
    /**
     * Starts empty so refreshItems works before any setData; setData replaces it only with a
     * non-null list, and keeps that list as given.
     */
    private ArrayList<Entity.BookCitySubHeader> headers = new ArrayList<>();
    private LinearLayout rootLayout;
    private LinearLayout container;
    private String color;
    private float alpha;
    private View.OnClickListener clickListener;
    /**
     * Root view of the item last tapped while a click listener was set; setMsgNumb reads the tags
     * refreshItems stored on it.
     */
    private View clickedView;

    public HeaderSubView(Context context) {
        this(context, null);
    }

    public HeaderSubView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.bookcity_sub, this, true);
        rootLayout = findViewById(R.id.sub_root);
        container = findViewById(R.id.sub_container);
    }

    public void refreshItems() {
        // Index 0 is never rendered (the loop starts at 1), so a list of one entry has nothing to
        // show and the whole row is hidden; an empty list hides it too.
        if (headers.size() < 2) {
            rootLayout.setVisibility(View.GONE);
        } else {
            rootLayout.setVisibility(View.VISIBLE);
        }
        // With a color, the container gets a rounded filled background; the string must be one
        // Color.parseColor accepts, and padding and radius are raw pixels. Alpha maps 0..1 to
        // 0..255 rounding up, e.g. 0.5 gives ceil(127.5) = 128.
        if (!TextUtils.isEmpty(color)) {
            container.setPadding(30, 0, 30, 0);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setAlpha((int) Math.ceil(alpha * 255));
            gradientDrawable.setColor(Color.parseColor(color));
            gradientDrawable.setCornerRadius(45);
            container.setBackgroundDrawable(gradientDrawable);
        } else {
            container.setPadding(0, 0, 0, 0);
            // Resource id 0 clears any background left from an earlier call made with a color.
            container.setBackgroundResource(0);
        }
        // Rebuilding from scratch keeps repeated refreshItems calls from stacking duplicate items.
        container.removeAllViews();
        for (int i = 1; i < headers.size(); i++) {
            Entity.BookCitySubHeader header = headers.get(i);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.bookcity_sub_item, null);
            FrameLayout itemRoot = itemView.findViewById(R.id.sub_item_root);
            LinearLayout textLayout = itemView.findViewById(R.id.sub_txt_layout);
            ImageView textImage = itemView.findViewById(R.id.sub_txt_img);
            TextView textView = itemView.findViewById(R.id.sub_txt_text);
            ImageView coverImage = itemView.findViewById(R.id.sub_img);
            FrameLayout imageLayout = itemView.findViewById(R.id.sub_img_layout);
            LinearLayout msgLayout = itemView.findViewById(R.id.msg_layout);
            TextView msgNumb = itemView.findViewById(R.id.msg_numb);
            // Tags keyed by view ids let setMsgNumb find this item's entry and badge views from
            // the clicked root alone.
            itemRoot.setTag(R.id.sub_item_root, header);
            itemRoot.setTag(R.id.msg_numb, msgNumb);
            itemRoot.setTag(R.id.msg_layout, msgLayout);
            itemRoot.setOnClickListener(this);

            // items of type 0 are not shown
            if (header.type == 0) {
                // The continue skips addView, so the inflated view with its tags and listener is
                // dropped.
                continue;
            }
            // Types 2 and 5 show text only, 3 and 6 text with an icon, 1 and 4 an image without
            // badge, 7 an image with a count badge; any other type is added with the item layout's
            // default visibility.
            switch (header.type) {
                case 2:
                case 5:
                    textLayout.setVisibility(View.VISIBLE);
                    textImage.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    imageLayout.setVisibility(View.GONE);
                    textView.setText(header.content);
                    break;
                case 3:
                case 6:
                    textLayout.setVisibility(View.VISIBLE);
                    textImage.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    imageLayout.setVisibility(View.GONE);
                    textView.setText(header.content);
                    ImageUtils.doLoadImageUrl(textImage, header.imageUrl);
                    break;
                case 1:
                case 4:
                    textLayout.setVisibility(View.GONE);
                    imageLayout.setVisibility(View.VISIBLE);
                    msgLayout.setVisibility(View.GONE);
                    ImageUtils.doLoadImageUrl(coverImage, header.imageUrl);
                    break;
                case 7:
                    textLayout.setVisibility(View.GONE);
                    imageLayout.setVisibility(View.VISIBLE);
                    // Type 7 carries its count in content, which must parse as an integer for
                    // Integer.valueOf; a count of 0 hides the badge, 150 shows "99+", 42 shows
                    // "42".
                    if (Integer.valueOf(header.content) > 0) {
                        msgLayout.setVisibility(View.VISIBLE);
                    } else {
                        msgLayout.setVisibility(View.GONE);
                    }
                    if (Integer.valueOf(header.content) > 99) {
                        msgNumb.setText("99+");
                    } else {
                        msgNumb.setText(header.content);
                    }
                    ImageUtils.doLoadImageUrl(coverImage, header.imageUrl);
                    break;
                default:
                    break;
            }
            container.addView(itemView);
        }
    }

    public void setData(ArrayList<Entity.BookCitySubHeader> list, String color, float alpha) {
        if (list != null) {
            headers = list;
        }
        this.color = color;
        this.alpha = alpha;
    }

    @Override
    public void onClick(View v) {
        // The tapped view is recorded only when a listener is set, so setMsgNumb has no target
        // until then.
        if (clickListener != null) {
            clickedView = v;
            clickListener.onClick(v);
        }
    }

    /**
     * Updates the badge of the last clicked item with the same cap as refreshItems: 120 shows
     * "99+", 5 shows "5"; zero, a negative number or a non-type-7 item hides the badge. Does
     * nothing before a click has been recorded.
     */
    public void setMsgNumb(int num) {
        if (clickedView != null) {
            Entity.BookCitySubHeader header = (Entity.BookCitySubHeader) clickedView.getTag(R.id.sub_item_root);
            LinearLayout msgLayout = (LinearLayout) clickedView.getTag(R.id.msg_layout);
            TextView msgNumb = (TextView) clickedView.getTag(R.id.msg_numb);
            if (num > 0 && header.type == 7) {
                msgLayout.setVisibility(VISIBLE);
                if (num > 99) {
                    msgNumb.setText("99+");
                } else {
                    msgNumb.setText("" + num);
                }
            } else {
                msgLayout.setVisibility(GONE);
            }
        }
    }

    public void setOnClick(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private static final Logger.LogConfig LOG = new Logger.LogConfig() {
        @Override
        public String tag() {
            return HeaderSubView.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LEVEL;
        }
    };

}
