/*
 * Shows a notice bar with a fixed icon and background, set up once in initView, and a ViewFlipper
 * whose pages are rebuilt from the cell's "Notices" JSON array on each bind. Each page shows an
 * item's "Content" and keeps its "Href" as a view tag. Tapping a page opens that link in
 * XXSYLoadPageActivity and applies ActivityHelper's slide-out transition to the hosting Activity.
 * cellInited sets nothing, so only the pages react to taps, not the bar itself.
 */
package com.nornenix.bookcity.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.ActivityHelper;
import com.nornenix.NetworkUtil;
import com.nornenix.R;
import com.nornenix.app.XXSYLoadPageActivity;
import com.nornenix.app.webservice.Entity;

import java.util.ArrayList;

import org.json.JSONArray;

public class NoticeView extends CellBaseView {
    private ViewFlipper noticeFlipper;
    private ImageView noticeImage;

    private void initView() {
        inflate(getContext(), R.layout.bookcity_notice, this);
        NetworkUtil.setBackground(findViewById(R.id.activity_main), R.drawable.notice_bg);
        noticeFlipper = (ViewFlipper) findViewById(R.id.marquee_view);
        noticeImage = (ImageView) findViewById(R.id.notice_img);
        // The image loader is given the drawable's resource id as a string rather than a web URL.
        ImageUtils.doLoadImageUrl(noticeImage, "" + R.drawable.notice);
    }

    public NoticeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoticeView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void cellInited(BaseCell cell) {
    }

    @Override
    public void postBindView(BaseCell cell) {
        // Captured so the anonymous click listeners below can reach this view's context.
        final NoticeView noticeView = this;
        JSONArray array = cell.optJsonArrayParam("Notices");
        ArrayList<Object> result = new ArrayList<Object>();
        result.clear();
        // Only flip automatically when there is more than one notice
        noticeFlipper.setAutoStart(array.length() > 1);
        // Clears pages from an earlier bind, so a reused view doesn't collect duplicate notices.
        noticeFlipper.removeAllViews();
        for (int i = 0; i < array.length(); i++) {
            LayoutInflater flater = LayoutInflater.from(getContext());
            View v = flater.inflate(R.layout.bookcity_notice_item, null);
            TextView text = (TextView) v.findViewById(R.id.notice_content);
            text.setText(array.optJSONObject(i).optString("Content"));
            // The link is stored on the page itself, keyed by the content view id, so the listener
            // reads it from the clicked view instead of capturing the loop index.
            v.setTag(R.id.notice_content, array.optJSONObject(i).optString("Href"));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String href = (String) view.getTag(R.id.notice_content);
                    Intent intent = new Intent(noticeView.getContext(), XXSYLoadPageActivity.class);
                    intent.putExtra("web", new Entity.WebViewParams(href, "", 0));
                    noticeView.getContext().startActivity(intent);
                    // The cast requires this view to live in an Activity context; any other
                    // context throws ClassCastException here.
                    ActivityHelper.slideOut((Activity) noticeView.getContext());
                }
            });
            noticeFlipper.addView(v);
        }
    }
}
