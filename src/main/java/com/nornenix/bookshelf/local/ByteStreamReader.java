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
	 * Reads a single byte from the stream into the first element of the
	 * array, ignoring offset and length.
	 * 
	 * @param cbuf
	 *            Destination buffer
	 * 
	 * @return The value stored in the first element of the buffer
	 * 
	 * @exception IOException
	 *                If an I/O error occurs
	 */
	@Override
	public int read(char[] cbuf, int offset, int length) throws IOException {
		// cbuf must hold at least one element. It must not be called after close, since the stream
		// is then null.
		cbuf[0] = (char)this.inputStream.read();
		return cbuf[0];
	}

}
