/*
 * Passes the host's start, stop, view-destroy and destroy callbacks on to one optional
 * LifecycleListener. The framework's own handling always runs first. Start and destroy are also
 * logged.
 */
package com.app.hubert.guide.lifecycle;

import android.app.Fragment;

import guide.support.core.common.util.Logger;

/**
 * 绑定Activity or Fragment 的生命周期的Fragment，用于获取生命周期事件
 */
public class ListenerFragment extends Fragment {

    /**
     * Set through setListener and may be replaced at any time; while it is null, lifecycle events
     * are simply not passed on.
     */
    LifecycleListener listener;

    public void setListener(LifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.w("onDestroy: ");
        if (listener != null) {
            listener.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listener != null) {
            listener.onDestroyView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.w("onStart: ");
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listener != null) {
            listener.onStop();
        }
    }
}
