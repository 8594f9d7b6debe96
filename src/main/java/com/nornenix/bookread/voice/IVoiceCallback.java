package com.nornenix.bookread.voice;

import android.os.IInterface;

/**
 * Callback a client may hand to VoiceService through IVoiceService.setCallback.
 */
public interface IVoiceCallback extends IInterface {
}
