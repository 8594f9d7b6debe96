/*
 * Integer codes stored in Font.status to track download and use state.
 */
package com.nornenix.bookread.font;

public class FontStatus {

	public static final int STATUS_NONE = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_DOWNLOADED = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_USING = 4;
	
}
