/*
 * Shows a list of strings in a dialog, as a single-choice list with one marked row or as a plain
 * list. The constructor creates the adapter picked by singleChoice and shows the dialog right away
 * for a live Activity, which runs onCreate to bind that adapter to the ListView.
 */
package com.nornenix.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nornenix.R;

public class ListDialog extends BaseDialog {
	private String[] items = null;
	private Context context = null;
	private boolean singleChoice = false;
	private DialogSingleAdapter singleChoiceAdapter = null;
	private DialogListAdapter stringArrayAdapter = null;
	private int selectedIndex;
	private ListView listView;

	public ListDialog(Context context, String[] items,
			boolean singleChoice, int selectedIndex) {
		super(context);
		this.context = context;
		this.items = items;
		this.singleChoice = singleChoice;
		this.selectedIndex = selectedIndex;
		this.setCanceledOnTouchOutside(true);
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
		return View.inflate(context, R.layout.dialog_listview_layout, null);
	}

	public void notifyDataChanged() {
		if (singleChoice) {
			singleChoiceAdapter.notifyDataSetChanged();
		} else {
			stringArrayAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Needs the dialog to have been shown, since listView is only assigned in onCreate.
	 */
	public final void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		listView = (ListView) findViewById(R.id.dialog_listview_layout_lv_custom);
		if (singleChoice) {
			listView.setAdapter(singleChoiceAdapter);
		} else {
			listView.setAdapter(stringArrayAdapter);
		}
		// Every key event on the list is consumed by returning true; only the release of the back
		// key cancels the dialog.
		listView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						ListDialog.this.cancel();
						break;
					}
				}
				return true;
			}
		});
		
	}

	/**
	 * selectedIndex is stored in both modes but only the single-choice adapter is told of the new
	 * position.
	 */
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
