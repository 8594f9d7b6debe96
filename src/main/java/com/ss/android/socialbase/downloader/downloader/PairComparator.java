/*
 * Contract comparing a before string with an after string, returning an int.
 */
package com.ss.android.socialbase.downloader.downloader;

public interface PairComparator {
    int compareStrings(String before, String after);
}
