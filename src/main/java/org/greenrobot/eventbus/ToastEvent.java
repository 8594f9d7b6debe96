package org.greenrobot.eventbus;

/**
 * Asks the reader to show message as a toast.
 */
public class ToastEvent extends BaseEvent {
	String message;

	public ToastEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
