/*
 * Serves a plain-text book by character offsets. parse detects the charset with the same mapping
 * ChapterSplitter uses, counts the characters up to the last non-blank one, and loads the stored
 * chapters. readRange decodes a span of characters and cuts it back to the last newline.
 * getChapters runs a synchronous split when no chapters are held, then reloads them from
 * ChapterStore. readRange and readChapter need parse to have set textIndex and charset;
 * getTotalLength calls parse on demand.
 */
package com.nornenix.bookread.loader;

import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.ReadParams;
import com.nornenix.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class TxtBookLoader implements BookLoader {

	private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.DEFAULT_LEVEL;
		}

		@Override
		public String tag() {
			return TxtBookLoader.class.getSimpleName();
		}
	};

	private BookFileInfo textIndex;
	private List<ReadParams> chapters;
	private String filePath;
	private String charset;

	public TxtBookLoader(String filePath, String bookName) {
		this.filePath = filePath;
	}

	@Override
	public long getTotalLength() {
		try {
			if (textIndex == null) {
				parse();
			}
			// Any failure, including textIndex still being null after a failed parse, yields 0.
			return textIndex.getCharCount();
		} catch (Throwable e) {
		}
		return 0;
	}

	@Override
	public String readChapter(CatalogItem item) {
		return readRange(item.getStartOffset(), item.getEndOffset());
	}

	@Override
	public void clear() {
		if (chapters != null) {
			chapters.clear();
		}
		this.chapters = null;
	}

	/**
	 * 读文件
	 * 
	 * @param rangeFrom 起始位置（包含）
	 * @param rangeTo 结束位置（包含）
	 * @return 文本
	 */
	public String readRange(long rangeFrom, long rangeTo) {
		try {

			// Both ends are inclusive. For example, with 1000 characters, a request for 900..1200
			// becomes 900..999, so 100 characters are read.
			if (rangeTo >= textIndex.getCharCount()) {
				rangeTo = textIndex.getCharCount() - 1;
			}
			if (rangeFrom < 0) {
				rangeFrom = 0;
			}
			InputStreamReader isr = new InputStreamReader(new FileInputStream(
					filePath), charset);
			int len = (int) (rangeTo - rangeFrom + 1);

			char[] buff = new char[len];

			// 跳过
			while (true) {
				// skip may pass over fewer characters than asked, so it repeats until rangeFrom
				// reaches 0.
				int s = (int) isr.skip(rangeFrom);
				rangeFrom -= s;
				if (rangeFrom == 0) {
					break;
				}
			}
			StringBuffer sb = new StringBuffer("");
			while (true) {
				// Only the c characters actually returned are copied, and reading repeats until
				// len characters are collected.
				int c = isr.read(buff);
				char[] buffs = new char[c];
				for (int i = 0; i < c; i++) {
					buffs[i] = buff[i];
				}
				len -= c;
				String s = new String(buffs);
				sb.append(s);
				buff = new char[len];
				if (len == 0) {
					break;
				}

			}
			String strContent = sb.toString();

			// Unless the span reaches the end of the text, it is cut after its last newline so
			// that it ends on a whole line; for example, "ab\ncd" becomes "ab\n".
			if (rangeTo < textIndex.getCharCount() - 1
					&& strContent.lastIndexOf("\n") != -1) {
				strContent = strContent.substring(0,
						strContent.lastIndexOf("\n") + 1);
			}
			isr.close();
			return strContent;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public List<ReadParams> getChapters() {
		if (chapters == null || chapters.size() <= 0) {
			ChapterSplitter.getInstance().splitChapters(filePath);
			chapters = ChapterStore.load(filePath);
		}
		return chapters;
	}

	@Override
	public boolean parse() {

		try {
			File file = new File(filePath);
			if (!file.exists()) {
				Logger.log(logConfig, "init----->file not exists");
				return false;
			}
			textIndex = new BookFileInfo();
			textIndex.setBookName(filePath.substring(
					filePath.lastIndexOf("/") + 1, filePath.length() - 4));
			EncodingDetector ed = new EncodingDetector();
			charset = ed.detect(file);
			if (charset.equals("windows-1252")) {
				charset = "Unicode";
			} else if (charset.equals("EUC-KR") || charset.equals("EUC-JP")
					|| charset.equals("Shift_JIS")
					|| charset.equals("BIG5-HKSCS")
					|| charset.equals("BIG5") || charset.equals("GBK")
					|| charset.equals("GB18030")) {
				charset = "GBK";
			}

		} catch (Throwable e) {
			return false;
		}
		// Characters are counted by skipping in steps of 102400 until skip returns nothing.
		long skiped = 0;
		try {
			try {
				InputStreamReader isr = new InputStreamReader(new FileInputStream(
						filePath), charset);
				while (true) {
					long s = isr.skip(1024 * 100);
					if (s <= 0) {
						break;
					}
					skiped = skiped + s;
				}
				isr.close();
				// The file is reopened to read its last 100 characters, or the whole file when it
				// is shorter.
				isr = new InputStreamReader(new FileInputStream(filePath), charset);
				if (skiped > 100) {
					isr.skip(skiped - 100);
				} else {
					isr.skip(0);
				}
				char[] buff = new char[100];
				long len = isr.read(buff);
				int count = (int) len;
				// Exclude trailing blank characters from the length
				for (int i = count - 1; i >= 0; i--) {
					if (buff[i] == '\n' || buff[i] == '\r' || buff[i] == ' '
							|| buff[i] == '　') {
						continue;
					} else {
						skiped = skiped - ((count - 1) - i);
						break;
					}
				}
				isr.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			textIndex.setCharCount(skiped);
			chapters = ChapterStore.load(filePath);
			// The last stored chapter is made to end at the last non-blank character.
			if(chapters.size()>0){
				ReadParams readParams=chapters.get(chapters.size()-1);
				readParams.setEnd(skiped-1);
			}
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

}
