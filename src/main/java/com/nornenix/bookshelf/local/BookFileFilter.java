package com.nornenix.bookshelf.local;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;

public class BookFileFilter implements FilenameFilter {

	public boolean hidden;
	public File currentFile;

	// list of allowed extensions
	private boolean includeDirectories = false;
	private HashSet<String> extensions = new HashSet<String>();

	public static final String[] BOOK_EXTENSIONS = new String[] { "TXT", "EPUB", "UMD" };

	public static final String[] IMAGE_EXTENSIONS = new String[] { "JPG", "JPEG", "PNG", "BMP" };

	/**
	 * Extensions must be given in upper case, because lookups upper-case the queried extension.
	 * Null allows no files, leaving only directories if they are included.
	 */
	public BookFileFilter(String[] ambiguousExtensions, boolean includeDirectories) {
		this.includeDirectories = includeDirectories;
		if (ambiguousExtensions != null)
			extensions.addAll(Arrays.asList(ambiguousExtensions));
	}

	/**
	 * Returns true if a file with the given extension should be included in the
	 * current listing that is being filtered for display.
	 */
	public boolean isAllowedExtension(String extension) {
		return extensions.contains(extension.toUpperCase());
	}

	/**
	 * Accepts directories if they are included, and files whose extension is
	 * one of the allowed extensions. Records whether the entry is hidden.
	 */
	@Override
	public boolean accept(File directory, String filename) {
		File currentFile = new File(directory + File.separator + filename);
		// Overwritten on every call, so it describes only the entry checked last.
		hidden = currentFile.isHidden();

		boolean allowed = false;

		if (currentFile.isDirectory()) {
			allowed = this.includeDirectories;
		} else {
			// The extension is the text after the last dot: "a.b.epub" gives "epub", checked as
			// "EPUB". Names without a dot are rejected.
			int ind = filename.lastIndexOf('.');
			if (ind != -1) {
				ind++;
				allowed = isAllowedExtension((String) filename.subSequence(ind, filename.length()));
			}
		}
		return allowed;
	}

}
