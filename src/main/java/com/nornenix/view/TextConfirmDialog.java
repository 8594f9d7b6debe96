/*
 * A confirmation dialog with a title, scrollable message text, and confirm and cancel buttons
 * whose labels and click listeners callers set. The constructor shows the dialog at once for a
 * live Activity, which runs onCreate and binds the views; every setter checks its view for null,
 * so calls made while the dialog is unshown have no effect. The setTitle, setMessage and button
 * alias methods delegate to the same view setters.
 */
package com.nornenix.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nornenix.R;

public class TextConfirmDialog extends BaseDialog {
	private Context context;
	private TextView titleView;
	private TextView contentText;
	private Button confirmButton;
	private Button cancelButton;
	
	/**
	 * 构造
	 * @param context
	 */
	public TextConfirmDialog(Context context) {
		super(context, 0);
		this.context = context;
		this.setCanceledOnTouchOutside(false);
		// Showing here is what binds the views; a context that is not an Activity fails the cast,
		// the Throwable is caught and the views stay null.
		try {
			if (context != null
					&& !((Activity) context).isFinishing()) {
				this.show();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected View getContentView() {
		return View.inflate(context, R.layout.dialog_textview_layout, null);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleView = (TextView) findViewById(R.id.dialog_textview_layout_tv_title);
		contentText = (TextView) findViewById(R.id.dialog_textview_layout_tv_content);
		// Lets long content scroll inside the TextView instead of being cut off.
		contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
		confirmButton = (Button) findViewById(R.id.dialog_textview_layout_btn_confirm);
		cancelButton = (Button) findViewById(R.id.dialog_textview_layout_btn_cancel);
	}

	
	/**
	 * 获得内容TextView
	 * @return
	 */
	public final TextView getContentTextView() {
		return contentText;
	}
	
	/**
	 * 设置内容
	 * @param text
	 */
	public final void setContentText(int text) {
		// text is a string resource id; the String overload below sets literal text.
		if (contentText != null) {
			contentText.setText(text);
		}
	}
	
	/**
	 * 设置标题文本
	 * @param title
	 */
	public final void setTitleText(int title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}
	
	/**
	 * 设置取消按钮文本和监听器
	 * @param cancelText
	 * @param listener
	 */
	public final void setCancelButton(int cancelText, android.view.View.OnClickListener listener) {
		if (cancelButton != null) {
			cancelButton.setText(cancelText);
			cancelButton.setOnClickListener(listener);
		}
	}
	
	/**
	 * 设置确定按钮文本和监听器
	 * @param okText
	 * @param listener
	 */
	public final void setConfirmButton(int okText, android.view.View.OnClickListener listener) {
		if (confirmButton != null) {
			confirmButton.setText(okText);
			confirmButton.setOnClickListener(listener);
		}
	}

	public final void setContentText(String content) {
		if (contentText != null) {
			contentText.setText(content);
		}
	}

	public final void setTitleText(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	// The names the confirmation callers use for the title, text and buttons.
	@Override
	public void setTitle(int title) {
		// title is a resource id, routed through setTitleText.
		setTitleText(title);
	}

	/**
	 * Overrides the dialog's own title so the text lands in the custom title view rather than the
	 * window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public final void setMessage(int message) {
		setContentText(message);
	}

	public final void setMessage(String message) {
		setContentText(message);
	}

	public final void setMessageText(int message) {
		setContentText(message);
	}

	/**
	 * Same as setConfirmButton; the label is a resource id.
	 */
	public final void setPositiveButton(int okText, android.view.View.OnClickListener listener) {
		setConfirmButton(okText, listener);
	}

	public final void setNegativeButton(int cancelText, android.view.View.OnClickListener listener) {
		setCancelButton(cancelText, listener);
	}
}
