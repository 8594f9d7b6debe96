/*
 * Presents two tappable text options in a full-width dialog that slides in from the bottom, built
 * on BaseDialog's frame. Each constructor stores the context and then calls show(), which runs
 * onCreate. In onCreate, BaseDialog first inflates getContentView() into its container, and this
 * class then positions the window and looks up the two options. setOnClickListener can only wire
 * the options once they exist, so callers attach it after construction. One listener serves both
 * options and must tell them apart by view id.
 */
package com.nornenix.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nornenix.R;

public class AddBookDialog extends BaseDialog {

    private Context mContext = null;
    private TextView addFromLocalTxt = null;
    private TextView addFromWifiTxt = null;
    private View.OnClickListener onClickListener = null;

    public AddBookDialog(Context context) {
        super(context);
        mContext = context;
        // Must precede show(), because BaseDialog.onCreate reads this flag to decide whether to
        // reserve space for the system navigation bar.
        setNavigationBar(true);
        setCanceledOnTouchOutside(true);
        try {
            // If the context is not an Activity, the cast throws and the catch swallows it. The
            // dialog is then never shown, so onCreate never runs and both option views stay null.
            if (context != null && !((Activity) context).isFinishing()) {
                show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public AddBookDialog(Context context, int theme) {
        // Unlike the first constructor, this one requests no navigation bar space, so BaseDialog
        // gives its spacer a height of 0.
        super(context);
        mContext = context;
        setCanceledOnTouchOutside(true);
        try {
            if (context != null && !((Activity) context).isFinishing()) {
                show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        // The listener is attached only when both views were found, which needs onCreate to have
        // run through show() in the constructor.
        if (this.onClickListener != null && addFromLocalTxt != null && addFromWifiTxt != null) {
            addFromLocalTxt.setOnClickListener(this.onClickListener);
            addFromWifiTxt.setOnClickListener(this.onClickListener);
        }
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
    }

    @Override
    protected View getContentView() {
        return View.inflate(mContext, R.layout.dialog_add_book, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Window dialogWindow = getWindow();
            WindowManager windowManager = ((Activity) mContext).getWindowManager();
            dialogWindow.setWindowAnimations(R.style.bottom_dialog_anim);
            Display d = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.x = 0; // 新位置X坐标
            // A y offset equal to the display height pushes the window down as far as the screen
            // allows. Any failure in this block, such as a non-Activity context, is ignored and
            // the default placement stays.
            lp.y = windowManager.getDefaultDisplay().getHeight(); // 新位置Y坐标
            lp.width = d.getWidth();// 宽度
            getWindow().setAttributes(lp);

        } catch (Exception e) {

        }

        addFromLocalTxt = (TextView) findViewById(R.id.add_book_from_local_txt);
        addFromWifiTxt = (TextView) findViewById(R.id.add_book_from_wifi_txt);
    }
}
