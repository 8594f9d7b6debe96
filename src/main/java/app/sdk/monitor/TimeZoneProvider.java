/*
 * Handler that returns the default time zone id and its raw UTC offset in whole hours, joined by a
 * StringDecoder string.
 */
package app.sdk.monitor;

import java.util.TimeZone;

/**
 * 返回默认时区 id 与以小时计的原始偏移拼接成的串；不依赖 {@link AppContext}。
 */
final /*package*/ class TimeZoneProvider extends ServiceRegistry.BaseHandler {

    @Override
    public Object handle(int methodId, long params0, String params1, Object params2) throws Throwable {
        String zoneId = null;
        int offsetHours = 0;
        try {
            TimeZone timeZone = TimeZone.getDefault();
            zoneId = timeZone.getID();
            // Integer division truncates toward zero: 19800000 ms gives 5 and -12600000 ms gives
            // -3; on failure the id stays null and the returned text begins with "null".
            offsetHours = timeZone.getRawOffset() / 60 / 60 / 1000;
        } catch (Throwable t) {
        }
        return zoneId + ((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{108})) + offsetHours;
    }
}
