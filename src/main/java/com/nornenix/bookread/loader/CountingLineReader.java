package com.nornenix.bookread.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads lines and counts the characters read, line ends included, so chapter offsets can be
 * taken from the position.
 */
public class CountingLineReader extends BufferedReader {

	private long position;
	private int lastLineLength;

	public CountingLineReader(Reader in, int size) {
		super(in, size);
	}

	/** The line without its end ("\n", "\r" or "\r\n"), or null at the end of the text. */
	@Override
	public String readLine() throws IOException {
		StringBuilder line = new StringBuilder();
		int length = 0;
		int c;
		while ((c = read()) != -1) {
			length++;
			if (c == '\n') {
				break;
			}
			if (c == '\r') {
				mark(1);
				if (read() == '\n') {
					length++;
				} else {
					reset();
				}
				break;
			}
			line.append((char) c);
		}
		if (length == 0) {
			return null;
		}
		lastLineLength = length;
		position += length;
		return line.toString();
	}

	/** Characters read so far. */
	public long getPosition() {
		return position;
	}

	public long getBytesRead() {
		return position;
	}

	/** Characters of the last line read, its end included. */
	public int getLastLineLength() {
		return lastLineLength;
	}

	public int getLineLength() {
		return lastLineLength;
	}
}
