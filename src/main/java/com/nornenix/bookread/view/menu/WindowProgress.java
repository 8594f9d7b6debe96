/*
 * Shows a progress message in a bottom window that a touch outside cannot cancel, with a blank
 * view sized to one third of the screen height. The text must be given through a setProgressStr
 * overload before setWindowId, because it is copied into the TextView only there.
 */
package com.nornenix.bookread.view.menu;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.ui.dialog.bottom.WindowBase;
import com.nornenix.bookread.ReadSettings2;

public class WindowProgress extends WindowBase {

    /**
     * Null until a setProgressStr overload is called.
     */
    private String progressText;

    public WindowProgress(Context context) {
        super(context);
    }

    public WindowProgress(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public WindowProgress(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void setWindowId(int windowId) {
        super.setWindowId(windowId);
        disableAnimation();
        setCanceledOnTouchOutside(false);
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.window_progress_layout, null);
        // Height comes from the reader settings' screen height: for 1920 pixels the blank view
        // gets 640, with any remainder dropped.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ReadSettings2.getInstance().getScreenHeight()/3);
        TextView textView = (TextView)layout.findViewById(R.id.window_progress_tv);
        textView.setText(progressText);
        layout.findViewById(R.id.window_progress_blank_view).setLayoutParams(lp);
        setBottomView(layout);
    }

    /**
     * Resolves the string through the application context, so it works without the window's own
     * context.
     */
    public void setProgressStr(int resId){
        Resources res = AppGlobals.getContext().getResources();
        progressText = res.getText(resId).toString();
    }
    public void setProgressStr(String progressStr){
        progressText = progressStr;
    }
}
