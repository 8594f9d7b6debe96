/*
 * Shows a strip of rotating text notices from the web service as a Tangram cell view. Binding
 * registers the view with the cell's TimerSupport. Each tick calls getNotice, whose callback posts
 * setViewFlipper to the UI thread. That method rebuilds the ViewFlipper's items, or the strip is
 * hidden when the reply is empty or unsuccessful. Tapping a notice opens its Url in
 * WebEmptyContainerActivity, and unbinding unregisters the timer so refreshes stop.
 */
package com.nornenix.bookcity.data.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tmall.wireless.tangram.core.service.ServiceManager;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.support.TimerSupport;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.ActivityHelper;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookcity.data.CellBaseView;
import com.nornenix.javascript.WebEmptyContainerActivity;

import java.util.ArrayList;

public class AutoUpdateNoticeView extends CellBaseView implements TimerSupport.OnTickListener {
    private ViewFlipper viewFlipper;
    private ViewGroup noticeContainer;

    /**
     * Stays true until the first delayed load has run; onTick reads it to choose between the
     * delayed path and the immediate one.
     */
    private boolean autoFlip = true;

    /**
     * Used by every constructor; the child lookups only succeed after the layout is inflated into
     * this view, and the two images are loaded through ImageUtils from drawable ids passed as
     * strings.
     */
    private void initViews() {
        inflate(getContext(), R.layout.bookcity_auto_update_notice, this);
        noticeContainer = findViewById(R.id.auto_notice);
        viewFlipper = findViewById(R.id.view_flipper);
        viewFlipper.setInAnimation(getContext(), R.anim.notice_in);
        viewFlipper.setOutAnimation(getContext(), R.anim.notice_out);
        ImageView noticeImageView = findViewById(R.id.notice_img);
        ImageView noticeBgImageView = findViewById(R.id.notice_bg_img);
        ImageUtils.doLoadImageUrl(noticeImageView, String.valueOf(R.drawable.notice));
        ImageUtils.doLoadImageUrl(noticeBgImageView, String.valueOf(R.drawable.notice_bg));
    }

    public AutoUpdateNoticeView(Context context) {
        super(context);
        initViews();
    }

    public AutoUpdateNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AutoUpdateNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Nothing is set up here; loading is driven by the timer registered in postBindView.
     */
    @Override
    public void cellInited(BaseCell cell) {

    }

    /**
     * The request passes "0". When err is not 0 or a view is missing, the callback does nothing,
     * so the notices already shown stay in place.
     */
    private void getNotice() {
        WebWrapper.getBookCityRecommendNotice(new WebWrapper.BookCityRecommendNoticeReq("0"), new WebWrapper.BookCityRecommendNoticeCb() {
            @Override
            public void onBookCityRecommendNotice(int err, WebWrapper.BookCityRecommendNoticeRsp bookCityRecommendNoticeRsp) {
                if (err == 0 && viewFlipper != null && noticeContainer != null) {
                    if (bookCityRecommendNoticeRsp != null && bookCityRecommendNoticeRsp.Code == 0 &&
                            bookCityRecommendNoticeRsp.Data != null) {
                        // View.post runs the UI change on the UI thread, whatever thread delivers
                        // the callback.
                        viewFlipper.post(new Runnable() {
                            @Override
                            public void run() {
                                setViewFlipper(bookCityRecommendNoticeRsp.Data);
                            }
                        });
                    } else {
                        // A reply with a non-zero Code or no Data hides the whole strip.
                        viewFlipper.post(new Runnable() {
                            @Override
                            public void run() {
                                noticeContainer.setVisibility(GONE);
                            }
                        });
                    }
                }
            }
        });

    }

    private void setViewFlipper(ArrayList<Entity.BookCityRecommendNotice> data) {
        try {
            // Null or empty data hides the strip and leaves the old items in the flipper.
            if (null == data || data.isEmpty()) {
                noticeContainer.setVisibility(GONE);
                return;
            }
            noticeContainer.setVisibility(VISIBLE);
            // Old items are removed first, so each refresh replaces the list instead of appending
            // to it.
            viewFlipper.removeAllViews();
            viewFlipper.setAutoStart(true);

            for (int i = 0; i < data.size(); i++) {
                View noticeItem = LayoutInflater.from(getContext()).inflate(R.layout.bookcity_auto_update_notice_item, null);
                TextView tv = noticeItem.findViewById(R.id.notice_content);
                tv.setText(data.get(i).Content);
                // The url is captured per item, so each row opens its own link.
                String url = data.get(i).Url;
                noticeItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AutoUpdateNoticeView.this.getContext(), WebEmptyContainerActivity.class);
                        intent.setClass(getContext(), WebEmptyContainerActivity.class);
                        intent.putExtra("web_activity_url", url);
                        intent.putExtra("use_txt_close", false);
                        intent.putExtra("web_is_set_title", true);
                        intent.putExtra("refreshEnable", true);
                        getContext().startActivity(intent);
                        // After the web page starts, the hosting activity is finished with
                        // ActivityHelper's animation.
                        ActivityHelper.finishWithAnimation((Activity) getContext());
                    }
                });
                viewFlipper.addView(noticeItem);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTick() {
        // the first tick loads the notices after a short delay, later ticks load at once
        if (autoFlip && viewFlipper != null) {
            // autoFlip is cleared only when the 1500 ms task runs, so a second tick that arrives
            // earlier also takes this delayed path.
            viewFlipper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getNotice();
                    autoFlip = false;
                }
            }, 1500);
        } else {
            getNotice();
        }
    }

    @Override
    public void postBindView(BaseCell cell) {
        ServiceManager serviceManager = cell.serviceManager;
        if (serviceManager != null) {
            TimerSupport ts = serviceManager.getService(TimerSupport.class);
            // The registration check keeps a rebind from adding the same listener twice; ticks
            // come every 60 of the timer's units.
            if (ts != null && !ts.isRegistered(this)) {
                ts.register(60, this, true);
            }
        }
    }

    @Override
    public void postUnBindView(BaseCell cell) {
        ServiceManager serviceManager = cell.serviceManager;
        if (serviceManager != null) {
            TimerSupport ts = serviceManager.getService(TimerSupport.class);
            if (ts != null) {
                // Unregistering here stops ticks and network loads for a view that is no longer
                // bound, before the superclass unbind runs.
                ts.unregister(this);
            }
        }
        super.postUnBindView(cell);
    }
}
