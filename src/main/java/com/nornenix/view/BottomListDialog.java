/*
 * Shows a list of strings in a dialog pinned to the bottom of the screen at full display width,
 * either as a single-choice list with one marked row or as a plain list. The constructor builds
 * the matching adapter and shows the dialog at once for a live Activity; showing runs onCreate,
 * which positions the window and binds the adapter to listView.
 */
package com.nornenix.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nornenix.R;

public class BottomListDialog extends BaseDialog {
	private String[] items = null;
	private Context context = null;
	private boolean singleChoice = false;
	/**
	 * Exactly one of the two adapters is created, picked by singleChoice in the constructor; the
	 * other stays null, so later uses branch on singleChoice the same way.
	 */
	private DialogSingleAdapter singleChoiceAdapter = null;
	private DialogListAdapter stringArrayAdapter = null;
	private int selectedIndex;
	private ListView listView;

	public BottomListDialog(Context context, String[] items,
			boolean singleChoice, int selectedIndex) {
		super(context);
		this.context = context;
		this.items = items;
		this.singleChoice = singleChoice;
		this.selectedIndex = selectedIndex;
		setNavigationBar(true);
		setCanceledOnTouchOutside(true);
		if (singleChoice) {
			singleChoiceAdapter = new DialogSingleAdapter(context, items,
					selectedIndex);
		} else {
			stringArrayAdapter = new DialogListAdapter(context, items);
		}
		// A context that is not an Activity fails the cast; the Throwable is caught and the dialog
		// stays unshown.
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
		return View.inflate(context, R.layout.dialog_bottom_list, null);
	}

	public void notifyDataChanged() {
		if (singleChoice) {
			singleChoiceAdapter.notifyDataSetChanged();
		} else {
			stringArrayAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * listView is assigned only in onCreate, so if the dialog was never shown the listener cannot
	 * be attached and the dialog is cancelled instead.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		if (listView != null) {
			listView.setOnItemClickListener(onItemClickListener);
		} else {
			cancel();
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// 把布局放置到最下面和全屏
			Window w = getWindow();
			WindowManager wm = ((Activity) context).getWindowManager();
			w.setWindowAnimations(R.style.bottom_dialog_anim);
			Display display = wm.getDefaultDisplay();
			android.view.WindowManager.LayoutParams lp = getWindow()
					.getAttributes();
			// Width spans the display and y is the display height, e.g. a 1080x1920 screen gives a
			// 1080-wide window pushed to the bottom edge; any failure here is ignored and the list
			// is still set up.
			lp.x = 0; // 新位置X坐标
			lp.y = wm.getDefaultDisplay().getHeight(); // 新位置Y坐标
			lp.width = display.getWidth(); // 宽度
			getWindow().setAttributes(lp);

		} catch (Exception e) {
		}
		
		listView = (ListView) findViewById(R.id.dialog_bottom_listview);
		if (singleChoice) {
			listView.setAdapter(singleChoiceAdapter);
		} else {
			listView.setAdapter(stringArrayAdapter);
		}
		listView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						BottomListDialog.this.cancel();
						break;
					}
				}
				return true;
			}
		});
		
	}

	public void setSelectedPosition(int position) {
		this.selectedIndex = position;
		if (singleChoice) {
			singleChoiceAdapter.setSelectedPosition(position);
		}
	}

	@Override
	public void cancel() {
		super.cancel();
	}

}
