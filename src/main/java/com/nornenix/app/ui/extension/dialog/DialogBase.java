/*
 * Extends Dialog with bar, centre and bottom layouts, a cancel callback and window settings
 * applied at show time. The constructor runs init(), which defaults gravity to bottom and then
 * calls the overridable setCenterLayout() hook. Setters such as setGravityCenter() and
 * setAnimationStyle() only store values; show() copies them into the window attributes when the
 * dialog is not already showing. Key, touch and trackball events are reported to the host activity
 * as user interaction.
 */
package com.nornenix.app.ui.extension.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.R;

public class DialogBase extends Dialog
{
    protected Context mContext;

    /**
     * The three layouts are not assigned in this class, so the methods that use them throw
     * NullPointerException until a subclass sets them.
     */
    protected LinearLayout mBarLayout;

    protected LinearLayout mCenterLayout;

    protected LinearLayout mBottomLayout;

    private int mWidth;

    private int mHeight;

    protected int mGravity;

    protected int mAnimationStyle;

    protected CancelCallback cancelCallback;

    protected Object cancelData;

    public interface CancelCallback
    {
        public void onCancel(Object data);
    }

    /**
     * Called from the constructor, so an override of setCenterLayout() runs before the subclass's
     * own field initialisers.
     */
    protected void init(Context context)
    {
        mContext = context;
        mGravity = Gravity.BOTTOM;
        setCenterLayout(mContext);
    }

    protected void setCenterLayout(Context context)
    {
    }

    public DialogBase(Context context, int theme)
    {
        super(context, theme);
        init(context);
    }

    /**
     * Reads cancelData when the cancel happens, so setCancelData() may be called before or after
     * setCancelCallback().
     */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener()
    {

        @Override
        public final void onCancel(DialogInterface dialog)
        {
            if (cancelCallback != null)
            {
                cancelCallback.onCancel(cancelData);
            }
        }
    };

    /**
     * Only an Activity context is notified; any other context makes this do nothing.
     */
    private void onUserInteraction()
    {
        if (mContext instanceof Activity)
        {
            ((Activity) mContext).onUserInteraction();
        }
    }

    public void setBarBackGroundColor(int color)
    {
        ((View) mBarLayout.getParent()).setBackgroundColor(color);
    }

    /**
     * Clears every child of mCenterLayout's parent, mCenterLayout included, so later
     * addViewInCenter() calls act on a detached layout.
     */
    public void addViewInCenterParent(View view)
    {
        ViewGroup parent = (ViewGroup) mCenterLayout.getParent();
        parent.removeAllViews();
        parent.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void addViewInCenter(View view)
    {
        mCenterLayout.removeAllViews();
        mCenterLayout.addView(view);
    }

    public void addViewInCenter(View view, LinearLayout.LayoutParams params)
    {
        mCenterLayout.removeAllViews();
        mCenterLayout.addView(view, params);
    }

    public void setCancelCallback(DialogBase.CancelCallback callback)
    {
        cancelCallback = callback;
        setOnCancelListener(mCancelListener);
    }

    public void setCancelData(Object obj)
    {
        cancelData = obj;
    }

    public void setGravityCenter()
    {
        mGravity = Gravity.CENTER;
    }

    /**
     * The bar's first child must be a TextView or the cast throws ClassCastException; setTitle()
     * relies on the same layout.
     */
    public void showBar(String title)
    {
        mBarLayout.setVisibility(View.VISIBLE);
        TextView barTitle = (TextView) mBarLayout.getChildAt(0);
        barTitle.setText(title);
    }

    public void hideBottom()
    {
        mBottomLayout.setVisibility(View.GONE);
    }

    public void setUnCancelable()
    {
        setCancelable(false);
    }

    /**
     * A layout resource id passed here is ignored.
     */
    @Override
    public void setContentView(int layoutResID)
    {
    }

    @Override
    public void setTitle(int titleId)
    {
        mBarLayout.setVisibility(View.VISIBLE);
        TextView barTitle = (TextView) mBarLayout.getChildAt(0);
        barTitle.setText(titleId);
    }

    public void setConfirmTip(String msg)
    {

    }

    public void setAnimationStyle()
    {
        mAnimationStyle = R.style.Animation_menuAnim;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        onUserInteraction();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        onUserInteraction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev)
    {
        onUserInteraction();
        return super.dispatchTrackballEvent(ev);
    }

    /**
     * A zero stored size falls back to WRAP_CONTENT width for centre gravity and MATCH_PARENT
     * otherwise, and to WRAP_CONTENT height. Attributes are set only when the dialog is not
     * showing, so gravity or animation changes made while it is visible wait until it is shown
     * again.
     */
    @Override
    public void show()
    {
        if (!isShowing())
        {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            if (mWidth != 0)
            {
                layoutParams.width = mWidth;
            }
            else
            {
                layoutParams.width = (mGravity == Gravity.CENTER ? WindowManager.LayoutParams.WRAP_CONTENT
                        : WindowManager.LayoutParams.MATCH_PARENT);
            }

            if (mHeight != 0)
            {
                layoutParams.height = mHeight;
            }
            else
            {
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }

            layoutParams.gravity = mGravity;
            getWindow().setAttributes(layoutParams);

            // Zero means no style was chosen, so the window's current animations are kept.
            if (mAnimationStyle != 0)
            {
                getWindow().setWindowAnimations(mAnimationStyle);
            }

        }
        super.show();
    }
}
