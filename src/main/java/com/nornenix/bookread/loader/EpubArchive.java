package com.nornenix.bookread.loader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads entries of an epub file (a zip archive).
 */
public class EpubArchive {

	/**
	 * The content of the first entry whose name ends with nameSuffix (e.g. ".ncx"), or null when
	 * there is none or the file can't be read.
	 */
	public static InputStream openEntry(String epubPath, String nameSuffix) {
		ZipInputStream zip = null;
		try {
			zip = new ZipInputStream(new FileInputStream(epubPath));
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if (entry.getName().endsWith(nameSuffix)) {
					return zip;
				}
			}
			zip.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (zip != null) {
				try {
					zip.close();
				} catch (Exception ignored) {
				}
			}
		}
		return null;
	}
}
