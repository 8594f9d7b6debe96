/*
 * Counts down to the end of a HeadView5 timer and updates its four unit labels on each tick. It
 * shares the days, hours, minutes and seconds fields with the view. While seconds stays above 1, a
 * tick only decrements it and redraws the seconds unit. Otherwise all four units are recomputed
 * from the remaining time. When time runs out, the parent group's cells are removed through
 * HeadView5.clearAndRefresh.
 */
package com.nornenix.bookcity.data;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.nornenix.R;

class Countdown extends CountDownTimer
{
    /**
     * The view whose timer layout and shared unit fields each tick updates.
     */
    final HeadView5 view;
    /**
     * The cell passed on to clearAndRefresh, whose parent group is emptied when the countdown
     * ends.
     */
    final BaseCell cell;
    Countdown(HeadView5 v,long millisInFuture, long countDownInterval, BaseCell cell1)
    {
        super(millisInFuture, countDownInterval);
        view=v;
        cell=cell1;
    }

    @Override
    public void onFinish() {
        cancel();
        HeadView5.clearAndRefresh(view,cell);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(millisUntilFinished==0) //已到结束时间
        {
            cancel();
            HeadView5.clearAndRefresh(view,cell);
        }
        else
        {
            if(view.seconds>1)
            {
                view.seconds=view.seconds-1;
                // Child 3 of the timer layout is the seconds unit, and its count TextView is the
                // tag that addTimerUnit stored.
                TextView tv= (TextView) HeadView5.getTimerLayout(view).getChildAt(3).getTag(R.id.free_count);
                if(view.seconds<10&&view.seconds>=0) {
                    tv.setText("0" + view.seconds);
                }
                else
                    tv.setText("" + view.seconds);
            }
            else
            {
                // Example: 90061000 ms left gives 90061 s, which splits into 1 day, 1 hour, 1
                // minute and 1 second.
                long remainSecond = millisUntilFinished / 1000;
                view.days = (int) (remainSecond / 86400);
                view.hours = (int) ((remainSecond % 86400) / 3600);
                view.minutes = (int) ((remainSecond % 86400 % 3600) / 60);
                view.seconds = (int) (remainSecond % 86400 % 3600 % 60);
                int timerArray[]={view.days, view.hours, view.minutes, view.seconds};
                int start=0;
                // With no days left, the day unit is hidden and the loop below skips index 0.
                if(view.days==0)
                {
                    HeadView5.getTimerLayout(view).getChildAt(0).setVisibility(View.GONE);
                    start=1;
                }
                for (int i = start; i < 4; i++) {
                    TextView tv= (TextView) HeadView5.getTimerLayout(view).getChildAt(i).getTag(R.id.free_count);
                    try {
                        // The day count is shown without zero padding, while the other units
                        // become two digits, so 7 shows as 07.
                        if(i==0)
                        {
                            tv.setText("" + timerArray[i]);
                        }
                        else if(timerArray[i]<10&&timerArray[i]>=0) {
                            tv.setText("0" + timerArray[i]);
                        }
                        else
                            tv.setText("" + timerArray[i]);
                    }
                    catch(Throwable t)
                    {
                        tv.setText("" + timerArray[i]);
                    }
                }
            }
        }
    }
}
