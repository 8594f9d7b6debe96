/*
 * Loading indicator made of two images: a circle that spins without end and a smaller, centred
 * heart that grows and fades in, then shrinks and fades out, in a loop. Both sizes come from
 * PtrLocalDisplay's screen width. The constructor therefore initialises that first, then builds
 * the views and the animations, and starts animating at once. startHeartbeat clears any running
 * animations before starting both again, so repeated calls do not stack; stopHeartbeat only clears
 * them.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class HeartbeatProgressBar extends FrameLayout {

    private ImageView circleView;
    private ImageView heartView;

    private AnimationSet rotateSet;
    private AnimationSet scaleSet;

    public HeartbeatProgressBar(Context context) {
        this(context, null);
    }

    public HeartbeatProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeartbeatProgressBar(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        // Called before initViews reads SCREEN_WIDTH_PIXELS from the same class.
        in.srain.cube.views.ptr.util.PtrLocalDisplay.init(this.getContext());
        initViews();
        initAnimations();
        startHeartbeat();

    }

    public void stopHeartbeat() {
        circleView.clearAnimation();
        heartView.clearAnimation();
    }

    public void startHeartbeat() {
        stopHeartbeat();
        circleView.startAnimation(rotateSet);
        heartView.startAnimation(scaleSet);
    }

    private void initAnimations() {
        final float from = 0;
        final float to = 360;

        // Pivots at half the view's own width and height, so the circle spins in place.
        RotateAnimation rotateAnimation = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // Repeat is set on the child. The set supplies 800 ms per turn and, being built with true,
        // shares its linear interpolator, so the spin speed is even.
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        rotateSet = new AnimationSet(true);

        rotateSet.addAnimation(rotateAnimation);

        rotateSet.setInterpolator(new LinearInterpolator());
        rotateSet.setDuration(800);
        rotateSet.setFillAfter(true);

        // Scales from 30% to full size about the centre while the alpha animation below runs from
        // 0.3 to 1 alongside it.
        Animation scaleAnimation = new ScaleAnimation(0.3f, 1, 0.3f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        scaleSet = new AnimationSet(true);

        scaleSet.addAnimation(scaleAnimation);
        scaleSet.addAnimation(alphaAnimation);

        // The set passes REVERSE to its children, so each 1500 ms pass runs back the other way.
        scaleSet.setRepeatMode(Animation.REVERSE);
        scaleSet.setInterpolator(new LinearInterpolator());
        scaleSet.setDuration(1500);
        scaleSet.setFillAfter(false);
    }

    private void initViews() {

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        circleView = new ImageView(this.getContext());
        // Circle side is SCREEN_WIDTH_PIXELS / 14 in integer division: 1080 gives 77.
        lp.width = in.srain.cube.views.ptr.util.PtrLocalDisplay.SCREEN_WIDTH_PIXELS / 14;
        lp.height = in.srain.cube.views.ptr.util.PtrLocalDisplay.SCREEN_WIDTH_PIXELS / 14;
        circleView.setLayoutParams(lp);
        circleView.setImageResource(R.drawable.circle);

        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        heartView = new ImageView(this.getContext());
        // Heart side is SCREEN_WIDTH_PIXELS / 20: 1080 gives 54, smaller than the circle.
        lp.width = in.srain.cube.views.ptr.util.PtrLocalDisplay.SCREEN_WIDTH_PIXELS / 20;
        lp.height = in.srain.cube.views.ptr.util.PtrLocalDisplay.SCREEN_WIDTH_PIXELS / 20;
        // Only the heart gets CENTER gravity; the circle's params leave gravity unset.
        lp.gravity = Gravity.CENTER;
        heartView.setLayoutParams(lp);
        heartView.setImageResource(R.drawable.heart);

        // FrameLayout draws later children on top, so the circle is drawn over the heart.
        addView(heartView);
        addView(circleView);
    }
}
