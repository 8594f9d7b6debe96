/*
 * Abstract base for video playback: callers hand it a surface or surface holder, a context, a
 * render listener, a callback and looping and mute flags, each stored by a plain setter.
 * Subclasses supply starting, stopping, seeking, the current position and the duration.
 */
package app.image.sdk.core.engine.render;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import app.image.sdk.core.engine.listener.RenderListener;

public abstract class VideoRenderer {

    public interface Callback {
    }

    private Surface surface;
    private SurfaceHolder mSurfaceHolder;

    private Context context;

    private boolean looping = false;
    private boolean muted = false;
    private RenderListener renderListener = null;

    /**
     * Unlike the other fields this one is protected, so subclasses reach the callback directly; it
     * is null until setCallback is called.
     */
    protected Callback callback = null;

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSurfaceHolder(SurfaceHolder mSurfaceHolder) {
        this.mSurfaceHolder = mSurfaceHolder;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public abstract void start();

    public abstract void stop();

    public abstract int getCurrentPosition();

    public abstract void seekTo(int position);

    public abstract long getDuration();

}
