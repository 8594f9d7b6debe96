/*
 * Handler that answers every call, whatever its methodId or arguments, with the channel string
 * resolved from the shared application Context.
 */
package app.sdk.monitor;

import android.content.Context;

/**
 * 委托 {@link ChannelResolver#channel()} 返回 app channel。
 */
final /*package*/ class AppChannelProvider extends ServiceRegistry.BaseHandler {

    @Override
    public Object handle(int methodId, long params0, String params1, Object params2) throws Throwable {
        Context context = AppContext.instance().getContext();
        return ChannelResolver.from(context).channel();
    }
}
