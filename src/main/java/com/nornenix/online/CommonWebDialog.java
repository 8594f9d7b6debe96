/*
 * Shows a bottom dialog that hosts an XXSYWebView loading one url, with pull-to-refresh, an error
 * panel with a retry button, and a night-mode overlay. It also passes purchase and recharge
 * results from the web view on to optional listeners. showDialog runs the steps in order: build
 * the views and web view, create and size the dialog window, show it, then load the url. The web
 * view reports progress back through the WebViewCallback methods, which turn the refresh spinner
 * and error panel on and off. The showing and errorShown flags are cleared in the cancel listener,
 * which also destroys the web view.
 */
package com.nornenix.online;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.R;
import com.nornenix.ToastUtil;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.view.XXSYWebView;

import java.util.Locale;

public class CommonWebDialog implements XXSYWebView.WebViewCallback,
		XXSYWebView.PurchaseListener, XXSYWebView.RechargeListener{

	protected static final Logger.LogConfig logger = new Logger.LogConfig() {

		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return CommonWebDialog.class.getSimpleName();
		}
	};
	private String url;
	/**
	 * Set to true at the start of showDialog and cleared only by the cancel listener while the
	 * activity is alive; while true, further showDialog calls return at once.
	 */
	public boolean showing = false;
	protected Activity activity;
	protected Dialog dialog;
	protected XXSYWebView webView;
	private LinearLayout frameLayout;
	private View contentView;
	private ImageView closeButton;
	private View nightView;
	protected LinearLayout errorView = null;
	private String title;
	private TextView titleView;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * True while the error panel replaces the web view; showErrorView and hideErrorView check it
	 * so each swaps visibility only when the state actually changes.
	 */
	private boolean errorShown = false;
	private RechargeListener rechargeListener = null;
	private PurchaseListener purchaseListener = null;
	
	/**
	 * With a network, hides the error panel and reloads; without one, only shows the toast and
	 * leaves the panel on screen.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.web_dialog_error_retry) {
				if (NetworkUtil.isNetworkAvailable()) {
					hideErrorView();
					reloadPage();
				} else {
					showNetworkError();
				}
			}
		}
	};
	
	public void setRechargeListener(RechargeListener listener){
		this.rechargeListener = listener;
	}
	
	/**
	 * The order matters: the views must exist before createDialog sets them as the content, and
	 * the url is loaded last so web view callbacks find the views ready. Any Throwable is printed
	 * and swallowed.
	 */
	public void showDialog(Activity activity) {
		Logger.d(logger, "showDialog-----isShowing: " + showing);
		if (showing) {
			return;
		}
		try {
			showing = true;
			this.activity = activity;
			Logger.d(logger, "showDialog---->" + url);
			initViews();
			createDialog();
			showDialogNow();
			clearAndLoadUrl(url);
		} catch (Throwable e) {
			e.printStackTrace();
		}  
	}

	/**
	 * Exceptions are swallowed, so calling this before initViews has set nightView has no effect.
	 */
	protected void setNightViewVisible(boolean visible) {
		try {
			if (visible) {
				nightView.setVisibility(View.VISIBLE);
			} else {
				nightView.setVisibility(View.GONE);
			}
		} catch (Throwable e) {

		}
	}

	/**
	 * Does nothing if the activity is null or finishing. It uses cancel rather than dismiss so the
	 * OnCancelListener runs and destroys the web view.
	 */
	public final void dismiss() {
		try {
			if (!isActivityAlive()) {
				return;
			}
			if (webView != null) {
				webView.cancelTimeoutTimer();
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Throwable e) {
			// ignore
		}
	}

	public void setPurchaseListener(PurchaseListener listener) {
		purchaseListener = listener;
	}

	public void release() {
		try {
			if (!isActivityAlive()) {
				return;
			}
			if (webView != null) {
				webView.cancelTimeoutTimer();
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Throwable e) {
			// ignore
		}
	}

	/**
	 * Same steps as dismiss and release; the close button uses it, and so does the back key when
	 * the web view has no history left.
	 */
	protected final void cancelDialog() {
		try {
			if (!isActivityAlive()) {
				return;
			}
			if (webView != null) {
				webView.cancelTimeoutTimer();
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Throwable e) {
			// ignore
		}
	}

	/**
	 * Only stores values; no views exist until showDialog. The url stays fixed and is the fallback
	 * target for refresh and reload.
	 */
	public CommonWebDialog(String url, String title) {
		this.url = url;
		this.title = title;
	}
	
	/**
	 * Ignores the request, so the pull-to-refresh gesture stays enabled whatever the web view
	 * asks.
	 */
	@Override
	public void onRefreshEnable(boolean enable) {
	}
	
	@Override
	public void toBookDetailActivity(String bookId) {
		
	}

	/**
	 * Inflates the online_fee layout, then creates the web view and puts it inside the swipe
	 * refresh layout so the pull gesture acts on it. It also registers this object for the web
	 * view callbacks and wires up the night overlay and error panel.
	 */
	private void initViews() {
		contentView = View.inflate(activity, R.layout.online_fee, null);
		frameLayout = (LinearLayout) contentView
				.findViewById(R.id.online_fee_frame);
		titleView = (TextView) contentView.findViewById(R.id.tv_order_title);
		titleView.setText(title);

		closeButton = (ImageView) contentView.findViewById(R.id.online_fee_x);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelDialog();
			}
		});

		swipeRefreshLayout = (SwipeRefreshLayout) contentView
				.findViewById(R.id.web_dialog_swipe_refresh_layout);
		// Example: if the current url contains "alipay", the page reloads in place; a page on some
		// other host restarts at the initial url with cache and history cleared; a null url goes
		// to reloadPage, which falls back to the initial url. Without a network, the toast is
		// shown and the spinner is stopped.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				try {
					if (NetworkUtil.isNetworkAvailable()) {
					if (webView == null) 
						return;
					String currentUrl = webView.getUrl();
					// Payment and customer-service pages are reloaded in place, others restart from the initial url
					if (currentUrl != null) {
						if(currentUrl.contains(AppConstants.DOMAIN)
								||currentUrl.toLowerCase(Locale.US).contains("53kf.com")
								||currentUrl.toLowerCase(Locale.US).contains("alipay")
								||currentUrl.toLowerCase(Locale.US).contains("qq.com")){
							reloadPage();
						}else{
							clearAndLoadUrl(url);
						}
					} else
						reloadPage();
					} else {
						showNetworkError();
						setRefreshing(false);
					}
				} catch (Throwable e) {
					
				}
			}
		});
		swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
				R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);

		webView = new XXSYWebView(activity);
		webView.setIWebView(this);
		webView.setOnPurchaseListener(this);
		webView.setRechargeListener(this);
		
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(layoutParams);
		// Removing first means the view is never added while it already has a parent, which
		// addView would reject.
		swipeRefreshLayout.removeView(webView);
		swipeRefreshLayout.addView(webView);
		
		nightView = contentView.findViewById(R.id.dialog_sub_night);
		// The overlay can only take frameLayout's height after layout has measured it. The
		// listener removes itself so it runs once, using the older method name before Jelly Bean.
		ViewTreeObserver vto = frameLayout.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						frameLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					} else {
						frameLayout.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
					ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							frameLayout.getHeight());
					nightView.setLayoutParams(layoutParams);
				}

			});
		}
		setNightViewVisible(ReadSettings2.getInstance().isNightMode());
		initErrorView();
	}

	/**
	 * Worked sizes: portrait 1080x1920 gives width 1080 and height (1920/3)*2 = 1280. Landscape
	 * 1920x1080 gives width 960 and full height 1080. The division comes first, so a height of
	 * 1000 gives 333*2 = 666.
	 */
	private void createDialog() {
		dialog = new Dialog(activity, R.style.bottom_dialog);
		dialog.setContentView(contentView);
		Window window = dialog.getWindow();
		WindowManager wm = activity.getWindowManager();
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		params.y = dm.heightPixels;
		if (ReadSettings2.getInstance().isPortrait()) {
			params.width = dm.widthPixels;
			params.height = (dm.heightPixels / 3) * 2;
		} else {
			params.width = dm.widthPixels / 2;
			params.height = dm.heightPixels;
		}
		window.setAttributes(params);
		window.setWindowAnimations(R.style.Animation_Dialog_Default);

		// The back key is consumed on both down and up but acted on only on up, so one press calls
		// handleBack once. Menu is swallowed and other keys pass through.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						handleBack();
					}
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					return true;
				}
				return false;
			}
		});
		// The web view is destroyed even if the activity is finishing, but the flags and spinner
		// are reset only while it is alive. If anything throws, errorShown is still reset.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					if (webView != null) {
						webView.destroy();
					}
					
					if (!isActivityAlive()) {
						return;
					}
					
					Logger.d(logger, "dialog cancel");
					showing = false;
					errorShown = false;
					setRefreshing(false);
					
					Logger.d(logger, "GC---------------");
					System.gc();
				} catch (Throwable e) {
					Logger.e(logger, "Receiver not registered");
					errorShown = false;
					System.gc();
				}
			}
		});
	}

	/**
	 * Shows the dialog only when the activity is alive and the dialog is not already on screen.
	 */
	private void showDialogNow() {
		try {
			if (!isActivityAlive()) {
				Logger.d(logger, "show-----activity is inlegal");
				return;
			}
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		} catch (Throwable e) {

		}
	}

	/**
	 * Clearing history before loading makes canGoBack false on the first page, so back closes the
	 * dialog instead of returning to pages from an earlier session.
	 */
	private void clearAndLoadUrl(String url){
		try{
			if(webView == null)
				return;
			webView.clearCache(true);
			webView.clearFormData();
			webView.clearHistory();
			webView.loadUrl(url);
		}catch(Throwable e){
			
		}
	}

	/**
	 * Reloads the current page if there is one; before any page has loaded, it loads the initial
	 * url afresh.
	 */
	protected void reloadPage(){
		try{
			if(webView == null)
				return;
			String reloadUrl = webView.getUrl();
			if(reloadUrl != null){
				webView.reload();
			}else {
				clearAndLoadUrl(url);
			}
		}catch(Throwable e){
			
		}
	}
	
	private void showNetworkError() {
		try {
			if (!isActivityAlive()) {
				return;
			}
			ToastUtil.showToast("亲，您的网络不给力哦");
		} catch (Throwable e) {

		}
	}

	/**
	 * Most UI methods here return early when this is false, so touching views after the activity
	 * finishes is skipped.
	 */
	private boolean isActivityAlive() {
		return activity != null && !activity.isFinishing();
	}

	protected void stopWebLoading() {
		try {
			if (webView != null) {
				webView.stopLoading();
			}
		} catch (Throwable e) {

		}
	}

	private void initErrorView() {
		errorView = (LinearLayout) contentView.findViewById(R.id.web_dialog_error);
		errorView.setOnClickListener(null);
		contentView.findViewById(R.id.web_dialog_error_retry).setOnClickListener(
				retryClickListener);
	}

	/**
	 * Changes the spinner only when its state differs from the requested one; does nothing without
	 * a live activity or a layout.
	 */
	private void setRefreshing(boolean refreshing) {
		try {
			if (!isActivityAlive()) {
				return;
			}
			if (swipeRefreshLayout == null)
				return;
			if (refreshing) {
				if (!swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(true);
				}
			} else {
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		} catch (Throwable e) {

		}
	}

	private boolean isRefreshing() {
		try {
			if (swipeRefreshLayout == null) {
				return false;
			}
			return swipeRefreshLayout.isRefreshing();
		} catch (Throwable e) {
			return false;
		}

	}
	
	/**
	 * Back priority: a load in progress is stopped first, then web history is stepped back (hiding
	 * any error panel), and only then is the dialog closed. For example, the first back press
	 * during loading just stops it.
	 */
	private void handleBack() {
		try {
			if (webView == null)
				return;
			if (isRefreshing()) {
				setRefreshing(false);
				webView.stopLoading();
				webView.cancelTimeoutTimer();
				return;
			}
			if (webView.canGoBack()) {
				webView.goBack();
				hideErrorView();
				return;
			}
			cancelDialog();
		} catch (Throwable e) {

		}
	}
	
	
	
	/**
	 * Shows the web view again and hides the error panel, but only when errorShown says the panel
	 * is up.
	 */
	private void hideErrorView() {
		try {
			if (!isActivityAlive()) {
				return;
			}
			if (errorShown) {
				webView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				errorShown = false;
			}
		} catch (Throwable e) {

		}
	}

	/**
	 * Swaps the web view for the error panel once; repeated failures leave it as is.
	 */
	private void showErrorView() {
		try {
			if (!isActivityAlive()) {
				return;
			}
			if (!errorShown) {
				webView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				errorShown = true;
			}
		} catch (Throwable e) {

		}
	}
	
	@Override
	public void onLoadEnd() {
		Logger.d(logger, "onLoadEnd");
		setRefreshing(false);
	}

	/**
	 * On failure: show the network toast, show the error panel, then stop any loading still
	 * running.
	 */
	@Override
	public void onLoadFailed() {
		Logger.d(logger, "onLoadFaied");
		showNetworkError();
		showErrorView();
		stopWebLoading();
	}

	@Override
	public void onLoadSuccess() {
		setRefreshing(false);
	}

	/**
	 * Any progress value turns the spinner on; onLoadEnd or onLoadSuccess turns it off.
	 */
	@Override
	public void onLoading(int progress) {
		setRefreshing(true);
	}

	/**
	 * A null or empty title keeps the one already shown, starting with the title passed to the
	 * constructor.
	 */
	@Override
	public void onReceivedTitle(String title) {
		try {
			if (!TextUtils.isEmpty(title) && titleView != null) {
				titleView.setText(title);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Passes web view results on to the registered listener; with no listener set, the event is
	 * only logged.
	 */
	@Override
	public void purchaseFailed() {
		Logger.d(logger, "purchaseFailed");
		if(purchaseListener != null){
			purchaseListener.purchaseFailed();
		}
	}

	@Override
	public void purchaseSuccess() {
		Logger.d(logger, "purchaseSuccess");
		if(purchaseListener != null){
			purchaseListener.purchaseSuccess();
		}
	}

	@Override
	public void rechargeFailed() {
		Logger.d(logger, "rechargeFailed");
		if(rechargeListener != null){
			rechargeListener.rechargeFailed();
		}
	}

	@Override
	public void rechargeSuccess() {
		Logger.d(logger, "rechargeSuccess");
		if (rechargeListener != null) {
			rechargeListener.rechargeSuccess();
		}
	}

	/**
	 * Implemented by callers to learn the outcome of a purchase made inside the web page.
	 */
	public interface PurchaseListener {

		void purchaseSuccess();

		void purchaseFailed();

	}

	/**
	 * Implemented by callers to learn the outcome of a recharge made inside the web page.
	 */
	public interface RechargeListener {
		void rechargeSuccess();
		void rechargeFailed();
	}
}
