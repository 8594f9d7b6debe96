/*
 * Fluent configuration interface: each with-method takes one collaborator or value and returns a
 * PermissionHandler so calls can be chained, and execute() is the terminal step that acts on
 * whatever has been set.
 */
package app.download;

import app.download.callback2.ArrowDrawable;
import app.download.callback2.NetworkClient;
import app.download.callback2.PermissionRequester;
import app.download.callback2.RootLocation;
import app.download.callback2.UpDownAdapter;
import app.download.callback2.UpDownBase;
import app.download.callback2.BytesTransformer;
import app.download.share.ImageRequest;

import androidx.annotation.NonNull;

/**
 * 链式配置入口（建造者/执行器）
 */
public interface PermissionHandler {
    PermissionHandler withMenuItem(@NonNull PermissionRequester item);
    PermissionHandler withRootLocation(@NonNull RootLocation container);
    PermissionHandler withUpDownBase(@NonNull UpDownBase holder);
    PermissionHandler withOffset(BytesTransformer offset);
    PermissionHandler withKey(String extraKey);
    PermissionHandler withAdapter(@NonNull UpDownAdapter gallery);
    PermissionHandler withTask(com.ss.android.socialbase.downloader.downloader.$LLLLLLL info);
    PermissionHandler withArrow(@NonNull ArrowDrawable arrowDrawable);
    PermissionHandler withItemProvider(@NonNull NetworkClient provider);

    PermissionHandler withRequest(@NonNull ImageRequest request);

    // 终端动作：执行
    void execute();
}
