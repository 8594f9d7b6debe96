package com.nornenix.bookshelf;

/**
 * Callbacks go to whichever listener is set when they fire.
 */
public interface BookAnimator {
    /**
     * 开始开合书动画
     */
    public void start();

    /**
     * 动画执行状态监听
     *
     * @param listener 监听器
     */
    public void setListener(AnimationListener listener);
}
