/*
 * Unchecked exception carrying an optional detail message, so callers need not declare it.
 */
package com.nornenix.simplejsbridge.exception;

public class SimpleJSBridgeException extends RuntimeException {

	public SimpleJSBridgeException() {
		super();
	}

	public SimpleJSBridgeException(String detailMessage) {
		super(detailMessage);
	}

}
