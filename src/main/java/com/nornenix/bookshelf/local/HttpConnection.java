/*
 * Holds the state of one socket connection: its input and output streams, a byte reader, two
 * header collections and a header holder, all set only through the setters. isInvalid delegates to
 * checkSocketState, which returns true when the socket is null, not connected, closed, or has
 * input or output shut down. close releases the input stream, then the output stream, then the
 * socket, skipping any that are null.
 */
package com.nornenix.bookshelf.local;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class HttpConnection implements Connection {

    private   InputStream inputStream;
    private    OutputStream outputStream;
    private   Socket socket;
    private   HeaderCollection headers;
    private  HeaderCollection requestHeaders;
    private   HeaderHolder headerHolder;
    private   ByteStreamReader reader;

    /**
     * Returns true for an unusable connection, so a null socket is reported as invalid rather than
     * raising an exception on the later checks.
     */
    public boolean checkSocketState() {
        return (socket == null || !socket.isConnected() || socket.isClosed() || socket.isInputShutdown() || socket.isOutputShutdown());
    }

    public void close() {


        // All three closes share one try, so the first IOException ends the sequence and is
        // printed rather than rethrown.
        try {
            if (inputStream != null)
                inputStream.close();

            if (outputStream != null)
                outputStream.close();

            if (this.socket != null)
                this.socket.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    protected HeaderCollection getHeaders() {
        return headers;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public HeaderCollection getRequestHeaders() {
        return requestHeaders;
    }

    protected HeaderHolder getHeaderHolder() {
        return headerHolder;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public Socket getSocket() {
        return socket;
    }

    @Override
    public boolean isInvalid() {
        return checkSocketState();
    }

    protected void setHeaders(HeaderCollection headers) {
        this.headers = headers;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    protected void setRequestHeaders(HeaderCollection requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    protected void setHeaderHolder(HeaderHolder headerHolder) {
        this.headerHolder = headerHolder;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public ByteStreamReader getReader() {
        return reader;
    }

    public void setReader(ByteStreamReader reader) {
        this.reader = reader;
    }
}
