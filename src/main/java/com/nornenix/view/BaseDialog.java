/*
 * Frames each subclass dialog in a title-less window whose layout holds a container for the
 * subclass view, a night overlay and an optional navigation-bar spacer. During onCreate the
 * subclass supplies its view through getContentView(). The flags set by setNavigationBar and
 * setFullWidth are read at that point, so they must be set before show(). After the first layout
 * pass, a one-shot listener copies the container's height onto the root layout. Unless night mode
 * was turned off in the constructor, that listener also shows or hides the overlay according to
 * ReadSettings.
 */
package com.nornenix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornenix.bookread.ReadSettings;
import com.nornenix.Logger;
import com.nornenix.Logger.LogConfig;
import com.nornenix.NetworkUtil;
import com.nornenix.R;

public abstract class BaseDialog extends Dialog implements DialogInterface.OnCancelListener {
    private static final LogConfig logConfig = new LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEFAULT_LEVEL;
        }

        @Override
        public String tag() {
            return "BaseDialog";
        }
    };

    protected abstract View getContentView();

    private View dialogView = null;
    private View mNightView;
    private boolean mNeedNightMode = true;
    private RelativeLayout mConteiner;
    private Context mContext = null;
    private boolean mNeedNavigationBar;
    private int mNavigationBarHeight;
    private View mNavigationBarView;
    private RelativeLayout mRootLayout;
    private boolean mFullWidth;

    public BaseDialog(Context context) {
        super(context);
        this.mContext = context;

        getWindow().setBackgroundDrawableResource(R.drawable.blank);
    }

    public BaseDialog(Context context, boolean needNightMode) {
        super(context);
        this.mContext = context;
        // Passing false means the layout listener never calls switchDayNightMode, so the overlay
        // keeps whatever visibility the layout gives it.
        mNeedNightMode = needNightMode;
        getWindow().setBackgroundDrawableResource(R.drawable.blank);
    }

    /** A theme of 0 gives R.style.TANCStyle; TextConfirmDialog passes 0 for it. */
    public BaseDialog(Context context, int theme) {
        super(context, theme != 0 ? theme : R.style.TANCStyle);
        this.mContext = context;
        getWindow().setBackgroundDrawableResource(R.drawable.blank);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android only accepts window features before the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base);
        mNavigationBarView = findViewById(R.id.navigation_bar_bg);
        // The spacer is used only when the device has a navigation bar, the bar is currently
        // shown, and the subclass asked for it. Once the first check passes, the cast requires the
        // context to be an Activity.
        if (NetworkUtil.hasNavigationBar(mContext) && NetworkUtil.isNavigationBarShown((Activity) mContext) && mNeedNavigationBar) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Lets the dialog draw under a transparent navigation bar. The black spacer sized to
            // the bar's height then keeps the content from sitting behind the bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
            mNavigationBarHeight = NetworkUtil.getNavigationBarHeight(mContext);
            mNavigationBarView.setVisibility(View.VISIBLE);
        } else {
            // Without a spacer, its height is also set to 0 by the LinearLayout params below, as
            // well as being hidden.
            mNavigationBarHeight = 0;
            mNavigationBarView.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mNavigationBarHeight);
        mNavigationBarView.setLayoutParams(params);
        mNavigationBarView.setBackgroundResource(R.color.black);
        mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        mConteiner = (RelativeLayout) findViewById(R.id.dialog_content_container);
        mNightView = findViewById(R.id.dialog_night);

        View contentView = getContentView();
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(contentLayoutParams);
        // The overlay shares the content's params object, so it has the same full width and wrap
        // height and covers the content area.
        mNightView.setLayoutParams(contentLayoutParams);
        mConteiner.addView(contentView);

        if (mFullWidth) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        final BaseDialog dialog = this;
        ViewTreeObserver observer = mConteiner.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the height copy runs only once. Before
                    // Jelly Bean the older removal method is the only one available.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        dialog.mConteiner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mConteiner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, mConteiner.getHeight());
                    mRootLayout.setLayoutParams(layoutParams);
                    if (mNeedNightMode) {
                        // Runs after layout, so the overlay state matches the current night
                        // setting each time the dialog is created.
                        switchDayNightMode(ReadSettings.getInstance().isNightMode());
                    }
                }
            });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    public static Context getDialogParent(Context context) {
        Activity activity = (Activity) context;
        // Climbs getParent() through embedded child activities and returns the topmost one, or
        // returns the given context when it is not a child. A non-Activity context makes the cast
        // throw.
        return activity.isChild() ? getDialogParent(activity.getParent()) : context;
    }

    /** true stretches the window over the screen width; read at creation, so set it before show(). */
    public void setFullWidth(boolean fullWidth) {
        mFullWidth = fullWidth;
    }

    public void setNavigationBar(boolean needNavigationBar) {
        mNeedNavigationBar = needNavigationBar;
    }

    /**
     * true shows the overlay and false hides it. Before onCreate the overlay view is null, and the
     * resulting exception is caught and printed.
     */
    protected void switchDayNightMode(boolean isDayNight) {
        try {
            if (isDayNight) {
                mNightView.setVisibility(View.VISIBLE);
            } else {
                mNightView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
