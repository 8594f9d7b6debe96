/*
 * Entry point that hands native library loading to LibraryLogger, plus a null-or-empty text test
 * and three callback interfaces that declare no methods; NativeLibExtractor implements
 * LoadCallback.
 */
package app.sdk.monitor;

import android.content.Context;

/**
 * 原生库加载入口及相关回调接口。
 */
public class NativeLoader {

    /**
     * 加载指定原生库。
     */
    public static void loadLibrary(final Context context, final String library) {
        new LibraryLogger().loadLibrary(context, library, null, null);
    }

    /* ----------------------- 静态工具 ----------------------------- */

    /**
     * null 或空串返回 true。
     */
    public static boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /* ----------------------- 回调接口 ----------------------------- */

    public interface LoadCallback {}

    public interface ProgressCallback {}

    public interface ErrorCallback {}
}
