/*
 * Reports whether a package declares a service with the given class name that is exported, enabled
 * and needs no permission.
 */
package app.download.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class ServiceChecker {

    public static boolean isServiceExported(Context context, String packageName, String name) {
        try {
            final PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SERVICES);
            final ServiceInfo[] services = packageInfo.services;
            // The name must match exactly. An unknown package, or a null services array, ends in
            // the catch block and gives false.
            for (ServiceInfo serviceInfo : services){
                if (serviceInfo.exported && serviceInfo.enabled && serviceInfo.permission == null){
                    if (serviceInfo.name.equals(name)) {
                        return true;
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }
}
