/*
 * Shows a short guide over the reader's setting menu and closes it by itself. Setting the window
 * id inflates the guide layout; after 500 ms the image appears and plays an exit animation with a
 * bounce interpolator, and the end of that animation hides the image and dismisses the window. A
 * touch anywhere on the guide dismisses it sooner. On dismiss the menu-setting-guide flag in
 * ReadSettings2 is set to false.
 */
package com.nornenix.bookread.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nornenix.R;
import com.nornenix.app.ui.dialog.bottom.OnWindowStateChangedListener;
import com.nornenix.app.ui.dialog.bottom.WindowBase;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.Logger;

public class WindowMenuSettingGuide extends WindowBase {

    private static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEFAULT_LOG_LEVEL;
        }

        @Override
        public String tag() {
            return WindowMenuSettingGuide.class.getSimpleName();
        }
    };

    /**
     * Kept from the constructor and used to load the exit animation.
     */
    private Context context;

    public WindowMenuSettingGuide(Context context) {
        super(context);
        this.context = context;
    }

    public WindowMenuSettingGuide(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
    }

    public WindowMenuSettingGuide(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        this.context = context;
    }

    @Override
    public void setWindowId(int windowId) {
        Logger.info(logger, "-----------initWindow------------");
        super.setWindowId(windowId);
        // No window animation; the guide's own bounce animation provides the visible motion.
        disableAnimation();
        ViewGroup guideView = (ViewGroup) layoutInflater.inflate(R.layout.read_menu_settting_guide_layout, null);
        final FrameLayout imgLayout = (FrameLayout)guideView.findViewById(R.id.read_guide_img_layout);
        final ImageView guideImage = (ImageView)guideView.findViewById(R.id.img);
        final WindowMenuSettingGuide guideWindow = this;
        // Loaded once up front; the delayed runnable and the listener below both use this same
        // instance.
        Animation exitAnimation = AnimationUtils.loadAnimation(context, R.anim.read_guide_exit);
        exitAnimation.setInterpolator(new BounceInterpolator());

        guideView.postDelayed(new Runnable() {
            @Override
            public void run() {
                imgLayout.setVisibility(View.VISIBLE);
                guideImage.startAnimation(exitAnimation);
            }
        }, 500);

        // The listener is attached before the 500 ms delay ends, so it is already in place when
        // the animation starts.
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                imgLayout.setVisibility(View.GONE);
                guideWindow.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        guideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                guideWindow.dismiss();
                // Returning false leaves the event unconsumed, so the view's normal touch handling
                // still runs after the dismiss.
                return false;
            }
        });

        // Assigned straight to the inherited field; the listener clears that field after saving
        // the flag, so the flag is written only on the first dismiss after this setup.
        mOnWindowStateChangedListener = new OnWindowStateChangedListener() {
            @Override
            public void onWindowDismiss(int windowId) {
                ReadSettings2.getInstance().setShowMenuSettingGuide(false);
                mOnWindowStateChangedListener = null;
            }

            @Override
            public void onWindowShow(int windowId) {

            }
        };

        setBottomView(guideView);
    }
}
