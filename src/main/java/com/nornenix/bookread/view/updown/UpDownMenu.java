/*
 * Provides the long-press selection menu for the scrolling reader: a floating toolbar with three
 * actions (paragraph comment, role reward, share) over a TextSelectionView. The host must call
 * setRootLayout first, because showAtPoint adds the selection view and toolbar to that layout and
 * removeViews takes them out again. Once registered as the selection listener, the menu shows or
 * hides the toolbar through showAt and onHide. The comment action opens a dialog whose submit
 * posts the comment through WebWrapper, with a loading dialog blocking repeat sends. The reward
 * action fills in the selected line's paragraph entity and starts an activity. The context is cast
 * to Activity throughout.
 */
package com.nornenix.bookread.view.updown;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.ReaderToast;
import com.nornenix.bookread.paragraphcomment.CommentCallback;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentDialog;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentRoundActivity;
import com.nornenix.bookread.paragraphcomment.RoleRepository;
import com.nornenix.bookread.paragraphcomment.tools.BaseToolItem;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.view.toolbar.ToolBarView;
import com.nornenix.login.LoginHelper;

import java.util.List;

/**
 * The SelectionListener callbacks take effect because initViews registers this instance with the
 * selection view through setILongClickView.
 */
public class UpDownMenu implements TextSelectionView.SelectionListener {

	/**
	 * Must be an Activity: the toast, login and launch paths cast it directly.
	 */
	private final Context context;
	/**
	 * Stays null until setRootLayout is called, and showAtPoint and removeViews dereference it.
	 */
	private RelativeLayout rootLayout;
	private ToolBarView toolBar;
	private TextSelectionView selectionView;
	private final UpDownExpandableListView listView;
	/**
	 * Both toolbar sizes are fractions of the minimum padding: a padding of 1000 gives a 600 by
	 * 100 pixel centre view.
	 */
	private int toolBarWidth;
	private int toolBarHeight;
	private float density;
	/**
	 * Holds the open comment dialog; onDialogClosed clears it.
	 */
	private ParagraphCommentDialog paragraphComment;
	/**
	 * Created on first use and then reused; while it is showing, doSendComment treats a send as in
	 * flight.
	 */
	com.nornenix.view.LoadingDialog loadingDialog = null;

	/**
	 * Adds the three labels with equal weight 1, separated by 2-pixel dividers, so they share the
	 * toolbar width evenly.
	 */
	private void addActions(LinearLayout parent) {
		// Integer division, in pixels: a padding of 1000 gives 40px text.
		int fontSize = ReadSettings2.getInstance().getMinPadding() / 25;

		TextView commentTV = new TextView(context);
		commentTV.setText("段评");
		commentTV.setTextColor(Color.WHITE);
		commentTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		commentTV.setGravity(Gravity.CENTER);
		// Receives this menu and reaches its private state through the static accessors below.
		commentTV.setOnClickListener(new CommentClickListener(this));

		parent.addView(commentTV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));

		TextView rewardTV = new TextView(context);
		rewardTV.setText("打赏角色");
		rewardTV.setTextColor(Color.WHITE);
		rewardTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		rewardTV.setGravity(Gravity.CENTER);
		View splitLine = new View(context);
		splitLine.setBackgroundColor(0xFF3C3C3C);
		// Divider height follows screen density: at density 3 it is 78px.
		parent.addView(splitLine, new LayoutParams(2, (int) (26 * density)));
		parent.addView(rewardTV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));

		rewardTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打赏角色
				if (!UserSession.isLoggedIn()) {
					new LoginHelper(context);
				} else if (selectionView != null && !TextUtils.isEmpty(selectionView.getSelectedStr()) && selectionView.getSelectedBottomLine() != null) {
					TextLine bottomLine = selectionView.getSelectedBottomLine();
					// Two cases: reuse the paragraph already attached to the line, or create one
					// when it is missing. Either needs page info, otherwise an error toast is
					// shown.
					if (bottomLine.getPageInfo() != null && bottomLine.paragraph != null) {
						bottomLine.paragraph.BookID = bottomLine.getPageInfo().getBookId();
						bottomLine.paragraph.ChapterID = bottomLine.getPageInfo().getId();
						if (listView != null && listView.getUpDownAdapter() != null && listView.getUpDownAdapter().getUpDownCache() != null) {
							// Full line text from the cache is preferred over the raw selection,
							// which is the fallback.
							bottomLine.paragraph.content = listView.getUpDownAdapter().getUpDownCache().getLineText(bottomLine.lineIndex, bottomLine.pageIndex);
						} else {
							bottomLine.paragraph.content = selectionView.getSelectedStr();
						}
						// The paragraph index takes the line's fontSize value; the creation branch
						// also copies it into PID.
						bottomLine.paragraph.index = bottomLine.fontSize;
						bottomLine.paragraph.groupPosition = bottomLine.lineIndex;
						bottomLine.paragraph.launchPageType = 1;
						ParagraphCommentRoundActivity.start((Activity) context, bottomLine.paragraph);
					} else if (bottomLine.paragraph == null && bottomLine.getPageInfo() != null) {
						bottomLine.paragraph = new Entity.Paragraph();
						bottomLine.paragraph.index = bottomLine.paragraph.PID = bottomLine.fontSize;
						bottomLine.paragraph.BookID = bottomLine.getPageInfo().getBookId();
						bottomLine.paragraph.ChapterID = bottomLine.getPageInfo().getId();
						bottomLine.paragraph.groupPosition = bottomLine.lineIndex;
						bottomLine.paragraph.launchPageType = 1;
						// This selection text is only kept if no cache is available; the cache
						// lookup below overwrites it.
						bottomLine.paragraph.content = selectionView.getSelectedStr(); // 替换段落内容
						if (listView != null && listView.getUpDownAdapter() != null) {
							UpDownCache cache = listView.getUpDownAdapter().getUpDownCache();
							if (cache != null) {
								bottomLine.paragraph.content = cache.getLineText(bottomLine.lineIndex, bottomLine.pageIndex);

								// The new entity is added to the ChapterPaginator that the cache
								// returns for lineIndex, when one exists.
								ChapterPaginator mChapterInfo = cache.getGroupById(bottomLine.lineIndex);
								if (mChapterInfo != null) {
									mChapterInfo.addParagraph(bottomLine.paragraph);
								}
							}
						}
						ParagraphCommentRoundActivity.start((Activity) context, bottomLine.paragraph);
					} else {
						toastOnUiThread("数据出错");
					}
				} else {
					toastOnUiThread("数据出错");
				}
				// Runs after every branch, including the login and error paths.
				listView.dismissAutoTurnPopup();
			}
		});

		TextView shareTV = new TextView(context);
		shareTV.setText("分享");
		shareTV.setTextColor(Color.WHITE);
		shareTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		shareTV.setGravity(Gravity.CENTER);
		splitLine = new View(context);
		splitLine.setBackgroundColor(0xFF3C3C3C);
		parent.addView(splitLine, new LayoutParams(2, (int) (26 * density)));
		parent.addView(shareTV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));

		shareTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectionView.shareSelection();
				listView.dismissAutoTurnPopup();
			}
		});
	}

	/**
	 * Package-level static accessors let helper listeners that hold this menu reach its private
	 * fields and methods.
	 */
	static Context contextOf(UpDownMenu menu) {
		return menu.context;
	}

	static UpDownExpandableListView adapter(UpDownMenu menu) {
		return menu.listView;
	}

	static void toast(UpDownMenu menu, String message) {
		menu.toastOnUiThread(message);
	}

	static void hideLoading(UpDownMenu menu) {
		menu.cancelLoading();
	}

	/**
	 * Returns silently when the context is null or the activity is finishing; otherwise it posts
	 * to the UI thread, so callers on any thread can use it.
	 */
	private void toastOnUiThread(final String message) {
		if (context == null || ((Activity) context).isFinishing()) {
			return;
		}
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ReaderToast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A second submit while the loading dialog is showing is dropped. The request carries the
	 * line's fontSize as a string and the anonymous flag as "1" or "0".
	 */
	private void doSendComment(String content, ParagraphCommentDialog commentDialog, TextLine bottomLine, String anonymous, long roleId) {
		if (isLoading()) {
			return;
		}
		showLoading("正在发表...");
		WebWrapper.sendChapterComment(new WebWrapper.SendChapterCommentReq(
				UserSession.getUserId(),
				bottomLine.getPageInfo().getBookId(),
				bottomLine.getPageInfo().getId(),
				String.valueOf(bottomLine.fontSize),
				content, anonymous, roleId),
				new SendCommentCallback(this, commentDialog, bottomLine)
		);
	}

	private void cancelLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
	}

	/**
	 * Density must be read before addActions, because the divider heights use it. The toolbar
	 * sizes must be set before setCenterView uses them.
	 */
	private void initViews() {
		density = DisplayUtil.getDensity(context);
		toolBarWidth = (int) (ReadSettings2.getInstance().getMinPadding() * 0.6F);
		toolBarHeight = (int) (ReadSettings2.getInstance().getMinPadding() * 0.1F);

		selectionView = new TextSelectionView(context, listView);
		selectionView.setILongClickView(this);
		selectionView.setVisibility(View.GONE);
		toolBar = new ToolBarView(context);
		toolBar.setBackgroundColor(Color.TRANSPARENT);
		toolBar.setVisibility(View.GONE);
		toolBar.setUpArrow(R.drawable.reading_shared_arrow_top);
		toolBar.setDownArrow(R.drawable.reading_shared_arrow_bottom);
		LinearLayout toolBarView = new LinearLayout(context);
		toolBarView.setBackgroundResource(R.drawable.read_toolbar_bg);
		toolBarView.setGravity(Gravity.CENTER_VERTICAL);

		toolBar.setCenterView(toolBarView, new FrameLayout.LayoutParams(toolBarWidth, toolBarHeight));

		addActions(toolBarView);
	}

	/**
	 * True only when the dialog exists and is currently showing.
	 */
	private boolean isLoading() {
		return !(loadingDialog == null || !loadingDialog.isShowing());
	}

	private void showLoading(String message) {
		if (loadingDialog == null) {
			loadingDialog = new com.nornenix.view.LoadingDialog(context);
		}
		loadingDialog.showMessage(message);
	}

	public UpDownMenu(Context context, UpDownExpandableListView listView) {
		this.context = context;
		this.listView = listView;
		initViews();
	}

	/**
	 * Places the toolbar at toolY, above or below the selection as top says, and makes it visible.
	 */
	@Override
	public void showAt(int toolY, boolean top) {
		toolBar.configure(0, toolY, top, 400);
		toolBar.setVisibility(View.VISIBLE);
	}

	public void removeViews() {
		rootLayout.removeView(selectionView);
		rootLayout.removeView(toolBar);
	}

	/**
	 * Returns false when there is no selection view or no selection at the touch point. Otherwise
	 * it adds both views full size, with the toolbar above the selection view because it is added
	 * later. The toolbar stays GONE until showAt.
	 */
	public boolean showAtPoint(Point point) {
		if (selectionView == null) {
			return false;
		}
		selectionView.setTouchPoint(point);
		if (!selectionView.isShowing()) {
			return false;
		}
		selectionView.setVisibility(View.VISIBLE);
		rootLayout.addView(selectionView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.addView(toolBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return true;
	}

	@Override
	public void onHide() {
		toolBar.setVisibility(View.GONE);
	}

	public void setRootLayout(RelativeLayout rootLayout) {
		this.rootLayout = rootLayout;
	}

	/**
	 * Needs a non-empty selection with a bottom line and page info; otherwise it shows an error
	 * toast.
	 */
	public void openParagraphComment() {
		if (selectionView != null && !TextUtils.isEmpty(selectionView.getSelectedStr()) && selectionView.getSelectedBottomLine() != null) {
			// 段落评论
			TextLine bottomLine = selectionView.getSelectedBottomLine();
			if (bottomLine.getPageInfo() == null) {
				toastOnUiThread("评论出错");
				return;
			}
			String hideStr;
			if (listView != null && listView.getUpDownAdapter() != null && listView.getUpDownAdapter().getUpDownCache() != null) {
				hideStr = listView.getUpDownAdapter().getUpDownCache().getLineText(bottomLine.lineIndex, bottomLine.pageIndex);
			} else {
				hideStr = selectionView.getSelectedStr();
			}
			ParagraphCommentDialog.Builder builder = new ParagraphCommentDialog.Builder();
			builder.setBookId(bottomLine.getPageInfo().getBookId());
			if (!TextUtils.isEmpty(hideStr)) {
				if (hideStr.startsWith("　　")) {
					builder.setContent(hideStr);
				} else {
					builder.setContent("　　" + hideStr);
				}
			}
			// Built from the book, chapter and fontSize values of the line, and given to
			// RoleRepository.
			String draftKey = bottomLine.getPageInfo().getBookId() + bottomLine.getPageInfo().getId() + bottomLine.fontSize;
			builder.setSource(new RoleRepository(draftKey));
			builder.setCallback(new CommentCallback() {
				@Override
				public boolean submit(String content, boolean anonymous, List<BaseToolItem> tools, long roleId) {
					// Sends through doSendComment with the current dialog and returns false.
					doSendComment(content, paragraphComment, bottomLine, anonymous ? "1" : "0", roleId);
					return false;
				}

				@Override
				public void onDialogClosed() {
					paragraphComment = null;
				}
			});
			// Built against the list view's context rather than the stored context; both are cast
			// to Activity.
			paragraphComment = builder.create((Activity) listView.getContext());
			paragraphComment.show2();
		} else {
			toastOnUiThread("评论出错");
		}
	}

	/**
	 * Delegates to showActionMenu on the selection view; does nothing when there is none.
	 */
	public void clearSelection() {
		if(selectionView != null) {
			selectionView.showActionMenu();
		}
	}
}
