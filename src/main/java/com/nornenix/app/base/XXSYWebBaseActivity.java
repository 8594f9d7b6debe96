/*
 * Hosts a web page in an XXSYWebView with a header, pull-to-refresh, a heartbeat progress bar and
 * an error view. onCreate reads the target URL from the intent, tags it with an xxrefid and loads
 * it. After that, the chrome client and the WebView callbacks drive the progress bar, refresh
 * header, title and error view. Gifts pass through a chain: getGift fetches new gifts and posts
 * GET_GIFT_RSP with sendMsg, and onHandleMessage passes the gift to showGift, which decodes an
 * SVGA asset into GiftSvgaCallback. WeChat login, the authorization receiver, rewarded video ads
 * and file uploads each keep their own state here between request and reply.
 */
package com.nornenix.app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.BookDatabase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.filemanager.jni.Security;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.GiftStore;
import com.nornenix.UserSession;
import com.nornenix.simplejsbridge.IJavaCallback2JS;
import com.nornenix.simplejsbridge.SimpleJavaJsBridge;
import com.nornenix.simplejsbridge.annotation.JavaCallback4JS;
import com.nornenix.simplejsbridge.annotation.ParamResponseStatus;
import com.nornenix.simplejsbridge.app.IInvokeJS;
import com.nornenix.theme.SkinLoader;
import com.nornenix.thirdplatform.ShareDialog2;
import com.nornenix.thirdplatform.SharePlatform;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.XXSYHeartbeatProgressBar;
import com.nornenix.view.XXSYWebView;
import com.nornenix.view.LoadingDialog;
import com.nornenix.wxapi.WXEntryActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Takes the WebView's load, WeChat-login and ad callbacks directly. setJSInterface, cancelMenu,
 * titleShare, titleMore, titleOtherImg and toBookDetailActivity are left as empty hooks.
 */
public class XXSYWebBaseActivity extends XXSYActvityBase implements XXSYWebView.WebViewCallback, XXSYWebView.WXLoginListener,
		XXSYWebView.LoadAdsListener {

	/**
	 * Listens for the WeChat authorization-code broadcast. It keeps the outer activity so
	 * WxAuthorizeCallback and its toast runnable can reach sendMsg, runOnUiThread and the logger.
	 */
	class WxAuthorizeReceiver extends BroadcastReceiver {
		final XXSYWebBaseActivity activity;

		private WxAuthorizeReceiver() {
			activity = XXSYWebBaseActivity.this;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the authorization-code action is acted on; any other action is ignored without
			// logging.
			if ("com.nornenix.wx_authorize_code".equals(intent.getAction())) {
			    Logger.info(logger, "MyBroadCastRecever: WX_AUTHORIZE_SUCCESS_BROCASTRECEIVER");
				if (intent == null) {
				    ToastUtil.showToast("授权失败");
					Logger.error(logger, "wx intent is null");
				} else {
					String wxAuthorizeCode = intent.getStringExtra("code");
					// A missing or empty "code" extra leaves nothing to exchange, so the user sees
					// a failure toast and no request is sent.
					if (TextUtils.isEmpty(wxAuthorizeCode)) {
					    ToastUtil.showToast("授权失败");
						Logger.error(logger, "wx code is null");
						return;
					}
					// Sends the code together with the current user id. On success,
					// WxAuthorizeCallback posts AUTHORIZE_RSP back to onHandleMessage.
					WebWrapper.wxAuthorize(new WebWrapper.WXAuthorizeReq(wxAuthorizeCode, UserSession.getUserId()), new WxAuthorizeCallback(this));
				}
			}
		}
	}

	/**
	 * Relays page events to this activity's handlers, checking mWebView before each one. It also
	 * owns the file-chooser callbacks that onActivityResult later answers.
	 */
	WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int newProgress) { // 更新进度
			// A progress value of 100 or more counts as finished and hides the heartbeat bar
			// through onLoadSuccess. A lower value such as 40 goes to onLoading, which shows the
			// bar unless a pull-to-refresh is already running.
			if (newProgress >= 100) {
				if (mWebView != null) {
					onLoadSuccess();
				}
			} else {
				if (mWebView != null) {
					onLoading(newProgress);
				}
			}
		}


		// 收到页面标题后更新 title
		@Override
		public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (mWebView != null) {
				// The title still passes the web_is_set_title check in onReceivedTitle, so pages
				// cannot override the header when the intent disabled that.
				setReceivedTitle(title);
			}
		}

		@Override
		public boolean onJsPrompt(com.tencent.smtt.sdk.WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			// 先交给 JS 桥处理，处理成功则不再走默认逻辑
			if(mSimpleJavaJsBridge!=null && mSimpleJavaJsBridge.parseJsonFromJs(defaultValue)) {
				// cancel() finishes the prompt without a value, and returning true marks it as
				// handled, so no prompt dialog appears for bridge messages.
				result.cancel();
				return true;
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}


		// Older single-Uri chooser entry points. Each stores its callback in mUploadMessage and
		// uses FILE_SELECT_CODE, so onActivityResult returns the picked Uri to it.
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			XXSYWebBaseActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_SELECT_CODE);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			XXSYWebBaseActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_SELECT_CODE);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "File chooser"), FILE_SELECT_CODE);
		}

		@Override
		public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			// An earlier chooser request that was never answered is first completed with null, so
			// it is closed before its only slot is overwritten.
			if (mUploadCallbackAboveL != null) {
				mUploadCallbackAboveL.onReceiveValue(null);
				mUploadCallbackAboveL = null;
			}
			mUploadCallbackAboveL = filePathCallback;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			XXSYWebBaseActivity.this.startActivityForResult(Intent.createChooser(intent, "File Browser"), FILE_SELECT_CODE);
			// Returning true claims the request; the chosen file comes back through
			// onActivityResult.
			return true;
		}

	};

	/**
	 * Log configuration passed to every Logger call here and in the gift and authorization
	 * helpers; its tag is the activity's simple class name.
	 */
	final Logger.LogConfig logger = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return XXSYWebBaseActivity.class.getSimpleName();
		}
	};

	private static final int FILE_SELECT_CODE = 0; // 文件上传
	private final int MSG_BASE = android.R.layout.activity_list_item;
	/**
	 * These message ids reuse framework layout resource ids as distinct ints. WxAuthorizeCallback
	 * passes the same expandable_list_content value to sendMsg, so it matches AUTHORIZE_RSP.
	 */
	private final int AUTHORIZE_RSP = android.R.layout.expandable_list_content;
	private final int GET_GIFT_RSP = android.R.layout.preference_category;


	protected BookDatabase mDataBaseHelper;
	protected XXSYWebView mWebView;
	protected PtrClassicFrameLayout mSwipeLayout;
	protected TextView mTitleTextView;
	Handler mWebHandler;
	/**
	 * Starts empty. onCreate replaces it with the intent URL, normalized and tagged with xxrefid.
	 * reload, onRefresh, getGift and pageStatistic all read it.
	 */
	protected String mUrl = "";
	protected TextView mHintTextView;
	protected boolean mHasInternet = true;
	protected XXSYHeartbeatProgressBar mHeartbeatProgressBar;
	protected FrameLayout mGiftRoot;
	protected SimpleJavaJsBridge mSimpleJavaJsBridge;// JS通信
	protected LinearLayout mTitleShareLayout;
	protected ImageView mOtherImg;
	protected LinearLayout mOtherLayout;
	protected RelativeLayout mHeaderLayout;
	protected RelativeLayout mWebMenuLayout;
	protected View mWebMenuShadow;
	protected ListView mWebMenuList;
	protected LinearLayout mHintLayout;
	private WxAuthorizeReceiver mBroadCastReceiver;
	private LinearLayout mErrorView;
	/**
	 * Records whether the error layout currently replaces the WebView, so showErrorView and
	 * hideErrorView each swap visibility only once per change.
	 */
	private boolean isErrorViewShowing = false;
	/**
	 * Pending chooser callbacks: mUploadMessage serves the single-Uri openFileChooser variants and
	 * mUploadCallbackAboveL serves onShowFileChooser. Each is cleared once onActivityResult
	 * answers it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Ad parameters built in loadAds and later handed to the page's reward function when the video
     * pays out.
     */
    private String ads;
    private RewardVideoAD rewardVideoAD;
	LoadingDialog mProgressDialog;

	/**
	 * Comes from the "web_is_set_title" extra, default true. When it is false, page titles never
	 * replace the header text.
	 */
	private boolean isSetReceivedTitle = true;

	private void cancelProgressDialog() {
		Logger.info(logger, "cancel progress dialog------");
		if (mProgressDialog != null)
			mProgressDialog.cancel();
	}

	/**
	 * Does nothing while the activity is finishing or when the error view is already hidden. Any
	 * throwable is ignored.
	 */
	private void hideErrorView() {
		try {
			if (!isLegalActivity()) {
				return;
			}
			if (isErrorViewShowing) {
				mWebView.setVisibility(View.VISIBLE);
				mErrorView.setVisibility(View.GONE);
				isErrorViewShowing = false;
			}
		} catch (Throwable e) {
		}
	}

	private void initErrorView() {
		mErrorView = (LinearLayout) findViewById(R.id.online_error_layout);
		mErrorView.setOnClickListener(this);
	}

	private void initView() {
		mGiftRoot = (FrameLayout) findViewById(R.id.gift);
		// With the "use_txt_close" extra, a text close button is shown and wired to onClick.
		// Otherwise the layout's own visibility is kept.
		boolean isUseTxtClose = getIntent().getBooleanExtra("use_txt_close", false);
		if (isUseTxtClose) {
			findViewById(R.id.close_txt).setVisibility(View.VISIBLE);
			findViewById(R.id.close_txt).setOnClickListener(this);
		}
		findViewById(R.id.back_img).setOnClickListener(this);
		findViewById(R.id.back_layout).setOnClickListener(this);

		mWebMenuLayout = (RelativeLayout) findViewById(R.id.web_menu_layout);
		mWebMenuShadow = findViewById(R.id.web_menu_shadow);
		mWebMenuList = (ListView) findViewById(R.id.web_menu_listview);
		mWebMenuShadow.setOnClickListener(this);

		mTitleShareLayout = (LinearLayout) findViewById(R.id.title_share);
		mOtherLayout = (LinearLayout) findViewById(R.id.title_menu);
		mOtherImg = (ImageView) findViewById(R.id.title_menu_img);
		mTitleShareLayout.setOnClickListener(this);
		mOtherLayout.setOnClickListener(this);

		mHeaderLayout = (RelativeLayout) findViewById(R.id.head);
		mHintLayout = (LinearLayout) findViewById(R.id.hint_layout);
		mHintTextView = (TextView) findViewById(R.id.hint_text);
		mHeartbeatProgressBar = (XXSYHeartbeatProgressBar) findViewById(R.id.heartbeat_progress_bar);
		mSwipeLayout = (PtrClassicFrameLayout) findViewById(R.id.pull_to_refresh);

		final XXSYWebBaseActivity activity = this;

		mSwipeLayout.setLastUpdateTimeRelateObject(this);
		mSwipeLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				onRefresh();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull is allowed only while the heartbeat bar is hidden and the WebView itself
				// can scroll no further up. That keeps a page load and a manual refresh from
				// overlapping.
				return activity.mHeartbeatProgressBar.getVisibility() != View.VISIBLE &&
						PtrDefaultHandler.checkContentCanBePulledDown(frame, activity.mWebView, header);
			}
		});
		mSwipeLayout.setResistance(1.7f);
		mSwipeLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		mSwipeLayout.setDurationToClose(200);
		mSwipeLayout.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, onRefresh fires when the user releases past the threshold
		// rather than as soon as the threshold is crossed.
		mSwipeLayout.setPullToRefresh(false);
		mSwipeLayout.setEnabledNextPtrAtOnce(true);
		mSwipeLayout.setKeepHeaderWhenRefresh(true);

		// onCreate reads the JS bridge from mWebView right after initView returns, so the WebView
		// has to be bound here first.
		mWebView = (XXSYWebView) findViewById(R.id.web_view);
		mWebView.setIWebView(this);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setOnWXLoginListener(this);
		mWebView.setOnLoadAdsListener(this);

		mTitleTextView = (TextView) findViewById(R.id.web_title);
		if (ReadApplicationLike.typeface != null) {
			mTitleTextView.setTypeface(ReadApplicationLike.typeface);
		}

		initErrorView();
	}

	/**
	 * Counts the activity as usable whenever it is not finishing.
	 */
	private boolean isLegalActivity() {
		return !isFinishing();
	}

	private boolean isRefreshing() {
		try {
			if(mSwipeLayout == null) {
				return false;
			}
			return mSwipeLayout.isRefreshing();
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * false hides the heartbeat bar. true shows it only while no pull-to-refresh is running, so a
	 * manual refresh keeps its header as the only indicator.
	 */
	private void setRefresh(boolean making) {
		try {
			if(!isLegalActivity()) {
				return;
			}
			if (!making) {
				if(mHeartbeatProgressBar != null)
					mHeartbeatProgressBar.setVisibility(View.GONE);
			} else {
				if (!mSwipeLayout.isRefreshing() && mHeartbeatProgressBar != null &&
						mHeartbeatProgressBar.getVisibility() != View.VISIBLE) {
					mHeartbeatProgressBar.setVisibility(View.VISIBLE);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of hideErrorView: the WebView is hidden and the error layout shown, at most once
	 * until hideErrorView runs.
	 */
	private void showErrorView() {
		try {
			if (!isLegalActivity()) {
				return;
			}
			if (!isErrorViewShowing) {
				mWebView.setVisibility(View.GONE);
				mErrorView.setVisibility(View.VISIBLE);
				isErrorViewShowing = true;
			}
		} catch (Exception | Error e) {
		}
	}

	private void showNetErrorToast() {
		try {
			if (!isLegalActivity()) {
				return;
			}
			ToastUtil.showToast(R.string.network_error);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void showProgressDialog() {
		showProgressDialog("正在收藏中，请稍后...");
	}



	@Override
	protected String getActivityClassName() {
		return XXSYWebBaseActivity.class.getSimpleName().toLowerCase();
	}

	@Override
	protected View getContentView() {
		return View.inflate(this, R.layout.web_layout, null);
	}

	/**
	 * Checks for new gifts only when the network is connected, the login state is 0, and mUrl
	 * contains the book info path (ignoring case). A stored SpaceTime 10 seconds ago skips the
	 * request, and one 31 seconds ago sends it, because the gap must exceed 30 000 ms.
	 */
	void getGift() {
		if (!NetworkUtil.isConnected() || UserSession.getLoginState() != 0) {
			return;
		}
		if (mUrl == null || !mUrl.toUpperCase().contains("android.novel.example/Info?bookid=".toUpperCase())) {
			return;
		}
		final XXSYWebBaseActivity activity = this;
		final Entity.Gift gift = GiftStore.load();
		if (System.currentTimeMillis() - gift.SpaceTime > 30*1000) {
			// The stored gift's MaxID and NoticeTime go into the request. A successful reply with
			// data is saved before GET_GIFT_RSP hands it to showGift.
			WebWrapper.getGift(new WebWrapper.GetGiftReq(UserSession.getUserId(), gift.MaxID, gift.NoticeTime), new WebWrapper.GetGiftCb() {

				@Override
				public void onGetGift(int status, WebWrapper.GetGiftRsp rsp) {
					if(status==0 && rsp!=null && rsp.Code == 0) {
						if(rsp.Data != null) {
							GiftStore.save(rsp.Data);
							activity.sendMsg(GET_GIFT_RSP, rsp.Data);
						}
					}
				}
			});
		}
	}

	/**
	 * Inflates a fresh overlay on every call and rebinds the gift view fields to it. Clicks on the
	 * animation and the close area go to onClick.
	 */
	View getGiftLayout() {
		View view = LayoutInflater.from(this).inflate(R.layout.gift_index_1, null);
		mGiveGiftLayout = (RelativeLayout) view.findViewById(R.id.give_gift_layout);
		mGiveTxtLayout = (LinearLayout) view.findViewById(R.id.give_txt_layout);
		mGiveCloseLayout = (LinearLayout) view.findViewById(R.id.give_close_layout);
		mSVGA = (SVGAImageView) view.findViewById(R.id.give_svga);
		mGiveText1 = (TextView) view.findViewById(R.id.give_txt_1);
		mGiveText2 = (TextView) view.findViewById(R.id.give_txt_2);
		mCloseImg = (ImageView) view.findViewById(R.id.close_img);
		mSVGA.setOnClickListener(this);
		mGiveCloseLayout.setOnClickListener(this);
		return view;
	}

	/**
	 * Opens the gift's URL in a new web container that takes page titles, allows refresh and uses
	 * no text close button.
	 */
	void gotoDetail(final String tag) {
		Intent intent = new Intent();
		intent.setClass(this, WebEmptyContainerActivity.class);
		intent.putExtra("web_activity_url", tag);
		intent.putExtra("use_txt_close", false);
		intent.putExtra("web_is_set_title", true);
		intent.putExtra("refreshEnable", true);
		startActivity(intent);
		ActivityHelper.playEnterAnimation(this);
	}

    @Override
    public void loadAds(String ads) {
        try {
            Logger.info(logger, "web loadAds>>>" + ads);
            if(TextUtils.isEmpty(ads)) {
                ToastUtil.showToast("刷新后重试");
                return;
            }
            final XXSYWebBaseActivity activity = this;
            this.ads = NetworkUtil.buildAdParams(ads);
            showProgressDialog("视频加载中");
            // 1. Create an instance of RewardVideoAD
            rewardVideoAD = new RewardVideoAD(this, "YOUR_REWARD_VIDEO_POS_ID", new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    Logger.info(logger, "video onRewardedVideoAdLoaded");
                    // 2. show ads
                    rewardVideoAD.showAD();
                }

                @Override
                public void onVideoCached() {
                }

                @Override
                public void onADShow() {
                    Logger.info(logger, "video onRewardedVideoAdShown");
                    cancelProgressDialog();
                }

                @Override
                public void onADExpose() {
                }

                @Override
                public void onReward() {
                    Logger.info(logger, "video onRewarded");
                    if(mWebView != null) {
                        // Passes the built ad parameters to the page's reward function as a
                        // single-quoted JavaScript string.
                        mWebView.loadUrl("javascript:reward('" + activity.ads + "')");
                    }
                }

                @Override
                public void onADClick() {

                }

                @Override
                public void onVideoComplete() {
                }

                @Override
                public void onADClose() {
                }

                @Override
                public void onError(AdError adError) {
                    Logger.info(logger, "video onRewardedVideoAdFailedToLoad: errorcode:" + adError);
                    cancelProgressDialog();
                }

            }, false);
            // 3. load ads
            rewardVideoAD.loadAD();
        } catch (Throwable e) {
            cancelProgressDialog();
        }
    }

    /**
     * Clearing cache (including disk files), form data and history before loading means Back
     * cannot return to pages visited before this load.
     */
    protected void loadUrl(String url) {
		try {
			if (mWebView == null)
				return;
			mWebView.clearCache(true);
			mWebView.clearFormData();
			mWebView.clearHistory();
			mWebView.loadUrl(url);
		} catch (Exception | Error e) {
		}
	}

	/**
	 * For a successful file pick, the array callback from onShowFileChooser takes precedence over
	 * the single-Uri one. Every OK result also goes to both share handlers.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == FILE_SELECT_CODE) {
				if (mUploadCallbackAboveL != null) {
					Uri[] results = new Uri[]{intent.getData()};
					mUploadCallbackAboveL.onReceiveValue(results);
					mUploadCallbackAboveL = null;
				} else {
					Uri result = intent.getData();
					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
				}
			}
			ShareDialog2.handleActivityResult(requestCode, resultCode, intent);
			SharePlatform.handleActivityResult(requestCode, resultCode, intent);
		} else {
			// A cancelled pick answers both pending callbacks with null, so the page's request is
			// closed. Only non-OK results reach super.
			if (requestCode == FILE_SELECT_CODE) {
				if (mUploadCallbackAboveL != null) {
					mUploadCallbackAboveL.onReceiveValue(null);
					mUploadCallbackAboveL = null;
				}
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			}
			super.onActivityResult(requestCode, resultCode, intent);
		}

	}

	/**
	 * Back works in priority order: cancel a running pull-to-refresh, then step back in web
	 * history and drop the error view, then finish with the exit animation.
	 */
	@Override
	public void onBackPressed() {
		Logger.info(logger, "onBackPressed");
		if (mWebView != null && isRefreshing()) {
			setRefresh(false);
			mWebView.stopLoading();
			mWebView.cancelTimeoutTimer();
		} else if (mWebView != null && mWebView.canGoBack()) {
			Logger.info(logger, "url:" + mWebView.getUrl());
			mWebView.goBack();
			hideErrorView();
		} else {
			finish();
			ActivityHelper.playExitAnimation(this);
		}
	}

	protected void cancelMenu() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		final int btnId = v.getId();
		switch (btnId) {
		case R.id.back_img:
		case R.id.back_layout:
			// The page is told about the back tap through the JS bridge before the back handling
			// runs.
			webbackCallback();
			onBackPressed();
			break;

		case R.id.title_share:
			titleShare();
			break;

		case R.id.title_menu:
			// The menu view carries two tags: the type under title_menu_img and the button list
			// under title_menu. Type 1 needs exactly one entry, type 2 needs more than one, and
			// any other combination does nothing.
			int type = (Integer) v.getTag(R.id.title_menu_img);
			@SuppressWarnings("unchecked")
			ArrayList<Entity.HeadMenuBtn> list = (ArrayList<Entity.HeadMenuBtn>) v.getTag(R.id.title_menu);
			if (type == 1) {
				if (list != null && list.size() == 1) {
					titleOtherImg(list.get(0));
				}
			} else if (type == 2) {
				if (list != null && list.size() > 1) {
					titleMore(list);
				}
			}
			break;

		case R.id.web_menu_shadow:
			cancelMenu();
			break;

		case R.id.online_error_layout:
			// A tap on the error layout retries only when the network is available; otherwise it
			// shows the network error toast again.
			if (NetworkUtil.isNetworkAvailable()) {
				hideErrorView();
				reload();
			} else {
				showNetErrorToast();
			}
			break;
	    case R.id.close_txt:
			webbackCallback();
			finish();
	    	// 过渡动画 关闭时启用
            ActivityHelper.playExitAnimation(this);
	        break;

		case R.id.give_svga:
			mGiftRoot.removeAllViews();
			// The animation's tag holds the gift URL that showGift set, so tapping it removes the
			// overlay and opens that URL.
			gotoDetail((String) v.getTag());
			break;
		case R.id.give_close_layout:
			mGiftRoot.removeAllViews();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// The handler is created first because the gift runnables and onDestroy depend on it.
		mWebHandler = new Handler();
		mDataBaseHelper = AppGlobals.getDataManager();
		initView();
		setJSInterface();
		mSimpleJavaJsBridge = mWebView.getSimpleJavaJsBridge();
		final Intent intent = getIntent();
		isSetReceivedTitle = intent.getBooleanExtra("web_is_set_title", true);
		mUrl = intent.getStringExtra("web_activity_url");
		if(!TextUtils.isEmpty(mUrl)) {
			mUrl = Uri.parse(mUrl).normalizeScheme().toString();
		}
		if (!TextUtils.isEmpty(mUrl) && !mUrl.toLowerCase().contains("xxrefid")) {
			if (mUrl.contains("?")) {
				mUrl += "&xxrefid=" + (ReadApplicationLike.tempPageInfo != null ? ReadApplicationLike.tempPageInfo.PID : 0);
			} else {
				mUrl += "?xxrefid=" + (ReadApplicationLike.tempPageInfo != null ? ReadApplicationLike.tempPageInfo.PID : 0);
			}
			Logger.info(logger, "XXSYWebBaseActivity: url:" + mUrl);
		}
		if (mHasInternet) {
			if (mUrl != null && mUrl.length() >= 0) {
				if (mHeartbeatProgressBar != null) {
					mHeartbeatProgressBar.setVisibility(View.VISIBLE);
				}
				loadUrl(mUrl);
			}
		} else {
			// The offline branch loads the bundled asset page and disables pull-to-refresh.
			mUrl = "file:///android_asset/read_no_next_chapter.html";
			if (mHeartbeatProgressBar != null) {
				mHeartbeatProgressBar.setVisibility(View.VISIBLE);
			}
			loadUrl(mUrl);
			if (mSwipeLayout != null) {
				mSwipeLayout.setEnabled(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Tears down the WebView, unregisters the receiver if one is held, and drops every pending
		// handler post, including the gift name and hide runnables, before super.
		Logger.info(logger, "onDestory");
		if (mWebView != null)
			mWebView.destroy();
		if(mBroadCastReceiver != null) {
		    unregisterReceiver(mBroadCastReceiver);
        }
        if(mWebHandler != null) {
			mWebHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

    @Override
    public boolean onHandleMessage(Message msg) {
        boolean ret = false;
        switch (msg.what) {
        // A reload happens only when wxLoginType is 1; wxLogin stores that value from the page's
        // type argument.
        case AUTHORIZE_RSP:
            Logger.info(logger, "AUTHORIZE_RSP");
            if (WXEntryActivity.wxLoginType == 1) {
                reload();// 微信授权成功刷新1次
            }
            ret = true;
            break;
        case GET_GIFT_RSP:
        	Logger.info(logger, "GET_GIFT_RSP");
			// msg.obj is the Entity.Gift that getGift posted. Messages not handled here go to the
			// superclass.
			showGift((Entity.Gift)msg.obj);
        	ret = true;
        	break;
        }
        if (!ret) {
            ret = super.onHandleMessage(msg);
        }
        return ret;
    }

    @Override
    public void onLoadEnd() {
		// Closes the pull-to-refresh header and hides the heartbeat bar, whichever one was
		// showing.
		mSwipeLayout.refreshComplete();
        setRefresh(false);
    }

	@Override
    public void onLoadFailed() {
        // Shows the toast, swaps to the error view, and stops the WebView so no partial page keeps
        // loading behind it.
        Logger.info(logger, "onLoadFailed");
        showNetErrorToast();
        showErrorView();
        stopLoad();
    }

    @Override
    public void onLoadSuccess() {
        setRefresh(false);
    }

    @Override
	public void onLoading(int newProgress) {
		setRefresh(true);
	}

@Override
	protected void onPause() {
		Logger.info(logger, "onPause");
		super.onPause();

	}

	@Override
	public void onReceivedTitle(String title) {
		try {
			if(isSetReceivedTitle && mTitleTextView != null && title != null && title.length() > 0) {
				mTitleTextView.setText(title);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null URLs, the app's own domain and the listed payment, support and QQ hosts reload in place
	 * and also check for gifts. Any other URL is replaced by a fresh load of mUrl, which clears
	 * history. Only the own-domain check is case-sensitive.
	 */
	public void onRefresh() {
		if (NetworkUtil.isNetworkAvailable()) {
			if(mWebView==null) {
				return;
			}
			String url = mWebView.getUrl();
			if (url == null || url.contains("android.novel.example") || url.toLowerCase(Locale.US).contains("53kf.com") ||
					url.toLowerCase(Locale.US).contains("alipay") || url.toLowerCase(Locale.US).contains("qq.com")) {
				getGift();
				reload();
			} else {
				loadUrl(mUrl);
			}
		} else {
			// Without a network, the bar is hidden so the refresh does not appear stuck.
			showNetErrorToast();
			setRefresh(false);
		}
	}

	@Override
	public void onRefreshEnable(boolean enable) {
		if (mSwipeLayout != null) {
			mSwipeLayout.setEnabled(enable);
		}
	}

@Override
	protected void onResume() {
		super.onResume();
		// Each resume checks for gifts (subject to the 30-second throttle), then asks the page to
		// run its refreshJS function. Any error is ignored.
		getGift();
		try {
			if (mWebView != null) {
				mWebView.loadUrl("javascript:refreshJS()");
			}
		} catch (Throwable e) {
		}
	}

	@Override
	protected void pageStatistic() {
		Logger.info(logger, "pageStatistic mUrl:" + mUrl);
		String key = "/";
		if (null != mUrl) {
			String[] strs = mUrl.split("\\?");
			key = strs[0].toLowerCase();
			if (null != key && key.contains(".novel.example")) {
				strs = key.split(".novel.example");
				if (strs.length >= 2) {
					key = strs[1];
				} else {
					return;
				}
			}
			Logger.info(logger, "url key: " + key);
		}
		Entity.PageInfo pageInfo = new Entity.PageInfo();
		// The PID comes from the page map by key, or 0. RID is the previous page's PID. The stored
		// tempPageInfo then supplies the xxrefid for the next screen's onCreate.
		pageInfo.PID = (null != ReadApplicationLike.page && ReadApplicationLike.page.has(key)) ? ReadApplicationLike.page.get(key).getAsInt() : 0;
		pageInfo.RID = ReadApplicationLike.tempPageInfo != null ? ReadApplicationLike.tempPageInfo.PID : 0;
		pageInfo.UID = UserSession.getUserId();
		pageInfo.UDID = NetworkUtil.getDeviceId();
		pageInfo.ISPC = 6;
		pageInfo.BID = "0";
		pageInfo.CID = "0";
		pageInfo.SID = 0;
		pageInfo.AT = NetworkUtil.formatTime("yyyy-MM-dd HH:mm:ss");
		ReadApplicationLike.tempPageInfo = pageInfo;
	}

	/**
	 * Reloads the current page when the WebView has one; otherwise it makes a fresh load of mUrl.
	 */
	protected void reload() {
		try {
			if (mWebView == null)
				return;
			if (mWebView.getUrl() != null) {
				mWebView.reload();
			} else {
				loadUrl(mUrl);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegates so the web_is_set_title check stays in onReceivedTitle.
	 */
	public void setReceivedTitle(String title) {
		onReceivedTitle(title);
	}

	/**
	 * 设置标题页内容
	 *
	 * @param title
	 */

	protected void setTitle(String title) {
		// Ignores null, empty and the literal "unknown" titles.
		if (title != null && title.length() > 0) {
				if (!"unknown".equals(title)) {
					if(mTitleTextView != null) {
						mTitleTextView.setText(title);
					}
				}
		}
	}

	protected void setUrl(String url) {
		if (url != null && url.length() > 0)
			loadUrl(url);
	}

	/**
	 * Called in onCreate after initView and before the bridge is read from mWebView; empty here.
	 */
	protected void setJSInterface() {
	}

	void showGift(Entity.Gift gift) {
		// Any earlier overlay is replaced. The gift URL is stored on the animation view so the
		// click handler can open it.
		mGiftRoot.removeAllViews();
		mGiftRoot.addView(getGiftLayout());
		mSVGA.setTag(gift.Url);

		// The gift id chooses the SVGA asset, its size and the text color. Id "40" also dims the
		// whole screen, puts a 200px close area on the right with a 150px top margin, and sets the
		// text below it 250px lower in bold, centered, at thumbWidthA pixels. GiftEName is
		// overwritten on the passed gift object.
		if("38".equals(gift.GiftID)) {
			gift.GiftEName = "cape.svga";
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BookCityLayout.getContentWidth(), BookCityLayout.getCoverHeight());
			mSVGA.setLayoutParams(params);
			mGiveText1.setTextColor(Color.parseColor("#a36400"));
			mGiveText2.setTextColor(Color.parseColor("#a36400"));
		} else if("39".equals(gift.GiftID)) {
			gift.GiftEName = "quanzhang.svga";
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BookCityLayout.getContentWidth(), BookCityLayout.getPictureHeight());
			mSVGA.setLayoutParams(params);
			mGiveText1.setTextColor(Color.parseColor("#b00505"));
			mGiveText2.setTextColor(Color.parseColor("#b00505"));
		} else if("40".equals(gift.GiftID)) {
			gift.GiftEName = "juedai.svga";
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mSVGA.setLayoutParams(params);
			mSVGA.setBackgroundColor(Color.parseColor("#b0000000"));
			params = new RelativeLayout.LayoutParams(200, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(0, 150, 0, 0);
			mGiveCloseLayout.setLayoutParams(params);
			mCloseImg.setImageResource(R.drawable.gift_close);
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, R.id.give_close_layout);
			params.setMargins(0, 250, 0, 0);
			mGiveTxtLayout.setLayoutParams(params);
			mGiveText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthA);
			mGiveText1.setTypeface(mGiveText1.getTypeface(), Typeface.BOLD);
			mGiveText1.setGravity(Gravity.CENTER);
			mGiveText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthA);
			mGiveText2.setTypeface(mGiveText2.getTypeface(), Typeface.BOLD);
			mGiveText2.setGravity(Gravity.CENTER);
		} else {
			// Unknown ids stop here, after the overlay has been added but before any decode.
			Logger.error(logger, "Gift id is ILLEGAL.");
			return;
		}

		mSVGA.setCallback(new SVGACallback() {
			@Override
			public void onStep(int frame, double percentage) {
				Logger.info(logger, "SVGA: onStep");
			}

			// When playback finishes, id "40" restarts from 0% and the others restart from 80%
			// (800/1000). So the tail keeps looping until the overlay is hidden or removed.
			@Override
			public void onFinished() {
				Logger.info(logger, "SVGA: onFinished");
				if("40".equals(gift.GiftID)) {
					mSVGA.stepToPercentage(0.0, true);
				} else {
					mSVGA.stepToPercentage(800.0/1000, true);
				}
			}

			@Override
			public void onRepeat() {
				Logger.info(logger, "SVGA: onRepeat");
			}

			@Override
			public void onPause() {
				Logger.info(logger, "SVGA: onPause");
			}
		});
		// Decodes the chosen asset with the shared parser; GiftSvgaCallback shows and starts the
		// animation once parsing completes.
		SVGAParser.Companion.shareParser().decodeFromAssets(gift.GiftEName, new GiftSvgaCallback(this, gift));
	}

	/**
	 * Throwables are ignored so an error while stopping the load does not end onLoadFailed.
	 */
	protected void stopLoad() {
		try {
			if (mWebView != null) {
				mWebView.stopLoading();
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * 更新皮肤
	 *
	 * @param useSkin
	 */
	@Override
	protected void updateSkin(boolean useSkin) {
		// A skin reads the "header_bg" color from the skin package's resources, using the
		// theme-aware overload on API 23 and above. Without a skin, the fixed header color is
		// used.
		try {
			if(mHeaderLayout == null) {
				return;
			}
			if (useSkin) {
				SkinLoader loader = SkinLoader.getInstance(getApplicationContext());
				Resources resources = loader.resources;
				String packegeName = loader.packageName;
				int id = resources.getIdentifier("header_bg", "color", packegeName);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					mHeaderLayout.setBackgroundColor(resources.getColor(id, getTheme()));
				} else {
					mHeaderLayout.setBackgroundColor(resources.getColor(id));
				}
			} else {
				final int color = Color.parseColor("#4FC2F1");
				mHeaderLayout.setBackgroundColor(color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 左上角焦点事件回调
	 */
	public void webbackCallback() {
		// Requires the bridge that onCreate took from mWebView. The page's status and message
		// reply is received and discarded.
		mSimpleJavaJsBridge
				.createInvokeJSCommand(IInvokeJS.class)
				.xxsyTitleLeftClick(new IJavaCallback2JS() {
					@JavaCallback4JS
					public void onResult(@ParamResponseStatus("status") String status,
									  @ParamResponseStatus("msg") String msg) {
					}

				});
	}

	@Override
	public void wxLogin(String from, int type) {
	    Logger.info(logger, "wxLogin");
		try {
			// Without the WeChat app installed, the user gets a toast and no request is sent.
			IWXAPI wxapi = WXAPIFactory.createWXAPI(this, Security.getAppId("weixin"));
			boolean isWXAppInstalled = wxapi.isWXAppInstalled();
			if (!isWXAppInstalled) {
				ToastUtil.showToast("您没有安装微信客户端");
				return;
			}

			// These statics carry the auth type, the page's login type and the source URL to
			// WXEntryActivity. wxLoginType is read again in onHandleMessage after authorization.
			WXEntryActivity.sAuthType = 1;
			WXEntryActivity.wxLoginType = type;
			WXEntryActivity.AUTHORIZE_URL = from;
			ToastUtil.showToast("启动中，请稍后...");

			// Requests the snsapi_userinfo scope with a fixed state value.
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "xxsy-wx-login";
			wxapi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void toBookDetailActivity(String bookId) {

	}

	protected void titleMore(ArrayList<Entity.HeadMenuBtn> menuBtns) {

	}

	protected void titleOtherImg(Entity.HeadMenuBtn menuBtn) {

	}

	protected void titleShare() {

	}

	/**
	 * Creates the loading dialog on first use and reuses it afterwards, so cancelProgressDialog
	 * always cancels the same instance.
	 */
	private void showProgressDialog(int resId) {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this);
		}
		mProgressDialog.show(resId);
	}

	private void showProgressDialog(String text) {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this);
		}
		mProgressDialog.show(text);
	}



	/**
	 * These are rebound by getGiftLayout on each showGift. The package-private ones are read by
	 * GiftSvgaCallback, GiftNameRunnable and GiftHideRunnable.
	 */
	RelativeLayout mGiveGiftLayout;
	private LinearLayout mGiveTxtLayout;
	TextView mGiveText1;
	TextView mGiveText2;
	private LinearLayout mGiveCloseLayout;
	private ImageView mCloseImg;
	SVGAImageView mSVGA;



}
