/*
 * Posted to the floating image view, so the view is set to GONE on that view's thread and takes no
 * layout space.
 */
package com.nornenix.bookshelf;

import android.view.View;

class HideFloatingRunnable implements Runnable {
    final FloatingDataCallback outer;

    HideFloatingRunnable(FloatingDataCallback finalCb)
    {
        outer = finalCb;
    }

    @Override
    public void run()
    {
        outer.fragment.floatingImage.setVisibility(View.GONE);
    }
}
