/*
 * Writes the remaining time into the count-down view on each tick. When it finishes, it shows a
 * completion text and requests the award.
 */
package com.nornenix.bookread;

import com.nornenix.bookread.view.CountDownView;

class CountDownUiListener implements CountDownView.OnCountDownListener {

    final ShowCountDownRunnable outer;

    CountDownUiListener(ShowCountDownRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onFinish() {
        outer.callback.activity.countDownView.setText("任务完成");
        // The token comes from the original response rather than from activity.countDownToken.
        outer.callback.activity.getCountDownAward(outer.rsp.Data.ReadTimeToken);
    }

    @Override
    public void onTick(String minSecond) {
        outer.callback.activity.countDownView.setText("剩余" + minSecond);
    }
}
