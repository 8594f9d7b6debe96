package com.nornenix.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does: the Application from the manifest (Robolectric makes it),
 * then the manifest's launcher activity, then each activity the current one starts, until one
 * starts no other within the wait.
 */
public class AppLauncher {

    /** Called with each screen once it is created and resumed. */
    public interface ScreenListener {
        void onScreen(Activity activity) throws Exception;
    }

    private final List<Activity> screens = new ArrayList<>();

    /**
     * Walks from the launcher on; waitSeconds bounds the wait for each next screen (splash timers,
     * the ad stand-ins' "no ad" answers).
     */
    public List<Activity> launch(int waitSeconds, ScreenListener listener) throws Exception {
        // The book city's progress bars animate without end: view animations run only as views draw.
        ShadowView.setUseRealViewAnimations(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest declares no launcher activity");
        }
        while (intent != null) {
            Activity activity = start(intent);
            screens.add(activity);
            if (listener != null) {
                listener.onScreen(activity);
            }
            intent = waitForNext(app, waitSeconds);
        }
        return screens;
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(name + " is declared in the manifest but is not in the build yet", e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Runs the main looper ahead in steps of a second, giving background threads real time too,
     * until an activity is started or the wait is over.
     */
    private Intent waitForNext(Application app, int waitSeconds) throws InterruptedException {
        for (int i = 0; i <= waitSeconds * 4; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return null;
    }
}
