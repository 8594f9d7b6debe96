/*
 * Answers a book-list request with a JSON array of name and size for the books in the storage
 * directory. handle keeps each regular, non-hidden file whose FileUtils.getFileType result matches
 * a BookFileFilter.BOOK_EXTENSIONS entry, ignoring case, and whose full path is a preference key,
 * then writes a whole HTTP 200 response.
 */
package com.nornenix.bookshelf.local;

import android.content.SharedPreferences;

import com.nornenix.BookStorage;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.Logger.LogConfig;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListHandler implements RequestHandler {

	/**
	 * May be null; then no file passes the preference check and the response is an empty array.
	 */
	private SharedPreferences preferences;

	private static final LogConfig logConfig = new LogConfig() {

		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return BookListHandler.class.getSimpleName();
		}

	};

	public BookListHandler(SharedPreferences shref) {
		preferences = shref;
	}

	@Override
	public void handle(String uri, HttpConnection connection) throws Exception {

		List<String> bookList = new ArrayList<String>();
		// 查找该目录下的所有的文件
		String[] fileTmps = new File(BookStorage.getStoragePath()).list();
		String[] bks = BookFileFilter.BOOK_EXTENSIONS;

		// If the directory cannot be listed, list() returns null and the loop throws inside this
		// try; the exception is passed on to the caller.
		try {
			for (int i = 0; i < fileTmps.length; i++) {

				Logger.log(logConfig, "GetBookList--->loadData--->fileTmps[i]:" + fileTmps[i]);
				// The path is built by plain concatenation, the same string later used as the
				// preference key and for the size lookup, so all three must agree.
				File fn = new File(BookStorage.getStoragePath() + fileTmps[i]);

				if (!fn.isFile() || fn.isHidden())
					continue;

				String book_style = FileUtils.getFileType(fileTmps[i]);
				Logger.log(logConfig, "GetBookList--->loadData--->fileType:" + fileTmps[i]);
				for (int j = 0; j < bks.length; j++) {

					if (book_style.equalsIgnoreCase(bks[j])) {
						// 电子书存在与preference中
						if (preferences != null && preferences.contains(BookStorage.getStoragePath() + fileTmps[i]))
							bookList.add(fileTmps[i]);
						// The first matching extension ends the inner loop whether or not the
						// preference check added the file, so each file is added at most once.
						break;
					}
				}

			}

			// With no books found, an empty JSON array is sent.
			if (bookList != null) {
				JSONArray jarry = new JSONArray();
				for (int i = 0; i < bookList.size(); i++) {

					JSONObject object = new JSONObject();
					String bookname = bookList.get(i);

					Logger.log(logConfig, "GetBookList--->loadData--->bookname:" + bookname);
					// A JSONException drops only this book from the array; the other books are
					// still sent.
					try {
						object.put("name", bookname);
						object.put("size", FileUtils.getFileSize(BookStorage.getStoragePath() + bookname));

						jarry.put(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				Logger.log(logConfig, "GetBookList--->loadData--->booklist json:" + jarry.toString());
				// Content-Length counts UTF-8 bytes, not characters: a name holding one 'é' adds
				// two bytes but one char.
				byte[] bytes = jarry.toString().getBytes("utf-8");
				if (bytes != null) {
					int fileSize = bytes.length;
					PrintStream out = new PrintStream(connection.getOutputStream());
					out.print("HTTP/1.1 200 OK\r\n");
					out.print("Accept-Ranges:none\r\n");
					out.print("Connection:close\r\n");
					out.print("Content-Length:" + (fileSize) + "\r\n");
					out.print("Content-Type:application/json\r\n");
					out.print("Server:liteserver\r\n");
					out.print("\r\n");
					out.write(bytes);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	@Override
	public boolean contains(String uri) {

		// Matches the marker anywhere in the URI, so '/x?action=getBooksListAll' also matches.
		return uri.contains("?action=getBooksList");
	}

}
