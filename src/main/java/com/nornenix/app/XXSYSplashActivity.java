/*
 * Splash screen that, depending on the launch intent's type extra, shows a poster with its own
 * countdown, shows a third-party splash ad from one of two SDKs, or opens the main activity
 * directly. Every exit path goes through goToMain, which uses the resumed flag so that it
 * navigates only while the activity is in the foreground and otherwise defers to the next
 * onResume. The poster countdown runs on a background thread that decrements timerSeconds and
 * sends TIMER_RSP messages, which onHandleMessage turns into label updates and the final exit.
 * Package-level static accessors let the ad listener classes reach this activity's private state.
 */
package com.nornenix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.base.XXSYActvityBase;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.GlobalSettings;
import com.nornenix.Logger;

public class XXSYSplashActivity extends XXSYActvityBase implements SplashADListener {
    /**
     * Message code sent once per second by the countdown thread and handled in onHandleMessage.
     */
    private static final int TIMER_REQ = android.R.drawable.alert_dark_frame;
    private static final int TIMER_RSP = android.R.drawable.alert_light_frame;
    /**
     * True while the activity is in the foreground, or set by goToMain while paused to mark a
     * pending navigation that onResume then carries out.
     */
    public boolean resumed;
    private static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public String tag() {
            return XXSYSplashActivity.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LEVEL;
        }
    };
    private ImageView posterView;
    private TextView timerText;
    private TextView skipText;
    /**
     * Cleared by skip, poster click, countdown end or onDestroy. The background loop checks it
     * once per second, so the thread runs at most one more tick after it is cleared.
     */
    private boolean timerActive = true;
    private int timerSeconds;
    private String jumpUrl;
    private RelativeLayout xxsyAdsLayout;
    private RelativeLayout thirdAdsLayout;
    private FrameLayout thirdAdsContentLayout;
    private TextView skipViewText;
    private int type;
    private SplashAD qqSplashAd;
    /**
     * Set when the SplashAD request starts, so that onNoAD can measure the elapsed time from it.
     */
    private long requestStartTime = 0;
    /**
     * Minimum time between the SplashAD request and leaving the screen after a failed load.
     */
    private int maxWaitMillis = 2000;
    private Handler mainHandler = new Handler(Looper.getMainLooper()); //以主线程的Looper构造
    private TTAdNative ttAdNative;
    private TTSplashAd ttSplashAd;


    /**
     * Shows the SplashAD in adContainer, with skipContainerView as its skip control and adListener
     * receiving its callbacks. fetchDelay is passed straight to the SDK.
     */
    private void loadQqSplashAd(Activity activity, ViewGroup adContainer, View skipContainerView, String posID, SplashADListener adListener, int fetchDelay) {
        //记录请求发起时间，用于计算加载失败后的等待时长
        requestStartTime = System.currentTimeMillis();

        qqSplashAd = new SplashAD(activity, skipContainerView, posID, adListener, fetchDelay);
        qqSplashAd.fetchAndShowIn(adContainer);
    }


    @Override
    protected String getActivityClassName() {
        return XXSYSplashActivity.class.getSimpleName().toLowerCase();
    }

    @Override
    protected View getContentView() {
        return View.inflate(this, R.layout.splash, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatusBarView.setVisibility(View.GONE);
        posterView = (ImageView) findViewById(R.id.poster);
        timerText = (TextView) findViewById(R.id.timer);
        skipText = (TextView) findViewById(R.id.skip);
        xxsyAdsLayout = findViewById(R.id.xxsy_ads);
        skipText.setOnClickListener(this);
        posterView.setOnClickListener(this);
        thirdAdsLayout = findViewById(R.id.third_ads);
        thirdAdsContentLayout = findViewById(R.id.third_ads_content_layout);
        skipViewText = findViewById(R.id.skip_view);

        // 创建TTAdNative对象
        ttAdNative = TTAdSdk.getAdManager().createAdNative(this);

        Intent intent = getIntent();
        String imgUrl = intent.getStringExtra("imgUrl");
        // Without extras, the countdown defaults to 5 seconds and type defaults to 0, which
        // selects the poster branch.
        timerSeconds = intent.getIntExtra("timer", 5);
        jumpUrl = intent.getStringExtra("jumpUrl");
        type = intent.getIntExtra("type", 0);
        //type: 0-自有广告；1-三方广告；其他-普通启动
        if (type == 0) {
            thirdAdsLayout.setVisibility(View.GONE);
            xxsyAdsLayout.setVisibility(View.VISIBLE);
            timerText.setText(timerSeconds + "s");
            ImageUtils.doLoadImageUrl(posterView, imgUrl);
            XXSYSplashActivity activity = this;
            // Countdown with timer 5: the label starts at 5s, each second decrements the count and
            // sends a message, and the fifth message finds 0 and exits through goToMain.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isTimerActive(activity)) {
                        try {
                            Thread.sleep(1000);
                            decrementTimer(activity);
                            activity.sendMsg(TIMER_RSP, null);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } else if (type == 1) {
            xxsyAdsLayout.setVisibility(View.GONE);
            thirdAdsLayout.setVisibility(View.VISIBLE);
            // 两家三方广告轮流展示
            if (GlobalSettings.getAdMode() == 1) {
                GlobalSettings.setAdMode(0);
                loadCsjSplashAd();
            } else {
                GlobalSettings.setAdMode(1);
                loadQqSplashAd(this, thirdAdsContentLayout, skipViewText, "3061221491556008", this, 0);
            }
        } else {
            // This runs before the first onResume, so resumed is still false: goToMain only sets
            // the flag, and onResume then finds it true and navigates.
            goToMain();
        }
    }

    private void loadCsjSplashAd() {
        // The SplashAD skip label is not used on this path. The loaded ad's view is attached by
        // SplashLoadListener, and the load has a 5000 ms timeout.
        skipViewText.setVisibility(View.GONE);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("887477245")
                .setImageAcceptedSize(1080, 1920)
                .build();
        ttAdNative.loadSplashAd(adSlot, new SplashLoadListener(this), 5000);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.poster:
                // Only a non-empty jumpUrl other than "normal" makes the poster clickable;
                // otherwise the click is ignored and the countdown continues.
                if (!TextUtils.isEmpty(jumpUrl) && !"normal".equals(jumpUrl)) {
                    timerActive = false;
                    XXSYMainActivity.U = true;
                    // Main is started before the web container, so the web page opens on top of
                    // main and closing it returns there.
                    Intent main = new Intent(this, XXSYMainActivity.class);
                    startActivity(main);
                    Intent w = new Intent(this, WebEmptyContainerActivity.class);
                    w.putExtra("web_activity_url", jumpUrl);
                    w.putExtra("use_txt_close", false);
                    startActivity(w);
                    ActivityHelper.finishWithTransition(this);
                    finish();
                }
                break;
            case R.id.skip:
                timerActive = false;
                goToMain();
                break;
        }
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case TIMER_RSP: {
                Logger.log(logger, "onHandleMessage: TIMER_RSP");
                // Shows the remaining seconds. At zero, or once the timer is stopped, it shows 0s,
                // and only the first such message while the timer is still active calls goToMain.
                if (timerSeconds > 0 && timerActive) {
                    timerText.setText(timerSeconds + "s");
                } else {
                    timerText.setText("0s");
                    if (timerActive) goToMain();
                    timerActive = false;
                }
            }
            break;
            default: {
                return super.onHandleMessage(msg);
            }
        }
        return true;
    }

    private void goToMain() {
        // In the foreground it navigates now. When paused it only sets resumed, so the next
        // onResume calls it again and then navigates.
        if (resumed) {
            Intent main = new Intent(this, XXSYMainActivity.class);
            startActivity(main);
            finish();
        } else resumed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A true flag at this point means goToMain ran while paused, because onPause clears the
        // flag, so the deferred navigation happens now.
        if (resumed) {
            goToMain();
        }
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                // Back goes to the default handling, while Home is consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown loop, which ends after its current sleep instead of sending more
        // messages to a destroyed activity.
        timerActive = false;
    }


    @Override
    public void onADDismissed() {
        //广告页面被关闭的时候被调用；
        Logger.log(logger, "third ad:onADDismissed.");
        goToMain();
    }

    @Override
    public void onADPresent() {
        //广告播放成功获曝光的时候调用；
        Logger.log(logger, "third ad:onADPresent.");
    }

    @Override
    public void onADClicked() {
        //广告被点击时调用；
        String clickUrl = qqSplashAd.getExt() != null ? (String) qqSplashAd.getExt().get("clickUrl") : "";
        Logger.log(logger, "third ad:onADClicked.\n " + clickUrl);
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        //返回广告的剩余曝光时间，用于更新跳过按钮的倒计时；
        Logger.log(logger, "third ad:onADTick.");
        // Rounds to whole seconds: 4600 ms left shows as 5, and 4400 ms shows as 4.
        if (null!=skipViewText) skipViewText.setText(String.format("跳过 %d", Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onNoAD(AdError error) {
        //广告加载失败/广告填充失败调用，等待满最短时长后进入主界面；
        String msg = String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(), error.getErrorMsg());
        Logger.log(logger, "third ad:onNoAD. error>>" + msg);
        // Keeps the splash up until maxWaitMillis has passed since the request. A failure after
        // 600 ms waits 1400 ms more, and a failure after 2500 ms leaves at once.
        long elapsed = System.currentTimeMillis() - requestStartTime;
        long delayTime = elapsed > maxWaitMillis ? 0 : maxWaitMillis - elapsed;
        XXSYSplashActivity activity = this;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToMainOf(activity);
            }
        }, delayTime);
    }

    /**
     * Entry point for the listener classes and the delayed runnable, which can't call the private
     * goToMain directly.
     */
    static void goToMainOf(XXSYSplashActivity activity) {
        activity.goToMain();
    }

    @Override
    public void onADExposure() {
        //广告曝光时的回调；
        Logger.log(logger, "third ad:onADExposure.");
    }


    @Override
    public void onADLoaded(long expireTimestamp) {
        //广告加载成功时的回调，显示跳过按钮；
        Logger.log(logger, "third ad:onADLoaded.");
        // Makes the skip label visible once an ad has loaded; onADTick keeps its countdown text
        // updated.
        if (null!=skipViewText) skipViewText.setVisibility(View.VISIBLE);
    }

    static boolean isTimerActive(XXSYSplashActivity activity) {
        return activity.timerActive;
    }

    /**
     * Returns the value from before the decrement, which the countdown thread ignores.
     */
    static int decrementTimer(XXSYSplashActivity activity) {
        return activity.timerSeconds--;
    }

    static TTSplashAd setTtSplashAd(XXSYSplashActivity activity, TTSplashAd ad) {
        return activity.ttSplashAd = ad;
    }

    static FrameLayout getThirdAdsContentLayout(XXSYSplashActivity activity) {
        return activity.thirdAdsContentLayout;
    }
}
