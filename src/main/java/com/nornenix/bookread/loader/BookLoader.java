package com.nornenix.bookread.loader;

import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.ReadParams;

import java.util.List;

/**
 * A local book file (txt, umd) read by chapter.
 */
public interface BookLoader {

	/** Parses the file; false when it is missing or not of this format. */
	boolean parse();

	List<ReadParams> getChapters();

	long getTotalLength();

	String readChapter(CatalogItem item);

	void clear();

	default boolean open() {
		return parse();
	}

	default List<ReadParams> getCatalog() {
		return getChapters();
	}

	default List<ReadParams> getChapterList() {
		return getChapters();
	}

	default long getContentLength() {
		return getTotalLength();
	}

	default String getContent(CatalogItem item) {
		return readChapter(item);
	}

	default String getChapterText(CatalogItem item) {
		return readChapter(item);
	}

	default String loadContent(CatalogItem item) {
		return readChapter(item);
	}
}
