/*
 * Handler that asks PackageManager for this package's versionCode and returns it boxed, or -1 when
 * the lookup throws for any reason, including a null Context.
 */
package app.sdk.monitor;

import android.content.Context;

/**
 * APK {@code versionCode} provider；任何异常都返回 {@code -1}。
 */
final /*package*/ class VersionCodeProvider extends ServiceRegistry.BaseHandler {

    @Override
    public Object handle(int methodId, long params0, String params1, Object params2) throws Throwable {
        Context context = AppContext.instance().getContext();
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Throwable t) {
        }
        return versionCode;
    }
}
