/*
 * Splits a plain-text book into chapters by scanning its lines for heading patterns and, where
 * none turn up for a long stretch, inserting numbered filler parts. The result goes to
 * ChapterStore under the file path, and the path is then marked in the "setting" shared
 * preferences. Callers share the single object from getInstance: splitChaptersAsync runs doSplit
 * on a new thread through BackgroundTask.execute(..., true), while splitChapters runs it on the
 * calling thread. The lastPath and hasSplit fields make a repeat request for a path that is marked
 * in progress return early, and stopped lets another thread end the scan.
 */
package com.nornenix.bookread.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nornenix.app.AppGlobals;
import com.nornenix.bookread.ReadParams;
import com.nornenix.FileUtils;
import com.nornenix.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChapterSplitter {

	private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.DEFAULT_LEVEL;
		}

		@Override
		public String tag() {
			return ChapterSplitter.class.getSimpleName();
		}
	};
	private static ChapterSplitter instance;
	private String lastPath;
	private volatile boolean hasSplit = false;
	private boolean stopped = false;

	/**
	 * The detector's result is mapped: windows-1252 becomes "Unicode" and the listed East Asian
	 * charsets become GBK. Any throwable falls back to GBK, including the NullPointerException
	 * that a null detector result causes at equals.
	 */
	private String detectCharset(File file) {
		String charset = "GBK";
		try {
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
			return charset;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "GBK";
	}

	private void doSplit(String path) {

		File file = new File(path);
		// A missing file clears hasSplit so that a later request for this path is not refused.
		if (!file.exists()) {
			hasSplit = false;
			return;
		}
		lastPath = path;

		FileInputStream fis = null;
		try {
			List<ReadParams> chapters = new ArrayList<ReadParams>();
			// Matches 第 plus digits or Chinese numerals plus a unit character, or 正文 plus a
			// number; find() accepts the match anywhere in the line.
			Pattern titlePattern = Pattern
					.compile("第\\s*[0-9零一二三四五六七八九十百千万]+\\s*[篇书首集卷回章节部]+|正文\\s*[0-9零一二三四五六七八九十百千万]+");

			fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis,
					detectCharset(file));
			CountingLineReader clr = new CountingLineReader(isr, 2 * 1024);

			// Despite its name, this sums the lengths of the lines read since the last heading;
			// once it passes 12000 a filler part is cut.
			int nullCount = 0;
			String lineStr = null;
			int nullLineIndex = 1;
			String lastTitle = null;
			// Holds the length of the first heading line, so the prelude check below can find
			// where that heading began rather than where it ended.
			long allStart_ = 0;
			boolean start = true;
			while ((lineStr = clr.readLine()) != null && !stopped) {

				nullCount = nullCount + clr.getLastLineLength();

				Matcher titleMatcher = titlePattern.matcher(lineStr);
				if (titleMatcher.find()) {

					while (!TextUtils.isEmpty(lineStr)
							&& (lineStr.startsWith(" ") || lineStr
									.startsWith("　"))) {
						lineStr = lineStr.substring(1);
					}
					String realLine = lineStr.replaceAll("</br>", "");
					// Longer lines are not taken as chapter titles
					if (realLine.length() <= 30) {

						try {
							// A heading equal to the previous chapter's name, with spaces ignored,
							// is skipped; continue also leaves nullCount growing and hasSplit
							// unset for that line.
							if (chapters.size() > 0
									&& realLine.replaceAll(" ", "")
											.replaceAll("　", "")
											.equals(chapters
													.get(chapters.size() - 1)
													.getChapterName()
													.replaceAll(" ", "")
													.replaceAll("　", ""))) {
								continue;
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						if (start) {
							start = false;
							allStart_ = clr.getLastLineLength();
						}
						ReadParams chapter = new ReadParams();
						chapter.setChapterName(realLine);
						chapter.setStart(clr.getPosition());
						if (chapters.size() > 0) {

							// This is the text between the previous chapter's start and this
							// heading. For example, a previous start of 500 and a position of 520
							// after an 18-character heading give 2, so the previous chapter is
							// dropped unless its name contains 卷 or 篇.
							long titleCount = clr.getPosition()
									- clr.getLastLineLength()
									- chapters.get(chapters.size() - 1).getStart();
							String title = chapters.get(chapters.size() - 1)
									.getChapterName();
							if (titleCount < 6 && !title.contains("卷")
									&& !title.contains("篇")) {
								chapters.remove(chapters.size() - 1);
							} else {
								chapters.get(chapters.size() - 1).setEnd(
										clr.getPosition() - clr.getLastLineLength());
							}

						}
						chapters.add(chapter);
						nullCount = 0;

						nullLineIndex = 1;
						lastTitle = null;
					}
				} else if (nullCount > 12000) {
					// No title found for too long: add a numbered part
					if (start) {
						start = false;
						allStart_ = 0;
					}
					// The filler name comes from the previous chapter's name, else the file name,
					// else "开始", followed by the running index. For example, after "第一章" the
					// fillers are "第一章(1)", then "第一章(2)".
					String title = "开始";
					if (lastTitle == null) {
						if (chapters.size() > 0) {
							lastTitle = chapters.get(chapters.size() - 1)
									.getChapterName();
							title = lastTitle;
						} else {
							lastTitle = FileUtils.getFileName(path);
							if (lastTitle != null) {
								title = lastTitle;
							}
						}
					} else {
						title = lastTitle;
					}
					if (title != null) {
						lineStr = title + "(" + (nullLineIndex) + ")";
					}
					ReadParams chapter = new ReadParams();
					chapter.setChapterName(lineStr);
					// The filler starts at the current position, and the previous part ends at the
					// same place, so no text falls between them.
					chapter.setStart(clr.getPosition());
					if (chapters.size() > 0) {
						chapters.get(chapters.size() - 1).setEnd(
								clr.getPosition());
					}
					chapters.add(chapter);
					nullLineIndex++;
					lastTitle = title;
					nullCount = 0;

				}
				hasSplit = true;
			}

			if (!stopped) {
				if (chapters.size() > 0) {
					// The last chapter runs to the final reader position.
					chapters.get(chapters.size() - 1).setEnd(clr.getPosition());
					// If the first chapter's heading starts more than 10 characters in, a "开始"
					// chapter is added in front to cover the preceding text.
					if (chapters.get(0).getStart() - allStart_ > 10) {
						// For example, a first heading 15 characters long read up to position 200
						// began at 185, so a "开始" chapter covering 0 to 185 is put in front.
						ReadParams first = new ReadParams();
						first.setChapterName("开始");
						first.setStart(0);
						first.setEnd(chapters.get(0).getStart() - allStart_);
						chapters.add(0, first);
					}
					// Each chapter keeps its place in the book: the catalogue is built from it.
					for (int i = 0; i < chapters.size(); i++) {
						chapters.get(i).setChapterIndex(i);
					}
					ChapterStore.save(chapters, path);
					chapters.clear();
				}
				Context context = AppGlobals.getContext();
				SharedPreferences localSharedPreferences = context
						.getSharedPreferences("setting", Context.MODE_PRIVATE);
				// The path is stored once; commit writes it synchronously.
				if (!localSharedPreferences.contains(path)) {
					SharedPreferences.Editor localEditor = localSharedPreferences.edit();
					localEditor.putBoolean(path, true);
					localEditor.commit();
				}
			} else {
				// On a stop nothing is saved, and stopped is reset so the next split can run.
				stopped = false;
			}
			clr.close();
			isr.close();
			fis.close();
			// Clearing hasSplit lets the same path be split again later.
			hasSplit = false;
		} catch (Throwable e) {
			hasSplit = false;
			e.printStackTrace();
		} finally {
			// Closes the stream again for the case where an exception skipped the closes above.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static ChapterSplitter getInstance() {

		if (instance == null) {
			instance = new ChapterSplitter();
		}
		return instance;
	}

	public void splitChapters(final String path) {
		Logger.log(logConfig, "开启智能断章----->path：" + path);
		// && binds tighter than ||, so a call is refused for an empty path, or for the same path
		// while hasSplit is true.
		if (TextUtils.isEmpty(path) || path.equals(lastPath) && hasSplit) {
			Logger.log(logConfig, "开启检查失败,该文件正在智能断章---->path: " + path);
			return;
		}
		doSplit(path);
	}

	/**
	 * lastPath and hasSplit are set before the thread starts, so a second call for the same path
	 * returns at once even before doSplit begins.
	 */
	public synchronized void splitChaptersAsync(final String path) {
		Logger.log(logConfig, "开启智能断章----->path：" + path);
		if (TextUtils.isEmpty(path) || path.equals(lastPath) && hasSplit) {
			Logger.log(logConfig, "开启检查失败,该文件正在智能断章---->path: " + path);
			return;
		}
		lastPath = path;
		hasSplit = true;
		BackgroundTask.execute(new Runnable() {
			@Override
			public void run() {
				doSplit(path);
			}

		},true);
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	/** Marks a split in progress, as doSplit's callers check through hasSplit. */
	public void setRunning(boolean running) {
		this.hasSplit = running;
	}

}
