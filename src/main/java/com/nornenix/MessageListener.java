package com.nornenix;

import android.os.Message;

/**
 * 消息监听器<br>
 * 可以同时有多个MessageListener来处理消息, 只要其中任意一个MessageListener从方法<br>
 * (onHandleMessageOnBL,onHandleMessageOnFL)返回为true那么就认为这个消息已经被处理,
 * EventBus.removeListener 从EventBus删除监听器
 */
public interface MessageListener {
    /**
     * 子线程中处理消息. 没有监听器返回true时, 在日志中会提示未处理该消息<br>
     * onHandleMessageOnBL 表示 OnHandleMessage On Background Looper
     * EventBus.sendToBackground 来发送消息到这里处理
     * @param msg 消息
     * @return 是否已经处理该消息
     */
    boolean onHandleMessageOnBL(Message msg);

    /**
     * 主线程中处理消息<br>
     * onHandleMessageOnFL 表示 OnHandleMessage On Foreground Looper
     * EventBus.sendMessageToUi 来发送消息到这里处理
     *
     * @param msg 消息
     * @return 是否已经处理该消息
     */
    boolean onHandleMessageOnFL(Message msg);
}
