/*
 * Builds the flip animation for a cover view and the shadow view behind it. The cover scales,
 * turns half a turn about the vertical axis through Rotate3DAnimation and moves by its layout
 * offset, while the shadow scales and shares that move. With reverse false, a 500 ms run starts
 * from the target size and offset and settles at the layout position; with reverse true, an 800 ms
 * run goes the other way. Here the flip never swaps the cover's image.
 */
package com.nornenix.bookshelf;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;

import com.nornenix.Logger;

final class CoverVerticalAnimation implements BookAnimator {
    /**
     * Log settings for this class: the global Logger level, tagged with the simple class name.
     */
    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return CoverVerticalAnimation.class.getSimpleName();
        }
    };
    /**
     * 封面页的动画
     */
    private AnimationSet viewAnimation;
    /**
     * 阴影的动画
     */
    private AnimationSet bgViewAnimation;
    private View view;
    private View bgView;
    private Context context;
    private AnimationListener listener;

    /**
     * @param width    目标宽度
     * @param height   目标高度
     * @param view     封面的view
     * @param bgView   阴影的view
     * @param reverse  是否反向动画
     * @param context  上下文
     */
    public CoverVerticalAnimation(
            final float width,
            final float height,
            final View view,
            final View bgView,
            final boolean reverse,
            final Context context) {
        this.context = context;
        this.view = view;
        this.bgView = bgView;

        // Both views need AbsoluteLayout.LayoutParams; any other params type fails the cast.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        AbsoluteLayout.LayoutParams bgParams = (AbsoluteLayout.LayoutParams) bgView.getLayoutParams();

        //与屏幕左上角的坐标，即相对坐标，后面的位移动画均相对该点，以下同理
        final int x = params.x;
        final int y = params.y;

        final int w = params.width;
        // These layout sizes divide the target sizes below, so an h of zero makes the vertical
        // factors infinite.
        final int h = params.height;

        if (!reverse) {
            //缩放变形
            ScaleAnimation sa = new ScaleAnimation(0.8f, 1.0F,
                    height / h, 1.0f);
            //3D翻转
            Rotate3DAnimation ra = new Rotate3DAnimation(-180, 0.0F,
                    height / 5F, false);
            // Shared by both sets so the cover and shadow travel together.
            PositionAnimation pa = new PositionAnimation(-x, 0, -y, 0);
            //变换动画集合
            viewAnimation = new AnimationSet(true);
            viewAnimation.addAnimation(sa);
            viewAnimation.addAnimation(ra);
            viewAnimation.addAnimation(pa);
            viewAnimation.setDuration(500);
            viewAnimation.setFillAfter(true);

            // The shadow starts at the full target scale; with width 1080 and w 360 its horizontal
            // factor runs from 3.0 down to 1.0, while the cover only goes from 0.8.
            ScaleAnimation sa2 = new ScaleAnimation(width / w, 1.0f,
                    height / h, 1.0f);
            bgViewAnimation = new AnimationSet(true);
            bgViewAnimation.addAnimation(sa2);
            bgViewAnimation.addAnimation(pa);
            bgViewAnimation.setDuration(500);
            bgViewAnimation.setFillAfter(true);
        } else {
            //缩放变形
            ScaleAnimation sa = new ScaleAnimation(1.0f, 0.8f,
                    1.0f, height / h);

            //3D翻转
            Rotate3DAnimation ra = new Rotate3DAnimation(0.0F, -180,
                    h / 4, true);

            // The flip above pivots at h / 4 in integer arithmetic (h 482 gives 120), whereas the
            // forward branch uses height / 5 in float; this translation is shared by both sets.
            PositionAnimation pa = new PositionAnimation(0, -x, 0, -y);
            viewAnimation = new AnimationSet(true);
            viewAnimation.addAnimation(sa);
            viewAnimation.addAnimation(ra);
            viewAnimation.addAnimation(pa);
            viewAnimation.setDuration(800);
            viewAnimation.setFillAfter(true);

            Logger.log(logConfig , "constructor--->width,height,bgW,bgH: " + width + "," + height + "," + w + "," + h);

            ScaleAnimation sa2 = new ScaleAnimation(1.0f, width / w,
                    1.0f, height / h);
            bgViewAnimation = new AnimationSet(true);
            bgViewAnimation.addAnimation(sa2);
            bgViewAnimation.addAnimation(pa);
            bgViewAnimation.setDuration(800);
            bgViewAnimation.setFillAfter(true);
        }
    }

    @Override
    public final void start() {
        final CoverVerticalAnimation self = this;
        // Only the cover reports events, and the listener is read when each one fires.
        viewAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (self.listener != null) self.listener.onAnimationStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (self.listener != null) {
                    self.listener.onAnimationEnd();
                }
            }
        });
        view.startAnimation(viewAnimation);
        //阴影没动画监听器
        bgView.startAnimation(bgViewAnimation);
    }

    @Override
    public final void setListener(AnimationListener v) {
        this.listener = v;

    }
}
