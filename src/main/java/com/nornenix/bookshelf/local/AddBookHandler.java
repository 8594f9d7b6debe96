/*
 * Handles the multipart upload that TransferServer hands over for URLs containing
 * "?action=addBook". It reads Content-Length from the parsed headers and then reads the body one
 * char at a time through the connection's reader, collecting CRLF-ended lines until an empty line
 * follows a Content-Type line. It takes the file name from the last Content-Disposition line and
 * works out how many file bytes remain. It copies those bytes from the connection's raw input
 * stream into "<name>.tmp", moves that file onto the final path, posts the path to the main
 * activity and writes a JSON HTTP reply.
 */
package com.nornenix.bookshelf.local;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import com.nornenix.app.XXSYMainActivity;
import com.nornenix.BookStorage;
import com.nornenix.FileUtils;
import com.nornenix.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AddBookHandler implements RequestHandler {
    /**
     * Logs at Logger.LEVEL under the tag "AddBookHandler".
     */
    private static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LEVEL;
        }

        @Override
        public String tag() {
            return AddBookHandler.class.getSimpleName();
        }
    };

    public AddBookHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing when no activity was given. Otherwise the activity must be an XXSYMainActivity,
     * or the cast throws ClassCastException; the path is posted with a fixed message code.
     */
    private void addToBookshelf(String path) {
        if (this.activity != null) {
            Logger.log(LOG_CONFIG,
                    "addToBookshelf: path:" + path + ";" + Environment.getExternalStorageDirectory().getPath());
            ((XXSYMainActivity) this.activity).postMessage(33619986, path);
        }
    }

    @Override
    public void handle(String url, HttpConnection connection) throws Exception {
        // Finds the first header whose name matches Content-Length in any letter case and skips
        // null entries. If the header is missing, contentLength is 0; a value that is not a number
        // throws NumberFormatException out of handle.
        Iterator headerIterator = connection.getRequestHeaders().entries().iterator();
        int contentLength;
        do {
            if (!headerIterator.hasNext()) {
                contentLength = 0;
                break;
            }
            Map.Entry headerEntry = (Map.Entry) headerIterator.next();
            if (headerEntry == null || !((String) headerEntry.getKey()).equalsIgnoreCase("Content-Length")) {
                continue;
            }
            contentLength = Integer.parseInt((String) headerEntry.getValue());
            break;
        } while (true);

        // This is the same reader TransferServer used for the request line and headers, so reading
        // picks up at the start of the body.
        Reader reader = connection.getReader();
        int ch = reader.read();
        boolean carriageReturn = false;
        boolean bodyStarted = false;
        ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();
        String lastLine = "";
        int readCount = 0;
        ArrayList headerLines = new ArrayList();

        // 65535 is what -1 becomes once cast to char, so it also counts as end of input.
        while ((ch != -1) && (ch != 65535)) {
            // Counts every char taken from the reader; the byte count of the file is worked out
            // from this later.
            readCount++;
            // Only the low byte of each char is kept, and the line is then decoded with the
            // platform charset.
            lineBuffer.write((byte) ch);
            if (ch == '\r') {
                carriageReturn = true;
            }
            if ((ch == '\n') && (carriageReturn == true)) {
                String rawLine = new String(lineBuffer.toByteArray());
                // Removes the trailing "\r\n". A line counts as ended only when a '\n' comes after
                // a '\r'.
                String line = rawLine.substring(0, rawLine.length() - 2);
                if (!TextUtils.isEmpty(line)) {
                    Logger.log(LOG_CONFIG,
                            "UploadFile---->loadData---->tmp2:" + line);
                    // Non-empty lines build up in order. Entry 0 is taken to be the boundary line
                    // when the trailing length is worked out.
                    headerLines.add(line);
                    bodyStarted = false;
                } else if (!TextUtils.isEmpty(lastLine)) {
                    // An empty line after the part's Content-Type starts the file data
                    if (lastLine.startsWith("Content-Type")) {
                        bodyStarted = true;
                    }
                }
                Logger.log(LOG_CONFIG,
                        "UploadFile---->loadData---->lastTmp:" + line);
                lineBuffer = new ByteArrayOutputStream();
                lastLine = line;
                carriageReturn = false;
            }
            // This runs in the same pass as the empty line, so the next bytes on the stream are
            // the file data.
            if (bodyStarted) {
                String disposition = "";
                // If there are several Content-Disposition lines, the last one wins.
                for (int k = 0; k < headerLines.size(); k++) {
                    if (((String) headerLines.get(k)).startsWith("Content-Disposition")) {
                        disposition = (String) headerLines.get(k);
                    }
                }
                // For `Content-Disposition: form-data; name="f"; filename="a.txt"`, splitting on
                // ':' and then ';' gives ` filename="a.txt"`. Its first 11 chars are `
                // filename="`, and dropping the closing quote leaves a.txt. If there are fewer
                // than three ';' parts, this throws ArrayIndexOutOfBoundsException.
                String fileNamePart = disposition.split(":")[1].split(";")[2];
                String fileName = fileNamePart.substring(11, fileNamePart.length() - 1);
                Logger.log(LOG_CONFIG,
                        "UploadFile---->loadData---->upload fileName:" + fileName);
                // getName keeps only the last path component of the file name.
                String path = BookStorage.getRootPath() + new File(fileName).getName();
                // Bytes of the file: what is left of the body minus the closing form fields and boundary
                int remaining = contentLength - readCount - ("\r\n" + (String) headerLines.get(0) + "\r\n" + "Content-Disposition: form-data; name=\"Upload\"" +
                        "\r\n\r\n" +
                        "Submit Query" + "\r\n" +
                        (String) headerLines.get(0) +
                        "--").getBytes().length - "\r\n".getBytes().length;
                File tmpFile = new File(path + ".tmp");
                File targetFile = new File(path);
                int toRead;
                // Each read asks for at most 10240 bytes, the buffer size.
                if (remaining < 10240) {
                    toRead = remaining;
                } else {
                    toRead = 10240;
                }
                // Any old temp file and target file are removed before the write.
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                if (targetFile.exists()) {
                    targetFile.delete();
                }

                byte[] buffer = new byte[10240];
                int total = 0;
                // File bytes come from the raw input stream, not from the char reader.
                BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
                FileOutputStream fos = new FileOutputStream(path + ".tmp");
                int count = bis.read(buffer, 0, toRead);
                // Each pass asks for min(10240, remaining - total) bytes. For example, with
                // remaining = 25000, full reads give 10240, 10240 and 4520, so total reaches 25000
                // and the success branch runs; shorter reads just add more passes.
                while (true) {
                    // If the stream ends before total reaches remaining, no reply is written and
                    // the temp file is not moved.
                    if (count == -1) {
                        break;
                    }
                    total += count;
                    fos.write(buffer, 0, count);

                    if (total < remaining) {
                        if (remaining - total > 10240) {
                            toRead = 10240;
                        } else {
                            toRead = remaining - total;
                        }
                        count = bis.read(buffer, 0, toRead);
                    } else {
                        String responseHead;
                        String responseBody;
                        if (total == remaining) {
                            FileUtils.moveFile(path + ".tmp", path);
                            addToBookshelf(path);
                            Logger.log(LOG_CONFIG,
                                    "UploadFile---->loadData---->upload success");
                            JSONObject result = new JSONObject();
                            result.put("code", 0);
                            result.put("msg", "upload success");
                            responseBody = result.toString();
                            responseHead = "HTTP/1.1 200 OK\r\n" +
                                    "Accept-Ranges:none\r\n" +
                                    "Connection:close\r\n" +
                                    "Content-Type:application/json\r\n" +
                                    "Server: liteserver 1.0\r\n" +
                                    "Accept-Ranges:none\r\n" +
                                    "Content-Length:";

                        } else {
                            Logger.log(LOG_CONFIG,
                                    "UploadFile---->loadData---->upload failed");
                            JSONObject result = new JSONObject();
                            result.put("code", 1);
                            result.put("msg", "length error");
                            responseBody = result.toString();
                            responseHead = "HTTP/1.1 500 error\r\n" +
                                    "Accept-Ranges:none\r\n" +
                                    "Connection:close\r\n" +
                                    "Server: liteserver 1.0\r\n" +
                                    "Content-Type:application/json\r\n" +
                                    "Accept-Ranges:none\r\n" +
                                    "Content-Length:";
                        }
                        // Content-Length is the byte length of the JSON body in the default
                        // charset.
                        String response = responseHead + responseBody.getBytes().length + "\r\n\r\n" + responseBody;

                        try {
                            Logger.log(LOG_CONFIG,
                                    "UploadFile---->loadData---->response:" + response);
                            connection.getOutputStream().write(response.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // After the reply, control goes back to the outer loop, which keeps
                        // reading chars from the reader.
                        break;
                    }
                }

                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Turns line scanning back on for any input still left.
                bodyStarted = false;
            }
            ch = reader.read();
        }
    }

    @Override
    public boolean contains(String url) {
        // Plain substring match, so the action can appear anywhere in the URL.
        return url.contains("?action=addBook");
    }

    /**
     * May be null, in which case addToBookshelf does nothing.
     */
    private Activity activity;
}
