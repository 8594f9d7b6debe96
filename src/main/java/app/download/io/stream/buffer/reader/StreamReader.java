/*
 * Common contract for the sync and async readers: read() returns a filled buffer, recycle() hands
 * it back when done, and close() ends reading.
 */
package app.download.io.stream.buffer.reader;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.f.$1111111;

import java.io.IOException;

public interface StreamReader {

    /**
     * 关闭
     */
    public void close();

    /**
     * 返回已读取的数据；用完后需调用 recycle 对 buffer 进行回收
     */
    public $1111111 read() throws IOException, BaseException, InterruptedException;

    /**
     * 回收已读取的数据
     */
    public void recycle($1111111 buffer);

}
