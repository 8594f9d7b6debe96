package image.loader.app.io;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/***
 * 读取一行行文本
 */
class LineReader implements Closeable {
    /**
     * Shared with close(); it is also the lock readLine and close synchronize on.
     */
    private final InputStream in;
    private final Charset charset;
    private byte[] buf;
    private int pos;
    private int end;

    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }

    /**
     * Constructs a new {@code LineReader} with the specified capacity and
     * charset.
     *
     * @param in the {@code InputStream} to read data from.
     * @param capacity the capacity of the buffer.
     * @param charset the charset used to decode data. Only UTF-8 is supported.
     * @throws NullPointerException if {@code in} or {@code charset} is null.
     * @throws IllegalArgumentException if {@code capacity} is negative or zero
     *         or the specified charset is not supported.
     */
    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            // Throwing null raises a NullPointerException.
            throw null;
        }
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        // Any charset other than UTF-8 is rejected, even when it equals it by name.
        if (!(charset.equals(Charsets.UTF_8))) {
            throw new IllegalArgumentException("Unsupported encoding");
        }
        this.in = in;
        this.charset = charset;
        buf = new byte[capacity];
    }

    /**
     * Returns true if the end of input was reached inside an unterminated line.
     */
    public boolean isClosed() {
        // True only after readLine set end to -1 and the next fill hit end of input.
        return end == -1;
    }

    /** Reads new input data into the buffer. */
    private void fillBuffer() throws IOException {
        // The read may return fewer bytes than the buffer holds; only -1 ends input.
        int result = in.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }

    /** Returns the charset of the given reader. */
    static Charset charsetOf(LineReader reader) {
        return reader.charset;
    }

    /**
     * Reads the next line. A line ends with {@code "\n"} or {@code "\r\n"},
     * this end of line marker is not included in the result.
     *
     * @return the next line from the input.
     * @throws IOException for underlying {@code InputStream} errors.
     * @throws EOFException for the end of source stream.
     */
    public String readLine() throws IOException {
        synchronized (in) {
            // buf is nulled by close(), so reads after closing fail here.
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }
            // Read more data if the buffer is empty
            if (pos >= end) {
                // At end of input this throws EOFException, so readLine never returns null.
                fillBuffer();
            }
            // Try to find LF in the buffer
            for (int i = pos; i != end; i++) {
                if (buf[i] == '\n') {
                    // A CR is stripped only if it sits in the line itself; "\r\n" at pos gives an
                    // empty line.
                    int lineEnd = (i != pos && buf[i - 1] == '\r') ? i - 1 : i;
                    String res = new String(buf, pos, lineEnd - pos,
                            charset.name());
                    // The next line starts after the LF.
                    pos = i + 1;
                    return res;
                }
            }
            // Let's anticipate up to 80 characters on top of those already read
            LineBuffer out = new LineBuffer(this, end - pos + 80);
            while (true) {
                out.write(buf, pos, end - pos);
                // Mark unterminated line in case fillBuffer throws EOFException
                end = -1;
                fillBuffer();
                // Try to find LF in the buffer
                for (int i = pos; i != end; i++) {
                    if (buf[i] == '\n') {
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (in) {
            if (buf != null) {
                // Nulling buf first makes a second close a no-op.
                buf = null;
                in.close();
            }
        }
    }
}
