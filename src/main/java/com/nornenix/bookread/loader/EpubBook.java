package com.nornenix.bookread.loader;

import android.text.Html;

import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.ReadParams;
import com.nornenix.Logger;
import com.nornenix.util.XmlParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * A local epub book read by chapter. The chapters are the entries of the table of contents
 * (the ".ncx" file); their texts, with the markup dropped, are laid end to end, so that each
 * entry's start and end are offsets in the book's text as with a txt book.
 */
public class EpubBook implements BookLoader {

	private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.DEFAULT_LEVEL;
		}

		@Override
		public String tag() {
			return EpubBook.class.getSimpleName();
		}
	};

	private String filePath;
	private List<ReadParams> chapters;
	private StringBuilder text;

	public EpubBook(String filePath, String chapterId) {
		this.filePath = filePath;
	}

	@Override
	public boolean parse() {
		if (filePath == null || !new File(filePath).exists()) {
			Logger.log(logConfig, "parse----->file not exists");
			return false;
		}
		InputStream in = EpubArchive.openEntry(filePath, ".ncx");
		if (in == null) {
			return false;
		}
		TocHandler tocHandler = new TocHandler();
		XmlParser.parse(tocHandler, in);
		close(in);
		chapters = tocHandler.getItems();
		text = new StringBuilder();
		for (ReadParams chapter : chapters) {
			chapter.setStart(text.length());
			text.append(readEntryText(chapter.getHref()));
			chapter.setEnd(text.length() - 1);
		}
		return true;
	}

	// The text of the archive entry an entry of the table of contents points at ("a/b.html#part"
	// reads a/b.html), or "" when it can't be read.
	private String readEntryText(String href) {
		if (href == null) {
			return "";
		}
		int hash = href.indexOf('#');
		String name = hash >= 0 ? href.substring(0, hash) : href;
		InputStream in = name.length() > 0 ? EpubArchive.openEntry(filePath, name) : null;
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			String html = out.toString("UTF-8").replaceAll("(?is)<head.*?</head>", "");
			return Html.fromHtml(html).toString().replace('\uFFFC', ' ') + "\n";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			close(in);
		}
	}

	private static void close(InputStream in) {
		try {
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<ReadParams> getChapters() {
		if (chapters == null) {
			parse();
		}
		return chapters;
	}

	@Override
	public long getTotalLength() {
		if (text == null) {
			parse();
		}
		return text != null ? text.length() : 0;
	}

	@Override
	public String readChapter(CatalogItem item) {
		if (text == null && !parse()) {
			return null;
		}
		// The end is inclusive, as with TxtBookLoader.readRange.
		int start = (int) Math.max(0, item.getStartOffset());
		int end = (int) Math.min(text.length(), item.getEndOffset() + 1);
		return start < end ? text.substring(start, end) : "";
	}

	@Override
	public void clear() {
		if (chapters != null) {
			chapters.clear();
		}
		chapters = null;
	}
}
