/*
 * Handler that joins the current locale's language and country with a StringDecoder string between
 * them and returns StringHasher.hash of the joined text.
 */
package app.sdk.monitor;

import android.content.Context;

import java.util.Locale;

/**
 * 返回当前 locale 的 language 与 country 拼接串经 {@link StringHasher#hash} 处理后的结果；
 * 读取失败时对 null 做同样处理。
 */
final /*package*/ class LocaleProvider extends ServiceRegistry.BaseHandler {

    @Override
    public Object handle(int methodId, long params0, String params1, Object params2) throws Throwable {
        Context context = AppContext.instance().getContext();
        String concat = null;
        // Any failure while reading the configuration leaves concat null, and that null still goes
        // to the hasher instead of an exception reaching the caller.
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            String country = locale.getCountry();
            concat = language + ((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{76})) + country;
        } catch (Throwable t) {
        }
        return StringHasher.hash(concat);
    }
}
