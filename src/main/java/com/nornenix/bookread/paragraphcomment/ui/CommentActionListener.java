package com.nornenix.bookread.paragraphcomment.ui;

/**
 *
 * 评论的事件接口
 */
public interface CommentActionListener {

    /**
     *  当文本内容选中时
     */
    void onTextSelected();

    /**
     * 点赞事件
     */
    void onCommentLiked();

    /**
     * 分享事件
     */
    void onCommentShared();

    /**
     * 关闭按钮
     */
    void onCommentClosed();
}
