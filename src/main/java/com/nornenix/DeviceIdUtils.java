package com.nornenix;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.nornenix.app.AppGlobals;

import java.io.File;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceIdUtils {

    private static final String DEVICE_ID_SALT = "<device-id-salt>";

    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {

        @Override
        public String tag() {
            return DeviceIdUtils.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.DEFAULT_LEVEL;
        }
    };

    /**
     * Returns the bare ID without its check suffix, or null if anything throws. Each call rewrites
     * the preferences and all file copies.
     */
    public static String getDeviceId() {
        try {
            SharedPreferences sharedPreferences = AppGlobals.getContext().getSharedPreferences("global_config", Context.MODE_PRIVATE);
            String deviceId = sharedPreferences.getString("deviceId", "");

            // A preference value that fails parseDeviceId becomes null, so the file lookups below
            // still run.
            if (!TextUtils.isEmpty(deviceId)) {
                deviceId = parseDeviceId(deviceId);
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getIdFromFile(AppGlobals.getContext().getExternalFilesDir(null), "/weixinn");
            }

            // Lookup order is preferences, then the app's external files dir, then the shared
            // locations. The first value that parses wins. The shared locations are read only with
            // READ_EXTERNAL_STORAGE.
            if (ContextCompat.checkSelfPermission(AppGlobals.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = getIdFromFile(Environment.getExternalStorageDirectory(), "/storyapp/weixinn");
                }

                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = getIdFromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/weixinn");
                }

                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = getIdFromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "/weixinn");
                }

                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = getIdFromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/weixinn");
                }
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = buildDeviceId();
                // Separators are stripped so the stored value has exactly one '-', which
                // parseDeviceId requires. For example, a MAC "AA:BB:CC:DD:EE:FF" becomes
                // "AABBCCDDEEFF" and is saved as "AABBCCDDEEFF-" followed by NetworkUtil.h0(16,
                // ...) of that ID plus the salt.
                deviceId = deviceId.replace("-", "").replace("_", "").replace(":", "");
                String savedId = deviceId + "-" + NetworkUtil.h0(16, deviceId + DEVICE_ID_SALT);
                sharedPreferences.edit().putString("deviceId", savedId).apply();
                saveDeviceId(savedId);
            } else {
                // An ID found in any one location is written back to the preferences and to every
                // file location, so copies that were deleted are recreated on the next call.
                String savedId = deviceId + "-" + NetworkUtil.h0(16, deviceId + DEVICE_ID_SALT);
                sharedPreferences.edit().putString("deviceId", savedId).apply();
                saveDeviceId(savedId);
            }

            FileUtils.deleteFile(AppGlobals.getContext().getFilesDir() + "/shared_prefs/sysCacheMap.xml");

            // An ID starting with twenty zeros is replaced by a random UUID, and the new value
            // overwrites the copies just saved above.
            if (!TextUtils.isEmpty(deviceId) && deviceId.startsWith("00000000000000000000")) {
                deviceId = randomUuid().replace("-", "").replace("_", "").replace(":", "");
                String savedId = deviceId + "-" + NetworkUtil.h0(16, deviceId + DEVICE_ID_SALT);
                sharedPreferences.edit().putString("deviceId", savedId).apply();
                saveDeviceId(savedId);
            }

            return deviceId;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void saveDeviceId(String deviceId) {
        Logger.log(logConfig, "------getDeviceId-0000000----->saveDeviceId2File---");
        File externalFilesDir = AppGlobals.getContext().getExternalFilesDir(null);
        if (externalFilesDir != null) {
            FileUtils.writeFile(externalFilesDir.getAbsolutePath() + "/weixinn", deviceId);
        }

        // The app-specific copy is written whatever the permission state. The shared-storage
        // copies need WRITE_EXTERNAL_STORAGE.
        if (ContextCompat.checkSelfPermission(AppGlobals.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        File sdcardDir = Environment.getExternalStorageDirectory();
        if (sdcardDir != null) {
            FileUtils.createDir(sdcardDir.getAbsolutePath() + "/storyapp");
            FileUtils.writeFile(sdcardDir.getAbsolutePath() + "/storyapp/weixinn", deviceId);
        }

        File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        if (musicDir != null) {
            FileUtils.writeFile(musicDir.getAbsolutePath() + "/weixinn", deviceId);
        }

        File movieDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (movieDir != null) {
            FileUtils.writeFile(movieDir.getAbsolutePath() + "/weixinn", deviceId);
        }

        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDir != null) {
            FileUtils.writeFile(downloadDir.getAbsolutePath() + "/weixinn", deviceId);
        }
    }

    private static String getIdFromFile(File file, String childPath) {
        if (file == null || TextUtils.isEmpty(childPath)) {
            return null;
        }

        String info = FileUtils.dimBackground(file.getAbsolutePath() + childPath);
        if (TextUtils.isEmpty(info)) {
            return info;
        }

        return parseDeviceId(info);
    }

    private static String parseDeviceId(String info) {
        if (TextUtils.isEmpty(info)) {
            return null;
        }

        // 新方式
        if (countMatches(info, "-") == 1) {
            // countMatches already guarantees one '-'. The length check still rejects a trailing
            // "-", because split drops trailing empty strings: "abc-" gives one part. A leading
            // "-" gives an empty first part, which the empty check below rejects.
            String[] parts = info.split("-");
            if (parts.length != 2) {
                return null;
            }

            // Only a 16-character suffix that equals NetworkUtil.h0(16, id + salt) is accepted.
            // Anything else returns null, and the caller moves on to the next source.
            if (TextUtils.isEmpty(parts[1]) || parts[1].length() != 16) {
                return null;
            }

            String did = parts[0];
            String key = parts[1];

            String mix16 = NetworkUtil.h0(16, did + DEVICE_ID_SALT);

            if (TextUtils.isEmpty(did) ||
                    TextUtils.isEmpty(key) ||
                    TextUtils.isEmpty(mix16) ||
                    !key.equals(mix16)) {
                return null;
            }

            return did;
        }

        return null;
    }

    public static int countMatches(String origin, String match) {
        // The match string is compiled as a regular expression, so metacharacters must be escaped.
        // Matches are counted without overlap.
        Pattern p = Pattern.compile(match);
        Matcher m = p.matcher(origin);
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }

    private static String parseLegacyDeviceId(String info) {
        if (TextUtils.isEmpty(info) || info.length() != 48) {
            return null;
        }

        String did = info.substring(0, 32);
        String key = info.substring(32, 48);
        String mix16 = NetworkUtil.h0(16, did + DEVICE_ID_SALT);

        if (TextUtils.isEmpty(did) ||
                TextUtils.isEmpty(key) ||
                TextUtils.isEmpty(mix16) ||
                !key.equals(mix16)) {
            return null;
        }

        return did;
    }

    /**
     * 构建设备ID，此方法不缓存，每次调用会重新构建ID
     *
     * @return id
     */
    public static String buildDeviceId() {
        try {
            // Every getter runs here and again below, so each identifier is queried twice per
            // call.
            Logger.log(logConfig, "------getDeviceId-0000000----->ANDROID_ID: "
                    + Settings.Secure.getString(AppGlobals.getContext().getContentResolver(), Settings.Secure.ANDROID_ID)
                    + ", imei: " + getImei(AppGlobals.getContext())
                    + ", deviceSN: " + getSerialNumber(AppGlobals.getContext())
                    + ", mac: " + getMacAddress()
                    + ", simSN: " + getSimSerialNumber(AppGlobals.getContext()) + ", imsi: " + getImsi(AppGlobals.getContext()));
            // From Q on, only ANDROID_ID or a random UUID is used. Earlier releases try MAC, IMEI,
            // serial, and SIM serial plus IMSI, in that order, before falling back to a random
            // UUID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String androidId = Settings.Secure.getString(AppGlobals.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                if (TextUtils.isEmpty(androidId)) {
                    androidId = randomUuid();
                }
                return androidId;
            } else {
                String deviceId = getMacAddress();
                if (!TextUtils.isEmpty(deviceId)) {
                    return deviceId;
                }

                deviceId = getImei(AppGlobals.getContext());
                if (!TextUtils.isEmpty(deviceId)) {
                    return deviceId;
                }

                deviceId = getSerialNumber(AppGlobals.getContext());
                if (!TextUtils.isEmpty(deviceId)) {
                    return deviceId;
                }

                String simSerialNumber = getSimSerialNumber(AppGlobals.getContext());
                String imsi = getImsi(AppGlobals.getContext());
                // Either part may be null. Nulls count as "", so one present value is enough.
                deviceId = (simSerialNumber == null ? "" : simSerialNumber) + (imsi == null ? "" : imsi);
                if (!TextUtils.isEmpty(deviceId)) {
                    return deviceId;
                }

                deviceId = randomUuid();
                if (!TextUtils.isEmpty(deviceId)) {
                    return deviceId;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure while building still yields an ID, unless randomUuid itself fails.
            return randomUuid();
        }
        return null;
    }

    /**
     * Android 获取mac地址
     */
    public static String getMacAddress() {
        try {
            String macAddress = null;
            // Below M the MAC comes from WifiInfo. From M to P the wlan0 interface is scanned.
            // From Q on nothing is read, so the result is null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                WifiManager wifi = (WifiManager) AppGlobals.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                macAddress = info.getMacAddress();
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                    for (NetworkInterface nif : all) {
                        if (!nif.getName().toLowerCase().equals("wlan0")) continue;

                        byte bytes[] = nif.getHardwareAddress();
                        if (bytes == null) {
                            break;
                        }

                        StringBuilder buffer = new StringBuilder();
                        for (byte b : bytes) {
                            // Each byte becomes two hex digits and a colon. Six bytes give 18
                            // characters, and the trailing colon is removed below, leaving 17.
                            buffer.append(String.format("%02X:", b));
                        }

                        // An empty hardware address leaves the buffer empty. Breaking here avoids
                        // deleteCharAt(-1).
                        if (TextUtils.isEmpty(buffer)) {
                            break;
                        }

                        buffer.deleteCharAt(buffer.length() - 1);
                        macAddress = buffer.toString();
                        break;
                    }
                }
            }

            // Values longer than the 17-character six-byte form, and values containing
            // "00:00:00:00", are discarded.
            if (macAddress != null && macAddress.length() > 17) {
                macAddress = null;
            } else if (macAddress != null && macAddress.contains("00:00:00:00")) {
                macAddress = null;
            }

            return macAddress;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSerialNumber(Context ctx) {
        String serialNum = null;
        try {
            // Up to N the serial comes from the ro.serialno system property by reflection. O uses
            // Build.SERIAL. P needs READ_PHONE_STATE. Q and later return null.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serialNum = (String) get.invoke(c, "ro.serialno");
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                serialNum = Build.SERIAL;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    serialNum = Build.getSerial();
                }
            } else {
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return serialNum;
    }

    /**
     * 随机生成uuid，不能保证可以生成同一唯一ID
     *
     * @return uuid
     */
    public static String randomUuid() {
        try {
            return UUID.randomUUID().toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String fallbackUuid() {
        try {
            String m_szDevIDShort = "3883756" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 + Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;

            String serial = Build.SERIAL;

            UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), ((long) serial.hashCode()));

            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public static String getImei(Context ctx) {
        try {
            // Without READ_PHONE_STATE no path is tried. From Q on the value stays null even with
            // the permission.
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            String imei = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && ContextCompat.checkSelfPermission(AppGlobals.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    imei = tm.getDeviceId();
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Map<String, String> imeiMap = new HashMap<>();
                TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method getString = clazz.getMethod("get", String.class, String.class);
                String imeiStr = (String) getString.invoke(null, "ril.gsm.imei", "");
                String meidStr = (String) getString.invoke(null, "ril.cdma.meid", "");

                if (!TextUtils.isEmpty(imeiStr)) {
                    // A value made only of commas splits into an empty array, so both slots fall
                    // back to TelephonyManager.
                    String[] imeiArray = imeiStr.split(",");
                    if (imeiArray.length > 0) {
                        imeiMap.put("imei1", imeiArray[0]);
                        if (imeiArray.length > 1) {
                            imeiMap.put("imei2", imeiArray[1]);
                        } else {
                            imeiMap.put("imei2", telephonyManager.getDeviceId(1));
                        }
                    } else {
                        imeiMap.put("imei1", telephonyManager.getDeviceId(0));
                        imeiMap.put("imei2", telephonyManager.getDeviceId(1));
                    }
                } else {
                    imeiMap.put("imei1", telephonyManager.getDeviceId(0));
                    imeiMap.put("imei2", telephonyManager.getDeviceId(1));
                }

                imeiMap.put("meid", meidStr);

                imei = joinImeis(imeiMap);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Map<String, String> imeiMap = new HashMap<>();
                TelephonyManager opTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

                //双卡双待第一张卡的 IMEI
                String imei1 = opTelephonyManager.getImei(0);
                //双卡双待第二张卡的 IMEI
                String imei2 = opTelephonyManager.getImei(1);

                if (TextUtils.isEmpty(imei1) && TextUtils.isEmpty(imei2)) {
                    //CDMA 机型使用 MEID（设备的唯一识别标志，16进制）
                    imeiMap.put("imei1", opTelephonyManager.getMeid());
                } else {
                    imeiMap.put("imei1", imei1);
                    imeiMap.put("imei2", imei2);
                }
                imei = joinImeis(imeiMap);
            }

            return imei;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String joinImeis(Map<String, String> imeiMap) {
        if (imeiMap == null) {
            return null;
        } else {
            String joinedImeiStr = imeiMap.get("imei1");
            // An empty first slot yields "" rather than null. Callers test with TextUtils.isEmpty,
            // so both count as absent.
            if (TextUtils.isEmpty(joinedImeiStr)) {
                return "";
            } else {
                String imei2 = imeiMap.get("imei2");
                if (imei2 != null) {
                    if (joinedImeiStr.trim().length() == 15 && imei2.trim().length() == 15) {
                        // When both values are 15 characters, the smaller number comes first, so
                        // the result does not depend on slot order. For example, "861234567890123"
                        // and "861234567890122" give "861234567890122:861234567890123". A
                        // 15-character value that is not numeric throws here, and getImei then
                        // returns null.
                        if (Long.parseLong(joinedImeiStr.trim()) > Long.parseLong(imei2.trim())) {
                            joinedImeiStr = imei2 + ":" + joinedImeiStr;
                        } else {
                            joinedImeiStr = joinedImeiStr + ":" + imei2;
                        }
                    } else if (joinedImeiStr.trim().length() != 15 && imei2.trim().length() == 15) {
                        joinedImeiStr = imei2;
                    }
                }

                return joinedImeiStr;
            }
        }
    }

    public static String getImsi(Context ctx) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (ContextCompat.checkSelfPermission(AppGlobals.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    return tm.getSubscriberId();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSimSerialNumber(Context ctx) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("---Device-----getDeviceId-0000000------getSimSerialNumber---->" + tm.getSimSerialNumber());
                    return tm.getSimSerialNumber();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDisplay() {
        return Build.DISPLAY;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return versionCode;
    }
}
