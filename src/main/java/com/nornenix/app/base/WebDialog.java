/*
 * Hosts a full-screen web page in a dialog on top of an Activity, with a title bar, back and close
 * buttons, a pull-to-refresh spinner and an error panel with a retry button. The constructor
 * inflates the views, builds the dialog, shows it and starts loading the start URL. The web view
 * reports progress, success, failure and end through the callback methods, which drive the
 * spinner, the title and the swap between the page and the error panel. Back presses walk the page
 * history before closing. Cancelling the dialog destroys the web view, so an instance serves one
 * showing.
 */
package com.nornenix.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.view.XXSYWebView;

import java.util.Locale;

public class WebDialog implements XXSYWebView.WebViewCallback {

    /**
     * Log settings shared by every message here: default level, tagged with the simple class name.
     */
    protected static final Logger.LogConfig logTag = new Logger.LogConfig() {

		@Override
		public int logLevel() {
			return Logger.DEFAULT_LEVEL;
		}

		@Override
		public String tag() {
			return WebDialog.class.getSimpleName();
		}
	};

    private SwipeRefreshLayout swipeRefreshLayout;
    protected XXSYWebView webView;

    /**
     * Start URL; the refresh handler and reloadPage return to it with loadPage.
     */
    private String url = "";
    /**
     * Initial title text, shown until a loaded page supplies a non-empty title of its own.
     */
    private String title = "";

    protected Activity activity;
    private View dialogView;
    protected Dialog dialog;
    private ImageButton backButton = null;
    private TextView titleView;
    private TextView closeButton;
    /**
     * Read only by closeDialog, so it applies to the close button and to back with no history, but
     * not to dismiss().
     */
    private boolean finishOnDismiss = false;

    protected LinearLayout errorView = null;
    /**
     * Tracks which of the web view and the error panel is visible, so repeated show or hide calls
     * do nothing.
     */
    private boolean errorShown = false;

	@Override
	public void onRefreshEnable(boolean enable) {
		
	}

    @Override
    public void onLoadSuccess() {
        Logger.log(logTag, "onLoadSuccess");
        setRefreshing(false);
    }

    @Override
    public void onLoadFailed() {
        Logger.log(logTag, "onLoadFailed");
        showNoNetworkToast();
        showErrorView();
        stopWebLoading();
    }

    @Override
    public void onLoading(int progress) {
        Logger.log(logTag, "onLoading");
        setRefreshing(true);
    }

    @Override
    public void onLoadEnd() {
        Logger.log(logTag, "onLoadEnd");

        try {
            if (!isActivityAlive()) {
				return;
			}
            // An empty or null page title leaves the earlier text in place, so the constructor's
            // title stays when a page has none.
            if (webView != null && titleView != null) {
                String realTitle = webView.getTitle();
                if (realTitle != null && realTitle.length() > 0) {
                    titleView.setText(realTitle);
                }
            }
        } catch (Throwable e) {

        }
        setRefreshing(false);
    }

	@Override
	public void onReceivedTitle(String title) {
		
	}

	/**
	 * Empty hooks for subclasses: onDialogHidden runs after back closes the dialog,
	 * onDialogCancelled from the cancel listener, onDialogClosed after the close button.
	 */
	protected void onDialogHidden() {

    }

    protected void onDialogCancelled() {

    }

    protected void onDialogClosed() {

    }

	@Override
	public void toBookDetailActivity(String bookId) {
		
	}

    /**
     * Calls setRefreshing on the layout only when the wanted state differs from the current one; a
     * finishing Activity or unbuilt layout makes it a no-op.
     */
    private void setRefreshing(boolean refresh) {
        try {
            if (!isActivityAlive()) {
				return;
			}
            if (swipeRefreshLayout == null) {
				return;
			}
            if (refresh && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            } else if (!refresh && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Throwable e) {

        }
    }

    private void showNoNetworkToast() {
        try {
            if (!isActivityAlive()) {
				return;
			}
            ToastUtil.show("亲，您的网络不给力哦");
        } catch (Throwable e) {
        }
    }

    private void showDialog() {
        try {
            if (!isActivityAlive()) {
				return;
			}
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Hides the page and shows the error panel; the retry button and a successful back navigation
     * undo it through hideErrorView.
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

    private void stopWebLoading() {
        try {
            if (webView != null) {
                webView.stopLoading();
            }
        } catch (Throwable e) {

        }
    }

    private boolean isSwipeRefreshing() {
        try {
            if (swipeRefreshLayout == null) {
				return false;
			}
            return swipeRefreshLayout.isRefreshing();
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * A press while the spinner runs only stops the load and its timeout timer, so for example one
     * press cancels a slow page and a second press goes back a page. With no history left, the
     * dialog closes instead.
     */
    private void handleBack() {
        try {
            if (webView == null) {
                return;
            }
            if (isSwipeRefreshing()) {
                setRefreshing(false);
                webView.stopLoading(); //正在加载，则首先取消加载
                webView.cancelTimeoutTimer();
                return;
            }
            if (webView.canGoBack()) {
                webView.goBack();
                hideErrorView();
            } else {
                closeDialog();
                onDialogHidden();
            }
        } catch (Throwable e) {

        }
    }

	
	 /**
	  * Needs dialogView from initViews, so the constructor calls initViews first.
	  */
	 private void createDialog() {
	        dialog = new Dialog(activity, R.style.dialog_full_title) ;
	        dialog.getWindow().setWindowAnimations(R.style.Anim_Horizontal);
	        dialog.setContentView(dialogView);

	        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	            @Override
	            public boolean onKey(DialogInterface dialog, int keyCode,
	                    KeyEvent event) {
	                switch (keyCode) {
	                case KeyEvent.KEYCODE_BACK:
	                    // Back is consumed on both down and up but acted on only at up, so one
	                    // press makes one handleBack call.
	                    if (event.getAction() == KeyEvent.ACTION_UP) {
	                        handleBack();
	                    }
	                    return true;
	                // Menu presses are swallowed; any other key is left to the dialog's default
	                // handling.
	                case KeyEvent.KEYCODE_MENU:
	                    return true;
	                default:
	                    return false;
	                }
	            }
	        });

	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                try {
	                    // The web view is destroyed even when the Activity is finishing, before
	                    // the liveness check returns early.
	                    if (webView != null) {
	                        webView.destroy();
	                    }
	                    if (!isActivityAlive()) {
						return;
					}
	                    Logger.log(logTag, "dialog cancel");
	                    onDialogCancelled();
	                    setRefreshing(false);
	                    errorShown = false;
	                    Logger.log(logTag, "GC---------------");
	                    System.gc();
	                    
	                } catch (Throwable e) {
	                    Logger.logError(logTag, "Receiver not registered");
	                    // The failure path still resets the error flag so state matches a fresh
	                    // dialog.
	                    errorShown = false;
	                    System.gc();
	                }
	            }
	        });
	    }


    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.web_dialog_error_retry:
                // Without a network the error panel stays up and only the toast shows.
                if (NetworkUtil.isNetworkAvailable()) {
                    hideErrorView();
                    reloadPage();
                } else {
                    showNoNetworkToast();
                }
                break;
            default:
                break;
            }
        }
    };

    private void bindErrorView() {
        errorView = (LinearLayout) dialogView.findViewById(R.id.web_dialog_error);
        errorView.setOnClickListener(null);
        View retry = dialogView.findViewById(R.id.web_dialog_error_retry);
        retry.setOnClickListener(retryListener);
    }

    /**
     * Cancelling fires the cancel listener, which destroys the web view; finishOnDismiss then also
     * ends the host Activity.
     */
    protected final void closeDialog() {
        try {
            if (!isActivityAlive()) {
				return;
			}
            if (webView != null) {
                webView.cancelTimeoutTimer();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                if (finishOnDismiss) {
                    activity.finish();
                }
            }
        } catch (Throwable e) {

        }
    }

    private void initViews() {
        dialogView = View.inflate(activity, R.layout.web_dialog_layout, null);

        titleView = (TextView) dialogView.findViewById(R.id.web_dialog_title);
        titleView.setText(title);

        closeButton = (TextView) dialogView.findViewById(R.id.web_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                onDialogClosed();
            }
        });

        backButton = (ImageButton)dialogView.findViewById(R.id.web_dialog_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) dialogView.findViewById(R.id.web_dialog_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull without network shows the toast and clears the spinner straight away.
                try {
                    if (NetworkUtil.isNetworkAvailable()) {
                        if (webView == null) {
							return;
						}
                        String curUrl = webView.getUrl();
                        // Ordinary pages reload the start URL; setting, service and payment pages reload in place
                        if (curUrl != null) {
                            // dstUrl is true only when none of the four fragments appears, so a
                            // settings, service or payment page reloads in place while any other
                            // page goes back to the start URL with cache and history cleared. A
                            // null current URL falls to reloadPage, which itself loads the start
                            // URL.
                            boolean dstUrl = !curUrl.contains(AppConstants.SETTING_URL)
                                && !curUrl.toLowerCase(Locale.US).contains("53kf.com")
                                && !curUrl.toLowerCase(Locale.US).contains("alipay") && !curUrl.toLowerCase(Locale.US).contains("qq.com");
                            if (!dstUrl) {
								reloadPage();
							} else {
								loadPage(url);
							}
                        } else {
                            reloadPage();
                        }
                    } else {
                        showNoNetworkToast();
                        setRefreshing(false);
                    }
                } catch (Throwable e) {
                }
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_red_light);

        // Created in code and registered as this object's callback target before it is placed in
        // the refresh layout.
        webView = new XXSYWebView(activity);
        webView.setIWebView(this);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        // Removing first keeps the web view from being added to the layout twice.
        swipeRefreshLayout.removeView(webView);
        swipeRefreshLayout.addView(webView);

        bindErrorView();
    }

    /**
     * Guard used by most UI methods; a null Activity counts as not alive.
     */
    private boolean isActivityAlive() {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return true;
    }

    /**
     * Used by the constructor, by refresh on ordinary pages and by reloadPage when nothing has
     * loaded yet; cache, form data and history are wiped before each load.
     */
    private void loadPage(String url) {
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
     * Reloads the current page if the web view has a URL, otherwise starts from the start URL.
     */
    protected void reloadPage() {
        try {
            if (webView == null) {
				return;
			}
            if (webView.getUrl() != null) {
                webView.reload();
            } else {
                loadPage(url);
            }
        } catch (Throwable e) {

        }
    }


    /**
     * Cancels like closeDialog but never finishes the Activity and calls no closing hook.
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
        }
    }
    
    /**
     * Steps must stay in this order: views, then the dialog built from them, then showing, then
     * loading into the shown web view.
     */
    public WebDialog(Activity activity, String url, String title) {
        this.activity = activity;
        this.url = url;
        this.title = title;
        initViews();
        createDialog();
        showDialog();
        loadPage(this.url);
    }

    public final void setFinishOnDismiss(boolean finishOnDismiss) {
        this.finishOnDismiss = finishOnDismiss;
    }

}
