/*
 * Sets the target's alpha from its enabled and pressed states. Each flag can switch off one kind
 * of dimming, and changing the disable flag reapplies the alpha at once.
 */
package com.nornenix.bookread.paragraphcomment;

import android.view.View;

/**
 * Dims a view while it is pressed or disabled, and restores full alpha otherwise. Either effect
 * can be switched off.
 */
public class AlphaViewHelper {

    private static final float PRESSED_ALPHA = 0.5f;
    private static final float DISABLED_ALPHA = 0.5f;

    private final View target;
    private boolean changeAlphaWhenPress = true;
    private boolean changeAlphaWhenDisable = true;

    public AlphaViewHelper(View target) {
        this.target = target;
    }

    public void setPressed(View current, boolean pressed) {
        if (target.isEnabled()) {
            // While enabled, alpha is 0.5 only when press dimming is on, pressed is true and
            // current is clickable; otherwise it is 1. While disabled with the flag off, alpha is
            // left unchanged.
            target.setAlpha(changeAlphaWhenPress && pressed && current.isClickable() ? PRESSED_ALPHA : 1f);
        } else if (changeAlphaWhenDisable) {
            target.setAlpha(DISABLED_ALPHA);
        }
    }

    public void setEnabled(View current, boolean enabled) {
        target.setAlpha(changeAlphaWhenDisable && !enabled ? DISABLED_ALPHA : 1f);
    }

    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        this.changeAlphaWhenPress = changeAlphaWhenPress;
    }

    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        this.changeAlphaWhenDisable = changeAlphaWhenDisable;
        // Without this call, the new flag would show only at the next state change.
        setEnabled(target, target.isEnabled());
    }
}
