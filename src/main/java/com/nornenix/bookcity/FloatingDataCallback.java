/*
 * Handles the floating-image response. On success it stores the data on the fragment and sends the
 * message that shows the image; otherwise it posts HideFloatingRunnable to hide it.
 */
package com.nornenix.bookcity;

import com.nornenix.app.webservice.WebWrapper;

class FloatingDataCallback extends WebWrapper.GetFloatingDataCb
{
	final XXSYBookCityFragment fragment;

	FloatingDataCallback(XXSYBookCityFragment fragment)
	{
		super();
		this.fragment = fragment;
	}

	@Override
	public void onGetFloatingData(int requestId, WebWrapper.GetFloatingDataRsp response)
	{
		if (requestId == 0 && response != null && response.Code == 0 && response.Data != null)
		{
			XXSYBookCityFragment.setFloatingImgData(this.fragment, response.Data);
			// 33816581 is the fragment's MSG_FLOATING_IMG, which handleMessage2 handles.
			this.fragment.sendMessage(33816581, null);
		}
		else
		{
			XXSYBookCityFragment.getHandler(this.fragment).post(new HideFloatingRunnable(this));
		}
	}
}
