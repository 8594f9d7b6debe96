/*
 * Builds a two-view book animation. The cover view scales, flips half a turn about its left edge
 * through Rotate3DAnimation and moves, while the background view gets a matching scale and the
 * same move without the flip. Both sets are prepared in the constructor: reverse picks an 800 ms
 * run growing from the current layout toward the target size, otherwise a 500 ms run shrinks from
 * the target back. start launches both together and reports only the cover's start and end to the
 * listener.
 */
package com.nornenix.bookshelf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.nornenix.app.AppGlobals;
import com.nornenix.NetworkUtil;
import com.nornenix.R;

final class CoverHorizontalAnimation implements BookAnimator {
    private View view;
    private View bgView;
    private AnimationSet viewAnimation;
    private AnimationSet bgViewAnimation;
    private AnimationListener listener;

    /**
     * @param width   目标宽度
     * @param height  目标高度
     * @param view    开合书籍的控件
     * @param bgView  封面的控件
     * @param reverse 是否反向
     */
    public CoverHorizontalAnimation(final float width, final float height, final View view,
                                    final View bgView, final boolean reverse, BitmapDrawable bitmapDrawable) {
        this.view = view;
        this.bgView = bgView;

        // Both views must sit in an AbsoluteLayout, since their params are cast to
        // AbsoluteLayout.LayoutParams; any other params type throws ClassCastException.
        final AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        final AbsoluteLayout.LayoutParams bgParams = (AbsoluteLayout.LayoutParams) bgView.getLayoutParams();

        final int x = params.x;
        final int y = params.y;

        final int bgX = bgParams.x;
        final int bgY = bgParams.y;

        // The scales below divide by these sizes in float arithmetic, so a zero width or height
        // gives an infinite factor rather than an exception.
        final int w = params.width;
        final int h = params.height;

        if (reverse) {
            // This one translation object is added to both sets below, so the cover and background
            // move in step; the forward branch passes the mirrored offsets.
            Animation ta = new PositionAnimation(0, width / 2 - bgX, 0, -bgY);
            ta.setInterpolator(AppGlobals.getContext(),
                    android.R.anim.accelerate_decelerate_interpolator);

            //X轴放大
            Animation sa = new ScaleAnimation(1.0f, width / (w * 2),
                    1.0f, height / h);
            new AccelerateInterpolator().getInterpolation(0.5f);
            sa.setInterpolator(AppGlobals.getContext(),
                    android.R.anim.accelerate_decelerate_interpolator);

            // Past the halfway point the flip replaces the cover's image with one decoded from
            // R.drawable.open_book_bg.
            Animation ra = new Rotate3DAnimation(0, -180, height / 2, true, (ImageView) view, new BitmapDrawable(AppGlobals.getContext().getResources(), BitmapFactory.decodeResource(AppGlobals.getContext().getResources(), R.drawable.open_book_bg)));
            ra.setInterpolator(AppGlobals.getContext(),
                    android.R.anim.accelerate_decelerate_interpolator);

            AnimationSet as = new AnimationSet(true);
            as.addAnimation(sa);
            as.addAnimation(ra);
            as.addAnimation(ta);
            // A duration set on the set applies to every child, so scale, flip and move run
            // together; fill-after keeps the final transform once it ends.
            as.setDuration(800);
            as.setFillAfter(true);

            this.viewAnimation = as;

            // Scales to half the target width and the full target height; with width 1080, w 270,
            // height 1920 and h 480 the factors are 2.0 and 4.0, matching the cover's scale.
            ScaleAnimation sa2 = new ScaleAnimation(1.0f, width / (w * 2),
                    1.0f, height / h);
            AnimationSet bgAs = new AnimationSet(true);
            bgAs.addAnimation(sa2);
            bgAs.addAnimation(ta);
            bgAs.setDuration(800);
            bgAs.setFillAfter(true);
            this.bgViewAnimation = bgAs;


        } else {
            Animation ta = new PositionAnimation(width / 2 - x, 0, -y, 0);

            //X轴缩放
            Animation sa = new ScaleAnimation(width / (w * 2), 1.0f,
                    height / h, 1.0f);

            ((ImageView)view).setImageBitmap(NetworkUtil.showAbove(R.drawable.open_book_bg));
            // The cover starts on the open_book_bg image set just above and switches to the
            // supplied bitmapDrawable once the flip passes halfway.
            Animation ra = new Rotate3DAnimation(-180, 0, height / 2, false, (ImageView) view, bitmapDrawable);

            AnimationSet as = new AnimationSet(true);
            as.addAnimation(sa);
            as.addAnimation(ra);
            as.addAnimation(ta);
            as.setDuration(500);
            as.setFillAfter(true);

            this.viewAnimation = as;


            ScaleAnimation sa2 = new ScaleAnimation(width / (w * 2), 1.0f,
                    height / h, 1.0f);
            AnimationSet bgAs = new AnimationSet(true);
            bgAs.addAnimation(sa2);
            bgAs.addAnimation(ta);
            bgAs.setDuration(500);
            bgAs.setFillAfter(true);
            this.bgViewAnimation = bgAs;
        }
    }

    @Override
    public final void setListener(AnimationListener v) {

        this.listener = v;
    }

    @Override
    public final void start() {
        // The listener field is read when each event fires, so a listener set after start still
        // receives later events; the background set gets no listener.
        final CoverHorizontalAnimation self = this;
        this.viewAnimation.setAnimationListener(
                new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (self.listener != null) self.listener.onAnimationStart();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (self.listener != null) self.listener.onAnimationEnd();
                    }
                }
        );

        this.view.startAnimation(this.viewAnimation);

        this.bgView.startAnimation(this.bgViewAnimation);
    }
}
