/*
 * Hosts an XXSYWebView inside a bottom dialog with pull-to-refresh, an error panel with a retry
 * button, a night-mode overlay and a hint bar that shows chapter download progress. showDialog
 * must be called first: it stores the activity, builds the view tree, wraps it in a Dialog, shows
 * it and loads the initial url, in that order. Load, purchase, recharge and download callbacks
 * from the web view arrive here; this class updates the spinner, error panel and hint bar, then
 * forwards the events to listeners that callers register. Cancelling the dialog destroys the web
 * view and resets the showing and errorShown flags so the dialog can be shown again. The static
 * downloading flag is shared by every instance.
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
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.view.XXSYWebView;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class BatchBuyWebDialog implements XXSYWebView.WebViewCallback, XXSYWebView.DownloadListener,
		XXSYWebView.PurchaseListener, XXSYWebView.RechargeListener {

	/**
	 * Acts only on the retry button id. When the network is up, the error panel is hidden before
	 * reloading so the web view is visible again; otherwise a toast is shown and the panel stays.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.web_dialog_error_retry:
					if (NetworkUtil.isConnected()) {
						hideErrorView();
						reloadPage();
					} else {
						showNetworkError();
					}
					break;
				default:
					break;
			}
		}
	};

	protected static final Logger.LogConfig log = new Logger.LogConfig() {

		@Override
		public int logLevel() {
			return Logger.DEFAULT_LEVEL;
		}

		@Override
		public String tag() {
			return BatchBuyWebDialog.class.getSimpleName();
		}
	};

	protected XXSYWebView webView;
	protected Activity activity;
	protected Dialog dialog;
	private View contentView, nightView;
	private TextView titleView;
	private ImageView closeButton;
	private LinearLayout feeFrame;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Set by showDialog and cleared by the cancel listener; a second showDialog call while this is
	 * true does nothing.
	 */
	public boolean showing = false;
	private String url, title ;
	/**
	 * Static, so one value is shared across every instance. It is set when progress arrives for
	 * the current book, and cleared on any finishDownload or on back.
	 */
	public static boolean downloading = false;

	/**
	 * Returns false before createContentView has run or if the call throws.
	 */
	private boolean isRefreshing() {
		try {
			if (refreshLayout == null) {
				return false;
			}
			return refreshLayout.isRefreshing();
		} catch (Throwable e) {
		}
		return false;
	}

	/**
	 * Cache, form data and history are cleared first, so pages visited before this call are
	 * dropped from back history. handleBack relies on canGoBack to decide between stepping back
	 * and closing.
	 */
	private void loadUrl(String url) {
		try {
			if (webView == null) {
				return;
			}
			webView.clearCache(true);
			webView.clearFormData();
			webView.clearHistory();
			webView.loadUrl(url);
		} catch (Throwable e) {
		}
	}

	/**
	 * If the web view has no current url, nothing has loaded yet, so the initial url is loaded
	 * instead of calling reload.
	 */
	protected void reloadPage() {
		try {
			if (webView == null) {
				return;
			}
			if (webView.getUrl() == null) {
				loadUrl(url);
			} else {
				webView.reload();
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Only changes the spinner on a real transition, and does nothing once the activity is
	 * finishing or before the layout exists.
	 */
	private void setRefreshing(boolean refreshing) {
		try {
			if (!isActivityAlive()) {
				return;
			}
			if (refreshLayout == null) {
				return;
			}
			if (refreshing && !refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(true);
			} else if (!refreshing && refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Does nothing until createContentView has found the hint views.
	 */
	private void showHint(String hintStr) {
		if (hintLayout != null && hintText != null) {
			hintLayout.setVisibility(View.VISIBLE);
			hintText.setText(hintStr);
		}
	}

	private void hideHint() {
		Logger.debug(log, "cancelProgressDialog: Cancel Hint Layout");
		if (hintLayout != null && hintLayout.getVisibility() == View.VISIBLE) {
			hintLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A throwable here, such as nightView still being null, is swallowed.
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

	protected LinearLayout hintLayout;
	protected TextView hintText;

	/**
	 * Must run before createDialog, which takes contentView as the dialog content, and it needs
	 * activity to be set already.
	 */
	private void createContentView() {
		contentView = View.inflate(activity, R.layout.online_fee, null);
		feeFrame = (LinearLayout) contentView.findViewById(R.id.online_fee_frame);
		titleView = (TextView) contentView.findViewById(R.id.tv_order_title);
		titleView.setText(title);

		closeButton = (ImageView) contentView.findViewById(R.id.online_fee_x);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destroyDialog();
			}
		});

		refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.web_dialog_swipe_refresh_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					if (NetworkUtil.isConnected()) {
						if (webView == null) {
							return ;
						}
						// Payment and customer-service pages are reloaded in place; other pages restart from the initial url
						String currentUrl = webView.getUrl();
						// A null url also goes to reloadPage, which then loads the initial url.
						if (currentUrl == null || currentUrl.contains(AppConstants.DOMAIN)
								|| currentUrl.toLowerCase(Locale.US).contains("53kf.com")
								|| currentUrl.toLowerCase(Locale.US).contains("alipay")
								|| currentUrl.toLowerCase(Locale.US).contains("qq.com")) {
							reloadPage();
						} else {
							// Any other page restarts from the constructor url through loadUrl,
							// which also clears history.
							loadUrl(getUrlOf(BatchBuyWebDialog.this));
						}
					} else {
						showNetworkError();
						// The swipe gesture already started the spinner, so it is stopped here
						// when there is no connection.
						setRefreshing(false);
					}
				} catch (Throwable e) {
				}
			}
		});
		refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
				R.color.holo_orange_light, R.color.holo_red_light);

		// The web view is built in code, and this instance is registered for its load, purchase,
		// download and recharge callbacks.
		webView = new XXSYWebView(activity);
		webView.setIWebView(this);
		webView.setOnPurchaseListener(this);
		webView.setOnDownloadListener(this);
		webView.setRechargeListener(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(layoutParams);

		// Removing first guards against adding the same view twice.
		refreshLayout.removeView(webView);
		refreshLayout.addView(webView);

		nightView = contentView.findViewById(R.id.dialog_sub_night);

		hintLayout = (LinearLayout) contentView.findViewById(R.id.hint_layout);
		hintText = (TextView) contentView.findViewById(R.id.hint_text);

		BatchBuyWebDialog self = this;

		// The listener unregisters itself on its first call, so it runs once. It sizes the night
		// overlay to the fee frame's measured height, which is only known after layout. Versions
		// before Jelly Bean use the older removal method.
		ViewTreeObserver vto = feeFrame.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						getFeeFrameOf(self).getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						getFeeFrameOf(self).getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					FrameLayout.LayoutParams nightParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, getFeeFrameOf(self).getHeight());
					getNightViewOf(self).setLayoutParams(nightParams);
				}
			});
		}

		// The overlay's initial visibility follows the reader's night-mode setting.
		setNightViewVisible(ReadSettings2.getInstance().isNightMode());

		initErrorView();
	}

	private DownloadListener downloadListener = null;
	private RechargeListener rechargeListener = null;
	protected LinearLayout errorLayout = null;
	private boolean errorShown = false;
	private String currentBookId ;

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	public void setRechargeListener(RechargeListener rechargeListener) {
		this.rechargeListener = rechargeListener;
	}

	/**
	 * Only stores values; no views exist until showDialog. currentBookId filters which download
	 * callbacks update this dialog.
	 */
	public BatchBuyWebDialog(String url, String title, String currentBookId) {
		this.url = url;
		this.title = title;
		this.currentBookId = currentBookId;
	}

	public void showDialog(Activity activity ) {
		Logger.debug(log, "showDialog-----isShowing: " + showing);
		if (!showing) {
			try {
				showing = true;
				this.activity = activity;
				Logger.debug(log, "showDialog---->" + url);

				createContentView();
				createDialog();
				showDialogView();
				loadUrl(url);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void showDialogView() {
		try {

			if (!isActivityAlive() ) {
				Logger.debug(log, "show-----activity is inlegal");
				return;
			}
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Cancelling triggers the cancel listener set in createDialog, which destroys the web view.
	 * Nothing happens once the activity is finishing.
	 */
	public final void cancelDialog() {
		try {
			if (!isActivityAlive() ) {
				return;
			}
			if (webView != null)
				webView.cancelTimeoutTimer();

			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Performs the same steps as cancelDialog.
	 */
	public void dismissDialog() {
		try {
			if (!isActivityAlive() ) {
				return;
			}
			if (webView != null)
				webView.cancelTimeoutTimer();

			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * The window is sized from the display metrics. In portrait it is full width and three
	 * quarters of the height; for example, 1920 px becomes (1920/4)*3 = 1440. In landscape it is
	 * half the width and full height. Integer division comes first, so 1922 px also gives 1440.
	 */
	private void createDialog() {
		dialog = new Dialog(activity, R.style.bottom_dialog);
		dialog.setContentView(contentView);
		Window window = dialog.getWindow();
		WindowManager manager = activity.getWindowManager();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		windowParams.y = outMetrics.heightPixels;
		if (ReadSettings2.getInstance().isPortrait()) {
			windowParams.width = outMetrics.widthPixels;
			windowParams.height = (outMetrics.heightPixels / 4) * 3;
		} else {
			windowParams.width = outMetrics.widthPixels / 2;
			windowParams.height = outMetrics.heightPixels;
		}
		window.setAttributes(windowParams);
		window.setWindowAnimations(R.style.Animation_Dialog_Default);

		// Menu is consumed. Back is consumed on both down and up, so the dialog's default back
		// handling never cancels it; handleBack runs only on the up event.
		this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_MENU:
						return true;
					case KeyEvent.KEYCODE_BACK:
						if (event.getAction() == KeyEvent.ACTION_UP) {
							handleBack();
						}
						return true;
				}
				return false;
			}
		});

		// The web view is destroyed even when the activity is finishing. The flags are reset
		// afterwards so that showDialog can run again.
		this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					if (webView != null) {
						webView.destroy();
					}
					if (!isActivityAlive() ) {
						return;
					}
					Logger.debug(log, "dialog cancel");
					BatchBuyWebDialog.this.showing = false;
					BatchBuyWebDialog.this.errorShown = false;
					setRefreshing(false);
					Logger.debug(log, "GC---------------");
					System.gc();
				} catch (Throwable e) {
					Logger.error(log, "Receiver not registered");
					BatchBuyWebDialog.this.errorShown = false;
					System.gc();
				}
			}
		});

	}

	protected final void destroyDialog() {
		try {
			if (!isActivityAlive() ) {
				return;
			}
			if (webView != null)
				webView.cancelTimeoutTimer();

			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Throwable e) {
		}
	}

	private boolean isActivityAlive() {
		return activity != null && !activity.isFinishing();
	}

	/**
	 * Priority order: first stop a load in progress, otherwise step back in web history, otherwise
	 * close the dialog. currentBookId becomes "0", so later download callbacks for the previous
	 * book no longer match and leave the hint bar alone.
	 */
	private void handleBack() {
		try {
			if (webView == null) {
				return;
			}
			hideHint();
			currentBookId = "0";
			BatchBuyWebDialog.downloading = false;
			if (isRefreshing()) {
				setRefreshing(false);
				webView.stopLoading();
				webView.cancelTimeoutTimer();
			} else if (webView.canGoBack()) {
				webView.goBack();
				hideErrorView();
			} else {
				destroyDialog();
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * errorShown makes repeated calls no-ops. The web view and the error panel swap visibility.
	 */
	private void showErrorView() {
		try {
			if (!isActivityAlive() ) {
				return;
			}
			if (!errorShown) {
				webView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				errorShown = true;
			}
		} catch (Throwable e) {
		}
	}

	private void hideErrorView() {
		try {
			if (!isActivityAlive() ) {
				return;
			}
			if (errorShown) {
				webView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				errorShown = false;
			}
		} catch (Throwable e) {
		}
	}

	private void showNetworkError() {
		try {
			if (!isActivityAlive() ) {
				return;
			}
			ToastUtil.show("亲，您的网络不给力哦");
		} catch (Throwable e) {
		}
	}

	private void stopWebLoading() {
		try {
			if (webView != null) {
				webView.stopLoading();
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Setting a null click listener still marks the panel clickable, so touches on it do not reach
	 * views beneath.
	 */
	private void initErrorView() {
		errorLayout = (LinearLayout) contentView.findViewById(R.id.web_dialog_error);
		errorLayout.setOnClickListener(null);
		contentView.findViewById(R.id.web_dialog_error_retry).setOnClickListener( retryClickListener);
	}

	private PurchaseListener purchaseListener = null;

	public void setPurchaseListener(PurchaseListener purchaseListener) {
		this.purchaseListener = purchaseListener;
	}

	@Override
	public void onLoadEnd() {
		Logger.debug(log, "onLoadEnd");
		setRefreshing(false);
	}

	/**
	 * Shows a toast and the error panel, then stops whatever the web view is still loading.
	 */
	@Override
	public void onLoadFailed() {
		Logger.debug(log, "onLoadFaied");
		showNetworkError();
		showErrorView();
		stopWebLoading();
	}

	@Override
	public void onLoadSuccess() {
		setRefreshing(false);
	}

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
	 * Any progress value turns the spinner on; onLoadEnd and onLoadSuccess turn it off.
	 */
	@Override
	public void onLoading(int progress) {
		setRefreshing(true);
	}

	/**
	 * Intentionally empty; these callbacks have no effect in this dialog.
	 */
	@Override
	public void toBookDetailActivity(String bookId) {
	}

	@Override
	public void onRefreshEnable(boolean canRefresh) {
	}

	/**
	 * May be called off the UI thread, so the hint update is posted with runOnUiThread. Only the
	 * current book's progress is shown; for example, index 3 of total 10 shows "(3/10)" in the
	 * hint text.
	 */
	@Override
	public void downloading(final  int currentindex, final int  total, String bookId) {
		Logger.debug(log, "downloading: currentDownloadIndex:"+currentindex+"; total:"+total+"; bookId:"+bookId+"; mCurrentDownloadBookId:"+this.currentBookId);
		if (bookId.equals(this.currentBookId)) {
			BatchBuyWebDialog.downloading = true;
			final BatchBuyWebDialog self = this;
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showHintOf(self, "正在下载章节(" + currentindex + "/" + total + ")");
				}
			});
		}
	}

	/**
	 * The shared flag is cleared for any book, but the hint and the listener are only updated for
	 * the current book. A msg of "0" shows a fixed completion toast; any other msg is shown as is.
	 */
	@Override
	public void finishDownload(String bookId, String msg) {
		Logger.debug(log, "finishDownload bookId:"+bookId+";msg:"+msg);
		BatchBuyWebDialog.downloading = false;
		if (bookId.equals(this.currentBookId)) {
			final BatchBuyWebDialog self = this;
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideHintOf(self);
					if(getDownloadListenerOf(self) != null){
						getDownloadListenerOf(self).onDownloadFinished();
					}
				}
			});
			if ("0".equals(msg)) {
				ToastUtil.show("下载完成");
			} else {
				ToastUtil.show(msg);
			}
		}
	}

	/**
	 * Purchase and recharge results are forwarded to the registered listeners and ignored when
	 * none is set.
	 */
	@Override
	public void purchaseFailed() {
		Logger.debug(log, "purchaseFailed");
		if (this.purchaseListener != null)
			this.purchaseListener.purchaseFailed();
	}

	@Override
	public void purchaseSuccess() {
		Logger.debug(log, "purchaseSuccess");
		if (this.purchaseListener != null)
			this.purchaseListener.purchaseSuccess();
	}

	@Override
	public void rechargeFailed() {
		Logger.debug(log, "rechargeFailed");
		if (this.rechargeListener != null)
			this.rechargeListener.rechargeFailed();
	}

	@Override
	public void rechargeSuccess() {
		Logger.debug(log, "rechargeSuccess");
		if (this.rechargeListener != null)
			this.rechargeListener.rechargeSuccess();
	}

	/**
	 * Implemented by callers that want purchase results relayed from the web page.
	 */
	public interface PurchaseListener {
		void purchaseSuccess();

		void purchaseFailed();
	}

	public interface RechargeListener {
		void rechargeSuccess();

		void rechargeFailed();
	}

	/**
	 * Called on the UI thread once the current book's download finishes.
	 */
	public interface DownloadListener {
		void onDownloadFinished();
	}

	/**
	 * Static accessors expose private members to the anonymous classes above and to same-package
	 * code.
	 */
	static LinearLayout getFeeFrameOf(BatchBuyWebDialog webDialog) {
		return webDialog.feeFrame;
	}

	static void handleBackOf(BatchBuyWebDialog webDialog) {
		webDialog.handleBack();
	}

	static void setRefreshingOf(BatchBuyWebDialog webDialog, boolean refreshing) {
		webDialog.setRefreshing(refreshing);
	}

	static void hideErrorViewOf(BatchBuyWebDialog webDialog) {
		webDialog.hideErrorView();
	}

	static boolean isActivityAliveOf(BatchBuyWebDialog webDialog) {
		return webDialog.isActivityAlive();
	}

	static View getNightViewOf(BatchBuyWebDialog webDialog) {
		return webDialog.nightView;
	}

	static void showNetworkErrorOf(BatchBuyWebDialog webDialog) {
		webDialog.showNetworkError();
	}

	static String getUrlOf(BatchBuyWebDialog webDialog) {
		return webDialog.url;
	}
	
	static void loadUrlOf(BatchBuyWebDialog webDialog, String url) {
		webDialog.loadUrl(url);
	}

	static void showHintOf(BatchBuyWebDialog webDialog, String hint) {
		webDialog.showHint(hint);
	}

	static void hideHintOf(BatchBuyWebDialog webDialog) {
		webDialog.hideHint();
	}

	static DownloadListener getDownloadListenerOf(BatchBuyWebDialog webDialog) {
		return webDialog.downloadListener;
	}

	/**
	 * Sets the flag directly, without changing any view visibility, and returns the value passed
	 * in.
	 */
	static boolean setErrorShownOf(BatchBuyWebDialog webDialog, boolean errorShown) {
		webDialog.errorShown = errorShown;
		return errorShown;
	}
}
