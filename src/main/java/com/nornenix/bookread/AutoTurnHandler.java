/*
 * Drives automatic page turning on the handler's looper. scheduleNext posts a delayed turn
 * message; each delivered message asks the listener for the next item id, invokes its callback,
 * then reschedules itself with that id's delay. The delay is the per-chapter duration when the map
 * holds a positive value for the id, otherwise the default. The running flag is only stored and
 * reported here.
 */
package com.nornenix.bookread;

import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;

public class AutoTurnHandler extends Handler {

    static final int MSG_AUTO_TURN = 87108;

    PageTurnListener listener;
    long defaultDelay;
    boolean running = true;
    SparseIntArray durations;

    /**
     * Example: default 5000 with durations mapping 3 to 8000 gives 8000 for id 3, while a missing
     * id (read as -1) or a stored 0 falls back to 5000.
     */
    private long getDelay(int chapterId) {
        long delay = defaultDelay;
        if (durations != null) {
            long duration = durations.get(chapterId, -1);
            if (duration > 0) delay = duration;
        }
        return delay;
    }

    public AutoTurnHandler(PageTurnListener listener, long delay) {
        this.listener = listener;
        this.defaultDelay = delay;
    }

    public void setDurations(SparseIntArray durations) {
        this.durations = durations;
    }

    public void scheduleNext(int chapterId) {
        sendEmptyMessageDelayed(MSG_AUTO_TURN, getDelay(chapterId));
    }

    public boolean isRunning() {
        return running;
    }

    public void setListener(PageTurnListener listener) {
        this.listener = listener;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void handleMessage(Message msg) {
        if (MSG_AUTO_TURN != msg.what) return;
        if (listener != null) {
            // The next id is read before callBack runs, so the delay is picked from the value as
            // it stood before the turn.
            int chapterId = listener.getNextItem();
            listener.callBack();
            scheduleNext(chapterId);
        }
    }

    public interface PageTurnListener {
        void callBack();

        int getNextItem();
    }
}
