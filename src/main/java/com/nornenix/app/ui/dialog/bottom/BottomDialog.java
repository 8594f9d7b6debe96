/*
 * A Dialog that sits at the bottom of the screen, or in the centre, and shows caller-supplied
 * views inside a title layout and a content layout. The setters only record gravity, animation
 * style and the cancel tag and callback. show() copies them into the window attributes when the
 * dialog is not already visible. Every key, touch and trackball event is reported to the owning
 * Activity as user interaction. The title, content and background setters use titleLayout,
 * contentLayout and tryShowAsDropDown, so these must be assigned first.
 */
package com.nornenix.app.ui.dialog.bottom;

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

/** 底部弹出Dialog
 *
 */
public class BottomDialog extends Dialog {
	/**
	 * Zero means no explicit size, so show() falls back to its default for that dimension.
	 */
	private int height;
	private int width;

	/**
	 * Zero leaves the window's animations unchanged in show().
	 */
	protected int animationStyle;
	protected Context context;
	/**
	 * init sets this to BOTTOM and setCenterGravity switches it to CENTER, which also changes the
	 * default width show() picks.
	 */
	protected int gravity;
	protected LinearLayout titleLayout;
	protected LinearLayout contentLayout;
	protected LinearLayout tryShowAsDropDown;

	/**
	 * Passes the tag stored by setCancelTag to the callback; with no callback set, cancelling does
	 * nothing more.
	 */
	private OnCancelListener cancelListener = new OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if (cancelCallback != null)
				cancelCallback.cancel(cancelTag);
		}
	};

	/**
	 * Passed unchanged to the cancel callback, and null if setCancelTag was never called.
	 */
	protected Object cancelTag;
	protected CancelCallback cancelCallback;

	public static interface CancelCallback {
		public void cancel(Object object);
	}

	/**
	 * Installing the callback also makes cancelListener the dialog's cancel listener, replacing
	 * any listener registered earlier through setOnCancelListener.
	 */
	public void setCancelCallback(CancelCallback cancelCallback) {
		this.cancelCallback = cancelCallback;
		setOnCancelListener(cancelListener);
	}

	public BottomDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}


	/**
	 * Runs from the constructor, so an overriding resultLocation executes before a subclass's own
	 * field initializers.
	 */
	protected void init(Context context) {
		this.context = context;
		gravity = Gravity.BOTTOM;
		
		resultLocation(context);
	}

	protected void resultLocation(Context context) {}

	public void setOuterBackgroundColor(int color) {
		// The colour goes on the container holding the title, not on the title itself.
		View view = (View) titleLayout.getParent();
		view.setBackgroundColor(color);
	}

	public void dimBackground() {
		tryShowAsDropDown.setVisibility(View.GONE);
	}

	public void setNotCancelable() {
		setCancelable(false);
	}

	public void setAnimationStyle() {
		animationStyle = R.style.bottom_dialog_anim;
	}

	public void setCenterGravity() {
		gravity = Gravity.CENTER;
	}

	public void applyArrowOffsets(String text) {
		
	}    

	@Override
	public void setTitle(int resId) {
		// The first child of titleLayout must be a TextView or the cast throws, and the title
		// layout is made visible in case it was hidden.
		titleLayout.setVisibility(View.VISIBLE);
		TextView textView = (TextView) (titleLayout.getChildAt(0));
		textView.setText(resId);
	}

	public void setTitleText(String title) {
		titleLayout.setVisibility(View.VISIBLE);
		TextView textView = (TextView) (titleLayout.getChildAt(0));
		textView.setText(title);
	}

	public void setCancelTag(Object tag) {
		cancelTag = tag;
	}

	/**
	 * Leaves the given view as the only content child.
	 */
	public void setContent(View view) {
		contentLayout.removeAllViews();
		contentLayout.addView(view);
	}

	public void updateLocation(View view) {
		ViewGroup parent = (ViewGroup) contentLayout.getParent();
		// Every child of the parent is removed, including contentLayout itself.
		parent.removeAllViews();
		// The new view becomes the parent's only child, full width and wrapping its height;
		// contentLayout is now detached, so later setContent calls fill a layout that is no longer
		// shown.
		parent.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void show() {
		// Attributes are applied only when not already visible, but super.show() runs either way.
		if (!isShowing()) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			if (width != 0) {
				lp.width = width;    //  底部弹出Dailog的宽度
			} else {
				// With the default BOTTOM gravity this gives a full-width sheet (MATCH_PARENT);
				// with CENTER the window wraps its content.
				lp.width = gravity == Gravity.CENTER ? ViewGroup.LayoutParams.WRAP_CONTENT
						: ViewGroup.LayoutParams.MATCH_PARENT;
			}
			if (height != 0) {
				lp.height = height;   //  底部弹出Dailog的高度
			} else {
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			lp.gravity = gravity;

			getWindow().setAttributes(lp);

			if (animationStyle != 0) {
				getWindow().setWindowAnimations(animationStyle);
			}
		}
		super.show();
	}

	private void notifyUserInteraction() {
		// Only an Activity context is notified; any other context silently skips the report.
		if (context instanceof Activity) {
			((Activity) context).onUserInteraction();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		notifyUserInteraction();
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		notifyUserInteraction();
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		notifyUserInteraction();
		return super.dispatchTrackballEvent(ev);
	}

	// Layout resources are ignored; content is set through views
	@Override
	public void setContentView(int layoutResID) {
	}
	
	/**
	 * Like setContent, but keeps the caller's layout params for the single child.
	 */
	public void setContentView(View view, LinearLayout.LayoutParams params) {
		contentLayout.removeAllViews();
		contentLayout.addView(view, params);
	}
}
