/*
 * Offers two checkboxes, cover and content, in a bottom dialog with a title, a tip, and confirm
 * and cancel buttons. A constructor stores the title, and optionally the tip, then calls show().
 * Its onCreate positions the window, finds the views and applies the texts. Callers then attach
 * one click listener for both buttons and a change listener for each checkbox. These setters act
 * only on views that already exist, so they belong after construction.
 */
package com.nornenix.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nornenix.R;

public class ClearCacheDialog extends BaseDialog {

    private Context mContext = null;
    private String title;
    private TextView confirmTxt = null;
    private TextView cancelTxt = null;
    private View.OnClickListener onClickListener = null;
    protected boolean checkedFlag = false;
    private String tip;
    private CheckBox checkCover;
    private CheckBox checkContent;

    public ClearCacheDialog(Context context, int titleId) {
        super(context);
        mContext = context;

        // Only positive ids are looked up. This constructor leaves the tip null, so the layout's
        // own tip text remains.
        if (titleId > 0) {

            title = context.getResources().getString(titleId);
        }
        setCanceledOnTouchOutside(true);
        try {
            // A finishing or non-Activity context skips show(), so onCreate never runs and every
            // view field stays null.
            if (context != null && !((Activity) context).isFinishing()) {
                show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public ClearCacheDialog(Context context, String title, String tip) {
        super(context);
        mContext = context;
        this.title = title;
        this.tip = tip;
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
        // Both buttons share the listener, which must tell them apart by view id.
        if (this.onClickListener != null && confirmTxt != null && cancelTxt != null) {
            confirmTxt.setOnClickListener(this.onClickListener);
            cancelTxt.setOnClickListener(this.onClickListener);
        }
    }

    public final void setContentCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Ignored before onCreate. This class does not keep the checkbox state itself, so a change
        // listener is the only way to follow it.
        if (checkContent != null) {
            checkContent.setOnCheckedChangeListener(listener);
        }
    }

    public final void setCoverCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (checkCover != null) {
            checkCover.setOnCheckedChangeListener(listener);
        }
    }

    @Override
    protected View getContentView() {
        return View.inflate(mContext, R.layout.history_clear_cache, null);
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
            // allows. Any exception in this block leaves the default placement.
            lp.y = windowManager.getDefaultDisplay().getHeight(); // 新位置Y坐标
            lp.width = d.getWidth();// 宽度
            getWindow().setAttributes(lp);

        } catch (Exception e) {

        }
        confirmTxt = (TextView) findViewById(R.id.bottom_alert_dialog_confirm);
        cancelTxt = (TextView) findViewById(R.id.bottom_alert_dialog_cancel);
        checkCover = (CheckBox) findViewById(R.id.dialog_check_cover);
        checkContent = (CheckBox) findViewById(R.id.dialog_check_content);
        TextView titleTxt = (TextView) findViewById(R.id.bottom_alert_dialog_title);
        TextView tipTxt = (TextView) findViewById(R.id.tip);

        // Null or empty strings leave the layout's default text in place.
        if (title != null && title.length() > 0) {
            titleTxt.setText(title);
        }
        if (tip != null && tip.length() > 0) {
            tipTxt.setText(tip);
        }
    }
}
