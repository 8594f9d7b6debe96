/*
 * Builds the reader's settings bottom window. When a window id is set, it inflates a two-page
 * ViewPager holding the main settings page and a more-settings page. It wires the pages' callbacks
 * to the pager, the window and the menu controller, and pairs each page change with a flip, or an
 * instant swap, of two indicator images. The controller must be set before the id, since both
 * pages and several callbacks capture it. When the reflective swap succeeds, page changes use a
 * scroller forced to a fixed duration. Dismissing the window clears its state listener and
 * releases the network helper.
 */
package com.nornenix.bookread.view.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornenix.R;
import com.nornenix.app.ui.dialog.bottom.OnWindowStateChangedListener;
import com.nornenix.app.ui.dialog.bottom.WindowBase;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WindowSettings extends WindowBase {
    private ReadMenuActions menuController;

    /**
     * Shared by the flip animation and the fixed-duration scroller: acceleration for the half turn
     * out, deceleration for the half turn in and for page scrolls.
     */
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Turns vHide edge-on (0 to 90 degrees about Y) over 500 ms, then hides it and turns vShow in
     * from -90 to 0 over another 500 ms, so a flip takes about a second. If vHide is already GONE
     * the roles are swapped first, so each call flips whichever view is currently shown, whatever
     * order the caller passes.
     */
    @SuppressLint("NewApi")
    private void flipAnimate(View vHide, View vShow){

        if(vHide.getVisibility() == View.GONE){
            View vTemp = vHide;
            vHide = vShow;
            vShow = vTemp;
        }

        final ObjectAnimator animator = ObjectAnimator.ofFloat(vHide, "rotationY", 0, 90);
        animator.setDuration(500);
        animator.setInterpolator(accelerateInterpolator);

        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(vShow, "rotationY", -90, 0);
        animator2.setDuration(500);
        animator2.setInterpolator(decelerateInterpolator);

        // Final copies of the possibly swapped parameters, so the listener can capture them.
        final View hideView = vHide;
        final View showView = vShow;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The outgoing view goes GONE only once it is edge-on at 90 degrees, so the swap
                // itself is not seen; the incoming view then animates from -90 back to flat.
                hideView.setVisibility(View.GONE);
                animator2.start();
                showView.setVisibility(View.VISIBLE);
            }
        });
        animator.start();

    }

    /**
     * Instant swap using the same rule as flipAnimate: when one of the two is GONE it becomes
     * visible and the other goes GONE, so argument order does not matter.
     */
    private void toggleVisibility(View vHide, View vShow){
        if(vHide.getVisibility() == View.GONE){
            vHide.setVisibility(View.VISIBLE);
            vShow.setVisibility(View.GONE);
        }
        else{
            vHide.setVisibility(View.GONE);
            vShow.setVisibility(View.VISIBLE);
        }
    }

    private void switchPages(View vHide, View vShow){
        // rotationY property animation with ObjectAnimator needs API 11 (HONEYCOMB); older
        // platforms get the instant swap.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            toggleVisibility(vHide, vShow);
        }
        else{
            flipAnimate(vHide, vShow);
        }
    }

    public WindowSettings(Context context) {
        super(context);
    }

    public WindowSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowSettings(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds the whole window content. The pages are created fresh on each call, and everything
     * below captures menuController as it is at this moment.
     */
    @Override
    public void setWindowId(int windowId) {
        Logger.log(LOG_CONFIG, "-----------initWindow------------");
        super.setWindowId(windowId);
        enableAnimation();
        final ViewGroup vg = (ViewGroup) layoutInflater.inflate(R.layout.read_menu_setting_new, null);

        final ViewPager vp = (ViewPager) vg.findViewById(R.id.read_menu_setting_viewpager);
        // Page 0 is rmsp2 and page 1 is rmsp; the order they are added to vl below fixes these
        // positions, which showMoreSettings and the indicator clicks rely on.
        final ReadMenuSettingPage2 rmsp2 = new ReadMenuSettingPage2(menuController);
        final ReadMenuSettingPage rmsp = new ReadMenuSettingPage(menuController);
        rmsp2.setListener(new ReadMenuSettingPage2.SettingPageListener() {

            @Override
            public void closeSettings() {
                startDismissAnimation();
            }

            @Override
            public void showMoreSettings() {
                // Position 1 is rmsp, the second view in vl.
                vp.setCurrentItem(1);
            }

            @Override
            public void showSpacingPanel() {
                menuController.showSpacingPanel();
                AnalyticsTracker.trackEventInContext(context, "read_linespace");
            }

        });
        rmsp.setMenuListener(new ReadMenuSettingPage.MenuListener() {

            @Override
            public void onLeftHandleToggled() {
                // Unlike the other callbacks, these toggles tolerate a null controller and then do
                // nothing.
                if (menuController != null) {
                    menuController.applyLeftHandMode();
                }
            }

            @Override
            public void onBookEdgeToggled() {
                if (menuController != null) {
                    menuController.applyBookEdge();
                }

            }

        });
        rmsp.setPageListener(new ReadMenuSettingPage.PageListener() {

            @Override
            public void onAutoRead() {
                // Auto-read is refused while voice reading or loading is active. The refusal
                // is shown as a toast.
                if (menuController.isVoiceSpeaking()
                        || menuController.isLoading()) {
                    menuController.showToast("无法开始自动阅读");
                } else {
                    // The window is dismissed before auto reading starts.
                    dismiss();
                    menuController.startAutoReading(false);
                    AnalyticsTracker.trackEventInContext(context, "read_autoread");
                }
            }

        });

        final ImageView iv1 = (ImageView) vg.findViewById(R.id.read_menu_setting_page_one);
        final ImageView iv2 = (ImageView) vg.findViewById(R.id.read_menu_setting_page_two);

        final List<View> vl = new ArrayList<View>();
        vl.add(rmsp2.getView());
        vl.add(rmsp.getRootView());

        ViewListAdapter vla = new ViewListAdapter(vl);
        vp.setAdapter(vla);

        ViewPager.OnPageChangeListener opcl = new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Each selection flips the indicator pair once, so with two pages the visible image
            // alternates in step with the current page.
            public void onPageSelected(int position) {
                switchPages(iv1, iv2);
            }

        };
        vp.addOnPageChangeListener(opcl);

        // Swap in a scroller with a fixed page-change duration
        Field mScroller = null;
        try {
            // mScroller is a private ViewPager field reached by reflection. Any failure, such as
            // NoSuchFieldException, is caught below and only logged, leaving the default scroller
            // in place.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(vp, new FixedDurationScroller(vp.getContext()));

            // Because this check runs inside the try, a missing adapter only produces a log entry.
            if (vp.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }
        } catch (Throwable e) {
            Logger.warn(LOG_CONFIG, "Filed exception: " + e);
        }

        iv1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Advances with wrap-around. With two pages, 0 goes to 1 and 1 goes to (1 + 1) % 2
                // = 0. Both indicators do the same, so tapping either one cycles the pages.
                vp.setCurrentItem((vp.getCurrentItem() + 1) % vl.size());
            }

        });
        iv2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                vp.setCurrentItem((vp.getCurrentItem() + 1) % vl.size());
            }

        });
        mOnWindowStateChangedListener = new OnWindowStateChangedListener() {

            @Override
            public void onWindowShow(int windowId) {
                if (menuController != null) {
                    // If showing the settings guide throws, it counts as shown, so later shows skip
                    // this step.
                    if (ReadSettings2.getReadManager().isSettingMenuGuideFirstShow()) {
                        try {
                            menuController.showSettingGuide();
                        } catch (Throwable t) {
                            ReadSettings2.getReadManager().setSettingMenuGuideFirstShow(false);
                            t.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onWindowDismiss(int windowId) {
                Logger.log(LOG_CONFIG, "mOnWindowStateChangedListener------->onClosed-------->id: " + windowId);
                // The listener clears itself on dismiss; a new one exists only after setWindowId
                // runs again.
                mOnWindowStateChangedListener = null;
                NetworkUtil.release();
            }

        };
        // Hands the built layout to the base window as its content.
        this.setBottomView(vg);
    }

    /**
     * Call this before setWindowId, because the setting pages are built with the controller held
     * at that moment. onAutoRead and showSpacingPanel dereference it without a null check.
     */
    public void setMenuController(ReadMenuActions menuController) {
        this.menuController = menuController;
    }

    /**
     * Tags log lines with the class name and follows the app-wide log level.
     */
    private static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {

        @Override
        public String tag() {
            return WindowSettings.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

    };

    /**
     * Forces every scroll started through either startScroll overload to last 550 ms, whatever
     * duration ViewPager asks for. It always uses the outer decelerateInterpolator, and the
     * interpolator argument goes unused; being an inner class is what lets it read that outer
     * field.
     */
    private final class FixedDurationScroller extends Scroller {

        private int scrollDuration = 550;

        public FixedDurationScroller(Context context) {
            this(context, null);
        }

        public FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, decelerateInterpolator);
        }

        @Override
        public void abortAnimation() {
            Logger.debug(LOG_CONFIG, "abortAnimation: ");
            super.abortAnimation();
        }

        @Override
        public final void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }

    /**
     * Pages a fixed list of already built views. instantiateItem adds the view at the given
     * position to the pager and returns that same view as the page key, which is why
     * isViewFromObject can compare by identity; destroyItem removes it again.
     */
    class ViewListAdapter extends PagerAdapter {

        private List<View> views = new ArrayList<View>();

        public ViewListAdapter(List<View> views) {
            this.views = views;
        }

        public void setViews(List<View> views) {
            this.views = views;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public final int getCount() {
            // A null list reports zero pages.
            return (views != null) ? views.size() : 0;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
