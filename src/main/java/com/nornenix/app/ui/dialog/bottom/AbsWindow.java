/*
 * Full-screen overlay layout that inflates a shared frame with a title bar and a bottom bar, and
 * leaves to subclasses the content, the show and dismiss animations, Back handling and the
 * inside-hit test. show and dismiss start the subclass animation when animation is on. That
 * animation's end reports to the WindowStateChangeListener only if it was started through
 * startAnimationWithListener. When animation is off they report to the listener at once. While the
 * window is marked visible, every touch is consumed and fed to a gesture detector, which dismisses
 * the window on a press outside the content.
 */
package com.nornenix.app.ui.dialog.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornenix.R;
import com.nornenix.Logger;

public abstract class AbsWindow extends RelativeLayout {
    private static final Logger.LogConfig LOG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }

        @Override
        public String tag() {
            return AbsWindow.class.getSimpleName();
        }
    };
    protected Context context;
    public LayoutInflater layoutInflater;
    protected LinearLayout titleBar;
    protected LinearLayout bottomBar;
    /**
     * Shared by every animation started through startAnimationWithListener; its isShowing flag
     * decides whether an animation end is reported as a show or as a dismissal.
     */
    protected WindowAnimationListener animationListener;
    protected OnWindowStateChangedListener mOnWindowStateChangedListener;
    /**
     * Set by setIWindowStateChange; while it is null, show and dismiss without animation report
     * nothing, and neither does any animation end.
     */
    private WindowStateChangeListener stateChangeListener;
    /**
     * Gates touch handling only: markShown and markHidden flip it without changing the view's own
     * visibility.
     */
    private boolean visible;
    private boolean animationEnabled;
    private boolean canceledOnTouchOutside;
    private WindowGestureDetector gestureDetector;


    public AbsWindow(Context context) {
        super(context);
        // Every constructor calls initView, so a subclass override of it runs before that
        // subclass's own field initializers.
        initView(context);
    }

    public AbsWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AbsWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * 往窗口背景层添加一个View
     */
    public void addViews(View appendView) {
        addView(appendView);
    }

    public void setWindowId(int windowId) {
        setId(windowId);
    }

    public abstract void onBackPressed();

    public void markHidden() {
        visible = false;
    }

    /**
     * Gets the press position from MotionEvent.getX/getY, that is in this view's coordinates; a
     * false result counts the press as outside.
     */
    protected abstract boolean isTouchInside(float xValue, float yValue);

    /**
     * Starts the animation with no listener attached, so its end is not reported;
     * startAnimationWithListener is the variant whose end reaches the state listener.
     */
    protected void startAnimation(View view, Animation animation) {
        view.startAnimation(animation);
    }

    public abstract void startDismissAnimation();

    public abstract void startShowAnimation();

    public void markShown() {
        visible = true;
    }

    public void appendViewWithParams(View view, LinearLayout.LayoutParams params) {
        addView(view, params);
    }

    public void dismiss() {
        // With animation on, the change is reported only if startDismissAnimation runs its
        // animation through startAnimationWithListener; with animation off and no listener set,
        // dismiss does nothing.
        if (animationEnabled) {
            startDismissAnimation();
        } else {
            if (stateChangeListener != null) {
                stateChangeListener.onWindowDismiss(getId(), this);
            }
        }
    }

    protected void initView(Context context) {
        Logger.info(LOG, "-------------init-------------");
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated frame to this view makes the title and bottom bars its children,
        // which the findViewById calls below rely on.
        this.layoutInflater.inflate(R.layout.window_base, this, true);
        this.titleBar = (LinearLayout) findViewById(R.id.window_title_bar);
        this.bottomBar = (LinearLayout) findViewById(R.id.window_bottom_bar);

        // Defaults: touches are handled, show and dismiss are animated, and a press outside the
        // content dismisses.
        this.visible = true;
        this.animationEnabled = true;
        this.canceledOnTouchOutside = true;
        this.animationListener = new WindowAnimationListener();
        this.gestureDetector = new WindowGestureDetector(getContext(), new WindowGestureListener());
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Logger.info(LOG, "init------->onTouch------->" + event.getAction());
                // Returning true consumes every event of the gesture; after markHidden the
                // listener returns false and the view handles the event normally.
                if (AbsWindow.this.visible) {
                    AbsWindow.this.gestureDetector.onTouchEvent(event);
                    return true;
                }
                return false;
            }
        });
    }


    public boolean isAnimationEnabled() {
        return this.animationEnabled;
    }

    public void enableAnimation() {
        this.animationEnabled = true;
    }

    public void disableAnimation() {
        this.animationEnabled = false;
    }

    /**
     * Mirrors dismiss: the shown state reaches the listener either from the animation end or at
     * once when animation is off.
     */
    public void show() {
        if (animationEnabled) {
            startShowAnimation();
        } else {
            if (stateChangeListener != null) {
                stateChangeListener.onWindowShow(getId(), this);
            }
        }
    }

    protected void startAnimationWithListener(View view, Animation animation) {
        animation.setAnimationListener(animationListener);
        view.startAnimation(animation);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public WindowStateChangeListener getIWindowStateChange() {
        return stateChangeListener;
    }

    public OnWindowStateChangedListener getOnWindowStateChangedListener() {
        return mOnWindowStateChangedListener;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always dismisses this window.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }







    public boolean performClick() {
        return super.performClick();
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    /**
     * 设置窗口状态改变时的监听器
     */
    public void setIWindowStateChange(WindowStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    public void setOnWindowStateChangedListener(OnWindowStateChangedListener listener) {
        this.mOnWindowStateChangedListener = listener;
    }

    public void setWindowBackgroundResource(int id) {
        setBackgroundResource(id);
    }

    class WindowAnimationListener implements Animation.AnimationListener {
        final AbsWindow window = AbsWindow.this;

        public boolean isShowing = true;

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            Logger.info(LOG, "---------------onAnimationEnd-----------------");
            if (null == window.stateChangeListener) {
                return;
            }
            // isShowing is never changed in this class, so unless other code sets it, every
            // animation end is reported as a show.
            if (this.isShowing) {
                window.stateChangeListener.onWindowShow(AbsWindow.this.getId(), AbsWindow.this);
            } else {
                window.stateChangeListener.onWindowDismiss(AbsWindow.this.getId(), AbsWindow.this);
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    private class WindowGestureDetector extends GestureDetector {

        public WindowGestureDetector(Context context, OnGestureListener onGestureListener) {
            // Passing a null Handler makes GestureDetector use the Looper of the thread that
            // builds it, here the thread running initView.
            super(context, onGestureListener, null);
        }

        public boolean onTouchEvent(MotionEvent ev) {

            return super.onTouchEvent(ev);
        }
    }

    private class WindowGestureListener extends GestureDetector.SimpleOnGestureListener {

        final AbsWindow window = AbsWindow.this;
        @Override
        public boolean onDown(MotionEvent e) {
            if (e != null) {
                Logger.info(LOG, "MGestureListener-------->onDown------>" + window.isTouchInside(e.getX(), e.getY()));
                // Example: a press where isTouchInside gives false dismisses the window unless
                // setCanceledOnTouchOutside(false) was called; a null event dismisses
                // unconditionally.
                if (!window.isTouchInside(e.getX(), e.getY())
                        && window.canceledOnTouchOutside) {
                    dismiss();
                }
            } else {
                dismiss();
            }
            return true;
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }
}
