/*
 * Handler returning this package's versionName from PackageManager; any failure, including a null
 * Context, returns an empty string, while a package without a versionName returns null.
 */
package app.sdk.monitor;

import android.content.Context;

/**
 * APK {@code versionName} provider；任何异常都返回 {@code ""}。
 */
final /*package*/ class VersionNameProvider extends ServiceRegistry.BaseHandler {

    @Override
    public Object handle(int methodId, long params0, String params1, Object params2) throws Throwable {
        Context context = AppContext.instance().getContext();
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable t) {
        }
        return versionName;
    }
}
