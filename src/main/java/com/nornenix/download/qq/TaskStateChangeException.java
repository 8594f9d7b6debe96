/*
 * Checked exception for task state changes that can carry a TaskContext; only the
 * message-and-context constructor or setContext() fills it, and every other constructor leaves
 * getContext() returning null.
 */
package com.nornenix.download.qq;

public class TaskStateChangeException extends Exception {
	private static final long serialVersionUID = 1L;
	private TaskContext context;
	
	public TaskStateChangeException() {
		super();
	}
	
	public TaskStateChangeException(String detailMessage) {
		super(detailMessage);
	}
	
	public TaskStateChangeException(String detailMessage, TaskContext context) {
		super(detailMessage);
		this.context = context;
	}

	public TaskStateChangeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TaskStateChangeException(Throwable throwable) {
		super(throwable);
	}

	public TaskContext getContext() {
		return context;
	}

	public void setContext(TaskContext context) {
		this.context = context;
	}
}
