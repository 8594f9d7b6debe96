/*
 * Requests runtime permissions and reports the outcome to one stored PermissionCallback:
 * requestPermissions saves the callback and asks the activity, and onRequestPermissionsResult,
 * which the caller must forward from the activity, reads the first result. Below Android M the
 * callback is granted at once.
 */
package app.download.ui;

import app.download.callback2.PermissionRequester;
import app.download.callback2.PermissionCallback;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * "ui层"
 * 权限管理
 */
public class PermissionHelper implements PermissionRequester {
  /**
   * Holds only the latest request's callback; a second request before the result arrives replaces
   * the first.
   */
  private PermissionCallback callback;

  @Override
  public void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, PermissionCallback callback) {
    if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
      this.callback = callback;
      // Request code 1 is fixed, and onRequestPermissionsResult does not check the code it
      // receives.
      activity.requestPermissions(permissions, 1);
    }else if (callback != null){
      callback.onGranted();
    }
  }


  @Override
  public boolean hasPermission(@Nullable Context context, @NonNull String permission) {
    // A null context leaves this false, so the permission counts as not granted.
    boolean f=false;
    if(context != null) {
     int i= ContextCompat.checkSelfPermission(context,permission);
         f= i == PackageManager.PERMISSION_GRANTED;
    }
    return f;
  }

  @Override
  public void onRequestPermissionsResult(@NonNull Activity activity,int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // 只根据第一个权限的结果回调
    if (grantResults.length > 0 && callback != null) {
      // Only index 0 is inspected; for example, results {GRANTED, DENIED} call onGranted and the
      // second denial is ignored.
      if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
        callback.onDenied(permissions[0]);
      } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        callback.onGranted();
      }
    }
  }

}
