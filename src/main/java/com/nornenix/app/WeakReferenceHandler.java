package com.nornenix.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds its callback only weakly, so messages still queued here do not keep the callback object
 * alive.
 */
public class WeakReferenceHandler extends Handler {
	
	private WeakReference<WeakReferenceHandlerImpl> mWeakReference;
	
	// 创建一个对当前线程的 Handler
    public WeakReferenceHandler(WeakReferenceHandlerImpl handlerImpl) {
    	mWeakReference = new WeakReference<WeakReferenceHandlerImpl>(handlerImpl);
    }
    
    // 创建一个对指定线程的 Handler
    public WeakReferenceHandler(Looper looper, WeakReferenceHandlerImpl handlerImpl) {
    	super(looper);
    	mWeakReference = new WeakReference<WeakReferenceHandlerImpl>(handlerImpl);
    }
    
	@Override
	public void handleMessage(Message msg) {
		 WeakReferenceHandlerImpl handlerImpl = mWeakReference.get();
		 // Once the callback has been collected, incoming messages are dropped silently.
		 if (handlerImpl != null) {
			 handlerImpl.handleMessage(msg);
		 }
	}
	
	public interface WeakReferenceHandlerImpl {
		public void handleMessage(Message msg);
	}
}
