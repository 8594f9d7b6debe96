package com.nornenix;

import android.app.Activity;

import com.nornenix.animation.ImageRequest;

/**
 * The screen transitions under the names the callers use; the transitions themselves are
 * ImageRequest's. Each name is called right after a startActivity (the new screen slides in from
 * the right), after a finish (the screen slides out to the right), or between the welcome, splash
 * and main screens (a fade).
 */
public final class ActivityHelper {

    // After startActivity
    public static void applyTransition(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void applyEnterAnimation(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void applyActivityAnim(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void playEnterAnimation(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void openAnimation(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void applyOpenAnim(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void applyOpenAnimation(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void applyOpenTransition(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void applyAnimation(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void animateOpen(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void afterStartActivity(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void startWithAnimation(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void slideInTransition(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void slideInActivity(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void playStartAnimation(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void recordOpen(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void setActivityTransition(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void enterFromRight(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void slideOut(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void exitAnimation(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void finishWithAnimation(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void finishActivity(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void applyExitTransition(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void overrideExitAnimation(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    public static void startEnterAnimation(Activity activity) {
        ImageRequest.enterFromRight(activity);
    }

    // After finish
    public static void applyExitAnimation(Activity activity) {
        ImageRequest.exitFromRight(activity);
    }

    public static void playExitAnimation(Activity activity) {
        ImageRequest.exitFromRight(activity);
    }

    public static void exitWithAnimation(Activity activity) {
        ImageRequest.exitFromRight(activity);
    }

    public static void transitionBack(Activity activity) {
        ImageRequest.exitFromRight(activity);
    }

    public static void applyPopAnimation(Activity activity) {
        ImageRequest.exitFromRight(activity);
    }

    // Welcome to splash or main, and splash away
    public static void overrideSplashTransition(Activity activity) {
        ImageRequest.enterAlphaTransition(activity);
    }

    public static void overrideMainTransition(Activity activity) {
        ImageRequest.enterAlphaTransition(activity);
    }

    public static void finishWithTransition(Activity activity) {
        ImageRequest.exitAlphaTransition(activity);
    }
}
