/*
 * Estimates how far a ListView has scrolled and reports the estimate through onOffsetChanged on
 * every scroll event. onScroll records the height of each first-visible item the first time that
 * position is seen. computeOffset sums the recorded heights up to that position and fills in
 * missing ones with their average.
 */
package com.nornenix.bookshelf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 给listView设置OnScrollListener，计算总的滚动距离
 * 
 */
public abstract class ScrollOffsetListener implements AbsListView.OnScrollListener {
	private ListView listView;
	private Map<Integer, Integer> heights = new HashMap<Integer, Integer>();

	/**
	 * @param position
	 *            计算position以上item的总的滚动高度
	 * @param view
	 *            FirstVisibleItem View
	 * @return 滚动距离，单位像素
	 */
	private int computeOffset(int position, View view) {
		int count = 0;
		int sum = 0;
		for (int i = 0; i <= position; i++) {
			Integer height = heights.get(i);
			if (height == null) {
				continue;
			}
			else {
				sum += height;
				count++;
			}
		}

		// Example: at position 3, with heights recorded only for items 0 and 3 (100 and 120), sum
		// is 220 and count is 2. The estimate is 220 + 110 × 2 = 440, minus the first visible
		// view's bottom.
		if (count == 0) {
			// 没有item的高度，暂时无法计算出滚动高度，返回0
			return 0;
		}
		else {
			// 未记录高度的item按已记录高度的平均值估算
			int top = sum + ((sum / count) * (position + 1 - count)) - view.getBottom();
			return top;
		}
	}

	public ScrollOffsetListener(ListView listView) {
		this.listView = listView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (listView == null || listView.getAdapter() == null) {
			return;
		}
		View firstVisibleView = listView.getChildAt(0);
		if (firstVisibleView == null) {
			return;
		}
		// Each height is stored only once per position, so an item that later changes height keeps
		// its first measurement.
		if (!heights.containsKey(firstVisibleItem)) {
			heights.put(firstVisibleItem, firstVisibleView.getHeight());
		}

		onOffsetChanged(computeOffset(firstVisibleItem, firstVisibleView));
	}

	protected abstract void onOffsetChanged(int offset);
}
