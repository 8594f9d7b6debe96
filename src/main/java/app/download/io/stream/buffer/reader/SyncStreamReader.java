/*
 * Reads the stream on the caller's thread into one reused buffer.
 */
package app.download.io.stream.buffer.reader;

import app.download.io.stream.buffer.helper.DownloadSettingsUtils;

import com.ss.android.socialbase.downloader.f.$1111111;

import java.io.IOException;
import java.io.InputStream;

public class SyncStreamReader implements StreamReader {
    private final InputStream stream;
    private final $1111111 buffer;

    public SyncStreamReader(InputStream stream, int bufferSize) {
        this.stream = stream;
        this.buffer = new $1111111(bufferSize);
    }

    @Override
    public $1111111 read() throws IOException {
        // $LLLLLLLLL gets the byte count, or -1 at end. Each call overwrites the same buffer, so
        // the caller must finish with the data before the next read.
        buffer.$LLLLLLLLL = stream.read(buffer.$1111111);

        return buffer;
    }

    @Override
    public void recycle($1111111 buffer) {
        // do nothing.
    }

    @Override
    public void close() {
        DownloadSettingsUtils.closeStream(stream);
    }
}
