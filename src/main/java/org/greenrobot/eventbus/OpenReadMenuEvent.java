/*
 * Carries one message string, which is null until setMessage is called.
 */
package org.greenrobot.eventbus;

public class OpenReadMenuEvent extends BaseEvent{
	String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
}
