package com.nornenix.bookread.loader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

/**
 * Guesses a file's charset with the chardet nsDetector. The result is kept in instance fields that
 * are set during detection.
 */
public class EncodingDetector {
	private boolean isAscii = false;
	private String  charset = null;

	/**
	 * auto detect a file
	 * 
	 * @param file
	 * @return guessed charset
	 */
	public String detect(File file) throws FileNotFoundException, IOException {
		nsDetector det = new nsDetector();
		return (detectCharset(file, det));
	}// end of detect

	/**
	 * auto detect a file
	 * 
	 * @param strFilePath
	 * @return guessed charset
	 */
	public String detect(String strFilePath) throws FileNotFoundException, IOException {
		return (detect(new File(strFilePath)));
	}// end of detect

	/**
	 * auto detect a file
	 * 
	 * @param file
	 * @param languageHint
	 *            : a hint for nsDetector to guess the best possible charset.
	 *            Parameter lang is a hint for nsDetector who should take over
	 *            the detection. Value of lang should be one of the values
	 *            defined in nsPSMDetector
	 * 
	 * @return guessed charset
	 */
	public String detect(File file, int languageHint) throws FileNotFoundException, IOException {
		nsDetector det = new nsDetector(languageHint);
		return (detectCharset(file, det));
	}// end of detect

	/**
	 * auto detect a file Parameter lang is a hint for nsDetector who should
	 * take over the detection. Value of lang should be one of the values
	 * defined in nsPSMDetector
	 * 
	 * @param strFilePath
	 * @param languageHint
	 *            : a hint for nsDetector to guess the best possible charset.
	 * @return guessed charset
	 */
	public String detect(String strFilePath, int languageHint)
			throws FileNotFoundException, IOException {
		return (detect(new File(strFilePath), languageHint));
	}// end of detect

	private String detectCharset(File file, nsDetector det) throws FileNotFoundException,
			IOException {

		// The observer writes the outer fields through this alias. The local isAscii declared
		// below shadows the field of the same name.
		final EncodingDetector encodingDetector = EncodingDetector.this;
		// Set an observer
		// The Notify() will be called when a matched charset is found.
		det.Init(new nsICharsetDetectionObserver() {
			@Override
			public void Notify(String charset) {
				// Any notified charset sets the field flag, so the probable-charset lookup at the
				// end is skipped and the notified name is returned.
				encodingDetector.isAscii = true;
				encodingDetector.charset = charset;
			}
		});
 
		BufferedInputStream imp = new BufferedInputStream(new FileInputStream(
				file));

		byte[] buf = new byte[1024];
		int len;
		boolean done = false;
		// Starts true and, once a buffer holds a non-ASCII byte, stays false, so every later
		// buffer goes to DoIt.
		boolean isAscii = true;
		while ((len = imp.read(buf, 0, buf.length)) != -1) {

			// Check if the stream is only ascii.
			if (isAscii)
				isAscii = det.isAscii(buf, len);

			// DoIt if non-ascii and not done yet.
			if (!isAscii && !done)
				done = det.DoIt(buf, len, false);
		}
		det.DataEnd();

		// An empty file never enters the loop, so it is also reported as "ASCII".
		if (isAscii) {
			charset = "ASCII";
			this.isAscii = true;
		}

		imp.close();
		if (!this.isAscii) {
			String prob[] = det.getProbableCharsets();
			// Returns null when the detector has no candidate charset.
			if (prob.length <= 0) {
				return (null);
			}
			// Use the first possible encoding.
			charset = prob[0];
		}
		// return the charset
		return charset;
	}// end of detectCharset
}
