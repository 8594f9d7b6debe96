/*
 * Wires the monitoring module into ServiceRegistry and copies asset trees to disk.
 * registerHandlers maps fixed methodIds to handler instances, picks implementations through
 * FeatureFlags, and publishes the chosen MonitorDispatcher through setInstance so TimingRecorder
 * can reach it. copyAssets walks an asset path recursively: an entry with no listed children is
 * copied as a file, and any other entry becomes a directory whose children are copied in turn.
 */
package app.sdk.monitor;

import com.example.ui.widget.list.ImageRequest;
import com.example.ui.widget.list.ArrowDrawable;
import com.example.ui.widget.list.ItemAdapter;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * SDK 监控模块启动器：注册 service handler，并提供 assets 目录递归拷贝。
 */
public final class MonitorBootstrap {

    /**
     * 注册监控相关的全部 service handler。
     */
    public static void registerHandlers() {
        // Each of these four methodIds gets its own new handler instance, unlike the shared
        // instances registered below.
        ServiceRegistry.register(65537, new ConfigHandler());
        ServiceRegistry.register(65538, new ReportHandler());
        ServiceRegistry.register(65539, new ErrorHandler());
        ServiceRegistry.register(65540, new FlushHandler());

        // 按开关二选一实现，三个 methodId 共用同一实例
        ArrowDrawable handler;
        if (FeatureFlags.isImageRequestEnabled()) {
            handler = new ImageRequest();
        } else {
            handler = new ItemAdapter();
        }
        ServiceRegistry.register(196609, handler);
        ServiceRegistry.register(196610, handler);
        ServiceRegistry.register(196611, handler);

        // 监控 dispatcher：开关开启时用 SDKMonitor 实现，否则用静默实现；两个 methodId 共用同一实例
        MonitorDispatcher dispatcher;
        if (FeatureFlags.isSdkMonitorEnabled()) {
            dispatcher = new SdkMonitorHandler();
        } else {
            dispatcher = new NoOpMonitor();
        }
        // Publishing the instance here is what lets TimingRecorder find it; before
        // registerHandlers runs, getInstance returns null and the finish methods report nothing.
        MonitorDispatcher.setInstance(dispatcher);
        ServiceRegistry.register(131073, dispatcher);
        ServiceRegistry.register(131074, dispatcher);
    }

    /**
     * dstDir names the destination file or directory that corresponds to assetDir.
     */
    static boolean copyAssets(Context context, String assetDir, String dstDir) {
        return copyAssetTree(context, assetDir, dstDir);
    }

    private static boolean copyAssetTree(
            Context context, String srcPath, String dstDir) {
        try {
            String[] files = context.getAssets().list(srcPath);
            // An empty listing is taken to mean srcPath names a single file, which is streamed to
            // dstDir treated as a file path.
            if (files.length <= 0) {
                InputStream src = context.getAssets().open(srcPath);
                FileOutputStream dst = new FileOutputStream(new File(dstDir));
                // Copies in 1024-byte chunks; at end of stream it flushes, closes both streams and
                // reports success.
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = src.read(buffer);
                    if (read != -1) {
                        dst.write(buffer, 0, read);
                    } else {
                        dst.flush();
                        src.close();
                        dst.close();
                        return true;
                    }
                }
            }
            // A non-empty listing means srcPath is a directory, so the destination is created and
            // each child is copied, with a StringDecoder string between parent and child names.
            new File(dstDir).mkdirs();
            for (String file : files) {
                // Child results are ignored, so one failed child neither stops the others nor
                // changes the true returned below.
                copyAssetTree(context, srcPath + ((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{})) + file,
                        dstDir + ((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{})) + file);
            }
            return true;
        } catch (Exception e) {
            String msg = (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{});
            return false;
        }
    }
}
