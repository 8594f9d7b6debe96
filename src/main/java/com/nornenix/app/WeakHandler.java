/*
 * Routes messages from an Android Handler to a Callback held only through a weak reference, so
 * queued messages do not keep the callback reachable. Once the callback has been
 * garbage-collected, handleMessage drops every further message without doing anything.
 */
package com.nornenix.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
	
	private WeakReference<Callback> mWeakReference;
	
	// 创建一个对当前线程的 Handler
    public WeakHandler(Callback handlerImpl) {
    	mWeakReference = new WeakReference<Callback>(handlerImpl);
    }
    
    // 创建一个对指定线程的 Handler
    public WeakHandler(Looper looper, Callback handlerImpl) {
    	super(looper);
    	mWeakReference = new WeakReference<Callback>(handlerImpl);
    }
    
	@Override
	public void handleMessage(Message msg) {
		 Callback handlerImpl = mWeakReference.get();
		 if (handlerImpl != null) {
			 handlerImpl.handleMessage(msg);
		 }
	}
	
	public interface Callback {
		public void handleMessage(Message msg);
	}
}
