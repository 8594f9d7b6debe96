/*
 * Static helpers for the app's file handling: reading and writing whole text files, creating and
 * deleting files and directory trees, reporting sizes and name parts, copying bundled assets, and
 * listing readable storage volumes. Most methods catch their own exceptions and report failure as
 * false, an empty string or null, while getFolderSize, getDirSize, getAvailableBytes and
 * streamToString declare exceptions and pass them on. writeFile calls createFile before writing,
 * renameFile clears the target with deleteFile first, and deleteDirectory walks a tree through
 * deleteRecursively, which removes each file with deleteFileOrExit. copyDirectory, copyFile and
 * isDirectory are instance methods, so they need an object of this class.
 */
package com.nornenix;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.nornenix.app.AppGlobals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class FileUtils {
    /**
     * Tag and level passed to each Logger call in this class; the tag is a fixed string, not the
     * class name.
     */
    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public String tag() {
            return "FileUtil";
        }

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }
    };

    /**
     * False for a null path; otherwise reports whether anything, file or directory, exists there.
     */
    public static boolean isFileExists(String filePath) {
        if (null != filePath && null != new File(filePath)) {
            File file = new File(filePath);
            return file.exists();
        } else {
            return false;
        }
    }

    /**
     * Joins lines with no separator, so line breaks are lost; a missing file gives an empty
     * string, and on a read error whatever was read so far is returned.
     */
    public static String readFile(String fileName) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;

        try {
            File file = new File(fileName);
            if (!file.exists()) {
                return sb.toString();
            }

            reader = new BufferedReader(new FileReader(file));

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return sb.toString();
    }

    /**
     * Same test as isExternalStorageMounted, plus a log line for each outcome.
     */
    public static boolean checkSdcard() {
        String flag = Environment.getExternalStorageState();
        if (flag.equals("mounted")) {
            Logger.info(logConfig, "sdcard is exist,read and write ok");
            return true;
        } else {
            Logger.info(logConfig, "sdcard is not exist or can not read/write");
            return false;
        }
    }

    /**
     * Compares the storage state with "mounted", the value Environment reports when external
     * storage can be read and written.
     */
    public static boolean isExternalStorageMounted() {
        String flag = Environment.getExternalStorageState();
        return flag.equals("mounted");
    }

    /**
     * True only for an existing regular file, not a directory.
     */
    public static boolean isFile(String fileName) {
        File file = new File(fileName);
        return file.isFile();
    }

    /**
     * Unlike readFile, a null or empty name, a missing file or any read error all yield an empty
     * string rather than partial text; lines are still joined without separators.
     */
    public static String readTextFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        } else {
            File file = new File(fileName);
            if (!file.exists()) {
                return "";
            }

            StringBuilder sb = new StringBuilder();
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new FileReader(file));

                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                // The reader is closed here and again in finally; closing an already closed reader
                // has no effect.
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            return sb.toString();
        }
    }
    /**
     * deleteFile removes only a regular file at the target, so an existing directory there is left
     * and may make renameTo return false.
     */
    public static boolean renameFile(String oldDir, String newDir) {
        if (!TextUtils.isEmpty(oldDir) && !TextUtils.isEmpty(newDir)) {
            deleteFile(newDir);
            File old = new File(oldDir);
            return old.renameTo(new File(newDir));
        }
        return false;
    }
    /**
     * True when the file is null, absent or deleted now; when delete fails it is queued for
     * removal at JVM exit and false is returned.
     */
    public static final boolean deleteFileOrExit(File file) {
        if (file == null) return true;
        if (file.exists()) {
            boolean deleted = file.delete();
            if (!deleted) {
                file.deleteOnExit();
            }
            return deleted;
        }
        return true;
    }

    /**
     * createFile's result is only logged: it is false when the file already exists, and the write
     * goes ahead either way.
     */
    public static void writeFile(String mFileName, String content) {
        if (content == null) {
            Logger.error(logConfig, "writeFile: file is null");
            return;
        }
        boolean result = createFile(mFileName);
        Logger.info(logConfig, "writeFile--->createFile result: " + result);
        try {
            File file = new File(mFileName);
            // FileOutputStream truncates an existing file, so the content replaces it; getBytes
            // uses the platform default charset.
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps by powers of 1024 and keeps two decimals: 1536 is 1536/1024 = 1.5, printed as 1.50K,
     * and 500 prints as 500.00B; the # pattern lets zero print as .00B.
     */
    public static String formatFileSize(long length) {
        String result = null;
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        if (length < 1024L) {
            result = decimalFormat.format((double) length) + "B";
        } else if (length < 1048576L) {
            result = decimalFormat.format((double) length / 1024.0D) + "K";
        } else if (length < 1073741824L) {
            result = decimalFormat.format((double) length / 1048576.0D) + "M";
        } else {
            result = decimalFormat.format((double) length / 1.073741824E9D) + "G";
        }

        return result;
    }

    /**
     * Copies the asset named by assets to path/mFileName, creating path first; an existing target
     * is kept as is and the asset is not opened.
     */
    public static void copyAssetFile(Context context, String assets, String path, String mFileName) {
        String ASSETS_NAME = path + "/" + mFileName;
        File file = new File(path);
        if (!file.exists()) {
            makeDir(path);
        }

        File dir1 = new File(ASSETS_NAME);

        try {
            if (!dir1.exists()) {
                InputStream is = context.getResources().getAssets().open(assets);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(ASSETS_NAME);
                    // Copies in 7168-byte chunks until read reports the end of the stream.
                    byte[] buffer = new byte[7168];

                    int count;
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } finally {
                        // The nested finally closes the input stream even when closing the output
                        // throws.
                        is.close();
                    }
                }
            }
        } catch (Exception e) {
            // Removes a partly written target so that the existence check above does not skip the
            // copy on the next call.
            dir1.delete();
            Logger.error(logConfig, "ASSETS_NAME is not exist.");
        }
    }

    /**
     * Returns true only when mkdirs creates the directory now; an existing path, file or
     * directory, returns false, which callers such as copyFile first rule out with isDirectory.
     */
    public static boolean makeDir(String dir) {
        try {
            File file = new File(dir);
            if (file.exists()) {
                Logger.info(logConfig, "create the dir false,the dir is exist");
                return false;
            }

            if (file.mkdirs()) {
                Logger.info(logConfig, "create the directory success");
                return true;
            }

            Logger.info(logConfig, "create the directory failed");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(logConfig, "create the directory failed");
        }

        return false;
    }

    /**
     * Only regular files are deleted; true when one was. Directories and failures give false.
     */
    public static boolean deleteFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                return file.delete();
            }
        }
        return false;
    }


    // The names the callers use, each handing on to the member above that does the work
    public static boolean exists(String filePath) {
        return isFileExists(filePath);
    }

    public static boolean fileExists(String filePath) {
        return isFileExists(filePath);
    }

    public static boolean isExist(String filePath) {
        return isFileExists(filePath);
    }

    public static boolean isCacheFile(String filePath) {
        return isFileExists(filePath);
    }

    public static boolean createDirectory(String dir) {
        return makeDir(dir);
    }

    public static boolean makeDirs(String dir) {
        return makeDir(dir);
    }

    public static boolean createDir(String dir) {
        return makeDir(dir);
    }

    public static void write(String fileName, String content) {
        writeFile(fileName, content);
    }

    public static void writeString(String fileName, String content) {
        writeFile(fileName, content);
    }

    public static String read(String fileName) {
        return readTextFile(fileName);
    }

    public static String dimBackground(String fileName) {
        return readFile(fileName);
    }

    public static boolean delete(String dir) {
        return deleteDirectory(dir);
    }

    public static boolean deleteCacheDir(String dir) {
        return deleteDirectory(dir);
    }

    public static boolean removeFile(String filePath) {
        return deleteFile(filePath);
    }

    public static boolean clearDirectory(String dir) {
        return deleteAllFiles(dir);
    }

    public static boolean moveFile(String oldPath, String newPath) {
        return renameFile(oldPath, newPath);
    }

    public static boolean isSdCardAvailable() {
        return isExternalStorageMounted();
    }

    public static String getRootPath() {
        return getSdcardPath();
    }

    public static String getFileType(String fileName) {
        return getFileExtension(fileName);
    }

    public static String getFileName(String filePath) {
        return getFileNameNoExtension(filePath);
    }

    public static String getBookNameFromPath(String filePath) {
        return getFileNameNoExtension(filePath);
    }

    public static long getDirSize(File dir) throws Exception {
        return getFolderSize(dir);
    }

    public static String formatSize(long length) {
        return formatFileSize(length);
    }

    /**
     * True when the directory is gone or holds no files.
     */
    public static boolean isCacheDirEmpty(String dir) {
        File file = new File(dir);
        // countFiles also counts files inside subdirectories, so a tree of empty folders counts as
        // empty.
        return !file.exists() || countFiles(file) == 0;
    }

    /**
     * A null path gives false; otherwise the result is that of deleteRecursively.
     */
    public static final boolean deleteDirectory(String dir) {
        return dir == null ? false : deleteRecursively(new File(dir));
    }

    /**
     * Deletes depth first, files before their directory; returns true whenever no exception
     * escapes, even if single deletions fail, and false for null.
     */
    public static boolean deleteAll(File file) {
        if (file == null) {
            return false;
        } else {
            try {
                int i;
                if (!file.isDirectory()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    File[] list = file.listFiles();

                    for (i = 0; i < list.length; ++i) {
                        if (!list[i].isDirectory()) {
                            list[i].delete();
                        } else if (list[i].isDirectory()) {
                            deleteAll(list[i]);
                        }
                    }

                    file.delete();
                }

                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Appends a slash to the storage root, or returns just "/" when external storage is not
     * mounted.
     */
    public static String getSdcardPath() {
        String dir = "";
        if (isExternalStorageMounted()) {
            dir = Environment.getExternalStorageDirectory().toString();
        }

        dir = dir + "/";
        return dir;
    }

    /**
     * Zero for an empty path, a missing file or a directory.
     */
    public static long getFileSize(String filePath) {
        File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        return file != null && file.isFile() ? file.length() : 0L;
    }

    /**
     * Lower-cases what follows the last dot, e.g. "Book.TXT" gives "txt"; a null, blank or "null"
     * path, no dot, or a trailing dot gives an empty string.
     */
    public static String getFileExtension(String filePath) {
        if (filePath != null && filePath.trim().length() != 0 && !filePath.equals("null")) {
            int lastIndex = filePath.lastIndexOf(".");
            if (lastIndex < 0) {
                return "";
            } else {
                String extension = filePath.substring(lastIndex + 1, filePath.length()).toLowerCase();
                return extension != null && extension.length() > 0 ? extension : "";
            }
        } else {
            return "";
        }
    }

    /**
     * Counts all entries, then for each subdirectory adds its own count and subtracts one for the
     * directory itself, leaving regular files only: files a and b plus folder s holding c give 3 +
     * (1 - 1) = 3.
     */
    public static long countFiles(File dir) {
        File[] files = dir.listFiles();
        long fileCount = (long) files.length;

        for (int i = 0; i < files.length; ++i) {
            if (files[i].isDirectory()) {
                fileCount = fileCount + countFiles(files[i]) - 1L;
            }
        }

        return fileCount;
    }

    /**
     * Buffers the whole stream before decoding as UTF-8, so a multibyte character split across
     * 4096-byte reads still decodes; the stream is left open for the caller.
     */
    public static String streamToString(InputStream inputStream) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int len;
        byte[] data = new byte[4096];

        while ((len = inputStream.read(data, 0, 4096)) != -1) {
            byteArrayOutputStream.write(data, 0, len);
        }

        return new String(byteArrayOutputStream.toByteArray(), "UTF-8");
    }

    /**
     * Builds cumulative prefixes after the first token and makes each with mkdir, deleting a plain
     * file that blocks a prefix: "a/b/c" creates "a/b/" then "a/b/c/". Success is judged by
     * whether the full path is a directory at the end.
     */
    public static boolean createDirs(String dir) {
        StringTokenizer st = new StringTokenizer(dir, "/");
        String path = st.nextToken() + "/";

        String sub;
        String subFile = path;
        File subDir;
        while (st.hasMoreTokens()) {
            sub = st.nextToken() + "/";
            subFile = subFile + sub;
            subDir = new File(subFile);
            if (!subDir.isDirectory()) {
                subDir.delete();
            }

            if (!subDir.exists()) {
                subDir.mkdir();
            }
        }

        if (new File(dir).isDirectory()) {
            Logger.info(logConfig, "create directory" + dir + " success");
            return true;
        } else {
            Logger.info(logConfig, "create the directory false");
            return false;
        }
    }

    /**
     * True only when a new empty file was created; an existing file or an exception gives false.
     */
    public static boolean createFile(String file) {
        Logger.info(logConfig, "createFile file path: " + file);
        boolean result = false;

        try {
            File target = new File(file);
            if (!target.exists()) {
                result = target.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Children are removed before their directory so it is empty when deleted. Returns true once
     * the path existed, whatever the single deletions did, and false for null, absent or on any
     * Throwable; a directory whose listing is null is left in place.
     */
    public static final boolean deleteRecursively(File file) {
        try {
            if (file != null && file.exists()) {
                if (file.isFile()) {
                    deleteFileOrExit(file);
                } else if (file.isDirectory()) {
                    File[] children = file.listFiles();
                    if (children != null) {
                        int count = children.length;

                        for (int i = 0; i < count; ++i) {
                            File f = children[i];
                            deleteRecursively(f);
                        }

                        deleteFileOrExit(file);
                    }
                }
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same tree walk as deleteAll but building child paths as dir/name strings; a null or empty
     * dir returns false.
     */
    public static boolean deleteAllFiles(String dir) {
        if (dir != null && dir.length() > 0) {
            try {
                File file = new File(dir);
                int i;
                if (!file.isDirectory()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    String[] list = file.list();

                    for (i = 0; i < list.length; ++i) {
                        File delFile = new File(dir + "/" + list[i]);
                        if (!delFile.isDirectory()) {
                            delFile.delete();
                        } else if (delFile.isDirectory()) {
                            deleteAllFiles(dir + "/" + list[i]);
                        }
                    }

                    file.delete();
                }

                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Deletes a file or an empty directory and logs success; any failure, including an exception,
     * returns false without logging.
     */
    public static boolean deleteFileByPath(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                boolean bool = file.delete();
                if (bool) {
                    Logger.info(logConfig, "delete " + filePath + " success");
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Sums the lengths of all regular files at any depth; directory entries add nothing of their
     * own.
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0L;
        File[] fileList = file.listFiles();

        for (int i = 0; i < fileList.length; ++i) {
            if (fileList[i].isDirectory()) {
                size += getFolderSize(fileList[i]);
            } else {
                size += fileList[i].length();
            }
        }

        return size;
    }

    /**
     * Takes the text between the last slash and the last dot: "/books/tale.epub" gives "tale".
     * With no dot, substring throws, the error is caught and null is returned.
     */
    public static String getFileNameNoExtension(String filePath) {
        if (filePath != null && filePath.trim().length() != 0 && !filePath.equals("null")) {
            String fileNameNoExtension = null;

            try {
                int dotIndex = filePath.lastIndexOf(".");
                fileNameNoExtension = filePath.substring(filePath.lastIndexOf("/") + 1, dotIndex);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return fileNameNoExtension;
        } else {
            return null;
        }
    }

    /**
     * For an existing path, reports the bytes a fresh FileInputStream says can be read without
     * blocking; a missing path is created as an empty file and 0 is returned.
     */
    public static long getAvailableBytes(File path) throws Exception {
        long availableBytes;
        if (path.exists()) {
            FileInputStream in = new FileInputStream(path);
            try {
                availableBytes = (long) in.available();
            } finally {
                in.close();
            }
        } else {
            path.createNewFile();
            availableBytes = 0L;
        }

        return availableBytes;
    }

    /**
     * Like getFileExtension but returns a single space when there is no extension, and expects a
     * non-null name.
     */
    public static String getExtensionOrSpace(String fileName) {
        int lastIndex = fileName.lastIndexOf(".");
        if (lastIndex < 0) {
            return " ";
        } else {
            String extension = fileName.substring(lastIndex + 1, fileName.length()).toLowerCase();
            return extension.equals("") ? " " : extension;
        }
    }

    /**
     * Asks StorageManager for its volume paths through reflection, falling back to getSdcardPath
     * when the call fails or gives nothing, then keeps only paths that can be read.
     */
    public static String[] getStoragePaths() {
        StorageManager storageManager = (StorageManager) AppGlobals.getContext().getSystemService("storage");
        String[] paths = null;

        String[] result;
        try {
            Method getVolumePaths = null;
            Class managerClass = storageManager.getClass();
            getVolumePaths = managerClass.getMethod("getVolumePaths", new Class[0]);
            result = (String[]) getVolumePaths.invoke(storageManager, new Object[0]);
            if (result == null || result.length == 0) {
                result = new String[]{getSdcardPath()};
            }

            paths = result;
        } catch (Throwable e) {
            e.printStackTrace();
            paths = new String[]{getSdcardPath()};
        }

        ArrayList readablePaths = new ArrayList();

        for (int i = 0; i < paths.length; ++i) {
            Logger.warn(logConfig, "FileUtil--------------------->>paths:" + paths[i]);
            File pathFile = new File(paths[i]);
            if (pathFile.canRead()) {
                readablePaths.add(paths[i]);
            }
        }

        // Null, not an empty array, when no path is readable.
        result = null;
        int size = readablePaths.size();
        if (size != 0) {
            result = new String[size];

            for (int i = 0; i < size; ++i) {
                result[i] = (String) readablePaths.get(i);
            }
        }

        return result;
    }
    /**
     * Logs the outcome on every call.
     */
    public boolean isDirectory(String dir) {
        File file = new File(dir);
        if (file.isDirectory()) {
            Logger.info(logConfig, dir + " is a directory");
            return true;
        } else {
            Logger.info(logConfig, dir + " is not a directory");
            return false;
        }
    }

    /**
     * Copies src's contents into dest, recursing into subdirectories as dest/name, and stops at
     * the first failed copy; with an empty src the result is whether src was a directory and dest
     * exists or could be made.
     */
    public boolean copyDirectory(String src, String dest) {
        boolean result = this.isDirectory(src);
        if (!this.isDirectory(dest) && !makeDir(dest)) {
            result = false;
        }

        File file = new File(src);
        File[] files = file.listFiles();
        int count = files.length;

        for (int i = 0; i < count; ++i) {
            File temp = files[i];
            if (temp.isFile()) {
                // Each file keeps its own name in dest.
                result = this.copyFile(temp.getPath(), dest, temp.getName());
                if (!result) {
                    break;
                }
            } else if (temp.isDirectory()) {
                result = this.copyDirectory(temp.getPath(), dest + "/" + temp.getName());
                if (!result) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * False when src is not a file, dest is neither a directory nor creatable, newName is empty,
     * or any exception occurs during the copy.
     */
    public boolean copyFile(String src, String dest, String newName) {
        if (!this.isFile(src)) {
            return false;
        } else if (!this.isDirectory(dest) && !makeDir(dest)) {
            return false;
        } else if (newName != null && !"".equals(newName)) {
            try {
                File file = new File(src);
                File newFile = new File(dest + "/" + newName);
                FileInputStream ins = new FileInputStream(file);
                FileOutputStream os = null;
                try {
                    os = new FileOutputStream(newFile);
                    FileChannel in = ins.getChannel();
                    FileChannel out = os.getChannel();
                    // A 2 MiB direct buffer (2 x 1024 x 1024 bytes); flip before write and clear
                    // after let each read refill it from the start.
                    ByteBuffer buffer = ByteBuffer.allocateDirect(2097152);

                    while (in.read(buffer) != -1) {
                        buffer.flip();
                        out.write(buffer);
                        buffer.clear();
                    }

                    os.flush();
                } finally {
                    // The output stream is closed even if closing the input throws.
                    try {
                        ins.close();
                    } finally {
                        if (os != null) {
                            os.close();
                        }
                    }
                }
            } catch (Exception e) {
                return false;
            }

            Logger.info(logConfig, "copy file success");
            return true;
        } else {
            return false;
        }
    }
}
