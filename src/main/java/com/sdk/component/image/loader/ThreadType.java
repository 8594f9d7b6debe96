/*
 * Names two kinds of thread: IO and MAIN.
 */
package com.sdk.component.image.loader;

public enum ThreadType {
    IO, MAIN
}
