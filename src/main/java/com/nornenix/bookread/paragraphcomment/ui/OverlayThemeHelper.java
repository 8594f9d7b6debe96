/*
 * Places a full-screen, non-touchable, translucent FrameLayout as a sub-panel window over an
 * Activity and tints it through an OverlayAnimation. show lazily builds the layout and its window
 * parameters once, adds the view to the window manager, and then sets the colour. dismiss asks the
 * animation to hide and removes the view in the hide callback, keeping the layout object so a
 * later show can re-add it.
 */
package com.nornenix.bookread.paragraphcomment.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

public class OverlayThemeHelper {
    private FrameLayout overlayLayout;
    private Activity activity;
    private OverlayAnimation animation;
    private boolean attached;
    private WindowManager.LayoutParams layoutParams;

    private int windowType = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;

    public OverlayThemeHelper(@NonNull Activity activity) {
        this.activity = activity;
        animation = new ColorFadeAnimation();
    }

    @SuppressLint("NewApi")
    public void show(@ColorInt int color, boolean animated) {
        final View rootView = activity.getWindow().getDecorView();
        // Does nothing until the activity's decor view has a window token, because the overlay
        // window uses that token as its parent.
        if (rootView.getWindowToken() != null) {
            if (!activity.isFinishing()) {
                if (overlayLayout == null) {
                    overlayLayout = new FrameLayout(activity);
                    // Window parameters are built only with the first overlay, so setWindowType
                    // affects later shows only if it is called before that.
                    layoutParams = new WindowManager.LayoutParams(windowType);
                    layoutParams.token = rootView.getWindowToken();
                    layoutParams.format = PixelFormat.TRANSLUCENT;
                    // The overlay never takes focus or touches, so input still reaches the
                    // activity underneath.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        // Guards against the cutout field being absent at runtime on API 27,
                        // logging a warning instead of failing.
                        try {
                            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        } catch (Throwable e) {
                            Log.w("OverlayThemeHelper", "no layoutInDisplayCutoutMode field.");
                        }
                    }
                }
                // The attached flag is set only after addView succeeds, so a failed add is retried
                // on the next show.
                if (!attached && !androidx.core.view.ViewCompat.isAttachedToWindow(overlayLayout)) {
                    try {
                        activity.getWindowManager().addView(overlayLayout, layoutParams);
                        attached = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (animation != null) {
                    animation.setColor(overlayLayout, color, animated);
                }
            }
        }
    }

    public void setAnimation(OverlayAnimation animation) {
        this.animation = animation;
    }

    public void dismiss(boolean animated) {
        if (overlayLayout != null && animation != null) {
            final OverlayThemeHelper helper = this;
            // Removal waits until the hide animation reports that it has finished.
            animation.hide(overlayLayout, animated, new HideCallback() {
                @Override
                public void onHidden() {
                    helper.removeOverlay();
                }
            });
        } else {
            removeOverlay();
        }
    }


    public void setWindowType(int windowType) {
        this.windowType = windowType;
    }

    public void removeOverlay() {
        if (overlayLayout != null) {
            if (attached) {
                try {
                    // attached is cleared only when removal succeeds, and the layout is kept for
                    // reuse by show.
                    activity.getWindowManager().removeViewImmediate(overlayLayout);
                    attached = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface HideCallback {
        void onHidden();
    }
}
