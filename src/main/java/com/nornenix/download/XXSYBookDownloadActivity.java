/*
 * Shows a book's web page and reports that book's chapter cache downloads. It acts as the web
 * view's DownloadListener. Callbacks whose bookId matches currentBookId become messages through
 * sendMsg. onHandleMessage then shows or hides the hint layout and, when a download ends, asks the
 * page to refresh. A granted permission result with request code 3 starts the download using the
 * URL and name stored by setDownloadInfo.
 */
package com.nornenix.download;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.nornenix.ActivityHelper;
import com.nornenix.app.base.XXSYWebBaseActivity;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;
import com.nornenix.view.XXSYWebView;

/**
 * 书籍缓存下载界面（WebView）
 */
public class XXSYBookDownloadActivity extends XXSYWebBaseActivity implements XXSYWebView.DownloadListener {

	/**
	 * Framework color resource ids used only as distinct what-codes for sendMsg and
	 * onHandleMessage; their color values play no part.
	 */
	private static final int MSG_DOWNLOADING = android.R.color.primary_text_dark;
	private static final int MSG_DOWNLOAD_END = android.R.color.primary_text_dark_nodisable;
	private static final int DARKER_GRAY_RES = android.R.color.darker_gray;

	private String downloadUrl;
	private String fileName;

	private static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LEVEL_DEBUG;
		}

		@Override
		public String tag() {
			return XXSYBookDownloadActivity.class.getSimpleName();
		}
	};

	/**
	 * Static, so it is shared by every instance and visible from other classes. Callbacks,
	 * finishDownload and back navigation update it.
	 */
	public static boolean isDownloading = false;

	// 当前正在下载的书籍ID
	private String currentBookId = "0";

	public void setDownloadInfo(String srcUrl, String fileName){
		this.downloadUrl = srcUrl;
		this.fileName = fileName;
	}
	
	private void cancelProgressDialog() {
		Logger.log(LOG_CONFIG, "cancelProgressDialog: Cancel Hint Layout");
		if (mHintLayout != null) {
			if (mHintLayout.getVisibility() == View.VISIBLE) {
				mHintLayout.setVisibility(View.GONE);
			}
		}
	}

	private void showProgressDialog(String msg) {	
		if(mHintLayout == null || mHintTextView == null){
		}else{
			mHintLayout.setVisibility(View.VISIBLE);
			mHintTextView.setText(msg);
		}
	}

	@Override
	public void downloading(int currentDownloadIndex, int total, String bookId) {
		//显示正在下载 并显示进度
		Logger.log(LOG_CONFIG, "downloading: currentDownloadIndex:" + currentDownloadIndex + "; total:" + total + "; bookId:" + bookId + "; mCurrentDownloadBookId:" + currentBookId);
		// Callbacks for any other book are ignored. bookId must not be null, since equals is
		// called on it.
		if(bookId.equals(currentBookId)){
			isDownloading = true;
			sendMsg(MSG_DOWNLOADING, "正在下载章节("+currentDownloadIndex+"/"+total+")");
		}
	}

	/**
	 *
	 * @param bookId
     * @param msg 消息
     * 0 : 下载完成
     */
	@Override
	public void finishDownload(String bookId, String msg) {
		Logger.log(LOG_CONFIG, "finishDownload bookId:" + bookId + ";msg:" + msg );
		// Cleared for every finished download, even one for a different book.
		isDownloading = false;
		if(bookId.equals(currentBookId) ) {
			//下载完成 取消显示下载进度 刷新Web页面
			sendMsg(MSG_DOWNLOAD_END, null);
			// "0" signals success. Any other msg is shown to the user as-is.
			if("0".equals(msg)) {
				ToastUtil.show("下载完成");
			} else{
				ToastUtil.show(msg);
			}
		}
	}


	@Override
	public void onBackPressed() {	
		cancelProgressDialog();
		// Resetting the ID makes late callbacks for the book just left no longer match.
		this.currentBookId = "0";
		isDownloading = false;
		finish();
		ActivityHelper.transitionBack(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		String bookName = getIntent().getStringExtra("bookName");		
		// If the extra is absent, currentBookId becomes null and no callback ever matches.
		this.currentBookId = getIntent().getStringExtra("bookId");
		
		Logger.logInfo(LOG_CONFIG, "getIntent() bookId:" + currentBookId);
		
		if (bookName != null) {
			mTitleTextView.setText(bookName);
		}
		mWebView.setOnDownloadListener(this);
		
	}

	@Override
	public boolean onHandleMessage(Message msg) {
		int msgId = msg.what;
		switch (msgId) {
		case MSG_DOWNLOADING:
			Logger.log(LOG_CONFIG, "onHandleMessage: DOWNLOADING");
			showProgressDialog((String)msg.obj);
			return true;
		case MSG_DOWNLOAD_END:
			Logger.log(LOG_CONFIG, "onHandleMessage: DOWNLOAD_END");
			cancelProgressDialog();
			if (null != mWebView) {				
				// Calls the page's own freshpage() script so it can show the newly cached
				// chapters.
				mWebView.loadUrl("javascript:freshpage()");
			}
			return true;
		}
		return super.onHandleMessage(msg);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// 获取权限结果回调
		switch (requestCode) {
			case 3:
				// Only the first permission's result is checked. downloadUrl and fileName must
				// have been set through setDownloadInfo before this result arrives.
				if (null != mWebView && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					mWebView.getJs().beginDownload(this.downloadUrl, this.fileName);
				}
				break;
		}
	}
}
