/*
 * Gives the screen transitions many names and sends each one to one of four AnimationHelper calls:
 * enterFromRight, exitFromRight, enterAlphaTransition or exitAlphaTransition. The class keeps no
 * state, and every method makes a single static call on the activity it is given. Names in the
 * same group therefore behave the same and can be called from any screen in any order. How a
 * transition looks is set entirely in AnimationHelper, so a change there reaches every name that
 * points to it.
 */
package com.nornenix;

import android.app.Activity;

import com.nornenix.animation.AnimationHelper;

/**
 * The screen transitions under the names the callers use; the transitions themselves are
 * AnimationHelper's. Each name is called right after a startActivity (the new screen slides in from
 * the right), after a finish (the screen slides out to the right), or between the welcome, splash
 * and main screens (a fade).
 */
public final class ActivityHelper {

    // After startActivity
    public static void applyTransition(Activity activity) {
        // This is the first of the slide-in names. Every method from here down to
        // startEnterAnimation makes this same call, so changing the slide in AnimationHelper
        // changes it for every caller of any of these names.
        AnimationHelper.enterFromRight(activity);
    }

    public static void applyEnterAnimation(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void applyActivityAnim(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void playEnterAnimation(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void openAnimation(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void applyOpenAnim(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void applyOpenAnimation(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void applyOpenTransition(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void applyAnimation(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void animateOpen(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void afterStartActivity(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void startWithAnimation(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void slideInTransition(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void slideInActivity(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void playStartAnimation(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void recordOpen(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void setActivityTransition(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    /**
     * This method has the same name as the AnimationHelper method it calls. Callers can use either
     * class and see the same transition.
     */
    public static void enterFromRight(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void slideOut(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void exitAnimation(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void finishWithAnimation(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void finishActivity(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void applyExitTransition(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void overrideExitAnimation(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    public static void startEnterAnimation(Activity activity) {
        AnimationHelper.enterFromRight(activity);
    }

    // After finish
    public static void applyExitAnimation(Activity activity) {
        // From here to applyPopAnimation, each name calls exitFromRight, the reverse of the
        // slide-in above.
        AnimationHelper.exitFromRight(activity);
    }

    public static void playExitAnimation(Activity activity) {
        AnimationHelper.exitFromRight(activity);
    }

    public static void exitWithAnimation(Activity activity) {
        AnimationHelper.exitFromRight(activity);
    }

    public static void transitionBack(Activity activity) {
        AnimationHelper.exitFromRight(activity);
    }

    public static void applyPopAnimation(Activity activity) {
        AnimationHelper.exitFromRight(activity);
    }

    // Welcome to splash or main, and splash away
    public static void overrideSplashTransition(Activity activity) {
        // The splash and main entries both use enterAlphaTransition, so both screens fade in the
        // same way.
        AnimationHelper.enterAlphaTransition(activity);
    }

    public static void overrideMainTransition(Activity activity) {
        // The activity is passed on unchecked, like in every method here. A null activity reaches
        // AnimationHelper as it is.
        AnimationHelper.enterAlphaTransition(activity);
    }

    public static void finishWithTransition(Activity activity) {
        // This is the only name sent to exitAlphaTransition, the outgoing half of the fade.
        AnimationHelper.exitAlphaTransition(activity);
    }
}
