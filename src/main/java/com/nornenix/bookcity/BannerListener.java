/*
 * Callback contract for banner events: page selection with its cell, item position, page scroll
 * offsets and scroll state.
 */
package com.nornenix.bookcity;

import com.tmall.wireless.tangram.structure.BaseCell;

public interface BannerListener {

    void onBannerSelected(int position,BaseCell serviceCell);

    void onItemPositionInBanner(int position);

    void onPageScrolled(int position, float offset, int positionOffsetPixels,int pageOffsetPixels);

    void onPageScrollStateChanged(int state);
}
