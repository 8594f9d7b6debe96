/*
 * Handler that builds a directory path under the app's internal files directory, using a name from
 * StringDecoder, creates the directory when it is missing and returns its absolute path.
 */
package app.sdk.monitor;

import android.content.Context;

import java.io.File;

/**
 * 返回 app files 目录下 SDK 子目录的绝对路径，目录不存在时创建。
 */
final /*package*/ class FilesDirProvider extends ServiceRegistry.BaseHandler {

    @Override
    public Object handle(int methodId, long params0, String params1, Object params2) throws Throwable {
        Context context = AppContext.instance().getContext();
        File dir = new File(context.getFilesDir(), (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}));
        if (!dir.exists()) {
            // Creates missing parent directories too; an existing directory is left untouched.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
