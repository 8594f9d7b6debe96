package org.greenrobot.eventbus;

/**
 * 登录事件
 *
 */
public class LoginEvent extends BaseEvent {
	
}
