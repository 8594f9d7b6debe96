/*
 * Handler called for its side effect: it flushes the SdkConfigHolder bound to the shared Context
 * and returns null to the caller.
 */
package app.sdk.monitor;

import android.content.Context;

/**
 * 调 {@link SdkConfigHolder#flush} 刷新配置，返回 null。
 */
final /*package*/ class FlushAction extends ServiceRegistry.BaseHandler {

    @Override
    public Object handle(int methodId, long params0, String params1, Object params2) throws Throwable {
        Context context = AppContext.instance().getContext();
        SdkConfigHolder.from(context).flush();
        return null;
    }
}
