/*
 * Screen for writing a comment on the book whose id arrives in the bookid extra. onCreate finds
 * the views, binds listeners and then reads the extra and the current user, in that order. Typing
 * updates a character counter, and the send button calls publishComment. Results come back as
 * handler messages: an error shows a toast, and success finishes with RESULT_OK. A back press
 * opens a confirm-exit dialog instead of closing the screen.
 */
package com.nornenix.online;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.ActivityHelper;
import com.nornenix.UserSession;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;
import com.nornenix.view.BottomAlertDialog;
import com.nornenix.R;
import com.nornenix.app.base.XXSYActvityBase;
import com.nornenix.app.webservice.Entity;

/**
 * @ClassName: XXSYPublishCommentActivity
 * @Description: 发表评论
 */

public class XXSYPublishCommentActivity extends XXSYActvityBase {
	/**
	 * Framework string ids are used here only as distinct message codes for onHandleMessage, not
	 * as text.
	 */
	private static final int MSG_COMMENT_ERROR = android.R.string.copyUrl;
	private static final int MSG_CANCEL = android.R.string.cancel;
	private static final int MSG_COMMENT_SUCCESS = android.R.string.copy;

	private static final Logger.LogConfig logger = new Logger.LogConfig() {

		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return XXSYPublishCommentActivity.class.getSimpleName();
		}
	};

	private ImageView backImageView;
	private TextView sendTextView;
	private EditText commentEditText;
	private TextView commentCountView;
	private String bookId;

	private Entity.User user;

	@Override
	protected View getContentView() {
		return View.inflate(this, R.layout.publish_comment, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run before bindListeners, because bindListeners uses the views that
		// initView finds.
		initView();
		bindListeners();
		initData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.dialog_comment_back:
			onBackPressed();
			break;
		case R.id.dialog_comment_title_send:
			publishComment();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onHandleMessage(Message msg) {
		switch (msg.what) {
		// On success the caller gets RESULT_OK with no data, and the screen then closes.
		case MSG_COMMENT_SUCCESS: // 评论成功
			Logger.log(logger, "onHandleMessage: PUBLISH_COMMENT_RSP");
			ToastUtil.show(R.string.comment_success);
			setResult(RESULT_OK);
			finish();
			break;
		case MSG_COMMENT_ERROR: // 评论失败
			Logger.log(logger, "onHandleMessage: PUBLISH＿COMMENT_ERROR_RSP");
			// msg.obj is cast to String, so whoever sends this message must put the error text
			// there.
			ToastUtil.showError((String) msg.obj);
			break;
		default:
			return super.onHandleMessage(msg);
		}
		// Both handled cases report the message as consumed. Unknown codes go to the base class.
		return true;
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so Back alone never closes the screen. Only the
		// dialog's confirm button does.
		showExitDialog();
	}

	private void showExitDialog() {
		try {
			final BottomAlertDialog dialog = new BottomAlertDialog(this, R.string.wether_exit_comment, -1);
			dialog.setOnButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.bottom_alert_dialog_cancel:// 取消
						dialog.cancel();
						break;
					// Confirm finishes without setting a result, so the caller gets the default
					// cancelled result.
					case R.id.bottom_alert_dialog_confirm:// 确定退出
						dialog.cancel();
						XXSYPublishCommentActivity.this.finish();
						ActivityHelper.exitWithAnimation(XXSYPublishCommentActivity.this);
						break;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		bookId = getIntent().getStringExtra("bookid");
		// The user is read once, at creation. A later login or logout does not change this field.
		user = UserSession.getCurrentUser();
	}

	private void initView() {
		sendTextView = (TextView) findViewById(R.id.dialog_comment_title_send);
		backImageView = (ImageView) findViewById(R.id.dialog_comment_back);
		commentCountView = (TextView) findViewById(R.id.comment_count_txt);
		commentEditText = (EditText) findViewById(R.id.dialog_comment_layout_et_mycomt);

	}

	private void bindListeners() {
		sendTextView.setOnClickListener(this);
		backImageView.setOnClickListener(this);
        final Activity activity = this;
		commentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter shows the full current length; typing the fifth character formats
				// the resource with 5. It keeps its layout text until the first edit.
				commentCountView.setText(String.format(activity.getString(R.string.comment_count_input), s.length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}


	private void publishComment() {

    }

	@Override
	protected String getActivityClassName() {
		// Returns the lower-cased simple class name, xxsypublishcommentactivity, to the base
		// class.
		return XXSYPublishCommentActivity.class.getSimpleName().toLowerCase();
	}
}
