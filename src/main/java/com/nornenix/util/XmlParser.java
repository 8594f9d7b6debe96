package com.nornenix.util;

import android.util.Xml;

import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;

/**
 * Runs a SAX handler over an XML stream, such as an EPUB's table of contents. A stream that does
 * not parse leaves the handler with what it had read.
 */
public final class XmlParser {

    public static void parse(DefaultHandler handler, InputStream in) {
        try {
            Xml.parse(in, Xml.Encoding.UTF_8, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
