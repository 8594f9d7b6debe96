/*
 * A FrameLayout that builds a spinning circle and a pulsing heart in code as a progress indicator.
 * All constructors chain to the three-argument one, which creates the views, then the animations,
 * then starts them. startAnimations needs initAnimations to have run first, because the animation
 * sets are null until then. clearAnimations stops both views, and startAnimations restarts them
 * from the beginning.
 */
package com.nornenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nornenix.R;

public class XXSYHeartbeatProgressBar extends FrameLayout
{
    private HeartbeatView heartbeatView;
    private ImageView heartImage;
    private ImageView circleImage;
    private AnimationSet circleAnimation;
    private AnimationSet heartAnimation;

    private void initAnimations()
    {
        // One full turn around the circle's own centre, repeated forever; with the 800 ms duration
        // set below and a linear interpolator, it spins once every 0.8 s at constant speed.
        RotateAnimation anim = new RotateAnimation(0.0F, 360.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        anim.setRepeatCount(Animation.INFINITE);

        circleAnimation = new AnimationSet(true);
        circleAnimation.addAnimation(anim);
        circleAnimation.setInterpolator(new LinearInterpolator());
        circleAnimation.setDuration(800L);
        circleAnimation.setFillAfter(true);

        // The heart grows from 30% to full size around its centre while fading from 0.3 to fully
        // opaque, each animation repeating without end.
        Animation shapeDrawable = new ScaleAnimation(0.3f, 1f, 0.3f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alphaNimation = new AlphaAnimation(0.3f,1.0f);
        shapeDrawable.setRepeatCount(Animation.INFINITE);
        alphaNimation.setRepeatCount(Animation.INFINITE);
        heartAnimation = new AnimationSet(true);
        heartAnimation.addAnimation(shapeDrawable);
        heartAnimation.addAnimation(alphaNimation);
        heartAnimation.setRepeatMode(Animation.REVERSE);
        heartAnimation.setInterpolator(new LinearInterpolator());
        // The duration is set on the set, which applies it to both children, so each pulse lasts
        // 1.5 s.
        heartAnimation.setDuration(1500L);
        heartAnimation.setFillAfter(false);
    }

    private void initViews()
    {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        circleImage = new ImageView(getContext());
        // getDimension returns pixels as a float, and the cast truncates them to whole pixels.
        lp.width = (int)getResources().getDimension(R.dimen.dp60);
        lp.height = (int)getResources().getDimension(R.dimen.dp60);
        circleImage.setLayoutParams(lp);
        circleImage.setImageResource(R.drawable.circle);

        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        heartImage = new ImageView(getContext());
        lp2.width = (int)getResources().getDimension(R.dimen.dp40);
        lp2.height = (int)getResources().getDimension(R.dimen.dp40);
        // Only the heart is centred; the circle has no gravity, so it sits at the frame's default
        // top-start corner.
        lp2.gravity = Gravity.CENTER;
        heartImage.setLayoutParams(lp2);
        heartImage.setImageResource(R.drawable.heart);

        // The heart is added first, so the circle is drawn on top of it.
        addView(heartImage);
        addView(circleImage);
    }

    public XXSYHeartbeatProgressBar(Context context)
    {
        this(context, null);
    }

    public void clearAnimations()
    {
        circleImage.clearAnimation();
        heartImage.clearAnimation();
    }

    public void startAnimations()
    {
        // Clearing first makes both animations restart from their first frame.
        clearAnimations();
        circleImage.startAnimation(circleAnimation);
        heartImage.startAnimation(heartAnimation);
    }

    public XXSYHeartbeatProgressBar(Context context, AttributeSet attrs)
    {
        this(context,attrs,0);
    }

    public XXSYHeartbeatProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Views must exist before startAnimations runs, so this order is required.
        initViews();
        initAnimations();
        startAnimations();
    }
}
