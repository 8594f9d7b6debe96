/*
 * Reads and saves one config string through SpHelper under the key "tnc_config", chosen by flag;
 * only flag 1 maps to that key. All exceptions are swallowed.
 */
package app.net.util;

import app.net.SpHelper;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class TncConfigUtils {

    private static final String KEY_CONFIG_DATA = "tnc_config";

    public static String getConfig(Context context, int flag) {
        Object value = "";
        try {
            // Any other flag, an exception or a non-String result yields "".
            switch (flag) {
                case 1:
                    value = SpHelper.getInstance().getString(context, KEY_CONFIG_DATA, "");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return value instanceof String ? (String) value : "";
    }

    public static void saveConfig(Context context, int flag, String data) {
        try {
            Map<String, String> map = new LinkedHashMap<>();
            // Any other flag leaves the map empty, yet it is still logged and passed to saveMap.
            switch (flag) {
                case 1:
                    map.put(KEY_CONFIG_DATA, data);
                    break;
                default:
                    break;
            }
            LogUtils.info("MultiProcessFileUtils", "saveData = " + data);
            SpHelper.getInstance().saveMap(context, map);
        } catch (Exception e) {
        }
    }

}
