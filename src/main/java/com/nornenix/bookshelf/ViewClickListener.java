/*
 * Single-method click callback that receives the clicked view.
 */
package com.nornenix.bookshelf;

import android.view.View;

public interface ViewClickListener {
	public void onClick(View v);
}
