/*
 * Asks for confirmation in a bottom dialog with a title, a tip, confirm and cancel buttons, and a
 * checkbox whose state is kept in deleteSource. The constructors store the title and tip, then
 * call show(). Its onCreate finds the views, applies the texts and picks the mode: when the title
 * equals the R.string.delete text, the row holding the checkbox replaces the tip. One listener
 * serves both buttons, and the caller reads the checkbox through isDeleteSource or its aliases.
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

public class BottomAlertDialog extends BaseDialog {

    private Context mContext = null;
    private TextView confirmView = null;
    private TextView cancelView = null;
    private TextView titleView = null;
    private TextView tipView = null;
    private CheckBox deleteSourceCheckBox = null;

    /**
     * This is the default title, used when the int constructor gets no title resource.
     */
    private String titleText = "提示";
    private String tip;
    private View.OnClickListener onClickListener = null;
    protected boolean deleteSource = false;

    public boolean isDeleteSource() {
        return deleteSource;
    }

    public BottomAlertDialog(Context context, int tip, int title) {
        super(context);
        setNavigationBar(true);
        mContext = context;

        // Ids of 0 or below are treated as absent: the tip stays null and the title keeps its
        // default.
        if (tip > 0) {

            this.tip = context.getResources().getString(tip);
        }
        if (title > 0) {

            this.titleText = context.getResources().getString(title);
        }
        setCanceledOnTouchOutside(true);
        try {
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * This constructor sets no navigation bar space. A null title skips setting the title view, so
     * the layout's own title shows and delete mode cannot match.
     */
    public BottomAlertDialog(Context context, String tip, String title) {
        super(context);
        mContext = context;
        this.tip = tip;
        this.titleText = title;
        setCanceledOnTouchOutside(true);
        try {
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setTip(String tip) {
        // Needs onCreate to have run, since tipView is found there. A null or empty tip leaves the
        // current text unchanged.
        if (tip != null && tip.length() > 0) {
            tipView.setText(tip);
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        // Wires the buttons only once onCreate has found them, so call it after construction has
        // shown the dialog. The one listener must tell confirm from cancel by view id.
        if (this.onClickListener != null && confirmView != null && cancelView != null) {
            confirmView.setOnClickListener(this.onClickListener);
            cancelView.setOnClickListener(this.onClickListener);
        }
    }

    // The names the shelf and comment callers use for the listener and the checkbox state.
    public void setOnActionListener(View.OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
    }

    public void setOnButtonClickListener(View.OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
    }

    public boolean isCheckboxChecked() {
        return isDeleteSource();
    }

    public boolean isChecked() {
        return isDeleteSource();
    }

    public void setConfirmText(String text) {
        // Like setTip, this relies on the views found in onCreate.
        confirmView.setText(text);
    }

    @Override
    protected View getContentView() {
        return View.inflate(mContext, R.layout.bottomalertdialog, null);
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
            lp.y = windowManager.getDefaultDisplay().getHeight(); // 新位置Y坐标
            lp.width = d.getWidth();// 宽度
            getWindow().setAttributes(lp);

        } catch (Exception e) {

        }
        titleView = (TextView) findViewById(R.id.bottom_alert_dialog_title);
        tipView = (TextView) findViewById(R.id.bottom_alert_dialog_tip);
        confirmView = (TextView) findViewById(R.id.bottom_alert_dialog_confirm);
        cancelView = (TextView) findViewById(R.id.bottom_alert_dialog_cancel);
        deleteSourceCheckBox = (CheckBox)findViewById(R.id.delete_source_checkbox);

        final BottomAlertDialog dialog = this;
        // The flag follows every toggle, so it holds the checkbox state at the moment of a click.
        // It stays false if the box is never touched.
        deleteSourceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dialog.deleteSource = isChecked;
            }
        });
        if (tip != null && tip.length() > 0) {
            tipView.setText(tip);
        }
        if (titleText != null && titleText.length() > 0) {
            titleView.setText(titleText);
        }
        // Delete mode is chosen by comparing the title text. For example, new
        // BottomAlertDialog(ctx, tipId, R.string.delete) shows the checkbox row and hides the tip,
        // while any other title shows the tip.
        if(mContext.getResources().getString(R.string.delete).equals(titleText)){
            findViewById(R.id.delete_source_file).setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.delete_source_file).setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
        }
    }
}
