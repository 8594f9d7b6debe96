package com.nornenix.simplejsbridge;

/**
 * A Java callback handed to a JS function through {@link SimpleJavaJsBridge#createInvokeJSCommand}.
 * Its method marked JavaCallback4JS is called with the values the page sends back.
 */
public interface IJavaCallback2JS {
}
