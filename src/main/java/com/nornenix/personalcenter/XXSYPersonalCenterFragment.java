/*
 * Drives the personal-center screen. It inflates the layout, binds views and listeners, and shows
 * the signed-in user's balances, tickets, rank icon, nickname and avatar above a menu list built
 * from a JSON configuration. Network callbacks do not update views themselves: they post message
 * codes through sendMessage, and handleMessage2 turns those codes into redraws, a fallback to
 * cached settings, or a login prompt. The settings JSON is fetched when online and cached in
 * preferences under "control", and a built-in default is used when nothing is cached. The avatar
 * is changed through a bottom dialog, then the camera or the gallery plus a crop step, and ends up
 * as a JPEG in external storage named from a key derived from the user id.
 */
package com.nornenix.personalcenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.umeng.socialize.utils.ContextUtil;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.XXSYLoadPageActivity;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.login.LoginHelper;
import com.nornenix.personalcenter.comment.MyCommentActivity;
import com.nornenix.GlobalSettings;
import com.nornenix.UserSession;
import com.nornenix.AppConstants;
import com.nornenix.ChannelUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.PermissionUtils;
import com.nornenix.ToastUtil;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.view.PullScrollView;
import com.nornenix.view.XXSYListView;
import com.nornenix.view.XXSYSwitcher;
import com.nornenix.view.BaseDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * A pull past the top of PullScrollView arrives as onTurn, scroll events come through the scroll
 * callbacks, list row taps go to onItemClick and night-switch flips go to onChanged. View clicks
 * reach onClick, which calls the base class handler first.
 */
public class XXSYPersonalCenterFragment extends XXSYFragmentBase implements PullScrollView.OnTurnListener,
                                                                            PullScrollView.OnScrollStateChangedListener, AdapterView.OnItemClickListener, XXSYSwitcher.OnChangedListener {

    private LinearLayout settingLayout;

    private ImageView headBgImage,msgImage;

    private FrameLayout personInfoLayout;

    private ImageView headImage;

    private TextView nameText;

    private Button loginButton;

    private ImageView vipRankImage;//会员等级图标

    private TextView bookTokenText;//书票

    private TextView xxbText,ybText,tiyanbiText;//小说币 元宝,体验币

    private TextView monthTicketText;//月票

    private TextView commentTicketText;//书评票


    /**
     * Tapping this block opens the recharge page.
     */
    private LinearLayout xxbLayout;//小说币 元宝,体验币 布局

    /**
     * Tapping this block, or otherLayout, opens the reward page.
     */
    private LinearLayout bookTokenLayout;//书票布局

    private LinearLayout monthLayout,commentLayout;//月票，书评 布局

    private LinearLayout otherLayout;

    /**
     * Written when the fragment is hidden and read back when it is shown again, so the scroll
     * position survives tab switches.
     */
    int scrollY;//延时Y轴移动位置

    private int[] headIcons = new int[] { R.drawable.personal_head_0, R.drawable.personal_head_1,
            R.drawable.personal_head_2, R.drawable.personal_head_3, R.drawable.theme_bg_1,R.drawable.theme_bg_2};



    /**
     * The adapter indexes this array by row position, not by item identity. Reordering the
     * configured items therefore changes which icon each row gets.
     */
    private int[] menuIcons = new int[] { R.drawable.personal_sign_in, R.drawable.personal_medal,
            R.drawable.personal_book_comment, R.drawable.personal_money, R.drawable.personal_baoyue,
            R.drawable.personal_tiyan, R.drawable.personal_nickname, R.drawable.personal_jilu };

    private XXSYListView expanderListView;

    private PullScrollView scrollView;

    private ExpanderAdapter expanderAdapter;

    /**
     * While this is true, every resume redraws the user. It becomes false only after the first
     * resume that finds a logged-in user, and that is the resume that starts the server sync.
     */
    private boolean firstLoad = true;
    /**
     * Set to true by updateUserInfo for a logged-in user and to false on a re-login response. It
     * decides whether a pull refresh syncs the user and whether taps on the avatar, nickname or
     * info block open pages or prompt for login.
     */
    private boolean loggedIn;

    private int loginState;

    /**
     * Holds the URL of the last tapped menu row. onResume checks it to tell whether the user is
     * coming back from the recharge page.
     */
    private String pendingUrl = null;

    /**
     * Replaced by the session user at bind time, by fresh server data, by the login broadcast, and
     * by a session reload after a nickname change.
     */
    private Entity.User user;

    /**
     * Opened on the "configuration" preferences; getControlJson reads the cached settings JSON
     * from it, and saveControl writes to it.
     */
    private SharedPreferences configPrefs;
    /**
     * Opened on the "setting" preferences, which hold the "isnightmode" flag.
     */
    private SharedPreferences settingPrefs;
    private SharedPreferences bgPrefs;

    private Bitmap cachedBitmap = null;

    private LinearLayout nameLayout;

    private XXSYSwitcher nightSwitcher;

    private LinearLayout pushNotifyLayout;

    private ImageView noticeCloseButton;

    private final static int MSG_PERSONAL_CENTER_BASE = 33685504;
    /**
     * Result codes posted by loadUserInfo: a successful sync, an expired session (server Code 1),
     * and any failure.
     */
    private final static int MSG_LOADED_PERSON_INFO = 33685505;
    private final static int MSG_RE_LOGIN_RSP = 33685506;

    private final static int MSG_RSP_ERROR = 33685507;
    /**
     * MSG_GET_SHAREPREFERENCE makes the list fall back to cached or default settings. MSG_GET_NET
     * means fresh settings are already stored in the fields.
     */
    private final static int MSG_GET_SHAREPREFERENCE = 33685508;
    private final static int MSG_GET_NET = 33685509;
    /**
     * Public because onChanged broadcasts it to other receivers with the new switch state.
     */
    public final static int MSG_NIGHT_MODE_CHANGED = 33685510;
    private final static int REQUEST_PHOTO_BASE = 32;
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them for gallery
     * pick, camera capture and crop.
     */
    public final static int REQUEST_SELECT_PIC = 33;
    public final static int REQUEST_TAKE_PHOTO = 34;
    public final static int REQUEST_RESIZE_PHOTO = 35;
    public final static int REQUEST_PHOTO_RESERVED = 36;

    /**
     * Being static, this flag is shared by every instance. It is cleared by the first resume that
     * sees it while the nickname view exists.
     */
    public static boolean chargeReturned = false;

    private TextView nickNameText;

    /**
     * Logs are tagged with the class simple name at debug level.
     */
    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public String tag() {
            return XXSYPersonalCenterFragment.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }
    };

    /**
     * Menu rows from the server or the cached JSON; updateExpanderList hands them to the adapter.
     */
    private ArrayList<Entity.ExpanderItem> personcenterItems = new ArrayList<>();

    /**
     * Read from the settings JSON. updateUserInfo shows the third-party login badge only when this
     * is true.
     */
    private boolean enableThirdPartyLoginMark = false;
    /**
     * Page opened when a logged-in user without a nickname taps the nickname. It stays null until
     * a settings load supplies it.
     */
    private String nickNameUrl;

    private ProgressBar refreshBar;

    /**
     * Posting to the bar's own queue runs the hide on the UI thread 500 ms later, so the spinner
     * stays briefly visible after a fast response.
     */
    private void hideRefreshBarDelayed() {
        refreshBar.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshBar.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * For a logged-in user this fills every balance and ticket field, the message icon, rank icon,
     * nickname and login badge, hides the login button, derives the avatar file name and loads the
     * avatar. Otherwise it only swaps the login button in for the name block.
     */
    @SuppressLint("SetTextI18n")
    private void updateUserInfo(Entity.User user) {
        if (user.bLogin) {
            loggedIn = true;
            xxbText.setText(user.Account);
            monthTicketText.setText(user.Montickets + "");
            commentTicketText.setText(user.Assesstickets + "");
            ybText.setText(user.Ingot + "");
            tiyanbiText.setText(user.Tiyanbi+"");
            bookTokenText.setText(user.BookTicket + "");
            if (GlobalSettings.getMessageCount() > 0) {
                msgImage.setImageResource(R.drawable.msg);
            } else {
                msgImage.setImageResource(R.drawable.msg_no);
            }
            // vipRankIcons has 11 entries, indexes 0 to 10. A Level of 12 is drawn as 10 and a
            // Level of -1 as 0.
            if(this.user.Level < 0){
                this.user.Level = 0;
            }
            if(this.user.Level > 10){
                this.user.Level = 10;
            }
            vipRankImage.setImageResource(vipRankIcons[this.user.Level]);
            // An empty nickname shows a placeholder text in #333333 instead of the server colour.
            if (user.Nickname != "" && !TextUtils.isEmpty(user.Nickname)) {
                nickNameText.setText(user.Nickname);
                // NameColor must be a string Color.parseColor accepts, such as "#RRGGBB", or this
                // call throws.
                nickNameText.setTextColor(Color.parseColor(user.NameColor));
            } else {
                nickNameText.setText("昵称未设置");
                nickNameText.setTextColor(Color.parseColor("#333333"));
            }

            // A loginMethod of -1 always hides the badge. Values 0 to 3 pick a badge only when the
            // config flag allows it. Any other value leaves whatever image the badge already had.
            if (user.loginMethod == -1) {
                loginMarkImage.setVisibility(View.GONE);
            } else {
                if (enableThirdPartyLoginMark) {
                    loginMarkImage.setVisibility(View.VISIBLE);
                    if(user.loginMethod == 0){ // QQ
                        loginMarkImage.setImageResource(R.drawable.qq_mark_login);
                    }else if(user.loginMethod == 1){ // 微信
                        loginMarkImage.setImageResource(R.drawable.wx_mark_login);
                    }else if(user.loginMethod == 2){ // 微博
                        loginMarkImage.setImageResource(R.drawable.wb_mark_login);
                    }else if(user.loginMethod == 3){ // 手机
                        loginMarkImage.setImageResource(R.drawable.phone_mark_login);
                    }
                } else {
                    loginMarkImage.setVisibility(View.GONE);
                }
            }
            loginButton.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);
            nameText.setText("登录名：" + user.Name);
            // Each user id gives its own avatar file name. loadHeadImage, cropImage,
            // saveHeadBitmap and the reset button all use this name.
            String key = NetworkUtil.encodeUserKey("xxsy" + user.Id);
            photoFileName = key + ".jpg";
            loadHeadImage(false);
        } else {
            // Only written here, for the logged-out branch.
            loginState = 4;
            loginButton.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the cached "control" JSON if there is one, or else a built-in default. The default
     * has Personcenter and Setting menus, reading-recommend and skin entries, feature flags and a
     * page-code map. Its Personcenter array has seven entries, and its EnableThirdPartyLoginMark
     * is "false".
     */
    private String getControlJson(){
        return configPrefs.getString("control",
                "{\"Personcenter\":[{\"title\":\"充值\",\"analyticFlag\":\"6_center_a10\",\"englishName\":\"recharge\","
                        + "\"divide\":\"false\",\"hint\":\"\",\"imgUrl\":\"\",\"hintColor\":\"#999999\","
                        + "\"textColor\":\"#F71212\",\"url\":\"http://android.novelsite.example/Acount/ChongZhi\","
                        + "\"needLogin\":\"true\"},"
                        + "{\"title\":\"签到\",\"divide\":\"false\",\"analyticFlag\":\"6_center_a7\",\"englishName\":\"sign\",\"hint\":\"\",\"imgUrl\":\"\","
                        + "\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/QianDaoRule?stat_page=6_sign_p1\","
                        + "\"needLogin\":\"true\"},"
                        + "{\"title\":\"我的勋章\",\"divide\":\"false\",\"analyticFlag\":\"6_center_a16\",\"englishName\":\"usermedal\","
                        + "\"hint\":\"如何点亮\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\","
                        + "\"url\":\"http://android.novelsite.example/Acount/LevelRule\",\"needLogin\":\"false\"},{\"title\":\"我的书评\",\"analyticFlag\":\"6_center_a9\","
                        + "\"englishName\":\"userbookcomment\",\"divide\":\"false\",\"hint\":\"\",\"hintColor\":\"#999999\",\"imgUrl\":\"\","
                        + "\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/UserReview\",\"needLogin\":\"true\"},"
                        + "{\"divide\":\"false\",\"title\":\"包月专区\",\"analyticFlag\":\"6_center_a11\",\"englishName\":\"baoyuezhuanqu\","
                        + "\"hint\":\"\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\","
                        + "\"url\":\"http://android.novelsite.example/Member/BaoYue\",\"needLogin\":\"true\"},"
                        + "{\"divide\":\"false\",\"title\":\"奖励\",\"analyticFlag\":\"6_center_a12\",\"englishName\":\"award\","
                        + "\"hint\":\"元宝/体验币\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\","
                        + "\"url\":\"http://android.novelsite.example/Acount/MyTiyanbi\",\"needLogin\":\"true\"},"
                        + "{\"divide\":\"false\",\"title\":\"消费记录\",\"analyticFlag\":\"6_center_a13\",\"englishName\":\"consumerecord\","
                        + "\"hint\":\"章节订阅/特价全书/为Ta加油\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\","
                        + "\"url\":\"http://android.novelsite.example/Acount/XiaoFei\",\"needLogin\":\"true\"}],"
                        + "\"Setting\":[{\"title\":\"手机绑定\",\"analyticFlag\":\"6_setting_a2\",\"englishName\":\"bindnumber\","
                        + "\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\","
                        + "\"url\":\"http://android.novelsite.example/Acount/PhoneBinding\",\"needLogin\":\"true\"},"
                        + "{\"title\":\"密码修改\",\"analyticFlag\":\"6_setting_a3\",\"englishName\":\"changepassword\","
                        + "\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\","
                        + "\"url\":\"http://android.novelsite.example/Acount/UpdatePassword\",\"needLogin\":\"true\"},"
                        + "{\"title\":\"自动订阅\",\"analyticFlag\":\"6_setting_a4\",\"englishName\":\"autosubscribe\","
                        + "\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\","
                        + "\"url\":\"http://.novelsite.example/Member/AutoSubscribe\",\"needLogin\":\"true\"},"
                        + "{\"title\":\"建议/客服\",\"analyticFlag\":\"6_setting_a5\",\"englishName\":\"suggest\","
                        + "\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\","
                        + "\"url\":\"http://android.novelsite.example/Acount/UserSuggest\",\"needLogin\":\"true\"},"
                        + "{\"title\":\"关于我们\",\"analyticFlag\":\"6_setting_a6\",\"englishName\":\"abouts\","
                        + "\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\","
                        + "\"url\":\"http://android.novelsite.example/Acount/About\",\"needLogin\":\"false\"}],"
                        + "\"ReadRecommend\":{\"state\":1,\"pageState\":0,\"url\":\"file:///android_asset/read_no_next_chapter.html\","
                        + "\"localRecommend\":\"file:///android_asset/read_no_next_chapter.html\"},\"Skins\":"
                        + "[{\"Name\":\"粉色\",\"EnglishName\":\"pink.apk\",\"Level\":1,\"ApkVersion\":\"4.72\","
                        + "\"SkinVersion\":\"1.1\",\"UseTheme\":\"6_userinfo_a9\",\"HintLevel\":\"6_userinfo_a10\","
                        + "\"DownloadUrl\":\"http://android.novelsite.example/AppTheme/pink/pink.apk\",\"CoverUrl\":\"http://android.novelsite.example/AppTheme/pink/pink_cover.png\",\"Length\":\"432K\",\"DisplayUrl\":\"http://android.novelsite.example/AppTheme/pink/pink_dis_1.png,http://android.novelsite.example/AppTheme/pink/pink_dis_2.png,http://android.novelsite.example/AppTheme/pink/pink_dis_3.png,http://android.novelsite.example/AppTheme/pink/pink_dis_4.png,http://android.novelsite.example/AppTheme/pink/pink_dis_5.png\"},"
                        + "{\"Name\":\"小萌鸡\",\"ApkVersion\":\"4.72\","
                        + "\"SkinVersion\":\"1.1\",\"EnglishName\":\"chicken.apk\",\"Level\":1,\"UseTheme\":\"6_userinfo_a13\",\"HintLevel\":\"6_userinfo_a14\",\"DownloadUrl\":\"http://android.novelsite.example/AppTheme/chicken/chicken.apk\",\"CoverUrl\":\"http://android.novelsite.example/AppTheme/chicken/chicken_cover.png\",\"Length\":\"302K\",\"DisplayUrl\":\"http://android.novelsite.example/AppTheme/chicken/chicken_dis_1.png,http://android.novelsite.example/AppTheme/chicken/chicken_dis_2.png,http://android.novelsite.example/AppTheme/chicken/chicken_dis_3.png,http://android.novelsite.example/AppTheme/chicken/chicken_dis_4.png,http://android.novelsite.example/AppTheme/chicken/chicken_dis_5.png\"}],"
                        + "\"EnableThirdPartyLoginMark\":\"false\",\"NickNameUrl\":\"http://android.novelsite.example/Acount/NickNameSet\","
                        + "\"OfficialDownloadUrl\":\"http://android.novelsite.example/download/novelsite.apk?version=\","
                        + "\"ChannelDownloadUrl\":\"http://down.novelsite.example\",\"AndroidPatchDownloadUrl\":\"http://android.novelsite.example/AppPatch/novelsite_android_patch.zip?version=\","
                        + "\"IsNetHttps\":\"false\",\"IsApiHttps\":\"false\",\"ReadCheerTxt\":\"\",\"page\":"
                        + "{\"/\":39,\"/book\":39,\"/book/index\":39,\"/book/find\":83,\"/boy\":112,\"/book/bank\":113,"
                        + "\"/info\":118,\"/app/authorindex\":124,\"/book/topiclist\":125,\"/book/topicdetail\":126,"
                        + "\"/app/movie\":127,\"/app/interviewlist\":128,\"/app/interviewdetail\":129,"
                        + "\"/book/search\": 130,\"/app/morebooklist\": 132,\"/app/booklistdetail\": 133,"
                        + "\"/publicpage/xinbaoyue\": 134,\"/member/login\": 137,\"/acount/register\": 138,"
                        + "\"/book/mianfei\": 139,\"/chapter/batchdingyue\": 151,\"/member/baoyue\": 152,"
                        + "\"/chapter/dingyue\": 153,\"/member/quanben\": 154,\"/book/finish\": 155,"
                        + "\"/book/category\": 156,\"/app/authorrp\": 158,\"bookshelf\": 61,\"bookcity\": 39,"
                        + "\"personalcenter\": 93,\"find\": 83,\"historyactivity\": 80,\"shelffav\": 81,\"shelflocal\": 82"
                        + ",\"bookcitymoreactivity\": 97,\"loginaccountactivity\": 136,\"loginphoneactivity\": 136,"
                        + "\"xxsysettingactivity\": 169,\"loginsetpwactivity\": 205,\"bookcatalogactivity\": 140}}");
    }

    private boolean isPersonalCenterChanged(){
        SharedPreferences settingPre = activity.getSharedPreferences("personalcenter", Context.MODE_PRIVATE);
        return settingPre.getBoolean("personal_center_change",true);
    }

    /**
     * The stream is opened in try-with-resources, so it is closed on every path. A missing or
     * unreadable file gives null through the IOException branch, and a file that is not an image
     * gives null from decodeStream.
     */
    public static Bitmap decodeStreamFromPath(String fpath) {
        try (java.io.FileInputStream is = new java.io.FileInputStream(fpath)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Sends the session token. Only a call that succeeds (state 0) with server Code 0 stores the
     * count in GlobalSettings and posts it on. Every other outcome is dropped without a message.
     */
    private void loadMessageCount() {
        WebWrapper.GetMsgReq req = new WebWrapper.GetMsgReq(UserSession.getToken());
        WebWrapper.getMsgCount(req, new WebWrapper.GetMsgCb() {
            @Override
            public void onGetMsgCount(int state, WebWrapper.GetMsgRsp msgRsp) {
                if(state == 0 && msgRsp!=null){
                    if(msgRsp.Code == 0){
                        GlobalSettings.setMessageCount(msgRsp.Data);
                        sendMessage(android.R.dimen.system_app_widget_inner_radius, msgRsp.Data);
                    }

                }

            }
        });
    }

    /**
     * When online, a failed call, an empty body, no parsed list or a missing Personcenter array
     * all fall back to the cache through MSG_GET_SHAREPREFERENCE. When offline, the cache is read
     * directly, with no message.
     */
    private void loadSettingInfo() {

        if (NetworkUtil.isNetworkAvailable()) {
            WebWrapper.getSettingInfo(new WebWrapper.GetSettingInfoCb() {
                @Override
                public void onGetSettingInfo(int state, String resStr, Entity.ExpanderItemList items) {
                    if (state != 0 || TextUtils.isEmpty(resStr) || items == null) {
                        sendMessage(MSG_GET_SHAREPREFERENCE, null);
                    } else {
                        if(items.Personcenter==null){
                            sendMessage(MSG_GET_SHAREPREFERENCE, null);
                        }else{
                            // The fields must be set before MSG_GET_NET is sent, because its
                            // handler only redraws from personcenterItems.
                            personcenterItems = items.Personcenter;
                            enableThirdPartyLoginMark = items.EnableThirdPartyLoginMark;

                            nickNameUrl = items.NickNameUrl;
                            // The raw response replaces the cached JSON, so later offline loads
                            // and failure fallbacks use this copy instead of the built-in default.
                            saveControl(resStr);
                            Logger.debug(logConfig, "getPCenterItemFromNet: contents:" + resStr);
                            sendMessage(MSG_GET_NET, items);
                        }


                    }
                }
            });
        } else {
            loadSettingFromPrefs();
        }
    }

    /**
     * Produces a name like yyyy-MM-dd_HHmmss.jpg, accurate to the second. It is called only from
     * the photoFile initializer, so one name is fixed for each fragment instance.
     */
    private String buildPhotoFileName(){

        Date date = new Date(System.currentTimeMillis());

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss");

        return dateFormat.format(date) + ".jpg";

    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory for large
     * camera photos. The purgeable flags are ignored on newer platforms. Returns null when the
     * file cannot be decoded.
     */
    public static Bitmap decodeBitmapRgb565(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Called from bindViews so the list has rows before any network reply, and again on every
     * network fallback. It reads the cached or default JSON, copies the three fields, and queues
     * the adapter refresh.
     */
    private void loadSettingFromPrefs() {

        String shareString = this.getControlJson();

        Entity.ExpanderItemList items = new Entity.ExpanderItemList();

        Logger.debug(logConfig, "getSettingInfoFromPerence： shareString:" + shareString);

        // Gson maps JSON keys onto the entity's fields. If the cached string is not valid JSON,
        // Gson throws JsonSyntaxException out of this method.
        items = (new Gson()).fromJson(shareString, new TypeToken<Entity.ExpanderItemList>() {
        }.getType());

        personcenterItems = items.Personcenter;

        nickNameUrl = items.NickNameUrl;

        enableThirdPartyLoginMark = items.EnableThirdPartyLoginMark;

        updateExpanderList();
    }

    /**
     * Requests data for user.Id. A failed call or null reply posts a generic retry text. Code 0
     * posts the data, Code 1 posts the re-login case, and any other code posts the server's own
     * message as error text.
     */
    private void loadUserInfo() {
        WebWrapper.GetUserInfoByIdReq req = new WebWrapper.GetUserInfoByIdReq(user.Id);
        WebWrapper.getUserInfoById(req, new WebWrapper.GetUserInfoByIdCb() {
            @Override
            public void onGetUserInfoById(int state, WebWrapper.GetUserInfoByIdRsp rsp) {
                Logger.debug(logConfig, "onGetUserInfoById: result:" + state);
                if (state != 0 || rsp == null) {
                    sendMessage(MSG_RSP_ERROR, "同步用户信息失败，请重试");
                } else {
                    switch (rsp.Code) {
                    case 0:
                        sendMessage(MSG_LOADED_PERSON_INFO, rsp);
                        break;
                    case 1:
                        sendMessage(MSG_RE_LOGIN_RSP, rsp);
                        break;
                    default:
                        sendMessage(MSG_RSP_ERROR, rsp.Message.toString());
                        break;
                    }

                }
            }
        });
    }

    /**
     * Picks the notification or app-details screen by API level. API 26 and up gets app details
     * with a package URI. API 21 to 25 gets the notification screen with package and uid extras.
     * API 19 uses a "package:" URI. API 20 falls to the last branch and, being at least 9, also
     * opens app details.
     */
    private void openNotificationSettings() {
        Intent intent = new Intent();
        //判断手机系统的版本  即API大于 26 或 小于 26 的时候跳转不同的界面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", ContextUtil.getPackageName(), null));
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", ContextUtil.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + ContextUtil.getPackageName()));
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", ContextUtil.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", ContextUtil.getPackageName());
            }
        }
        startActivity(intent);
    }

    /**
     * A logged-in user gets the profile activity with the user object as the "user" extra.
     * Otherwise a LoginHelper is constructed and not kept, because constructing it is the whole
     * login call.
     */
    private void openPersonInfo() {
                    if (user!=null && user.bLogin) {
                        Intent intent = new Intent(activity, XXSYPersonInfoActivity.class);
                        intent.putExtra("user", user);
                        activity.startActivity(intent);
                        ActivityHelper.setActivityTransition(activity);
                    } else {
                        new LoginHelper(activity);
                    }
    }

    /**
     * Eleven drawables for rank levels 0 to 10. updateUserInfo clamps the level to this range
     * before indexing.
     */
    public static int[] vipRankIcons = {R.drawable.vip_0,R.drawable.vip_1,R.drawable.vip_2,R.drawable.vip_3,R.drawable.vip_4,R.drawable.vip_5,R.drawable.vip_6,R.drawable.vip_7,R.drawable.vip_8,R.drawable.vip_9,R.drawable.vip_10};

    /**
     * An empty or null URL is ignored. Otherwise the generic web container opens with refresh
     * enabled and the given title, and the activity transition is applied.
     */
    private void openWebPage(String title, String url) {
        if(TextUtils.isEmpty(url)){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, WebEmptyContainerActivity.class);
        intent.putExtra("web_activity_url", url);
        intent.putExtra("use_txt_close", false);
        intent.putExtra("web_title", title);
        intent.putExtra("web_is_set_title", false);
        intent.putExtra("refreshEnable", true);
        activity.startActivity(intent);
        ActivityHelper.setActivityTransition(activity);
    }

    /**
     * On the first resume with a logged-in user, this redraws from the cached user, clears
     * firstLoad and starts a server sync with the spinner. If offline at that moment, it shows a
     * toast instead, and firstLoad stays false, so later resumes do not retry.
     */
    private void syncUserOnResume() {
        if (firstLoad) {
            updateUserInfo(user);
        }
        if (user.bLogin && firstLoad) {
            firstLoad = false;
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showToast("网络异常，同步用户失败，连接网络后重试");
                return;
            }
            refreshBar.setVisibility(View.VISIBLE);
            loadUserInfo();
        }
    }

    private TextView nickNameLabelText;

    private ImageView loginMarkImage;

    /**
     * Must run after bindViews because it dereferences every bound field. Passing the header image
     * lets PullScrollView stretch it on pull.
     */
    private void bindListeners() {
        scrollView.setHeader(this.headBgImage);
        scrollView.setOnTurnListener(this);
        scrollView.setOnScrollStateChanged(this);
        settingLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        this.headImage.setOnClickListener(this);
        personInfoLayout.setOnClickListener(this);

        refreshBar.setOnClickListener(this);// 刷新Bar
        expanderListView.setOnItemClickListener(this);// 展开列表
        this.nickNameText.setOnClickListener(this);//昵称
        this.nightSwitcher.setOnChangedListener(this);
        this.noticeCloseButton.setOnClickListener(this);
        this.pushNotifyLayout.setOnClickListener(this);
        this.vipRankImage.setOnClickListener(this);
        this.commentLayout.setOnClickListener(this);
        this.monthLayout.setOnClickListener(this);
        this.bookTokenLayout.setOnClickListener(this);
        this.xxbLayout.setOnClickListener(this);
        this.otherLayout.setOnClickListener(this);
        this.msgImage.setOnClickListener(this);

    }

    /**
     * Finds views, sets text sizes and opens the three preference files. It then creates the
     * adapter, takes the session user and loads the cached menu. configPrefs and expanderAdapter
     * must exist before loadSettingFromPrefs, since it reads the former and queues a runnable that
     * uses the latter.
     */
    private void bindViews(View v) {
        settingLayout = (LinearLayout) v.findViewById(R.id.setting);
        headBgImage = (ImageView) v.findViewById(R.id.head_bg);
        msgImage = (ImageView) v.findViewById(R.id.msg_img);
        scrollView = (PullScrollView) v.findViewById(R.id.personal_center_scrollView);
        headImage = (ImageView) v.findViewById(R.id.head_img);
        nameText = (TextView) v.findViewById(R.id.name);
        loginButton = (Button) v.findViewById(R.id.perser_login);
        personInfoLayout = (FrameLayout) v.findViewById(R.id.person_info);

        vipRankImage = (ImageView) v.findViewById(R.id.vip_rank);
        bookTokenText = (TextView) v.findViewById(R.id.book_token);
        xxbText = (TextView) v.findViewById(R.id.xxb);
        ybText = (TextView) v.findViewById(R.id.yb);
        tiyanbiText = (TextView) v.findViewById(R.id.tyb);
        monthTicketText = (TextView) v.findViewById(R.id.month_piao_count);
        commentTicketText = (TextView) v.findViewById(R.id.comment_piao_count);

        xxbLayout = (LinearLayout) v.findViewById(R.id.xxb_layout);
        otherLayout = (LinearLayout) v.findViewById(R.id.other_layout);

        bookTokenLayout = (LinearLayout) v.findViewById(R.id.book_token_layout);
        monthLayout = (LinearLayout) v.findViewById(R.id.month_layout);
        commentLayout = (LinearLayout) v.findViewById(R.id.comment_layout);

        refreshBar = (ProgressBar) v.findViewById(R.id.refresh_bar);
        expanderListView = (XXSYListView) v.findViewById(R.id.listview);

        nickNameText = (TextView) v.findViewById(R.id.nickName);
        nameLayout = (LinearLayout) v.findViewById(R.id.name_layout);

        loginMarkImage = (ImageView) v.findViewById(R.id.login_mark);
        nightSwitcher = (XXSYSwitcher) v.findViewById(R.id.night_switcher);
        pushNotifyLayout = (LinearLayout) v.findViewById(R.id.push_notify_layout);
        noticeCloseButton = (ImageView) v.findViewById(R.id.notice_close);

        // COMPLEX_UNIT_PX applies the BookCityLayout values as raw pixels, not scaled sp.
        bookTokenText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapE);
        commentTicketText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapE);
        monthTicketText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapE);
        xxbText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapA);

        settingPrefs = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
        configPrefs = activity.getSharedPreferences("configuration", Context.MODE_PRIVATE);
        bgPrefs = activity.getSharedPreferences("preferceSelectedBg", Context.MODE_PRIVATE);

        // 设置基础信息

       expanderAdapter = new ExpanderAdapter();

        // syncUserOnResume and loadUserInfo dereference this, so UserSession.getUser must not
        // return null here.
        user = UserSession.getUser();

        loadSettingFromPrefs();

    }

    /**
     * Posting through headImage defers the adapter update to the UI thread after the current
     * message. setAdapter is called each time, which rebuilds all rows.
     */
    private void updateExpanderList() {
        headImage.post(new Runnable() {

            @Override
            public void run() {
                expanderAdapter.setItems(personcenterItems);
                expanderListView.setAdapter(expanderAdapter);
            }

        });
    }

    /**
     * commit writes synchronously and returns only after the disk write, so a read right after
     * sees the new JSON.
     */
    private void saveControl(String controlString) {
        SharedPreferences.Editor editor = configPrefs.edit();
        editor.putString("control", controlString);
        editor.commit();
    }
    private void setPersonalCenterChanged(boolean changed){
        SharedPreferences.Editor editor = activity.getSharedPreferences("personalcenter", Context.MODE_PRIVATE).edit();
        editor.putBoolean("personal_center_change",changed);
        editor.commit();
    }

    /**
     * Looks for the per-user file at the root of external storage. If the file exists but cannot
     * be decoded, setImageBitmap receives null and the view shows nothing instead of the default.
     */
    private void loadHeadImage(boolean isSelect) {
        // 尝试读取自定义头像
        String key = photoFileName;
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+key;
        if (fileExists(filePath)) {
            headImage.setImageBitmap(decodeStreamFromPath(filePath));
        } else {
            headImage.setImageResource(R.drawable.personal_default);
        }

    }

    /**
     * The activity is started only when some app resolves the pick intent, which avoids
     * ActivityNotFoundException. The chosen image comes back under REQUEST_SELECT_PIC.
     */
    private void pickImageFromGallery(){
        //打开系统相册选择图片
        Intent intent = new Intent(Intent.ACTION_PICK,null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");//从所有图片中进行选择
        if(activity!=null && intent.resolveActivity(activity.getPackageManager())!=null){
            startActivityForResult(intent,REQUEST_SELECT_PIC);
        }
    }

    /**
     * Opens the preferences lazily in case a switch change arrives before bindViews has run.
     */
    private void saveNightMode(boolean enable) {
        if (settingPrefs == null) {
            settingPrefs = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = settingPrefs.edit();
        editor.putBoolean("isnightmode", enable);
        editor.commit();
    }

    /**
     * Assigned in PhotoDialog.onCreate. Their clicks go to this fragment's onClick.
     */
    private Button takePhotoButton,selectPhotoButton,cancelButton,resetPicButton;

    private PhotoDialog photoDialog;

    /**
     * The PhotoDialog constructor shows itself. The field is kept so onClick can dismiss the
     * dialog after a button tap.
     */
    private void showPhotoDialog() {
        photoDialog = new PhotoDialog(activity);
    }


    private void showLoginDialog() {
        new LoginHelper(activity);
    }

    /**
     * Null until updateUserInfo runs for a logged-in user. saveHeadBitmap does nothing while it is
     * null.
     */
    private String photoFileName;
    /**
     * Camera output target with a timestamp name fixed when the fragment is created. Every capture
     * in this instance overwrites the same file.
     */
    private File photoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),buildPhotoFileName());

    /**
     * Asks a crop activity for a square result: aspect 1:1 and outputX equal to outputY, so 200
     * gives 200×200. The output is written to the per-user avatar file, which is created empty
     * first if missing. REQUEST_RESIZE_PHOTO then triggers loadHeadImage to read it.
     */
    public void cropImage(Uri uri, int outputY) {
        int outputX = outputY;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 允许裁剪
        intent.putExtra("aspectX", 1);// 宽高比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", true);

        File photo = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),photoFileName);
        if(!photo.exists()){
            try {
                photo.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Uri imageUri = Uri.fromFile(photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
        intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_RESIZE_PHOTO);
    }

    /**
     * Persists before broadcasting, so receivers that read "isnightmode" from preferences see the
     * new value.
     */
    @Override
    public void onChanged(XXSYSwitcher checkedId, boolean checked) {
        Logger.debug(logConfig, "night switcher onChanged.");
        saveNightMode(checked);
        this.broadcastMessage(MSG_NIGHT_MODE_CHANGED, checked);
    }

    /**
     * Handled codes return true, and unknown codes go to the base class. Network callbacks,
     * broadcasts and other fragments all reach this class through here.
     */
    @Override
    public boolean handleMessage2(Message msg) {
        switch (msg.what) {
        case MSG_LOADED_PERSON_INFO: {
            Logger.debug(logConfig, "onHandleMessage: LOADED_PERSON_INFO");
            hideRefreshBarDelayed();
            WebWrapper.GetUserInfoByIdRsp rsp = (WebWrapper.GetUserInfoByIdRsp) msg.obj;
            Entity.User newUser = rsp.Data;
            if (newUser != null) {
                // rsp.Data replaces the whole user object, so the local loginMethod is carried
                // over and bLogin is forced to true. Without this, the badge and logged-in checks
                // would use the server object's values.
                int loginMethod = this.user.loginMethod;
                user = newUser;
                user.loginMethod = loginMethod;
                user.bLogin = true;
                // Medal ids 3, 4 and 5 set the three flags that the medal row reads. Other ids are
                // only logged.
                if (newUser.MedalList != null) {
                    for (Entity.Medal medal : newUser.MedalList) {
                        if (medal.Id == 3) {
                            user.bComMedal = true;
                        } else if (medal.Id == 4) {
                            user.bMonMedal = true;
                        } else if (medal.Id == 5) {
                            user.bZhenMedal = true;
                        } else {
                            Logger.debug(logConfig, "medal id: " + medal.Id);
                        }
                    }
                }

                Logger.debug(logConfig, "User info: name: " + user.Name + "; phone: " + user.Mobile + "; userid: " + user.Id
                        + "; Account: " + user.Account + "; monthy ticket: " + user.Montickets + "; assess ticket: "
                        + user.Assesstickets + "; next rank need fans: " + user.LevelUpSurplusFans);

                // Saving matters because the adapter's medal row reads UserSession.getUser(), not
                // this field.
                UserSession.saveUser(activity, user);
            }
            // Runs even when rsp.Data is null, and then simply redraws the previous user.
            this.updateUserInfo(user);
            break;
        }
        case MSG_RE_LOGIN_RSP: {
            Logger.debug(logConfig, "onHandleMessage: RE_LOGIN_RSP");
            hideRefreshBarDelayed();
            WebWrapper.GetUserInfoByIdRsp rsp = (WebWrapper.GetUserInfoByIdRsp) msg.obj;
            if (!TextUtils.isEmpty(rsp.Message)) {
                ToastUtil.showToast(rsp.Message);
            }
            // Clears the session and cookies before the login prompt, so the next request does not
            // reuse the expired credentials.
            if (activity != null) {
                loggedIn = false;
                UserSession.clear();
                NetworkUtil.clearCookies(activity); // clear cookies
                showLoginDialog();
            }
            break;
        }
        case MSG_RSP_ERROR: {
            Logger.debug(logConfig, "onHandleMessage: RSP_ERROR");
            String errorString = (String) msg.obj;
            ToastUtil.showToast(errorString);
            hideRefreshBarDelayed();
            break;
        }
        case 50331648: { // 登录广播
            Logger.debug(logConfig, "XXSYPersonalCenterFragment: MSG_BASE_BROADCAST_LOGIN");
            // The broadcast carries the newly logged-in user as msg.obj. A null user leaves the
            // screen as it was and only shows a toast.
            user = (Entity.User) msg.obj;
            if (user == null) {
                ToastUtil.showToast("用户信息丢失，请重新登录！");
                break;
            }
            NetworkUtil.encodeUserKey("xxsy" + user.Id);

            updateUserInfo(user);
            // Reloads the settings so the login-dependent config (badge flag, nickname URL)
            // matches the new account.
            loadSettingInfo();

            break;
        }
        case MSG_GET_SHAREPREFERENCE: {
            Logger.debug(logConfig, "onHandleMessage: MSG_GET_SHAREPREFERENCE");
            loadSettingFromPrefs();

            break;
        }
        case MSG_GET_NET: {
            Logger.debug(logConfig, "onHandleMessage: MSG_GET_NET");
            Entity.ExpanderItemList items = (Entity.ExpanderItemList) msg.obj;
            // The callback already stored the new items in personcenterItems, so msg.obj is not
            // needed here; this only rebinds the list.
            updateExpanderList();
            break;
        }
        case 50528256: { // 个人信息更新广播
            Logger.debug(logConfig, "XXSYPersonalCenterFragment: MSG_BASE_BROADCAST_UPDATE_PERSONAL_INFO");
            // Handled exactly like a pull refresh, including the offline toast.
            onTurn();
            break;
        }
        case 50397184:{ // 头部背景更新广播
            Logger.debug(logConfig, "XXSYPersonalCenterFragment: MSG_BASE_BROADCAST_Update_HEAD_BG");

            break;
        }
        case 9997:
        case 9998:
            // Both codes share one toast and hide the spinner.
            ToastUtil.showToast("刷新用户信息失败，请稍后重试");
            hideRefreshBarDelayed();
            break;
        default:
            return super.handleMessage2(msg);
        }
        return true;
    }

    /**
     * A pull refresh. When offline, it shows a toast and returns without touching the spinner.
     * When online, it always reloads settings, then either syncs the user and message count with
     * the spinner visible, or hides the spinner and prompts for login.
     */
    @Override
    public void onTurn() {

        Logger.debug(logConfig, "onTurn");

        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast("网络异常，同步用户失败，连接网络后重试");
            return;
        }

        loadSettingInfo();

        // 通过判断用户的登录状态来显示
        if (loggedIn) {
            refreshBar.setVisibility(View.VISIBLE);
            loadUserInfo();
            this.loadMessageCount();//加载消息数量
        } else {
            hideRefreshBarDelayed();
            showLoginDialog();
        }
    }

    @Override
    public void onScrollPositionChanged(boolean down,int distance){
    }

    @Override
    public void onOverScroll(int scrollY){
        Logger.info(logConfig, "scorllY:" + scrollY );
    }

    @Override
    public void onReachBottom() {
        emptyHook();
    }

    private void emptyHook(){

    }

    /**
     * Public and null-checked, so it can be called before views are bound. notifyDataSetChanged
     * redraws rows so the "mynotice" row picks up the new count.
     */
    public void refreshMsgBadge(){

        int messageCount = GlobalSettings.getMessageCount();
        if(msgImage!=null){
            if (messageCount > 0) {
                msgImage.setImageResource(R.drawable.msg);
            } else {
                msgImage.setImageResource(R.drawable.msg_no);
            }
        }

        if(expanderListView!=null && expanderAdapter!=null){
            expanderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only RESULT_OK is acted on. A gallery pick is sent on to cropping at 200 px. A camera
     * capture is shown at once through ImageUtils and re-encoded into the per-user file. A
     * finished crop reloads the avatar from that file.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        switch (requestCode){
            case REQUEST_SELECT_PIC:
                Logger.debug(logConfig,"SELECT_PIC:"+resultCode);
                if(resultCode == Activity.RESULT_OK){
                    if (data != null) {
                        Logger.info(logConfig,"Select Pic result ok. url:"+data.getData().getPath());
                        cropImage(data.getData(),200);
                    }
                }
                break;
            case REQUEST_TAKE_PHOTO:
                if(resultCode == Activity.RESULT_OK){
                    Logger.info(logConfig,"take photo result ok.");
                    String path = "file://"+photoFile.getPath();
                    Logger.debug(logConfig,"take photo path:"+path);
                    ImageUtils.doLoadImageUrl(headImage,path);
                    // Copying the camera file into the per-user name lets loadHeadImage find the
                    // photo after a restart, even though photoFile gets a new timestamp name in
                    // every instance.
                    saveHeadBitmap(AppConstants.PHOTO_FILE_TAG,decodeBitmapRgb565(photoFile.getPath()));
                }
                break;
            case REQUEST_RESIZE_PHOTO:
                if(resultCode == Activity.RESULT_OK){
                    Logger.info(logConfig,"Resize result ok.");
                    loadHeadImage(false);
                }
        }
    }

    /**
     * Also receives the PhotoDialog buttons, because the dialog sets this fragment as their
     * listener.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.setting:
            Logger.debug(logConfig, "setting.");
            Intent i = new Intent(activity, XXSYSettingActivity.class);
            activity.startActivity(i);
            ActivityHelper.setActivityTransition(activity);
            break;
        case R.id.perser_login:
            Logger.debug(logConfig, "login_phone");
            this.showLoginDialog();
            break;
        case R.id.person_info:
            Logger.debug(logConfig, "person_info");
            if (loggedIn) {
                openWebPage("我的主页",AppConstants.HOME_URL);
            } else {
                this.showLoginDialog();
            }
            break;

        // photoDialog is assigned by the time these ids can be clicked, since clicks are delivered
        // only after the dialog constructor has returned.
        case R.id.select_photo_btn:
            Logger.debug(logConfig, "select photo.");
            photoDialog.dismiss();
            pickImageFromGallery();
            break;
        case R.id.cancel_btn:
            Logger.debug(logConfig, "cancel pop");
            photoDialog.dismiss();
            break;
        // Deletes the per-user avatar file when a name is known, so later loads fall back to the
        // default image.
        case R.id.reset_pic:
            Logger.debug(logConfig, "reset photo.");
            if (!TextUtils.isEmpty(photoFileName)) {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),photoFileName);
                if(file.exists()){
                    file.delete();
                }

            }
            headImage.setImageResource(R.drawable.personal_default);
            photoDialog.dismiss();
            break;
        case R.id.head_img:// 点击头像，出现选择菜单
            Logger.debug(logConfig, "person self photo.");
            if(this.loggedIn){
                showPhotoDialog();
            }else{
                this.showLoginDialog();
            }
            break;

        case R.id.take_photo_btn:
            Logger.debug(logConfig, "take photo");
            photoDialog.dismiss();
            openCamera();
            break;
        case R.id.nickName:
            Logger.debug(logConfig, "nickname");
            // A logged-in user without a nickname goes to the nickname page, and a user with one
            // goes to the home page. If no nickname URL has been loaded yet, a toast asks for a
            // pull refresh, which runs loadSettingInfo.
            if(this.loggedIn){
                if(this.user !=null && TextUtils.isEmpty(this.user.Nickname)){
                    if(!TextUtils.isEmpty(nickNameUrl) && nickNameUrl != ""){
                        Intent it = new Intent(activity, XXSYLoadPageActivity.class);
                        it.putExtra("web", new Entity.WebViewParams(nickNameUrl,"昵称设置",0));
                        startActivity(it);
                        ActivityHelper.setActivityTransition(activity);
                    }else{
                        Logger.warn(logConfig,"nickname url is null");
                        ToastUtil.showToast("请下拉刷新后重试");
                        return;
                    }
                }else{
                    openWebPage("我的主页",AppConstants.HOME_URL);
                }
            }else{
                this.showLoginDialog();
            }

            break;

        case R.id.book_token_layout:
        case R.id.other_layout:
            openWebPage("我的奖励",AppConstants.REWARD_URL);
            break;
        case R.id.msg_img:
            openWebPage("我的消息",AppConstants.MESSAGE_URL);
            break;
        case R.id.xxb_layout:
            openWebPage("充值中心",AppConstants.RECHARGE_URL);
            break;
        case R.id.vip_rank:
        case R.id.month_layout:
        case R.id.comment_layout:
            openPersonInfo();
            break;
        // Tapping the spinner hides it after the usual 500 ms delay.
        case R.id.refresh_bar:
            hideRefreshBarDelayed();
            break;
        case R.id.notice_close:
            // Stores the closed state through GlobalSettings before hiding the banner, so later
            // resumes can consult isPushEnabled and the channel check.
            GlobalSettings.closePushGuide();
            pushNotifyLayout.setVisibility(View.GONE);
            break;
        case R.id.push_notify_layout:
            openNotificationSettings();
            break;
        default:
            break;
        }

    }

    /**
     * Inflates without attaching to the container, then binds views before listeners, since
     * bindListeners depends on the bound fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(logConfig, "XXSYPersonalCenterFragment: oncreatview");
        View v = inflater.inflate(R.layout.personalcenter, container, false);
        bindViews(v);
        bindListeners();
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        Logger.debug(logConfig, "XXSYPersonalCenterFragment: onHiddenChanged: " + hidden);
        // On hide, the current offset is saved. On show, scrolling is posted to the view queue so
        // it runs after layout has measured the content. With no earlier hide, scrollY is 0 and
        // the list returns to the top.
        if (hidden) {
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                Logger.debug(logConfig, "Hidden > ScrollY:" + scrollY);
            }
        } else {
            if (scrollView != null && headImage != null) {
                // 延时恢复滚动位置
                headImage.post(new Runnable() {

                    @Override
                    public void run() {
                        Logger.debug(logConfig, "Show > ScrollY:" + scrollY);
                        scrollView.scrollTo(0, scrollY);
                    }
                });
            }
        }
    }

    /**
     * Stored as the row's tag. onItemClick reads the row's item from here instead of from the
     * adapter position.
     */
    private class ExpanderViewHolder {
        public Entity.ExpanderItem item;
        public TextView hintText,signAllText,titleText;
        public ImageView medalYueImage,medalZhengImage,medalCommentImage;
        public TextView msgCountText;
        public View subareaDivide;
        public View lineDivide;
        public ImageView icon;
        public LinearLayout medalLayout;
    }

    /**
     * Reads the item from the tapped row's holder. The comment row opens its own screen, or a
     * login prompt. Every other row opens its URL in the page activity, after a login check when
     * needLogin is set. Any Throwable, including a row without a holder, is printed and dropped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            ExpanderViewHolder holder = (ExpanderViewHolder) view.getTag();
            Entity.ExpanderItem item = holder.item;
            if (item == null) {
                return;
            }

            if ("userbookcomment".equals(item.englishName)) {
                if(this.user.bLogin){
                    Intent intent = new Intent(activity, MyCommentActivity.class);
                    startActivity(intent);
                    ActivityHelper.setActivityTransition(activity);
                }else{
                    new LoginHelper(activity);
                }
                return;
            }

            // Recorded before the login check, so it is set even when a login prompt opens instead
            // of the page.
            pendingUrl = item.url;

            if (item.needLogin) {
                if (user.bLogin) {

                    Intent i = new Intent(activity, XXSYLoadPageActivity.class);
                    i.putExtra("web", new Entity.WebViewParams(item.url, item.title,0));
                    startActivity(i);

                } else {
                    new LoginHelper(activity);
                }

            } else {
                Intent i = new Intent(activity, XXSYLoadPageActivity.class);
                i.putExtra("web", new Entity.WebViewParams(item.url, item.title,0));
                startActivity(i);

            }
            ActivityHelper.setActivityTransition(activity);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Runs the first-load sync, then shows the push banner only when push is off and the channel
     * check fails. It then restores the night switch from preferences, reloads the nickname if the
     * flag is set, and resyncs balances after a return from recharge.
     */
    @Override
    public void onResume() {

        super.onResume();
        Logger.debug(logConfig, "XXSYPersonalCenterFragment: onResume");
        this.syncUserOnResume();
        boolean pushEnabled = GlobalSettings.isPushEnabled();
        if(pushEnabled ||ChannelUtils.checkChannel(activity)){
            pushNotifyLayout.setVisibility(View.GONE);
        }else{
            pushNotifyLayout.setVisibility(View.VISIBLE);
        }
        if(nightSwitcher!=null && settingPrefs!=null){
            boolean isChecked = this.settingPrefs.getBoolean("isnightmode", false);
            nightSwitcher.setChecked(isChecked);
            nightSwitcher.invalidate();
        }
        // chargeReturned is set by XXSYLoadPageActivity after a nickname change. When it is set,
        // the nickname and its colour are reloaded from the saved session.
        if(chargeReturned && nickNameText!=null){
            chargeReturned = false;
            user = UserSession.getUser();
            this.nickNameText.setText(user.Nickname);
            nickNameText.setTextColor(Color.parseColor(user.NameColor));
        }
        // The default recharge row's URL contains "ChongZhi", so coming back from it clears
        // pendingUrl and reloads the user's balances once.
        if(!TextUtils.isEmpty(pendingUrl) && pendingUrl.contains("ChongZhi")){
            pendingUrl = null;
            loadUserInfo();
        }
    }

    /**
     * A bottom sheet offering camera, gallery, reset and cancel. It shows itself from the
     * constructor only while the activity is not finishing.
     */
    class PhotoDialog extends BaseDialog {

        public PhotoDialog(Context context) {
            super(context);
            setNavigationBar(true);
            setCanceledOnTouchOutside(true);
            try {
                if (activity != null && !activity.isFinishing()) {
                    show();
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        @Override
        protected View getContentView() {
            return View.inflate(activity, R.layout.pop_setting_portrait, null);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Uses the bottom animation, x 0, y equal to the display height and full display
            // width. Any exception while setting this up is swallowed, and the buttons are still
            // wired below.
            try {// 是pop窗口从底部
                Window w = this.getWindow();
                if (w != null) {
                    WindowManager windowManager = activity.getWindowManager();
                    w.setWindowAnimations(R.style.bottom_dialog_anim);
                    Display display = windowManager.getDefaultDisplay();
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.x = 0;

                    lp.y = windowManager.getDefaultDisplay().getHeight();
                    lp.width = display.getWidth();
                    getWindow().setAttributes(lp);
                }
            } catch (Exception e) {

            }

            // These four ids are the ones onClick handles for photo actions, so the layout must
            // provide all four or setOnClickListener throws.
            takePhotoButton = (Button) findViewById(R.id.take_photo_btn);
            selectPhotoButton = (Button) findViewById(R.id.select_photo_btn);
            cancelButton = (Button) findViewById(R.id.cancel_btn);
            resetPicButton = (Button) findViewById(R.id.reset_pic);
            takePhotoButton.setOnClickListener(XXSYPersonalCenterFragment.this);
            selectPhotoButton.setOnClickListener(XXSYPersonalCenterFragment.this);
            cancelButton.setOnClickListener(XXSYPersonalCenterFragment.this);
            resetPicButton.setOnClickListener(XXSYPersonalCenterFragment.this);
        }
    };

    /**
     * Holds a reference to the list it is given, not a copy. Row ids are plain positions.
     */
    private class ExpanderAdapter extends BaseAdapter {

        private ArrayList<Entity.ExpanderItem> items = new ArrayList<Entity.ExpanderItem>();

        @Override
        public Entity.ExpanderItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A null list is ignored, and the adapter keeps showing its previous rows.
         */
        public void setItems(ArrayList<Entity.ExpanderItem> items) {
            if (items != null) {
                this.items = items;
            }

        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Reuses convertView and its holder when one is given, and inflates a new row only
         * otherwise. Every field is reset on each bind, so recycled rows never keep another item's
         * badge, medals or divider state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ExpanderViewHolder holder;
            if (v == null) {
                holder = new ExpanderViewHolder();
                v = activity.getLayoutInflater().inflate(R.layout.pc_expander_item, null);
                holder.icon = (ImageView) v.findViewById(R.id.img);
                holder.titleText = (TextView) v.findViewById(R.id.title_txt);
                holder.hintText = (TextView) v.findViewById(R.id.hint_txt);
                holder.signAllText = (TextView) v.findViewById(R.id.sign_all);
                holder.medalYueImage = (ImageView) v.findViewById(R.id.medal_yue);
                holder.medalCommentImage = (ImageView) v.findViewById(R.id.medal_comment);
                holder.medalZhengImage = (ImageView) v.findViewById(R.id.medal_zheng);
                holder.subareaDivide = v.findViewById(R.id.subarea_divide);
                holder.lineDivide = v.findViewById(R.id.line_divide);
                holder.medalLayout = (LinearLayout) v.findViewById(R.id.medal_layout);
                holder.msgCountText = (TextView) v.findViewById(R.id.pc_msg_count);
                v.setTag(holder);
            } else {
                holder = (ExpanderViewHolder) v.getTag();
            }


            Entity.ExpanderItem item = getItem(position);
            holder.item = item;
            holder.titleText.setText(item.title);
            // textColor and hintColor must be strings Color.parseColor accepts, or binding the row
            // throws.
            holder.titleText.setTextColor(Color.parseColor(item.textColor));
            holder.hintText.setText(item.hint);
            holder.hintText.setTextColor(Color.parseColor(item.hintColor));

            // Shows the thick section divider when divide is true, and the thin line divider
            // otherwise.
            if(item.divide){
                holder.subareaDivide.setVisibility(View.VISIBLE);
                holder.lineDivide.setVisibility(View.GONE);
            }else{
                holder.subareaDivide.setVisibility(View.GONE);
                holder.lineDivide.setVisibility(View.VISIBLE);
            }

            // Only the "mynotice" row shows a count, capped for display: 150 messages show as 99,
            // and 0 hides the badge.
            if("mynotice".equals(item.englishName)){
               int msgCnt = GlobalSettings.getMessageCount();
                if (msgCnt > 0) {
                    holder.msgCountText.setVisibility(View.VISIBLE);
                    if (msgCnt > 99) {
                        msgCnt = 99;
                    }
                    holder.msgCountText.setText(String.valueOf(msgCnt));
                } else {
                    holder.msgCountText.setVisibility(View.GONE);
                }
            }else{
                holder.msgCountText.setVisibility(View.GONE);
            }

            // The row whose URL contains "LevelRule" shows the medal row with the session user's
            // flags. item.url must be non-null for this check.
            if (item.url.contains("LevelRule")) {
                // 我的勋章
                holder.medalLayout.setVisibility(View.VISIBLE);
                Entity.User user = UserSession.getUser();
                holder.medalZhengImage.setSelected(user.bZhenMedal);
                holder.medalCommentImage.setSelected(user.bComMedal);
                holder.medalYueImage.setSelected(user.bMonMedal);
            } else {
                holder.medalLayout.setVisibility(View.GONE);
            }
            // When an item has no imgUrl, the icon comes from menuIcons by list position.
            // Positions 8 and up, past the end of menuIcons, show no icon.
            if(TextUtils.isEmpty(item.imgUrl)){
                if (position < menuIcons.length) {
                    holder.icon.setImageResource(menuIcons[position]);
                } else {
                    holder.icon.setImageDrawable(null);
                }
            }else{
                try {
                    // Any Throwable from the image loader is logged, and the row keeps whatever
                    // icon it had.
                    ImageUtils.doLoadImageUrl(holder.icon, item.imgUrl);
                } catch (Throwable e) {
                    Logger.warn(logConfig, "Display image failed");
                }
            }
            return v;
        }

    }

    /**
     * A null name returns false without touching the file system. The name is logged on both
     * paths.
     */
    public boolean fileExists(String fileName){
        if (null != fileName) {
            File file = new File(fileName);
            if (file.exists()) {
                Logger.debug(logConfig, "the file is exist, fileName = " + fileName);
                return true;
            }
        }
        Logger.debug(logConfig, "the file is not exist, fileName = " + fileName);
        return false;
    }

    /**
     * Does nothing without a bitmap or an avatar file name. It deletes any old file, then writes a
     * JPEG at quality 100. An IOException is printed and leaves no complete file.
     */
    public void saveHeadBitmap(String sharePreference,Bitmap bitmap){
        if (bitmap != null && photoFileName != null) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),photoFileName);
            if (file.exists()) {
                file.delete();
            }
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),photoFileName);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Without camera permission, this only requests it with request code 1 and returns, so the
     * user must tap again after granting. With permission and storage available, it launches
     * capture into photoFile. On API 24 and up the URI comes from FileProvider with authority
     * package name + ".provider", which must match the manifest's provider.
     */
    public void openCamera(){
        boolean isSupportCamera = true;
        try {
            isSupportCamera = PermissionUtils.checkPermission(activity, Manifest.permission.CAMERA);
            Logger.debug(logConfig, "camaraPermission:" + isSupportCamera);
            if (!isSupportCamera) {
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA},1);
            } else {

                if (NetworkUtil.isSdcardAvailable()) {
                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri;
                    // 7.0及以上通过FileProvider获取Uri
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(activity,activity.getApplicationContext().getPackageName() + ".provider",photoFile);
                    } else {

                        uri = Uri.fromFile(photoFile);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
                    startActivityForResult(intent,REQUEST_TAKE_PHOTO);
                } else {
                    ToastUtil.showToast(getString(R.string.nosdcard));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

}
