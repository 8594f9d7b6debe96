/*
 * A header bar for the login screens. It inflates its own layout and reads a title and a back
 * image from styled attributes. An empty title falls back to the app name, and a missing image
 * falls back to the default back drawable. Clicks on the back image and back area are forwarded to
 * a single listener set with setOnClick.
 */
package com.nornenix.login;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.Logger;

public class LoginHeader extends LinearLayout implements View.OnClickListener {


    private View.OnClickListener clickListener;

    private TextView titleView;
    private ImageView backView;
    private View backArea;

    private int backImageRes;
    private String title;
    private Context context;

    @Override
    public void onClick(View v) {
        // Clicks made before setOnClick is called, or after it is set to null, are ignored.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void setOnClick(View.OnClickListener listener){
        this.clickListener = listener;
    }

    public void setTitle(String title) {
        // A null or empty title shows the app name, the same fallback the constructor uses.
        titleView.setText(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);
    }

    public LoginHeader(Context context) {
        this(context, null);
    }

    public LoginHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context is kept so setTitle can look up the app name string later.
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.login_header, this, true);
        backView = (ImageView) findViewById(R.id.login_back_img);
        backArea = findViewById(R.id.login_back_view);
        titleView = (TextView) findViewById(R.id.login_title);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.loginHeader);
        if (typedArray != null) {
            // The attribute index 1 holds the title and index 0 holds the back image; -1 marks an
            // image that was not set.
            title = typedArray.getString(1);
            backImageRes = typedArray.getResourceId(0, -1);
            // The TypedArray is recycled once both values are read, and is not used again.
            typedArray.recycle();
        }

        titleView.setText(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);

        if (backImageRes == -1) {
            backView.setImageResource(R.drawable.login_back);
        } else {
            backView.setImageResource(backImageRes);
        }

        backArea.setOnClickListener(this);
        // Both back views report to this view's onClick, which passes the clicked view on, so the
        // listener can tell them apart by id.
        backView.setOnClickListener(this);
    }

    private static final Logger.LogConfig LOG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LEVEL_INFO;
        }

        @Override
        public String tag() {
            return LoginHeader.class.getSimpleName();
        }
    };


}
