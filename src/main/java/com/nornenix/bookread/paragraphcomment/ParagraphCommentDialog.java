/*
 * Collects a paragraph, chapter or book comment in a full-screen dialog and hands it to a
 * CommentCallback. The Builder fills and returns an instance, and show2 then opens it: a draft is
 * read on a background executor and goes through messageHandler into the empty input.
 * SoftInputDetectView reports keyboard changes, and a padding view is sized to the last keyboard
 * height so that a tool's PopupWindow can open in the space the keyboard used. The commentInput
 * tag holds the chosen BookRole, and it counts only while a role span opens the text. Every way
 * out through sendComment closes the dialog and stores any unsent text as a draft.
 */
package com.nornenix.bookread.paragraphcomment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornenix.R;
import com.nornenix.app.GlideHelper;
import com.nornenix.app.webservice.Entity.BookRole;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.IterUtils;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.ReaderToast;
import com.nornenix.bookread.paragraphcomment.tools.BaseToolItem;
import com.nornenix.bookread.paragraphcomment.tools.ToolsHost;
import com.nornenix.bookread.paragraphcomment.tools.image.ImageItem;
import com.nornenix.bookread.BaseTask;
import com.nornenix.bookread.net.TaskExecutor;
import com.nornenix.login.LoginHelper;
import com.nornenix.UserSession;
import com.nornenix.AppConfig;

import java.util.List;
import java.util.Random;

public class ParagraphCommentDialog extends BaseDialog implements
        ToolsHost {

    /**
     * Host set in Builder.build; passed unchanged to the callback's submit so it can read the
     * tools' state.
     */
    public List<BaseToolItem> tools;
    private LinearLayout extToolsContainer;
    /**
     * Height of the padding below the content. It starts at the dp230 dimension and each keyboard
     * report replaces it.
     */
    private int softInputHeight = 0;
    /**
     * Height for new tool popups, taken from the last keyboard report; it stays 0 until the
     * keyboard has been measured.
     */
    private int popupHeight = 0;
    private String placeholder = "";
    /**
     * Upper bound for ParagraphCommentApi.countChars on the input; longer text is cut in
     * afterTextChanged.
     */
    public int maxLength = 500;
    public TextView sendButton;
    public TextView countView;
    private TextView lineTextView;
    private TextView chapterNameView;
    private ImageView anonymousImage;
    private LinearLayout anonymousLayout;
    private ImageView authorAvatar;
    private ImageView quoteImage;
    public LinearLayout picsContainer;
    private RelativeLayout sourceContent;
    private String avatarUrl;
    private String chapterName;
    private String authorName;
    private String bookId;
    private int paragraphIndex;
    /**
     * Toggleable tool whose popup is open, or null; onItemClick compares against it to tell a
     * reopen from a switch.
     */
    private BaseToolItem selectedTool;
    private PopupWindow toolPopup;
    private View paddingView;
    private LinearLayout contentContainer;
    private SoftInputDetectView softInputView;

    /**
     * Last reported keyboard state; the listener in bindViews compares against these two fields to
     * drop repeated reports.
     */
    public int keyboardHeight;
    public boolean keyboardShowing;
    private boolean keyboardVisible = false;

    /**
     * Closes the popup and detaches the tool's view from whatever parent the popup gave it, so the
     * same view can be added to a new PopupWindow next time.
     */
    public void dismissToolPopup() {

        if (toolPopup != null) {
            toolPopup.dismiss();
            toolPopup = null;
        }

        if (selectedTool != null) {

            // Turns the tool's button state off to match the closed popup.
            selectedTool.setEnabled(false);

            View view = selectedTool.getView();
            if (view != null) {
                ViewParent parent = view.getParent();

                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
            }

            selectedTool = null;
        }
    }

    public void setListener(CommentCallback listener) {

        commentCallback = listener;
    }

    public Activity ownerActivity = null;
    public EditText commentInput = null;
    public DraftSource sender;
    private CommentCallback commentCallback;

    /**
     * Gathers the dialog's settings. bookId(String) and paragraphIndex(int) return void, so chains
     * use setBookId and setPosition instead.
     */
    public static class Builder {

        private String bookId;
        private int paragraphIndex;
        private DraftSource sender;
        private String hint;
        private String text;
        private String avatarUrl;
        private String authorName;
        private String chapterName;
        /**
         * Kept as a long and cast to int by setMaxLength.
         */
        private long maxLength = 500;
        private CommentCallback commentCallback;
        private List<BaseToolItem> tools;

        /**
         * Creates the dialog, whose constructor binds the views, and then applies the settings.
         * loadBookRoles has to run after setBookId and setParagraphIndex because it checks both.
         * setAuthorName runs before setChapterName, so when both are given the chapter name is the
         * header that stays visible.
         */
        public ParagraphCommentDialog build(Activity owner) {

            ParagraphCommentDialog dialog = new ParagraphCommentDialog(owner);

            // Tools only get their host and night-mode selection here; build never adds their
            // buttons to the bar.
            IterUtils.forEach(tools,
                    new IterUtils.IndexedVisitor<BaseToolItem>() {

                        @Override
                        public boolean accept(BaseToolItem tool, int index) {

                            tool.setHost(dialog);
                            // In night mode each tool is marked selected, which its own code
                            // presumably uses to choose dark styling.
                            if (ReadSettings2.getInstance().isNightMode()) {

                                tool.setSelected(true);
                            }
                            return false;
                        }
                    });

            dialog.setBookId(bookId);
            dialog.setParagraphIndex(paragraphIndex);
            dialog.setSender(sender);
            dialog.loadBookRoles(tools);
            dialog.setHint2(hint);
            dialog.setText(text);
            dialog.setAuthorName(authorName);
            dialog.setChapterName(chapterName);
            dialog.setAvatar(avatarUrl);
            dialog.setMaxLength(maxLength);
            dialog.setListener(commentCallback);
            return dialog;
        }

        public Builder chapterName(String chapterName) {

            this.chapterName = chapterName;
            return this;
        }

        public Builder sender(DraftSource sender) {

            this.sender = sender;
            return this;
        }

        public Builder maxLength(long maxLength) {

            this.maxLength = maxLength;
            return this;
        }

        public Builder tools(List<BaseToolItem> list) {

            this.tools = list;
            return this;
        }

        public Builder avatarUrl(String avatar) {

            avatarUrl = avatar;
            return this;
        }

        public void bookId(String bookId) {

            this.bookId = bookId;
        }

        public Builder authorName(String name) {

            this.authorName = name;
            return this;
        }

        public Builder hint(String hint) {

            this.hint = hint;
            return this;
        }

        public Builder text(String text) {

            this.text = text;
            return this;
        }

        public Builder commentCallback(CommentCallback callback) {
            commentCallback = callback;
            return this;
        }

        public void paragraphIndex(int pi) {

            paragraphIndex = pi;
        }

        // The names the comment screens and the reader give the setters above.
        public Builder setBookId(String bookId) {
            this.bookId = bookId;
            return this;
        }

        /**
         * The paragraph index; -1 for a chapter comment, -2 for a book review.
         */
        public Builder setPosition(int position) {
            paragraphIndex = position;
            return this;
        }

        /**
         * Same value as setPosition, so the same rule holds: -1 for a chapter comment and -2 for a
         * book review.
         */
        public Builder setCommentType(int commentType) {
            return setPosition(commentType);
        }

        /**
         * The quoted line shown above the input.
         */
        public Builder setQuote(String quote) {
            return authorName(quote);
        }

        /**
         * Shares the quote slot with setQuote; the text shows in lineTextView next to the quote
         * mark.
         */
        public Builder setContent(String content) {
            return authorName(content);
        }

        public Builder setHint(String hint) {
            return hint(hint);
        }

        public Builder setAvatarUrl(String url) {
            return avatarUrl(url);
        }

        public Builder setAvatar(String url) {
            return avatarUrl(url);
        }

        public Builder setFace(String url) {
            return avatarUrl(url);
        }

        public Builder setDraftSource(DraftSource draftSource) {
            return sender(draftSource);
        }

        public Builder setRoleRepository(DraftSource draftSource) {
            return sender(draftSource);
        }

        public Builder setRepository(DraftSource draftSource) {
            return sender(draftSource);
        }

        public Builder setSource(DraftSource draftSource) {
            return sender(draftSource);
        }

        public Builder setCommentCallback(CommentCallback callback) {
            return commentCallback(callback);
        }

        public Builder setCallback(CommentCallback callback) {
            return commentCallback(callback);
        }

        public Builder setListener(CommentCallback callback) {
            return commentCallback(callback);
        }

        public ParagraphCommentDialog create(Activity owner) {
            return build(owner);
        }
    }

    /**
     * Shows the source header only in portrait and only when it has a chapter name, quote or
     * avatar. In landscape it is always hidden, which leaves more height for the input.
     */
    private void updateChapterVisibility() {

        if (isPortrait() && (!TextUtils.isEmpty(chapterName)
                || !TextUtils.isEmpty(authorName) || !TextUtils.isEmpty(avatarUrl))) {
            sourceContent.setVisibility(View.VISIBLE);
        } else {

            sourceContent.setVisibility(View.GONE);
        }
    }
    /**
     * Runs on the thread that created the dialog and receives the draft that show2 loads in the
     * background.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    // Fills the draft only while the input is still empty, so text typed during
                    // the load is never overwritten.
                    if (msg.obj instanceof DraftHandler.Draft && TextUtils.isEmpty(commentInput.getText())) {

                        fillDraft((DraftHandler.Draft) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Everything after setup depends on the dialog built by setup. If BaseDialog already holds a
     * dialog, the views stay unbound and later calls that use them would meet null fields.
     */
    public ParagraphCommentDialog(Activity context) {

        ownerActivity = context;
        setKeepShowing(false);
        if (null == dialog) {

            setThemeResId(R.style.ReadCommentDialog);

            setup(context, null, R.layout.read_comment_dialog, 0, true);
            setupWindowSoftInput();
            if (dialog != null && dialog.getWindow() != null) {

                WindowManager.LayoutParams lp = dialog.getWindow()
                        .getAttributes();
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            }

            // Default padding height used until the keyboard reports its real height.
            softInputHeight = (int) context.getResources().getDimension(R.dimen.dp230);

            bindViews();

            // 弹出键盘
            commentInput.post(new Runnable() {
                // Posted so focus and the keyboard are requested after the view is attached to a
                // window.
                public void run() {

                    commentInput.requestFocus();
                    showSoftInput(commentInput, ownerActivity);
                }
            });
        }
    }

    /**
     * Compares raw pixel sizes; a square screen counts as landscape.
     */
    private boolean isPortrait() {

        Resources res = ownerActivity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return (dm.heightPixels > dm.widthPixels);
    }

    /**
     * Looks up the views and wires their listeners; the constructor calls it once, right after
     * setup.
     */
    private void bindViews() {

        lineTextView = dialog.findViewById(R.id.tv_line_text);
        chapterNameView = dialog.findViewById(R.id.tv_chapter_name);
        commentInput = dialog.findViewById(R.id.remark_edit_text);
        // setHint2, which build calls later, replaces this hint.
        commentInput.setHint("公开想法所有用户可见，设为私密后仅自己可见");
        commentInput.setHintTextColor(-3355444);
        authorAvatar = dialog.findViewById(R.id.iv_author_avatar);
        quoteImage = dialog.findViewById(R.id.iv_double_quotation);
        sourceContent = dialog.findViewById(R.id.ll_src_content);
        extToolsContainer = dialog.findViewById(R.id.ext_tools_container);
        softInputView = dialog.findViewById(R.id.softInputView);
        paddingView = dialog.findViewById(R.id.padding_container);

        final ParagraphCommentDialog self = this;
        // A report passes only when the visibility or height differs from the stored one. It then
        // updates both fields and resizes the padding through showKeyboard or hideKeyboard.
        softInputView.setOnImStateChangedListener((visible, height) -> {

            if (self.keyboardShowing != visible || self.keyboardHeight != height) {

                self.keyboardHeight = height;
                self.keyboardShowing = visible;
                if (visible) {
                    self.showKeyboard(height);
                } else {
                    self.hideKeyboard();
                }
            }
        });
        // A tap on the area outside the content closes the dialog through sendComment, which keeps
        // the typed text as a draft instead of posting it.
        softInputView.setOnClickListener(v -> {

            self.hideSoftInput();
            self.dismissToolPopup();
            self.sendComment();
        });

        softInputView.setOnKeyListener((v, keyCode, event) -> {

            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                self.hideSoftInput();

                if (self.dialog.isShowing()) {
                    self.sendComment();
                }
                // Consumes the back key so the default back handling does not run on top of the
                // close.
                return true;
            }

            return false;
        });

        commentInput.setOnKeyListener((v, keyCode, event) -> {

            // After a delete, if the leading role span has gone the role tag is cleared too, so
            // the role is no longer submitted or offered by getSelectedRoleId.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP && !self.hasRoleSpan()) {

                self.commentInput.setTag(null);
            }
            return false;
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Trimmed copy used only to decide whether the send button is enabled; text made
                // only of spaces leaves it disabled.
                String text = commentInput.getText().toString().trim();
                int count = ParagraphCommentApi.countChars(commentInput
                        .getText().toString());
                // For example, with maxLength 500, pasting text that counts 520 shows the limit
                // toast, cuts the editable back to 500, and moves the cursor to the end.
                if (count > maxLength) {
                    ReaderToast.makeText(ownerActivity, "评论最多" + self.maxLength + "字", Toast.LENGTH_SHORT).show();
                    // Truncating the editable fires this watcher again; that second pass sees a
                    // count within the limit and only refreshes the counter.
                    ParagraphCommentApi.truncate(editable, self.maxLength);
                    commentInput.setSelection(editable.length());
                }

                countView.setText(ParagraphCommentApi.countChars(editable
                        .toString()) + "/" + self.maxLength);
                if (text.length() > 0) {

                    sendButton.setEnabled(true);
                    sendButton.setBackgroundResource(R.drawable.pink_rectangle_bg);
                    sendButton.setTextColor(Color.WHITE);
                    countView.setTextColor(Color
                            .parseColor("#ffa1aab3"));
                } else {
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(-6182221);
                    sendButton.setBackgroundResource(R.drawable.gray_rectangle_bg);
                    countView.setTextColor(Color
                            .parseColor("#ffa1aab3"));
                }
            }
        });
        // Tapping the input while a tool popup is open closes the popup and brings back the
        // keyboard; showCommentPopup clears focus so that this can fire.
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    showSoftInput(commentInput, ownerActivity);
                    self.dismissToolPopup();
                    self.commentInput.requestFocus();
                }
            }
        });
        contentContainer = dialog.findViewById(R.id.ll_container);
        countView = dialog.findViewById(R.id.tv_text_size);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent keyEvent) {

                // Back hides the keyboard and closes the dialog, saving a draft. Returning false
                // still lets the dialog's default back handling run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    hideSoftInput();
                    if (dialog.isShowing()) {
                        sendComment();
                    }
                }
                return false;
            }
        });
        sendButton = dialog.findViewById(R.id.profile_header_right_button);
        sendButton.setEnabled(false);

        // DebouncedClickListener presumably absorbs repeated taps so one press sends one comment.
        sendButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {

                if (view.getId() == R.id.profile_header_right_button) {
                    // The empty check runs on the normalized text, so text that normalizes to
                    // nothing sends nothing.
                    String comment = ParagraphCommentApi.normalizeText(commentInput.getText().toString());
                    if (TextUtils.isEmpty(comment)) {

                        return;
                    }

                    // A signed-out user gets the login flow, and the dialog closes with the text
                    // saved as a draft for the next attempt.
                    if (!UserSession.isLoggedIn()) {

                        new LoginHelper(ownerActivity);
                        sendComment();
                    } else {
                        if (commentCallback != null) {
                            //评论者角色名
                            BookRole role = (BookRole) commentInput.getTag();
                            if (role != null) {

                                // The dialog closes only when submit returns true; on false it
                                // stays open with the text, so the user can try again.
                                if (commentCallback.submit(comment,
                                        anonymousImage.isEnabled(),
                                        tools,
                                        role.ID)) {

                                    dismissDelayed();
                                }
                            } else {

                                // 0L stands for no role when the input has no role tag.
                                if (commentCallback.submit(comment,
                                        anonymousImage.isEnabled(), tools, 0L)) {

                                    dismissDelayed();

                                }
                            }
                        } else {
                            Log.d("CommentDialog", "ReplySendListener is null.");
                        }
                    }
                }
            }
        });
        picsContainer = dialog.findViewById(R.id.pics_container);
        anonymousImage = dialog.findViewById(R.id.anonymous_img);
        // The enabled state of this image is the anonymous flag itself; isAnonymous and both
        // submit calls read it.
        anonymousImage.setEnabled(false);
        anonymousLayout = dialog.findViewById(R.id.anonymous_layout);
        anonymousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Anonymity cannot be turned on while a role span heads the text. Turning it off
                // is always allowed.
                if (!self.isAnonymous() && self.hasRoleSpan()) {

                    ReaderToast.makeText(ownerActivity, "匿名发表不支持段评角色", Toast.LENGTH_SHORT).show();
                    return;
                }
                anonymousImage.setEnabled(!anonymousImage.isEnabled());
            }
        });
    }

    /**
     * Hides the keyboard first and closes the dialog 500 ms later, giving the keyboard time to go
     * down before the window goes.
     */
    private void dismissDelayed() {

        hideSoftInput();
        final ParagraphCommentDialog self = this;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                self.cancel2();
            }
        }, 500);
    }

    /**
     * Closes the dialog and tells the callback it closed. Then, if the text has any non-whitespace
     * characters, it goes to sender, with the role only when both the tag and the leading role
     * span are still there.
     */
    private void sendComment() {

        cancel2();
        if (commentCallback != null) {
            commentCallback.onDialogClosed();
        }
        // replaceAll removes all whitespace, so input made of spaces and newlines saves no draft,
        // but a saved draft keeps the full text.
        if (!TextUtils.isEmpty(commentInput.getText().toString()
                .replaceAll("\\s*", "")) && sender != null) {

            BookRole role = (BookRole) commentInput.getTag();
            if (role != null && hasRoleSpan()) {

                sender.save(commentInput.getText().toString(),
                        role.getId(), role.Nickname, role.Portrait);
            } else {

                sender.save(commentInput.getText().toString(), null, null, null);
            }
        }
    }

    /**
     * True when a role avatar-name span covers the start of the text. The role is inserted there,
     * and deleting it removes the span.
     */
    private boolean hasRoleSpan() {

        return commentInput != null && commentInput.getText() != null
                && commentInput.getText().getSpans(0, 1, CommentTextHelper.AvatarNameSpan.class).length > 0;

    }

    /**
     * Collapses the padding to 0 when neither the keyboard nor a tool popup needs the space under
     * the content.
     */
    private void hidePadding() {

        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = 0;
        paddingView.requestLayout();
    }

    /**
     * The same keyboard height is used for the padding and for the popup, so a popup opened later
     * exactly covers the area the keyboard used.
     */
    private void showKeyboard(int height) {

        popupHeight = height;
        softInputHeight = height;

        Log.i("CommonReplyDialog",
                "onShowKeyboard: mPopwindowHeight:" + popupHeight
                        + ",mSoftInputHeight:" + softInputHeight);

        // Resizes a popup that is already open so it still lines up with the new keyboard height.
        if (toolPopup != null) {

            toolPopup.setHeight(popupHeight);
        }
        keyboardVisible = true;
        updatePopupHeight();
    }

    /**
     * While a tool popup is showing, the padding stays at full height under it; otherwise it
     * collapses.
     */
    private void hideKeyboard() {

        keyboardVisible = false;
        if (toolPopup != null && toolPopup.isShowing()) {
            updatePopupHeight();
        } else {

            hidePadding();
        }
    }

    private void updatePopupHeight() {

        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = softInputHeight;
        paddingView.requestLayout();
    }

    /**
     * Non-toggleable tools act at once without a popup. Toggleable tools open a popup, and a
     * second tap on the open one brings back the keyboard.
     */
    private void onItemClick(BaseToolItem item) {

        if (!item.isToggleable()) {

            boolean enabled = !item.isEnabled();
            // Hides the keyboard and padding only when the tool accepts the new state, which
            // setEnabled reports by returning true.
            if (item.setEnabled(enabled)) {

                hideSoftInput();
                hideKeyboard();
            }
            return;
        }

        if (item == selectedTool) {
            showSoftInput(commentInput, ownerActivity);
            dismissToolPopup();
            commentInput.requestFocus();
        } else {

            // Closes and detaches the previous tool before the new one takes the shared popup
            // slot.
            dismissToolPopup();

            showCommentPopup(item);
        }
    }

    /**
     * Opens the tool's view as a popup just below the content container, where the keyboard was,
     * then hides the keyboard while keeping the padding.
     */
    private void showCommentPopup(BaseToolItem item) {

        if (toolPopup != null) {

            toolPopup.dismiss();
        }

        View view = item.getView();
        if (view != null) {
            // Uses popupHeight, the last keyboard height, so the popup takes the keyboard's place.
            toolPopup = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
            toolPopup.setAnimationStyle(R.style.RoleAnimation);

            int[] out = new int[2];
            ViewGroup container = (ViewGroup) contentContainer.getParent();
            container.getLocationInWindow(out);

            view.setFocusable(true);
            // y is the container's top in the window plus the content height. For example, a
            // container at 120 px with 600 px of content puts the popup at y = 720.
            toolPopup.showAtLocation(container, Gravity.TOP | Gravity.START,
                    0, out[1] + contentContainer.getHeight());
        }

        // A tool with no view still becomes the selected tool and is enabled, but no popup is
        // shown.
        selectedTool = item;
        item.setEnabled(true);

        // The padding is kept before the keyboard is hidden. The later hideKeyboard report then
        // finds the popup showing and leaves the padding as it is.
        updatePopupHeight();
        hideSoftInput();

        // Dropping focus lets the next tap on the input fire the focus listener, which brings back
        // the keyboard and closes the popup.
        commentInput.clearFocus();
    }
    /**
     * Puts the tool's button in the bar under the input. A click opens or switches the tool unless
     * handleToolClick takes it.
     */
    void addTool(final BaseToolItem item) {

        // The host has to be set before the button is used, so the tool can reach the input and
        // the anonymous state.
        item.setHost(this);
        View button = item.getButton();
        button.setOnClickListener(v -> {
            if (!handleToolClick(item)) {
                onItemClick(item);
            }
        });
        extToolsContainer.addView(button);
    }

    /**
     * Returns true when a click is handled here and onItemClick must not run.
     */
    private boolean handleToolClick(BaseToolItem item) {

        // 匿名时不能选段评角色
        if (isAnonymous()) {

            // While anonymous, a tool can't be opened, but a click while its popup is showing
            // still goes through to the isDismissOnClick check.
            if (toolPopup == null || !toolPopup.isShowing()) {
                ReaderToast.makeText(ownerActivity, "匿名发表不支持段评角色", Toast.LENGTH_SHORT).show();

                return true;
            }
        }

        return item.isDismissOnClick();
    }

    /**
     * Applies dark colors only in night mode and only while an activity is attached for the
     * drawable lookup.
     */
    private void applyNightTheme() {

        if (ReadSettings2.getInstance().isNightMode()) {

            if (getActivity() != null) {

                lineTextView.setTextColor(-15591910);
                chapterNameView.setTextColor(-15591910);
                countView.setTextColor(-6182221);
                sendButton.setTextColor(Integer.MAX_VALUE);
                commentInput.setHintTextColor(-10327437);
                commentInput.setTextColor(-6182221);
                sourceContent.setBackground(getActivity().getResources()
                        .getDrawable(R.drawable.read_comment_dialog_content_bg));
            }
        }
    }

    /**
     * Sets the window up so the keyboard shrinks it and starts hidden; the keyboard is then opened
     * explicitly with showSoftInput.
     */
    private void setupWindowSoftInput() {

        AppConfig.getInstance().setup(ownerActivity, dialog.getWindow());
        // On Android, adjustResize does not shrink a fullscreen window, so the fullscreen flag has
        // to go for keyboard height detection to work.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void show2() {

        super.show2();
        // Runs after super.show2 because isPortrait reads the current screen size.
        updateChapterVisibility();
        if (ReadSettings2.getInstance().isNightMode()) {
            softInputView.setBackgroundColor(-16772063);
        }
        if (sender != null) {

            // 后台读取草稿，读到后交给主线程填充
            TaskExecutor.getExecutor().execute(new BaseTask() {
                @Override
                public void run() {

                    // DraftSource.load runs off the main thread; only the result goes back to the
                    // dialog's handler, because it changes views.
                    DraftHandler.Draft draft = sender.load();
                    if (draft != null) {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = draft;
                        messageHandler.sendMessage(msg);
                    }
                }
            });
        }
        // The 200 ms delay gives the window time to show before the keyboard is requested.
        commentInput.requestFocus();
        commentInput.postDelayed(new Runnable() {
            @Override
            public void run() {

                showSoftInput(commentInput, ownerActivity);
            }
        }, 200);
    }

    /**
     * The comment went out: its draft is dropped, the input emptied and the dialog closed.
     */
    public void clearInput() {

        // Drops the stored draft so the sent text does not come back the next time the dialog
        // opens.
        if (sender != null) {
            sender.clear();
        }
        commentInput.setText("");
        hideAndDismiss();
    }

    // The names the send callbacks use for the step above.
    public void refreshComments() {
        // Each of these aliases does the same as clearInput: clear the draft and input, then
        // close.
        clearInput();
    }

    public void hideProgress() {
        clearInput();
    }

    public void dismissReplyDialog() {
        clearInput();
    }

    public void resumePlayback() {
        clearInput();
    }

    public void dismissDialog() {
        clearInput();
    }

    public void showDialog() {
        show2();
    }

    /**
     * The close is posted instead of done at once, so the keyboard-hide request is sent while the
     * window is still attached.
     */
    public void hideAndDismiss() {

        hideSoftInput();
        final ParagraphCommentDialog self = this;
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                self.cancel2();
            }
        });
    }

    /**
     * Uses the input's window token, so it acts on the keyboard attached to this dialog's window.
     */
    public void hideSoftInput() {

        ParagraphCommentApi.hideInputMethod(commentInput.getWindowToken(),
                ownerActivity);
    }

    @Override
    public boolean isAnonymous() {

        return anonymousImage != null && anonymousImage.isEnabled();
    }

    @Override
    public String getSelectedRoleId() {

        // Returns the id from the role tag even when no role span remains; the delete listener is
        // what clears the tag when the span goes.
        if (commentInput != null && commentInput.getTag() != null) {

            return ((BookRole) commentInput.getTag()).getId();
        }
        return null;
    }

    @Override
    public EditText getEditText() {

        return commentInput;
    }

    @Override
    public void onImagesSelected(List<ImageItem> imageItems) {

        // Clears the existing thumbnails and shows the strip only when at least one image is
        // given; null or an empty list hides it.
        picsContainer.removeAllViews();
        if (imageItems != null && imageItems.size() >= 1) {
            picsContainer.setVisibility(View.VISIBLE);
        } else {
            picsContainer.setVisibility(View.GONE);
        }
        commentInput.requestFocus();
        // Reopens the keyboard after 1000 ms, once the image picker's own screen has gone.
        commentInput.postDelayed(new Runnable() {
            @Override
            public void run() {

                showSoftInput(commentInput, ownerActivity);
            }
        }, 1000);
    }


    public void setAvatar(String url) {

        avatarUrl = url;
        if (!TextUtils.isEmpty(url)) {

            authorAvatar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = authorAvatar.getLayoutParams();
            // Sets the avatar to a 32 dp square before the image loads into it.
            params.height = params.width = ParagraphCommentApi.dpToPx(32f);

            GlideHelper.withActivity(getActivity()).load(url).into(authorAvatar);
        } else {

            authorAvatar.setVisibility(View.GONE);
        }
    }
    /**
     * Must be set before loadBookRoles, which needs a non-empty book id.
     */
    public void setBookId(String bookId) {

        this.bookId = bookId;
    }

    String getBookId() {
        return bookId;
    }
    public void setChapterName(String text) {

        chapterName = text;
        // The chapter name and the quoted line share the header, so the last non-empty setter
        // decides which shows; empty text changes nothing.
        if (!TextUtils.isEmpty(text)) {

            chapterNameView.setText(text);
            chapterNameView.setVisibility(View.VISIBLE);
            lineTextView.setVisibility(View.GONE);
            quoteImage.setVisibility(View.GONE);
        }
    }
    public void setAuthorName(String text) {

        authorName = text;
        // Shows the text with the quote mark and hides the chapter name, the opposite of
        // setChapterName.
        if (!TextUtils.isEmpty(text)) {
            lineTextView.setText(text);
            lineTextView.setVisibility(View.VISIBLE);
            quoteImage.setVisibility(View.VISIBLE);
            chapterNameView.setVisibility(View.GONE);
        }
    }

    public void setSender(DraftSource sender) {

        this.sender = sender;
    }
    public void setMaxLength(long maxLength) {

        // Stores the long as an int, resets the counter to 0 over the new limit (for example
        // "0/500"), and should run before any text is set.
        this.maxLength = (int) maxLength;
        countView.setText("0/" + this.maxLength);
    }

    public void setHint2(String template) {

        // An empty template picks one of five sample hints at random, indexes 0 to 4.
        if (commentInput != null && !TextUtils.isEmpty(template)) {
            commentInput.setHint(template);
        } else {
            Random rd = new Random();
            int index = rd.nextInt(5);
            Log.i("ParagraphDialog", "setEditTextHint------>hint index: " + index);
            commentInput.setHint(ParagraphCommentConfig.sampleComments[index]);
        }
    }

    private boolean showSoftInput(View v, Context context) {

        boolean result = false;
        try {

            // Any exception is logged and reported as false, the same as when the input method
            // service is missing.
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                result = imm.showSoftInput(v, 0);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;
    }

    public void loadBookRoles(List<com.nornenix.bookread.paragraphcomment.tools.BaseToolItem> tools) {
        // Roles are fetched only for paragraph comments (index 0 and up), never for a chapter
        // comment (-1) or a book review (-2).
        if (!TextUtils.isEmpty(bookId) && paragraphIndex >= 0) {
            WebWrapper.GetBookRoleDataReq req = new WebWrapper.GetBookRoleDataReq(UserSession.getUserId(), bookId);
            WebWrapper.getBookRoleData(req, new BookRoleCallback(this, tools));
        }
    }
    /**
     * 输入框填充草稿
     */
    public void fillDraft(DraftHandler.Draft draft) {

        // Ignores a missing or empty draft, so the input keeps its current state.
        if (commentInput != null && draft != null && !TextUtils.isEmpty(draft.draft)) {

            commentInput.setText(draft.draft);
            commentInput.setSelection(draft.draft.length());
            // The role is rebuilt from the draft and set as the tag, making it the role used when
            // the comment is sent.
            BookRole role = new BookRole(draft.roleId, draft.roleName,
                    draft.roleAvatar, bookId);
            CommentTextHelper.loadAvatar(ownerActivity, commentInput, role);
            commentInput.setTag(role);
        }
    }
    /**
     * 输入框填充文本
     */
    public void setText(String addition) {

        // Empty text is ignored; otherwise the text replaces the input with the cursor at the end.
        if (commentInput != null && !TextUtils.isEmpty(addition)) {

            commentInput.setText(addition);
            commentInput.setSelection(addition.length());
        }
    }

    /**
     * Set before loadBookRoles runs, since its value decides whether roles are fetched.
     */
    public void setParagraphIndex(int index) {

        paragraphIndex = index;
    }
}
