/*
 * Extends Tangram's banner view so page and scroll events from its pager reach listeners found
 * through the bound cell. postBindView keeps the cell and postUnBindView drops it, and both pager
 * callbacks first let the base view handle the event, then call getListeners. When no cell is
 * bound, or no registry or list is found, the event stops at the base view.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.cell.BannerCell;
import com.tmall.wireless.tangram.view.BannerView;
import com.nornenix.bookcity.BannerListener;
import com.nornenix.bookcity.BannerListenerRegistry;

import java.util.List;

/**
 * Tangram's banner view that also tells the listeners in the engine's BannerListenerRegistry,
 * registered under this banner's id, which page and which item cell are selected.
 */
public class BannerView2 extends BannerView {

    /**
     * The bound cell; null before the first bind and after unbind, which getListeners treats as
     * having no listeners.
     */
    private BaseCell bannerCell;

    public BannerView2(@NonNull Context context) {
        super(context);
    }

    public BannerView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void postBindView(BaseCell cell) {
        // Stored before super, so a pager callback fired while the base view binds can already
        // find listeners.
        bannerCell = cell;
        super.postBindView(cell);
    }

    @Override
    public void postUnBindView(BaseCell cell) {
        super.postUnBindView(cell);
        // Cleared only after super, so callbacks fired while unbinding still reach listeners.
        bannerCell = null;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        List<BannerListener> listeners = getListeners();
        if (listeners == null) {
            return;
        }
        // The pager reports the item index within the banner's own cells.
        int itemPos = getUltraViewPager().getCurrentItem();
        BaseCell itemCell = null;
        // Only a BannerCell exposes its item cells, so for other cells listeners learn the
        // position alone.
        if (bannerCell instanceof BannerCell) {
            List<BaseCell> cells = ((BannerCell) bannerCell).mCells;
            // Bounds check: with 3 cells, itemPos 3 finds no item cell, and listeners are then
            // told only the position.
            if (cells != null && itemPos >= 0 && itemPos < cells.size()) {
                itemCell = cells.get(itemPos);
            }
        }
        // Each listener gets the raw page position first, then the item index and cell when one
        // was found.
        for (BannerListener listener : listeners) {
            listener.onItemPositionInBanner(position);
            if (itemCell != null) {
                listener.onBannerSelected(itemPos, itemCell);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        List<BannerListener> listeners = getListeners();
        if (listeners != null) {
            for (BannerListener listener : listeners) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    private List<BannerListener> getListeners() {
        if (bannerCell == null || bannerCell.serviceManager == null) {
            return null;
        }
        BannerListenerRegistry registry = bannerCell.serviceManager.getService(BannerListenerRegistry.class);
        // Listeners are keyed by the cell's id, so two banners keep separate lists.
        return registry == null ? null : registry.getListeners(bannerCell.id);
    }
}
