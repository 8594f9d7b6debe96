/*
 * Settings page of the personal centre. It builds a list of web-backed entries from a JSON control
 * config and handles cache clearing, update checks, account switching, the gift-notice switcher
 * and the book-update push switcher. Clicks arrive through onClick and onItemClick, switcher
 * changes through onChanged, and network replies come back either as runnables posted to the
 * update switcher or as messages handled in onHandleMessage. onCreate must create the database
 * helper, views and listeners before initVersionInfo loads the list. onResume refreshes both
 * switchers from the current user and the system notification setting each time the page returns.
 * Package-private static accessors let the helper classes in this package reach private state.
 */
package com.nornenix.personalcenter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.UpdateChecker;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.XXSYLoadPageActivity;
import com.nornenix.app.base.XXSYActvityBase;
import com.nornenix.app.BookDatabase;
import com.nornenix.app.webservice.Entity.ExpanderItem;
import com.nornenix.app.webservice.Entity.ExpanderItemList;
import com.nornenix.app.webservice.Entity.User;
import com.nornenix.app.webservice.Entity.WebViewParams;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.app.webservice.WebWrapper.GetBookUpdPushCb;
import com.nornenix.app.webservice.WebWrapper.GetBookUpdPushReq;
import com.nornenix.app.webservice.WebWrapper.GetBookUpdPushRsp;
import com.nornenix.app.webservice.WebWrapper.NotifyStatusCb;
import com.nornenix.app.webservice.WebWrapper.NotifyStatusReq;
import com.nornenix.app.webservice.WebWrapper.NotifyStatusRsp;
import com.nornenix.app.webservice.WebWrapper.SetBookUpdPushReq;
import com.nornenix.app.webservice.WebWrapper.UpdateVersionInfo;
import com.nornenix.login.LoginHelper;
import com.nornenix.UserSession;
import com.nornenix.theme.SkinLoader;
import com.nornenix.ChannelUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.PermissionUtils;
import com.nornenix.ToastUtil;
import com.nornenix.view.XXSYListView;
import com.nornenix.view.XXSYSwitcher;
import com.nornenix.view.BottomAlertDialog;
import com.nornenix.view.LoadingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class XXSYSettingActivity extends XXSYActvityBase implements
		OnItemClickListener, XXSYSwitcher.OnChangedListener {

	/**
	 * Message ids switched on in onHandleMessage. Their values are taken from framework array
	 * resource constants, and a switch needs them to differ from each other and from the literal
	 * case there.
	 */
	private static final int MSG_RESERVED = android.R.array.emailAddressTypes;
	private static final int MSG_GET_NET = android.R.array.organizationTypes;
	private static final int MSG_GET_SHAREPREFERENCE = android.R.array.imProtocols;
	private static final int MSG_UPDATE_SWITCH = android.R.array.phoneTypes;

	/**
	 * Debug-level log config tagged with this class's simple name, shared with the helper classes
	 * through getLogConfig.
	 */
	private static final Logger.LogConfig logConfig = new Logger.LogConfig() {

		@Override
		public int logLevel() {
			return Logger.LEVEL_DEBUG;
		}

		@Override
		public String tag() {
			return XXSYSettingActivity.class.getSimpleName();
		}
	};

	private ScrollView settingScrollView;
	private XXSYListView listView;
	private ImageView backButton;
	private LinearLayout backLayout;
	private LinearLayout clearCacheLayout;
	private LinearLayout updVersionLayout;
	private TextView updHintText;
	private XXSYSwitcher tippingSwitcher;
	private LinearLayout pushGuideLayout;
	private TextView pushStateText;
	private XXSYSwitcher updateSwitcher;
	/**
	 * Created on first use by showProgressDialog and reused by the cache-clearing and push-sync
	 * flows; cancelProgressDialog closes it.
	 */
	LoadingDialog progressDialog = null;

	private Button changeAccountButton;
	private SettingsAdapter adapter;
	private ArrayList<ExpanderItem> expanderItems;
	/**
	 * Push state read once in onCreate. onDestroy compares it with the tipping switcher to decide
	 * whether to report a change to the server.
	 */
	private int initialPushState;

	private RelativeLayout headLayout;
	/**
	 * 存储设置页面信息
	 */
	private SharedPreferences preferences;
	/**
	 * 版本信息
	 */
	private UpdateVersionInfo updateInfo;

	/**
	 * 检查更新
	 */
	private UpdateChecker updateManager;
	/**
	 * Static flag read when the finish message arrives in onHandleMessage. onItemClick clears it
	 * before showing login, so one finish message is skipped and the flag is set back to true.
	 */
	public static boolean exitPending = true;
	private BookDatabase accountHelper;
	private User user;

	@Override
	protected String getActivityClassName() {
		// Lowercased simple name, for example xxsysettingactivity, which also appears as a key in
		// the page section of the default control config.
		return XXSYSettingActivity.class.getSimpleName().toLowerCase();
	}

	@Override
	protected View getContentView() {
		return View.inflate(this, R.layout.pc_setting, null);
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first; this switch then handles only this page's own
		// views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.clear_cache:
			Logger.log(logConfig, "clear_cache");
			// Clearing needs external storage; without it the confirm dialog is never built.
			if (!NetworkUtil.isSdCardAvailable()) {
				ToastUtil.showToast(R.string.nosdcard);
				return;
			}
			// Both buttons of the dialog are handled by ClearCacheDialogListener, which holds the
			// dialog so it can close it.
			BottomAlertDialog dialog = new BottomAlertDialog(
					XXSYSettingActivity.this, R.string.clear_local_cache, -1);
			dialog.setOnClickListener(new ClearCacheDialogListener(this, dialog));
			break;
		case R.id.upd_version:
			Logger.log(logConfig, "update version.");
			// updateInfo is filled in initVersionInfo; null means no version info is available
			// yet.
			if (updateInfo == null) {
				ToastUtil.showToast("返回后重试");
				return;
			}
			if (android.os.Build.VERSION.SDK_INT < updateInfo.supportSDK) {
				ToastUtil.showToast(R.string.android_vesion_lower);
				return;
			}
			// Versions are compared as floats, for example "4.72" against "4.7" gives 4.72 > 4.7
			// and the check goes on. A non-numeric string throws NumberFormatException here.
			Float newVersion = Float.valueOf(updateInfo.version);
			Float oldVersion = Float.valueOf(updateInfo.oldVersion);
			
			// Written as not-greater, so equal versions such as 4.72 and 4.72 count as already
			// latest.
			if(!(newVersion > oldVersion)){
				ToastUtil.showToast(R.string.latest_version);
				return;
			}
			
			if (!NetworkUtil.isNetworkAvailable()) {
				ToastUtil.showToast(R.string.net_error);
				return;
			}

			// Write permission is needed before an update check. If it is missing, both storage
			// permissions are requested with request code 4 and this click ends without checking.
			boolean bHavePermission = PermissionUtils.hasPermission(
					XXSYSettingActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			Logger.log(logConfig, "write permission:" + bHavePermission);

			// 动态申请权限
			if (!bHavePermission) {
				ActivityCompat.requestPermissions(this,
						new String[] {
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE }, 4);
				return;
			}
			// Storage is checked again only once permission is confirmed.
			if (!NetworkUtil.isSdCardAvailable()) {
				ToastUtil.showToast(R.string.nosdcard);
				return;
			}
			// The UpdateChecker built in initVersionInfo performs the actual check.
			updateManager.checkUpdate();
			break;
		case R.id.setting_back:
		case R.id.setting_back_layout:
			onBackPressed();
			break;
		case R.id.change_account:
			showLoginDialog();
			break;
		case R.id.push_guide:
			openAppNotificationSettings();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the constructor call is made; the LoginHelper instance is not kept.
	 */
	private void showLoginDialog() {
		// 手机号+第三方登录
		 new LoginHelper(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters. The database helper and initial push state come first, and views must
		// exist before listeners are bound. initVersionInfo writes to updHintText and posts to
		// updVersionLayout, so it runs last.
		accountHelper = new BookDatabase(getApplicationContext());
		initialPushState = UserSession.getPushState();
		initView();
		bindListeners();
		initVersionInfo();
	}
	 

	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		
		// On leaving, the tipping switcher maps checked to 0 and unchecked to 1, and the server is
		// told only when that differs from initialPushState. For example, initial 1 with the
		// switch now checked gives 0 and one notify call.
		if (tippingSwitcher != null) {
			int currentStatus = tippingSwitcher.getChecked() ? 0 : 1;
			Logger.log(logConfig, "mNotifyStatus:" + initialPushState + "; currentState:" + currentStatus);
			if (initialPushState != currentStatus) {
				notifyPushStatus(currentStatus);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// user is refreshed on every resume and is read later by onItemClick and onChanged.
		user = UserSession.getUser();
		
		if (tippingSwitcher != null) {
			// The switch shows off only for users above level 3 who closed the gift notice. For
			// example, level 5 with IsCloseBigGiftNotice 1 shows off, while level 2 always shows
			// on.
			tippingSwitcher.setChecked(!(user.IsCloseBigGiftNotice == 1 && user.Level > 3));
			tippingSwitcher.invalidate();
		}
		
		if (pushStateText != null) {
			// With system notifications on, a logged-out user sees the update switcher off, and a
			// logged-in user gets the server state later through MSG_UPDATE_SWITCH. With
			// notifications off, the switcher is forced off and the label turns red.
			if (ChannelUtils.areNotificationsEnabled(this)) {
				pushStateText.setText("已开启");
				pushStateText.setTextColor(Color.parseColor("#999999"));
				if (!UserSession.isLogin()) {
					if (updateSwitcher != null) {
						updateSwitcher.setChecked(false);
						updateSwitcher.invalidate();
					}
				} else {
					fetchPushState();
				}
			} else {
				pushStateText.setText("已关闭");
				pushStateText.setTextColor(Color.RED);
				updateSwitcher.setChecked(false);
				updateSwitcher.invalidate();
			}
		}
	}

	/**
	 * The callback does nothing with the reply, so the result of this report is not used.
	 */
	private void notifyPushStatus(int currentStatus) {
		// Notify Status
		WebWrapper.notifyStatus(new NotifyStatusReq(UserSession.getUserId(), currentStatus), new NotifyStatusCb() {
			
			@Override
			public void onNotifyStatus(int errCode, NotifyStatusRsp rsp) {
			}
		});
	}
	
	private void fetchPushState() {
		// Get Book Update Push State
		WebWrapper.getBookUpdPushState(new GetBookUpdPushReq(UserSession.getUserId()), new GetBookUpdPushCb() {
			
			@Override
			public void onGetBookUpdPush(int errCode, GetBookUpdPushRsp rsp) {
				// A good reply goes through sendMsg to onHandleMessage, which sets the switcher; a
				// failed reply leaves the switcher as it is.
				if (errCode == 0 && rsp != null && rsp.Code == 0) {
					sendMsg(MSG_UPDATE_SWITCH, rsp.Data);
				}
			}
		});
		
	}
	
	/**
	 * 跳转到当前应用的设置界面
	 */
	private void openAppNotificationSettings() {
		// Picks the settings intent by API level. O and newer open the app details page. Lollipop
		// up to O opens the app notification page with package and uid extras. KitKat uses a
		// package: URI on app details. Older levels fall to the last branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", getPackageName(), null));
			startActivity(intent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Intent localIntent = new Intent();
			localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
			localIntent.putExtra("app_package", getPackageName());
			localIntent.putExtra("app_uid", getApplicationInfo().uid);
			startActivity(localIntent);
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			Intent localIntent = new Intent();
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.addCategory("android.intent.category.DEFAULT");
			localIntent.setData(Uri.parse("package:" + getPackageName()));
			startActivity(localIntent);
		} else {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Below KitKat, Gingerbread and newer open app details by package URI; Froyo and older
			// name the installed app details screen directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.fromParts("package", getPackageName(), null));
			} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
				intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
			}
			startActivity(intent);
		}
	}
	
	/**
	 * This activity is passed twice: once as the activity the buttons act on and once as the
	 * dialog's Context.
	 */
	private void showNotificationPermissionDialog(String title, String message) {
		NotificationPermissionDialog dialog = new NotificationPermissionDialog(this, this, title, message);
		dialog.show();
	}
	
	private void setPushState(final int state) {
		// Offline, no request is sent and the switcher is reverted. State 0 means the user just
		// turned it off, so it is set back on, and state 1 sets it off.
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastUtil.showToast("连接网络后重试");
			if (updateSwitcher != null) {
				// rollback
				updateSwitcher.setChecked(state == 0 ? true : false);
				updateSwitcher.invalidate();
			}
			return;
		}
		
		// The dialog stays until PushStateCallback posts a success or fail runnable, and both
		// dismiss it. The state is sent as the string "0" or "1".
		showProgressDialog("正在同步状态...");
		// Set Book Update Push State
		WebWrapper.setBookUpdPushState(new SetBookUpdPushReq(UserSession.getUserId(), String.valueOf(state)), new PushStateCallback(this, state));
	}
	
	/**
	 * Returns the "control" JSON from the configuration preferences, falling back to the built-in
	 * default when no value is stored. preferences must already be open, which initVersionInfo
	 * ensures.
	 */
	private String loadControlConfig() {
		String shareString = "{\"Personcenter\":[{\"title\":\"充值\",\"analyticFlag\":\"6_center_a10\",\"englishName\":\"recharge\",\"divide\":\"false\",\"hint\":\"\",\"imgUrl\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#F71212\",\"url\":\"http://android.reader.example/Acount/ChongZhi\",\"needLogin\":\"true\"},{\"title\":\"签到\",\"divide\":\"false\",\"analyticFlag\":\"6_center_a7\",\"englishName\":\"sign\",\"hint\":\"\",\"imgUrl\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/QianDaoRule?stat_page=6_sign_p1\",\"needLogin\":\"true\"},{\"title\":\"我的勋章\",\"divide\":\"false\",\"analyticFlag\":\"6_center_a16\",\"englishName\":\"usermedal\",\"hint\":\"如何点亮\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/LevelRule\",\"needLogin\":\"false\"},{\"title\":\"我的书评\",\"analyticFlag\":\"6_center_a9\",\"englishName\":\"userbookcomment\",\"divide\":\"false\",\"hint\":\"\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/UserReview\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"包月专区\",\"analyticFlag\":\"6_center_a11\",\"englishName\":\"baoyuezhuanqu\",\"hint\":\"\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Member/BaoYue\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"奖励\",\"analyticFlag\":\"6_center_a12\",\"englishName\":\"award\",\"hint\":\"元宝/体验币\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/MyTiyanbi\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"消费记录\",\"analyticFlag\":\"6_center_a13\",\"englishName\":\"consumerecord\",\"hint\":\"章节订阅/特价全书/为Ta加油\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/XiaoFei\",\"needLogin\":\"true\"}],\"Setting\":[{\"title\":\"手机绑定\",\"analyticFlag\":\"6_setting_a2\",\"englishName\":\"bindnumber\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/PhoneBinding\",\"needLogin\":\"true\"},{\"title\":\"密码修改\",\"analyticFlag\":\"6_setting_a3\",\"englishName\":\"changepassword\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/UpdatePassword\",\"needLogin\":\"true\"},{\"title\":\"自动订阅\",\"analyticFlag\":\"6_setting_a4\",\"englishName\":\"autosubscribe\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Member/AutoSubscribe\",\"needLogin\":\"true\"},{\"title\":\"建议/客服\",\"analyticFlag\":\"6_setting_a5\",\"englishName\":\"suggest\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/UserSuggest\",\"needLogin\":\"true\"},{\"title\":\"关于我们\",\"analyticFlag\":\"6_setting_a6\",\"englishName\":\"abouts\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/About\",\"needLogin\":\"false\"}],\"ReadRecommend\":{\"state\":1,\"pageState\":0,\"url\":\"file:///android_asset/read_no_next_chapter.html\",\"localRecommend\":\"file:///android_asset/read_no_next_chapter.html\"},\"Skins\":[{\"Name\":\"粉色\",\"EnglishName\":\"pink.apk\",\"Level\":1,\"ApkVersion\":\"4.72\",\"SkinVersion\":\"1.1\",\"UseTheme\":\"6_userinfo_a9\",\"HintLevel\":\"6_userinfo_a10\",\"DownloadUrl\":\"http://android.reader.example/AppTheme/pink/pink.apk\",\"CoverUrl\":\"http://android.reader.example/AppTheme/pink/pink_cover.png\",\"Length\":\"432K\",\"DisplayUrl\":\"http://android.reader.example/AppTheme/pink/pink_dis_1.png,http://android.reader.example/AppTheme/pink/pink_dis_2.png,http://android.reader.example/AppTheme/pink/pink_dis_3.png,http://android.reader.example/AppTheme/pink/pink_dis_4.png,http://android.reader.example/AppTheme/pink/pink_dis_5.png\"},{\"Name\":\"小萌鸡\",\"ApkVersion\":\"4.72\",\"SkinVersion\":\"1.1\",\"EnglishName\":\"chicken.apk\",\"Level\":1,\"UseTheme\":\"6_userinfo_a13\",\"HintLevel\":\"6_userinfo_a14\",\"DownloadUrl\":\"http://android.reader.example/AppTheme/chicken/chicken.apk\",\"CoverUrl\":\"http://android.reader.example/AppTheme/chicken/chicken_cover.png\",\"Length\":\"302K\",\"DisplayUrl\":\"http://android.reader.example/AppTheme/chicken/chicken_dis_1.png,http://android.reader.example/AppTheme/chicken/chicken_dis_2.png,http://android.reader.example/AppTheme/chicken/chicken_dis_3.png,http://android.reader.example/AppTheme/chicken/chicken_dis_4.png,http://android.reader.example/AppTheme/chicken/chicken_dis_5.png\"}],\"EnableThirdPartyLoginMark\":\"false\",\"NickNameUrl\":\"http://android.reader.example/Acount/NickNameSet\",\"OfficialDownloadUrl\":\"http://android.reader.example/download/reader.apk?version=\",\"ChannelDownloadUrl\":\"http://down.reader.example\",\"AndroidPatchDownloadUrl\":\"http://android.reader.example/AppPatch/reader_android_patch.zip?version=\",\"IsNetHttps\":\"false\",\"IsApiHttps\":\"false\",\"ReadCheerTxt\":\"\",\"page\":{\"/\":39,\"/book\":39,\"/book/index\":39,\"/book/find\":83,\"/boy\":112,\"/book/bank\":113,\"/info\":118,\"/app/authorindex\":124,\"/book/topiclist\":125,\"/book/topicdetail\":126,\"/app/movie\":127,\"/app/interviewlist\":128,\"/app/interviewdetail\":129,\"/book/search\": 130,\"/app/morebooklist\": 132,\"/app/booklistdetail\": 133,\"/publicpage/xinbaoyue\": 134,\"/member/login\": 137,\"/acount/register\": 138,\"/book/mianfei\": 139,\"/chapter/batchdingyue\": 151,\"/member/baoyue\": 152,\"/chapter/dingyue\": 153,\"/member/quanben\": 154,\"/book/finish\": 155,\"/book/category\": 156,\"/app/authorrp\": 158,\"bookshelf\": 61,\"bookcity\": 39,\"personalcenter\": 93,\"find\": 83,\"historyactivity\": 80,\"shelffav\": 81,\"shelflocal\": 82,\"bookcitymoreactivity\": 97,\"loginaccountactivity\": 136,\"loginphoneactivity\": 136,\"xxsysettingactivity\": 169,\"loginsetpwactivity\": 205,\"bookcatalogactivity\": 140}}";
		return preferences.getString("control",
				shareString);
	}
	
	private void loadSettingsFromPreferences() {
		
		try {
			// The JSON is parsed into an ExpanderItemList with Gson, and only its Setting entries
			// feed the list. A malformed string is caught, leaving expanderItems as it was.
			String shareString = loadControlConfig();
			ExpanderItemList mainSettings = new ExpanderItemList();
			Logger.log(logConfig, "getSettingInfoFromPerence： shareString:"
					+ shareString);
			Gson gson = new Gson();
			Type type = new TypeToken<ExpanderItemList>() {
			}.getType();
			mainSettings = gson.fromJson(shareString, type);
			expanderItems = mainSettings.Setting;
			populateList(mainSettings);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绑定事件
	 */
	private void bindListeners() {
		// Needs the views from initView. Every clickable view routes to onClick, and both
		// switchers route to onChanged, where their tags tell them apart.
		backButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		updVersionLayout.setOnClickListener(this);
		changeAccountButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		tippingSwitcher.setOnChangedListener(this);
		updateSwitcher.setOnChangedListener(this);
		
		pushGuideLayout.setOnClickListener(this);
	}

	private void populateList(final ExpanderItemList mainSettings) {
		// The refresh is posted to a view so it runs on the main thread. The argument is not read,
		// because the adapter reads expanderItems directly. The scroll view is then reset to the
		// top.
		updVersionLayout.post(new Runnable() {

			@Override
			public void run() {
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				settingScrollView.scrollTo(0, 0);
			}
		});
	}

	private void initVersionInfo() {
		// The stored version info fills the hint with the old and new version. The configuration
		// preferences must be opened before loadSettingsFromPreferences reads them.
		updateManager = new UpdateChecker(this);
		updateInfo = com.nornenix.VersionInfoStore.getVersionInfo();
		//设置当前版本
		updHintText.setText(String.format(
				getString(R.string.version_info), 
				updateInfo.oldVersion,
				updateInfo.version
				));
		//存储设置页面信息，如手机绑定，包月专区，建议/客服，关于我们 
		preferences = getSharedPreferences("configuration",
				Context.MODE_PRIVATE);
		loadSettingsFromPreferences();
	}

	@Override
	public boolean onHandleMessage(Message msg) {
		// Starts as handled; only ids not matched here fall through to the base class, whose
		// answer is returned instead.
		boolean handled = true;
		switch (msg.what) {
		case 50331648:
			// finish request; skipped once after the login page was opened
			if (exitPending)
				finish();
			else
				exitPending = true;
			break;
		case MSG_GET_SHAREPREFERENCE:
			Logger.log(logConfig, "onHandleMessage: MSG_GET_SHAREPREFERENCE");
			loadSettingsFromPreferences();
			break;
		case MSG_GET_NET:
			Logger.log(logConfig, "onHandleMessage: MSG_GET_NET");
			// msg.obj must be an ExpanderItemList; populateList only refreshes the adapter.
			ExpanderItemList mainSettings = (ExpanderItemList) msg.obj;
			populateList(mainSettings);
			break;
		case MSG_UPDATE_SWITCH:
			if (updateSwitcher != null) {
				// msg.obj must be a boxed Integer from the server reply: 1 turns the switcher on,
				// and any other value turns it off.
				int status = (int) msg.obj;
				updateSwitcher.setChecked(status == 1 ? true : false);
				updateSwitcher.invalidate();
			}
			break;
		default:
			handled = super.onHandleMessage(msg);
			break;
		}
		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The tag is the ExpanderViewHolder set in getView, whose item is the entry last bound
			// to this row.
			ExpanderViewHolder holder = (ExpanderViewHolder) view.getTag();
			final ExpanderItem item = holder.item;
			if (item == null)
				return;
			// Entries that need login open in XXSYLoadPageActivity only for a logged-in user.
			// Otherwise exitPending is cleared so the next finish message is skipped, and login is
			// shown. Entries without the flag always open.
			if(item.needLogin){
				if (user.bLogin) {
					Intent intent = new Intent(this, XXSYLoadPageActivity.class);
					intent.putExtra("web",
							new WebViewParams(item.url, item.title, 0));
					startActivity(intent);
				}else{
					// 显示登录界面
					exitPending = false;
					showLoginDialog();
				}
			}else{
				Intent intent = new Intent(this, XXSYLoadPageActivity.class);
				intent.putExtra("web",
						new WebViewParams(item.url, item.title, 0));
				startActivity(intent);
			}
			
			// The transition is applied on every path that gets here, including when login was
			// shown. Any error, such as a row without a holder tag, is only printed.
			ActivityHelper.applyTransition(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChanged(XXSYSwitcher xXSYSwitcher, boolean bChecked) {
		Logger.log(logConfig, "Onchanged:" + bChecked);
		// The tags set in initView tell the two switchers apart.
		String tag = (String) xXSYSwitcher.getTag();
		if ("tip".equals(tag)) {
			// Only users above level 3 may change the gift notice: checked stores 0 and unchecked
			// stores 1. Anyone else gets a toast and the switch is forced back on.
			if (user != null && user.Level > 3) {
				UserSession.setCloseBigGiftNotice(bChecked ? 0 : 1);
			} else {
				ToastUtil.showToast(R.string.close_tipping);
				tippingSwitcher.setChecked(true);
				tippingSwitcher.invalidate();
			}
		} else if ("update".equals(tag)) {
			// Turning push on needs login and system notification permission. Each failed
			// condition sets the switch back off and shows either the permission dialog or login.
			// Turning it off always goes to setPushState(0).
			if (bChecked) {
				if (UserSession.isLogin()) {
					if (ChannelUtils.areNotificationsEnabled(this)) {
						// 开启
						setPushState(1);
					} else {
						// 未开启通知权限
						if (updateSwitcher != null) {
							updateSwitcher.setChecked(false);
							updateSwitcher.invalidate();
						}
						showNotificationPermissionDialog("开启系统通知权限", "快去开启吧，作品通知早知道！");
					}
				} else {
					if (updateSwitcher != null) {
						updateSwitcher.setChecked(false);
						updateSwitcher.invalidate();
					}
					new LoginHelper(this);
				}
			} else {
				// 关闭
				setPushState(0);
			}
		}
	}

	/**
	 * Does nothing if no progress dialog was ever created.
	 */
	private void cancelProgressDialog() {
		Logger.log(logConfig, "cancel progress dialog------");
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	private void initView() {
		headLayout = (RelativeLayout) findViewById(R.id.person_setting_head);
		settingScrollView = (ScrollView) findViewById(R.id.setting_scrollerView);
		listView = (XXSYListView) findViewById(R.id.listView);
		backButton = (ImageView) findViewById(R.id.setting_back);
		backLayout = (LinearLayout) findViewById(R.id.setting_back_layout);
		clearCacheLayout = (LinearLayout) findViewById(R.id.clear_cache);
		updVersionLayout = (LinearLayout) findViewById(R.id.upd_version);
		changeAccountButton = (Button) findViewById(R.id.change_account);
		updHintText = (TextView) findViewById(R.id.upd_hint);

		tippingSwitcher = (XXSYSwitcher) findViewById(R.id.tipping_switcher);
		// The tags are read in onChanged to route each switcher's changes.
		tippingSwitcher.setTag("tip");
		
		pushGuideLayout = (LinearLayout) findViewById(R.id.push_guide);
		pushStateText = (TextView) findViewById(R.id.push_state);
		updateSwitcher = (XXSYSwitcher) findViewById(R.id.update_switcher);
		updateSwitcher.setTag("update");
		
		// The custom typeface is applied to the title only when one is loaded.
		if (ReadApplicationLike.typeface != null) {
			TextView settingTitleTxt = (TextView) findViewById(R.id.setting_title);
			settingTitleTxt.setTypeface(ReadApplicationLike.typeface);
		}
		// Starts empty so the adapter reports zero rows until the config is parsed.
		if (expanderItems == null) {
			expanderItems = new ArrayList<ExpanderItem>();
		}
		// The adapter is created here but attached to the list only in populateList.
		adapter = new SettingsAdapter();
	}

	private void showProgressDialog() {
		// Default text for the cache-clearing flow, reached through showClearingProgress.
		String info = "正在清除书籍...";
		showProgressDialog(info);
	}

	private void showProgressDialog(int msg) {
		// Reuses one LoadingDialog; this variant only sets a resource message without showing the
		// dialog.
		if (progressDialog == null)
			progressDialog = new LoadingDialog(this);
		progressDialog.setMessage(msg);
	}


	private void showProgressDialog(String msg) {
		if (progressDialog == null)
			progressDialog = new LoadingDialog(this);
		progressDialog.show(msg);
	}

	// Access for the helper classes of this page
	static Logger.LogConfig getLogConfig() {
		return logConfig;
	}

	/**
	 * These static accessors take the activity explicitly, so helper classes can reach its private
	 * members and methods.
	 */
	static BookDatabase getAccountHelper(XXSYSettingActivity activity) {
		return activity.accountHelper;
	}

	static Context contextOf(XXSYSettingActivity activity) {
		return activity.mContext;
	}

	static void openNotificationSettings(XXSYSettingActivity activity) {
		activity.openAppNotificationSettings();
	}

	static void dismissProgressDialog(XXSYSettingActivity activity) {
		activity.cancelProgressDialog();
	}

	static XXSYSwitcher getUpdateSwitcher(XXSYSettingActivity activity) {
		return activity.updateSwitcher;
	}

	static void showClearingProgress(XXSYSettingActivity activity) {
		activity.showProgressDialog();
	}

	/**
	 * Reads expanderItems on each call, so replacing that field and calling notifyDataSetChanged
	 * shows the new entries.
	 */
	private class SettingsAdapter extends BaseAdapter {

		@Override
		public ExpanderItem getItem(int position) {
			return expanderItems.get(position);
		}

		@Override
		public int getCount() {
			return expanderItems.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ExpanderViewHolder holder = null;
			// A new row inflates the layout and caches its views in a holder stored as the tag; a
			// recycled row reuses that holder.
			if (convertView == null) {
				holder = new ExpanderViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.pc_setting_expander_item, null);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.expander_txt);
				holder.hintText = (TextView) convertView
						.findViewById(R.id.expander_hint);
				holder.dividerSubarea = convertView
						.findViewById(R.id.subarea_divide);
				holder.dividerLine = convertView.findViewById(R.id.line_divide);

				convertView.setTag(holder);
			} else {
				holder = (ExpanderViewHolder) convertView.getTag();
			}
			ExpanderItem item = getItem(position);
			// 是否需要分隔视图
			if (item.divide) {
				// A divide entry shows the subarea gap and hides the thin line; any other entry
				// does the reverse.
				holder.dividerSubarea.setVisibility(View.VISIBLE);
				holder.dividerLine.setVisibility(View.GONE);
			} else {
				holder.dividerSubarea.setVisibility(View.GONE);
				holder.dividerLine.setVisibility(View.VISIBLE);
			}

			// The holder keeps the item so onItemClick can recover it from the row. The colors are
			// parsed from strings such as #999999, and an invalid string throws
			// IllegalArgumentException.
			holder.item = item;
			holder.titleText.setText(item.title);
			holder.titleText.setTextColor(Color.parseColor(item.textColor));
			holder.hintText.setTextColor(Color.parseColor(item.hintColor));
			holder.hintText.setText(item.hint);
			return convertView;
		}
	}

	/**
	 * Looks up the skin package's drawable and color by name. From Jelly Bean on, the drawable
	 * becomes the button background; earlier levels use the color. With no skin resources nothing
	 * changes, and lookup errors are caught and printed.
	 */
	private void applyThemeToButton() {
		try {
			SkinLoader mSkinLoader = SkinLoader.getInstance(getApplicationContext());
			Resources mResources = mSkinLoader.resources;
			String mThemePackageName = mSkinLoader.packageName;
			if(null != mResources){
				 
				int drawableId = mResources.getIdentifier("corners_theme_gray_selector", "drawable", mThemePackageName);
				int colorId = mResources.getIdentifier("header_bg", "color", mThemePackageName);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					changeAccountButton.setBackground(mResources.getDrawable(drawableId));
				} else {
					changeAccountButton.setBackgroundColor(mResources.getColor(colorId));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Row views cached by getView, plus the bound item that onItemClick reads back.
	 */
	private class ExpanderViewHolder {
		public TextView titleText;
		public TextView hintText;
		public View dividerSubarea;
		public View dividerLine;

		public ExpanderItem item;
	}
}
