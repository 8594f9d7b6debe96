/*
 * Shows a bottom dialog holding a web view that loads a chapter subscription page and passes
 * purchase and recharge results on to callers. showDialog stores the activity and page address,
 * then runs initView, createDialog, displayDialog and the first load in that order, and each step
 * uses views built by the step before. The web view reports load progress through the callback
 * methods, which drive the pull-to-refresh spinner and swap between the page and an error panel.
 * The showing, backEnabled and errorShown flags are shared by these callbacks, the key handler and
 * the cancel handler, which destroys the web view and resets the flags so the dialog can be shown
 * again.
 */
package com.nornenix.online;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nornenix.R;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.XXSYWebView;

import java.util.Locale;

public class ChapterSubscribeDialog implements XXSYWebView.WebViewCallback,XXSYWebView.PurchaseListener,XXSYWebView.RechargeListener{

	/**
	 * Tags log lines with the simple class name and follows the global log level.
	 */
	protected static final Logger.LogConfig logConfig = new Logger.LogConfig() {

		@Override
		public String tag() {
			return ChapterSubscribeDialog.class.getSimpleName();
		}

		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}
	};
	private static final String TITLE = "章节订阅";

	protected Activity activity;
	protected Dialog dialog;
	protected XXSYWebView webView;
	/**
	 * Stops showDialog from building a second dialog; it is set when showing starts and cleared
	 * only in the cancel handler.
	 */
	public boolean showing = false;
	private View contentView;

	private SwipeRefreshLayout refreshLayout;
	private TextView titleView;
	private ImageView closeButton;
	private LinearLayout contentFrame;

	/**
	 * Set to false just before a user-driven close (the close button, or back with no page history
	 * left); the cancel handler reads it to decide whether to notify cancelListener, then sets it
	 * back to true.
	 */
	private boolean backEnabled = true;
	/**
	 * Subscription page address built in showDialog; reload and pull-to-refresh fall back to it.
	 */
	private String url = "";
	private View.OnClickListener retryListener;
	protected LinearLayout errorView = null;
	/**
	 * Records which of the web view and error panel is visible, so showError and hideError act
	 * only on a real change.
	 */
	private boolean errorShown = false;

	private View nightView;
	private CancelListener cancelListener = null;
	private PurchaseListener purchaseListener = null;
	private RechargeListener rechargeListener = null;

	/**
	 * Clears cache, form data and history before loading, so each open starts fresh and back
	 * navigation cannot reach pages from before this load; any failure is ignored.
	 */
	private void clearAndLoad(String url) {
		try {
			if(webView==null) return ;
			webView.clearCache(true);
			webView.clearFormData();
			webView.clearHistory();
			webView.loadUrl(url);
		} catch (Throwable t) {
		}
	}

	/**
	 * Uses the refresh spinner as the load indicator and flips it only when the state differs; it
	 * does nothing once the activity is finishing or before initView has created the layout.
	 */
	private void setLoading(boolean isLoading) {
		try {
			if (!isActivityAlive())
				return;
			if(refreshLayout==null)return ;
			if (isLoading) {
				if (!refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(true);
				}
			} else {
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
			}
		} catch (Throwable t) {
		}
	}
	
	/**
	 * Hides the web view and shows the error panel once; while errorShown is true, further
	 * failures change nothing.
	 */
	private void showError() {
		try {
			if (!isActivityAlive())return;
			if (!errorShown) {
				webView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				errorShown = true;
			}
		} catch (Throwable t) {
		}
	}

	private void stopWebLoading() {
		try {
			if (webView != null)
				webView.stopLoading();
		} catch (Throwable t) {
		}
	}

	/**
	 * Shows the built dialog unless the activity is gone or the dialog is already on screen.
	 */
	private void displayDialog() {
		try {
			if (!isActivityAlive()) {
				Logger.log(logConfig, "show-----activity is inlegal");
				return;
			}
			if (dialog != null && !dialog.isShowing())
				dialog.show();
		} catch (Throwable t) {
		}
	}

	private void showNetworkError() {		
		try{
			if (!isActivityAlive()) return;
			ToastUtil.show("亲，您的网络不给力哦");
		}catch (Throwable t) {
		}
	}

	/**
	 * Back first cancels a load in progress by stopping the spinner, the load and the timeout
	 * timer; otherwise it steps back in the page history and hides any error panel, and only when
	 * no history is left does it mark a user close and cancel the dialog.
	 */
	private void handleBack() {
		try {
			if (webView == null)return;
			if (isWebRefreshing()) {
				setLoading(false);
				webView.stopLoading();
				webView.cancelTimeoutTimer();
			} else {
				if (webView.canGoBack()) {
					webView.goBack();
					hideError();
				} else {
					backEnabled=false;
					close();
				}
			}
		} catch (Throwable t) {
		}
	}

	private void hideError() {
		try {
			if (!isActivityAlive())return;
			if (errorShown) {
				webView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				errorShown = false;
			}
		} catch (Throwable t) {
		}
	}
	
	/**
	 * Sizes the window to the full screen width and three quarters of the height, dividing first:
	 * a 1920-pixel screen gives 1920/4 = 480, times 3 = 1440, and a 1001-pixel screen gives 250 *
	 * 3 = 750. It needs contentView, so initView must run first.
	 */
	private void createDialog() {
		final ChapterSubscribeDialog outer=this;
		dialog=new Dialog(activity, R.style.bottom_dialog);
		dialog.setContentView(contentView);
		final Window window = dialog.getWindow();
    	WindowManager manager= activity.getWindowManager();
    	WindowManager.LayoutParams params= window.getAttributes();
    	DisplayMetrics dm=new DisplayMetrics();
    	manager.getDefaultDisplay().getMetrics(dm);
    	int height=dm.heightPixels;
    	params.y=height;
    	params.width=dm.widthPixels;
    	params.height=3*(height/4);
		window.setAttributes(params);
		window.setWindowAnimations(R.style.Animation_Dialog_Default);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back acts only on key release, but its case falls into the menu case, so back
				// presses and releases and menu events are all consumed and never reach the
				// activity.
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (event.getAction() == KeyEvent.ACTION_UP) {
						triggerBack(outer);
					}
				case KeyEvent.KEYCODE_MENU:
					return true;
				}
				return false;
			}
			
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Runs for every cancel path; the web view is destroyed before the activity check,
				// so it is released even while the activity is finishing.
				try{
				if(webView!=null){
					webView.destroy();
				}
				if(!isActivityAlive())return;
				Logger.log(logConfig, "dialog cancel");
				// Clearing showing lets the next showDialog call rebuild the dialog.
				showing=false;
				errorShown=false;
				// The cancel listener hears only about closes made through the close button or
				// back with no history; dismiss, close and release called from outside leave
				// backEnabled true and do not notify it.
				if(!isBackEnabledOf(outer)){
					setBackEnabled(outer, true);
					if(getCancelListenerOf(outer)!=null){
						getCancelListenerOf(outer).onCancel();
					}
				}
				setLoadingOf(outer, false);
				Logger.log(logConfig, "GC---------------");
				System.gc();
				}catch (Throwable e) {
					Logger.logError(logConfig, "Receiver not registered");
					errorShown=false;
					System.gc();
				}
			}
		
		});
	}

	/**
	 * Builds a fresh view tree and a new web view each time the dialog is shown; the web view
	 * reports loading, purchase and recharge events back to this object.
	 */
	private void initView() {
		contentView = View.inflate(activity, R.layout.online_fee, null);
		contentFrame=(LinearLayout)contentView.findViewById(R.id.online_fee_frame);
		titleView=(TextView)contentView.findViewById(R.id.tv_order_title);
		titleView.setText(TITLE);
		closeButton=(ImageView)contentView.findViewById(R.id.online_fee_x);
		final ChapterSubscribeDialog outer=this;
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBackEnabled(outer, false);
				close();	
			}
		});
		refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.web_dialog_swipe_refresh_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					if (NetworkUtil.isConnected()) {
						if(webView==null) return ;
						// A null address means nothing has loaded yet, so reload falls back to the
						// stored subscription address; the host checks are lower-cased, while the
						// own-site check matches the base address as written.
						String oldUrl=webView.getUrl();
						// own-site and payment/service pages reload in place, anything else returns to the subscription page
						if(oldUrl==null||oldUrl.contains(AppConstants.BASE_URL)||oldUrl.toLowerCase(Locale.US).contains("53kf.com")||oldUrl.toLowerCase(Locale.US).contains("alipay")||oldUrl.toLowerCase(Locale.US).contains("qq.com")){
							outer.reload();
						}else{
							loadUrlOf(outer, getUrlOf(outer));
						}
						
					} else {
						// Without a connection, the pull gesture only shows a toast and turns the
						// spinner off at once.
						showNetworkErrorOf(outer);
						setLoadingOf(outer, false);
					}
				} catch (Throwable t) {
				}
			}
		});
		refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		webView= new XXSYWebView(activity);
		webView.setIWebView(this);
		webView.setOnPurchaseListener(this);
		webView.setRechargeListener(this);
		ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
		// Removing before adding keeps the web view from sitting twice in the refresh layout.
		refreshLayout.removeView(webView);
		refreshLayout.addView(webView);
		nightView=contentView.findViewById(R.id.dialog_sub_night);
		// After the first layout the listener removes itself and sizes the night overlay to the
		// content frame's measured height; older platforms only offer the deprecated removal
		// method.
		ViewTreeObserver vto=contentFrame.getViewTreeObserver();
		if(vto.isAlive()){
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
						getContentFrameOf(outer).getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}else{
						getContentFrameOf(outer).getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getContentFrameOf(outer).getHeight());
					getNightViewOf(outer).setLayoutParams(params);
				}
			});
		}
		// The night overlay follows the reader's night mode as it stands when the view is built.
		setNightVisible(ReadSettings.getInstance().isNightMode());
		initErrorView();
	}
	
	/**
	 * An activity that is finishing counts as gone, and most UI methods here return early on it.
	 */
	private boolean isActivityAlive(){
		if(activity==null) return false;
		return !activity.isFinishing();
	}
	
	public ChapterSubscribeDialog(){
		final ChapterSubscribeDialog outer=this;
		// Created once per instance and attached to the retry button by every initErrorView call;
		// with a connection it hides the error panel and reloads, otherwise it only shows a toast.
		retryListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.web_dialog_error_retry) {
					if (NetworkUtil.isConnected()) {
						hideErrorPage(outer);
						outer.reload();
					} else {
						showNetworkErrorOf(outer);
					}
				}
			}
		};
	}
	
	public void setCancelListener(CancelListener cancelListener){
		this.cancelListener=cancelListener;
	}
	
	protected void reload() {
		try {
			if (webView == null)
				return;
			if (webView.getUrl() != null) {
				webView.reload();
			} else {// 第一次进来的时候为null,要用上个链接来加载
				this.clearAndLoad(url);
			}
		} catch (Throwable t) {
		}
	}
	
	public void setPurchaseListener(PurchaseListener pListener){
		this.purchaseListener=pListener;
	}
	
	public void setRechargeListener(RechargeListener rListener){
		this.rechargeListener=rListener;
	}
	
	/**
	 * Does nothing while showing is true. The stat_page value depends on whether the caller is a
	 * ReadActivity. If setup throws, the trace is printed and showing stays true, so later calls
	 * are ignored until a cancel resets it.
	 */
	public void showDialog(Activity activity,String bookId,String chapterId) {
		Logger.log(logConfig, "showDialog-----isShowing: "+showing);
		if(!showing){
			try {
				showing=true;
				this.activity = activity;
				if(activity instanceof ReadActivity){
					this.url = AppConstants.BASE_URL+"/Chapter/DingYue?bookid="+bookId+"&chapterid="+chapterId+"&stat_page=6_subscribe_p501";
				}else{
					this.url = AppConstants.BASE_URL+"/Chapter/DingYue?bookid="+bookId+"&chapterid="+chapterId+"&stat_page=6_subscribe_p502";
				}
				Logger.log(logConfig, "showDialog---->"+url);
				initView();
				createDialog();
				displayDialog();
				clearAndLoad(url);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Shows or hides the night overlay; any failure, such as a call before initView, is swallowed.
	 */
	protected void setNightVisible(boolean visible) {
		try {
			if (visible) {
				nightView.setVisibility(View.VISIBLE);
			} else {
				nightView.setVisibility(View.GONE);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * dismiss and close do the same thing; release does it too, even while the activity is
	 * finishing. cancel() runs the OnCancelListener, which destroys the web view.
	 */
	public final void dismiss() {
		try {
			if (!isActivityAlive())
				return;
			if (webView != null)
				webView.cancelTimeoutTimer();
			if (dialog != null && dialog.isShowing())
				dialog.cancel();
		} catch (Throwable t) {
		}
	}

	protected final void close() {
		try {
			if (!isActivityAlive())
				return;
			if (webView != null)
				webView.cancelTimeoutTimer();
			if (dialog != null && dialog.isShowing())
				dialog.cancel();
		} catch (Throwable t) {
		}
	}
	
	public void release() {
		try {
			if (activity == null)
				return;
			if (webView != null)
				webView.cancelTimeoutTimer();
			if (dialog != null && dialog.isShowing())
				dialog.cancel();
		} catch (Throwable t) {
		}
	}

	@Override
	public void onLoadEnd() {
		Logger.log(logConfig, "onLoadEnd");
		setLoading(false);
	}

	/**
	 * A failed load shows a toast, swaps in the error panel and stops the web view; the retry
	 * button or a pull to refresh starts a new load.
	 */
	@Override
	public void onLoadFailed() {
		Logger.log(logConfig, "onLoadFaied");
		showNetworkError();
		this.showError();
		this.stopWebLoading();

	}

	/**
	 * Any progress report turns the spinner on, whatever its value; onLoadEnd or onLoadSuccess
	 * turns it off.
	 */
	@Override
	public void onLoading(int process) {
		this.setLoading(true);
	}

	@Override
	public void onLoadSuccess() {
		this.setLoading(false);
	}

	/**
	 * Title, refresh-enable and book-detail requests from the web view are ignored.
	 */
	@Override
	public void onReceivedTitle(String title) {

	}

	@Override
	public void onRefreshEnable(boolean enable) {
		
	}

	@Override
	public void toBookDetailActivity(String bookId) {
		
	}

	/**可以点击返回键*/
	static boolean setBackEnabled(ChapterSubscribeDialog window,boolean backEnabled){
		window.backEnabled=backEnabled;
		return backEnabled;
	}
	
	/**
	 * These static helpers give the anonymous listeners and other code in the package access to
	 * private state and methods.
	 */
	static boolean isBackEnabledOf(ChapterSubscribeDialog window){
		return window.backEnabled;
	}
	
	static String getUrlOf(ChapterSubscribeDialog window){
		return window.url;
	}
	/**隐藏错误页面*/
	static void hideErrorPage(ChapterSubscribeDialog window){
		window.hideError();
	}
	
	static boolean setErrorShownOf(ChapterSubscribeDialog window,boolean errorShown){
		window.errorShown=errorShown;
		return errorShown;
	}
	
	static CancelListener getCancelListenerOf(ChapterSubscribeDialog window){
		return window.cancelListener;
	}

	static View getNightViewOf(ChapterSubscribeDialog window){
		return window.nightView;
	}

	static LinearLayout getContentFrameOf(ChapterSubscribeDialog window){
		return window.contentFrame;
	}
	
	static void triggerBack(ChapterSubscribeDialog window){
		window.handleBack();
	}
	
	static void showNetworkErrorOf(ChapterSubscribeDialog window){
		window.showNetworkError();
	}
	
	static void setLoadingOf(ChapterSubscribeDialog window,boolean loading){
		window.setLoading(loading);
	}
	
	static void loadUrlOf(ChapterSubscribeDialog window,String url){
		window.clearAndLoad(url);
	}
	
	static boolean isActivityAliveOf(ChapterSubscribeDialog window){
		return window.isActivityAlive();
	}

	/**
	 * Runs last in initView because it needs contentView; it attaches the shared retry listener to
	 * the retry button.
	 */
	private void initErrorView() {
		errorView=(LinearLayout) contentView.findViewById(R.id.web_dialog_error);
		errorView.setOnClickListener(null);
		contentView.findViewById(R.id.web_dialog_error_retry).setOnClickListener(retryListener);
	}
	
	/**
	 * Called from the cancel handler after a user-driven close.
	 */
	public interface CancelListener{
		void onCancel();
	}

	/**
	 * A spinning refresh layout stands for a page load in progress, and handleBack uses it to
	 * decide between cancelling the load and navigating back.
	 */
	private boolean isWebRefreshing() {
		try {
			if (refreshLayout==null) {
				return false;
			} else {
				return refreshLayout.isRefreshing();
			}
		} catch (Throwable t) {
		}
		return false;
	}

	/**
	 * Purchase and recharge results from the web page go to whichever listener was set; when none
	 * is set they are only logged.
	 */
	@Override
	public void purchaseFailed() {
		Logger.log(logConfig, "purchaseFailed");
		if(purchaseListener!=null){
			purchaseListener.purchaseFailed();
		}
	}

	@Override
	public void purchaseSuccess() {
		Logger.log(logConfig, "purchaseSuccess");
		if(purchaseListener!=null){
			purchaseListener.purchaseSuccess();
		}
	}
	
	@Override
	public void rechargeFailed() {
		Logger.log(logConfig, "rechargeFailed");
		if(rechargeListener!=null){
			rechargeListener.rechargeFailed();
		}
	}

	@Override
	public void rechargeSuccess() {
		Logger.log(logConfig, "rechargeSuccess");
		if(rechargeListener!=null){
			rechargeListener.rechargeSuccess();
		}
	}

	public interface PurchaseListener {
		void purchaseSuccess();
		void purchaseFailed();
	}
	
	public interface RechargeListener {
		void rechargeSuccess();
		void rechargeFailed();
	}
	
}
