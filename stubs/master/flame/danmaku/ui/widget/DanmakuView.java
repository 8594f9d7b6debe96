/*
 * Stand-in for DanmakuView of DanmakuFlameMaster, which no registry serves.
 * A plain view that shows nothing moving: it holds the barrage items it is given, keeps the
 * playing time through start, pause and resume, and reports prepared on the main thread.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DrawHandler.Callback callback;
    private IDanmakus danmakus = new Danmakus();
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private long startTime;
    private long pauseTime;

    private final Runnable reportPrepared = new Runnable() {
        @Override
        public void run() {
            prepared = true;
            if (callback != null) {
                callback.prepared();
            }
        }
    };

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Nothing is drawn, so there is nothing to cache. */
    public void enableDanmakuDrawingCache(boolean enabled) {
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        IDanmakus parsed = parser.getDanmakus();
        if (parsed != null) {
            danmakus = parsed;
        }
        mainHandler.removeCallbacks(reportPrepared);
        mainHandler.post(reportPrepared);
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        started = true;
        paused = false;
        startTime = SystemClock.uptimeMillis();
    }

    public void pause() {
        if (started && !paused) {
            paused = true;
            pauseTime = SystemClock.uptimeMillis();
        }
    }

    public void resume() {
        if (paused) {
            startTime += SystemClock.uptimeMillis() - pauseTime;
            paused = false;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /** Milliseconds played since start, paused time left out. */
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return (paused ? pauseTime : SystemClock.uptimeMillis()) - startTime;
    }

    /** Nothing is drawn, so there is nothing to redraw. */
    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {
    }

    public void addDanmaku(BaseDanmaku item) {
        danmakus.addItem(item);
    }

    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        danmakus.clear();
    }

    public void release() {
        mainHandler.removeCallbacks(reportPrepared);
        danmakus.clear();
        prepared = false;
        started = false;
        paused = false;
    }
}
