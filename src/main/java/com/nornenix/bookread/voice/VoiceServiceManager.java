/*
 * Forwards player commands to a bound IVoiceService. bindVoiceService requests the binding and
 * onServiceConnected stores the interface; until then remoteService is null, isSpeaking is false,
 * commands do nothing and the remote queries return false or null. RemoteExceptions are printed
 * and swallowed. initUtility creates the speech utility and registers a package install/removal
 * receiver that detachActivity unregisters.
 */
package com.nornenix.bookread.voice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.iflytek.cloud.SpeechUtility;
import com.nornenix.bookread.voice.aidl.IVoiceService;
import com.nornenix.bookread.voice.aidl.ImageRequest;
import com.nornenix.bookread.voice.bean.VoiceNotificationBean;
import com.nornenix.bookread.voice.bean.VoiceParamsBean;

import java.util.List;

public class VoiceServiceManager implements VoicePlayer{

	private boolean bound = false;
	
	public static final String TAG = "VoiceServiceManager";
	
	private VoiceService vspv = null;
	
	/**
	 * Holds the connection from the latest bindVoiceService call, which unbindVoiceService hands
	 * back to unbindService.
	 */
	ServiceConnection sc;
	
	private AppInstallReceiver ar = null;
	
	/**
	 * Service interface taken from the binder, null until onServiceConnected; isSpeaking tests
	 * only this, so it means connected rather than audible.
	 */
	public IVoiceService remoteService;
	
	@Override
	public void init() {
		// 判断语音合成是否已经开启
		if (isSpeaking())
			try {
				remoteService.next();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	@Override
	public void release() {
		// 判断语音合成是否已经开启
		if (isSpeaking())
			try {
				// Release goes through the same control entry point as speakTexts and playFrom,
				// with no texts, -1 in the orientation slot and start 0.
				remoteService.control(null, -1, 0, false, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	@Override
	public void attachActivity(Activity act) {
		try {
			Intent intent = new Intent();
	        intent.setPackage("com.iflytek.vflynote");
	        intent.setAction("com.iflytek.vflynote.activity.speaker.SpeakerSetting");
	        // If the target app is missing, the exception is printed and ignored; nothing is
	        // registered here, since the receiver that detachActivity removes is registered by
	        // initUtility.
	        act.startActivityForResult(intent, 536870912);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void detachActivity(Activity act) {
		try
		{
			// Unregistering a receiver that is not registered, such as on a second detach or
			// without initUtility, throws IllegalArgumentException, which is only logged.
			act.unregisterReceiver(ar);
		}
		catch (IllegalArgumentException e)
		{
			Log.e(TAG, "install broadcast has already unregister");
		}
	}

	@Override
	public void speakTexts(List<String> mTtsQueue,int mSeq, int mSpeakBeginIndex, boolean silent) {
		// 判断语音合成是否已经开启
		if (isSpeaking())
			try {
				// mSeq goes where playFrom passes orientation; the last argument is always 0 from
				// this class.
				remoteService.control(mTtsQueue, mSeq, mSpeakBeginIndex, silent, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	@Override
	public boolean isSpeaking() {
		return remoteService != null;
	}

	@Override
	public void showCover(String action, String title, String content,Bitmap bm) {
		if (isSpeaking())
		{
			try
			{
				VoiceNotificationBean notificationBean = new VoiceNotificationBean();
				notificationBean.setTitle(title);
				notificationBean.setContent(content);
				notificationBean.setIcon(bm);
				notificationBean.setAction(action);
				remoteService.updateNotification(notificationBean);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean isPlaying() {
		if (!isSpeaking())
		{
			return  false;
		}
		
		try 
		{
			return remoteService.isPlaying();
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void setParams(VoiceParamsBean params) {
		if (isSpeaking())
			try {
				remoteService.setParams(params);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}
	
	@Override
	public void clearCache() {
		// 判断语音合成是否已经开启
		if (isSpeaking())
			try {
				remoteService.close();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	@Override
	public boolean isBusy() {
		if (!isSpeaking())
		{
			return  false;
		}
		
		try 
		{
			return remoteService.isBusy();
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public VoiceParamsBean getParams() {
		// Null comes back both when disconnected and when the remote call fails, so callers cannot
		// tell these cases apart.
		if (isSpeaking())
		{
			try 
			{
				return remoteService.getParams();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	@Override
	public boolean isPluginInstalled() {
		SpeechUtility su = SpeechUtility.getUtility();
		boolean result = false;
		if (su == null)
		{
			result = false;
		}
		else
		{
			result = su.checkServiceInstalled();
		}
		
		return result;
	}

	@Override
	public void pausePlayback() {
		// 判断语音合成是否已经开启
		if (isSpeaking())
			try {
				remoteService.pausePlayback();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	@Override
	public void pause() {
		// 判断语音合成是否已经开启，暂停
		if (isSpeaking())
			try {
				remoteService.pause();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	@Override
	public void playFrom(int orientation, int startProgress) {
		// 判断语音合成是否已经开启
		if (isSpeaking())
			try {
				remoteService.control(null, orientation, startProgress, false, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	@Override
	public String getComponentUrl() {
		SpeechUtility su = SpeechUtility.getUtility();
		String result = null;
		// Without a utility this returns an empty string; otherwise the SDK value is returned as
		// is.
		if (su == null)
		{
			result = "";
		}
		else
		{
			result = su.getComponentUrl();
		}
		return result;
	}

	@Override
	public void initUtility(Activity activity, ImageRequest request) {
		SpeechUtility.createUtility(activity.getApplicationContext(), "appid=your_app_id");
		// The receiver is built once, so it keeps the ImageRequest of the first call; later calls
		// register the same receiver again and their request is ignored.
		if (ar == null)
		{
			ar = new AppInstallReceiver(request);
		}
        //注册安装/卸载广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry a package: data URI, so the filter must declare this scheme to
        // match them.
        filter.addDataScheme("package");
		activity.registerReceiver(ar, filter);
	}

	@Override
	public void bindVoiceService(Context applicationContext,final ImageRequest resultLocation) {
		sc = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder boundService) {
				// asInterface returns null for a null binder, and then the guard skips
				// registerCallback.
				remoteService = IVoiceService.Stub.asInterface(boundService);
				if (isSpeaking())
					try {
						remoteService.registerCallback(resultLocation);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
			}
		};
		// bound is set as soon as binding is requested, before onServiceConnected runs; each call
		// replaces sc, so only the latest connection is unbound.
		applicationContext.bindService(new Intent(applicationContext, VoiceService.class), sc,
				Context.BIND_AUTO_CREATE);
		bound = true;
	}

	@Override
	public void unbindVoiceService(Context applicationContext) {
		if (bound)
		{
			applicationContext.unbindService(sc);
			bound = false;
		}
	}

}
