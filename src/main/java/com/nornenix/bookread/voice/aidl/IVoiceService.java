/*
 * Declares the voice commands as IInterface methods that may each throw RemoteException, plus a
 * Stub base for the service side. A service extends Stub, and its constructor registers it under
 * DESCRIPTOR. A client passes the binder it receives to asInterface and gets that same object
 * back, typed as IVoiceService.
 */
package com.nornenix.bookread.voice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.nornenix.bookread.voice.IVoiceCallback;
import com.nornenix.bookread.voice.bean.VoiceNotificationBean;
import com.nornenix.bookread.voice.bean.VoiceParamsBean;

import java.util.List;

/**
 * Commands the reading screen sends to VoiceService through its binder. The service runs in the
 * app's own process, so Stub hands the binder's local interface back as is.
 */
public interface IVoiceService extends IInterface {

    void speak(List<String> texts, int type, int index, boolean userStop, int code) throws RemoteException;

    void updateNotification(VoiceNotificationBean notificationBean) throws RemoteException;

    VoiceParamsBean getVoiceParams() throws RemoteException;

    void setParams(VoiceParamsBean paramsBean) throws RemoteException;

    void setCallback(IVoiceCallback callback) throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void next() throws RemoteException;

    void close() throws RemoteException;

    boolean isRunning() throws RemoteException;

    boolean isMenuShown() throws RemoteException;

    boolean isSpeaking() throws RemoteException;

    abstract class Stub extends Binder implements IVoiceService {
        private static final String DESCRIPTOR = "com.nornenix.bookread.voice.aidl.IVoiceService";

        public Stub() {
            // Registers this object so that queryLocalInterface(DESCRIPTOR) on this binder returns
            // it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null.
         */
        public static IVoiceService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // If a binder has no local interface under this descriptor, such as a proxy from
            // another process, queryLocalInterface returns null, so the result is null and not a
            // proxy.
            return (IVoiceService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
