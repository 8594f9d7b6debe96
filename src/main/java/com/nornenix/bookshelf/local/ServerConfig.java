/*
 * Mutable holder for a connection count, connect and read timeouts, buffer size and port, set and
 * read through plain accessors with no checks.
 */
package com.nornenix.bookshelf.local;

public class ServerConfig {
    private int maxConnections;
    private int connectTimeout;
    /**
     * Only the read timeout has a default, 15000; every other field stays 0 until its setter runs.
     */
    private int readTimeout = 15000;
    private int bufferSize;
    private int port;

    public ServerConfig() {

    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public void setMaxConnections(int size) {
        this.maxConnections = size;
    }

    public int getReadTimeout() {
        return this.readTimeout;
    }

    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    public int getMaxConnections() {
        return this.maxConnections;
    }

    public int getBufferSize() {
        return this.bufferSize;
    }

    public void setBufferSize(int size) {
        this.bufferSize = size;
    }

    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout;
    }
}
