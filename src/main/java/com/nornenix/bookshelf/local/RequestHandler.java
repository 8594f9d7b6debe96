/*
 * Handler contract: contains tests a string; handle processes it with an HttpConnection.
 */
package com.nornenix.bookshelf.local;

public interface RequestHandler {
    public boolean contains(String par);
    public void handle(String par, HttpConnection request) throws Exception;
}
