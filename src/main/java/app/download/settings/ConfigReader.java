/*
 * Resolves settings for a download task. It reads the task's own JSON config first and falls back
 * to the global JSON from $LLLLLLLLLLL_2.$LLLLLLLLLLL(). Boolean flags are different: they come
 * only from "bugfix" objects, checked at task level and then global level, each with an optional
 * "default". Readers come from forTask, forInfo, forConfig or bindConfig, which check a last-used
 * slot, then a 16-entry LRU cache keyed by task id, before building a new reader. loadSettings
 * runs in the static initializer and can be called again. It loads flags that disable all task
 * settings or individual keys.
 */
package app.download.settings;

import app.download.helper.LruMap;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.socialbase.downloader.downloader.$LLLLLLLLLLL_2;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一的配置读取器，负责优先级为“任务配置 → 全局配置”的配置查询
 */
public class ConfigReader {

    /**
     * Every access is made under this map's monitor. Because the map uses access order, a lookup
     * refreshes its entry, and a 17th distinct id evicts the least recently used reader.
     */
    private static final LruMap<Integer, ConfigReader> cache = new LruMap<>(16, 16);

    /**
     * Has no task config and no task bugfix data, so every getter falls through to the global
     * values.
     */
    private static final ConfigReader EMPTY = new ConfigReader(null);

    private static JSONObject globalBugfix;

    /**
     * When true, paths that would build a task reader return EMPTY instead. Readers that are
     * already cached are still returned.
     */
    private static boolean disableTaskSetting;

    private final JSONObject config;

    private final JSONObject bugfix;

    /**
     * Null when the task bugfix object has no usable "default". Otherwise getBoolean uses it for
     * names missing from that object.
     */
    private final Boolean bugfixDefault;

    /**
     * Holds the last reader handed out. It is read before the cache as a fast path, and removeTask
     * clears it when its id matches.
     */
    private static ConfigReader resultLocation;

    /**
     * A key whose value is 1 here is ignored at task level, so the global value is used instead.
     */
    private static JSONObject disabledTaskKeys;

    private int taskId;

    static {
        loadSettings();
    }

    @NonNull
    public static ConfigReader forTask(int id) {
        return getOrCreate(id, null);
    }

    @NonNull
    public static ConfigReader forInfo(DownloadInfo info) {
        if(null == info) {
            return EMPTY;
        }
        return getOrCreate(info.u(), info);
    }
    private static Boolean globalBugfixDefault;

    public static void loadSettings() {
        final JSONObject settings = $LLLLLLLLLLL_2.$LLLLLLLLLLL();
        // Only the exact value 1 turns this on; a missing key reads as 0.
        disableTaskSetting = settings.optInt("disable_task_setting", 0) == 1;
        disabledTaskKeys = settings.optJSONObject("disabled_task_keys");
        final JSONObject bugfix = settings.optJSONObject("bugfix");
        // Null when there is no bugfix object or no "default" key, so getBoolean can tell "no
        // default" apart from false.
        final Boolean globalBugfixDefault = bugfix != null && bugfix.has("default")? bugfix.optInt("default", 0) == 1 : null;
        ConfigReader.globalBugfix = bugfix;
        ConfigReader.globalBugfixDefault = globalBugfixDefault;
    }

    /**
     * Stores 1 or 0 in the global bugfix object and creates the object if the settings had none. A
     * later loadSettings call replaces the object, which drops these values.
     */
    public static void putBugfix(String key, boolean value) {
        try {
            if(null == globalBugfix) {
                globalBugfix = new JSONObject();
            }
            globalBugfix.put(key, value?1:0);
        }catch (JSONException ignore){}
    }

    /**
     * Clears the fast-path slot before the cache entry, so the next lookup for this id builds a
     * fresh reader from the current task data.
     */
    public static void removeTask(int id) {
        ConfigReader last = resultLocation;
        if (last != null && last.taskId == id) {
            resultLocation = null;
        }
        synchronized (cache) {
            cache.remove(id);
        }
    }

    public static boolean isDisabled(String key) {
        return disabledTaskKeys != null && disabledTaskKeys.optInt(key, 0) == 1;
    }
    /**
     * Checks the last-used slot, then the cache, and then builds a reader. It builds from the
     * passed info when there is one, otherwise from the task looked up by id.
     */
    private static ConfigReader getOrCreate(int id, DownloadInfo hResult) {

        ConfigReader last = resultLocation;
        if(last != null && last.taskId == id) {
            return last;
        }
        ConfigReader ret;
        synchronized (cache) {
            ret = cache.get(id);
        }
        if(null == ret) {
            if (null == hResult) {
                ret = createFromTask(id);
            } else {
                ret = parseInfo(hResult);
            }
            synchronized (cache) {
                cache.put(id, ret);
            }
        }
        // EMPTY is shared between tasks, so its taskId ends up as whichever id last resolved to
        // it.
        ret.taskId = id;
        resultLocation = ret;
        return ret;
    }

    /**
     * 根据任务配置创建 ConfigReader
     * 注意：如果 config 本身就是全局配置，则返回 EMPTY
     */
    @NonNull
    public static ConfigReader forConfig(JSONObject config) {
        // The global object is compared by identity. A task config with equal content but a
        // different instance still gets its own reader.
        if (config == null || config == getGlobalConfig() || disableTaskSetting) {
            return EMPTY;
        }
        // 优先匹配最近一次使用的 reader
        ConfigReader last = resultLocation;
        if (last != null && last.config == config) {
            return last;
        }
        // 再从缓存查找，避免重复构造
        synchronized (cache) {
            // Scans by identity over at most 16 entries. A match also becomes the last-used
            // reader.
            for (ConfigReader reader : cache.values()) {
                if (reader.config == config) {
                    resultLocation = reader;
                    return reader;
                }
            }
        }
        // 直接创建新的 reader，不做缓存
        return new ConfigReader(config);
    }

    /**
     * Links a config object to a task id. It reuses a reader that already wraps that exact object
     * (the last-used one or a cached one) and retags it with id; otherwise it creates one. The
     * reader is then stored under id. A reader found under another id keeps that entry as well, so
     * one reader can sit under two ids, with taskId set to the newest.
     */
    public static void bindConfig(int id, JSONObject config) {

        if (null == config || config == getGlobalConfig() || disableTaskSetting) {
            return;
        }

        synchronized (cache) {
            ConfigReader reader = resultLocation;
            if (reader == null || reader.config != config) {
                reader = null;
                for (ConfigReader entry : cache.values()) {
                    if (entry.config == config) {
                        entry.taskId = id;
                        reader = entry;
                        break;
                    }
                }
                if (reader == null) {
                    reader = new ConfigReader(config);
                    reader.taskId = id;
                }
                resultLocation = reader;
            } else {
                reader.taskId = id; // 更新一次，防止之前已经存在
            }
            cache.put(id, reader);
        }
    }

    /**
     * Parses the string from hResult.b() as a JSON object. An empty string or a parse failure
     * gives EMPTY, and so does disabled task settings.
     */
    private static ConfigReader parseInfo(DownloadInfo hResult) {
        if(disableTaskSetting) {
            return EMPTY;
        }
        try {
            final String taskExtra = hResult.b();
            if (!TextUtils.isEmpty(taskExtra)) {
                JSONObject configJson = new JSONObject(taskExtra);
                return new ConfigReader(configJson);
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return EMPTY;
    }

    @NonNull
    public static JSONObject getGlobalConfig() {
        return $LLLLLLLLLLL_2.$LLLLLLLLLLL();
    }

    @NonNull
    public static ConfigReader getEmpty() {
        return EMPTY;
    }

    /**
     * Passes the DownloadInfo returned for id by $1111111.o(context).$LLLLLLLLLLLLLLLLLLLLL(id) to
     * parseInfo. A null context or a null info gives EMPTY.
     */
    private static ConfigReader createFromTask(int id) {
        if(disableTaskSetting) {
            return EMPTY;
        }
        final Context context = $LLLLLLLLLLL_2.$LLLLLLLLLLLLLLLLLLL();
        if (context != null) {
            final DownloadInfo info = com.ss.android.socialbase.downloader.downloader.$1111111.o(context)
                    .$LLLLLLLLLLLLLLLLLLLLL(id);
            if (null != info) {
                return parseInfo(info);
            }
        }
        return EMPTY;
    }

    private ConfigReader(JSONObject config) {
        this.config = config;
        // If the "bugfix" key is disabled, the task bugfix object is ignored completely. If
        // "default" is disabled, only the task default is ignored.
        if (config != null && !isDisabled("bugfix")){
            this.bugfix = config.optJSONObject("bugfix");
            this.bugfixDefault = bugfix != null && bugfix.has("default") && !isDisabled("default")? bugfix.optInt("default", 0) == 1 : null;
        }else{
            bugfix = null;
            bugfixDefault = null;
        }
    }

    /**
     * The task value wins only when it is present and not disabled; otherwise the global settings
     * answer with the same fallback. For example, with task {"x":2} and global {"x":5},
     * getDouble("x", 0) is 2. If disabled_task_keys is {"x":1}, it is 5.
     */
    public double getDouble(String name, double fallback) {
        if(null != config && config.has(name) && !isDisabled(name)) {
            return config.optDouble(name, fallback);
        }
        return getGlobalConfig().optDouble(name, fallback);
    }

    public int getInt(String name) {
        // A key missing at both levels reads as 0, which OptimizeFlags treats as off.
        return getInt(name, 0);
    }

    /**
     * Reads only the bugfix objects, in this order: task entry, task default, global entry, global
     * default, then fallback. A disabled name skips the task level. For example, with task bugfix
     * {"default":1} and global bugfix {"a":0}, getBoolean("a") is true, because the task default
     * is checked before the global entry.
     */
    public boolean getBoolean(String name, boolean fallback) {
        if (null != bugfix && !isDisabled(name)) {
            if(bugfix.has(name)) {
                // Any numeric value other than 1 counts as false.
                return bugfix.optInt(name,  fallback?1:0) == 1;
            } else if (null != bugfixDefault) {
                return bugfixDefault;
            }
        }
        if (null != globalBugfix) {
            if(globalBugfix.has(name)) {
                return globalBugfix.optInt(name,  fallback?1:0) == 1;
            } else if (null != globalBugfixDefault) {
                return globalBugfixDefault;
            }
        }
        return fallback;
    }

    public String getString(String name) {
        return getString(name, "");
    }


    public int getInt(String name, int fallback) {
        if(null != config && config.has(name) && !isDisabled(name)) {
            return config.optInt(name, fallback);
        }
        return getGlobalConfig().optInt(name, fallback);
    }

    public long getLong(String name, long fallback) {
        if(null != config && config.has(name) && !isDisabled(name)) {
            return config.optLong(name, fallback);
        }
        return getGlobalConfig().optLong(name, fallback);
    }

    public String getString(String name, String fallback) {
        if(null != config && config.has(name) && !isDisabled(name)) {
            return config.optString(name, fallback);
        }
        return getGlobalConfig().optString(name, fallback);
    }

    public boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    /**
     * A task entry that exists but is not an object returns null and does not fall back to the
     * global value. The same holds for getJSONArray.
     */
    public JSONObject getJSONObject(String name) {
        if(null != config && config.has(name) && !isDisabled(name)) {
            return config.optJSONObject(name);
        }
        return getGlobalConfig().optJSONObject(name);
    }

    public JSONArray getJSONArray(String name) {
        if(null != config && config.has(name) && !isDisabled(name)) {
            return config.optJSONArray(name);
        }
        return getGlobalConfig().optJSONArray(name);
    }
}
