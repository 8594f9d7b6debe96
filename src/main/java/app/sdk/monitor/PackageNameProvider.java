/*
 * Handler returning the package name of the shared application Context, or an empty string when
 * that Context is null.
 */
package app.sdk.monitor;

import android.content.Context;

/**
 * APK packageName provider；Context 为 null 时返回 {@code ""}。
 */
final /*package*/ class PackageNameProvider extends ServiceRegistry.BaseHandler {

    @Override
    public Object handle(int methodId, long params0, String params1, Object params2) throws Throwable {
        Context context = AppContext.instance().getContext();
        return context != null ? context.getPackageName() : "";
    }
}
