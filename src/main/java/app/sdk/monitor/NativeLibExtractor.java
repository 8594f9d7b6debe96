/*
 * Locates a native library inside the app's base and split APKs and streams it to a file on disk.
 * extractLibrary calls findLibraryEntry, which opens each APK from getApkPaths and returns the
 * first entry at lib/<abi>/<name>, trying ABIs in supportedABIs order, and leaves that ZipFile
 * open for extractLibrary to close. When nothing matches, findAvailableAbis scans entry names so
 * the thrown error can report what the APKs contain. Extraction makes up to five attempts and, if
 * all fail, only logs an error.
 */
package app.sdk.monitor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 从 APK（含 split APK）中按 ABI 查找 .so 并流式拷贝到目标文件（4096 buffer，flush + fsync
 * + 长度核对，最多尝试 5 次）。找不到时抛 {@link LibraryNotFoundException}，附带 APK 中实际包含的 ABI。
 */
public class NativeLibExtractor implements NativeLoader.LoadCallback {

    /** APK 内 native lib 目录前缀 */
    private static final String LIB_DIR_PREFIX = "lib";

    /* ----------------------- extractLibrary ----------------------------- */

    /**
     * 从 APK 里查找 {@code libName} 并抽取到 {@code libFile}。ZipFile 在返回或抛出前关闭。
     */
    public void extractLibrary(
            final Context context,
            final String[] supportedABIs,
            final String libName,
            final File libFile,
            final LibraryLogger libLogger) {
        // Declared outside the try so the finally block can close the ZipFile of whichever entry
        // was found.
        LibEntry entry = null;

        try {
            entry = findLibraryEntry(context, supportedABIs, libName, libLogger);
            // Nothing found: gather diagnostics and throw; a failure while gathering becomes a
            // one-element array holding the exception text, so the thrown error still carries a
            // reason.
            if (entry == null) {
                String[] availableABIs = null;
                try {
                    availableABIs = findAvailableAbis(context, libName);
                } catch (final Exception e) {
                    availableABIs = new String[]{e.toString()};
                }
                throw new LibraryNotFoundException(libName, supportedABIs, availableABIs);
            }

            // Up to five attempts; a failed file creation, an IOException or a written length that
            // differs from the file length moves on to the next attempt.
            for (int i = 0; i < 5; i++) {
                try {
                    libLogger.info("Found %s! Extracting...", libName);
                    // createNewFile runs only when the file is missing; an existing file is
                    // overwritten by the FileOutputStream below.
                    if (!libFile.exists() && !libFile.createNewFile()) {
                        // 文件创建失败，进入下一次尝试
                        continue;
                    }
                } catch (final IOException e) {
                    continue;
                }

                InputStream lib = null;
                FileOutputStream out = null;
                try {
                    lib = entry.zipFile.getInputStream(entry.zipEntry);
                    // Opening FileOutputStream truncates the file, so bytes from an earlier
                    // attempt do not survive into this one.
                    out = new FileOutputStream(libFile);

                    long totalWritten = 0;
                    int nRead = 0;
                    byte[] buf = new byte[4096];
                    while ((nRead = lib.read(buf)) != -1) {
                        out.write(buf, 0, nRead);
                        totalWritten += nRead;
                    }
                    // Flushing and then syncing the descriptor pushes the bytes to storage before
                    // the length check, so libFile.length reflects what was written.
                    out.flush();
                    out.getFD().sync();

                    // Compares bytes read from the entry with the size on disk; for example, 8192
                    // bytes copied but 4096 on disk triggers another attempt.
                    if (totalWritten != libFile.length()) {
                        // 长度不一致，重试
                        continue;
                    }
                    // 所有人可读、可执行；保持可写以便之后重新抽取
                    libFile.setReadable(true, /* ownerOnly = */ false);
                    libFile.setExecutable(true, /* ownerOnly = */ false);
                    libFile.setWritable(true);

                    // Success returns here; the outer finally still closes the ZipFile.
                    return;
                } catch (final IOException e) {
                    // 读写失败，进入下一次尝试
                } finally {
                    // Both streams are closed on every path out of the attempt, including continue
                    // and return.
                    closeQuietly(lib);
                    closeQuietly(out);
                }
            }

            // Reached after five failed attempts; no exception is thrown, so callers learn of the
            // failure only from this log or from the file itself.
            libLogger.error("FATAL! Couldn't extract the library from the APK!");
        } finally {
            // Closes the APK whether extraction succeeded, failed, or threw
            // LibraryNotFoundException (entry is null in that case).
            if (entry != null && entry.zipFile != null) {
                try {
                    entry.zipFile.close();
                } catch (final IOException ignored) {
                }
            }
        }
    }

    /**
     * 遍历 APK（含 split APK）按 ABI 顺序找 lib 条目。每个 APK 最多尝试打开 5 次；找到即返回，
     * 由调用方关闭 ZipFile；全部失败返回 null。
     */
    private LibEntry findLibraryEntry(final Context ctx,
                                      final String[] supportedABIs,
                                      final String libraryName,
                                      final LibraryLogger libLogger) {
        // APKs come base first, so when several APKs hold the library the base APK's copy is used.
        String[] apks = getApkPaths(ctx);
        for (final String apk : apks) {
            ZipFile zipFile = null;
            // Up to five open attempts per APK; an APK that never opens is skipped.
            for (int i = 0; i < 5; i++) {
                try {
                    zipFile = new ZipFile(new File(apk), ZipFile.OPEN_READ);
                    break;
                } catch (final IOException e) {
                    // 再试一次
                }
            }
            if (zipFile == null) continue;

            for (int i = 0; i < 5; i++) {
                // supportedABIs order sets priority: the first ABI with a matching entry wins.
                for (final String abi : supportedABIs) {
                    // For abi arm64-v8a and name libfoo.so this builds lib/arm64-v8a/libfoo.so.
                    final String entryPath = LIB_DIR_PREFIX + File.separatorChar + abi + File.separatorChar + libraryName;
                    libLogger.info("Looking for %s in APK %s...", entryPath, apk);
                    final ZipEntry zipEntry = zipFile.getEntry(entryPath);
                    if (zipEntry != null) {
                        // The returned ZipFile stays open; the caller owns closing it.
                        return new LibEntry(zipFile, zipEntry);
                    }
                }
            }
            try {
                // APKs without a match are closed before the next one is opened.
                zipFile.close();
            } catch (final IOException ignored) {
            }
        }

        return null;
    }

    /**
     * 返回 base APK 路径，API 21 起若有 split APK 则一并返回。
     */
    private String[] getApkPaths(final Context ctx) {
        final ApplicationInfo applicationInfo = ctx.getApplicationInfo();
        final String[] split;
        // splitSourceDirs exists from API 21; below that, or when it is null or empty, only
        // sourceDir is searched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (split = applicationInfo.splitSourceDirs) != null
                && split.length != 0) {
            // For example, two splits give a three-element array: sourceDir first, then the splits
            // in their given order.
            final String[] result = new String[split.length + 1];
            result[0] = applicationInfo.sourceDir;
            System.arraycopy(split, 0, result, 1, split.length);
            return result;
        } else {
            return new String[] { applicationInfo.sourceDir };
        }
    }

    /**
     * Close errors are swallowed so cleanup cannot replace the outcome of the operation.
     */
    private void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException ignored) {
            }
        }
    }

    private String[] findAvailableAbis(final Context ctx, final String libraryName) {
        final String pattern = LIB_DIR_PREFIX + File.separatorChar
                + "" + File.separatorChar + "]*)" + File.separatorChar + libraryName;
        final Pattern entryPattern = Pattern.compile(pattern);

        // A set merges the same ABI found in several APKs.
        final Set<String> foundAbis = new HashSet<String>();

        String[] apks = getApkPaths(ctx);
        for (final String apk : apks) {
            ZipFile zipFile = null;
            try {
                // Each APK gets a single open attempt here; one that cannot be opened is skipped.
                zipFile = new ZipFile(new File(apk), ZipFile.OPEN_READ);
            } catch (final IOException e) {
                // 打不开的 APK 跳过
                continue;
            }

            for (final Enumeration<? extends ZipEntry> entries = zipFile.entries();
                 entries.hasMoreElements(); ) {
                final ZipEntry entry = entries.nextElement();
                final Matcher matcher = entryPattern.matcher(entry.getName());
                if (matcher.matches()) {
                    foundAbis.add(matcher.group(1));
                }
            }
        }

        // The order of returned ABIs follows the HashSet and is not defined.
        final String[] result = new String[foundAbis.size()];
        return foundAbis.toArray(result);
    }

    /* ----------------------- inner: LibEntry ----------------------------- */

    private static class LibEntry {
        /**
         * Pairs an open ZipFile with the entry found in it, so extraction can read the entry and
         * later close the file.
         */
        public ZipFile zipFile;
        public ZipEntry zipEntry;

        public LibEntry(final ZipFile zipFile, final ZipEntry zipEntry) {
            this.zipFile = zipFile;
            this.zipEntry = zipEntry;
        }
    }
}
