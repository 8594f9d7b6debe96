/*
 * Holds a start and end pair plus text that defaults to empty.
 */
package com.nornenix.bookread.view.updown;

/**
 * 页面区间
 */
public class PageRange {

    int start;
    int end;
    String text = "";

}
