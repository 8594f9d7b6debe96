/*
 * Checks whether a newer full app build or a hot patch is available, then drives the matching
 * download and install. checkUpdate reads the cached version info and runs permission, storage and
 * network checks. It then either rewrites the full-package URLs in AppConstants and shows
 * VersionDialog, or rewrites the patch URL and starts a patch download. The dialog's confirm
 * button runs downloadRunnable on a new thread, which streams the package to APK_DIR and reports
 * back only through message codes sent to the handler. handleMessage then updates the progress
 * views, installs the package, or hands the patch file to the patch installer.
 */
package com.nornenix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.nornenix.VersionInfoStore;
import com.nornenix.AppConstants;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.PermissionUtils;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.download.xx.download.DownloadManager;
import com.nornenix.download.xx.download.DownloadProgressListener;
import com.nornenix.view.BaseDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateChecker {
    /**
     * Message codes sent to handler by the worker thread and by the patch listener; each one maps
     * to a single case in handleMessage.
     */
    private final static int MSG_PROGRESS = 1; //下载中
    private final static int MSG_DOWNLOAD_COMPLETE = 2; //下载完成
    private final static int MSG_DOWNLOAD_FAILED = 3; //下载失败
    /**
     * Sent for any FileNotFoundException. That exception can come from the HTTP input stream on a
     * not-found response, or from opening the local output file.
     */
    private final static int MSG_FILE_MISSING = 4; //下载失败
    private final static int MSG_PATCH_READY = 5; //下载完成，可以升级补丁

    /**
     * Tags every log line with this class's simple name and uses the global Logger level.
     */
    private final Logger.LogConfig logConfig = new Logger.LogConfig() {

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return UpdateChecker.class.getSimpleName();
        }

    };

    /**
     * These base URLs are captured once at class initialisation. Later writes to the AppConstants
     * fields in checkUpdate therefore don't change them, so they stay usable as fallback prefixes.
     */
    private static final String OFFICIAL_APK_BASE_URL = AppConstants.OFFICIAL_APK_URL;
    private static final String CHANNEL_APK_BASE_URL = AppConstants.CHANNEL_APK_URL;
    private static final String PATCH_BASE_URL = AppConstants.PATCH_URL;

    /**
     * The worker writes to APK_DIR plus this name and the installer reads from the same path, so
     * both sides must build it identically.
     */
    private String apkName = "xxsy.apk";
    private Activity activity;
    private VersionDialog versionDialog;
    /**
     * progressBar and progressText stay null until VersionDialog.onCreate assigns them.
     * resetProgress and the MSG_PROGRESS case rely on the dialog having been shown first.
     */
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Set by the cancel button and checked by the worker after each written chunk to leave the
     * loop; resetProgress clears it each time the dialog is shown.
     */
    private boolean stopped = false;
    /**
     * Keeps the confirm button from starting a second download thread; cleared by cancelDownload
     * and by the cancel button.
     */
    private boolean downloading = false; // 正在下载
    /**
     * Cleared only in the patch listener's onSuccess. Until a patch download succeeds, later
     * downloadPatch calls return at once.
     */
    private boolean patchDownloading = false; // 正在下载补丁
    /**
     * Percentage from 0 to 100, written by the worker thread and read by handleMessage on
     * MSG_PROGRESS.
     */
    private int progress; // 下载进度
    private Thread downloadThread; // 下载线程
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * view work in handleMessage runs on that thread rather than on the worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UpdateChecker.this.handleMessage(msg);
        }
    };
    /**
     * Runs on downloadThread, started from the dialog's confirm button.
     */
    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {

            HttpURLConnection connection = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // AppConstants is read when the thread runs, so the URLs written by checkUpdate
                // are the ones used. Any channel other than "xxsy" takes the channel URL.
                URL apkUrl = new URL(AppConstants.OFFICIAL_APK_URL);
                if (!"xxsy".equals(NetworkUtil.getChannel())) {
                    apkUrl = new URL(AppConstants.CHANNEL_APK_URL);
                }
                connection = (HttpURLConnection) apkUrl.openConnection();
                connection.connect();
                // getContentLength returns -1 when the server sends no length; the progress
                // formula below then yields 0 throughout.
                int length = connection.getContentLength();
                is = connection.getInputStream();

                // The result of mkdirs is not checked. If the directory can't be made, the
                // FileOutputStream below throws FileNotFoundException, which is reported as
                // MSG_FILE_MISSING.
                File file = new File(AppConstants.APK_DIR);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // 输出的文件流
                File apkFile = new File(AppConstants.APK_DIR + apkName);
                // Opening the stream this way replaces any earlier file of the same name.
                fos = new FileOutputStream(apkFile);

                // 文件读取
                byte[] buffer = new byte[1024];
                int readSum = 0;// 读取下载的总进度,暂存
                int progress = 0; // 下载进度

                while (true) {
                    int read = is.read(buffer);
                    readSum = readSum + read;
                    // Float division gives the percentage; for example, length 2048000 and readSum
                    // 1024000 give 0.5 times 100, which is 50.
                    progress = length > 0 ? (int) (((float) readSum / length) * 100) : 0;
                    UpdateChecker.this.progress = progress;
                    // One progress message goes out per read, before the end check, so the last
                    // progress update always arrives ahead of MSG_DOWNLOAD_COMPLETE.
                    handler.sendEmptyMessage(MSG_PROGRESS);
                    // read returns -1 at end of stream; only this branch sends the completion
                    // message that leads to installation.
                    if (read <= 0) {
                        handler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);
                        break;
                    }
                    fos.write(buffer, 0, read);

                    // 暂停了下载
                    if (stopped) {
                        // Leaving here on cancel sends no message, so nothing is installed and the
                        // partly written file stays in APK_DIR.
                        break;
                    }
                }

                // 关闭流
                fos.close();
                // The finally block closes both streams again; a second close of these streams has
                // no further effect.
                is.close();
            } catch (MalformedURLException e) {
                handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
                e.printStackTrace();
            } catch (IOException e) {
                // FileNotFoundException is a subclass of IOException, so it has to be told apart
                // inside this catch.
                if(e instanceof FileNotFoundException) {
                    handler.sendEmptyMessage(MSG_FILE_MISSING);
                }
                else {
                    handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
                }
                e.printStackTrace();
            } finally {
                closeQuietly(fos);
                closeQuietly(is);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    };

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Ignores null and prints any IOException instead of throwing it, so cleanup in a finally
     * block cannot raise.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * If either storage permission is missing, this requests it and returns; nothing here calls
     * checkUpdate again after the grant. A full upgrade takes priority over a patch, and the patch
     * path is reached only when the server version is not above the local one.
     */
    public void checkUpdate() {

        Logger.debug(logConfig, "------------checkUpdate----------------");
        try {
            //判断权限
            boolean hasWritePermission = PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean hasReadPermission = PermissionUtils.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            Logger.debug(logConfig, "write permission:" + hasWritePermission + "read permission:" + hasReadPermission);
            if (!hasWritePermission || !hasReadPermission) {
                // Request code 0 sends the result to the activity's onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        0);
                return;
            }
            WebWrapper.UpdateVersionInfo version = VersionInfoStore.getVersionInfo();

            // A null version means the version info isn't available yet, so no check is possible.
            if (version == null) {//null 认为无法获取版本号
                return;
            }
            if (!NetworkUtil.isSdCardAvailable()) {
                Logger.error(logConfig, "SD卡不可用");
                ToastUtil.show(R.string.nosdcard);
                return;
            }

            if (!NetworkUtil.isNetworkConnected()) {// 判断网络
                return;
            }
            String configJson;
            // When no "control" entry is stored, the built-in JSON default is parsed instead. Only
            // OfficialDownloadUrl, ChannelDownloadUrl and AndroidPatchDownloadUrl are read from it
            // here. The default embeds AppConstants.OFFICIAL_DOWNLOAD_URL and
            // AppConstants.ANDROID_PATCH_URL.
            configJson = activity.getSharedPreferences("configuration", Context.MODE_PRIVATE)
                    .getString("control",
                    "{\"Personcenter\":[{\"title\":\"充值\",\"analyticFlag\":\"6_center_a10\",\"englishName\":\"recharge\",\"divide\":\"false\",\"hint\":\"\",\"imgUrl\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#F71212\",\"url\":\"http://app.readerapp.example/Acount/ChongZhi\",\"needLogin\":\"true\"},{\"title\":\"签到\",\"divide\":\"false\",\"analyticFlag\":\"6_center_a7\",\"englishName\":\"sign\",\"hint\":\"\",\"imgUrl\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://app.readerapp.example/Acount/QianDaoRule?stat_page=6_sign_p1\",\"needLogin\":\"true\"},{\"title\":\"我的勋章\",\"divide\":\"false\",\"analyticFlag\":\"6_center_a16\",\"englishName\":\"usermedal\",\"hint\":\"如何点亮\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://app.readerapp.example/Acount/LevelRule\",\"needLogin\":\"false\"},{\"title\":\"我的书评\",\"analyticFlag\":\"6_center_a9\",\"englishName\":\"userbookcomment\",\"divide\":\"false\",\"hint\":\"\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://app.readerapp.example/Acount/UserReview\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"包月专区\",\"analyticFlag\":\"6_center_a11\",\"englishName\":\"baoyuezhuanqu\",\"hint\":\"\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://app.readerapp.example/Member/BaoYue\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"奖励\",\"analyticFlag\":\"6_center_a12\",\"englishName\":\"award\",\"hint\":\"元宝/体验币\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://app.readerapp.example/Acount/MyTiyanbi\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"消费记录\",\"analyticFlag\":\"6_center_a13\",\"englishName\":\"consumerecord\",\"hint\":\"章节订阅/特价全书/为Ta加油\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://app.readerapp.example/Acount/XiaoFei\",\"needLogin\":\"true\"}],\"Setting\":[{\"title\":\"手机绑定\",\"analyticFlag\":\"6_setting_a2\",\"englishName\":\"bindnumber\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://app.readerapp.example/Acount/PhoneBinding\",\"needLogin\":\"true\"},{\"title\":\"密码修改\",\"analyticFlag\":\"6_setting_a3\",\"englishName\":\"changepassword\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://app.readerapp.example/Acount/UpdatePassword\",\"needLogin\":\"true\"},{\"title\":\"自动订阅\",\"analyticFlag\":\"6_setting_a4\",\"englishName\":\"autosubscribe\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://.readerapp.example/Member/AutoSubscribe\",\"needLogin\":\"true\"},{\"title\":\"建议/客服\",\"analyticFlag\":\"6_setting_a5\",\"englishName\":\"suggest\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://app.readerapp.example/Acount/UserSuggest\",\"needLogin\":\"true\"},{\"title\":\"关于我们\",\"analyticFlag\":\"6_setting_a6\",\"englishName\":\"abouts\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://app.readerapp.example/Acount/About\",\"needLogin\":\"false\"}],\"ReadRecommend\":{\"state\":1,\"pageState\":0,\"url\":\"file:///android_asset/read_no_next_chapter.html\",\"localRecommend\":\"file:///android_asset/read_no_next_chapter.html\"},\"Skins\":[{\"Name\":\"粉色\",\"EnglishName\":\"pink.apk\",\"Level\":1,\"ApkVersion\":\"4.72\",\"SkinVersion\":\"1.1\",\"UseTheme\":\"6_userinfo_a9\",\"HintLevel\":\"6_userinfo_a10\",\"DownloadUrl\":\"http://app.readerapp.example/AppTheme/pink/pink.apk\",\"CoverUrl\":\"http://app.readerapp.example/AppTheme/pink/pink_cover.png\",\"Length\":\"432K\",\"DisplayUrl\":\"http://app.readerapp.example/AppTheme/pink/pink_dis_1.png,http://app.readerapp.example/AppTheme/pink/pink_dis_2.png,http://app.readerapp.example/AppTheme/pink/pink_dis_3.png,http://app.readerapp.example/AppTheme/pink/pink_dis_4.png,http://app.readerapp.example/AppTheme/pink/pink_dis_5.png\"},{\"Name\":\"小萌鸡\",\"ApkVersion\":\"4.72\",\"SkinVersion\":\"1.1\",\"EnglishName\":\"chicken.apk\",\"Level\":1,\"UseTheme\":\"6_userinfo_a13\",\"HintLevel\":\"6_userinfo_a14\",\"DownloadUrl\":\"http://app.readerapp.example/AppTheme/chicken/chicken.apk\",\"CoverUrl\":\"http://app.readerapp.example/AppTheme/chicken/chicken_cover.png\",\"Length\":\"302K\",\"DisplayUrl\":\"http://app.readerapp.example/AppTheme/chicken/chicken_dis_1.png,http://app.readerapp.example/AppTheme/chicken/chicken_dis_2.png,http://app.readerapp.example/AppTheme/chicken/chicken_dis_3.png,http://app.readerapp.example/AppTheme/chicken/chicken_dis_4.png,http://app.readerapp.example/AppTheme/chicken/chicken_dis_5.png\"}],\"EnableThirdPartyLoginMark\":\"false\",\"NickNameUrl\":\"http://app.readerapp.example/Acount/NickNameSet\",\"OfficialDownloadUrl\":\"" + AppConstants.OFFICIAL_DOWNLOAD_URL + "\",\"ChannelDownloadUrl\":\"https://download.readerapp.example\",\"AndroidPatchDownloadUrl\":\"" + AppConstants.ANDROID_PATCH_URL + "\",\"IsNetHttps\":\"false\",\"IsApiHttps\":\"false\",\"ReadCheerTxt\":\"\",\"page\":{\"/\":39,\"/book\":39,\"/book/index\":39,\"/book/find\":83,\"/boy\":112,\"/book/bank\":113,\"/info\":118,\"/app/authorindex\":124,\"/book/topiclist\":125,\"/book/topicdetail\":126,\"/app/movie\":127,\"/app/interviewlist\":128,\"/app/interviewdetail\":129,\"/book/search\": 130,\"/app/morebooklist\": 132,\"/app/booklistdetail\": 133,\"/publicpage/xinbaoyue\": 134,\"/member/login\": 137,\"/acount/register\": 138,\"/book/mianfei\": 139,\"/chapter/batchdingyue\": 151,\"/member/baoyue\": 152,\"/chapter/dingyue\": 153,\"/member/quanben\": 154,\"/book/finish\": 155,\"/book/category\": 156,\"/app/authorrp\": 158,\"bookshelf\": 61,\"bookcity\": 39,\"personalcenter\": 93,\"find\": 83,\"historyactivity\": 80,\"shelffav\": 81,\"shelflocal\": 82,\"bookcitymoreactivity\": 97,\"loginaccountactivity\": 136,\"loginphoneactivity\": 136,\"xxsysettingactivity\": 169,\"loginsetpwactivity\": 205,\"bookcatalogactivity\": 140}}");
            Logger.debug(logConfig, "checkUpdate---->configJson--->" + configJson);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass gives Gson the target type to deserialise into.
            Entity.ExpanderItemList expanderItemList = gson.fromJson(configJson, new TypeToken<Entity.ExpanderItemList>() {
            }.getType());
            // Versions are compared as floats; for example, "4.72" against "4.7" gives 4.72 >
            // 4.70, so the upgrade path runs. A string such as "4.7.1" throws
            // NumberFormatException, which the outer catch swallows.
            if (Float.valueOf(version.version) > Float.valueOf(version.oldVersion)) { // 版本升级
                if (expanderItemList != null) {
                    // For version "4.72" and channel "abc", the channel URL becomes
                    // ChannelDownloadUrl + "/xxsy_abc.apk?version=4.72". The official URL just has
                    // the version appended.
                    AppConstants.OFFICIAL_APK_URL = expanderItemList.OfficialDownloadUrl + version.version;
                    AppConstants.CHANNEL_APK_URL = expanderItemList.ChannelDownloadUrl + "/xxsy_" + NetworkUtil.getChannel() + ".apk" + "?version=" + version.version;
                }
                else{
                    // Without parsed config, the version is appended to the base URLs captured at
                    // class load.
                    AppConstants.OFFICIAL_APK_URL = OFFICIAL_APK_BASE_URL + version.version;
                    AppConstants.CHANNEL_APK_URL = CHANNEL_APK_BASE_URL + version.version;
                }

                showVersionDialog();

            } else if (version.patchVersion != null  && version.patchVersion.length() > 0) { // 检查热补丁

                // A patch older than the server's full version is skipped; for example, patch
                // "4.71" with version "4.72" returns here.
                if (version.version != null
                        && version.version.length() > 0
                        && Float.valueOf(version.patchVersion) < Float.valueOf(version.version)) { //补丁版本小于正式版本
                    return;
                } else if (version.oldVersion != null
                        && version.oldVersion.length() > 0
                        && Float.valueOf(version.patchVersion) < Float.valueOf(version.oldVersion)) { //补丁版本小于本地版本
                    return;
                }
                // The stored patch version blocks re-applying: patch "4.73" with a recorded "4.73"
                // fails the <= test and returns.
                version.oldPatchVersion = NetworkUtil.getPatchVersion();
                if (version.oldPatchVersion != null
                        && version.oldPatchVersion.length() > 0
                        && Float.valueOf(version.patchVersion) <= Float.valueOf(version.oldPatchVersion)) { //不重复升级


                    return;
                }

                if (expanderItemList != null) {
                    // The patch URL is the configured prefix with patchVersion appended.
                    // downloadPatch reads it from AppConstants.
                    AppConstants.PATCH_URL = expanderItemList.AndroidPatchDownloadUrl + version.patchVersion;
                } else {
                    AppConstants.PATCH_URL = PATCH_BASE_URL + version.patchVersion;
                }
                downloadPatch();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the views assigned in VersionDialog.onCreate; it is called right after show(), which
     * runs onCreate on the first showing.
     */
    private void resetProgress() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        progressText.setText("0%");
        progressText.setVisibility(View.INVISIBLE);
        stopped = false;
    }

    /**
     * Dismisses the dialog and clears downloading so a later confirm can start a new thread.
     */
    private void cancelDownload() {
        versionDialog.cancel();
        downloading = false;
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                // Reads the shared progress field rather than message arguments, so the view shows
                // the latest value at handling time.
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
                break;
            case MSG_DOWNLOAD_COMPLETE:
                cancelDownload();
                // Installs from the same APK_DIR plus apkName path that the worker wrote.
                NetworkUtil.installApk(activity, AppConstants.APK_DIR + apkName);
                break;
            case MSG_DOWNLOAD_FAILED:
                cancelDownload();
                ToastUtil.show("下载失败");
                break;
            case MSG_FILE_MISSING:
                cancelDownload();
                ToastUtil.show("服务器Apk文件不存在或已移除");
                break;
            case MSG_PATCH_READY:
                // The file name "patch.zip" must match the one passed to DownloadManager in
                // downloadPatch.
                TinkerInstaller.onReceiveUpgradePatch(AppGlobals.getContext(), AppConstants.PATCH_DIR + "patch.zip");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the dialog once and reuses it on later calls. If building or posting throws, it
     * retries with the activity's parent. The dialog appears after a 300 ms delay, and only when
     * checkNetwork passes at that moment.
     */
    public void showVersionDialog() {

        try {
            if (versionDialog == null)
                versionDialog = new VersionDialog(activity);
            // show() runs before resetProgress, so onCreate has already assigned the progress
            // views.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtil.checkNetwork(activity)) {
                        versionDialog.show();
                        resetProgress();
                    }



                }
            }, 300);
        } catch (Exception e) {
            try {
                // Still null here if the first constructor threw, so this branch builds the dialog
                // with the themed constructor instead.
                if (versionDialog == null)
                    versionDialog = new VersionDialog(activity.getParent(), 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtil.checkNetwork(activity)) {
                            versionDialog.show();
                            resetProgress();

                        }

                    }
                }, 300);
            } catch (Exception e2) {
                Logger.warn(this.logConfig, "Check new version failed");
            }
        }


    }

    /**
     * Returns at once while a patch download is pending. PATCH_DIR is cleared first so no earlier
     * patch.zip remains; a failed clear is printed and the download still starts. The result goes
     * through the handler so patch installation runs on the handler's thread.
     */
    public void downloadPatch() {
        if (patchDownloading) {
            return;
        }

        patchDownloading = true;
        try {
            FileUtils.clearDirectory(AppConstants.PATCH_DIR);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        DownloadManager.getInstance(activity).
                download(AppConstants.PATCH_URL, AppConstants.PATCH_DIR, "patch.zip", new DownloadProgressListener() {
                    @Override
                    public void onProgress(String filePath, int progress) {

                    }

                    @Override
                    public void onSuccess(File file) {
                        handler.sendEmptyMessage(MSG_PATCH_READY);
                        // This is the only place the guard is released.
                        patchDownloading = false;
                    }
                });
    }

    /**
     * Dialog for the full-package upgrade. Its onCreate fills the outer class's progress view
     * fields, and its buttons drive the download thread through the outer flags.
     */
    private class VersionDialog extends BaseDialog {
        private TextView titleView = null;
        private TextView contentView = null;
        private Button confirmButton = null;
        private Button cancelButton = null;
        private Context context;
        public VersionDialog(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * The theme argument is not used; this constructor always applies R.style.TANCStyle.
         */
        public VersionDialog(Context context, int theme) {
            super(context, R.style.TANCStyle);
            getWindow().setBackgroundDrawableResource(R.drawable.blank);
            this.context = context;
        }

        @Override
        protected View getContentView() {
            return View.inflate(context, R.layout.dialog_update_layout,null);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Logger.debug(logConfig, "VersionDialog: onCreate ");
            // Not cancelable, so outside touches do nothing; the back key is handled in onKeyDown.
            setCancelable(false);
            progressBar = (ProgressBar) findViewById(R.id.dialog_update_layout_pb);
            progressText = (TextView) findViewById(R.id.progress);

            titleView = (TextView) findViewById(R.id.dialog_update_layout_tv_title);
            titleView.setText(R.string.version_dialog_title);
            contentView = (TextView) findViewById(R.id.dialog_update_layout_tv_content);
            // checkUpdate only shows this dialog after VersionInfoStore has returned a non-null
            // value; version is used here without a null check.
            WebWrapper.UpdateVersionInfo version = VersionInfoStore.getVersionInfo();
            String updateContent;
            // An update counts as forced when forceVersion contains the installed oldVersion as a
            // substring. For example, "4.70,4.71" with oldVersion "4.71" shows forceInfo instead
            // of updateContent.
            if(!TextUtils.isEmpty(version.forceVersion)&& version.forceVersion.contains(version.oldVersion)){
                updateContent = version.forceInfo;
            }
            else{
                updateContent = version.updateContent;
            }
            String newVersion = version.version;
            if (updateContent != null) {


                // Each "<p>" becomes a line break; any other markup is left in the text.
                String content = updateContent.toString().replace("<p>", "\n");

                contentView.setText("新版本(" + newVersion + ")，是否升级？" + "\n" + content);
            } else {
                contentView.setText("获取更新信息失败");
            }

            confirmButton = (Button) findViewById(R.id.dialog_update_layout_btn_1);
            confirmButton.setText(R.string.certain);
            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each confirm while no download is marked as running starts a fresh thread on
                    // the shared downloadRunnable.
                    if (!downloading) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.VISIBLE);
                        downloading = true;
                        downloadThread = new Thread(downloadRunnable);
                        downloadThread.start();
                    } else {
                        ToastUtil.show("正在下载...");
                    }

                }
            });
            cancelButton = (Button) findViewById(R.id.dialog_update_layout_btn_2);
            cancelButton.setText(R.string.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // On a forced update, cancel ends the whole process so the old version can't
                    // keep running; otherwise it only dismisses the dialog.
                    if(!TextUtils.isEmpty(version.forceVersion)&& version.forceVersion.contains(version.oldVersion)){
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    else {
                        cancel();
                    }
                    downloading = false;
                    // Tells a running worker to leave its loop after the current chunk.
                    stopped = true;
                }
            });
        }

        @Override
        public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
            // Back dismisses the dialog only when the update isn't forced. It returns true either
            // way, so the key never reaches the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                WebWrapper.UpdateVersionInfo version = VersionInfoStore.getVersionInfo();
                if (TextUtils.isEmpty(version.forceVersion) || !version.forceVersion.contains(version.oldVersion)) {
                    cancel();
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }

}
