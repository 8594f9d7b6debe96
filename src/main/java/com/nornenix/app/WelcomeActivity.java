/*
 * Acts as the launch screen: it checks the app version and first start, loads stored settings,
 * then either opens a splash screen or goes straight to the main screen. onCreate runs
 * checkVersion, saves any url query parameter from the launch URI, then calls loadSettingInfo and
 * loadSplash in that order. loadSplash hands control to handleMessage through messageHandler, and
 * handleMessage picks between this app's own splashes, a third-party splash and the main screen
 * using per-day counters kept in SplashPrefs and ThirdSplashPrefs. Every successful path ends by
 * starting another activity and finishing this one.
 */
package com.nornenix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.webservice.Entity;
import com.nornenix.GlobalSettings;
import com.nornenix.SplashPrefs;
import com.nornenix.ThirdSplashPrefs;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;

import java.io.File;
import java.util.ArrayList;

public class WelcomeActivity extends Activity implements WeakHandler.Callback
{

    /**
     * Supplies the shared log level and this class's simple name as tag to each Logger call made
     * here.
     */
    private final Logger.LogConfig logger = new Logger.LogConfig()
    {

        @Override
        public int logLevel()
        {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag()
        {
            return WelcomeActivity.class.getSimpleName();
        }

    };
    /**
     * These constants only serve as message codes in handleMessage, whose switch needs the three
     * cases to be distinct compile-time constants.
     */
    private static final int insertBookMsg = android.R.attr.label;
    private static final int controlInfoMsg = android.R.attr.icon;
    private static final int themeAttr = android.R.attr.theme;
    private static final int getServerTimeMsg = android.R.attr.name;
    /**
     * Created in onCreate before loadSplash runs; sendMessage drops messages while it is still
     * null.
     */
    private WeakHandler messageHandler;
    /**
     * Starts empty and is replaced by loadSplash; Gson can set it to null, which handleMessage
     * checks for.
     */
    private ArrayList<Entity.Splash> splashList = new ArrayList<Entity.Splash>();
    /**
     * Read by handleMessage to store the clock offset, so initPreferences must run before any time
     * message is handled.
     */
    private SharedPreferences configPrefs;

    private void initPreferences()
    {
        configPrefs = getSharedPreferences("configuration", Context.MODE_PRIVATE);
    }

    /**
     * Broadcasts a launcher request for a home-screen shortcut to this activity; checkVersion
     * calls it only on first start.
     */
    private void createShortcut()
    {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        // Asks the launcher not to add the shortcut again if one with the same name already
        // exists.
        shortcut.putExtra("duplicate", false);
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        // The shortcut opens this activity with a MAIN launcher intent, the same kind of launch
        // that isValidLaunch rejects once the main screen has started.
        shortcutIntent.setClassName(getPackageName(), WelcomeActivity.class.getName());
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.logo);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        sendBroadcast(shortcut);
    }

    /**
     * Opens the splash screen after a short delay.
     */
    private void openSplash(final int timer, final String imgUrl, final String jumpUrl, final int type)
    {
        final Activity activity = this;
        // The 400 ms delay runs through messageHandler, so the splash activity is launched from
        // the handler's thread.
        messageHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    Intent intent = new Intent(activity, XXSYSplashActivity.class);
                    // The splash activity receives timer, image, jump target and type as extras;
                    // type 0 is passed for the app's own splashes and 1 for the third-party one.
                    intent.putExtra("timer", timer);
                    intent.putExtra("imgUrl", imgUrl);
                    intent.putExtra("jumpUrl", jumpUrl);
                    intent.putExtra("type", type);
                    activity.startActivity(intent);
                    // Finishing right after starting the splash keeps this screen off the back
                    // stack, so Back from the splash does not return here.
                    activity.finish();
                    ActivityHelper.overrideSplashTransition(activity);
                }
                catch (Throwable throwable)
                {
                    // If starting the splash fails, this screen still closes with the same
                    // transition rather than staying open with nothing queued.
                    activity.finish();
                    ActivityHelper.overrideSplashTransition(activity);
                }
            }
        }, 400);
    }

    /**
     * Stores the version name with a synchronous commit so checkVersion sees it on the next
     * launch.
     */
    private void saveVersionName(String versionname)
    {
        SharedPreferences pre = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString("versionname", versionname);
        editor.commit();
    }

    /**
     * Compares the stored version name with the installed one and runs one-time upgrade steps when
     * they differ, then handles first start.
     */
    private void checkVersion()
    {
        SharedPreferences sharePrefs = getSharedPreferences("user_info", MODE_PRIVATE);
        // A missing value reads as "3.00", so a fresh install counts as an upgrade from 3.00 and
        // runs both upgrade branches below.
        String oldVersion = sharePrefs.getString("versionname", "3.00");
        boolean firstStart = sharePrefs.getBoolean("FIRST_START", true);
        String curVersion = "";
        try
        {
            // If the package lookup fails, curVersion stays empty; that empty value is saved, and
            // on the next launch Float.valueOf fails on it and the upgrade steps are skipped.
            curVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.error(logger, "createShortcut--->Not found the version name");
        }
        Logger.info(logger, "oldversion:" + oldVersion + "; curVersion:" + curVersion);
        if (!oldVersion.equals(curVersion))
        {
            saveVersionName(curVersion);
            try
            {
                // Parsing uses the stored old version as a number: for example "6.68" gives 6.68,
                // which skips the first branch but still clears the image cache in the second.
                float v = Float.valueOf(oldVersion);
                Logger.info(logger, "old:" + v);
                // Versions below 6.67 clear all data manager data, reset the update flag and
                // report an event.
                if (v < 6.67)
                {
                    AppGlobals.getDataManager().clearAllData();
                    NetworkUtil.setUpdateFlag(this, false);
                    NetworkUtil.reportEvent("book_city_0", "nornenix");
                }
                // Versions below 6.69 delete the "picasso-cache" folder under the app cache
                // directory.
                if (v < 6.69)
                {
                    File cacheDir = this.getCacheDir();
                    if (cacheDir != null)
                    {
                        File file = new File(cacheDir, "picasso-cache");
                        FileUtils.deleteDirectory(file.getPath());
                    }
                }

            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }

        // FIRST_START defaults to true and is set to false at once, so the shortcut request and
        // the global first-start flag happen only on the first launch.
        if (firstStart)
        {
            Logger.info(logger, "First launch.");
            GlobalSettings.setFirstStart(true);
            setFirstStart(false);
            createShortcut();
        }
    }

    /**
     * Reads the "control" JSON from the configuration preferences, falling back to the built-in
     * default below, and copies only its page map into ReadApplicationLike.page.
     */
    private void loadSettingInfo()
    {
        SharedPreferences settings = getSharedPreferences("configuration", Context.MODE_PRIVATE);
        String defValue =
                "{\"Personcenter\":[{\"title\":\"充值\",\"analyticFlag\":\"6_center_a10\",\"englishName\":\"recharge\",\"divide\":\"false\",\"hint\":\"\",\"imgUrl\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#F71212\",\"url\":\"http://android.reader.example/Acount/ChongZhi\",\"needLogin\":\"true\"},{\"title\":\"签到\",\"divide\":\"false\",\"analyticFlag\":\"6_center_a7\",\"englishName\":\"sign\",\"hint\":\"\",\"imgUrl\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/QianDaoRule?stat_page=6_sign_p1\",\"needLogin\":\"true\"},{\"title\":\"我的勋章\",\"divide\":\"false\",\"analyticFlag\":\"6_center_a16\",\"englishName\":\"usermedal\",\"hint\":\"如何点亮\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/LevelRule\",\"needLogin\":\"false\"},{\"title\":\"我的书评\",\"analyticFlag\":\"6_center_a9\",\"englishName\":\"userbookcomment\",\"divide\":\"false\",\"hint\":\"\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/UserReview\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"包月专区\",\"analyticFlag\":\"6_center_a11\",\"englishName\":\"baoyuezhuanqu\",\"hint\":\"\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Member/BaoYue\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"奖励\",\"analyticFlag\":\"6_center_a12\",\"englishName\":\"award\",\"hint\":\"元宝/体验币\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/MyTiyanbi\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"消费记录\",\"analyticFlag\":\"6_center_a13\",\"englishName\":\"consumerecord\",\"hint\":\"章节订阅/特价全书/为Ta加油\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/XiaoFei\",\"needLogin\":\"true\"}],\"Setting\":[{\"title\":\"手机绑定\",\"analyticFlag\":\"6_setting_a2\",\"englishName\":\"bindnumber\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/PhoneBinding\",\"needLogin\":\"true\"},{\"title\":\"密码修改\",\"analyticFlag\":\"6_setting_a3\",\"englishName\":\"changepassword\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/UpdatePassword\",\"needLogin\":\"true\"},{\"title\":\"自动订阅\",\"analyticFlag\":\"6_setting_a4\",\"englishName\":\"autosubscribe\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://.reader.example/Member/AutoSubscribe\",\"needLogin\":\"true\"},{\"title\":\"建议/客服\",\"analyticFlag\":\"6_setting_a5\",\"englishName\":\"suggest\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/UserSuggest\",\"needLogin\":\"true\"},{\"title\":\"关于我们\",\"analyticFlag\":\"6_setting_a6\",\"englishName\":\"abouts\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/About\",\"needLogin\":\"false\"}],\"ReadRecommend\":{\"state\":1,\"pageState\":0,\"url\":\"file:///android_asset/read_no_next_chapter.html\",\"localRecommend\":\"file:///android_asset/read_no_next_chapter.html\"},\"Skins\":[{\"Name\":\"粉色\",\"EnglishName\":\"pink.apk\",\"Level\":1,\"ApkVersion\":\"4.72\",\"SkinVersion\":\"1.1\",\"UseTheme\":\"6_userinfo_a9\",\"HintLevel\":\"6_userinfo_a10\",\"DownloadUrl\":\"http://android.reader.example/AppTheme/pink/pink.apk\",\"CoverUrl\":\"http://android.reader.example/AppTheme/pink/pink_cover.png\",\"Length\":\"432K\",\"DisplayUrl\":\"http://android.reader.example/AppTheme/pink/pink_dis_1.png,http://android.reader.example/AppTheme/pink/pink_dis_2.png,http://android.reader.example/AppTheme/pink/pink_dis_3.png,http://android.reader.example/AppTheme/pink/pink_dis_4.png,http://android.reader.example/AppTheme/pink/pink_dis_5.png\"},{\"Name\":\"小萌鸡\",\"ApkVersion\":\"4.72\",\"SkinVersion\":\"1.1\",\"EnglishName\":\"chicken.apk\",\"Level\":1,\"UseTheme\":\"6_userinfo_a13\",\"HintLevel\":\"6_userinfo_a14\",\"DownloadUrl\":\"http://android.reader.example/AppTheme/chicken/chicken.apk\",\"CoverUrl\":\"http://android.reader.example/AppTheme/chicken/chicken_cover.png\",\"Length\":\"302K\",\"DisplayUrl\":\"http://android.reader.example/AppTheme/chicken/chicken_dis_1.png,http://android.reader.example/AppTheme/chicken/chicken_dis_2.png,http://android.reader.example/AppTheme/chicken/chicken_dis_3.png,http://android.reader.example/AppTheme/chicken/chicken_dis_4.png,http://android.reader.example/AppTheme/chicken/chicken_dis_5.png\"}],\"EnableThirdPartyLoginMark\":\"false\",\"NickNameUrl\":\"http://android.reader.example/Acount/NickNameSet\",\"OfficialDownloadUrl\":\"http://android.reader.example/download/reader.apk?version=\",\"ChannelDownloadUrl\":\"http://down.reader.example\",\"AndroidPatchDownloadUrl\":\"http://android.reader.example/AppPatch/reader_android_patch.zip?version=\",\"IsNetHttps\":\"false\",\"IsApiHttps\":\"false\",\"ReadCheerTxt\":\"\",\"page\":{\"/\":39,\"/book\":39,\"/book/index\":39,\"/book/find\":83,\"/boy\":112,\"/book/bank\":113,\"/info\":118,\"/app/authorindex\":124,\"/book/topiclist\":125,\"/book/topicdetail\":126,\"/app/movie\":127,\"/app/interviewlist\":128,\"/app/interviewdetail\":129,\"/book/search\": 130,\"/app/morebooklist\": 132,\"/app/booklistdetail\": 133,\"/publicpage/xinbaoyue\": 134,\"/member/login\": 137,\"/acount/register\": 138,\"/book/mianfei\": 139,\"/chapter/batchdingyue\": 151,\"/member/baoyue\": 152,\"/chapter/dingyue\": 153,\"/member/quanben\": 154,\"/book/finish\": 155,\"/book/category\": 156,\"/app/authorrp\": 158,\"bookshelf\": 61,\"bookcity\": 39,\"personalcenter\": 93,\"find\": 83,\"historyactivity\": 80,\"shelffav\": 81,\"shelflocal\": 82,\"bookcitymoreactivity\": 97,\"loginaccountactivity\": 136,\"loginphoneactivity\": 136,\"xxsysettingactivity\": 169,\"loginsetpwactivity\": 205,\"bookcatalogactivity\": 140}}";
        String mQueryConfigText = settings.getString("control", defValue);
        Logger.info(logger, "getSettingInfoFromPerence： shareString:" + mQueryConfigText);
        Gson gson = new Gson();
        // Gson returns null for empty input, so an empty stored string leaves
        // ReadApplicationLike.page untouched instead of throwing here.
        Entity.ExpanderItemList expanderList = gson.fromJson(mQueryConfigText, new TypeToken<Entity.ExpanderItemList>() {}.getType());
        if (expanderList != null)
        {
            ReadApplicationLike.page = expanderList.page;
        }
    }

    /**
     * Loads splash's data.
     */
    private void loadSplash()
    {
        // An empty splash JSON skips the handler step and opens the main screen at once after
        // resetting the own-splash counters.
        String splashJson = GlobalSettings.getSplashJson();
        if (TextUtils.isEmpty(splashJson))
        {
            Logger.error(logger, "splash is null.");
            SplashPrefs.resetShownCount();
            startMainActivity();
        }
        else
        {
            Gson gson = new Gson();
            splashList = gson.fromJson(splashJson, new TypeToken<ArrayList<Entity.Splash>>() {}.getType());
            // Splash selection is deferred to handleMessage through the handler, not done inline
            // in onCreate.
            sendMessage(controlInfoMsg, null);
        }
    }

    /**
     * Runs the messages sent through messageHandler; each case either moves to another screen or
     * records state.
     */
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case insertBookMsg:// Insert asset datas to database.
            Logger.info(logger, "onHandleMessage: INSERT_ASSERT_BOOK_MSG");
            Logger.info(logger, "Insert datas into database successfully.");
            startMainActivity();
            break;
        // Walks the splash list in order and opens the first visible entry that is under its daily
        // limit and inside its time window; if none qualifies, the third-party splash may be
        // shown.
        case controlInfoMsg:// Decides which splash to show.
            Logger.info(logger, "onHandleMessage: CONTROL_INFO_MSG");
            String dateFormat = "yyyyMMdd";
            String today = NetworkUtil.formatCurrentTime(dateFormat);
            if (splashList != null && splashList.size() > 0)
            {
                boolean opened = false;
                long currentTime = System.currentTimeMillis();
                int size = splashList.size();
                int index = 0;
                for (; index < size; index++)
                {
                    Entity.Splash splash = splashList.get(index);
                    if (splash != null && splash.visible)
                    {
                        // The counter key joins today's yyyyMMdd string with the image URL, so
                        // each image gets a fresh count every day.
                        String key = today + splash.imgUrl;
                        // 每天对应的展示次数
                        int shownCount = SplashPrefs.getShownCount(key);
                        // For example, with timesAday 3 and a stored count of 2 the splash shows
                        // and the count becomes 3; later launches that day skip it because 3 is
                        // not less than 3.
                        if (shownCount < splash.timesAday)
                        {
                            // The window includes startTime and excludes endTime, both parsed to
                            // milliseconds by NetworkUtil.
                            if (currentTime >= NetworkUtil.parseTimeMillis(splash.startTime)
                                    && currentTime < NetworkUtil.parseTimeMillis(splash.endTime))
                            {
                                SplashPrefs.setShownCount(key, shownCount + 1);
                                // 0表示应用下载的,1表示第三方引起
                                if (ThirdSplashPrefs.getShownCount(today) == 0)
                                {
                                    ThirdSplashPrefs.resetShownCount();
                                }
                                openSplash(splash.timer, splash.imgUrl, splash.jumpUrl, 0);
                                opened = true;
                                // Breaking here leaves index below size, which is how the
                                // third-party check below knows an own splash was already opened.
                                break;
                            }
                        }
                    }
                }
                // 展示第三方
                int maxTimes = GlobalSettings.getSplashMaxTimes();
                int thirdTimes = ThirdSplashPrefs.getShownCount(today);
                // index equals size only when the loop ran to the end without opening anything;
                // for example, with maxTimes 2 and one showing recorded today, the third-party
                // splash opens and the count becomes 2.
                if (index == size && maxTimes > 0 && thirdTimes < maxTimes)
                {
                    ThirdSplashPrefs.setShownCount(today, thirdTimes + 1);
                    // Uses a fixed five-second timer and literal image and jump values, with type
                    // 1 marking the third-party splash.
                    openSplash(5, "123", "123", 1);
                    opened = true;
                }

                // Without this fallback, a list with no eligible splash and an exhausted
                // third-party limit would leave the welcome screen open.
                if (!opened)
                {
                    startMainActivity();
                }
            }
            else
            {
                // With no splashes, the own-splash counters are reset and only the third-party
                // limit decides between a splash and the main screen.
                SplashPrefs.resetShownCount();
                int maxTimes = GlobalSettings.getSplashMaxTimes();
                int thirdTimes = ThirdSplashPrefs.getShownCount(today);
                // A maxTimes of zero or less turns the third-party splash off entirely.
                if (maxTimes > 0 && thirdTimes < maxTimes)
                {
                    ThirdSplashPrefs.setShownCount(today, thirdTimes + 1);
                    openSplash(5, "123", "123", 1);
                }
                else
                {
                    startMainActivity();
                }
            }
            break;
        // Expects msg.obj to be the server time string and measures how far the phone clock runs
        // ahead of it.
        case getServerTimeMsg:
            Logger.info(logger, "onHandleMessage: GET_SERVER_TIME");
            String time = (String) msg.obj;
            String phoneTime = NetworkUtil.getPhoneTime();
            long currentTime = System.currentTimeMillis();
            // Positive means the phone is ahead: for example, a phone 45 seconds ahead gives 45000
            // ms, which is stored; a phone behind gives a negative value, which is never stored.
            long okio = currentTime - NetworkUtil.parseTimeMillis(time);
            Logger.debug(logger, "GET_SERVER_TIME: serverTime:" + time + "; PhoneTime:" + phoneTime + "; timespan:"
                    + okio);
            // Offsets of 30 seconds or less are ignored and leave any earlier stored timespan in
            // place.
            if (okio > 30 * 1000)
            {
                if (configPrefs != null)
                {
                    SharedPreferences.Editor editor = configPrefs.edit();
                    editor.putLong("timespan", okio);
                    editor.commit();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Opens the main screen and finishes this one; a failed start still finishes, so the user is
     * never left on the welcome screen.
     */
    private void startMainActivity()
    {
        try
        {
            startActivity(new Intent(this, XXSYMainActivity.class));
            this.finish();
            ActivityHelper.overrideMainTransition(this);
        }
        catch (Throwable throwable)
        {
            this.finish();
            ActivityHelper.overrideMainTransition(this);
        }

    }

    /**
     * Accepts every launch until the main screen has started; after that only a null intent or an
     * intent whose action is not MAIN passes, so a deep link with a VIEW action still goes
     * through.
     */
    private boolean isValidLaunch(Intent intent)
    {
        if (!XXSYMainActivity.isStarted)
            return true;

        // Once the main screen has started, a plain MAIN launch is rejected.
        return intent == null ? true : !TextUtils.equals(intent.getAction(), Intent.ACTION_MAIN);
    }

    /**
     * Does nothing when messageHandler is null, so calls made before onCreate creates it are
     * dropped silently.
     */
    private void sendMessage(int what, Object obj)
    {
        if (messageHandler != null)
        {
            Message msg = messageHandler.obtainMessage();
            msg.what = what;
            msg.obj = obj;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * The order matters: preferences and handler first, because loadSplash sends a message and
     * handleMessage reads configPrefs; checkVersion runs before settings load so upgrade cleanup
     * happens first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initPreferences();
        messageHandler = new WeakHandler(this);
        // A rejected launch finishes right away and skips version checks, settings and splash
        // loading.
        if (!isValidLaunch(this.getIntent()))
        {
            finish();
        }
        else
        {
            checkVersion();
            try
            {
                // A launch URI may carry a url query parameter, which is saved for a later jump;
                // launches without data skip this.
                Uri uri = this.getIntent().getData();
                if (uri != null)
                {
                    String url = uri.getQueryParameter("url");
                    Logger.info(logger, "WelcomeActivity: url:" + url);
                    if (!TextUtils.isEmpty(url))
                    {
                        GlobalSettings.saveJumpUrl(url);
                    }
                }

                // Settings load before splashes so the page map is set before any following screen
                // starts.
                loadSettingInfo();
                loadSplash();
            }
            catch (Throwable e)
            {
                // This catch mainly covers reading the launch URI and saving the url, so settings
                // and splashes still load. If splashes fail to load again, the main screen opens.
                try
                {
                    loadSettingInfo();
                }
                catch (Throwable t)
                {
                    Logger.error(logger, "loadSettingInfo failed: " + t);
                }
                try
                {
                    loadSplash();
                }
                catch (Throwable t)
                {
                    Logger.error(logger, "loadSplash failed: " + t);
                    startMainActivity();
                }
            }
        }

    }

    /**
     * Runs for every way this screen ends, including the early finish after a rejected launch.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Calls NetworkUtil.release each time this activity is destroyed.
        NetworkUtil.release();
    }

    /**
     * Writes FIRST_START to the same "user_info" preferences that checkVersion reads, with a
     * synchronous commit so the next launch sees it.
     */
    private void setFirstStart(boolean firstStart)
    {
        SharedPreferences sharePrefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePrefs.edit();
        editor.putBoolean("FIRST_START", firstStart);
        editor.commit();
    }
}
