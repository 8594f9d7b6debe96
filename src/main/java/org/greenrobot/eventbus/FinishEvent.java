package org.greenrobot.eventbus;

/**
 * 关闭
 *
 */
public class FinishEvent extends BaseEvent {

}
