/*
 * Single callback through which the synthesis model reports numeric codes, successes as well as
 * failures.
 */
package com.nornenix.bookread.voice;

public interface VoiceErrorCallback {
	public void onError(int errorCode);
}
