/*
 * Counts down a HeadView8 free-time timer and writes the remaining time into its timer row on each
 * tick. While the owner's seconds field is above one, a tick only decrements it and repaints the
 * seconds cell. Otherwise the tick recomputes days, hours, minutes and seconds from the remaining
 * milliseconds and repaints all four cells. Cells are looked up by child index in the owner's
 * timer layout, 0 to 3 for days to seconds, and each carries its count TextView as the
 * R.id.free_count tag.
 */
package com.nornenix.bookcity.data;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.nornenix.R;

class FreeCountdown extends CountDownTimer {

    /**
     * Owner whose time fields this timer reads and writes, and whose timer row it repaints.
     */
    final HeadView8 outer;

    FreeCountdown(HeadView8 outer, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.outer = outer;
    }

    @Override
    public void onFinish() {
        cancel();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(millisUntilFinished != 0){
            if(outer.seconds > 1){
                outer.seconds = outer.seconds - 1;
                // Child 3 is the seconds cell because HeadView8 adds the cells in days, hours,
                // minutes, seconds order.
                TextView freeCountTxt = (TextView) HeadView8.getTimerLayout(outer).getChildAt(3).getTag(R.id.free_count);
                if(outer.seconds < 10 && outer.seconds >= 0){
                    freeCountTxt.setText("0" + outer.seconds );
                } else {
                    freeCountTxt.setText("" + outer.seconds);
                }
            } else {
                //接近秒了，重新获得天数、小时数、分钟、秒
                int sTotal = (int) (millisUntilFinished / 1000);
                outer.days = sTotal / (24 * 60 * 60);
                outer.hours = (sTotal % (24 * 60 * 60)) / (60 * 60);
                outer.minutes = ((sTotal % (24 * 60 * 60)) % (60 * 60)) / 60;
                outer.seconds = ((sTotal % (24 * 60 * 60)) % (60 * 60)) % 60;
                //逐项显示
                int[] times = {outer.days, outer.hours, outer.minutes, outer.seconds};
                //首先判断天数是0，如果是0，不显示天数
                int i = 0;
                if(times[0] == 0) {
                    //天数是0，不显示，
                    HeadView8.getTimerLayout(outer).getChildAt(0).setVisibility(View.GONE);
                    //各个时间项从小时开始
                    i = 1;
                }
                // Days are written unpadded, while the other cells are zero-padded to two digits,
                // so 7 becomes "07".
                for(; i < 4; i++){
                    TextView freeCountTxt = (TextView) HeadView8.getTimerLayout(outer).getChildAt(i).getTag(R.id.free_count);
                    try {
                        if (i == 0) {
                            freeCountTxt.setText("" + times[i]);
                        } else {
                            //小时、分钟和秒显示2位数字
                            if (times[i] < 10 && times[i] >= 0) {
                                freeCountTxt.setText("0" + times[i]);
                            } else {
                                freeCountTxt.setText("" + times[i]);
                            }
                        }
                    } catch (Throwable e){
                        freeCountTxt.setText("" + times[i]);
                    }
                }

            }
        } else {
            // A tick with nothing left stops the timer.
            cancel();
        }
    }
}
