/*
 * Handles the book-city header response. On success it caches the raw JSON, parses it into the
 * fragment's header list, rebuilds the per-page ready flags and resets the selected tab. It then
 * broadcasts MSG_UPDATE_HEADER_DATA (33816578), and the fragment's handler rebuilds the pager from
 * the new list.
 */
package com.nornenix.bookcity;

import com.google.gson.Gson;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.NetworkUtil;
import com.nornenix.view.XXSYPagerSlidingTabStrip;

class HeaderDataCallback extends WebWrapper.GetHeaderDataCb
{
	final XXSYBookCityFragment fragment;

	HeaderDataCallback(XXSYBookCityFragment fragment)
	{
		super();
		this.fragment = fragment;
	}

	@Override
	public void onGetHeaderData(int requestId, WebWrapper.GetHeaderDataRsp response)
	{
		// 请求失败, 通知刷新失败
		if (requestId != 0 || response == null || response.Data == null || response.Code != 0)
		{
			// A nonzero request id, a missing response or Data, or a nonzero Code all end here,
			// leaving headers and pageLoaded as they were.
			this.fragment.broadcastMessage(51380224, null);

			return;
		}

		// Written under the same keys that loadHeaderCache reads, so the next start shows this
		// list before the network answers.
		NetworkUtil.writeCache(response.Data.toString(), "bookcity_header", "nornenix");

		XXSYBookCityFragment.setHeaders(this.fragment, new Gson().fromJson(response.Data.toString(), (new HeaderTypeToken(this)).getType()));

		// An empty header list gives a zero-length array, so the index-0 write below is skipped.
		XXSYBookCityFragment.pageLoaded = new boolean[XXSYBookCityFragment.getHeaders(this.fragment).size()]; // 清除所有页面的ready标记,
																												// 刷新Header页面下的内容
		if (XXSYBookCityFragment.pageLoaded.length > 0)
			XXSYBookCityFragment.pageLoaded[0] = true;// 第0页标记为ready

		XXSYPagerSlidingTabStrip.selectedTab = 0;// 刷新header时,
													// 指定tab首页

		this.fragment.broadcastMessage(33816578, null);
	}
}
