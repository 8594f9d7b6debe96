/*
 * Tangram cell view that shows a section header with an optional "more" link, one featured book
 * (cover, name, author, class, status and intro) and a days/hours/minutes/seconds countdown.
 * postBindView fills the texts from the cell's params and passes the Label param through
 * NetworkUtil.parseCountdown. It then builds four timer units with addTimerUnit and calls
 * startCountdown, which runs a Countdown that updates those units through getTimerLayout and the
 * shared package fields. When the countdown ends, or there is none, every cell in the parent group
 * is removed. postUnBindView zeroes the fields and cancels the timer.
 */
package com.nornenix.bookcity.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.animation.AnimationHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.NetworkUtil;
import com.makeramen.roundedimageview.RoundedImageView;

public class HeadView5 extends CellBaseView {

    private TextView offlineMore;
    private TextView offlineCount;
    private ImageView offlineImg;

    private RoundedImageView coverImage;
    private TextView titleText;
    private TextView authorText;
    private TextView typeText;
    private TextView statusText;
    private TextView introText;
    private LinearLayout countdownLayout;
    private LinearLayout fullHeadLayout;
    private LinearLayout titleLayout;

    /**
     * Remaining time units, shared with Countdown, which reads and writes them on each tick; they
     * are zeroed on unbind.
     */
    int days;
    int hours;
    int minutes;
    int seconds;
    /**
     * Timer started by startCountdown and cancelled in postUnBindView.
     */
    CountDownTimer countDownTimer;


    /**
     * Inflates bookcity_head5 into this view, then sizes text, margins and the cover from static
     * BookCityLayout values, all given in pixels.
     */
    private void initView() {
        FrameLayout.inflate(getContext(), R.layout.bookcity_head5, this);
        fullHeadLayout = (LinearLayout) findViewById(R.id.bookcity_head5);
        titleLayout =  (LinearLayout) findViewById(R.id.bookcity_head5_title);
        offlineMore = (TextView) findViewById(R.id.head_name);
        // The shared typeface is applied only when the application has one set.
        Typeface typeFace = ReadApplicationLike.typeface;
        if (typeFace != null) {
            offlineMore.setTypeface(typeFace);
        }
        offlineMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.getCoverHeightB());
        offlineImg = (ImageView) findViewById(R.id.head_img);
        offlineCount = (TextView) findViewById(R.id.more);
        offlineCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbHeightB);
        countdownLayout = (LinearLayout) findViewById(R.id.free_timer_layout);
        titleText = (TextView) findViewById(R.id.book_name);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbHeightA);
        introText = (TextView) findViewById(R.id.book_intro);
        introText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthB);
        authorText = (TextView) findViewById(R.id.book_author);
        authorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapG);
        typeText = (TextView) findViewById(R.id.book_type);
        typeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapG);
        coverImage = (RoundedImageView) findViewById(R.id.cover_img);
        statusText = (TextView) findViewById(R.id.book_status);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.dpSubtitleSize);
        // The cover width comes from columnCountA and its height from coverWidthA.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                BookCityLayout.columnCountA,
                BookCityLayout.coverWidthA);
        coverImage.setLayoutParams(imageParams);

        FrameLayout.LayoutParams fullHeadLayoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fullHeadLayoutParams.setMargins(BookCityLayout.thumbHeightA, BookCityLayout.coverHeightA, BookCityLayout.thumbHeightA, 0);
        fullHeadLayout.setLayoutParams(fullHeadLayoutParams);
        LinearLayout.LayoutParams titleLayoutParams =
                new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.setMargins(0, 0, 0, BookCityLayout.rowGapB);
        titleLayout.setLayoutParams(titleLayoutParams);
        LinearLayout.LayoutParams nameLayoutParams =
                new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        nameLayoutParams.setMargins(BookCityLayout.thumbWidthA, 0, 0, 0);
        View nameLayout = findViewById(R.id.name_layout);
        nameLayout.setLayoutParams(nameLayoutParams);
        View authorLayout = findViewById(R.id.author_layout);
        // The name and author rows share one LayoutParams object, so both get the same left
        // margin.
        authorLayout.setLayoutParams(nameLayoutParams);
        LinearLayout.LayoutParams introLayoutParams =
                new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        introLayoutParams.setMargins(BookCityLayout.thumbHeightB, BookCityLayout.dpSubtitleSize, 0, BookCityLayout.dpSubtitleSize);
        findViewById(R.id.book_intro).setLayoutParams(introLayoutParams);
        LinearLayout.LayoutParams bookTextParams =
                new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bookTextParams.gravity = Gravity.CENTER_VERTICAL;
        findViewById(R.id.book_text_layout).setLayoutParams(bookTextParams);
    }


    public HeadView5(Context context) {
        super(context);
        initView();
    }

    @Override
    public void cellInited(BaseCell cell) {

    }

    /**
     * Removes every cell in this cell's parent group, not just this one, and asks the group to
     * refresh, so the whole block disappears; cell.parent must be set.
     */
    private void removeAllCellsAndNotify(BaseCell cell)
    {
        cell.parent.removeAllCells();
        cell.parent.notifyDataChange();
    }

    /**
     * Package-level entry points that Countdown uses to reach this view's private members.
     */
    static void clearAndRefresh(HeadView5 v,BaseCell cell)
    {
        v.removeAllCellsAndNotify(cell);
    }

    static LinearLayout getTimerLayout(HeadView5 v)
    {
        return v.countdownLayout;
    }

    public HeadView5(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HeadView5(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    /**
     * Builds one countdown unit and appends it. Index 0 to 3 stands for days, hours, minutes and
     * seconds, and timerString is the dash-separated value from parseCountdown, or "0" when there
     * is none.
     */
    void addTimerUnit(int index,String timerString)
    {
        String separatorTimer="-";
        View timerLayout=LayoutInflater.from(getContext()).inflate(R.layout.bookcity_timer,null);
        TextView count = (TextView) timerLayout.findViewById(R.id.free_count);
        count.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapG);
        TextView timeText = (TextView) timerLayout.findViewById(R.id.free_time);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapG);
        // For "0", only the day unit is hidden; the other units show a bare 0.
        if("0".equals(timerString))
        {
            count.setText("0");
            if(index==0)
                timerLayout.setVisibility(GONE);
        }
        else
        {
            String[] times = timerString.split(separatorTimer);

            if(index==0)//如果是天数,就判断天数的值进行显示
            {
                // A zero day count hides the day unit, which matches Countdown hiding child 0 once
                // days reach zero.
                if("0".equals(times[0]))//0天时,不显示
                {
                    timerLayout.setVisibility(GONE);
                }
                else {
                    NetworkUtil.setBackgroundRes(count, R.drawable.free_timer_no_bg);
                    count.setText(times[index]);
                    count.setTextColor(Color.parseColor("" + "#727a88"));
                }
            }
            else
            {
                if(index==3)//当index==3时说明是秒,设置特别颜色
                {
                    NetworkUtil.setBackgroundRes(count, R.drawable.free_timer_bg_red);
                }
                else
                {
                    NetworkUtil.setBackgroundRes(count, R.drawable.free_timer_bg);
                }
                count.setTextColor(Color.WHITE);
                try {
                    // A value that does not parse as an integer lands in the catch and is shown as
                    // it is.
                    if(Integer.valueOf(times[index])<10&&Integer.valueOf(times[index])>=0)//如果是小于10,前面拼0
                    {
                        // 0 plus a String concatenates, so "5" becomes "05".
                        count.setText(0+times[index]);
                    }
                    else
                        count.setText(times[index]);
                }
                catch(Throwable t)
                {
                    count.setText(times[index]);
                }
            }
        }

        switch (index) {
            case 0:
                timeText.setText("天");
                break;
            case 1:
                timeText.setText("时");
                break;
            case 2:
                timeText.setText("分");
                break;
            case 3:
                timeText.setText("秒");
                break;
            default:
                break;
        }
        // The tags keep the inner TextViews so that Countdown can reach them with getTag instead
        // of a view lookup.
        timerLayout.setTag(R.id.free_count,count);
        timerLayout.setTag(R.id.free_time,timeText);
        // Units are appended in index order, so child i of countdownLayout is unit i, which
        // Countdown relies on.
        countdownLayout.addView(timerLayout);
    }

    /**
     * Parses days-hours-minutes-seconds-total into the shared fields and starts a Countdown over
     * the total, ticking once a second. Fewer than five parts starts no timer, which leaves the
     * units static. A part that is not an integer throws NumberFormatException here.
     */
    void startCountdown(String endTimeString,BaseCell cell)
    {
        if("0".equals(endTimeString))
            return;
        String[] times = endTimeString.split("-");
        if(times.length>4)
        {
            long diffTime = Integer.valueOf(times[4]);
            days = Integer.valueOf(times[0]);
            hours = Integer.valueOf(times[1]);
            minutes = Integer.valueOf(times[2]);
            seconds = Integer.valueOf(times[3]);
            // diffTime is a long, so the multiplication is done in long: "1-2-3-4-93784" gives
            // 93784000 ms without int overflow.
            countDownTimer=new Countdown(this, diffTime * 1000, 1000,cell);
            countDownTimer.start();
        }

    }

    /**
     * Opens the url in WebEmptyContainerActivity and plays the enter-from-right animation;
     * getContext() must be an Activity, or the cast throws.
     */
    public void openWebUrl(String url)
    {
        Intent intent = new Intent();
        intent.setClass(getContext(), WebEmptyContainerActivity.class);
        intent.putExtra("web_activity_url", url);
        intent.putExtra("use_txt_close", false);
        intent.putExtra("web_is_set_title", true);
        intent.putExtra("refreshEnable", true);

        getContext().startActivity(intent);
        AnimationHelper.enterFromRight((Activity) getContext());
    }

    @Override
    public void postBindView(BaseCell cell) {
        // Captured by the anonymous click listeners below.
        final HeadView5 view=this;
        authorText.setText(cell.optStringParam("AuthorName"));
        titleText.setText(cell.optStringParam("BookName"));
        introText.setText(cell.optStringParam("Intro"));
        typeText.setText(cell.optStringParam("ClassName"));
        statusText.setText(cell.optStringParam("MarkUrl"));
        ImageUtils.doLoadImageUrl(coverImage, cell.optStringParam("BigCover"));
        final String bid = cell.optStringParam("BookId");
        // Only cells with a positive TId are recorded as exposed.
        int tid = cell.optIntParam("TId");
        if (tid > 0) {
            AppGlobals.addExposeBid(tid, bid);
        }
        findViewById(R.id.book_info_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The url is read when the click happens, and an empty or missing InfoUrl makes
                // the click do nothing.
                String url = cell.optStringParam("InfoUrl");
                if (url != null && url.length() > 0) {
                    view.openWebUrl(url);
                }
            }
        });
        offlineMore.setText(cell.optStringParam("Title"));
        final String href = cell.optStringParam("Href");
        // With no Href, both the more count and its icon are hidden and no listener is set.
        if (href == null||href.length() == 0)//不显示更多标识
        {
            offlineImg.setVisibility(GONE);
            offlineCount.setVisibility(GONE);
        }
        else {
            offlineCount.setVisibility(VISIBLE);
            offlineImg.setVisibility(VISIBLE);
            offlineCount.setText(cell.optStringParam("Content"));
            offlineCount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    view.openWebUrl(href);
                }
            });
        }

        String endTimeString = cell.optStringParam("Label");
        endTimeString = NetworkUtil.parseCountdown(endTimeString);
        // Clearing first keeps a rebind from stacking a second set of four units.
        countdownLayout.removeAllViews();
        if(!"0".equals(endTimeString))
        {
            for(int i=0;i<4;i++)
            {
                addTimerUnit(i,endTimeString);
            }
            startCountdown(endTimeString,cell);
        }
        else
        {
            // With no countdown, the whole parent group is removed instead of showing a header
            // without a timer.
            removeAllCellsAndNotify(cell);
        }
    }
    @Override
    public void postUnBindView(BaseCell cell) {
        days=0;
        hours=0;
        minutes=0;
        seconds=0;
        if(countDownTimer!=null)
        {
            countDownTimer.cancel();
        }
        super.postUnBindView(cell);
    }

}
