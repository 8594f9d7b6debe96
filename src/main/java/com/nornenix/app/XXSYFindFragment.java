/*
 * Hosts the Find tab: a pull-to-refresh layout wrapping a web view that starts on
 * AppConstants.defaultUrl, plus a header with a search entry and an error panel. onCreateView
 * calls initViews to wire these views, and the web view then reports progress and results through
 * the WebViewCallback methods. Those callbacks toggle the progress bar, end the refresh animation
 * and swap the web view for the error panel. The errorShown flag is shared by showErrorView and
 * hideErrorView so each swap happens once. handleMessage2 recolors the header from the current
 * skin or scrolls the page to the top.
 */
package com.nornenix.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;
import com.nornenix.R;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.ActivityHelper;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.theme.SkinLoader;
import com.nornenix.theme.SkinPrefs;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.XXSYWebView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Locale;

/**
 * Find tab Fragment
 */
public class XXSYFindFragment extends XXSYFragmentBase
		implements View.OnClickListener, XXSYWebView.WebViewCallback {
	/**
	 * Tags log lines with the class's simple name and follows the global Logger.level, so the
	 * Logger.debug calls here are filtered by that level.
	 */
	private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
		@Override
		public String tag() {
			return XXSYFindFragment.class.getSimpleName(
					);
		}

		@Override
		public int logLevel() {
			return Logger.level;
		}
	};
	private final int defaultFlags = 33751040;
	private XXSYWebView webView;
	private View rootView;
	private ImageView searchImage;
	private LinearLayout searchLayout;
	private RelativeLayout headLayout;
	private LinearLayout errorLayout;
	private PtrClassicFrameLayout refreshLayout;
	protected LinearLayout progressBar;
	String defaultUrl = AppConstants.defaultUrl;
	/**
	 * True while the error panel replaces the web view; the show and hide methods check it so
	 * repeated failures or retries don't redo the visibility swap.
	 */
	private boolean errorShown = false;

	@Override
	public void onRefreshEnable(boolean enabled) {
	}

	@Override
	public void onReceivedTitle(String title) {
	}

	@Override
	public boolean handleMessage2(Message message) {
		// Handled messages return true; any other what value is passed to the base class.
		switch (message.what) {
			case 50462720:
				applyHeaderTheme(
						);
				break;
			case android.R.dimen.dialog_min_width_major:
				if (webView != null) {
					// Calls a goTop function defined by the loaded page through a javascript: URL,
					// so it only has an effect when that page defines it.
					webView.loadUrl("javascript:goTop()");
				}
				AnalyticsTracker.trackEventInContext(activity, "search_go_top");
				break;
			default:
				return super.handleMessage2(message);
		}
		return true;
	}

	/**
	 * Colors the header with the skin's "header_bg" when a skin is enabled.
	 */
	void applyHeaderTheme() {
		try {
			final SkinPrefs prefs = SkinPrefs.getInstance(activity);
			if (prefs.isSkinEnabled()) {
				final SkinLoader skinLoader = SkinLoader.getInstance(activity);
				Resources resources = skinLoader.resources;
				String packageName = skinLoader.packageName;
				if (resources != null) {
					// The color is looked up by name in the skin package's own Resources, so the
					// id belongs to that package and not to the app's R class.
					int id = resources.getIdentifier("header_bg", "color", packageName);
					// From API 23 getColor takes a theme; older versions need the one-argument
					// form.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						headLayout.setBackgroundColor(resources.getColor(id, activity.getTheme())
								);
					}
					else {
						//noinspection deprecation
						headLayout.setBackgroundColor(resources.getColor(id)
								);
					}
				}
			}
			else {
				// Without a skin the header uses the fixed #4FC2F1, which the catch block reuses
				// so a failing skin still gets a color; if the skin's resources are null, the
				// header keeps its current color.
				headLayout.setBackgroundColor(Color.parseColor("#4FC2F1"));
			}
		}
		catch (Exception e) {
			headLayout.setBackgroundColor(Color.parseColor("#4FC2F1"));
			e.printStackTrace(
					);
		}
	}

	public String getCurrentUrl() {
		if (webView != null) {
			return webView.getUrl(
					);
		}
		// Before onCreateView has created the web view, AppConstants.emptyUrl is returned instead
		// of null.
		return AppConstants.emptyUrl;
	}

	public void goBackInWebView() {
		// Must run after onCreateView, because webView is used here without a null check.
		Logger.debug(logConfig, "mWebView URL: " + webView.getUrl(
				));
		if (webView.canGoBack(
				)) {
			Logger.debug(logConfig, "mWebView " + " URL: " + webView.getUrl(
					));
			webView.goBack(
					);
			// Going back hides the error panel so the previous page shows again.
			hideErrorView(
					);
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the ids for this tab.
		super.onClick(v);
		final int viewId = v.getId(
				);
		switch (viewId) {
			// The search icon and the search bar both open the search screen with a slide-in;
			// without an attached activity a toast is shown instead.
			case R.id.find_search_img:
			case R.id.find_search_layout:
				if (activity != null) {
					Intent intent = new Intent(activity, XXSYSearchActivity.class);
					activity.startActivity(intent);
					ActivityHelper.slideInTransition(activity);
				}
				else {
					ToastUtil.show("\u5237\u65b0\u9875\u9762\u540e\u91cd\u8bd5\uff01");
				}
				break;
			case R.id.find_error:
				// A tap on the error panel retries only when the network is up; otherwise a toast
				// appears and the panel stays.
				if (NetworkUtil.isNetworkAvailable(
						)) {
					hideErrorView(
							);
					refreshPage(
							);
				}
				else {
					showNetworkErrorToast(
							);
				}
		}
	}

	private void bindErrorView(View view) {
		errorLayout = (LinearLayout) view.findViewById(R.id.find_error);
		errorLayout.setOnClickListener(this);
	}

	private void hideErrorView() {
		if (errorShown) {
			webView.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			errorShown = false;
		}
	}

	@Override
	public void onLoadSuccess() {
		this.setProgressVisible(false);
	}

	@Override
	public void onLoadEnd() {
		// Runs whether or not the load succeeded, ending the pull-to-refresh animation and hiding
		// the progress bar.
		refreshLayout.refreshComplete(
				);
		this.setProgressVisible(false);

	}

	@Override
	public void onLoadFailed() {
		// Skipped once the activity is gone or finishing; loading is stopped after the error panel
		// is shown.
		if ((activity != null) && !activity.isFinishing(
				)) {
			showNetworkErrorToast(
					);
			showErrorView(
					);
			webView.stopLoading(
					);
		}
	}

	private void showErrorView() {
		if (!errorShown) {
			webView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			errorShown = true;
		}
	}

	@Override
	public void onLoading(int newProgress) {
		this.setProgressVisible(true);

	}

	/**
	 * Ignored while the activity is null or finishing. Showing is suppressed during a
	 * pull-to-refresh so both indicators never appear together, and checkCanDoRefresh in turn
	 * blocks pulling while the bar is visible.
	 */
	private void setProgressVisible(boolean visible) {
		if ((activity != null) && !activity.isFinishing(
				)) {
			if (!visible) {
				//hide progress bar
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
			else {
				// not shown while the pull-to-refresh header is active
				if (!refreshLayout.isRefreshing(
						)) {
					if ((progressBar != null) && (progressBar.getVisibility(
							) != View.VISIBLE)) {
						//show progress bar
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(logConfig, "find fragment oncreatview");
		// attachToRoot is false because the fragment system attaches the returned view.
		rootView = inflater.inflate(R.layout.find, container, false);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume(
				);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews(View root) {
		searchImage = (ImageView) root.findViewById(R.id.find_search_img);
		searchLayout = (LinearLayout) root.findViewById(R.id.find_search_layout);
		headLayout = (RelativeLayout) root.findViewById(R.id.find_head);
		if (ReadApplicationLike.typeface != null) {
			((TextView) root.findViewById(R.id.find)).setTypeface(ReadApplicationLike.typeface);
		}
		progressBar = (LinearLayout) root.findViewById(R.id.heartbeat_progress_bar);
		refreshLayout = (PtrClassicFrameLayout) root.findViewById(R.id.pull_to_refresh);
		refreshLayout.setEnabledNextPtrAtOnce(true);
		refreshLayout.setLastUpdateTimeRelateObject(this);
		final XXSYFindFragment outer = this;
		refreshLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// With the network up, a null URL, one containing AppConstants.excludedHost, or
				// one containing any of three hard-coded third-party hosts is reloaded in place.
				// The third-party hosts are matched case-insensitively, using lowercase with
				// Locale.US; excludedHost is matched case-sensitively. Any other page is replaced
				// by defaultUrl with cache and history cleared.
				if (NetworkUtil.isNetworkAvailable(
						)) {
					if (outer.getWebViewOf(
							) == null) {
						return;
					}
					String url = outer.getWebViewOf(
							).getUrl(
							);
					// excluded and third-party pages are only reloaded, others go back to the default page
					if (url == null ||
							url.contains(AppConstants.excludedHost) ||
							url.toLowerCase(Locale.US).contains("53kf.com") ||
							url.toLowerCase(Locale.US).contains("alipay") ||
							url.toLowerCase(Locale.US).contains("qq.com")) {
						outer.refreshPage(
								);
					}
					else {
						outer.reloadPage(
								defaultUrl);
					}
				}
				else {
					// Offline, a toast is shown, the refresh animation ends at once and the
					// progress bar is hidden.
					showNetworkErrorFor(
							outer);
					frame.refreshComplete(
							);
					setProgressVisibleFor(
							outer,
							false);
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts only when the progress bar is hidden and the web view cannot
				// scroll further up.
				if ((outer.progressBar.getVisibility(
						) != View.VISIBLE) && PtrDefaultHandler.checkContentCanBePulledDown(frame, outer.getWebViewOf(
						), header)) {
					return true;
				}
				return false;
			}
		});
		webView = (XXSYWebView) root.findViewById(R.id.web_view);
		WebSettings settings = webView.getSettings(
				);
		// JavaScript is needed for the goTop call and for the pages' own scripts.
		settings.setJavaScriptEnabled(true);
		// Registers this fragment to receive the onLoading, onLoadEnd, onLoadFailed and
		// onLoadSuccess callbacks.
		webView.setIWebView(this);
		// The first load goes through reloadPage, so it starts with a cleared cache and history.
		this.reloadPage(
				defaultUrl);
		bindErrorView(
				root);
		searchImage.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
	}

	@Override
	public void toBookDetailActivity(String url) {
		// Opens the URL in a WebEmptyContainerActivity under the extra "web_activity_url", with
		// "use_txt_close" set to false.
		Intent intent = new Intent(activity, WebEmptyContainerActivity.class);
		intent.putExtra("web_activity_url", url);
		intent.putExtra("use_txt_close", false);
		this.startActivity(intent);
		ActivityHelper.slideInTransition(activity);
	}

	private void refreshPage() {
		if (webView == null) {
			return;
		}
		String url = webView.getUrl(
				);
		// Reloads the current page; when no URL has loaded yet, it falls back to loading
		// AppConstants.emptyUrl through reloadPage.
		if (url != null) {
			webView.reload(
					);
		}
		else {
			reloadPage(
					AppConstants.emptyUrl);
		}
	}

	/**
	 * load action with url
	 * @param url
	 */
	private void reloadPage(String url) {
		if (webView == null) {
			return;
		}

		// Clearing the cache (true includes disk files), form data and history before loading
		// means back navigation cannot return to pages from before the reload.
		webView.clearCache(true
				);
		webView.clearFormData(
				);
		webView.clearHistory(
				);
		webView.loadUrl(url);
	}

	private void showNetworkErrorToast() {
		ToastUtil.show(R.string.network_error);
	}

	/**
	 * These static helpers let the anonymous PtrHandler reach private instance methods through the
	 * outer reference.
	 */
	private static void showNetworkErrorFor(XXSYFindFragment object) {
		object.showNetworkErrorToast(
				);
	}

	private XXSYWebView getWebViewOf(
			) {
		return webView;
	}

	private static void setProgressVisibleFor(XXSYFindFragment object, boolean visible) {
		object.setProgressVisible(visible
				);
	}
}
