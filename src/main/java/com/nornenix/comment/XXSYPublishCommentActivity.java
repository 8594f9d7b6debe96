/*
 * Screen for writing a comment on a book. onCreate inflates the layout, finds the views, attaches
 * click and text-change listeners, and then reads the book id extra and the current user. The back
 * icon and the system back key both open a confirmation dialog instead of closing the screen. The
 * send button records a statistics event before calling sendComment. Handler messages show an
 * error toast, or on success show a toast, set RESULT_OK and finish.
 */
package com.nornenix.comment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.analytics.Statistics;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;
import com.nornenix.UserSession;
import com.nornenix.R;
import com.nornenix.app.Entity;
import com.nornenix.base.XXSYActvityBase;
import com.nornenix.view.ConfirmDialog;

public class XXSYPublishCommentActivity extends XXSYActvityBase {
    private static final Logger.LogConfig tag = new PublishCommentLogTag();

    /**
     * These message codes reuse framework string resource ids as int values. They are only
     * compared against msg.what in onHandleMessage.
     */
    private static final int MSG_ERROR = android.R.string.copyUrl;
    private static final int MSG_CANCEL = android.R.string.cancel;
    private static final int MSG_SUCCESS = android.R.string.copy;

    private EditText commentEdit;
    private TextView sendButton;
    private ImageView backButton;
    private TextView commentCountText;

    private String bookId;
    private Entity.User user;

    /**
     * Static accessor that lets other classes in this package reach the private count label.
     */
    static TextView getCommentCountText(XXSYPublishCommentActivity activity) {
        return activity.commentCountText;
    }

    @Override
    protected View getContentView() {
        return View.inflate(this, R.layout.publish_comment, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before bindListeners, because the listeners are attached to the views
        // it looks up.
        super.onCreate(savedInstanceState);
        findViews();
        bindListeners();
        readIntentData();
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case MSG_ERROR:
                Logger.d(tag, "onHandleMessage: PUBLISH＿COMMENT_ERROR_RSP");
                // For this code, msg.obj must hold a String, or the cast fails.
                ToastUtil.show((String) msg.obj);
                break;

            case MSG_SUCCESS:
                Logger.d(tag, "onHandleMessage: PUBLISH_COMMENT_RSP");
                ToastUtil.show(R.string.comment_success);
                // The result is set before finish so that the calling activity receives RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
                break;

            default:
                result = super.onHandleMessage(msg);
                break;
        }

        return result;
    }

    private void findViews() {
        sendButton = (TextView) findViewById(R.id.dialog_comment_title_send);
        backButton = (ImageView) findViewById(R.id.dialog_comment_back);
        commentCountText = (TextView) findViewById(R.id.comment_count_txt);
        commentEdit = (EditText) findViewById(R.id.dialog_comment_layout_et_mycomt);
    }

    private void bindListeners() {
        // The activity itself handles clicks. onClick calls the base handler first and then
        // matches on the view id.
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        commentEdit.addTextChangedListener(new CommentTextWatcher(this));
    }

    private void readIntentData() {
        bookId = getIntent().getStringExtra("bookid");
        user = UserSession.getUser(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.dialog_comment_back:
                //统计点击【返回】
                trackEvent("6_publishcomment_a1");
                // Goes through the overridden onBackPressed, so the back icon behaves like the
                // system back key.
                onBackPressed();
                break;

            case R.id.dialog_comment_title_send:
                //统计点击【发表】
                trackEvent("6_publishcomment_a2");
                sendComment();
                break;

            default:
                break;
        }
    }

    private void trackEvent(String eventName) {
        Statistics.getInstance().onEvent(eventName);
    }

    private void sendComment() {
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the screen directly. Closing is left to the
        // dialog's confirm listener.
        showExitDialog();
    }

    // 展示退出对话框
    private void showExitDialog() {
        // Any exception while building or showing the dialog is printed, and the screen stays
        // open.
        try {
            ConfirmDialog dialog = new ConfirmDialog(this,
                    R.string.wether_exit_comment, -1);
            dialog.setOnConfirmListener(new ExitDialogListener(this,
                    dialog));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
