/*
 * Bottom popup that shows the labels of the localbook_format_type array in a grid and reports a
 * new choice to a listener. The constructor builds the window and the adapter from the same stored
 * selection, and show opens it at the bottom of the screen. Each grid tap goes through
 * onItemClick, which updates both this class's copy of the selection and the adapter's saved one
 * before notifying.
 */
package com.nornenix.bookshelf.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nornenix.R;
import com.nornenix.Logger;

public class FormatPopup implements AdapterView.OnItemClickListener {

	private Context context;

	private PopupWindow popupWindow;

	private View contentView;

	private GridView gridView;

	private FormatAdapter adapter;

	private String[] formats = null;

	private String selectedFormat;

	private SharedPreferences prefs;

	private OnFormatSelectedListener listener;

	private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return FormatPopup.class.getSimpleName();
		}
	};

	public interface OnFormatSelectedListener {
		public void onFormatSelected(String format);
	}

	public void setOnFormatSelectedListener(OnFormatSelectedListener listener) {
		this.listener = listener;
	}

    public FormatPopup(Context con) {
		this.context = con;
		formats = context.getResources().getStringArray(R.array.localbook_format_type);
		prefs = context.getSharedPreferences("prefercelocalbookformat", 0);
		// Like FormatAdapter, this needs a non-empty array and falls back to its first entry when
		// nothing is stored.
		selectedFormat = prefs.getString("localformat", formats[0]);

        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.localbook_typedialog, null);
        popupWindow = new PopupWindow(contentView,  LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable let taps outside the window dismiss it; the background
		// drawable is set so PopupWindow handles those outside touches.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.bottomEnterExit);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		adapter = new FormatAdapter(context, formats);
		gridView = (GridView) contentView.findViewById(R.id.pop_format_type_gridview);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);
	}

	public void show() {
		// Skipping when already showing keeps a second show call off a window that is already
		// open.
		if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's tag is the ViewHolder set by FormatAdapter.getView, so holder.format is
		// the label at that position.
		FormatAdapter.ViewHolder holder = (FormatAdapter.ViewHolder) view.getTag();
		Logger.i(logConfig, "select current format before:" + selectedFormat + ";clicked format:" + holder.format);
		// Tapping the current format again does nothing and leaves the popup open.
		if (selectedFormat.equals(holder.format)) {
			Logger.d(logConfig, "the same format: currentFormat:" + holder.format);
			return;
		}
		selectedFormat = holder.format;
		adapter.setSelectedFormat(holder.format);
		// The popup is dismissed only when a listener is registered; without one the choice is
		// still saved by the adapter.
		if (listener != null) {
			listener.onFormatSelected(holder.format);
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

}
