package com.nornenix.bookshelf.local;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public class ByteStreamReader extends Reader {

	private InputStream inputStream;
	private CharsetDecoder charsetDecoder;

	public ByteStreamReader(InputStream stream) {
		this(stream, Charset.defaultCharset());
	}

	public ByteStreamReader(InputStream in, Charset charset) {
		// Passing the stream to super makes it the lock used by close.
		super(in);
		inputStream = in;
		this.charsetDecoder = charset.newDecoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	@Override
	public void close() throws IOException {
		// A second call does nothing, because both fields are nulled after the first close.
		synchronized (lock) {
			if (this.charsetDecoder != null) {
				charsetDecoder.reset();
				this.charsetDecoder = null;
			}
			if (this.inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		}

	}

	/**
	 * Reads a single byte from the stream into the array at offset. One byte
	 * is one char and nothing is read ahead, because callers count the bytes
	 * and read the request body from the stream itself.
	 * 
	 * @param cbuf
	 *            Destination buffer
	 * 
	 * @return 1, or -1 at the end of the stream
	 * 
	 * @exception IOException
	 *                If an I/O error occurs
	 */
	@Override
	public int read(char[] cbuf, int offset, int length) throws IOException {
		// cbuf must hold offset + 1 elements. It must not be called after close, since the stream
		// is then null.
		int b = this.inputStream.read();
		if (b == -1) {
			return -1;
		}
		cbuf[offset] = (char) b;
		return 1;
	}

}
