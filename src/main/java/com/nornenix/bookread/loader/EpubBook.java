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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A local epub book read by chapter. The chapters are the entries of the table of contents
 * (the ".ncx" file); their texts, with the markup dropped, are laid end to end, so that each
 * entry's start and end are offsets in the book's text as with a txt book. Entries into one file
 * split it at their anchors.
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
		for (int i = 0; i < chapters.size(); i++) {
			ReadParams chapter = chapters.get(i);
			chapter.setStart(text.length());
			text.append(readEntryText(chapter.getHref(), i > 0 ? chapters.get(i - 1).getHref() : null,
					i + 1 < chapters.size() ? chapters.get(i + 1).getHref() : null));
			chapter.setEnd(text.length() - 1);
		}
		return true;
	}

	// The text of the archive entry an entry of the table of contents points at ("a/b.html#part"
	// reads a/b.html), or "" when it can't be read. Entries next to each other that point into one
	// file share it: each takes the part from its own anchor to the next entry's anchor, so the
	// file's text is laid down once.
	private String readEntryText(String href, String previous, String next) {
		if (href == null) {
			return "";
		}
		String name = fileOf(href);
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
			int from = name.equals(fileOf(previous)) ? partStart(html, href) : 0;
			int to = name.equals(fileOf(next)) ? partStart(html, next) : html.length();
			html = html.substring(from, Math.max(from, to));
			return Html.fromHtml(html).toString().replace('\uFFFC', ' ') + "\n";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			close(in);
		}
	}

	private static String fileOf(String href) {
		if (href == null) {
			return null;
		}
		int hash = href.indexOf('#');
		return hash >= 0 ? href.substring(0, hash) : href;
	}

	// Where the part an entry's anchor names starts in its file's markup: the tag whose id (or
	// name) is the anchor, or the end of the markup when the entry has no anchor or it isn't found.
	private static int partStart(String html, String href) {
		int hash = href.indexOf('#');
		if (hash >= 0) {
			Matcher m = Pattern.compile("<[^<>]*\\s(?:id|name)\\s*=\\s*[\"']" + Pattern.quote(href.substring(hash + 1)) + "[\"']").matcher(html);
			if (m.find()) {
				return m.start();
			}
		}
		return html.length();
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
