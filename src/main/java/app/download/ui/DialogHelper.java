/*
 * Default UpDownBase that shows plain toasts and builds AlertDialogs from a DialogInfo; the
 * positive, negative and cancel actions are forwarded to the info's listener when one is set.
 */
package app.download.ui;

import app.download.callback2.UpDownBase;
import app.download.model.DownloadTaskInfo;
import app.download.share.DialogInfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 默认的 Toast 与对话框实现
 */
public class DialogHelper implements UpDownBase {

    @Override
    public void showToast(int type,@Nullable Context context, DownloadTaskInfo ts, String message, Drawable icon, int duration) {
        // A toast cannot be made without a context, so the call is dropped; type, task and icon
        // are not used.
        if (context == null) {
            return;
        }
        // 创建并显示 Toast
        Toast.makeText(context, message, duration).show();
    }

    @Override
    public Dialog createDialog(@NonNull DialogInfo info) {
        return buildDialog(info);    // 实现Dialog的创建逻辑
    }


    /** 根据 DialogInfo 构建并显示 Dialog */
    private static Dialog buildDialog(DialogInfo info) {
        // A null info yields a null dialog, so createDialog may return null.
        if (info == null) {
            return null;
        }
        AlertDialog.Builder b = new AlertDialog.Builder(info.context)
                .setTitle(info.title)
                .setMessage(info.message)
                .setPositiveButton(info.positiveText, (d, which) -> {
                    // Each button checks for a missing listener before forwarding the click.
                    if (info.listener != null) info.listener.onPositive(d);
                })
                .setNegativeButton(info.negativeText, (d, which) -> {
                    if (info.listener != null) info.listener.onNegative(d);
                });
        // show() creates and displays the dialog, so the cancel policy, cancel listener and icon
        // below are applied to an already visible dialog.
        AlertDialog dialog = b.show();
        // Only touches outside are governed by cancelable; cancelling with the back button is left
        // at the builder default.
        dialog.setCanceledOnTouchOutside(info.cancelable);
        dialog.setOnCancelListener(d -> {
            if (info.listener != null) info.listener.onCancel(d);
        });
        if (info.icon != null) {
            dialog.setIcon(info.icon);
        }
        return dialog;
    }
}
