/*
 * Hosts one web page in a full-screen web view with a title bar, a pull-to-refresh wrapper, a
 * progress bar and an error panel. onCreate builds the views and registers a receiver for WX
 * authorize codes, then reads the "web" intent extra, tags its URL with xxrefid and loads it. The
 * web view reports back through the callback and listener interfaces. Load events drive the
 * progress bar, the refresh header and the error panel, while page actions such as password reset,
 * registration, WX login and nickname change are handled here. A WX login sets static fields on
 * WXEntryActivity and sends an auth request; a code that arrives later by broadcast is sent to the
 * server, and success comes back through onHandleMessage as msgAuthorized. Shared static state on
 * ReadApplicationLike links page statistics and referrer ids between screens.
 */
package com.nornenix.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nornenix.R;
import com.nornenix.app.base.XXSYActvityBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.filemanager.jni.Security;
import com.nornenix.ActivityHelper;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.personalcenter.XXSYPersonalCenterFragment;
import com.nornenix.theme.SkinLoader;
import com.nornenix.UserSession;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.XXSYHeartbeatProgressBar;
import com.nornenix.view.XXSYWebView;
import com.nornenix.wxapi.WXEntryActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * initWebView registers the web view as the source of every one of these callbacks, and onDestroy
 * clears each registration before the view is destroyed.
 */
public class XXSYLoadPageActivity extends XXSYActvityBase implements XXSYWebView.WebViewCallback,
		XXSYWebView.FindPWSuccessListener,
        XXSYWebView.RegisterSuccessListener,
        XXSYWebView.PhoneServiceListener,
        XXSYWebView.OneKeyRegisterListener,
        XXSYWebView.ModifyNickNameListener,
        XXSYWebView.WXLoginListener{

    /**
     * Tags log lines with the simple class name, at the app-wide Logger.LOG_LEVEL.
     */
    private static final Logger.LogConfig logger = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return XXSYLoadPageActivity.class.getSimpleName();
		}
	};

	private ImageView backImg;
	private TextView closeView;
	
	private RelativeLayout headView;
	private TextView titleView;
	
	private LinearLayout webContainer;
	private XXSYWebView webView;
	/**
	 * Holds the request from the "web" intent extra; readWebParams appends xxrefid to its url in
	 * place, and reload and pageStatistic later read that changed url.
	 */
	private Entity.WebViewParams webParams;
	protected PtrClassicFrameLayout pullToRefresh;
	/**
	 * Shown while a page loads outside a pull refresh; while it is visible, checkCanDoRefresh
	 * refuses a new pull.
	 */
	protected XXSYHeartbeatProgressBar progressBar;
	/**
	 * Shown on load failure or when reload finds no network; tapping it calls reload.
	 */
	private LinearLayout errorLayout;
	private LinearLayout backLayout;

	/**
	 * init webView
	 */
	private void initWebView() {
		// The web view is created in code and added so it fills the container, then this activity
		// is set as its callback and as each of its six listeners, so page events reach the
		// methods below.
		webContainer = (LinearLayout) findViewById(R.id.web_view_container);
		webView = new XXSYWebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		webContainer.addView(webView);
		webView.setIWebView(this);
		webView.setOnFindPWSuccessListener(this);
        webView.setOnRegisterSuccessListener(this);
        webView.setmOnPhoneServiceListener(this);
        webView.setOnOneKeyRegisterListener(this);
        webView.setOnModifyNickNameListener(this);
        webView.setOnWXLoginListener(this);
	}
	
	/**
	 * Runs once from onCreate after initView, so titleView and progressBar already exist. Without
	 * a "web" extra nothing loads and webParams stays null, and pageStatistic then skips its work.
	 */
	private void readWebParams(){
		webParams = (Entity.WebViewParams) getIntent().getSerializableExtra("web");
		if(null != webParams){
			titleView.setText(webParams.title);
			// The URL is kept as given; the xxrefid check below compares in lower case, so it sees
			// any casing.
			if (!TextUtils.isEmpty(webParams.url)) {
                // Example: with tempPageInfo.PID 7, a url ending in /p becomes /p?xxrefid=7 and
                // one ending in /p?a=1 becomes /p?a=1&xxrefid=7; with no tempPageInfo the value is
                // 0.
                if (!webParams.url.toLowerCase().contains("xxrefid")) {
                    if (webParams.url.contains("?")) {
                        webParams.url += "&xxrefid="
                                + (ReadApplicationLike.tempPageInfo != null ? ReadApplicationLike.tempPageInfo.PID : 0);
                    } else {
                        webParams.url += "?xxrefid="
                                + (ReadApplicationLike.tempPageInfo != null ? ReadApplicationLike.tempPageInfo.PID : 0);
                    }
                    Logger.debug(logger,"XXSYLoadPageActivity: url:" + webParams.url);
                }
			}
			
			if(null != progressBar){
				progressBar.setVisibility(View.VISIBLE);
			}
			loadUrl(webParams.url);
		}
	}
	
	// message ids handled by this activity
	private final int msgBase = 18350080;
	/**
	 * Equals 18350081; onHandleMessage matches it when the WX authorize callback posts it through
	 * sendMsg.
	 */
	private final int msgAuthorized = msgBase + 1;
	WxAuthReceiver wxAuthReceiver;
	/**
	 * Registered in onCreate for the action com.nornenix.wx_authorize_code and unregistered in
	 * onDestroy. It takes the code extra, sends it with the current uid to WebWrapper.wxAuthorize,
	 * and posts msgAuthorized to this activity when the reply succeeds.
	 */
	private class WxAuthReceiver extends BroadcastReceiver{
		/**
		 * Keeps the outer activity so the server callback can post messages and run UI work on it.
		 */
		final XXSYLoadPageActivity activity;
		
		WxAuthReceiver(){
			activity = XXSYLoadPageActivity.this;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.nornenix.wx_authorize_code".equals(intent
					.getAction())) {
				Logger.debug(logger, "MyBroadCastRecever: WX_AUTHORIZE_SUCCESS_BROCASTRECEIVER");
				if (intent == null) {
					ToastUtil.show("授权失败");
					Logger.error(logger, "wx intent is null");
					return;
				}
				String code = intent
						.getStringExtra("code");
				// An empty or missing code ends the flow with a toast and no server call.
				if (TextUtils.isEmpty(code)) {
					ToastUtil.show("授权失败");
					Logger.error(logger, "wx code is null");
					return;
				}
				WebWrapper.WXAuthorizeReq req = new WebWrapper.WXAuthorizeReq(code,
						UserSession.getUid());
				WebWrapper.wxAuthorize(req, new WebWrapper.WXAuthorizeCb() {

					@Override
					public void onWXAuthorize(int rc, WebWrapper.WXAuthorizeRsp rsp) {
						// Success needs all three: rc 0, a response object and rsp.Code 0; in any
						// other case the server message is shown.
						if(rc == 0 && rsp != null && rsp.Code == 0){
							activity.sendMsg(msgAuthorized, null);
						}else{
							// The toast goes through runOnUiThread, so it shows on the main thread
							// whichever thread delivers this callback; a null response is only
							// logged.
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									try {
										if(null != rsp){
											ToastUtil.show(rsp.Message);
										}else{
											Logger.error(logger, "rsp is null");
										}
									} catch (Throwable t) {
										
									}
								}
							});
							
						}
					}
				});

			}
		}
		
	}
	
	/**
	 * Order matters: initView must run before readWebParams, which writes to titleView and
	 * progressBar, and the receiver is registered before the page starts loading and can begin a
	 * WX login.
	 */
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
        initView();
        IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.nornenix.wx_authorize_code");
		wxAuthReceiver = new WxAuthReceiver();
		// From API 33 a receiver must declare whether it is exported; RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps out.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(wxAuthReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(wxAuthReceiver, intentFilter);
		}
		readWebParams();
	}

	/**
	 * Finds the header, title, error and back views, sets up the pull-to-refresh wrapper, attaches
	 * click listeners that onClick handles, and creates the web view last.
	 */
	private void initView() {
		closeView = (TextView)findViewById(R.id.close);
		headView = (RelativeLayout) findViewById(R.id.bookdetail_head);
		titleView = (TextView) findViewById(R.id.title);
		errorLayout = (LinearLayout) findViewById(R.id.online_error_layout);
		backImg = (ImageView) findViewById(R.id.back_img);
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		if (ReadApplicationLike.typeface != null) {
            titleView.setTypeface(ReadApplicationLike.typeface);
        }
		progressBar = (XXSYHeartbeatProgressBar) findViewById(R.id.heartbeat_progress_bar);
        pullToRefresh = (PtrClassicFrameLayout) findViewById(R.id.pull_to_refresh);
        pullToRefresh.setLastUpdateTimeRelateObject(this);
        // A pull starts reload. checkCanDoRefresh allows it only when the progress bar is hidden
        // and PtrDefaultHandler finds the web view scrolled to its top.
        pullToRefresh.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                reload();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return (progressBar.getVisibility() != View.VISIBLE) && PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        webView, header);
            }
        });
        pullToRefresh.setResistance(1.7f);
        pullToRefresh.setRatioOfHeaderHeightToRefresh(1.2f);
        pullToRefresh.setDurationToClose(200);
        pullToRefresh.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh starts on release rather than as soon as the pull
        // passes the threshold; the header stays shown while refreshing until refreshComplete.
        pullToRefresh.setPullToRefresh(false);
        pullToRefresh.setKeepHeaderWhenRefresh(true);
        
		backImg.setOnClickListener(this);
		errorLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		closeView.setOnClickListener(this);
		initWebView();
	}
	
	/**
	 * Used for the first load and by reload when the web view has no URL yet. It clears cache,
	 * form data and history first, whereas a reload of a current URL uses webView.reload and keeps
	 * them.
	 */
	private void loadUrl(String url) {
		if(null == webView){
			return;
		}
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();
		webView.loadUrl(url);
	}

	@Override
	protected View getContentView() {
		return View.inflate(this, R.layout.load_url, null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.close:
			finish();
			ActivityHelper.applyExitAnimation(this);
			break;
		case R.id.back_img:
		case R.id.back_layout:
			Logger.debug(logger, "back.");
    		onBackPressed();
    		break;
		case R.id.online_error_layout:
			reload();
			break;
		default:
			break;
		}
	}

    @Override
    public void onBackPressed(){
        if(pullToRefresh.isRefreshing()){
            pullToRefresh.refreshComplete();
            webView.cancelTimeoutTimer();
            return;
        }
    	if(webView.canGoBack()){
    		webView.goBack();
    		errorLayout.setVisibility(View.GONE);
    	}else{
    		finish();
            ActivityHelper.applyExitAnimation(this);
    	}
    }

	@Override
	public void onReceivedTitle(String title) {
		try {
			// Empty titles are ignored, so the title from the intent extra stays until the page
			// reports a real one.
			if (null != title && title.length() > 0 && null != titleView) {
            titleView.setText(title);
        	}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onLoadEnd() {
        // Ends both loading indicators, the refresh header and the progress bar.
        pullToRefresh.refreshComplete();
        progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoading(int progress) {
		// During a pull refresh the header already shows progress, so the bar is not shown on top
		// of it.
		if(!pullToRefresh.isRefreshing()){
			if (null != progressBar && progressBar.getVisibility() != View.VISIBLE) {
	            progressBar.setVisibility(View.VISIBLE);
	        }
		}
	}

	@Override
	public void onLoadFailed() {
		try {
			// mContext is cast to Activity so that no error panel is shown once the activity is
			// finishing.
			if(null != mContext && !((Activity)mContext).isFinishing()){
				errorLayout.setVisibility(View.VISIBLE);
				if(null != webView){
					webView.stopLoading();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onLoadSuccess(){
		progressBar.setVisibility(View.GONE);	
	}

	@Override
	public void onRefreshEnable(boolean enable) {
		if (null != pullToRefresh) {
			pullToRefresh.setEnabled(enable);
		}
	}
	
	@Override
	public void toBookDetailActivity(String url){
		Intent intent = new Intent(mContext, WebEmptyContainerActivity.class);
		intent.putExtra("web_activity_url", url);
        intent.putExtra("use_txt_close", false);
		mContext.startActivity(intent);
		ActivityHelper.startWithAnimation((XXSYLoadPageActivity)mContext);
	}

	@Override
	public void findPWSuccess() {
		Logger.debug(logger, "findPWSuccess()");
		ToastUtil.show("密码重置成功，请重新登录");
		// Posted to the web view's queue, so onBackPressed runs on the main thread after this
		// callback returns; the back step leaves the reset page or finishes the activity.
		webView.post(new Runnable() {
			@Override
			public void run() {
				onBackPressed();
			}
		});
	}

	@Override
	protected String getActivityClassName() {
		// Gives xxsyloadpageactivity, the lower-cased simple class name.
		return XXSYLoadPageActivity.class.getSimpleName().toLowerCase();
	}

    @Override
    public void registerSuccess() {
        Logger.debug(logger, "registerSuccess()");
        // The same deferred back step as findPWSuccess, without a toast.
        webView.post(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    @Override
    public void phoneService(String phone){

    }

    @Override
    protected void updateSkin(boolean isSkin){
        try{
        	if (headView == null) {
				return;
			}
            if(isSkin){
                SkinLoader skinLoader = SkinLoader.getInstance(getApplicationContext());
                Resources resources = skinLoader.resources;
                String pkgName = skinLoader.packageName;
                if (resources != null) {
                	int backID = resources.getIdentifier("header_bg", "color",
        					pkgName);
                	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                		headView.setBackgroundColor(resources.getColor(backID, getTheme()));
                	}else{
                		headView.setBackgroundColor(resources.getColor(backID));
                	}
        		}
            }else{
            	headView.setBackgroundColor(Color.parseColor("#4FC2F1"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if(null != webView){
            // Runs the page's refreshJS function each time the activity comes back to the front;
            // any error is dropped so the resume still completes.
            webView.loadUrl("javascript:refreshJS()");
        	}
		} catch (Throwable t) {
			
		}
	}

	@Override
	protected void onPause() {
		Logger.debug(logger, "onPause");
		super.onPause();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with RESULT_OK reloads; any other result gets no further handling
        // here.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                reload();
            }
        }
    }
	
	/**
	 * Shared by pull-to-refresh, the error panel, the login broadcast, WX authorization and
	 * activity results. Without network it ends any refresh and shows the error panel. Otherwise
	 * it hides the panel and reloads the current page, or loads webParams.url when the web view
	 * has no URL.
	 */
	private void reload() {
		if(!NetworkUtil.isNetworkAvailable()){
			pullToRefresh.refreshComplete();
			errorLayout.setVisibility(View.VISIBLE);
			return;
		}
		if(null == webView){
			return;
		}
		errorLayout.setVisibility(View.GONE);
		try {
			if (null != webView.getUrl()) {
				webView.reload();
			} else {
				loadUrl(webParams.url);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	protected void pageStatistic() {
		if (null != webParams) {
			Logger.debug(logger, "pageStatistic mUrl:" + webParams.url);
			String url = webParams.url;
			String urlKey;
			if (null != url) {
				// Example: for a url whose host ends in .reader.example and whose rest is
				// /Book/List?id=3, the query is cut off, the text is lower-cased and the part
				// after the host is taken, giving the key /book/list.
				urlKey = url.split("\\?")[0].toLowerCase();
				if (urlKey != null && urlKey.contains(".reader.example")) {
					String[] parts = urlKey.split(".reader.example");
					// a bare host has no path part, use the root key then
					urlKey = parts.length > 1 ? parts[1] : "/";
				}
				Logger.debug(logger, "url key: " + urlKey);
			} else {
				urlKey = "/";
			}
			Entity.PageInfo info = new Entity.PageInfo();
			JsonObject page = ReadApplicationLike.page;
			// The key is looked up in the ReadApplicationLike.page map; an unknown key or a
			// missing map gives PID 0.
			info.PID = page != null && page.has(urlKey) ? ReadApplicationLike.page.get(urlKey).getAsInt() : 0;
			info.RID = ReadApplicationLike.tempPageInfo != null ? ReadApplicationLike.tempPageInfo.PID : 0;
			info.UID = UserSession.getUid();
			info.UDID = NetworkUtil.getUdid();
			info.ISPC = 6;
			info.BID = "0";
			info.CID = "0";
			info.SID = 0;
			info.AT = NetworkUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
			// Once this shared entry is replaced, later readers of tempPageInfo, such as
			// readWebParams and the next pageStatistic, see this entry's PID.
			ReadApplicationLike.tempPageInfo = info;
		}
	}
	
	@Override
	protected void onDestroy() {
		Logger.debug(logger, "onDestory---------------->");
		if(null != webContainer){
			webContainer.removeAllViews();
		}
		if(null != webView){
			webView.setIWebView(null);
			webView.setOnFindPWSuccessListener(null);
            webView.setOnRegisterSuccessListener(null);
            webView.setmOnPhoneServiceListener(null);
            webView.setOnOneKeyRegisterListener(null);
            webView.setOnModifyNickNameListener(null);
            webView.setOnWXLoginListener(null);
			webView.destroy();
		}
		webView = null;
		webContainer = null;
		if(null != wxAuthReceiver){
			unregisterReceiver(wxAuthReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onHandleMessage(Message msg) {
		// Returns true for the two ids handled here, and the base class's answer for all others.
		boolean result = true;
		switch (msg.what) {
		case 50331648: // login broadcast
			Logger.debug(logger, "onHandleMessage:MSG_BASE_BROADCAST_LOGIN");
			// Reloads so the page reflects the new login state.
			reload();
			break;
		case msgAuthorized:
			Logger.debug(logger, "AUTHORIZE_RSP");
			// Only a login that wxLogin started with loginType 1 reloads after authorization;
			// wxLoginType is the static that wxLogin sets.
			if(WXEntryActivity.wxLoginType == 1){
				reload();
			}
			break;
		default:
			result = super.onHandleMessage(msg);
			break;
		}
		
		return result;
	}

	@Override
	public void wxLogin(String code, int loginType) {
		Logger.debug(logger, "wxLogin");
		try {
			// The SDK is created with the app id from Security.getAppId. Without an installed WX
			// app only a toast is shown, and any exception is printed and dropped.
			IWXAPI api = WXAPIFactory.createWXAPI(this, Security.getAppId("weixin"));
			if (!api.isWXAppInstalled()) {
				ToastUtil.show("您没有安装微信客户端");
				return;
			}
			// These statics are set before sendReq so WXEntryActivity can read them when the SDK
			// returns. The page's authorize address is kept in AUTHORIZE_URL, while the request
			// carries a fixed state string.
			WXEntryActivity.sAuthType = 1;
			WXEntryActivity.wxLoginType = loginType;
			WXEntryActivity.AUTHORIZE_URL = code;
			
			ToastUtil.show("启动中，请稍后...");
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "xxsy-wx-login";
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void oneKeyRegister(String phoneNumber, String extra) {

	}

    @Override
    public void modifyNickName(String nickName){
        Logger.debug(logger, "modify nick name success: new nickname:" + nickName);
        // Sets the static chargeReturned flag on XXSYPersonalCenterFragment before the new
        // nickname is saved in UserSession.
        XXSYPersonalCenterFragment.chargeReturned = true;
        UserSession.saveNickName(this, nickName);
    }
	
}
