/*
 * Reacts to banner page selection in the book city list. It records exposure for items whose TId
 * is positive and remembers the selected position. Only on the first book city page, while the
 * list sits at its top, it also sends the banner's header color. The color comes from the
 * fragment's cache when present; otherwise Glide loads the image into a BannerImageTarget, which
 * computes and caches it. The scroll and position callbacks do nothing.
 */
package com.nornenix.bookcity;

import android.text.TextUtils;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.GlideHelper;
import com.nornenix.bookcity.BannerListener;
import com.nornenix.Logger;

class BannerItemListener implements BannerListener {
    final DataFragment fragment;

    BannerItemListener(DataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemPositionInBanner(int position) {

    }

    @Override
    public void onBannerSelected(int position, BaseCell cell) {
        String imgUrl = cell.optStringParam("Src");
        String sBid = cell.optStringParam("BookId");
        int tid = cell.optIntParam("TId");
        if(tid > 0) {
            AppGlobals.addExposeBid(tid, sBid);
        }

        // Static field, so it holds the last selection made in any DataFragment.
        DataFragment.clickedPos = position;
        if (XXSYBookCityFragment.currentPage == 0) {
            // No color is sent once the list has scrolled down, or when the item has an empty Src.
            if (!fragment.scrolledDown && !TextUtils.isEmpty(imgUrl)) {
                Logger.debug(fragment.logger2, "addBannerSupport: pos:" + position + ";mIndex:" + fragment.getIndex());
                BookCityDatabase.HeadColorRecord color = fragment.getColorCacheEntry(imgUrl);
                if (color != null) {
                    Logger.debug(fragment.logger2, "-----addBannerSupport1111----->color: " + color.headColor);
                    // tell the header which color the current banner has
                    fragment.broadcastMessage(50790400, color.headColor);
                } else {
                    try {
                        GlideHelper.withContext(fragment.getContext())
                                .load(imgUrl).into(new BannerImageTarget(this, imgUrl));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels, int id) {

    }
}
