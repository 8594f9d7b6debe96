/*
 * Binder interface with a single call that delivers a Bundle to the service.
 */
package app.aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface McsSdkService extends IInterface {
    void handleBundle(Bundle bundle) throws RemoteException;
}
