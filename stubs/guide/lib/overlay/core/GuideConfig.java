/*
 * Stand-in for GuideConfig of the newbie-guide overlay library the app names
 * guide.lib.overlay.core, which no registry serves. A guide is shown once per key: build() lays
 * its pages over the activity's window, under their targets, until the overlay is tapped, and
 * remembers the key in the activity's preferences.
 */
package guide.lib.overlay.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import guide.lib.overlay.core.model.GuideBuilder;

import java.util.ArrayList;
import java.util.List;

public class GuideConfig {

    private static final String PREFS = "guide_overlay";

    private final Activity activity;
    private final List<GuideBuilder> pages = new ArrayList<>();
    private String key;
    private int priority;

    private GuideConfig(Activity activity) {
        this.activity = activity;
    }

    public static GuideConfig forContext(Activity activity) {
        return new GuideConfig(activity);
    }

    /** The key under which this guide counts as shown. */
    public GuideConfig show(String key) {
        this.key = key;
        return this;
    }

    public GuideConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public GuideConfig addView(GuideBuilder page) {
        pages.add(page);
        return this;
    }

    public void build() {
        if (activity == null || activity.isFinishing() || pages.isEmpty()) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (key != null && prefs.getBoolean(key, false)) {
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0x99000000);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (GuideBuilder page : pages) {
            final View view = inflater.inflate(page.getLayout(), overlay, false);
            final View target = page.getTarget();
            if (target != null) {
                // Placed at each layout of the overlay and of the target: the target may not be laid
                // out yet when the guide is built, and may take its size later.
                View.OnLayoutChangeListener place = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                        int[] location = new int[2];
                        target.getLocationInWindow(location);
                        view.setTranslationX(location[0]);
                        view.setTranslationY(location[1] + target.getHeight());
                    }
                };
                overlay.addOnLayoutChangeListener(place);
                target.addOnLayoutChangeListener(place);
            }
            overlay.addView(view);
        }
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decor.removeView(overlay);
            }
        });
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (key != null) {
            prefs.edit().putBoolean(key, true).apply();
        }
    }
}
