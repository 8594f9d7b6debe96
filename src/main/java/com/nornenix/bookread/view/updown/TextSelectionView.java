/*
 * Draws a highlight over a run of text lines from the list view above and lets the user copy or
 * share that text. setTouchPoint picks the paragraph under a touch from the list's visible lines
 * and sets the start and end indices and points. onDraw paints the highlight and also recomputes
 * the two handle hit rectangles. onTouchEvent uses those rectangles to choose a HandleState and,
 * on release, calls showActionMenu. showActionMenu rebuilds selectedText, which copySelection,
 * shareSelection and getSelectedStr then read.
 */
package com.nornenix.bookread.view.updown;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.thirdplatform.ShareDialog2;

import java.util.ArrayList;
import java.util.List;

public class TextSelectionView extends View {
	private List<TextLine> lines;
	int startIndex;
	int endIndex;
	/**
	 * For both points, y is the line's getStartX() and x is the horizontal edge of the highlight,
	 * which is also passed to getTextBetween.
	 */
	Point startPoint = new Point();
	Point endPoint = new Point();
	private float handleSize = DisplayUtil.dp(5);
	private Paint highlightPaint = new Paint();

	private Paint handlePaint = new Paint();
	private float handleOffset = DisplayUtil.dp(5);
	private Point touchPoint = new Point();

	private Rect topHandleRect = new Rect();
	private Rect bottomHandleRect = new Rect();

	private int handlePadding = DisplayUtil.dp(10);
	private HandleState state = HandleState.NORMAL;

	public StringBuilder selectedText = new StringBuilder();
	private TextLine selectedLine;
	private TextLine selectedBottomLine;

	private int listLeft;
	private int listTop;
	private UpDownExpandableListView listView;
	private int touchSlop;

	private SelectionListener listener;
	private boolean showing;
	
	public interface SelectionListener{
		void onHide();
		void showAt(int y, boolean isTop);
	}

	/**
	 * A single-line selection takes the text between the two x values. Several lines give the
	 * first line from startPoint.x to its end, every middle line whole, and the last line up to
	 * endPoint.x. If endIndex is less than startIndex, the buffer is left empty.
	 */
	private void buildSelectedText() {
		if (lines == null)
			return;

		selectedLine = lines.get(startIndex);
		selectedBottomLine = lines.get(endIndex);
		selectedText.setLength(0);
		if (endIndex == startIndex) {
			selectedText.append(selectedLine.getTextBetween(startPoint.x, endPoint.x));
		} else if (endIndex > startIndex) {
			selectedText.append(selectedLine.getTextBetween(startPoint.x, selectedLine.currentWidth));
			for (int index = startIndex + 1; index < endIndex; index++) {
				selectedText.append(lines.get(index).toString());
			}
			selectedText.append(selectedBottomLine.getTextBetween(0, endPoint.x));
		}
	}

	/**
	 * TOP takes the first line, up to endIndex, whose half-offset top lies below y and whose top
	 * is not above the view. BOTTOM scans upward from the last line to startIndex for a line above
	 * y that is on screen, skipping layout types 4 and 5.
	 */
	private void locateHandle(int x, int y) {
		switch (state) {
		case TOP:
			for (int index = 0; index <= endIndex; index++) {
				TextLine textLine = lines.get(index);

				if (textLine.getStartX() - textLine.getTextOffset() / 2 > y
						&& textLine.getStartX() - textLine.getTextOffset() >= 0) {
					startIndex = index;
					startPoint.set(textLine.indexAtX(x), textLine.getStartX());
					break;
				}
			}

			break;
		case BOTTOM:
			for (int index = lines.size() - 1; index >= startIndex; index--) {
				TextLine textLine = lines.get(index);

				if (textLine.getStartX() - textLine.getTextOffset() / 2 < y &&
						textLine.getStartX() <= listView.getHeight() && textLine.layoutType != 5 && textLine.layoutType != 4) {
					endIndex = index;
					endPoint.set(textLine.indexAtX(x), textLine.getStartX());

					break;
				}
			}
			break;
		}
	}

	/**
	 * The list's left and top are read once here, so touch and draw offsets do not follow later
	 * moves of the list.
	 */
	public TextSelectionView(Context context, UpDownExpandableListView v) {
		super(context);
		listLeft = v.getLeft();
		listTop = v.getTop();
		listView = v;
		handlePaint.setColor(0xffff7200);
		handlePaint.setStrokeWidth(DisplayUtil.dp(1));
		// Without a list model the fixed semi-transparent fallback colour is used.
		if(listView != null && listView.getModel() != null){
			highlightPaint.setColor(listView.getModel().getTheme().getTextHighlightColor());
		}else{
			highlightPaint.setColor(0x552E4F51);
		}
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void copySelection() {
		String text = selectedText.toString().trim();
		boolean canCopy = false;
		// trim() strips ASCII whitespace but not the full-width space, so the loop still rejects
		// text made only of full-width spaces.
		if (text == null || "".equals(text)) {
			canCopy = false;
		} else {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c != '　' && c != ' ') {
					canCopy = true;
					break;
				} else {
					canCopy = false;
				}
			}
		}
		if (canCopy) {
			// Devices before Honeycomb only have the older text clipboard, so it is used there.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager cmb = (android.text.ClipboardManager) (listView.getContext()).getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(text.trim());
			} else {
				android.content.ClipboardManager cmb = (android.content.ClipboardManager) (listView.getContext()).getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText("", text.trim()));
			}
			Toast.makeText(listView.getContext(), "复制成功", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(listView.getContext(), "选择内容不能为空！", Toast.LENGTH_LONG).show();
		}
	}

	public void showActionMenu() {
		if (lines == null)
			return;

		buildSelectedText();

		MenuPosition position = MenuPosition.TOP;
		// The menu is first placed above the start line, clear of the handle offset and a margin
		// of one thirtieth of the text size. For example, start y 40, list top 0, margin 20,
		// handle offset 10 px and text size 60 give 40 - 0 - 20 - 20 - 2 = -2, so the menu moves
		// below.
		int menuY = (int) (startPoint.y + listTop - selectedLine.marginHeight - handleOffset * 2 - ReadSettings2.getReadManager().getPageTextSize()/30);

		if (menuY < 0) {
			position = MenuPosition.BOTTOM;
			menuY = endPoint.y + listTop + ReadSettings2.getReadManager().getPageTextSize()/30;
			// If a 66dp menu below the end line would pass the list's bottom edge, it is centred
			// vertically instead.
			if (menuY + DisplayUtil.dp(66) > listView.getHeight()) {
				position = MenuPosition.CENTER;
				menuY = listView.getHeight() / 2 - DisplayUtil.dp(30);
			}
		}
		if(position == MenuPosition.TOP){
			listener.showAt(menuY, true);
		}else{
			listener.showAt(menuY, false);
		}
	}

	public boolean isShowing() {
		return showing;
	}

	public void shareSelection() {
		String text = selectedText.toString().trim();
		
		boolean canShare = false;
		if (text == null || "".equals(text)) {
			canShare = false;
		} else {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c != '　' && c != ' ') {
					canShare = true;
					break;
				} else {
					canShare = false;
				}
			}
		}
		if (canShare) {
			// Sharing needs a book id. The context is cast to Activity, so this view must be
			// hosted by one.
			if(listView.getModel().getBookId() != null){
				ShareDialog2 shareDialog = new ShareDialog2((Activity) getContext(), listView.getModel().getBookId(), listView.getModel().getBookInfo().getBookName(), text, 0);	
			}else{
				Toast.makeText(listView.getContext(), "分享失败", Toast.LENGTH_LONG).show();
			}
			
		} else {
			Toast.makeText(listView.getContext(), "选择内容不能为空！", Toast.LENGTH_LONG).show();
		}
	}

	public TextLine getSelectedBottomLine() {
		return selectedBottomLine;
	}

	public int getSelectedParagraphIndex() {
		// The result is -100 until a selection has been built.
		int paragraphIndex = -100;
		if (selectedLine != null) {
			paragraphIndex = selectedLine.fontSize;
		}
		return paragraphIndex;
	}

	public String getSelectedStr() {
		return selectedText.toString().trim();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Translating first keeps the drawing aligned with list-relative coordinates even when
		// nothing is drawn.
		canvas.translate(0, listTop);

		if (lines == null || lines.isEmpty())
			return;

		selectedLine = lines.get(startIndex);
		int paragraphSpacing = selectedLine.getTextOffset();

		selectedBottomLine = lines.get(endIndex);

		if (startIndex == endIndex) {
			// Each highlight band runs from the line's top (startX minus textOffset) to handleSize
			// below startX.
			canvas.drawRect(startPoint.x, startPoint.y - paragraphSpacing, endPoint.x, endPoint.y + handleSize, highlightPaint);
		} else {
			canvas.drawRect(startPoint.x, startPoint.y - paragraphSpacing, selectedLine.currentWidth, startPoint.y + handleSize, highlightPaint);

			canvas.drawRect(selectedBottomLine.getIndentWidth(), endPoint.y - paragraphSpacing, endPoint.x, endPoint.y + handleSize, highlightPaint);

			for (int index = startIndex + 1; index < endIndex; index ++) {
				TextLine textLine = lines.get(index);

				canvas.drawRect(textLine.getIndentWidth(), textLine.getStartX() - textLine.getTextOffset(), textLine.currentWidth,
						textLine.getStartX() + handleSize, highlightPaint);
			}
		}

		// The hit rectangles are rebuilt on each draw, so onTouchEvent tests handle positions from
		// the last frame. The top one is shifted up above the start line and the bottom one down
		// below the end line.
		topHandleRect.left = startPoint.x - paragraphSpacing - handlePadding;
		topHandleRect.top = startPoint.y - handlePadding;
		topHandleRect.right = startPoint.x + paragraphSpacing + handlePadding;
		topHandleRect.bottom = startPoint.y + paragraphSpacing + handlePadding;
		topHandleRect.offset(0, (int) (-handleOffset - paragraphSpacing - handlePadding));

		bottomHandleRect.left = endPoint.x - paragraphSpacing - handlePadding;
		bottomHandleRect.top = endPoint.y - paragraphSpacing - handlePadding;
		bottomHandleRect.right = endPoint.x + paragraphSpacing + handlePadding;
		bottomHandleRect.bottom = endPoint.y + paragraphSpacing;

		bottomHandleRect.offset(0, (int) handleOffset);
		
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Event coordinates are turned into list-relative ones to match the points and rectangles.
		int x = (int) (event.getX() - listLeft);
		int y = (int) (event.getY() - listTop);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (topHandleRect != null && topHandleRect.contains(x, y))
				state = HandleState.TOP;
			else if (bottomHandleRect != null && bottomHandleRect.contains(x, y))
				state = HandleState.BOTTOM;
			else {
				// A touch below the end line, above the start line's top, or before any draw
				// closes the selection.
				if (y > endPoint.y || selectedLine == null || y < startPoint.y - selectedLine.getTextOffset()) {
					if (listView != null) {
						listView.dismissAutoTurnPopup();
					}
					state = HandleState.CLOSE;
				} else
					state = HandleState.NORMAL;
			}
			touchPoint.set(x, y);
			// The menu is hidden on each press and shown again on release unless the state is
			// CLOSE.
			if(listener != null)
				listener.onHide();
			break;
		case MotionEvent.ACTION_UP:
			if (state != HandleState.CLOSE) {
				showActionMenu();
			}
			break;
		}
		
		// Every event is consumed, so touches never reach views beneath the selection layer.
		return true;
	}

	public void setILongClickView(SelectionListener listener) {
		this.listener = listener;
	}

	public void setTouchPoint(Point p) {
		ArrayList<TextLine> lines = listView.visibleLines;

		if (lines == null || lines.isEmpty())
			return;

		int startIndex = 0;
		int endIndex = 0;
		boolean showing = false;

		TextLine textLine = lines.get(startIndex);

		// skip the first line when it is cut off at the top
		if (textLine.getStartX() - textLine.getTextOffset() < 0) {
			startIndex = 1;
		}

		for (int index = 0; index < lines.size(); index ++) {
			textLine = lines.get(index);
			if (textLine.layoutType == 3 || (textLine.layoutType == 2 && textLine.isLast)) { // 找到段落起始位置
				if (textLine.getStartX() - textLine.getTextOffset() < p.y) {
					startIndex = index;
				} else {
					break;
				}

			}
			// endIndex follows the last line so far that is on screen and not of an excluded
			// layout type.
			if (textLine.getStartX() <= listView.getHeight() && textLine.layoutType != 5 && textLine.layoutType != 6 && textLine.layoutType != 9 && textLine.layoutType != 4 && textLine.layoutType != 11) {
				endIndex = index;
			}
		}

		if (startIndex <= endIndex) {
			TextLine startLine = lines.get(startIndex);

			TextLine endLine = lines.get(endIndex);
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			// The default selection spans the whole lines, from the start line's indent to the end
			// line's full width.
			startPoint.x = startLine.getIndentWidth();
			startPoint.y = startLine.getStartX();
			endPoint.x = endLine.currentWidth;
			endPoint.y = endLine.getStartX();
			this.lines = lines;
			// showing is set only if the touch lies within the chosen lines, or within the footer
			// spacing below them, and the start line's page has load state 1.
			if (p.y >= startPoint.y - startLine.getTextOffset() && p.y < endPoint.y + PageLayout.getInstance().footerSpacing && startLine.getPageInfo() != null && startLine.getPageInfo().getLoadState() == 1) {
				showing = true;
			}

			this.showing = showing;
		}
	}

	enum HandleState {
		TOP, BOTTOM, NORMAL, CLOSE;
	}

	enum MenuPosition {
		TOP, CENTER, BOTTOM;
	}

}
