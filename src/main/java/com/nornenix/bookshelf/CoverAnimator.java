/*
 * Plays the book-cover animation inside an absolute layout and reports it through callback. start
 * shows the layout and runs an animation built with flag true. reset puts coverView and
 * secondCover back at origin, runs one built with flag false, and hides the layout when that ends.
 * Both pick the horizontal animation, which is given drawable, when the layout is wider than tall,
 * and the vertical one otherwise. layout, both cover views and origin must be set before either
 * call, and reset does nothing unless start ran first.
 */
package com.nornenix.bookshelf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.nornenix.Logger;

final public class CoverAnimator {
	private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return CoverAnimator.class.getSimpleName();
		}
	};

	public Handler handler;
	public Point origin;
	public AbsoluteLayout layout;
	public ImageView coverView;
	public ImageView secondCover;
	/**
	 * Set by start and cleared only when reset's animation ends; reset returns early while it is
	 * false.
	 */
	public boolean animating = false;
	// 横向布局时动画使用的封面图
	public BitmapDrawable drawable;
	// 动画回调
	public AnimationCallback callback;
	// 上下文
	private Context context;

	public CoverAnimator(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
		origin = new Point();
	}

	public final void start() {
		animating = true;
		layout.setVisibility(View.VISIBLE);
		// 布局的宽度和高度
		int width = layout.getWidth();
		int height = layout.getHeight();

		Logger.log(logConfig, "startAnimation--->absolute layout width,height: " + width + "," + height);

		BookAnimator animator = null;
		// E.g. 1280x800 takes the horizontal animation, while 800x800 or 800x1280 takes the
		// vertical one.
		if (width > height) {
			animator = new CoverHorizontalAnimation(width, height, coverView, secondCover, true, drawable);
		} else {
			animator = new CoverVerticalAnimation(width, height, coverView, secondCover, true, context);
		}
		animator.start();
		// The anonymous listener reads callback when each event arrives, so a callback set after
		// start is still reached.
		final CoverAnimator coverAnimator = this;
		animator.setListener(new AnimationListener() {

			@Override
			public void onAnimationStart() {
				// 开始回调
				if (coverAnimator.callback != null) {
					coverAnimator.callback.onAnimationStart();
				}
			}

			@Override
			public void onAnimationEnd() {
				// 结束回调
				if (coverAnimator.callback != null) {
					coverAnimator.callback.onAnimationEnd();
				}
			}
		});
	}

	// 重置缩略图位置
	public final void reset() {
		if (!animating) {
			return;
		}
		// 清除动画信息
		coverView.clearAnimation();
		secondCover.clearAnimation();

		// 重置到原始的位置信息
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) coverView.getLayoutParams();
		params.x = origin.x;
		params.y = origin.y;
		coverView.setLayoutParams(params);

		params = (AbsoluteLayout.LayoutParams) secondCover.getLayoutParams();
		params.x = origin.x;
		params.y = origin.y;
		secondCover.setLayoutParams(params);

		// 创建并启动动画
		BookAnimator animator = null;
		if (layout.getWidth() > layout.getHeight()) {
			animator = new CoverHorizontalAnimation(layout.getWidth(), layout.getHeight(), coverView, secondCover, false, drawable);
		} else {
			animator = new CoverVerticalAnimation(layout.getWidth(), layout.getHeight(), coverView, secondCover, false, context);
		}
		animator.start();
		final CoverAnimator coverAnimator = this;
		animator.setListener(new AnimationListener() {

			@Override
			public void onAnimationStart() {
			}

			@Override
			public void onAnimationEnd() {
				// 动画结束之后，置为非动画状态，隐藏并清理动画信息。
				coverAnimator.animating = false;
				// Clearing animating here is what lets a later reset act again; the layout stays
				// hidden until the next start.
				coverAnimator.layout.setVisibility(View.INVISIBLE);
				coverAnimator.coverView.clearAnimation();
				coverAnimator.secondCover.clearAnimation();
				// 动画结束回调
				if (coverAnimator.callback != null) {
					coverAnimator.callback.onAnimationEnd();
				}
			}
		});
		layout.setOnClickListener(null);
	}
}
