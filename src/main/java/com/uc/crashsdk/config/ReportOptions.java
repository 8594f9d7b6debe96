/*
 * Bundles report settings: six include switches, an output buffer, a title and four optional lists
 * that stay null until assigned.
 */
package com.uc.crashsdk.config;

import java.util.ArrayList;

public class ReportOptions {
    public boolean includeHeader = true;
    public boolean includeBody = true;
    public boolean includeTrace = false;
    public boolean includeDump = false;
    public boolean includeExtra = false;
    public boolean includeStack = false;
    public StringBuffer buffer;
    public String title;
    public ArrayList<String> includeNames = null;
    public ArrayList<String> excludeNames = null;
    public ArrayList<String> fileNames = null;
    public ArrayList<Integer> codes = null;

    /**
     * Sets only buffer and title; the switches keep their defaults, and a null output is stored as
     * given.
     */
    public ReportOptions(StringBuffer output, String title) {
        this.buffer = output;
        this.title = title;
    }

    /**
     * The buffer reference is shared, so a copy appends into the same StringBuffer as the
     * original. Each non-null list is copied into a new ArrayList, so adding or removing entries
     * in one object does not change the other, and null lists stay null.
     */
    public ReportOptions(ReportOptions options) {
        this.buffer = options.buffer;
        this.title = options.title;
        this.includeHeader = options.includeHeader;
        this.includeBody = options.includeBody;
        this.includeTrace = options.includeTrace;
        this.includeDump = options.includeDump;
        this.includeExtra = options.includeExtra;
        this.includeStack = options.includeStack;
        if (options.includeNames != null) {
            this.includeNames = new ArrayList<String>(options.includeNames);
        }
        if (options.excludeNames != null) {
            this.excludeNames = new ArrayList<String>(options.excludeNames);
        }
        if (options.fileNames != null) {
            this.fileNames = new ArrayList<String>(options.fileNames);
        }
        if (options.codes != null) {
            this.codes = new ArrayList<Integer>(options.codes);
        }
    }
}
