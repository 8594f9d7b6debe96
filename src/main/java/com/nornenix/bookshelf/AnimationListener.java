/*
 * Listener that CoverAnimator passes to each BookAnimator through setListener, for start and end.
 */
package com.nornenix.bookshelf;

// 封面动画开始和结束的回调接口
public interface AnimationListener {
	public void onAnimationStart();

	public void onAnimationEnd();
}
