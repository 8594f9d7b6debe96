/*
 * A small HTTP server for sending books to the device. start runs acceptLoop on a new thread,
 * which binds the configured port and passes each accepted socket to a cached thread pool.
 * handleSocket reads CRLF-ended lines up to the blank line, builds an HttpConnection with the
 * headers, socket streams and reader, and gives the request path to each registered handler whose
 * contains matches; the handler reads the body from the same connection. The sockets list tracks
 * open connections so stop can close them. Handlers and config should be set before start, because
 * handlers are read as each request is handled.
 */
package com.nornenix.bookshelf.local;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornenix.Logger;
import com.nornenix.Logger.LogConfig;

public class TransferServer {

    /**
     * Logs at Logger.LOG_LEVEL under the tag "TransferServer".
     */
    private static final LogConfig LOG_CONFIG = new LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return TransferServer.class.getSimpleName();
        }
    };

    /**
     * A cached pool gives each live connection its own thread.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private ServerSocket serverSocket;
    /**
     * Checked before each accept. stop clears it and closes the server socket; the blocked accept
     * then throws, and the loop breaks.
     */
    private boolean running;
    /**
     * Every add, remove and walk over this list holds its lock, because handler threads and stop
     * touch it at the same time.
     */
    private ArrayList<Socket> sockets;

    private void handleSocket(final Socket socket) {
        HttpConnection request = new HttpConnection();
        ArrayList<String> tmpList = new ArrayList<String>();
        boolean isHeadEnd = false;
        StringBuilder lineBuilder = null;
        int charCode = 0;
        int[] codePoint = new int[1];
        int len;
        ByteStreamReader reader = null;
        List<RequestHandler> localHandlers;
        String par = null;
        try {

            reader = new ByteStreamReader(socket.getInputStream());
            localHandlers = handlers;
            // One iterator for the whole request: once exhausted, later lines reach no handler
            Iterator<RequestHandler> iter = localHandlers.iterator();

            while (true) {
                // End of stream returns at once with no handler called; finally still closes the
                // socket and drops it from the list.
                charCode = reader.read();
                if (charCode == -1 || charCode == 65535)
                    return;
                codePoint[0] = charCode;

                if (lineBuilder == null)
                    lineBuilder = new StringBuilder();

                lineBuilder.append(new String(codePoint, 0, 1));

                // A line counts only when it ends with "\r\n". A bare '\n' leaves the builder as
                // it is, so that text runs on into the next line.
                if (charCode == 10) {
                    String tmp = lineBuilder.toString();
                    len = tmp.length();
                    if (len >= 2) {
                        int no = (len - 2);

                        if (tmp.substring(no).equals("\r\n")) {

                            if (no >= 0) {
                                tmp = tmp.substring(0, no);
                            } else {
                                tmp = tmp.substring(0, 0);
                            }
                            Logger.log(LOG_CONFIG, "TransferServer--->loadData-->tmp2:" + tmp);
                            // A non-empty line is stored. An empty line means the headers have
                            // ended.
                            if (!TextUtils.isEmpty(tmp)) {
                                tmpList.add(tmp);
                                lineBuilder = null;
                                if (isHeadEnd) {
                                    isHeadEnd = false;
                                }
                            } else {
                                Logger.log(LOG_CONFIG, "TransferServer--->loadData-->isHeadEnd:" + tmp);
                                lineBuilder = null;
                                isHeadEnd = true;
                            }
                        }
                    }
                }

                // If the request began with a blank line, tmpList is empty, and the socket is
                // closed with no handler called.
                if (isHeadEnd) {
                    if (tmpList.size() > 0) {
                        HeaderCollection headers = new HeaderCollection();
                        request.setSocket(socket);
                        request.setOutputStream(socket.getOutputStream());
                        request.setInputStream(socket.getInputStream());
                        request.setReader(reader);
                        for (int i = 0; i < tmpList.size(); i++) {
                            // Splits at the first colon, so "Host: a:8080" gives the key "Host"
                            // and, after trimming, the value "a:8080".
                            String[] tmp = tmpList.get(i).split(":", 2);
                            if (tmp.length == 2) {
                                headers.put(tmp[0], tmpList.get(i).substring(tmp[0].length() + 1).trim());
                            }
                        }
                        request.setRequestHeaders(headers);
                        // Any stored line with two or more space-separated tokens supplies token 1
                        // as the path; "POST /?action=addBook HTTP/1.1" gives "/?action=addBook".
                        // The shared iterator is used up on the first such line, the request line,
                        // so only that path reaches handlers.
                        for (int i = 0; i < tmpList.size(); i++) {
                            String[] arrays = tmpList.get(i).split(" ");
                            if (arrays.length < 2) {
                                continue;
                            }
                            par = arrays[1];
                            while (iter.hasNext()) {
                                RequestHandler handler = iter.next();
                                if (handler.contains(par)) {
                                    // Each matching handler runs in list order on this thread, and
                                    // each reads the body from the same reader and streams.
                                    handler.handle(par, request);
                                }
                            }
                        }
                        tmpList.clear();
                    }
                    try {
                        Logger.log(LOG_CONFIG, "TransferServer--->loadData-->peer 22:" + par);
                        // Closed as soon as the handlers return; the isClosed check in finally
                        // skips closing it a second time.
                        socket.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    return;
                }
            }

        } catch (final Exception e) {
            // Any failure, including a read timeout or a handler exception, gets a 500 reply with
            // JSON code 2. If writing that reply fails, the write error is the one printed.
            Exception error = e;
            try {
                JSONObject object = new JSONObject();
                object.put("code", 2);
                object.put("msg", "Unknown error");
                String result = object.toString();
                String str = "HTTP/1.1 500 error\r\nConnection:close\r\nAccept-Ranges:none\r\nContent-Type:application/json\r\nContent-Length:" + result.getBytes().length + "\r\n\r\n" + result;
                OutputStream os = socket.getOutputStream();
                os.write(str.getBytes());
                os.flush();
            } catch (JSONException | IOException e1) {
                error = e1;
            }
            error.printStackTrace();
            StringWriter w = new StringWriter();
            error.printStackTrace(new PrintWriter(w));

        } finally {
            // Runs on every path, including the early returns, so the socket is always closed and
            // taken out of the list.
            try {
                if (socket != null && !socket.isClosed()) {
                    socket.close();
                }
            } catch (final IOException ioe) {
                ioe.printStackTrace();
            }
            synchronized (sockets) {
                sockets.remove(socket);
            }

        }
    }

    /**
     * Binds on every local address at config.getPort(). A bind failure is only printed, and any
     * accept failure ends the loop.
     */
    protected void acceptLoop() {
        try {
            final InetSocketAddress localpoint = new InetSocketAddress(config.getPort());
            serverSocket = new ServerSocket();
            serverSocket.bind(localpoint);
            while (running) {
                try {
                    Socket clientSocket = serverSocket.accept();
                    // A blocked read on a silent client throws after this timeout, and
                    // handleSocket's catch handles it.
                    clientSocket.setSoTimeout(config.getReadTimeout());
                    synchronized (sockets) {
                        sockets.add(clientSocket);
                    }
                    final Socket alias = clientSocket;
                    executor.submit(new Runnable() {
                        public void run() {
                            handleSocket(alias);
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        } catch (final IOException ioe) {
            ioe.printStackTrace();
        }
    }

    private List<RequestHandler> handlers;
    private ServerConfig config;

    /**
     * Nothing is bound until start; the handler list and socket list start empty.
     */
    public TransferServer(final ServerConfig config) {
        this.config = config;
        this.handlers = new ArrayList<RequestHandler>();
        sockets = new ArrayList<Socket>();
    }

    /**
     * Does nothing unless running. The executor is shut down only when a server socket exists.
     * Closing the tracked sockets makes handlers blocked on reads fail, and each handler's finally
     * then removes its own entry.
     */
    public void stop() throws Exception {

        if (running) {
            running = false;

            if (this.serverSocket != null) {
                if (!this.serverSocket.isClosed())
                    this.serverSocket.close();

                this.serverSocket = null;

                this.executor.shutdown();
            }
            synchronized (sockets) {
                for (int i = 0; i < sockets.size(); i++) {
                    Socket temp = sockets.get(i);
                    try {
                        if (!temp.isClosed()) {
                            temp.close();
                        }
                    } catch (Exception ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The port is read when acceptLoop binds, and the read timeout on each accept.
     */
    public void setConfig(final ServerConfig config) {
        this.config = config;
    }

    /**
     * Handlers are tried in the order they were added, and every one whose contains matches is
     * run.
     */
    public void addHandler(final RequestHandler handler) {
        this.handlers.add(handler);
    }

    public void clearHandlers() {
        this.handlers.clear();
    }

    /**
     * Returns at once; binding happens on the new thread, so a bind error never reaches the
     * caller.
     */
    public void start() {
        this.running = true;
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        });
        thread.setName("thread.xxsysendbook.serverlite");
        thread.start();
    }
}
