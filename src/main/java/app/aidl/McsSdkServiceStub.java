/*
 * Server-side Binder stub for McsSdkService: the constructor registers this object under the
 * descriptor, and asInterface gives callers either that local object or a McsSdkServiceProxy
 * wrapping the binder. onTransact unpacks an incoming Bundle and passes it to the subclass's
 * handleBundle.
 */
package app.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder 服务端存根
 */
public abstract class McsSdkServiceStub extends Binder implements McsSdkService {
  private static final String DESCRIPTOR = "com.mcs.aidl.IMcsSdkService";

  static final int TRANSACTION_HANDLE_BUNDLE = 1;

  public McsSdkServiceStub() {
    this.attachInterface(this, DESCRIPTOR);
  }

  public static McsSdkService asInterface(IBinder binder) {
    if (binder == null) return null;
    // A non-null result here means the binder lives in this process, so calls skip parceling.
    IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
    if (iin != null && iin instanceof McsSdkService) {
      return (McsSdkService) iin;
    }
    return new McsSdkServiceProxy(binder);
  }

  @Override public IBinder asBinder() { return this; }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    switch (code) {
      case TRANSACTION_HANDLE_BUNDLE: {
        // Rejects a parcel whose interface token does not match the descriptor.
        data.enforceInterface(DESCRIPTOR);
        Bundle _arg0;
        // A leading int of 0 marks a null Bundle; any other value means a parcelled Bundle
        // follows.
        if (data.readInt() != 0) {
          _arg0 = Bundle.CREATOR.createFromParcel(data);
        } else {
          _arg0 = null;
        }
        handleBundle(_arg0);
        reply.writeNoException();
        return true;
      }
      case android.os.IBinder.INTERFACE_TRANSACTION: {
        reply.writeString(DESCRIPTOR);
        return true;
      }
    }
    // Unknown transaction codes fall back to Binder's default handling.
    return super.onTransact(code, data, reply, flags);
  }
}
