/*
 * Builds a custom toast from R.layout.read_toast_layout with an optional icon and a message, and
 * shows it through a platform Toast. The factory methods create an instance, set its icon, text
 * and duration, and return it; show displays it only when the message is not empty. On API level
 * 25 only, a static block fetches Toast's private mTN field and that object's mHandler field by
 * reflection. Before each show, hookHandler replaces that handler with a SafeHandler, which
 * forwards messages to the original handler but catches exceptions thrown while they are
 * dispatched.
 */
package com.nornenix.bookread;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;

import java.lang.reflect.Field;

public class ReaderToast {
    /**
     * handleMessage forwards to target, while dispatchMessage wraps the normal dispatch in a
     * catch, so an Exception thrown by target is printed instead of propagating to the Looper;
     * Errors are not caught.
     */
    public static class SafeHandler extends Handler {
        private Handler target;

        public SafeHandler(Handler real){
            this.target = real;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
               e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }

    }
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private Toast toast;
    private int duration = 0;

    private static Field toastTnField;
    private static Field tnHandlerField;

    /**
     * A null context falls back to AppGlobals.getContext(). The platform toast and its view are
     * built right away with yOffset 0.
     */
    public ReaderToast(Context context) {
        if (context == null) {
            context = AppGlobals.getContext();
        }
        this.context = context;
        this.resources = context.getResources();

        inflater = LayoutInflater.from(context);

        setupView(0);
    }

    /**
     * 取消吐司
     */
    public void cancel() {
        toast.cancel();
    }

    private Drawable icon = null;

    /**
     * 创建吐司视图。可指定在屏幕中的y轴偏移。
     *
     * @param yOffset
     */
    private void setupView(int yOffset) {

        // The platform Toast is created with the application context rather than the context that
        // was passed in.
        toast = new Toast(context.getApplicationContext());

        toastView = inflater.inflate(R.layout.read_toast_layout, null, false);

        // The icon view is either given the drawable or hidden. If this lookup throws, the
        // exception is printed and messageView is still bound below.
        try {
            if (icon != null) {
                iconView = (ImageView) toastView.findViewById(R.id.toast_icon);
                iconView.setImageDrawable(icon);
            }else {
                iconView = (ImageView) toastView.findViewById(R.id.toast_icon);
                iconView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        messageView = (TextView) toastView.findViewById(R.id.toast_msg);

        // With yOffset 0 only horizontal centering is set; any other value pins the toast to the
        // top, shifted down by that many pixels.
        if(yOffset==0){
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        }

        toast.setView(toastView);
    }

    private CharSequence message = null;

    /**
     * 显示吐司
     */
    public void show() {

            try{
                if(!TextUtils.isEmpty(message)) {
                    // Each show wraps whatever handler mTN currently holds, so showing the same
                    // toast again wraps the previous SafeHandler once more.
                    hookHandler(toast);
                    toast.show();
                }
            }catch(Throwable e){
                e.printStackTrace();
            }

    }

    public static boolean isSdkVersion25() {
        // This is an exact match, so only API level 25 (N_MR1) qualifies.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }


    static {
        // If either field is missing, the message is logged and the field stays null; hookHandler
        // checks both fields before using them.
        try {
            if (isSdkVersion25()) {
                toastTnField = Toast.class.getDeclaredField("mTN");
                toastTnField.setAccessible(true);

                Class tnClass = toastTnField.getType();

                tnHandlerField = tnClass.getDeclaredField("mHandler");
                tnHandlerField.setAccessible(true);
            }
        } catch (Exception e) {
            Log.d("ReaderToast", e.getMessage());
        }
    }

    private void hookHandler(Toast toast) {
        try {
            if (isSdkVersion25() && toastTnField != null && tnHandlerField != null) {
                Object tn = toastTnField.get(toast);
                Handler handler = new SafeHandler((Handler) tnHandlerField.get(tn));
                tnHandlerField.set(tn, handler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建带有图标的Toast
     * 
     * @param context
     * @param icon
     * @param message
     * @param duration
     *            参见Toast.LENGTH_LONG
     * @return
     */
    public static ReaderToast makeTextWithIcon(Context context, int icon, CharSequence message,
            int duration) {
        // mapIconResource returns -1, so setIcon receives -1 and stores a null drawable.
        ReaderToast toast = new ReaderToast(context);
        toast.setIcon(mapIconResource(icon));
        toast.setText(message);
        toast.setDuration(duration);

        return toast;
    }

    /**
     * 创建文本Toast
     * 
     * @param context
     * @param resId
     * @param duration
     *            参见Toast.LENGTH_LONG
     * @return
     */
    public static ReaderToast makeText(Context context, int resId, int duration) {
        return makeTextWithIcon(context, -1, resId, duration);
    }

    /**
     * 创建带有图标的Toast
     * 
     * @param context
     * @param icon
     * @param resId
     * @param duration
     *            参见Toast.LENGTH_LONG
     * @return
     */
    public static ReaderToast makeTextWithIcon(Context context, int icon, int resId, int duration) {
        ReaderToast toast = new ReaderToast(context);
        toast.setIcon(mapIconResource(icon));
        toast.setText(resId);
        toast.setDuration(duration);
        return toast;
    }

    /**
     * 创建文本Toast
     * 
     * @param context
     * @param message
     * @param duration
     *            参见Toast.LENGTH_LONG
     * @return
     */
    public static ReaderToast makeText(Context context, CharSequence message, int duration) {
        return makeTextWithIcon(context, -1, message, duration);
    }

    public void setDuration(int duration) {
        this.duration = duration;
        // The value goes straight to the platform Toast, so it takes Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
    }

    public void setText(int resId) {
        // The string is resolved through the resources of the context given to the constructor.
        setText(resources.getString(resId));
    }

    public void setText(CharSequence message) {
        this.message = message;

        // A null message is still stored but leaves the text view unchanged, and show then skips
        // because the message is empty.
        if(message!=null){
            messageView.setText(message);
        }
    }

    /**
     * 映射图标Id，目前始终返回-1（无图标）。
     * 
     * @param icon
     * @return
     */
    public static int mapIconResource(int icon) {
         return -1;
    }

    public void setIcon(int resId) {
        // -1 means no icon and clears any stored drawable.
        if (-1 == resId) {
            setIcon(null);
        } else {

            setIcon(resources.getDrawable(resId));
        }
    }
    ImageView iconView;
    public void setIcon(Drawable d) {
        // Only stores the drawable; setupView is the only place that reads it.
        this.icon = d;
    }
    TextView messageView;
    View toastView;
}
