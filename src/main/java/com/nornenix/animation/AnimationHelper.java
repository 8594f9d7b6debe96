/*
 * Wraps Android activity transitions and view animations behind static helpers. The activity
 * methods hand a pair of transition resources to overridePendingTransition, which only takes
 * effect when called right after startActivity or finish, and each is skipped below API level
 * ECLAIR. The view methods build a scale, translate or alpha animation, set its duration and fill
 * behaviour, attach a listener from createEndListener and start it on the view at once. The
 * caller's runnable is then posted to that same view once the animation ends. No state is kept
 * between calls.
 */
package com.nornenix.animation;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.nornenix.R;

public class AnimationHelper {
    public static void enterFromRight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // The new activity slides in from the right while the one underneath stays still
            // through no_anim.
            activity.overridePendingTransition(R.anim.from_right_enter, R.anim.no_anim);
        }
    }

    public static void exitFromRight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // An enter id of 0 gives the incoming activity no animation, so only the leaving one
            // slides out.
            activity.overridePendingTransition(0, R.anim.from_right_exit);
        }
    }

    // The names WebEmptyContainerActivity uses
    public static void animateEnter(Activity activity) {
        enterFromRight(activity);
    }

    public static void animateExit(Activity activity) {
        exitFromRight(activity);
    }

    public static void enterGuidePopup(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            activity.overridePendingTransition(R.anim.anim_guide_popup_enter, R.anim.anim_guide_popup_exit);
        }
    }

    public static void enterAlphaTransition(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            activity.overridePendingTransition(R.anim.anim_alpha_enter, R.anim.anim_alpha_exit);
        }
    }

    public static void exitAlphaTransition(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // The revealed activity stays in place while the closing one fades out.
            activity.overridePendingTransition(R.anim.no_anim, R.anim.alpha_out);
        }
    }

    public static Animation scaleUp(final View view, final Runnable listener) {
        // Grows from 40% to full size in 150 ms and keeps the final scale; scaleDown runs the same
        // values in reverse.
        return scaleAnimation(view, 0.4f, 1f, 0.4f, 1f, 150, true, listener);
    }

    public static Animation scaleDown(View view, Runnable listener) {
        return scaleAnimation(view, 1f, 0.4f, 1f, 0.4f, 150, true, listener);
    }

    public static Animation scaleAnimation(final View view, float fromX, float toX, float fromY, float toY, long duration, Boolean isFillAfter, Runnable listener) {
        // Both pivots are 0.5 of the view's own size, so the view scales about its centre rather
        // than its top-left corner.
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        // isFillAfter is a boxed Boolean that is unboxed here, so passing null throws
        // NullPointerException before the animation starts.
        animation.setFillAfter(isFillAfter);
        animation.setAnimationListener(createEndListener(view, listener));
        view.startAnimation(animation);
        return animation;
    }


    public static void translateAnimation(View view, float fromX, float toX, float fromY, float toY, long duration, Boolean isFillAfter, Runnable listener) {
        // This constructor reads all four values as absolute pixel offsets from the view's
        // laid-out position: fromX 0 and toX 100 move it 100 px right. Unlike the scale and alpha
        // helpers, the animation is not returned to the caller.
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        animation.setFillAfter(isFillAfter);

        animation.setAnimationListener(createEndListener(view, listener));
        view.startAnimation(animation);
    }

    public static void translateRelative(final View view, int relativeFromX, float fromX, int relativeToX, float toX, int relativeFromY, float fromY, int relativeToY, float toY, long duration, Boolean isFillAfter, final Runnable listener) {
        // Each relative argument is an Animation type such as ABSOLUTE, RELATIVE_TO_SELF or
        // RELATIVE_TO_PARENT, and it sets how the value after it is read. With RELATIVE_TO_SELF,
        // toX 1.0 moves the view by its own width.
        TranslateAnimation animation = new TranslateAnimation(relativeFromX, fromX, relativeToX, toX, relativeFromY, fromY, relativeToY, toY);
        animation.setDuration(duration);
        animation.setFillAfter(isFillAfter);
        animation.setAnimationListener(createEndListener(view, listener));
        view.startAnimation(animation);
    }

    // Posts the given runnable on the view once the animation has ended.
    public static Animation.AnimationListener createEndListener(View view, final Runnable listener) {
        final View viewRef = view;
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    // Posting queues the runnable on the view's message queue, so it runs after
                    // onAnimationEnd returns rather than inside the animation callback. With a
                    // null listener nothing is queued and the view is never touched.
                    viewRef.post(listener);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };
    }

    public static Animation alphaAnimation(View view, float fromAlpha, float toAlpha, long duration, Boolean isFillAfter, Runnable listener) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        animation.setFillAfter(isFillAfter);
        // Turns on fill handling so the fill-before value is honoured alongside the fill-after
        // value set above.
        animation.setFillEnabled(true);
        animation.setAnimationListener(createEndListener(view, listener));
        // Eases in and out, so the fade changes more slowly near both ends than in the middle.
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(animation);
        return animation;
    }

}
