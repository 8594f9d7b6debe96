/*
 * Shows a book-city section header with a title, an optional "more" link that opens a web page,
 * and an optional free-time countdown. postBindView fills in the title and link from the cell
 * params. It then rebuilds the timer row as four cells (days, hours, minutes, seconds) from the
 * formatted Label and starts a FreeCountdown. That countdown updates the cells through the
 * package-level time fields and getTimerLayout. postUnBindView resets the time fields and cancels
 * the timer, so a recycled view stops counting for its previous cell.
 */
package com.nornenix.bookcity.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.NetworkUtil;

public class HeadView8 extends CellBaseView {

    private TextView titleView;
    private TextView moreView;
    private ImageView headImage;
    private LinearLayout titleLayout;
    private LinearLayout rootLayout;
    private LinearLayout timerLayout;
    /**
     * Time fields shared with FreeCountdown, which decrements or recomputes them on each tick;
     * startCountdown seeds them from the label.
     */
    int days;
    int hours;
    int minutes;
    int seconds;

    /**
     * Null until the first countdown starts, and replaced on each startCountdown.
     */
    CountDownTimer timer;

    /**
     * Static accessor that lets FreeCountdown reach the private timer row.
     */
    static LinearLayout getTimerLayout(HeadView8 view){
        return view.timerLayout;
    }

    private void initView(){
        FrameLayout.inflate(getContext(), R.layout.bookcity_head8, this);
        rootLayout = findViewById(R.id.bookcity_head8);
        titleLayout = findViewById(R.id.bookcity_head8_title);
        titleView = findViewById(R.id.head_name);
        if(ReadApplicationLike.typeface != null) {
            titleView.setTypeface(ReadApplicationLike.typeface);
        }
        // Sizes and margins here are pixel values taken from BookCityLayout, hence
        // COMPLEX_UNIT_PX.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.getCoverHeightB());

        headImage = findViewById(R.id.head_img);
        moreView = findViewById(R.id.more);
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbHeightB);
        timerLayout = findViewById(R.id.free_timer_layout);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(BookCityLayout.thumbWidthA, BookCityLayout.coverHeightA, BookCityLayout.thumbWidthA, 0);
        rootLayout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(0, 0, 0, BookCityLayout.rowGapB);
        titleLayout.setLayoutParams(layoutParams1);
    }

    public HeadView8(Context context) {
        super(context);
        initView();
    }

    @Override
    public void cellInited(BaseCell cell) {

    }

    /**
     * Expects five dash-separated numbers: days, hours, minutes, seconds, then total seconds. Only
     * the total drives the timer, which ticks every 1000 ms, so "1-02-03-04-93784" runs for
     * 93784000 ms. With fewer than five parts no timer starts, and a non-numeric part makes
     * Integer.valueOf throw NumberFormatException.
     */
    void startCountdown(String value, BaseCell cell){

        //如果没有倒计时，不需要
        if("0".equals(value)) return;

        String[] labels = value.split("-");
        if(labels.length > 4){

            long sumSeconds = Integer.valueOf(labels[4]);
            days = Integer.valueOf(labels[0]);
            hours = Integer.valueOf(labels[1]);
            minutes = Integer.valueOf(labels[2]);
            seconds = Integer.valueOf(labels[3]);
            timer = new FreeCountdown(this, sumSeconds * 1000, 1000);
            timer.start();

        }
    }

    /**
     * The view's context must be an Activity, because it is cast so the current screen can be
     * finished right after WebEmptyContainerActivity is launched with the link.
     */
    public void openWebPage(String href){
        Intent intent = new Intent();
        intent.setClass(getContext(), WebEmptyContainerActivity.class);
        intent.putExtra("web_activity_url", href);
        intent.putExtra("use_txt_close", false);
        intent.putExtra("web_is_set_title", true);
        intent.putExtra("refreshEnable", true);
        getContext().startActivity(intent);
        ActivityHelper.finishWithAnimation((Activity) getContext());
    }

    /**
     * Builds the timer cell for position type (0 days, 1 hours, 2 minutes, 3 seconds) and appends
     * it to timerLayout. The count is labels[type], zero-padded to two digits for types 1 to 3.
     * The days cell is hidden when its part is "0" or when the whole label is "0". Both TextViews
     * are stored as tags so FreeCountdown can find them later.
     */
    void addTimerItem(int type, String label){
        View timerItem = LayoutInflater.from(getContext()).inflate(R.layout.bookcity_timer, null);

        TextView freeCountTxt = timerItem.findViewById(R.id.free_count);
        freeCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapF);
        TextView freeTimeTxt = timerItem.findViewById(R.id.free_time);
        freeTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapF);
        //如果是0，表示没有倒计时，则不显示天数，显示其他
        if("0".equals(label)){
            freeCountTxt.setText("0");
            //默认显示天数，设置为不显示
            if(type == 0) timerItem.setVisibility(View.GONE);
        } else {
            //分割，
            String[] labels = label.split("-");
            //如果是第几组，默认显示天数
            if(type == 0) {
                //如果天数是0，不显示，
                if ("0".equals(labels[0])) {
                    timerItem.setVisibility(View.GONE);
                } else {
                    NetworkUtil.setBackgroundRes(freeCountTxt, R.drawable.free_timer_bg);
                    freeCountTxt.setText(labels[type]);
                    freeCountTxt.setTextColor(Color.parseColor("#ffffff"));
                }
            } else {
                if(type == 3) {
                    // The seconds cell gets the red background, and hours and minutes share the
                    // plain one.
                    NetworkUtil.setBackgroundRes(freeCountTxt, R.drawable.free_timer_bg_red);
                } else {
                    NetworkUtil.setBackgroundRes(freeCountTxt, R.drawable.free_timer_bg);
                }
                freeCountTxt.setTextColor(Color.WHITE);

                //小时、分钟和秒显示2位数字
                try {
                    // If a part is not numeric, the catch shows the raw text unpadded.
                    if (Integer.valueOf(labels[type]) < 10 && Integer.valueOf(labels[type]) >= 0) {
                        freeCountTxt.setText("0" + labels[type]);
                    } else {
                        freeCountTxt.setText(labels[type]);
                    }
                } catch (Throwable e){
                    freeCountTxt.setText(labels[type]);
                }
            }
        }
        switch (type){
            case 0:
                freeTimeTxt.setText("天");
                break;
            case 1:
                freeTimeTxt.setText("时");
                break;
            case 2:
                freeTimeTxt.setText("分");
                break;
            case 3:
                freeTimeTxt.setText("秒");
                break;
        }

        // These tags are what FreeCountdown reads back through getChildAt(i).getTag.
        timerItem.setTag(R.id.free_count, freeCountTxt);
        timerItem.setTag(R.id.free_time, freeTimeTxt);
        timerLayout.addView(timerItem);
    }

    @Override
    public void postBindView(final BaseCell cell) {

        String bookId = cell.optStringParam("BookId");
        int tId = cell.optIntParam("TId");
        // TId and BookId go to AppGlobals.addExposeBid only when TId is positive.
        if(tId > 0){
            AppGlobals.addExposeBid(tId, bookId);
        }

        final String href = cell.optStringParam("Href");

        titleView.setText(cell.optStringParam("Title"));

        // The link and its image show only when Href is non-empty, and the Content param becomes
        // the link text.
        if (href != null && href.length() != 0) {
            moreView.setVisibility(View.VISIBLE);
            headImage.setVisibility(View.VISIBLE);
            moreView.setText(cell.optStringParam("Content"));

            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebPage(href);
                }
            });
        } else {
            headImage.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
        }

        //倒计时
        String label = cell.optStringParam("Label");
        //格式化
        label = NetworkUtil.formatLabel(label);

        // Clearing first leaves exactly four cells in index order, which FreeCountdown relies on
        // when it looks cells up by child index; a hidden days cell still holds index 0. A label
        // of "0" leaves the row empty and starts nothing.
        timerLayout.removeAllViews();
        if(!"0".equals(label)){
            for(int i=0; i<4; i++){
                addTimerItem(i, label);
            }
            startCountdown(label, cell);
        }
    }

    @Override
    public void postUnBindView(BaseCell cell) {
        days = 0;
        hours = 0;
        minutes = 0;
        seconds = 0;
        // Cancelling stops ticks from writing into this view once it is unbound.
        if(timer != null) timer.cancel();
        super.postUnBindView(cell);
    }

    public HeadView8(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HeadView8(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
