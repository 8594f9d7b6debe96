package com.nornenix.bookshelf.local;

/**
 * Implemented by connections that can report whether they are still open.
 */
public interface Connection {
	public boolean isOpen();
}
