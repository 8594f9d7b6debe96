/*
 * Run on the UI thread by UserInfoCallback when no usable user info arrived. Puts the cover at the
 * itemWidth/itemHeight margins and applies title style false.
 */
package com.nornenix.bookshelf;

class MarginResetRunnable implements Runnable {
    final UserInfoCallback outer;

    MarginResetRunnable(UserInfoCallback outer)
    {
        this.outer = outer;
    }
    @Override
    public void run()
    {
        outer.fragment.coverLayoutParams.setMargins(outer.fragment.itemWidth, outer.fragment.itemHeight, 0, 0);
        outer.fragment.coverImage.setLayoutParams(outer.fragment.coverLayoutParams);
        outer.fragment.updateTitleStyle(false);
    }
}
