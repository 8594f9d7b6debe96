/*
 * Plain data holder for a chapter-end panel's settings and book details; enabled defaults to 1,
 * and any nonzero value counts as enabled.
 */
package com.nornenix.bookread;

public class ChapterEndInfo {

    public int mode = 0;

    public int step = 1;

    public String title;

    public String author;

    public String description;

    public String coverUrl;

    // The book the chapter-end info belongs to.
    public String bookName;

    public int pageCount;

    public int enabled = 1;

    public boolean isEnabled() {
        return enabled != 0;
    }
}
