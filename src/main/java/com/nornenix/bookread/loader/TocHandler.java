/*
 * Collects a book's title, author and chapter list from a table-of-contents XML stream read by a
 * SAX parser. startElement decides which target incoming text belongs to and appends a new
 * ReadParams for each navLabel. characters appends text to that target only while inside a text
 * element, and endElement stops collection. The parser must run to completion before getAuthor,
 * getTitle and getItems hold results.
 */
package com.nornenix.bookread.loader;

import com.nornenix.bookread.ReadParams;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TocHandler extends DefaultHandler {
    private String author;
    private String title;

    /**
     * Chapters in document order; each entry's chapter index equals its position in this list.
     */
    private List<ReadParams> items = new ArrayList<>();
    /**
     * Entry created by the latest navLabel; any content element after it sets this entry's href.
     */
    private ReadParams current;

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public List<ReadParams> getItems() {
        return items;
    }

    private boolean readingText;
    /**
     * Holds one of the constants below and is left unchanged by text and content elements, so text
     * nested under docTitle, docAuthor or navLabel goes to that target.
     */
    private int state = -1;
    private final int TITLE_STATE = 0;
    private final int AUTHOR_STATE = 1;
    private final int LABEL_STATE = 2;
    private final int NONE_STATE = -1;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one text node over several calls, so each case appends to text already
        // gathered instead of replacing it.
        if (readingText) {
            String s = new String(ch, start, length);
            switch (state){
                case TITLE_STATE:
                    title = title != null ? title + s : s;
                    break;
                case AUTHOR_STATE:
                    author = author != null ? author + s : s;
                    break;
                case LABEL_STATE:
                    current.setChapterName(current.getChapterName() != null ? current.getChapterName() + s : s);
                    break;
                case NONE_STATE:
                default:
                    break;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Any closing tag ends collection, so whitespace between elements is never appended.
        readingText = false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("docTitle".equals(localName)) {
            readingText = false;
            state = TITLE_STATE;
        } else if ("docAuthor".equals(localName)) {
            readingText = false;
            state = AUTHOR_STATE;
        } else if ("navLabel".equals(localName)) {
            readingText = false;
            state = LABEL_STATE;
            current = new ReadParams();
            // The index is taken before the add, so the first label gets 0 and the second gets 1.
            current.setChapterIndex(items.size());
            items.add(current);
        } else if ("text".equals(localName)) {
            readingText = true;
        } else if ("content".equals(localName)) {
            readingText = false;
            current.setHref(attributes.getValue("src"));
        } else {
            state = NONE_STATE;
            readingText = false;
        }
    }
}
