package com.umeng.socialize.a.b;

import android.os.Environment;
import android.text.TextUtils;

import com.umeng.socialize.net.utils.AesHelper;
import com.umeng.socialize.utils.ContextUtil;
import com.umeng.socialize.utils.DeviceConfig;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.UmengText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 临时文件的创建与读取, 文件存放在 umeng_cache 目录下
 */

public class b {
    private static b b = new b();
    private String a = "";

    /**
     * If the canonical path fails, a stays empty and c() can only use external storage.
     */
    private b() {
        try {
            a = ContextUtil.getContext().getCacheDir().getCanonicalPath();
        } catch (IOException e) {
            Log.um(UmengText.FET_CACHE_PATH_ERROR + e.getMessage());
        }
    }

    public static b a() {
        if (b == null) {
            return new b();
        }
        return b;
    }

    /**
     * Cleans umeng_cache, then creates an empty file named by the MD5 of the current millisecond.
     * If that name is already taken, a numeric suffix is appended until a new file is created.
     */
    public File b() throws IOException {
        a_2.b();
        File dir = c();
        String name = d();
        File tempFile = new File(dir, name);
        int i = 0;
        while (!tempFile.createNewFile()) {
            tempFile = new File(dir, name + "_" + (++i));
        }
        return tempFile;
    }

    /**
     * Returns temp file directory: the SD card root when it is writable,
     * otherwise the app cache directory, both with /umeng_cache/ appended.
     * 
     * @return
     * @throws IOException
     */
    public File c() throws IOException {
        // Throws when external storage is not writable and the app cache path is empty.
        String dirPath = null;
        if (DeviceConfig.isSdCardWrittenable()) {
            dirPath = Environment.getExternalStorageDirectory().getCanonicalPath();
        } else if (!TextUtils.isEmpty(a)) {
            dirPath = a;
        } else {
            throw new IOException("dirpath is unknow");
        }
        File dir = new File(dirPath + "/umeng_cache/");

        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public String d() {
        return AesHelper.md5(String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Reads the whole file into memory in 4 KB chunks. Returns null on any failure, including a
     * missing file.
     */
    public byte[] a(File source) {
        ByteArrayOutputStream os = null;
        InputStream is = null;
        try {
            is = new FileInputStream(source);
            os = new ByteArrayOutputStream();
            int length = 0;
            byte[] buffer = new byte[1024 * 4];
            while (( length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            buffer = os.toByteArray();
            return buffer;
        } catch (Exception e) {
            Log.um(UmengText.READ_IMAGE_ERROR + e.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                Log.um(UmengText.READ_IMAGE_ERROR + e.getMessage());
            }
        }
        return null;
    }

}
