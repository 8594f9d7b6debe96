package app.sdk.monitor;

import android.content.Context;

/**
 * 用 {@link AppContext} 提供的 Context 采集 app 信息。
 */
final /*package*/ class AppInfoProvider extends ServiceRegistry.BaseHandler {

    @Override
    public Object handle(int methodId, long params0, String params1, Object params2) throws Throwable {
        Context context = AppContext.instance().getContext();
        return AppInfoCollector.collect(context);
    }
}
