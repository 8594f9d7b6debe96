/*
 * Handler that ignores its arguments and returns the SDK id held by the SdkConfigHolder for the
 * shared application Context.
 */
package app.sdk.monitor;

import android.content.Context;

/**
 * 返回 {@link SdkConfigHolder} 中的 SDK id。
 */
final /*package*/ class SdkIdProvider extends ServiceRegistry.BaseHandler {

    @Override
    public Object handle(int methodId, long params0, String params1, Object params2) throws Throwable {
        Context context = AppContext.instance().getContext();
        return SdkConfigHolder.from(context).getSdkId();
    }
}
