/*
 * A cancelable Dialog whose window background is set to the blank drawable by both constructors.
 * Its onCreate also asks for a window with no title bar.
 */
package com.nornenix.bookcity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import com.nornenix.R;

public class BlankDialog extends Dialog {

    private void initWindow(){
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.blank);
        }
        setCancelable(true);
    }
    public BlankDialog(@NonNull Context context) {
        super(context);
        initWindow();
    }

    public BlankDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initWindow();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title request comes before the base onCreate, because a window feature has to be
        // requested before content is attached to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
