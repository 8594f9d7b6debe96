package com.nornenix.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * <p/>
 * AppMsg is a replacement for Android's {@link android.widget.Toast} but offers
 * more.<br/>
 * AppMsg allows use to customize the view that will appear. Additionally
 * multiple AppMsg will be queued and subsequently shown.
 * </p>
 */
public class AppMsg
{

    /**
     * Durations are in milliseconds; AppMsgHandler passes them straight to sendMessageDelayed.
     */
    public static final int LENGTH_SHORT = 3000;

    public static final int LENGTH_LONG = 5000;

    /**
     * Also the context used to load the fade animations and to host the view.
     */
    private final Activity activity;

    private View view;

    private int duration = LENGTH_SHORT;

    private ViewGroup.LayoutParams layoutParams;

    private boolean removeOnDismiss;

    /**
     * Create an AppMsg.
     *
     * @param context The {@link android.app.Activity} to show the message in.
     * @param duration How long to display the message either: {@link #LENGTH_SHORT} or
     * {@link #LENGTH_LONG}
     * @param view The view to show.
     */
    public static AppMsg makeText(Activity context, int duration, View view)
    {
        AppMsg appMsg = new AppMsg(context);

        appMsg.view = view;
        appMsg.duration = duration;
        appMsg.removeOnDismiss = true;

        return appMsg;
    }

    /**
     * Cancel all AppMsg
     */
    public static void cancelAll()
    {
        AppMsgHandler.getInstance().clearAll();
    }

    /**
     * Constructor for the AppMsg
     *
     * @param activity The context to use. Usually your
     * {@link android.app.Activity} object.
     */
    public AppMsg(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Show the AppMsg
     */
    public void show()
    {
        AppMsgHandler.getInstance().add(this);
    }

    public int getDuration()
    {
        return duration;
    }

    public View getView()
    {
        return view;
    }

    public void setRemoveOnDismiss(boolean removeOnDismiss)
    {
        this.removeOnDismiss = removeOnDismiss;
    }

    /**
     * Set the layout params used when the view is added to the
     * {@link android.app.Activity}'s content view.
     *
     * @param layoutParams {@link ViewGroup.LayoutParams}
     */
    public AppMsg setLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        this.layoutParams = layoutParams;

        return this;
    }

    /**
     * Set the view that will displayed within the
     * {@link android.app.Activity}'s content view.
     *
     * @param view The view to show.
     */
    public void setView(View view)
    {
        this.view = view;
    }

    /**
     * Has effect only while the message is still in the queue.
     */
    public void hide()
    {
        AppMsgHandler.getInstance().remove(this);
    }

    public Activity getActivity()
    {
        return activity;
    }

    /**
     * Defaults to full width and wrap-content height when nothing was set.
     */
    public ViewGroup.LayoutParams getLayoutParams()
    {
        if (layoutParams == null)
        {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return layoutParams;
    }

    public boolean isRemoveOnDismiss()
    {
        return removeOnDismiss;
    }

    /**
     * A removable message counts as showing while it is attached. A kept one counts as showing
     * while visible, and that branch needs a non-null view.
     */
    public boolean isShowing()
    {
        if (removeOnDismiss)
        {
            return view != null && view.getParent() != null;
        }
        else
        {
            return !(view.getVisibility() != View.VISIBLE);
        }
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    /**
     * Set the gravity to FrameLayout.LayoutParams.
     *
     * @param gravity
     * {@link android.widget.FrameLayout.LayoutParams#gravity}
     */
    public AppMsg setLayoutGravity(int gravity)
    {
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, gravity);

        return this;
    }

    /**
     * Set the text to show from a string resource. Will not work if this
     * {@link com.nornenix.view.AppMsg}
     * was not created with {@link #makeText(android.app.Activity, int, android.view.View)}
     *
     * @see #show
     * @param resId The id of the string resource containing the text.
     */
    public void setText(int resId)
    {
        setText(activity.getText(resId));
    }

    /**
     * Update the text in a AppMsg that was previously created using
     * {@link #makeText(android.app.Activity, int, android.view.View)}.
     *
     * @param s The new text for the AppMsg.
     */
    public void setText(CharSequence s)
    {
        if (view == null)
        {
            throw new RuntimeException("This AppMsg was not created with AppMsg.makeText()");
        }

        TextView tv = (TextView)view.findViewById(android.R.id.message);
        if (tv == null)
        {
            throw new RuntimeException("This AppMsg was not created with AppMsg.makeText()");
        }

        tv.setText(s);
    }
}
