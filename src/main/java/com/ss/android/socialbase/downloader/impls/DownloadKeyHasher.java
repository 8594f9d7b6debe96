/*
 * Derives an int key from two strings by joining them, encoding the result with
 * DownloadSettingsUtils.encodeKey and hashing the encoded text.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;

import app.base.lib.download.common.helper.DownloadSettingsUtils;

import com.ss.android.socialbase.downloader.downloader.PairComparator;

public class DownloadKeyHasher implements PairComparator{


    @Override
    public int compareStrings(String value, String lastModified) {
        if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(lastModified)) {
            // For "a" and "b" the encoded input is "a_b"; 0 comes back when either input or the
            // encoded text is empty.
            String text = DownloadSettingsUtils.encodeKey(String.format("%s_%s", value, lastModified));
            if (TextUtils.isEmpty(text)) {
                return 0;
            } else {
                return text.hashCode();
            }
        }
        return 0;
    }
}
