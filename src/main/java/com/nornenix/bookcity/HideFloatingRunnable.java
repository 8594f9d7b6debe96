/*
 * Hides the fragment's floating image; FloatingDataCallback posts it to the fragment's main-looper
 * handler when the floating-data request fails.
 */
package com.nornenix.bookcity;

import android.view.View;

class HideFloatingRunnable implements Runnable
{
	final FloatingDataCallback owner;

	HideFloatingRunnable(FloatingDataCallback owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void run()
	{
		XXSYBookCityFragment.getFloatingImg(this.owner.fragment).setVisibility(View.GONE);
	}
}
