package com.nornenix.bookshelf.local;

/**
 * Implemented by connections that can report whether they are no longer usable.
 */
public interface Connection {
	public boolean isInvalid();
}
