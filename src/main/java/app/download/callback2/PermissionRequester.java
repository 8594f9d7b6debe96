package app.download.callback2;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public interface PermissionRequester {

    /**
     * Every argument is non-null, including both result arrays.
     */
    void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    /**
     * The listener is a PermissionCallback, so its start methods are the only callbacks available.
     */
    void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions,
                            PermissionCallback listener);

    boolean hasPermission(@NonNull Context context, @NonNull String permission);

}
