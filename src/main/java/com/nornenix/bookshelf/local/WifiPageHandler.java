/*
 * Serves the web page files bundled in the app's assets under 'wifi/'. contains accepts URIs whose
 * path, with any query cut off, ends in a listed page-file extension or ':2121'. handle cuts the
 * query the same way and maps the last path segment to an asset folder by its extension. It then
 * reads the asset fully into memory and writes a 200 response whose Content-Type is also chosen by
 * extension.
 */
package com.nornenix.bookshelf.local;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.nornenix.app.AppGlobals;
import com.nornenix.Logger;
import com.nornenix.Logger.LogConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class WifiPageHandler implements RequestHandler {

	private static final LogConfig logConfig = new LogConfig() {

		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return WifiPageHandler.class.getSimpleName();
		}

	};

	/**
	 * Copies the stream into a growing in-memory buffer 1024 bytes at a time until read reports no
	 * more data; the caller still closes the stream.
	 */
	public static byte[] readBytes(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) > 0) {
			bos.write(buffer, 0, len);
		}

		return bos.toByteArray();

	}

	@Override
	public void handle(String uri, HttpConnection connection) throws Exception {

		OutputStream out = connection.getOutputStream();

		int index = uri.indexOf("?");
		Logger.log(logConfig, "WifiTransBook--->loadData--->index:" + index);
		// A '?' at position 0 is not cut, since the index must be above zero.
		if (index > 0) {
			uri = uri.substring(0, index);
		}
		Logger.log(logConfig, "WifiTransBook--->loadData--->indexhander uriSub:" + uri);

		InputStream is;
		AssetManager assetManager;
		String bookname = "";
		String bookName = "";

		// Bare host-and-port or root requests get the index page.
		if (uri.endsWith(":2121") || uri.endsWith(":2121/") || uri.equals("/")) {
			bookname = "index.html";
			bookName = "wifi/index.html";
		} else {

			// Only the last segment is kept, so '/css/main.css' and '/x/main.css' both become
			// 'main.css' and map to 'wifi/css/main.css'.
			bookname = uri.substring(uri.lastIndexOf("/") + 1);
			// A URI ending in '/' leaves an empty name, and the method returns without writing any
			// response.
			if (TextUtils.isEmpty(bookname))
				return;
			// 是否是html页面
			if (bookname.endsWith(".html"))
				bookName = "wifi/" + bookname;
			if (bookname.endsWith(".css"))
				bookName = "wifi/css/" + bookname;
			if (bookname.endsWith(".js") || bookname.endsWith(".swf"))
				bookName = "wifi/js/" + bookname;

			if (bookname.endsWith(".png") || bookname.endsWith(".jpg"))
				bookName = "wifi/i/" + bookname;

		}

		// 加载资源文件
		assetManager = AppGlobals.getContext().getAssets();
		is = assetManager.open(bookName);
		// The whole asset is read before the headers are written so that Content-Length is exact.
		byte[] b1 = readBytes(is);
		is.close();
		// 文件大小
		int filesize = b1.length;

		// 给浏览器返回消息
		PrintStream ps = new PrintStream(out);
		ps.print("HTTP/1.1 200 OK\r\n");
		ps.print("Accept-Ranges:none\r\n");
		ps.print("Connection:close\r\n");
		ps.print("Content-Length:" + (filesize) + "\r\n");
		// Types are picked from the segment name; any other ending is sent as text/plain.
		if (bookname.endsWith(".css")) {
			ps.print("Content-Type:text/css\r\n");
		} else if (bookname.endsWith(".js")) {
			ps.print("Content-Type:text/javascript\r\n");
		} else if (bookname.endsWith(".html")) {
			ps.print("Content-Type:text/html\r\n");
		} else if (bookname.endsWith(".png")) {
			ps.print("Content-Type:image/png\r\n");
		} else if (bookname.endsWith(".jpg")) {
			ps.print("Content-Type:image/jpeg\r\n");
		} else if (bookname.endsWith(".swf")) {
			ps.print("Content-Type:application/x-shockwave-flash\r\n");
		} else
			ps.print("Content-Type:text/plain\r\n");
		ps.print("Server:liteserver\r\n");
		ps.print("\r\n");
		ps.write(b1);

	}

	@Override
	public boolean contains(String uri) {
		Logger.log(logConfig, "WifiTransBook----->uri: " + uri);
		int index = uri.indexOf("?");
		Logger.log(logConfig, "WifiTransBook----->index: " + index);
		if (index <= 0) {

			if (uri.endsWith(":2121") || uri.endsWith(":2121/") || uri.endsWith(".js") || uri.endsWith(".html") || uri.endsWith(".css")
					|| uri.endsWith(".jpg") || uri.endsWith(".png") || uri.endsWith(".swf") || uri.equals("/"))
				return true;
			else
				return false;
		} else {
			String uriSub = uri.substring(0, index);
			Logger.log(logConfig, "WifiTransBook----->uriSub: " + uriSub);
			// A root path with a query, such as '/?action=getBooksList', is not claimed here.
			if (uriSub.equals("/"))
				return false;
			if (uriSub.endsWith(":2121") || uriSub.endsWith(":2121/") || uriSub.endsWith(".js") || uriSub.endsWith(".html")
					|| uriSub.endsWith(".css") || uriSub.endsWith(".jpg") || uriSub.endsWith(".png") || uriSub.endsWith(".swf")
					|| uriSub.equals("/"))
				return true;
			else
				return false;
		}

	}
}
