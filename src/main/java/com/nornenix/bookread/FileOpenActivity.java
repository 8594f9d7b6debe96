/*
 * Receives an ACTION_VIEW intent for a local .txt, .epub or .umd file, records it as an imported
 * book and opens it in ReadActivity. onCreate passes the intent to handleViewIntent, which derives
 * the path and file name and calls openBookFile. That method builds an Entity.Book, stores it once
 * through recordLocalBook, restores any bookmark position into ReadParams and starts the reader.
 * Errors at either level are printed and swallowed.
 */
package com.nornenix.bookread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.thirdplatform.AnalyticsTracker;

import java.io.File;

public class FileOpenActivity extends Activity {
	/**
	 * 记录本地书
	 *
	 * @param book
	 */
	private void recordLocalBook(Entity.Book book) {
		// The LocalBook file maps each book path to true, so a path already seen is not saved to
		// the data manager again; the flag is committed only after saveBook returns.
		final SharedPreferences localPre = getSharedPreferences("LocalBook",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor localPreEditor = localPre.edit();
		boolean status = localPre.getBoolean(book.bookPath, false);
		if (!status) {
			localPreEditor.putBoolean(book.bookPath, true);
			AppGlobals.getDataManager().saveBook(book);
			localPreEditor.commit();
		}
	}

	private void handleViewIntent(Intent intent) throws Exception {
		String filename = null;

		String bookPath = null;
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri fileURI = intent.getData();
			bookPath = fileURI.getPath();
			if (bookPath != null && !bookPath.equals("")) {
				// The name is the last path segment, e.g. /sdcard/books/Tale.TXT gives Tale.TXT.
				filename = bookPath.substring(bookPath.lastIndexOf("/") + 1,
						bookPath.length());
			}

		}
		if (bookPath != null && !bookPath.equals("")) {
			// The extension check ignores case, so Tale.TXT passes; for any other path the
			// activity is not finished here.
			String lowerPath = bookPath.toLowerCase();
			if (lowerPath.endsWith(".txt") || lowerPath.endsWith(".epub")
					|| lowerPath.endsWith(".umd")) {
				openBookFile(bookPath, filename);
				finish();
			}
		}
	}

	private void openBookFile(String bookPath, String filename) {
		try {
			Entity.Book book = new Entity.Book();
			book.Title = filename;
			book.bookPath = bookPath;
			book.isImported = 1;
			book.progress = -1;
			book.InsertTime = System.currentTimeMillis() + "";
			File file = new File(bookPath);
			// File.length and lastModified return 0 when the file is missing, so these fields are
			// still filled.
			book.strLength = file.length() + "";
			book.lastModifiedTime = file.lastModified();
			// Text after the last dot, e.g. Tale.TXT gives TXT; a name with no dot yields the
			// whole name.
			book.expandedName = filename.substring(
					filename.lastIndexOf(".") + 1, filename.length());
			// 记录本地书
			recordLocalBook(book);
			Entity.BookMarkInfo bookMarkInfo = BookMarkController.getBookMarkByArgs(book.bookPath,
					DisplayUtil.getBookType(book.expandedName),null);

			final Intent readIntent = new Intent();
			final Bundle readBundle = new Bundle();
			final ReadParams params = new ReadParams();

			// Checked after recordLocalBook, so a file whose extension fails this check is still
			// recorded but not opened.
			if ( !DisplayUtil.isSupportedFormat(book.expandedName )) {
				return;
			}

			// Defaults of progress 0 and chapter length 1 are replaced when a bookmark exists for
			// this path and book type.
			params.setProgress(String.valueOf(0));
			params.setChapterLength(String.valueOf(1));
			if (bookMarkInfo != null) {
				params.setChapterId(bookMarkInfo.chapterId);
				params.setProgress(bookMarkInfo.reaProgress);
				params.setChapterLength(bookMarkInfo.chapterContentLength);
			}
			params.setBookTitle(book.Title);
			params.setBookPath(book.bookPath);
			params.setLocalPath(book.bookPath);
			params.setFormat(book.expandedName);
			params.setExpandedName(book.expandedName);
			params.setLastModifiedTime(book.lastModifiedTime);
			params.setFileLength(book.strLength);
			// ReadActivity receives everything as one serializable ReadParams under the key
			// params.
			readBundle.putSerializable("params", params);
			readIntent.putExtras(readBundle);
			readIntent.setClass(this, ReadActivity.class);
			startActivity(readIntent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			try {
				handleViewIntent(intent);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsTracker.endPageTracking(this);
		AnalyticsTracker.pauseSession(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.startPageTracking(this);
		AnalyticsTracker.resumeSession(this);
	}
}
