/*
 * Tracks whether the app is in the foreground by registering activity lifecycle callbacks on the
 * Application and passing each change on to registered listeners. One shared instance holds a
 * cached tri-state flag, a paused flag and the hash code of the last started or resumed activity.
 * A nonzero id means an activity is visible: stopping that same activity clears it and fires
 * background, and the next start or resume while it is zero fires foreground. init must receive
 * the Application first; until then isInForeground reports background.
 */
package app.foreground;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ForegroundTracker {
    private final List<ForegroundListener> listeners = new ArrayList<>();
    // -1: not yet known, 0: background, 1: foreground
    private volatile int foregroundState = -1;
    /**
     * True from an activity's pause until the next start, resume or stop, so isForegroundActive is
     * false while an activity is paused but not yet stopped.
     */
    private volatile boolean paused = false;
    private Application application;
    /**
     * Zero means no visible activity, and that zero is what triggers a foreground notification on
     * the next start or resume.
     */
    private int currentActivityId;
    /**
     * Held weakly so the singleton does not keep a finished activity from being garbage-collected.
     */
    private WeakReference<Activity> activityRef;
    private ForegroundHook hook;

    public static ForegroundTracker getInstance() {
        return InstanceHolder.getInstance();
    }

    public void addListener(ForegroundListener listener) {
        if (listener == null) {
            return;
        }
        // The list is guarded by its own monitor, and the contains check means adding the same
        // listener twice still yields one callback per event.
        synchronized(this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public void removeListener(ForegroundListener listener) {
        synchronized(this.listeners) {
            this.listeners.remove(listener);
        }
    }

    public boolean isInForeground() {
        int state = this.foregroundState;
        // When no lifecycle event has set the state yet, it is seeded once from ActivityManager
        // and cached, so later calls skip the system query.
        if (state == -1) {
            state = this.checkAppInForeground() ? 1 : 0;
            this.foregroundState = state;
        }

        return state == 1;
    }

    public boolean isForegroundActive() {
        return this.isInForeground() && !this.paused;
    }

    public void init(Context context) {
        // The unsynchronized check is a fast path that is repeated under the lock, so callbacks
        // are registered once. A non-Application context such as an Activity is ignored.
        if (this.application != null || !(context instanceof Application)) {
            return;
        }

        synchronized(this) {
            if (this.application != null) {
                return;
            }

            this.application = (Application)context;
            this.application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }
    }

    public void setHook(ForegroundHook hook) {
        this.hook = hook;
    }

    private boolean checkAppInForeground() {
        try {
            Context context = this.application;
            if (context == null) {
                return false;
            }

            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = context.getPackageName();
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            // A null or empty process list counts as background. Otherwise the loop returns true
            // at the first process that has foreground importance and a name equal to the package
            // name, and false once the list runs out.
            if (processes != null && !processes.isEmpty()) {
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();

                ActivityManager.RunningAppProcessInfo info;
                do {
                    if (!iterator.hasNext()) {
                        return false;
                    }

                    info = iterator.next();
                } while(info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || !TextUtils.equals(info.processName, packageName));

                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            // Any failure while querying the system service is reported as background rather than
            // propagated.
            e.printStackTrace();
            return false;
        }
    }

    private Object[] copyListeners() {
        synchronized(this.listeners) {
            // Returning null for an empty list lets callers skip the loop. The array copy lets a
            // listener add or remove listeners during its callback without touching the list being
            // iterated.
            return this.listeners.size() > 0 ? this.listeners.toArray() : null;
        }
    }

    private void notifyForeground() {
        // The state is set before listeners run, so a listener that calls isInForeground already
        // sees the new value.
        this.foregroundState = 1;
        Object[] snapshot = this.copyListeners();
        if (snapshot != null) {
            int length = snapshot.length;

            for(int i = 0; i < length; ++i) {
                ForegroundListener listener = (ForegroundListener)snapshot[i];
                listener.onBecameForeground();
            }
        }
    }

    private void notifyBackground() {
        this.foregroundState = 0;
        Object[] snapshot = this.copyListeners();
        if (snapshot != null) {
            int length = snapshot.length;

            for(int i = 0; i < length; ++i) {
                ForegroundListener listener = (ForegroundListener)snapshot[i];
                listener.onBecameBackground();
            }
        }
    }

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        public void onActivityStarted(Activity activity) {
            ForegroundTracker.this.activityRef = new WeakReference<>(activity);
            int previousId = ForegroundTracker.this.currentActivityId;
            int activityId = previousId;
            if (activity != null) {
                activityId = activity.hashCode();
            }

            ForegroundTracker.this.currentActivityId = activityId;
            ForegroundTracker.this.paused = false;
            // If A starts while the id is 0, the id becomes A's hash and foreground fires. If B
            // then starts while A is still recorded, the id switches to B with no notification.
            if (previousId == 0) {
                ForegroundTracker.this.notifyForeground();
            }
        }

        public void onActivityResumed(Activity activity) {
            int previousId = ForegroundTracker.this.currentActivityId;
            ForegroundTracker.this.paused = false;
            int activityId = previousId;
            if (activity != null) {
                activityId = activity.hashCode();
            }
            ForegroundTracker.this.currentActivityId = activityId;
            // Resume repeats the start logic, so a resume that arrives while the id is zero also
            // fires foreground.
            if (previousId == 0) {
                ForegroundTracker.this.notifyForeground();
            }
        }

        public void onActivityPaused(Activity activity) {
            ForegroundTracker.this.paused = true;
            // Records the pausing activity if none was recorded, so that activity's later stop can
            // match and fire background.
            if (ForegroundTracker.this.currentActivityId == 0 && activity != null) {
                ForegroundTracker.this.currentActivityId = activity.hashCode();
            }
        }

        public void onActivityStopped(Activity activity) {
            // Only stopping the last recorded activity counts, and configuration changes are
            // skipped so rotation is not reported as background. Going from A to B, stopping A
            // does not match B's id, and only stopping B fires background.
            if (activity != null && !activity.isChangingConfigurations()
                    && activity.hashCode() == ForegroundTracker.this.currentActivityId) {
                ForegroundTracker.this.currentActivityId = 0;
                ForegroundTracker.this.notifyBackground();
            }
            ForegroundTracker.this.paused = false;
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    };

    private ForegroundTracker() {
    }

    public interface ForegroundHook {

    }

    public interface ForegroundListener {
        @MainThread
        void onBecameForeground();

        @MainThread
        void onBecameBackground();

    }

    /**
     * The holder class creates the instance on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final ForegroundTracker INSTANCE = new ForegroundTracker();

        InstanceHolder() {
        }

        public static ForegroundTracker getInstance() {
            return INSTANCE;
        }
    }
}
