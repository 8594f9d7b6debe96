/*
 * Shows a progress dialog with one message line that touches outside cannot close; callers use
 * show(text) instead of constructing and showing it. The text is kept in message so onCreate can
 * apply it when the view is inflated later. After that, show and setMessage update the view
 * directly. Repeated show calls only change the text while the dialog is up, and both show and
 * cancel do nothing once the owning Activity is finishing.
 */
package com.nornenix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.nornenix.app.AppGlobals;
import com.nornenix.Logger;
import com.nornenix.Logger.LogConfig;
import com.nornenix.R;

public class LoadingDialog extends Dialog {
    private static final LogConfig logConfig = new LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEFAULT_LEVEL;
        }

        @Override
        public String tag() {
            return "ProgressDialog";
        }
    };
    private String message;
    private TextView messageView = null;
    private Context mContext;

    public LoadingDialog(Context context) {
        // Unlike the BaseDialog subclasses, this constructor shows nothing; the caller decides
        // when through show(text).
        super(context, R.style.TANCStyle);
        mContext = context;
        getWindow().setBackgroundDrawableResource(R.drawable.blank);
    }

    /**
     * Resolves the string through the application context from AppGlobals, not the dialog's own
     * context.
     */
    public void show(int messageId) {
        show(AppGlobals.getContext().getString(messageId));
    }

    public void showMessage(String text) {
        show(text);
    }

    public void setMessage(String message) {
        // Before onCreate messageView is null and the text is dropped, because unlike show(text)
        // this method does not store it. Empty text is ignored.
        if (messageView != null && message != null && message.length() > 0) {
            messageView.setText(message);
        }
    }

    public void setMessage(int messageId) {
        setMessage(AppGlobals.getContext().getString(messageId));
    }

    // Shows the progress of a long load, in percent, as the message.
    public void setProgress(int progress) {
        // For example, 42 becomes "42%". It goes through setMessage, so nothing appears until the
        // view exists.
        setMessage(progress + "%");
    }

    public void show(String text) {
        Logger.debug(logConfig, "show-----isShowing,str: " + isShowing() + ", " + text);
        try {
            if (mContext == null || ((Activity) mContext).isFinishing()) {
                return;
            }
            // Stored before the view check, so a first call made before onCreate still gets its
            // text shown once the layout is set.
            message = text;
            if (messageView != null && text != null && text.length() > 0) {
                messageView.setText(text);
            }
            Logger.debug(logConfig, "show--------ready to show");
            // A second call while the dialog is visible only replaces the text.
            if (!isShowing()) {
                show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void showQuietly(String text) {
        Logger.debug(logConfig, "show-----isShowing,str: " + isShowing() + ", " + text);
        // Follows the same steps as show(text) without its second log line. Here the Activity cast
        // sits outside the try, so a non-Activity context throws to the caller.
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            try {
                message = text;
                if (messageView != null && !TextUtils.isEmpty(text)) {
                    messageView.setText(text);
                }
                if (!isShowing()) {
                    super.show();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cancel() {
        try {
            // While the Activity is finishing the cancel is skipped, and it is also skipped when
            // the dialog is not showing.
            if (mContext == null || ((Activity) mContext).isFinishing()) {
                return;
            }
            if (isShowing()) {
                super.cancel();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but still before setContentView, which is where Android
        // accepts window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress_layout);
        // Touches outside do not close it, while the back key still cancels it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        try {
            messageView = (TextView) findViewById(R.id.dialog_progress_layout_tv_message);
            if (messageView != null && message != null && message.length() > 0) {
                messageView.setText(message);
            }
        } catch (Exception e) {
            Logger.error(logConfig, "Layout is not found");
        }
    }
}
