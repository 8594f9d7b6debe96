/*
 * Notified by CoverAnimator when its cover animations start and end.
 */
package com.nornenix.bookshelf;

// 封面动画开始和结束的回调接口
public interface AnimationCallback {
	public void onAnimationStart();

	public void onAnimationEnd();
}
