/*
 * Logging sink with info and error levels, each available with or without a tag.
 */
package com.sdk.component.image.loader;

public interface Logger {
    void info(String msg);

    void info(String tag, String msg);

    void error(String msg);

    void error(String tag, String msg);
}
