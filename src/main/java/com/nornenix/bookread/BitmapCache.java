/*
 * Keeps one process-wide, lazily created pool of page bitmaps held by weak references and hands
 * them out as a fixed-size list. getBitmaps locks the instance and calls obtainBitmaps, which
 * cancels any pending trimTask on the app handler, clears the paused flag, grows the pool and
 * replaces any entry whose bitmap was collected or recycled. trimCache recycles and drops entries
 * past cacheSize, but only while paused is set. It runs through trimTask and runTrim.
 */
package com.nornenix.bookread;

import android.graphics.Bitmap;

import com.nornenix.app.AppGlobals;
import com.nornenix.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BitmapCache {

    protected static final Logger.LogConfig LOG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return BitmapCache.class.getSimpleName();
        }
    };

    /**
     * Created on first use inside getInstance while holding the class lock, so concurrent first
     * calls still share one instance.
     */
    private static BitmapCache instance;

    public static BitmapCache getInstance() {
        synchronized (BitmapCache.class) {
            if(instance == null){
                instance = new BitmapCache();
            }
            return instance;
        }
    }

    /**
     * Number of pool entries trimCache keeps. setCacheSize holds it within 0 to 3.
     */
    private int cacheSize = 2;
    /**
     * Weak references let the garbage collector reclaim a bitmap once no caller holds it, which is
     * why obtainBitmaps checks each entry for null.
     */
    private final List<WeakReference<Bitmap>> bitmaps = new ArrayList<>();
    /**
     * Gates trimCache: trimming happens only while this is true, and obtainBitmaps resets it to
     * false.
     */
    private final AtomicBoolean paused = new AtomicBoolean(false);

    // Recycles the bitmaps beyond cacheSize, only while paused.
    private void trimCache() {
        if(!paused.get()){
            return;
        }
        try {
            int currentSize = bitmaps.size();
            Logger.debug(LOG, "clearCacheIfNeed----1111111111----->size="+currentSize);
            if(currentSize > cacheSize){
                // Walks backward so each removal by index leaves the entries not yet visited in
                // place. For example, with size 5 and cacheSize 2, indices 4, 3 and 2 are recycled
                // and removed, and 2 entries remain.
                for (int i = currentSize-1; i >=  cacheSize; i--) {
                    Bitmap bitmap = bitmaps.get(i).get();
                    if(bitmap!=null && !bitmap.isRecycled()){
                        bitmap.recycle();
                    }
                    bitmaps.remove(i);
                }
                Logger.debug(LOG, "clearCacheIfNeed----2222222222----->size="+bitmaps.size());
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * Out-of-range sizes are clamped, for example 5 becomes 3 and -1 becomes 0.
     */
    public void setCacheSize(int size) {
        if(size < 0){
            size = 0;
        }else if(size > 3){
            size = 3;
        }
        cacheSize = size;
    }

    public void setPaused(boolean paused) {
        Logger.debug(LOG, "setHasPaused===true");
        this.paused.set(paused);
    }

    private Bitmap createBitmap(int width, int height, Bitmap.Config config){
        return Bitmap.createBitmap(width, height, config);
    }

    static void runTrim(BitmapCache that){
        that.trimCache();
    }

    public List<Bitmap> getBitmaps(int width, int height, Bitmap.Config config) {
        // The instance lock keeps two callers from growing or replacing pool slots at the same
        // time.
        synchronized (BitmapCache.this) {
            // Always requests two bitmaps, each with its alpha flag turned off.
            return obtainBitmaps(width, height, config, 2, false);
        }
    }

    private List<Bitmap> obtainBitmaps(int width, int height, Bitmap.Config config, int size, boolean preHasAlpha) {
        Logger.debug(LOG, "getBitmapList----1111111111----->start");
        // Cancelling the pending trim and clearing paused keeps trimCache from recycling bitmaps
        // that are about to be returned.
        AppGlobals.getHandler().removeCallbacks(trimTask);
        setPaused(false);
        int currentSize = bitmaps.size();
        Logger.debug(LOG, "getBitmapList----2222222222----->currentSize="+currentSize+":::"+size);
        // Grows the pool only up to the requested count, for example from 0 to 2 entries, by
        // creating 2 bitmaps. A larger pool is left as is.
        if(currentSize < size){
            for(int i = currentSize; i<size; i++){
                Bitmap bitmap = createBitmap(width, height, config);
                WeakReference<Bitmap> wr = new WeakReference<>(bitmap);
                bitmaps.add(wr);
            }
        }

        ArrayList<Bitmap> list = new ArrayList<>();
        // Only the first size entries are returned, and any extra entries stay in the pool.
        for(int i = 0; i<size; i++){
            WeakReference<Bitmap> wr = bitmaps.get(i);
            Bitmap bitmap = wr.get();
            // A slot whose bitmap was reclaimed or recycled by a trim gets a fresh bitmap in the
            // same position.
            if(bitmap == null || bitmap.isRecycled()){
                Logger.debug(LOG, "getBitmapList----333333333----->bitmap is null");
                bitmap = createBitmap(width, height, config);
                wr = new WeakReference<>(bitmap);
                bitmaps.set(i, wr);
            }
            // The flag is set on every returned bitmap, reused or new, so earlier settings never
            // carry over.
            bitmap.setHasAlpha(preHasAlpha);
            list.add(bitmap);
        }

        Logger.debug(LOG, "getBitmapList----444444444----->end");
        return list;
    }

    private Runnable trimTask =  new Runnable() {
        @Override
        public void run() {
            runTrim(BitmapCache.this);
        }
    };

}
