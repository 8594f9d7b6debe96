/*
 * Shows full-screen dialogs that take their window flags from whatever window lies beneath them
 * and report every key, touch and trackball event to the owning Activity's onUserInteraction(). A
 * static list of weak references, shared by all instances, records open dialogs newest first.
 * show() copies flags from the current top entry before adding itself, and dismiss() removes its
 * entry, so the next dialog shown stacks on the right window.
 */
package com.nornenix.bookread.view.toolbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.nornenix.R;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.AppConfig;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class FullScreenDialog extends Dialog {
    private final Context context;
    /**
     * Returns the most recently shown dialog that is still reachable, skipping entries whose
     * dialog was collected. Returns null when the list is empty or every referent is gone; skipped
     * entries stay in the list.
     */
    public static Dialog getTopDialog() {
        for (WeakReference<Dialog> dialogWeakReference : openDialogs) {
            final Dialog dialog = dialogWeakReference.get();
            if (dialog != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * show() calls this before adding this dialog to the list, so any top dialog found here is a
     * different one. The Activity's window is used only when no open dialog remains.
     */
    private Window findWindow() {
        final Dialog dialog = getTopDialog();
        if (dialog != null) {
            return dialog.getWindow();
        }
        if (context instanceof Activity) {
            return ((Activity)context).getWindow();
        }
        return null;
    }

    private static LinkedList<WeakReference<Dialog>> openDialogs =
            new LinkedList<WeakReference<Dialog>>();

    /**
     * Events on the dialog's window are dispatched to the dialog rather than the Activity, so the
     * Activity is told about the input here.
     */
    private void notifyActivityInteraction() {
        if (this.context instanceof Activity) {
            ((Activity) this.context).onUserInteraction();
        }
    }

    public FullScreenDialog(Context context, boolean backgroundTransparent, boolean touchTransparent) {
        super(context, R.style.fullscreen_dialog_style);
        this.context = context;
        Window window = getWindow();
        // show() keeps this NOT_TOUCHABLE bit while it copies every other flag from the window
        // underneath.
        if (touchTransparent) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        window.setFormat(backgroundTransparent ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE);
        // The window helper is applied only below API 28, in full screen, and only in
        // up-down page mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && ReadSettings2.getInstance().isFullScreen() && PageMode.MODE_UPDOWN == PageMode.fromValue(ReadSettings2.getInstance().getPageMode())) {
            AppConfig.getWindowHelper().applyWindowFix(context, window);
        }
    }

    public FullScreenDialog(Context context, boolean backgroundTransparency, boolean touchTransparency, int windowAnimationsId) {
        this(context, backgroundTransparency, touchTransparency);
        // Runs after the three-argument setup, so this animation replaces whatever the window had
        // at that point.
        getWindow().setWindowAnimations(windowAnimationsId);
    }

    @Override
    public void dismiss() {
        // Only the first entry that points at this dialog is removed. A dialog that isn't in the
        // list is still dismissed normally.
        for (Iterator<WeakReference<Dialog>> it = openDialogs.iterator(); it.hasNext(); ) {
            final Dialog dialog = it.next().get();
            if (dialog == this) {
                it.remove();
                break;
            }
        }
        super.dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        notifyActivityInteraction();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        notifyActivityInteraction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        notifyActivityInteraction();
        return super.dispatchTrackballEvent(ev);
    }

    @Override
    public void show() {
        // The isShowing() guard keeps a repeated show() from adding a second list entry or
        // resetting the attributes.
        if (!isShowing()) {
            final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            final Window window = findWindow();
            // Because & binds tighter than |, the result is (underlying flags without
            // NOT_TOUCHABLE) | (this dialog's own NOT_TOUCHABLE bit).
            if (window != null) {
                // take the flags of the underlying window but keep this dialog's own touchable setting
                layoutParams.flags = window.getAttributes().flags & ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }
            getWindow().setAttributes(layoutParams);
            openDialogs.addFirst(new WeakReference(this));
        }
        super.show();
    }
}
